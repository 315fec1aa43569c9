package de.cau.cs.kieler.core.properties;

/**
 * Stand-in for the old KIELER layout property key (not served from Maven Central): an id with a default value.
 */
public interface IProperty<T>
{
	String getId();

	T getDefault();
}
