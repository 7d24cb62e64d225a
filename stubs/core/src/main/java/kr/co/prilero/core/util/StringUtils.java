// Stand-in for the framework's StringUtils.
package kr.co.prilero.core.util;

public final class StringUtils
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
