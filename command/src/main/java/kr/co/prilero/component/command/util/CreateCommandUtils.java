/*
 * Handles the console Create command. Its only rule ID is SO, which dispatches a 'write' call to
 * the 'SOCreator' destination through MessageDispatcher, passing FILE.PATH, FILE.PACKAGE, OBJECTID
 * and TABLENAME. Any other rule ID, or fewer than two parameters, returns a message string instead
 * of dispatching.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;

public class CreateCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public CreateCommandUtils(CommandInfo info)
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
		return "Create";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		IParameter p = _info.Parameter;
		switch(_info.RuleID.toUpperCase())
		{
			case "SO":
				ret = callCreateSO("SOCreator", p);
				break;
			default:
				ret = "Exception Unsupported TID";
		}
		return ret;
	}
	
	/************************************************************************************************************
	 * public method
	 ************************************************************************************************************/	
	public String callCreateSO(String tid, IParameter args) throws SystemException
	{
		int size = args.size();
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		// Only the number of parameters is checked, not which keys are present. 'Create SO
		// FILE.PATH=/src FILE.PACKAGE=a.b' has size 2 and passes, and OBJECTID and TABLENAME are
		// then sent as whatever getString gives for absent keys.
		if(size < 2)
		{
			return "Invalid Argument 2~4. [file.path], [file.package], [objectid], [tablename]";
		}
		m.destination(tid, "write", new Object[]{args.getString("FILE.PATH"), args.getString("FILE.PACKAGE"), args.getString("OBJECTID"), args.getString("TABLENAME")});
		m.invoke();
		// Success returns null, so Activator logs a null result; only the size check produces
		// text.
		return null;
	}
}
