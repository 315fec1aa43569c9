package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * The model of PSS expressions that are handled by solver
 */
public abstract class Expression implements Serializable {
	/** line of the expression */
	protected int line;
	/** parser path of the expression */
	protected ParserPath parserPath;
	
	
	/**
	 * Error class detected during evaluation
	 */
	public static class ExpressionError {
		/** error message */
		protected String message;
		/** line of the error */
		protected int line;
		/** parser path of the error */
		protected ParserPath parserPath;
		
		/**
		 * Sets the error message
		 * @param message - the error message
		 * @param line - the error line
		 * @param parserPath - the error parser path 
		 */
		public ExpressionError(String message, int line, ParserPath parserPath) {
			this.message = message;
			this.line = line;
			this.parserPath = parserPath;
		}
		
		/**
		 * Gets the error message
		 * @return the error message
		 */
		public String getMessage() {
			return message;
		}
		
		/**
		 * Prints the error message
		 */
		public void printMessage() {
			ScenarioUtils.printError(message, true, line, parserPath);
		}
		
		/**
		 * Logs error with line number
		 */
		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			// Logging never returns normally: it always ends by throwing SolverException, so a
			// caller that logs an error stops evaluating at this point.
			throw new Solver.SolverException();
		}
	}
	
	/**
	 * Int variable carrying an action to be run on the solver model
	 */
	static class RunnableIntVariable extends IntVariable {
		
		private Runnable runnable;
		
		protected RunnableIntVariable(Model model, Runnable runnable) {
			// The boolean and the 1 are passed straight to the IntVariable constructor; the
			// variable only carries the runnable, and its own value is never read here.
			super(model, false, 1);
			this.runnable = runnable;
		}
		
	}
	
	/**
	 * Class containing a foreach expression
	 */
	public static class Foreach extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the optional index of the foreach loop */
		private transient RfField.RfIndexField rfIndexField;
		
		/** the iterator of the foreach loop */
		private transient RfField.RfIteratorField rfIteratorField;
		
		/** the foreach expression (Hid or IntExpression) */
		private Expression foreachExpr;
		
		/** the constraint expression */
		private Expression constraintExpr;
		
		/**
		 * Sets the foreach expression
		 * @param rfIndexField - the optional index field
		 * @param rfIteratorField - the optional foreach iterator
		 * @param foreachExpr - the foreach expression
		 * @param constraintExpr - the inner constraint expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Foreach(RfField.RfIndexField rfIndexField, RfField.RfIteratorField rfIteratorField, Expression foreachExpr, Expression constraintExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.rfIndexField = rfIndexField;
			this.foreachExpr = foreachExpr;
			this.rfIteratorField = rfIteratorField;
			this.constraintExpr = constraintExpr;
		}
		
		/**
		 * Apply the expression constraint for each item from the foreach Hid expression
		 * A foreach on a non-fixed size array is rejected with an evaluation exception
		 * For fixed size arrays returns an expression for each item, including indexing
		 * E.g. for "some_array.foreach(it, idx) { it > 5 || idx < 5 })" it generates:
		 * some_array[0] > 5 || 0 < 5, some_array[1] > 5 || 1 < 5, etc.
		 * @return list of expressions from foreach or null if no instance paths are found
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			Solver solver = scenario.getSolver();
			
			if(!(foreachExpr instanceof Hid || foreachExpr instanceof IntExpression)) {
				throw new Solver.EvaluationException(Utils.append("Unsupported foreach expression '", foreachExpr, "'"), line, parserPath); 
			}
			
			// Both Hid and IntExpression pass the guard above, but this cast assumes a Hid, so an
			// IntExpression foreach expression fails here with a ClassCastException.
			RfField rfField = ((Hid) foreachExpr).getLastField();
			if(rfField.isContainerType() && !rfField.isFixedSizeArray()) {
				throw new Solver.EvaluationException(Utils.append("Unsupported constraint foreach iterating on non-fixed size array expression '", foreachExpr, "'"), line, parserPath);
			}
			if(rfField.isActionHandle() && !(foreachExpr instanceof Hid)) {
				throw new Solver.EvaluationException(Utils.append("Unsupported constraint foreach iterating on array of action handle expression '", foreachExpr, "'"), line, parserPath);
			}
			
			int nofRepeats = 0;
			
			InstancesContainer collectionInstance = null;
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			// All repeats share one block scope and one pair of iterator and index instances. Each
			// pass rebinds their values before evaluating the constraint, so the constraint must
			// be evaluated inside the loop while the binding is current.
			NestedBlockContext blockInstanceScope = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario);
			
			// create the instance of the iterator field for this particular repeat
			VariableInstance iteratorFieldInstance = null;
			if(rfIteratorField != null) {
				iteratorFieldInstance = new VariableInstance(rfIteratorField, rfIteratorField.getAssociatedType(), -1, -1, currentInstanceScope.runtimeId, scenario);
				blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIteratorField), iteratorFieldInstance, false);
			}
			
			// create the instance of the index field for this particular repeat
			VariableInstance indexFieldInstance = null;
			if(rfIndexField != null) {
				indexFieldInstance = new VariableInstance(rfIndexField, solver.intType, -1, -1, currentInstanceScope.runtimeId, scenario);
				blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIndexField), indexFieldInstance, false);
			}
			
			// Here the array size is taken from the RfField, because no instance exists for an
			// array of action handles. Each index is turned into a copy of the Hid with its last
			// id selecting item i, so the original expression is left unchanged.
			if(rfField.isActionHandle()) {			// special case for foreach on array of action handles : go through RfField because instance doesn't exist
				nofRepeats = rfField.getAssociatedTypeArrayDimAsInteger();
				for(int i = 0; i < nofRepeats; i++) {
					solver.checkInterrupted();
					
					if(indexFieldInstance != null) {
						indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
					}
					// The ids list is copied so the new Hid has its own list. The Id objects
					// themselves are shared, so the select set on the last one below is also seen
					// by the original Hid.
					List<Id> hid = new ArrayList<>(((Hid) foreachExpr).ids);
					Hid iteratorExpr = new Hid(hid, foreachExpr.line, foreachExpr.parserPath);
					Utils.last(iteratorExpr.getIds()).select = new IntExpression(Integer.toString(i), BigInteger.valueOf(i), true, foreachExpr.line, foreachExpr.parserPath);
					InstancePath hidHierarchicalPath = iteratorExpr.getHierarchicalPath(scenario, false, blockInstanceScope);
					if(hidHierarchicalPath != null) {
						List<InstancesContainer> itemInstanceCandidates = InstancePath.getInstanceInScope(hidHierarchicalPath, blockInstanceScope, keepClosestToMax, maxTraversalIndex);
						
						// Indices that resolve to no instance in scope are skipped rather than
						// treated as an error.
						if(itemInstanceCandidates == null || itemInstanceCandidates.isEmpty()) {
							continue;
						}
						
						for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
							// bind the iterator to the current item
							if(iteratorFieldInstance != null) {
								iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
							}
							
							List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
							if(variables != null) {
								result.addAll(variables);
							}
						}
					}
				}
				return result;
			}
			
			List<InstancePath> foreachInstancePaths = ((Hid) foreachExpr).getVariablesPaths(scenario, false, blockInstanceScope, false, maxTraversalIndex);
			// This returns null rather than an empty list when the foreach Hid resolves to no
			// paths; the action-handle branch above returns an empty list in that case.
			if(foreachInstancePaths == null || foreachInstancePaths.isEmpty()) {
				return null;
			}
			
			for(InstancePath foreachInstancePath: foreachInstancePaths) {
				collectionInstance = foreachInstancePath.getInstance();
				
				if(collectionInstance != null) {
					// For a non-collection instance the loop runs once per bit, so an 8-bit field
					// gives 8 repeats with values 0 to 7. For a collection, the arraySize set here
					// is overwritten below by iterating the members directly.
					nofRepeats = (!collectionInstance.isCollectionType()) ? collectionInstance.nofBits() : collectionInstance.arraySize;
				}
				if(collectionInstance != null && collectionInstance.isCollectionType()) {
					// iterate over the array items
					Collection<? extends InstancesContainer> itemInstanceCandidates = collectionInstance.getMembers();
					
					for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
						solver.checkInterrupted();
					
						// Members with a negative arrayItemIndex are skipped, so only real array
						// items bind the index and the iterator.
						if(itemInstanceCandidate.arrayItemIndex < 0) {
							continue;
						}
						
						if(indexFieldInstance != null) {
							indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(itemInstanceCandidate.arrayItemIndex), 32, true));
						}
						if(iteratorFieldInstance != null) {
							iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
						}
						
						List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						if(variables != null) {
							result.addAll(variables);
						}
					}
				} else {
					for(int i = 0; i < nofRepeats; i++) {
						solver.checkInterrupted();
						
						if(indexFieldInstance != null) {
							indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
						}
						if(iteratorFieldInstance != null) {
							// In the bit case the iterator is bound to the bit position i as a
							// 32-bit signed value, not to an instance.
							iteratorFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
						}
						
						List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						if(variables != null) {
							result.addAll(variables);
						}
					}
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			// Returns null, so a caller that prints this expression must handle a missing text.
			return null;
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// A foreach cannot be evaluated to a value; it only produces solver constraints
			// through getExpression.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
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

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			// Only the errors of the iterated expression are reported; errors in constraintExpr
			// are not included.
			return foreachExpr.getErrors();
		}
		
		@Override
		public void cleanErrors() {
			foreachExpr.cleanErrors();
		}
		
		/**
		 * The reflection fields are transient, so each is stored as an int key from ScenarioUtils
		 * after the default fields; readObject rebuilds them from these keys.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfIndexField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
		}
		
		/**
		 * Reads the two keys in the same order writeObject wrote them, index field first and
		 * iterator field second; swapping them would make each cast below fail or bind the wrong
		 * field.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIndexField = (RfField.RfIndexField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
		}
		
	}

	
	/**
	 * Class containing a forall constraint
	 * forall(?semtype it in scenario.some_array) {it.some_field > 5}
	 */
	public static class Forall extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the iterator of the forall loop */
		private transient RfField.RfIteratorField rfIteratorField;
		
		/** the semantic type of the iterator */
		private transient RfNamedElement rfType;
		
		/** optional path expression denoting the iterated set */
		private Hid pathExpr;
		
		/** the constraint expression */
		private Expression constraintExpr;
		
		/**
		 * Sets the forall expression
		 * @param rfIteratorField - the forall iterator
		 * @param rfType - the type of the iterated instances
		 * @param pathExpr - the optional iterated container expression
		 * @param constraintExpr - the inner constraint expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Forall(RfField.RfIteratorField rfIteratorField, RfNamedElement rfType, Hid pathExpr, Expression constraintExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.rfType = rfType;
			this.rfIteratorField = rfIteratorField;
			this.pathExpr = pathExpr;
			this.constraintExpr = constraintExpr;
		}
		
		/**
		 * Apply the expression constraint for each instance of the iterator type
		 * found under the path expression, or in the forall scope when there is no path
		 * @return list of expressions from forall
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			List<InstancesContainer> itemInstanceCandidates = new ArrayList<>();
			if(pathExpr != null) {
				// Paths are resolved against the current scope with Integer.MAX_VALUE as the
				// traversal bound. All instances of rfType found under every resolved path are
				// collected before any iteration starts.
				List<InstancePath> foreachInstancePath = pathExpr.getVariablesPaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
				if(foreachInstancePath != null && !foreachInstancePath.isEmpty()) {
					for(InstancePath instancePath : foreachInstancePath) {
						instancePath.getInstance().collectInstancesOfType(itemInstanceCandidates, rfType);
					}
				}
			} else {
				// forall it over any instance of rfType found into scope
				forallInstanceScope.collectInstancesOfType(itemInstanceCandidates, rfType);
			}
				
			// create the block instance for the instances collected from specified path or scope
			NestedBlockContext blockInstanceScope = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario);
			
			// create the instance of the iterator field for this particular repeat
			VariableInstance iteratorFieldInstance = new VariableInstance(rfIteratorField, rfIteratorField.getAssociatedType(), -1, -1, currentInstanceScope.runtimeId, scenario);
			blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIteratorField), iteratorFieldInstance, false);
			
			for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
				// The iterator is rebound to each candidate instance before the inner constraint
				// is evaluated against the block scope; if no candidates were collected, the
				// result is empty.
				iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
				List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
				if(variables != null) {
					result.addAll(variables);
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return null;
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Like foreach, a forall yields only solver constraints and cannot be evaluated to a
			// value.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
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

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(pathExpr, constraintExpr);
		}
		
		@Override
		public void cleanErrors() {
			Utils.cleanErrors(pathExpr, constraintExpr);
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfType);
			out.writeInt(key);
		}
		
		/**
		 * Reads the iterator key and then the type key, the same order writeObject uses, and maps
		 * each back through ScenarioUtils.getRfOfKey.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfType = ScenarioUtils.getRfOfKey(key);
		}
		
	}
	
	/**
	 * Class containing an expression of solve before preference
	 */
	public static class Before extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the expression to be solved before */
		private Hid beforeHid;
		
		/** the expression to solve after */
		private Hid afterHid;
		
		/**
		 * Sets the solve before preference
		 * @param beforeHid - the first expression
		 * @param afterHid - the second expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Before(Hid beforeHid, Hid afterHid, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.beforeHid = beforeHid;
			this.afterHid = afterHid;
		}
		
		/**
		 * Creates a solve before ordering for each pair of before and after variables
		 * @return list of ordering expressions or null if either side has no variables
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars1 = beforeHid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars1 == null || vars1.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> vars2 = afterHid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars2 == null || vars2.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for(ExprAndDep<IntVariable> var1 : vars1) {
				// Every non-vacuous before variable is paired with every non-vacuous after
				// variable; for example, 2 before and 3 after variables give up to 6 orderings.
				if(var1.isVacuous()) {
					continue;
				}
				for(ExprAndDep<IntVariable> var2 : vars2) {
					// Pairs that share the same ExprAndDep object are skipped, so a variable is
					// never ordered before itself, and vacuous entries on either side add no
					// ordering.
					if(var1 == var2 || var2.isVacuous()) {
						continue;
					}
					
					// The ordering is not applied now; it is wrapped as a Runnable on a dummy
					// variable, so model.solveBefore runs only when that variable's action is
					// executed later.
					IntVariable solveBefore = new RunnableIntVariable(model, () -> { model.solveBefore(var1.expr, var2.expr); });
					ExprAndDep<IntVariable> exprAndDep = new ExprAndDep<>(solveBefore, var1.dependencies, var2.dependencies, toString(false), line);
					result.add(exprAndDep);
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("solve ", beforeHid.toString(false), " before ", afterHid.toString(false)));
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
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

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(beforeHid, afterHid);
		}
		
		@Override
		public void cleanErrors() {
			Utils.cleanErrors(beforeHid, afterHid);
		}
		
	}
	
	/**
	 * Class containing an expression for setting a default constraint for a dotted name
	 */
	public static class Default extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the dotted name receiving the default value */
		private Hid hid;
		
		/** the expression value */
		private Expression expression;
		
		/**
		 * Sets the default constraint
		 * @param hid - the dotted name
		 * @param expression - the default value expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Default(Hid hid, Expression expression, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.hid = hid;
			this.expression = expression;
		}
		
		/**
		 * Creates a default constraint for each pair of name and value variables
		 * @return list of default expressions or null if there are no name or value variables
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars1 = hid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars1 == null || vars1.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> vars2 = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for(ExprAndDep<IntVariable> var1 : vars1) {
				if(var1.isVacuous()) {
					continue;
				}
				// This check sits inside the loop, so when the value side has no variables, null
				// is returned only if at least one non-vacuous name variable exists; if every name
				// variable is vacuous, an empty list is returned instead.
				if(vars2 == null || vars2.isEmpty()) {
					return null;
				}
				for(ExprAndDep<IntVariable> var2 : vars2) {
					if(var1 == var2 || var2.isVacuous()) {
						continue;
					}
					
					// Each pair adds a reified default constraint, and its readable text is built
					// lazily from the two operands' texts joined by " == ".
					result.add(new ExprAndDep(var1.expr.dflt(var2.expr).reify(), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append(var1.hrText, " == ", var2.hrText)), line));
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append(hid.toString(false), " == ", expression.toString(false)));
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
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

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			// Only the errors of the value expression are reported; errors in the hid are not
			// included.
			return expression.getErrors();
		}
		
		@Override
		public void cleanErrors() {
			expression.cleanErrors();
		}
		
	}
	
}
