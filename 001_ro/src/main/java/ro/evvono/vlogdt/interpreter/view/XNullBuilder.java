/*
 * Provides one shared elaboration builder that declares no behavior of its own.
 */
package ro.evvono.vlogdt.interpreter.view;

import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;

public enum XNullBuilder implements IXUVMElaborationBuilder {
  /**
   * The enum's sole constant makes this the only instance.
   */
  INSTANCE;
}
