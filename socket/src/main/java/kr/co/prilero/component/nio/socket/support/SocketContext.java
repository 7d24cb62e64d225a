package kr.co.prilero.component.nio.socket.support;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 통신용 Context를 정의함
 * </pre>
 */
public class SocketContext implements ISocketContext {

	private ChannelHandlerContext _context = null;
	
	/**
	 * 전달 받은 context를 instance 변수에 세팅
	 * @param context
	 */
	SocketContext(ChannelHandlerContext context) {
		_context = context;
	}

	/**
	 * 로컬 주소 반환
	 * @return
	 */
	public String getLocalAddress() {
		return _context.channel().localAddress().toString();
	}

	/**
	 * 원격 주소 반환
	 * @return
	 */
	public String getRemoteAddress() {
		return _context.channel().remoteAddress().toString();
	}
	
	/**
	 * 	데이터 쓰기
	 * @param value
	 */
	public void write(Object value) {
		// The pipelines built here add no encoder, so value must already be a ByteBuf or another
		// type the channel accepts. write only queues until a flush.
		_context.channel().write(value);
	}
	
	/**
	 * <pre>
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * </pre>
	 * @param value - 쓸 값
	 */
	public void writeAndFlush(Object value) {
		_context.channel().writeAndFlush(value);
	}
	
	/**
	 * 데이터 쓰기
	 * @param value
	 * @throws NIOException
	 */
	public void write(IData value) throws NIOException {
		// A null IData is ignored. A null String in the overloads below instead becomes an
		// NIOException from getByteBuf.
		if(value == null) return;
		_context.channel().write(SocketContext.getByteBuf(value.toString()));
	}

	/**
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * @param value
	 * @throws NIOException
	 */
	public void writeAndFlush(IData value) throws NIOException {
		if(value == null) return;
		_context.channel().writeAndFlush(SocketContext.getByteBuf(value.toString()));
	}
	
	/**
	 * 	데이터 쓰기
	 * @param value
	 */
	public void write(String value) throws NIOException {
		_context.channel().write(SocketContext.getByteBuf(value));
	}
	
	/**
	 * 데이터 쓰기 요청
	 * 즉시 흘려보냄
	 * @param value
	 * @throws NIOException
	 */
	public void writeAndFlush(String value) throws NIOException {
		_context.channel().writeAndFlush(SocketContext.getByteBuf(value));
	}

	/**
	 * <pre>
	 * Channel 연결 해제
	 * 즉시 opened Channel의 연결을 종료 
	 * opened Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void disconnect() {
		_context.channel().disconnect();
	}
	
	/**
	 * <pre>
	 * Channel 닫기 요청
	 * 즉시 Opened Channel의 연결을 종료
	 * Opened Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 * </pre>
	 */
	public void close() {
		_context.channel().close();
	}

	
	/**
	 * <pre>
	 * 전달받은 값을 변환해줌
	 * </pre>
	 * @param value
	 * @return
	 */
	static ByteBuf getByteBuf(String value) throws NIOException {
		ByteBuf writebuf = null;
		try {
			// Encoded with the framework charset. If that charset is UTF-8, "a한" becomes 1 + 3 = 4
			// bytes. Any failure, including a null value, is wrapped as NIOException.
			byte[] wrt = value.getBytes(FrameEnvironment.getCharSet());
			// The buffer passes to the channel write, which releases it after sending.
			writebuf = Unpooled.directBuffer();
			writebuf.writeBytes(wrt);
			return writebuf;	
		}catch (Exception e) {
			throw new NIOException(e);
		}
	}
	
	/**
	 * <pre>
	 * 전달받은 context 객체 반환
	 * </pre>
	 * @param context
	 * @return
	 */
	static ISocketContext current(ChannelHandlerContext context) {
		// A new wrapper is made on every call, so two callbacks for one channel never share an
		// instance.
		return new SocketContext(context);
	}
	
}
