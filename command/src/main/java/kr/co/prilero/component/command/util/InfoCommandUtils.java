/*
 * Answers console Info queries by rule ID. CONTROLS, SOCKET, DBCONN and DBTRANS each dispatch a
 * request through MessageDispatcher and return the reply as a string, while SERVICE calls
 * ComponentService.info() directly and returns null. For the callDefaultInfo cases the rule ID
 * picks the destination and writes the method name into the ACTION parameter, which the overloads
 * read back.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.IConstant;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.sql.DataSourceControlType;

public class InfoCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public InfoCommandUtils(CommandInfo info)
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
		return "Info";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		IParameter p = _info.Parameter;
		switch(_info.RuleID.toUpperCase())
		{
			case "CONTROLS":
				// callDefaultInfo takes the method name from ACTION, so ACTION must be set before
				// the call; DBCONN and DBTRANS do the same with their own method names.
				p.set("ACTION", "info");
				ret = callDefaultInfo("ComponentInfo", p);
				break;
			case "SOCKET":
				// SOCKET sets no ACTION; callSocketInfo fixes the method to 'info' and passes the
				// NAME parameter as its single argument.
				ret = callSocketInfo("SocketService", p);
				break;	
			case "DBCONN":
				p.set("ACTION", "toConnectionInfo");
				ret = callDefaultInfo(DataSourceControlType.JDBC, p);
				break;
			case "DBTRANS":
				p.set("ACTION", "toTransactionInfo");
				ret = callDefaultInfo(DataSourceControlType.JDBC, p);
				break;
			case "SERVICE":
				// This branch assigns nothing, so ret stays null and the logged result is null.
				ComponentService.info();
				break;				
			default:
				ret = "Exception Unsupported TID";
		}
		return ret;
	}
	
	/************************************************************************************************************
	 * call to application component methods
	 ************************************************************************************************************/
	public String callDefaultInfo(IConstant tid, IParameter args) throws SystemException
	{
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		m.destination(tid, args.getString("ACTION"));
		// The reply is cast to String; a reply of another type throws ClassCastException, which
		// Activator.execute catches and prints.
		return (String) m.invoke();
	}
	
	/**
	 * Same as the IConstant overload, but addresses the destination by a plain string ID, as used
	 * for 'ComponentInfo'.
	 */
	public String callDefaultInfo(String tid, IParameter args) throws SystemException
	{
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		m.destination(tid, args.getString("ACTION"));
		return (String) m.invoke();
	}	
	
	public String callSocketInfo(String tid, IParameter args) throws SystemException
	{
		MessageDispatcherContext<?> m = MessageDispatcher.context();
		m.destination(tid, "info", new Object[]{args.getString("NAME")});
		return (String) m.invoke();
	}
}
