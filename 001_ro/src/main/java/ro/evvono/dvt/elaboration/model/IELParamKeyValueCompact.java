package ro.evvono.dvt.elaboration.model;

/**
 * Compact parameter value holder, compared by value. zeroExt selects zero extension in the
 * comparison.
 */
public interface IELParamKeyValueCompact
{
	Object[] getValues();
	
	/**
	 * @param value value to compare
	 */
	boolean matches(Object value, boolean zeroExt);
}
