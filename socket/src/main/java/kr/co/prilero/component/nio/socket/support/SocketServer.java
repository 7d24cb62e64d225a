package kr.co.prilero.component.nio.socket.support;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Socket을 이용한 서버 동작 정의
 * </pre>
 */
public class SocketServer implements ISocketServer {
	
	/**
	 * start(port) overwrites this, and getPort returns this default until then.
	 */
	private int _port = 9030; 											//포트번호
	/**
	 * As in the client, only positive values are applied. Zero or negative leaves the channel
	 * setting unchanged.
	 */
	private int _connectionTimeoutMillis = 0; 							// default : 0 , 연결 off time ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	private int _readTimeoutSeconds = 0; 								// default : 0 , 읽기 off time ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	private int _receiveBufferSize = 0; 								// default : 0 , 수신 바이트 ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	private int _sendBufferSize = 0; 									// default : 0 , 발신 바이트 ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	
	private EventLoopGroup _pgroup = null; 								// Parent(특정 Port를 바인딩) EventLoopGroup
	private EventLoopGroup _cgroup = null; 								// Child(Client와의 실제 접속시 bind된 Channel과 연결된 EventLoopGroup를 가짐
	private ChannelFuture _channel = null; 								// 채널 정보
	
	private ISocketServerEvent _event = null; 							// Callback 처리를 위한 event
	
	
	/**
	 * <pre>
	 * Chennel 연결이 취소된 상태
	 * </pre>
	 * @return
	 */
	public boolean isCancelled() {
		if(_channel == null) { return false; }
		return _channel.isCancelled();
	}

	/**
	 * <pre>
	 * Chennel 연결을 취소 가능한 상태
	 * </pre>
	 * @return
	 */
	public boolean isCancellable() {
		if(_channel == null) { return false; }
		return _channel.isCancellable();
	}

	/**
	 * <pre>
	 * Chennel이 비어있느 상태
	 * </pre>
	 * @return
	 */
	public boolean isVoid() {
		if(_channel == null) { return false; }
		return _channel.isVoid();
	}

	/**
	 * <pre>
	 * Chennel이 성공한 상태
	 * </pre>
	 * @return
	 */
	public boolean isSuccess() {
		if(_channel == null) { return false; }
		return _channel.isSuccess();
	}

	/**
	 * <pre>
	 * Chennel이 완료된 상태
	 * </pre>
	 * @return
	 */
	public boolean isDone() {
		if(_channel == null) { return false; }
		return _channel.isDone();
	}

	/**
	 * <pre>
	 * 쓰기 작업이 가능한 상태
	 * </pre>
	 * @return
	 */
	public boolean isWritable() {
		if(_channel == null) { return false; }
		return _channel.channel().isWritable();
	}

	/**
	 * <pre>
	 * Channel이 EventLoop로 등록됨
	 * </pre>
	 * @return
	 */
	public boolean isRegistered() {
		if(_channel == null) { return false; }
		return _channel.channel().isRegistered();
	}

	/**
	 * <pre>
	 * Channel이 활성화된 상태
	 * </pre>
	 * @return
	 */
	public boolean isActive() {
		if(_channel == null) { return false; }
		return _channel.channel().isActive();
	}

	/**
	 * <pre>
	 * Channel이 열려있는 상태
	 * </pre>
	 * @return
	 */
	public boolean isOpen() {
		if(_channel == null) { return false; }
		return _channel.channel().isOpen();
	}
	
	/**
	 * 수신 바이트 반환
	 * @return
	 */
	public int getReceiveBufferSize() {
		return _receiveBufferSize;
	}

	/**
	 * 수신 바이트 설정
	 * @param size
	 */
	public void setReceiveBufferSize(int size) {
		_receiveBufferSize = size;
	}
	
	/**
	 * 발신 바이트 반환
	 * @return
	 */
	public int getSendBufferSize() {
		return _sendBufferSize;
	}

	/**
	 * 발신 바이트 설정
	 * @param size
	 */
	public void setSendBufferSize(int size) {
		_sendBufferSize = size;
	}

	/**
	 * 연결 off time 반환
	 * @return
	 */
	public int getConnectionTimeoutMillis() {
		return _connectionTimeoutMillis;
	}

	/**
	 * 연결 off time 설정
	 * @param timeout
	 */
	public void setConnectionTimeoutMillis(int timeout) {
		_connectionTimeoutMillis = timeout;
	}

	/**
	 * 읽기 off time 반환
	 * @return
	 */
	public int getReadTimeoutSeconds() {
		return _readTimeoutSeconds;
	}

	/**
	 * 읽기 off time 설정
	 * @param timeout
	 */
	public void setReadTimeoutSeconds(int timeout) {
		_readTimeoutSeconds = timeout;
	}

	/**
	 * 현재 포트 번호 반환
	 * @return
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * Callback 처리를 위한 event 반환
	 * @return
	 */
	public ISocketServerEvent getEvent() {
		return _event;
	}

	/**
	 * Callback 처리를 위한 event 설정
	 * @param event
	 */
	public void setEvent(ISocketServerEvent event) {
		_event = event;
	}

	/**
	 * 데이터 읽기
	 */
	public void read() {
		// Requires start() first, because _channel is null until then. The read applies to the
		// listening channel.
		this._channel.channel().read();
	}

	/**
	 * Client로부터의 요청을 대기함
	 * 요청 처리를 위한 위한 초기화
	 *  - port 설정
	 *  - read time off 설정
	 *  - 처리를 위한 핸들러 시작..
	 */
	public void start(int port) throws NIOException {
		// Checked before any group is created, so a rejected port starts no threads.
		if(port <= 0) { throw new NIOException("Socket2.client.start.fail : Port is null"); }		
		_port = port;

		// One thread serves the single bound port. Accepted connections run on the child group.
		_pgroup = new NioEventLoopGroup(1);
		_cgroup = new NioEventLoopGroup();
		try {
			ServerBootstrap sb = new ServerBootstrap();
			// SO_BACKLOG 128 bounds the queue of connections waiting to be accepted. SO_KEEPALIVE
			// is set on each accepted child channel.
			sb.group(_pgroup, _cgroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					// Runs once per accepted connection and reads _readTimeoutSeconds and _event
					// at that moment. Changing them after start therefore affects only later
					// connections. A null event fails that connection's setup.
					@Override
					protected void initChannel(SocketChannel sc) throws Exception {
						ChannelPipeline cp = sc.pipeline();
						if(_readTimeoutSeconds > 0) cp.addLast(new ReadTimeoutHandler(_readTimeoutSeconds));
						cp.addLast(new SocketServerHandler(_event));
						// The accepted connection gets the same options as the listening channel.
						initChannelConfig(sc.config());
						
						Log.info(this, "Socket2.server.channel.initializer({0})", _port);
					}
				})
				.option(ChannelOption.SO_BACKLOG, 128)
				.childOption(ChannelOption.SO_KEEPALIVE, true);
			
			// Blocks until the port is bound. A port already in use is rethrown as NIOException,
			// and both groups stay assigned for close() to shut down.
			_channel = sb.bind(_port).sync();
			// This config belongs to the listening channel, not to the accepted connections.
			this.initChannelConfig(_channel.channel().config());
			
			Log.info(this, "Socket2.server.started({0})", _port);
		} catch (Exception e) {
			throw new NIOException(e);
		}
	}
	
	private void initChannelConfig(ChannelConfig config) {
		if(_connectionTimeoutMillis > 0) config.setOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, _connectionTimeoutMillis);
		if(_receiveBufferSize > 0) config.setOption(ChannelOption.SO_RCVBUF, _receiveBufferSize);
		if(_sendBufferSize > 0) config.setOption(ChannelOption.SO_SNDBUF, _sendBufferSize);
	}
	
	/**
	 * start를 통해 열린 Channel의 연결을 즉시 종료 
	 * Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 */
	public void close() {
		// The listening channel is disconnected first, then the parent and child groups shut down.
		// Each step is skipped if start never set it.
		if(_channel != null)_channel.channel().disconnect();
		if(_pgroup != null)_pgroup.shutdownGracefully();
		if(_cgroup != null)_cgroup.shutdownGracefully();

		Log.info(this, "Socket2.server.close({0})", _port);
	}
	
	/**
	 * Channel이 닫힐 때까지 대기
	 */
	public void closedSync() {
		if(this._channel == null) return;
		try {
			// Blocks the caller until the listening channel closes. Failures, including
			// interruption, are only logged.
			_channel.channel().closeFuture().sync();
		} catch (Exception e) {
			Log.error(this, "Socket2.server.closed.sync.fail", e);
		}
	}
	
}
