/*
 * Checks Kafka component rules against the shipped conf/nio.properties. It covers how a
 * destination setting becomes topic-to-partition pairs, how text maps to a pool invoke type, where
 * a KafkaMessage finds its key, and that a consumer partitioner refuses to start without a receive
 * handler.
 */
package kr.co.prilero.component.nio.kafka;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemRuntimeException;

class KafkaRulesTest {

	@Test
	void destinationIsReadAsTopicAndPartition() {
		// conf/nio.properties: kafka.consumer.frame.destination=frame-kafka|0
		IParameter parts = KafkaContext.getDestination("frame");
		// The value frame-kafka|0 gives one entry: its key is the topic, frame-kafka, and its
		// integer value is the partition, 0. An unknown key gives an empty parameter, not null,
		// since size() is called on it.
		assertEquals(1, parts.size());
		assertEquals(0, parts.getInteger("frame-kafka"));
		assertTrue(parts.containsKey("frame-kafka"));
		assertEquals(0, KafkaContext.getDestination("no-such-key").size());
	}

	@Test
	void poolInvokeTypeIsSyncOnlyForSync() {
		// Only a case-insensitive match of sync gives Sync. Async, any other text and null all
		// fall back to Async.
		assertEquals(KafkaPoolInvokeType.Sync, KafkaPoolInvokeType.of("sync"));
		assertEquals(KafkaPoolInvokeType.Sync, KafkaPoolInvokeType.of("SYNC"));
		assertEquals(KafkaPoolInvokeType.Async, KafkaPoolInvokeType.of("Async"));
		assertEquals(KafkaPoolInvokeType.Async, KafkaPoolInvokeType.of("other"));
		assertEquals(KafkaPoolInvokeType.Async, KafkaPoolInvokeType.of(null));
	}

	@Test
	void messageKeyIsTheHeadKey() throws Exception {
		// The key comes from head.key. A head without a key, or no data at all, gives null.
		assertEquals("K1", new KafkaMessage(null, DataRepository.create("{\"head\":{\"key\":\"K1\"}}")).getKey());
		assertNull(new KafkaMessage(null, DataRepository.create("{\"head\":{}}")).getKey());
		assertNull(new KafkaMessage(null, null).getKey());
	}

	@Test
	void consumerWithoutHandlerDoesNotStart() {
		// start fails with SystemRuntimeException when no receive handler was set, and the message
		// text is part of what is checked.
		SystemRuntimeException e = assertThrows(SystemRuntimeException.class, () -> new ConsumerPartitioner("k").start());
		assertEquals("Undefined receive handler", e.getMessage());
	}
}
