package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket Client 리스너 정의 클래스
 * </pre>
 */
public interface ISocketClientEvent {

	/**
	 * <pre>
	 * Channel 호출이 준비될 때 호출
	 * </pre>
	 * @param ctx - Channel Context
	 * @throws NIOException 
	 */
	public void channelActive(ISocketContext ctx) throws NIOException;

	/**
	 * <pre>
	 * Channel 읽기 (Inbound Message)
	 * </pre>
	 * @param ctx - Channel Context
	 * @param message - 전달 메시지
	 * @throws NIOException 
	 */
	public void channelRead(ISocketContext ctx, byte[] message) throws NIOException;

	/**
	 * <pre>
	 * Channel 읽기 완료
	 * </pre>
	 * @param ctx - Channel Context
	 * @throws NIOException 
	 */
	public void channelReadComplete(ISocketContext ctx) throws NIOException;

	/**
	 * <pre>
	 * Channel에서 예외 발생
	 * </pre>
	 * @param ctx - Channel Context
	 * @throws NIOException 
	 */
	public void exceptionCaught(ISocketContext ctx, Throwable cause) throws NIOException;

}
