// Stand-in for the framework's SystemException: the checked exception of the core.
package kr.co.prilero.core.exception;

import java.text.MessageFormat;

public class SystemException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SystemException()
	{
		super();
	}

	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(Throwable cause)
	{
		super(cause);
	}

	public SystemException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/** The message is the MessageFormat result of pattern and args. */
	public SystemException(String pattern, Object[] args)
	{
		super(args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args));
	}
}
