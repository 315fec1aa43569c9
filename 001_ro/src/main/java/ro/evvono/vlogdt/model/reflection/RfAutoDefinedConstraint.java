/*
 * A constraint that always answers true to both the auto-defined and predefined checks; its name,
 * escape state and flags pass unchanged to RfConstraint.
 */
package ro.evvono.vlogdt.model.reflection;

/**
 * Auto defined constraints are predefined constraints that are created automatically.
 */
public class RfAutoDefinedConstraint extends RfConstraint {

  private static final long serialVersionUID = 1L;

  public RfAutoDefinedConstraint(String a_name, boolean p_isEscaped, int p_flags) {
    super(a_name, p_isEscaped, p_flags);
  }
  
  @Override
  public boolean isAutoDefined() {
  
    return true;
  }
  
  /**
   * Fixed text, the same for every instance whatever its name or flags.
   */
  @Override
  public String getComment() {
    return "Auto defined constraint";
  }
  
  @Override
  public boolean isPredefined() {
  
    return true;
  }
}
