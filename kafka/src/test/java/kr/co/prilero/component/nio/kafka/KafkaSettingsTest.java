/*
 * Runs KafkaContext and KafkaService against a nio.properties written into a temporary frame home
 * before any test. This lets it check settings the shipped file does not have: a destination list
 * with several entries and a malformed one, and a consumer key that has a broker URL but no
 * destination. The consumer check reads the service's console output, because the result shows up
 * only in what start prints.
 */
package kr.co.prilero.component.nio.kafka;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.prilero.core.dto.IParameter;

/**
 * Consumer settings other than the shipped ones, read from a frame home of this test's own (its
 * JVM is its own, since nio.properties is read once).
 */
class KafkaSettingsTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void settings() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.writeString(home.resolve("conf/nio.properties"), "kafka.usable=true\nkafka.consumer=idle\n"
				+ "kafka.consumer.idle.brokerUrl=127.0.0.1:9092\nkafka.consumer.many.destination=x|1,nobar,y|2\n");
		// Set after the file is written and before any test touches KafkaContext, so the first
		// read of nio.properties finds this configuration.
		System.setProperty("frame.home", home.toString());
	}

	@Test
	void destinationsAreSplitAtCommasAndPartsWithoutOneBarSkipped() {
		IParameter parts = KafkaContext.getDestination("many");
		assertEquals(2, parts.size());
		assertEquals(1, parts.getInteger("x"));
		assertEquals(2, parts.getInteger("y"));
	}

	@Test
	void aConsumerKeyWithoutDestinationIsNotStarted() throws Exception {
		// Captures System.out so the start log can be searched. The finally block puts the real
		// stream back even if start or stop throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			KafkaService.getInstance().start();
			KafkaService.getInstance().stop();
		} finally {
			System.setOut(out);
		}
		// idle has a brokerUrl but no destination, so no "Key : idle" line may be printed. The
		// captured log is passed as the failure message to show what was printed.
		assertFalse(log.toString().contains("Key : idle"), log.toString());
	}
}
