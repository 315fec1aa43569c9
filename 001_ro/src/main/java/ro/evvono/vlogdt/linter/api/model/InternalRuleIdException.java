package ro.evvono.vlogdt.linter.api.model;

/**
 * If there's no internal rule with the said ID
 *
 */
public class InternalRuleIdException extends CustomRuleException {
	/**
	 * The message passed up is empty because getMessage builds the text from the rule ID alone.
	 */
	public InternalRuleIdException(String ruleId) {
		super("", ruleId);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Example: for ID "R1" this gives "Rule ID 'R1' doesn't exist in the predefined rulepool."
		return new StringBuilder().append("Rule ID '").append(fRuleName).append("' doesn't exist in the predefined rulepool.").toString();
	}
}
