/*
 * Runs the handler set built by Configuration as one service. start replaces the map with freshly
 * configured handlers, then starts each handler in map order and logs its key and state. stop
 * stops each handler in that same map, so before start it walks the empty map created by the
 * constructor.
 */
package kr.co.prilero.component.nio.web.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.prilero.core.log.Log;

import org.eclipse.jetty.server.handler.HandlerWrapper;

public class Service {
		
	private Map<String, HandlerWrapper> _services;

	/* ============================================================================
	 * member
	 * ============================================================================
	 */
	public Service() {
		_services = new HashMap<String, HandlerWrapper>();
	}
	
	/* ============================================================================
	 * member : method
	 * ============================================================================
	 */
	public void start() throws Exception {
		// Replaces the map outright, so handlers held from an earlier start are no longer
		// reachable from here.
		_services = Configuration.getService();

		Iterator<Map.Entry<String, HandlerWrapper>> iter = _services.entrySet().iterator();
		Map.Entry<String, HandlerWrapper> item;
		
		while (iter.hasNext()) {
			item = iter.next();
			
			// If one handler fails to start, the exception ends the loop and the handlers after it
			// stay unstarted.
			item.getValue().start();		
			
			Log.info(this
					, "WebContainer<nio.web> : {0}, {1}"
					, new Object[] { item.getKey(), item.getValue().getState() });
		}
	}
	
	public void stop() throws Exception {
		Iterator<Map.Entry<String, HandlerWrapper>> iter = _services.entrySet().iterator();
		Map.Entry<String, HandlerWrapper> item;
		
		while (iter.hasNext()) {
			item = iter.next();
			item.getValue().stop();

			Log.info(this
					, "Web.Started (SERVICE ID: %s)"
					, new Object[] { item.getKey() });
		}
	}
}
