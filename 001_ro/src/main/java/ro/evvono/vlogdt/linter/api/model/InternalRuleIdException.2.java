package ro.evvono.vlogdt.linter.api.model;

/**
 * Exception used when the rule id sent to the controller couldn't be found in the pool of rules.
 * 
  */
public class InternalRuleIdException extends CustomRuleException{

	public InternalRuleIdException(String ruleId) {
		// The message passed up is empty; getMessage builds the text from the rule id instead.
		super("", ruleId);
	}

	@Override
	public String getMessage() {
		StringBuilder msg = new StringBuilder("Rule ID '")
			.append(fRuleName)
			.append("' doesn't exist in the predefined rulepool.");
		return msg.toString();
	}
	
}
