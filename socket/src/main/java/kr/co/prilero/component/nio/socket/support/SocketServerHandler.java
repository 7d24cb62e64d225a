package kr.co.prilero.component.nio.socket.support;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 Handler 를 정의함
 * </pre>
 */
class SocketServerHandler extends ChannelInboundHandlerAdapter {
	
	private ISocketServerEvent _event = null;
	
	/**
	 * <pre>
	 * 전달된 event를 instance 변수에 세팅
	 * </pre>
	 * @param event
	 * @throws NIOException
	 */
	public SocketServerHandler(ISocketServerEvent event) throws NIOException {
		super();
		if(event == null) {
			throw new NIOException("Socket2.server.init : Event is null");
		}
		_event = event;
	}
	
	/**
	 * <pre>
	 * - Callback 처리
	 * - Handler로 context 전달
	 * </pre>
	 */
	@Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
		_event.channelActive(SocketContext.current(ctx));
    }
	
	/**
	 * <pre>
	 * - Callback 처리
	 * - Handler로 context 전달
	 * </pre>
	 */
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object value) throws Exception {
		byte[] byteMessage;
		// This adapter does not release messages itself, so the finally below frees the buffer
		// even when the cast or the copy throws.
		try {
			ByteBuf bb = (ByteBuf)value;
			int size = bb.readableBytes();
			byteMessage = new byte[size];
			for(int i=0; i< size; i++) {
				byteMessage[i] = bb.getByte(i);
			}
		} finally {
			// 수신 버퍼는 복사 후 해제
			ReferenceCountUtil.release(value);
		}
		// Runs after the release, so the callback only sees the copy and its exceptions cannot
		// leak the buffer.
		_event.channelRead(SocketContext.current(ctx), byteMessage);
	}

	/**
	 * <pre>
	 * - Callback 처리
	 * - Handler로 context 전달
	 * </pre>
	 */
	@Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		_event.channelReadComplete(SocketContext.current(ctx));
    }
	
	/**
	 * <pre>
	 * - Callback 처리
	 * - Handler로 context 전달
	 * </pre>
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		_event.exceptionCaught(SocketContext.current(ctx), cause);
	}

}
