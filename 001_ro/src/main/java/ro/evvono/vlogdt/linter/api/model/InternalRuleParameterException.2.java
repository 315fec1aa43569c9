package ro.evvono.vlogdt.linter.api.model;

/**
 * Exception used when the rule of given id has wrong parameters or different
 * values which are invalid.
 * 
 */
public class InternalRuleParameterException extends CustomRuleException {

  public InternalRuleParameterException(String message, String ruleName) {
    super(message, ruleName);
  }

  @Override
  public String getMessage() {
    // Prefixes the rule name and puts the caller's message on a new line, e.g. "Internal rule 'r'
    // has the following exception:\n" then the message.
    StringBuilder msg = new StringBuilder("Internal rule '").append(fRuleName)
        .append("' has the following exception:\n").append(super.getMessage());
    return msg.toString();
  }

}
