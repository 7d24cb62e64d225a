// Stand-in for the framework's IParameter: named values, iterable over the names.
package kr.co.prilero.core.dto;

public interface IParameter extends Iterable<String>
{
	void set(String key, Object value);

	String getString(String key);

	/** 0 when missing. */
	int getInteger(String key);

	boolean containsKey(String key);

	/** The key holds a non-empty value. */
	boolean containsValue(String key);

	int size();

	void clear();
}
