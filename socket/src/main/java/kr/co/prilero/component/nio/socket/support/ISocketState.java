package kr.co.prilero.component.nio.socket.support;

/**
 * <pre>
 * 현재 socket 연결 상태 결과를 제공함
 * </pre>
 */
public interface ISocketState {

	/**
	 * <pre>
	 * Chennel 연결이 취소된 상태
	 * </pre>
	 * @return
	 */
	public boolean isCancelled();
	/**
	 * <pre>
	 * Chennel 연결을 취소 가능한 상태
	 * </pre>
	 * @return
	 */
	public boolean isCancellable();
	
	/**
	 * <pre>
	 * Chennel이 비어있느 상태
	 * </pre>
	 * @return
	 */
	public boolean isVoid();
	
	/**
	 * <pre>
	 * Chennel이 성공한 상태
	 * </pre>
	 * @return
	 */
	public boolean isSuccess();
	
	/**
	 * <pre>
	 * Chennel이 완료된 상태
	 * </pre>
	 * @return
	 */
	public boolean isDone();
	
	/**
	 * <pre>
	 * 쓰기 작업이 가능한 상태
	 * </pre>
	 * @return
	 */
	public boolean isWritable();
	/**
	 * <pre>
	 * Channel이 EventLoop로 등록됨
	 * </pre>
	 * @return
	 */
	public boolean isRegistered();
	/**
	 * <pre>
	 * Channel이 활성화된 상태
	 * </pre>
	 * @return
	 */
	public boolean isActive();
	
	/**
	 * <pre>
	 * Channel이 열려있는 상태
	 * </pre>
	 * @return
	 */
	public boolean isOpen();
	
	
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
	
}
