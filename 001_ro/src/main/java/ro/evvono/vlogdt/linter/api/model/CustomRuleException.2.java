package ro.evvono.vlogdt.linter.api.model;

/**
 * 
 * <p>
 * Base class for custom rules exceptions .
 * </p>
 * 
 */
public class CustomRuleException extends Exception {

  /**
   * Subclasses read this rule name to build their own messages.
   */
  protected final String fRuleName;


  public CustomRuleException(String message, String fRuleName) {
    super(message);
    this.fRuleName = fRuleName;
  }

}
