// Stand-in for the framework's FrameEnvironment: paths under frame.home and conf/frame.properties.
package kr.co.prilero.core;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.config.Settings;

public final class FrameEnvironment
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final Map<String, String> _placeholders = new ConcurrentHashMap<>();

	private static volatile ISettings _settings;

	private FrameEnvironment()
	{
	}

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
	public static ISettings getSettings()
	{
		if (_settings == null)
		{
			synchronized (FrameEnvironment.class)
			{
				if (_settings == null)
				{
					File file = new File(getConfigPath(), "frame.properties");
					_settings = file.isFile() ? Settings.add("frame", file) : new Settings(new Properties());
				}
			}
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
		if (text == null) return null;
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String name = m.group(1);
			String v = "FRAME.HOME".equals(name) ? getHomePath() : _placeholders.get(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
