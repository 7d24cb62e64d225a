/*
 * Renders Jetty error pages from a text template read once from the HTTP/error file under the
 * framework configuration directory. Jetty calls writeErrorPage, which HTML-escapes the request
 * URI, query and message, puts them with the status code into a map, and lets ValueFormatter
 * substitute them into the template.
 */
package kr.co.prilero.component.nio.web.support;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.util.FileUtils;
import kr.co.prilero.core.util.ValueFormatter;

import org.eclipse.jetty.servlet.ErrorPageErrorHandler;

public class WebErrorHandler extends ErrorPageErrorHandler {
    private static String _format = null;
	
	static {
		try {
			File file = new File(FrameEnvironment.getConfigPath() + "/HTTP/error");
			
			// If the file is missing or reading fails, the problem is only logged and _format
			// stays null; the class still loads.
			if(file.isFile()) {
				_format = FileUtils.readFileToString(file, FrameEnvironment.getCharSet());
			} else {
				Log.warn(WebErrorHandler.class, "Web.server.errorHandler.init : file not found. {0}", file.getAbsoluteFile());
			}
		}catch (Exception e) {
			Log.error(WebErrorHandler.class, "Web.server.errorHandler.init.fail", e);
		}
	}
	
	@Override
	protected void writeErrorPage(HttpServletRequest request, Writer writer, int code, String message, boolean showStacks) throws IOException {
		String query = request.getQueryString();
		// A request without a query string yields an empty value rather than null, while a null
		// message stays null after escaping.
		query = query == null ? "" : query;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("REQUEST_URI", escapeHtml(request.getRequestURI()));
		map.put("REQUEST_QUERY", escapeHtml(query));
		map.put("ERROR_STATUS", code);
		map.put("ERROR_MESSAGE", escapeHtml(message));
		
		// Formatting or writing errors are logged and not rethrown, so the error response can go
		// out without a body instead of raising a second failure.
		try {
			writer.write(ValueFormatter.parser(_format, map));
		} catch (Exception e) {
			Log.error(this, "Web.server.page.error.fail", e);
		}
	}
	
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		
		// Each character is checked on its own, so existing entities are escaped again: <a
		// title='x'> becomes &lt;a title=&#39;x&#39;&gt; and &lt; becomes &amp;lt;.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
