/*
 * Groups table rows under one label as an expandable element. A null children set is replaced by
 * an empty BY_INDEX set, while a given set is used as is with its own order; the copy constructor
 * fills a new BY_INDEX set with the factory's copy of each child.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableGroup extends WSignalsTableElement implements ISignalsTableExpandableElement {
	private TreeSet<WSignalsTableElement> children;

	public WSignalsTableGroup(int i, String l, TreePath tp, TreeSet<WSignalsTableElement> children) {
		super(i, l, tp);
		if (children == null) {
			this.children = new TreeSet<>(BY_INDEX);
		} else {
			this.children = children;
		}
	}

	public WSignalsTableGroup(WSignalsTableGroup g) {
		super(g.index, g.label, g.treePath);
		setColor(g.getColor());
		this.children = new TreeSet<>(BY_INDEX);
		for (WSignalsTableElement e : g.children) {
			this.children.add(WSignalsTableElementsFactory.INSTANCE.createCopyOf(e));
		}
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildren() {
		return children;
	}

}
