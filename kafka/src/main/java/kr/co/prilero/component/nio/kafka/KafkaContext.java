/*
 * Reads Kafka consumer settings from NIOProperty using keys of the form
 * kafka.consumer.<consumerKey>.<name>; for consumer key orders and name group the key is
 * kafka.consumer.orders.group. kafka.usable holds the global switch and kafka.consumer holds the
 * comma-separated list of consumer keys. Each getter builds its key with String.format and returns
 * NIOProperty's value as is.
 */
package kr.co.prilero.component.nio.kafka;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.support.NIOProperty;
import kr.co.prilero.core.util.StringUtils;

public class KafkaContext {

	private static String _format = "kafka.consumer.%s.%s";

	public static boolean usable() {
		return NIOProperty.getBoolean("kafka.usable");
	}

	public static List<String> getConsumerKeys() {
		String cc = NIOProperty.getString("kafka.consumer");
		// A missing or empty list yields a new empty, modifiable list.
		if ( StringUtils.isNullOrEmpty(cc) ) return new ArrayList<String>();

		// Split on commas and the blanks around them, so "a, b" yields "a" and "b". The returned
		// list has a fixed size.
		return Arrays.asList(cc.trim().split("\\s*,\\s*"));
	}

	public static String getGroupId(String consumerKey) {
		return NIOProperty.getString(String.format(_format, consumerKey, "group"));

	}

	public static String getBrokerUrl(String consumerKey) {
		return NIOProperty.getString(String.format(_format, consumerKey, "brokerUrl"));
	}

	public static int getConnectionsMaxIdle(String consumerKey) {
		return NIOProperty.getInteger(String.format(_format, consumerKey, "connectionsMaxIdle"));
	}

	public static int getRequestTimeout(String consumerKey) {
		return NIOProperty.getInteger(String.format(_format, consumerKey, "requestTimeout"));
	}

	public static long getPoolDurationTime(String consumerKey) {
		return NIOProperty.getLong(String.format(_format, consumerKey, "poolDurationTime"));
	}

	public static boolean isAutoCommit(String consumerKey) {
		return NIOProperty.getBoolean(String.format(_format, consumerKey, "autoCommit"));
	}

	public static int getAutoCommitInterval(String consumerKey) {
		return NIOProperty.getInteger(String.format(_format, consumerKey, "autoCommitInterval"));
	}

	public static int getSessionTimeout(String consumerKey) {
		return NIOProperty.getInteger(String.format(_format, consumerKey, "sessionTimeout"));
	}

	public static String getAutoOffsetResetConfig(String consumerKey) {
		return NIOProperty.getString(String.format(_format, consumerKey, "autoOffsetResetConfig"));
	}

	public static String getPoolInvokeType(String consumerKey) {
		return NIOProperty.getString(String.format(_format, consumerKey, "poolInvokeType"));
	}

	public static boolean isInitSeekToEnd(String consumerKey) {
		return NIOProperty.getBoolean(String.format(_format, consumerKey, "initSeekToEnd"));
	}

	/**
	 * Parses the destination value as comma-separated name|number pairs, so "t1|0,t2|3" gives t1
	 * mapped to 0 and t2 to 3. Entries that do not split into exactly two parts, such as "t1" or
	 * "a|b|c", are skipped; a non-numeric number throws NumberFormatException. Nothing is trimmed,
	 * so " t2" keeps its leading blank.
	 */
	public static IParameter getDestination(String consumerKey) {
		String parts = NIOProperty.getString(String.format(_format, consumerKey, "destination"));
		if ( StringUtils.isNullOrEmpty(parts) ) return new Parameter();

		String[] temp = null;
		IParameter params = new Parameter();
		for ( String part : parts.split(",") ) {
			temp = part.split("\\|");
			if ( temp.length == 2 ) params.set(temp[0], Integer.parseInt(temp[1]));
		}

		return params;
	}
}
