/*
 * Turns the console arguments after a command name into a CommandInfo: the first argument becomes
 * the rule ID and later Key=Value arguments become parameters. The usage text is printed when
 * nothing was typed or when parsing fails.
 */
package kr.co.prilero.component.command.support;

import kr.co.prilero.core.exception.SystemException;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * <p><b> Command에서 사용 가능한 유틸  </b></p>
 */
public final class Commands
{
	private static final String HELP = "HELP >> {Rule ID} {Key=Value} {Key=Value} ... n";
	
	/**
	 * Returns null and prints the usage when no argument is given.
	 */
	public static CommandInfo getCommandInfo(CommandInterpreter ci) throws SystemException
	{
		String v = null;
		int idx = 0;
		int count = 0;
		CommandInfo info = null;
		try
		{
			while((v = ci.nextArgument()) != null)
			{
				if(count == 0)
				{
					info = new CommandInfo(v, ci);
				}
				else
				{
					idx = v.indexOf("=");
					if(idx < 0) continue;
					
					// Keys are upper-cased and split at the first '=', so 'file.path=a=b' stores
					// FILE.PATH as 'a=b'; arguments with no '=' are dropped.
					info.Parameter.set(v.substring(0, idx).toUpperCase(), v.substring(idx+1));
				}
				
				count++;
			}			
			if(info == null) ci.println(HELP);
		}
		catch(Exception e)
		{
			ci.println(HELP);
			throw e;
		}
		return info;
	}
}
