/*
 * Handles the console Delete command. Its single rule ID is DBTRANS, which sends
 * removeTransactionContext with the given ID to the JDBC data source control through
 * MessageDispatcher. execute adds the ACTION parameter itself before the call, and
 * callDeleteTransaction then checks the parameter count and dispatches.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.IConstant;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.sql.DataSourceControlType;

public class DeleteCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public DeleteCommandUtils(CommandInfo info)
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
		return "Delete";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		switch(_info.RuleID.toUpperCase())
		{
			case "DBTRANS":
				// ACTION is written into the shared parameter set before the size check, so it
				// counts toward the total that callDeleteTransaction expects.
				_info.Parameter.set("ACTION", "removeTransactionContext");
				ret = callDeleteTransaction(DataSourceControlType.JDBC, _info.Parameter);
				break;
			default:
				ret = "Exception Unsupported TID";
		}
		return ret;
	}
	
	/************************************************************************************************************
	 * call to application component methods
	 ************************************************************************************************************/
	public String callDeleteTransaction(IConstant tid, IParameter args) throws SystemException
	{
		int size = args.size();
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		// Exactly two parameters are required: ACTION plus one typed by the user. 'Delete DBTRANS
		// ID=tx1' gives a call with [tx1]. Adding a second Key=Value makes the size 3 and returns
		// 'Invalid parameter.' without dispatching.
		switch(size)
		{
			case 2:
				m.destination(tid, args.getString("ACTION"), new Object[]{args.getString("ID")});
				break;
			default:
				return "Invalid parameter.";
		}
		m.invoke();
		// null signals success; the error text is the only non-null result.
		return null;
	}	
}
