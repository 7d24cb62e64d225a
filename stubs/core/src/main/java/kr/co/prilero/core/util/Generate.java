// Stand-in for the framework's Generate: unique ids and time keys.
package kr.co.prilero.core.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public final class Generate
{
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

	/** A random UUID without dashes. */
	public static String createID()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String createID(String prefix)
	{
		return (prefix == null ? "" : prefix) + createID();
	}

	/** The current time (to the millisecond) followed by a random part. */
	public static String createTimeKey()
	{
		return LocalDateTime.now().format(TIME) + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
	}
}
