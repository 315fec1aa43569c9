package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.string.IStringMapping;

/**
 * A variable whose values are strings, solved as the integer codes that the model's string
 * mapping gives them.
 */
public class StrVariable extends IntVariable
{
    /**
     * @param values the strings the variable may take; null for any string
     */
    public StrVariable(Model model, String name, String[] values)
    {
        super(model, false, Integer.MAX_VALUE, domainOf(model, values), name);
    }

    private static IntDomain domainOf(Model model, String[] values)
    {
        // With no list of values, the domain is every code from zero to IntDomain.MAX_VALUE. No
        // mapping is needed, so such a variable can be built on a model without one, and
        // getValue() then throws.
        if (values == null)
            return new IntDomain(BigInteger.ZERO, IntDomain.MAX_VALUE);
        return new IntDomain(mapping(model).strValueAsInt(values));
    }

    private static IStringMapping mapping(Model model)
    {
        IStringMapping mapping = model.getStringMapping();
        // A model without a string mapping can hold no restricted string variable. The error is
        // raised when a domain or value is first asked for.
        if (mapping == null)
            throw new UnsupportedOperationException("String variables need a model with a string mapping");
        return mapping;
    }

    /**
     * @return the string of the variable's value, null if the value is the code of no string
     */
    public String getValue()
    {
        return mapping(getModel()).intValueAsStr(value());
    }
}
