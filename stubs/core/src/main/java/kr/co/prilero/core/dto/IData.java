// Stand-in for the framework's IData: a JSON object; nested objects come back as IData.
package kr.co.prilero.core.dto;

import java.io.Serializable;

public interface IData extends Serializable
{
	Object get(String key);

	String getString(String key);

	/** Creates, stores and returns an empty child object under the key. */
	IData set(String key);

	void set(String key, Object value);

	boolean containsKey(String key);

	int size();

	DataTypes getType();
}
