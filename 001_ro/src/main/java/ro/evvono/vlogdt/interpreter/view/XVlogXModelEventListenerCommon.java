/*
 * Keeps one selected-test history item per project and responds to build and workspace events by
 * clearing the shared XXVMBuilder model. Full and clean builds wipe the model, and incremental
 * builds are ignored. applyUpdate sends project close to clearProject and resource selection to
 * onResourceSelected. Once selectTest has set a current project, onResourceSelected switches to a
 * newly selected project and reloads the elaboration model matching its stored item. Readiness
 * comes from the builder.
 */
package ro.evvono.vlogdt.interpreter.view;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUpdateEvent;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;

/**
 * {@link IDVTXModelManager} instance interpreting the received events.
 */
public abstract class XVlogXModelEventListenerCommon implements IDVTXModelManager {
	protected boolean started;
	
	protected IProject currentProject;
	
	/**
	 * Holds a copy of the selected test's history item for each project; selectTest fills it, and
	 * close or reset removes entries.
	 */
	protected final Map<IProject, HistoryItem> historyItems = new HashMap<>();

	@Override
	public void notifyFullBuild(IProject project) {
		XXVMBuilder.INSTANCE.deepClean();
	}

	@Override
	public void notifyIncrementalBuild(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> deletedFiles) {

	}

	@Override
	public void notifyCleanBuild(IProject project) {
		XXVMBuilder.INSTANCE.deepClean();
	}
	
	@Override
	public boolean isStarted() {
	    return started;
    }

	@Override
    public boolean isReady() {
        return XXVMBuilder.INSTANCE.isComputed();
    }
	
	@Override
	public HistoryItem getHistory(IProject project) {
		// The map is final and never null; an empty map returns null, as get would for an absent
		// project.
		if(historyItems == null || historyItems.isEmpty()) {
			return null;
		}
		
		return historyItems.get(project);
	}
	
	@Override
	public void applyUpdate(IProject project, XUpdateEvent event) {
		
		// Any event other than project close or resource selection is ignored.
		if(event == XUpdateEvent.PROJECT_CLOSE) {
			clearProject(project);
			
			return;
		}
		
		if(event == XUpdateEvent.RESOURCE_SELECTION) {
			onResourceSelected(project);
			return;
		}
	}

	protected void clearProject(IProject project) {
        XXVMBuilder.INSTANCE.deepClean();

		historyItems.remove(project);
	}
	
	/**
	 * Returns early until selectTest has set currentProject, or when the new project has the same
	 * name as the current one. Otherwise the model is cleaned even if no matching model file is
	 * found afterwards.
	 */
	protected void onResourceSelected(IProject newResource) {
		if (currentProject == null) {
			return;
		}
		
		if (currentProject.getName().equals(newResource.getName())) {
			return;
		}
		currentProject = newResource;
		
		// clean the old model
		XXVMBuilder.INSTANCE.deepClean();
		
		// The lookup uses the newly selected project; only a VHHistoryItem carries the element
		// path that names the model file.
		HistoryItem previousObject = historyItems.get(newResource);
		if(!(previousObject instanceof VHHistoryItem)) {
			return;
		}
		
	    VHHistoryItem vlogHistoryItem = (VHHistoryItem) previousObject;
	    RfElementPath path = vlogHistoryItem.getObjectQName();
	    if (path == null) {
	    	throw new IllegalStateException("Unable to compute qualified name for history item " + previousObject.getText());
	    }
	    
    	String qualifiedName = path.getElementName();
    	File outputDatFile = null;
    	// Compares each file name without its extension to the element name, so element top_test
    	// matches top_test.dat. If several files match, the last one in iteration order wins.
    	for (File outputFile : XUVMElaborationStarters.findStarter(LanguageKind.VLOG).findElaborationModels(newResource, false)) {
    		String baseName = FilenameUtils.removeExtension(outputFile.getName());
    		
			if (baseName.equals(qualifiedName)) {
				outputDatFile = outputFile;
			}
		}
    	
    	// No matching output file
    	if (outputDatFile == null) {
    		return ;
    	}
    	
        XVMBuildPhaseXMLParser.INSTANCE.parse(outputDatFile, newResource, false);
	}

	/**
	 * The model is replaced only synchronously (built by the elaboration job or loaded from a model
	 * file), so the manager is never in the middle of an update.
	 */
	@Override
	public boolean isUpdating() {
		return false;
	}

	/**
	 * Nothing is kept for a project until one of its tests is selected (selectTest).
	 */
	@Override
	public void initProject(IProject project) {
	}

	/**
	 * No setting changes the elaborated model; it is rebuilt by the next elaboration run.
	 */
	@Override
	public void setProjectSetting(IProject project, String setting) {
	}

	/**
	 * Drops the model and the selected test of every project.
	 */
	@Override
	public void reset() {
		XXVMBuilder.INSTANCE.deepClean();
		historyItems.clear();
		currentProject = null;
	}

	@Override
    public void markStarted() {
		this.started = true;
    }
	
	@Override
	public void selectTest(IProject project, String registerId) {
		HistoryItem historyItem = XVlogContributorUtils.findTestClassHistoryItem(project, registerId);
		if(historyItem == null) {
			return;
		}
		
		// Stores a copy rather than the found item, and makes this project current so later
		// resource selections can switch away from it.
		historyItems.put(project, historyItem.copy(true, true));
		currentProject = project;
    }

	
}
