/*
 * Runs hashing and cipher utilities from the console, chosen by rule ID without regard to case:
 * SEED builds a prefixed hash of a time key, USERPW hashes a password together with a seed, and
 * ENCRYPT or DECRYPT apply a named CipherMode to VALUE. execute returns the resulting text, which
 * Activator logs. An unknown rule ID or a missing TYPE returns a message string instead.
 */
package kr.co.prilero.component.command.util;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.core.dto.IParameter;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.security.Cipher;
import kr.co.prilero.core.security.CipherMode;
import kr.co.prilero.core.util.Generate;

public class CipherCommandUtils implements ICommandProcesser
{
	/************************************************************************************************************
	 * private var
	 ************************************************************************************************************/
	private CommandInfo _info = null;
	
	/************************************************************************************************************
	 * Constructor method
	 ************************************************************************************************************/
	public CipherCommandUtils(CommandInfo info)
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
		return "Cipher";
	}
	
	@Override
	public String execute() throws SystemException
	{
		String ret = null;
		IParameter p = _info.Parameter;
		switch(_info.RuleID.toUpperCase())
		{
			case "SEED":
				ret = p.getString("PRIFIX")+Cipher.encrypt(Generate.createTimeKey(), CipherMode.SHA256);
				break;
			case "USERPW":
				ret = Cipher.encrypt(p.getString("PASSWORD"), CipherMode.SHA256);
				// Two passes: the SHA256 of PASSWORD is joined with SEED and hashed again. The
				// result therefore depends on both inputs and on this order of steps.
				ret = Cipher.encrypt(ret+p.getString("SEED"), CipherMode.SHA256);
				break;
			case "ENCRYPT":
				if(!p.containsKey("TYPE")) return "Undefined Cipher Type";
				// TYPE is upper-cased before CipherMode.valueOf, so 'type=sha256' selects SHA256.
				// A name with no matching constant throws IllegalArgumentException, which
				// Activator.execute catches and prints.
				ret = Cipher.encrypt(p.getString("VALUE"), CipherMode.valueOf(p.getString("TYPE").toUpperCase()));
				break;
			case "DECRYPT":
				if(!p.containsKey("TYPE")) return "Undefined Cipher Type";
				ret = Cipher.decrypt(p.getString("VALUE"), CipherMode.valueOf(p.getString("TYPE").toUpperCase()));
				break;
			default:
				return "Exception Unsupported TID";
		}
		return ret;
	}
}
