package de.cau.cs.kieler.core.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the old KIELER map-based property holder (not served from Maven Central). A property never set
 * answers its default value.
 */
public class MapPropertyHolder implements IPropertyHolder
{
	private final Map<IProperty<?>, Object> properties = new LinkedHashMap<>();

	@Override
	public <T> void setProperty(IProperty<? super T> property, T value)
	{
		if (value == null)
		{
			properties.remove(property);
		}
		else
		{
			properties.put(property, value);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IProperty<T> property)
	{
		Object value = properties.get(property);
		return value != null ? (T) value : property.getDefault();
	}

	@Override
	public Map<IProperty<?>, Object> getAllProperties()
	{
		return properties;
	}
}
