/*
 * Searches the elaboration memory of a project for the instances of a design element and reports
 * them to the search view. run clears the old results, resolves the element, asks the project's
 * ELManager memory for instances, turns each usable one into an InstanceMatch and passes it
 * through a listener to the subclass's processMatch; the matches set is then flushed into the
 * search result. The constructor registers the query as a build-done listener, and buildDone and
 * getElement share the needsResolve flag, so that after a build of the project the element is
 * rebuilt from its stored path.
 */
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
 * Base query for searching the instances of an IRfDesignElement.
 * Subclasses process each found match in processMatch().
 */
public abstract class BaseInstancesSearchQuery extends BaseSearchQuery implements IBuildDoneListener {

	protected static final String separator = "--";
	
	protected IRfNamedElement element;
	private IProgressMonitor progressMonitor;
	protected IProject project;
	protected IRfSingleLangProject rfProject;
	private boolean needsResolve;
	protected AbstractTextSearchResult searchResult;
	/**
	 * Matches collected during a run and flushed into the search result after every instance has
	 * been reported; being a hash set, an equal match added twice is kept once.
	 */
	protected HashSet<BaseFileMatch> matches;
	private RfElementPath elementPath;
	protected DocumentManager documentManager;
	protected ParserPath parserPath;

	/**
	 * The element's path is captured here so the element can be looked up again after a rebuild;
	 * the element must have a project, or getProject throws a NullPointerException.
	 */
	public BaseInstancesSearchQuery(IRfNamedElement element) {
		this.element = element;
		this.elementPath = RfElementPath.path(element);
		rfProject = element.getRfProject();
		project = rfProject.getProject();
		searchResult = createSearchResult();
		matches = new HashSet<>();
		documentManager = new DocumentManager();
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	/**
	 * Returns the cached element until buildDone sets needsResolve; then it looks the element up
	 * again through its path. If that fails, null is returned and needsResolve stays set, so the
	 * next call tries again.
	 */
	public IRfNamedElement getElement() {
		if (!needsResolve) {
			return element;
		}

		element = elementPath.toNamedElement(project);

		if (element == null) {
			return null;
		}

		needsResolve = false;

		return element;
	}

	@Override
	public IStatus run(final IProgressMonitor monitor) {

		// A DocumentManager of this run only, activated here and deactivated in the finally block
		// whatever the outcome.
		final DocumentManager docManager = new DocumentManager();

		try {
			docManager.activate();
			
			long enterTime = System.currentTimeMillis();
			

			clearResults();

			// A null monitor is replaced for instance reporting, but the file manager below
			// receives the original monitor argument.
			IProgressMonitor newMonitor = monitor;
			if (newMonitor == null)
				newMonitor = new NullProgressMonitor();

			final FileSynchedAndAvailableManager fileSynchedAndAvailableManager = new FileSynchedAndAvailableManager(null, monitor);


			// Adapts the listener to this query: addMatch casts each hit to InstanceMatch and
			// forwards it to processMatch with this run's document and file managers; getMatches
			// returns null because the listener keeps no matches.
			IReportHitsListener collector = new IReportHitsListener() {
				public void reportMatch(InstanceMatch tee) {
					processMatch(tee, docManager, fileSynchedAndAvailableManager);
				}

				@Override
				public Set<InstanceMatch> getMatches() {
					return null;
				}

				@Override
				public void addMatch(Object hit) {
					reportMatch((InstanceMatch) hit);
				}
			};

			final IRfNamedElement searchedElement = getElement();
			
			// An element that can no longer be resolved ends the run with OK and an empty result,
			// since old results were already cleared.
			if (searchedElement == null) {
				return Status.OK_STATUS;
			}

			reportInstances(newMonitor, collector, searchedElement);

						
			RfReferencesUtils.flushMatches(matches, getTextSearchResult());

			RfReferencesUtils.logComputeInstancesTime(searchedElement, enterTime);
			return Status.OK_STATUS;
		} catch (final OperationCanceledException e) {

		} catch (RfNamedElementVisitorException e) {
			// Cancellation wrapped in a visitor exception is not logged; any other cause is
			// logged.
			if (!(e.getCause() instanceof OperationCanceledException)) {
				DVTLogger.INSTANCE.logError(e.getCause());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			docManager.deactivate();
		}

		// Reached only through an exception, so both cancellation and errors end with
		// CANCEL_STATUS.
		return Status.CANCEL_STATUS;
	}

	
	
	public void reportInstances(final IProgressMonitor newMonitor, IReportHitsListener<InstanceMatch> collector,
			final IRfNamedElement resolvedElement) {
				
		//
		// Some elements have no project
		//
		IRfSingleLangProject rfProject = resolvedElement.getRfProject();
		// An element without a project yields no instances, and run still returns OK.
		if (rfProject == null)
			return;

		
		// 
		// collect instances
		//
		collectInstances(resolvedElement, rfProject.getELManager(), collector);
		
	}
	
	/**
	 * Only design elements have instances. For VHDL entities the memory lookup gets true as its
	 * second argument, and Integer.MAX_VALUE sets the result limit.
	 */
	private void collectInstances(IRfNamedElement resolvedElement, ELManager elManager, IReportHitsListener<InstanceMatch> collector){

		// instances can be found only for design-elements 
		if (!(resolvedElement instanceof IRfDesignElement)) 
			return ; 
		
		IRfDesignElement st = (IRfDesignElement) resolvedElement;
		
		// search the memory for the designelement
		List<ELInstance> allInstances = elManager.getMemory().findInstancesOf(st,
				st.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY, Integer.MAX_VALUE);
		
		// no instance ? 
		if (allInstances==null || allInstances.isEmpty()) 
			return ; 
		
		// Dummy instances, instances without a declaration and instances without a data type are
		// skipped without reporting anything.
		for (ELInstance eli: allInstances ){
			
			IRfInstanceElement instanceElement = eli.getElement();
			
			// skip internal dummy elements
			if (instanceElement instanceof DummyInstance)
				continue ; 
			
			IRfDefElement inElement = instanceElement.getDeclaration();
			
			if (inElement==null)
				continue; 
			
			ParserPath inParserPath = inElement.getParserPath();
			
			
			IDataType dataType = instanceElement.getDataType();
			
			if (dataType==null)
				continue; 
			
			// The match uses the declaration's parser path and puts the data type's offset in both
			// offset arguments, together with the associated type name and the escaped flag.
			InstanceMatch instMatch= new InstanceMatch(inParserPath, dataType.getOffset(), dataType.getOffset(), -1, -1, instanceElement.getAssociatedTypeName(), dataType.isEscaped());
			
			collector.addMatch(instMatch);
			
		}
			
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

	@Override
	public String getLabel() {
		
		IRfNamedElement element = getElement();
		
		// An unresolvable element gives an empty label; otherwise project p, kind k and name n
		// give "[p] Instances of k 'n'".
		if (element==null)
			return ""; 
		
		return "[" + project.getName() + "] " + "Instances of " + element.getKindName() + " '" + element.getName()+"'";
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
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
		
		if (project==null)
			return; 
		
		//
		// was finished for me ? 	
		if (projectName!=null && projectName.equals(project.getName())) {
			// Only a finished, non-cancelled build of this query's own project marks the element
			// for lookup again.
			needsResolve= true;
		}
			
		
		
	}; 


	/**
	 * Called once for each reported InstanceMatch, on the thread that runs the query.
	 */
	public abstract void processMatch(InstanceMatch ts, DocumentManager docManager,
			FileSynchedAndAvailableManager synchManager);

	/**
	 * creates the search result that holds the results of this query
	 */
	protected abstract AbstractTextSearchResult createSearchResult();

	/**
	 * Returns the result object created in the constructor; each rerun reuses it after clearing
	 * it.
	 */
	@Override
	public ISearchResult getSearchResult() {
		return getTextSearchResult();
	}

	private boolean stale;

	/*
	 * Re-resolves the element after a build of its project; null if it no longer exists.
	 */
	public IRfNamedElement resolveElement() {
		if (!stale) {
			return element;
		}

		element = elementPath.toNamedElement(project);
		if (element == null) {
			return null;
		}

		stale = false;

		return element;
	}

	private void collectDesignInstances(IRfNamedElement searchElement, ELManager databaseElaborationManager, IReportHitsListener<InstanceMatch> reportHistListener) {
		if (!(searchElement instanceof IRfDesignElement)) {
			return;
		}
		IRfDesignElement rfElement = (IRfDesignElement) searchElement;

		List<ELInstance> instancesResult = databaseElaborationManager.getMemory().findInstancesOf(	rfElement, 
				rfElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY, Integer.MAX_VALUE);

		if ((instancesResult == null) || instancesResult.isEmpty()) {
			return;
		}

		for (ELInstance instance : instancesResult) {

			IRfInstanceElement reportInstance = instance.getElement();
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

			InstanceMatch match = new InstanceMatch(path, insDataType.getOffset(), insDataType.getOffset(),  -1, -1, reportInstance.getAssociatedTypeName(), insDataType.isEscaped());

			reportHistListener.addMatch(match);
		}
	}
}
