package ro.evvono.slndt.model;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.IEModel;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.slndt.model.reflection.RfManager;
import ro.evvono.slndt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * SLN Model Manager
 * 
 * @see ro.evvono.edt.base.model.AbstractEModelManager
 */
public class SLNModelManager extends AbstractEModelManager {

  /**
   * Singleton instance
   */
  private static volatile SLNModelManager fInstance;

  /**
   * The SLN model.
   */
  private final SLNModel fModel = new SLNModel();
  
  /**
   * Reflection manager, registered as a build listener.
   */
  private RfManager fRfManager = RfManager.getInstance();

  /**
   * Singleton constructor
   */
  private SLNModelManager() {
   
	// The build listener is registered once, when the singleton is created, so the reflection
	// manager gets build events from the start.
	addBuildListener(fRfManager);
  }

  /**
   * Singleton synchronize object
   */
  private static final Object fSyncInstance = new Object();

  /**
   * Return singleton instance
   * @return Your model's class singleton instance
   */
  public static SLNModelManager getInstance() {
    // Double-checked creation; the constructor's listener registration runs only once because only
    // one instance is ever built.
    if (fInstance == null) { // non-blocking check... 
      synchronized (fSyncInstance) {
        // blocking check...
        if (fInstance == null) {
          fInstance = new SLNModelManager();
        }
      }
    }
    return fInstance;
  }

  /**
   * {@inheritDoc}
   */
  public IEModel getEModel() {
    return fModel;
  }

  /**
   * {@inheritDoc}
   */
  public String getNature() {
    // Must match SLNModel.getNature so both report the same project nature.
    return "ro.evvono.slndt.slnnature";
  }

  @Override
  public AbstractRfManager getRfManager() {
	// Returns the same RfManager singleton that was registered as the build listener.
	return RfManager.getInstance();
}
  
  @Override
protected void reportOutsideErrors(final IProject fProject,
    final List<EToolsException> unsavedProblems) {
  // Problems reported from outside the model are passed to the syntax errors UI for the given
  // project.
  SyntaxErrorsManager.getInstance().updateProblemsUI(fProject, unsavedProblems);
}
}
