package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Provides bounds for occurrences inside hids
 *
 */
public class HidOccurrenceBounds {

	/**
	 * Offset of the opening boundary
	 */
	public int openBoundary = -1;
	
	/**
	 * Offset of the closing boundary
	 */
	public int closeBoundary = -1;

	/**
	 * Virtual offset of the opening boundary
	 */
	public int openVirtualBoundary = -1;
	
	/**
	 * Virtual offset of the closing boundary
	 */
	public int closeVirtualBoundary = -1;

	/**
	 * Keeps default bounds at -1
	 */
	public HidOccurrenceBounds() {
	}
	
	/**
	 * Stores the provided bounds
	 * 
	 * @param open
	 * @param openVirtual
	 * @param close
	 * @param closeVirtual
	 */
	public HidOccurrenceBounds(int open, int openVirtual, int close, int closeVirtual) {
		openBoundary = open;
		openVirtualBoundary = openVirtual;
		closeBoundary = close;
		closeVirtualBoundary = closeVirtual;
	}

	/**
	 * Check its an inner boundary of this instance
	 * 
	 * @param tupleOffset
	 * @param virtualOffset
	 * @return true it the point is an inner offset
	 */
	public boolean contains(int tupleOffset, int virtualOffset) {
		// When both bounds sit at the same offset, only virtual offsets decide, and both ends are
		// excluded. For example, open 5/2 and close 5/8 contain 5/3 but not 5/2.
		if (tupleOffset == openBoundary && tupleOffset == closeBoundary) {
			return (openVirtualBoundary < virtualOffset && closeVirtualBoundary > virtualOffset);
		} else if (openBoundary <= tupleOffset && closeBoundary >= tupleOffset) {
			return true;
		}
		return false;
	}
}
