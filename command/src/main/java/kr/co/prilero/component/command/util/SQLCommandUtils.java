/*
 * Routes a command whose rule ID is FILE to the SQLUtils component's executeSqlFile operation
 * through the message dispatcher, passing the NAME parameter as its only argument. begin and end
 * print the processor name and rule ID around the call, and execute returns null on success or an
 * error string for an unknown rule ID or a wrong parameter count.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;

public class SQLCommandUtils implements ICommandProcesser {
    private CommandInfo _info = null;

    public SQLCommandUtils(CommandInfo info) {
        _info = info;
    }

    public CommandInfo getInfo() { return _info; }
    public void begin() { _info.println(getName() + ".begin : " + _info.RuleID); }
    public void end() { _info.println(getName() + ".end : " + _info.RuleID); }
    public String getName() { return "SQL"; }

    public String execute() throws SystemException { 
        String ret = null;

        // The rule ID is upper-cased first, so "file" and "File" both select the SQL file case.
        switch (_info.RuleID.toUpperCase()) {
        // SQL FILE NAME 
        case "FILE":
            ret = callSqlFileExecute("SQLUtils", _info.Parameter);
            break;
        default: 
            ret = "Exception Unsupported TID";
        }
        
        return ret; 
    } 

    /**
     * sql file
     * 
     * @param args (NAME)
     * @return null or an error message
     * @throws SystemException
     */
    public String callSqlFileExecute(String tid, IParameter args) throws SystemException {
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();
        // Exactly one parameter is required: NAME together with any other entry gives a count of 2
        // and returns this message without dispatching.
        if (count != 1) return "Invalid Argument 1";
        // The destination must be set before invoke; the invoke result is discarded and success is
        // reported as null.
        dispatcher.destination(tid, "executeSqlFile", new Object[] {args.getString("NAME") });
        dispatcher.invoke();
        return null;
    }

}
