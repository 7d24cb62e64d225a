// Stand-in for the framework's DictionaryMapWrapper component: logs that it was asked to reload.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.log.Log;

public class DictionaryMapWrapper implements IComponentBean<Object>
{
	@Override
	public Object doWork(Object value)
	{
		String line = "DictionaryMapWrapper.doWork(" + value + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
