package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.DataTypes;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.nio.ISession;

/**
 * <pre>
 * Socket을 이용한 통신용 메세지를 정의함
 * </pre>
 */
public class SocketMessage implements IMessage {
	
	/**
	 * Keep this value fixed so previously serialized messages stay readable.
	 */
	private static final long serialVersionUID = 6340923499777349442L;
	
	private IData _value = null; 		//// 전문
	private DataTypes _dtype = null; 	//// 전문 유형
	private ISession<?> _session = null;//// 세션
	private IParameter _parameter = null; //// 파라미터 
	
	/**
	 * 인스턴스 변수로 전문, 타입, 세션 등을 설정함
	 * @param session - 세션
	 * @param value - 전달 값
	 * @throws Exception
	 */
	public SocketMessage(ISession<?> session, IData value) throws Exception {
		_session = session;
		_value = value;
		// The type is always JSON here, whatever the value holds. set() takes the type from the
		// value instead.
		_dtype = DataTypes.JSON;
		_parameter = new Parameter();
	}
	
	/**
	 * 	세션과 접속에 대한 리소스를 해제함
	 */
	public void close() throws Throwable {
		_session.close();
	}
	
	/**
	 * <pre>
	 * 생성 IData 생성
	 * </pre>
	 */
	public IData create() {
		return DataRepository.create();
	}
	
	/**
	 * 전달 받은 전문을 출력
	 */
	public IData get() {
		return _value;
	}

	/**
	 * <pre>
	 * session key 반환
	 * </pre>
	 */
	public String getKey() {
		IData data = this.get();
		if(data == null) return null;
		
		// Expects the head entry to be an IData. The key comes from head.key and is null when the
		// data or the head is missing.
		IData head = (IData)data.get("head");
		if(head == null) return null;
		return head.getString("key");
	}

	/**
	 * parameter 반환
	 */
	public IParameter getParameter() {
		return _parameter;
	}
	
	/**
	 * session 반환
	 */
	@SuppressWarnings("unchecked")
	public <T> T getSession() {
		return (T)_session;
	}
	
	/**
	 * 전문 타입 반환
	 */
	public DataTypes getType() {
		return _dtype;
	}

	/**
	 * 전문 설정
	 */
	public void set(IData value) {
		_value = value;
		// A null value throws here, after _value has already been set to null.
		_dtype = value.getType();
	}
}
