/*
 * Runs a search for references, readers or writers of one model element in a project, handing the
 * matching to NewHidsSearchEngine. The constructor stores the element, its path and the search
 * options, and registers the query for build-done events. When a build of the same project
 * finishes without being canceled, buildDone flags the element as stale, and the next run rebuilds
 * it from the stored path before searching. The search type picks the result class, the label
 * wording and the word used in formatted messages.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.text.MessageFormat;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.RfSearchQueryElement;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;
import ro.evvono.vlogdt.ui.search.text.FileSearchResult;

/**
 * Search query for references, readers or writers of an element, run by NewHidsSearchEngine.
 */
public class ReferenceHidSearchQuery extends FileSearchQuery implements IBuildDoneListener {
	
	private IRfNamedElement element;
	private IRfScopeElement scopeElement;
	private ElementPath elementPath;
	private IProject project;
	/**
	 * Path taken from the element as first given; resolveElement uses it to rebuild the element
	 * after a build.
	 */
	private RfElementPath rfPath;
	/**
	 * Set only by buildDone and cleared only after the path resolves again, so a failed rebuild is
	 * retried on the next call.
	 */
	private boolean needsResolve;
	private RWSearchTypeEnum searchType;
	private String hidKey;
	private BiPredicate<IHidObject, IRfClassElement> filter;
	private RfTypesResolver typesResolver;

	public ReferenceHidSearchQuery(IProject project, String message, IRfNamedElement element,
			RfTypesResolver typesResolver, IRfScopeElement scopeElement, ElementPath elementPath, String searchString,
			boolean isCase, boolean isRegex, boolean matchWholeWord, FileTextSearchScope textSearchScope, int matchLimit,
			boolean hidden, int limitTo, boolean searchSubtypes, boolean searchOverrides, RWSearchTypeEnum searchType,
			String hidKey, BiPredicate<IHidObject, IRfClassElement> filter) {
		// The superclass gets false for both of these flags; the caller's hidden flag is applied
		// afterwards through searchHidden.
		super(message, element.getName(), searchString, isCase, isRegex, matchWholeWord, textSearchScope, matchLimit,
				false, false, limitTo, searchSubtypes, searchOverrides);

		this.element = element;
		this.scopeElement = scopeElement;
		this.hidKey = hidKey;

		rfPath = RfElementPath.path(element);
		this.searchHidden = hidden;
		this.project = project;
		this.searchType = searchType;

		// Registers this query so buildDone is called when model builds finish.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
		this.filter = filter;
		this.typesResolver = typesResolver;
		this.elementPath = elementPath;

		// A shared preference that buildResultLabel reads later; for example, a null elementPath
		// sets it to false, so labels leave the path out.
		PrefConst.setSearchViewVlogdtHideReferencesOutsideInstancePath(elementPath != null ? true : false);
	}

	public boolean hasElementPath() {
		if (elementPath != null)
			return true;
		return false;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public IRfNamedElement resolveElement() {
		
			if (needsResolve) {
				/*
				 * Elements of type RfSearchQueryElement are kept as they were set;
				 * others are resolved again from their path.
				 */
				if (!(element instanceof RfSearchQueryElement)) {
	
					// If the path no longer resolves, null is returned and the flag stays set.
					element = rfPath.toNamedElement(project);
					if (element == null)
						return null;
					needsResolve = false;
				}
			}
	
			return element;
		 
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
	
		try {
			
			// A null element ends the search with an OK status and no matches.
			IRfNamedElement element = resolveElement();
			if (element == null)
				return Status.OK_STATUS;
	
			AbstractTextSearchResult result = (AbstractTextSearchResult) getSearchResult();
	
			// Earlier matches are cleared only when the query is not dirty.
			if (!isDirty())
				result.removeAll();
	
			// Without a pattern the search stops with a cancel status.
			Pattern pattern = createPattern();
			if (pattern == null)
				return Status.CANCEL_STATUS;
	
			NewHidsSearchEngine engine = new NewHidsSearchEngine(searchHidden, 
					this, searchType, project);
	
			// The engine's status becomes the query's status; the last argument reads the
			// macro-argument preference at run time.
			return engine.runSearch(element, elementPath, typesResolver, getSearchScope(), pattern, monitor, includeSubtypes,
					includeOverrides, result, hidKey, filter,
					ro.evvono.vlogdt.ui.preferences.PrefConst.getDisableHitInsideMacroArgument());
			
		} catch (Exception e) {
			// Any exception is logged and falls through to a cancel status.
			DVTLogger.INSTANCE.logError(e);
		}
	
		return Status.CANCEL_STATUS;
	}

	@Override
	public String buildResultLabel(int matchCount) {
		
		// Without a project, the superclass label is used.
		if (project == null)
			return super.buildResultLabel(matchCount);
	
		if (this.element == null) {
			getSearchText();
		}
	
		String str = null;
		// The element path is part of the label only while the shared preference set in the
		// constructor is on.
		if (PrefConst.isSearchViewVlogdtHideReferencesOutsideInstancePath()) {
			str = VlogRfReferencesUtils.getQualifiedLabel(element, typesResolver, elementPath);
		} else {
			str = VlogRfReferencesUtils.getQualifiedLabel(element, typesResolver, null);
		}
	
		String name = getQueryLabel();
	
		String project_name = project.getName();
		String query = getDisplayName().toLowerCase();
	
		// An empty qualified label falls back to the superclass label.
		if (str.isEmpty()) {
			return super.buildResultLabel(matchCount);
		} else {
			// Any recorded parser paths add " (incomplete)" to each label below.
			Set<?> parserErrorsSet = getParserPaths();
	
			if (searchType == RWSearchTypeEnum.USAGES) {
				if (matchCount == 1) {
					// The singular and plural usage patterns take arguments in different slots:
					// the count sits third in the plural array, and null fills the singular
					// array's third slot.
					return MessageFormat.format(SearchMessages.usagesLabelSingular, new Object[] { name, str, null,
							project_name }) + ((parserErrorsSet == null || parserErrorsSet.isEmpty()) ? "" : " (incomplete)");
				} else {
					return MessageFormat.format(SearchMessages.usagesLabelPlural, new Object[] { name, str,
							Integer.valueOf(matchCount), null, project_name })
							+ ((parserErrorsSet == null || parserErrorsSet.isEmpty()) ? "" : " (incomplete)");
				}
			} else {
				// Any type other than WRITERS is labeled "Readers".
				String type = searchType == RWSearchTypeEnum.WRITERS ? "Writers" : "Readers";
	
				if (matchCount == 1) {
					return MessageFormat.format(SearchMessages.readWriteLabelSingular,
							new Object[] { type, query, str, project_name })
							+ ((parserErrorsSet == null || parserErrorsSet.isEmpty()) ? "" : " (incomplete)");
				} else {
					return MessageFormat.format(SearchMessages.readWriteLabelPlural,
							new Object[] { type, query, str, Integer.valueOf(matchCount), project_name })
							+ ((parserErrorsSet == null || parserErrorsSet.isEmpty()) ? "" : " (incomplete)");
				}
			}
	
		}
	}

	@Override
	public void buildDone(BuildFinishReason finishReason, String projectName) {
		
		// A canceled build leaves the element as it is, so no re-resolve is triggered.
		if (BuildFinishReason.isCanceled(finishReason)) {
			// do not cleanup or set the dirty bit
			return;
		}
	
		if (project == null) {
			return;
		}
	
		// Only a build whose project name equals this query's project marks the element for
		// re-resolution.
		if (projectName != null) {
			if (projectName.equals(project.getName())) {
				// need a complete re-resolve of the search element
				needsResolve = true;
			}
		}
	
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery vhdlTextSearchQuery) {
		// Readers and writers get their own result classes; every other type uses the plain file
		// result.
		if (searchType == RWSearchTypeEnum.READERS)
			return new ReadersFileSearchResult(this);
		else if (searchType == RWSearchTypeEnum.WRITERS)
			return new WritersFileSearchResult(this);
		else 
			return new FileSearchResult(this);
	}

	public String formatMessage(String format, boolean useOnlyType) {

		String scopeName = null;
		// For example, READERS with useOnlyType true fills {0} with "readers"; otherwise
		// elementPath also fills {1}.
		if (searchType == RWSearchTypeEnum.READERS)
			scopeName = "readers";
		else if (searchType == RWSearchTypeEnum.WRITERS)
			scopeName = "writers";
		else 
			scopeName = "references";
	
	
		if (useOnlyType)
			return MessageFormat.format(format, scopeName);
		else
			return MessageFormat.format(format, scopeName, elementPath);
	}
}
