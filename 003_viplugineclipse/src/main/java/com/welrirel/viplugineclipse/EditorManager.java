/*
 * Switches, saves and navigates editor tabs in one workbench window, mostly by running workbench
 * command ids through ActionUtils. Tab cycling compares the current vi layer before and after the
 * tab command. If it is the same object, the methods wrap around to the first or last editor
 * instead.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;

public class EditorManager {

    private final IWorkbenchWindow window;

    public EditorManager(final IWorkbenchWindow window) {
        this.window = window;
    }

	public void gotoNextEditorTab() {
		ViLayer oldLayer = ViLayerManager.getInstance().getCurrentLayer();
		// if the layer did not change, wrap around to the first editor
    	ActionUtils.callHandlerAction("org.eclipse.ui.navigate.nextTab");
    	ViLayer currLayer = ViLayerManager.getInstance().getCurrentLayer();
  		// This is an identity comparison, and both values may be null when neither editor has a
  		// layer.
  		if (oldLayer == currLayer ) {
  			gotoEditor(1);
  		}
       
    }

    public void gotoPreviousEditorTab() {
		ViLayer oldLayer = ViLayerManager.getInstance().getCurrentLayer();
		// if the layer did not change, wrap around to the last editor
		ActionUtils.callHandlerAction("org.eclipse.ui.navigate.previousTab");
    	ViLayer currLayer = ViLayerManager.getInstance().getCurrentLayer();
  		if (oldLayer == currLayer ) {
  			gotoLastEditorTab();
  		}
		
    }

    public void nextProblem() {
        ActionUtils.callHandlerAction("org.eclipse.ui.navigate.next");
    }

    /**
     * Saves every editor already instantiated on the active page, each with the progress monitor
     * of its own status line. References whose editor was never restored are skipped, because
     * getEditor(false) returns null for them.
     */
    public void saveAll() {
        IEditorReference[] references = window.getActivePage().getEditorReferences();
        for (int i=0; i<references.length; i++) {
            IEditorPart part=references[i].getEditor(false);
            if (part!=null) {
                IProgressMonitor pm=part.getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
                part.doSave(pm);
            }
        }
    }

    /**
     * id is 1-based and must be at least 1. Ids above the number of editor references do nothing.
     */
    public void gotoEditor(int id) {
        IEditorReference[] references = window.getActivePage().getEditorReferences();

        if(id <= references.length){
            window.getActivePage().activate(references[id - 1].getPart(true));
            if(id == 1){
            	ActionUtils.callHandlerAction("org.eclipse.ui.navigate.previousTab");
            }
        }
    }

    /**
     * Activates the last editor reference, so the page needs at least one open editor.
     */
    public void gotoLastEditorTab() {
        IEditorReference[] references = window.getActivePage().getEditorReferences();
        window.getActivePage().activate(references[references.length - 1].getPart(true));
    	ActionUtils.callHandlerAction("org.eclipse.ui.navigate.nextTab");        
    }

    public void setFullScreen() {
    	ActionUtils.callHandlerAction("org.eclipse.ui.window.maximizePart");
    }

    public void gotoPreviousOpenedEditor() {
    	ActionUtils.callHandlerAction("org.eclipse.ui.window.nextEditor");    		
    }

}
