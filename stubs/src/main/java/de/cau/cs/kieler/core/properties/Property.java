package de.cau.cs.kieler.core.properties;

/**
 * Stand-in for the old KIELER layout property (not served from Maven Central): a named key with a default value.
 */
public class Property<T> implements IProperty<T>
{
	private final String id;
	private final T defaultValue;

	public Property(String id)
	{
		this(id, null);
	}

	public Property(String id, T defaultValue)
	{
		this.id = id;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public T getDefault()
	{
		return defaultValue;
	}

	@Override
	public String toString()
	{
		return id;
	}
}
