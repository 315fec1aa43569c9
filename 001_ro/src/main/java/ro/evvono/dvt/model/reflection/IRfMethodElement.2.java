package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

/**
 * A method element is both an argument holder and a named element, so every lookup that works on
 * named elements also applies to methods.
 */
public interface IRfMethodElement extends IRfArgumentsHolder, IRfAssociatedTypeElement, IRfNamedElement {
  
  /**
	 * Return true if this is a task.
	 */
	boolean isTask();

	/**
	 * Return true if this is a DPI method
	 */
	default boolean isDPI() {
    return false;
  }

  /**
   * Import and export default to false independently, so a DPI method can report neither unless an
   * implementation overrides them.
   */
  default boolean isImportDPI() {
	  return false;
	}

  default boolean isExportDPI() {
	  return false;
	}

  /**
	 * Return the kind of DPI import: context|pure
	 */
	default String getImportDPIKind() {
	  return null;
	}

  /**
	 * Return the kind of DPI export: regular_export|context_export
	 */
	default String getExportDPIKind() {
	  return null;
	}

  /**
	 * Return the C name for the DPI method
	 */
	default String getCMethodName() {
	  return null;
	}

  /**
	 * Return true if this method is virtual
	 */
	default boolean isVirtual() {
    // Methods are virtual by default; an implementation must override this to mark a method as
    // non-virtual.
    return true;
  }

	/******************************************************************************
   * Internal methods
   ******************************************************************************/

  /**
   *  We expect this method to return true for both overloaded functions.
   */
  default boolean isUserDefinedSystemFunction() {
    return false;
  }

  default boolean isGeneric() {
    return false;
  }



  /**
   * DVT internal use:
   * Collect Hids for elaboration for the current element. This method for method elements collect argument Hids
   * to which if implicit Hids are added these Hids and operators are elements for elaboration.
   *
   * @param elManager the elaboration manager
   * @param elSemanticLevel reason for which the elaboration is executed.
   */
  default void resolveHidsForElaboration(ELManager elManager, byte elSemanticLevel) {
  }

  /**
   * The default ignores useParens and returns the plain name.
   */
  default String getFullName(boolean useParens) {
    return getName();
  }

  /**
   * Return true if this method element has an implementation
   */
  default boolean hasImplementation() {
    return false;
  }

  default boolean isConstructor() {
    return false;
  }

  /**
   * Defaults to false, so a missing constructor body is reported only by implementations that
   * override this.
   */
  default boolean xMissingConstructorImpl() {
    return false;
  }

  default boolean isVPICallbackEvent(){
    return false;
  }

}
