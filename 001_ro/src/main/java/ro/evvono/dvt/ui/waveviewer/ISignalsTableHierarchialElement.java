/*
 * Lets a table element read, set and leave its expandable parent and copy state from it.
 * getHierarchicalPrefix recurses up through hierarchical parents, appending each struct-signal
 * parent's display name and a dot, so two nested structs give "outer.inner.".
 */
package ro.evvono.dvt.ui.waveviewer;

public interface ISignalsTableHierarchialElement {
	public ISignalsTableExpandableElement getParentElement();

	public void setParentElement(ISignalsTableExpandableElement parentElement);

	public boolean removeFromParent();

	public boolean canRemove();

	public void syncWithParent();

	public default String getHierarchicalPrefix() {
		String res = "";
		ISignalsTableExpandableElement parent = getParentElement();
		if (parent instanceof ISignalsTableHierarchialElement) {
			ISignalsTableHierarchialElement hierParent = (ISignalsTableHierarchialElement) parent;
			return hierParent.getHierarchicalPrefix()
					+ ((parent instanceof WSignalsTableStructSignal)
							? ((WSignalsTableStructSignal) parent).getDisplayName() + "."
							: "");
		}
		return res;
	}
}
