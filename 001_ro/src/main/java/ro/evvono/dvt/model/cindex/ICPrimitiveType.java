package ro.evvono.dvt.model.cindex;

/**
 * A C basic type; signedness is kept apart from the kind.
 */
public interface ICPrimitiveType extends ICType {

	enum PrimitiveKind {
		eVoid, eFloat, eDouble, eShort, eInt, eLong, eChar, eBoolean, eUnknown
	}

	PrimitiveKind getKind();

	/**
	 * Kept apart from the kind: unsigned int is kind eInt with this true.
	 */
	boolean isUnsigned();
}
