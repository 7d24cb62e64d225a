/*
 * Checked exception whose no-argument form carries the message "Undefined service".
 */
package kr.co.prilero.component.nio.web.exception;

public class NoServiceFoundException extends Exception {
    private static final long serialVersionUID = -8751695718563974576L;

    public NoServiceFoundException() {
        super("Undefined service");
    }

    public NoServiceFoundException(String message) {
        super(message);
    }
}
