/*
 * Message holder for the NIO layer that carries an IData payload typed as JSON, the session it
 * came from and a separate parameter set. getKey reads the key field inside the payload's head
 * object, and close closes the session.
 */
package kr.co.prilero.component.nio.kafka;

import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.DataTypes;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.nio.ISession;

/**
 * JSON 형식의 데이터를 담은 Kafka 응답 정보에 대한 구현체
 */
public class KafkaMessage implements IMessage {

	private static final long	serialVersionUID	= -3332327302649716936L;

	private ISession<?>			_session			= null;
	private IData				_data				= null;
	private IParameter			_p					= null;


	public KafkaMessage(ISession<?> session, IData value) {
		_p = new Parameter();
		_session = session;
		_data = value;
	}

	@Override
	public DataTypes getType() {
		return DataTypes.JSON;
	}

	@Override
	public IData get() {
		return _data;
	}

	@Override
	public IParameter getParameter() {
		return _p;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getSession() {
		return (T) _session;
	}

	@Override
	public String getKey() {
		IData data = get();
		if ( data == null ) return null;

		// The head entry must be an IData; any other type fails this cast.
		IData head = (IData) data.get("head");
		return head.getString("key");
	}

	@Override
	public IData create() {
		// Returns a new data object from DataRepository without storing it in this message.
		return DataRepository.create();
	}

	@Override
	public void close() throws Throwable {
		_session.close();
	}

	@Override
	public void set(IData data) {
		// Replaces the payload, so getKey then reads from the new data.
		_data = data;
	}
}
