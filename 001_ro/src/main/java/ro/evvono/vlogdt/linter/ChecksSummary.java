/*
 * Stores seven check-result counts given to the constructor and returns each through a matching
 * getter; no method here changes them.
 */
package ro.evvono.vlogdt.linter;

public class ChecksSummary {
    /**
     * Package-private fields, so same-package code can read or change counts directly.
     */
    int passed;
    int errors;
    int warnings;
    int infos;
    int disabled;
    int nonexistent;
    int duplicate;

    /**
     * Stores arguments unvalidated in parameter order; negative values pass through.
     */
    public ChecksSummary(int passed, int errors, int warnings, int infos, int disabled, int nonexistent, int duplicate) {
        this.passed = passed;
        this.errors = errors;
        this.warnings = warnings;
        this.infos = infos;
        this.disabled = disabled;
        this.nonexistent = nonexistent;
        this.duplicate = duplicate;
    }

    public int getNofPassed() {
        return passed;
    }

    public int getNofErrors() {
        return errors;
    }

    public int getNofWarnings() {
        return warnings;
    }

    public int getNofInfos() {
        return infos;
    }

    public int getNofDisabled() {
        return disabled;
    }

    public int getNofNonexistent() {
        return nonexistent;
    }

    public int getNofDuplicate() {
        return duplicate;
    }

}
