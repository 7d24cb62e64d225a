// Stand-in for the framework's SQLUtils component: runs a script of <config>/SQL on the default data
// source.
package kr.co.prilero.core.control.component;

import java.io.File;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.sql.SQLService;

public class SQLUtils
{
	public void executeSqlFile(String name) throws SystemException
	{
		File file = new File(FrameEnvironment.getConfigPath() + "/SQL/" + name);
		if (!file.isFile())
		{
			throw new SystemException("Undefined sql file : " + file);
		}
		JDBC.runScript(file, SQLService.getDefaultDataSourceName());
	}
}
