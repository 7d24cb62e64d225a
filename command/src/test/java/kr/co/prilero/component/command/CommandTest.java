/*
 * Calls the Activator's console commands through Console.type and checks the result each one logs,
 * which Console.result cuts out of the output. The commands run against an in-memory H2 data
 * source named frame and the component classes on the test class path. Most assertions compare the
 * text a command's execute returned, or the text naming the component call it made. Tests that add
 * services, start bundle contexts or open transactions undo them in finally blocks or by a later
 * command, so the shared registries stay as they were.
 */
package kr.co.prilero.component.command;

import static kr.co.prilero.component.command.Console.result;
import static kr.co.prilero.component.command.Console.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kr.co.prilero.component.command.support.CommandInfo;
import kr.co.prilero.component.command.support.Commands;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.control.IComponentService;
import kr.co.prilero.core.control.component.JDBC;
import kr.co.prilero.core.sql.support.BasicDataSource;

import org.junit.jupiter.api.Test;

class CommandTest
{
	/** A service that only records whether it runs: a real server would bind beyond loopback. */
	static class Recorder implements IComponentService
	{
		boolean running;
		public String name(){ return "RECORDER-1.0"; }
		public void start(){ running = true; }
		public void stop(){ running = false; }
	}

	/**
	 * Opens a connection on the frame data source, the one the Sql and Reload tests check.
	 */
	static Connection db() throws Exception
	{
		return BasicDataSource.getDataSource("frame").getConnection();
	}

	/**
	 * Drops SAMPLE first, so the following assertions see only what the command creates.
	 */
	static void dropSample() throws Exception
	{
		try(Connection c = db(); Statement s = c.createStatement())
		{
			s.execute("DROP TABLE IF EXISTS SAMPLE");
		}
	}

	@Test
	void argumentsAreRuleIdThenKeyValuePairs() throws Exception
	{
		// Example: SO file.path=a=b plain x= gives rule ID SO, key FILE.PATH (upper-cased) with
		// value a=b split at the first =, and key X with an empty value. plain has no = and is not
		// counted, so size is 2.
		CommandInfo info = Commands.getCommandInfo(new Console("SO", "file.path=a=b", "plain", "x="));
		assertEquals("SO", info.RuleID);
		assertEquals("a=b", info.Parameter.getString("FILE.PATH"));
		assertEquals("", info.Parameter.getString("X"));
		assertEquals(2, info.size());
		// No arguments at all gives null, which makes execute return before begin.
		assertNull(Commands.getCommandInfo(new Console()));
	}

	@Test
	void aCommandWithoutArgumentsShowsTheUsage() throws Throwable
	{
		// Only the usage line is printed, with no begin line, end line or result.
		assertEquals("HELP >> {Rule ID} {Key=Value} {Key=Value} ... n", type("Svc").trim());
	}

	@Test
	void everyCommandRejectsAnUnknownRuleId() throws Throwable
	{
		for(String name : new String[]{"Reload", "MUnit", "Svc", "Inf", "Create", "Delete", "Migration", "Sql", "Cipher"})
		{
			// Every processor logs the same text for a rule ID it does not know.
			assertEquals("Exception Unsupported TID", result(type(name + " NOPE A=1")), name);
		}
	}

	@Test
	void svcStartsAndStopsServicesByNameOrAll() throws Throwable
	{
		Recorder service = new Recorder();
		ComponentService.add(service);
		try
		{
			// START with neither NAME nor ALL logs Undefined name.
			assertEquals("Undefined name", result(type("Svc START")));
			String out = type("Svc START NAME=RECORDER-1.0");
			assertTrue(out.startsWith("Service.begin : START") && out.contains("Command.Service => "), out);
			// Inf SERVICE lists each registered service as name : running or stopped.
			assertTrue(service.running && type("Inf SERVICE").contains("RECORDER-1.0 : running"));
			type("Svc STOP NAME=RECORDER-1.0");
			assertFalse(service.running);
			// ALL=true starts or stops every registered service, the Recorder among them.
			type("Svc START ALL=true");
			assertTrue(service.running);
			type("Svc STOP ALL=true");
			assertFalse(service.running);
		}
		finally
		{
			// Removed by name, so later tests do not see the Recorder.
			ComponentService.remove(service.name());
		}
	}

	@Test
	void infControlsListsTheComponentsTheBundlesRegister() throws Throwable
	{
		// Both ServiceContexts are started to register their components. CONTROLS must list each
		// name, and SERVICE must show the two services as stopped.
		kr.co.prilero.component.nio.web.main.ServiceContext.start();
		kr.co.prilero.component.nio.kafka.main.ServiceContext.start();
		try
		{
			String controls = result(type("Inf CONTROLS"));
			for(String name : new String[]{"WebService", "HttpClient", "ProducerPartitioner", "JDBC"})
			{
				assertTrue(controls.contains(name), controls);
			}
			String services = type("Inf SERVICE");
			assertTrue(services.contains("JETTY-9.4.24 : stopped") && services.contains("KAFKA-2.4.0 : stopped"), services);
		}
		finally
		{
			kr.co.prilero.component.nio.kafka.main.ServiceContext.stop();
			kr.co.prilero.component.nio.web.main.ServiceContext.stop();
		}
		// SOCKET echoes the NAME given.
		assertEquals("SocketService.info(x)", result(type("Inf SOCKET NAME=x")));
	}

	@Test
	void infShowsDataSourcesAndTransactionsAndDeleteRemovesOne() throws Throwable
	{
		assertTrue(result(type("Inf DBCONN")).startsWith("frame : jdbc:h2:mem:frame"));
		// Begins a transaction on frame and keeps its ID, which DBTRANS must list and Delete must
		// remove.
		String id = new JDBC().beginTransactionContext("frame");
		assertTrue(result(type("Inf DBTRANS")).contains(id));
		assertEquals("Invalid parameter.", result(type("Delete DBTRANS")));
		// A successful delete returns null, which the log writes as the text null.
		assertEquals("null", result(type("Delete DBTRANS ID=" + id)));
		assertFalse(result(type("Inf DBTRANS")).contains(id));
		// a failure inside the component is printed, and the command still ends
		String out = type("Delete DBTRANS ID=t1");
		assertTrue(out.contains("t1") && out.endsWith("Delete.end : DBTRANS" + System.lineSeparator()), out);
	}

	@Test
	void reloadTableSchemaRunsTheScriptsOfTheDataSourceFolder() throws Throwable
	{
		dropSample();
		// Without FORCE=true the reload is refused. With an unknown DS.NAME and FORCE it reports
		// Undefined target.
		assertEquals("Invalid parameter.", result(type("Reload TABLE_SCHEMA DS.NAME=frame")));
		assertEquals("Undefined target.", result(type("Reload TABLE_SCHEMA DS.NAME=none FORCE=true")));
		assertThrows(SQLException.class, () -> { try(Connection c = db()){ c.createStatement().executeQuery("SELECT * FROM SAMPLE"); } });
		// FORCE=true runs the schema scripts for frame, which create SAMPLE again, and success
		// logs null.
		assertEquals("null", result(type("Reload TABLE_SCHEMA DS.NAME=frame FORCE=true")));
		try(Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM SAMPLE"))
		{
			assertTrue(rs.next());
		}
	}

	@Test
	void sqlFileRunsAScriptOnTheDefaultDataSource() throws Throwable
	{
		dropSample();
		// NAME is required.
		assertEquals("Invalid Argument 1", result(type("Sql FILE")));
		assertEquals("null", result(type("Sql FILE NAME=sample.sql")));
		try(Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM SAMPLE WHERE ID = 'sample'"))
		{
			assertTrue(rs.next());
			assertEquals("from sample.sql", rs.getString(1));
		}
	}

	@Test
	void reloadCallsTheComponentsWithTheGivenValues() throws Throwable
	{
		assertEquals("SOManager.init(o)", result(type("Reload OBJATTR_SCHEMA OWNER=o")));
		assertEquals("SOManager.load(false)", result(type("Reload SO")));
		assertTrue(type("Reload MESSAGEMAP").contains("MessageMapWrapper.doWork(null)"));
		assertTrue(type("Reload DICTIONARYMAP").contains("DictionaryMapWrapper.doWork(null)"));
		assertTrue(type("Reload RULEAUTHORITY").contains("RuleAuthority.load()"));
		// RULEAUTHORITY takes no values, so any key makes it invalid.
		assertEquals("Invalid parameter.", result(type("Reload RULEAUTHORITY A=1")));
	}

	@Test
	void reloadQueryTakesZeroOneThreeOrFourValues() throws Throwable
	{
		assertTrue(type("Reload QUERY").contains("QueryProvider.reload()"));
		assertTrue(type("Reload QUERY FILE=f").contains("QueryProvider.reload(f)"));
		// QUERY accepts 0, 1, 3 or 4 values, in the order FILE, ID, VERSION, DBMS. Two values are
		// refused.
		assertEquals("Invalid parameter.", result(type("Reload QUERY FILE=f ID=i")));
		assertTrue(type("Reload QUERY FILE=f ID=i VERSION=v").contains("QueryProvider.reload(f, i, v)"));
		assertTrue(type("Reload QUERY FILE=f ID=i VERSION=v DBMS=h2").contains("QueryProvider.reload(f, i, v, h2)"));
	}

	@Test
	void createMigrationAndMUnitPassTheirValues() throws Throwable
	{
		assertTrue(type("Create SO FILE.PATH=/tmp/so FILE.PACKAGE=a.b OBJECTID=o1 TABLENAME=t1").contains("SOCreator.write(/tmp/so, a.b, o1, t1)"));
		// Create SO needs all four values. With only one it reports the 2~4 message.
		assertTrue(result(type("Create SO OBJECTID=o1")).startsWith("Invalid Argument 2~4."));
		assertTrue(type("Migration FILE PROJECT.NAME=p UIID=u").contains("MigrationRepository.execute(p, u)"));
		assertEquals("Invalid Argument 2", result(type("Migration FILE UIID=u")));
		assertTrue(type("MUnit TEST").contains("MUnits.doWork(null)"));
		// GROUPS is split at commas into a list. Without it MUnit passes null.
		assertTrue(type("MUnit TEST GROUPS=a,b").contains("MUnits.execute([a, b])"));
	}
}
