/*
 * A singleton built at class load from the web environment's port. start scans the home directory
 * and, for each entry, builds a Jetty Server with one connector and a JSP-enabled WebAppContext
 * with its own scratch directory. It also adds an optional dated request log, then starts the
 * server and keeps it in a map by entry name. stop stops each server held in that map.
 */
package kr.co.prilero.component.nio.web.support;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.log.Log;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.AsyncNCSARequestLog;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts one Jetty server for each entry under the home path. Each serves that entry as a web app
 * at "/": the entries in name order listen on the port given, the port after it, and so on.
 */
public class HttpMultiService {
	/* ============================================================================
	 * static member
	 * ============================================================================
	 */
	private static HttpMultiService _instance;
	
	/**
	 * Returns the instance made by the static block, with no lazy creation.
	 */
	public static HttpMultiService getInstance() {
		return _instance;
	}
	
	static {
		_instance = null;
		// The port is read once, when the class loads, so later changes to the environment do not
		// reach it.
		_instance = new HttpMultiService(WebEnvironment.getPort());
	}
	/* ============================================================================
	 * member
	 * ============================================================================
	 */
	private int _port;
	/**
	 * Keyed by directory entry name; start fills it and stop reads it.
	 */
	private Map<String, Server> _servers = null;	
	
	public HttpMultiService(int port) {
		_servers = new HashMap<String, Server>();
		_port = port;
	}

    public void start() throws Exception {
        // Set to "false" so Jasper may compile JSPs through the Java compiler API. It is a
        // JVM-wide property, set before any context starts.
        System.setProperty("org.apache.jasper.compiler.disablejsr199","false");
        
        Server server = null;
    	ServerConnector connector = null;
    	
        String basePath = WebEnvironment.getHomePath();
        
        File dir = new File(basePath);
        
        // A missing or non-directory home path ends start before any server is created.
        if (!dir.isDirectory()) {
        	throw new SystemException("Undefined resource dir");
        }
        
        File[] files = dir.listFiles();
        // Sorting makes the ports repeatable: with port 8080 and entries "b" and "a", "a" gets
        // 8080 and "b" gets 8081. Every entry gets a server, plain files as well as directories.
        Arrays.sort(files);
        int port = _port;
        for (File file : files) {
        	server = new Server();
        	connector = getConnector(server, port++);

        	server.addConnector(connector);
        	
	        server.setHandler(getWebAppContext(file.getAbsolutePath(), getScratchDir(file.getName())));
	        
	        initRequestLog(file.getName(), server);
	        
	        // Stored before start, so a server whose start fails is still held for stop.
	        _servers.put(file.getName(), server);
	        
            // A failure here ends start, and the servers already started for earlier entries keep
            // running.
            server.start();

            // Logged after start because the connector's local port is only known once it is open.
            Log.info(this, "{0}.Started : {1}", new Object[] { HttpMultiService.class.getSimpleName(), getServerUri(connector) });
        }
    }
    
    private ServerConnector getConnector(Server server, int port) {
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        
        return connector;
    }
    
    private void initRequestLog(String name, Server server) {
		if (!WebEnvironment.getRequestLogEnable()) {
			return; // exit
		}
    		
        // Request Logger 경로 생성 	
        SimpleDateFormat dirFormatter = new SimpleDateFormat("yyyy-MM");
        // The folder name uses the month in yyyy-MM form and the file name uses the day in
        // yyyyMMdd form. Both are taken once, when start runs.
        String dTime = dirFormatter.format(System.currentTimeMillis());

        String path = FrameEnvironment.getLogFilePath() + "/" + FrameEnvironment.getServerName() + "/" + name + "/" + dTime;
        
        File file = new File(path);
        
        if (!file.isDirectory()) {
        	file.mkdirs();
        }

        // Request Logger 파일 생성
        SimpleDateFormat fileFormatter = new SimpleDateFormat("yyyyMMdd");
        String lTime = fileFormatter.format(System.currentTimeMillis());
    	    	
    	AsyncNCSARequestLog log = new AsyncNCSARequestLog();
    	log.setFilename(file.getAbsolutePath() + "/HttpRequest-" + lTime + ".log");
    	log.setAppend(true);
    	log.setExtended(false);
    	log.setLogTimeZone(TimeZone.getDefault().getID());
    	
		int requestRetainDays = WebEnvironment.getRequestLogRetainDays();
		
		// Zero or a negative value leaves the log's own retain-days default in place.
		if (requestRetainDays > 0) {
	    	log.setRetainDays(requestRetainDays);
		}
    	    	
    	server.setRequestLog(log);
    	    	
    	return;
    }
    
    private File getScratchDir(String name) throws IOException {
        // Each entry gets its own JSP scratch directory under the temporary path, so compiled
        // pages from different apps do not share a folder.
        File tempDir = new File(WebEnvironment.getTemporaryPath() + "/" + name);
        
        File scratchDir = new File(tempDir.toString(), "jsp");
        
        if (!scratchDir.exists()) {
            if (!scratchDir.mkdirs()) {
                throw new IOException("Unable to create scratch directory: " + scratchDir);
            }
        }
        
        return scratchDir;
    }
    
    private WebAppContext getWebAppContext(String baseUri, File scratchDir) {       
        WebAppContext context = new WebAppContext();
        
        context.setContextPath("/");
        context.setAttribute("javax.servlet.context.tempdir", scratchDir);
        // Container jars whose paths match this pattern (servlet-api, JSTL and taglibs jars) are
        // scanned by Jetty as if they were part of the app.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern"
        		, ".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/.*taglibs.*\\.jar$");
        context.setResourceBase(baseUri);
        
        // The Jasper initializer and the ServletContainerInitializersStarter bean together run JSP
        // setup when the context starts. Jasper looks up the SimpleInstanceManager under the
        // InstanceManager class name.
        context.setAttribute("org.eclipse.jetty.containerInitializers", jspInitializers());

        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
      
        // The defaults descriptor comes from the original home path, not from the home path whose
        // entries are served.
        context.setDefaultsDescriptor(WebEnvironment.getOriginalHomePath() + "/etc/web-default.xml");
        
        context.setClassLoader(getUrlClassLoader());
        
        return context;
    }
    
    private List<ContainerInitializer> jspInitializers() {
        JettyJasperInitializer jasperInitializer = new JettyJasperInitializer();
        ContainerInitializer initializer = new ContainerInitializer(jasperInitializer, null);
        
        List<ContainerInitializer> initializers = new ArrayList<ContainerInitializer>();
        initializers.add(initializer);
        
        return initializers;
    }
    
    private ClassLoader getUrlClassLoader() {
        // An empty URLClassLoader whose parent is this class's loader, giving each web app its own
        // loader.
        URLClassLoader jspClassLoader = new URLClassLoader(new URL[0], getClass().getClassLoader());
        
        return jspClassLoader;
    }
    
    private URI getServerUri(ServerConnector connector) throws URISyntaxException {
        String scheme = "http";
        
        for (ConnectionFactory connectFactory : connector.getConnectionFactories()) {
            // Any connection factory reporting "SSL-http" switches the logged scheme to https.
            if (connectFactory.getProtocol().equals("SSL-http")) {
                scheme = "https";
            }
        }
        
        String host = connector.getHost();
        
        // A null host means the connector listens on all interfaces, and the log shows it as
        // localhost.
        if (host == null) {
            host = "localhost";
        }
        
        int port = connector.getLocalPort();
        
        return new URI(String.format("%s://%s:%d/", scheme, host, port));
    }

    public void stop() throws Exception {
    	Server server = null;
    	
    	Map.Entry<String, Server> item = null;
    	Iterator<Map.Entry<String, Server>> it = _servers.entrySet().iterator();
    	
    	// Servers stop in map order, and an exception from one leaves the rest running.
    	while (it.hasNext()) {
    		item = it.next();
    		server = item.getValue();
    		
    		server.stop();
    	}
    }
    
    public void waitForInterrupt(Server server) throws InterruptedException {
        // Blocks the calling thread until the given server has stopped.
        server.join();
    }
}
