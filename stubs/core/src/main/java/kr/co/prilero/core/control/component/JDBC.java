// Stand-in for the framework's JDBC component (DataSourceControlType.JDBC): runs script files on a
// data source, describes the configured data sources and keeps open transaction contexts by id.
package kr.co.prilero.core.control.component;

import java.io.File;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.RunScript;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.sql.SQLService;
import kr.co.prilero.core.sql.support.BasicDataSource;
import kr.co.prilero.core.util.Generate;

public class JDBC
{
	private record Context(String dataSource, Connection connection, long openTime)
	{
	}

	private static final Map<String, Context> _contexts = new ConcurrentHashMap<String, Context>();

	/**
	 * Runs every .sql file of dir, in name order, on data source ds; returns how many ran.
	 */
	public int executeScriptFile(File dir, String ds) throws SystemException
	{
		File[] files = dir.listFiles((d, name) -> name.endsWith(".sql"));
		if (files == null)
		{
			throw new SystemException("Not a directory : " + dir);
		}
		Arrays.sort(files);
		for (File file : files)
		{
			runScript(file, ds);
		}
		return files.length;
	}

	/**
	 * One line per configured data source: name, URL, database and user, or why it is unreachable.
	 */
	public String toConnectionInfo() throws SystemException
	{
		StringBuilder sb = new StringBuilder();
		for (String name : SQLService.getDataSourceNames())
		{
			sb.append(name).append(" : ");
			try (Connection conn = BasicDataSource.getDataSource(name).getConnection())
			{
				DatabaseMetaData meta = conn.getMetaData();
				sb.append(meta.getURL()).append(" (").append(meta.getDatabaseProductName()).append(' ').append(meta.getDatabaseProductVersion()).append(", user ").append(meta.getUserName()).append(')');
			}
			catch (SQLException e)
			{
				sb.append("unreachable (").append(e.getMessage()).append(')');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Opens a connection on data source ds without auto-commit and keeps it under a new id.
	 */
	public String beginTransactionContext(String ds) throws SystemException
	{
		try
		{
			Connection conn = BasicDataSource.getDataSource(ds).getConnection();
			conn.setAutoCommit(false);
			String id = Generate.createID("TX");
			_contexts.put(id, new Context(ds, conn, System.currentTimeMillis()));
			return id;
		}
		catch (SQLException e)
		{
			throw new SystemException(e);
		}
	}

	public String toTransactionInfo()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Context> e : new TreeMap<String, Context>(_contexts).entrySet())
		{
			sb.append(e.getKey()).append(" : ").append(e.getValue().dataSource()).append(", opened ").append(new java.util.Date(e.getValue().openTime())).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Rolls back and closes the context's connection, and forgets the context; an unknown id is only logged.
	 */
	public void removeTransactionContext(String id) throws SystemException
	{
		Context ctx = id == null ? null : _contexts.remove(id);
		if (ctx == null)
		{
			Log.info(this, "JDBC.transaction.undefined : {0}", id);
			return;
		}
		try (Connection conn = ctx.connection())
		{
			conn.rollback();
		}
		catch (SQLException e)
		{
			throw new SystemException(e);
		}
		Log.info(this, "JDBC.transaction.remove : {0}", id);
	}

	static void runScript(File file, String ds) throws SystemException
	{
		try (Connection conn = BasicDataSource.getDataSource(ds).getConnection(); Reader in = Files.newBufferedReader(file.toPath(), Charset.forName(FrameEnvironment.getCharSet())))
		{
			RunScript.execute(conn, in);
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
		}
		catch (Exception e)
		{
			throw new SystemException(file.getName() + " : " + e.getMessage(), e);
		}
		Log.info(JDBC.class, "JDBC.script : {0} on {1}", file.getName(), ds);
	}
}
