package ro.evvono.slndt.model;

import ro.evvono.edt.base.model.IEModel;

/**
 * Singleton access point to the SLN model manager and model.
 */
public class CoreModel {

  /**
   * Singleton instance
   */
  private static volatile CoreModel fInstance;

  /**
   * Singleton constructor
   */
  private CoreModel() {
  }

  /**
   * Singleton synchronize object
   */
  private static final Object fSyncInstance = new Object();

  /**
   * Return singleton instance
   * @return Your model's class singleton instance
   */
  public static CoreModel getInstance() {
    // Same double-checked lazy creation as the other singletons here; volatile makes the unlocked
    // read see a complete object.
    if (fInstance == null) { // non-blocking check... 
      synchronized (fSyncInstance) {
        // blocking check...
        if (fInstance == null) {
          fInstance = new CoreModel();
        }
      }
    }
    return fInstance;
  }

  /**
   * It will return the Language model builder (object)
   * 
   * @return model builder
   */
  public SLNModelManager getEModelManager() {
    // Holds no state of its own; every call goes to the model manager singleton.
    return SLNModelManager.getInstance();
  }

  /**
   * It will return the Language model (object)
   * 
   * @return model
   */
  public IEModel getEModel() {
    return getEModelManager().getModel();
  }
}
