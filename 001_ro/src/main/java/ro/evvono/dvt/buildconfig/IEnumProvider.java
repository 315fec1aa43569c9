package ro.evvono.dvt.buildconfig;

/**
 * Interface for enums containing values for build config. 
 *
 */
public interface IEnumProvider {

	/**
	 * Gives the enum class whose constants are the allowed values.
	 */
	public Class<?> getEnumClass();
}
