/*
 * Handles the console Migration command. The FILE rule ID dispatches an 'execute' call to the
 * 'MigrationRepository' destination with PROJECT.NAME and UIID. Any other rule ID, or a parameter
 * count other than two, returns a message string instead of dispatching.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;

public class MigrationCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public MigrationCommandUtils(CommandInfo info)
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
		return "Migration";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		switch(_info.RuleID.toUpperCase())
		{
			case "FILE":
				ret = callMigrationUXProject("MigrationRepository", _info.Parameter);
				break;
			default:
				ret = "Exception Unsupported TID";
		}
		return ret;
	}
	
	/************************************************************************************************************
	 * call to application component methods
	 ************************************************************************************************************/
	public String callMigrationUXProject(String tid, IParameter args) throws SystemException
	{
		int size = args.size();
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		// The default label comes first, but label order in a switch does not matter: only size 2
		// reaches the dispatch. 'Migration FILE PROJECT.NAME=p1 UIID=main' is sent as [p1, main];
		// sizes 0, 1 or 3 return 'Invalid Argument 2'.
		switch(size)
		{
			default:
				return "Invalid Argument 2";
			case 2:
				m.destination(tid, "execute", new Object[]{args.getString("PROJECT.NAME"), args.getString("UIID")});
				break;			
		}
		m.invoke();
		// An empty string marks success here, unlike the null returned by the other processors'
		// helpers, so the log shows an empty result rather than null.
		return "";
	}
	
	
}
