/*
 * Gives interpreter views access to the VLOG elaboration starter's model: whether it is ready and
 * the history item for a project. Both lookups find the starter the same way and return false or
 * null when there is no starter or its build listener is not an IDVTXModelManager.
 */
package ro.evvono.dvt.ui.views.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public interface IInterpreterViewsCommon {
	
	/**
	 * Check if the model has been initialized in order to be queried
	 * 
	 * @return
	 *         true if the model has been initialized; else false
	 */
	public static boolean isVlogModelReady() {
		// Only the VLOG starter is consulted, whatever the view's own language.
		IXUVMElaborationStarter starter = XUVMElaborationStarters.findStarter(LanguageKind.VLOG);
		if (starter == null) {
			return false;
		}
		IBuildEventManagerListener listener = starter.getBuildListener();
		if(!(listener instanceof IDVTXModelManager)) {
			return false;
		}
		return ((IDVTXModelManager)listener).isReady();
	}
	
	/**
	 * Returns null on the same failed lookups that make isVlogModelReady return false.
	 */
	default HistoryItem getHistoryItem(IProject project) {
		IXUVMElaborationStarter starter = XUVMElaborationStarters.findStarter(LanguageKind.VLOG);
		if (starter == null) {
			return null;
		}
		IBuildEventManagerListener listener = starter.getBuildListener();
		if(!(listener instanceof IDVTXModelManager)) {
			return null;
		}
		return ((IDVTXModelManager)listener).getHistory(project);
	}	
	
	/**
	 * Does nothing by default; views that support navigation override it.
	 */
	default void navigateTo(GoToInfo info, IRfNamedElement item) {
	}

}
