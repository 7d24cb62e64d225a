// Stand-in for the framework's IMessage: data received through a session.
package kr.co.prilero.core.nio;

import java.io.Serializable;

import kr.co.prilero.core.dto.DataTypes;
import kr.co.prilero.core.dto.IData;
import kr.co.prilero.core.dto.IParameter;

public interface IMessage extends Serializable
{
	DataTypes getType();

	IData get();

	IParameter getParameter();

	<T> T getSession();

	String getKey();

	IData create();

	void close() throws Throwable;

	void set(IData data);
}
