/*
 * Tests WebService helpers against a real servlet request and against a pipeline call. One test
 * runs an embedded Jetty server whose servlet wraps each multipart POST in an HttpSession and
 * writes back what WebService reads from it. The other drives ComponentPipelines with proxy-built
 * IMessage and ISession objects to see which home path WebService reports during a call and after
 * it. The frame home is set up once, with no extra nio settings.
 */
package kr.co.prilero.component.nio.web;

import static kr.co.prilero.component.nio.web.TestHome.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.prilero.common.nio.http.support.HttpSession;
import kr.co.prilero.component.nio.web.support.WebService;
import kr.co.prilero.core.control.ComponentPipelines;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.exception.SystemRuntimeException;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.nio.ISession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebServiceTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void makeHome() throws IOException
	{
		// With no extra settings, the home path falls back to <home>/web, as the last assertion
		// expects.
		init(home, "");
	}

	/** Answers a multipart POST with what WebService reads from its HttpSession. */
	static class UploadServlet extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
		{
			HttpSession session = new HttpSession(req, resp);
			WebService web = new WebService();
			String missing;
			try
			{
				// The POST has no part named "other", so the lookup must throw
				// SystemRuntimeException, recorded as "missing".
				web.getMultipartFileName("other", session);
				missing = "found";
			}
			catch (SystemRuntimeException e)
			{
				missing = "missing";
			}
			// The size call passes a null name, so its 12 is the byte length of "hello upload"
			// from the part the key field points to.
			String answer = web.isContent(session) + "|" + web.getMultipartFileName("file", session) + "|" + web.getMultipartFileSize(null, session)
					+ "|" + new String(web.getMultipartInputStream("file", session).readAllBytes(), StandardCharsets.UTF_8) + "|" + missing;
			web.getResponseWriter(session).write(answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void readsTheUploadedFileOfARealMultipartPost() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back from the connector after
		// start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new UploadServlet()), "/upload");
		server.setHandler(context);
		server.start();
		try
		{
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String b = "----b0undary";
			// The multipart body is built by hand with CRLF line ends. The boundary with a
			// trailing "--" closes it after the key part and the file part.
			String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\nfile\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nhello upload\r\n--"
					+ b + "--\r\n";
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/upload").openConnection();
			// the key field names the file when no key is given
			assertEquals("200 true|notes.txt|12|hello upload|missing", call(c, "multipart/form-data; boundary=" + b, body.getBytes(StandardCharsets.UTF_8)));
		}
		finally
		{
			// Stopping in finally keeps the server from outliving a failed assertion.
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer)
	{
		// Each proxy passes the invoked method's name and arguments to the lambda. Calls with a
		// name the lambda doesn't match get null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer.apply(m.getName(), a));
	}

	@Test
	@SuppressWarnings("unchecked")
	void homePathIsTheCurrentMessagesElseTheConfiguredOne() throws Exception
	{
		String[] seen = new String[1];
		// The path is captured when the pipeline calls reply, while the message is still current.
		ISession<IData> session = proxy(ISession.class, (m, a) -> m.equals("reply") ? seen[0] = new WebService().getHomePath() : null);
		IData data = DataRepository.create("{\"head\":{\"info\":{\"homePath\":\"/srv/app\"}}}");
		IMessage message = proxy(IMessage.class, (m, a) -> m.equals("get") ? data : m.equals("getSession") ? session : null);
		// For seen[0] to be set, the pipeline run has to end by calling reply on the message's
		// session.
		ComponentPipelines.Instance.invoke("T1", "HTTP", message, DataRepository.create());
		assertEquals("/srv/app", seen[0]);
		// Outside a pipeline call there is no current message, so the configured home plus "/web"
		// is returned.
		assertEquals(home + "/web", new WebService().getHomePath());
	}
}
