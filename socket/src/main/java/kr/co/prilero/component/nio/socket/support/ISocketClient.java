package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 client용 통신을 위함
 * 
 *  ISocketState 로부터
 *  	- 연결 상태 확인
 *  	- 쓰기 가능한 상태 확인
 *  	- 연결을 닫음
 * </pre>
 */
public interface ISocketClient extends ISocketState {

	/**
	 * 연결 off time 반환
	 * @return
	 */
	public int getConnectionTimeoutMillis();
	
	/**
	 * 연결 off time 설정
	 * @param timeout
	 */
	public void setConnectionTimeoutMillis(int timeout);
	
	/**
	 * 읽기 off time 반환
	 * @return
	 */
	public int getReadTimeoutSeconds();
	
	/**
	 * 
	 * 읽기 off time 설정
	 * @param timeout
	 */
	public void setReadTimeoutSeconds(int timeout);
	
	/**
	 * 
	 * Callback 처리를 위한 event 반환
	 * @return
	 */
	public ISocketClientEvent getEvent();
	/**
	 * Callback 처리를 위한 event 설정
	 * @param event
	 */
	public void setEvent(ISocketClientEvent event);
	
	/**
	 * 현재 포트 번호 반환
	 * @return
	 */
	public int getPort();
	/**
	 * 
	 * 포트 번호 설정
	 * @param port
	 */
	public void setPort(int port);
	
	/**
	 * 현재 호스트 반환
	 * @return
	 */
	public String getHost();
	/**
	 * 
	 * 호스트 설정
	 * @param host
	 */
	public void setHost(String host);
	
	/**
	 * <pre>
	 * 데이터 읽기
	 * </pre>
	 */
	public void read();
	
	/**
	 * 	<pre>
	 * 통신을 위한 입력값 설정
	 * - host 설정
	 * - port 설정
	 * - read time off 설정
	 * - 처리를 위한 핸들러 시작..
	 * </pre>
	 */
	public void build() throws NIOException;
	/**
	 * <pre>
	 * 데이터 요청
	 * </pre>
	 * @param value - 전달값
	 * @return
	 */
	public <T> T request(IData value) throws NIOException;
	/**
	 * <pre>
	 * 데이터 요청
	 * </pre>
	 * @param value - 전달값
	 * @return
	 */
	public <T> T request(String value) throws NIOException;
	
	
	/**
	 * <pre>
	 * 데이터를 ChannelOutboundBuffre에서 흘러보냄
	 * </pre>
	 */
	public void flush();
	
	/**
	 * <pre>
	 * Channel 닫기 요청
	 * 즉시 Opened Channel의 연결을 종료
	 * Opened Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void close();
	/**
	 * <pre>
	 * Channel이 닫힐 때까지 대기
	 * </pre>
	 */
	public void closedSync();
	
	/**
	 * <pre>
	 * 매핑되는 Session Key 반환
	 * </pre>
	 * @return
	 */
	public String getKey();
	
	/**
	 * <pre>
	 * 매핑되는 Session Key 설정
	 * </pre>
	 * @param key
	 */
	public void setKey(String key);
	
}
