/*
 * Root container named "design"; copy yields a fresh root without any children.
 */
package ro.evvono.dvt.diagrams.ch.model;

public class CHDesign extends CHContainer {

	public CHDesign() {
		super("design", "design", null, null, null, null);
	}
	
	public CHDesign copy() {
		return new CHDesign();
	}
	
}
