// Stand-in for the framework's IComponentService: a named service the host starts and stops.
package kr.co.prilero.core.control;

import kr.co.prilero.core.exception.SystemException;

public interface IComponentService
{
	String name();

	void start() throws SystemException;

	void stop() throws SystemException;
}
