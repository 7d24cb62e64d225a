// Stand-in for the framework's HttpSession: the session of one HTTP request and its response.
// reply writes the response (JSON for IData); getElement gives, by upper-cased name, the REQUEST,
// the RESPONSE or the MULTIPARTDATA (parsed once with commons-fileupload).
package kr.co.prilero.common.nio.http.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.IElementType;
import kr.co.prilero.core.nio.ISession;
import kr.co.prilero.core.nio.User;

public class HttpSession implements ISession<IData>
{
	private final HttpServletRequest _request;
	private final HttpServletResponse _response;
	private final IParameter _parameter = new Parameter();
	private IMultipartData _multipart = null;

	public HttpSession(HttpServletRequest request, HttpServletResponse response)
	{
		_request = request;
		_response = response;
	}

	public HttpServletResponse getResponse()
	{
		return _response;
	}

	@Override
	public String getName()
	{
		return "HTTP";
	}

	@Override
	public User getUser()
	{
		User usr = new User();
		usr.setId(_request.getRemoteUser() == null ? "N/A" : _request.getRemoteUser());
		return usr;
	}

	/**
	 * A value set on the session, else the request parameter of that name.
	 */
	@Override
	public String getParameter(String name)
	{
		return _parameter.containsKey(name) ? _parameter.getString(name) : _request.getParameter(name);
	}

	@Override
	public void setParameter(String name, String value)
	{
		_parameter.set(name, value);
	}

	@Override
	public void reply(String value) throws IOException
	{
		write("text/plain", value);
	}

	@Override
	public void reply(IData value) throws IOException
	{
		write("application/json", String.valueOf(value));
	}

	@Override
	public void close() throws IOException
	{
		_response.flushBuffer();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> E getElement(IElementType type) throws Throwable
	{
		if (type == null)
		{
			return null;
		}
		switch (type.toString().toUpperCase())
		{
			case "REQUEST":
				return (E) _request;
			case "RESPONSE":
				return (E) _response;
			case "MULTIPARTDATA":
				if (_multipart == null)
				{
					_multipart = parse();
				}
				return (E) _multipart;
			default:
				return null;
		}
	}

	private void write(String contentType, String text) throws IOException
	{
		String charset = FrameEnvironment.getCharSet();
		_response.setContentType(contentType + ";charset=" + charset);
		_response.getOutputStream().write(text == null ? new byte[0] : text.getBytes(charset));
		_response.flushBuffer();
	}

	private IMultipartData parse() throws Exception
	{
		File repository = new File(FrameEnvironment.getTempPath("upload"));
		repository.mkdirs();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, repository));
		upload.setHeaderEncoding(FrameEnvironment.getCharSet());
		MultipartData data = new MultipartData();
		for (FileItem item : upload.parseRequest(_request))
		{
			(item.isFormField() ? data._fields : data._files).put(item.getFieldName(), item);
		}
		return data;
	}

	private static class MultipartData implements IMultipartData
	{
		private final Map<String, FileItem> _fields = new HashMap<String, FileItem>();
		private final Map<String, FileItem> _files = new HashMap<String, FileItem>();

		@Override
		public String getParameterToString(String name)
		{
			FileItem item = _fields.get(name);
			return item == null ? null : new String(item.get(), Charset.forName(FrameEnvironment.getCharSet()));
		}

		@Override
		public boolean containsFile(String name)
		{
			return _files.containsKey(name);
		}

		@Override
		public IMultipartFileItem getFileItem(String name)
		{
			FileItem item = _files.get(name);
			return item == null ? null : new MultipartFileItem(item);
		}
	}

	private static class MultipartFileItem implements IMultipartFileItem
	{
		private final FileItem _item;

		MultipartFileItem(FileItem item)
		{
			_item = item;
		}

		@Override
		public String getName()
		{
			return _item.getName();
		}

		@Override
		public long getSize()
		{
			return _item.getSize();
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			return _item.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			return _item.getOutputStream();
		}

		@Override
		public void delete()
		{
			_item.delete();
		}
	}
}
