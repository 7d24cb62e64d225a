package kr.co.prilero.component.nio.kafka;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.IElementType;
import kr.co.prilero.core.nio.ISession;
import kr.co.prilero.core.nio.User;

/**
 * Session for one consumed record. The record is not kept, parameters start empty, user and
 * elements are always null, and both reply methods send nothing back.
 */
public class KafkaSession implements ISession<IData> {
	
	private IParameter _params = null;
	
	/**
	 *	카프카 세션 생성자
	 *
	 * @param  kafkaResult 카프카 결과 정보
	 */
	public KafkaSession(IKafkaResult kafkaResult) {
		// The constructor ignores kafkaResult. Parameters exist only once something calls
		// setParameter.
		_params = new Parameter();
	}
	
	/**
	 *	프로토콜명을 반환한다.
	 *
	 * @param  void
	 * @return 프로토콜명 (KAFKA)
	 */
	public String getName() {
		return "KAFKA";
	}
	
	/**
	 *	세션에 설정된 사용자 정보를 반환한다.
	 *
	 * @param  void
	 * @return User(null)
	 */
	public User getUser() {
		return null;
	}

	/**
	 *	지정한 이름으로 설정된 파라미터 값을 반환한다.
	 *
	 * @param  name 파라미터명
	 * @return 파라미터 값
	 */
	public String getParameter(String name) throws Throwable {
		return _params.getString(name);
	}

	/**
	 *	지정한 이름으로 설정된 파라미터 값을 설정한다.
	 *
	 * @param  name 설정할 파라미터명
	 * @param  value 파라미터에 설정할 값
	 * @return void
	 */
	public void setParameter(String name, String value) throws Throwable {
		_params.set(name, value);
	}

	
	/**
	 *  거래 처리 결과 즉, 응답 전문을 전송한다.
	 *
	 * @param  value 응답할 결과 전문
	 * @return void
	 */
	public void reply(String value) throws Throwable {
		/** Kafka -> Kafka Reply 건너뜀 */
	}

	/**
	 *  거래 처리 결과 즉, 응답 전문을 전송한다.
	 *
	 * @param  value 응답할 결과 전문
	 * @return void
	 */
	@Override
	public void reply(IData value) throws Throwable {
		/** Kafka -> Kafka Reply 건너뜀 */
	}

	/**
	 *  연결에 대한 자원을 정리한다.(닫는다.)
	 *
	 * @param  void
	 * @return void
	 */
	@Override
	public void close() throws Throwable {
		
	}
	
	/**
	 *  이 세션과 관련이 있는 특정 객체를 반환한다.
	 *
	 * @param  type 요청 객체 타입
	 * @return null
	 */
	public <T> T getElement(IElementType type) throws Throwable {
		return null;
	}
}
