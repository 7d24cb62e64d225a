/*
 * Exposes HTTP request data to component code through the framework session. Multipart uploads are
 * fetched from a session element, and each file accessor goes through getMultipartFileItem, which
 * validates the key and the file before returning it. Path getters delegate to WebEnvironment,
 * except getHomePath, which lets the current message header override the home path. Failures in
 * the session lookups are rethrown as SystemRuntimeException.
 */
package kr.co.prilero.component.nio.web.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import kr.co.prilero.common.nio.http.support.HttpSession;
import kr.co.prilero.common.nio.http.support.IMultipartData;
import kr.co.prilero.common.nio.http.support.IMultipartFileItem;
import kr.co.prilero.common.util.MessageUtils;
import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.exception.SystemRuntimeException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.ISession;
import kr.co.prilero.core.util.StringUtils;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 
 * <p>Component bean giving access to the HTTP request, multipart files and web paths.</P>
 * <p>Supported http request by {@link ISession} on communication medium.<p>
 */
public class WebService implements IComponentBean<Object> {
	/**
	 * Returns null for any input; the bean's work is done by the helper methods below.
	 */
	public Object doWork(Object value) {
		return null;
	}
	
	public IMultipartData getMultiFileData(ISession<IData> session) {
		try {
			// The multipart data is expected as the Multipartdata session element; a failed lookup
			// or a wrong element type surfaces as SystemRuntimeException.
			return (IMultipartData) session.getElement(SessionType.Multipartdata);
		} catch (Throwable e) {
			throw new SystemRuntimeException(e);
		}
	}
	
	public IMultipartFileItem getMultipartFileItem(String key, ISession<IData> session) {
		IMultipartData mdata = getMultiFileData(session);
		
		try {
			// A null key means the file field name is taken from the form parameter named key, so
			// a client can choose the field at request time.
			if (key == null) {
				key = mdata.getParameterToString("key");
			}
			
			// A missing field, a null item or a zero-byte file each raise IOException, which the
			// catch below wraps, so a normal return always carries a non-empty item.
			if (!mdata.containsFile(key)) {
				throw new IOException("Not found of file name");
			}

			IMultipartFileItem item = mdata.getFileItem(key);

			if (item == null || item.getSize() == 0) {
				throw
					new IOException(
						"빈 파일(" + key + ") 입니다. 읽기/쓰기 상태를 확인하여 주십시요.");
			}
			
			return item;

		} catch (Throwable e) {
			throw new SystemRuntimeException(e);
		}
	}
	
	public String getMultipartFileName(String key, ISession<IData> session) {
		IMultipartFileItem item = getMultipartFileItem(key, session);
		
		if (item == null) {
			Log.warn(this, "Multipart.file.undefined: {0}", key);
			return null;
		}
		
		return item.getName();
	}
	
	public long getMultipartFileSize(String key, ISession<IData> session) {
		IMultipartFileItem item = getMultipartFileItem(key, session);
		
		if (item == null) {
			Log.warn(this, "Multipart.file.undefined: {0}", key);
			return 0L;
		}
		
		return item.getSize();		
	}
	
	
	public void deleteMultipartFile(String key, ISession<IData> session) {
		IMultipartFileItem item = getMultipartFileItem(key, session);
		
		if (item == null) {
			Log.warn(this, "Multipart.file.undefined: {0}", key);
			return;
		}
		
		// Removes the item's stored content; like every accessor here, it first passes the
		// existence and non-empty checks in getMultipartFileItem.
		item.delete();		
	}
	
	public InputStream getMultipartInputStream(String key, ISession<IData> session) {
		try {
			IMultipartFileItem item = getMultipartFileItem(key, session);
			
			if (item == null) {
				Log.warn(this, "Multipart.file.undefined: {0}", key);
				return null;
			}
			
			return item.getInputStream();
		} catch (Throwable e) {
			throw new SystemRuntimeException(e);
		}
	}
	
	public OutputStream getMultipartOutputStream(String key, ISession<IData> session) {
		try {
			IMultipartFileItem item = getMultipartFileItem(key, session);
			
			if (item == null) {
				Log.warn(this, "Multipart.file.undefined: {0}", key);
				return null;
			}
			
			return item.getOutputStream();
		} catch (Throwable e) {
			throw new SystemRuntimeException(e);
		}
	}
	
	public boolean isContent(ISession<IData> session) {
		try {
			HttpServletRequest req = (HttpServletRequest)session.getElement(SessionType.Request);
	        // Commons FileUpload reports true only for a POST whose content type starts with
	        // multipart/, so callers can check before asking for multipart data.
	        return ServletFileUpload.isMultipartContent(req);
		} catch (Throwable e) {
			throw new SystemRuntimeException(e);
		}
	}
    
    public String getSecurePath() {
    	return WebEnvironment.getSecurePath();
    }
    
    public String getHomePath() {
    	// The home path can be overridden per message: the current head's info map may carry
    	// homePath, and any missing or empty level falls back to the configured home. The override
    	// is returned as given, without the secure sub-path that WebEnvironment would append.
    	IData head = MessageUtils.getCurrentHeadData();

    	if(head == null || head.size() == 0) {
    		return WebEnvironment.getHomePath();
    	}
    	
    	IData info = (IData) head.get("info");

    	if(info == null || info.size() == 0) {
    		return WebEnvironment.getHomePath();
    	}
    	
    	String hp = info.getString("homePath");
    	
    	if(StringUtils.isNullOrEmpty(hp)) {
    		return WebEnvironment.getHomePath();
    	}
    	
    	return hp;
    }
    
    public String getWorkspacePath() {
    	return WebEnvironment.getWorkspacePath();
    }
    
    public String getTemporaryPath() {
    	return WebEnvironment.getTemporaryPath();
    }
    
    public OutputStream getResponseWriter(ISession<IData> session) throws IOException {
    	// The cast requires the session to be the HTTP implementation; another ISession type
    	// throws ClassCastException. The raw servlet output stream is returned, so callers write
    	// bytes and handle the encoding themselves.
    	HttpSession httpSession = (HttpSession)session;
    	
    	return httpSession.getResponse().getOutputStream();
    }
}
