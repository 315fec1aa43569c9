/*
 * Builds the scope that a method or function call runs in, binding its formal arguments to values
 * before the body is evaluated. createMethodContext evaluates each actual argument in the caller's
 * scope. It then creates a variable, a reference binding or a variadic list item for each
 * argument, and records the plain values in parameterValues. createSymbolContext instead maps each
 * symbol argument to the action handle passed for it, and getRfActionHandle resolves that mapping
 * later. After the call, copyOutputArgumentValues writes output parameters back into the caller's
 * argument expressions. The method model is stored as a key so that the context can be serialized.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class MethodCallContext extends NestedBlockContext implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Maps the key of a formal symbol argument to the key of its action handle. It stores keys
     * rather than model objects, so it serializes through defaultWriteObject. It stays null until
     * the first replacement is added.
     */
    private Map<Integer, Integer> parameterReplacements;
    private List<Expression.Value> parameterValues;
    /**
     * Not serialized directly: writeObject stores its key and readObject looks the model object up
     * again.
     */
    private transient RfMethod rfMethod;

    /**
     * Only for symbol methods; any other method logs an internal error and interrupts the solver.
     * No arguments are evaluated here. Each formal argument is linked by position to the last
     * field of the handle expression passed for it.
     */
    public static MethodCallContext createSymbolContext(Solver solver, 
                                                        InstancesContainer parentInstanceScope, 
                                                        RfMethod rfMethod,
                                                        List<Expression> argumentExprs) {
        boolean isSymbolCall = rfMethod.isSymbol();
        if (!isSymbolCall) {
            solver.logError("*** Error: Internal error SCC_1");
            throw new Solver.InterruptException();
        }
        
        MethodCallContext context = new MethodCallContext(solver.getScenario(), parentInstanceScope.runtimeId, parentInstanceScope, rfMethod);
        
        List<RfField> rfArguments = rfMethod.getArguments();
        int rfArgumentsSize = rfArguments == null ? 0 : rfArguments.size();
        // A method with no formal arguments, or a call with no argument list, gets a context with
        // no replacements.
        if ((rfArguments == null) || (argumentExprs == null)) {
            return context;
        }
        
        for (int i = 0; i < rfArgumentsSize; i++) {
            RfField rfArgument = rfArguments.get(i);
            Expression argumentExpr = argumentExprs.get(i);
            // Every symbol call argument must be an Expression.Hid. The loop runs over the formal
            // count, so the call must supply at least that many expressions.
            RfField rfActionHandle = ((Expression.Hid) argumentExpr).getLastField();
            context.addRfArgumentReplacement(rfArgument, rfActionHandle);
        }
        return context;
    }

    /**
     * The entry point for ordinary, non-symbol calls. It checks the argument counts, then walks
     * the positions up to the larger of the actual and formal counts. Each position is filled from
     * the actual argument or, if none was given, from the formal's default. A failed evaluation
     * throws EvaluationException carrying the argument's source position.
     */
    public static MethodCallContext createMethodContext(Solver solver, 
                                                        InstancesContainer methodCallInstanceScope, 
                                                        InstancesContainer parentInstanceScope, 
                                                        RfMethod rfMethod,
                                                        List<Expression> argumentsExpr, 
                                                        int line,
                                                        ParserPath parserPath) {
        boolean isSymbolCall = rfMethod.isSymbol();
        if (isSymbolCall) {
            solver.logError("*** Error: Internal error MCC_1");
            throw new Solver.InterruptException();
        }
        
        String methodName = ScenarioUtils.getDeduplicateName(rfMethod);
        MethodCallContext context = new MethodCallContext(solver.getScenario(), parentInstanceScope.runtimeId, parentInstanceScope, rfMethod);
        
        List<RfField> rfArguments = rfMethod.getArguments();
        int formalArgumentsSize = rfArguments == null ? 0 : rfArguments.size();
        int formalNoDefaultSize = SemanticUtils.getNofArgumentsNoDefault(rfArguments);
        int actualArgumentsSize = argumentsExpr == null ? 0 : argumentsExpr.size();
        // Only the last formal argument can make the call variadic.
        boolean isVariadic = rfArguments != null && !rfArguments.isEmpty() && rfArguments.get(rfArguments.size() - 1).isVariadic();
        // The variadic formal may receive nothing. For example, if three formals have no default
        // and the last is variadic, at least two actual arguments are needed.
        if ((formalNoDefaultSize - (isVariadic ? 1 : 0)) > actualArgumentsSize) {
            solver.logError("*** Error: Internal error MCC_2");
            throw new Solver.InterruptException();
        }
        boolean isPredefinedPrintMethod = false;
        if (rfMethod instanceof RfPredefinedMethod) {
            isPredefinedPrintMethod = 
                "print".equals(methodName) || 
                "message".equals(methodName) || 
                "appendf".equals(methodName);
        }
        // Surplus actual arguments are accepted only by a variadic method or by the predefined
        // print, message and appendf methods.
        if ((formalArgumentsSize < actualArgumentsSize) && 
                (!isVariadic) && 
                (!isPredefinedPrintMethod)) {
            solver.logError("*** Error: Internal error MCC_3");
            throw new Solver.InterruptException();
        }
        // In this case parameterValues stays null, not empty.
        if ((rfArguments == null) || (argumentsExpr == null)) {
            return context;
        }
        
        List<Expression.Value> parameterValues = new ArrayList<Expression.Value>(Math.max(actualArgumentsSize, formalArgumentsSize));
        VariableInstance variadicArgInstance = null;
        // Positions below the actual count take evaluated arguments. Higher positions, up to the
        // formal count, fall back to default values, so parameterValues gets one entry per
        // position that has a value.
        for (int i = 0; i < Math.max(actualArgumentsSize, formalArgumentsSize); i++) {
            if (i < actualArgumentsSize) {
                Expression argumentExpr = argumentsExpr.get(i);
                List<Expression.ExprAndDep<Expression.Value>> value = 
                    Expression.filterVacuous(argumentExpr.evaluate(
                        solver.getScenario(), 
                        methodCallInstanceScope));
                Expression.Value argumentValue = ((value == null) || value.isEmpty()) ? null : value.get(0).expr;
                // An argument must evaluate, after vacuous results are filtered out, to exactly
                // one non-null value. Two alternatives or none are both rejected.
                if ((value == null) || (value.size() != 1) || (argumentValue == null)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' call argument expression '", argumentExpr, "'"),
                        argumentExpr.line,
                        argumentExpr.parserPath);
                }
                // The unwrapped referenced instance is recorded rather than the reference wrapper.
                // This is done the same way for default values.
                if (Expression.Value.isReference(argumentValue)) {
                    parameterValues.add(Expression.Value.from(Utils.unwrapReferenceInstance(argumentValue.getRefValue()), -1, false));
                } else {
                    parameterValues.add(argumentValue);
                }
                // extra actual arguments bind to the last formal argument
                RfField rfArgument = (i < formalArgumentsSize) ? rfArguments.get(i) : rfArguments.get(formalArgumentsSize - 1);
                if (rfArgument != null) {
                    boolean isVariadicArg = rfArgument.isVariadic();
                    String argName = rfArgument.getElabName();
                    if (isVariadicArg) {
                        // If a list or array is passed exactly in the variadic slot, with as many
                        // actual arguments as formals, it is bound whole by reference. Otherwise
                        // each value becomes one item of the variadic list.
                        if ((actualArgumentsSize == formalArgumentsSize) && 
                            Expression.Value.isReference(argumentValue) &&
                            ((argumentValue.getRefValue().isArrayType()) || (argumentValue.getRefValue().isListType()))) {
                            context.addReferenceChildFieldInstance(argName, (FieldInstance) argumentValue.getRefValue(), false);
                        } else {
                            // A single list variable is created on the first item and shared by
                            // every later surplus argument that binds to it.
                            if (variadicArgInstance == null) {
                                variadicArgInstance = context.createVariableInstance(rfArgument);
                            }
                            if (Expression.Value.isInteger(argumentValue)) {
                                DataType dataType = rfArgument.getDataType();
                                if (dataType != null) {
                                    DataType valueDataType = dataType.getValueDataType();
                                    if (valueDataType != null) {
                                        // The item value type is widened so that every integer
                                        // passed fits. For example, a current right bound of 7 and
                                        // a 16-bit argument give max(7, 15) = 15.
                                        valueDataType.set(
                                            0, 
                                            Math.max(
                                                valueDataType.right(),
                                                argumentValue.nofBits() - 1),
                                            true);
                                    }
                                }
                            }
                            FieldInstance itemInstance = variadicArgInstance.addListItem(null, line, parserPath);
                            // An output parameter gets no incoming value; copyOutputArgumentValues
                            // sends its value back to the caller after the call.
                            if (!rfArgument.isOutput()) {
                                setVariableValue(solver, argumentValue, true, itemInstance);
                            }
                        }
                    } else if (Expression.Value.isReference(argumentValue) && (argumentValue.getRefValue() instanceof FieldInstance)) {
                        context.addReferenceChildFieldInstance(argName, (FieldInstance) argumentValue.getRefValue(), false);
                    } else {
                        VariableInstance argVariableInstance = context.createVariableInstance(rfArgument);
                        if (!rfArgument.isOutput()) {
                            setVariableValue(solver, argumentValue, false, argVariableInstance);
                        }
                    }
                }
            } else { // default value
                // This branch is reached only when fewer actual arguments than formals were
                // passed. The formal's default is read back from its freshly created variable.
                RfField rfArgument = (i < formalArgumentsSize) ? rfArguments.get(i) : null;
                if (rfArgument != null) {
                    VariableInstance argVariableInstance = context.createVariableInstance(rfArgument);
                    Expression.Value argumentValue = argVariableInstance.getVariableValue(true);
                    if (argumentValue == null) {
                        throw new Solver.EvaluationException(
                            Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' call argument default value"),
                            line,
                            parserPath);
                    }
                    if (Expression.Value.isReference(argumentValue)) {
                        parameterValues.add(Expression.Value.from(Utils.unwrapReferenceInstance(argumentValue.getRefValue()), -1, false));
                    } else {
                        parameterValues.add(argumentValue);
                    }
                }
            }
        }
        // parameterValues is set only on this path.
        context.parameterValues = parameterValues;
        return context;
    }

    /**
     * Integer and string items of a variadic list use the direct setter, while every other binding
     * uses setVariableValue. A value of any other kind is logged as an internal error without
     * throwing, and the variable is left unset.
     */
    protected static void setVariableValue(Solver solver, Expression.Value variableValue, boolean isVariadicArg, FieldInstance variableInstance) {
        if (Expression.Value.isReference(variableValue)) {
            variableInstance.setVariableValue(variableValue);
        } else if (Expression.Value.isInteger(variableValue) && isVariadicArg) {
            variableInstance.setDirectVariableValue(variableValue);
        } else if (Expression.Value.isInteger(variableValue)) {
            variableInstance.setVariableValue(variableValue);
        } else if (Expression.Value.isString(variableValue) && isVariadicArg) {
            variableInstance.setDirectVariableValue(variableValue);
        } else if (Expression.Value.isString(variableValue)) {
            variableInstance.setVariableValue(variableValue);
        } else if (Expression.Value.isHandle(variableValue)) {
            variableInstance.setVariableValue(variableValue);
        } else {
            solver.logError("*** Error: Internal error MCC_4");
        }
    }
    
    public List<Expression.Value> getParameterValues() {
        return parameterValues;
    }

    /**
     * Output parameters are matched to argument expressions by their position among the context's
     * field instances. That order is taken to be the order in which the arguments were bound. Each
     * output argument must evaluate to exactly one assignable target. A reference target receives
     * a deep copy, while an integer or string target receives the value.
     */
    public void copyOutputArgumentValues(
            InstancesContainer methodCallInstanceScope,
            List<Expression> argumentExprs,
            int line,
            ParserPath parserPath) {
        if ((argumentExprs == null) || 
            (typeInstance.fieldInstances == null) || 
            (typeInstance.fieldInstances.isEmpty())) {
            return;
        }
        int i = 0;
        for (FieldInstance instance : typeInstance.fieldInstances.values()) {
            if (i >= argumentExprs.size()) {
                return;
            }
            RfField rfArgument = instance.getRfField();
            // The counter advances before the filter, so skipped input parameters still use up
            // their position. The second field instance always pairs with the second expression.
            i++;
            if ((rfArgument == null) || (!rfArgument.isMethodParam()) || (!rfArgument.isOutput())) {
                continue;
            }
            Expression argumentExpr = argumentExprs.get(i - 1);
            List<Expression.ExprAndDep<Expression.Value>> argValueList = 
                Expression.filterVacuous(argumentExpr.evaluate(
                    scenario, 
                    methodCallInstanceScope));
            if ((argValueList == null) || (argValueList.size() != 1)) {
                throw new Solver.EvaluationException(
                    Utils.append("Cannot set value to '", argumentExpr, "'"),
                    argumentExpr.line,
                    argumentExpr.parserPath);
            }
            Expression.Value argValue = argValueList.get(0).expr;
            InstancesContainer argVariableInstance = argValue.getRefValue();
            if (argVariableInstance == null) {
                throw new Solver.EvaluationException(
                    Utils.append("Cannot set value to '", argumentExpr, "'"),
                    argumentExpr.line,
                    argumentExpr.parserPath);
            }
            if (Expression.Value.isReference(argValue)) {
                argVariableInstance.deepCopy(instance, line, parserPath);
            } else if (Expression.Value.isInteger(argValue)) {
                argVariableInstance.setVariableValue(argValue);
            } else if (Expression.Value.isString(argValue)) {
                argVariableInstance.setVariableValue(argValue);
            } else {
                throw new Solver.EvaluationException(
                    Utils.append("Cannot set value to '", argumentExpr, "'"),
                    argumentExpr.line,
                    argumentExpr.parserPath);
            }
        }
    }

    /**
     * Each call builds the argument variable with a new identity map, no owner, item index -1 and
     * the type and array dimension associated with the formal. The result is cast to
     * VariableInstance, so createFieldInstance must return that subtype for a method argument.
     */
    @Override
    public VariableInstance createVariableInstance(RfField rfArgument) {
        FieldInstance variableInstance = 
            createFieldInstance(
                new IdentityHashMap<RfNamedElement, InstancesContainer>(), 
                null, 
                rfArgument, 
                Utils.getAssociatedType(rfArgument),
                Utils.getAssociatedTypeArrayDim(rfArgument),
                -1, 
                true);
        return (VariableInstance) variableInstance;
    }
        
    private MethodCallContext(Scenario scenario, BigInteger runtimeId, InstancesContainer parentInstanceScope, RfMethod rfMethod) {
        // The display name has the form "[foo() method call]".
        super(Utils.append("[", ScenarioUtils.getDeduplicateName(rfMethod), "() method call]"), runtimeId, parentInstanceScope, scenario);
        this.rfMethod = getMethodOverride(parentInstanceScope, rfMethod);
    }

    /**
     * Returns an override of the called method when the caller's type declares one. A call from a
     * nested block keeps the method unchanged. A call from a scheduling instance looks in its
     * parent action's type instead. The method is looked up among the type's local methods by its
     * elaborated name. If the type is unknown or declares no such method, the original is kept.
     */
    private final RfMethod getMethodOverride(InstancesContainer parentInstanceScope, RfMethod rfMethod) {
        if (parentInstanceScope instanceof NestedBlockContext) {
            return rfMethod;
        } else if (parentInstanceScope instanceof ISchedulingInstance) {
            parentInstanceScope = parentInstanceScope.getParentActionInstance();
        }
        RfNamedElement rfFieldType = parentInstanceScope.getRfFieldType();
        if (rfFieldType == null) {
            return rfMethod;
        }
        RfMethod rfMethodOverride = 
            (RfMethod) rfFieldType.getLocalMember(
                null, 
                SemanticUtils.MEMBER_METHODS, 
                rfMethod.getElabName(),
                false,
                null
            );
        if (rfMethodOverride != null) {
            return rfMethodOverride;
        }
        return rfMethod;
    }

    @Override
    public RfField getRfField() {
        // A new wrapper is returned on every call.
        return new RfFieldWrapper(rfMethod);
    }

    public RfMethod getRfMethod() {
        return rfMethod;
    }

    /**
     * The map is created lazily. A repeated formal argument replaces its earlier handle.
     */
    public void addRfArgumentReplacement(RfField rfArgument, RfField rfActionHandle) {
        if (parameterReplacements == null) {
            parameterReplacements = new HashMap<Integer, Integer>();
        }
        int key = ScenarioUtils.getKeyOfRf(rfArgument);
        int value = ScenarioUtils.getKeyOfRf(rfActionHandle);
        parameterReplacements.put(key, value);
    }

    /**
     * Resolves the key stored by addRfArgumentReplacement back to the handle's model object. It
     * returns null when no replacement was ever recorded.
     */
    @Override
    public RfField getRfActionHandle(RfField rfArgument) {
        if (parameterReplacements == null) {
            return null;
        }
        int key = ScenarioUtils.getKeyOfRf(rfArgument);
        int value = parameterReplacements.get(key);
        return (RfField) ScenarioUtils.getRfOfKey(value);
    }

    /**
     * The key is written after the default fields, and readObject must read it back in the same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        int key = ScenarioUtils.getKeyOfRf(rfMethod);
        out.writeInt(key);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int key = in.readInt();
        rfMethod = (RfMethod) ScenarioUtils.getRfOfKey(key);
    }
}
