/*
 * Adds Verilog-specific DPI helpers on top of IXDPICUtils: an immutable pairing of an elaborated
 * instance with a method element, and a temporary file name constant shared by every implementer.
 */
package ro.evvono.vlogdt.interpreter;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * VLOG specific interfacing utils for DPI.
 */
public interface IXVlogDPICUtils extends IXDPICUtils {
  /**
   * Object pair representation for the elaborated instance & method element.
   */
  public static class MethodElementInstanceWrapper {

    @NotNull
    private final IRfMethodElement methodElement;

    @NotNull
    private final ELInstance instance;

    /**
     * Arguments come instance first, then method. Both fields are final, so a pair cannot be
     * re-pointed after it is built.
     */
    public MethodElementInstanceWrapper(ELInstance instance, IRfMethodElement methodElement) {
      this.methodElement = methodElement;
      this.instance = instance;
    }

    public IRfMethodElement getMethodElement() {
      return methodElement;
    }

    public ELInstance getInstance() {
      return instance;
    }

  }

  /**
   * Interface fields are implicitly public, static and final, so every implementer sees this one
   * name.
   */
  static final String TEMP_FILE_NAME = "dvt_dpic_tmp_file";

}
