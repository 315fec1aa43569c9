/*
 * Keeps the syntax-category entries of the problem manager in step with MSDL parse results. Once
 * startup has registered the shared instance as a reparse listener, each qualifying reparse of an
 * accessible workspace file removes that file's syntax problems, reports the new errors and
 * warnings, and refreshes the syntax problems UI for the file. Building the instance registers the
 * UI updater that reparsed and updateProblemsUI later fetch by the syntax category id. shutdown
 * removes the listener that startup added. Errors that are not tied to one reparsed resource go
 * through updateProblemsUI.
 */
package ro.evvono.msdldt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.IMSDLReparseListener;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.problems.Bridge;
import ro.evvono.msdldt.parser.MSDLProblem;

public class SyntaxErrorsManager implements IMSDLReparseListener {

    		        private static volatile SyntaxErrorsManager fInstance;
		        
		        /**
		         * Lazily creates the shared instance on first call, constructing it while holding
		         * the lock on fSyncInstance.
		         */
		        public static SyntaxErrorsManager getInstance() {
			          		        	if(fInstance == null){
				synchronized (fSyncInstance) {
					fInstance = new SyntaxErrorsManager();
				}
			}
			
			return fInstance;
		}
		
					private static final Object fSyncInstance = new Object();
	
	/**
	 * Private, so instances come only from getInstance; registers the updater for the MSDL syntax
	 * category that the methods below look up by id.
	 */
	private SyntaxErrorsManager() {
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(MSDLProblemCategories.MSDL_SYNTAX));
	}
	
	public void startup() {
		MSDLModelManager.getInstance().addReparseListener(this);
	}
	
	public void shutdown() {
		MSDLModelManager.getInstance().removeReparseListener(this);
	}
	
		/**
		 * The raw lists are cast element by element to MSDLProblem, so any other element type
		 * fails with a ClassCastException. The result of buildKind == 1 is passed as a flag to
		 * both the Bridge conversions and the UI update.
		 */
		public void reparsed(int buildKind, int type, IResource resource, List errors, List warnings, List tasks) {
		

		// Only notifications whose type has the bit of value 2 set are handled; for example type 3
		// goes on, while type 1 or 4 returns at once.
		if ((type & 2) == 0) {
			return;
		}

		if (resource == null) {
			return;
		}

				// Folders, projects and inaccessible files are skipped here, which is what lets
				// the later (IFile) cast succeed.
				if(!(resource.isAccessible() && resource instanceof  IFile)){
			return;
		}

		IProject project = resource.getProject();

		if(project == null){
			return;
		}

		// When this check fails, nothing is cleared or reported, so the syntax problems already
		// recorded for the file stay as they were.
		if(!DVTPlugin.getInstance().collect().isFeatureEnabled(resource.getProject(), "F73646C")) {
			//no reason to work here
			return;
		}


		IPath location = resource.getLocation();
	
		// Old syntax problems for this file are removed before the new ones are reported, so
		// problems fixed since the last parse disappear instead of piling up; the canonical
		// location path is the same key used for the reports below.
		DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(project, MSDLProblemCategories.MSDL_SYNTAX, Utils.toCanonicalPath(location));
	
		// A null list and an empty list both mean no errors; after the removal above, the file
		// then has no syntax errors.
		if(errors != null && !errors.isEmpty()) {
			for(Object processedError : errors) {
				DVTProblemManager.getInstance().reportProblem(Bridge.fromError(project, ((MSDLProblem) processedError), Utils.toCanonicalPath(location), buildKind == 1));
			}			
		}
	
		if(warnings != null && !warnings.isEmpty()) {
			for(Object warning : warnings) {
				DVTProblemManager.getInstance().reportProblem(Bridge.fromWarning(project, ((MSDLProblem) warning), Utils.toCanonicalPath(location), buildKind == 1));
			}
		}
	
		// Runs even when both lists were empty, so a file whose problems were all fixed also gets
		// its display refreshed.
		DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SYNTAX.getId()).update((IFile) resource ,buildKind == 1);

	}
	
	/**
	 * Reports each problem under its own file name rather than a resource location, always with
	 * the flag set to true, and removes nothing first; unreportedErrors must not be null. It then
	 * refreshes the project's view of errors outside files.
	 */
	public void updateProblemsUI(IProject project, List<MSDLProblem> unreportedErrors) {
		for(MSDLProblem pp : unreportedErrors) {
			DVTProblemManager.getInstance().reportProblem(Bridge.fromError(project, pp, pp.getFileName(), true));
		}
		
		DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SYNTAX.getId()).updateOutsideErrors(project);
	}

}
