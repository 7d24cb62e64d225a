package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 server 통신을 위함
 * ISocketState 로부터
 * 	- 연결 상태 확인
 * 	- 쓰기 가능한 상태 확인
 * 	- 연결을 닫음
 * </pre>
 */
public interface ISocketServer extends ISocketState {

	/**
	 * <pre>
	 * 연결 off time 반환
	 * </pre>
	 * @return
	 */
	public int getConnectionTimeoutMillis();
	
	/**
	 * <pre>
	 * 연결 off time 설정
	 * </pre>
	 * @param timeout
	 */
	public void setConnectionTimeoutMillis(int timeout);
	
	/**
	 * <pre>
	 * 읽기 off time 반환
	 * </pre>
	 * @return
	 */

	public int getReadTimeoutSeconds();
	
	/**
	 * <pre>
	 * 읽기 off time 설정
	 * </pre>
	 * @param timeout
	 */
	public void setReadTimeoutSeconds(int timeout);
	
	/**
	 * <pre>
	 * 현재 포트 번호 반환
	 * </pre>
	 * @return
	 */
	public int getPort();
	
	/**
	 * <pre>
	 * Callback 처리를 위한 event 반환
	 * </pre>
	 * @return
	 */
	public ISocketServerEvent getEvent();
	/**
	 * <pre>
	 * Callback 처리를 위한 event 설정
	 * </pre>
	 * @param event
	 */
	public void setEvent(ISocketServerEvent event);
	
	/**
	 * <pre>
	 * 데이터 읽기
	 * </pre>
	 */
	public void read();
	
	/**
	 * <pre>
	 * Client로부터의 요청을 대기함
	 * 요청 처리를 위한 위한 초기화
	 *  - port 설정
	 *  - read time off 설정
	 *  - 처리를 위한 핸들러 시작..
	 * </pre>
	 * @param port
	 */
	public void start(int port) throws NIOException;
	
	/**
	 * <pre>
	 * start를 통해 열린 Channel의 연결을 즉시 종료 
	 * Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void close();
	
	/**
	 * <pre>
	 * Channel이 닫힐 때까지 대기
	 * </pre>
	 */
	public void closedSync();
	 
}
