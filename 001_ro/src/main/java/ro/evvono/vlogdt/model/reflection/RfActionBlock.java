package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RTLChecksUtil;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Anonymous procedural or statement block (always, initial, final, if, case, loop, fork and so on)
 * identified by the bits of blockQualifiers. It also runs the RTL assignment and sensitivity list
 * checks for top-level always blocks.
 */
public non-sealed class RfActionBlock extends RfAbstractBlock
		implements IRfActionBlockElement, IRfInnerConstantsHolder {

	// Bump this when the serialized fields change, so older serialized forms are rejected.
	private static final long serialVersionUID = 4l;

	/**
	 * if this sub-block has a named sub-block inside of it
	 */
	private boolean hasNamedChild;

	/**
	 * indicate if the block for Verilog blocks is always @(*) or always @*
	 **/
	private boolean isAllSensitivityList;

	/**
	 * The number of statements inside this block
	 */
	private int nofStatements;

	/**
	 * Local constant elaboration. These are the constants that have been declared in this scope
	 * and can be evaluated early at elaboration time.
	 */
	private transient ListContainer<RfField> localElabConstants;

	/**
	 * The visitor used to report nets assigned in procedural assignments
	 */
	static class BlockingNonBlockingBaseVisitor implements IHidVisitor {

		/**
		 * hold the parser path in process, to reset for every def, process can be shared among multiple files
		 */
		protected ParserPath parserPath;

		/**
		 * Scope under which every semantic problem from this visitor is reported.
		 */
		protected LibraryPackageScope libraryPackageScope;
		protected RfProject project;

		/**
		 * @param libraryPackageScope
		 */
		public BlockingNonBlockingBaseVisitor(RfProject project,
				LibraryPackageScope libraryPackageScope) {
			// The parser path is not set here; setParserPath must be called before visiting, or
			// problems are reported with a null path.
			super();
			this.libraryPackageScope = libraryPackageScope;
			this.project = project;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * standard check was performed on this operator
		 */
		public boolean checkOperator(RfHidOperator operator) {

			// ignore incomplete and crashed operators
			if (!operator.isComplete())
				return true;

			// get if the operator is non-blocking and blocking
			final boolean isNonBlocking = operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);
			// An operator can carry neither assignment flag, in which case it is skipped. Carrying
			// both is not ruled out here.
			final boolean isBlocking = operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN);

			// if we have no assignment exit
			if (!isNonBlocking && !isBlocking)
				return true;

			// Only the left hand side is checked, because only a net being driven is illegal here.
			final IHidObject lhs = operator.getLHValue();

			// The result is ignored; this visitor only reports and always returns true so the
			// whole holder is visited.
			checkLhs(lhs, operator.getOccurrence());

			return true;
		}

		/**
		 * Returns true when at least one net was reported, so subclasses can skip further checks
		 * on an assignment that is already wrong.
		 */
		protected boolean checkLhs(final IHidObject lhValue, final HidOperatorOccurrence occurrence) {
			if (lhValue == null)
				return true;

			boolean result = false;

			// Hids and accesses resolve to a single base hid. Operator left hand sides, such as
			// concatenations, are flattened into every hid they contain so each net is reported
			// separately.
			switch (lhValue.getHidKind()) {
				case HID:
					// A plain Hid left hand side is cast directly to Hid; any other IHid
					// implementation with kind HID would fail the cast.
					result |= reportNetAssignment((Hid) lhValue, occurrence);
					break;
				case ACCESS:
					result |= reportNetAssignment(((HidAccess) lhValue).getParentHid(), occurrence);
					break;
				case OPERATOR:

					// resolve all the basic hids
					Set<IHid> list = HidUtils.flattenToHids(lhValue, RTLChecksUtil.PROCESS_HID_FLATTENING);

					// The |= keeps true once any element was reported, while still reporting all
					// the others.
					for (IHid hid : list) {
						result |= reportNetAssignment(hid, occurrence);
					}

					break;
			}
			return result;
		}

		/**
		 * report a problem when a net is left hand side of an assignment in an always
		 * block.
		 *
		 * @param baseHid
		 * @param occurrence
		 * @return true if a problem was reported
		 */
		private boolean reportNetAssignment(final IHid baseHid, final HidOperatorOccurrence occurrence) {
			// Unresolved hids have no element and fall through the instanceof check as not
			// reported.
			final IRfNamedElement element = baseHid.getElement();

			// Only fields can be nets, so anything else is never reported.
			if(!(element instanceof RfField))
				return false;

			RfField field = (RfField) element;
			if(!field.isNet()) {
				return false;
			}

			// report the error
			final int startChar = occurrence.getOpenBoundaryOutsideMacro();
			// Boundaries outside macros are used so the marker lands in the source that was
			// written, not inside an expansion.
			final int endChar = occurrence.getCloseBoundaryOutsideMacro();

			// Severity 1 is passed for this problem, while the assignment checks below pass 2.
			project.addSemanticError(
					1,
					"ILLEGAL_NET_ASSIGNMENT: Cannot use net ''{0}'' as left hand side in procedural assignment",
					libraryPackageScope,
					startChar, endChar, null, occurrence.getLine(), parserPath, baseHid.getName());

			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		/**
		 * getType restricts the visit to RfHidOperator, so this cast holds for every object
		 * delivered.
		 */
		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}
	}

	// Bit set of the operator qualifiers that mark always-block logic, computed once and tested
	// with a single hasOccurrence call in getProcessDrivers.
	private static final long alwaysBlockQualifiers = HidUtils.toQualifiersSet(DesignUtils.VLOG_ALWAYS_BLOCK_LOGIC);

	// The if, elsif, while and case condition is stored as an operator with this qualifier.
	private static final HidOperatorQualifier[] conditionalQualifiers = {
			HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION
	};

	// Case item and randcase item expressions are stored as operators with this qualifier.
	private static final HidOperatorQualifier[] caseItemQualifiers = {
			HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION
	};

	/**
	 * Construct a new action block.
	 *
	 * @param name
	 * @param isNamed
	 * @param blockQualifiers
	 * @param enclosingScope
	 */
	public RfActionBlock(String name, boolean isNamed, long blockQualifiers, RfNamedElement enclosingScope, String expression, int qualifier, boolean isAllSenList) {
		// Block qualifiers and expression go to the superclass. The int qualifier is the separate
		// detailed qualifier set through setQualifiers.
		super(name, isNamed, blockQualifiers, expression);

		// assign the newly created process to its enclosing scope
		setEnclosingScope(enclosingScope);

		// set the process macro qualifier
		setQualifiers(qualifier);

		// set if for process of type always
		isAllSensitivityList = isAllSenList;

		// set number of statements
		this.nofStatements = 0;

		// set has no named children process
		hasNamedChild = false;

	}

	// Re-initializes the reusable data of an existing block. The enclosing scope, hasNamedChild
	// and the local constant cache stay as they are.
	public void init(final long blockQualifiers, String expression, int detailedBlockQualifier,
			boolean isAllSenList) {
		setQualifiers(detailedBlockQualifier);
		this.blockQualifiers = blockQualifiers;
		this.expression = expression;

		// set if for process of type always
		isAllSensitivityList = isAllSenList;

		// set number of statements
		nofStatements = 0;
	}

	// Copies qualifiers, expression and sensitivity flag from another block and takes over its hid
	// holder. Members and named-child state are not copied.
	public void copyFrom(final RfActionBlock aBlock) {

		// set resilient data
		init(aBlock.blockQualifiers, aBlock.expression, aBlock.getQualifiers(), aBlock.isAllSensitivityList);

		// copy also the block hid operators
		updateHolder(aBlock.getHidHolder());
	}

	/**
	 * Overriding this method to also record the old names of anonymous blocks
	 * and reset the local elaboration cache
	 *
	 * @param deltaContainer
	 * @param defElement
	 */
	@Override
	public void removeDef(IncrementalDeltaContainer deltaContainer, final RfDefElement defElement) {

		// update the incremental delta container to record
		// old name -> current name, mappings for anonymous blocks
		// this mappings are used by the incremental build pre-processor
		// to re-create the names of the anonymous blocks (since the unique id,
		// which is the line number of the defElement might change)
		final RfFileDef defFile = defElement.getDefFile();

		// The old name only matters for anonymous blocks, whose names come from location. For
		// example, path p at line 10, offset 200 gives "@p@" followed by the LineInfo text, which
		// changes when lines shift.
		if (isAnonymous() && (defFile != null)) {
			final ParserPath oldParserPath = defFile.getParserPath();
			// -1 fills the third LineInfo field, which plays no part in this name.
			final LineInfo oldLineInfo = new LineInfo(defElement.getStartLine(), defElement.getStartOffset(), -1);

			final String oldName = "@" + oldParserPath + "@" + oldLineInfo;

			// The mapping is recorded only when the name really changed and a container was given.
			// clean passes null, so no mapping is recorded there.
			if ((deltaContainer != null) && !oldName.equals(getName()))
				deltaContainer.stringAttributes.put(oldName, getName());
		}

		// remove all the hids holds by this block (including inherited and outer block ones)
		super.removeDef(deltaContainer, defElement);

		// reset the local elaboration cache
		localElabConstants = null;
	}

	// Detaches this block from its enclosing scope and its definition. The order matters: the
	// scope must still be known to remove the membership and child definitions before it is set to
	// null.
	public void clean(RfDefElement defElem) {
		// remove anonymous block from its enclosing scope by its defs
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope != null) {
			// Removes membership first so lookups through the parent no longer find this block.
			enclosingScope.removeMember(this);

			// clear any definitions that point to this process
			final Collection<RfDefElement> defs = enclosingScope.getDeclarations();
			// A null or empty declaration list means there are no definitions to detach.
			if ((defs != null) && !defs.isEmpty()) {
				for (RfDefElement def : defs) {
					def.removeChild(defElem);
				}
			}
		}

		// let garbage collector's job easier
		setEnclosingScope(null);

		// remove the hid holder
		setHidHolder(null);

		// remove all the hids
		removeDef(null, defElem);

		// remove it also from the list of named elements
		defElem.removeNamedElement(this);
	}

	@Override
	public boolean isAnonymous() {
		// Every RfActionBlock counts as anonymous. A subclass such as RfNamedActionBlock would
		// override this.
		return true;
	}

	@Override
	protected void addMember(RfNamedElement member) {

		// resolve if the block has named children for named block and assertion elements only
		if ((member instanceof RfNamedActionBlock)
				|| (member instanceof RfAssertExpect && !member.isAnonymous())) {
			// Only named blocks and named assertions set the flag. Anonymous children do not make
			// this block named-parented.
			markHasNamedChild();
		}

		// The flag is set before the member is added, so it is already visible when
		// super.addMember runs.
		super.addMember(member);
	}

	/**
	 * Set the "hasNamedChild" flag on this sub-block and propagate it
	 * to the enclosing action blocks that do not have it set yet.
	 */
	private void markHasNamedChild() {
		// The flag is never cleared here; only deepClean resets it.
		hasNamedChild = true;

		RfNamedElement parent = getEnclosingScope();

		// Propagation stops at the first enclosing action block that is already marked, because
		// its own ancestors were marked when it was. Non-block scopes end the walk.
		if (parent instanceof RfActionBlock) {
			if (!((RfActionBlock) parent).hasNamedChild()) {
				((RfActionBlock) parent).markHasNamedChild();
			}
		}
	}

	/**
	 * Print the scope of the enclosing element, since this block has no name of its own.
	 */
	@Override
	public void printScope(StringBuilder sb, boolean lookUp) {
		// Nothing is appended for this block itself, and a block without a parent prints nothing.
		RfNamedElement parentScope = getEnclosingScope();
		if (parentScope != null) {
			parentScope.printScope(sb, true);
		}
	}

	/**
	 * @return true if sub - inherits a named block, false otherwise
	 */
	public boolean hasNamedChild() {
		return hasNamedChild;
	}

	/**
	 * check if a var or a type is declared in the same sub block
	 *
	 * @return
	 */
	public boolean hasVarOrTypeDeclaration() {
		// Either a field or a type alias declared directly in this block counts. Null and empty
		// member lists both mean none.
		List<RfField> fields = getLocalMembers(RfField.class);
		if (fields != null && !fields.isEmpty())
			return true;

		List<RfTypeAlias> types = getLocalMembers(RfTypeAlias.class);
		if (types != null && !types.isEmpty())
			return true;

		return false;
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		// Action blocks have no signature.
		return null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.action";
	}

	public boolean isNamedBlock() {
		// Overridden by named blocks; getQualifiedName uses it to decide whether to append this
		// block's own name.
		return false;
	}

	public List<RfField> getLocalVarsWithPrefix(int startOffset, String prefix, int kind) {
		// Delegates to the superclass lookup without change, under a name local to blocks.
		return super.getVarsWithPrefix(startOffset, prefix, kind);
	}

	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		// Lazy init with a second check inside the lock, so the constants are collected once even
		// with concurrent callers. collectLocalElabConstants always assigns the field, even to an
		// empty container, so a block with no constants is not recollected.
		if(localElabConstants == null) {
			synchronized(this) {
				if(localElabConstants == null) {
					collectLocalElabConstants();
				}
			}
		}
		// Callers get an unmodifiable view; the cached container itself is not handed out.
		return OptimizedUtils.listContainerToUnmodifiableList(localElabConstants);
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String prefix, int kind, int limitKind) {
		// Blocks declare no interfaces, modules, programs, this/super or arguments of their own.
		// These lookups delegate to the enclosing scope and give null for a detached block.
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getInterfacesWithPrefix(prefix, kind, limitKind);
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String prefix, int kind, int limitKind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getModulesWithPrefix(prefix, kind, limitKind);
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String prefix, int kind, int limitKind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getProgramsWithPrefix(prefix, kind, limitKind);
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int kind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getThisImplicitVariable(prefix, kind);
	}

	@Override
	public RfSuperImplicitVariable getSuperImplicitVariable(String prefix, int kind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getSuperImplicitVariable(prefix, kind);
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int kind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getArgumentsWithPrefix(prefix, kind);
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int kind) {
		RfNamedElement parent = getEnclosingScope();
		if (parent == null)
			return null;
		return parent.getArgumentWithPrefix(prefix, kind);
	}

	/**
	 * Getter for the nofStatements
	 *
	 * @return the nofStatements
	 */
	public int getNofStatements() {
		return nofStatements;
	}

	/**
	 * Get the expression operand if this block is if, elsif or while
	 *
	 * @return the expression
	 */
	public IHidObject getConditionalBlockExpression() {

		// check if we are on an if, elsif or while
		if (!isIf() && !isElsIf() && !isWhile())
			return null;

		// Only the first operator with the conditional qualifier is used; any extra operators from
		// erroneous code are ignored.
		List<IHidOperator> operators = getHidOperators(conditionalQualifiers, true, false);

		if (operators == null || operators.isEmpty()) {
			return null;
		}

		// get only the first operator and ignore the other bad operators
		if (!(operators.get(0) instanceof RfHidOperator))
			return null;

		return ((RfHidOperator) operators.get(0)).getLHValue();
	}

	public boolean hasBeginOrFork() {
		return (hasBeginEnd() || hasForkJoin());
	}

	// True only for a case block with a direct child case item whose expression text is exactly
	// "default". Nested items are not searched.
	public boolean hasDefaultCaseItem() {
		if (!isCase()) // not a case
			return false;

		List<RfActionBlock> localMembers = getLocalMembers(RfActionBlock.class);
		if (localMembers == null || localMembers.isEmpty())
			return false;

		for (RfActionBlock actBlock : localMembers) {
			// getExpression is dereferenced for every case item, so case items are expected to
			// carry a non-null expression.
			if (actBlock.isCaseItem() && actBlock.getExpression().equals("default")) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean hasForkJoin() {
		// Any of the three fork kinds counts. The values are summed into one mask, which assumes
		// they are distinct single bits.
		if ((blockQualifiers & (BlockQualifier.FORK_JOIN.value() + BlockQualifier.FORK_JOIN_ANY.value() + BlockQualifier.FORK_JOIN_NONE.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isForkJoin() {
		if ((blockQualifiers & (BlockQualifier.FORK_JOIN.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isForkJoinAny() {
		if ((blockQualifiers & (BlockQualifier.FORK_JOIN_ANY.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isForkJoinNone() {
		if ((blockQualifiers & (BlockQualifier.FORK_JOIN_NONE.value())) != 0) {
			return true;
		}
		return false;
	}

	// Uses subtraction, not masking: true only when blockQualifiers equals exactly one of the
	// three fork values with no other bit set. For example, FORK_JOIN alone gives true, while
	// FORK_JOIN together with any other qualifier bit gives false.
	public boolean isSimpleForkJoin() {
		if((blockQualifiers - BlockQualifier.FORK_JOIN.value()) != 0
				&& (blockQualifiers - BlockQualifier.FORK_JOIN_ANY.value()) != 0
				&& (blockQualifiers - BlockQualifier.FORK_JOIN_NONE.value()) != 0) {
			return false;
		}
		return true;
	}

	public boolean isProceduralBlock() {
		// Initial, final and every always variant count as procedural blocks.
		if(isInitial() || isFinal() || isAlways()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFinal() {
		if ((blockQualifiers & BlockQualifier.FINAL.value()) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInitial() {
		if ((blockQualifiers & BlockQualifier.INITIAL.value()) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAlways() {
		// Plain always and the three enhanced forms all count as always blocks.
		if ((blockQualifiers & (BlockQualifier.ALWAYS.value() + BlockQualifier.ALWAYS_COMB.value()
				+ BlockQualifier.ALWAYS_FF.value() + BlockQualifier.ALWAYS_LATCH.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isAlwaysComb() {
		if ((blockQualifiers & (BlockQualifier.ALWAYS_COMB.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isAlwaysFf() {
		if ((blockQualifiers & (BlockQualifier.ALWAYS_FF.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isAlwaysLatch() {
		if ((blockQualifiers & (BlockQualifier.ALWAYS_LATCH.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isEnhancedAlways() {
		// Plain always is excluded; only always_comb, always_ff and always_latch count.
		if ((blockQualifiers & (BlockQualifier.ALWAYS_COMB.value()
				+ BlockQualifier.ALWAYS_FF.value() + BlockQualifier.ALWAYS_LATCH.value())) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isForOrForeach() {
		if ((blockQualifiers & (BlockQualifier.FOR.value() + BlockQualifier.FOREACH.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isLoop() {
		// Any loop kind counts, including do-while and repeat.
		if ((blockQualifiers & (BlockQualifier.FOR.value() + BlockQualifier.FOREACH.value()
				+ BlockQualifier.FOREVER.value() + BlockQualifier.WHILE.value() + BlockQualifier.REPEAT.value()
				+ BlockQualifier.DO.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isStatementLabel() {
		if (isIfStatementLabel() || isLoopStatementLabel()) {
			return true;
		}
		return false;
	}

	public boolean isIfStatementLabel() {
		if ((blockQualifiers & (BlockQualifier.STATEMENT_LABEL_IF.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isLoopStatementLabel() {
		if ((blockQualifiers & (BlockQualifier.STATEMENT_LABEL_LOOP.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isRandsequenceStatement() {
		if ((blockQualifiers & (BlockQualifier.RANDSEQUENCE.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isCasex() {
		if ((blockQualifiers & (BlockQualifier.CASEX.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isCasez() {
		if ((blockQualifiers & (BlockQualifier.CASEZ.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isSimpleCase() {
		if ((blockQualifiers & (BlockQualifier.CASE.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isWhile() {
		if ((blockQualifiers & (BlockQualifier.WHILE.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isDoWhile() {
		if ((blockQualifiers & (BlockQualifier.DO.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isForever() {
		if ((blockQualifiers & (BlockQualifier.FOREVER.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isRepeat() {
		if ((blockQualifiers & (BlockQualifier.REPEAT.value())) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isForEach() {
		if ((blockQualifiers & (BlockQualifier.FOREACH.value())) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isElsIf() {
		if ((blockQualifiers & (BlockQualifier.ELSIF.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isWith() {
		if ((blockQualifiers & (BlockQualifier.WITH.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isSequential() {
		if ((blockQualifiers & (BlockQualifier.IS_SEQUENTIAL.value())) != 0) {
			return true;
		}
		return false;
	}

	public boolean isCombinational() {
		if ((blockQualifiers & (BlockQualifier.IS_COMBINATIONAL.value())) != 0) {
			return true;
		}
		return false;
	}

	// True for always @(*) and always @*, which makes resolveHids check that no driver was left
	// out of the implicit list.
	public boolean isAllSensitivityList() {
		return isAllSensitivityList;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IHidObject> computeConditionOperator(final IHidEvaluator evaluator,
			final IHidEvaluationGuardian guardianToInform,
			final boolean enterEncrypted) {
		// The result shape depends on the block kind: one left hand value for if, elsif and case,
		// one right hand value for a case item, a fixed three-slot list for loops, and null for
		// everything else.
		List<IHidOperator> operators;
		IHidOperator operator = null;

		// if if, elsif or case
		if (isIf() || isElsIf() || isCase()) {
			// Case shares the conditional qualifier with if and elsif, so the case selector is the
			// left hand side of that operator.
			operators = getHidOperators(conditionalQualifiers, true, enterEncrypted);

			if (operators == null || operators.isEmpty()) {
				return null;
			}

			// get only the first operator and ignore the other bad operators
			operator = operators.get(0);

			// mark as evaluated
			if(guardianToInform != null)
				guardianToInform.markEvaluated(operator);

			// return the left hand value
			return Collections.singletonList(operator.getLHValue());
		}
		else if (isCaseItem()) {
			// For a case item, the item expression is the first right hand value of the case item
			// operator.
			operators = getHidOperators(caseItemQualifiers, true, enterEncrypted);

			if (operators == null || operators.isEmpty()) {
				return null;
			}

			// get only the first operator and ignore the other bad operators
			operator = operators.get(0);

			// mark as evaluated
			if(guardianToInform != null)
				guardianToInform.markEvaluated(operator);

			// return the right hand value (should be only one)
			return Collections.singletonList(operator.getFirstRHValue());
		}
		else if (isLoop()) {

			// Slots are fixed: 0 init, 1 condition, 2 step. Unused slots stay null so callers can
			// index them without size checks.
			final List<IHidObject> loopOperands = new ArrayList<IHidObject>(3);

			// add the initializer operator
			loopOperands.add(null);

			// add the condition operator
			loopOperands.add(null);

			// add the step operator
			loopOperands.add(null);

			IHidHolder holder = getHidHolder();

			// Without a holder the three null slots are returned, which is not the same as the
			// null returned for non-conditional blocks.
			if (holder == null)
				return loopOperands;

			holder.visitHidObject(null, new IHidVisitor() {

				@Override
				public boolean visit(IHidObject object) {
					// getType restricts the visit to HidOperator, so this cast holds.
					return visitOperator((HidOperator) object);
				}

				public boolean visitOperator(HidOperator operator) {
					// ignore incomplete and crashed operator
					if(!operator.isComplete())
						return true;

						// get the condition
					if(operator.hasQualifier(HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {

						// inform the guardian that we have covered this one
						if(guardianToInform != null)
							guardianToInform.markEvaluated(operator);

						IHidObject lhOperand = operator.getLHValue();
						// A later condition operator overwrites an earlier one; only the last one
						// visited is kept.
						loopOperands.set(1, lhOperand);
					}

					// get initializer
					else if(operator.isForInit()) {

						// inform the guardian that we have covered this one
						if(guardianToInform != null)
							guardianToInform.markEvaluated(operator);

						IHidObject oldInitExpression = loopOperands.get(0);
						IHidObject newInitExpression = operator.getLHValue();

						// Init and step values that are not operators are dropped.
						if(HidUtils.isOperator(newInitExpression)) {
							if(oldInitExpression == null) {
								loopOperands.set(0, newInitExpression);
							}
							else {

								// Repeated init parts are collected in one sequential block
								// statement. The first extra part wraps the old value, and later
								// parts are appended to the same wrapper. For example, "i=0, j=0"
								// gives SEQ(i=0, j=0).
								if(oldInitExpression instanceof HidEvalCenter.SeqBlockStatement) {
									// append the new statement to the sequential block
									((HidEvalCenter.SeqBlockStatement) oldInitExpression).addRHValue(newInitExpression, false);
								}
								else {
									// there are more than a single expression in the for init block, link the two operands
									HidOperator superOperator = HidEvalCenter.INSTANCE.createStatement(null,
											IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
											-1, -1, -1, true, oldInitExpression);

									// split the statements
									superOperator.addRHValue(newInitExpression, false);

									// The wrapper replaces the single expression in slot 0, so
									// slot 0 always holds either one operator or one sequential
									// block.
									loopOperands.set(0, superOperator);
								}
							}
						}
					}

					// and the step
					else if(operator.isForStep()) {

						// inform the guardian that we have covered this one
						if(guardianToInform != null)
							guardianToInform.markEvaluated(operator);

						// Step parts are merged in the same way as init parts, for example "i++,
						// j++" giving SEQ(i++, j++) in slot 2.
						IHidObject oldStepExpression = loopOperands.get(2);
						IHidObject newStepExpression = operator.getLHValue();
						if(HidUtils.isOperator(newStepExpression)) {
							if(oldStepExpression == null) {
								loopOperands.set(2, newStepExpression);
							}
							else {

								if(oldStepExpression instanceof HidEvalCenter.SeqBlockStatement) {
									// append the new statement to the sequential block
									((HidEvalCenter.SeqBlockStatement) oldStepExpression).addRHValue(newStepExpression, false);
								}
								else {
									// there are more than a single expression in the for step block, link the two operands
									HidOperator superOperator = HidEvalCenter.INSTANCE.createStatement(null,
											IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
											-1, -1, -1, true, oldStepExpression);

									// split the statements
									superOperator.addRHValue(newStepExpression, false);

									// save the link operator with the initial expression
									loopOperands.set(2, superOperator);
								}
							}
						}
					}
					// Always returns true so every operator in the holder is visited.
					return true;
				}

				@Override
				public Class<HidOperator> getType() {
					return HidOperator.class;
				}

				@Override
				public boolean enterEncryptedHolder() {
					// Encrypted holders are entered only when the caller asked for it,
					// consistently with the getHidOperators calls above.
					return enterEncrypted;
				}
			});

			return loopOperands;
		}
		return null;
	}

	/**
	 * Build the randcase expresion by adding the expressions between them.
	 *
	 * @return
	 */
	private IHidObject buildRandcaseExpression() {
		// check if randcase statement
		if(!hasBlockQualifier(BlockQualifier.RANDCASE)) {
			// Builds the sum of the weights of all randcase items, for example weights 2, 3 and 5
			// give ((2 + 3) + 5). It returns null for a non-randcase block, or when no item has a
			// weight operator.
			return null;
		}

		// get children
		final List<RfActionBlock> actionBlocks = getLocalMembers(RfActionBlock.class);
		if(actionBlocks == null || actionBlocks.isEmpty())
			return null;

		// Only direct child blocks are scanned, and plain case items are skipped.
		final List<IHidOperator> itemExpressions = new ArrayList<>(actionBlocks.size());

		// collect the expressions in each weighted item
		for (RfActionBlock actBlk : actionBlocks) {
			// ignore normal case items
			if(!actBlk.hasBlockQualifier(BlockQualifier.RANDCASE_ITEM))
				continue;

			final List<IHidOperator> operators = actBlk.getHidOperators(caseItemQualifiers, true, false);
			if (operators == null || operators.isEmpty())
				continue;

			// get only the first operator and ignore the other bad operators
			final IHidOperator operator = operators.get(0);

			// Only the first item-expression operator of each randcase item is used.
			itemExpressions.add(operator);
		}

		// no luck!
		if(itemExpressions.isEmpty())
			return null;

		// use the first expression
		final IHidOperator firstOperator = itemExpressions.get(0);

		// if there is only one expression, get the weight
		if(itemExpressions.size() == 1)
			return firstOperator.getFirstRHValue();

		// save the occurrence
		final HidOperatorOccurrence firstOccurrence = firstOperator.getOccurrence();

		// link the expressions by summing them up
		IHidObject lhOperand = firstOperator.getFirstRHValue();
		// The sum nests to the left in item order and reuses the first item's occurrence for every
		// '+', so errors all point at the first weight.
		for(int i=1; i<itemExpressions.size(); i++) {
			final IHidOperator operator = itemExpressions.get(i);
			final IHidObject rhOperand = operator.getFirstRHValue();

			// increment the left hand value
			lhOperand = STransformer.makeStandInOperator(
					lhOperand, // lh value
					Collections.singleton(rhOperand),
					465,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
					"+",
					firstOccurrence,
					0l); // qualifiers
		}

		// With a single item its weight is returned as is, without any '+' operator.
		return lhOperand;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// The placeholders are the block name, the previous line formatted as digits without
		// grouping, and the previous location.
		return "DUPLICATE_NAMED_BLOCK: Duplicate named block ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	/**
	 * 	Set the number of statements inside a begin-end block or a fork-join block
	 * @param nofStatements the number of statements
	 */
	public void setNofStatements(int nofStatements) {
		// No range check; the value is stored as given.
		this.nofStatements = nofStatements;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ALWAYS);
	}

	@Override
	public void deepClean() {
		// Resets the block-level state after the superclass cleanup. nofStatements keeps its
		// value.
		super.deepClean();
		expression = null;
		blockQualifiers = 0l;
		hasNamedChild = false;
		isAllSensitivityList = false;
		localElabConstants = null;
	}

	/**
	 * The visitor used to check blocking and non-blocking assignments in combinational and sequential logic
	 */
	static class AlwaysBlockVisitor extends BlockingNonBlockingBaseVisitor {

		/**
		 * true if this always block is sequential
		 */
		private boolean sequential;

		/**
		 * The parent action block
		 */
		private RfActionBlock owner;

		/**
		 * @param project
		 * @param libraryPackageScope
		 */
		public AlwaysBlockVisitor(RfProject project, LibraryPackageScope libraryPackageScope,
				boolean sequential, RfActionBlock actionBlock) {
			// sequential selects the rule set: non-blocking is expected in sequential logic,
			// blocking in combinational logic.
			super(project, libraryPackageScope);
			this.sequential = sequential;
			// The owner is the top always block; local variables are those declared within it.
			this.owner = actionBlock;
		}

		@Override
		public boolean checkOperator(RfHidOperator operator) {

			// ignore incomplete and crashed operators
			if (!operator.isComplete())
				return true;

			// get if the operator is non-blocking and blocking
			final boolean isNonBlocking = operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);
			final boolean isBlocking = operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN);

			// if we have no assignment exit
			if (!isNonBlocking && !isBlocking)
				return true;

			final IHidObject lhs = operator.getLHValue();
			final HidOperatorOccurrence occurrence = operator.getOccurrence();

			// Once a net was reported on this left hand side, the assignment style checks are
			// skipped so only one problem is reported.
			if (checkLhs(lhs, occurrence))
				return true;

			// check if we achieved an normal assignment
			if (sequential == false && isBlocking) {
				// A blocking assignment in combinational logic is always accepted.
				return true;
			}

			boolean isLocalVariable = false;
			IHid assignmentHid = null;

			String lhsName;
			// Only plain RfHid left hand sides can be local variables or loop indexes. Operators
			// and other kinds are treated as non-local.
			if (lhs instanceof RfHid) {
				assignmentHid = ((RfHid) lhs);

				// check if loop index var
				if (((RfHid) lhs).hasQualifier(RfHidExpressionBuilder.LOOP_INDEX_VAR_QUALIFIER))
					return true;

				// check if the variable is of type local variable
				isLocalVariable = isDeclaredWithin(lhs);

				// get the name of the hid
				lhsName = assignmentHid.getName();
			}
			// some operator
			else if (lhs instanceof RfHidOperator) {
				lhsName = HidUtils.toNiceString(lhs);
			}
			// all others
			else {
				// lhs cannot be null here, because checkLhs returned true for null and ended the
				// check.
				lhsName = lhs.toString();
			}

			// if seq and there are blocking statements
			if (sequential && ((isBlocking && isLocalVariable) || (isNonBlocking && !isLocalVariable))) {
				return true;
			}

			final int startChar = occurrence.getOpenBoundaryOutsideMacro();
			final int endChar = occurrence.getCloseBoundaryOutsideMacro();

			// if blocking assignment, report an error
			if (sequential && isBlocking) {

				project.addSemanticError(
						2,
						"ASSIGNMENT_BLOCKING: Blocking assignment of ''{0}'' in sequential logic (use non-blocking assignment)",
						libraryPackageScope, startChar, endChar, null, occurrence.getLine(), parserPath, lhsName);
			}
			else
			// we have an combinational assignment and the assignment is not blocking ??
			if ((sequential == false) && isNonBlocking) {

				project.addSemanticError(
						2,
						"ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of ''{0}'' in combinational logic (use blocking assignment)",
						libraryPackageScope, startChar, endChar, null, occurrence.getLine(), parserPath, lhsName);
			}
			// sequential and non - blocking and a local variable
			else if (sequential && isNonBlocking && isLocalVariable) {

				// Non-blocking assignments to locals are reported even in sequential logic, where
				// non-blocking is otherwise expected.
				project.addSemanticError(
						2,
						"ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of local variable ''{0}'' (use blocking assignment)",
						libraryPackageScope, startChar, endChar, null, occurrence.getLine(), parserPath, lhsName);
			}

			return true;
		}

		/**
		 * Check if this declared within this block as an parent in the holder
		 *
		 * @param lhs
		 * @return
		 */
		private boolean isDeclaredWithin(IHidObject lhs) {
			// Unresolved elements and non-fields count as declared outside the block.
			if (!(((RfHid) lhs).getElement() instanceof RfField))
				return false; // everything that is not field is defined outside

			// our parent
			RfNamedElement element = (RfNamedElement) ((RfHid) lhs).getElement();

			// Walks up through the enclosing action blocks only. Locals of nested begin-end blocks
			// count, while reaching a module or other non-block scope ends the search with false.
			do {

				// check
				if (element == this.owner)
					return true; // we have the same parent

				// go higher
				element = element.getEnclosingScope();

				// if we have an parent process, these are the same var
			} while ((element instanceof RfActionBlock));

			// the entire always block was visited, no luck
			return false;
		}
	}

	@Override
	protected void resolveHids(ConfigInfo config, Set<Class<? extends IRfScopeElement>> filter, final byte buildMode, boolean rtlChecks, boolean includeTemplates, boolean fastParse) throws BuildCancelException {
		// The superclass hids are resolved before any check here, because the checks read the
		// resolved elements.
		super.resolveHids(config, filter, buildMode, rtlChecks, includeTemplates, fastParse);

		final RfDefElement declaration = getDeclaration();

		// skip missing or encrypted declarations
		if (declaration == null || declaration.isInsideEncrypted()) {
			// Missing or encrypted declarations, and declarations without a parser path, are not
			// checked, because no problem could be placed in source.
			return;
		} else if (declaration.getParserPath() == null) {
			return;
		}

		// get the library package of the rf action block
		final LibraryPackageScope libraryPackageScope = getLibPkgScope();

		// wire the checker instances
		checkCheckerInstances(config, libraryPackageScope, rtlChecks);

		// no further checks are performed, only the always block qualifiers are updated
		if (!rtlChecks || config.disableRTLChecks) {
			// With checks off, the sequential or combinational qualifier is still set, for every
			// block including nested ones.
			updateAlwaysQualifiers();
			return;
		}

		// do the check only on the main parent always
		final IRfScopeElement parent = getEnclosingScope();

		// Only the outermost block runs the checks. Its visitors already walk the nested blocks,
		// so checking them again would report problems twice.
		if (parent instanceof RfActionBlock)
			return;

		// The check is done at DEEP RESOLVE time. So, we need the typecast.
		final RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");

		// analyze the action blocks in order to set the combinational,
		// sequential or latch flag and report errors about the logic
		if (hasBlockQualifier(BlockQualifier.ALWAYS_COMB.value())) {
			addBlockQualifier(BlockQualifier.IS_COMBINATIONAL.value());
			// always_comb is checked as combinational and always_latch and always_ff as
			// sequential, with no driver analysis needed.
			visitHidObject(null, new AlwaysBlockVisitor(project, libraryPackageScope, false, this));
		}
		// always latch
		else if (hasBlockQualifier(BlockQualifier.ALWAYS_LATCH.value())) {
			addBlockQualifier(BlockQualifier.IS_SEQUENTIAL.value());
			visitHidObject(null, new AlwaysBlockVisitor(project, libraryPackageScope, true, this));
		}
		// always ff
		else if (hasBlockQualifier(BlockQualifier.ALWAYS_FF.value())) {
			addBlockQualifier(BlockQualifier.IS_SEQUENTIAL.value());
			visitHidObject(null, new AlwaysBlockVisitor(project, libraryPackageScope, true, this));
		}
		// VLOG based rule. No error is reported if the type is INITIAL or FINAL
		else if (isInitial() || isFinal()) {

			// the check for blocking non-blocking rules
			visitHidObject(null, new BlockingNonBlockingBaseVisitor(project, libraryPackageScope));

		}
		// just the base always block
		else if (hasBlockQualifier(BlockQualifier.ALWAYS.value())) {

			// init the ignored loop variable set
			final Set<IRfNamedElement> ignoredLoopVarElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>(2));

			// the first element is always true
			// assume first a sequential block of code
			final boolean[] isSequential = new boolean[] { true };
			// assume that the process does not have an EVENT CONTROL
			final boolean[] hasNoEventControl = new boolean[] { true };
			// Filled by getProcessDrivers with the hids read only after being assigned inside the
			// process, which are not real drivers.
			final Collection<IHid> implicitDrivers = new ArrayList<>();

			// get first what is driven by drivers
			final Collection<IHid> drivers = getProcessDrivers(
					hasNoEventControl,
					isSequential,
					true,
					implicitDrivers,
					ignoredLoopVarElements);

			// update the always block qualifiers to be sequential or combinational
			addBlockQualifier(isSequential[0]
					? BlockQualifier.IS_SEQUENTIAL.value()
							: BlockQualifier.IS_COMBINATIONAL.value());

			// check for simple assignment rules
			visitHidObject(null, new AlwaysBlockVisitor(project, libraryPackageScope,
					isSequential[0], this));

			// the always block is sequential or it has no event control
			if (isSequential[0] || hasNoEventControl[0]) {
				// The sensitivity list is not checked for sequential blocks or blocks without an
				// event control.
				return;
			}

			// check for sensitivity list
			if (isAllSensitivityList == true) {
				// this requires a semantic check
				// check if all drivers before the process are listed in the sensitivity list
				for (Iterator<IHid> iterator = drivers.iterator(); iterator.hasNext();) {
					IHid globalHid = iterator.next();

					// go through all implicit drivers
					for (IHid implicitHid : implicitDrivers) {

						if (implicitHid instanceof RfHid && globalHid instanceof RfHid && globalHid.equals(implicitHid)) {

							// get the first access from both
							HidAccess anImplicitHidAccess = ((RfHid) implicitHid).getFirstAccess();
							HidAccess aGlobalAccess = ((RfHid) globalHid).getFirstAccess();

							// if there is one range select
							if (anImplicitHidAccess == null || anImplicitHidAccess.isRangeSelect()) {
								iterator.remove();
								break;
							}

							// try to match with the global access
							if (anImplicitHidAccess != null && anImplicitHidAccess.checkEquals(aGlobalAccess)) {
								// we are good
								iterator.remove(); // the loop inside of the loop
								break;
							}
						}
					}
				}

				// if there are no drivers or implicit drivers
				if (drivers.isEmpty()) {

					// get the line of declaration of the always block
					int offset = -1;
					int line = declaration.getStartLine();

					project.addSemanticError(
							2,
							"SENSITIVITY_NONE: The process is never evaluated (sensitive to nothing)",
							libraryPackageScope, offset, offset, new HashMap<String, Object>(4), line, declaration.getParserPath());
				}

				// With @(*) nothing can be missing or unused from the list, so the rest is
				// skipped.
				return;
			}

			// get a list of drivers with a simple split, since explicit is to
			// be found in all the sub elements.
			// get first the explicit list of drivers
			final Collection<HidAccess> explicitDrivers = new ArrayList<HidAccess>();
			// Named list entries go in a map, so drivers can be found by name. Bit and range
			// select entries are kept as accesses in explicitDrivers.
			final Map<String, IHid> implicitDriverMapByName = new LinkedHashMap<>();

			// TODO: possible improvement. Check if an operation on an array is forbidden
			// and maybe adding a property that can ignore this check. Or to work
			// per access...
			DesignUtils.getVLOGSensitivityListDrivers(this,
					implicitDriverMapByName,
					explicitDrivers,
					true);

			// add them to a common container
			final Collection<Object> implicitDriversSet = new ArrayList<Object>(implicitDriverMapByName.values());

			// add the implicit drivers that cannot be mapped by names
			implicitDriversSet.addAll(explicitDrivers);

			// start the analysis on every driver
			for (Iterator<IHid> driverIterator = drivers.iterator(); driverIterator.hasNext();) {

				// get all the implicit objects
				final IHid driverHid = driverIterator.next();
				// Drivers here come from mapProcessDriversVLOG and are cast to RfHid without a
				// check.
				final HidAccess driverFirstAccess = ((RfHid) driverHid).getFirstAccess();

				// check first if the driver can be found in the map
				if (implicitDriverMapByName.containsKey(driverHid.getName())) {
					// it can, ignore it
					driverIterator.remove();

					// remove all the accesses that are connected to this explicit
					// driver from implicit drivers objects
					for (Iterator<Object> implicitIterator = implicitDriversSet.iterator(); implicitIterator.hasNext();) {

						// get the implicit hid object
						final IHidObject aImplicitHidObject = (IHidObject) implicitIterator.next();

						// compare it to the mapped implicit
						if (aImplicitHidObject.checkEquals(driverFirstAccess) ||
								aImplicitHidObject.checkEquals(driverHid)) {
							// it can, ignore it
							implicitIterator.remove();
						}
						// if there is an bit select on the driver
						else if ((driverFirstAccess != null)) {
							// just check if it is not an access that match the driver access
							if (aImplicitHidObject instanceof HidAccess) {
								if (driverHid.checkEquals(((HidAccess) aImplicitHidObject).getParentHid()))
									implicitIterator.remove();
							}
						}
					}

					// the driver was found and handled
					continue;
				}
				// no implicit match found for the driver
				// check now for bit select
				else if ((driverFirstAccess != null) && driverFirstAccess.isBitSelect() && explicitDrivers.isEmpty() == false) {
					// compare it to the other explicit drivers
					for (HidAccess anExplicitHidAccess : explicitDrivers) {

						// check if equals
						if (anExplicitHidAccess.checkEquals(driverFirstAccess)) {
							// it can, ignore it from both
							driverIterator.remove();

							// remove from implicit ones, even bit select or not
							for (Iterator<Object> implicitIterator = implicitDriversSet.iterator(); implicitIterator.hasNext();) {

								// get the implicit hid object
								final IHidObject aImplicitHidObject = (IHidObject) implicitIterator.next();

								// just check if it is an  '==' access
								if (aImplicitHidObject instanceof HidAccess) {
									if (((HidAccess) aImplicitHidObject).checkEquals(driverFirstAccess))
										implicitIterator.remove();
								}
							}
							// found, stil for the second iterator
							break;
						}
					}

					// An unmatched bit select driver stays in drivers and is reported as missing.
					continue;
				}
				// check if we have only one bit select and the same
				// entity that link the two objects (hack!)
				else {
					// Otherwise, list entries that select part of this driver are marked used, but
					// the driver stays in drivers and is still reported as missing.
					for (HidAccess anExplicitObject : explicitDrivers) {

						// if the hid of the driver is equals with the explicit one
						if (driverHid.checkEquals(anExplicitObject.getParentHid())) {

							// remove from implicit ones, even bit select
							for (Iterator<Object> implicitIterator = implicitDriversSet.iterator(); implicitIterator.hasNext();) {

								// get the implicit hid object
								final IHidObject aImplicitHidObject = (IHidObject) implicitIterator.next();

								// we are dealing only with accesses
								if (aImplicitHidObject instanceof HidAccess) {
									if (((HidAccess) aImplicitHidObject).checkEquals(anExplicitObject))
										implicitIterator.remove();
								}
							}
						}
					}
				}
			}

			// now remove the drivers that were assigned inside the process before being read
			for (Iterator<IHid> iterator = drivers.iterator(); iterator.hasNext();) {
				IHid globalHid = iterator.next();

				// go through all implicit drivers
				for (IHid implicitHid : implicitDrivers) {
					if (implicitHid instanceof RfHid && globalHid instanceof RfHid && globalHid.equals(implicitHid)) {

						// get the first access from both
						HidAccess anImplicitHidAccess = ((RfHid) implicitHid).getFirstAccess();
						HidAccess aGlobalAccess = ((RfHid) globalHid).getFirstAccess();

						// if there is one range select
						if (anImplicitHidAccess == null || anImplicitHidAccess.isRangeSelect()) {
							iterator.remove();
							break;
						}

						// try to match with the global access
						if (anImplicitHidAccess != null && anImplicitHidAccess.checkEquals(aGlobalAccess)) {
							// we are good
							iterator.remove(); // the loop inside of the loop
							break;
						}
					}
				}
			}

			// handle the remaining drivers in the map that must be reported
			if (!drivers.isEmpty()) {
				for (IHid hid : drivers) {
					if (!(hid instanceof RfHid)) {
						continue;
					}

					RfHid rfHid = (RfHid) hid;

					// just ignore the loop index variables
					if (rfHid.hasOccurrence(HidQualifierCache.LOOP_INDEX_VAR_QUALIFIER))
						continue;

					final IRfNamedElement element = rfHid.getElement();

					// ignore the elements of the ignored loop variables
					if (!ignoredLoopVarElements.isEmpty() && ignoredLoopVarElements.contains(element))
						continue; // we are good

					final HidOccurrence occurrence = rfHid.getOccurrence();
					if (occurrence == null) {
						continue; // skip
					}

					// if there is only an access on the driver
					// highlight it and not the basic hid
					final IHidObject object = (rfHid.hasAccesses()
							&& (rfHid.getFirstAccess().isBitSelect() || rfHid.getFirstAccess().isRangeSelect()))
									? rfHid.getFirstAccess()
											: rfHid;

									// highlight from start offset to end offset of the name
									final int beginRegionOffset = occurrence.getOffset();

									// get the name of the driver and store it in the map as a quick fix
									// for the sensitivity problems
									final String driverName = HidUtils.toNiceString(object);

									// compute the last offset and offset looking for \n or spaces
									// we are on the same line, no matter what
									final int endRegionOffset = beginRegionOffset + driverName.length();
									final int line = occurrence.getLine();

									// the offset finds find it maybe in an included zone, better
									// ignore it
									// the offset is not a virtual offset since it's taken from the resolved
									// hids

									// send the quick fix data as name of the missing bit select.
									final Map<String, Object> quickfixData = new HashMap<String, Object>(4);
									quickfixData.put("QUICKFIX_ELEMENT_NAME", driverName);
									// Quick fix kind 2 is used for missing entries and 3 for
									// unused entries, with the element name passed along.
									quickfixData.put("QUICKFIX_KIND", Integer.valueOf(2));

									project.addSemanticError(
											2,
											"SENSITIVITY_MISSING: Missing ''{0}'' from sensitivity list",
											libraryPackageScope, beginRegionOffset, endRegionOffset, quickfixData, line,
											declaration.getParserPath(), driverName);
				}
			}

			// handle the remaining implicit drivers that must be reported
			if (!implicitDriversSet.isEmpty()) {
				for (Iterator<Object> iterator = implicitDriversSet.iterator(); iterator.hasNext();) {

					// get the next object
					Object object = iterator.next();

					// extract the hid object from the map
					IHid hid = (object instanceof HidAccess) ? ((HidAccess) object).getParentHid() : (IHid) object;

					if (hid == null)
						continue;

					final HidOccurrence occurrence = hid.getOccurrence();
					if (occurrence == null) {
						continue; // skip
					}

					// if there is only an access on the driver
					// highlight it and not the basic hid
					object = (object instanceof HidAccess && (((HidAccess) object).isBitSelect() || ((HidAccess) object).isRangeSelect()))
							? object
									: hid;

							// highlight from start offset to end offset of the name
							final int beginRegionOffset = occurrence.getOffset();

							// get the exact name of the element
							final String hidName = HidUtils.toNiceString((IHidObject) object);

							// compute the last offset and offset looking for \n or spaces
							// we are on the same line, no matter what
							final int endRegionOffset = beginRegionOffset + hidName.length();
							final int line = occurrence.getLine();

							// the offset finds find it maybe in an included zone, better
							// ignore it
							// the offset is not a virtual offset since it's taken from the resolved hids

							final Map<String, Object> quickfixData = new HashMap<String, Object>(4);
							// send the quick fix data as name of the unused element.
							quickfixData.put("QUICKFIX_ELEMENT_NAME", hidName);
							quickfixData.put("QUICKFIX_KIND", Integer.valueOf(3));

							project.addSemanticError(
									2,
									"SENSITIVITY_UNUSED: The process is not sensitive to ''{0}''",
									libraryPackageScope, beginRegionOffset, endRegionOffset, quickfixData, line,
									declaration.getParserPath(), hidName);
				}
			}
		} else {
			// Other block kinds get no checks.
			return;
		}
	}

	// Sets only the sequential or combinational qualifier, with no problems reported. Plain always
	// blocks need the driver analysis for this.
	private void updateAlwaysQualifiers() {
		// analyze the action blocks in order to set the combinational,
		// sequential or latch flag
		if (hasBlockQualifier(BlockQualifier.ALWAYS_COMB.value())) {
			addBlockQualifier(BlockQualifier.IS_COMBINATIONAL.value());
		}
		// always latch
		else if (hasBlockQualifier(BlockQualifier.ALWAYS_LATCH.value())) {
			addBlockQualifier(BlockQualifier.IS_SEQUENTIAL.value());
		}
		// always ff
		else if (hasBlockQualifier(BlockQualifier.ALWAYS_FF.value())) {
			addBlockQualifier(BlockQualifier.IS_SEQUENTIAL.value());
		}
		// always block
		else if (hasBlockQualifier(BlockQualifier.ALWAYS.value())) {

			// the first element is always true
			// assume first a sequential block of code
			final boolean[] isSequential = new boolean[] { true };

			// compute the drivers only to find out if the block is sequential
			getProcessDrivers(
					new boolean[] { true },
					isSequential,
					false,
					new ArrayList<>(),
					Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>(2)));

			// update the always block qualifiers to be sequential or combinational
			addBlockQualifier(isSequential[0]
					? BlockQualifier.IS_SEQUENTIAL.value()
							: BlockQualifier.IS_COMBINATIONAL.value());
		}
	}

	@Override
	protected void getQualifiedName(StringBuilder sb, RfTypesResolver resolver, IRfScopeElement filter, int args,
			RfNamedElement child) {
		// Option bit 1 prefixes the enclosing names, except for the project.
		if (IRfNamedElement.QualifiedNameOptions.contains(1, args)) {

			// add the parent name if we have one
			final RfNamedElement parent = getEnclosingScope();
			if ((parent != null) && !(parent instanceof RfProject))
				parent.getQualifiedName(sb, resolver, filter, args, this);
		}

		// append as name only if we are on the qualified name scheme
		if (isNamedBlock())
			sb.append(getName()).append((child == null) ? "" : ".");
		else if (IRfNamedElement.QualifiedNameOptions.contains(8, args)) {
			// Anonymous blocks are named only when option bit 8 is set. With bit 1024 as well they
			// print as "block@" plus the start line, for example "block@42".
			sb.append(IRfNamedElement.QualifiedNameOptions.contains(1024, args)
					? "block@" + getDeclaration().getStartLine()
							: getName())
							.append((child == null) ? "" : ".");
		}
	}

	/**
	 * Develops this process to compute the drivers it is sensitive to.
	 *
	 * @param hasNoEventControl set to false if the process has an event control
	 * @param isSequential set to true if the process has no drivers
	 * @param useArrayList
	 * @param explicitDrivers collects the drivers assigned inside the process before being read
	 * @param ignoredLoopVarElements collects the loop index variables of the for blocks
	 * @return the drivers of the process
	 */
	public Collection<IHid> getProcessDrivers(
			final boolean[] hasNoEventControl,
			final boolean[] isSequential,
			final boolean useArrayList,
			final Collection<IHid> explicitDrivers,
			final Set<IRfNamedElement> ignoredLoopVarElements) {

		// useArrayList selects ArrayList driver containers, which keep duplicates and order.
		// Otherwise TCLogic uses its default containers.
		final TCLogic tcLogic;

		if (useArrayList)
			tcLogic = new TCLogic(() -> new ArrayList<>());
		else
			tcLogic = new TCLogic();

		// get the common container for explicit drivers(signals and variables)
		final Collection<IHid> commmonDriversContainer = tcLogic.getDrivers();

		// get first the event control HID from the operator expressions inside
		final List<IHidOperator> eventControlOperators = new ArrayList<IHidOperator>();
		final List<IHidOperator> driverOperators = new ArrayList<IHidOperator>();

		// collect also potential assigned tasks/functions
		final BiConsumer<IRfNamedElement, Collection<IHid>> potentialAssignmentConsumer = (element, hids) -> {
			// add only hids
			if (!(element instanceof IRfFieldElement) || hids == null || hids.isEmpty())
				return;

			// get the direction from decl
			if (((IRfFieldElement) element).isOutput())
				return; // already covered

			// just add them
			for (Iterator iterator = hids.iterator(); iterator.hasNext();) {
				IHid hid = (IHid) iterator.next();
				final IRfNamedElement aDecl = hid.getElement();

				// do not add the instance elements
				if (aDecl instanceof IRfInstanceElement)
					continue;

				// add it to the drivers
				commmonDriversContainer.add(hid);
			}
		};

		// save the elements that have been assigned the furthest into this always block, per scope
		final Map<IRfScopeElement, Map<IHidObject, Integer>> offsetAssignedMap = new HashMap<>();
		// Keeps the smallest offset at which each right hand side object was read, so only its
		// first read decides whether it is an internal driver.
		final Map<IHidObject, Integer> offsetRhsMap = new HashMap<>();

		// use the common IHidVisitor
		final IHidVisitor<IHidObject> collectorVisitor = new IHidVisitor<IHidObject>() {

			private HidHolder holder;

			@Override
			public void setHolder(IHidHolder holder) {
				// The holder is set by the visit machinery before visit, and gives the scope of
				// each assignment.
				this.holder = (HidHolder) holder;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			@Override
			public boolean visit(IHidObject object) {

				if (HidUtils.isOperator(object)
						&& ((HidOperator) object).hasOccurrence(alwaysBlockQualifiers)) {

					final HidOperator operator = (HidOperator) object;

					// the process has an event control
					if (operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
						// Any event control, even one later skipped as a wait, makes the process
						// count as having one.
						hasNoEventControl[0] = false;
					}

					// ignore wait statements
					if (operator.isWaitEventControl()) {
						// Wait statements are not collected as drivers or event controls.
						return true;
					}

					if (operator.isAssignment()) {
						final IHidObject lh = operator.getLHValue();
						final ListContainer<IHidObject> rhOperands = operator.getRHValues();
						final HidOperatorOccurrence occurrence = operator.getOccurrence();

						if (occurrence != null) {

							// get the scope of definition for the assignment and the operand
							final IRfNamedElement assignmentScope = holder.getScope();

							// this is an rhs operand, check if declared or assigned before
							if (rhOperands != null && !rhOperands.isEmpty()) {
								for (IHidObject rhs : rhOperands) {

									if (!(rhs instanceof IHid) && !(rhs instanceof RfHidAccess))
										continue;

									IHid hid;
									if (rhs instanceof IHid)
										hid = (IHid) rhs;
									else
										hid = ((RfHidAccess) rhs).getParentHid();

									final IRfNamedElement did = hid.getElement();

									// TODO: this can also be a declaration inside itself
									// ignore null declarations
									if (did == null)
										continue;

									// ignore instance declarations
									if (did instanceof IRfInstanceElement)
										continue;

									// check if the RHS operand was not seen before or was seen after this operation
									if (!offsetRhsMap.containsKey(rhs)
											|| offsetRhsMap.get(rhs).intValue() > occurrence.getOffset()) {
										// save the offset where this one has been read
										offsetRhsMap.put(rhs, occurrence.getOffset());

										// use the assignment scope
										if (isAssignedBefore(offsetAssignedMap, assignmentScope, rhs, occurrence.getOffset()))
											explicitDrivers.add(hid);
										// remove it from list of drivers, this might have been a declaration
										else
											explicitDrivers.remove(hid);
									}
								}
							}

							// this is an lhs operand, save the offset where this definition has been made
							// since we are using the holder to save the assignments inside a scope block, we can also
							// distinguish the declarations inside a loop from outside
							if (operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN)
									&& (lh instanceof IHid || lh instanceof RfHidAccess)) {

								final IRfNamedElement namedElement = lh instanceof IHid ? ((IHid) lh).getElement() : ((RfHidAccess) lh).getParentHid().getElement();

								// remember the loop index variables of the for blocks
								if (namedElement != null && assignmentScope instanceof RfActionBlock && ((RfActionBlock) assignmentScope).isFor() && ignoredLoopVarElements != null
										&& lh instanceof IHid && ((IHid) lh).hasOccurrence(HidQualifierCache.LOOP_INDEX_VAR_QUALIFIER))
									ignoredLoopVarElements.add(namedElement);

								// get the assigned map
								Map<IHidObject, Integer> innerAssignedMap = offsetAssignedMap.get(assignmentScope);
								if (innerAssignedMap == null) {
									innerAssignedMap = new HashMap<>();
									offsetAssignedMap.put(assignmentScope, innerAssignedMap);
								}

								// save the offset for the LHS scope
								// but not for the range select (save the HID not the access.. hack)
								if (lh instanceof HidAccess && ((HidAccess) lh).isRangeSelect()) {
									// just for this scope
									innerAssignedMap.put(((HidAccess) lh).getParentHid(), occurrence.getOffset());
								} else
									// just for this scope
									innerAssignedMap.put(lh, occurrence.getOffset());
							}
						}
					}

					// collect all the clock event hids if possible
					final Set<IHid> hids = new LinkedHashSet<>();
					// An operator with clock or event hids is kept as an event control. Returning
					// false keeps its inner operators from also becoming drivers.
					DesignUtils.collectVLOGClockEventHids(operator, hids, true);

					// there are HIDS, it is an event control operator, remember it
					if (!hids.isEmpty()) {
						eventControlOperators.add(operator);

						// ignore the inner operators of the event control
						return false;
					}

					driverOperators.add(operator);
				} // end if is operator
				else if (HidUtils.isHid(object)) {

					// handle tasks or functions assigned from others
					if (!((((Hid) object).isMethodCall(false)) |
							(((Hid) object).getElement() == null && object instanceof RfHid && ((RfHid) object).hasAccessArg())))
						return true; // not interesting

					// consume the call arguments
					MethodCallUtils.consumeMethodCallArguments((Hid) object, potentialAssignmentConsumer, true);

					return true;
				}

				return true;
			}

			/**
			 * Check if the object has been assigned before the given offset in the
			 * given scope or in one of its enclosing scopes
			 *
			 * @param scopeAssignedMaps
			 * @param owner
			 * @param hidObj
			 * @param offset
			 * @return
			 */
			private boolean isAssignedBefore(final Map<IRfScopeElement, Map<IHidObject, Integer>> scopeAssignedMaps,
					IRfScopeElement owner, IHidObject hidObj, int offset) {

				//
				// Check if this element was assigned before in the current scope
				//
				while (owner != null) {
					// Walks outward from the assignment scope, so assignments in enclosing blocks
					// also count.
					Map<IHidObject, Integer> assignedMap = scopeAssignedMaps.get(owner);

					// this block has no declarations, check the parent
					if (assignedMap == null) {
						owner = owner.getEnclosingScope();
						continue;
					}

					// handle both case of a single bit select in the process
					// and not a single bit select
					if (assignedMap.containsKey(hidObj) && assignedMap.get(hidObj) <= offset) {
						return true; // equals or after ??
					}

					// TODO: offset should be at least 2 lines below the assignment ?

					//
					// Check if this was assigned in the same scope per entire HID
					//
					if (hidObj instanceof HidAccess) {
						// An access also counts as assigned when its whole parent hid was assigned
						// earlier in the same scope.
						final IHid parentHid = ((HidAccess) hidObj).getParentHid();
						if (assignedMap.containsKey(parentHid) && assignedMap.get(parentHid) <= offset) {
							// the parent was assigned, then this access is good as well
							return true;
						}
					}

					// next scope
					owner = owner.getEnclosingScope();
				}

				// it has not been previously assigned
				return false;
			}

			@Override
			public boolean enterEncryptedHolder() {
				// Encrypted holders are always entered, so driver analysis covers encrypted
				// content.
				return true;
			}
		};

		// visit the always block
		visitHidObject(null, collectorVisitor);

		// we have an sequential block without outputs
		// probably incomplete code!, mark it as sequential
		if (driverOperators.isEmpty() && commmonDriversContainer.isEmpty()) {
			isSequential[0] = true;
		}
		else
			isSequential[0] = false;

		// stop execution here!
		if (hasNoEventControl[0]) {
			// Without an event control, or when sequential, the set is empty and immutable;
			// callers must not remove from it.
			return Collections.emptySet();
		}
		// if we have an always_comb with no event control
		else if (isSequential[0]) {
			return Collections.emptySet();
		}

		// save the HIDs from the signal control operators
		commmonDriversContainer.addAll(DesignUtils.getVLOGClockEventHids(eventControlOperators, false));

		// add all drivers from the a simple RHS split in the code
		for (IHidOperator anOperator : driverOperators) {
			DesignUtils.collectConcurrentDriversAndLoads(
					anOperator,
					tcLogic,
					DesignUtils.ASSIGN_HID_FLATTENING);
		}

		// get the resolved drivers
		final List<IHid> resolvedDrivers = DesignUtils.mapProcessDriversVLOG(
				this, tcLogic, false);

		for (final IRfNamedElement anElement : ignoredLoopVarElements) {
			// remove all the drivers that has the same name with this elements
			resolvedDrivers.removeIf(aHid -> aHid.
					getName().
					equals(anElement.getName()));
		}

		return resolvedDrivers;
	}

	/**
	 * collects all the local constants and parameters declared in the ast order.
	 * These constants can be elaborated early by the kernel.
	 */
	private void collectLocalElabConstants() {

		// cache all the visible elab constants
		final ArrayList<RfField> elabConstants = new ArrayList<RfField>(getParamNames().size() + getEnumNames().size());

		boolean inDeclarationOrder = true;
		try {
			// ignore missing values
			final DVTLinkedHashMap<String, RfNamedElement> map = getLocalMembers(true);
			// A null member map still reaches the finally block and caches an empty container.
			if (map == null)
				return;

			// save the class variable parameters
			for (RfNamedElement mapElement : map) {
				final Collection<RfNamedElement> list;

				// Duplicate declarations are expanded, so every copy is considered.
				if(mapElement instanceof RfDuplicate) {
					list = ((RfDuplicate) mapElement).getMembers();
				}
				else list = List.of(mapElement);

				for(var namedElement : list) {
					if((namedElement instanceof RfField field) && field.isElabConstant()) {
						// Order is checked only against the last constant added, until the first
						// pair out of order.
						if(inDeclarationOrder && !elabConstants.isEmpty()) {
							var lastField = elabConstants.get(elabConstants.size() - 1);

							// check if the constants are still in declaration order
							inDeclarationOrder = RfUtils.isDeclaredBefore(lastField, namedElement);
						}

						elabConstants.add(field);
					}
					// save the enum data
					else if(namedElement instanceof RfTypeAlias alias) {
						// A type alias is replaced by its associated type so an enum behind the
						// alias is also collected.
						namedElement = alias.getAssociatedTypeNoParams2();
						// continue with struct
					}

					// check enum types
					if(namedElement instanceof RfStruct structDecl) {
						// The return value of cacheEnumElements replaces the order flag for this
						// struct.
						inDeclarationOrder = cacheEnumElements(elabConstants, structDecl);
						continue;
					}
				}
			}
		}
		finally {
			// The finally block runs even when collection throws, so the cache is always assigned.
			if (!elabConstants.isEmpty()) {
				// re-sort the list of enum and class parameters in
				// the declaration order
				if (!inDeclarationOrder) {
					// The comparator never returns 0 for distinct elements and orders them only by
					// isDeclaredBefore.
					Collections.sort(elabConstants, (first, second) -> {
						if(first == second) {
							return 0;
						}

						return (first.isDeclaredBefore(getRfProject(), second)) ? -1 : 1;
					});
				}

				// store for fast access
				localElabConstants = OptimizedUtils.listContainerCreate(elabConstants, true);
			} else {
				// we know this could not change since any change must go through
				// the element exclusive lock
				localElabConstants = ListContainer.emptyContainer();
			}
		}
	}

	@Override
	public IReparseInfo xGetReparseInfo() {

		final RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return null;
		}
		// Null when the block has no declaration.
		return declaration.getReparseInfo();
	}

	@Override
	public HidOperator xCreateEventControlOperator(final IHidEvaluator evaluator, final IHidEvaluationGuardian guardianToInform) {
		// create an '@' operator
		long qualifiers = HidOperatorQualifier.IS_EVENT_CONTROL.value() |
				HidOperatorQualifier.IS_OPERATOR_COMPLETE.value();

		// getDeclaration is dereferenced without a null check, so this is for blocks that have
		// one.
		final RfDefElement declaration = getDeclaration();

		// add the event control definition at the use offset
		final HidOperatorOccurrence defOccurrence = new HidOperatorOccurrence(
				declaration.getStartOffset(),
				declaration.getStartVirtualOffset(),
				declaration.getStartLine(),
				qualifiers,
				null);

		// get the operator component
		HidOperator operator = STransformer.makeStandInOperator(
				STransformer.makeStandInImplicit("*", 462),
				Collections.emptyList(),
				496,
				IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
				"@",
				defOccurrence,
				0l);

		// build the event operator that contains all the drivers
		return buildEventOperator(operator, true, evaluator, guardianToInform);
	}

	@Override
	public HidOperator xGetSnsvtEventControlOperator(final HidOperator eventControlOperator, boolean checkEventList,
			final IHidEvaluator evaluator, final IHidEvaluationGuardian guardianToInform) {
		// With checkEventList set, an operator without event control sensitivity throws
		// UnsupportedOperationException.
		if (checkEventList)
			if (!XUtils.hasEventControlSensitivity((IHidObject) eventControlOperator))
				throw new UnsupportedOperationException();

		// build the event operator that contains all the drivers
		return buildEventOperator(eventControlOperator, false, evaluator, guardianToInform);
	}

	// Builds a new event control operator of the same type, text and occurrence. isImplicit
	// selects implicit or explicit driver collection.
	private HidOperator buildEventOperator(HidOperator eventControlOperator, boolean isImplicit,
			final IHidEvaluator evaluator,
			final IHidEvaluationGuardian guardianToInform) {
		// it looks better to have this list sorted
		final Set<IHidObject> contextEventHidSet = new LinkedHashSet<IHidObject>();

		// generate the expanded event operator using process drivers
		final Set<IRfNamedElement> excludedObjects = Collections.newSetFromMap(
				new IdentityHashMap<IRfNamedElement, Boolean>());

		// implicit or explicit, depending on the mode required by this method
		xCollectDrivers(excludedObjects,
				contextEventHidSet,
				null, // local excluded hids
				isImplicit,
				null, // drivers and loads map used for event controls only
				evaluator,
				guardianToInform);

		// get the top in default mode
		final RfHidOperator contextOperator = RfHidOperator.create(
				eventControlOperator.getOperatorType(),
				eventControlOperator.getOperatorKind(),
				eventControlOperator.getOperatorText(),
				eventControlOperator.getOccurrence(),
				((RfHidOperator) eventControlOperator).getMacroZone());

		// check if the process contains transient signals
		if (contextEventHidSet == null || contextEventHidSet.isEmpty()) {
			// With no drivers, the bare operator is returned without an operand.
			return contextOperator;
		}

		// move the explicit signals in the operand of the context operator
		if (contextEventHidSet.size() == 1) {
			// A single driver becomes the operand directly. Two or more are joined by a ','
			// variadic, for example @(a, b).
			final IHidObject lhOperand = contextEventHidSet.iterator().next();
			contextOperator.addLHValue(lhOperand, false);
		} else { // we need a variadic to do that
			final IHidObject variadicVIP = STransformer.makeStandInImplicit(",",
					IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id);

			final HidOperator variadicOperator = STransformer.makeStandInOperator(
					variadicVIP,
					contextEventHidSet,
					459,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
					",",
					eventControlOperator.getOccurrence(),
					0l);

			// wire the variadic operator to the context operator
			contextOperator.addLHValue(variadicOperator, false);
		}

		return contextOperator;
	}

	@Override
	public boolean hasAncestorLabel(String statementLabel) {
		// A null label never matches.
		if(statementLabel == null)
			return false;
			
		if(statementLabel.equals(getName())) {
			return true;
		}
		
		IRfScopeElement parent = getEnclosingScope();
		// Checks this block's name first, then the enclosing action blocks. The walk stops at the
		// first non-block scope.
		while(parent instanceof RfActionBlock pAblk) {
			
			if(statementLabel.equals(pAblk.getName())) {
				return true;
			}
			
			parent = parent.getEnclosingScope();
		}
		
		return false;
	}

}
