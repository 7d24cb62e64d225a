package kr.co.prilero.component.nio.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A frame home in a temporary directory for one test JVM (surefire forks one per test class, since
 * nio.properties is read once): the shipped error page, web defaults and frame settings, plus the
 * nio settings a test gives. Web apps live in <home>/web.
 */
final class TestHome
{
	private static final Path REPO = Path.of(System.getProperty("frame.home", "..")).toAbsolutePath().normalize();

	static Path init(Path home, String nio) throws IOException
	{
		for (String f : new String[] { "conf/HTTP/error", "etc/web-default.xml", "conf/frame.properties" })
		{
			Files.createDirectories(home.resolve(f).getParent());
			Files.copy(REPO.resolve(f), home.resolve(f));
		}
		write(home.resolve("conf/nio.properties"), "jetty.server.path.home=${FRAME.HOME}\njetty.server.path.workspace=${FRAME.HOME}\n"
				+ "jetty.server.path.secure=/web\njetty.server.path.temporary=/temp/web\n" + nio);
		System.setProperty("frame.home", home.toString());
		return home;
	}

	static Path write(Path file, String text) throws IOException
	{
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return s.getLocalPort();
		}
	}

	/** "status body" of a request; a body given makes it a POST with that content type. */
	static String call(HttpURLConnection c, String contentType, byte[] body) throws IOException
	{
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body);
			}
		}
		int status = c.getResponseCode();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String get(int port, String path) throws IOException
	{
		return call((HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection(), null, null);
	}

	static String postJson(int port, String path, String json) throws IOException
	{
		return call((HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection(), "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static boolean refused(int port)
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			return false;
		}
		catch (ConnectException e)
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
