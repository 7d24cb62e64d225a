// Stand-in for the framework's MessageDispatcher: hands out dispatch contexts.
package kr.co.prilero.core.control;

public final class MessageDispatcher
{
	public static <T> MessageDispatcherContext<T> context()
	{
		return new MessageDispatcherContext<T>();
	}
}
