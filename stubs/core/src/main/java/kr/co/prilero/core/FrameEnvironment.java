// Stand-in for the framework's FrameEnvironment: paths under frame.home and conf/frame.properties.
package kr.co.prilero.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.config.Settings;
import kr.co.prilero.core.util.ValueFormatter;

public final class FrameEnvironment
{
	private static final Map<String, String> _placeholders = new ConcurrentHashMap<>();

	private static ISettings _settings;

	/** System property frame.home, default ".". */
	public static String getHomePath()
	{
		return System.getProperty("frame.home", ".");
	}

	public static String getConfigPath()
	{
		return getHomePath() + "/conf";
	}

	public static String getTempPath(String name)
	{
		return getHomePath() + "/temp/" + name;
	}

	public static String getLogFilePath()
	{
		return getHomePath() + "/log";
	}

	/** The settings of conf/frame.properties (empty when the file is missing), loaded once. */
	public static synchronized ISettings getSettings()
	{
		if (_settings == null)
		{
			File file = new File(getConfigPath(), "frame.properties");
			_settings = file.isFile() ? Settings.add("frame", file) : new Settings(new Properties());
		}
		return _settings;
	}

	public static String getServerName()
	{
		String v = getSettings().getString("server.name");
		return v == null || v.isEmpty() ? "FRAME" : v;
	}

	public static String getCharSet()
	{
		String v = getSettings().getString("charset");
		return v == null || v.isEmpty() ? "UTF-8" : v;
	}

	public static void setPlaceholder(String name, Object value)
	{
		if (value == null) _placeholders.remove(name);
		else _placeholders.put(name, String.valueOf(value));
	}

	/** Replaces ${NAME} with the values given to setPlaceholder (and FRAME.HOME); unknown names stay. */
	public static String formatPlaceholder(String text)
	{
		Map<String, String> values = new HashMap<>(_placeholders);
		values.put("FRAME.HOME", getHomePath());
		return ValueFormatter.parser(text, values);
	}
}
