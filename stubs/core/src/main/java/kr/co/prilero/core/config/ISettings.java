// Stand-in for the framework's ISettings: loaded settings, iterable over their keys.
package kr.co.prilero.core.config;

public interface ISettings extends Iterable<String>
{
	Object get(String key);

	/** null when missing. */
	String getString(String key);

	/** 0 when missing. */
	int getInteger(String key);

	/** 0 when missing. */
	long getLong(String key);

	/** false when missing. */
	boolean getBoolean(String key);

	boolean contains(String key);
}
