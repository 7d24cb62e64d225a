/*
 * Element type with three values, usable wherever an IElementType is expected.
 */
package kr.co.prilero.component.nio.web.support;

import kr.co.prilero.core.nio.IElementType;

public enum SessionType implements IElementType {
	Request
	,Response
	,Multipartdata
}
