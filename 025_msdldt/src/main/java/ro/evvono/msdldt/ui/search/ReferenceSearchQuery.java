package ro.evvono.msdldt.ui.search;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.ui.search.text.FileSearchQuery;
import ro.evvono.msdldt.ui.search.text.TextSearchResultCollector;

@SuppressWarnings("restriction")
public class ReferenceSearchQuery extends FileSearchQuery implements IBuildDoneListener {
	private IRfNamedElement fRfElement;
	private IProject fProject;
	
	/**
	 * Path of the fRfElement which is used to restore the element if it has
	 * changed.
	 */
	private RfElementPath fRfElementPath;
	
	/**
	 * True if the project where the element is declared has been rebuilt while
	 * the search was pending. In that case, fRfElementPath will be used to
	 * restore the new RfElement.
	 */
	private boolean fProjectRebuilt;

	/**
	 * Create the reference search query and register it for build notifications.
	 */
	public ReferenceSearchQuery(IProject project, String type , IRfNamedElement element, String label, boolean isRegEx,
			boolean caseSensitive,
			boolean isWholeWord, FileTextSearchScope scope, int limitTo, boolean includeAll, 
			int searchFor) {
		// The parent's include-all and only-compiled are passed as false; includeAll is stored in
		// fIncludeDeclarations afterwards.
		super(type , element.getName(), label, isRegEx, caseSensitive, isWholeWord, scope, limitTo, false, false,
				searchFor);

		this.fRfElement = element;
		// The path is kept so the element can be found again after its project is rebuilt.
		this.fRfElementPath = RfElementPath.path(element);

		fIncludeDeclarations = includeAll;

		fProject = project;
		// The query listens for builds from creation on; buildDone only sets the rebuilt flag when
		// the project matches.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	/**
	 * Return the element that is the target of this search.<br>
	 * If the project when the element is declared was rebuilt while the search
	 * was pending, the element will be recovered from the element path.
	 */
	public IRfNamedElement getRfElement() {
		// After a rebuild the held element may be stale, so it is looked up again by path, except
		// for RfSearchQueryElement instances, which are kept as they are.
		if (fProjectRebuilt && !(fRfElement instanceof RfSearchQueryElement)) {
			fRfElement = fRfElementPath.toNamedElement(fProject);
			if (fRfElement == null) {
				// The rebuilt flag stays set when the lookup fails, so the next call tries again.
				return null;
			} else {
				fProjectRebuilt = false;
			}
		}
		return fRfElement;
	}
	
	/*
	 * The query job.
	 * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {
		try {
			// An element that can no longer be found ends the search with OK and leaves earlier
			// results untouched.
			if (getRfElement() == null) {
				return Status.OK_STATUS;
			}
			
			AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
			// Results from a previous run are cleared before collecting.
			textResult.removeAll();
			
			Pattern searchPattern= getSearchPattern();
			// An empty pattern means files are collected without matching text.
			boolean isFileSearchOnly= searchPattern.pattern().length() == 0;
			boolean searchInBinaries = ! isScopeAllFileTypes();
			TextSearchResultCollector collector= new TextSearchResultCollector(textResult, isFileSearchOnly, searchInBinaries);
			
			return new NewTextSearchEngine(fLimitTo, fSearchFor, fIncludeDeclarations, fOnlyCompiled, this).search(
					getRfElement(), fScope, collector, searchPattern, monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// Any failure is logged and reported as a cancel instead of an error.
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public String getResultLabel(int matchCount) {
		
		// Without a project, fall back to the parent class label.
		if(fProject == null) {
			return super.getResultLabel(matchCount);
		}
		
		String label= getSearchLabel();
		String type = getSearchType();
		String projectName = fProject.getName();
		// An empty label falls back to the parent label, which is also empty there.
		if (label.isEmpty()) {
			return super.getResultLabel(matchCount); 
		} 
		
		String scope= DVTStringUtil.removeTicks(fScope.getDescription());
		if (matchCount == 1) {
			return MessageFormat.format(SearchMessages.ReferenceSearchQuery_singularLabel, new Object[] { type, label, scope, projectName }); 
		} else {
			return MessageFormat.format(SearchMessages.ReferenceSearchQuery_pluralPattern, new Object[] { type, label, matchCount, scope, projectName });
		}
	}

	@Override
	public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
		// A canceled build leaves the element as it was.
		if (IBuildDoneListener.BuildFinishReason.isCanceled(buildFinishReason)) {
			return;
		}
		
		if (fProject == null) {
			return;
		}
		// Only a build of this query's own project marks the element for lookup again.
		if (projectName != null && projectName.equals(fProject.getName())) {
			fProjectRebuilt = true;
		}
	}
}
