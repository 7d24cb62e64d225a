// Stand-in for the framework's InvalidDataException: data that cannot be read as the expected form.
package kr.co.prilero.core.exception;

public class InvalidDataException extends SystemException
{
	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message)
	{
		super(message);
	}

	public InvalidDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
