// Stand-in for the framework's ValueFormatter: fills ${KEY} from a map.
package kr.co.prilero.core.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValueFormatter
{
	private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");

	/** Replaces each ${KEY} held by the map with its value; other text stays. */
	public static String parser(String format, Map<String, ?> values)
	{
		if (format == null) return null;
		Matcher m = KEY.matcher(format);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String k = m.group(1);
			String v = values != null && values.containsKey(k) ? String.valueOf(values.get(k)) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
