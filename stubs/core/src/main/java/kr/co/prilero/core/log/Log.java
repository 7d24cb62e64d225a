// Stand-in for the framework's Log: one line per call to standard output.
package kr.co.prilero.core.log;

import java.text.MessageFormat;
import java.time.LocalDateTime;

public final class Log
{
	public static void debug(Object source, String pattern, Object... args)
	{
		write("DEBUG", source, pattern, args);
	}

	public static void info(Object source, String pattern, Object... args)
	{
		write("INFO", source, pattern, args);
	}

	public static void warn(Object source, String pattern, Object... args)
	{
		write("WARN", source, pattern, args);
	}

	public static void error(Object source, String pattern, Object... args)
	{
		write("ERROR", source, pattern, args);
	}

	/** A throwable given as the last argument is not formatted; its stack follows the line. */
	private static void write(String level, Object source, String pattern, Object[] args)
	{
		Throwable t = null;
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
		{
			t = (Throwable) args[args.length - 1];
		}
		String text;
		try
		{
			text = args == null || args.length == 0 || pattern == null ? String.valueOf(pattern) : MessageFormat.format(pattern, args);
		}
		catch (IllegalArgumentException e)
		{
			text = pattern;
		}
		String name = source == null ? "-" : source instanceof Class ? ((Class<?>) source).getName() : source.getClass().getName();
		synchronized (System.out)
		{
			System.out.println(LocalDateTime.now() + " [" + level + "] " + name + " - " + text);
			if (t != null) t.printStackTrace(System.out);
		}
	}
}
