/*
 * Runs the Kafka bundle's consumer and producer against a live test broker and checks what they
 * deliver, either by reading the broker back or by watching standard output. A tee installed
 * before all tests copies every byte written to System.out into OUT. Helpers poll OUT for log
 * lines such as a record's pipeline line or a consumer-closed line. Each test makes its own topic
 * with a random name, so records and committed offsets do not mix between tests. Helpers send with
 * a plain Kafka producer, read with a plain consumer and query committed offsets through an admin
 * client.
 */
package kr.co.prilero.component.nio.kafka;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kr.co.prilero.component.nio.kafka.main.ServiceContext;
import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;

/**
 * The jobs of the Kafka bundle on the test broker at 127.0.0.1:9092 (stubs/kafka-broker/start.sh).
 * The pipeline stand-in logs each message it runs; the tests read that log line.
 */
@Timeout(120)
class KafkaJobsTest {

	/**
	 * Bootstrap address for every client the tests create, both the bundle's classes and the plain
	 * Kafka clients in the helpers.
	 */
	static final String BROKER = "127.0.0.1:9092";
	/**
	 * Everything printed since the tee went in. It is a StringBuffer because other threads may
	 * append while the test thread reads it.
	 */
	static final StringBuffer OUT = new StringBuffer();
	static PrintStream original;

	@BeforeAll
	static void teeStandardOutput() {
		original = System.out;
		// Each write goes first to the saved stream, so output still shows, and then into OUT. The
		// PrintStream flushes automatically.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
				// A single byte is appended as one char, so only the array form below decodes
				// UTF-8.
				OUT.append((char) b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				original.write(b, off, len);
				OUT.append(new String(b, off, len, StandardCharsets.UTF_8));
			}
		}, true));
	}

	@AfterAll
	static void restoreStandardOutput() {
		// Puts the saved stream back after all tests, so later test classes print to the real
		// output.
		System.setOut(original);
	}

	@Test
	void serviceRunsEachRecordThroughTheKafkaPipelineUntilStopped() throws Exception {
		// conf/nio.properties: consumer "frame" reads frame-kafka|0 with group frame-kafka, Async
		String key = "svc-" + UUID.randomUUID();
		// The record is on the partition before the service starts, and the random key picks out
		// its pipeline line from any older ones.
		RecordMetadata md = send("frame-kafka", 0, key, "{}");
		ServiceContext.start();
		// ServiceContext.start registers the service under this name and ComponentService.start
		// runs it. The finally block undoes both in reverse order.
		ComponentService.start("KAFKA-2.4.0");
		try {
			assertPipelined(awaitPipeline(key), "frame-kafka", md, key, "frame");
		} finally {
			ComponentService.stop("KAFKA-2.4.0");
			ServiceContext.stop();
		}
		// Stopping ends the consumer loop, which logs a closed line naming the group.
		await(() -> OUT.toString().contains("Kafka.consumer.closed : frame-kafka"));
	}

	@Test
	void syncConsumerRunsEachRecordThroughTheKafkaPipeline() throws Exception {
		String topic = newTopic("sync", 1), key = "sync-" + UUID.randomUUID();
		ConsumerPartitioner consumer = consumer("syncKey", topic, "Sync", new SimpleKafkaListener());
		consumer.start();
		try {
			// The record's own head.kafka value old must be replaced by the record's Kafka
			// details, while its body survives.
			RecordMetadata md = send(topic, 0, key, "{\"head\":{\"kafka\":\"old\"},\"body\":{\"n\":1}}");
			IData value = awaitPipeline(key);
			assertPipelined(value, topic, md, key, "syncKey");
			assertEquals("1", ((IData) value.get("body")).getString("n"));
		} finally {
			consumer.stop();
		}
	}

	@Test
	void consumerHandsResultsToItsHandlerAndCommitSyncCommits() throws Exception {
		String topic = newTopic("lib", 1);
		BlockingQueue<IKafkaResult> got = new LinkedBlockingQueue<>();
		// The handler commits each record before queuing it. With auto commit switched off below,
		// the committed offset can only come from these commitSync calls.
		ConsumerPartitioner consumer = consumer("libKey", topic, "Sync", r -> {
			r.commitSync();
			got.add(r);
		});
		consumer.setAutoCommit(false);
		consumer.start();
		try {
			send(topic, 0, "k0", "v0");
			RecordMetadata md = send(topic, 0, "k1", "v1");
			// Drops the result of the first record, since the assertions concern the second.
			got.poll(30, TimeUnit.SECONDS);
			IKafkaResult r = got.poll(30, TimeUnit.SECONDS);
			assertNotNull(r, "second record not handled");
			assertEquals("v1", r.<String>getValue());
			assertEquals("k1", r.getKey());
			assertEquals(topic, r.getTopicName());
			assertEquals(0, r.getPartition());
			assertEquals(md.offset(), r.getOffset());
			assertEquals(md.timestamp(), r.getCreateTime().getTime());
			assertEquals("libKey", r.getConsumerKey());
			// Kafka commits the offset of the next record to read, so the group's offset is one
			// past the last record.
			assertEquals(md.offset() + 1, committed(topic));
		} finally {
			consumer.stop();
		}
	}

	@Test
	void asyncHandlersCommitThroughTheConsumerWhileItPolls() throws Exception {
		String topic = newTopic("async", 1);
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
		BlockingQueue<IKafkaResult> got = new LinkedBlockingQueue<>();
		// Async invoke type. commitSync from the handler must succeed while the consumer keeps
		// polling, and any RuntimeException is collected rather than thrown so it can be asserted
		// after all five records.
		ConsumerPartitioner consumer = consumer("asyncKey", topic, "Async", r -> {
			try {
				r.commitSync();
			} catch ( RuntimeException e ) {
				failures.add(e);
			}
			got.add(r);
		});
		consumer.setAutoCommit(false);
		consumer.start();
		try {
			RecordMetadata md = null;
			// md ends as the metadata of the fifth record, whose offset plus one must be the
			// committed offset.
			for ( int i = 0; i < 5; i++ ) md = send(topic, 0, "k" + i, "v" + i);
			for ( int i = 0; i < 5; i++ ) assertNotNull(got.poll(30, TimeUnit.SECONDS), "record " + i + " not handled");
			assertEquals(List.of(), failures);
			assertEquals(md.offset() + 1, committed(topic));
		} finally {
			consumer.stop();
		}
	}

	@Test
	void consumerOnDefaultSettingsPollsAndKeepsItsConnectionsLikeTheProducer() throws Exception {
		String topic = newTopic("defaults", 1);
		BlockingQueue<IKafkaResult> got = new LinkedBlockingQueue<>();
		// Only the settings this test needs are given: no group, poll time or invoke type.
		ConsumerPartitioner consumer = new ConsumerPartitioner("defaultsKey");
		// The ID becomes the Kafka client id, which names the consumer metrics queried below.
		consumer.setID("c-" + topic);
		consumer.setBrokerUrl(BROKER);
		consumer.setAutoOffsetResetConfig("earliest");
		consumer.addTopicPartition(topic, 0);
		consumer.setReceiveHandler(got::add);
		ProducerPartitioner producer = new ProducerPartitioner();
		producer.setBrokerUrl(BROKER);
		producer.setTopicName(topic);
		producer.build();
		consumer.start();
		try {
			producer.request("v");
			producer.flush();
			assertNotNull(got.poll(30, TimeUnit.SECONDS), "record not handled");
			// Waits a second after the record arrives, so any connection closed during polling
			// would show in the counters.
			Thread.sleep(1000);
			assertEquals(0.0, closedConnections("kafka.consumer:type=consumer-metrics,client-id=c-" + topic));
			assertEquals(0.0, closedConnections("kafka.producer:type=producer-metrics,client-id=" + producer.getID()));
		} finally {
			consumer.stop();
			producer.close();
		}
	}

	static double closedConnections(String metrics) throws Exception {
		// Reads connection-close-total from the platform MBean server. Zero means the client kept
		// its broker connections.
		return (Double) ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(metrics), "connection-close-total");
	}

	@Test
	void seekToEndOnSubscribedTopicsSkipsTheEarlierRecords() throws Exception {
		String topic = newTopic("seek", 1);
		send(topic, 0, "k", "before");
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		ConsumerPartitioner consumer = new ConsumerPartitioner("seekKey");
		consumer.setBrokerUrl(BROKER);
		consumer.setPoolDurationTime(200);
		consumer.setAutoOffsetResetConfig("earliest");
		consumer.addTopicName(topic);
		// Seek to end on a subscribed topic, so the record sent before start must not reach the
		// handler despite the earliest reset.
		consumer.setInitSeekToEnd(true);
		consumer.setReceiveHandler(r -> got.add(r.getValue()));
		consumer.start();
		try {
			String first = null;
			// Sends again every half second, at most 60 times, because records sent before the
			// seek fixes the position are skipped too. The first record handled must be one sent
			// after start.
			for ( int i = 0; first == null && i < 60; i++ ) {
				send(topic, 0, "k", "after");
				first = got.poll(500, TimeUnit.MILLISECONDS);
			}
			assertEquals("after", first);
		} finally {
			consumer.stop();
		}
	}

	@Test
	void restartEndsTheEarlierLoopAndAFailedPollIsLogged() throws Exception {
		String topic = newTopic("restart", 1);
		BlockingQueue<IKafkaResult> got = new LinkedBlockingQueue<>();
		ConsumerPartitioner consumer = consumer("restartKey", topic, "Sync", got::add);
		consumer.start();
		consumer.stop();
		// The first start and stop leave the consumer restartable. The static flag is reset, so
		// the next record read with FailsOnce fails once.
		FailsOnce.failed.set(false);
		consumer.addCustomConfiguration("value.deserializer", FailsOnce.class.getName());
		consumer.start();
		try {
			// Waits for the closed line of group g-<topic>, logged when a loop ends.
			await(() -> OUT.toString().contains("Kafka.consumer.closed : g-" + topic));
			send(topic, 0, "k", "v");
			assertNotNull(got.poll(30, TimeUnit.SECONDS), "record not handled after the restart");
			// The failed read was logged as a poll failure, and the loop still went on to hand a
			// record to the handler.
			assertTrue(OUT.toString().contains("Kafka.consumer.poll.fail"));
		} finally {
			consumer.stop();
		}
	}

	/** Fails on its first record only, as a record the consumer cannot read would. */
	public static class FailsOnce implements Deserializer<String> {
		static final AtomicBoolean failed = new AtomicBoolean();

		@Override
		public String deserialize(String topic, byte[] data) {
			// getAndSet returns false only on its first call after a reset, and the flag is shared
			// by all instances, so only one record fails.
			if ( !failed.getAndSet(true) ) throw new SerializationException("unreadable record");
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	@Test
	void producerSendsToItsTopicPartitionWithItsKeyOnceConfigured() throws Throwable {
		String topic = newTopic("producer", 2);
		ProducerPartitioner producer = new ProducerPartitioner();
		producer.setBrokerUrl(BROKER);
		producer.setTopicName(topic);
		producer.setPartition(1);
		// Before doWork nothing is sent and request returns null. The read below finds only the
		// two later records.
		assertNull(producer.request("before doWork"));

		// doWork takes the broker from communication.connection.host, and the topic, partition,
		// timeout and key from the Options parameter.
		Configuration conf = new Configuration();
		IParameter options = new Parameter();
		options.set("topicName", topic);
		options.set("partition", 1);
		options.set("timeout", 5000);
		options.set("key", "pk");
		conf.set("communication.connection.host", BROKER);
		conf.set("communication.connection.Options", options);
		producer.doWork(conf);
		IData data = DataRepository.create("{\"n\":2}");
		producer.request("text");
		// The IData is sent as well as the plain string, and it arrives as its toString text.
		producer.request(data);
		producer.close();

		// The producer is not transactional, so read_uncommitted is enough. Reading stops at the
		// IData's text.
		List<ConsumerRecord<String, String>> records = read(topic, false, data.toString());
		assertEquals(List.of("text", data.toString()), values(records));
		for ( ConsumerRecord<String, String> r : records ) {
			// Every record went to partition 1 with key pk, as set in the options.
			assertEquals(1, r.partition());
			assertEquals("pk", r.key());
		}
	}

	@Test
	void producerTransactionsCommitAndAbort() throws Exception {
		String topic = newTopic("tx", 1);
		ProducerPartitioner producer = new ProducerPartitioner();
		producer.setBrokerUrl(BROKER);
		producer.setTopicName(topic);
		producer.setPartition(0);
		producer.setAck(-1); // a transactional producer needs acks=all
		// A transactional.id passed as custom configuration makes the producer transactional.
		// Kafka then requires initTransaction once before any beginTransaction.
		producer.addCustomConfiguration("transactional.id", "tx-" + topic);
		producer.build();
		producer.initTransaction();
		producer.beginTransaction();
		producer.request("committed");
		producer.commitTransaction();
		producer.beginTransaction();
		producer.request("aborted");
		// Flushed so the aborted record is written to the log before the abort marks it.
		producer.flush();
		producer.abortTransaction();
		producer.beginTransaction();
		producer.request("last");
		producer.commitTransaction();
		producer.close();

		// read_committed skips the aborted record, so only committed and last are read.
		assertEquals(List.of("committed", "last"), values(read(topic, true, "last")));
	}

	// ---- helpers

	static ConsumerPartitioner consumer(String key, String topic, String invokeType, IKafkaHandler handler) {
		ConsumerPartitioner c = new ConsumerPartitioner(key);
		c.setBrokerUrl(BROKER);
		// The group is g-<topic>, the name that committed() and the closed log line use.
		c.setGroupId("g-" + topic);
		c.setPoolDurationTime(200);
		c.setAutoOffsetResetConfig("earliest");
		c.setPoolInvokeType(invokeType);
		c.addTopicPartition(topic, 0);
		c.setReceiveHandler(handler);
		return c;
	}

	static void assertPipelined(IData value, String topic, RecordMetadata md, String key, String consumerKey) {
		// The pipeline message carries the record's Kafka details under head.kafka and its
		// timestamp as transaction.createTime, with IData at body and result.data.
		IData kafka = (IData) ((IData) value.get("head")).get("kafka");
		assertEquals(topic, kafka.getString("topicName"));
		assertEquals(md.partition(), ((Number) kafka.get("partition")).intValue());
		assertEquals(md.offset(), ((Number) kafka.get("offset")).longValue());
		assertEquals(key, kafka.getString("resultKey"));
		assertEquals(consumerKey, kafka.getString("consumerKey"));
		assertEquals(md.timestamp(), ((Number) ((IData) value.get("transaction")).get("createTime")).longValue());
		assertTrue(value.get("body") instanceof IData);
		assertTrue(((IData) value.get("result")).get("data") instanceof IData);
	}

	/** The message of the pipeline stand-in's log line "Pipeline.KAFKA : tid {json}" that holds the mark. */
	static IData awaitPipeline(String mark) throws Exception {
		// A one-slot array lets the lambda hand the line out. When several lines match, the last
		// one wins.
		String[] found = new String[1];
		await(() -> {
			for ( String line : OUT.toString().split("\n") ) {
				int at = line.indexOf("Pipeline.KAFKA : ");
				// The JSON starts at the first brace after the marker and runs to the end of the
				// line. trim drops a trailing carriage return left by the split on \n.
				if ( at >= 0 && line.contains(mark) ) found[0] = line.substring(line.indexOf('{', at)).trim();
			}
			return found[0] != null;
		});
		return DataRepository.create(found[0]);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks every 100 ms and fails once 30 s have passed without the condition.
		long end = System.currentTimeMillis() + 30_000;
		while ( !condition.getAsBoolean() ) {
			assertTrue(System.currentTimeMillis() < end, "not seen within 30 s");
			Thread.sleep(100);
		}
	}

	/** The offset that group g-<topic> committed on partition 0 of the topic. */
	static long committed(String topic) throws Exception {
		try (AdminClient admin = admin()) {
			Map<TopicPartition, OffsetAndMetadata> offsets = admin.listConsumerGroupOffsets("g-" + topic)
					.partitionsToOffsetAndMetadata().get(30, TimeUnit.SECONDS);
			// A group with no commit on partition 0 has no entry, so this line then throws
			// NullPointerException.
			return offsets.get(new TopicPartition(topic, 0)).offset();
		}
	}

	static AdminClient admin() {
		return AdminClient.create(Map.<String, Object>of("bootstrap.servers", BROKER));
	}

	static String newTopic(String name, int partitions) throws Exception {
		String topic = name + "-" + UUID.randomUUID();
		try (AdminClient admin = admin()) {
			// One partition count as given, replication factor 1. Waits up to 30 s for the topic
			// to be created.
			admin.createTopics(List.of(new NewTopic(topic, partitions, (short) 1))).all().get(30, TimeUnit.SECONDS);
		}
		return topic;
	}

	static RecordMetadata send(String topic, int partition, String key, String value) throws Exception {
		Properties p = new Properties();
		p.put("bootstrap.servers", BROKER);
		// acks all and the blocking get make send return only once the broker has the record, with
		// its offset and timestamp.
		p.put("acks", "all");
		try (KafkaProducer<String, String> producer = new KafkaProducer<>(p, new StringSerializer(), new StringSerializer())) {
			return producer.send(new ProducerRecord<>(topic, partition, key, value)).get(30, TimeUnit.SECONDS);
		}
	}

	/** Every record of the topic up to the one whose value is last. */
	static List<ConsumerRecord<String, String>> read(String topic, boolean committedOnly, String last) {
		Properties p = new Properties();
		p.put("bootstrap.servers", BROKER);
		p.put("auto.offset.reset", "earliest");
		// read_committed hides records of aborted or unfinished transactions.
		p.put("isolation.level", committedOnly ? "read_committed" : "read_uncommitted");
		List<ConsumerRecord<String, String>> out = new ArrayList<>();
		try (KafkaConsumer<String, String> c = new KafkaConsumer<>(p, new StringDeserializer(), new StringDeserializer())) {
			// Assigns every partition rather than subscribing, so no group is used and reading
			// starts from the earliest offset.
			c.assign(c.partitionsFor(topic).stream().map(i -> new TopicPartition(topic, i.partition())).collect(Collectors.toList()));
			long end = System.currentTimeMillis() + 30_000;
			while ( System.currentTimeMillis() < end ) {
				for ( ConsumerRecord<String, String> r : c.poll(Duration.ofMillis(200)) ) {
					out.add(r);
					if ( r.value().equals(last) ) return out;
				}
			}
		}
		// Reached only when the last value was not seen within 30 s. The message lists what was
		// read.
		fail("record " + last + " not read from " + topic + "; read " + values(out));
		return out;
	}

	static List<String> values(List<ConsumerRecord<String, String>> records) {
		return records.stream().map(ConsumerRecord::value).collect(Collectors.toList());
	}
}
