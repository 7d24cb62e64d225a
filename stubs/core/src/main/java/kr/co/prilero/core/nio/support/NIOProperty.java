// Stand-in for the framework's NIOProperty: the settings of <config>/nio.properties, loaded once.
package kr.co.prilero.core.nio.support;

import java.io.File;
import java.util.Properties;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.config.Settings;
import kr.co.prilero.core.log.Log;

public final class NIOProperty
{
	private static ISettings _settings;

	/** A missing file gives empty settings. */
	public static synchronized ISettings get()
	{
		if (_settings == null)
		{
			File file = new File(FrameEnvironment.getConfigPath(), "nio.properties");
			if (file.isFile()) _settings = Settings.add("nio", file);
			else
			{
				Log.warn(NIOProperty.class, "No {0}: empty NIO settings", file);
				_settings = new Settings(new Properties());
			}
		}
		return _settings;
	}

	public static String getString(String key)
	{
		return get().getString(key);
	}

	public static int getInteger(String key)
	{
		return get().getInteger(key);
	}

	public static long getLong(String key)
	{
		return get().getLong(key);
	}

	public static boolean getBoolean(String key)
	{
		return get().getBoolean(key);
	}

	public static boolean contains(String key)
	{
		return get().contains(key);
	}
}
