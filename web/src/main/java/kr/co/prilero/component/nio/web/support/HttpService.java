/*
 * IComponentBean over ICommunicationContext whose doWork ignores its argument and always returns
 * null, so a call has no effect.
 */
package kr.co.prilero.component.nio.web.support;

import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.nio.ICommunicationContext;

public class HttpService implements IComponentBean<ICommunicationContext> {
	/* ============================================================================
	 * member : method
	 * -> IComponentBean Interface
	 * ============================================================================
	 */	
	@Override
	public Object doWork(ICommunicationContext arg) throws Throwable {
		return null;
	}
}
