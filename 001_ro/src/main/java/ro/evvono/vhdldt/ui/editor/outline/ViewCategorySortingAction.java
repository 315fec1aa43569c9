/*
 * Category sort toggle bound to a TreeViewer. When on, it installs a sorter that ranks outline
 * definitions by element kind and orders equal ranks by source start line. When off, it removes
 * the sorter. The constructor reads both sort preferences to choose its starting state.
 */
package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfPropertySequence;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;

public class ViewCategorySortingAction extends CategorySortingAction {

	private TreeViewer fTreeViewer;
	private VhdlCategorySorter fSorter;

	public ViewCategorySortingAction(TreeViewer treeViewer) {
		super();
		this.fTreeViewer = treeViewer;
		fSorter = new VhdlCategorySorter();
		// Lexical sort takes precedence: if it is already on, this action starts disabled and
		// leaves the viewer's sorter untouched.
		boolean disabled = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
		setEnabled(!disabled);
		if(!disabled) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
			valueChanged(checked);
		}
	}
	
	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// A null sorter turns sorting off, so the viewer shows elements in content-provider order.
		fTreeViewer.setSorter(on ? fSorter : null);
	}

	private static class VhdlCategorySorter extends ViewerSorter{
		
		/**
		 * An hierarchy of some VHDL elements
		 */
		public int category(Object obj) { 
			if(obj instanceof RfTreeElementWrapper) { 
				Object elem = ((RfTreeElementWrapper)obj).getRfElement(); 
				
				// Definitions are ranked by the element returned from getNamedElement.
				if(elem instanceof RfDefElement) {
					// A definition is ranked by the element it names; for example, a definition
					// naming an input RfPort gets 0.
					elem = ((RfDefElement)elem).getNamedElement();
				}

				// design units on top
				if(elem instanceof RfEntity) {
					return 0;
				}
				if(elem instanceof RfArchitecture) {
					return 1;
				}
				if(elem instanceof RfPackage) {
					return 2;
				}
				if(elem instanceof RfPackageBody) {
					return 3;
				}
				// entity level
				if (elem instanceof RfPort) {
					RfPort port = (RfPort)elem;
					// Port predicates are tried in this order, so if several hold, the first match
					// decides the rank.
					if(port.isInput()) return 0;
					if(port.isInout()) return 1;
					if(port.isBuffer()) return 2;
					if(port.isLinkage()) return 3;
					if(port.isOutput()) return 4;
					return 5;
				}
				if( elem instanceof RfVariable) {
					return 6;
				}
				if (elem instanceof RfFunction) {
					if(((RfFunction)elem).isTask()) return 7;
					return 8;
				}
				if( elem instanceof RfBlock) {
					return 9;
				}
				// architecture level
				if (elem instanceof RfProcess) {
					return 10;
				}
				if (elem instanceof RfComponent) {
					return 11;
				}
				if (elem instanceof RfInstance) {
					return 12;
				}
				if (elem instanceof RfPropertySequence) {
					return 13;
				}
				if (elem instanceof RfVUnit) {
					return 14;
				}
			}
			// Unrecognised kinds and non-wrapper objects rank 100 and sort after every listed
			// kind.
			return 100; 
		}

		public int compare(Viewer viewer, Object e1, Object e2){ 
			// Only pairs whose wrapped elements are both definitions are reordered; any other pair
			// compares equal.
			if (((RfTreeElementWrapper)e1).getRfElement() instanceof RfDefElement && 
					((RfTreeElementWrapper)e2).getRfElement() instanceof RfDefElement) {

				int cat1 = category(e1); 
				int cat2 = category(e2); 

				if (cat1 != cat2) {
					// Ranks lie between 0 and 100, so the difference cannot overflow; a process
					// (10) against a component (11) gives -1, putting the process first.
					return cat1 - cat2; 
				}
				else{
					// On equal rank, the definition starting on the earlier source line sorts
					// first.
					int l1 = ((RfDefElement)((RfTreeElementWrapper)e1).getRfElement()).getStartLine();
					int l2 = ((RfDefElement)((RfTreeElementWrapper)e2).getRfElement()).getStartLine();

					if(l1 == l2) return 0;
					if(l1 > l2) return 1;
					return -1;
				}
			}
			return 0;
		}
	}
}
