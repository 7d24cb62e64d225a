package kr.co.prilero.component.nio.socket.main;

import org.omg.CORBA.SystemException;

/**
 * <pre>
 * Socket 서비스에 대한 동작관련 클래스
 * </pre>
 */
public class ServiceContext {
	
	/**
	 * Both methods are empty. SystemException is the unchecked CORBA type, so callers need no
	 * catch.
	 */
	public static void start() throws SystemException {
	}
	
	public static void stop() throws SystemException {
	}
	
}
