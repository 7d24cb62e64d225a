/*
 * Kafka deserializer that turns each record's bytes into a String using the platform default
 * charset; any failure, including null data, is logged and returns null.
 */
package kr.co.prilero.component.nio.kafka;

import java.util.Map;

import kr.co.prilero.core.log.Log;

import org.apache.kafka.common.serialization.Deserializer;

public class CustomDeserializer implements Deserializer<Object> {

	public void configure(Map<String, ?> configs, boolean isKey) {
	}

	@Override
	public Object deserialize(String topic, byte[] data) {
		Object retVal = null;
		
		try {
			retVal = new String(data);
		} catch ( Exception e ) {
			Log.error(this, "Kafka.deserializer.fail", e);
		}

		return retVal;
	}

	public void close() {}
}
