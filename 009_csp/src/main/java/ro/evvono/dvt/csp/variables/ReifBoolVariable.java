package ro.evvono.dvt.csp.variables;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.ReifConstraint;
import ro.evvono.dvt.csp.solver.Model;

/**
 * Boolean variable that is 1 exactly when its constraint holds (the reification of the
 * constraint).
 */
public class ReifBoolVariable extends BoolVariable
{
    /**
     * The constraint whose truth this variable stands for. The constructor does not post it; only
     * decompose() does.
     */
    private final AbstractConstraint constraint;

    /**
     * Creates the variable and posts the reification constraint that links it to the given
     * constraint.
     */
    public ReifBoolVariable(Model model, AbstractConstraint constraint)
    {
        super(model, boolDomain);
        this.constraint = constraint;
        // Posting the link here ties the variable to its constraint from construction on. The
        // constraint itself stays unposted, so it can still be false when the variable is 0.
        new ReifConstraint(model, this, constraint).post();
    }

    /**
     * @return the reified constraint
     */
    public AbstractConstraint getConstraint()
    {
        return constraint;
    }

    /**
     * Enforces the reified constraint itself, as when the variable is required to be 1.
     * @return the reified constraint, posted
     */
    public AbstractConstraint decompose()
    {
        // Once posted, the constraint must hold whatever value the variable later takes.
        return constraint.post();
    }
}
