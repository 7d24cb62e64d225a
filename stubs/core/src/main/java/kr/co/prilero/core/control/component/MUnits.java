// Stand-in for the framework's MUnits component: logs which message test groups it was asked to run.
package kr.co.prilero.core.control.component;

import java.util.List;

import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.log.Log;

public class MUnits implements IComponentBean<Object>
{
	@Override
	public Object doWork(Object value)
	{
		String line = "MUnits.doWork(" + value + ")";
		Log.info(this, "{0}", line);
		return line;
	}

	public String execute(List<?> groups)
	{
		String line = "MUnits.execute(" + groups + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
