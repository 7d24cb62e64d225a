// Stand-in for the framework's HTTPListener: the host's HTTP entry servlet. The request body (JSON;
// empty or multipart gives an empty IData) becomes a message with an HttpSession and runs through
// the HTTP pipeline, which replies on the response.
package kr.co.prilero.common.nio.http.support;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.control.ComponentPipelines;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.DataTypes;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.exception.InvalidDataException;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.IMessage;
import kr.co.prilero.core.util.Generate;

public class HTTPListener extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		handle(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		handle(req, resp);
	}

	private void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		IData data;
		try
		{
			data = ServletFileUpload.isMultipartContent(req) ? DataRepository.create() : read(req);
		}
		catch (InvalidDataException e)
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}
		IData trans = data.get("transaction") instanceof IData t ? t : DataRepository.create();
		try
		{
			ComponentPipelines.Instance.invoke(Generate.createID("HTTP"), "HTTP", new HttpMessage(new HttpSession(req, resp), data), trans);
		}
		catch (SystemException e)
		{
			Log.error(this, "HTTP.receive.fail", e);
			if (!resp.isCommitted())
			{
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
	}

	private static IData read(HttpServletRequest req) throws IOException, InvalidDataException
	{
		String charset = req.getCharacterEncoding() == null ? FrameEnvironment.getCharSet() : req.getCharacterEncoding();
		String body = new String(req.getInputStream().readAllBytes(), charset);
		return body.isBlank() ? DataRepository.create() : DataRepository.create(body);
	}

	private static class HttpMessage implements IMessage
	{
		private static final long serialVersionUID = 1L;

		private final transient HttpSession _session;
		private final IParameter _parameter = new Parameter();
		private IData _data;

		HttpMessage(HttpSession session, IData data)
		{
			_session = session;
			_data = data;
		}

		@Override
		public DataTypes getType()
		{
			return DataTypes.JSON;
		}

		@Override
		public IData get()
		{
			return _data;
		}

		@Override
		public IParameter getParameter()
		{
			return _parameter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getSession()
		{
			return (T) _session;
		}

		@Override
		public String getKey()
		{
			return _data.get("head") instanceof IData head ? head.getString("key") : null;
		}

		@Override
		public IData create()
		{
			return DataRepository.create();
		}

		@Override
		public void close() throws Throwable
		{
			_session.close();
		}

		@Override
		public void set(IData data)
		{
			_data = data;
		}
	}
}
