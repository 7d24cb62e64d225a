/*
 * SystemException subtype that adds no state; its two constructors pass either nothing or a
 * message to the parent.
 */
package kr.co.prilero.component.nio.web.exception;

import kr.co.prilero.core.exception.SystemException;

public class NullValueRequestDataException extends SystemException {
    private static final long serialVersionUID = 4151502739422681486L;

    public NullValueRequestDataException() {
        super();
    }

    public NullValueRequestDataException(String value) {
        super(value);
    }
}
