package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XMailboxValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public enum HidEvalCenter {
	INSTANCE;

	// ================================================================================
	//
	// Statement "structure" base interfaces
	//
	//

	private static final BitVectorContext defaultContext;

	/**
	 * A declaration statement with an initial value, which can create a copy
	 * of itself used for output arguments.
	 */
	public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
		/**
		 * Used for inout arguments, where the copy is appended after the body to write the result
		 * back.
		 */
		public abstract IInitialValueDeclarationStatement createOutputCopy();
	}

	// ================================================================================
	//
	// Method call
	//
	//

	public static class MethodCallStatement extends HidOperator implements IHotSwapElement {
		// Method invoke
		private MethodCall methodCall;
		private IHidObject hidObject;
		private IHidEvaluator argumentsEvaluator;
		private ELParamValues onlyArgumentValues;
		private IHidEvaluator currentEvaluator;
		private IHidEvaluator methodValueHolder;

		private IRfMethodElement methodElement;

		// Cached fields
		private Map<String, ArgumentInfo> specifiedArgumentValues;
		/**
		 * Stays null until an output or inout argument is bound.
		 */
		private List<ArgumentInfo> outputArguments;

		/**
		 * Evaluates the predefined array and queue methods on the current
		 * evaluator.
		 */
		private ELParamValueScope evaluateArrayMethod(IHidEvaluationGuardian evaluationGuardian, final String methodName) {
			// Precondition: the current evaluator must be an array value holder, otherwise this
			// cast fails.
			XArrayValueHolder arrayValueHolder = (XArrayValueHolder) currentEvaluator;

			if ("exists".equals(methodName)) {
				// Takes the first raw argument as the key. The map must not be empty.
				Map.Entry<IRfFieldElement, IHidObject> argEntry = methodCall.argumentValuesMapRaw.entrySet().iterator()
						.next();

				boolean isEmpty = arrayValueHolder.isEmpty3();
				boolean isHidKey = argEntry.getValue() instanceof IHid;

				// An empty array with an IHid key answers 0 without evaluating the key at all.
				if (isEmpty && isHidKey) {
					return ELParamValueScope
							.create(ELParamValues.ParamValueNumber.bitVectorVariables(VlogBitVector.ZERO_BIT), currentEvaluator);
				}

				ELParamValueScope keyValue = ELUtils.evaluateHidObject(argEntry.getValue(), argumentsEvaluator,
						arrayValueHolder.getIndexContext(), evaluationGuardian);

				// Emptiness is checked again after the key is evaluated. An empty array always
				// answers 0, and only a non-empty one is searched with hasIndex.
				if (arrayValueHolder.isEmpty3()) {
					return ELParamValueScope
							.create(ELParamValues.ParamValueNumber.bitVectorVariables(VlogBitVector.ZERO_BIT), currentEvaluator);
				}

				return ELParamValueScope.create(arrayValueHolder.hasIndex(keyValue.value), currentEvaluator);
			}

			// A push whose item is a null literal is not treated as a push. It falls through the
			// pop checks and ends with null.
			boolean push_back = "push_back".equals(methodName)
					&& !XUtils.isNullLiteralArg("item", methodCall.argumentValuesMapRaw);

			boolean push_front = "push_front".equals(methodName)
					&& !XUtils.isNullLiteralArg("item", methodCall.argumentValuesMapRaw);

			if (push_back || push_front) {

				Map.Entry<IRfFieldElement, IHidObject> argEntry = methodCall.argumentValuesMapRaw.entrySet().iterator()
						.next();

				/*
				 * in context of the queue
				 */
				BitVectorContext argContext = arrayValueHolder.getElementContext();
				IHidObject argHidObject = argEntry.getValue();

				// Parenthesised as (operator that is an assignment pattern or aggregate) or
				// (implicit empty queue when the holder collects numbers or is a queue). Only
				// these arguments get a context recomputed from the argument itself, since their
				// real type can be wider than the queue item type.
				if (argContext != null) {
					// evaluate the argument using queue item info

					if (argHidObject instanceof HidOperator
							&& (((HidOperator) argHidObject).isAssignmentPattern()
									|| ((HidOperator) argHidObject).isAggregate())
							|| argHidObject instanceof IHidImplicit
									&& ((IHidImplicit) argHidObject).isEmptyQueue()
									&& (arrayValueHolder.collectNumbers() || arrayValueHolder.isQueue2())) {

						// in case of assignment pattern argument, we could
						// know
						// it's actual type reference, not just queue item
						// type
						argContext = XValueHolderFactory.computeArgumentContext(
								arrayValueHolder.isRootNamed(), argHidObject, arrayValueHolder
										.getItemField(null),
								evaluationGuardian.getFactory());
						arrayValueHolder.evaluateWith(argContext);
					}
				} else {
					argContext = XValueHolderFactory.computeArgumentContext(
							arrayValueHolder.isRootNamed(), argHidObject, arrayValueHolder
									.getItemField(null),
							evaluationGuardian.getFactory());
					arrayValueHolder.evaluateWith(argContext);
				}

				ELParamValueScope itemValue = ELUtils.evaluateHidObject(argEntry.getValue(), argumentsEvaluator,
						argContext, evaluationGuardian);

				// we need to make a clone of the item value
				IELParamValue itemToAdd = itemValue.value;
				// Value arguments are cloned, so later writes to the source variable do not change
				// the stored element. Ref arguments, and values that are neither numbers nor value
				// holders, are pushed as they are.
				if (!argEntry.getKey().isRef()) { // if not pass by ref

					// in the case we add a element to a queue/array we need to
					// make a clone of the variable
					if (itemValue.value instanceof ELParamValues.ParamValueNumber) {
						itemToAdd = itemValue.value.cloneValue();
					} else if (itemValue.value instanceof XValueHolder) {

						itemToAdd = ((XValueHolder) itemValue.value).createHolderForElement();
						((XValueHolder) itemToAdd).assignValue(itemValue.value,
								evaluationGuardian);
					}
				}

				if (push_back) {
					arrayValueHolder.pushBack(itemToAdd);
				} else {
					arrayValueHolder.pushFront(itemToAdd);
				}

				arrayValueHolder.notifyChanged(this, currentEvaluator);

				// Pushes have no result value.
				return ELParamValueScope.ILLEGAL;
			}

			if ("pop_back".equals(methodName)) {
				IELParamValue result = arrayValueHolder.popBack();

				arrayValueHolder.notifyChanged(this, currentEvaluator);
				return ELParamValueScope.create(result, currentEvaluator);
			}

			if ("pop_front".equals(methodName)) {
				IELParamValue result = arrayValueHolder.popFront();

				arrayValueHolder.notifyChanged(this, currentEvaluator);
				return ELParamValueScope.create(result, currentEvaluator);
			}

			// Null means the method name is not one handled here.
			return null;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator currentEvaluator, BitVectorContext dataTypeContext,
				IHidEvaluationGuardian evaluationGuardian) {
			// linter static analysis mode doesn't take the interpreted path
			boolean isLinterStaticAnalysisMode = evaluationGuardian.isLinterStaticAnalysisMode();

			boolean isPureInterpreter = currentEvaluator.isInterpreter();

			// The interpreted path is taken only for a pure interpreter outside linter mode, with
			// the simulator mode set to SIMULATOR and in run mode. Every other case goes through
			// invokeMethod.
			if (isPureInterpreter && !isLinterStaticAnalysisMode) {
				boolean isSimulator = (evaluationGuardian.simulatorMode() == IXSim.XSimMode.SIMULATOR);

				if (isSimulator && evaluationGuardian.isRunMode()) {
					// keeping going on the interpreter way only in the
					// simulator run mode
					return invokeInterpreted(currentEvaluator, dataTypeContext, evaluationGuardian);
				}

			}

			return invokeMethod(currentEvaluator, dataTypeContext, evaluationGuardian);
		}

		/**
		 * Unfolds and re-organizes the statements: the declaration statements
		 * of the output arguments are moved at the end, and the static members
		 * are skipped if {@code skipStaticMembers} is set.
		 */
		protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean skipStaticMembers,
				ListContainer<IHidObject> xStatements, int startIndex) {

			ArrayListContainer<IHidObject> result = new ArrayListContainer<IHidObject>(xStatements.size() - startIndex);
			List<IInitialValueDeclarationStatement> unfoldedOutputArgumentStatments = new ArrayList<IInitialValueDeclarationStatement>();

			for (int i = startIndex; i < xStatements.size(); i++) {
				IHidObject statement = xStatements.get(i);

				if (statement == null) {
					continue;
				}

				// collecting declaration statement for arguments.
				if (statement instanceof IInitialValueDeclarationStatement) {
					IInitialValueDeclarationStatement decl = (IInitialValueDeclarationStatement) statement;

					IRfFieldElement field = decl.getField();

					// we need to skip the declaration of fields that are
					// arguments for a specific method
					boolean isMethodArgument = MethodCallUtils.isValidMethodArgument(field);

					// Reads as (method argument that already has a supplied value) or (static
					// non-argument member when skipping is requested). Supplied arguments are
					// dropped because bindArguments has already set their values.
					if (isMethodArgument
							&& specifiedArgumentValues.containsKey(decl.getFieldName())
							|| // skipping static member, if needed
							skipStaticMembers && field.xIsStaticMember() && !isMethodArgument) {
						continue;
					} else if (isMethodArgument && field.isOutput()) {
						// if the argument is output, we'll need to copy back
						// the result into the original variable
						unfoldedOutputArgumentStatments.add(decl);
						// Output declarations leave their place and are appended after every other
						// statement, so they run after the body and copy results back.
						continue;
					} else if (isMethodArgument && field.isInout()) { // copy the
																		// result
																		// after
																		// evaluation
						unfoldedOutputArgumentStatments.add(decl.createOutputCopy());
					}
				}

				if (statement instanceof SeqBlockStatement
						&& !((SeqBlockStatement) statement).hasLocalMembers()) {
					SeqBlockStatement seqBlockStmt = (SeqBlockStatement) statement;

					// statements must be unfolded
					seqBlockStmt.unfoldStatements(skipStaticMembers, result);

				} else {
					result.add(statement);
				}
			}

			// moving out statements
			if (!unfoldedOutputArgumentStatments.isEmpty()) {
				// Appended last so that copying back output and inout values follows the whole
				// unfolded body.
				result.addAll(unfoldedOutputArgumentStatments);
			}
			return result;
		}

		@Override
		public Map<String, ArgumentInfo> getSpecifiedArgumentValues() {
			return specifiedArgumentValues;
		}

		public MethodCall getMethodCall() {
			return methodCall;
		}

		/**
		 * Binding data for one argument. The value scope and flags are filled in by bindArguments.
		 */
		public static class ArgumentInfo {
			public String formalArgName;
			public IRfFieldElement formalArg;
			public IHidObject argHidObject;
			public ELParamValueScope argValueScope;
			public boolean isRefOrOutput;
			public boolean isRef;
			public boolean isOutputAndStatic;
			public BitVectorContext argContext;

			public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject,
					ELParamValueScope argValueScope) {
				super();
				this.formalArgName = formalArgName;
				this.formalArg = formalArg;
				this.argHidObject = argHidObject;
				this.argValueScope = argValueScope;
			}

		}

		private void bindArguments(IHidEvaluationGuardian evaluationGuardian,
				boolean treatAsPureSimulatorCall, final String methodName, ELManager manager) {
			// pure interpreter path
			for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw
					.entrySet()) {
				IRfFieldElement argRfElement = entry.getKey();
				IHidObject argHidObject = entry.getValue();

				// skip null arguments
				if (argHidObject == null && !XUtils.acceptsNullArguments((IRfScopeElement) methodElement)) {
					continue;
				}

				String argName = argRfElement.getName();
				ArgumentInfo argInfo = new ArgumentInfo(argName, argRfElement, argHidObject, null);

				// Recorded before the iterator check, so the iterator argument still appears, with
				// an EMPTY value scope.
				specifiedArgumentValues.put(argName, argInfo);

				// the iterator argument of the predefined methods is not
				// evaluated
				if (XArrayValueHolder.isPredefinedMethod(methodElement) && "iterator".equals(argName)) {
					argInfo.argValueScope = ELParamValueScope.EMPTY;
					continue;
				}

				BitVectorContext argContext = null;

				if (treatAsPureSimulatorCall) {
					// setting interpreted argument (the method context needs to
					// be available)
					if (methodValueHolder instanceof XMethodValueHolder) {
						// this value holder will keep all the method info,
						// definitions, refs to formal parameters and the
						// variable values

						XMethodValueHolder methodHolder = (XMethodValueHolder) methodValueHolder;

						// A holder that resolves its own this value has no argument context, so
						// the default context is used.
						if (methodHolder.resolveThisValue()) {
							argContext = defaultContext; // we don't have an
																// actual
																// context
						} else {
							// VHDL methods use the data type context of the
							// formal argument
							if (methodHolder.getNamedElement().getLanguageKind() == LanguageKind.VHDL)
								argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false,
										null, manager);
							else {
								argContext = methodHolder.getFieldContext(argRfElement, argHidObject);
							}
						}
					} else {
						// fallback path
						argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false, null,
								manager);
					}
				} else {
					argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false, null, manager);
				}

				boolean isVlogEventControl = false;

				if (argHidObject instanceof IHidOperator) {

					IHidOperator op = (IHidOperator) argHidObject;
					if (op.isVlogEventControl()) {
						// Event-control arguments of SVA sampled functions are never evaluated
						// here. Their value scope is ILLEGAL.
						if (IXSampledValueFactory.SVA_SAMPLED_FUNCTIONS.contains(methodName)) {
							isVlogEventControl = true;
							// OK, the argument will not be evaluated, we
							// already know that it cannot be evaluated outside
							// from within the sampled function
						}
					}
				}

				argInfo.argContext = argContext;

				if (isVlogEventControl) {
					argInfo.argValueScope = ELParamValueScope.ILLEGAL;
				} else {
					ELParamValueScope argResultInContext = null;
					argResultInContext = ELUtils.evaluateHidObject(argHidObject, argumentsEvaluator,
							argContext != null ? argContext : defaultContext, evaluationGuardian.copy());
					argInfo.argValueScope = argResultInContext;
				}

				IELParamValue scopeValue = XUtils.getScopeValue(argInfo.argValueScope);

				// Value holders, null values and types are accepted as they are. Any other value
				// must be a defined number, otherwise an error is logged.
				if (argHidObject != null || scopeValue != null) {
					if (ELUtils.isEmptyParamValue(scopeValue)) {
						evaluationGuardian.logError(
								"Fail to evaluate '" + argHidObject + "' as '" + methodName + "." + argName + "' method argument.");
					}
					else if (scopeValue instanceof XValueHolder) {
						// nothing to do, every thing as it should
					}

					else if (scopeValue instanceof IELParamValue.NullXValue) {

					}
					else if (scopeValue instanceof ELParamValues.ParamValueType) {

					} else {
						// the argument value must be a defined number
						if (!isVlogEventControl && DVTNumber.isNullOrUndefined(scopeValue.getNumber())) {
							evaluationGuardian.logError(
									"Fail to evaluate '" + argHidObject + "' as '" + methodName + "." + argName + "' method argument.");
						}
					}
				}

				// Outside the pure simulator path the argument must be a defined number. An empty,
				// undefined or non-number value both logs and throws.
				if (!treatAsPureSimulatorCall) {
					if (ELUtils.isEmptyParamValue(scopeValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					} else if (scopeValue != null && DVTNumber.isNullOrUndefined(scopeValue.getNumber())) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					} else if (!ELUtils.isParamValueNumber(scopeValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					}
				}

				boolean isOutput = argInfo.formalArg.isOutput();
				boolean isInOutput = argInfo.formalArg.isInout();

				// relevant only for the pure interpreter path
				if (isOutput || isInOutput) {
					argInfo.isRefOrOutput = true;
					// Created lazily, so it stays null when no output or inout argument is bound.
					if (outputArguments == null) {
						outputArguments = new ArrayList<ArgumentInfo>();
					}

					outputArguments.add(argInfo);
				}

				argInfo.isRef = argInfo.formalArg.isRef();
				argInfo.isOutputAndStatic = isOutput && argInfo.formalArg.xIsStaticMember();
				// An argument with no data type context is also handled as ref or output.
				argInfo.isRefOrOutput |= (argInfo.isRef || argContext == null);

				onlyArgumentValues.putScoped(argInfo.formalArgName, scopeValue);
			} // !ALL ARGUMENTS

			// END PURE INTERPRETED: copy of the values into the call context
			if (methodValueHolder == null) {
				// Without a method value holder there is no call context to copy into.
				return;
			}

			// it worked over the interpreted code
			for (ArgumentInfo argInfo : specifiedArgumentValues.values()) {
				String argName = argInfo.formalArgName;
				IELParamValue scopeValue = XUtils.getScopeValue(argInfo.argValueScope);

				// Types are fixed values and are stored directly.
				if (scopeValue instanceof ELParamValues.ParamValueType) {
					// no need to update the access side, because it is a fixed
					// value

					methodValueHolder.putValueDirectly(argName, scopeValue);

					continue;
				}

				// Ref arguments share the caller's value instead of receiving a copy.
				if (argInfo.isRef) {
					// we make a direct pass
					methodValueHolder.putValueDirectly(argName, scopeValue);
					continue;
				}

				if (currentEvaluator instanceof XMailboxValueHolder
						&& ((XMailboxValueHolder) currentEvaluator).findStructHolder()) {
					methodValueHolder.putValueDirectly(argName, scopeValue);
					continue;
				}

				if (argInfo.formalArg.isOutput() && scopeValue != null) {
					// output arguments are passed by reference to the invoker
					// side
					if (!argInfo.formalArg.xIsStaticMember()) {
						// A non-static output is bound to the caller's reference, so writes inside
						// the method reach the caller's variable.
						methodValueHolder.updateValue(argName, argInfo.formalArg,
								scopeValue.getReference(), true);
						continue;
					}

				}

				// Static outputs are never copied into the call context.
				if (!argInfo.isOutputAndStatic) {
					methodValueHolder.updateValue(argName, argInfo.formalArg, scopeValue,
							true);
				}

			}
		}

		/**
		 * Executes the leading declaration statements and the super call.
		 *
		 * @return the position of the first statement that was not executed
		 */
		private int executeLeadingStatements(IHidEvaluationGuardian evaluationGuardian,
				ListContainer<IHidObject> statements, BitVectorContext methodContext, int startPosition) {
			boolean callSuperBuilder = false;

			// variables are initialized before the other statements
			for (int i = 0; i < statements.size(); i++) {
				IHidObject object = statements.get(i);

				if (object == null) {
					continue;
				}

				if (object instanceof DeclarationStatement) {
					// Returns the index just past the last executed leading statement. The given
					// start position is kept only if nothing was executed.
					startPosition = i + 1;
					executeStatement(evaluationGuardian, methodContext, object);
					continue;
				}

				// the 1st non-DeclarationStatement ...
				if (object instanceof IInitialValueDeclarationStatement) {
					startPosition = i + 1;
					IInitialValueDeclarationStatement declaration = (IInitialValueDeclarationStatement) object;

					// Arguments with a supplied value were already set by bindArguments, so their
					// declarations are not run again.
					if (specifiedArgumentValues.containsKey(declaration.getFieldName())
							&& MethodCallUtils
							.isValidMethodArgument(declaration
									.getField())) {
						// are already initialized at this point
						continue;
					}

					executeStatement(evaluationGuardian, methodContext, object);
					continue;
				}

				// 1st executable statement
				if (object instanceof MethodCallPlaceholder) {
					// Only a super call placeholder is executed. Any other first statement ends
					// the leading part without running.
					if (((MethodCallPlaceholder) object).isSuperCall()) {
						startPosition = i + 1;
						callSuperBuilder = true;

						executeStatement(evaluationGuardian, methodContext, object);
					}
				}

				break;
			}

			// Without an explicit super call, the enclosing scope's implicit super new call is
			// evaluated, if it has one.
			if (!callSuperBuilder) {
				HidAccess implicitSuperHid = ((IRfNamedElement) methodElement.getEnclosingScope())
						.xGetImplicitSuperNewCall(getOccurrence(), evaluationGuardian);
				if (implicitSuperHid != null) {
					ELUtils.evaluateHidObject(implicitSuperHid, methodValueHolder, methodContext, evaluationGuardian);
				}
			}

			// Runs after the declarations and the super call have been executed.
			if (currentEvaluator instanceof XValueHolder) {
				((XValueHolder) currentEvaluator).initVars(false);
			}

			return startPosition;
		}

		/**
		 * Executes a statement, notifying the guardian about its start and end
		 * on the active thread when not in run mode.
		 */
		private void executeStatement(IHidEvaluationGuardian evaluationGuardian,
				BitVectorContext methodContext, IHidObject object) {

			// Run mode skips the statement callbacks. Otherwise the finally block makes sure the
			// end callback fires even if evaluation throws.
			if (evaluationGuardian.isRunMode()) {
				ELUtils.evaluateHidObject(object, methodValueHolder, methodContext,
						evaluationGuardian.copy(methodElement));
			} else {
				XThread xThread = evaluationGuardian.getActiveThread();

				try {
					evaluationGuardian.callbackStartStatement(xThread, object);

					ELUtils.evaluateHidObject(object, methodValueHolder, methodContext,
							evaluationGuardian.copy(methodElement));

				} finally {
					evaluationGuardian.callbackEndStatement(xThread, object);
				}
			}
		}

		private void markArgumentsEvaluated(IHidEvaluationGuardian evaluationGuardian, ELManager manager) {
			// Marking happens only when hid resolution is disabled.
			if (!manager.isHidResolutionDisabled()) {
				return;
			}

			if (hidObject instanceof HidAccess) {
				evaluationGuardian.markEvaluated(((HidAccess) hidObject).getParentHid());
			}

			if (!(hidObject instanceof IHidAccessArgs)) {
				return;
			}

			List<IHidObject> arguments = ((IHidAccessArgs) hidObject).getArgumentValues();

			if (arguments == null || arguments.isEmpty()) {
				return;
			}

			// Only operator arguments are marked. Other argument kinds are left as they are.
			for (IHidObject argument : arguments) {
				if (argument instanceof HidOperator) {
					evaluationGuardian.markEvaluated((HidOperator) argument);
				}
			}
		}

		private boolean isUvmConfigDbGet(XThread xthread) {

			XEvalScopeWithParserPath find = xthread.findFirstParserScope();

			if (find == null) {
				return false;
			}

			IHidOperator op = find.getParserOperator();

			if (!(op instanceof MethodCallStatement)) {
				return false;
			}

			IRfNamedElement element = ((MethodCallStatement) op).getNamedElement();

			if (element == null) {
				return false;
			}

			// True only when the first parser scope's operator is a call to "get" whose enclosing
			// scope is named "uvm_config_db".
			if ("get".equals(element.getName()) && element.getEnclosingScope() != null
					&& "uvm_config_db".equals(element.getEnclosingScope().getName())) {
				return true;
			}

			return false;
		}

	}

}
