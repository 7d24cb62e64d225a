// Stand-in for the framework's MessageMapWrapper component: logs that it was asked to reload.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.log.Log;

public class MessageMapWrapper implements IComponentBean<Object>
{
	@Override
	public Object doWork(Object value)
	{
		String line = "MessageMapWrapper.doWork(" + value + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
