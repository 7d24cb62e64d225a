// Stand-in for the framework's ISession: one connection's view for replying to a message.
package kr.co.prilero.core.nio;

public interface ISession<T>
{
	String getName();

	User getUser();

	String getParameter(String name) throws Throwable;

	void setParameter(String name, String value) throws Throwable;

	void reply(String value) throws Throwable;

	void reply(T value) throws Throwable;

	void close() throws Throwable;

	<E> E getElement(IElementType type) throws Throwable;
}
