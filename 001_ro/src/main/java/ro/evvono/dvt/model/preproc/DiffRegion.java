package ro.evvono.dvt.model.preproc;

/**
 * A changed region of the previous document, found by a diff algorithm: the text from start to
 * end moved by shift characters (negative for removed text, positive for inserted text).
 */
public class DiffRegion {

	private final int start;
	private final int end;
	private final int shift;

	public DiffRegion(int start, int end, int shift) {
		this.start = start;
		this.end = end;
		this.shift = shift;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getShift() {
		return shift;
	}

	@Override
	public String toString() {
		// Debug form, e.g. "[10, 15] shift -5".
		return "[" + start + ", " + end + "] shift " + shift;
	}
}
