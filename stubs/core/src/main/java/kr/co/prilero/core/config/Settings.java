// Stand-in for the framework's Settings: a properties file loaded by name.
package kr.co.prilero.core.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

import kr.co.prilero.core.exception.SystemRuntimeException;

public class Settings implements ISettings
{
	private final Properties _props;

	public Settings(Properties props)
	{
		_props = props;
	}

	/** Loads the properties file (UTF-8) and returns it. */
	public static ISettings add(String name, File file)
	{
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))
		{
			p.load(r);
		}
		catch (IOException e)
		{
			throw new SystemRuntimeException("Cannot read settings " + file + " : " + e.getMessage(), e);
		}
		return new Settings(p);
	}

	@Override
	public Object get(String key)
	{
		return _props.getProperty(key);
	}

	@Override
	public String getString(String key)
	{
		String v = _props.getProperty(key);
		return v == null ? null : v.trim();
	}

	@Override
	public int getInteger(String key)
	{
		String v = getString(key);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	@Override
	public long getLong(String key)
	{
		String v = getString(key);
		return v == null || v.isEmpty() ? 0L : Long.parseLong(v);
	}

	@Override
	public boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(getString(key));
	}

	@Override
	public boolean contains(String key)
	{
		return _props.containsKey(key);
	}

	@Override
	public Iterator<String> iterator()
	{
		return _props.stringPropertyNames().iterator();
	}
}
