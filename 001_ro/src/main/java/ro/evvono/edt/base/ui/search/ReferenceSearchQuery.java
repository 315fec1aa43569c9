/*
 * Runs a references search for a model element through NewTextSearchEngine, collecting matches
 * into this query's text search result via a TextSearchResultCollector. Like the readers query, it
 * swaps a method standing for a port field for that field. It also registers as a build-done
 * listener and reloads the element from its saved path on the first getElement() after a build of
 * its project. buildResultLabel formats the query name, search text, scope description and project
 * name.
 */
package ro.evvono.edt.base.ui.search;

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
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.search.text.FileSearchQuery;
import ro.evvono.edt.base.ui.search.text.TextSearchResultCollector;

@SuppressWarnings("restriction")
public class ReferenceSearchQuery extends FileSearchQuery implements IBuildDoneListener {
	/**
	 * Possibly replaced by resolveElement at construction and reloaded lazily by getElement after
	 * a build.
	 */
	private IRfNamedElement element;
	private IProject project;
	/**
	 * Path of the unresolved constructor argument, so the lookup in getElement is followed by
	 * resolveElement again.
	 */
	private RfElementPath elementPath;

	/**
	 * Set by buildDone and cleared by getElement once the element has been reloaded.
	 */
	private boolean needsRefresh;

	public ReferenceSearchQuery(IEPluginConfig config, IProject project, String searchString,
			IRfNamedElement element, String simpleFilePattern, boolean isCaseSensitive,
			boolean isWholeWordSearch, boolean isRegExSearch, FileTextSearchScope scope,
			int hitsLimit,
			boolean showContext, int contextLines) {
		super(config, searchString, element.getName(), simpleFilePattern,
				isCaseSensitive, isWholeWordSearch, isRegExSearch, scope,
				hitsLimit, showContext, true, contextLines);

		this.element = resolveElement(element);
		elementPath = RfElementPath.path(element);

		this.project = project;

		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	/**
	 * This function executes the search after collecting search data. Then it propagates the
	 * search results to the Search View so they can be shown to the user.
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {
		try {
			// Applies any pending refresh; with no element the run returns OK before removeAll,
			// leaving earlier results in place.
			IRfNamedElement element = getElement();
			if (null == element) {
				return Status.OK_STATUS;
			}

			AbstractTextSearchResult textResult = (AbstractTextSearchResult)getSearchResult();
			textResult.removeAll();

			Pattern searchPattern = createPattern();
			// An empty pattern makes the collector report every position instead of pattern
			// matches.
			boolean reportAll = searchPattern.pattern().length() == 0;

			// Matched files are reported separately only when the scope does not cover all files.
			boolean reportMatchedFiles = ! matchesAllFiles();
			TextSearchResultCollector collector =
					new TextSearchResultCollector(textResult, reportAll, reportMatchedFiles);

			NewTextSearchEngine engine = new NewTextSearchEngine(
					config, limitTo, matchLimit, searchHidden, skipEmpty, this);

			// Calls getElement() again, which returns the same element unless a build finished
			// between the two calls and triggered another reload.
			return engine.searchReferences(config, getElement(), scope,
					collector, searchPattern, monitor);
		}
		catch (Exception e) {
			// Any failure is logged and reported as a canceled run rather than OK.
			DVTLogger.INSTANCE.logError(e);
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public String buildResultLabel(int matchesCount) {
		if (project == null) {
			return super.buildResultLabel(matchesCount);
		}

		String searchString = getSearchText();
		String queryName = getQueryName();
		String prjname = project.getName();

		if (searchString.isEmpty()) {
			return super.buildResultLabel(matchesCount);
		}

		// The scope description is unquoted before being placed in the label.
		String unquotedPathName = DVTStringUtil.unquoteSingle(scope.getDescription());
		// The singular message gets four arguments, while the plural one inserts matchesCount at
		// index 2.
		if (matchesCount == 1) {
			Object[] args = new Object[] { queryName, searchString, unquotedPathName, prjname };
			return MessageFormat.format(SearchMessages.referencesSingularLabel, args);
		} else {
			Object[] args = new Object[] { queryName, searchString, matchesCount, unquotedPathName,
					prjname};
			return MessageFormat.format(SearchMessages.referencesPluralLabel, args);
		}
	}

	private IRfNamedElement resolveElement(IRfNamedElement element) {
		// a method that stands for a port field is replaced by that field
		if (!(element instanceof RfMethod))
			return element;

		RfMethod m = (RfMethod) element;

		// A method without a parent struct, or whose same-named field is not a method port field,
		// is returned unchanged.
		RfStruct p = m.getParentStruct();
		if (p != null) {
			RfField f = p.getField(m.getName());
			if (RfUtils.isMethodPortField(f)) {
				return f;
			}
		}

		return element;
	}

	public IRfNamedElement getElement() {
		// Reloading happens only when a build was flagged, the element is not an
		// RfSearchQueryElement and is not predefined; a null element is also reloaded.
		if (needsRefresh
				&& !(element instanceof RfSearchQueryElement)
				// predefined elements are not reloaded
				&& ((element == null) || !element.isPredefined())) {
			element = resolveElement(elementPath.toNamedElement(project));
			needsRefresh = false;
			return element;
		}

		return element;
	}

	@Override
	public void buildDone(BuildFinishReason reason, String buildProjectName) {
		// Canceled builds are ignored, and only a build whose project name equals this query's
		// project sets the flag.
		if (!IBuildDoneListener.BuildFinishReason.isCanceled(reason)) {

			if (project == null) {
				return;
			}
			if ((buildProjectName != null) && (buildProjectName.equals(project.getName()))) {

				// defer elaboration until next getElement()
				needsRefresh = true;
			}
		}
	}
}
