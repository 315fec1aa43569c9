/*
 * Signals a bad parameter of an internal rule; getMessage puts the rule name kept by the parent
 * class in front of the message passed in.
 */
package ro.evvono.vlogdt.linter.api.model;

/**
 * Exceptions from the parameters of internal rules
 *
 */
public class InternalRuleParameterException extends CustomRuleException {
	public InternalRuleParameterException(String message, String ruleName) {
		super(message, ruleName);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return new StringBuilder().append("Internal rule '").append(fRuleName).append("' has the following exception:\n").append(super.getMessage()).toString();
	}
}
