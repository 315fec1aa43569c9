/*
 * Declares typed lookups of a preference value by its key name, one for each type: String,
 * boolean, double, float, int and long.
 */
package ro.evvono.dvt.ui.preferences;

public interface IPreferenceUtilsCommon
{

	public abstract String getString(String name);

	public abstract boolean getBoolean(String name);

	public abstract double getDouble(String name);

	public abstract float getFloat(String name);

	public abstract int getInt(String name);

	public abstract long getLong(String name);

}
