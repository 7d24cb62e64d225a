// Stand-in for the framework's MessageUtils: the message the pipeline runs on this thread.
package kr.co.prilero.common.util;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.nio.IMessage;

public final class MessageUtils
{
	private static final ThreadLocal<IMessage> _current = new ThreadLocal<IMessage>();

	/**
	 * Set by the pipeline while it runs a message; null clears.
	 */
	public static void setCurrentMessage(IMessage message)
	{
		if (message == null)
		{
			_current.remove();
		}
		else
		{
			_current.set(message);
		}
	}

	/**
	 * The head of the current message, or null.
	 */
	public static IData getCurrentHeadData()
	{
		IMessage message = _current.get();
		if (message == null || message.get() == null)
		{
			return null;
		}
		Object head = message.get().get("head");
		return head instanceof IData ? (IData) head : null;
	}
}
