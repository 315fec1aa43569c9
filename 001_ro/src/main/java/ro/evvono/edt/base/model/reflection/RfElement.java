/*
 * Shared base for reflection elements, holding modifier bit flags and comment strings used across
 * the model, with an adapter lookup that yields nothing.
 */
package ro.evvono.edt.base.model.reflection;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An element of reflection like: package, declaration, definition.
 */
public class RfElement implements IAdaptable {

  public static final String EMPTY_STRING = "";
  public static final String NA_COMMENT = "[Description not available]";

  /**
   * Relates to modifiers.
   */
  public static final int M_PREDEFINED = 1;
  public static final int M_PRIVATE = 2;
  public static final int M_PROTECTED = 4;
  public static final int M_PACKAGE = 8;
  public static final int M_PUBLIC = 16;
  public static final int M_STATIC = 32;
  public static final int M_CONST = 64;
  /**
   * Equals 16 * 2 - 1 = 31, the OR of the five flags 1 through 16; M_STATIC (32) and M_CONST (64)
   * fall outside it.
   */
  public static final int M_FULL = M_PUBLIC * 2 - 1;

  public static final String PREDEFINED_COMMENT = "<i>PREDEFINED: </i>";
  public static final String PREDEFINED_COMMENT_NO_TAGS = "PREDEFINED: ";
  public static final String NOTE_COMMENT = "<i>NOTE: </i>";

  @Override
  @SuppressWarnings("rawtypes")
  public Object getAdapter(final Class adapter) {
    // Null for any class passed in, so no adapter is offered.
    return null;
  }
}
