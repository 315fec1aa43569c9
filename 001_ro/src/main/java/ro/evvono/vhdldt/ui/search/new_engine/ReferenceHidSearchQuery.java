/*
 * Finds the references, readers or writers of one named model element in a project and labels the
 * results. The constructor takes the element's path and registers the query as a build listener.
 * When a build of the same project finishes, buildDone sets needsResolve, and the next
 * getSearchedElement call looks the element up again through that path. run gets the element,
 * clears old matches, builds the pattern and hands the search to a NewHidsSearchEngine.
 * createSearchResult and buildResultLabel both choose their form by the search type.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.text.MessageFormat;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.ui.search.RfSearchQueryElement;
import ro.evvono.vhdldt.ui.search.text.FileSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchResult;

public class ReferenceHidSearchQuery extends FileSearchQuery implements ISearchQuery, IBuildDoneListener {

	private IRfNamedElement searchedElement;
	private IProject project;
	/**
	 * Path of the searched element, taken at construction, so the element can be looked up again
	 * in the project after that project has been rebuilt.
	 */
	private RfElementPath elementPath;
	/**
	 * Set by buildDone and cleared by the first getSearchedElement call that re-resolves the
	 * element.
	 */
	private boolean needsResolve;
	private RWSearchTypeEnum searchType;
	private DVTEditor editor;
	private int position;
	private IRfScopeElement scopeElement;

	public ReferenceHidSearchQuery(IProject project, String text,
			IRfNamedElement searchedElement, String searchText,
			boolean isCaseSensitive, boolean isRegexSearch,
			boolean isWholeWordSearch, FileTextSearchScope scope,
			int matchLimit, boolean isExtendMatchLimit, int itemsPerPage,
			RWSearchTypeEnum searchType, DVTEditor editor, int position,
			IRfScopeElement scopeElement) {
		// The base class gets the element's name and false for both trailing flags; the
		// extend-match-limit option is kept in searchHidden below instead.
		super(text, searchedElement.getName(), searchText, isCaseSensitive, isRegexSearch,
				isWholeWordSearch, scope, matchLimit, false, false, itemsPerPage);
		this.searchedElement = searchedElement;
		this.elementPath = RfElementPath.path(searchedElement);
		this.searchHidden = isExtendMatchLimit;
		this.project = project;
		this.searchType = searchType;
		this.editor = editor;
		this.position = position;
		this.scopeElement = scopeElement;
		// From here on every finished build reaches buildDone, which can mark the element for
		// re-resolution.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public IRfNamedElement getSearchedElement() {
		// An RfSearchQueryElement is never re-resolved; any other element is fetched again through
		// the stored path, and a null result is treated by run as nothing to search.
		if (needsResolve && !(searchedElement instanceof RfSearchQueryElement)) {
			searchedElement = elementPath.toNamedElement(project);
			needsResolve = false;
			return searchedElement;
		}
		return searchedElement;
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		// No element means an empty search that still ends with OK status rather than an error.
		if (getSearchedElement() == null)
			return Status.OK_STATUS;

		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// Existing matches are kept only while isDirty reports true; otherwise the result is
		// emptied before the new run.
		if (!isDirty())
			textResult.removeAll();

		Pattern pattern = createPattern();
		// Without a usable pattern the run ends as canceled.
		if (pattern == null)
			return Status.CANCEL_STATUS;
		
		// A new engine is built for each run and gets this query back as a callback.
		NewHidsSearchEngine engine = new NewHidsSearchEngine(searchHidden,
				getQueryLabel(), searchType, project, this);
		
		// The second getSearchedElement call returns the same element unless a build of this
		// project finished since the first call.
		return engine.runSearch(getSearchedElement(), scope, textResult, pattern, monitor, editor, position, scopeElement);
	}
	
	@Override
	public String buildResultLabel(int matchesCount) {
		// Without a project, or with empty search text, the base class label is used.
		if (project == null)
			return super.buildResultLabel(matchesCount);
		
		final String searchedText = getSearchText();
		String result;
		String searchedForString = getQueryLabel();
		final String search_l = getDisplayName().toLowerCase();
		final String warning  = " (incomplete)";
		
		if (searchedText.isEmpty()) {
			return super.buildResultLabel(matchesCount);
		}
		
		// A non-empty set of parser paths marks the label with the incomplete warning.
		Set<?> pathSet = this.getParserPaths();
		

		// Usage labels carry the kind label, the searched text, the scope description without
		// single quotes and the project name; the plural form also carries the count.
		if (searchType == RWSearchTypeEnum.USAGES) {
			String scope = DVTStringUtil.unquoteSingle(getSearchScope().getDescription());
			if (matchesCount == 1) {
				result = MessageFormat.format(
						SearchMessages.referencesSingularLabel,
						new Object[] { searchedForString, searchedText, scope, project.getName() } );
				if (pathSet != null && !pathSet.isEmpty())
					result += warning;
			}
			else {
				result = MessageFormat.format(
						SearchMessages.referencesPluralLabel,
						new Object[] { searchedForString, searchedText, matchesCount, scope, project.getName() } );
				if (pathSet != null && !pathSet.isEmpty())
					result += warning;
			}
			return result;
		}
		
		// Readers or Writers
		
		String searchType = (this.searchType == RWSearchTypeEnum.WRITERS)
				? "Writers"
				: "Readers";
		
		// Only a count of exactly one takes the singular form, so zero matches read as plural.
		if (matchesCount == 1) {
			result = MessageFormat.format(
					SearchMessages.readersWritersSingularLabel,
					new Object[] { searchType, search_l, searchedText, project.getName() } );
			if (pathSet != null && !pathSet.isEmpty())
				result += warning;
		}
		else {
			result = MessageFormat.format(
					SearchMessages.readersWritersPluralLabel,
					new Object[] { searchType, search_l, searchedText, matchesCount, project.getName() } );
			if (pathSet != null && !pathSet.isEmpty())
				result += warning;
		}
		
		return result;				
	}
	
	@Override
	public void buildDone(BuildFinishReason reason, String changedProject) {
		// Canceled builds never force re-resolution.
		if (BuildFinishReason.isCanceled(reason))
			return;
		
		if (project == null)
			return;
		
		// Builds of other projects, or with no project name, leave the element as it is.
		if (changedProject != null && changedProject.equals(project.getName()))
			this.needsResolve = true;
	}
	
	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery query) {
		// READERS and WRITERS get their own result types; every other type, USAGES included, uses
		// the plain file result.
		if (searchType == RWSearchTypeEnum.READERS)
			return new ReadersFileSearchResult(this);
		else if (searchType == RWSearchTypeEnum.WRITERS)
			return new WritersFileSearchResult(this);
		else
			return new FileSearchResult(this);
	}
}
