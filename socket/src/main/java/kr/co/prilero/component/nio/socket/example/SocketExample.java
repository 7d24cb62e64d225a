/*
 * A runnable demonstration of the socket support on loopback. A SocketServer answers each message
 * it reads through SocketSession.reply, and a SocketClient sends two strings one at a time. After
 * each send, the main thread waits on a queue that the client's read callback fills, and gives up
 * after five seconds. Bytes are turned into text with the frame charset on both sides. Client and
 * server are closed in a finally block whether or not an answer came.
 */
package kr.co.prilero.component.nio.socket.example;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.prilero.component.nio.socket.support.ISocketClientEvent;
import kr.co.prilero.component.nio.socket.support.ISocketContext;
import kr.co.prilero.component.nio.socket.support.ISocketServerEvent;
import kr.co.prilero.component.nio.socket.support.SocketClient;
import kr.co.prilero.component.nio.socket.support.SocketServer;
import kr.co.prilero.component.nio.socket.support.SocketSession;
import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.nio.exception.NIOException;

/**
 * <pre>
 * Example: a SocketServer answers each message through SocketSession.reply,
 * a SocketClient sends two messages and prints the two answers, then both close.
 * </pre>
 */
public class SocketExample {

	public static void main(String[] args) throws Exception {
		int port;
		// Binds port 0 so the OS picks a free loopback port, then closes that socket so the server
		// can bind the same number.
		try(ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }

		SocketServer server = new SocketServer();
		server.setEvent(new ISocketServerEvent() {
			public void channelActive(ISocketContext ctx) { System.out.println("server: client connected from " + ctx.getRemoteAddress()); }
			public void channelRead(ISocketContext ctx, byte[] message) throws NIOException {
				String text = text(message);
				System.out.println("server got: " + text);
				try {
					// Wraps the channel context in a session to send the answer. Any failure is
					// rethrown as NIOException, the only checked exception channelRead declares.
					new SocketSession(ctx).reply("answer to '" + text + "'");
				} catch (Throwable e) {
					throw new NIOException(e);
				}
			}
			public void channelReadComplete(ISocketContext ctx) {}
			// On any error the stack trace is printed and that connection is closed.
			public void exceptionCaught(ISocketContext ctx, Throwable cause) { cause.printStackTrace(); ctx.close(); }
		});
		server.start(port);

		// Carries each answer from the client's read callback to the main thread;
		// LinkedBlockingQueue is unbounded and thread-safe.
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		SocketClient client = new SocketClient("127.0.0.1", port);
		client.setEvent(new ISocketClientEvent() {
			public void channelActive(ISocketContext ctx) {}
			public void channelRead(ISocketContext ctx, byte[] message) throws NIOException {
				String text = text(message);
				System.out.println("client read: " + text);
				answers.add(text);
			}
			public void channelReadComplete(ISocketContext ctx) {}
			public void exceptionCaught(ISocketContext ctx, Throwable cause) { cause.printStackTrace(); ctx.close(); }
		});
		try {
			client.build();
			// One message at a time: TCP keeps no message borders, so the next one waits for the answer.
			for(String message : new String[] { "hello", "how are you?" }) {
				client.request(message);
				client.flush();
				// poll returns null once 5 seconds pass with no answer, and the run then ends with
				// an exception after the finally block closes both ends.
				if(answers.poll(5, TimeUnit.SECONDS) == null) throw new IllegalStateException("No answer to " + message);
			}
		} finally {
			client.close();
			server.close();
		}
	}

	private static String text(byte[] message) throws NIOException {
		try {
			// Decodes with the frame's configured charset; an unknown charset name surfaces as
			// NIOException.
			return new String(message, FrameEnvironment.getCharSet());
		} catch (Exception e) {
			throw new NIOException(e);
		}
	}
}
