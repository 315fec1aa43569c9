/*
 * Represents a method or function call in the instance tree, keeping the called method, the
 * argument expressions and the source position for a later evaluation. toMethodCallExpr wraps
 * these in a MethodCall expression. Its evaluate builds a MethodCallContext from the arguments and
 * then runs internalEvaluate with the context's method, which may be an override. Width, sign,
 * domain and type queries are answered from the method's declared result, or from the collection
 * item type when the call is an array item. Queries about paths, members and copy semantics are
 * unsupported.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class MethodCallInstance extends InstancesContainer {
    private static final long serialVersionUID = 1L;
    
    private int line;
    private ParserPath parserPath;
    private RfMethod rfMethod;
    private List<Expression> arguments;
    /**
     * Method bodies run in this scope, while arguments are evaluated in the scope passed to
     * evaluate. Parent action and component lookups are delegated to it.
     */
    private InstancesContainer parentInstance;

    public MethodCallInstance(
            InstancesContainer parentInstance,
            RfMethod rfMethod,
            List<Expression> arguments,
            int line,
            ParserPath parserPath) {
        super(ScenarioUtils.getDeduplicateName(rfMethod), -1, -1, parentInstance.runtimeId, null, false, parentInstance.scenario);
        this.arguments = arguments;
        this.rfMethod = rfMethod;
        this.parentInstance = parentInstance;
        this.line = line;
        this.parserPath = parserPath;
    }

    @Override
    public ActionInstance getParentActionInstance() {
        return parentInstance.getParentActionInstance();
    }

    @Override
    public ComponentInstance getParentComponentInstance() {
        return parentInstance.getParentComponentInstance();
    }

    /**
     * Only the hierarchical path is supported; it is built from the parent's path with this call
     * appended.
     */
    @Override
    public InstancePath getInstancePath() {
        throw new UnsupportedOperationException();
    }

    @Override
    public InstancePath getHierarchicalPath() {
        return new InstancePath(
                parentInstance.getHierarchicalPath(),
                false,
                this);
    }

    @Override
    public RfField getRfField() {
        return new RfFieldWrapper(rfMethod);
    }

    @Override
    protected Collection<? extends InstancesContainer> getMembers() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isValueCopyAssignment() {
        throw new UnsupportedOperationException();
    }

    public Expression.MethodCall toMethodCallExpr() {
        // Each call creates a new anonymous expression bound to this instance's current fields.
        // Its evaluation therefore follows later changes to the method or the arguments.
        return new Expression.MethodCall(null, rfMethod, arguments, line, parserPath) {
            private static final long serialVersionUID = 1L;

            @Override
            public List<ExprAndDep<Value>> evaluate(
                    Scenario scenario,
                    InstancesContainer currentInstanceScope) {
                try {
                    // With no method to call, a warning is printed and a single 32-bit zero value
                    // is returned, so the evaluation still yields one result.
                    if (MethodCallInstance.this.rfMethod == null) {
                        ScenarioUtils.printWarning(
                                Utils.append("Fail to evaluate method/function '[null]' call"),
                                true,
                                line,
                                parserPath);
                        return Collections.singletonList(
                                new ExprAndDep<Value>(
                                        Value.from(BigInteger.ZERO, 32, true),
                                        (InstancesContainer) null,
                                        toString(true),
                                        line));
                    }
                    // The arguments are evaluated in the caller's current scope, while the
                    // context's parent is this instance's parent. An override declared by the
                    // parent's type is picked there.
                    MethodCallContext methodCallContext =
                        MethodCallContext.createMethodContext(
                                scenario.getSolver(),
                                currentInstanceScope, 
                                MethodCallInstance.this.parentInstance,
                                MethodCallInstance.this.rfMethod,
                                MethodCallInstance.this.arguments,
                                line,
                                parserPath);
                    if (methodCallContext == null) {
                        ScenarioUtils.printWarning(
                                Utils.append("Fail to evaluate method/function '", MethodCallInstance.this.rfMethod.getElabName(), "' call"),
                                true,
                                line,
                                parserPath);
                        return Collections.singletonList(
                                new ExprAndDep<Value>(
                                        Value.from(BigInteger.ZERO, 32, true),
                                        (InstancesContainer) null,
                                        toString(true),
                                        line));
                    }
                    try {
                        scenario.debugBeginEvaluate(this, currentInstanceScope);
                        // The context's method is used rather than the one stored here, so an
                        // override takes effect. The debug hooks enclose the evaluation and are
                        // closed in the finally block even when it throws.
                        return internalEvaluate(
                                scenario, 
                                methodCallContext.getRfMethod(), 
                                currentInstanceScope,
                                MethodCallInstance.this.parentInstance,
                                methodCallContext);
                    } finally {
                        scenario.debugFinishEvaluate(this, currentInstanceScope);
                    }
                } catch (Solver.EvaluationException e) {
                    ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
                    throw new Solver.InterruptException();
                }
            }};
    }
    
    /**
     * The call must produce exactly one value. Zero values, several alternative values or a null
     * list all throw EvaluationException.
     */
    public Expression.Value evaluateMethodCall(InstancesContainer methodCallArgumentsScope) {
        Expression.MethodCall methodCallExpr = toMethodCallExpr();
        List<Expression.ExprAndDep<Expression.Value>> vals = 
            methodCallExpr.evaluate(
                    scenario,
                    methodCallArgumentsScope);
        if ((vals != null) && (vals.size() == 1)) {
            return vals.get(0).expr;
        }
        throw new Solver.EvaluationException(
                Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' result"),
                line,
                parserPath);
    }

    @Override
    public int nofBits() {
        // An item of a collection parent takes its width from the collection's item field. Any
        // other call uses the width of the method's declared result. hasSign and getIntDomain
        // follow the same rule.
        if (isArrayItem() && (parentInstance != null) && parentInstance.isCollectionType()) {
            RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
            return SemanticUtils.nofBits(rfCollectionType.getItemField());
        }
        return SemanticUtils.nofBits(rfMethod);
    }

    @Override
    public boolean hasSign() {
        if (isArrayItem() && (parentInstance != null) && parentInstance.isCollectionType()) {
            RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
            return SemanticUtils.hasSign(rfCollectionType.getItemField());
        }
        return SemanticUtils.hasSign(rfMethod);
    }

    @Override
    public IntDomain getIntDomain() {
        // The full domain for this instance's width and sign is narrowed by the applicable type.
        IntDomain fullDomain = Utils.getFullIntDomain(this);
        if (isArrayItem() && (parentInstance != null) && parentInstance.isCollectionType()) {
            RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
            return SemanticUtils.toIntDomain(rfCollectionType.getItemField(), fullDomain);
        }
        return SemanticUtils.toIntDomain(rfMethod, fullDomain);
    }

    @Override
    protected DataType getDataType() {
        if (rfMethod == null) {
            return null;
        }
        return rfMethod.getDataType();
    }

    @Override
    protected RfNamedElement getAssociatedType() {
        if (rfMethod == null) {
            return null;
        }
        return rfMethod.getAssociatedType();
    }
}
