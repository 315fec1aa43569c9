package ro.evvono.vlogdt.linter.api.model;

/**
 * In case there's an exception with internal or Verissimo rules
 *
 */
public class CustomRuleException extends Exception {
	/**
	 * Name of the rule the error concerns; subclasses build their own message text from it.
	 */
	protected final String fRuleName;

	public CustomRuleException(String message, String ruleName) {
		super(message);
		this.fRuleName = ruleName;
	}
}
