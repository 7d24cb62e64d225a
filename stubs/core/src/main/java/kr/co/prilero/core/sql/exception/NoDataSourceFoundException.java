// Stand-in for the framework's NoDataSourceFoundException: no data source of the asked name.
package kr.co.prilero.core.sql.exception;

import kr.co.prilero.core.exception.SystemException;

public class NoDataSourceFoundException extends SystemException
{
	private static final long serialVersionUID = 1L;

	public NoDataSourceFoundException(String message)
	{
		super(message);
	}
}
