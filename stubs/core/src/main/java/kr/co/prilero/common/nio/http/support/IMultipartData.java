// Stand-in for the framework's IMultipartData: the parsed parts of a multipart request.
package kr.co.prilero.common.nio.http.support;

public interface IMultipartData
{
	/**
	 * The value of a form field, or null.
	 */
	String getParameterToString(String name);

	boolean containsFile(String name);

	/**
	 * The uploaded file of a field, or null.
	 */
	IMultipartFileItem getFileItem(String name);
}
