/*
 * SystemException subtype that adds no state; its two constructors pass either nothing or a
 * message to the parent.
 */
package kr.co.prilero.component.nio.web.exception;

import kr.co.prilero.core.exception.SystemException;

public class NullValueServletException extends SystemException {
    private static final long serialVersionUID = 2015643107921269562L;

    public NullValueServletException() {
        super();
    }

    public NullValueServletException(String value) {
        super(value);
    }
}
