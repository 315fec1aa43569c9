package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * A clocking block is handled as a design element so it can take part in elaboration.
 */
public interface IRfClockingBlockElement extends IELDesign, IRfDesignElement {

  /**
   * isDefault is the declaration's own flag; isSetAsDefault may be set from elsewhere, so the two
   * can differ.
   */
  public boolean isDefault();

  public boolean isSetAsDefault();

  public boolean isGlobal();

  public HidOperator xGetEventControlEq();
}
