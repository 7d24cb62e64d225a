// Stand-in for the framework's SOManager component: logs what it was asked and names the call.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class SOManager
{
	public String load(boolean force)
	{
		String line = "SOManager.load(" + force + ")";
		Log.info(this, "{0}", line);
		return line;
	}

	public String init(String owner)
	{
		String line = "SOManager.init(" + owner + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
