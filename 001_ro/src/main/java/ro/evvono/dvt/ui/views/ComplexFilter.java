package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;

/**
 * Mutable filter settings held in public fields; mode is left at 0 by both constructors.
 */
public class ComplexFilter {
  public boolean          enabled;

  public IRfFilterableTreeAccessor accessor;

  public boolean          strict;
  public int              mode;

  public ComplexFilter(IRfFilterableTreeAccessor accessor, boolean enabled, boolean strict) {
    this.enabled = enabled;
    this.accessor = accessor;
    this.strict = strict;
  }
  
  public ComplexFilter(IRfFilterableTreeAccessor accessor, boolean enabled) {
    this(accessor, enabled, false);
  }
  
  /**
   * Base version matches nothing; subclasses supply the actual test.
   */
  public boolean matches(IDVTElementWrapper element) {
    return false;
  }

}
