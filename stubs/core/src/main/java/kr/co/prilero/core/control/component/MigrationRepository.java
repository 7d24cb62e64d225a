// Stand-in for the framework's MigrationRepository component: logs what it was asked to migrate.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.log.Log;

public class MigrationRepository
{
	public String execute(String project, String uiid)
	{
		String line = "MigrationRepository.execute(" + project + ", " + uiid + ")";
		Log.info(this, "{0}", line);
		return line;
	}
}
