/*
 * Mutable record holder passed to IKafkaHandler; ConsumerPartitioner fills it through
 * package-private chained setters and gives it the poll loop's consumer and lock. Commits go to
 * that consumer while holding the lock, so they wait for an in-progress poll rather than using the
 * consumer at the same time.
 */
package kr.co.prilero.component.nio.kafka;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.kafka.clients.consumer.KafkaConsumer;

public class KafkaResult implements IKafkaResult {

	private String						_key			= null;
	private String						_ckey			= null;
	private Object						_value			= null;
	private long						_offset			= 0L;
	private int							_partition		= 0;
	private String						_topic			= null;
	private Date						_createTime		= null;

	/**
	 * Shared with the poll loop and every other result from the same build; the no-argument
	 * commits here commit the consumer's current positions, not only this record's offset.
	 */
	private final KafkaConsumer<String, Object>	_kafkaConsumer;
	/**
	 * Held around each commit: the poll loop holds it while it polls the same consumer.
	 */
	private final Lock					_lock;


	/**
	 * Gets its own new lock that no poll loop shares, so it orders only commits made through this
	 * result.
	 */
	KafkaResult(KafkaConsumer<String, Object> consumer) {
		this._kafkaConsumer = consumer;
		this._lock = new ReentrantLock();
	}

	KafkaResult(final String key, final Object value, KafkaConsumer<String, Object> consumer, Lock lock) {
		this.setKey(key);
		this.setValue(value);
		this._kafkaConsumer = consumer;
		this._lock = lock;
	}

	@Override
	public String getKey() {
		return _key;
	}

	IKafkaResult setKey(String key) {
		_key = key;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue() {
		return (T)_value;
	}

	IKafkaResult setValue(Object value) {
		_value = value;
		return this;
	}

	@Override
	public Date getCreateTime() {
		return _createTime;
	}

	@Override
	public void setCreateTime(Date time) {
		_createTime = time;
	}

	/**
	 * Epoch milliseconds, as taken from the record timestamp.
	 */
	@Override
	public void setCreateTime(long time) {
		_createTime = new Date(time);
	}

	@Override
	public String getTopicName() {
		return _topic;
	}

	IKafkaResult setTopicName(String topicName) {
		_topic = topicName;
		return this;
	}

	@Override
	public long getOffset() {
		return _offset;
	}

	IKafkaResult setOffset(long offset) {
		_offset = offset;
		return this;
	}

	@Override
	public int getPartition() {
		return _partition;
	}

	IKafkaResult setPartition(int partition) {
		_partition = partition;
		return this;
	}

	@Override
	public String getConsumerKey() {
		return _ckey;
	}

	IKafkaResult setConsumerKey(String key) {
		_ckey = key;
		return this;
	}

	/**
	 * Returns once the commit is sent; since no callback is passed, its outcome is not reported
	 * here.
	 */
	@Override
	public void commitAsync() {
		_lock.lock();
		try {
			this._kafkaConsumer.commitAsync();
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Holds the lock until the commit completes or fails, so the poll loop cannot poll during that
	 * time.
	 */
	@Override
	public void commitSync() {
		_lock.lock();
		try {
			this._kafkaConsumer.commitSync();
		} finally {
			_lock.unlock();
		}
	}
}
