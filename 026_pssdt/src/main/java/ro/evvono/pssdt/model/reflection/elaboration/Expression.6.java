package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression 
implements Serializable {

	protected int line;
	protected ParserPath parserPath;



	public static class CspConstraint {
		protected AbstractConstraint constraint;
		protected LazyString hrText;

		public CspConstraint(AbstractConstraint cspConstraint, LazyString hrText) {
			this.constraint = cspConstraint;
			this.hrText = hrText;
		}
	}

	public static class AttrDeclaration extends Assign {

		private static final long serialVersionUID = 1L;

		private transient RfField rfVar;

		public AttrDeclaration(RfField rfVar, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.rfVar = rfVar;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return Utils.append("var '", rfVar.getElabName(), "' declaration");
			});
		}

		@Override
		public List<ExprAndDep<Expression.Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			if(!(currentInstanceScope instanceof NestedBlockContext)) {
				throw new Solver.EvaluationException("Fail to create variable declaration context", line, parserPath);
			} 

			RfNamedElement rfVarType = Utils.getAssociatedType(rfVar);
			int arraySize = Utils.getAssociatedTypeArrayDim(rfVar);




			currentInstanceScope.createFieldInstance(new IdentityHashMap<>(), null, rfVar, rfVarType, arraySize, -1, false);




			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer)null, toString(true), line));
		}

		@Override
		public final List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<ExprAndDep<IntVariable>>();
			ComponentInstance parentComponentInstance = currentInstanceScope.getParentComponentInstance();

			// Without a parent component there are no allocatable regions or executors, so no
			// claim constraint can be built.
			if(parentComponentInstance == null) {
				return null;
			}

			// The field is looked up by name only. When it resolves to a different RfField than
			// this declaration, the declaration produces no constraint and null is returned.
			FieldInstance fieldInstance = (FieldInstance)currentInstanceScope.getFieldInstance(rfVar.getElabName());

			if(fieldInstance == null) {
				throw new Solver.EvaluationException(Utils.append("Cannot find rand qualified field '", rfVar.getElabName(), "'"), line, parserPath);
			} else if(fieldInstance.getRfField() != rfVar) {
				return null;
			}

			RfNamedElement rfFieldType = fieldInstance.getRfFieldType();

			if(Utils.isAddressClaimInstance(rfFieldType)) {
				ExprAndDep<IntVariable> claimExpression = getAddressClaimExpression(model, variableSolverMap, parentComponentInstance, fieldInstance);
				result.add(claimExpression);
			} else if(Utils.isExecutorClaimInstance(rfFieldType)) {
				ExprAndDep<IntVariable> claimExpression = getExecutorClaimExpression(model, variableSolverMap, parentComponentInstance, fieldInstance);
				result.add(claimExpression);
				// Records which field holds the executor claim for its action instance. A later
				// executor claim in the same action replaces the earlier entry.
				scenario.executorAssignments.put(fieldInstance.getParentActionInstance(), fieldInstance);
			} 

			// An empty list is returned for declarations that are neither address nor executor
			// claims.
			return result;
		}

		private final ExprAndDep<IntVariable> getExecutorClaimExpression(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				ComponentInstance parentComponentInstance, InstancesContainer claimInstance) {
			// The result is an OR of one reified trait equality per allocatable executor, so the
			// claim can be met by any executor whose trait matches. If the list is empty, result
			// stays null.
			List<ComponentInstance> allocatableExecutors = parentComponentInstance.getAllocatableExecutors(claimInstance, line, parserPath);
			IntVariable result = null;
			for(ComponentInstance executorInstance : allocatableExecutors) {
				// The claim's trait is looked up again on every pass; it does not depend on the
				// executor.
				FieldInstance claimTraitInstance = (FieldInstance)claimInstance.getFieldInstance("trait");
				FieldInstance executorTraitInstance = (FieldInstance)executorInstance.getFieldInstance("trait");

				IntVariable claimTrait = claimTraitInstance.getVariable(model, null, claimTraitInstance.getHierarchicalPath(), variableSolverMap, false);
				IntVariable executorTrait = executorTraitInstance.getVariable(model, null, executorTraitInstance.getHierarchicalPath(), variableSolverMap, false);

				ReifBoolVariable traitsEquals = claimTrait.eq(executorTrait).reify();
				if(result == null) {
					result = traitsEquals;
				} else {
					result = result.or(traitsEquals);
				}
			}

			return new ExprAndDep<>(result, (InstancesContainer)null, LazyString.create(() -> {
				return Utils.append("executor claim '", rfVar.getElabName(), "' request");
			}), line);
		}



		private final ExprAndDep<IntVariable> getAddressClaimExpression(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				ComponentInstance parentComponentInstance, InstancesContainer claimInstance) {
			ComponentInstance.AllocatableRegions allocatableRegion = parentComponentInstance.getAllocatableRegions(claimInstance, line, parserPath);
			FieldInstance alignmentInstance = (FieldInstance)claimInstance.getFieldInstance("alignment");
			IntVariable addressAlignment = alignmentInstance.getVariable(model, null, alignmentInstance.getHierarchicalPath(), variableSolverMap, false);
			String claimHandleName = Utils.append(claimInstance.getHierarchicalPath(), ".[claimHandle]");

			IntVariable claimAddress = null;
			FieldInstance claimAddressInstance = (FieldInstance)claimInstance.getFieldInstance("addr");

			if(claimAddressInstance != null) {
				claimAddress = claimAddressInstance.getVariable(model, null, claimAddressInstance.getHierarchicalPath(), variableSolverMap, false);
			} else {
				if(variableSolverMap.containsKey(claimHandleName)) {
					InstancesContainer.GeneratedVar generatedHandleVar = variableSolverMap.get(claimHandleName);
					// Reuse the '@addr' variable of a handle generated earlier under the same
					// '[claimHandle]' path, so that two requests for a claim without an 'addr'
					// field constrain one address instead of two independent ones.
					claimAddress = (IntVariable)((CompoundVariable)generatedHandleVar.variable).getVariables().get("@addr");
				} else {
					// A fresh unsigned 64-bit address over [0, getPowerOfTwoMask(64)], created
					// only when the claim has no 'addr' field and no handle exists yet for it.
					claimAddress = model.intVar(claimHandleName, false, 64, BigInteger.ZERO, Utils.getPowerOfTwoMask(64));
				}
			}

			List<CspConstraint> cspConstraints = new ArrayList<Expression.CspConstraint>();
			FieldInstance claimSizeInstance = (FieldInstance)claimInstance.getFieldInstance("size");
			IntVariable claimSize = claimSizeInstance.getVariable(model, null, claimSizeInstance.getHierarchicalPath(), variableSolverMap, false);
			FieldInstance claimPermanentInstance = (FieldInstance)claimInstance.getFieldInstance("permanent");
			IntVariable claimPermanent = claimPermanentInstance.getVariable(model, null, claimPermanentInstance.getHierarchicalPath(), variableSolverMap, false);

			CompoundVariable claimHandleVariable = new CompoundVariable(null, new LinkedHashMap<>(), null, false);
			claimHandleVariable.put("@addr", claimAddress).put("@size", claimSize).put("@permanent", claimPermanent);

			// A 64-bit variable over the allocatable domain of the parent's regions; it is
			// disabled at once and serves only as the pool that claim() carves allocAddress out
			// of.
			IntVariable allocatableDomain = model.intVar("", false, 64, allocatableRegion.allocatableDomain);
			allocatableDomain.disable();
			// The handle is registered before the constraints are built, so a later request for
			// the same claim finds it through the containsKey branch above.
			variableSolverMap.put(claimHandleName, new InstancesContainer.GeneratedVar.ClaimGeneratedVar(claimInstance, claimHandleVariable, allocatableRegion.regionInstances));
			// allocAddress is a block of claimSize drawn from the pool and aligned by
			// addressAlignment; the constraint added next ties the claim's address to it.
			IntVariable allocAddress = allocatableDomain.claim(claimSize, addressAlignment);
			cspConstraints.add(new CspConstraint(claimAddress.eq(allocAddress), null));
			// Both variables take part in the deferred evaluation so the address is fixed only
			// together with its alignment.
			model.deferEvaluation(new Variable[]{allocAddress, addressAlignment});
			// LOWER_BOUND makes the search try the lowest address first, for both the claim
			// address and the allocated address.
			claimAddress.setSearchStrategy(IDomain.SearchStrategy.LOWER_BOUND);
			allocAddress.setSearchStrategy(IDomain.SearchStrategy.LOWER_BOUND);

			FieldInstance claimTraitInstance = (FieldInstance)claimInstance.getFieldInstance("trait");
			IntVariable claimTrait = claimTraitInstance.getVariable(model, null, claimTraitInstance.getHierarchicalPath(), variableSolverMap, false);

			IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);

			for(RegionInstance regionInstance : allocatableRegion.regionInstances) {
				FieldInstance regionTraitInstance = (FieldInstance)regionInstance.getFieldInstance("trait");
				IntVariable regionTrait = regionTraitInstance.getVariable(model, null, regionTraitInstance.getHierarchicalPath(), variableSolverMap, false);

				IntVariable lowerAddress = model.getCachedConstant(false, 64, regionInstance.getLowerAddress());
				IntVariable upperAddress = model.getCachedConstant(false, 64, regionInstance.getUpperAddress());

				// Reified as (addr >= lower) and (addr <= upper); both bounds are inclusive, so
				// for a region from 0x1000 to 0x1FFF the address 0x1FFF is accepted and 0x2000 is
				// not.
				IntVariable addrCompareVariable = claimAddress.ge(lowerAddress).reify().and(claimAddress.le(upperAddress).reify());
				// The bounds test is derived from claimAddress and is not searched on its own.
				addrCompareVariable.setNonRandom(true);

				// a claim whose trait matches the region's trait must lie within that region's address bounds
				AbstractConstraint ifCstr = claimTrait.eq(regionTrait);
				// Both parts are unposted so they hold only inside the implication built by
				// ifThen, not as separate constraints.
				ifCstr.unpost();

				AbstractConstraint thenCstr = addrCompareVariable.eq(TRUE);
				thenCstr.unpost();
				cspConstraints.add(new CspConstraint(model.ifThen(ifCstr, thenCstr), null));
			}

			// All constraints collected above, the address equality and one implication per
			// region, are handed to the model here, which is why this method returns a null
			// IntVariable.
			toListConstraint(model, cspConstraints);

			return new ExprAndDep<>((IntVariable)null, (InstancesContainer)null, LazyString.create(() -> {
				return Utils.append("address claim '", rfVar.getElabName(), "' request");
			}), line);
		}

		@Override
		public boolean isRand() {
			return isClaimExpr();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfVar);
			out.writeInt(key);
		}

		/**
		 * Must read exactly what writeObject wrote, the default fields and then the key, in that
		 * order.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfVar = (RfField)ScenarioUtils.getRfOfKey(key);
		}

		public RfField getRfVar() {
			return rfVar;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}

		/**
		 * Only address and executor claim types count as random. A variable with no associated
		 * type is never one.
		 */
		public final boolean isClaimExpr() {
			RfNamedElement rfVarType = Utils.getAssociatedType(rfVar);


			if(rfVarType != null && rfVarType.isCoreLibInstanceOf("addr_claim_base_s", "executor_claim_s")) {
				return true;
			}
			return false;
		}
	}

	public static class ExpressionError {

		protected int line;
		protected ParserPath parserPath;
		protected String message;

		public ExpressionError(String message, int line, ParserPath parserPath) {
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

		/**
		 * Logging an error also aborts elaboration by throwing, so callers that log several errors
		 * stop after the first.
		 */
		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			throw new Solver.SolverException(); // one of the errors will stop elaboration
		}
	}

	public static class ReturnAssign extends Assign {

		private static final long serialVersionUID = 1L;
		private Expression expression;

		public ReturnAssign(Expression expression, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			if(expression == null) {
				return LazyString.create(() -> {
					return "return";
				});
			}

			return LazyString.create(() -> {
				return Utils.append("return ", expression.toString(false));
			});
		}

		public void setExpression(Expression expression) {
			this.expression = expression;
		}

		/**
		 * Never returns normally. The value of the returned expression travels in a
		 * ReturnException up to the method call. The debug finish still runs through finally.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				List<ExprAndDep<Value>> value = expression.evaluate(scenario, currentInstanceScope);

				throw new ReturnException(value);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}



	public static class ExecBlockCall extends Assign {

		private static final long serialVersionUID = 1L;
		private ExecBlockKind execKind;
		private Expression execBody;
		private transient RfExecBlock rfExecBlock;

		public ExecBlockCall(RfExecBlock rfExecBlock, ExecBlockKind execKind, Expression execBody, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.rfExecBlock = rfExecBlock;
			this.execKind = execKind;
			this.execBody = execBody;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				
				return execBody.evaluate(scenario, currentInstanceScope);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		public ExecBlockKind getExecKind() {
			return execKind;
		}

		public RfExecBlock getRfExecBlock() {
			return rfExecBlock;
		}

		@Override
		public String toString() {
			return Utils.append("exec ", execKind.toString().toLowerCase(), " ", execBody.toString(false));
		}

		/**
		 * The same key scheme as in AttrDeclaration; rfExecBlock is transient and is restored from
		 * its key on read.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfExecBlock);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfExecBlock = (RfExecBlock)ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			execBody.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return execBody.getErrors();
		}
	}
	
	public static class NestedBlockAssign extends ListExpression {

		private static final long serialVersionUID = 1L;

		public NestedBlockAssign(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		/**
		 * Each evaluation opens a fresh "[block]" context that shares the enclosing runtimeId, so
		 * declarations made inside do not outlive the block.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {

			NestedBlockContext currentScopeContext = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario); 
			return super.evaluate(scenario, currentScopeContext);
		}
	}
	
	public static class MethodCall extends Assign {

		private static final long serialVersionUID = 1L;
		private List<Expression> arguments;
		private Hid methodInstanceHierarchicalExpr;
		private ListExpression bodyExpressionList;
		private transient RfMethod rfMethod;

		public MethodCall(Hid hid, RfMethod rfMethod, List<Expression> arguments, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.methodInstanceHierarchicalExpr = hid;
			this.rfMethod = rfMethod;
			// Arguments are dropped when the method could not be resolved; toString shows "[null]"
			// in that case.
			this.arguments = rfMethod == null ? null : arguments;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return this.rfMethod == null ? LazyString.create(() -> "[null]") : 
				LazyString.create(() -> {
					return Utils.append(rfMethod.getElabName(), "()");
				});
		}

		public RfMethod getRfMethod() {
			return rfMethod;
		}

		/**
		 * Only a single-valued result can become a solver variable. Integers and strings become
		 * constants. A reference becomes the referenced instance's "[unique_id]" field variable.
		 * Any other shape, including null or several values, raises an EvaluationException.
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<ExprAndDep<IntVariable>>();
			List<ExprAndDep<Expression.Value>> value = evaluate(scenario, currentInstanceScope);

			if(value != null && value.size() == 1 && Expression.Value.isInteger(value.get(0).expr)) {
				result.add(new ExprAndDep<IntVariable>(value.get(0).expr.intVar(model), currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} else if(value != null && value.size() == 1 && Expression.Value.isString(value.get(0).expr)) {
				String strValue = value.get(0).expr.getStringValue();
				result.add(new ExprAndDep<IntVariable>(model.strVar(strValue, strValue), currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} else if(value != null && value.size() == 1 && Expression.Value.isReference(value.get(0).expr)) {
				FieldInstance fieldInstance = (FieldInstance)value.get(0).expr.getRefValue().getFieldInstance("[unique_id]");
				IntVariable variable = fieldInstance.getVariable(model, null, fieldInstance.getHierarchicalPath(), variableSolverMap, false);
				result.add(new ExprAndDep<IntVariable>(variable, currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} 

			throw new Solver.EvaluationException(Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' result"), line, parserPath);
		}
	}
	
	public static class BreakAssign extends Assign {

		private static final long serialVersionUID = 1L;

		public BreakAssign(int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "break";
			});
		}

		/**
		 * Always throws BreakException, which the enclosing loop is expected to catch. Debug
		 * finish still runs.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				throw new BreakException();
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}
	
	public static class ContinueAssign extends Assign {

		private static final long serialVersionUID = 1L;

		public ContinueAssign(int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "continue";
			});
		}

		/**
		 * Always throws ContinueException to skip to the next iteration of the enclosing loop.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				throw new ContinueException();
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}
	
	// carries a method's return value out of its body
	public static class ReturnException extends RuntimeException { 

		private static final long serialVersionUID = 1L;

		  /**
		   * Transient, since the exception is only a control-flow carrier and the value is never
		   * serialized.
		   */
		  private final transient List<ExprAndDep<Value>> value;

		  /** 
		   * Disables this Throwable's stack trace, as this is just a shortcut to get from deep in a 
		   * method to the top of the method, and a stack trace isn't useful. 
		   */
		  @Override public synchronized Throwable fillInStackTrace() {
			  return null;
		  }
		  
		  public ReturnException(List<ExprAndDep<Value>> value) {
			  this.value = value;
		  }
		  
		  public List<ExprAndDep<Value>> getReturnValue() {
			  return value;
		  }
		}
	
	// method break statement 
	public static class BreakException extends RuntimeException { 

		private static final long serialVersionUID = 1L;

		/** 
		   * Disables this Throwable's stack trace, as this is just a shortcut to get from deep in a 
		   * method to the top of the method, and a stack trace isn't useful.
		   */
		  @Override public synchronized Throwable fillInStackTrace() {
			  return null;
		  }
	}
	
	// method continue statement 
	public static class ContinueException extends RuntimeException { 

		private static final long serialVersionUID = 1L;

		/** 
		   * Disables this Throwable's stack trace, as this is just a shortcut to get from deep in a 
		   * method to the top of the method, and a stack trace isn't useful.
		   */
		  @Override public synchronized Throwable fillInStackTrace() {
			  return null;
		  }
	}
		
}
