package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

//warnings issued for shadowed names (variable or method)
//do not report warnings for these names
@SuppressWarnings("hiding")
public abstract class Expression implements Serializable {

    protected int line;

    //Source position
    protected ParserPath parserPath;

    static public class ExpressionError
    {
        protected int line;
        protected ParserPath parserPath;
        protected String message;

        public ExpressionError(String message, int line, ParserPath parserPath) {
            super();
            this.message = message;
            this.line = line;
            this.parserPath = parserPath;
        }

        public String getMessage() {
            return message;
        }

        public void printMessage() {
            ScenarioUtils.printError(message, true, line, parserPath);
        }

        public void logMessage() {
            ScenarioUtils.logError(message, line, parserPath);
            // Logging an error always aborts the current solve by throwing SolverException.
            // Callers must not expect to continue after logMessage returns.
            throw new Solver.SolverException();
        }
    }

    public static class Logic extends Expression {
        protected Expression left;
        protected Expression right;

        @Override
        public List<ExpressionError> getErrors() {
            // A Logic node's errors are the union of both operands' errors.
            return Utils.collectErrors(left, right);
        }

        @Override
        public void cleanErrors() {
            Utils.cleanErrors(left, right);
        }

        public enum TextKind {
            IN_TEXT,
            RANGE_TEXT,
            COMMA_TEXT,
            RHS_TEXT,
            RHS_RANGE_TEXT,
            LHS_TEXT,
            OP_TEXT,
            IF_ELSE,
        };

        public enum Operator {
            LT {
                @Override
                public String toString() {
                    return " < ";
                }
            },
            LTE {
                @Override
                public String toString() {
                    return " <= ";
                }
            },
            GT {
                @Override
                public String toString() {
                    return " > ";
                }
            },
            GTE {
                @Override
                public String toString() {
                    return " >= ";
                }
            },
            EQ {
                @Override
                public String toString() {
                    return " == ";
                }
            },
            NOT_EQ {
                @Override
                public String toString() {
                    return " != ";
                }
            },
            IN {
                @Override
                public String toString() {
                    return " in ";
                }
            },
            IMPLY {
                @Override
                public String toString() {
                    return " -> ";
                }
            },
            NOT {
                @Override
                public String toString() {
                    return "!";
                }
            },
            OR {
                @Override
                public String toString() {
                    return " || ";
                }
            },
            AND {
                @Override
                public String toString() {
                    return " && ";
                }
            },
            XOR {
                @Override
                public String toString() {
                    return " ^^ ";
                }
            };
        }

    }

    public static class InlineInit extends Expression {

        private static final long serialVersionUID = 1L;

        public enum Kind {
            EMPTY_INIT("{}"),
            ARRAY_INIT("array"),
            MAP_INIT("map"),
            SET_INIT("set"),
            STRUCT_INIT("struct");

            private String name;

            private Kind(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }

        //The variable being initialized
        private transient RfField rfVar;

        //Type information
        private transient RfNamedElement rfVarType;

        //Kind of the initialization
        private Kind initKind;

        private List<Expression> itemExprs;

        public InlineInit(RfField rfVar, Kind initKind, int line, ParserPath parserPath) {
            super(line, parserPath);

            this.rfVar = rfVar;
            this.rfVarType = Utils.getAssociatedType(rfVar);

            //An array init of a set-typed variable is treated as a set init
            boolean isSetType = initKind == Kind.ARRAY_INIT
                && rfVarType instanceof RfCollectionType
                && ((RfCollectionType) rfVarType).isSetType();

            // Once the set-typed case is rewritten, initKind is SET_INIT even when the caller
            // passed ARRAY_INIT. The later branches therefore key items by value instead of by
            // position.
            this.initKind = isSetType ? Kind.SET_INIT : initKind;
            this.itemExprs = new LinkedList<>();
        }

        public void addItem(Expression itemExpr) {
            itemExprs.add(itemExpr);
        }

        public void addItem0(Expression itemExpr) {
            itemExprs.add(0, itemExpr);
        }

        public void removeItem0() {
            itemExprs.remove(0);
        }

        /**
         * Stores each key/value pair as a Logic with a null operator, key on the left and value on
         * the right. The MAP_INIT and STRUCT_INIT branches of getExpression and evaluate cast each
         * item back to Logic and read left and right, so items for those kinds must be added this
         * way.
         */
        public void addItem(Expression itemKeyExpr, Expression itemValueExpr) {
            // Uses this initializer's own line and parserPath for the wrapping pair.
            itemExprs.add(new Expression.Logic(null, itemKeyExpr, itemValueExpr, line, parserPath));
        }

        @Override
        public LazyString toString(boolean enclosed) {

            // Guards against an initializer whose kind does not match the variable's type. A
            // struct init needs an RfStruct, and array, map and set inits need an
            // RfCollectionType. EMPTY_INIT is not checked here, so it falls through to the cast
            // below.
            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            if (rfVarType instanceof RfStruct) {
                // The name is read when the LazyString is resolved, not now.
                return LazyString.create(() -> rfVarType.getElabName());
            }

            // Reached for every non-struct type, including EMPTY_INIT. If rfVarType is not an
            // RfCollectionType, this cast throws ClassCastException.
            DataType dataType = ((RfCollectionType) rfVarType).getDataType();
            String initialValueText = dataType.getInitialValueText();
            // Only the collection's initial value text is returned, not the listed items. Item
            // text is built in getExpression and evaluate instead.
            return LazyString.create(() -> initialValueText);
        }

        @SuppressWarnings("unchecked")
        @Override
        public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
                Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
                Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
                InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
                boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {

            // Same kind/type check as in toString, repeated before building solver variables.
            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            LinkedHashMap<String, Variable> variables = new LinkedHashMap<>();
            StringBuilder hrText = new StringBuilder("{");
            boolean isFirst = true;

            for (Expression itemExpr : itemExprs) {

                if (initKind == Kind.STRUCT_INIT) {
                    // The field name on the left of ".name = value" is deduplicated so it matches
                    // the name used for that field elsewhere in the model.
                    String nameValue = ScenarioUtils
                        .getDeduplicateName(((Expression.Hid) ((Expression.Logic) itemExpr).left).getLastField());
                    List<ExprAndDep<IntVariable>> value = ((Expression.Logic) itemExpr).right
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Only the first result of each sub-expression is used. An item that evaluates
                    // to an empty list throws IndexOutOfBoundsException.
                    variables.put(nameValue, value.get(0).expr);
                    // The first item gets no leading comma. For example, a struct init prints as
                    // "{ .a = 1, .b = 2 }".
                    hrText.append(isFirst ? " ." : ", .").append(nameValue).append(" = ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.MAP_INIT) {
                    List<ExprAndDep<IntVariable>> keyValue = ((Expression.Hid) ((Expression.Logic) itemExpr).left)
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    List<ExprAndDep<IntVariable>> value = ((Expression.Logic) itemExpr).right
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Map entries are keyed by the key's human-readable text. Two keys that print
                    // the same collapse into one entry.
                    variables.put(keyValue.get(0).hrText.toString(), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(keyValue.get(0).hrText).append(" : ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.ARRAY_INIT) {
                    List<ExprAndDep<IntVariable>> value = itemExpr
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Positional keys come from the current map size. For three items the keys are
                    // "[0]", "[1]" and "[2]".
                    variables.put(Utils.append("[", variables.size(), "]"), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.SET_INIT) {
                    List<ExprAndDep<IntVariable>> value = itemExpr
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Set elements are keyed by their printed text, so duplicate elements collapse
                    // into one entry.
                    variables.put(value.get(0).hrText.toString(), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }

                isFirst = false;
            }
            hrText.append(" }");

            // The last argument is true for every kind except STRUCT_INIT.
            IntVariable variable = new CompoundVariable(model, variables,
                Utils.append("[inline ", initKind.getName(), "]"), initKind != Kind.STRUCT_INIT);
            return Collections.singletonList(
                new ExprAndDep<>(variable, (InstancesContainer) null, LazyString.create(() -> hrText.toString()), line));
        }

        @Override
        public List<ExprAndDep<Value>> evaluate(
                Scenario scenario,
                InstancesContainer currentInstanceScope) {

            // Same kind/type check as in toString and getExpression.
            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            FieldInstance fieldInstance = FieldInstance.create(
                rfVar, rfVarType, true, -1, -1, currentInstanceScope.runtimeId, scenario);

            StringBuilder hrText = new StringBuilder("{");
            boolean isFirst = true;
            for (Expression itemExpr : itemExprs) {

                if (initKind == Kind.STRUCT_INIT) {
                    RfField rfField = ((Expression.Hid) ((Expression.Logic) itemExpr).left).getLastField();
                    String nameValue = ScenarioUtils.getDeduplicateName(rfField);
                    
                    // Each struct member gets its own child instance, built with a new identity
                    // map.
                    FieldInstance itemInstance = fieldInstance.createFieldInstance(new IdentityHashMap<>(),
                        nameValue, rfField, Utils.getAssociatedType(rfField),
                        -1, -1, false, false);
                    
                    List<ExprAndDep<Value>> value = ((Expression.Logic) itemExpr).right.evaluate(scenario, currentInstanceScope);
                    itemInstance.setVariableValue(value.get(0).expr);

                    hrText.append(isFirst ? " ." : ", .").append(nameValue).append(" = ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.MAP_INIT) {
                    List<ExprAndDep<Value>> keyValue = ((Expression.Logic) itemExpr).left.evaluate(scenario, currentInstanceScope);
                    // The key is evaluated before the value, and the entry is inserted before its
                    // value is set.
                    FieldInstance itemInstance = fieldInstance.insertMapItem(keyValue.get(0).expr, null, line, parserPath);

                    List<ExprAndDep<Value>> value = ((Expression.Logic) itemExpr).right.evaluate(scenario, currentInstanceScope);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(keyValue.get(0).hrText)
                            .append(" : ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.ARRAY_INIT) {
                    List<ExprAndDep<Value>> value = itemExpr.evaluate(scenario, currentInstanceScope);
                    // Items are appended in source order, so the list index matches the item's
                    // position in the initializer.
                    FieldInstance itemInstance = fieldInstance.addListItem(
                            null, line, parserPath);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.SET_INIT) {
                    List<ExprAndDep<Value>> value = itemExpr.evaluate(scenario, currentInstanceScope);
                    // A set element is stored as a map item whose key and value are the same
                    // evaluated element.
                    FieldInstance itemInstance = fieldInstance
                        .insertMapItem(value.get(0).expr, null, line, parserPath);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }

                isFirst = false;
            }

            // The whole initializer evaluates to a single value wrapping the new field instance.
            return Collections.singletonList(new ExprAndDep<>(Value.from(fieldInstance, -1, false),
                (InstancesContainer) null, LazyString.create(() -> hrText.toString()), line));
        }

        //Custom serialization
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();

            // rfVar and rfVarType are transient, so only their integer keys go into the stream.
            // readObject reads them back in this same order, first rfVar, then rfVarType.
            int key = ScenarioUtils.getKeyOfRf(rfVar);
            out.writeInt(key);

            key = ScenarioUtils.getKeyOfRf(rfVarType);
            out.writeInt(key);
        }

        //Custom deserialization
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();

            int key;
            key = in.readInt();
            // The ints are read in the order writeObject wrote them. Swapping them would give
            // rfVar the type's element and fail the RfField cast.
            this.rfVar = (RfField) ScenarioUtils.getRfOfKey(key);

            key = in.readInt();
            this.rfVarType = ScenarioUtils.getRfOfKey(key);
        }

        @Override
        public boolean isRand() {
            return false;
        }

        @Override
        public boolean isRuntime() {
            return false;
        }

        @Override
        public boolean isUninitActionHandle() {
            return false;
        }

        @Override
        public boolean isIndex() {
            return false;
        }

        /**
         * An inline initializer is reported as constant, never random or runtime, whatever its
         * items contain.
         */
        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public List<ExpressionError> getErrors() {
            // Errors and cleanup cover only the item expressions. The type and field references
            // carry no errors of their own.
            return Utils.collectErrors(itemExprs);
        }

        @Override
        public void cleanErrors() {
            Utils.cleanErrors(itemExprs);
        }
    }
}
