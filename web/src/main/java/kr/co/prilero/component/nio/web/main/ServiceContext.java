/*
 * Registers the web component's services with the core component framework when the bundle starts,
 * and removes them when it stops. A static block reads "jetty.server.usable" once, when the class
 * loads. Only when that flag is true does start add the WebServer singleton to ComponentService
 * and record its name, so that stop can remove it later. The WebService and HttpClient classes are
 * added to ComponentRegister in either case.
 */
package kr.co.prilero.component.nio.web.main;

import kr.co.prilero.component.nio.web.support.HttpClient;
import kr.co.prilero.component.nio.web.support.WebServer;
import kr.co.prilero.component.nio.web.support.WebService;
import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.control.ComponentRegister;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.control.IComponentService;
import kr.co.prilero.core.exception.SystemException;
import kr.co.prilero.core.nio.support.NIOProperty;

public class ServiceContext {
	/* ============================================================================
	 * static member
	 * ============================================================================
	 */
	private static boolean _usableService;
	private static String _svcName;
	
	static {
		_usableService = false;
		_svcName = null;
		
		ISettings settings = NIOProperty.get();
		_usableService = settings.getBoolean("jetty.server.usable");
	}
	
	/* ============================================================================
	 * static member : method
	 * ============================================================================
	 */
	public static void start() throws SystemException {
		try {
			if (_usableService) {
				IComponentService service = WebServer.getInstance();
				
				// Removing an existing entry before adding keeps a single registration when start
				// runs more than once.
				if (ComponentService.contains(service)) {				
					ComponentService.remove(service.name());
				}
				
				ComponentService.add(service);
				// Remembered for stop, because stop has no service object to ask for its name.
				_svcName = service.name();
			}
			
			ComponentRegister register = ComponentRegister.getInstance();
			register.add(WebService.class);
			register.add(HttpClient.class);
			
		}
		catch (Exception e) {
			throw new SystemException(e);
		}
	}
	
	public static void stop() throws SystemException {
		try {
			ComponentRegister register = ComponentRegister.getInstance();
			register.remove(WebService.class);
			register.remove(HttpClient.class);
			
			// _svcName is still null here unless start registered the server.
			if (ComponentService.contains(_svcName)) {
				ComponentService.remove(_svcName);
			}
		}
		catch (Exception e) {
			throw new SystemException(e);
		}
	}
}
