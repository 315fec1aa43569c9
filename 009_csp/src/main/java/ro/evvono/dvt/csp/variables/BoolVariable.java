package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

import ro.evvono.dvt.csp.constraints.IntConstraint;
import ro.evvono.dvt.csp.constraints.IntConstraint.Operator;
import ro.evvono.dvt.csp.solver.Model;

/**
 * Variable which can only take 0 or 1 values.
 */
public class BoolVariable extends IntVariable
{
    /**
     * Shared singleton domains for the fixed values 1 and 0 and for the full {0, 1} range; they
     * are static, so every instance sees the same objects.
     */
    protected final static IntDomain oneDomain = new IntDomain(BigInteger.ONE);
    protected final static IntDomain zeroDomain = new IntDomain(BigInteger.ZERO);
    protected final static IntDomain boolDomain = new IntDomain(BigInteger.ZERO, BigInteger.ONE);

    /**
     * @param model - the model to which this is added
     */
    public BoolVariable(Model model)
    {
        // Unsigned, one bit wide, domain from 0 to 1, which is the only range a Boolean can hold.
        super(model, false, 1, BigInteger.ZERO, BigInteger.ONE);
    }

    /**
     * Construct a Boolean variable with a name having (0, 1) domain
     * @param model
     * @param name
     */
    public BoolVariable(Model model, String name)
    {
        super(model, false, 1, BigInteger.ZERO, BigInteger.ONE, name);
    }

    /**
     * Construct a Boolean variable, having a specific value (0, 1)
     * @param model
     * @param value
     * @param name
     */
    public BoolVariable(Model model, BigInteger value, String name)
    {
        // The domain is pinned to the given value; no check limits it to 0 or 1, so callers must
        // pass one of those.
        super(model, false, 1, new IntDomain(value), name);
    }

    /**
     * Construct a Boolean variable, having a specific value (0, 1)
     * @param model
     * @param value
     */
    public BoolVariable(Model model, BigInteger value)
    {
        super(model, false, 1, new IntDomain(value), null);
    }

    /**
     * Construct an unnamed Boolean variable having the given domain
     * @param model
     * @param d
     */
    protected BoolVariable(Model model,  IntDomain d) {
        super(model, false, 1, d, null);
    }

    @Override
    public IntVariable or(IntVariable that)
    {
        if (that instanceof BoolVariable)
        {
            // Both operands must belong to the same model; the model returned here owns the result
            // and its constraint.
            Model m = that.sharedModel(getModel());
            
            // create a temporary constraint, which holds the matching sequence
            IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                    new IntConstraint(m, IntConstraint.Operator.OR, null, this, that));
            // If an identical OR over the same operands was already posted, its result variable
            // (slot 0) is returned, so repeated expressions share one variable instead of adding
            // duplicate constraints.
            if (crt != null)
                return (IntVariable) crt.getVariables()[0];
            
            // Logical OR of two Booleans is itself Boolean, so the result gets the {0, 1} domain.
            IntVariable v = new BoolVariable(m);
            IntConstraint.create(m, Operator.OR, v, this, that);
            return v;
        }
        else
            // do an arithmetic OR
            return super.or(that);
    }

    @Override
    public IntVariable and(IntVariable that)
    {
        if (that instanceof BoolVariable)
        {
            // Same sharing scheme as OR: look up an existing AND on these operands before creating
            // a new one.
            Model m = that.sharedModel(getModel());
            
            // create a temporary constraint, which holds the matching sequence
            IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                    new IntConstraint(m, IntConstraint.Operator.AND, null, this, that));
            if (crt != null)
                return (IntVariable) crt.getVariables()[0];
            
            IntVariable v = new BoolVariable(m);
            IntConstraint.create(m, Operator.AND, v, this, that);
            return v;
        }
        else
            // do an arithmetic AND
            return super.and(that);
    }

    /**
     * Returns op1 if this is true or op2 if this is false.
     * The result's domain is the merge of the two operands' domains.
     * @param op1 the first operand
     * @param op2 the second operand
     * @return resulting variable
     */
    @Override
    public IntVariable mux(IntVariable op1, IntVariable op2)
    {
        // The model is checked against op1 only; op2 is assumed to be in the same model.
        Model m = op1.sharedModel(getModel());
        
        // search existing reusable constraint
        IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                new IntConstraint(m, IntConstraint.Operator.MUX, null, this, op1, op2));
        if (crt != null)
            return (IntVariable) crt.getVariables()[0];
        
        // The selector decides which operand flows to the result, so it has to take part in
        // solving rather than stay non-random.
        setNonRandom(false);
        // the result's domain will be the merge of the two operands
        IntDomain d = (IntDomain) op1.getDomain().merge(op2.getDomain());
        
        // The result is signed if either operand is, and as wide as the wider one; for 4-bit and
        // 8-bit operands it is 8 bits wide.
        IntVariable v = new IntVariable(m, op1.isSigned() | op2.isSigned(), 
                Math.max(op1.nofBits(), op2.nofBits()), d, null);
        IntConstraint.create(m, Operator.MUX, v, this, op1, op2);
        return v;
    }

    @Override
    public IntVariable xor(IntVariable that)
    {
        if (that instanceof BoolVariable)
        {
            Model m = that.sharedModel(getModel());
            
            // create a temporary constraint, which holds the matching sequence
            IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                    new IntConstraint(m, IntConstraint.Operator.XOR, null, this, that));
            // A reused XOR returns its existing result, so equal XOR expressions map to one
            // variable.
            if (crt != null)
                return (IntVariable) crt.getVariables()[0];
            
            IntVariable v = new BoolVariable(m);
            IntConstraint.create(m, Operator.XOR, v, this, that);
            return v;
        }
        else
            // do an arithmetic XOR
            return super.xor(that);
    }
    
    /**
     * Logical not, done as XOR with the constant 1
     * @return a new variable (an inverted copy of current one)
     */
    @Override
    public IntVariable not()
    {
        Model m = getModel();
        // The constant 1 is an unsigned one-bit variable; x XOR 1 gives 1 for 0 and 0 for 1.
        IntVariable c = IntVariable.create(m, false, 1, BigInteger.ONE);
        
        // create a temporary constraint, which holds the matching sequence
        IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                new IntConstraint(m, IntConstraint.Operator.XOR, null, this, c));
        // Reuse only matches when the lookup treats this constant as equal to an earlier one,
        // since a new constant is made on each call.
        if (crt != null)
            // our variable has another variables in the reusable expression; use that
            return (IntVariable) crt.getVariables()[0];
        
        BoolVariable v = new BoolVariable(m);

        IntConstraint.create(m, Operator.XOR, v, this, c);
        return v;
    }
    
    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#uand()
     */
    @Override
    public IntVariable uand()
    {
        // for a Boolean variable, unary AND is equivalent with itself
        Model m = getModel();

        // create a temporary constraint, which holds the matching sequence
        IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                new IntConstraint(m, IntConstraint.Operator.UAND, null, this));
        // Unary reductions of a single bit equal the bit itself, but a separate result variable
        // and constraint are still created so the result is its own variable.
        if (crt != null)
            // our variable has another variables in the reusable expression; use that
            return (IntVariable) crt.getVariables()[0];
        
        BoolVariable v = new BoolVariable(m);
        IntConstraint.create(m, Operator.UAND, v, this);
        return v;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#uor()
     */
    @Override
    public IntVariable uor()
    {
        // for a Boolean variable, unary OR is equivalent with itself
        Model m = getModel();
        
        // Same reuse lookup as the other unary reductions.
        IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                new IntConstraint(m, IntConstraint.Operator.UOR, null, this));
        if (crt != null)
            return (IntVariable) crt.getVariables()[0];

        BoolVariable v = new BoolVariable(m);
        IntConstraint.create(m, Operator.UOR, v, this);
        return v;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.csp.variables.IntVariable#uxor()
     */
    @Override
    public IntVariable uxor()
    {
        // for a Boolean variable, unary XOR is just a copy of the current variable
        Model m = getModel();
        
        // Same reuse lookup as the other unary reductions.
        IntConstraint crt = (IntConstraint) m.getReusableConstraint(
                new IntConstraint(m, IntConstraint.Operator.UXOR, null, this));
        if (crt != null)
            return (IntVariable) crt.getVariables()[0];

        BoolVariable v = new BoolVariable(m);
        IntConstraint.create(m, Operator.UXOR, v, this);
        return v;
    }
}
