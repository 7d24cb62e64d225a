package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * 네트워크 통신을 연결 주요 기능 제공을 위함
 * </pre>
 */
public interface ISocketContext {

	/**
	 * 로컬 주소 반환
	 * @return
	 */
	public String getLocalAddress();
	
	/**
	 * 원격 주소 반환
	 * @return
	 */
	public String getRemoteAddress();
	
	/**
	 * 
	 * 데이터 쓰기
	 * @param value
	 */
	public void write(Object value);
	/**
	 * <pre>
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * </pre>
	 * @param value - 쓸 값
	 */
	public void writeAndFlush(Object value);
	
	/**
	 * <pre>
	 * 데이터 쓰기
	 * </pre>
	 * @param value
	 * @throws NIOException
	 */
	public void write(IData value) throws NIOException;
	/**
	 * 
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * @param value
	 * @throws NIOException
	 */
	public void writeAndFlush(IData value) throws NIOException;
	
	/**
	 * <pre>
	 * 데이터 쓰기
	 * </pre>
	 * @param value
	 * @throws NIOException
	 */
	public void write(String value) throws NIOException;
	
	/**
	 * 	<pre>
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * </pre>
	 * @param value
	 * @throws NIOException
	 */
	public void writeAndFlush(String value) throws NIOException;
	
	/**
	 * <pre>
	 * Channel 연결 해제
	 * 즉시 opened Channel의 연결을 종료 
	 * opened Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void disconnect();
	/**
	 * 
	 * <pre>
	 * Channel 닫기 요청
	 * 즉시 Opened Channel의 연결을 종료
	 * Opened Channel에서 다른 데이터가 있더라도,  요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void close();
}
