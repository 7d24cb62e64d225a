/*
 * How ConsumerPartitioner hands records to its handler: Async as separate pool tasks, Sync one
 * after another.
 */
package kr.co.prilero.component.nio.kafka;

public enum KafkaPoolInvokeType {
	Async, // 기본. 순서가 보장되지 않음
	Sync;

	/**
	 * Case is ignored; null or unknown text gives Async, and "sync" gives Sync.
	 */
	public static KafkaPoolInvokeType of(String type) {
		if ( type == null ) return KafkaPoolInvokeType.Async;

		switch ( type.toUpperCase() ) {
			case "SYNC":
				return KafkaPoolInvokeType.Sync;
			case "ASYNC":
			default:
				return KafkaPoolInvokeType.Async;
		}
	}
}
