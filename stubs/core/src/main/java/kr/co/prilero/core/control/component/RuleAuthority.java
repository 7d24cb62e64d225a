// Stand-in for the framework's RuleAuthority component: logs that it was asked to load.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class RuleAuthority
{
	public String load()
	{
		String line = "RuleAuthority.load()";
		Log.info(this, "{0}", line);
		return line;
	}
}
