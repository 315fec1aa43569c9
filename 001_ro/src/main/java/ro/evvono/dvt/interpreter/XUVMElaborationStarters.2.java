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
    // Filled once when the class loads, so findStarter only ever sees the starters added here.
    starters = new ArrayList<>();
    starters.add(new XVlogUVMElaborationStarter());
  }

  public static <T extends IXUVMElaborationStarter> T findStarter(LanguageKind languageKind) {
    if (starters == null) {
      return null;
    }
    for (IXUVMElaborationStarter elementsManager : starters) {
      if (elementsManager.getLanguageKind() == languageKind) {
        final IBuildEventManagerListener buildEventManagerListener = elementsManager.getBuildEventListener();
        
        // initialize the model manager once and register it for build events
        if (buildEventManagerListener instanceof IDVTXModelManager
            && !((IDVTXModelManager) buildEventManagerListener).isInitialized()) {
          ((IDVTXModelManager) buildEventManagerListener).initialize();
          BuildEventManager.getInstance().addListener(buildEventManagerListener);
        }
        
        // Unchecked cast: the caller's expected type is not verified, so a wrong T fails later at
        // the call site.
        return (T) elementsManager;
      }
    }
    return null;
  }
}
