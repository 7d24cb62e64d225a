// Stand-in for the framework's MessageDispatcherContext: names a registered component, a method and
// its arguments, and calls it. The method is found by name and argument count (boxed values fit
// primitive parameters); without a method name the component's doWork(null) runs.
package kr.co.prilero.core.control;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kr.co.prilero.core.IConstant;
import kr.co.prilero.core.exception.SystemException;

public class MessageDispatcherContext<T>
{
	private String _tid;
	private String _method;
	private Object[] _args = new Object[0];

	public void destination(String tid)
	{
		destination(tid, null, null);
	}

	public void destination(String tid, String method)
	{
		destination(tid, method, null);
	}

	public void destination(String tid, String method, Object[] args)
	{
		_tid = tid;
		_method = method;
		_args = args == null ? new Object[0] : args;
	}

	public void destination(IConstant tid, String method)
	{
		destination(tid.toString(), method, null);
	}

	public void destination(IConstant tid, String method, Object[] args)
	{
		destination(tid.toString(), method, args);
	}

	@SuppressWarnings("unchecked")
	public T invoke() throws SystemException
	{
		Class<?> type = ComponentRegister.getInstance().get(_tid);
		if (type == null)
		{
			throw new SystemException("Undefined component : " + _tid);
		}
		Object component;
		try
		{
			component = type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new SystemException(e);
		}
		if (_method == null && !(component instanceof IComponentBean))
		{
			throw new SystemException("Undefined method : " + _tid + ".doWork");
		}
		Method method = _method == null ? null : find(type);
		try
		{
			if (method == null)
			{
				return (T) ((IComponentBean<Object>) component).doWork(null);
			}
			return (T) method.invoke(component, _args);
		}
		catch (InvocationTargetException e)
		{
			throw new SystemException(e.getCause());
		}
		catch (Throwable e)
		{
			throw new SystemException(e);
		}
	}

	private Method find(Class<?> type) throws SystemException
	{
		for (Method m : type.getMethods())
		{
			if (m.getName().equals(_method) && m.getParameterCount() == _args.length && !Modifier.isStatic(m.getModifiers()) && fits(m.getParameterTypes()))
			{
				return m;
			}
		}
		throw new SystemException("Undefined method : " + _tid + "." + _method + "(" + _args.length + " arguments)");
	}

	private boolean fits(Class<?>[] types)
	{
		for (int i = 0; i < types.length; i++)
		{
			Class<?> t = types[i].isPrimitive() ? box(types[i]) : types[i];
			if (_args[i] == null ? types[i].isPrimitive() : !t.isInstance(_args[i]))
			{
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> p)
	{
		return java.lang.invoke.MethodType.methodType(p).wrap().returnType();
	}
}
