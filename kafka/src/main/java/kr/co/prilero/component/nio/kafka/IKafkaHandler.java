/*
 * Callback that receives each consumed record as an IKafkaResult and may throw SystemException.
 */
package kr.co.prilero.component.nio.kafka;

import java.io.Serializable;

import kr.co.prilero.core.exception.SystemException;

public interface IKafkaHandler extends Serializable {

	void invoke(IKafkaResult e) throws SystemException;
}
