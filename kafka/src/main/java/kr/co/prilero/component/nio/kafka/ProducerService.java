/*
 * Component bean for a communication context whose doWork does nothing and returns null.
 */
package kr.co.prilero.component.nio.kafka;

import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.nio.ICommunicationContext;

public class ProducerService implements IComponentBean<ICommunicationContext> {

	@Override
	public Object doWork(ICommunicationContext value) throws Throwable {
		return null;
	}
}
