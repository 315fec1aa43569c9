/*
 * Shared base for the override selection dialogs. It keeps the class-to-elements model, the
 * ordered class hierarchy and an initial search prefix, and supplies a tree content provider and a
 * label provider over them. A subclass's getSelectedElements fills model and parentsHierarchy,
 * then opens a dialog built with these providers. The content provider shows each hierarchy class
 * that has elements as a root, with its elements as children. The label provider reuses
 * THViewLabelProvider for icons and text, and shows the signature plus the comment as the tooltip.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.THViewLabelProvider;

/**
 * Generic code for the overriding process.
 * 
 */
public abstract class VlogOverrideDialog<T extends RfNamedElement> {

	/**
	 * Candidate elements per class; subclasses assign it before building the dialog.
	 */
	protected Map<RfClass, List<T>> model;
	/**
	 * Decides which classes become roots and in what order.
	 */
	protected List<RfClass> parentsHierarchy;
	protected String replacementPrefix;

	protected VlogOverrideDialog(String replacementPrefix){
		super();
		this.replacementPrefix = replacementPrefix;
	}

	/**
	 * get the label provider used to populate the TreeViewer
	 * @return ILabelProvider
	 */
	protected ILabelProvider getLabelProvider(){
		return new OverrideLabelProvider();
	}

	/**
	 * get the content provider used to populate the TreeViewer
	 * @return ITreeContentProvider
	 */
	protected ITreeContentProvider getContentProvider(){
		return new OverrideContentProvider();
	}

	/**
	 * Opens the selection dialog and returns the elements chosen by the user.
	 */
	public abstract List<T> getSelectedElements(Map<RfClass, List<T>> model, List<RfClass> parentsHierarchy);

	/**
	 * Content Provider for Override Specific Data
	 * Provides the classes of the hierarchy and the elements in each class
	 * 
	 */
	private class OverrideContentProvider implements ITreeContentProvider{

		/**
		 * Cache of the last input given to getElements. It starts empty, so getChildren, getParent
		 * and hasChildren find nothing before the first getElements call.
		 */
		HashMap<RfClass, ArrayList<T>> params = new HashMap<RfClass, ArrayList<T>>();

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		@Override
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement) {
			// Input that is not a HashMap yields null instead of roots, and leaves the cache
			// unchanged.
			if(!(inputElement instanceof HashMap)){
				return null;
			}
			HashMap<RfClass, ArrayList<T>> params = (HashMap<RfClass, ArrayList<T>>)inputElement;
			this.params = params;

			// Roots follow parentsHierarchy order and skip classes with a missing or empty list;
			// the LinkedHashSet drops a class listed twice. Example: hierarchy [A, B, C] with
			// A->[c1], B->[] and C absent gives roots [A].
			Set<RfClass> ret = new LinkedHashSet<RfClass>();
			if(parentsHierarchy != null && !parentsHierarchy.isEmpty()){
				for(int i = 0, nrOfParents = parentsHierarchy.size() ; i < nrOfParents; i++){
					if (params.get(parentsHierarchy.get(i)) != null && !params.get(parentsHierarchy.get(i)).isEmpty()) {
						ret.add(parentsHierarchy.get(i));
					}
				}
			}
			return ret.toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof RfClass) {
				RfClass parentRfClass = (RfClass) parentElement;
				if (params.containsKey(parentRfClass)) {
					ArrayList<T> elem = params.get(parentRfClass) ;
					if(elem != null && !elem.isEmpty()){
						return elem.toArray();
					}
				}
			}
			return new Object [0];
		}

		@Override
		public Object getParent(Object element) {
			// An element's parent is its enclosing scope, returned only when that scope is an
			// RfClass present in the cached input.
			if(!(element instanceof RfNamedElement)){
				return null;
			}
			RfNamedElement namedElem = ((RfNamedElement)element).getEnclosingScope();
			if(!(namedElem instanceof RfClass)){
				return null;
			}
			RfClass elementScopeClass = (RfClass)namedElem;
			if(params.containsKey(elementScopeClass)){
				return elementScopeClass;
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// True only when the element is a key with a non-empty list, which matches the roots
			// that getElements keeps.
			if(params.containsKey(element)){
				if(!params.get(element).isEmpty()){
					return true;
				}
			}
			return false;			
		}

	}
	/**
	 * Label Provider for Override Specific Data (Class Names and its Elements names)
	 * 
	 */
	private static class OverrideLabelProvider extends ColumnLabelProvider {

		private THViewLabelProvider membersViewLabelProvider = new THViewLabelProvider(false);

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) { return false; }

		@Override
		public void removeListener(ILabelProviderListener listener) {}

		@Override
		public Image getImage(Object element) {
			// Elements are wrapped in RfTreeElementWrapper so the members-view label provider can
			// render them.
			return membersViewLabelProvider.getImage(new RfTreeElementWrapper(element));
		}

		@Override
		public String getText(Object element) {
			if((element instanceof RfClass) || (element instanceof RfNamedElement)){
				return membersViewLabelProvider.getText(new RfTreeElementWrapper(element));
			}else{
				// Anything that is neither an RfClass nor an RfNamedElement is cast to String, so
				// such elements must be Strings.
				return (String) element;
			}
		}

		/**
		 * 
		 *signature of the element is displayed under the tooltip
		 */
		@Override
		public String getToolTipText(Object element) {
			// The signature is trimmed and its newlines removed so it stays on one line, then a
			// blank line separates it from the comment. For example, "void f();\n" becomes "void
			// f();" followed by two newlines and the comment. Other elements return null, meaning
			// no tooltip.
			if(element instanceof RfNamedElement){
			    return ((RfNamedElement) element).getSignature().trim().replace("\n", "") + "\n\n" 
			            + ((RfNamedElement) element).getComment();	
			}
			return null;


		}

	}

}
