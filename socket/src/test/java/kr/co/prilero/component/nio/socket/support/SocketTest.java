/*
 * Loopback tests of SocketServer and SocketClient. They cover a round trip of a UTF-8 message and
 * its answer, accepted connections taking the send-buffer size set on the server, and a connection
 * timeout bounding client.build. They also cover the errors for a missing host or port and for
 * requests on an unbuilt client, plus SocketSession.getElement and SocketMessage.getKey. Each
 * side's callbacks go to an Events recorder whose latch and queue let the test thread wait with
 * timeouts rather than sleep. The class-level limit of 30 seconds ends any test that hangs.
 */
package kr.co.prilero.component.nio.socket.support;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.nio.exception.NIOException;

@Timeout(30)
class SocketTest {

	/** Records one side's callbacks; the server side also answers through SocketSession.reply. */
	static class Events implements ISocketServerEvent, ISocketClientEvent {
		final CountDownLatch active = new CountDownLatch(1);
		final BlockingQueue<byte[]> read = new LinkedBlockingQueue<>();
		final boolean answer;
		/**
		 * Written in channelActive and read by the test thread once the active latch has opened.
		 */
		volatile ISocketContext context;
		Events(boolean answer) { this.answer = answer; }
		public void channelActive(ISocketContext ctx) { context = ctx; active.countDown(); }
		public void channelRead(ISocketContext ctx, byte[] message) throws NIOException {
			// Each message is queued before any answer is tried, so the test sees what arrived
			// even if replying fails.
			read.add(message);
			if(!answer) return;
			try {
				new SocketSession(ctx).reply("answer:" + new String(message, StandardCharsets.UTF_8));
			} catch (Throwable e) {
				throw new NIOException(e);
			}
		}
		public void channelReadComplete(ISocketContext ctx) {}
		public void exceptionCaught(ISocketContext ctx, Throwable cause) { ctx.close(); }
	}

	@Test
	void roundTripOnLoopback() throws Exception {
		int port;
		// Port 0 makes the OS pick a free loopback port, and the socket is closed so the server
		// can bind that number.
		try(ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
		Events serverSide = new Events(true), clientSide = new Events(false);
		SocketServer server = new SocketServer();
		server.setEvent(serverSide);
		SocketClient client = new SocketClient("127.0.0.1", port);
		client.setEvent(clientSide);
		try {
			server.start(port);
			client.build();
			// Both channelActive callbacks must fire before the request goes out, so each side is
			// connected when the message is sent.
			assertTrue(clientSide.active.await(5, TimeUnit.SECONDS), "client channelActive");
			assertTrue(serverSide.active.await(5, TimeUnit.SECONDS), "server channelActive");

			// The non-ASCII character makes the byte comparison fail unless the text goes over the
			// wire as UTF-8, not just as ASCII.
			client.request("ping 한");
			client.flush();
			byte[] got = serverSide.read.poll(5, TimeUnit.SECONDS);
			assertArrayEquals("ping 한".getBytes(StandardCharsets.UTF_8), got);
			byte[] answer = clientSide.read.poll(5, TimeUnit.SECONDS);
			assertNotNull(answer, "answer reached the client");
			assertEquals("answer:ping 한", new String(answer, StandardCharsets.UTF_8));
		} finally {
			client.close();
			server.close();
		}
	}

	@Test
	void acceptedConnectionsTakeTheServerOptions() throws Exception {
		int port;
		try(ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
		Events serverSide = new Events(false);
		SocketServer server = new SocketServer();
		server.setEvent(serverSide);
		server.setSendBufferSize(4096);
		// The OS may adjust a requested buffer size (Linux, for one, doubles it), so the expected
		// value is what a plain socket reports after asking for 4096, not 4096 itself.
		int expected;
		try(Socket plain = new Socket()) {
			plain.setSendBufferSize(4096);
			expected = plain.getSendBufferSize();
		}
		try(Socket client = new Socket()) {
			server.start(port);
			client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			assertTrue(serverSide.active.await(5, TimeUnit.SECONDS), "server channelActive");
			// SocketContext keeps its Netty ChannelHandlerContext in the private field _context;
			// reflection reads it to reach the accepted channel's SO_SNDBUF option.
			Field f = SocketContext.class.getDeclaredField("_context");
			f.setAccessible(true);
			assertEquals(expected, ((ChannelHandlerContext) f.get(serverSide.context)).channel().config().getOption(ChannelOption.SO_SNDBUF));
		} finally {
			server.close();
		}
	}

	@Test
	void connectionTimeoutLimitsTheConnect() throws Exception {
		// A listener that accepts nothing: once its backlog is full, further connects get no answer.
		List<Socket> queued = new ArrayList<>();
		try(ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Connects with a 500 ms limit until one attempt times out or ten sockets are queued.
			// Every socket, connected or not, is kept so the finally block can close it.
			for(boolean answered = true; answered && queued.size() < 10; ) {
				Socket s = new Socket();
				queued.add(s);
				try {
					s.connect(silent.getLocalSocketAddress(), 500);
				} catch(SocketTimeoutException e) {
					answered = false;
				}
			}
			SocketClient client = new SocketClient("127.0.0.1", silent.getLocalPort());
			client.setEvent(new Events(false));
			client.setConnectionTimeoutMillis(500);
			long begin = System.currentTimeMillis();
			try {
				// build must fail with NIOException within 5 seconds, ten times the 500 ms limit
				// set above.
				assertThrows(NIOException.class, client::build);
				assertTrue(System.currentTimeMillis() - begin < 5000, "build waited past its connection timeout");
			} finally {
				client.close();
			}
		} finally {
			for(Socket s : queued) s.close();
		}
	}

	@Test
	void rejectsMissingHostPortAndUnbuiltRequest() {
		// Covers a client with no host or port, a server started on port 0, and a request before
		// build, once with a string and once with IData.
		assertThrows(NIOException.class, () -> new SocketClient().build());
		assertThrows(NIOException.class, () -> new SocketServer().start(0));
		assertThrows(NIOException.class, () -> new SocketClient("127.0.0.1", 1).request("x"));
		assertThrows(NIOException.class, () -> new SocketClient("127.0.0.1", 1).request(DataRepository.create()));
	}

	@Test
	void sessionGivesContextOnlyForSocket2Context() throws Throwable {
		// A context holding null is enough, because only the identity of the returned element is
		// checked.
		SocketContext ctx = new SocketContext(null);
		SocketSession session = new SocketSession(ctx);
		assertSame(ctx, session.getElement(SocketElementType.Socket2Context));
		assertNull(session.getElement(SocketElementType.None));
	}

	@Test
	void messageKeyComesFromHeadKey() throws Exception {
		// The key is read from head.key only: a top-level key is ignored, so data without a head
		// gives null.
		assertEquals("k1", new SocketMessage(null, DataRepository.create("{\"head\":{\"key\":\"k1\"},\"key\":\"top\"}")).getKey());
		assertNull(new SocketMessage(null, DataRepository.create("{\"key\":\"top\"}")).getKey());
	}
}
