/*
 * Holds a CommandInfo and follows the same begin, execute, end shape as the other processors,
 * tagging its console lines with the name 'Change'. Its execute reads neither the rule ID nor any
 * parameter.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.exception.SystemException;

public class ChangeCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public ChangeCommandUtils(CommandInfo info)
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
		// With rule ID X this prints 'Change.begin : X' before execute runs, and end prints the
		// matching '.end' line afterwards, so any output between the two belongs to this command.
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
		return "Change";
	}
	
	@Override
	public String execute() throws SystemException
	{
		return null;
	}
}
