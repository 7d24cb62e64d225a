/*
 * Starts Kafka support by adding the Kafka service singleton to the component service and
 * registering the producer partitioner class, and stop undoes both; stop relies on the service
 * name saved by start.
 */
package kr.co.prilero.component.nio.kafka.main;

import kr.co.prilero.component.nio.kafka.KafkaService;
import kr.co.prilero.component.nio.kafka.ProducerPartitioner;
import kr.co.prilero.core.control.ComponentRegister;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.control.IComponentService;
import kr.co.prilero.core.exception.SystemException;

public class ServiceContext {
	
	/**
	 * Set by start and read by stop, so the same service is removed by name.
	 */
	private static String _svcName = null;

	public static void start() throws SystemException {
		// start kafka service
		IComponentService cs = KafkaService.getInstance();
		// On a repeated start, the entry already held is removed by name before the add.
		if (ComponentService.contains(cs))
			ComponentService.remove(cs.name());
		ComponentService.add(cs);
		_svcName = cs.name();
		
		try {
			// register kafka producer's partitioner class
			ComponentRegister cr = ComponentRegister.getInstance();
			cr.add(ProducerPartitioner.class);
			
		} catch (Exception e) {
			// The service added above stays in place when this registration fails; the cause is
			// wrapped in SystemException.
			throw new SystemException(e); 
		}
		
	}
	
	public static void stop() throws SystemException {
		// stop kafka service
		if (ComponentService.contains(_svcName))
			ComponentService.remove(_svcName);
		
		try {
			// unregister kafka producer's partitioner class
			ComponentRegister cr = ComponentRegister.getInstance();
			cr.remove(ProducerPartitioner.class);
			
		} catch (Exception e) {
			throw new SystemException(e); 
		}
	}
}
