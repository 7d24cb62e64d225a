/*
 * Turns each received Kafka record into a message for the component pipeline. It parses the record
 * value into a data tree and makes sure the head, transaction, body and result sections exist. It
 * then stores the record's metadata under head.kafka, wraps everything in a KafkaSession and a
 * KafkaMessage, and invokes the KAFKA pipeline under a new transaction id.
 */
package kr.co.prilero.component.nio.kafka;

import kr.co.prilero.core.control.ComponentPipelines;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.exception.InvalidDataException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.nio.ISession;
import kr.co.prilero.core.util.Generate;

public class SimpleKafkaListener implements IKafkaHandler {

	private static final long serialVersionUID = 1516502059721822809L;

	@Override
	public void invoke(IKafkaResult kafkaResult) throws InvalidDataException {
		IData value = DataRepository.create(kafkaResult.getValue());
		IData head = (IData)value.get("head");
		// Calling set with only a name returns the new child section, which then stands in for the
		// missing one.
		if(head == null) head = value.set("head");
		IData trans = (IData)value.get("transaction");
		if(trans == null) trans = value.set("transaction");
		// The transaction section gets the record's create time and is also passed separately to
		// the pipeline.
		trans.set("createTime", kafkaResult.getCreateTime());

		if(!value.containsKey("body")) value.set("body");
		IData result = (IData)value.get("result");
		if(result == null) result = value.set("result");
		if(!result.containsKey("data")) result.set("data");
		IData info = DataRepository.create();
		info.set("offset", kafkaResult.getOffset());
		info.set("consumerKey", kafkaResult.getConsumerKey());
		info.set("resultKey", kafkaResult.getKey());
		info.set("partition", kafkaResult.getPartition());
		info.set("topicName", kafkaResult.getTopicName());
		head.set("kafka", info);

		ISession<IData> sess = new KafkaSession(kafkaResult);
		IMessage msg = new KafkaMessage(sess, value);

		String tid = Generate.createID("KAFKA");
		try {
			ComponentPipelines.Instance.invoke(tid, "KAFKA", msg, trans);

		} catch (Throwable  e) {
			// Pipeline errors are logged here and not passed back to the caller.
			Log.error(this, "Kafka.receive.fail", e);
		}
	}

}
