/*
 * Stores a start name and an end name, visible only inside this package.
 */
package ro.evvono.edt.base.model.reflection;

public class Range {
	
	String startName;
	String endName;
	
	public Range(String start, String end) {
		this.startName=start;
		this.endName=end;
	}
}
