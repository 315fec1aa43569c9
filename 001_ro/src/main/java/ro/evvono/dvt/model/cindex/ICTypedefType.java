package ro.evvono.dvt.model.cindex;

/**
 * A C typedef, wrapping the type it names.
 */
public interface ICTypedefType extends ICType {

	/**
	 * May itself be a typedef; unwrap repeatedly to reach the final type.
	 */
	ICType getUnderlyingType();
}
