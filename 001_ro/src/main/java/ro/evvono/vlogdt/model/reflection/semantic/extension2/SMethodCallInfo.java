/*
 * Plain mutable holder that pairs a Hid with a list of field elements and a node position.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

public class SMethodCallInfo {
	public Hid hid;
	public List<? extends IRfFieldElement> fields;
	/** The position (index) of the node */
	public int position;

	public SMethodCallInfo(Hid hid, int position, List<? extends IRfFieldElement> fields) {
		this.hid = hid;
		this.fields = fields;
		this.position = position;
	}

    /**
     * This is not set by the constructor, so it starts at 0 and is separate from position.
     */
    public int index;
}
