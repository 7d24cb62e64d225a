package kr.co.prilero.component.nio.web;

import static kr.co.prilero.component.nio.web.TestHome.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import kr.co.prilero.component.nio.web.support.HttpMultiService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpMultiServiceTest
{
	@TempDir
	static Path home;

	@Test
	void servesEachHomeEntryAsWebAppOnAPortOfItsOwnAndLogsRequests() throws Exception
	{
		init(home, "jetty.server.log.enable=true\n");
		write(home.resolve("web/shop/index.html"), "shop page");
		write(home.resolve("web/tools/index.html"), "tools page");
		write(home.resolve("web/shop/sum.jsp"), "<%= 2 + 3 %>");
		int port = freePort();
		HttpMultiService service = new HttpMultiService(port);
		service.start();
		try
		{
			assertEquals("200 shop page", get(port, "/"));
			assertEquals("200 5", get(port, "/sum.jsp"));
			assertEquals("200 tools page", get(port + 1, "/"));
			assertTrue(WebServerTest.await(() -> requestLog().contains("\"GET /sum.jsp HTTP/1.1\" 200")), requestLog());
		}
		finally
		{
			service.stop();
		}
		assertTrue(refused(port) && refused(port + 1));
	}

	/** <home>/log/<server name>/shop/<yyyy-MM>/HttpRequest-<yyyyMMdd>.log */
	static String requestLog()
	{
		try (Stream<Path> files = Files.walk(home.resolve("log/FRAME01/shop")))
		{
			Path log = files.filter(f -> f.getFileName().toString().startsWith("HttpRequest-")).findFirst().orElseThrow();
			assertEquals(home.resolve("log/FRAME01/shop"), log.getParent().getParent());
			return Files.readString(log);
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
