package ro.evvono.vhdldt.r2lparser;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vhdldt.model.reflection.IRfScope;

/**
 * Container object for resolved name, error and completion data
 *
 */
public class R2LResultContainer {

  /**
   * Public fields with no defaults set; null arrays and lists mean nothing was resolved.
   */
  public boolean partial;

  public boolean complete;

  public IRfNamedElement[] elements;

  public File[] files;

  public String errorMessage;

  public List<String> parts;

  /**
   * The text typed after the last part (empty when nothing is typed yet).
   */
  public String prefix;

  public IRfScope scope;

  public R2LResultContainer() {
  }

  /**
   * Files count as results as well as elements, so a result holding only files is not empty.
   */
  public boolean hasResults() {
    if ((elements != null && elements.length > 0) ||
        (files != null && files.length > 0)) {
      return true;
    }
    return false;
  }

  public boolean hasNoParts() {
    return parts == null || parts.isEmpty();
  }

}
