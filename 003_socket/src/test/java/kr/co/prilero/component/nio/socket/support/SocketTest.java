package kr.co.prilero.component.nio.socket.support;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
		Events(boolean answer) { this.answer = answer; }
		public void channelActive(ISocketContext ctx) { active.countDown(); }
		public void channelRead(ISocketContext ctx, byte[] message) throws NIOException {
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
		try(ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
		Events serverSide = new Events(true), clientSide = new Events(false);
		SocketServer server = new SocketServer();
		server.setEvent(serverSide);
		SocketClient client = new SocketClient("127.0.0.1", port);
		client.setEvent(clientSide);
		try {
			server.start(port);
			client.build();
			assertTrue(clientSide.active.await(5, TimeUnit.SECONDS), "client channelActive");
			assertTrue(serverSide.active.await(5, TimeUnit.SECONDS), "server channelActive");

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
	void rejectsMissingHostPortAndUnbuiltRequest() {
		assertThrows(NIOException.class, () -> new SocketClient().build());
		assertThrows(NIOException.class, () -> new SocketServer().start(0));
		assertThrows(NIOException.class, () -> new SocketClient("127.0.0.1", 1).request("x"));
		assertThrows(NIOException.class, () -> new SocketClient("127.0.0.1", 1).request(DataRepository.create()));
	}

	@Test
	void sessionGivesContextOnlyForSocket2Context() throws Throwable {
		SocketContext ctx = new SocketContext(null);
		SocketSession session = new SocketSession(ctx);
		assertSame(ctx, session.getElement(SocketElementType.Socket2Context));
		assertNull(session.getElement(SocketElementType.None));
	}

	@Test
	void messageKeyComesFromHeadKey() throws Exception {
		assertEquals("k1", new SocketMessage(null, DataRepository.create("{\"head\":{\"key\":\"k1\"},\"key\":\"top\"}")).getKey());
		assertNull(new SocketMessage(null, DataRepository.create("{\"key\":\"top\"}")).getKey());
	}
}
