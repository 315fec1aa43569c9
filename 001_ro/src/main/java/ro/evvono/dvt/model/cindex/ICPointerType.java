package ro.evvono.dvt.model.cindex;

/**
 * A C pointer type.
 */
public interface ICPointerType extends ICType {

	/**
	 * For char**, this is the char* type; follow it again for deeper levels.
	 */
	ICType getPointedToType();
}
