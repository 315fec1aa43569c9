/*
 * Ties the category-sort action to a tree viewer. Turning it on installs a sorter that orders
 * entries by kind and then by source start line; turning it off removes the sorter. When the
 * action is built, it is disabled if lexical sorting is stored as on, and only otherwise is the
 * stored category state applied to the viewer.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

public class ViewCategorySortingAction extends CategorySortingAction {
	private TreeViewer fTreeViewer;
	private PSSCategorySorter fSorter;

	public ViewCategorySortingAction(TreeViewer treeViewer) {
		super();
		this.fTreeViewer = treeViewer;
		this.fSorter = new PSSCategorySorter();

		// While lexical sort is on, the viewer's sorter and this action's checked state are left
		// as they are.
		boolean sorting_checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort");
		setEnabled(!sorting_checked);

		if (!sorting_checked) {
			sorting_checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort");
			this.valueChanged(sorting_checked);
		}

	}

	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// Passing null returns the viewer to unsorted order, and the same sorter instance is
		// reused each time sorting is switched on.
		fTreeViewer.setSorter(on ? this.fSorter : null);
	}

	private static class PSSCategorySorter extends ViewerSorter {
		/**
		 * Definitions are ranked by the element they name. Non-wrappers and unlisted kinds get
		 * 100, which puts them after every listed kind.
		 */
		public int category(Object obj) {
			if (obj instanceof RfTreeElementWrapper) {
				Object elem = ((RfTreeElementWrapper) obj).getRfElement();
				if (elem instanceof RfDefElement) {
					elem = ((RfDefElement) elem).getNamedElement_2();
				}
				if (elem instanceof RfPackage) {
					return 0;
				} else { if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.COMPONENT) {
					return 1;
				} else { if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTION) {
					return 2;
				} else if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTION_ABSTRACT) {
					return 2;
				} else if (elem instanceof RfStruct) {
					return 3;
				} else if (elem instanceof RfTypeAlias) {
					return 4;
				} else if (elem instanceof RfEnumType) {
					return 5;
				} else if (elem instanceof RfCovergroup) {
					return 6;
				} else if (elem instanceof RfField) {
					return 7;
				}
				else if (elem instanceof RfEnumItem) {
					return 8;
				}
				else if (elem instanceof RfEnumItem) {
					return 9;
				} else if (elem instanceof RfMethod) {
					return 10;
				} else if (elem instanceof RfBlock) {
					return 11;
				}
				else {
					return 100;
				}}}
			}
			return 100;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			Object o1 = ((RfTreeElementWrapper) e1).getRfElement();
			Object o2 = ((RfTreeElementWrapper) e2).getRfElement();

			if (o1 instanceof RfDefElement && o2 instanceof RfDefElement) {
				int cat1 = category(e1);
				int cat2 = category(e2);

				if (cat1 != cat2) {
					return cat1 - cat2;
				}

				RfDefElement defElem1 = (RfDefElement) ((RfTreeElementWrapper) e1).getRfElement();
				RfDefElement defElem2 = (RfDefElement) ((RfTreeElementWrapper) e2).getRfElement();

				int line1 = defElem1.getStartLine();
				int line2 = defElem2.getStartLine();

				if (line1 == line2) {
					return 0;
				} else { if (line1 > line2) {
					return 1;
				} else {
					return -1;
				}}
			}

			return 0;
		}
	}
}
