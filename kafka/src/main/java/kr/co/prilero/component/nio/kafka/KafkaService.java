/*
 * Runs the Kafka consumer side of the component through one shared instance. start reads every
 * consumer key from KafkaContext, builds a ConsumerPartitioner for each key from that key's
 * settings with a SimpleKafkaListener as its receive handler, adds the key's topic-partition
 * destinations, logs the setup and starts it. Started partitioners are kept in a list so that stop
 * can stop them in turn, so stop only reaches partitioners that an earlier start call added.
 */
package kr.co.prilero.component.nio.kafka;

import java.util.ArrayList;
import java.util.List;

import kr.co.prilero.component.nio.kafka.main.ServiceContext;
import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.control.IComponentService;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;

public class KafkaService implements IComponentService {

	private static KafkaService _service = null;

	public static KafkaService getInstance() {
		return _service;
	}

	static {
		// The instance is created when the class loads, so getInstance returns it from the first
		// call on.
		_service = new KafkaService();
	}

	@Override
	public String name() {
		return "KAFKA-2.4.0";
	}

	private Configuration _config = new Configuration();

	/**
	 * Holds only partitioners whose start call returned; stop walks this list.
	 */
	private List<ConsumerPartitioner> _consumers = new ArrayList<>();

	public void start() throws SystemException {
		// When KafkaContext reports it is not usable, start returns without creating any consumer.
		if(!KafkaContext.usable())
			return;
		
		List<String> consumerKeys = KafkaContext.getConsumerKeys();
		if(consumerKeys.size() == 0)
			return;

		String handlerName = null;
		IParameter parts = null;
		ConsumerPartitioner partitioner = null;

		for(String consumerKey : consumerKeys) {
			// Each consumer key gets its own handler instance rather than a shared one.
			IKafkaHandler handler = new SimpleKafkaListener();
			partitioner = new ConsumerPartitioner(consumerKey);

			partitioner.setGroupId(KafkaContext.getGroupId(consumerKey));
			partitioner.setBrokerUrl(KafkaContext.getBrokerUrl(consumerKey));
			partitioner.setPoolDurationTime(KafkaContext.getPoolDurationTime(consumerKey));
			partitioner.setAutoCommit(KafkaContext.isAutoCommit(consumerKey));
			partitioner.setAutoCommitInterval(KafkaContext.getAutoCommitInterval(consumerKey));
			partitioner.setSessionTimeout(KafkaContext.getSessionTimeout(consumerKey));
			partitioner.setPoolInvokeType(KafkaContext.getPoolInvokeType(consumerKey));
			partitioner.setInitSeekToEnd(KafkaContext.isInitSeekToEnd(consumerKey));
			partitioner.setConnectionsMaxIdle(KafkaContext.getConnectionsMaxIdle(consumerKey));
			partitioner.setAutoOffsetResetConfig(KafkaContext.getAutoOffsetResetConfig(consumerKey));

			partitioner.setReceiveHandler(handler);

			// The destination parameter maps topic names to partition numbers; a key with no
			// destinations is skipped, and its partitioner is left unstarted and is not added to
			// the list.
			parts = KafkaContext.getDestination(consumerKey);
			if(parts.size() == 0)
				continue;

			handlerName = handler.getClass().getTypeName();

			Log.info(ServiceContext.class, "----------------------------------------------------------------------------------");
			Log.info(ServiceContext.class, "Key : {0}", new Object[]{consumerKey});
			Log.info(ServiceContext.class, "GroupId : {0}", new Object[]{partitioner.getGroupId()});
			Log.info(ServiceContext.class, "BrokerUrl : {0}", new Object[]{partitioner.getBrokerUrl()});
			Log.info(ServiceContext.class, "PoolDurationTime : {0}", new Object[]{partitioner.getPoolDurationTime()});
			Log.info(ServiceContext.class, "PoolInvokeType : {0}", new Object[]{partitioner.getPoolInvokeType()});
			Log.info(ServiceContext.class, "AutoCommit : {0}", new Object[]{partitioner.isAutoCommit()});
			Log.info(ServiceContext.class, "AutoCommitInterval : {0}", new Object[]{partitioner.getAutoCommitInterval()});
			Log.info(ServiceContext.class, "SessionTimeout : {0}", new Object[]{partitioner.getSessionTimeout()});
			Log.info(ServiceContext.class, "OffsetResetConfig : {0}", new Object[]{partitioner.getAutoOffsetResetConfig()});
			Log.info(ServiceContext.class, "Receive : {0}", new Object[]{handlerName});
			Log.info(ServiceContext.class, "ConnectionsMaxIdle : {0}", new Object[]{partitioner.getConnectionsMaxIdle()});
			for(String key : parts) {
				// For example, a destination entry "orders" mapped to 2 subscribes this
				// partitioner to partition 2 of topic orders.
				partitioner.addTopicPartition(key, parts.getInteger(key));
				Log.info(ServiceContext.class, "TopicName : {0}", new Object[]{key});
				Log.info(ServiceContext.class, "ParitionNumber : {0}", new Object[]{parts.getInteger(key)});
			}
			Log.info(ServiceContext.class, "----------------------------------------------------------------------------------");

			// The partitioner is added to the list only after start returns, so if start throws,
			// the loop ends and only the partitioners started before it remain for stop.
			partitioner.start();
			_consumers.add(partitioner);
		}
	}

	public void stop() throws SystemException {
		// Partitioners are stopped in the same order they were started.
		for(ConsumerPartitioner c : _consumers)
			c.stop();
	}

	public Configuration configuration() {
		return _config;
	}
}
