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
 * Search job for the constraints of one element, which re-resolves the element by path after its
 * project is rebuilt.
 */
public abstract class BaseConstraintsSearchQuery extends BaseSearchQuery implements IBuildDoneListener {

	private RfElementPath elementPath;
	private IRfNamedElement element;
	private AbstractTextSearchResult searchResult;
	private IRfSingleLangProject rfProject;
	private IProject project;
	private IProgressMonitor progressMonitor;
	private Class<?> elementClass;
	/**
	 * Set by buildDone after a finished build of this project; resolveElement then looks the
	 * element up again by path.
	 */
	private boolean stale = false;

	protected ParserPath parserPath;

	/**
	 * Constructor for BaseConstraintsSearchQuery
	 */
	public BaseConstraintsSearchQuery(IRfNamedElement rfElement) {
		this.element = rfElement;
		this.elementPath = RfElementPath.path(rfElement);
		// The class is kept so that a re-resolved element of a different class counts as gone.
		this.elementClass = rfElement.getClass();
		this.rfProject = rfElement.getRfProject();
		this.project = rfProject.getProject();
		this.searchResult = createSearchResult();

		// The query registers itself here and is never removed in this class, so the manager keeps
		// a reference to it.
		DVTMixedLangModelManager.getDefault().addBuildDoneListener(this);
		
		parserPath = null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProgressMonitor job) {
		try {
			clearResults();

			// countWork runs before the monitors are built because its value sizes the parent's
			// sub-task.
			int countWork = countWork();
			// In scaled mode both monitors use 100 ticks, and ScaledSubProgressMonitor forwards
			// only about one worked call in every countWork / 100 calls.
			if (useScaledProgress()) {
				progressMonitor = new ScaledSubProgressMonitor(job, countWork);
				job.beginTask("Searching constraints", 100);
				progressMonitor.beginTask("Searching constraints", 100);
			} else {
				progressMonitor = new SubProgressMonitor(job, countWork);
				job.beginTask("Searching constraints", countWork);
				progressMonitor.beginTask("Searching constraints", countWork);
			}

			// If the element no longer resolves, the search ends with OK and leaves the results
			// cleared.
			if (resolveElement() == null) {
				progressMonitor.done();
				return Status.OK_STATUS;
			}

			performSearch();

			progressMonitor.done();
			return Status.OK_STATUS;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Status.CANCEL_STATUS;
		}
	}
	
	private void clearResults() {
		searchResult.removeAll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#canRerun()
	 */
	@Override
	public boolean canRerun() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
	 */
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

	/*
	 * Re-resolves the element after a build of its project; null if it no longer exists or changed its class.
	 */
	protected <T extends IRfNamedElement> T resolveElement() {
		if (!stale) {
			return (T) element;
		}

		element = (IRfNamedElement) elementPath.toNamedElement(project);
		if (element == null) {
			return null;
		}

		// Compares exact runtime classes, so a subclass or superclass with the same path counts as
		// changed; stale stays true and the next call looks it up again.
		if (element.getClass() != elementClass) {
			return null;
		}

		stale = false;
		return (T) element;
	}

	@Override
	public String getLabel() {
		String elementLabel = getElementLabel();
		// The label falls back first to the path's element name and then to an empty string, so
		// concat never gets null.
		if (elementLabel == null && elementPath != null) {
			elementLabel = elementPath.getElementName();
		}
		if (elementLabel == null) {
			elementLabel = "";
		}

		return "[".concat(project.getName()).concat("]").concat(" Constraints of ").concat(elementLabel);
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}
	
	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	protected abstract String getElementLabel();

	protected abstract void performSearch();

	protected abstract int countWork();

	protected abstract AbstractTextSearchResult createSearchResult();

	abstract protected boolean useScaledProgress();

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.IBuildDoneListener#buildDone(ro.evvono.dvt.model.IBuildDoneListener.BuildFinishReason, java.lang.String)
	 */
	@Override
	public void buildDone(BuildFinishReason reason, String project) {
		if (BuildFinishReason.isCanceled(reason)) {
			return;
		}
		// Only finished builds of this query's own project, matched by name, mark the element
		// stale.
		if ((project != null) && project.equals(this.project.getName())) {
			stale = true;
		}

	}

	/**
	 * Cuts the number of calls forwarded to the parent monitor when there are many work units, and
	 * checks cancellation only when it forwards one.
	 */
	private static class ScaledSubProgressMonitor extends SubProgressMonitor {

		private int workedCount = 0;
		private int unitsPerStep;
		private boolean canceled;

		public ScaledSubProgressMonitor(IProgressMonitor monitor, int workToScale) {
			super(monitor, 100);
			// Integer division, so with work 250 this is 2, and every 3rd call is forwarded; with
			// work under 100 it is 0 and every call is forwarded.
			unitsPerStep = workToScale / 100;
		}

		@Override
		public void worked(int work) {
			workedCount++;
			// The counter resets after a forward, so the step is unitsPerStep + 1 calls, not
			// unitsPerStep.
			if (workedCount > unitsPerStep) {
				super.worked(work);
				workedCount = 0;
				// The cancel state is cached, so isCanceled reports a cancel only at the next
				// forwarded step.
				canceled = super.isCanceled();
			}
		}

		@Override
		public boolean isCanceled() {
			return canceled;
		}
	}

	@Override
	public ISearchResult getSearchResult() {
		return getTextSearchResult();
	}
}
