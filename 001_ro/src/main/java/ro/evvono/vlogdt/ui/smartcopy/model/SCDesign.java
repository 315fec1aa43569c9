/*
 * Common base for the checker, interface, module and program objects; it adds nothing to SCObject.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.model.ISCDesign;

/**
 * SmartCopy object for design
 */
public class SCDesign extends SCObject implements ISCDesign {
  public SCDesign(final Object object) {
    super(object);
  }
}
