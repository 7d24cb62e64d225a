// Stand-in for the framework's SOCreator component: logs what it was asked to write.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class SOCreator
{
	public String write(String path, String pkg, String objectId, String table)
	{
		String line = "SOCreator.write(" + path + ", " + pkg + ", " + objectId + ", " + table + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
