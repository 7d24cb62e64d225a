// Stand-in for the framework's Configuration: a key/value holder handed to components.
package kr.co.prilero.core.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration
{
	private final Map<String, Object> _values = new LinkedHashMap<>();

	public void set(String key, Object value)
	{
		_values.put(key, value);
	}

	public Object get(String key)
	{
		return _values.get(key);
	}

	public Object remove(String key)
	{
		return _values.remove(key);
	}

	public int size()
	{
		return _values.size();
	}

	public Map<String, Object> toMap()
	{
		return new LinkedHashMap<>(_values);
	}

	public String getString(String key)
	{
		Object v = _values.get(key);
		return v == null ? null : v.toString();
	}

	/** 0 when missing. */
	public int getInteger(String key)
	{
		Object v = _values.get(key);
		if (v == null) return 0;
		if (v instanceof Number) return ((Number) v).intValue();
		return Integer.parseInt(v.toString().trim());
	}
}
