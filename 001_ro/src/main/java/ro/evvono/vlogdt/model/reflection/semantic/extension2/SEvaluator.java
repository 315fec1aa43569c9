/*
 * Computes the semantic data types of Verilog-family hid operators. Each public entry point builds
 * a fresh VlogSemanticOperatorVisitor over an RfHidHolder for the given scope, then either walks
 * the holder or resolves a single operator, association or hid object. The visitor types leaves
 * (hids, accesses and literals) through SDataAbstracts.get. Operator types are combined bottom-up
 * through SOperation.evaluate, while an SContext built from the left-hand type carries the
 * expected type down to the right-hand operands. Method call state set by visit(Hid) is read when
 * that call's argument values are visited next, so argument resolution depends on that visiting
 * order.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfArgumentsHolder;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeAndCategoryPair;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.semantic.extension2.SemanticOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfSpecializedType;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfComputedStruct;
import ro.evvono.vlogdt.model.reflection.RfEncryptedCodeAutoManager;
import ro.evvono.vlogdt.model.reflection.RfErrorImplicitField;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Semantic Evaluator. Resolves the {@link HidOperator}.
 */
public enum SEvaluator {
	/**
	 * The single instance; initialising the enum runs the private constructor once, which
	 * registers STransformer as the VLOG transformer with SDataAbstracts.
	 */
	INSTANCE;

	/**
	 * Shared occurrences for the hids and the operator that checkTypeCompatibility builds from
	 * elements rather than from parsed text.
	 */
	private static final HidOccurrence emptyOccurrence = new HidOccurrence(0, -1, 0, 0L, null);
	private static final HidOperatorOccurrence emptyOperatorOccurrence = new HidOperatorOccurrence(0, -1, 0, 0L, null);
	/**
	 * Shared path used as the elaboration path of the compatibility visitor and handed to
	 * collectHidOperatorWrapper when encrypted-code collection is on.
	 */
	private static final ParserPath emptyPath = new ParserPath("");

	private SEvaluator() {
		// Runs once, when the enum constant is created, so the VLOG transformer is registered
		// before any visitor built here asks SDataAbstracts for types.
		SDataAbstracts.registerTransformer(LanguageKind.VLOG, STransformer.INSTANCE);
	}

	/**
	 * Semantic operator visitor. Resolves the data types of the visited operators.
	 */
	public static class VlogSemanticOperatorVisitor extends SemanticOperatorVisitor {

		/**
		 * Visitor state: configInfo supplies the project, the width check context and the
		 * encrypted-code filter; methodCallInfo is written by visit(Hid) and read by
		 * visit(HidOperator) and createContext; the boolean flags are fixed at construction,
		 * except strictMode, which setStrictMode changes.
		 */
		private static final LanguageKind languageKind = LanguageKind.VLOG;
		private ConfigInfo configInfo;
		/**
		 * Information about the current method call.
		 */
		private SMethodCallInfo methodCallInfo;
		/**
		 * Forwarded as the validation flag to SOperation.evaluate by resolveOperation and
		 * resolveOperatorTree.
		 */
		private boolean validateOnly;
		/**
		 * False unless setStrictMode is called; it is forwarded to SDataAbstracts.get for hids and
		 * for list element types in assignment patterns.
		 */
		private boolean strictMode;
		/**
		 * Forwarded to SDataAbstracts.get when typing hids, implicit identifiers, known scalars
		 * and the enclosing function's return type.
		 */
		private boolean implicitAllowed;
		/**
		 * Computed once here; it gates every RfEncryptedCodeAutoManager collect call in the
		 * visitor.
		 */
		private boolean encryptedCodeAutoEnabled;

		public VlogSemanticOperatorVisitor(ConfigInfo configInfo, IHidHolder hidHolder, ParserPath elaborationPath, boolean validateOnly, boolean implicitAllowed) {
			super(hidHolder, elaborationPath);
			this.configInfo = configInfo;
			this.validateOnly = validateOnly;
			// A null configInfo or a null filter only turns encrypted-code collection off here;
			// visit, createContext and the typing methods still dereference configInfo without a
			// check.
			this.encryptedCodeAutoEnabled = configInfo != null && configInfo.getEncryptedCodeFilter() != null && configInfo.getEncryptedCodeFilter().hasEnabledEncryptedCodeAuto();
			this.implicitAllowed = implicitAllowed;
		}

		/**
		 * Replaces the call info directly; the next visit(Hid) overwrites it again.
		 */
		public void setMethodCallInfo(SMethodCallInfo methodCallInfo) {
			this.methodCallInfo = methodCallInfo;
		}

		public void setStrictMode(boolean strictMode) {
			this.strictMode = strictMode;
		}

		/**
		 * Variadic operators have no left operand slot, so their operand list holds only
		 * right-hand values.
		 */
		private boolean isNonVariadic(HidOperator operator) {
			if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				return true;
			}
			return false;
		}

		@Override
		public IRfNamedElement getScope() {
			// Only an RfHidHolder can supply a scope; any other holder, or a scope that is not an
			// IRfNamedElement, gives null.
			Object scope = (holder instanceof RfHidHolder) ? ((RfHidHolder) holder).getScope()
					: null;
			return (scope instanceof IRfNamedElement) ? (IRfNamedElement) scope : null;
		}

		/**
		 * Checks for build cancellation before any work, so a cancelled build stops at the next
		 * operator visited.
		 */
		@Override
		public boolean visit(HidOperator operator) throws BuildCancelException {
			((RfProject) this.configInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).checkBuildCanceled();

			// Gives unresolved operators UNDEFINED up front, so every early return below still
			// leaves a non-null resolved type.
			if (!operator.isOperatorResolved()) {
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
			}

			// Incomplete or hidden operators keep that placeholder type and are not resolved.
			if (!operator.isComplete() || operator.isHidden()) {
				return true;
			}

			// With-clause operators are not resolved on their own; resolveWithClause types them
			// against the selected item when the enclosing call access is typed.
			if (operator.isWithClause()) {
				return true;
			}

			if (operator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)) {
				// Argument value of a method call: resolve it against the formal argument at its
				// position among the arguments of the call visited last (see visit(Hid))
				List<?> arguments = methodCallInfo == null ? null : methodCallArguments(methodCallInfo.hid);
				// Arguments are matched by identity. For example, when visiting the operator for b
				// in f(a, b), i becomes 1, so resolveLeftHand takes the formal at index 1.
				for (int i = 0; arguments != null && i < arguments.size(); i++) {
					if (arguments.get(i) == operator) {
						methodCallInfo.position = i;
						resolveLeftHand(operator);
					}
				}
			} else {
				// Any other operator is resolved as a whole tree with no expected type from
				// outside.
				resolveOperator(operator, (SContext) null);
			}

			return true;
		}

		@Override
		public boolean visit(Hid hid) throws BuildCancelException {
			// A call's arguments, visited after its hid, are matched to the formals of the method
			// it calls (not of a system task or function, whose formals only describe its arguments)
			IRfNamedElement element = hid.getElement();
			// Every visited hid overwrites methodCallInfo, to null when it is not such a call, so
			// the info always belongs to the last hid visited; a name such as $display is excluded
			// by the "$" prefix test.
			this.methodCallInfo = element instanceof IRfArgumentsHolder && !element.getName().startsWith("$")
					&& methodCallArguments(hid) != null
					? new SMethodCallInfo(hid, 0, ((IRfArgumentsHolder) element).getArguments())
					: null;
			return true;
		}

		/** The argument values of the call of the hid; null when it is no call with arguments. */
		private static List<?> methodCallArguments(Hid hid) {
			// Returns the argument values of the first argument access of the hid; a hid with no
			// accesses, or with no IHidAccessArgs among them, gives null.
			if (hid.hasAccesses()) {
				for (HidAccess access : hid.getAccesses()) {
					if (access instanceof IHidAccessArgs) {
						return ((IHidAccessArgs) access).getArgumentValues();
					}
				}
			}
			return null;
		}

		/**
		 * Resolves an argument value of a method call against the formal argument of the called method.
		 */
		public void resolveLeftHand(HidOperator operator) {
			// Needs the call info set by visit(Hid) or setMethodCallInfo; without it the argument
			// value keeps the type visit gave it.
			if (this.methodCallInfo == null) {
				return;
			}

			IHidObject lh = operator.getLHValue();
			IRfFieldElement field = null;

			Object result = null;
			boolean isInRepeatStatement = false;
			if (this.methodCallInfo.hid != null) {
				if (this.methodCallInfo.hid.getElement() instanceof RfPropertySequence) {
					isInRepeatStatement = true;
				}
			}

			// The element named by the left hand, used both to test for missing definitions and as
			// the formal when it already resolves to a field.
			IRfNamedElement lhType = HidUtils.isHid(lh) ? ((Hid) lh).getElement() : null;
			// Either the left hand is an unresolved hid, or it names an element without
			// definitions; in both cases a formal argument is looked up, by position or by name.
			if ((!HidUtils.isResolved(lh) && (lh instanceof IHid)) || ((lhType != null) && lhType.hasNoDefs(false))) {
				String argumentName = ((IHid) lh).getName();
				String formalArgumentName = null;

				// Positional argument: the formal is the field at the position visit(HidOperator)
				// stored.
				if (MethodCallUtils.isOrdered(operator)) {
					if (this.methodCallInfo.fields == null) {
						return;
					}

					// More actual arguments than formals: with two formals, position 2 fails this
					// test and the operator is marked ILLEGAL.
					if (this.methodCallInfo.position >= this.methodCallInfo.fields.size()) {
						operator.setOperatorResolvedType(SDataAbstracts.ILLEGAL);
						return;
					}

					field = this.methodCallInfo.fields.get(this.methodCallInfo.position);
					if (field == null) {
						return;
					}

					formalArgumentName = argumentName;
				} else {
					// Named arguments are only matched when the call hid is a method call.
					if ((this.methodCallInfo.hid == null) || !this.methodCallInfo.hid.isMethodCall(false)) {
						return;
					}

					// Named arguments
					IRfNamedElement element = this.methodCallInfo.hid.getElement();
					// Argument holders are searched by argument name; other named elements fall
					// back to a local RfField member of that name.
					if (element instanceof IRfArgumentsHolder) {
						field = ((IRfArgumentsHolder) element).getArgument(argumentName);
					}
					else if (element instanceof RfNamedElement) {
						field = ((RfNamedElement) element).getLocalMember(RfField.class, argumentName, true);
					}

					// A name that does not denote an argument leaves the operator untouched.
					if ((field == null) || !field.isArgument()) {
						return;
					}

					formalArgumentName = field.getName();
				}

				replaceWithStandInHid(operator, formalArgumentName, field, true);
			} else if ((lhType instanceof IRfFieldElement) && HidUtils.isResolved(lh)) {
				field = (IRfFieldElement) lhType;
			}

			// See the repeat test above: property sequence arguments get no operation result.
			if (isInRepeatStatement) {
				return;
			}

			// Direction comes from the formal; without one the argument is treated as input and
			// not by reference.
			boolean isOutput = (field == null) ? false : (field != null) && field.isOutput();
			boolean isRef = (field == null) ? false : (field != null) && field.isRef();

			// Not from a width check and without the class id check, unlike the
			// checkTypeCompatibility path.
			resolveOperation(operator, SOperation.argumentValue, false, isOutput, isRef, false);
			// Arguments of reduction or with-clause methods are not collected as assignments.
			if (this.encryptedCodeAutoEnabled && isNotClauseCall()) {
				RfEncryptedCodeAutoManager.collectAssignmentOperator(this.configInfo.getEncryptedCodeFilter(), operator, getScope());
			}
		}

		/**
		 * True unless the current call is a predefined function whose name is in one of the array
		 * reduction or with-clause method sets; no call info or an unresolved element also counts
		 * as true.
		 */
		private boolean isNotClauseCall() {
			if ((this.methodCallInfo != null) && (this.methodCallInfo.hid != null)) {
				IRfNamedElement element = this.methodCallInfo.hid.getElement();
				if (element == null) {
					return true;
				}
				String methodName = element.getName();
				boolean isferConstructor = (element instanceof RfPredefinedFunction) && (RfListType.ARRAY_REDUCTION_METHODS.contains(methodName)
						|| RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(methodName) || RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(methodName));
				return !isferConstructor;
			}
			return true;
		}

		private void resolveAssociation(HidOperator operator, IRfNamedElement lh, IRfNamedElement rh) {
			// Set first so that a null left hand, or a left hand whose transformed operators do
			// not include this operator, still leaves a defined type.
			operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
			if (lh == null) {
				return;
			}

			// Output direction is read from any field element, but by-reference only from an
			// RfField.
			boolean isOutput = (lh instanceof IRfFieldElement) ? ((IRfFieldElement) lh).isOutput() : false;
			boolean isRef = (lh instanceof RfField) ? ((RfField) lh).isRef() : false;
			// The transformer can turn one association into several operators; each is resolved on
			// its own, and the original operator's type stays UNDEFINED unless it is itself among
			// them.
			List<HidOperator> operators = STransformer.INSTANCE.transformAssociation(operator, lh, rh);
			for (HidOperator tmp : operators) {
				// The port connection qualifier selects portConnection; every other association is
				// resolved as a parameter value.
				resolveOperation(tmp, operator.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER) ? SOperation.portConnection
						: SOperation.parameterValue, false, isOutput, isRef, false);
			}
		}

		/**
		 * Resolves an implicit named connection.
		 * 
		 * @param operator
		 *            optional, the connection operator
		 * @param lhs
		 *            the left hand element of the connection
		 * @param rhsContainerElement
		 *            the element containing the correspondence
		 * @param rhsCorrespondence
		 *            the occurrence of the correspondence
		 */
		public void resolveImplicitAssociation(HidOperator operator, IRfNamedElement lhs, IRfNamedElement rhsContainerElement,
				HidOperatorOccurrence rhsCorrespondence) {
			// The operator is optional here, unlike in resolveAssociation, so the placeholder type
			// is only set when one is given.
			if (operator != null) {
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
			}

			if (lhs == null) {
				return;
			}

			boolean isOutput = (lhs instanceof IRfFieldElement) ? ((IRfFieldElement) lhs).isOutput() : false;
			boolean isRef = (lhs instanceof RfField) ? ((RfField) lhs).isRef() : false;

			// Each connection operator the transformer produces is resolved as a port connection
			// with the port's direction flags.
			List<HidOperator> operators = STransformer.INSTANCE.transformImplicitNamedConnection(operator, lhs,
					rhsContainerElement,
					rhsCorrespondence);
			for (HidOperator tmp : operators) {
				resolveOperation(tmp, SOperation.portConnection, false, isOutput, isRef, false);
			}
		}

		private void resolveOperation(HidOperator operator, SOperation operation, boolean fromWidthCheck, boolean isOutput,
				boolean isRef, boolean classIdCheck) {
			IHidObject lhs = operator.getLHValue();
			// Uses only the first right-hand value, so the operator needs at least one.
			IHidObject rhs = operator.getRHValues().get(0);

			IRfNamedElement scope = getScope();
			OperatorInfo calculatedInfo = new OperatorInfo(operator, parserPath, scope, fromWidthCheck, isOutput, isRef, classIdCheck);
			// The left side is typed with no context; the final local lets the supplier below hand
			// that type to the right side's context.
			final ISDataAbstract leftHandAnchor = resolveObject(lhs, null, calculatedInfo);

			SContext calculatedContext = createContext(null, lhs, () -> leftHandAnchor, operation, calculatedInfo, scope);
			ISDataAbstract rhsType = resolveObject(rhs, calculatedContext, calculatedInfo);
			List<ISDataAbstract> operands = new ArrayList<>(2);

			// For an output formal the value flows from the formal to the actual, so the operands
			// swap and evaluate sees the actual first.
			if(!isOutput) {
				operands.add(leftHandAnchor);
				operands.add(rhsType);
			}
			else {
				operands.add(rhsType);
				operands.add(leftHandAnchor);
			}

			ISDataAbstract result = operation.evaluate(this.configInfo, validateOnly, calculatedInfo, operands,
					calculatedContext);
			// Callers such as checkTypeCompatibility read the result back from the operator rather
			// than from a return value.
			operator.setOperatorResolvedType(result);
		}

		/**
		 * A null element or operator leaves the operator unchanged.
		 */
		private void replaceWithStandInHid(HidOperator operator, String name, IRfNamedElement element, boolean lhs) {
			if (element == null) {
				return;
			}
			if (operator == null) {
				return;
			}

			HidOperatorOccurrence occurrence = operator.getOccurrence();
			RfHid standInHid = STransformer.makeStandInHid(name, element,
					new HidOccurrence(occurrence.getOpenBoundary(), occurrence.getVirtualOffset(), occurrence.getLine(), 0L, null),
					0L);
			if (standInHid == null) {
				return;
			}

			if (lhs) {
				operator.setLHValue(standInHid);
			} else {
				operator.setRHValues(OptimizedUtils.listContainerClear(operator.getRHValues()));
				operator.addRHValue(standInHid);
			}
		}

		/**
		 * Entry resolving point of an {@link IHidObject}.
		 * 
		 * @param hidObject
		 *            the hid object, i.e. a hid, an access, a literal or an operator
		 * @param parentContext
		 *            the parent, may be null
		 * @param operatorInfo
		 *            info
		 * @return the resolved data type
		 */
		private ISDataAbstract resolveObject(IHidObject hidObject, SContext parentContext, OperatorInfo operatorInfo) {
			// Operators are resolved as trees under the parent context; every other object is
			// typed directly, and only that path uses operatorInfo.
			return (hidObject instanceof HidOperator) ? resolveOperator((HidOperator) hidObject, parentContext)
					: resolveHidObject(hidObject, operatorInfo);
		}

		/**
		 * Resolves all the sub-operator trees inside the operator using a stack
		 * 
		 * @param op
		 * @param rootContext
		 */
		private void resolveOperatorTree(final HidOperator op, final SContext rootContext) {
			((RfProject) this.configInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).checkBuildCanceled();

			// The scope is read once and shared by all operators of the tree.
			IRfNamedElement scope = getScope();
			// Each PartialOperator is popped twice: first its operands are scheduled above it,
			// then, with their types known, it is evaluated. This replaces recursion with an
			// explicit stack.
			Deque<PartialOperator> stack = new ArrayDeque<>();
			stack.push(new PartialOperator(op, rootContext));

			while (!stack.isEmpty()) {
				final PartialOperator current = stack.pop();
				// Skip already resolved partial operators

				if (current.isResolved()) {
					continue;
				}

				final HidOperator operator = current.operator;
				SContext context = current.context;

				// if we have the children, we can calculate the operator
				if (current.getChildren() != null) {
					final List<PartialOperator> children = current.getChildren();
					final List<ISDataAbstract> operands = new ArrayList<>(children.size());
					for (PartialOperator child : children) {
						operands.add(child.resolvedType);
					}
					// The concatenation-part flag reaches evaluate through the shared operator
					// info, set right before the call.
					if (current.operatorInfo != null) {
						current.operatorInfo.setReplicatedConcatenationCondition(current.concatenationPart);
					}
					ISDataAbstract result = current.operation.evaluate(configInfo, this.validateOnly, current.operatorInfo, operands,
							context);
					// A null result would leave the partial unresolved and hand a null operand to
					// its parent, so it becomes UNDEFINED.
					if (result == null) {
						result = SDataAbstracts.UNDEFINED;
					}

					operator.setOperatorResolvedType(result);
					current.resolvedType = result;
					if (encryptedCodeAutoEnabled) {
						RfEncryptedCodeAutoManager.collectEqualityOperator(this.configInfo.getEncryptedCodeFilter(), current.operator, scope);
					}

					continue;
				}

				// The operation depends on the operator and on the context it was reached with.
				SOperation operation = SOperation.forOperator(operator, context);

				// If there is an assign pattern operation, we have to fix the context and operator with the pushed type
				if (!current.patternApplied && (operation == SOperation.assignmentPattern || operation == SOperation.UNPACKED_CONCATENATION)) {
					// Without a defined context, the whole operator is undefined
					if ((current.context == null) || current.context.isUndefined()) {
						// Setting resolvedType means the parent receives UNDEFINED and this
						// partial is not scheduled again.
						operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
						current.resolvedType = SDataAbstracts.UNDEFINED;
					}
					// There is an assign pattern and a context, try to fix the assignment pattern
					else {
						// transform the assignment pattern according to the context, into a new operator
						HidOperator resultOperator = STransformer.INSTANCE.transformAssignmentPattern(operator, current.context, scope);
						// go again with the same partial operator, but use the fixed operator
						current.setOperator(resultOperator);
						current.setPatternApplied(true);
						// Pushed again with the transformed operator; patternApplied stops the
						// transform from running a second time, and the operation is recomputed
						// for the new operator on the next pop.
						stack.push(current);
					}
					continue;
				}

				// Pushed back first, so it sits below the operands pushed next and is popped only
				// after them.
				stack.push(current);

				// Not resolved yet: schedule its operands before it
				IHidObject lh = operator.getLHValue();
				// Output direction is inherited only through an assignment pattern or unpacked
				// concatenation context.
				boolean isOutput = isOutputDirected(operation, context);
				OperatorInfo operatorInfo = new OperatorInfo(operator, parserPath, scope, isOutput);
				// A plain left value is typed now; an operator left value becomes a pending
				// partial.
				PartialOperator left = createPartialForOperation(lh, operation, context, operatorInfo);
				// The supplier is lazy because an operator left value only gets its type when
				// popped, which happens before any right operand is evaluated.
				SContext calculatedContext = createContext(context, lh, () -> left.resolvedType, operation, operatorInfo, scope);
				List<PartialOperator> children = new ArrayList<>(4);

				// Operand order is left first, then the right values in reverse. For right values
				// [r0, r1, r2] the operands are [left, r2, r1, r0].
				if (this.isNonVariadic(operator)) {
					children.add(left);
				}

				ListContainer rh = operator.getRHValues();
				boolean numRepConcOnly = false;
				// A pound ternary schedules none of its right values, so only the left value can
				// be its operand.
				boolean isPound = operator.isPound() && operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR;
				if (rh != null && !isPound) {
					// A replication as the second to last operand marks the last operand as a replicated concatenation part
					int rhSize = rh.size();
					if (rhSize > 2) {
						IHidObject argument = (IHidObject) rh.get(rhSize - 2);
						// For example, with right values [x, rep, y], rep is the replication, so y
						// at index 2 is marked below.
						numRepConcOnly = (HidUtils.isHidImplicit(argument) && ((HidImplicit) argument).isConcatenationReplication());
					}

					for (int i = rhSize - 1; i >= 0; i--) {
						IHidObject rhObject = (IHidObject) rh.get(i);
						// Replication markers are not operands. Inside an assignment pattern the
						// break also drops every lower-index value; for [a, rep, b] only b is
						// scheduled.
						if (rhObject instanceof RfHidImplicit && ((RfHidImplicit) rhObject).isConcatenationReplication()) {
							if (operation == SOperation.assignmentPattern) {
								break;
							}
							continue;
						}
						// All right operands share one calculated context; operator operands are
						// pushed inside createPartialOperator.
						PartialOperator child = createPartialOperator(rhObject, calculatedContext, stack, operatorInfo);
						if (numRepConcOnly && i == rhSize - 1) {
							child.setConcatenationPart(true);
						}

						children.add(child);
					}
				}

				// The left partial is pushed last so it is popped first, before any right context
				// reads its type through the supplier.
				if (left.hasOperator()) {
					stack.push(left);
				}

				// Stores everything the second pop needs; the context is replaced, so evaluate
				// receives the calculated context rather than the incoming one.
				current.setChildren(children);
				current.setContext(calculatedContext);
				current.setOperatorInfo(operatorInfo);
				current.setOperation(operation);
			}
		}

		/**
		 * Create a partial operator out of the object
		 * 
		 * @param obj
		 *            the object to use in the operator
		 * @param context
		 *            the context
		 * @param stack
		 *            the ongoing stack
		 * @param operatorInfo
		 */
		private PartialOperator createPartialOperator(IHidObject obj, SContext context, Deque<PartialOperator> stack,
				OperatorInfo operatorInfo) {
			PartialOperator partial;
			// Operators are pushed for later resolution; other objects are typed immediately and
			// so count as resolved.
			if (obj instanceof HidOperator) {
				partial = new PartialOperator((HidOperator) obj, context);
				stack.push(partial);
			} else {
				partial = new PartialOperator(resolveHidObject(obj, operatorInfo));
			}
			return partial;
		}

		/**
		 * Creates a partial operator that will handle an operation
		 * 
		 * @param lh
		 *            left hand of the operation
		 * @param operation
		 *            the semantics of the operation
		 * @param context
		 *            the context
		 * @param operatorInfo
		 *            the operation info
		 * @return a non-null partial object
		 */
		private PartialOperator createPartialForOperation(IHidObject lh, SOperation operation, SContext context,
				OperatorInfo operatorInfo) {
			// A return statement's left operand is the enclosing function's return type, or VOID.
			if (operation == SOperation.returnOperation) {
				return new PartialOperator(getScopeDataType(getScope()));
			} else {
				SContext leftContext = null;
				// The left value of these operations, or of a ternary reached with a context, is
				// typed as if assigned to a logic variable, so the condition gets a one-bit logic
				// expectation.
				if (operation instanceof ParticularOperations || (context != null && operation == SOperation.ternaryIf)) {
					leftContext = new SContext(() -> STransformer.LOGIC_VARIABLE, SOperation.assignment);
				}
				if (leftContext != null) {
					leftContext.setOperatorInfo(operatorInfo);
				}

				// Operator left values get that context; plain ones are typed at once without it.
				if (lh instanceof HidOperator) {
					return new PartialOperator((HidOperator) lh, leftContext);
				} else {
					return new PartialOperator(resolveHidObject(lh, operatorInfo));
				}
			}

		}

		/**
		 * Resolves the operator and all its sub-operators.
		 * 
		 * @param op
		 * @param rootContext
		 * @return the resolved type of the operator
		 */
		public ISDataAbstract resolveOperator(HidOperator op, SContext rootContext) {
			try {
				resolveOperatorTree(op, rootContext);
				// The root operator is offered for assignment collection after the whole tree is
				// typed.
				if (encryptedCodeAutoEnabled) {
					RfEncryptedCodeAutoManager.collectAssignmentOperator(this.configInfo.getEncryptedCodeFilter(), op, getScope());
				}
				return op.getOperatorResolvedType();
			} catch (BuildCancelException e) {
				// Cancellation propagates to the caller; any other failure is logged and typed
				// UNDEFINED, so one bad expression does not stop the rest of the visit.
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return SDataAbstracts.UNDEFINED;
			}
		}

		/**
		 * Resolves the operator recursively, without an explicit stack.
		 * 
		 * @param operator
		 * @param context
		 * @return the resolved type of the operator
		 */
		private ISDataAbstract resolveOperatorDirect(HidOperator operator, SContext context) {
			try {

				IRfNamedElement scope = getScope();

				// If there is an assign pattern operation, we have to fix the context and operator with the pushed type
				SOperation operation = SOperation.forOperator(operator, context);
				if ((operation == SOperation.assignmentPattern) || (operation == SOperation.UNPACKED_CONCATENATION)) {
					// Without a defined context, or with an associative array context, the whole operator is undefined
					if ((context == null) || context.isUndefined()
							|| (SDataTypeCategory.ASSOCIATIVE_ARRAY == SDataAbstracts.getOperandCategory(context.getData()))) {
						operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
						return SDataAbstracts.UNDEFINED;
					} else {
						// transform the assignment pattern according to the context, into a new operator
						operator = STransformer.INSTANCE.transformAssignmentPattern(operator, context, scope);
					}
				}

				IHidObject lh = operator.getLHValue();
				boolean isOutput = isOutputDirected(operation, context);
				OperatorInfo operatorInfo = new OperatorInfo(operator, parserPath, scope, isOutput);

				SContext leftContext = null;
				if (operation instanceof ParticularOperations || operation == SOperation.ternaryIf) {
					leftContext = new SContext(() -> STransformer.LOGIC_VARIABLE, SOperation.assignment);
				}
				if (leftContext != null) {
					leftContext.setOperatorInfo(operatorInfo);
				}

				ISDataAbstract anchor = (operation != SOperation.returnOperation) ? resolveObject(lh, leftContext, operatorInfo)
						: getScopeDataType(scope);

				List<ISDataAbstract> operands = new ArrayList<>();
				if (isNonVariadic(operator)) {
					operands.add(anchor);
				}

				SContext calculatedContext = createContext(context, lh, () -> anchor, operation, operatorInfo, scope);

				ListContainer rh = operator.getRHValues();
				if (rh != null) {
					for (int i = rh.size() - 1; i >= 0; i--) {
						IHidObject item = (IHidObject) rh.get(i);
						if (!((item instanceof RfHidImplicit) && ((RfHidImplicit) item).isConcatenationReplication())
								&& !operator.isPound()) {
							operands.add(resolveObject(item, calculatedContext, operatorInfo));
						}
					}
				}

				ISDataAbstract operatorDataType = operation.evaluate(this.configInfo, true, operatorInfo, operands, calculatedContext);
				if (operatorDataType == null) {
					operatorDataType = SDataAbstracts.UNDEFINED;
				}
				operator.setOperatorResolvedType(operatorDataType);

				return operatorDataType;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return SDataAbstracts.UNDEFINED;
			}
		}

		private boolean isOutputDirected(SOperation operation, SContext context) {
			// Without a context there is nothing to inherit a direction from.
			if (context == null) {
				return false;
			}

			boolean isOutput = false;
			if (operation == SOperation.assignmentPattern || operation == SOperation.UNPACKED_CONCATENATION) {
				// Reads direction from the context's operator info, which createContext sets for
				// both of these operations.
				isOutput = context.operatorInfo.hasOutputDirection();
			} else {
				if (context.operation == SOperation.assignmentPattern || context.operation == SOperation.UNPACKED_CONCATENATION) {
					isOutput = context.operatorInfo.hasOutputDirection();
				}
			}
			return isOutput;
		}

		/**
		 * @param outerElement
		 * @return the data type of the enclosing function, void for tasks, constructors, lets and outside functions
		 */
		private ISDataAbstract getScopeDataType(IRfNamedElement outerElement) {
			// Returns the declared function type for a plain function; tasks, constructors, lets
			// and code outside any function give VOID_DATA_TYPE. The element must be non-null.
			RfFunction function = outerElement.getEnclosingScope(RfFunction.class);

			if (function != null && !function.isTask() && !function.isConstructor() && !function.isLet()) {
				ELWidthCheckContext ctx = this.configInfo.getWidthCheckContext();
				// The width check context flag decides the optional-mode argument, as elsewhere in
				// the visitor.
				return SDataAbstracts.get(function, RfTypesResolver.forConfig(outerElement, this.configInfo, 0), null, languageKind,
						false, false, false, this.implicitAllowed, (ctx != null && ctx.isFlag()), false);
			}

			return STransformer.VOID_DATA_TYPE;
		}

		/**
		 * Create the context for the right side hierarchy.
		 * 
		 * @param parentContext
		 * @param lhs
		 * @param leftHand
		 * @param operation
		 * @param operatorInfo
		 * @param scope
		 * @return the context, or null if none applies
		 */
		private SContext createContext(SContext parentContext, IHidObject lhs, Supplier<ISDataAbstract> leftHand, SOperation operation,
				OperatorInfo operatorInfo, IRfNamedElement scope) {

			// The returned context holds the type that right-hand operands are resolved against;
			// null means they get no expected type.
			SContext context = null;
			ELWidthCheckContext ctx = configInfo.getWidthCheckContext();
			// Concatenation only has a context inside a parent; it keeps the parent's data and
			// adds the generic concatenation variable, or nothing when the parent is undefined.
			if (operation == SOperation.concatenation) {
				if (parentContext == null) {
					return null;
				}

				final Supplier contextSupplier = (parentContext.isUndefined()) ? () -> null
						: () -> STransformer.CONCATENATION_GENERIC_VARIABLE;
				context = new SContext(parentContext.getDataSupplier(), contextSupplier, () -> null, operation);
				context.setOperatorInfo(operatorInfo);
			} else if (operation == SOperation.UNPACKED_CONCATENATION || operation == SOperation.assignmentPattern
					|| operation == SOperation.insideSet) {
				if (parentContext == null) {
					return null;
				}

				// These operations copy the parent context, switch its operation, and keep the
				// parent's assign pattern supplier and operator info.
				context = new SContext(parentContext);
				context.setOperation(operation);
				context.setAssignPatternSupplier(parentContext.getAssignPatternSupplier());
				context.setOperatorInfo(parentContext.operatorInfo);
			} else if (operation == SOperation.parameterValue) {
				// Parameter values expect the left anchor's type, take their pattern source from
				// the formal part, and are labelled with the parameter's name.
				Supplier assignPatternSupplier = STransformer.makeHidSupplier(lhs, scope, -1, -1, -1,
						HidQualifierCache.FORMAL_PART_QUALIFIER);
				context = new SContext(leftHand, operation);
				context.setAssignPatternSupplier(assignPatternSupplier);
				context.setOperatorInfo(operatorInfo);
				context.setLabel((HidUtils.isHid(lhs) && ((Hid) lhs).getElement() != null) ? ((Hid) lhs).getElement().getName() : null);
			} else if (operation == SOperation.portConnection) {
				// Port connections also record the number of unpacked dimensions of the instance
				// type as depth; for example, an instance declared with two unpacked dimensions
				// gives depth 2.
				Supplier assignPatternSupplier = STransformer.makeHidSupplier(lhs, scope, -1, -1, -1,
						HidQualifierCache.FORMAL_PART_QUALIFIER);
				context = new SContext(leftHand, operation);
				context.setAssignPatternSupplier(assignPatternSupplier);
				context.setOperatorInfo(operatorInfo);
				if (scope instanceof RfInstance) {
					DataType type = ((RfInstance) scope).getDataType();
					List unpacked = (type != null) ? type.getUnpackedDimension() : null;
					if (unpacked != null) {
						context.setDepth(unpacked.size());
					}
				}
			} else if (operation == SOperation.assignment || operation == SOperation.ASSIGNMENT_PATTERN_ELEMENT
					|| operation == SOperation.argumentValue ||
					operation == SOperation.returnOperation
					|| operation == SOperation.inside) {
				// An element of a list-typed assignment pattern expects the list's element type
				// rather than the left anchor; a non-list parent leaves the context null.
				if (operation == SOperation.ASSIGNMENT_PATTERN_ELEMENT && parentContext != null && parentContext.isList()) {
					IRfNamedElement scopeType = parentContext.getType();
					if (scopeType instanceof IRfListType) {
						IRfNamedElement elementType = ((IRfListType) scopeType).getResolvedType(true);
						if (elementType != null) {
							ISDataAbstract innerType = SDataAbstracts.get(elementType, RfTypesResolver.forConfig(scope, this.configInfo, 0),
									new HashSet<IRfNamedElement>(), languageKind, true, false, false, implicitAllowed,
									(ctx == null || ctx.isFlag()), strictMode);
							context = new SContext(() -> innerType, () -> null, () -> scopeType, operation);
							Hid name = HidUtils
									.makeStandInHid((HidUtils.isHid(lhs) || HidUtils.isHidImplicit(lhs)) ? ((IHid) lhs).getName() : "",
											null,
											HidOccurrence.DUMMY_OCCURRENCE, 0L);
							context.setAssignPatternSupplier(() -> name);
							context.setOperatorInfo(operatorInfo);
						}
					}
				} else {
					// Plain assignments, argument values, returns and inside use the left anchor
					// as the expected type.
					Supplier assignPatternSupplier = STransformer.makeHidSupplier(lhs, scope, -1, -1, -1,
							HidQualifierCache.FORMAL_PART_QUALIFIER);
					context = new SContext(leftHand, operation);
					context.setAssignPatternSupplier(assignPatternSupplier);
					context.setOperatorInfo(operatorInfo);
					if (HidUtils.isHid(lhs)) {
						IRfNamedElement element = ((Hid) lhs).getElement();
						// The left hand is a formal argument of the call recorded by visit(Hid).
						if ((methodCallInfo != null) && (element instanceof IRfFieldElement) && ((IRfFieldElement) element).isArgument()) {
							RfHidAccess access = (RfHidAccess) methodCallInfo.hid.getParentAccess();
							if (access != null) {
								// Argument of a call on a design element: derive the width check context from the access
								if (access.getAccessKind() == 0
										&& access.getAssociatedType() instanceof IRfDesignElement
										&& access.getElabContext() != null && ctx != null) {
									ELWidthCheckContext currentEnclosingContext = access.getElabContext();
									// The port-connection width context replaces ctx, and the end
									// of this method stores it on the new context.
									ctx = ELWidthCheckContext.ofPortConnection(
											currentEnclosingContext.getEvaluator((IRfNamedElement) null).getLastValueContainer(),
											currentEnclosingContext.getPath(true),
											(IRfDesignElement) access.getAssociatedType(),
											ctx.getEvaluator((IRfNamedElement) null).getLastValueContainer(),
											ctx.getPath(false), ctx.getManager());
								}
							}
						}
					}
				}
			} else if (operation == SOperation.WITH_CLAUSE && parentContext != null) {
				// With clauses reuse the parent context object itself, so its operator info is
				// overwritten rather than copied.
				context = parentContext;
				context.setOperatorInfo(operatorInfo);
			} else {
				// A ternary with no parent context leaves its branches without an expected type.
				if (operation == SOperation.ternaryIf && parentContext == null) {
					return null;
				}

				// A ternary copies the parent so its branches see what the whole ternary was
				// expected to be; other operations expect the left anchor.
				if (operation == SOperation.ternaryIf) {
					context = new SContext(parentContext);
					context.setOperatorInfo(parentContext.operatorInfo);
				} else {
					context = new SContext(leftHand, operation);
					context.setOperatorInfo(operatorInfo);
				}
				// The assign pattern source is inherited from the parent when it has one.
				Supplier assignPatternSupplier = (parentContext != null)
						? parentContext.getAssignPatternSupplier()
						: null;
				if (assignPatternSupplier != null) {
					context.setAssignPatternSupplier(assignPatternSupplier);
				}
			}

			// Hands the parent's operation stack to the new context and pushes the parent's
			// operation, so nested contexts record the operations above them.
			if ((parentContext != null) && (context != null)) {
				context.setOperationStack(parentContext.operationStack);
				context.pushOperation(parentContext.operation);
			}

			// The width check context, possibly derived from the call's access above, is attached
			// to every non-null context.
			if (context != null && ctx != null) {
				context.setWidthCheckContext(ctx);
			}

			return context;
		}

		/**
		 * The {@link RfHidAccessArgs} contains the arguments of a method call, and
		 * {@link RfHidAccessArgs#getWithClause()} contains the HID operator for the with clause expression.
		 * 
		 * @param hidAccessArgs
		 * @param selectedItem
		 * @return the resolved type of the with clause
		 */
		private ISDataAbstract resolveWithClause(RfHidAccessArgs hidAccessArgs, final ISDataAbstract selectedItem) {
			// The with-clause expression is typed with the type computed for the call access as
			// its expected type, labelled with the call's name.
			SContext parentContext = new SContext(() -> selectedItem, SOperation.WITH_CLAUSE);
			parentContext.setLabel((hidAccessArgs.getParentHid() != null) ? hidAccessArgs.getParentHid().getName() : "");
			return resolveOperator((HidOperator) hidAccessArgs.getWithClause(), parentContext);
		}

		@NotNull
		public ISDataAbstract resolveHidObject(IHidObject hidObject, OperatorInfo operatorInfo) {
			// Hids, accesses and operators share resolveHidType; implicit values go to
			// resolveImplicitType; any other kind is UNDEFINED.
			switch (hidObject.getHidKind()) {
			case HID:
			case ACCESS:
			case OPERATOR:
				return resolveHidType(hidObject, operatorInfo, getScope());
			case IMPLICIT:
				return resolveImplicitType(hidObject, getScope());
			default:
				return SDataAbstracts.UNDEFINED;
			}
		}

		/**
		 * Get the data type of a hid, an access or an operator. For operators we just return the resolved type.
		 * 
		 * @param hidObject
		 *            one can be a simple Hid or a HidOperator or a HidAccess
		 * @param operatorInfo
		 *            the info of the enclosing operator
		 * @param scope
		 *            the scope of the resolution
		 * @return a non-null data type
		 */
		@NotNull
		protected ISDataAbstract resolveHidType(final IHidObject hidObject, OperatorInfo operatorInfo, IRfNamedElement scope) {

			// isSelect and hasWith come from the access case only; isSignalOrVar reports a
			// user-defined net type on a field.
			boolean isSelect = false;
			boolean hasWith = false;
			boolean isSignalOrVar = false;
			IRfNamedElement element = null;
			ELWidthCheckContext ctx = configInfo.getWidthCheckContext();
			// Optional mode holds when there is no width check context or its flag is set.
			boolean isOptional = ctx == null || ctx.isFlag();

			// Operators are children in the tree walk, so their type is already stored when a
			// parent asks.
			if (hidObject.getHidKind() == IHidObject.HidKind.OPERATOR) {
				return ((HidOperator) hidObject).getOperatorResolvedType();
			}

			RfHidAccess access = null;
			if (hidObject.getHidKind() == IHidObject.HidKind.HID) {
				Hid hid = (Hid) hidObject;
				element = hid.getElement();
				isSignalOrVar = (element instanceof RfField) ? ((RfField) element).hasUserDefinedNetType(true) : false;
				HidAccess access2 = hid.getParentAccess();
				// An argument hid with no access of its own takes the call's parent access, so it
				// is resolved in the context of the object the method is called on.
				if ((access2 == null) && (methodCallInfo != null) && (element instanceof IRfFieldElement)
						&& ((IRfFieldElement) element).isArgument()) {
					// use the parent access of the method call
					access2 = methodCallInfo.hid.getParentAccess();
				}

				if (access2 instanceof RfHidAccess) {
					// Only these access kinds become the resolution access; kind 3 also requires
					// that the hid has no secondary scope qualifier.
					if ((access2.getAccessKind() == 0) || (access2.getAccessKind() == 2)
							|| ((access2.getAccessKind() == 3) && !hid.hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER))) {
						access = (RfHidAccess) access2;
					}

					// an unresolved member of a type parameter stays undefined
					if ((element == null) && (access2.getParentHid() != null)) {
						RfField field = hid.firstResolvedParent(RfField.class);
						if ((field != null) && field.isTypeParameter()) {
							return SDataAbstracts.UNDEFINED;
						}
					}
				}
			}

			if (hidObject.getHidKind() == IHidObject.HidKind.ACCESS) {
				HidAccess access2 = (HidAccess) hidObject;
				Hid parentHid = access2.getParentHid();
				isSignalOrVar = (parentHid.getElement() instanceof RfField) ? ((RfField) parentHid.getElement()).hasUserDefinedNetType(true)
						: false;
				// An access is typed by the type it is associated with, not by its parent hid's
				// element.
				element = (access2).getAssociatedType();

				HidAccess parentHidAccess = parentHid.getParentAccess();
				if (parentHidAccess instanceof RfHidAccess
						&& ((parentHidAccess.getAccessKind() == 0) || (parentHidAccess.getAccessKind() == 2)
						|| ((parentHidAccess.getAccessKind() == 3) && !parentHid.hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)))) {
					access = (RfHidAccess) parentHidAccess;
				}

				// In optional mode a specialized or computed type is replaced by its generic
				// element or original struct.
				if (isOptional && (element instanceof IRfSpecializedType)) {
					element = ((IRfSpecializedType) element).getGenericElement();
				} else if (isOptional && (element instanceof RfComputedStruct)) {
					element = ((RfComputedStruct) element).getOriginal();
				}
				if (access2.isSelect()) {
					IRfNamedElement matchType = (parentHid != null) ? parentHid.getElement() : null;
					// A select counts as such when the parent element is unknown, a field that is
					// not a type parameter, or a method.
					isSelect = matchType == null
							|| matchType instanceof IRfFieldElement && !((IRfFieldElement) matchType).isTypeParameter()
							|| matchType instanceof IRfMethodElement;
				} else if (access2 instanceof RfHidAccessArgs) {
					// A call access with a with clause is also treated as a select, and the called
					// element becomes the element to type.
					hasWith = (((RfHidAccessArgs) access2).getWithClause() != null) && ((RfHidAccessArgs) access2).getWithClause().isWithClause();
					isSelect |= hasWith;
					element = parentHid.getElement();
					String elementName = (parentHid != null) ? parentHid.getName() : null;
					// For these four system functions the result follows the first argument's
					// type. $signed(x) of an unsigned x gives a copy with sign 1, $unsigned gives
					// sign 0, and $past and $sampled keep the sign.
					if ("$signed".equals(elementName) || "$unsigned".equals(elementName) || "$past".equals(elementName)
							|| "$sampled".equals(elementName)) {
						List<?> argumentValues = ((IHidAccessArgs) access2).getArgumentValues();
						if ((argumentValues != null) && !argumentValues.isEmpty()) {

							IHidObject object = MethodCallUtils.getValue((IHidObject) argumentValues.get(0));
							ISDataAbstract dataType = resolveHidObject(object, operatorInfo);
							ISDataType data = SDataUtils.getDataType(dataType);
							if (data instanceof SDataType) {
								SDataVariable variable = SDataUtils.getVariable(dataType);
								// Return a data type with modified signedness based on method's name.
								ISDataType innerType = data.copy(false);
								if ("$signed".equals(elementName)) {
									innerType.setSign(1);
								} else if ("$unsigned".equals(elementName)) {
									innerType.setSign(0);
								}

								// The copy keeps the argument's final flag, so the wrapped value
								// is read-only exactly when the argument was.
								return SDataVariable.of(innerType, (variable != null) && variable.isFinal);
							}
						}
					}
				}

				// an unresolved member of a type parameter stays undefined
				if ((element == null) && (parentHid != null) && (parentHid.getParentHid() != null)) {
					RfField field = parentHid.getParentHid().firstResolvedParent(RfField.class);
					if ((field != null) && field.isTypeParameter()) {
						return SDataAbstracts.UNDEFINED;
					}
				}
			}

			EncryptedCodeAutoFilter encryptedCodeAutoFilter = this.configInfo.getEncryptedCodeFilter();
			if ((encryptedCodeAutoFilter != null) && encryptedCodeAutoFilter.hasEnabledEncryptedCodeAuto() && (operatorInfo != null)) {
				IHidObject hidOrAccessObject = hidObject;
				// An argument access is collected through its parent hid, since only RfHid objects
				// are collected.
				if (hidOrAccessObject instanceof RfHidAccessArgs) {
					hidOrAccessObject = ((RfHidAccessArgs) hidOrAccessObject).getParentHid();
				}
				if ((hidOrAccessObject instanceof RfHid) && (element != null)) {
					RfEncryptedCodeAutoManager.collectHidOperatorWrapper((RfHid) hidOrAccessObject, operatorInfo.getOperator(),
							encryptedCodeAutoFilter, getScope(), emptyPath);
				}
			}

			// Unresolved elements and error placeholders are UNDEFINED.
			if ((element == null) || (element instanceof RfErrorImplicitField)) {
				return SDataAbstracts.UNDEFINED;
			}

			// An instance scope is replaced by the enclosing scope of the element, so types are
			// resolved where the element is declared.
			if (scope instanceof IRfInstanceElement) {
				scope = (IRfNamedElement) element.getEnclosingScope();
			}

			// With a width check context the resolver uses it; otherwise it resolves against the
			// scope's project.
			RfTypesResolver resolver = (ctx != null) ? RfTypesResolver.forWidthContext(scope, ctx, 0)
					: RfTypesResolver.forProject(scope, scope.getRfProject(), 0);
			if (access != null) {
				// Optional mode only sets the generic associated type as the current element;
				// otherwise the full access is resolved.
				if (isOptional) {
					IRfNamedElement associatedType = access.getAssociatedType();
					if (associatedType instanceof IRfSpecializedType) {
						associatedType = ((IRfSpecializedType) associatedType).getGenericElement();
					} else if (associatedType instanceof RfComputedStruct) {
						associatedType = ((RfComputedStruct) associatedType).getOriginal();
					}

					resolver.setCurrentElement(associatedType, access.getParentHid().getElement(),
							access.getAccessKind() == 0, false);
				} else {
					resolver.resolveAccess(access);
				}
			}

			// Enum members are typed as enum elements.
			boolean isEnum = (element instanceof RfField) ? ((RfField) element).isEnumElement() : false;
			ISDataAbstract dataType = SDataAbstracts.get(element, resolver, null, languageKind, isEnum, isSelect,
					isSignalOrVar, implicitAllowed, isOptional, strictMode);

			if (hasWith) {
				RfHidAccessArgs access2 = ((RfHidAccessArgs) hidObject);
				// With a with clause, the result is the clause's type computed against the call's
				// type.
				dataType = resolveWithClause(access2, dataType);

			}

			return dataType;
		}

		/**
		 * @param element
		 *            the implicit
		 * @param scope
		 *            the scope of the resolution
		 * @return the data type of the implicit, or null if it cannot be typed
		 */
		protected ISDataAbstract resolveImplicitType(IHidObject element, IRfNamedElement scope) {
			// Each literal kind maps to a fixed dummy element that SDataAbstracts.get then types;
			// the order of the tests decides which kind wins.
			boolean isOptional = configInfo.getWidthCheckContext() == null || configInfo.getWidthCheckContext().isFlag();
			RfHidImplicit implicit = (RfHidImplicit) element;
			if (implicit.isLiteralNull()) {
				return SDataAbstracts.get(SDataAbstracts.NULL_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false,
						false, false, false, isOptional, false);
			} else if (implicit.isStringLiteral()) {
				return SDataAbstracts.get(STransformer.LITERAL_STRING_DUMMY, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind,
						false, false, false,
						false, isOptional, false);
			} else {
				String text = implicit.getName();
				if (implicit.isNumber()) {
					// Realtime numbers use the realtime dummy; other numbers are parsed for size,
					// base and X/Z digits.
					return SDataAbstracts.get((implicit.isRealtimeNumber() ? getRealtimeType() : parseNumberType(text)),
							RfTypesResolver.forConfig(scope, configInfo, 0), null,
							languageKind, false, true, false,
							false, isOptional, false);
				} else if (implicit.isID()) {
					// Identifiers are looked up by name in the scope.
					return SDataAbstracts.get(STransformer.resolveImplicit(text, scope),
							RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false, false, false, implicitAllowed,
							isOptional, false);
				} else if (implicit.isEmptyJump()) {
					return SDataAbstracts.get(STransformer.VOID_IMPLICIT,
							RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false, false, false,
							false, isOptional, false);
				} else if (implicit.isEmptyQueue()) {
					return SDataAbstracts.get(STransformer.EMPTY_QUEUE_DUMMY, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind,
							false,
							false, false,
							false, isOptional, false);
				} else if (implicit.isDollar() || implicit.isUnsizedIntegerLiteral()) {
					// $ and unsized integer literals are both typed as an integer.
					return SDataAbstracts.get(STransformer.INTEGER_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null,
							languageKind, false, false, false,
							false, isOptional, false);
				} else if (implicit.isLiteralNew()) {
					return SDataAbstracts.get(SDataAbstracts.NEW_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false,
							false, false,
							false, isOptional, false);
				} else if (implicit.isLiteralSigned()) {
					return SDataAbstracts.get(STransformer.SIGNED_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false,
							false, false,
							false, isOptional, false);
				} else if (implicit.isLiteralUnsigned()) {
					return SDataAbstracts.get(STransformer.UNSIGNED_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false,
							false, false,
							false, isOptional, false);
				} else if (implicit.isLiteralConst()) {
					return SDataAbstracts.get(STransformer.CONST_IMPLICIT, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, false,
							false, false,
							false, isOptional, false);
				} else {
					// Only this branch returns null, when the implicit has no text.
					if (text == null) {
						return null;
					}

					// Any other text is tried as the name of a known scalar type; unknown names
					// are UNDEFINED.
					SDataTypeAndCategoryPair result = SDataAbstracts.getKnownScalar(SDataType.of(RfProject.getScalarType(text)));
					if ((result != null) && (result.getDataType() != null)) {
						IRfNamedElement field = result.getDataType().getType();
						// Outside a struct the result is always typed as an enum element; inside
						// one only when the element is an enum field.
						boolean isEnum = !(scope instanceof RfStruct) || ((field instanceof RfField) && ((RfField) field).isEnumElement());
						return SDataAbstracts.get(field, RfTypesResolver.forConfig(scope, configInfo, 0), null, languageKind, isEnum, false,
								false,
								implicitAllowed, isOptional, false);
					}

					return SDataAbstracts.UNDEFINED;
				}
			}
		}

		private IRfNamedElement getRealtimeType() {
			return STransformer.REALTIME_IMPLICIT;
		}

		/**
		 * Examples: "0" and "1" give integer, "1_000" gives integer with underscores skipped,
		 * "3.5" and "1e3" give real, and "8'hFF" gives a BIT vector of width 8 when radixOfSuffix
		 * accepts 'h'.
		 */
		private IRfNamedElement parseNumberType(String text) {
			StringBuilder size = new StringBuilder();
			IRfNamedElement integerType = RfBitVectorScalarType.INTEGER;
			if ("0".equals(text) || "1".equals(text)) {
				return integerType;
			}

			try {
				int length = text.length();
				for (int i = 0; i < length; i++) {
					char ch = text.charAt(i);
					switch (ch) {
					case '_':
						continue;
					case '.':
						return STransformer.REAL_IMPLICIT;
					case '\'':

						// Digits read before the quote give the width, and an unsized literal gets
						// 32. A width too big for an int, such as 99999999999, throws here, and
						// the catch returns null.
						int len = (size.length() != 0) ? Integer.parseInt(size.toString()) : 32;
						size.setLength(0);
						// A quote at the end, as in "8'", is not a literal.
						if (i + 1 >= length) {
							return null;
						}
						// signed stays 2 unless an 's' or 'S' follows the quote; "4'sb1x0z" takes
						// 1, then the base 'b'.
						int signed = 2;
						char base = text.charAt(i + 1);
						boolean containsXZ = false;
						if (Character.isAlphabetic(base)) {
							i++;
							if (base == 's' || base == 'S') {

								if (i + 1 >= length) {
									return null;
								}

								signed = 1;
								base = text.charAt(i + 1);
								i++;
							}

							int radix = DVTStringUtil.radixOfSuffix(base);
							if (radix <= 0) {
								return null;
							}
							// Any X or Z digit after the base makes the vector LOGIC instead of
							// BIT; for "4'sb1x0z" the rest "1x0z" contains x.
							String remainingText = text.substring(i + 1);
							if (remainingText.contains("X") || remainingText.contains("x")
									|| remainingText.contains("Z") || remainingText.contains("z")) {
								containsXZ = true;
							}
						}

						// A quote followed by a non-letter, as in "8'5", skips the base checks and
						// gives an unsigned-default BIT vector of width 8.
						return RfComputedListType.of(
								containsXZ ? RfBitVectorScalarType.LOGIC : RfBitVectorScalarType.BIT, len, signed);
					default:
						// Any other letter except an exponent marker makes the text unparseable,
						// for example "12a".
						if (!Character.isDigit(ch)) {
							if (ch == 'e' || ch == 'E') {
								return STransformer.REAL_IMPLICIT;
							} else {
								return null;
							}
						} else {
							size.append(ch);
						}
					}
				}
			} catch (Exception e) {
				// Invalid literal - return null
				return null;
			}

			// Text with no digits at all, such as "_" or an empty name, gives null; a null text
			// throws inside the try and also gives null.
			if (size.length() == 0) {
				return null;
			}

			return integerType;
		}


		/**
		 * One entry of the explicit stack. A pending operator has an operator and context, plus
		 * children once scheduled; a leaf is created with its type. A non-null resolvedType marks
		 * it done.
		 */
		private static class PartialOperator {
			private HidOperator operator;
			private SContext context;
			private OperatorInfo operatorInfo;
			private List<PartialOperator> children;
			private SOperation operation;
			private boolean patternApplied;
			private boolean concatenationPart;
			private ISDataAbstract resolvedType;

			public PartialOperator(HidOperator operator, SContext context) {
				this.operator = operator;
				this.context = context;
			}

			public boolean hasOperator() {
				if (operator != null) {
					return true;
				}
				return false;
			}

			/**
			 * Leaves are resolved as soon as they are created, provided the type passed in is not
			 * null.
			 */
			public PartialOperator(ISDataAbstract resolvedType) {
				this.resolvedType = resolvedType;
				this.patternApplied = false;
			}

			public void setPatternApplied(boolean patternApplied) {
				this.patternApplied = patternApplied;
			}

			public void setConcatenationPart(boolean concatenationPart) {
				this.concatenationPart = concatenationPart;
			}

			public void setOperator(HidOperator operator) {
				this.operator = operator;
			}

			public void setContext(SContext context) {
				this.context = context;
			}

			public boolean isResolved() {
				if (this.resolvedType != null) {
					return true;
				}
				return false;
			}

			public void setChildren(List<PartialOperator> children) {
				this.children = children;
			}

			public List<PartialOperator> getChildren() {
				return this.children;
			}

			public void setOperatorInfo(OperatorInfo calculatedInfo) {
				this.operatorInfo = calculatedInfo;
			}

			public void setOperation(SOperation operation) {
				this.operation = operation;
			}
		}
	}

	/**
	 * Resolves an association between an element and its container.
	 * 
	 * @param operator
	 *            the Hid operator for the association - connection
	 * @param lhs
	 *            the left hand element of the association
	 * @param rhsContainer
	 *            the right hand element, also the scope of the resolution
	 * @param info
	 *            the config info
	 * @param elaborationPath
	 *            the elaboration path
	 */
	public void calculateAssociation(HidOperator operator, IRfNamedElement lhs, IRfNamedElement rhsContainer, ConfigInfo info,
			ParserPath elaborationPath, ObjectSet<IRfNamedElement> usedParameterValues, boolean syntaxOnly, boolean validateOnly) {
		// Resolves on a new visitor whose holder and scope are the container, so right-hand names
		// are resolved inside it.
		IHidHolder hidHolder = new RfHidHolder(rhsContainer);
		VlogSemanticOperatorVisitor resolver = new VlogSemanticOperatorVisitor(info, hidHolder, elaborationPath, syntaxOnly, validateOnly);
		resolver.resolveAssociation(operator, lhs, rhsContainer);
	}

	/**
	 * Resolves an implicit named connection of a port.
	 * 
	 * @param operator
	 *            the Hid operator for the association - connection
	 * @param lhs
	 *            the port element
	 * @param rhs
	 *            the element containing the correspondence
	 * @param scope
	 *            scope of the resolution
	 * @param rhsCorrespondence
	 *            the occurrence of the correspondence
	 * @param info
	 *            the config info
	 * @param elaborationPath
	 *            the elaboration path
	 */
	public void calculateImplicitNamedAssociation(HidOperator operator, IRfPortElement lhs, IRfNamedElement rhs, IRfNamedElement scope,
			HidOperatorOccurrence rhsCorrespondence, ConfigInfo info, ParserPath elaborationPath, boolean syntaxOnly,
			boolean validateOnly) {
		// The visitor's holder is built on the given scope, which is separate from the element
		// holding the correspondence.
		IHidHolder hidHolder = new RfHidHolder(scope);
		VlogSemanticOperatorVisitor resolver = new VlogSemanticOperatorVisitor(info, hidHolder, elaborationPath, syntaxOnly, validateOnly);
		resolver.resolveImplicitAssociation(operator, lhs, rhs, rhsCorrespondence);
	}

	/**
	 * Calculates all the data types of all the operators in a {@link IHidHolder}.
	 * 
	 * @param configInfo
	 *            the configuration project.
	 * @param hidHolder
	 *            the holder to visit
	 * @param syntaxOnly
	 * @throws BuildCancelException
	 */
	public void calculate(ConfigInfo configInfo, RfHidHolder hidHolder, boolean syntaxOnly) throws BuildCancelException {
		// Validation is only requested for syntax-only builds outside encrypted code, and implicit
		// declarations follow isIrunRnmTech. visitHidObject then drives visit(Hid) and
		// visit(HidOperator) over the whole holder.
		VlogSemanticOperatorVisitor hidVisitor = new VlogSemanticOperatorVisitor(configInfo, hidHolder, null,
				syntaxOnly && !hidHolder.isInsideEncrypted(), configInfo.isIrunRnmTech());
		hidHolder.visitHidObject(null, hidVisitor);
	}

	public ISDataAbstract calculateDataType(ConfigInfo configInfo, IHidObject hidObject, IRfNamedElement scope,
			OperatorInfo operatorInfo, ParserPath elaborationPath) {
		// Types one object in strict mode without visiting any holder, so no method call info is
		// set.
		IHidHolder hidHolder = new RfHidHolder(scope);
		VlogSemanticOperatorVisitor semanticVisitor = new VlogSemanticOperatorVisitor(configInfo, hidHolder, elaborationPath,
				false, configInfo.isIrunRnmTech());
		semanticVisitor.setStrictMode(true);
		return semanticVisitor.resolveHidObject(hidObject, operatorInfo);
	}

	public ISDataAbstract checkTypeCompatibility(final IRfNamedElement leftElement, final IRfNamedElement rightElement, boolean isRef,
			boolean classIdCheck, IRfNamedElement scope,
			ConfigInfo configInfo) {
		// Wraps the two elements in hids named after them and joins them with an "=" association
		// marked as an argument value, then checks it like a call argument.
		Hid left = STransformer.BUILDERS.buildHid(leftElement.getName(), leftElement, emptyOccurrence, 0L);
		Hid right = STransformer.BUILDERS.buildHid(rightElement.getName(), rightElement, emptyOccurrence, 0L);

		HidOperator operator = STransformer.BUILDERS.buildOperator(left, Collections.singletonList(right),
				IHidOperatorConstants.OperatorType.ASSOCIATION.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", emptyOperatorOccurrence,
				HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
		if (operator == null) {
			return SDataAbstracts.UNDEFINED;
		}

		// The left element's direction decides operand order in resolveOperation, as for a formal
		// argument.
		boolean isOutput = (leftElement instanceof IRfFieldElement) ? ((IRfFieldElement) leftElement).isOutput() : false;
		return checkTypeCompatibility(operator, isOutput, isRef, classIdCheck, scope, configInfo);
	}

	public ISDataAbstract checkTypeCompatibility(HidOperator operator, boolean isOutput, boolean isRef, boolean classIdCheck,
			IRfNamedElement scope, ConfigInfo configInfo) {
		// Uses a new visitor with no call info; the operation is flagged as coming from a width
		// check, and the type is read back from the operator.
		IHidHolder hidHolder = new RfHidHolder(scope);
		VlogSemanticOperatorVisitor resolver = new VlogSemanticOperatorVisitor(configInfo, hidHolder, emptyPath, false,
				configInfo.isIrunRnmTech());
		resolver.resolveOperation(operator, SOperation.argumentValue, true, isOutput, isRef, classIdCheck);

		return operator.getOperatorResolvedType();
	}

	public void calculateMethodCall(ConfigInfo configInfo, RfHidAccessArgs methodCall, IRfNamedElement scope, boolean syntaxOnly)
			throws BuildCancelException {
		// Visits only the given call access, with the scope as resolution scope, instead of a
		// whole holder.
		IHidHolder hidHolder = new RfHidHolder(scope);
		VlogSemanticOperatorVisitor semanticVisitor = new VlogSemanticOperatorVisitor(configInfo, hidHolder, null, syntaxOnly,
				configInfo.isIrunRnmTech());
		methodCall.visitHidObject(null, semanticVisitor);
	}
}
