// Stand-in for the framework's SystemRuntimeException: the unchecked exception of the core.
package kr.co.prilero.core.exception;

public class SystemRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SystemRuntimeException(String message)
	{
		super(message);
	}

	public SystemRuntimeException(Throwable cause)
	{
		super(cause);
	}

	public SystemRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
