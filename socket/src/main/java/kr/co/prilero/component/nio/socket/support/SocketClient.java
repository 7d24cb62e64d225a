package kr.co.prilero.component.nio.socket.support;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.ICommunicationRequestProvider;
import kr.co.prilero.core.nio.exception.NIOException;
import kr.co.prilero.core.util.Generate;
import kr.co.prilero.core.util.StringUtils;

/**
 * <pre>
 * Socket을 이용한 client용 통신을 위함
 * </pre>
 */
public class SocketClient implements ISocketClient, ICommunicationRequestProvider {
	
	private int _port = 9030; 											//포트번호
	/**
	 * For this and the two buffer sizes below, only a positive value is written to the channel
	 * config. Zero or negative leaves the channel's own setting.
	 */
	private int _connectionTimeoutMillis = 0; 							// default : 0 , 연결 off time ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	/**
	 * Only a positive value adds a ReadTimeoutHandler, counted in seconds.
	 */
	private int _readTimeoutSeconds = 0; 								// default : 0 , 읽기 off time ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	private int _receiveBufferSize = 0; 								// default : 0 , 수신 바이트 ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	private int _sendBufferSize = 0; 									// default : 0 , 발신 바이트 ( 0:서비스에 설정된 기본 값 , 양수 : 별도 설정 값 )
	
	private String _key = null; 										// 연결 Session 키
	private String _host = ""; 										//호스트
	private EventLoopGroup _group = null; 								// Main의 EventLoopGroup
	private ChannelFuture _channel = null; 								// 채널 정보
	private ISocketClientEvent _event = null; 							// Callback 처리를 위한 event
	
	/**
	 * <pre>
	 * 생성 후 초기화 처리
	 * 	- Session 키 생성
	 * </pre>
	 */
	public SocketClient() { _key = Generate.createID(); }
	
	/**
	 * <pre>
	 * 생성 후 초기화 처리
	 * 	- Session 키 생성
	 * - host 설정
	 * - port 설정
	 * </pre>
	 */
	public SocketClient(String host, int port) {
		// Delegates first so the session key is generated before host and port are set.
		this();
		_host = host;
		_port = port;
	}
	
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
	 * Callback 처리를 위한 event 반환
	 * @return
	 */
	public ISocketClientEvent getEvent() {
		return _event;
	}

	/**
	 * Callback 처리를 위한 event 설정
	 * @param event
	 */
	public void setEvent(ISocketClientEvent event) {
		_event = event;
	}

	/**
	 * 현재 포트 번호 반환
	 * @return
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * 포트 번호 설정
	 * @param port
	 */
	public void setPort(int port) {
		_port = port;
	}

	/**
	 * 현재 호스트 반환
	 * @return
	 */
	public String getHost() {
		return _host;
	}

	/**
	 * 호스트 설정
	 * @param host
	 */
	public void setHost(String host) {
		_host = host;
	}

	/**
	 * 데이터 읽기
	 */
	public void read() {
		// Requires build() first, because _channel is null until then.
		this._channel.channel().read();
	}

	/**
	 * 	통신을 위한 입력값 설정
	 * - host 설정
	 * - port 설정
	 * - read time off 설정
	 * - 처리를 위한 핸들러 시작..
	 */
	public void build() throws NIOException {
		// Inputs are checked before the event loop group is created, so a rejected build starts no
		// threads.
		if(StringUtils.isNullOrEmpty(_host)) { throw new NIOException("Socket2.client.start.fail : Host is null"); }
		if(_port <= 0) { throw new NIOException("Socket2.client.start.fail : Port is null"); }
		
		// Assigned before the try so close() can still shut the group down when connecting fails.
		_group = new NioEventLoopGroup();
		try {
			Bootstrap b = new Bootstrap();
			
			// TCP_NODELAY sends small writes at once instead of holding them back to coalesce.
			b.group(_group).channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.handler(new ChannelInitializer<SocketChannel>(){
					
					/**
					 * when connect.. event
					 */
					@Override
					protected void initChannel(SocketChannel sc) throws Exception {
						// Runs during connect, so setEvent must be called before build. The
						// handler constructor rejects a null event.
						ChannelPipeline cp = sc.pipeline();
						// Placed ahead of the event handler. It closes the channel when no data
						// arrives for that many seconds.
						if(_readTimeoutSeconds > 0) cp.addLast(new ReadTimeoutHandler(_readTimeoutSeconds));
						cp.addLast(new SocketClientHandler(_event));
						// Applied here, before the connect starts, so the connection timeout limits it.
						initChannelConfig(sc.config());
						
						Log.info(this, "Socket2.client.channel.initializer({0}:{1})", _host, _port);
					}					
				});

			// Blocks until connected. Refusal, an unknown host or interruption is rethrown as
			// NIOException below.
			_channel = b.connect(_host, _port).sync();
			
			Log.info(this, "Socket2.client.started({0}:{1})", _host, _port);
		} catch (Exception e) {
			throw new NIOException(e);
		}
	}
	
	private void initChannelConfig(ChannelConfig config) {
		if(_connectionTimeoutMillis > 0) config.setOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, _connectionTimeoutMillis);
	    if(_receiveBufferSize > 0) config.setOption(ChannelOption.SO_RCVBUF, _receiveBufferSize);
	    if(_sendBufferSize > 0) config.setOption(ChannelOption.SO_SNDBUF, _sendBufferSize);	
	};

	/**
	 * 데이터 요청
	 * @param value - 전달값
	 * @return
	 */
	@Override
	public <T> T request(IData value) throws NIOException {
		// A null IData returns null before the build check, so it never throws, even before build.
		if(value == null) return null;
		if(_channel == null) throw new NIOException("Socket2.client.fail : Not build");
		
		// This only queues the bytes. Nothing is sent until flush() is called.
		_channel.channel().write(SocketContext.getByteBuf(value.toString()));
		// Always returns null. Replies arrive through the event's channelRead instead.
		return null;
	}
	
	/**
	 * 데이터 요청
	 * @param value - 전달값
	 * @return
	 */
	@Override
	public <T> T request(String value) throws NIOException {
		// There is no null check here. A null string fails inside getByteBuf and surfaces as
		// NIOException.
		if(_channel == null) throw new NIOException("Socket2.client.fail : Not build");
		
		_channel.channel().write(SocketContext.getByteBuf(value));
		return null;
	}
	
	/**
	 * 데이터를 ChannelOutboundBuffre에서 흘러보냄
	 */
	@Override
	public void flush() {
		// Before build this does nothing and raises no error.
		if(_channel == null) return;
		_channel.channel().flush();
	}

	/**
	 * Channel 닫기 요청
	 * 즉시 Opened Channel의 연결을 종료
	 * Opened Channel에서 다른 데이터가 있더라도, 요청된 기록에 완료되었음을 알리기까지 제한
	 */
	public void close() {
		// The channel is disconnected before its event loop group shuts down, so the disconnect is
		// issued while the loop still runs. Before build, both steps are skipped and only the log
		// line runs.
		if(_channel != null)_channel.channel().disconnect();
		if(_group != null)_group.shutdownGracefully();

		Log.info(this, "Socket2.client.close({0}, {1})", _host, _port);
	}
	
	/**
	 * Channel이 닫힐 때까지 대기
	 */
	public void closedSync() {
		if(this._channel == null) return;
		try {
			// Blocks the caller until the channel closes. Failures, including interruption, are
			// only logged, not thrown.
			_channel.channel().closeFuture().sync();
		} catch (Exception e) {
			Log.error(this, "Socket2.server.closed.sync.fail", e);
		}
	}

	/**
	 * 매핑되는 Session Key 반환
	 * @return
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * 매핑되는 Session Key 설정
	 * @param key
	 */
	public void setKey(String key) {
		_key = key;
	}

}
