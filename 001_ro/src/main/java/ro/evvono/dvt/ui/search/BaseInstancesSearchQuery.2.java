package ro.evvono.dvt.ui.search;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Search job that finds design instances of an element through the elaboration manager and turns
 * each one into a file match.
 */
public abstract class BaseInstancesSearchQuery extends BaseSearchQuery implements IBuildDoneListener {
	protected IRfNamedElement element;
	protected AbstractTextSearchResult searchResult;
	protected IRfSingleLangProject rfProject;
	protected IProject project;
	private IProgressMonitor progressMonitor;
	/**
	 * A hash set, so a match equal to one already present, by BaseFileMatch.equals and hashCode,
	 * is stored once.
	 */
	protected HashSet<BaseFileMatch> matches;
	protected DocumentManager documents;

	protected ParserPath parserPath;

	private boolean stale;

	private RfElementPath elementPath;

	protected static final String SEPARATOR = "--";

	public BaseInstancesSearchQuery(IRfNamedElement element) {
		super();

		this.element = element;
		this.elementPath = RfElementPath.path(element);
		this.rfProject = element.getRfProject();
		this.project = rfProject.getProject();
		this.searchResult = createSearchResult();

		matches = new HashSet<BaseFileMatch>();
		documents = new DocumentManager();

		DVTMixedLangModelManager.getDefault().addBuildDoneListener(this);
	}
	
	/*
	 * Re-resolves the element after a build of its project; null if it no longer exists.
	 */
	public IRfNamedElement resolveElement() {
		if (!stale) {
			return element;
		}

		element = (IRfNamedElement) elementPath.toNamedElement(project);
		if (element == null) {
			return null;
		}

		stale = false;

		return element;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProgressMonitor job) {
		// Active for the whole run and deactivated in finally, so it is released on success,
		// cancel and failure alike.
		DocumentManager originalDocuments = new DocumentManager();

		IRfNamedElement element;
		try {

			originalDocuments.activate();

			long lastTime = System.currentTimeMillis();

			clearResults();

			IProgressMonitor monitor = job;
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}

			// Created with the original, possibly null, monitor instead of the NullProgressMonitor
			// substitute.
			FileSynchedAndAvailableManager fileSynchedAndAvailableManager = new FileSynchedAndAvailableManager(null, job);
			IReportHitsListener<InstanceMatch> listener = new IReportHitsListener<InstanceMatch>() {
				@Override
				public void addMatch(InstanceMatch match) {
					processMatch(match, originalDocuments, fileSynchedAndAvailableManager);
				}

				@Override
				public Set<InstanceMatch> getMatches() {
					// This listener only forwards matches to processMatch and gives no matches
					// back.
					return null;
				}
			};

			element = resolveElement();
			if (element == null) {
				// A vanished element ends with OK and an empty result.
				return Status.OK_STATUS;
			}

			collectInstances(monitor, listener, element);

			// Collected matches are moved into the visible result only once, after all instances
			// have been gathered.
			RfReferencesUtils.flushMatches(matches, getTextSearchResult());

			RfReferencesUtils.logComputeInstancesTime(element, lastTime);

			return Status.OK_STATUS;
		} catch (OperationCanceledException e) {
			// a canceled search is not an error
		} catch (RfNamedElementVisitorException e) {
			if (!(e.getCause() instanceof OperationCanceledException)) {
				DVTLogger.INSTANCE.logError(e.getCause());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			originalDocuments.deactivate();
		}

		return Status.CANCEL_STATUS;
	}

	public void collectInstances(IProgressMonitor progressMonitor, IReportHitsListener<InstanceMatch> reportHistListener,IRfNamedElement element) {
		IRfSingleLangProject rfSingleLangProject = element.getRfProject();
		if (rfSingleLangProject == null) {
			return;
		}

		collectDesignInstances(element, rfSingleLangProject.getELManager(), reportHistListener);
	}

	private void collectDesignInstances(IRfNamedElement searchElement, ELManager databaseElaborationManager, IReportHitsListener<InstanceMatch> reportHistListener) {
		if (!(searchElement instanceof IRfDesignElement)) {
			return;
		}
		IRfDesignElement rfElement = (IRfDesignElement) searchElement;

		List<ELInstance> instancesResult = databaseElaborationManager.getInstanceFinder().findInstances(	rfElement, 
				rfElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY, Integer.MAX_VALUE);

		if ((instancesResult == null) || instancesResult.isEmpty()) {
			return;
		}

		for (ELInstance instance : instancesResult) {

			IRfInstanceElement reportInstance = instance.getInstanceElement();
			// Placeholder instances, instances with no declaration and instances with no data type
			// are skipped and produce no match.
			if (reportInstance instanceof DummyInstance) {
				continue;
			}

			IRfDefElement reportDecl = reportInstance.getDeclaration();
			if (reportDecl == null) {
				continue;
			}

			ParserPath path = reportDecl.getParserPath();
			IDataType insDataType = reportInstance.getDataType();
			if (insDataType == null) {
				continue;
			}

			// The match position comes from the data type's offset, given twice; the -1 values are
			// passed for the two fields that follow.
			InstanceMatch match = new InstanceMatch(path, insDataType.getOffset(), insDataType.getOffset(),  -1, -1, reportInstance.getAssociatedTypeName(), insDataType.isEscaped());

			reportHistListener.addMatch(match);
		}
	}
	
	private void clearResults() {
		searchResult.removeAll();
	}
	
	public abstract void processMatch(InstanceMatch match, DocumentManager originalDocuments, FileSynchedAndAvailableManager fileSynchedAndAvailableManager);

	protected abstract AbstractTextSearchResult createSearchResult();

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

	@Override
	public String getLabel() {
		// Building the label may re-resolve a stale element, and it gives an empty label if the
		// element is gone.
		IRfNamedElement element = resolveElement();
		if (element == null) {
			return "";
		}

		return "[".concat(project.getName()).concat("] ").concat("Instances of ").concat(element.getKindName()).concat(" '" + element.getName() + "'");
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	@Override
	public void buildDone(BuildFinishReason reason, String project) {
		if (BuildFinishReason.isCanceled(reason)) {
			return;
		}

		// Unlike the constraints query, this one checks for a null project.
		if (this.project == null) {
			return;
		}

		if ((project != null) && project.equals(this.project.getName())) {
			stale = true;
		}

	}

	@Override
	public ISearchResult getSearchResult() {
		return getTextSearchResult();
	}
}
