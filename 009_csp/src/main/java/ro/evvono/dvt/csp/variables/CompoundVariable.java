package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.EqualityConstraint;
import ro.evvono.dvt.csp.constraints.NotEqualConstraint;
import ro.evvono.dvt.csp.solver.Model;

/**
 * An aggregation of several named sub-variables.
 */
public class CompoundVariable extends IntVariable
{
    /** Sub-elements are an aggregation of variables */
    public Map<String, Variable> variables;
    /**
     * Set from the constructor's isCreateConstraint argument.
     */
    public boolean isCheckSize;

    public CompoundVariable(Model m, LinkedHashMap<String, Variable> vars, String name, boolean isCreateConstraint)
    {
        // Signed with Integer.MAX_VALUE bits and a fixed domain of 0; these values only satisfy
        // the parent constructor, since getDomain and value throw for compounds.
        super(m, true, Integer.MAX_VALUE, BigInteger.ZERO, name);
        // The map is stored as given, not copied, so later put calls and outside changes to the
        // map are both visible here; LinkedHashMap keeps sub-variables in insertion order.
        variables = vars;
        this.isCheckSize = isCreateConstraint;
    }

    /**
     * @return the variables
     */
    public Map<String, Variable> getVariables()
    {
        return variables;
    }

    /**
     * Adds a named sub-variable
     * 
     * @param name name of the variable
     * @param v the variable
     * @return this compound, so facilitating call chaining
     */
    public CompoundVariable put(String name, Variable v)
    {
        variables.put(name, v);
        return this;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#dflt(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint dflt(IntVariable that)
    {
        // Default constraint form of equality; the cast throws ClassCastException unless the other
        // side is also a compound.
        return EqualityConstraint.create(that.sharedModel(getModel()), 
                true, this, (CompoundVariable) that);
    }
    
    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#eq(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint eq(IntVariable that)
    {
        // Non-default equality; the other side must also be a CompoundVariable or the cast fails.
        return EqualityConstraint.create(that.sharedModel(getModel()), false, this, (CompoundVariable) that);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#ne(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint ne(IntVariable that)
    {
        // The other side must also be a CompoundVariable or the cast fails.
        return NotEqualConstraint.create(that.sharedModel(getModel()), this, (CompoundVariable) that);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#lt(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint lt(IntVariable that)
    {
        // unable to do binary comparison on such compounds
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#gt(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint gt(IntVariable that)
    {
        // unable to do binary comparison on such compounds
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#le(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint le(IntVariable that)
    {
        // unable to do binary comparison on such compounds
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#ge(ro.evvono.dvt.csp.variables.IntVariable)
     */
    @Override
    public AbstractConstraint ge(IntVariable that)
    {
        // unable to do binary comparison on such compounds
        throw new UnsupportedOperationException();
    }

    /**
     * A compound is instantiated if all of its sub-elements are themselves instantiated sub-variables.
     */
    @Override
    public boolean isInstantiated()
    {
        // An empty compound counts as instantiated, because no sub-variable can fail the check.
        for (Variable c : variables.values())
            if (!c.isInstantiated())
                return false;
        return true;
    }

    /**
     * A compound is modified if one of its sub-elements is modified.
     */
    @Override
    public boolean isModified()
    {
        // An empty compound is never modified.
        for (Variable c : variables.values())
            if (c.isModified())
                return true;
        return false;
    }
    
    @Override
    public void setModified(boolean m)
    {
        // The flag is not kept on the compound itself; it is pushed down to every sub-variable, so
        // isModified reflects the children.
        for (Variable c : variables.values())
            c.setModified(m);
    } 
    
    /**
     * Not supported for CompoundVariable
     */
    @Override
    public BigInteger value()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported for compound
     */
    @Override
    public IDomain getDomain()
    {
        throw new UnsupportedOperationException();
    }
    
    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#toString()
     */
    @Override
    public String toString()
    {
        // The name followed by the map's own rendering of its entries.
        return getName() + " : " + variables.toString();
    }

    /**
     * Recursively collect variables used by this.
     */
    public void collectVariables(List<Variable> aVars)
    {
        // The compound adds itself before its children, so outer compounds come before inner ones
        // in the list; a cycle of compounds would recurse without end.
        aVars.add(this);
        for (Variable aVar : variables.values())
        {
            // Nested compounds recurse and add themselves first, followed by their own children.
            if (aVar instanceof CompoundVariable)
                ((CompoundVariable)aVar).collectVariables(aVars);
            else
                aVars.add(aVar);
        }
    }
}
