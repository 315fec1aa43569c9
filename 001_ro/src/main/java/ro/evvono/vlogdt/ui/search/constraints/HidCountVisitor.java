/*
 * Counts the hid objects passed to visit; nothing resets the total, so reusing one instance adds
 * to earlier counts.
 */
package ro.evvono.vlogdt.ui.search.constraints;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

public class HidCountVisitor extends RfHidVisitor {
	
	/**
	 * Starts at zero, so an unvisited counter reports zero.
	 */
	private int noHids = 0;
	
	@Override
	public boolean visit(IHidObject hidObject) {
		noHids++;
		return true;
	}
	
	public int getNoHids() {
		return noHids;
	}
}
