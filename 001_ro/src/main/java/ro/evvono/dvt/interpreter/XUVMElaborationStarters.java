/*
 * Keeps a static list of elaboration starters, filled once at class load with one
 * XVlogUVMElaborationStarter, and returns the first starter whose language kind matches, or null
 * if none matches. Before a match is returned, its build listener may be started and registered
 * with the build event manager.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

/**
 * Class to register the {@link IXUVMElaborationStarter}.
 */
public class XUVMElaborationStarters extends XUVMElaborationStartersCommon {


	static {
		starters = new ArrayList<IXUVMElaborationStarter>();
		starters.add(new XVlogUVMElaborationStarter());
	}

	@SuppressWarnings("unchecked")
	public static <T extends IXUVMElaborationStarter> T findStarter(LanguageKind languageKind) {
		if (starters == null) {
			return null;
		}
		for (IXUVMElaborationStarter starter : starters) {
			if (starter.getLanguageKind() != languageKind) {
				continue;
			}
			IBuildEventManagerListener buildListener = starter.getBuildListener();
			// Only a model manager that is not yet started is marked and added, so repeated
			// lookups register the listener once.
			if (buildListener instanceof IDVTXModelManager && !((IDVTXModelManager) buildListener).isStarted()) {
				((IDVTXModelManager) buildListener).markStarted();
				BuildEventManager.getInstance().addListener(buildListener);
			}
			return (T) starter;
		}
		return null;
	}
}
