package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A preference store laid over a parent store for the keys a preference page edits: the page reads
 * and changes the overlay, and only {@link #propagate()} writes the changes to the parent. While
 * started, changes made to the parent show in the overlay.
 */
public class OverlayPreferenceStore implements IPreferenceStore
{
	public static final String BOOLEAN = "boolean";
	public static final String DOUBLE = "double";
	public static final String FLOAT = "float";
	public static final String INT = "int";
	public static final String LONG = "long";
	public static final String STRING = "String";
	/** A preprocessor highlighting setting, kept as a string like the colors. */
	public static final String PREPROC = "preproc";

	/** A key of the overlay and the type of its value. */
	public static class OverlayKey
	{
		final String type;
		final String key;

		public OverlayKey(String type, String key)
		{
			this.type = type;
			this.key = key;
		}
	}

	private final IPreferenceStore parent;
	/**
	 * In memory only, with no file: nothing reaches the parent except through propagate.
	 */
	private final IPreferenceStore store = new PreferenceStore();
	private final OverlayKey[] keys;
	private final IPropertyChangeListener parentListener = this::parentChanged;
	private boolean loaded;

	public OverlayPreferenceStore(IPreferenceStore parent, OverlayKey[] overlayKeys)
	{
		this.parent = parent;
		// A null key array gives an overlay with no keys, in which every setter does nothing.
		this.keys = overlayKeys == null ? new OverlayKey[0] : overlayKeys;
	}

	private OverlayKey findKey(String key)
	{
		for (OverlayKey k : keys)
		{
			if (k.key.equals(key))
			{
				return k;
			}
		}
		return null;
	}

	private void parentChanged(PropertyChangeEvent event)
	{
		OverlayKey key = findKey(event.getProperty());
		if (key != null)
		{
			// Only the value is copied, so a change in the parent overwrites an edit of the same
			// key that is not yet propagated.
			copy(key, parent, store, false);
		}
	}

	/** Copies a key's value (and, when asked, its default) from one store to the other. */
	private static void copy(OverlayKey key, IPreferenceStore from, IPreferenceStore to, boolean withDefault)
	{
		// A null type throws NullPointerException; STRING, PREPROC and any unknown type are copied
		// as strings.
		switch (key.type)
		{
			case BOOLEAN:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultBoolean(key.key));
				}
				to.setValue(key.key, from.getBoolean(key.key));
				break;
			case DOUBLE:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultDouble(key.key));
				}
				to.setValue(key.key, from.getDouble(key.key));
				break;
			case FLOAT:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultFloat(key.key));
				}
				to.setValue(key.key, from.getFloat(key.key));
				break;
			case INT:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultInt(key.key));
				}
				to.setValue(key.key, from.getInt(key.key));
				break;
			case LONG:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultLong(key.key));
				}
				to.setValue(key.key, from.getLong(key.key));
				break;
			default:
				if (withDefault)
				{
					to.setDefault(key.key, from.getDefaultString(key.key));
				}
				to.setValue(key.key, from.getString(key.key));
				break;
		}
	}

	/** Writes the overlay's values of all keys to the parent store. */
	public void propagate()
	{
		for (OverlayKey key : keys)
		{
			// Every key is written, changed or not; while started, the parent's change events come
			// back through parentChanged with the same values.
			copy(key, store, parent, false);
		}
	}

	/** Reads the values and defaults of all keys from the parent store. */
	public void load()
	{
		for (OverlayKey key : keys)
		{
			// Defaults are copied too, unlike in parentChanged, so loadDefaults and isDefault
			// follow the parent's defaults.
			copy(key, parent, store, true);
		}
		loaded = true;
	}

	/** Sets all keys of the overlay to their defaults. */
	public void loadDefaults()
	{
		for (OverlayKey key : keys)
		{
			// Only the overlay changes; the parent keeps its values until propagate.
			store.setToDefault(key.key);
		}
	}

	/** Starts following the changes of the parent store. */
	public void start()
	{
		// Each start needs a stop, or the parent keeps this overlay's listener registered.
		parent.addPropertyChangeListener(parentListener);
	}

	public void stop()
	{
		parent.removePropertyChangeListener(parentListener);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener)
	{
		// Listeners hear the overlay's changes, including those copied from the parent while
		// started, but not the parent's own events.
		store.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener)
	{
		store.removePropertyChangeListener(listener);
	}

	@Override
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue)
	{
		store.firePropertyChangeEvent(name, oldValue, newValue);
	}

	@Override
	public boolean contains(String name)
	{
		return store.contains(name);
	}

	/**
	 * Getters are not filtered by key: an unknown key gives the in-memory store's answer, such as
	 * false, 0 or "".
	 */
	@Override
	public boolean getBoolean(String name)
	{
		return store.getBoolean(name);
	}

	@Override
	public boolean getDefaultBoolean(String name)
	{
		return store.getDefaultBoolean(name);
	}

	@Override
	public double getDefaultDouble(String name)
	{
		return store.getDefaultDouble(name);
	}

	@Override
	public float getDefaultFloat(String name)
	{
		return store.getDefaultFloat(name);
	}

	@Override
	public int getDefaultInt(String name)
	{
		return store.getDefaultInt(name);
	}

	@Override
	public long getDefaultLong(String name)
	{
		return store.getDefaultLong(name);
	}

	@Override
	public String getDefaultString(String name)
	{
		return store.getDefaultString(name);
	}

	@Override
	public double getDouble(String name)
	{
		return store.getDouble(name);
	}

	@Override
	public float getFloat(String name)
	{
		return store.getFloat(name);
	}

	@Override
	public int getInt(String name)
	{
		return store.getInt(name);
	}

	@Override
	public long getLong(String name)
	{
		return store.getLong(name);
	}

	@Override
	public String getString(String name)
	{
		return store.getString(name);
	}

	@Override
	public boolean isDefault(String name)
	{
		return store.isDefault(name);
	}

	@Override
	public boolean needsSaving()
	{
		// True after changes made in the overlay; it says nothing about the parent.
		return store.needsSaving();
	}

	@Override
	public void putValue(String name, String value)
	{
		// A key outside the overlay is ignored here and in every setValue and setDefault.
		if (findKey(name) != null)
		{
			store.putValue(name, value);
		}
	}

	@Override
	public void setDefault(String name, double value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, float value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, int value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, long value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, String value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, boolean value)
	{
		if (findKey(name) != null)
		{
			store.setDefault(name, value);
		}
	}

	@Override
	public void setToDefault(String name)
	{
		// Not filtered by key, unlike the setters; for an unknown key the in-memory store has
		// nothing to reset.
		store.setToDefault(name);
	}

	@Override
	public void setValue(String name, double value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}

	@Override
	public void setValue(String name, float value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}

	@Override
	public void setValue(String name, int value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}

	@Override
	public void setValue(String name, long value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}

	@Override
	public void setValue(String name, String value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}

	@Override
	public void setValue(String name, boolean value)
	{
		if (findKey(name) != null)
		{
			store.setValue(name, value);
		}
	}
}
