package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfWaitElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Reflection for all types of wait statements {@link IRfWaitElement}
 *
 */
public class RfWait extends RfMembersHolder implements IRfWaitElement {

    /**
     * Kind values: 0 wait, 1 wait_fork, 2 wait_order, as tested by the checks below.
     */
    private static final long serialVersionUID = 2L;

    /**
     * base expression
     */
    private IHidObject expression;

    /**
     * wait statement kind (0 - wait, 1 - wait_fork, 2 - wait_order)
     */
    private int kind;

    public RfWait(String name, boolean isAnonymous, int kind) {
        super(name, isAnonymous);
        this.kind = kind;
    }

    /**
     * Init wait statement with given kind
     *
     * @param kind
     */
    public void init(int kind) {
        this.kind = kind;
    }

    /**
     * Return the wait statement kind
     */
    @Override
    public int getKind() {
        return this.kind;
    }

    /**
     * Return true if this kind is specifically wait_fork one
     */
    @Override
    public boolean isWaitFork() {
        if (this.kind == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return true if this kind is specifically wait_order one
     */
    @Override
    public boolean isWaitOrder()
    {
        if (this.kind == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return wait statement expression if any
     */
    @Override
    public IHidObject getExpression() {
        return this.expression;
    }

    /**
     * Set wait expression
     *
     * @param waitExpr
     */
    public void setExpression(IHidObject waitExpr) {
        this.expression = waitExpr;
    }

	/**
	 * Clean the element and drop its expression.
	 */
	@Override
	public void deepClean() {
		super.deepClean();
		expression = null;
	}
	
    /**
     * @see RfNamedElement#printScope(StringBuilder, boolean).
     */
    @Override
    public void printScope(StringBuilder scope, boolean excludeCurrentScope) {
        
        // Enclosing scopes are printed first so the result reads outermost to innermost.
        RfNamedElement upper = getEnclosingScope();
        if (upper != null) {
            upper.printScope(scope, true);
        }
        // Anonymous waits add no segment, so their members print under the enclosing scope.
        if (excludeCurrentScope && !isAnonymous()) {
            scope.append(getName()).append('.');
        }
    };

    /**
     * @see RfNamedElement#getSignature(RfTypesResolver).
     */
    @Override
    public String getSignature(RfTypesResolver typeResolver) {
        switch (kind) {
            case 0:
                return "wait " + getName();
            case 1:
                return "wait_fork " + getName();
            case 2:
                return "wait_order " + getName();
        }
        // Any kind other than 0, 1 or 2 yields no signature.
        return null;
    };

}
