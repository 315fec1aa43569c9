package de.cau.cs.kieler.core.properties;

import java.util.Map;

/**
 * Stand-in for the old KIELER property holder (not served from Maven Central).
 */
public interface IPropertyHolder
{
	<T> void setProperty(IProperty<? super T> property, T value);

	<T> T getProperty(IProperty<T> property);

	Map<IProperty<?>, Object> getAllProperties();
}
