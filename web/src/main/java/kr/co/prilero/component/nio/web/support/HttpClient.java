/*
 * An ICommunicationRequestDriver that sends a string body to an HTTP endpoint and parses the reply
 * into IData. doWork reads the host, timeouts, query options and protocol from a Configuration and
 * builds the URL. It then opens a POST connection through build and open. request writes the body
 * and read collects the response. Timeouts set through the setters also reach a connection that is
 * already open, but the content type only takes effect when open runs.
 */
package kr.co.prilero.component.nio.web.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.dto.DataRepository;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.InvalidDataException;
import kr.co.prilero.core.nio.ICommunicationRequestDriver;
import kr.co.prilero.core.nio.exception.NIOException;
import kr.co.prilero.core.util.Generate;
import kr.co.prilero.core.util.StringUtils;

public class HttpClient implements ICommunicationRequestDriver {	
	/* ============================================================================
	 * member
	 * ============================================================================
	 */
	private static final long serialVersionUID = -1677365408392543945L;
	
	/**
	 * Generated by Generate.createID in the constructor and replaceable through setKey.
	 */
	private String _key;
	private URL _url;
	private HttpURLConnection _connection;

	/**
	 * Created only by the URL constructor and clearParameter, so after the no-argument constructor
	 * addParameter and removeParameter need one of those first. doWork builds its query from the
	 * Configuration, not from this map.
	 */
	private Map<String, String> _params;
	
	private Configuration _config;
	
	private int _connectionTimeout;
	private int _readTimeout;
	private String _contentType;
	
	public HttpClient() {
		this._key = null;
		this._url = null;
		this._connection = null;
		
		this._params = null;
		
		this._config = null;

		// HttpURLConnection timeouts are in milliseconds, so these defaults are 10 s to connect
		// and 5 s to read.
		this._connectionTimeout = 10000;
		this._readTimeout = 5000;
		
		this._contentType = "application/json";
		
		this._key = Generate.createID();
	}
	
	public HttpClient(String url) throws IOException {
		this();
		_url = new URL(url);
		_params = new HashMap<String, String>();
	}
	
	/* ============================================================================
	 * member : method
	 * -> ICommunicationRequestDriver interface
	 * ============================================================================
	 */
	@Override
	public Object doWork(Configuration config) throws Throwable {
		_config = config;
		
		String url =_config.getString("communication.connection.host");
		
		// Through the setters, so a missing or non-positive timeout falls back to the default.
		setConnectionTimeout(_config.getInteger("communication.connection.timeout"));
		setReadTimeout(_config.getInteger("communication.connection.readTimeout"));
		
		// Keys and values are appended as they are, without URL encoding.
		IParameter params = (IParameter)_config.get("communication.connection.Options");
		
		if (params.size() > 0) {
			String p = "?";
			
			// For options {a=1, b=2} this builds "?a=1&b=2". The length check adds "&" only after
			// the first pair, and the pair order follows IParameter's iteration.
			for (String k : params) {
				if (p.length() > 1) {
					p += "&";
				}
				
				p += k + "=" + params.getString(k);	
			}
			
			url += p;
		}
		
		String protocol = _config.getString("communication.connection.protocol");
		
		_url = new URL(String.format("%s://%s", protocol, url)); 

		build();
		
		// The open connection stays in _connection for the later request calls.
		return null;
	}

	public void build() throws NIOException {
		try {
			open("POST");
		}
		catch (IOException e) {
			throw new NIOException(e);
		}
	}
	
	public void open(String method) throws IOException {
		// openConnection only prepares the connection; nothing goes on the wire until an output or
		// input stream is requested.
		_connection = (HttpURLConnection)_url.openConnection();
		_connection.setRequestMethod(method);
		_connection.setRequestProperty("Content-Type", getContentType());
		
		_connection.setConnectTimeout(getConnectionTimeout());
		_connection.setReadTimeout(getReadTimeout());
		    
		_connection.setDoInput(true);
		// doOutput lets request write a body to the connection.
		_connection.setDoOutput(true);
	}
	
	public String getContentType() {
		return _contentType;
	}
	
	public void setContentType(String type) {
		_contentType = type;

		// A null or empty type resets to "application/json".
		if (StringUtils.isNullOrEmpty(_contentType)) {
			_contentType = "application/json";
		}
	}
	
	public int getReadTimeout() {
		return _readTimeout;
	}
	
	public void setReadTimeout(int timeout) {
		_readTimeout = timeout;
		
		// Non-positive values fall back to 5000 ms, and an open connection is updated at once.
		if (_readTimeout <= 0) {
			_readTimeout = 5000;
		}
		
		if (_connection != null) {
			_connection.setReadTimeout(_readTimeout);	
		}
	}
	
	public int getConnectionTimeout() {
		return _connectionTimeout;
	}
	
	public void setConnectionTimeout(int timeout) {
		_connectionTimeout = timeout;
		
		// Non-positive values fall back to 10000 ms, and an open connection is updated at once.
		if (_connectionTimeout <= 0) {
			_connectionTimeout = 10000;
		}
		
		if (_connection != null) {
			_connection.setConnectTimeout(_connectionTimeout);
		}
	}

	/**
	 * These accessors delegate to _connection, so open must have run first.
	 */
	public boolean getDoInput() {
		return _connection.getDoInput();
	}
	
	public void setDoInput(boolean value) {
		_connection.setDoInput(value);
	}

	public boolean getDoOutput() {
		return _connection.getDoOutput();
	}

	public void getDoOutput(boolean value) {
		_connection.setDoOutput(value);
	}
	
	public void addParameter(String key, String value) {
		_params.put(key, value);
	}
	
	public void removeParameter(String key) {
		_params.remove(key);
	}
	
	public void clearParameter() {
		// Replaces the map rather than clearing it, which also gives a map to clients built
		// without a URL.
		_params = new HashMap<String, String>();
	}
	
	/**
	 * Decodes with the platform default charset and drops line breaks, so "a\nb" reaches
	 * DataRepository.create as "ab".
	 */
	public IData read() throws IOException, InvalidDataException {
		String inputLine;
		StringBuilder content = new StringBuilder();

		try (BufferedReader in = new BufferedReader(new InputStreamReader(_connection.getInputStream()))) {
			while ((inputLine = in.readLine()) != null) {
				content.append(inputLine);
			}
		}

		return DataRepository.create(content.toString());
	}
	
	/**
	 * For {x=a b, y=1} this gives "x=a+b&y=1", in the map's order. The trailing "&" is cut, and an
	 * empty map gives "".
	 */
	public String getParamsString(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		
	    for (Map.Entry<String, String> entry : params.entrySet()) {
	      	result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	      	result.append("=");
	      	result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	      	result.append("&");
	    }

	    String resultString = result.toString();
	    
	    return resultString.length() > 0
	    		? resultString.substring(0, resultString.length() - 1)
	    		: resultString;
	}
	
	/* ============================================================================
	 * getter / setter
	 * ============================================================================
	 */
	public String getKey() {
		return _key;
	}
	
	public void setKey(String value) {
		_key = value;
	}
	
	public void close() throws NIOException {
		_connection.disconnect();
	}

	@Override
	public IData request(IData value) throws NIOException {
		// Null input returns null without touching the connection.
		if (value == null) {
			return null;
		}
		
		return request(value.toString());
	}

	public void flush() throws NIOException {
		try {
			_connection.getOutputStream().flush();
		}
		catch (IOException e) {
			throw new NIOException(e);
		}
	}
	
	@Override
	public IData request(String value) throws NIOException {
		if (value == null) {
			return null;
		}
		
		IData result = null;
				
		try {
			// Closing the writer ends the request body, and read's getInputStream then waits for
			// the response.
			try (OutputStreamWriter writer = new OutputStreamWriter(_connection.getOutputStream(), FrameEnvironment.getCharSet())) {
				writer.write(value);
			}
			
			result = read();
		}
		catch (Exception e) {
			throw new NIOException(e);
		}
		
		return result;
	}
}
