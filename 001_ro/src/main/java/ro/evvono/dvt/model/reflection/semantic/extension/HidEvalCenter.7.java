package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XIfElseEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.MaskType;

/**
 * This class provides factory methods for Operator-related HID objects.
 */
public enum HidEvalCenter {
	INSTANCE;

	/** Shared bit vector context. */
	private static final BitVectorContext BIT_VECTOR_CONTEXT = BitVectorContext.forElement(null, false);

	/**
	 * Creates a statement operator based on the specified data (type ID, parser path, line number, column number,
	 * offset, etc).
	 * 
	 * @param element
	 *        The named element that the new statement operator will belong to.
	 * @param typeId
	 *        This is one of the operator type IDs defined in {@link IHidOperatorConstants.OperatorType}.
	 * 
	 * @param parserPath
	 *        This is the parser path where the statement is located.
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param qualifier
	 *        The qualifier for this block statement (used for case statements).
	 * @param creatingMode
	 *        The creating flag passed on to the new statement.
	 * @param params
	 *        These are the parameters to be added to this new statement operator. Not all parameters are required.
	 * @return The new statement operator (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the type ID is not a statement type.
	 */
	public @NotNull
	HidOperator createStatement(IRfNamedElement element, int typeId, ParserPath parserPath, int line, int column,
		int offset, IRfActionBlockElement.BlockQualifier qualifier, boolean creatingMode, IHidObject... params) {

		if (typeId == IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id) {
			// The else branch is optional and is only read when a third parameter is given.
			return new IfElseStatement(element, line, column, offset, params[0], params[1],
				params.length > 2 ? params[2] : null, creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id) {
			return new WhileLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id) {
			return new DoWhileLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id) {
			return new RepeatLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_STATEMENT.id) {
			return new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, params[0], params[1],
				creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {
			// The selects of the iterated access are split here: every select but the last is kept
			// as it is, while the last one is expanded into the values it lists.
			ListContainer origContainer = ((HidAccess) params[0]).getSelectsContainer();
			ListContainer selectsContainer = (ListContainer) XUtils.getLastSelectValues(origContainer);
			// A last select made of a single variadic operator is replaced by its flattened
			// right-hand operands, so each operand counts as its own select below.
			if (selectsContainer.size() == 1 && HidUtils.isOperator((IHidObject) selectsContainer.get(0))
				&& ((HidOperator) selectsContainer.get(0)).getOperatorKind()
					== IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				selectsContainer = XUtils.flattenValues(((HidOperator) selectsContainer.get(0)).getRHValues());
			}

			// A last select that is a single HID needs no nesting, so one foreach statement over
			// the original access is enough.
			if (selectsContainer.size() == 1 && HidUtils.isHid((IHidObject) selectsContainer.get(0))) {
				return new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, params[0], params[1],
					creatingMode);
			}

			// one nested foreach statement per select, each one dropping one more trailing select
			IHidObject body = params[1];
			// Each pass wraps the body built so far, so the statement made at i = 0 is innermost
			// and the one returned is outermost. For example, with original selects [a, b] where b
			// expands to [x, y, z], the passes give [a, x, y, z] innermost, then [a, x, y], then
			// [a, x] outermost.
			for (int i = 0; i < selectsContainer.size(); ++i) {
				// Each level gets its own copy of the access, so setting its selects does not
				// touch params[0] or the other levels.
				HidAccess access = ((HidAccess) params[0]).upwardsCopy(true);
				// The capacity is the kept leading selects plus the largest expanded tail, so the
				// list never has to grow.
				ArrayListContainer<IHidObject> selectsList = new ArrayListContainer<>(origContainer.size() - 1
					+ selectsContainer.size());
				for (int j = 0; j < origContainer.size() - 1; j++) {
					selectsList.add((IHidObject) origContainer.get(j));
				}
				// This drops i trailing expanded values, so the deeper the nesting, the more
				// selects are kept.
				for (int j = 0; j < selectsContainer.size() - i; j++) {
					selectsList.add((IHidObject) selectsContainer.get(j));
				}
				access.setSelectsContainer(selectsList);
				body = new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, access, body,
					creatingMode);
			}
			// If the expansion is empty the loop never runs, and params[1] itself is cast and
			// returned.
			return (HidOperator) body;
		} else if (typeId == IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id) {
			return new ForLoopStatement(element, line, column, offset, params[0], params[1], params[2], params[3],
				creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id) {
			// The body is read from params[1], the same position the other loops use, and
			// params[0] is never read.
			return new ForeverLoopStatement(element, line, column, offset, params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id,
				"fork join_none", element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id,
				"fork join_any", element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id, "fork join",
				element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id) {
			return new RandcaseStatement(element, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id) {
			return new RandcaseItemStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.CASE_STATEMENT.id) {
			return new CaseStatement(element, line, column, offset, qualifier, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id) {
			return new CaseItemStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else {
			throw new IllegalArgumentException("Cannot create statement operator of type " + typeId);
		}
	}

	/**
	 * Creates a covergroup statement based on the specified data.
	 * 
	 * @param covergroupDecl
	 *        the declaration of the covergroup (not null).
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param coverpoints
	 *        The list of coverpoints part of this covergroup.
	 * @param options
	 *        The covergroup options map.
	 * @param attributes
	 *        The list of attributes.
	 * @return The new covergroup statement.
	 * 
	 * @throws IllegalArgumentException
	 *         When the covergroup is not specified.
	 */
	public @NotNull
	HidOperator createCovergroup(IRfCovergroup covergroupDecl, int line, int column, int offset,
		List<CoverpointStatement> coverpoints, Map<String,IHidOperator> options, List<IHidOperator> attributes) {
		// The covergroup declaration is required, while the coverpoint, option and attribute
		// collections are passed on as given.
		if (covergroupDecl == null)
			throw new IllegalArgumentException("Must specify the covergroup");

		return new CovergroupStatement(covergroupDecl, line, column, offset, coverpoints, options, attributes);
	}

	/**
	 * Creates a coverpoint statement based on the specified data.
	 * 
	 * @param coverpointDecl
	 *        the declaration of the coverpoint (not null).
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param target
	 *        The object whose value is being included in the coverage.
	 * @param bins
	 *        The list of bin assignments part of this coverpoint.
	 * @param defaultBin
	 *        The default bin assignment.
	 * @param options
	 *        The options for this coverpoint.
	 * @return The new coverpoint statement.
	 * 
	 * @throws IllegalArgumentException
	 *         When the coverpoint is not specified.
	 */
	@NotNull CoverpointStatement createCoverpoint(IRfCoverpoint coverpointDecl, int line, int column, int offset,
		IHidObject target, List<BinAssignmentStatement> bins, BinAssignmentStatement defaultBin,
		Map<String,IHidOperator> options) {

		if (coverpointDecl == null)
			throw new IllegalArgumentException("Must specify the coverpoint");

		return new CoverpointStatement(coverpointDecl, line, column, offset, target, bins, defaultBin, options);
	}

	/**
	 * Creates a bin assignment statement that is used for coverpoints.
	 * 
	 * @param spec
	 *        This is the statement for bin assignment.
	 * @param coverpoint
	 *        The coverpoint that this bin assignment is part of.
	 * @return The bin assignment statement, or null when the bin cannot be resolved.
	 * 
	 * @throws IllegalArgumentException
	 *         When the bin assignment is not specified.
	 */
	@NotNull BinAssignmentStatement createBinAssignment(IHidOperator spec, IRfCoverpoint coverpoint) {
		if (spec == null)
			throw new IllegalArgumentException("Must specify the bin assignment");

		IHidObject ioper = spec.getLHValue();
		if (!(ioper instanceof IHidOperator)) {
			// Null is returned for specs whose left-hand side is not an operator, even though the
			// method is annotated @NotNull, so callers must check the result.
			return null;
		}

		IHidObject iele = ((IHidOperator) ioper).getLHValue();
		// This descends through left-hand operands until it reaches the implicit identifier that
		// names the bin. An implicit that is also an operator stops the descent.
		while (iele instanceof IHidOperator && !(iele instanceof IHidImplicit)) {
			iele = ((IHidOperator) iele).getLHValue();
		}

		if (!(iele instanceof IHidImplicit)) {
			return null;
		}

		String coverbinName = ((IHidImplicit) iele).getName();
		// The bin is resolved by name among the coverpoint's members. A missing member, or one
		// that is not a coverbin, yields null rather than an exception.
		IRfNamedElement rele = coverpoint.xGetMember(coverbinName);
		if (!(rele instanceof IRfCoverbin)) {
			return null;
		}

		return new BinAssignmentStatement(spec, (IRfCoverbin) rele);
	}

	/**
	 * Creates a method call operator based on the specified method call and parameters.
	 * 
	 * @param methodCallArg
	 *        This object contains data about the method call.
	 * @param object
	 *        This is the target object for the method call.
	 * @param creatingMode
	 *        The creating flag passed on to the new statement.
	 * @return The new method call statement operator (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the method call is not specified.
	 */
	public @NotNull
	HidOperator createMethodCall(MethodCall methodCallArg, IHidObject object, IHidEvaluator tRfModule,
		boolean creatingMode) {
		if (methodCallArg == null)
			throw new IllegalArgumentException("Must specify the method");

		return new MethodCallStatement(methodCallArg, object, tRfModule, creatingMode);
	}

	/**
	 * Creates a variable declaration based on the specified declaration field element.
	 * 
	 * @param decl
	 *        This is not null and will be used to create the declaration statement.
	 * @return The new operator that contains the field element declaration.
	 * 
	 * @throws IllegalArgumentException
	 *         When the field element or its declaration is not specified.
	 */
	public @NotNull
	HidOperator createDeclaration(IRfFieldElement decl) {
		// A field element without a declaration is rejected as if it were absent.
		if (decl == null || decl.getDeclaration() == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DeclarationStatement(decl);
	}

	/**
	 * Creates and returns a declaration statement that contains the specified variable declaration and initializes it
	 * with the given init value.
	 * 
	 * @param decl
	 *        The declaration of the variable.
	 * @param initValue
	 *        The initialization value.
	 * @param type
	 *        The operator occurrence.
	 * @return The declaration operator made by the field element.
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDeclarationWithInitialValue(IRfFieldElement decl, IHidObject initValue, HidOperatorOccurrence type) {
		if (decl == null || decl.getDeclaration() == null || initValue == null)
			throw new IllegalArgumentException("Must specify the argument");

		// Building the initialized declaration is left to the field element itself.
		return decl.xMakeInitDeclarationOperator(initValue, type);
	}

	/**
	 * Creates a delayed assignment HID instance based on the assignment body and timing information.
	 * 
	 * @param operator
	 *        This is the assignment that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed assignment.
	 * @return The new delayed assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedAssignment(HidOperator operator, HidOperatorOccurrence type) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedProceduralAssignment(operator, type);
	}

	/**
	 * Creates a delayed continuous assign HID instance based on the assignment body, delay body and timing information.
	 * 
	 * @param delayExpr
	 *        This is the timing control expression.
	 * @param operator
	 *        This is the assignment that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed assignment.
	 * @return The new delayed assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedContinuousAssign(HidOperator delayExpr, HidOperator operator, HidOperatorOccurrence type) {
		if (delayExpr == null || operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedContinuousAssign(delayExpr, operator, type);
	}

	/**
	 * Creates a delayed trigger event HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the trigger that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed trigger.
	 * @return The new delayed trigger event HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedTriggerEvent(HidOperator operator, HidOperatorOccurrence type) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedTriggerEvent(operator, type);
	}

	/**
	 * Creates an event controlled assignment HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the assignment that will be evaluated on the event.
	 * @param type
	 *        This is the occurrence of the event control.
	 * @param expectEndOfOperator
	 *        if true, the end of operator marker is expected
	 * @return The new event controlled assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createEventControlledAssignment(HidOperator operator, HidOperatorOccurrence type,
		boolean expectEndOfOperator) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new EventControlledAssignment(operator, type, expectEndOfOperator);
	}

	/**
	 * Creates an event controlled trigger event HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the trigger that will be evaluated on the event.
	 * @param type
	 *        This is the occurrence of the event control.
	 * @param expectEndOfOperator
	 *        if true, the end of operator marker is expected
	 * @return The new event controlled trigger event HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createEventControlledTriggerEvent(HidOperator operator, HidOperatorOccurrence type,
		boolean expectEndOfOperator) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new EventControlledTriggerEvent(operator, type, expectEndOfOperator);
	}

	/**
	 * Creates a continuous assignment HID instance based on the body and drive strength information.
	 * 
	 * @param dsSpecHid
	 *        This is the drive strength spec.
	 * @param operator
	 *        This is the continuous assignment.
	 * @param type
	 *        This is the operator occurrence.
	 * @return A copy of the assignment carrying the drive strengths, or the assignment itself when a drive strength is
	 *         not recognized.
	 * 
	 * @throws IllegalArgumentException
	 *         If any param is null or the drive strength spec is malformed.
	 */
	public @NotNull
	HidOperator createDriveStrengthContinuousAssign(HidOperator dsSpecHid, HidOperator operator, HidOperatorOccurrence type) {
		if (dsSpecHid == null || operator == null || type == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		IHidObject lhs = dsSpecHid.getLHValue();
		IHidObject rhs = dsSpecHid.getFirstRHValue();
		// Both sides of the spec must be plain identifiers that name drive strengths. Anything
		// else is a malformed spec.
		if (!HidUtils.isHidImplicit(lhs) || !HidUtils.isHidImplicit(rhs)) {
			throw new IllegalArgumentException("Wrong drive strength spec");
		}

		String ds1 = ((HidImplicit) lhs).getName();
		String ds2 = ((HidImplicit) rhs).getName();
		MaskType ds1t = MaskType.getDriveStrength(ds1);
		// An unrecognized strength is not an error: the assignment is returned unchanged and
		// carries no strengths.
		if (ds1t == null)
			return operator;
		MaskType ds2t = MaskType.getDriveStrength(ds2);
		if (ds2t == null)
			return operator;

		// the zero drive strength goes first
		MaskType[] dsSpec = new MaskType[2];
		// The order is normalized here, so either source order yields the same pair with the zero
		// strength at index 0. If ds1 is not a zero strength, ds2 is assumed to be one and is
		// placed first.
		if (MaskType.ZeroDriveStrengths.contains(ds1t)) {
			dsSpec[0] = ds1t;
			dsSpec[1] = ds2t;
		} else {
			dsSpec[1] = ds1t;
			dsSpec[0] = ds2t;
		}

		// The assignment is copied with the strengths rather than changed in place.
		return operator.shallowCopy(dsSpec);
	}

	/**
	 * Creates a method call placeholder statement.
	 * 
	 * @param identifierArg
	 *        This is the method call name identifier.
	 * @param line
	 *        This is the line number where the method call is located.
	 * @param column
	 *        This is the column number where the method call identifier start.
	 * @param offset
	 *        This is the offset of the method call identifier start.
	 * 
	 * @return The new method call placeholder statement operator (never null).
	 */
	public @NotNull
	HidOperator createMethodCallPlaceholder(IHidObject identifierArg, int line, int column, int offset) {
		if (identifierArg == null)
			throw new IllegalArgumentException("Must specify the method identifier");

		return new MethodCallPlaceholder(identifierArg, line, column, offset);
	}

	public static boolean testCondition(IHidObject condition, IHidEvaluator evaluator,
		BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {
		return testCondition(condition, evaluator, bitVectorContext, guardian, true);
	}

	/**
	 * Evaluates the given condition and tells whether it holds.
	 * 
	 * @param notifyStart
	 *        if true, the guardian is notified of the statement start.
	 * @throws UnknownHidObjectEvaluationException
	 *         When the condition value is unknown.
	 */
	public static boolean testCondition(IHidObject condition, IHidEvaluator evaluator,
		BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian, boolean notifyStart) {
		IELParamValue value = null;
		XThread activeThread = guardian.getActiveThread();
		IHidObject statement = XUtils.getStatement(condition);
		try {
			// The end callback below always runs, even when notifyStart is false and no start was
			// reported, so start and end pairs are the caller's concern.
			if (notifyStart) {
				guardian.callbackStartStatement(activeThread, statement);
			}
			// A stopped thread skips evaluation, so value stays null on that path.
			if (activeThread == null || !activeThread.isStopped()) {
				value = XUtils.getParamValue(ELUtils.evaluate(condition, evaluator, bitVectorContext, guardian));
			}
		} finally {
			// The end callback is in a finally block, so it still runs when evaluation throws.
			guardian.callbackEndStatement(activeThread, statement);
		}

		// This reads as (stopped thread) or (value not unknown). An unknown value on a running
		// thread falls through and throws.
		if (activeThread != null && activeThread.isStopped() || !ELUtils.isUnknown(value)) {
			// A fully known value is true exactly when it is non-zero.
			if (ELUtils.hasKnownValue(value)) {
				return !ELUtils.isZero(value);
			}
			// Partly known values count as true unless they report themselves false. A stopped
			// thread or a null value also counts as true.
			if (activeThread != null && activeThread.isStopped() || value == null || !value.isFalse()) {
				return true;
			}
			return false;
		}
		throw new UnknownHidObjectEvaluationException(condition);
	}

	/**
	 * Creates a concurrent assert statement.
	 * 
	 * @param declaredIn
	 *        This is the reflection element that holds this declaration.
	 * @param propertyExpr
	 *        This is the HID that represents the property expression. May be operators, accesses, literals, etc.
	 * @param actionBlock
	 *        The action block of the assertion.
	 * @param disableExpr
	 *        The disable expression of the assertion.
	 * @param line
	 *        This is the line number for this element in the source file.
	 * @param column
	 *        This is the column number in the line of the first character in the element.
	 * @param offset
	 *        This is the offset inside the source file where the element starts.
	 * @return The new assertion statement.
	 */
	public IHidOperator createConcurrentAssertStatement(IRfNamedElement declaredIn, IHidObject propertyExpr,
		IHidObject actionBlock, IHidObject disableExpr, int line, int column, int offset) {
		ConcurrentAssertStatement assertStatement = new ConcurrentAssertStatement(declaredIn, propertyExpr,
			actionBlock, disableExpr, line, column, offset);

		return assertStatement;
	}

	/**
	 * The HID representation of an if-else statement.
	 * 
	 */
	public static class IfElseStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		/** The bit vector context computed from the enclosing scope of the named element. */
		private BitVectorContext bvContext;

		/**
		 * Creates a new if-else statement HID.
		 * 
		 * @param declaredIn
		 *        The program element to which this if-else belongs.
		 * @param line
		 *        The statement line.
		 * @param column
		 *        The statement column
		 * @param offset
		 *        The statement offset.
		 * @param condition
		 *        The condition for the true value vs the false value.
		 * @param objectIfTrue
		 *        The object that is associated with this statement when the condition is true.
		 * @param objectIfFalse
		 *        The object that is associated with this statement when the condition is false. May be null.
		 * @param creating
		 *        The creating flag passed on to the block statement.
		 */
		private IfElseStatement(IRfNamedElement declaredIn, int line, int column, int offset, IHidObject condition,
			IHidObject objectIfTrue, IHidObject objectIfFalse, boolean creating) {
			super(declaredIn, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
				IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "if_else_statement", line, column, offset,
				creating);

			addLHValue(condition, false);
			addRHValue(objectIfTrue, false);
			if (objectIfFalse != null)
				addRHValue(objectIfFalse, false);

			// The bit vector context is taken from the enclosing scope of the owning element, and
			// it is null-scoped when there is no owner.
			bvContext = BitVectorContext.forElement(declaredIn != null ? (IRfNamedElement) declaredIn.getEnclosingScope() : null, false);
		}

		@Override
		public void setNamedElement(IRfNamedElement element) {
			super.setNamedElement(element);

			// The context is recomputed whenever the owner changes, so it always follows the
			// current named element.
			bvContext = BitVectorContext.forElement(element != null ? (IRfNamedElement) element.getEnclosingScope() : null, false);
		}

		@Override
		public int getUsageIndex() {
			// The position used for ordering prefers the block's own declaration, then the
			// then-branch, then the default.
			if (blockNamedElement != null) {
				return blockNamedElement.getDeclarationIndex();
			}

			IHidObject firstRHValue = getFirstRHValue();
			if (firstRHValue != null) {
				return firstRHValue.getUsageIndex();
			}
			return super.getUsageIndex();
		}

		private IHidObject getCondition3() {
			return getLHValue();
		}

		private IHidObject getThenValue() {
			ListContainer values = getRHValues();
			// These accessors return null rather than throwing when the branches are absent. By
			// contrast, collectConstraints assumes a then-branch exists.
			return values != null && !values.isEmpty() ? (IHidObject) values.get(0) : null;
		}

		private IHidObject getElseValue() {
			ListContainer values = getRHValues();
			return values != null && values.size() > 1 ? (IHidObject) values.get(1) : null;
		}

		@Override
		public XCValue collectConstraints(XCModel model, XCModel.VariableName nameAsc, IHidEvaluator evaluator,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {

			try {
				// Every sub-collection here is given its own copy of the guardian.
				XCValue condition = lhValue.collectConstraints(model, nameAsc, evaluator, bitVectorContext,
					guardian.copy());
				if (condition == null)
					return null;

				ListContainer values = getRHValues();
				IHidObject thenObject = (IHidObject) values.get(0);
				IHidObject elseObject = values.size() > 1 ? (IHidObject) values.get(1) : null;

				// check if the condition is explicit
				if (!condition.isPlaceholder()) {
					ELParamValueScope elVal = ELUtils.evaluate(lhValue, evaluator, (BitVectorContext) null,
						guardian.copy());
					// A failed evaluation is logged through the guardian, and the whole statement
					// contributes no constraint.
					if (ELUtils.hasFailed(elVal)) {
						guardian.logError("Fail to evaluate constraint condition");
						return null;
					}

					if (!ELUtils.isZero(elVal.value)) {
						// return the "true" value explicit constraint
						return thenObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
							guardian.copy());
					}
					if (elseObject == null)
						return null;
					// return the "false" value explicit constraint
					return elseObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
						guardian.copy());
				}

				XCValue thenVal = thenObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
					guardian.copy());
				if (thenVal == null)
					return null;

				// This is a cached 32-bit zero used to turn integer variables into booleans by
				// comparing them with zero.
				IntVariable zero = model.getCachedConstant(true, 32, BigInteger.ZERO);
				IntVariable condVar = condition.getVariable();
				// A boolean condition is negated directly, while an integer condition counts as
				// false when it equals zero.
				IntVariable neCond = condVar instanceof BoolVariable ? condVar.not() : condVar.eq(zero).reify();
				IntVariable thenVar = thenVal.getVariable();
				IntVariable neThen = thenVar instanceof BoolVariable ? thenVar : thenVar.ne(zero).reify();

				boolean placeholder = condition.isPlaceholder() || thenVal.isPlaceholder();
				IntVariable elseCheck = null;
				if (elseObject == null) {
					// Without an else branch the constraint is the implication "condition implies
					// then", written as not-condition or then.
					elseCheck = neCond.or(neThen);
				} else {
					XCValue elseVal = elseObject.collectConstraints(model, nameAsc, evaluator,
						(BitVectorContext) null, guardian.copy());
					if (elseVal == null)
						return null;

					IntVariable neElse = elseVal.getVariable();
					neElse = neElse instanceof BoolVariable ? neElse : neElse.ne(zero).reify();

					IntVariable thenNotOk = condVar instanceof BoolVariable ? condVar : condVar.ne(zero).reify();
					// With an else branch the constraint is (not-condition or then) and (condition
					// or else), so exactly the branch selected by the condition must hold.
					elseCheck = neCond.or(neThen).and(thenNotOk.or(neElse));
					// The result is a placeholder if the condition or any branch was one.
					placeholder = placeholder || elseVal.isPlaceholder();
				}

				return model.wrapVariable(elseCheck, placeholder, this);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return null;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian collector, IHidEvaluator tRfParent, XEvalScope scope,
			BitVectorContext bitVectorContext) {
			collector.checkBuildCanceled();

			// Child HIDs are swapped first, so the branches handed to an existing if-else scope
			// are the updated ones.
			hotSwapHids(blockNamedElement, this, collector, tRfParent, scope);

			if (scope instanceof XIfElseEvalScope) {
				XIfElseEvalScope ifElseScope = (XIfElseEvalScope) scope;

				ifElseScope.setBranches(getCondition3(), getThenValue(), getElseValue());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator tRfParent, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian collector) {
			collector.checkBuildCanceled();

			// The scope captures the branches at creation and uses the context stored on this
			// statement, not the one passed in. It is registered with the collector before it is
			// run on the active thread.
			XEvalScope protoScope = new XIfElseEvalScope(blockNamedElement, this, tRfParent, bvContext, collector,
				getCondition3(), getThenValue(), getElseValue());
			collector.startEvalScope(protoScope);

			return protoScope.evaluate(collector.getActiveThread());
		}
	}

	/**
	 * The HID representation of a case item: the left-hand value holds the item's condition and
	 * the right-hand value holds its statement.
	 */
	public static class CaseItemStatement extends BlockStatement {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new case item statement HID.
		 * 
		 * @param declaredIn
		 *        The program element to which this case statement belongs.
		 * @param line
		 *        The statement line.
		 * @param column
		 *        The statement column
		 * @param offset
		 *        The statement offset.
		 * @param condition
		 *        The condition for the case item statement.
		 * @param caseItemStatement
		 *        The case item statement.
		 * @param creating
		 *        The creating flag passed on to the block statement.
		 */
		private CaseItemStatement(IRfNamedElement declaredIn, int line, int column, int offset, IHidObject condition,
			IHidObject caseItemStatement, boolean creating) {
			super(declaredIn, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
				IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", line, column, offset, creating);

			addLHValue(condition, false);
			addRHValue(caseItemStatement, false);
		}

		public IHidObject getCondition() {
			return getLHValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator tRfParent, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian collector) {
			// Evaluating an item runs only its statement. The condition is not evaluated here and
			// is exposed through getCondition.
			return ELUtils.evaluate(getFirstRHValue(), tRfParent, bitVectorContext, collector);
		}
	}

}
