/*
 * Stands in for a ruleset rule whose name is already taken in the rule pool. It is a check that is
 * never enabled, does nothing when run, and builds its name, title and description from the
 * duplicated name. The constructor stores that name first and then calls the three setters with
 * null, because each setter reads the stored name to build its text.
 */
package ro.evvono.vlogdt.linter.ruleset;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;

public class DuplicateNameErrorCheck extends ErrorCheck {

    public static final String ERROR_CODE = "DUPLICATE_NAME_ERROR";
    private final String ruleId; // Name of the rule

    public DuplicateNameErrorCheck(OVMProject project,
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
     * With a stored name, a null argument gives "<name> (?)" and any other argument gives
     * "<argument> (?)". Without a stored name the result is just "?".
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

    /**
     * The argument is ignored. The title is built from the stored name, or is a fixed text when no
     * name was given.
     */
    @Override
    public void setTitle(String genericTitle) {
        if (this.ruleId == null) {
            super.setTitle("Nonexistent ID used");
        } else {
            super.setTitle(getAnnotatedTitle());
        }
    }

    /**
     * The argument is ignored here as well. The description always comes from the stored name, or
     * from the fixed disabled message when the name is null.
     */
    @Override
    public void setDescription(String genericDescription) {
        if (this.ruleId == null) {
            super.setDescription("Rule ID doesn't exist. Rule is disabled!");
        } else {
            super.setDescription(getAnnotatedDescription());
        }
    }

    // Standard name of the check
    @Override
    public String getAnnotatedName() {
        return ruleId + " (?)";
    }

    // Description of the check
    @Override
    public String getAnnotatedDescription() {
        return "Rule with name '" + ruleId + "' already exists in rulepool!  Rule is disabled!";
    }

    @Override
    public String getAnnotatedTitle() {
        return "Duplicated rule name '" + ruleId + "'";
    }

    // Always false because rule is disabled
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void runCheck() {
    }

}
