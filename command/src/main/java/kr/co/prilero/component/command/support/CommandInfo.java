/*
 * Carries one console command: the rule ID from the first argument, the Key=Value pairs that
 * Commands collects into Parameter, and the interpreter used to print output back to the same
 * console session.
 */
package kr.co.prilero.component.command.support;

import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.dto.Parameter;
import kr.co.prilero.core.exception.SystemRuntimeException;
import kr.co.prilero.core.util.StringUtils;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * <p><b>커멘드 처리시 사용할 정보 관리  </b></p>
 */
public final class CommandInfo
{
	public final String RuleID;
	public final IParameter Parameter;
	private CommandInterpreter _interpreter = null;
	
	/**
	 * Package-private so that only Commands builds it; a null or empty rule ID throws before any
	 * field is set.
	 */
	CommandInfo(String ruleId, CommandInterpreter ci)
	{
		if(StringUtils.isNullOrEmpty(ruleId)) throw new SystemRuntimeException("Undefined rule id");
		RuleID = ruleId;
		Parameter = new Parameter();
		_interpreter = ci;
	}
	
	public int size(){ return Parameter.size(); }
	public void println(){ _interpreter.println(); }
	public void println(Object arg){ _interpreter.println(arg); }
	public void printStackTrace(Throwable error){ _interpreter.printStackTrace(error); }
}
