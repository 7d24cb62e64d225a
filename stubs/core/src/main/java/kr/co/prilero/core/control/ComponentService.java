// Stand-in for the framework's ComponentService: the host's services by name. Adding does not start
// a service; removing stops it first when it runs.
package kr.co.prilero.core.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;

public final class ComponentService
{
	private static final Map<String, IComponentService> _services = new LinkedHashMap<String, IComponentService>();
	private static final Map<String, Boolean> _running = new LinkedHashMap<String, Boolean>();

	public static synchronized void add(IComponentService service)
	{
		_services.put(service.name(), service);
		_running.put(service.name(), Boolean.FALSE);
		Log.info(ComponentService.class, "Service.add : {0}", service.name());
	}

	public static synchronized boolean contains(IComponentService service)
	{
		return service != null && _services.containsValue(service);
	}

	public static synchronized boolean contains(String name)
	{
		return name != null && _services.containsKey(name);
	}

	public static synchronized void remove(String name) throws SystemException
	{
		if (Boolean.TRUE.equals(_running.get(name)))
		{
			stop(name);
		}
		_services.remove(name);
		_running.remove(name);
		Log.info(ComponentService.class, "Service.remove : {0}", name);
	}

	public static synchronized void start(String name) throws SystemException
	{
		IComponentService service = get(name);
		if (Boolean.TRUE.equals(_running.get(name)))
		{
			return;
		}
		service.start();
		_running.put(name, Boolean.TRUE);
		Log.info(ComponentService.class, "Service.start : {0}", name);
	}

	public static synchronized void stop(String name) throws SystemException
	{
		IComponentService service = get(name);
		if (!Boolean.TRUE.equals(_running.get(name)))
		{
			return;
		}
		service.stop();
		_running.put(name, Boolean.FALSE);
		Log.info(ComponentService.class, "Service.stop : {0}", name);
	}

	public static synchronized void startAll() throws SystemException
	{
		for (String name : _services.keySet())
		{
			start(name);
		}
	}

	public static synchronized void stopAll() throws SystemException
	{
		for (String name : _services.keySet())
		{
			stop(name);
		}
	}

	/**
	 * One line per service: its name and whether it runs.
	 */
	public static synchronized String info()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Boolean> e : _running.entrySet())
		{
			sb.append(e.getKey()).append(" : ").append(e.getValue().booleanValue() ? "running" : "stopped").append('\n');
		}
		Log.info(ComponentService.class, "Service.info :\n{0}", sb);
		return sb.toString();
	}

	private static IComponentService get(String name) throws SystemException
	{
		IComponentService service = name == null ? null : _services.get(name);
		if (service == null)
		{
			throw new SystemException("Undefined service : " + name);
		}
		return service;
	}
}
