/*
 * Maps a type name to a socket element constant, ignoring case, with None for null or unrecognised
 * names.
 */
package kr.co.prilero.component.nio.socket.support;

import kr.co.prilero.core.nio.IElementType;

/**
 * <pre>
 * Socket Element 타입 정의 Enum
 * </pre>
 */
public enum SocketElementType implements IElementType {

	None,
	Socket2Context;
	
	public static SocketElementType of(String type) {
		if(type == null) return None;
		// Uppercasing first lets "socket2context" and "Socket2Context" both match.
		switch(type.toUpperCase()) {
			case "SOCKET2CONTEXT": return Socket2Context;
		}
		return None;
	}
	
}
