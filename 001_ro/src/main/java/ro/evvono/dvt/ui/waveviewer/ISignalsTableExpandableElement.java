package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * An interface signaling that an element in the signals table has children.
 */
public interface ISignalsTableExpandableElement {
	public TreeSet<WSignalsTableElement> getChildren();

	/**
	 * Calculates the hierarchy list that is flattened
	 *
	 * @return the list of table elements
	 */
	public default List<WSignalsTableElement> flattenElements() {
		// Walks the tree depth-first in pre-order: each child comes right before its own
		// descendants. The result order follows each TreeSet's comparator, and it recurses without
		// limit on nesting depth.
		TreeSet<WSignalsTableElement> children = getChildren();
		List<WSignalsTableElement> flattenedList = new ArrayList<>();

		for (WSignalsTableElement child : children) {
			flattenedList.add(child);
			if (child instanceof ISignalsTableExpandableElement) {
				flattenedList.addAll(((ISignalsTableExpandableElement) child).flattenElements());
			}
		}

		return flattenedList;
	}
}
