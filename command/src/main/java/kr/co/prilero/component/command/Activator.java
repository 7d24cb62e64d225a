/*
 * Serves as the bundle activator that adds a set of commands to the OSGi console and routes each
 * one to a processor. start registers this instance as a CommandProvider, and the console then
 * calls the public methods whose names start with an underscore, so typing 'Cipher SEED PRIFIX=ab'
 * runs _Cipher. Each such method turns the typed arguments into a CommandInfo through Commands and
 * wraps it in the matching ICommandProcesser. It then hands that processor to execute, which runs
 * begin, execute and end and logs the returned text.
 */
package kr.co.prilero.component.command;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.Commands;
import kr.co.prilero.component.command.support.ICommandProcesser;
import kr.co.prilero.component.command.util.CipherCommandUtils;
import kr.co.prilero.component.command.util.CreateCommandUtils;
import kr.co.prilero.component.command.util.DeleteCommandUtils;
import kr.co.prilero.component.command.util.InfoCommandUtils;
import kr.co.prilero.component.command.util.MessageTestCommandUtils;
import kr.co.prilero.component.command.util.MigrationCommandUtils;
import kr.co.prilero.component.command.util.ReloadCommandUtils;
import kr.co.prilero.component.command.util.SQLCommandUtils;
import kr.co.prilero.component.command.util.ServiceCommandUtils;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * <p><b>OSGi 콘솔 명령을 등록하고 각 명령을 처리기에 위임한다.</b></p>
 */
public class Activator implements BundleActivator, CommandProvider
{
	/**
	 * Assigned in start and read only there, to register the service.
	 */
	private BundleContext _context = null;
	/**
	 * Returns no text, so these commands add nothing to the console's help listing.
	 */
	public String getHelp(){ return ""; }
	public void start(BundleContext context) throws Exception
	{
		_context = context;
		// Registered under the CommandProvider interface name with no properties; the console
		// finds command providers by that name.
		_context.registerService(CommandProvider.class.getName(), this, null);
	}
    
	public void stop(BundleContext context) throws Exception
	{
		// Only logs. No explicit unregister is needed, because the framework removes the services
		// a bundle registered when that bundle stops.
		Log.info(this, "SmartFrame.Stop");
	}
	
	//------------------------------------------------------------------------------------------------------------
	
	// _Reload 
	public void _Reload(CommandInterpreter ci) throws Throwable
	{
		// Reads the rule ID and Key=Value pairs that follow the command name; info is null when
		// nothing follows, and execute then returns at once.
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new ReloadCommandUtils(info);
		execute(processer);
	}
	
	// _MUnit
	public void _MUnit(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new MessageTestCommandUtils(info);
		execute(processer);
	}	
	
	// _Svc
	public void _Svc(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new ServiceCommandUtils(info);
		execute(processer);		
	}
	
	// _Inf
	public void _Inf(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new InfoCommandUtils(info);
		execute(processer);		
	}
	
	// _Create
	public void _Create(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new CreateCommandUtils(info);
		execute(processer);		
	}
		
	// _Delete
	public void _Delete(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new DeleteCommandUtils(info);
		execute(processer);		
	}
	
	// _Migration
	public void _Migration(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new MigrationCommandUtils(info);
		execute(processer);			
	}
	
	// _Sql
	public void _Sql(CommandInterpreter ci) throws Throwable
	{
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new SQLCommandUtils(info);
		execute(processer);		
	}	
	
	// _Cipher
	public void _Cipher(CommandInterpreter ci) throws Throwable
	{
		// Every command method follows the same three steps and only the processor class differs,
		// so a new command needs a new _Name method plus an ICommandProcesser implementation.
		CommandInfo info = Commands.getCommandInfo(ci);
		ICommandProcesser processer = new CipherCommandUtils(info);
		execute(processer);
	}
	
	//------------------------------------------------------------------------------------------------------------
	
	private void execute(ICommandProcesser processer) throws SystemException
	{
		// A command typed without arguments has no info: Commands has printed the usage already.
		// begin runs outside the try, so an exception from it skips end. An Exception thrown by
		// execute is printed to the console and end still runs. The logged result may be null.
		if(processer.getInfo() == null) return;
		processer.begin();
		try
		{
			Log.info(this, "Command.{0} => {1}", processer.getName(), processer.execute());	
		}
		catch(Exception e)
		{
			processer.getInfo().printStackTrace(e);
		}
		processer.end();
	}
}
