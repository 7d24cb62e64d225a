// Stand-in for the framework's ComponentPipelines: the host's message pipeline. It makes the message
// current for MessageUtils on this thread, logs the pipeline name, tid and message, replies the
// message data through its session, then clears the current message.
package kr.co.prilero.core.control;

import kr.co.prilero.common.util.MessageUtils;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.nio.ISession;

public enum ComponentPipelines
{
	Instance;

	public void invoke(String tid, String pipelineName, IMessage message, IData transaction) throws SystemException
	{
		MessageUtils.setCurrentMessage(message);
		try
		{
			Log.info(this, "Pipeline.{0} : {1} {2}", pipelineName, tid, message.get());
			ISession<IData> session = message.getSession();
			session.reply(message.get());
		}
		catch (Throwable e)
		{
			throw new SystemException(e);
		}
		finally
		{
			MessageUtils.setCurrentMessage(null);
		}
	}
}
