// Stand-in for the framework's IMultipartFileItem: one uploaded file of a multipart request.
package kr.co.prilero.common.nio.http.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IMultipartFileItem
{
	/**
	 * The file name the client sent.
	 */
	String getName();

	long getSize();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void delete();
}
