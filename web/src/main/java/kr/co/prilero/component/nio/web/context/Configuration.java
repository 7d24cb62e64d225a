/*
 * Builds a map of Jetty handler wrappers from XML files listed in the web environment's
 * configuration path. getXmlInputStream splits that path into key and file pairs and opens one
 * stream per file. getService then parses each stream with XmlConfiguration, closes it, and stores
 * the configured object under the same key.
 */
package kr.co.prilero.component.nio.web.context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.prilero.component.nio.web.support.WebEnvironment;

import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.xml.XmlConfiguration;

public class Configuration  {	

	/* ============================================================================
	 * static member
	 * ============================================================================
	 */
	public static Map<String, HandlerWrapper> getService() throws Exception {
		Map<String, HandlerWrapper> serviceMap = new HashMap<String, HandlerWrapper>();
	
		Map<String, InputStream> streams = getXmlInputStream();
		
		Iterator<Map.Entry<String, InputStream>> it = streams.entrySet().iterator();
		Map.Entry<String, InputStream> item;
		
		XmlConfiguration configuration;
		while (it.hasNext()) {
			item = it.next();
			        
	        // The XmlConfiguration constructor reads the whole document, so the stream can be
	        // closed before configure() runs.
	        try (InputStream in = item.getValue()) {
	        	configuration = new XmlConfiguration (in);
	        }
	        // The cast throws ClassCastException if the XML's root object is not a HandlerWrapper.
	        serviceMap.put(item.getKey() ,(HandlerWrapper)configuration.configure());
		}
    
        return serviceMap;
	}
	
	private static Map<String, InputStream> getXmlInputStream() throws FileNotFoundException {
		Map<String, InputStream> streamMap = new HashMap<String, InputStream>();
		
		// Entries are separated by "&" and written as "key::file". For example,
		// "a::/x/a.xml&b::/x/b.xml" gives keys "a" and "b".
		String[] pathList = WebEnvironment.getConfigurationPath().split("&");
		String item[];
		
		for (int i = 0; i < pathList.length; i++) {
			item = pathList[i].split("::");
			// An entry without "::" makes item[1] throw ArrayIndexOutOfBoundsException. A repeated
			// key keeps only the later file in the map.
			streamMap.put(item[0], new FileInputStream(item[1]));
		}
		
		return streamMap;
	}	
}
