/*
 * Gathers the ancestor hids of every hid whose occurrence falls in the selection, in visiting
 * order. An ancestor is skipped when an already collected hid refers to the same non-null element.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

public class CollectHidsFromSelectionVisitor extends RfHidVisitor {
	/**
	 * LinkedHashSet keeps insertion order and drops the same hid added twice.
	 */
	private Set<IHid> hids = new LinkedHashSet<IHid>();
	private int selectionStart;
	private int selectionEnd;

	public CollectHidsFromSelectionVisitor(int selectionStart, int selectionEnd) {
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
	}

	/**
	 * Always returns true, whether or not the hid was collected.
	 */
	public boolean collectHid(RfHid hid) {
		if (DVTQuickFixUtil.isOccurrenceInRange(hid, selectionStart, selectionEnd)) {
			IHid ancestor = hid.getAncestorHid();

			// add the ancestor only if no collected hid refers to the same element
			boolean found = false;
			// Linear scan over the collected ancestors, so each check costs one pass over the set.
			for (IHid aHid : hids) {
				if (aHid.getElement() != null
						&& aHid.getElement().equals(ancestor.getElement())) {
					found = true;
					break;
				}
			}
			if (!found) {
				hids.add(ancestor);
			}
		}
		return true;
	}

	public Set<IHid> getHids() {
		return hids;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono
	 * .dvt.model.reflection.semantic.extension.IHidObject)
	 */
	@Override
	public boolean visit(IHidObject hidObject) {
		return collectHid((RfHid) hidObject);
	}

}
