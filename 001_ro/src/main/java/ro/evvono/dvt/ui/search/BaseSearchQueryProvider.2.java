package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.TextSearchQueryProvider;
import org.eclipse.ui.IWorkingSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Search query provider.
 *
 */
public abstract class BaseSearchQueryProvider extends TextSearchQueryProvider {

	/**
	 * Used when an element reports no kind name.
	 */
	private static final String DEFAULT_KIND_LABEL = "Element";
	
	/**
	 * Default name for this type of elements.
	 */
	protected abstract String getDefaultElementName();
	
	/**
	 * Pretty print kind of selected element.
	 */
	protected String getElementKindLabel(IRfNamedElement element) {
		// Search-query elements and a missing element both use the subclass default name rather
		// than a kind name.
		if(element == null || element instanceof ISearchQueryElement) {
			return getDefaultElementName();
		}
		
		String kind = element.getKindName();
		if(kind == null || kind.isEmpty()) {
			return DEFAULT_KIND_LABEL;
		} else { 
			// Upper-cases only the first letter, so "class" becomes "Class" and "myType" becomes
			// "MyType".
			return kind.substring(0, 1).toUpperCase() + kind.substring(1);
		}		
		
	}	

	/** 
	 * Choose project for element.
	 */
	protected IProject getProjectFor(
			IRfNamedElement element, 
			TextSearchInput input) {
		
		// Order of choice: a project set on the search page, then a scope made of exactly one
		// project for query elements, then the element's own project, and last the project
		// selected in the GUI. Any exception is logged and gives null.
		try {
			if (input instanceof TextSearchPageInput) {
				if( ((TextSearchPageInput) input).getProject() != null) {
					return ((TextSearchPageInput) input).getProject(); 
				}
			}
			
			if(element == null) {
				return null;
			}
			
			if(element instanceof ISearchQueryElement) {
				// Only a scope with a single root that is a project counts; a scope with several
				// roots gives null.
				if(input != null && input.getScope() != null && input.getScope().getRoots() != null &&
						input.getScope().getRoots().length == 1 &&
						input.getScope().getRoots()[0] instanceof IProject) {
					return (IProject)input.getScope().getRoots()[0];
					
				}
				return null;
			} else {

				IRfSingleLangProject rfProject = element.getRfProject();
				if(rfProject != null) {
					return rfProject.getProject();
				} else {
					return RfGUIReferencesUtils.getSelectedProject();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public ISearchQuery createQuery(String textPattern) {
		// All plain-text query creators return null, so only the element-based queries of
		// subclasses produce a search.
		return null;
	}

	@Override
	public ISearchQuery createQuery(String textPattern, IResource[] resources) {
		return null;
	}

	@Override
	public ISearchQuery createQuery(String textPattern, IWorkingSet[] workingSets) {
		return null;
	}

}
