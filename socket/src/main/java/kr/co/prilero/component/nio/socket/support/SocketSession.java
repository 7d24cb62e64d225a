/*
 * Adapts a socket context to the session contract: both reply forms and close go straight to the
 * wrapped context, parameters live in a store held by each session, and the user is a fresh
 * placeholder with id "N/A" on each call.
 */
package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.nio.IElementType;
import kr.co.prilero.core.nio.ISession;
import kr.co.prilero.core.nio.User;

public class SocketSession implements ISession<IData> {

	/**
	 * Created in the constructor, so set and get calls on one session never see another session's
	 * parameters.
	 */
	private IParameter _parameter = null;
	
	private ISocketContext _context = null;

	public SocketSession(ISocketContext context) {
		this._context = context;
		this._parameter = new Parameter();
	}

	@Override
	public void close() throws Throwable {
		_context.close();
	}

	@SuppressWarnings("unchecked")
	public <T> T getElement(IElementType elementType) throws Throwable {
		if(elementType == null) {
			return null;
		}
		
		// Matching ignores case on the element type's string form; only SOCKET2CONTEXT yields the
		// context, and any other value gives null.
		switch(elementType.toString().toUpperCase()) {
		case "SOCKET2CONTEXT" :
			return (T)_context;
		default :
			return null;
		}
	}

	public String getName() {
		return "SOCKET";
	}

	public String getParameter(String name) throws Throwable {
		return _parameter.getString(name);
	}

	public User getUser() {
		User usr = new User();
		usr.setId("N/A");
		return usr;
	}

	@Override
	public void reply(IData data) throws Throwable {
		_context.writeAndFlush(data);
	}

	public void reply(String message) throws Throwable {
		_context.writeAndFlush(message);
	}

	public void setParameter(String name, String value) throws Throwable {
		_parameter.set(name, value);
	}

}
