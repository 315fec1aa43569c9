package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * 
 * Base query for searching the constraints of an IRfNamedElement.
 * Subclasses perform the actual search in doSearch().
 *
 */

public abstract class BaseConstraintsSearchQuery extends BaseSearchQuery implements IBuildDoneListener {

	/**
	 * Kept so the element can be looked up again from its path after a project build replaces the
	 * model objects.
	 */
	private RfElementPath elementPath;
	private IRfNamedElement element;
	private IProgressMonitor progressMonitor;
	private IProject project;
	private IRfSingleLangProject rfProject;
	private boolean needsResolve;
	private AbstractTextSearchResult searchResult;
	protected ParserPath parserPath;
	/**
	 * Runtime class of the original element; a re-resolved element of a different class is treated
	 * as not found.
	 */
	private Class<?> elementClass;

	public BaseConstraintsSearchQuery(IRfNamedElement element) {

		this.element = element;
		this.elementPath = RfElementPath.path(element);
		this.elementClass = element.getClass();
		rfProject = element.getRfProject();
		project = rfProject.getProject();
		searchResult = createSearchResult();
		// Registers this query for build notifications so buildDone() can mark the element stale.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
		parserPath = null;
	}

	/**
	 * start the searching process: clears the old results, resolves the
	 * element and calls doSearch()
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {

		try {
			// clear old results from search view
			clearResults();

			// get the number of working steps
			int totalWork = getTotalWork();

			// depending on the type of the query, use scalled or normal monitoring
			if (usesScaledProgress()) {
				// Scaled progress: the sub monitor reports at most about 100 steps, however large
				// totalWork is.
				progressMonitor = new ScaledSubProgressMonitor(monitor, totalWork);

				// start the global monitor with a SCALED number of tasks
				monitor.beginTask("Searching constraints", 100);

				// start the sub monitor with a SCALED number of tasks
				progressMonitor.beginTask("Searching constraints", 100);
			} else {
				progressMonitor = new SubProgressMonitor(monitor, totalWork);

				// start the global monitor with the number of tasks issued by
				// the
				// search for constraints algorithm
				monitor.beginTask("Searching constraints", totalWork);

				// start the sub monitor with the number of tasks issued by the
				// search for constraints algorithm
				progressMonitor.beginTask("Searching constraints", totalWork);
			}

			// A null result means the element no longer exists or changed kind since the last
			// build; the run ends with OK and no results.
			if (resolveElement() == null) {
				progressMonitor.done();
				return Status.OK_STATUS;
			}

			doSearch();

			progressMonitor.done();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// Any failure is logged and reported as a cancel, so the search view shows nothing
			// instead of an error.
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * clear old results from search view
	 */
	private void clearResults() {
		searchResult.removeAll();
	}

	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	public AbstractTextSearchResult getTextSearchResult() {
		return searchResult;
	}

	public IProject getProject() {
		return project;
	}

	protected <T extends IRfSingleLangProject> T getRfProject() {
		return (T) rfProject;
	}

	/**
	 * Returns the cached element unless a build finished since the last resolve; then it looks the
	 * element up again by path. On a failed lookup the field becomes null and needsResolve stays
	 * true, so the next call retries.
	 */
	protected <T extends IRfNamedElement> T resolveElement() {
		if (!needsResolve) {
			return (T) element;
		}

		element = elementPath.toNamedElement(project);

		if (element == null) {
			return null;
		}

		// A lookup that lands on an element of another class (same path, different kind) counts as
		// not found.
		if (element.getClass() != elementClass) {
			return null;
		}

		needsResolve = false;

		return (T) element;
	}

	@Override
	public String getLabel() {
		String elementLabel = getElementLabel();
		if (elementLabel == null && elementPath != null) {
			elementLabel = elementPath.getElementName();
		}
		if (elementLabel == null) {
			elementLabel = "";
		}
		// Example: project "p" and label "x" give "[p] Constraints of x". With no label and no
		// path name, the label ends after "Constraints of ".
		return "[" + project.getName() + "]" + " Constraints of " + elementLabel;
	}

	/**
	 * returns the name of the element for which the search is being there
	 */
	protected abstract String getElementLabel();

	/**
	 * perform the search of potential constraints
	 */
	protected abstract void doSearch();

	/**
	 * returns the maximum number of work jobs that need to be performed
	 * searching for constraints
	 */
	protected abstract int getTotalWork();

	/**
	 * creates the search result that holds the results of this query
	 */
	protected abstract AbstractTextSearchResult createSearchResult();

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
	

	/**
	 * this method is called when the Build process is finished 
	 * We have to set the flag set needsResolve to true 
	 * @param reason the reason why the build process was finished 
	 * @param projectName the name of the project for which the build process is ended
	 */
	@Override
	public void buildDone(BuildFinishReason reason , String projectName) {
		//
		// if search was canceled, we have nothing to show
		if (IBuildDoneListener.BuildFinishReason.isCanceled(reason)) 
			return; 
		
		//
		// was finished for me ? 	
		if (projectName!=null && projectName.equals(project.getName()))
			needsResolve= true;
		
	}; 

	/**
	 * returns true if the progress should be reported through a monitor
	 * scaled to 100 steps
	 */
	protected abstract boolean usesScaledProgress();

	@Override
	public ISearchResult getSearchResult() {
		return getTextSearchResult();
	}


	/**
	 * A progress monitor scaled to 100 steps: only every (totalWork / 100)-th
	 * call to worked() is forwarded, and the cancel state is only refreshed then.
	 */
	private static class ScaledSubProgressMonitor extends SubProgressMonitor {

		private int workCount = 0;
		private int workThreshold;
		private boolean canceled;

		public ScaledSubProgressMonitor(IProgressMonitor monitor, int totalWork) {
			super(monitor, 100);

			// Integer division: totalWork 250 gives threshold 2, so every third worked() call is
			// forwarded. Below 100 the threshold is 0 and every call is forwarded.
			workThreshold = (totalWork / 100);
		}

		@Override
		public void worked(int work) {
			workCount++;

			// Strictly greater, so threshold+1 calls pass before one is forwarded and the count
			// resets.
			if (workCount > workThreshold) {
				super.worked(work);
				workCount = 0;

				// also check the cancel state once in a while
				canceled = super.isCanceled();
			}
		}

		// we have to use custom cancel canceled logic
		@Override
		public boolean isCanceled() {
			// Returns the state cached at the last forwarded worked() call. It stays false until
			// then, so cancellation shows up late.
			return canceled;
		}
	}


}
