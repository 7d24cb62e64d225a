// Stand-in for the framework's QueryProvider component: logs which reload it was asked for.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class QueryProvider
{
	public String reload()
	{
		return log("QueryProvider.reload()");
	}

	public String reload(String file)
	{
		return log("QueryProvider.reload(" + file + ")");
	}

	public String reload(String file, String id, String version)
	{
		return log("QueryProvider.reload(" + file + ", " + id + ", " + version + ")");
	}

	public String reload(String file, String id, String version, String dbms)
	{
		return log("QueryProvider.reload(" + file + ", " + id + ", " + version + ", " + dbms + ")");
	}

	private String log(String line)
	{
		Log.info(this, "{0}", line);
		return line;
	}
}
