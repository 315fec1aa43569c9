package ro.evvono.dvt.model.cindex;

/**
 * One field of a C struct.
 */
public interface ICStructField {

	String getName();

	/**
	 * May be any ICType, including another struct, a pointer or a typedef.
	 */
	ICType getType();
}
