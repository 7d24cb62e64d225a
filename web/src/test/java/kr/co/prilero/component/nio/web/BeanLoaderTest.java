package kr.co.prilero.component.nio.web;

import static kr.co.prilero.component.nio.web.TestHome.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import kr.co.prilero.component.nio.web.util.BeanLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeanLoaderTest
{
	@TempDir
	static Path home;

	static String server(int port)
	{
		return "<?xml version=\"1.0\"?>\n<Configure id=\"Server\" class=\"org.eclipse.jetty.server.Server\">\n"
				+ " <Call name=\"addConnector\"><Arg><New class=\"org.eclipse.jetty.server.ServerConnector\"><Arg><Ref refid=\"Server\"/></Arg>\n"
				+ "  <Set name=\"host\">127.0.0.1</Set><Set name=\"port\">" + port + "</Set></New></Arg></Call>\n</Configure>\n";
	}

	@Test
	void startsTheServersOfTheXmlFilesExceptThoseEndingInUnderscore() throws Exception
	{
		init(home, "");
		int on = freePort(), off = freePort();
		write(home.resolve("temp/was/xml/main.xml"), server(on));
		write(home.resolve("temp/was/xml/spare.xml_"), server(off));
		BeanLoader loader = new BeanLoader();
		loader.load();
		try
		{
			// a Server without handlers answers 404
			assertEquals("404", get(on, "/").substring(0, 3));
			assertTrue(refused(off));
		}
		finally
		{
			loader.unLoad();
		}
		assertTrue(refused(on));
	}
}
