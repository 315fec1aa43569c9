package ro.evvono.dvt.model.cindex;

/**
 * A C array type; the size is not kept.
 */
public interface ICArrayType extends ICType {

	/**
	 * No length is kept, so int[3] and int[5] both give int here.
	 */
	ICType getElementType();
}
