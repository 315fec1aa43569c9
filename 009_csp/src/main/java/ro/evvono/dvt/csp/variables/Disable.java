package ro.evvono.dvt.csp.variables;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;

/**
 * A constraint which disables a variable
 */
public class Disable extends AbstractConstraint
{
    /**
     * @param mod
     * @param var
     */
    protected Disable(Model mod, Variable var)
    {
        // Constrains exactly one variable, held in variables[0].
        super(mod, new Variable[] { var });
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#isDefault()
     */
    @Override
    public boolean isDefault()
    {
        // An enable/disable constraint is always a default constraint
        return true;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#reify()
     */
    @Override
    public ReifBoolVariable reify()
    {
        // Its reification wraps this constraint in a new Boolean that reflects whether it holds.
        return new ReifBoolVariable(model, this);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#post()
     */
    @Override
    public AbstractConstraint post()
    {
        // Posting has no effect on the solver and returns this, so the constraint acts only as a
        // marker.
        return this;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#unpost()
     */
    @Override
    public void unpost()
    {
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#propagate(ro.evvono.dvt.csp.variables.DomainHistory)
     */
    @Override
    public boolean propagate(DomainHistory h)
    {
        // Never prunes any domain and never reports failure.
        return true;
    }
    
    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#getReifConstraint()
     */    
    @Override
    public AbstractConstraint getReifConstraint()
    {
        // There is no reification constraint to hand back, so null is returned.
        return null;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.constraints.AbstractConstraint#toString()
     */
    @Override
    public String toString()
    {
        // Prints as the name of the disabled variable.
        return variables[0].getName();
    }
}
