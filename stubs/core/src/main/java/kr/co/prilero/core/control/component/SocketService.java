// Stand-in for the framework's SocketService component: names the socket it was asked about.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class SocketService
{
	public String info(String name)
	{
		String line = "SocketService.info(" + name + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
