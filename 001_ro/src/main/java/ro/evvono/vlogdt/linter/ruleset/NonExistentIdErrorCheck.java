/*
 * Stands in for a ruleset entry that names a rule ID with no matching rule. It is a check that is
 * never enabled, does nothing when run, and carries a name, title and description built from that
 * ID. The constructor stores the ID before it calls the setters with null, because each setter
 * reads the ID to build its text.
 */
package ro.evvono.vlogdt.linter.ruleset;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;

public class NonExistentIdErrorCheck extends ErrorCheck {

    public static final String ERROR_CODE = "NONEXISTENT_ID_ERROR";
    private final String ruleId;

    public NonExistentIdErrorCheck(OVMProject project,
            OVMComplianceCategory category, String ruleName) {
        super(project, category);
        this.ruleId = ruleName;
        setName((String)null);  // Obtain the name
        setTitle((String)null); // Obtain the title
        setDescription(null); // Obtain the description
    }

    @Override
    public String getCheckId() {
        return ERROR_CODE;
    }

    /**
     * For ID "foo", a null argument yields "foo (?)" and the argument "bar" yields "bar (?)". A
     * null ID gives "?".
     */
    @Override
    public void setName(String genericName) {
        if (this.ruleId == null) {
            super.setName("?");
        } else if (genericName == null) {
            super.setName(getAnnotatedName());
        } else {
            super.setName(genericName + " (?)");
        }
    }

    @Override
    public void setTitle(String genericTitle) {
        if (this.ruleId == null) {
            super.setTitle("Nonexistent ID used");
        } else {
            super.setTitle(getAnnotatedTitle());
        }
    }

    /**
     * Ignores its argument. The text comes from the ID, or from the fixed disabled message when
     * the ID is null.
     */
    @Override
    public void setDescription(String genericDescription) {
        if (this.ruleId == null) {
            super.setDescription("Rule ID doesn't exist. Rule is disabled!");
        } else {
            super.setDescription(getAnnotatedDescription());
        }
    }

    @Override
    public String getAnnotatedName() {
        return ruleId + " (?)";
    }

    @Override
    public String getAnnotatedDescription() {
        return "Rule with ID '" + ruleId + "' doesn't exist. Rule is disabled!";
    }

    @Override
    public String getAnnotatedTitle() {
        return "Nonexistent rule ID " + ruleId;
    }
    
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void runCheck() {
    }
}
