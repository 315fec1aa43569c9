/*
 * A DataType built from another one that also carries a start and a stop offset. getBoundaries
 * hands out these offsets, and copy keeps them.
 */
package ro.evvono.vlogdt.model.reflection;

public class DataTypeWithOffsets extends DataType {

	private static final long serialVersionUID = 1L;
	private final int[] fOffsets = new int[2];

	public DataTypeWithOffsets(DataType dataType, int start, int stop) {
		init(dataType);
		fOffsets[0] = start;
		fOffsets[1] = stop;
	}

	@Override
	public DataType copy() {
		return new DataTypeWithOffsets(this, fOffsets[0], fOffsets[1]);
	}

	@Override
	public int[] getBoundaries() {
		// Returns the internal array, so any change a caller makes to it changes this object's
		// offsets.
		return fOffsets;
	}

}
