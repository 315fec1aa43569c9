package ro.evvono.edt.base.model.reflection;

/**
 * Both bounds are kept as raw text and are not parsed.
 */
public class Range {
	
	String start;
	String end;
	
	public Range(String start, String end) {
		this.start=start;
		this.end=end;
	}
}
