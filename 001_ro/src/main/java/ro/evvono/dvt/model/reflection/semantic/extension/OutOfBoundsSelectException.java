/*
 * Range error for an out-of-bounds select, carrying the packed dimension text and the values that
 * fell outside it.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OutOfBoundsSelectException extends IllegalRangeException {
	private static final long serialVersionUID = 1L;

	private String[] outsideValues;
	private String packedDimension;

	public OutOfBoundsSelectException(IHidObject causeObject, String packedDimension, String... outsideValues) {
		super(causeObject);
		// Stores the varargs array as given; a call with no values gives an empty array.
		this.outsideValues = outsideValues;
		this.packedDimension = packedDimension;
	}

	public String[] getOutsideValues() {
		return outsideValues;
	}

	public String getPackedDimension() {
		return packedDimension;
	}
}
