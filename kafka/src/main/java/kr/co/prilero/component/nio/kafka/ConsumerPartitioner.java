/*
 * Wraps one Kafka consumer that reads either subscribed topics or explicitly assigned partitions
 * and passes each record to an IKafkaHandler. Settings are collected through setters, turned into
 * consumer properties by configuration(), and take effect when build() creates a new
 * KafkaConsumer. start() builds and then runs a poll loop on a pool thread, wrapping each record
 * in a KafkaResult that shares the consumer and the fair lock, so handler commits and polls take
 * turns on the consumer. The loop ends when stop() clears _ready or a later build() replaces
 * _kafkaConsumer, and it then closes its own consumer under the lock.
 */
package kr.co.prilero.component.nio.kafka;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.exception.SystemRuntimeException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.task.ThreadPoolProvider;
import kr.co.prilero.core.task.ThreadPoolType;
import kr.co.prilero.core.util.Generate;
import kr.co.prilero.core.util.StringUtils;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.WakeupException;

public class ConsumerPartitioner {

	/**
	 * Replaced on every build(); volatile because a running poll loop compares its captured
	 * consumer with this field to decide whether it has been superseded.
	 */
	private volatile KafkaConsumer<String, Object>	_kafkaConsumer;
	/**
	 * The consumer allows one thread at a time: the poll loop and the results handed to the
	 * handler take this lock around each use. Fair, so a waiting commit goes before the next poll.
	 */
	private final ReentrantLock				_lock						= new ReentrantLock(true);
	private String							_id							= null;
	/**
	 * Runs the poll loop started by start() and, in Async mode, one task per record, so both kinds
	 * of work compete for the same pool.
	 */
	ExecutorService							_es							= ThreadPoolProvider.get(ThreadPoolType.ThreadPoolExecutor);
	private String							_key						= null;
	private String							_groupId					= null; // null이면 자동생성
	private String							_brokerUrl					= "localhost:9092";
	/**
	 * Sent as auto.offset.reset; setAutoOffsetResetConfig ignores null or empty input, so this
	 * value stays in that case.
	 */
	private String							_autoOffsetResetConfig		= "latest";
	private KafkaPoolInvokeType				_poolInvokeType				= KafkaPoolInvokeType.Async;

	private IKafkaHandler					_handler					= null;
	/**
	 * Timeout of each poll() in the loop; an idle loop rechecks _ready only when a poll returns,
	 * so stop() can take up to this long to be seen.
	 */
	private Duration						_poolDurationTime			= Duration.ofMillis(500);
	/**
	 * When true, build() calls initSeekToEnd so reading starts after the records already in the
	 * log.
	 */
	private boolean							_initSeekToEnd				= false;

	private boolean							_autoCommit					= true;																				// true : auto commit. default
	/**
	 * For this and the int settings below, zero or a negative value leaves the key out of the
	 * properties in configuration(), so the client's own default applies; -1 is used for that.
	 */
	private int								_autoCommitInterval			= -1;																				// autoCommit == true use - auto commit interval (default: 5000ms)
	private int								_sessionTimeout				= 10000;
	private int								_requestTimeout				= 5000;																			// Timeout used when waiting for a response etc..(default: 30000ms)
	private int								_hearbeatInterval			= 3000;																			// session timeout 범위 안에 있어야하며 1/3정도 추천 (default: 3000ms)
	private int								_maxPoolRecords				= 100;																				// poll() 시 가져올 레코드 수
	private int								_maxPoolInterval			= 10000;																			// poll() 간 넘지 않아야하는 시간 (default: 300000ms)
	private int								_fetchMaxBytes				= -1;																				// 배치로 가져올 최대 데이터 사이즈 (default: 52428800)
	private int								_fetchMinBytes				= -1;																				// 배치로 가져올 최소 데이터 사이즈 (default: 1)
	private int								_fetchMaxWait				= -1;																				// 배치로 가져올 데이터가 기준보다 작으면 기다리는 시간 (default: 500ms)
	private int								_connectionsMaxIdle			= -1;																				// 해당 시간 이상 요청이 없을 때 연결 끊음 (default: 540000ms)

	private List<String>					_topicName					= null;
	/**
	 * Read by build(); when this list is non-empty it is assigned and the topic names are not
	 * subscribed.
	 */
	private List<TopicPartition>			_parts						= null;

	private IParameter						_params						= null;

	/**
	 * Cleared by stop() and set again by start(), so a stopped instance can be started again;
	 * volatile because the poll loop reads it on another thread.
	 */
	private volatile boolean				_ready						= true;
	/**
	 * Extra raw consumer properties copied last in configuration(), so a key set here overrides
	 * the value a setter would produce.
	 */
	private Configuration					_conf						= null;


	/**
	 * The generated key is copied onto every KafkaResult as its consumer key.
	 */
	public ConsumerPartitioner() {
		_key = Generate.createID();
		_parts = new ArrayList<TopicPartition>();
		_topicName = new ArrayList<String>();
		_params = new Parameter();
		_conf = new Configuration();
	}

	/**
	 * Replaces the generated key with the given one; the configuration created by this() is kept.
	 */
	public ConsumerPartitioner(String key) {
		this();
		_key = key;
		_parts = new ArrayList<TopicPartition>();
		_topicName = new ArrayList<String>();
		_params = new Parameter();
	}

	/**
	 * Takes effect only at the next build() or start(); a consumer already built is not changed.
	 */
	public void addCustomConfiguration(String key, Object value) {
		_conf.set(key, value);
	}

	public Object getCustomConfiguration(String key) {
		return _conf.get(key);
	}

	public void removeCustomConfiguration(String key) {
		_conf.remove(key);
	}

	public void clearCustomConfiguration() {
		_conf = new Configuration();
	}

	public String getID() {
		return this._id;
	}

	/**
	 * Sent as client.id when not null.
	 */
	public void setID(String id) {
		this._id = id;
	}

	public String getKey() {
		return this._key;
	}

	public String getGroupId() {
		return this._groupId;
	}

	public void setGroupId(String id) {
		this._groupId = id;
	}

	public String getBrokerUrl() {
		return this._brokerUrl;
	}

	public void setBrokerUrl(String url) {
		this._brokerUrl = url;
	}

	public Duration getPoolDurationTime() {
		return _poolDurationTime;
	}

	public void setPoolDurationTime(Duration duration) {
		_poolDurationTime = duration;
	}

	/**
	 * The value is in milliseconds.
	 */
	public void setPoolDurationTime(long duration) {
		_poolDurationTime = Duration.ofMillis(duration);
	}

	public boolean getInitSeekToEnd() {
		return this._initSeekToEnd;
	}

	public void setInitSeekToEnd(boolean seekToEnd) {
		this._initSeekToEnd = seekToEnd;
	}

	public String getAutoOffsetResetConfig() {
		return this._autoOffsetResetConfig;
	}

	public void setAutoOffsetResetConfig(String value) {
		if ( StringUtils.isNullOrEmpty(value) ) return;
		this._autoOffsetResetConfig = value;
	}

	public KafkaPoolInvokeType getPoolInvokeType() {
		return this._poolInvokeType;
	}

	public void setPoolInvokeType(KafkaPoolInvokeType type) {
		this._poolInvokeType = type;
	}

	public void setPoolInvokeType(String type) {
		// Case is ignored; null or unrecognised text gives Async.
		this._poolInvokeType = KafkaPoolInvokeType.of(type);
	}

	public int getConnectionsMaxIdle() {
		return this._connectionsMaxIdle;
	}

	public void setConnectionsMaxIdle(int idle) {
		this._connectionsMaxIdle = idle;
	}

	public void addTopicPartition(String topicName, int partition) {
		_parts.add(new TopicPartition(topicName, partition));
	}

	public void clearPartition() {
		_parts = new ArrayList<TopicPartition>();
	}

	public void addTopicName(String name) {
		_topicName.add(name);
	}

	public void removeTopicName(String name) {
		_topicName.remove(name);
	}

	public void clearTopicName() {
		_topicName = new ArrayList<String>();
	}

	public void addParameters(IParameter params) {
		// Stores the given object itself rather than merging it, so clearParameters() later clears
		// the caller's object.
		this._params = params;
	}

	public IParameter getParameters() {
		return this._params;
	}

	public void clearParameters() {
		_params.clear();
	}

	public boolean isAutoCommit() {
		return this._autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this._autoCommit = autoCommit;
	}

	public int getSessionTimeout() {
		return this._sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeoutMS) {
		this._sessionTimeout = sessionTimeoutMS;
	}

	public int getRequestTimeout() {
		return this._requestTimeout;
	}

	public void setRequestTimeout(int requestTimeoutMS) {
		this._requestTimeout = requestTimeoutMS;
	}

	public int getHearbeatInteval() {
		return this._hearbeatInterval;
	}

	public void setHearbeatInteval(int intervalMS) {
		this._hearbeatInterval = intervalMS;
	}

	public int getMaxPoolRecords() {
		return this._maxPoolRecords;
	}

	public void setMaxPoolRecords(int records) {
		this._maxPoolRecords = records;
	}

	public int getMaxPoolInterval() {
		return this._maxPoolInterval;
	}

	public void setMaxPoolInterval(int intervalMS) {
		this._maxPoolInterval = intervalMS;
	}

	public int getMaxFetchBytes() {
		return this._fetchMaxBytes;
	}

	public void setMaxFetchBytes(int size) {
		this._fetchMaxBytes = size;
	}

	public int getMinFetchBytes() {
		return this._fetchMinBytes;
	}

	public void setMinFetchBytes(int size) {
		this._fetchMinBytes = size;
	}

	public int getFetchMaxWait() {
		return this._fetchMaxWait;
	}

	public void setFetchMaxWait(int waitMS) {
		this._fetchMaxWait = waitMS;
	}

	public int getAutoCommitInterval() {
		return this._autoCommitInterval;
	}

	public void setAutoCommitInterval(int intervalMS) {
		this._autoCommitInterval = intervalMS;
	}

	public IKafkaHandler getReceiveHandler() {
		return this._handler;
	}

	public void setReceiveHandler(IKafkaHandler receiver) {
		this._handler = receiver;
	}

	/**
	 * Bootstrap servers, string deserializers for key and value, enable.auto.commit and
	 * auto.offset.reset are always set; each numeric setting only when above zero. For example
	 * _fetchMaxBytes of -1 omits fetch.max.bytes, while _maxPoolRecords of 100 sends
	 * max.poll.records=100.
	 */
	private Properties configuration(Configuration conf) {
		Properties configProperties = new Properties();

		configProperties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _brokerUrl);
		configProperties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
		configProperties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");

		if ( _id != null ) configProperties.put(ConsumerConfig.CLIENT_ID_CONFIG, _id);
		if ( _autoCommitInterval > 0 ) configProperties.put(ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, _autoCommitInterval);
		configProperties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, _autoCommit);
		if ( _hearbeatInterval > 0 ) configProperties.put(ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG, _hearbeatInterval);
		if ( _maxPoolRecords > 0 ) configProperties.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, _maxPoolRecords);
		if ( _maxPoolInterval > 0 ) configProperties.put(ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG, _maxPoolInterval);
		if ( _requestTimeout > 0 ) configProperties.put(ConsumerConfig.REQUEST_TIMEOUT_MS_CONFIG, _requestTimeout);
		if ( _sessionTimeout > 0 ) configProperties.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, _sessionTimeout);
		if ( _fetchMaxBytes > 0 ) configProperties.put(ConsumerConfig.FETCH_MAX_BYTES_CONFIG, _fetchMaxBytes);
		if ( _fetchMinBytes > 0 ) configProperties.put(ConsumerConfig.FETCH_MIN_BYTES_CONFIG, _fetchMinBytes);
		if ( _fetchMaxWait > 0 ) configProperties.put(ConsumerConfig.FETCH_MAX_WAIT_MS_CONFIG, _fetchMaxWait);

		if ( _connectionsMaxIdle > 0 ) configProperties.put(ConsumerConfig.CONNECTIONS_MAX_IDLE_MS_CONFIG, _connectionsMaxIdle);
		configProperties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, _autoOffsetResetConfig);

		// With no group id set, each call generates a new one, so every build joins a fresh group
		// with no committed offsets and its starting position comes from auto.offset.reset.
		if ( _groupId == null ) configProperties.put(ConsumerConfig.GROUP_ID_CONFIG, Generate.createID());
		else configProperties.put(ConsumerConfig.GROUP_ID_CONFIG, _groupId);

		// Added after all computed entries so that custom keys replace computed ones with the same
		// name.
		if ( conf != null && conf.size() > 0 ) {
			configProperties.putAll(_conf.toMap());
		}

		return configProperties;
	}

	/**
	 * stype 1 means topics were subscribed, 2 means partitions were assigned, and any other value
	 * does nothing. For topics, the partitions of the first assignment are sought to the end.
	 */
	private void initSeekToEnd(int stype) {
		if ( _initSeekToEnd ) {
			switch ( stype ) {
				case 1: // subscribe
					// Subscribed topics get their partitions at the first poll, so they are sought
					// there; later assignments keep their committed offsets.
					final KafkaConsumer<String, Object> consumer = _kafkaConsumer;
					// Subscribing again replaces the plain subscription made in build() with one
					// that carries this listener.
					consumer.subscribe(_topicName, new ConsumerRebalanceListener() {
						// Belongs to this listener only; Kafka calls the listener from within
						// poll() on the polling thread, so the flag needs no lock.
						private boolean _first = true;
						public void onPartitionsRevoked(Collection<TopicPartition> parts) {}
						public void onPartitionsAssigned(Collection<TopicPartition> parts) {
							if ( _first ) consumer.seekToEnd(parts);
							_first = false;
						}
					});
					break;

				case 2: // assign
					// Assigned partitions are known at once, so they are sought directly without
					// waiting for an assignment callback.
					_kafkaConsumer.seekToEnd(_parts);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * A handler is required. Each call builds a new consumer and then polls on a pool thread; the
	 * loop of an earlier call ends once the new consumer replaces its own.
	 */
	public void start() {
		if ( _handler == null ) throw new SystemRuntimeException("Undefined receive handler");

		// Set before build() so that an earlier stop() does not end the new loop at once.
		_ready = true;
		build();
		// Captured so this loop polls, and finally closes, its own consumer even after a later
		// build() replaces the field.
		final KafkaConsumer<String, Object> consumer = _kafkaConsumer;

		_es.execute(() -> {
			Log.info(this, "Kafka.consumer.start : {0}", _groupId);

			ConsumerRecords<String, Object> records = null;
			ConsumerRecord<String, Object> record = null;
			Iterator<ConsumerRecord<String, Object>> it = null;
			// Both conditions are checked only after a poll and its batch finish, not while poll()
			// is blocked.
			while ( _ready && consumer == _kafkaConsumer ) {
				try {
					// The lock covers only the poll call, not handler work, so handlers (including
					// Sync ones on this thread) can take it for commits between polls.
					_lock.lock();
					try {
						records = consumer.poll(_poolDurationTime);
					} finally {
						_lock.unlock();
					}

					// Nothing arrived within the poll timeout, so go back and recheck the exit
					// conditions.
					if ( records.isEmpty() ) {
						continue;
					}

					it = records.iterator();
					while ( it.hasNext() ) {
						record = it.next();

						if ( record == null ) continue;
						// Copied into finals so the Async task below can capture them after the
						// loop moves on.
						final String key = record.key();
						final String topic = record.topic();
						final Object val = record.value();
						final long time = record.timestamp();
						final int partition = record.partition();
						final long offset = record.offset();

						// Read for each record, so changing the invoke type while running affects
						// the next record.
						switch ( _poolInvokeType ) {
							case Async: // default. 스레드 풀에서 처리하므로 순서가 보장되지 않음
								// The loop does not wait for these tasks, so handlers of one batch
								// may still be running during the next poll.
								_es.execute(() -> {
									// Every task gets the same consumer, so commits made from the
									// handler act on that shared consumer, under the same lock.
									KafkaResult result = new KafkaResult(key, val, consumer, _lock);
									result.setTopicName(topic);
									result.setPartition(partition);
									result.setOffset(offset);
									result.setCreateTime(time);
									result.setConsumerKey(getKey());

									// A handler failure is logged and affects neither other
									// records nor the loop.
									try {
										_handler.invoke(result);
									} catch ( Throwable e ) {
										Log.error(this, "Kafka.consumer.fail", e);
									}
								});
								break;

							case Sync: // 하나씩 처리
								// Runs on the loop thread, so the next record and the next poll
								// wait for this handler to return.
								KafkaResult result = new KafkaResult(key, val, consumer, _lock);
								result.setTopicName(topic);
								result.setPartition(partition);
								result.setOffset(offset);
								result.setCreateTime(time);
								result.setConsumerKey(getKey());

								try {
									_handler.invoke(result);
								} catch ( Throwable e ) {
									Log.error(this, "Kafka.consumer.fail", e);
								}
								break;

							default:
								break;
						}
					}
				} catch ( WakeupException e ) {
					// wakeupConsumer() makes a blocked poll throw this; it is logged and the loop
					// goes on unless _ready is false or the consumer has been replaced.
					Log.error(this, "Kafka.consumer.wakeup.fail : {0}", e.getMessage());

				} catch ( Exception e ) {
					// Any other failure is logged and polling resumes at once without delay.
					Log.error(this, "Kafka.consumer.poll.fail", e);
				}

			}

			// Taken so no handler commit is in progress on this consumer while it is closed.
			_lock.lock();
			try {
				consumer.close();
			} finally {
				_lock.unlock();
			}
			Log.info(this, "Kafka.consumer.closed : {0}", _groupId);
		});
	}

	public void stop() {
		// Only clears the flag; the loop notices after its current poll and batch, then closes the
		// consumer on its own thread.
		_ready = false;
	}

	/**
	 * start 전에 사용자 정의 값을 넣고 하면 config에 적용하여 build
	 */
	public void build() {
		Properties configProperties = configuration(_conf);

		// The previous consumer is not closed here; a loop still running on it closes it once it
		// sees the replacement.
		_kafkaConsumer = new KafkaConsumer<String, Object>(configProperties);

		// Stays -1 when neither topics nor partitions are set, which makes initSeekToEnd do
		// nothing.
		int stype = -1;
		// Topics are subscribed only when no partitions are assigned: the consumer takes one or the other.
		if ( _topicName != null && _topicName.size() > 0 && (_parts == null || _parts.size() == 0) ) {
			_kafkaConsumer.subscribe(_topicName);
			stype = 1;
		}

		// When both lists are set, only this branch runs, so stype 2 selects the partition seek.
		if ( _parts != null && _parts.size() > 0 ) {
			_kafkaConsumer.assign(_parts);
			stype = 2;
		}

		initSeekToEnd(stype);
	}

	public KafkaConsumer<String, Object> getKafkaConsumer() {
		return _kafkaConsumer;
	}

	public void wakeupConsumer() {
		// Acts on whichever consumer is current; the loop's WakeupException handling decides what
		// happens next.
		_kafkaConsumer.wakeup();
	}

	@Override
	protected void finalize() throws Throwable {
		// Clears the run flag when this object is finalized.
		stop();
	}
}
