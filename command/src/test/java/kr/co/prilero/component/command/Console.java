package kr.co.prilero.component.command;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Iterator;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.osgi.framework.Bundle;

/**
 * A console for tests: feeds the typed words to a command as its arguments and prints what the
 * command prints to standard output, where the log also writes.
 */
final class Console implements CommandInterpreter
{
	private final Iterator<String> _args;

	Console(String... args)
	{
		_args = Arrays.asList(args).iterator();
	}

	/**
	 * Runs a typed line ("Name arg arg ...") through the Activator's _Name method, as the OSGi
	 * console does, and returns everything printed and logged meanwhile.
	 */
	static String type(String line) throws Throwable
	{
		String[] words = line.trim().split(" +");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try
		{
			Activator.class.getMethod("_" + words[0], CommandInterpreter.class)
				.invoke(new Activator(), new Console(Arrays.copyOfRange(words, 1, words.length)));
		}
		catch(InvocationTargetException e)
		{
			throw e.getCause();
		}
		finally
		{
			System.setOut(out);
			out.print(buf.toString(StandardCharsets.UTF_8));
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/** The logged result of a command: the text after "Command.<Name> => " up to its end line. */
	static String result(String output)
	{
		int at = output.indexOf(" - Command.");
		if(at < 0) return null;
		at = output.indexOf(" => ", at) + 4;
		return output.substring(at, output.lastIndexOf("\n", output.lastIndexOf(".end : ")));
	}

	public String nextArgument(){ return _args.hasNext() ? _args.next() : null; }
	public void println(){ System.out.println(); }
	public void println(Object o){ System.out.println(o); }
	public void print(Object o){ System.out.print(o); }
	public void printStackTrace(Throwable t){ t.printStackTrace(System.out); }
	public Object execute(String cmd){ throw new UnsupportedOperationException(); }
	public void printDictionary(Dictionary<?, ?> dic, String title){ throw new UnsupportedOperationException(); }
	public void printBundleResource(Bundle bundle, String resource){ throw new UnsupportedOperationException(); }
}
