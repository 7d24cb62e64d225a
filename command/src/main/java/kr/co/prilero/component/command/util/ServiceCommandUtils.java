/*
 * Starts or stops components through the static ComponentService calls, chosen by a
 * case-insensitive rule ID of START or STOP. Each action reads ALL first and, when it is not true,
 * falls back to a single component named by NAME. Success returns an empty string, while an
 * unsupported rule ID or a missing name returns a message.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.util.StringUtils;

public class ServiceCommandUtils implements ICommandProcesser {
    private CommandInfo _info = null;

    public ServiceCommandUtils(CommandInfo info) {
        _info = info;
    }

    public CommandInfo getInfo() { return _info; }
    public void begin() { _info.println(getName() + ".begin : " + _info.RuleID); }
    public void end() { _info.println(getName() + ".end : " + _info.RuleID); }
    public String getName() { return "Service"; }

    public String execute() throws SystemException { 
        String ret = null;

        switch (_info.RuleID.toUpperCase()) {
        case "STOP":
            ret = callStopService(_info.Parameter);
            break;
        case "START":
            ret = callStartService(_info.Parameter);
            break;
        default: 
            ret = "Exception Unsupported TID";
        }
        
        return ret; 
    } 

    /**
     * start service
     * 
     * <pre>
     * 
     * 
     * @param args ALL or NAME
     * @return empty string or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callStartService(IParameter args) throws SystemException {
        // parseBoolean yields true only for "true" in any letter case, so a missing ALL, "yes" or
        // "1" all fall through to the NAME branch.
        boolean all = Boolean.parseBoolean(args.getString("ALL"));
        
        if (all) {
            ComponentService.startAll();
        } else {
            String name = args.getString("NAME");
            // A null or empty NAME returns before ComponentService is touched, so nothing is
            // started.
            if (StringUtils.isNullOrEmpty(name)) return "Undefined name";
            ComponentService.start(name);
        }
        
        // An empty string rather than null marks success here, unlike the dispatcher-based
        // processors.
        return "";
    }

    /**
     * stop service 
     * 
     * <pre>
     * 
     * 
     * @param args ALL or NAME
     * @return empty string or an error message
     * @throws SystemException
     * 
     * </pre>
     */
    public String callStopService(IParameter args) throws SystemException {
        // Same rule as for start: only "true", in any case, stops every component; other values
        // need NAME.
        boolean all = Boolean.parseBoolean(args.getString("ALL"));
        
        if (all) {
            ComponentService.stopAll();
        } else {
            String name = args.getString("NAME");
            // Without a name, no component is stopped and the message is returned instead.
            if (StringUtils.isNullOrEmpty(name)) return "Undefined name";
            ComponentService.stop(name);
        }
        
        return "";
    }

}
