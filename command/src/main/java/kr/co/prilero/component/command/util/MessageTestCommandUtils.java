/*
 * Runs message tests from the console. The TEST rule ID dispatches to the 'MUnits' destination
 * through MessageDispatcher, optionally limited to a list of groups taken from the GROUPS
 * parameter. Any other rule ID returns a message string. call returns null whatever the dispatch
 * does, so Activator logs a null result.
 */
package kr.co.prilero.component.command.util;

import java.util.Arrays;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.util.StringUtils;

/**
 * <p><b>메시지 테스트</b></p>
 */
public class MessageTestCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public MessageTestCommandUtils(CommandInfo info)
	{
		_info = info;
	}

	/************************************************************************************************************
	 * Override method
	 ************************************************************************************************************/
	@Override
	public CommandInfo getInfo()
	{
		return _info;
	}
	
	@Override
	public void begin()
	{
		_info.println(getName()+".begin : "+_info.RuleID);
	}
	
	@Override
	public void end()
	{
		_info.println(getName()+".end : "+_info.RuleID);
	}
	
	@Override
	public String getName()
	{
		return "MessageTest";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		switch(_info.RuleID.toUpperCase())
		{
			case "TEST":
				ret = call("MUnits", _info.Parameter);
				break;
			default:
				ret = "Exception Unsupported TID";
		}
		return ret;
	}
	
	
	// GROUPS(쉼표 구분)가 있으면 해당 그룹만 execute 로 전달하고, 없으면 기본 대상을 호출한다.
	public String call(String tid, IParameter args) throws SystemException
	{
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		String grps = args.getString("GROUPS");
		if(!StringUtils.isNullOrEmpty(grps))
		{
			// split does not trim, so 'GROUPS=a, b' yields ["a", " b"] with a leading space on the
			// second group. The list is wrapped in an Object[] so that it arrives as one argument
			// to execute.
			m.destination(tid, "execute", new Object[]{Arrays.asList(grps.split(","))});
		}
		else
		{
			// Only the destination ID is set; no method name or arguments are passed.
			m.destination(tid);	
		}
		m.invoke();
		return null;

	}
}
