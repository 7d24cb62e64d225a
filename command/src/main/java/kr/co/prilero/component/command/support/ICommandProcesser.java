/*
 * Contract that Activator.execute drives: a null getInfo aborts the run; otherwise begin, then
 * execute with its result logged, then end.
 */
package kr.co.prilero.component.command.support;

import kr.co.prilero.core.exception.SystemException;

/**
 * <p><b> Command 수행을 위한 프로세스  </b></p>
 */
public interface ICommandProcesser
{
	public abstract String getName();
	public abstract void begin();
	public abstract void end();
	public abstract CommandInfo getInfo();
	public abstract String execute() throws SystemException;
}
