// Stand-in for the framework's DataRepository: creates IData, reading and writing JSON with Jackson.
package kr.co.prilero.core.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kr.co.prilero.core.exception.InvalidDataException;

public final class DataRepository
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static IData create()
	{
		return new JsonData();
	}

	/** JSON object text or a map; anything else is InvalidDataException. */
	public static IData create(Object value) throws InvalidDataException
	{
		if (value instanceof String)
		{
			Object parsed;
			try
			{
				parsed = MAPPER.readValue((String) value, Object.class);
			}
			catch (JsonProcessingException e)
			{
				throw new InvalidDataException("Invalid JSON : " + e.getOriginalMessage(), e);
			}
			if (!(parsed instanceof Map)) throw new InvalidDataException("Not a JSON object : " + value);
			return (IData) wrap(parsed);
		}
		if (value instanceof Map) return (IData) wrap(value);
		throw new InvalidDataException("Cannot create data from " + (value == null ? "null" : value.getClass().getName()));
	}

	/** Maps become IData and lists are walked, so nested objects read back as IData. */
	private static Object wrap(Object value)
	{
		if (value instanceof Map)
		{
			JsonData data = new JsonData();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			{
				data.set(String.valueOf(e.getKey()), wrap(e.getValue()));
			}
			return data;
		}
		if (value instanceof List)
		{
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) value)
			{
				list.add(wrap(o));
			}
			return list;
		}
		return value;
	}

	private static final class JsonData implements IData
	{
		private static final long serialVersionUID = 1L;

		private final LinkedHashMap<String, Object> _map = new LinkedHashMap<>();

		@Override
		public Object get(String key)
		{
			return _map.get(key);
		}

		@Override
		public String getString(String key)
		{
			Object v = _map.get(key);
			return v == null ? null : v.toString();
		}

		@Override
		public IData set(String key)
		{
			IData child = new JsonData();
			_map.put(key, child);
			return child;
		}

		@Override
		public void set(String key, Object value)
		{
			_map.put(key, value);
		}

		@Override
		public boolean containsKey(String key)
		{
			return _map.containsKey(key);
		}

		@Override
		public int size()
		{
			return _map.size();
		}

		@Override
		public DataTypes getType()
		{
			return DataTypes.JSON;
		}

		@JsonValue
		public Map<String, Object> toMap()
		{
			return _map;
		}

		@Override
		public String toString()
		{
			try
			{
				return MAPPER.writeValueAsString(_map);
			}
			catch (JsonProcessingException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
