package kr.co.prilero.component.nio.socket.support;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 client Handler 를 정의함
 * </pre>
 */
class SocketClientHandler extends SimpleChannelInboundHandler<Object> { 
	
	private ISocketClientEvent _event = null;
	
	/**
	 * <pre>
	 * 전달된 event를 instance 변수에 세팅
	 * </pre>
	 * @param event
	 * @throws NIOException
	 */
	public SocketClientHandler(ISocketClientEvent event) throws NIOException {
		super();
		// Checked while the pipeline is built, so a missing event stops channel setup rather than
		// failing on the first read.
		if(event == null) {
			throw new NIOException("Socket2.client.init : Event is null");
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
	protected void channelRead0(ChannelHandlerContext ctx, Object value) throws Exception {

		// No decoder precedes this handler, so inbound messages arrive as raw ByteBufs.
		ByteBuf bb = (ByteBuf)value;
		int size = bb.readableBytes();
		byte[] byteMessage = new byte[size];
		// The bytes must be copied because SimpleChannelInboundHandler releases the buffer once
		// channelRead0 returns. getByte does not move the reader index.
		for(int i=0; i< size; i++) {
			byteMessage[i] = bb.getByte(i);
		}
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
