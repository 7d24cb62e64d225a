/*
 * Starts one web server for the whole class from a temporary frame home and exercises it over real
 * sockets. Setup picks five ports, writes nio settings for two apps, lays out static, JSP and
 * descriptor files for "site", makes a self-signed PKCS12 keystore with the JDK's keytool, and
 * then starts the server once. Every test shares that running server and its ports. Teardown stops
 * the server and checks that the four HTTP and HTTPS ports refuse connections.
 */
package kr.co.prilero.component.nio.web;

import static kr.co.prilero.component.nio.web.TestHome.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import kr.co.prilero.component.nio.web.support.HttpClient;
import kr.co.prilero.component.nio.web.support.WebServer;
import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.exception.NIOException;
import kr.co.prilero.core.sql.support.BasicDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * App "site" has a folder (web app, every setting); app "api" has none (default servlets) and an
 * SSL port without excluded cipher suites.
 */
class WebServerTest
{
	@TempDir
	static Path home;

	/**
	 * These are static because the BeforeAll method fills them, and every test and the AfterAll
	 * check read them.
	 */
	static int site, ssl, jmx, api, apiSsl;

	@BeforeAll
	static void start() throws Exception
	{
		// freePort closes its probe socket before returning, so a port is only likely to be free
		// when the server binds it later. All five are picked before init because they are written
		// into the settings.
		site = freePort();
		ssl = freePort();
		jmx = freePort();
		api = freePort();
		apiSsl = freePort();
		// The app list holds "site" twice and an empty entry, and setup still has to succeed. Site
		// sets pool.max=48 but no pool.min, which the JMX test checks against the global 3 and 40.
		// The trailing "" makes the joined text end with a newline.
		init(home, String.join("\n", "jetty.server.pool.min=3", "jetty.server.pool.max=40", "jetty.server.apps=site,api,,site",
				"jetty.apps.site.port=" + site, "jetty.apps.site.ssl.port=" + ssl, "jetty.apps.site.ssl.keyStore.password=secret",
				"jetty.apps.site.ssl.keyManager.password=secret", "jetty.apps.site.ssl.trustManager.password=secret",
				"jetty.apps.site.ssl.exclude.cipherSuites=SSL_RSA_WITH_DES_CBC_SHA", "jetty.apps.site.pool.max=48",
				"jetty.apps.site.jmx.port=" + jmx, "jetty.apps.site.log.usable=true", "jetty.apps.site.log.cookies=true",
				"jetty.apps.site.attributes=${WEB.HOME.PATH}/site.properties", "jetty.apps.site.clustering.usable=true",
				"jetty.apps.site.session.defaultMaxInactiveInterval=1234", "jetty.apps.site.error.integratable=true",
				"jetty.apps.api.port=" + api, "jetty.apps.api.error.integratable=false", "jetty.apps.api.ssl.port=" + apiSsl,
				"jetty.apps.api.ssl.keyStore.password=secret", "jetty.apps.api.ssl.keyManager.password=secret", "jetty.apps.api.ssl.trustManager.password=secret", ""));
		write(home.resolve("web/site/index.html"), "static page");
		// The JSP prints 42, the session's max inactive interval and the server attribute
		// "greeting". The cast to ContextHandler.Context reaches the Jetty Server, where the
		// entries from site.properties are expected as attributes.
		write(home.resolve("web/site/hello.jsp"), "<%= 6 * 7 %>|<%= session.getMaxInactiveInterval() %>|<%= ((org.eclipse.jetty.server.handler"
				+ ".ContextHandler.Context) application).getContextHandler().getServer().getAttribute(\"greeting\") %>");
		write(home.resolve("web/site/echo.jsp"), "{\"method\":\"<%= request.getMethod() %>\",\"query\":\"<%= request.getQueryString() %>\"}");
		// This is the file that ${WEB.HOME.PATH}/site.properties must resolve to, because
		// hello.jsp expects its greeting.
		write(home.resolve("web/site.properties"), "greeting=hello from attributes\n");
		write(home.resolve("web/site/WEB-INF/web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><security-constraint>"
				+ "<web-resource-collection><web-resource-name>secure</web-resource-name><url-pattern>/secure/*</url-pattern></web-resource-collection>"
				+ "<user-data-constraint><transport-guarantee>CONFIDENTIAL</transport-guarantee></user-data-constraint></security-constraint></web-app>");
		Files.createDirectories(home.resolve("conf/Jetty"));
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "web",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", home.resolve("conf/Jetty/keystore").toString(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		// Because of the short-circuit, exitValue is read only after waitFor reports that the
		// process ended; otherwise it would throw IllegalThreadStateException.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		// Start comes last, so the web folder, the attributes file and the keystore all exist when
		// the apps are set up.
		WebServer.getInstance().start();
	}

	@AfterAll
	static void stopStopsEveryApp() throws Exception
	{
		WebServer.getInstance().stop();
		// refused is true only on ConnectException, so a port that still accepts, or fails in
		// another way, fails the assertion.
		assertTrue(refused(site) && refused(ssl) && refused(api) && refused(apiSsl));
	}

	/**
	 * Polls every 50 ms for up to about 5 seconds. It returns true as soon as the condition holds
	 * and false once the deadline passes, for effects that can lag behind the response.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(50))
		{
			if (System.currentTimeMillis() > end) return false;
		}
		return true;
	}

	@Test
	void appWithoutFolderRunsJsonThroughThePipeline() throws Exception
	{
		String json = "{\"head\":{\"key\":\"k1\"},\"body\":{\"n\":1}}";
		// api has no folder, yet both a short path and a nested one must return the posted JSON
		// unchanged with status 200.
		assertEquals("200 " + json, postJson(api, "/do", json));
		assertEquals("200 " + json, postJson(api, "/api/orders/list", json));
	}

	@Test
	void appFolderIsServedAsWebAppOverHttpAndHttps() throws Exception
	{
		assertEquals("200 static page", get(site, "/index.html"));
		// JSP, session interval on the clustered session handler, attribute from the attributes file
		assertEquals("200 42|1234|hello from attributes", get(site, "/hello.jsp"));
		// The stored row may lag behind the response, so the count is polled rather than read
		// once.
		assertTrue(await(() -> storedSessions() > 0), "session stored in UX_SESSIONCLUSTERING");

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The generated keystore doubles as the trust store, so only its self-signed certificate
		// is trusted.
		tmf.init(KeyStore.getInstance(home.resolve("conf/Jetty/keystore").toFile(), "secret".toCharArray()));
		SSLContext tls = SSLContext.getInstance("TLS");
		// No key managers are given because the client doesn't authenticate itself.
		tls.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + ssl + "/index.html").openConnection();
		c.setSSLSocketFactory(tls.getSocketFactory());
		assertEquals("200 static page", call(c, null, null));

		HttpURLConnection plain = (HttpURLConnection) new URL("http://127.0.0.1:" + site + "/secure/x.html").openConnection();
		// Redirects aren't followed, so the 302 and its Location header stay readable. Location
		// keeps the same path and swaps in the https scheme and SSL port.
		plain.setInstanceFollowRedirects(false);
		assertEquals(302, plain.getResponseCode());
		assertEquals("https://127.0.0.1:" + ssl + "/secure/x.html", plain.getHeaderField("Location"));
	}

	static int storedSessions()
	{
		// The filter 1234000 is the 1234-second interval in milliseconds, so only sessions created
		// under this app's setting are counted.
		try (Connection con = BasicDataSource.getDataSource("frame").getConnection();
				ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM UX_SESSIONCLUSTERING WHERE MAXINTERVAL = 1234000"))
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (Exception e)
		{
			// Any failure counts as zero, so await keeps polling instead of throwing.
			return 0;
		}
	}

	@Test
	void requestLogJmxAndThreadPoolFollowTheSettings() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The request log is expected on standard error, so it is captured through an autoflushing
		// stream. The finally block restores it even when an assertion fails.
		System.setErr(new PrintStream(log, true));
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + site + "/index.html?logged").openConnection();
			c.setRequestProperty("Cookie", "visit=7");
			call(c, null, null);
			// The ?logged query makes the expected log line belong to this request only.
			assertTrue(await(() -> log.toString().contains("\"GET /index.html?logged HTTP/1.1\" 200")));
			assertTrue(await(() -> log.toString().contains("visit=7")), "cookies logged");
		}
		finally
		{
			System.setErr(err);
		}

		try (JMXConnector jc = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmx + "/jmxrmi")))
		{
			MBeanServerConnection mbs = jc.getMBeanServerConnection();
			Set<ObjectName> pools = mbs.queryNames(new ObjectName("org.eclipse.jetty.util.thread:type=queuedthreadpool,*"), null);
			// Exactly one QueuedThreadPool MBean must be visible on the site's JMX port.
			assertEquals(1, pools.size());
			ObjectName pool = pools.iterator().next();
			assertEquals(3, mbs.getAttribute(pool, "minThreads"), "app has no pool.min: global value");
			assertEquals(48, mbs.getAttribute(pool, "maxThreads"), "app pool.max wins");
		}
	}

	@Test
	void unknownPathAnswersTheEscapedErrorPageWhereIntegratable() throws Exception
	{
		// The path and query hold HTML special characters. The expected page shows them as
		// entities, for example < as &lt;, & as &amp; and " as &quot;.
		String page = get(site, "/missing/<b>?q=<i>&x=\"y\"");
		assertTrue(page.startsWith("404 <!DOCTYPE html>"), page);
		assertTrue(page.contains("<h1>HTTP ERROR 404</h1>") && page.contains("<p>Not Found</p>"), page);
		assertTrue(page.contains("URI: /missing/&lt;b&gt;") && page.contains("Query: q=&lt;i&gt;&amp;x=&quot;y&quot;"), page);
		// api sets error.integratable=false, so its 404 body must not contain the shared error
		// page heading.
		assertFalse(get(api, "/missing").contains("<h1>HTTP ERROR 404</h1>"), "api is not integratable");
	}

	@Test
	void secondStartSkipsRunningApps() throws Exception
	{
		// A second start on the same instance must leave the running apps as they are; site still
		// serves afterwards.
		WebServer.getInstance().start();
		assertEquals("200 static page", get(site, "/index.html"));
	}

	@Test
	void httpClientPostsJsonAndReturnsTheReply() throws Throwable
	{
		Parameter options = new Parameter();
		options.set("a", "1");
		options.set("b", "2");
		Configuration config = new Configuration();
		// The host value carries the port and the path. The Options entries are expected as the
		// query string a=1&b=2 on the POST, which echo.jsp reflects back.
		config.set("communication.connection.host", "127.0.0.1:" + site + "/echo.jsp");
		config.set("communication.connection.protocol", "http");
		config.set("communication.connection.timeout", 5000);
		config.set("communication.connection.readTimeout", 5000);
		config.set("communication.connection.Options", options);
		HttpClient client = new HttpClient();
		client.doWork(config);
		IData reply = client.request(DataRepository.create("{\"x\":1}"));
		assertEquals("POST", reply.getString("method"));
		assertEquals("a=1&b=2", reply.getString("query"));

		config.set("communication.connection.host", "127.0.0.1:" + api + "/do");
		options.clear();
		// doWork is rerun after every settings change and before each request.
		client.doWork(config);
		// The api app echoes the body, so the reply's toString must equal the posted JSON.
		assertEquals("{\"body\":{\"n\":2}}", client.request("{\"body\":{\"n\":2}}").toString());
		client.doWork(config);
		// A body that isn't JSON must make the request throw NIOException.
		assertThrows(NIOException.class, () -> client.request("not json"));

		// No timeouts configured: the default read timeout ends the wait for a server that never answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			config.set("communication.connection.host", "127.0.0.1:" + silent.getLocalPort() + "/do");
			config.remove("communication.connection.timeout");
			config.remove("communication.connection.readTimeout");
			client.doWork(config);
			// The socket's backlog lets the connection complete while nothing ever reads or
			// answers. The client's default read timeout has to end the wait within the 20-second
			// ceiling.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(NIOException.class, () -> client.request("{}")));
		}
	}
}
