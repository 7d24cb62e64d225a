package kr.co.prilero.component.command.util;

import java.io.File;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.IConstant;
import kr.co.prilero.core.control.MessageDispatcher;
import kr.co.prilero.core.control.MessageDispatcherContext;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.sql.DataSourceControlType;

/**
 * Processor for "Reload" commands. RuleID selects what is reloaded, and the parameter count
 * selects which call is dispatched. An unknown RuleID returns a message instead of throwing.
 */
public class ReloadCommandUtils implements ICommandProcesser {
    private CommandInfo _info = null;

    public ReloadCommandUtils(CommandInfo info) {
        _info = info;
    }

    public CommandInfo getInfo() { return _info; }
    public void begin() { _info.println(getName() + ".begin : " + _info.RuleID); }
    public void end() { _info.println(getName() + ".end : " + _info.RuleID); }
    public String getName() { return "Reload"; }

    public String execute() throws SystemException { 
        String ret = null;
        IParameter params = _info.Parameter;

        // RuleID is upper-cased, so matching ignores case. A null RuleID throws
        // NullPointerException here.
        switch (_info.RuleID.toUpperCase()) {
        case "TABLE_SCHEMA":
            // ACTION is written into the caller's own parameter object, so it counts toward the
            // size checks below. TABLE_SCHEMA then needs 3 entries, OBJATTR_SCHEMA 2 (ACTION,
            // OWNER) and SO exactly 1.
            params.set("ACTION", "executeScriptFile");
            ret = callTableSchema(DataSourceControlType.JDBC, params);
            break;
        case "OBJATTR_SCHEMA": 
            params.set("ACTION", "init");
            ret = callReloadObjAttrSchema("SOManager", params);
            break;
        case "SO":
            params.set("ACTION", "load");
            ret = callReloadSo("SOManager", params);
            break;
        // These cases add no ACTION entry, so the callee sees the caller's parameters unchanged.
        case "QUERY": 
            ret = callRefreshQuery("QueryProvider", params);
            break;
        case "MESSAGEMAP":
            ret = callRefreshMap("MessageMapWrapper", params);
            break;
        case "DICTIONARYMAP":
            ret = callRefreshMap("DictionaryMapWrapper", params);
            break;
        case "RULEAUTHORITY":
            ret = callRefreshRuleAuth("RuleAuthority", params);
            break;
        default: 
            ret = "Exception Unsupported TID";
        }
        
        return ret; 
    } 

    /**
     *  reload table schema  
     * 
     * <pre>
     * 
     * 
     * @param tid   data source control type
     * @param args  three entries, including ACTION and DS.NAME
     * @return null or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callTableSchema(IConstant tid, IParameter args) throws SystemException {
        String ret = null;
        // The number of entries acts as the call signature; any other count is rejected without
        // dispatching.
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();

        switch (count) {
        case 3:
            // script files are looked up under <config>/SQL/<DS.NAME>
            String dsName = args.getString("DS.NAME");
            File file = new File(FrameEnvironment.getConfigPath() + "/SQL/" + dsName);
            // A missing <config>/SQL/<DS.NAME> path returns a message and nothing is dispatched.
            if (!file.exists()) return "Undefined target.";
            // The ACTION value names the method invoked on the target, with the File and the data
            // source name as its arguments.
            dispatcher.destination(tid, args.getString("ACTION"), new Object[] { file, args.getString("DS.NAME")});
            dispatcher.invoke();
          break;
        default: 
            ret = "Invalid parameter.";
        }

        return ret;
    }

    /**
     *  reload rule authority   
     * 
     * <pre>
     * 
     * 
     * @param tid   RuleAuthority
     * @param args  empty
     * @return null or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callRefreshRuleAuth(String tid, IParameter args) throws SystemException {
        String ret = null;
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();

        switch (count) {
        case 0: 
            dispatcher.destination(tid, "load");
            dispatcher.invoke();
          break;
        default: 
            ret = "Invalid parameter.";
        }

        return ret;
    }

    /**
     * reload message map or dictionary map 
     * 
     * <pre>
     * 
     * 
     * @param tid   MessageMapWrapper | DictionaryMapWrapper
     * @param args  empty
     * @return null or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callRefreshMap(String tid, IParameter args) throws SystemException {
        String ret = null;
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();
        
        switch (count) {
        case 0: 
            // No method name is given here, only the target.
            dispatcher.destination(tid);
            dispatcher.invoke();
          break;
        default: 
            ret = "Invalid parameter.";
        }
        
        return ret;
    }

    /**
     * reload query or xml statement  
     * <pre>
     * 
     * 
     * @param tid   QueryProvider
     * @param args  empty, (FILE), (FILE, ID, VERSION) or (FILE, ID, VERSION, DBMS)
     * @return null or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callRefreshQuery(String tid, IParameter args) throws SystemException {
        String ret = null;
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();
        
        // Accepted counts are 0, 1, 3 and 4. For example, 2 entries (FILE, ID) fall to the default
        // and are rejected.
        switch (count) {
        case 0: 
            dispatcher.destination(tid, "reload");
         break;
        case 1: 
            dispatcher.destination(tid, "reload", new Object[] { args.getString("FILE") });
          break;
        case 3: 
            dispatcher.destination(tid, "reload", new Object[] { args.getString("FILE"), args.getString("ID"), args.getString("VERSION")});
          break;
        case 4:         
            dispatcher.destination(tid, "reload", new Object[] { args.getString("FILE"), args.getString("ID"), args.getString("VERSION"), args.getString("DBMS")});
          break;
        default: 
            // Returning here skips the invoke below, so a rejected call never reaches the target.
            return "Invalid parameter.";
        }
        
        dispatcher.invoke();
        return null;
    }

    /**
     * load SO component 
     * 
     * <pre>
     * 
     * 
     * @param tid   SOManager
     * @param args ACTION("load")
     * @return result of the call or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callReloadSo(String tid, IParameter args) throws SystemException {
        String ret = null;
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();
        
        switch (count) {
        // not forced
        case 1: 
            dispatcher.destination(tid, args.getString("ACTION"), new Object[] { false });
            // The cast throws ClassCastException if the call returns a non-String result.
            ret = (String)dispatcher.invoke();
            break;
        default: 
            ret = "Invalid parameter.";
        }
        
        return ret;
    }


    /**
     * reload ObjAttr schema 
     * 
     * <pre>
     * 
     * 
     * @param tid   SOManager
     * @param args ACTION("init"), OWNER
     * @return result of the call or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callReloadObjAttrSchema(String tid, IParameter args) throws SystemException {
        String ret = null;
        int count = args.size();
        MessageDispatcherContext<?> dispatcher = MessageDispatcher.context();
        
        switch (count) {
        case 2: 
            dispatcher.destination(tid, args.getString("ACTION"), new Object[] { args.getString("OWNER") });
            // The cast throws ClassCastException if the call returns a non-String result.
            ret = (String)dispatcher.invoke();
          break;
        default: 
            ret = "Invalid parameter.";
        }
        
        return ret;
    }


}
