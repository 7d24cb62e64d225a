/*
 * Starts and stops one embedded Jetty server per web app named in the NIO settings, and configures
 * each from keys of the form "jetty.apps.<name>.<suffix>". start() builds each app in turn: a
 * thread pool, HTTP and/or HTTPS connectors, then either a full web app context (when a directory
 * with the app's name exists under the home path) or two built-in servlets. After that come
 * optional JMX, request logging and server attributes, and finally the server is started. The
 * private helpers do not take the server as an argument; they all work on the shared _server and
 * _handlers fields, so they only work inside that loop for the app being built. Started servers
 * are kept by name so that stop() and waitForInterrupt() can reach them later.
 */
package kr.co.prilero.component.nio.web.support;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.management.remote.JMXServiceURL;
import javax.sql.DataSource;

import kr.co.prilero.common.nio.http.support.HTTPApi;
import kr.co.prilero.common.nio.http.support.HTTPListener;
import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.config.Settings;
import kr.co.prilero.core.control.IComponentService;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.nio.support.NIOProperty;
import kr.co.prilero.core.sql.SQLService;
import kr.co.prilero.core.sql.exception.NoDataSourceFoundException;
import kr.co.prilero.core.sql.support.BasicDataSource;
import kr.co.prilero.core.util.StringUtils;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.jmx.ConnectorServer;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.Slf4jRequestLog;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.session.DatabaseAdaptor;
import org.eclipse.jetty.server.session.DefaultSessionCache;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.JDBCSessionDataStore;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Component service that keeps a map of started servers by app name. A single shared instance is
 * created when the class loads, but the public constructor still lets callers make other,
 * independent instances.
 */
public class WebServer implements IComponentService {
	/**
	 * Created eagerly by the static block below, so getInstance() never returns null once the
	 * class has loaded.
	 */
	private static WebServer _instance = null;

	public static WebServer getInstance() {
		return _instance;
	}

	
	static {
		_instance = new WebServer();
	}
	
	/**
	 * Each per-app key is this prefix plus the app name plus a suffix, e.g. app "shop" reads its
	 * HTTP port from "jetty.apps.shop.port".
	 */
	private static final String _prefix = "jetty.apps.";
	
	private Configuration _config = null;
	/**
	 * Holds only servers whose start() returned normally, because they are put after
	 * _server.start(). It is used to skip duplicate names, to stop servers and to join them.
	 */
	private Map<String, Server> _servers = null;
	/**
	 * The server currently being built. It is replaced for each app, and every helper below adds
	 * its connectors, beans and handlers to it.
	 */
	private Server _server = null;
	/**
	 * Handler collection of the current server. Contexts and the request log handler are appended
	 * in call order, and a HandlerCollection passes each request to all of them in that order.
	 */
	private HandlerCollection _handlers = null;
	/**
	 * Read once when the instance is constructed. getSessionClustering and the session timeout
	 * lookups read NIOProperty again instead.
	 */
	private ISettings _nioSetting = NIOProperty.get();
	
	/**
	 * Per-app flag, overwritten on each loop pass. It must be loaded before the context is built
	 * and before initBean, since both read it.
	 */
	private boolean _integratableErr = false;
	
	public WebServer() {
		_servers = new HashMap<String, Server>();
		_config = new Configuration();
	}
	
	@Override
	public String name() {
		// Fixed label reported as the component name.
		return "JETTY-9.4.24";
	}
	
	
	public void start() throws SystemException {
		// Set JVM-wide before any app context is built in the loop below.
		System.setProperty("org.apache.jasper.compiler.disablejsr199","false");
		
		final String basePath = WebEnvironment.getHomePath();
		// Global pool sizes. An app whose own pool.min or pool.max reads 0 falls back to these
		// values.
		final int tpoolmin = _nioSetting.getInteger("jetty.server.pool.min");
		final int tpoolmax = _nioSetting.getInteger("jetty.server.pool.max");
		final String appsVal = _nioSetting.getString("jetty.server.apps");
		
		String[] apps = null;
		// Apps are a comma-separated list and names are trimmed, so "a, b" gives "a" and "b";
		// empty entries such as in "a,,b" are skipped below.
		if (StringUtils.isNullOrEmpty(appsVal) == false) {
			apps = appsVal.trim().split("\\s*,\\s*"); 
		} else {
			// With no apps configured the loop does nothing and only "Started : " with an empty
			// list is logged.
			apps = new String[] {};
		}
		
		try {
			StringBuilder sb = new StringBuilder();

			int port, sslPort;
			File file = null;
			for (String name : apps) {
				if (StringUtils.isNullOrEmpty(name)) {
					continue;
				}
				
				// Skips a name already started, whether earlier in this list or by an earlier
				// start() call. For example, "a,b,a" starts a and b once each.
				if (_servers.containsKey(name) == true) {
					Log.info(this, "{0}.DuplicateName : {1}", new Object[] { WebServer.class.getSimpleName(), name });
					continue;
				}
				
				// Pool min max setting...
				final int tpoolminC = _nioSetting.getInteger(_prefix + name + ".pool.min");
				final int tpoolmaxC = _nioSetting.getInteger(_prefix + name + ".pool.max");
				
				// Logs the effective value. With a global min of 10 and an app min of 0, the app
				// logs 10.
				Log.info(this, "{0}.{1}{2}.pool.min : {3}", new Object[] { WebServer.class.getSimpleName(), _prefix, name, tpoolminC == 0 ? tpoolmin : tpoolminC });
				Log.info(this, "{0}.{1}{2}.pool.max : {3}", new Object[] { WebServer.class.getSimpleName(), _prefix, name, tpoolmaxC == 0 ? tpoolmax : tpoolmaxC });
				
				// Each app gets its own pool and its own Server, so apps never share worker
				// threads.
				QueuedThreadPool qp = new QueuedThreadPool();
				if (tpoolminC == 0) {
					qp.setMinThreads(tpoolmin);
				} else {
					qp.setMinThreads(tpoolminC);
				}
				
				if (tpoolmaxC == 0) {
					qp.setMaxThreads(tpoolmax);
				} else {
					qp.setMaxThreads(tpoolmaxC);
				}
				
				// Replacing the shared fields is safe here, because the previous app's server is
				// already stored in _servers.
				_server = new Server(qp);
				_handlers = new HandlerCollection();
				_server.setHandler(_handlers);
				
				port = _nioSetting.getInteger(_prefix + name + ".port");
				sslPort = _nioSetting.getInteger(_prefix + name + ".ssl.port");
				
				// At least one port must be positive. Port 8080 with ssl.port 0 gives HTTP only,
				// and both at 0 throws, which the catch below wraps again.
				if ((port <= 0) && (sslPort <= 0)) {
					throw new SystemException("WebServer.port.undefined : {0}", new Object[] { _prefix + name + ".port" });
				}
				
				/** Set http connector */
				if (port > 0) {
					appendConnector(name, port);
				}
				
				/** Set https connector */
				if (sslPort > 0) {
					// The SSL factory is built first, and it throws when the keystore password is
					// missing, so setting an SSL port also requires that password.
					appendSslConnector(name, sslPort, getSslContextFactory(name));
				}
				
				_integratableErr = _nioSetting.getBoolean(_prefix + name + ".error.integratable");
				
				file = new File(basePath + "/" + name);
				
				if (file.isDirectory() == true) {
					appendAppContext(name, file);
				} else {
					appendDefaultServlet(name);
			    }
				
				// A JMX port of 0 or less adds nothing.
				initJMX(_nioSetting.getInteger(_prefix + name + ".jmx.port"));
				
				boolean isLog = _nioSetting.getBoolean(_prefix + name + ".log.usable");
				
				if (isLog == true) {
					// Added after the context handler, so the collection runs the log handler
					// after the app for each request.
					initRequestLog(name);
				}
				
				/** Set attribute */
				String attrs = _nioSetting.getString(_prefix + name + ".attributes");
				
				if (StringUtils.isNullOrEmpty(attrs) == false) {
					// Placeholders in the path are resolved first. If the result is not an
					// existing file, the setting is skipped without error.
					File attrFile = new File(FrameEnvironment.formatPlaceholder(attrs));
					
					if (attrFile.isFile() == true) {
						// The file is registered under the app name, and each of its keys is
						// copied to the server as an attribute with the same name and value.
						ISettings attrSet = Settings.add(name, attrFile);
						Iterator<?> it = attrSet.iterator();
						
						while (it.hasNext() == true) {
							Object k = it.next();
							_server.setAttribute(k.toString(), attrSet.get(k.toString()));
						}
					}
				}
				
				// Reads the _integratableErr value loaded above for this app and adds the
				// server-wide error handler only when it is true.
				initBean();
				
				/** Server start */
				_server.start();
				// Stored only after a successful start, which the catch block uses to tell whether
				// the failing server still needs stopping.
				_servers.put(name, _server);
				
				// Builds the started list for the log, e.g. "a, b".
				if (sb.length() > 0) {
					sb.append(", ");
				}
				
				sb.append(name);
			}
			
			Log.info(this, "{0}.Started : {1}", new Object[] { WebServer.class.getSimpleName(), sb.toString()});
		} catch (Exception e) {
			// Any failure aborts the whole loop; apps started earlier in this call keep running
			// and stay in _servers. The failed app's server, never put there, is stopped.
			if (_server != null && _servers.containsValue(_server) == false) {
				try {
					_server.stop();
				} catch (Exception s) {
					e.addSuppressed(s);
				}
			}
			// Callers receive every failure as a SystemException, whatever its original type.
			throw new SystemException(e);
		}
	}
	
	/**
	 * Stops servers one at a time and removes each through the iterator as it goes. If a stop
	 * throws, the loop ends, and the remaining servers stay running and stay in the map, so stop()
	 * can be called again for them.
	 */
	public void stop() throws SystemException {
		try {
			Iterator<Entry<String, Server>> it = _servers.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Server> s = it.next();
				s.getValue().stop();
				it.remove();
				Log.info(this, "{0}.{1}.Stoped", new Object[] { WebServer.class.getSimpleName(), s.getKey()  });
			}
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}
	
	private void initBean() {
		// Reads the flag of the app currently being built, so it must run before the next loop
		// pass overwrites it.
		if (_integratableErr == true) {
			// Server-wide error handler.
			_server.addBean(new WebErrorHandler());
		}
	}
	
	/**
	 * Blocks until every started server has stopped, joining them one after another. It returns at
	 * once when no server was started.
	 */
	public void waitForInterrupt() throws InterruptedException {
		// A copy, since stop() may empty the map from another thread meanwhile.
		for (Entry<String, Server> s : new ArrayList<Entry<String, Server>>(_servers.entrySet())) {
			s.getValue().join();
		}
	}

	/**
	 * Returns a JDBC-backed session handler for the app, or null when clustering is off or the
	 * data source cannot be found; on null the caller keeps its default session handler. The table
	 * name defaults to "UX_SESSIONCLUSTERING" and the data source to SQLService's default name.
	 */
	private SessionHandler getSessionClustering(String name) {
		final String key = _prefix + name;
		final ISettings nioSetting = NIOProperty.get();
		
		if (nioSetting.getBoolean(key + ".clustering.usable") == false) {
			return null;
		}
		
		String dsName = nioSetting.getString(key + ".clustering.dataSourceName");
		String tbName = nioSetting.getString(key + ".clustering.tableName");
		
		if (StringUtils.isNullOrEmpty(tbName)) {
			tbName = "UX_SESSIONCLUSTERING";
		}
		
		if (StringUtils.isNullOrEmpty(dsName) == true) {
			dsName = SQLService.getDefaultDataSourceName();
		}
		
		DataSource ds = null;
		
		try {
			ds = BasicDataSource.getDataSource(dsName);
		} catch (NoDataSourceFoundException e) {
			// A missing data source is only logged as a warning; the app still starts, just
			// without shared sessions.
			Log.warn(this, "{0}.NoDataSource : Name({1}), Table({2}), DataSource({3})", new Object[] { WebServer.class.getSimpleName(), name, tbName, dsName });
			return null;
		}
		
		// Database adaptor over the data source.
		DatabaseAdaptor dbAdaptor = new DatabaseAdaptor();
		dbAdaptor.setDatasource(ds);
		
		// Jetty session schema.
		JDBCSessionDataStore.SessionTableSchema schema = new JDBCSessionDataStore.SessionTableSchema();
		schema.setTableName(tbName);
	
		// JDBC session data store for clustering nodes.
		JDBCSessionDataStore jds = new JDBCSessionDataStore();
		jds.setDatabaseAdaptor(dbAdaptor);
		jds.setSessionTableSchema(schema);
			
		// Session handler as set attribute.
		SessionHandler handler = new SessionHandler();
		DefaultSessionCache sessionCache = new DefaultSessionCache(handler);
		sessionCache.setSessionDataStore(jds);
		
		// Id manager for clustering nodes.
		DefaultSessionIdManager sessionIdManager = new DefaultSessionIdManager(_server);
		// The worker name is derived from the app name, e.g. "shop.api" becomes "SHOP_API".
		sessionIdManager.setWorkerName(name.replace(".", "_").toUpperCase());
		
		handler.setSessionCache(sessionCache);
		handler.setSessionIdManager(sessionIdManager);
		
		Log.info(this, "{0}.jetty.apps.{1}.sessionClustering.append : {2}, {3}", new Object[] { WebServer.class.getSimpleName(), name, dsName, tbName });
		
		return handler;
	}
	
	/**
	 * Builds the web app context for the directory, then applies the optional error handler,
	 * optional clustered session handler and optional session timeout, in that order.
	 */
	private void appendAppContext(String name, File file) throws IOException {
		WebAppContext context = getWebAppContext(name, file.getAbsolutePath());

		if (_integratableErr == true) {
			context.setErrorHandler(new WebErrorHandler());
		}
		
		// Must come before the timeout step below, because that step sets the timeout on whichever
		// session handler the context holds at that moment.
		SessionHandler sh = getSessionClustering(name);
		
		if (sh != null) {
			context.setSessionHandler(sh);
		}
		
		String tkey = _prefix + name + ".session.defaultMaxInactiveInterval";
		
		// Applied only when the key is present; Jetty takes the interval in seconds.
		if (NIOProperty.contains(tkey) == true) {
			context.getSessionHandler().setMaxInactiveInterval(NIOProperty.getInteger(tkey));
		}
		
		_handlers.addHandler(context);
		Log.info(this, "{0}.jetty.apps.{1}.context.attach : {2}", new Object[] { WebServer.class.getSimpleName(), name, file.getAbsolutePath() });
	}
	
	/**
	 * Serves HTTPListener at exactly "/do" and HTTPApi under "/api/", with sessions, error
	 * handling and timeout handled as in appendAppContext.
	 */
	private void appendDefaultServlet(String name) {
		// The SESSIONS option gives the context a session handler, which the timeout step below
		// relies on when clustering is off.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		
		if (_integratableErr == true) {
			context.setErrorHandler(new WebErrorHandler());
		}
		
		context.addServlet(HTTPListener.class, "/do");
		context.addServlet(HTTPApi.class, "/api/*");

		SessionHandler sh = getSessionClustering(name);
		
		if (sh != null) {
			context.setSessionHandler(sh);
		}
		
		String tkey = _prefix + name + ".session.defaultMaxInactiveInterval";
		
		if (NIOProperty.contains(tkey) == true) {
			context.getSessionHandler().setMaxInactiveInterval(NIOProperty.getInteger(tkey));
		}
		
		_handlers.addHandler(context);
		Log.info(this, "{0}.jetty.apps.{1}.servlet.default.append : {2}", new Object[] { WebServer.class.getSimpleName(), name, "/do, /api/*" });
	}
	
	/**
	 * Builds a plain HTTP/1.1 connector on the given port from the app's unprefixed keys; the SSL
	 * connector reads the same settings under "ssl.".
	 */
	private void appendConnector(String name, int port) throws URISyntaxException {
		boolean isVersion = _nioSetting.getBoolean(_prefix + name + ".version");
		boolean isDateHeader = _nioSetting.getBoolean(_prefix + name + ".dateHeader");
		int outputBufferSize = _nioSetting.getInteger(_prefix + name + ".outputBufferSize");
		int requestHeaderSize = _nioSetting.getInteger(_prefix + name + ".requestHeaderSize");
		int responseHeaderSize = _nioSetting.getInteger(_prefix + name + ".responseHeaderSize");
		int idleTimeout = _nioSetting.getInteger(_prefix + name + ".idleTimeout");
		int soLingerTimeout = _nioSetting.getInteger(_prefix + name + ".soLingerTimeout");
		int stopTimeout = _nioSetting.getInteger(_prefix + name + ".stopTimeout");

		HttpConfiguration httpConf = new HttpConfiguration();
		// Confidential requests are redirected to the app's SSL port; without one they are refused.
		httpConf.setSecurePort(_nioSetting.getInteger(_prefix + name + ".ssl.port"));
		
		// Each size and timeout is applied only when positive; 0 or a negative value keeps Jetty's
		// default.
		if (outputBufferSize > 0) {
			httpConf.setOutputBufferSize(outputBufferSize);
		}
			
		if (requestHeaderSize > 0) {
			httpConf.setRequestHeaderSize(requestHeaderSize);
		}
		
		if (responseHeaderSize > 0) {
			httpConf.setResponseHeaderSize(responseHeaderSize);
		}
		
		httpConf.setSendServerVersion(isVersion);
		httpConf.setSendDateHeader(isDateHeader);
		httpConf.addCustomizer(new SecureRequestCustomizer());
		
		ServerConnector conn = new ServerConnector(_server, new HttpConnectionFactory(httpConf));
		
		if (idleTimeout > 0) {
			conn.setIdleTimeout(idleTimeout);
		}
		
		if (soLingerTimeout > 0) {
			conn.setSoLingerTime(soLingerTimeout);
		}
		
		if (stopTimeout > 0) {
			conn.setStopTimeout(stopTimeout);
		}
		
		// The port is only recorded here; the socket is bound when the server starts.
		conn.setPort(port);
		
		_server.addConnector(conn);
		Log.info(this, "{0}.jetty.apps.{1}.connector.append : {2}", new Object[] { WebServer.class.getSimpleName(), name, getServerUri(conn) });
	}
	
	/**
	 * Builds a TLS connector whose SslConnectionFactory hands decrypted bytes to the HTTP/1.1
	 * factory named by the second argument.
	 */
	private void appendSslConnector(String name, int port, SslContextFactory context) throws IOException, URISyntaxException {
		boolean isSslVersion = _nioSetting.getBoolean(_prefix + name + ".ssl.version");
		boolean isSslDateHeader = _nioSetting.getBoolean(_prefix + name + ".ssl.dateHeader");
		int sslOutputBufferSize = _nioSetting.getInteger(_prefix + name + ".ssl.outputBufferSize");
		int sslRequestHeaderSize = _nioSetting.getInteger(_prefix + name + ".ssl.requestHeaderSize");
		int sslResponseHeaderSize = _nioSetting.getInteger(_prefix + name + ".ssl.responseHeaderSize");
		String sslSecureScheme = _nioSetting.getString(_prefix + name + ".ssl.secureScheme");
		int idleTimeout = _nioSetting.getInteger(_prefix + name + ".ssl.idleTimeout");
		int soLingerTimeout = _nioSetting.getInteger(_prefix + name + ".ssl.soLingerTimeout");
		int stopTimeout = _nioSetting.getInteger(_prefix + name + ".ssl.stopTimeout");
		
		// Without a configured scheme, "https" is used.
		if (StringUtils.isNullOrEmpty(sslSecureScheme) == true) {
			sslSecureScheme = "https";
		}
		
		HttpConfiguration httpConf = new HttpConfiguration();
		httpConf.setSecureScheme(sslSecureScheme);
		// The secure port is this connector's own port.
		httpConf.setSecurePort(port);
		
		if (sslOutputBufferSize > 0) {
			httpConf.setOutputBufferSize(sslOutputBufferSize);
		}
		
		if (sslRequestHeaderSize > 0) {
			httpConf.setRequestHeaderSize(sslRequestHeaderSize);
		}
		
		if (sslResponseHeaderSize > 0) {
			httpConf.setResponseHeaderSize(sslResponseHeaderSize);
		}
		
		httpConf.setSendServerVersion(isSslVersion);
		httpConf.setSendDateHeader(isSslDateHeader);
		httpConf.addCustomizer(new SecureRequestCustomizer());
		
		ServerConnector conn = new ServerConnector(_server, 
				new SslConnectionFactory(context, HttpVersion.HTTP_1_1.asString()),
				new HttpConnectionFactory(httpConf));
		
		if (idleTimeout > 0) {
			conn.setIdleTimeout(idleTimeout);
		}
		
		if (soLingerTimeout > 0) {
			conn.setSoLingerTime(soLingerTimeout);
		}
		
		if (stopTimeout > 0) {
			conn.setStopTimeout(stopTimeout);
		}
		
		conn.setPort(port);
		
		_server.addConnector(conn);
		Log.info(this, "{0}.jetty.apps.{1}.sslconnector.append : {2}", new Object[] { WebServer.class.getSimpleName(), name, getServerUri(conn) });
	}
	
	/**
	 * Builds the TLS key material from the app's "ssl." keys. The key store file also serves as
	 * the trust store, and the key store path defaults to "Jetty/keystore" under the config path.
	 */
	private SslContextFactory getSslContextFactory(String name) throws SystemException {
		String keyStorePw = _nioSetting.getString(_prefix + name + ".ssl.keyStore.password");
		String keyManagerPw = _nioSetting.getString(_prefix + name + ".ssl.keyManager.password");
		String trustStorePw = _nioSetting.getString(_prefix + name + ".ssl.trustManager.password");
		String keyStorePath = _nioSetting.getString(_prefix + name + ".ssl.keyStore.path");
		String cipherSuites = _nioSetting.getString(_prefix + name + ".ssl.exclude.cipherSuites");
		// Without the setting no cipher suite is excluded.
		String[] excludedCipherSuites = StringUtils.isNullOrEmpty(cipherSuites) ? new String[0] : cipherSuites.split(",");
		
		if (StringUtils.isNullOrEmpty(keyStorePw)) {
			throw new SystemException("Undefined keystore password");
		}

		String ks = null;
		
		if (StringUtils.isNullOrEmpty(keyStorePath)) {
			ks = FrameEnvironment.getConfigPath() + "/Jetty/keystore";
		} else {
			// A configured path has its placeholders resolved before use.
			ks = FrameEnvironment.formatPlaceholder(keyStorePath);
		}
		
		SslContextFactory f = new SslContextFactory();
		f.setKeyStorePath(ks);
		f.setKeyStorePassword(keyStorePw);
		f.setKeyManagerPassword(keyManagerPw);
		
		f.setTrustStorePath(ks);
		f.setTrustStorePassword(trustStorePw);
		f.setExcludeCipherSuites(excludedCipherSuites);

		Log.debug(this, "---web.key.store.info--------------------------------------------------", new Object[] {});
		Log.debug(this, "KeyStorePath : {0}", new Object[] { ks });
		// Passwords are masked so that they never reach the debug log.
		Log.debug(this, "KeyStorePassword : {0}", new Object[] { "******" });
		Log.debug(this, "KeyManagerPassword : {0}", new Object[] { "******" });
		Log.debug(this, "TrustStorePath : {0}", new Object[] { ks });
		Log.debug(this, "TrustStorePassword : {0}", new Object[] { "******" });
		Log.debug(this, "ExcludeCipherSuites : {0}", new Object[] { String.join(", ", excludedCipherSuites) });
		Log.debug(this, "------------------------------------------------------------------------------", new Object[] {});
		
		return f;
	}
	
	/**
	 * Adds an MBean container over the platform MBean server and an RMI connector server as beans
	 * of the current server, so both start and stop together with it.
	 */
	private void initJMX(int port) throws Exception {
		if (port <= 0) {
			return;
		}
		
		MBeanContainer mc = new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
		_server.addBean(mc);
		
		ConnectorServer conn = new ConnectorServer(new JMXServiceURL("rmi", "localhost", port, "/jndi/rmi://localhost:" + port + "/jmxrmi"), "org.eclipse.jetty.jmx:name=rmiconnectorserver");
		_server.addBean(conn);
		
		Log.info(this, "{0}.jmx.append : {1}", new Object[] { WebServer.class.getSimpleName(), "http://localhost:" + port });
	}
	
	/**
	 * Adds an SLF4J request log to the current handler collection. The logger name defaults to
	 * "Web.Log", and locale and time zone default to the JVM's own; the date format is only
	 * changed when one is configured.
	 */
	private void initRequestLog(String name) {
		String loggerName = _nioSetting.getString(_prefix + name + ".log.loggerName");
		
		Slf4jRequestLog log = new Slf4jRequestLog();
		
		if (StringUtils.isNullOrEmpty(loggerName)) {
			log.setLoggerName("Web.Log");
		} else {
			log.setLoggerName(loggerName);
		}
		
		log.setExtended(_nioSetting.getBoolean(_prefix + name + ".log.extended"));
		
		String fileNameDateFormat = _nioSetting.getString(_prefix + name + ".log.dateFormat");
		
		if (StringUtils.isNullOrEmpty(fileNameDateFormat) == false) {
			log.setLogDateFormat(fileNameDateFormat);
		}
		
		log.setLogLatency(_nioSetting.getBoolean(_prefix + name + ".log.latency"));
		
		String locale = _nioSetting.getString(_prefix + name + ".log.locale");
		if (StringUtils.isNullOrEmpty(locale)) {
			log.setLogLocale(Locale.getDefault());
		} else {
			// The locale is given as a language tag, e.g. "ko-KR".
			log.setLogLocale(Locale.forLanguageTag(locale));
		}
		
		String timeZone = _nioSetting.getString(_prefix + name + ".log.timeZone");
		if (StringUtils.isNullOrEmpty(timeZone)) {
			log.setLogTimeZone(TimeZone.getDefault().getID());
		} else {
			log.setLogTimeZone(timeZone);
		}
		
		log.setLogCookies(_nioSetting.getBoolean(_prefix + name + ".log.cookies"));
		
		// The resulting settings are read back from the log object, so the printout shows the
		// values actually in effect, defaults included.
		StringBuilder sb = new StringBuilder();
		sb.append("\n---Web.Log--------------------------------------------------------------------------------------");
		sb.append("\nName : " + log.getLoggerName());
		sb.append("\nFilenameDateFormat : " + log.getLogDateFormat());
		sb.append("\nExtended : " + log.isExtended());
		sb.append("\nLocale : " + log.getLogLocale());
		sb.append("\nLatency : " + log.getLogLatency());
		sb.append("\nCookies : " + log.getLogCookies());
		sb.append("\nTimeZone : " + log.getLogTimeZone());
		sb.append("\n-----------------------------------------------------------------------------------------------------");
		
		Log.info(this, sb.toString(), new Object[] {});
		
		RequestLogHandler handler = new RequestLogHandler();
		handler.setRequestLog(log);
		_handlers.addHandler(handler);
	}
	
	/**
	 * Per-app scratch directory under the temporary path. An existing directory is reused, and a
	 * failed mkdirs throws, which aborts start().
	 */
	private File getScratchDir(String name) throws IOException {
		File scratchDir = new File(WebEnvironment.getTemporaryPath() + "/" + name);
		if (!scratchDir.exists()) {
			if (!scratchDir.mkdirs()) {
				throw new IOException("Unable to create scratch directory: " + scratchDir);
			}
		}

		return scratchDir;
	}
	
	/**
	 * Web app context at "/" with JSP support: the scratch dir, a JSP container initializer with
	 * its starter bean, an instance manager, the defaults descriptor and a separate class loader.
	 */
	private WebAppContext getWebAppContext(String name, String baseUri) throws IOException {
		File scratchDir = getScratchDir(name);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setAttribute("javax.servlet.context.tempdir", scratchDir);
		// Jars on the container class path whose names match this pattern (servlet API, JSTL or
		// taglibs) are scanned by Jetty like web app jars.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/.*taglibs.*\\.jar$");
		context.setResourceBase(baseUri);
		context.setAttribute("org.eclipse.jetty.containerInitializers", jspInitializers());
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// The starter bean runs the initializers listed above when the context starts.
		context.addBean(new ServletContainerInitializersStarter(context), true);
		// The defaults descriptor comes from the original home path, while the app directories
		// come from getHomePath().
		context.setDefaultsDescriptor(WebEnvironment.getOriginalHomePath() + "/etc/web-default.xml");
		context.setClassLoader(getUrlClassLoader());

		return context;
	}
	
	/**
	 * One Jasper initializer with no handled types, stored as the containerInitializers attribute.
	 */
	private List<ContainerInitializer> jspInitializers() {
		JettyJasperInitializer sci = new JettyJasperInitializer();
		ContainerInitializer initializer = new ContainerInitializer(sci, null);
		List<ContainerInitializer> initializers = new ArrayList<ContainerInitializer>();
		initializers.add(initializer);
		
		return initializers;
	}

	private ClassLoader getUrlClassLoader() {
		// An empty URL list, so each context gets its own loader that finds every class through
		// this class's loader.
		ClassLoader jspClassLoader = new URLClassLoader(new URL[0], getClass().getClassLoader());

		return jspClassLoader;
	}

	private URI getServerUri(ServerConnector conn) throws URISyntaxException {
		String scheme = "http";
		
		for (ConnectionFactory connectFactory: conn.getConnectionFactories()) {
			if (connectFactory.getProtocol().equals("SSL")) {
				scheme = "https";
			}
		}
		
		String host = conn.getHost();
		
		if (host == null) {
			host = "localhost";
		}
		
		int port = conn.getPort();
		
		return new URI(String.format("%s://%s:%d", scheme, host, port));
	}
	
	/**
	 * Returns the Configuration created in the constructor.
	 */
	public Configuration configuration() {
		return _config;
	}
}
