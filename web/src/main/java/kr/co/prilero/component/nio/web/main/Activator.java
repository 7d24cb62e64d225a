/*
 * OSGi bundle activator that hands bundle start and stop to ServiceContext. It keeps the bundle
 * context only while the bundle is active.
 */
package kr.co.prilero.component.nio.web.main;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private BundleContext _context; 
			
	public Activator() {
		_context = null;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		_context = context;
		
		ServiceContext.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ServiceContext.stop();		
		_context = null;		
	}
}
