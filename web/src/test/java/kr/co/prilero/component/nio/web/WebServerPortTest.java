/*
 * Checks that starting the web server fails when a listed app has no port: the nio settings name
 * app "site" and a thread pool but never give jetty.apps.site.port.
 */
package kr.co.prilero.component.nio.web;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import kr.co.prilero.component.nio.web.support.WebServer;
import kr.co.prilero.core.exception.SystemException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebServerPortTest
{
	@TempDir
	static Path home;

	@Test
	void appWithoutPortFailsTheStart() throws Exception
	{
		TestHome.init(home, "jetty.server.pool.min=2\njetty.server.pool.max=20\njetty.server.apps=site\n");
		SystemException e = assertThrows(SystemException.class, () -> WebServer.getInstance().start());
		// The message must carry both the error key and the missing property name, so the failure
		// points straight at the app's setting.
		assertTrue(e.getMessage().contains("WebServer.port.undefined : jetty.apps.site.port"), e.getMessage());
	}
}
