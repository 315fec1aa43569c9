package ro.evvono.pssdt.ui.search;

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
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.ui.search.text.FileSearchQuery;
import ro.evvono.pssdt.ui.search.text.TextSearchResultCollector;

/**
 * Perform the actual search of the provided text in the specified scope
 * 
 */
public class ReferenceSearchQuery extends FileSearchQuery implements IBuildDoneListener {

  /**
   * May be replaced by getRfElement after a rebuild of the project, so read it through that
   * method.
   */
  private IRfNamedElement fRfElement;
  private IProject fProject;
  private RfElementPath fRfElementPath;
  private boolean fProjectRebuilt;

  /**
   * Create a search query, a class where the actual search is performed.
   * 
   * @param project
   * @param fType
   *          The search type
   * @param element
   *          The searched {@link IRfNamedElement RfNamedElement}.
   * @param fSearchLabel
   *          The search label
   * @param fRegEx
   *          Flag specifying whether the searched text is a regular expressions
   *          or not.
   * @param fCaseSensitive
   *          Flag specifying whether the search is case sensitive or not.
   * @param fIsWholeWord
   *          Flag specifying whether this is whole word search or not
   * @param fScope
   *          The scope of the search
   * @param fLimitTo
   *          Denotes the value 'limitTo' option from the dialog
   * @param includeDeclaratios
   *          Denotes the value 'Include declarations' option from the dialog
   * @param fSearchFor
   *          Denotes the value 'Search for' option from the dialog
   */
  public ReferenceSearchQuery(IProject project, String fType, IRfNamedElement element, String fSearchLabel, boolean fRegEx, boolean fCaseSensitive,
      boolean fIsWholeWord, FileTextSearchScope fScope, int fLimitTo, boolean includeDeclaratios, int fSearchFor) {
    // The declarations flag given to super is always false and is overwritten just below;
    // only-compiled is always false for reference searches.
    super(fType, element.getName(), fSearchLabel, fRegEx, fCaseSensitive, fIsWholeWord, fScope, fLimitTo, false, false, fSearchFor);
    fRfElement = element;
    fRfElementPath = RfElementPath.path(fRfElement);
    fIncludeDeclarations = includeDeclaratios;
    fProject = project;
    // Registers for build notifications so a rebuild of the project marks the held element as
    // stale.
    DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
  }

  /**
   * Get the search element. If the project was rebuilt, the element is
   * recreated from its path in the project.
   * 
   * @return The updated IRfNamedElement or null in case it could not be found.
   */
  public IRfNamedElement getRfElement() {
    // Search query elements are never resolved again from their path; every other element
    // is looked up anew after a rebuild.
    if (fProjectRebuilt && !(fRfElement instanceof ISearchQueryElement)) {
      fRfElement = fRfElementPath.toNamedElement(fProject);
      // The rebuilt flag stays set while the lookup fails, so every later call tries the lookup
      // again.
      if (fRfElement == null) {
        return null;
      } else {
        fProjectRebuilt = false;
      }
    }
    return fRfElement;
  }

  @Override
  public IStatus run(IProgressMonitor monitor) {
    try {
      // An element that no longer resolves ends the search with OK and no results instead of an
      // error.
      if (getRfElement() == null) {
        return Status.OK_STATUS;
      }
      AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
      textResult.removeAll();
      Pattern searchPattern = getSearchPattern();
      // An empty pattern makes the collector treat this as a file-name search.
      boolean fileNameSearch = searchPattern.pattern().length() == 0;

      boolean searchInBinaries = !isScopeAllFileTypes();

      TextSearchResultCollector collector = new TextSearchResultCollector(textResult, fileNameSearch, searchInBinaries);

      NewTextSearchEngine nse = new NewTextSearchEngine(fLimitTo, fSearchFor, fIncludeDeclarations, fOnlyCompiled, this);

      // getRfElement is called again, so a rebuild finishing after the check above can make this
      // search run on a newly resolved or null element.
      return nse.search(getRfElement(), fScope, collector, searchPattern, monitor);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    // Only reached when an exception was logged; an error ends the run as cancelled.
    return Status.CANCEL_STATUS;
  }

  @Override
  public String getResultLabel(int nMatches) {
    // Without a project, or with an empty label, the label has no project name and comes from the
    // parent format.
    if (fProject == null) {
      return super.getResultLabel(nMatches);
    }
    String searchString = getSearchLabel();
    String type = getSearchType();
    String projectName = fProject.getName();

    if (searchString.isEmpty()) {
      return super.getResultLabel(nMatches);
    }
    String scopeDesc = fScope.getDescription();

    String scopeFullDesc = DVTStringUtil.removeTicks(scopeDesc);
    if (nMatches == 1) {
      return MessageFormat.format(SearchMessages.ReferenceSearchQuery_singularLabel, new Object[] { type, searchString, scopeFullDesc, projectName });
    } else {
      return MessageFormat.format(SearchMessages.ReferenceSearchQuery_pluralPattern,
          new Object[] { type, searchString, new Integer(nMatches), scopeFullDesc, projectName });
    }
  }

  @Override
  public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
    // Cancelled builds do not mark the element stale; only a finished build of this query's own
    // project does.
    if (BuildFinishReason.isCanceled(buildFinishReason)) {
      return;
    }
    if (fProject == null) {
      return;
    }
    if (projectName != null && projectName.equals(fProject.getName())) {
      fProjectRebuilt = true;
    }
  }
}
