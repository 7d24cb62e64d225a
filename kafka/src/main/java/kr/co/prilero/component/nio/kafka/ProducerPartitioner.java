package kr.co.prilero.component.nio.kafka;

import java.util.Properties;

import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.ICommunicationRequestDriver;
import kr.co.prilero.core.nio.exception.NIOException;
import kr.co.prilero.core.util.Generate;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Driver that sends strings to one topic. Settings changed through setters take effect only when
 * build or doWork reopens the producer.
 */
public class ProducerPartitioner implements ICommunicationRequestDriver {

	private static final long serialVersionUID = -709374018917464938L;

	/**
	 * The constructor replaces this default with a generated ID. _key also gets a generated ID, so
	 * every record carries a key unless it is replaced.
	 */
	private String _id = ""; // Client id

	private int _acks = 0;

	private String _topicName = null;

	private String _brokerUrl = "localhost:9092";

	/**
	 * -1 means no fixed partition. request then omits the partition and the producer chooses one.
	 */
	private int _partition = -1;

	private String _key = null;

	private Properties _configProperties = null;

	private Producer _producer = null;

	private Exception _exception = null;

	private int _requestTimeout = 5000; // milliseconds

	/**
	 * Added to the config only when positive. Zero or a negative value leaves the Kafka default.
	 */
	private int _connectionsMaxIdle = -1; // milliseconds

	private long _offset = 0;

	private Configuration _conf = null;

	private Configuration _comm = null;

	/**
	 * 프로듀서 생성자
	 */
	public ProducerPartitioner() {
		_conf = new Configuration();
		_key = Generate.createID();
		_id = Generate.createID();
	}

	@Override
	public Object doWork(Configuration value) throws Throwable {
		// Reads the host and topic options from the communication configuration, then reopens the
		// producer with them.
		_comm = value;
		
		_brokerUrl = _comm.getString("communication.connection.host");

		IParameter params= (IParameter)_comm.get("communication.connection.Options");
		_topicName = params.getString("topicName");
		_partition = params.getInteger("partition");
		_requestTimeout = params.getInteger("timeout");
		// A non-positive timeout falls back to 5000 ms, the same rule setRequestTimeout applies.
		if(_requestTimeout <= 0) _requestTimeout = 5000;
		// Without this option the generated key from the constructor stays in use.
		if(params.containsValue("key"))
			_key = params.getString("key");
		open();
		return null;
	}

	/**
	 * 프로듀서 빌드
	 * @return void
	 */
	public void build() {
		open();
	}

	/**
	 * 프로듀서 오픈
	 * @return void
	 */
	private void open() {
		// Closing first flushes buffered records of the previous producer before it is replaced.
		close();

		_configProperties = new Properties();
		_configProperties.put("bootstrap.servers"	, _brokerUrl);
		_configProperties.put("key.serializer"		, "org.apache.kafka.common.serialization.StringSerializer");
		_configProperties.put("value.serializer"	, "org.apache.kafka.common.serialization.StringSerializer");
		// acks defaults to 0, so send does not wait for broker acknowledgement.
		_configProperties.put("acks"				, _acks + "");
		_configProperties.put("client.id"			, _id);

		if(_requestTimeout > 0) _configProperties.put("request.timeout.ms", _requestTimeout);
		if(_connectionsMaxIdle > 0) _configProperties.put("connections.max.idle.ms", _connectionsMaxIdle);
		// Custom entries go in last and override any property above, including bootstrap.servers
		// and the serializers.
		if(_conf.size() > 0) _configProperties.putAll(_conf.toMap());

		_producer = new KafkaProducer(_configProperties);
	}

	/**
	 * 트랜젝션을 초기화한다.
	 * @return void
	 */
	public void initTransaction( ) {
		// The Kafka client needs transactional.id in the config, for example through
		// addCustomConfiguration before build. Without it these calls throw.
		_producer.initTransactions();
	}

	/**
	 * 현재 스레드의 트랜젝션을 시작한다.
	 * @return void
	 */
	public void beginTransaction( ) {
		_producer.beginTransaction();
	}

	/**
	 * 현재 스레드에서 진행중인 트랜젝션을 커밋한다.
	 * @return void
	 */
	public void commitTransaction() {
		_producer.commitTransaction();
	}

	/**
	 * 현재 스레드에서 진행중인 트랜젝션을 롤백을 한다.
	 * @return void
	 */
	public void abortTransaction() {
		_producer.abortTransaction();
	}

	/**
	 * Ack옵션
	 * @return Ack 옵션값
	 */
	public int getAck( ) {
		return _acks;
	}

	/**
	 * Ack옵션
	 * @param  ack 설정할 Ack값
	 * @return void
	 */
	public void setAck(int ack) {
		_acks = ack;
	}

	/**
	 * 사용자 정의 옵션 설정
	 * @param  key Key(문자열)
	 * @param  value 값(오브젝트)
	 * @return void
	 */
	public void addCustomConfiguration(String key, Object value) {
		_conf.set(key, value);
	}

	/**
	 * 지정한 키값으로 설정된 사용자 정의 값을 반환한다.
	 * @param  key Key(문자열)
	 * @return 지정한 키에 등록된 객체
	 */
	public Object getCustomConfiguration(String key) {
		return _conf.get(key);
	}

	/**
	 * 지정한 키값으로 설정된 사용자 정의 값을 제거한다.
	 * @param  key key Key(문자열)
	 * @return void
	 */
	public void removeCustomConfiguration(String key) {
		_conf.remove(key);
	}

	/**
	 * 모든 사용자 설정 정보를 초기화한다.
	 * @param  void
	 * @return void
	 */
	public void clearCustomConfiguration() {
		// The cleared settings apply only on the next build or doWork.
		_conf = new Configuration();
	}

	/**
	 * 요청 제한시간
	 * @return 제한시간
	 */
	public int getRequestTimeout( ) {
		return _requestTimeout;
	}

	/**
	 * 요청 제한시간
	 * @param  timeout milliseconds
	 * @return void
	 */
	public void setRequestTimeout(int timeout) {
		// Non-positive values become 5000 ms, so request.timeout.ms is always set when the
		// producer opens.
		_requestTimeout = timeout;
		if(_requestTimeout <= 0) 
			_requestTimeout = 5000;
	}

	/**
	 * 연결 유휴시간
	 * @param  void
	 * @return 연결 유휴시간
	 */
	public int getConnectionsMaxIdle( ) {
		return _connectionsMaxIdle;
	}

	/**
	 * 연결 유휴시간
	 * @param  idle milliseconds
	 * @return void
	 */
	public void setConnectionsMaxIdle(int idle) {
		_connectionsMaxIdle = idle;
	}

	/**
	 * 연결시 예외처리
	 * @param  void
	 * @return 예외
	 */
	public Exception getException() {
		return _exception;
	}

	/**
	 * 토픽명
	 * @param  void
	 * @return 토픽명
	 */
	public String getTopicName() {
		return _topicName;
	}

	/**
	 * 토픽명
	 * @param  name 토픽명
	 * @return void
	 */
	public void setTopicName(String name) {
		_topicName = name;
	}

	/**
	 * 카프카 서버 URL
	 * @param  void
	 * @return Url
	 */
	public String getBrokerUrl() {
		return _brokerUrl;
	}

	/**
	 * 카프카 서버 URL
	 * @param  url 카프카 서버 URL
	 * @return void
	 */
	public void setBrokerUrl(String url) {
		_brokerUrl = url;
	}

	/**
	 * 카프카 토픽의 파티션 번호
	 * @param  void
	 * @return 카프카 토픽 파티션 번호
	 */
	public int getPartition() {
		return _partition;
	}

	/**
	 * 카프카 토픽의 파티션 번호
	 * @param  value 카프카 토픽 파티션 번호
	 * @return void
	 */
	public void setPartition(int value) {
		_partition = value;
	}

	/**
	 * 카프카 토픽의 파티션을 제거함
	 * @param  void
	 * @return void
	 */
	public void removePartition() {
		_partition = -1;
	}

	/**
	 * 카프카의 Offset 설정된 오프셋을 반환함
	 * @param  void
	 * @return 오프셋
	 */
	public long getOffset() {
		return _offset;
	}

	/**
	 * 카프카의 Offset을 설정함
	 * @param  v 오프셋
	 * @return void
	 */
	public void setOffset(long v) {
		_offset = v;
	}

	/**
	 * 카프카 메시지의 Key 설정된 Key값
	 * @param  void
	 * @return Key값
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * 카프카 메시지의 Key값
	 * @param  value Key값
	 * @return void
	 */
	public void setKey(String value) {
		_key = value;
	} 

	/**
	 * 카프카 Client-ID Key 설정된 값
	 * @param  void
	 * @return ID값
	 */
	public String getID() {
		return _id;
	}

	/**
	 * 카프카 Client-ID값
	 * @param  value Client-ID값
	 * @return void
	 */
	public void setID(String value) {
		_id = value;
	}

	/**
	 * 카프카로 메시지를 전송한다.
	 * @param  value 전송할 DTO
	 * @return null
	 */
	@Override
	public IData request(IData value) throws NIOException {
		if(value == null)
			return null;

		return request(value.toString());
	}

	/**
	 * 카프카로 메시지를 전송한다.
	 * @param  value 전송할 메시지
	 * @return null
	 */
	@Override
	public IData request(String value) throws NIOException {
		if(value == null)
			return null;

		// Before build or doWork, or after close, nothing is sent; the call only logs a warning.
		if(_producer == null) {
			Log.warn(this, "Producer.send : Please producer.build()");
			return null;
		}

		ProducerRecord<String, Object> rec = null;
		// Partition 0 or higher pins the record to that partition. A negative partition lets the
		// producer pick one, by key with the default partitioner.
		if(_partition >= 0) 
			rec = new ProducerRecord(_topicName, _partition, _key, value);
		else
			rec = new ProducerRecord(_topicName, _key, value);

		_exception = null;

		// Asynchronous send. The result is not awaited, so delivery failures do not surface here,
		// and request always returns null.
		_producer.send(rec);
		return null;
	}

	/**
	 * 전송 버퍼에 담은 레코드를 모두 전송한다.
	 * @param  void
	 * @return void
	 */
	public void flush() {
		if(_producer == null) return;
		_producer.flush();
	}


	/**
	 * 프로듀서의 연결을 끊는다.
	 * @param  void
	 * @return void
	 */
	public void close() {
		if(_producer == null) return;

		// Flushing before close pushes out records still held in the send buffer.
		_producer.flush();		
		_producer.close();
		_producer = null;
	}

	@Override
	protected void finalize() throws Throwable {
		// Flushes and closes the producer if the object is collected without an explicit close.
		close();
	}
}
