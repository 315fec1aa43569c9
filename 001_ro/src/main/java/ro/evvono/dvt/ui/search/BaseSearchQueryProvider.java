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
 * Base SearchQueryProvider definition.
 *
 */
public abstract class BaseSearchQueryProvider extends TextSearchQueryProvider {
	private static final String defaultElementName = "Element";
	
	/**
	 * A label for the element kind. <br/>
	 * Try to get from the IRfNamedElement the kind it represents. Otherwise 
	 * just use the default string.
	 *
	 * @param element the element for which to get a kind
	 *
	 * @return the requested label  
	 */
	protected String getKindLabel(  IRfNamedElement element ){
		String label = null; 
		// Generic query elements and null use the subclass default label, not a kind name.
		if (element==null || element instanceof ISearchQueryElement ){
			return getDefaultLabel(); 
		} else {
			 label = element.getKindName(); 
		} 
		
		if (label!=null && !label.isEmpty())
			// set first letter from upper case
			return  label.substring(0, 1).toUpperCase()+label.substring(1);
		else 
			return defaultElementName;
	}

	/**
	 * Retrieves the project valid for the search
	 * 
	 * @param element
	 *            the element for search
	 * @param input
	 *            the context input for search
	 * 
	 * @return project valid for search
	 */
	protected IProject resolveProject(IRfNamedElement element, TextSearchQueryProvider.TextSearchInput input)
	{
		try
		{
			IProject database = null;

			// A project chosen on the search page takes precedence over the element's project.
			if (input instanceof TextSearchPageInput)
			{
				if (((TextSearchPageInput) input).getProject() != null)
					return ((TextSearchPageInput) input).getProject();
			}

			if (element == null)
				return null;

			if (element instanceof ISearchQueryElement)
			{
				// A generic query element gets a project only when the scope has exactly one root
				// and that root is a project.
				if (input != null && input.getScope() != null && input.getScope().getRoots() != null)
					if (input.getScope().getRoots().length == 1)
						if (input.getScope().getRoots()[0] instanceof IProject)
							return (IProject) input.getScope().getRoots()[0];
				return null;
			}

			IRfSingleLangProject rfProject = element.getRfProject();
			if (rfProject != null)
				return rfProject.getProject();

			// Fallback for elements without a project: the project currently selected in the UI.
			database = RfGUIReferencesUtils.getSelectedProject();

			return database;
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	
	/**
	 * returns a label to be associated with the element that is to be searched
	 */
	protected abstract String getDefaultLabel();
 
	/**
	 * Not used.
	 *
	 * @return null
	 */
	@Override
	public ISearchQuery createQuery(String projectName, IResource[] selection) {
		//
		// not used
		return null; 
	}
	

	
	@Override
	public ISearchQuery createQuery(String expression) {
		//
		// not used
		return null;
	}

	@Override
	public ISearchQuery createQuery(String expression, IWorkingSet[] workingSets) {
		//
		// not used 
		return null;
	}

	

	/**
	 * Used when an element reports no kind name.
	 */
	private static final String DEFAULT_KIND_LABEL = "Element";

	/**
	 * Pretty print kind of selected element.
	 */
	protected String getElementKindLabel(IRfNamedElement element) {
		// Search-query elements and a missing element both use the subclass default name rather
		// than a kind name.
		if(element == null || element instanceof ISearchQueryElement) {
			return getDefaultLabel();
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
}
