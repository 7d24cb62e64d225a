// Stand-in for the framework's Parameter: named values kept in insertion order.
package kr.co.prilero.core.dto;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Parameter implements IParameter
{
	private final Map<String, Object> _values = new LinkedHashMap<>();

	@Override
	public void set(String key, Object value)
	{
		_values.put(key, value);
	}

	@Override
	public String getString(String key)
	{
		Object v = _values.get(key);
		return v == null ? null : v.toString();
	}

	@Override
	public int getInteger(String key)
	{
		Object v = _values.get(key);
		if (v == null) return 0;
		if (v instanceof Number) return ((Number) v).intValue();
		String s = v.toString().trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	@Override
	public boolean containsKey(String key)
	{
		return _values.containsKey(key);
	}

	@Override
	public boolean containsValue(String key)
	{
		Object v = _values.get(key);
		return v != null && !v.toString().isEmpty();
	}

	@Override
	public int size()
	{
		return _values.size();
	}

	@Override
	public void clear()
	{
		_values.clear();
	}

	@Override
	public Iterator<String> iterator()
	{
		return _values.keySet().iterator();
	}
}
