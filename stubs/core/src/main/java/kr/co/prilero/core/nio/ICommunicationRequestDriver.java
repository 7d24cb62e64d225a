// Stand-in for the framework's ICommunicationRequestDriver: a client component sending data.
package kr.co.prilero.core.nio;

import java.io.Serializable;

import kr.co.prilero.core.config.Configuration;
import kr.co.prilero.core.control.IComponentBean;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.nio.exception.NIOException;

public interface ICommunicationRequestDriver extends IComponentBean<Configuration>, Serializable
{
	IData request(IData value) throws NIOException;

	IData request(String value) throws NIOException;
}
