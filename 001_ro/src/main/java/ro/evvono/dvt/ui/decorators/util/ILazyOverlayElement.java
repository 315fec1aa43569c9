package ro.evvono.dvt.ui.decorators.util;

/**
 * Decorator interface for elements that can be lazily updated.
 */
public interface ILazyOverlayElement {
  /**
   * Elements start undecorated, so false is the value to reset to when an overlay is cleared.
   */
  public final static boolean DEFAULT_OVERLAY_STATUS = false;     //default element decoration status  
  /**
   * Set once the element has been lazily decorated, so repeat updates can be skipped.
   */
  public final static boolean ACTIVE_OVERLAY_STATUS = true; //active element decoration status 
  
  /**
   * Update decoration status for the element
   */
  public void setOverlayStatus(boolean status);
  
  /**
   * Return current decoration status for the element. 
   */
  public boolean getOverlayStatus();
}
