package ro.evvono.dvt.ui.views;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;

/**
 * Mutable filter settings held in public fields; mode is left at 0 by both constructors.
 */
public class ComplexFilter {
  public boolean          enabled;

  public IRfFilterableTreeAccessor accessor;

  public boolean          strict;
  public int              mode;

  /** The element counts only when one of its member names matches too. */
  public boolean          checkMembers;

  /** The children of an element matched by its label are left as they are. */
  public boolean          stopAtMatch;

  /** Number of matching wrappers, each counted once. */
  public int              matchCount;

  private final Set<IDVTElementWrapper> countedWrappers = Collections.newSetFromMap(new IdentityHashMap<>());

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

  /**
   * True when the wrapper is not to be added to matchCount: skipped by shouldSkipCount, or
   * counted already by an earlier pass. Otherwise it is recorded as counted.
   */
  public boolean isCounted(IDVTElementWrapper wrapper) {
    if (shouldSkipCount(wrapper)) {
      return true;
    }
    return !countedWrappers.add(wrapper);
  }

  /**
   * Base version counts every match; subclasses leave out wrappers that are not to be counted.
   */
  public boolean shouldSkipCount(IDVTElementWrapper wrapper) {
    return false;
  }

}
