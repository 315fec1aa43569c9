/*
 * One SLN source file in the model. It reports the SLN language kind and nature id and hands out
 * the shared model, reflection and persistent-task managers. None of these are stored per module;
 * each call fetches the process-wide instance, so every module works with the same managers.
 */
package ro.evvono.slndt.model;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.AbstractEModule;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager;
import ro.evvono.slndt.model.reflection.RfManager;
import ro.evvono.slndt.ui.persistenttask.PersistentTaskManager;

/**
 * SLN DT File
 * 
 */
public class SLNModule extends AbstractEModule {

  /**
   * The constructor.
   * 
   * @param slnFile
   *          the resource
   */
  public SLNModule(final IFile slnFile) {
    super(slnFile);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.SLN;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLanguageId() {
    return "ro.evvono.slndt.slnnature";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractEModelManager getModelManager() {
    // Returns the same singleton that holds the SLNModel, so files and projects resolve through
    // one manager.
    return SLNModelManager.getInstance();
  }

  @Override
  public AbstractRfManager getRfManager() {
    // The same RfManager that SLNModelManager registers as a build listener.
    return RfManager.getInstance();
  }
  
  @Override
  public AbstractPersistentTaskManager getPersistentTaskManager(){
    // Shared task manager, fetched fresh on each call.
    return PersistentTaskManager.getInstance();
  }
  
}
