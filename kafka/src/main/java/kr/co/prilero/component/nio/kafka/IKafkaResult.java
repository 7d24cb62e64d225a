/*
 * One consumed record with its key, value, topic, partition, offset, time and consumer key, plus
 * commit calls.
 */
package kr.co.prilero.component.nio.kafka;

import java.util.Date;

public interface IKafkaResult {

	String getKey();

	String getConsumerKey();

	Date getCreateTime();

	void setCreateTime(Date time);

	void setCreateTime(long time);

	<T> T getValue();

	String getTopicName();

	long getOffset();

	int getPartition();

	void commitAsync();

	void commitSync();
}
