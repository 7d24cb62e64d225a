// Stand-in for the framework's SQLService: the data sources named in conf/frame.properties.
package kr.co.prilero.core.sql;

import java.util.ArrayList;
import java.util.List;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.ISettings;

public final class SQLService
{
	/** sql.default */
	public static String getDefaultDataSourceName()
	{
		return FrameEnvironment.getSettings().getString("sql.default");
	}

	/** The names of every sql.<name>.url, sorted. */
	public static List<String> getDataSourceNames()
	{
		List<String> names = new ArrayList<>();
		ISettings s = FrameEnvironment.getSettings();
		for (String key : s)
		{
			if (key.startsWith("sql.") && key.endsWith(".url") && key.length() > 8) names.add(key.substring(4, key.length() - 4));
		}
		names.sort(null);
		return names;
	}
}
