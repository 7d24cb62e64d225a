// Stand-in for the framework's ComponentRegister: component classes by simple class name, holding
// the framework's own components from the start.
package kr.co.prilero.core.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kr.co.prilero.core.control.component.ComponentInfo;
import kr.co.prilero.core.control.component.DictionaryMapWrapper;
import kr.co.prilero.core.control.component.JDBC;
import kr.co.prilero.core.control.component.MUnits;
import kr.co.prilero.core.control.component.MessageMapWrapper;
import kr.co.prilero.core.control.component.MigrationRepository;
import kr.co.prilero.core.control.component.QueryProvider;
import kr.co.prilero.core.control.component.RuleAuthority;
import kr.co.prilero.core.control.component.SOCreator;
import kr.co.prilero.core.control.component.SOManager;
import kr.co.prilero.core.control.component.SQLUtils;
import kr.co.prilero.core.control.component.SocketService;

public final class ComponentRegister
{
	private static final ComponentRegister _instance = new ComponentRegister();

	public static ComponentRegister getInstance()
	{
		return _instance;
	}

	private final Map<String, Class<?>> _components = new TreeMap<String, Class<?>>();

	private ComponentRegister()
	{
		Class<?>[] own = { JDBC.class, SQLUtils.class, ComponentInfo.class, SOCreator.class, SOManager.class, QueryProvider.class,
				MessageMapWrapper.class, DictionaryMapWrapper.class, MUnits.class, RuleAuthority.class, MigrationRepository.class,
				SocketService.class };
		for (Class<?> c : own)
		{
			add(c);
		}
	}

	public synchronized void add(Class<?> component)
	{
		_components.put(component.getSimpleName(), component);
	}

	public synchronized void remove(Class<?> component)
	{
		_components.remove(component.getSimpleName(), component);
	}

	public synchronized Class<?> get(String name)
	{
		return _components.get(name);
	}

	public synchronized List<String> names()
	{
		return new ArrayList<String>(_components.keySet());
	}
}
