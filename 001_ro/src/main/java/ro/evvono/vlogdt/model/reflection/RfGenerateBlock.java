/*
 * Represents one generate block in the design model: a loop, if, else, case item or plain
 * begin...end block. It answers name, declaration and scope queries, and elaborates itself into
 * instances. A loop block is unrolled into named dummy instances, one per loop value. A
 * conditional block is handed to ELUtils, and a plain begin...end block yields the default
 * instance. Local instances, nested generate blocks and elaboration constants are built together
 * on first use under the object lock, and removeDef and deepClean drop them. A semantic enable
 * level and a set of elaboration flag bits control whether, and how often, hid resolution and
 * package elaboration run.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * The transient fields are runtime caches and markers that are not serialized. After
 * deserialization they start as null or zero, and the caches are rebuilt on first access.
 */
public non-sealed class RfGenerateBlock extends RfAbstractBlock implements IRfBlockElement, IRfConstantsHolder {
	private static final long serialVersionUID = 4L;
	// Set by the constructor or init and cleared by deepClean. It is also one of the parts that
	// getCustomName folds into the elaboration name.
	private boolean isOptionalBranch;

	/** denotes an anonymous block like begin...end */
	private boolean hasImplicitName;

	/** set when defparams are declared directly in this block */
	private boolean hasDefparams;

	// Folded into getCustomName, so blocks that differ only in this value still get different
	// elaboration names.
	private int generateConstructIndex;

	// Lazy cache for getCustomName, where null means not yet computed. setName, removeDef and
	// deepClean reset it to null, because the cached text includes the name.
	private String customName;

	/** semantic enable level; only ever raised, reset by cleanElaborationInfo */
	private transient byte semanticEnable;

	// A bit set that setElaborationFlag fills with OR and cleanElaborationInfo resets to zero. Bit
	// 2 is set once imported packages have been elaborated for this block.
	private transient byte elaborationFlags;

	// Filled by cacheLocalMembers together with the two fields below it, where null means not
	// built yet. removeDef and deepClean null all three so they are rebuilt.
	private transient ListContainer<RfInstance> localInstances;

	private transient ListContainer<RfGenerateBlock> localGenerateBlocks;

	private transient ListContainer<RfField> localElabConstants;

	// Filled lazily by getInnerScopesWithConstants with the nested scopes that declare enum names
	// or parameters.
	private transient ListContainer<IRfInnerConstantsHolder> innerScopesWithConstants;

	// ///////////////////////////////////////////////////////////////
	// BEGIN CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////
	/**
	 *
	 * @param _name
	 * @param _nameIsPrototype
	 * @param _blockQualifiers
	 * @param _expression
	 *            the condition expression as in if(condition) or case(expression)
	 */
	public RfGenerateBlock(String _name, boolean _nameIsPrototype, long _blockQualifiers, String _expression, boolean _isOptionalBranch, int _generateConstructIndex, boolean _hasImplicitName) {
		// The superclass stores the name, qualifiers and condition expression, and the three
		// block-specific values are kept here.
		super(_name, _nameIsPrototype, _blockQualifiers, _expression);
		this.isOptionalBranch = _isOptionalBranch;
		this.generateConstructIndex = _generateConstructIndex;
		this.hasImplicitName = _hasImplicitName;
	}

	/**
	 * Builds a unique name for an anonymous block from the parser path and the block's coordinates
	 *
	 * @param path
	 * @return the unique name, or null if there is no path
	 */
	public static String generateUniqueName(ParserPath path, int l, int r, int v) {
		// With no parser path there is nothing to build from, so null is returned. As an example,
		// path "p" with l=3, r=10, v=0 gives "@p@l-3@r-10@v-0".
		if (path == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("@").append(path);
		sb.append("@l-").append(l);
		sb.append("@r-").append(r);
		sb.append("@v-").append(v);
		return sb.toString();
	}

	/**
	 *
	 * @param _name
	 * @param _nameIsPrototype
	 * @param _blockQualifiers
	 * @param _expression
	 *            the condition expression as in if(condition) or case(expression)
	 */
	public void init(String _name, boolean _nameIsPrototype, long _blockQualifiers, String _expression, boolean _isOptionalBranch, int _generateConstructIndex, boolean _hasImplicitName) {
		// Re-initializes an existing object with the same values the constructor takes. setName
		// also clears the cached custom name.
		setName(_name, _nameIsPrototype);
		this.blockQualifiers = _blockQualifiers;
		this.expression = _expression;
		this.isOptionalBranch = _isOptionalBranch;
		this.generateConstructIndex = _generateConstructIndex;
		this.hasImplicitName = _hasImplicitName;
	}

	// ///////////////////////////////////////////////////////////////
	// BEGIN SPECIFIC METHODS
	// ///////////////////////////////////////////////////////////////

	@Override
	public void removeDef(IncrementalDeltaContainer delta, RfDefElement rfe) {
		// Only when the removed definition has a file and the block sits in a scope, the block is
		// renamed to a unique name built from that definition's position. It is taken out of the
		// scope before the rename and added back afterwards, so the scope files it under the new
		// name.
		if (rfe != null && rfe.getDefFile() != null && getEnclosingScope() != null) {
			final RfFileDef def = rfe.getDefFile();
			final RfNamedElement scope = getEnclosingScope();
			scope.removeMember(this);
			setName(RfGenerateBlock.generateUniqueName(def.getParserPath(), rfe.getStartLine(), rfe.getStartOffset(), rfe.getStartVirtualOffset()), false);
			scope.addMember(this);
		}
		super.removeDef(delta, rfe);
		// Once the definition is gone, the elaboration markers and the member caches are dropped,
		// so the next query recomputes them from the remaining members.
		cleanElaborationInfo();
		hasDefparams = false;
		localInstances = null;
		localGenerateBlocks = null;
		localElabConstants = null;
		customName = null;
	}

	/** denotes if this generate block is an optional branch */
	public boolean isOptionalBranch() {
		return isOptionalBranch;
	}

	/** denotes an anonymous block like begin...end */
	public boolean hasImplicitName() {
		return hasImplicitName;
	}

	@Override
	public int getGenerateConstructIndex() {
		return generateConstructIndex;
	}

	public void setGenerateConstructIndex(int i) {
		generateConstructIndex = i;
	}

	@Override
	public boolean isLoopGenerate() {
		return isFor();
	}

	public boolean isIfGenerate() {
		return isIf();
	}

	@Override
	public boolean isElseGenerate() {
		return isElse();
	}

	public boolean isCaseItemGenerate() {
		return isCaseItem();
	}

	@Override
	public boolean isCaseOthersGenerate() {
		// A null expression means no case item, so the result is false.
		String expr = getExpression();
		if (expr == null) {
			return false;
		}
		// The match ignores case but needs a space before the keyword. For example, "sel DEFAULT"
		// gives true, while a bare "default" gives false.
		boolean ret = expr.toLowerCase().endsWith(" default");
		return ret;
	}

	@Override
	public void elaborateInnerScopesConstans(ELParamValues cond, ELInstance inst, ELManager elabInfo) {
		// Without inner scopes that hold constants there is nothing to evaluate, so the method
		// returns at once.
		List<IRfInnerConstantsHolder> innerConst = getInnerScopesWithConstants();
		if (innerConst.isEmpty()) {
			return;
		}
		// A fresh identity map is seeded with the instance's specialization values, so the puts
		// below do not change the specialization's own map. Its size allows one extra slot for
		// this block's entry.
		IdentityHashMap<IRfConstantsHolder, ELParamValues> scope = new IdentityHashMap<>(innerConst.size() + 1);
		if (inst.getSpecialization().getParamValuesByElement() != null) {
			scope.putAll((IdentityHashMap<IRfConstantsHolder, ELParamValues>) inst.getSpecialization().getParamValuesByElement());
		}
		// This block is mapped to the given condition values, so inner scopes can see its
		// constants while they are evaluated.
		scope.put(this, cond);
		for (IRfInnerConstantsHolder elem : innerConst) {
			// Each holder gets an empty value set before its own constants are evaluated. Holders
			// later in the list can therefore see the entries of earlier ones in the shared map.
			scope.put(elem, ELParamValues.createEmpty(true));
			elem.evaluateLocalConstants(inst.getPath(), elabInfo, scope);
		}
		scope.remove(this);
	}

	@Override
	protected void setName(String name, boolean nameIsPrototype) {
		super.setName(name, nameIsPrototype);
		// The custom name is derived from the name, so the cached copy must be rebuilt.
		customName = null;
	}

	// ///////////////////////////////////////////////////////////////
	// START NamedElement OVERWRITEN METHODS
	// ///////////////////////////////////////////////////////////////

	@Override
	public void printScope(StringBuilder sb, boolean includeMyName) {
		// Prints the enclosing scopes first, recursing up to the root with their own names
		// included.
		final RfNamedElement container = getEnclosingScope();
		if (container != null) {
			container.printScope(sb, true);
		}
		// add this as a scope part; if no name or call signature, do not add it to the name
		if (includeMyName && !getName().isEmpty() && !(getName().indexOf("(") >= 0 || getName().indexOf("=") >= 0)) {
			sb.append(getName()).append('.');
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// PROTOTYPE STUFF BEGIN
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public String getSignature(RfTypesResolver r) {
		StringBuilder sb = new StringBuilder();
		// For example, a loop block "g" gives "generate block g[...]", and a non-loop block gives
		// just "generate block g".
		sb.append("generate block ").append(getName());
		if (isLoopGenerate()) {
			sb.append("[...]");
		}
		return sb.toString();
	}

	// END NamedElement OVERWRITEN METHODS

	// ///////////////////////////////////////////////////////////////
	// BEGIN RfContainer METHODS
	// ///////////////////////////////////////////////////////////////

	@Override
	public boolean hasInstances() {
		// 1. local instances or block
		final Collection<? extends IRfInstanceElement> locInst = getLocalInstances();
		// Own instances settle the answer at once. Otherwise nested generate blocks are checked
		// recursively, and the search stops at the first block that reports instances.
		if (locInst != null && !locInst.isEmpty()) {
			return true;
		}
		final Collection<? extends IRfBlockElement> locGens = getLocalGenerateBlocks();
		if (locGens != null && !locGens.isEmpty()) {
			for (IRfBlockElement block : locGens) {
				if (block.hasInstances()) {
					return true;
				}
			}
		}
		return false;
	}

	// END RfContainer METHODS

	// ///////////////////////////////////////////////////////////////
	// BEGIN IRfNamedElement METHODS
	// ///////////////////////////////////////////////////////////////

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
	}

	// END IRfNamedElement METHODS

	@Override
	public IRfBlockElement getBlockWithPrefix(String n, int flags) {
		// The lookup is handed to the shared prefix helper, with 1 as this element's own flag
		// value.
		int myFlags = 1;
		return getGenerateBlockWithPrefix(n, flags, myFlags);
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return this.getLocalMembers(IRfActionBlockElement.class);
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String n, int flags) {
		int myFlags = 1;
		return getInstancesWithPrefix(n, flags, myFlags);
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return this.getLocalMembers(RfField.class);
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.VLOG_GENERATE;
	}

	/**
	 * Special handling for generate blocks
	 */
	@Override
	public RfDefElement getDeclaration() {
		// A member of a specialized element takes its declaration from its counterpart in the
		// generic scope. When there is no counterpart, or the counterpart is this block, it falls
		// back to its own declarations.
		if (isMemberOfSpecializedElement()) {
			final RfNamedElement e = getElementInGenericScope();
			if (e != null && e != this) {
				return e.getDeclaration();
			}
		}
		return super.getDeclaration();
	}

	/**
	 * Getter for name as presented in diagrams (adds the expression)
	 *
	 * @return
	 */
	@Override
	public String getNameForDiagram() {
		final StringBuilder sb = new StringBuilder();
		// For example, a base name "g" with expression "i < 4" gives "g [i < 4]". With no
		// expression, only the base name is returned.
		sb.append(super.getNameForDiagram());
		String expr = getExpression();
		if (expr != null) {
			sb.append(" [").append(expr).append("]");
		}
		return sb.toString();
	}

	/**
	 * Special handling for generate blocks
	 */
	@Override
	public List<RfDefElement> getDeclarations() {
		if (isMemberOfSpecializedElement()) {
			final RfNamedElement e = getElementInGenericScope();
			if (e != null && e != this) {
				return e.getDeclarations();
			}
		}
		return super.getDeclarations();
	}

	/**
	 * Special handling for generate blocks
	 */
	@Override
	public boolean hasNoDefs(boolean onlyGlobal) {
		// Delegation to the generic counterpart happens only when onlyGlobal is false. With
		// onlyGlobal true, the block's own definitions always decide.
		if (!onlyGlobal && isMemberOfSpecializedElement()) {
			final RfNamedElement e = getElementInGenericScope();
			if (e != null && e != this) {
				return e.hasNoDefs(onlyGlobal);
			}
		}
		return super.hasNoDefs(onlyGlobal);
	}

	/**
	 * Custom name built from the inherited custom name, the construct index, the block flags and the expression. Cached until the
	 * name changes.
	 */
	@Override
	public String getCustomName() {
		// Built once and reused until setName, removeDef or deepClean clears it. For example,
		// super name "x", index 2, implicit name true, not a loop, not optional and expression "a
		// == 1" give "x@g:2truefalsefalsea_==_1", since booleans are appended as text and spaces
		// become underscores.
		if (customName == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(super.getCustomName());
			sb.append("@g:");
			sb.append(generateConstructIndex);
			sb.append(hasImplicitName);
			sb.append(isLoopGenerate());
			sb.append(isOptionalBranch());
			sb.append(expression == null ? "" : expression.replace(' ', '_'));
			customName = sb.toString();
		}
		return customName;
	}

	/**
	 * Name to be used in elaboration
	 */
	@Override
	public String elementPathName() {
		// Elaboration paths use the custom name, so blocks with the same plain name still get
		// distinct path entries.
		return getCustomName();
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest req) {
		// The hid holder is created on the first operator request and stored back on every call,
		// so later requests reuse it.
		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}
		internalSetHidHolder(hidHolder);

		// The implicit declarations for continuous assignments or aliases are made before the
		// operator is added. The continuous-assign qualifier is checked first, so an operator
		// carrying both qualifiers only takes the continuous-assign path.
		if (req.operator.hasQualifier(HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER)) {
			RfInstanceHolder.declareImplicitsForContinuousAssign(req, this);
		} else if (req.operator.hasQualifier(HidQualifierCache.IS_ALIAS_QUALIFIER)) {
			RfInstanceHolder.declareImplicitsForAlias(req, this);
		}
		return hidHolder.addOperator(req);
	}

	/**
	 * Raises the semantic enable level of this block; a lower level never replaces a higher one.
	 */
	@Override
	public void setSemanticEnable(byte state) {
		// For example, a level of 2 stays 2 when asked to set 1, and becomes 3 when asked to set
		// 3. Only cleanElaborationInfo lowers it.
		if (state > semanticEnable) {
			semanticEnable = state;
		}
	}

	/**
	 * Adds the given bits to the elaboration flags.
	 *
	 * @param state
	 */
	@Override
	public void setElaborationFlag(byte state) {
		// Bits build up across calls and are cleared only by cleanElaborationInfo.
		elaborationFlags |= state;
	}

	@Override
	public boolean hasElaborationFlag(byte flag) {
		// True only when every bit of the flag is set. A flag of 0 therefore always gives true.
		return (elaborationFlags & flag) == flag ? true : false;
	}

	@Override
	public void setHasDefparams() {
		hasDefparams = true;
	}

	@Override
	public boolean hasDefparams() {
		// The block's own marker is checked first, then nested generate blocks recursively.
		// Reading the nested blocks builds the member caches if they are missing.
		if (hasDefparams) {
			return true;
		}
		for (IRfBlockElement blk : getLocalGenerateBlocks()) {
			if (blk.hasDefparams()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the semantic and elaboration markers
	 */
	@Override
	public void cleanElaborationInfo() {
		semanticEnable = 0;
		elaborationFlags = 0;
	}

	/**
	 * Checks if the semantic process is applied for this generate block and it's child tree.
	 */
	public boolean getSemanticEnable() {
		// Any positive level enables semantic processing, and zero or a negative byte disables it.
		if (semanticEnable > 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte getSemanticEnableRaw() {
		return semanticEnable;
	}

	@Override
	protected void resolveHids(ConfigInfo info, Set<Class<? extends IRfScopeElement>> breakLevel, byte state, boolean isFirstLevel, boolean isSelfEnough, boolean simulateChanges) throws BuildCancelException {
		// Disabled blocks are skipped. Otherwise the state argument is replaced by this block's
		// own enable level before delegating.
		if (!getSemanticEnable()) {
			return;
		}
		super.resolveHids(info, breakLevel, semanticEnable, isFirstLevel, isSelfEnough, simulateChanges);
	}

	@Override
	protected void resolveHidOperators(ConfigInfo info, boolean isFirstLevel, byte state, Set<Class<? extends IRfScopeElement>> breakLevel) throws BuildCancelException {
		if (!getSemanticEnable()) {
			return;
		}
		super.resolveHidOperators(info, isFirstLevel, semanticEnable, breakLevel);
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String n, int flags) {
		// Generate blocks return no parameter from this lookup.
		return null;
	}

	@Override
	public void deepClean() {
		// Resets everything removeDef resets, and also the optional-branch marker and the
		// construct index.
		super.deepClean();
		hasDefparams = false;
		localInstances = null;
		localGenerateBlocks = null;
		localElabConstants = null;
		isOptionalBranch = false;
		generateConstructIndex = 0;
		customName = null;
		cleanElaborationInfo();
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// The field is read once into a local for the lock-free fast path. Under the lock it is
		// re-read, so only one thread builds the caches. A single cacheLocalMembers call fills all
		// three cache fields.
		ListContainer<RfInstance> cache = localInstances;
		if (cache != null) {
			return OptimizedUtils.listContainerToList(cache, false);
		}
		synchronized (this) {
			cache = localInstances;
			if (cache == null) {
				cacheLocalMembers();
			}
		}
		// cacheLocalMembers assigns the field in its finally block, so it is non-null here even
		// when the block has no members.
		return OptimizedUtils.listContainerToList(localInstances, false);
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		ListContainer<RfGenerateBlock> cache = localGenerateBlocks;
		if (cache != null) {
			return OptimizedUtils.listContainerToList(cache, false);
		}
		synchronized (this) {
			cache = localGenerateBlocks;
			if (cache == null) {
				cacheLocalMembers();
			}
		}
		return OptimizedUtils.listContainerToList(localGenerateBlocks, false);
	}

	@Override
	public List<RfField> getLocalElabConstants() {
		ListContainer<RfField> cache = localElabConstants;
		if (cache == null) {
			synchronized (this) {
				cache = localElabConstants;
				if (cache == null) {
					cacheLocalMembers();
				}
			}
		}
		// Unlike the two getters above, this one returns an unmodifiable view of the cached
		// constants.
		return OptimizedUtils.listContainerToUnmodifiableList(localElabConstants);
	}

	@NotNull
	public final List<IRfInnerConstantsHolder> getInnerScopesWithConstants() {
		// Uses the same read-then-lock pattern as the member caches. The value is computed once
		// and later calls return the cached list.
		ListContainer<IRfInnerConstantsHolder> cache = innerScopesWithConstants;
		if (cache != null) {
			return OptimizedUtils.listContainerToUnmodifiableList(cache);
		}
		synchronized (this) {
			cache = innerScopesWithConstants;
			if (cache != null) {
				return OptimizedUtils.listContainerToUnmodifiableList(cache);
			}
			final DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(false);
			if (members == null) {
				// A block with no member map caches an empty container, so the walk is not
				// repeated.
				innerScopesWithConstants = ArrayListContainer.empty();
				return OptimizedUtils.listContainerToUnmodifiableList(innerScopesWithConstants);
			}
			final ArrayList<IRfInnerConstantsHolder> temp = new ArrayList<>();
			for (final RfNamedElement el : members) {
				if (!(el instanceof IRfInnerConstantsHolder)) {
					continue;
				}
				// The whole subtree of each holder member is visited, so holders nested deeper are
				// found too.
				el.accept(getRfProject(), namedEl -> {
					if (namedEl instanceof IRfInnerConstantsHolder) {
						IRfInnerConstantsHolder module = (IRfInnerConstantsHolder) namedEl;
						if (module == (IRfInnerConstantsHolder) namedEl) {
							// A scope qualifies when it declares at least one enum name or one
							// parameter name.
							boolean scopeHasConstants = !namedEl.getEnumNames().isEmpty() || !namedEl.getParamNames().isEmpty();
							if (scopeHasConstants) {
								temp.add(module);
							}
						}
					}
					return true;
				});
			}
			// An empty result is stored as the shared empty container rather than an empty list.
			innerScopesWithConstants = temp.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(temp, true);
			return temp;
		}
	}

	// Sorts every local member into category lists through RfInstanceHolder.cacheElement. It also
	// goes one level into the children of RfDuplicate members, and into the non-predefined members
	// of type aliases and enum structs. Only the instance, generate-block and elaboration-constant
	// lists are kept, and the other categories are discarded.
	private final void cacheLocalMembers() {
		final List<RfInstance> localInstances = new ArrayList<>();
		final List<RfGenerateBlock> localGenerateBlocks = new ArrayList<>();
		final List<RfField> localSignals = new ArrayList<>();
		final List<RfField> localElabConstants = new ArrayList<>();
		final List<IRfPortElement> predefred = new ArrayList<>();
		final List<IRfPortElement> definedEnums = new ArrayList<>();
		final List<IRfNamedElement> taskFuncs = new ArrayList<>();
		// cleared when the collected constants are not in declaration order
		boolean[] elabConstantsSorted = {true};
		try {
			final DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
			if (members == null) {
				return;
			}
			// iterate local members
			for (RfNamedElement rf : members) {
				RfInstanceHolder.cacheElement(rf, localInstances, localGenerateBlocks, localSignals, localElabConstants, predefred,
						definedEnums, taskFuncs, false, elabConstantsSorted);
				if (rf instanceof RfDuplicate) {
					Collection<RfNamedElement> childrenIt = rf.getMembers();
					if (childrenIt != null) {
						// iterate duplicate to retrieve its children and add them in the local scope map
						for (RfNamedElement childMember : childrenIt) {
							RfInstanceHolder.cacheElement(childMember, localInstances, localGenerateBlocks, localSignals,
									localElabConstants, predefred, definedEnums, taskFuncs, false, elabConstantsSorted);
						}
					}
				}
				if (rf instanceof RfTypeAlias || (rf instanceof RfStruct && ((RfStruct) rf).isEnum())) {
					final Collection<RfNamedElement> enums = rf.getMembers();
					if (enums != null) {
						for (RfNamedElement e : enums) {
							if (!e.isPredefined()) {
								RfInstanceHolder.cacheElement(e, localInstances, localGenerateBlocks, localSignals,
										localElabConstants, predefred, definedEnums, taskFuncs, false, elabConstantsSorted);
							}
						}
					}
				}
			}
		} finally {
			// Runs in finally, so all three caches are set even after an early return or an
			// exception thrown while collecting. Callers never find them null after this call.
			this.localInstances = localInstances.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(localInstances, true);
			this.localGenerateBlocks = localGenerateBlocks.isEmpty() ? ListContainer.emptyContainer() : OptimizedUtils.listContainerCreate(localGenerateBlocks, true);
			if (!localElabConstants.isEmpty()) {
				if (!elabConstantsSorted[0]) {
					// The comparator puts the earlier declaration first and returns 0 only for the
					// same object. Sorting happens only when the collected constants were not
					// already in declaration order.
					Collections.sort(localElabConstants, (f1, f2) -> {
						if (f1 == f2) {
							return 0;
						}
						return f1.isDeclaredBefore(getRfProject(), f2) ? -1 : 1;
					});
				}
				this.localElabConstants = OptimizedUtils.listContainerCreate(localElabConstants, true);
			} else {
				this.localElabConstants = ListContainer.emptyContainer();
			}
		}
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String name, int flags) {
		// Design lookups are answered by the enclosing scope. A block with no enclosing scope
		// returns null.
		final RfNamedElement container = getEnclosingScope();
		if (container == null) {
			return null;
		}
		return container.getDesignWithPrefix(name, flags);
	}

	@Override
	public final List<HidOperatorWrapper> collectDefparams(boolean recursive, ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> cache) {
		// The RfInstanceHolder scan is skipped, and null rather than an empty list is returned,
		// when neither this block nor any nested generate block has defparams.
		if (!hasDefparams()) {
			return null;
		}
		return RfInstanceHolder.collectDefparams(this, recursive, cache);
	}

	@Override
	public Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean recursive, boolean includeDefaultEmpty, ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> cache) {
		return RfInstanceHolder.collectDefaultValueAssigns(this, recursive, includeDefaultEmpty, cache);
	}

	@Override
	public void resolveHidsFromElaboration(ELWidthCheckContext context, boolean replicatedElementsRegistration, boolean idenfierTreckingOnly, byte state) throws BuildCancelException {
		// A no-op when semantic processing is disabled or the block has no project. Otherwise a
		// fresh ConfigInfo is built for each call, carrying the width-check context and the
		// identifier-tracking flag.
		if (!getSemanticEnable()) {
			return;
		}
		RfProject prj = getRfProject();
		if (prj == null) {
			return;
		}
		ConfigInfo info = new ConfigInfo(false, prj, getEnclosingLibrary(), false, prj.getToolCompat());
		info.setWidthCheckContext(context);
		info.setIdentifierTracking(idenfierTreckingOnly);
		RfInstanceHolder.internalResolveHidsFromElaboration(this, replicatedElementsRegistration, state, info);
	}

	@Override
	public void resolveOperatorsFromElaboration(final boolean unusedOnly, final boolean subTreeOnly, ELWidthCheckContext context, boolean preferDirectDeclarations,
			byte state) throws BuildCancelException {
		if (!getSemanticEnable()) {
			return;
		}
		RfProject prj = getRfProject();
		if (prj == null) {
			return;
		}
		ConfigInfo info = new ConfigInfo(false, prj, getEnclosingLibrary(), false, prj.getToolCompat());
		info.setWidthCheckContext(context);
		// subTreeOnly is passed on as the unused-tracking setting, and unusedOnly as
		// force-rebuild.
		info.setUnusedTracking(subTreeOnly);
		info.setForceRebuild(unusedOnly);
		RfInstanceHolder.internalResolveOperatorsFromElaboration(this, preferDirectDeclarations, state, info);
	}

	@Override
	public Set<IRfNamedElement> elabGetAllImportedPackages() {
		final Set<IRfNamedElement> set = new LinkedHashSet<>();

		// The visitor collects import declarations from every visited element except RfDuplicate
		// ones, and skips imports without a resolved package. The LinkedHashSet keeps first-seen
		// order and drops repeated packages.
		IRfNamedElementVisitor visitor = el -> {
			if (el instanceof RfDuplicate) {
				return true;
			}
			final List<ImportInfo> declImports = el.getAllImportDeclarations();
			if (declImports != null && !declImports.isEmpty()) {
				for (ImportInfo item : declImports) {
					final IRfPackageElement pkg = item.getPackage();
					if (pkg == null) {
						continue;
					}
					set.add(pkg);
				}
			}
			return true;
		};
		accept(getRfProject(), visitor);
		return set;
	}

	@Override
	public void elaborateImportedPackages(ELManager elabInfo) {
		// Runs only at hid evaluation level 3.
		if (elabInfo.getHidEvalLevel() != 3) {
			return;
		}
		// Flag bit 2 is checked once without the lock and again under it. This way the imported
		// packages are elaborated at most once per block until cleanElaborationInfo clears the
		// flags.
		if (hasElaborationFlag((byte) 2)) {
			return;
		}
		synchronized (this) {
			if (hasElaborationFlag((byte) 2)) {
				return;
			}
			final Set<IRfNamedElement> pkgs = elabGetAllImportedPackages();
			if (pkgs != null && !pkgs.isEmpty()) {
				for (IRfNamedElement namedEl : pkgs) {
					if (namedEl instanceof IRfConstantsHolderElement) {
						((IRfConstantsHolderElement) namedEl).elaborateConstants(elabInfo);
					}
				}
			}
			// The flag is set after the elaboration, so a call that returns early never sees
			// packages that are only half done.
			setElaborationFlag((byte) 2);
		}
	}

	@Override
	public boolean isGenerateBlock() {
		return true;
	}

	@Override
	public List<IRfInstanceElement> elaborateBlockParameters(ELParamValues condition, ElementPath path, ELManager elabInfo) {
		// Loop blocks are unrolled here. If, else and case-item blocks are decided by ELUtils, a
		// plain begin...end block yields the default instance, and any other kind yields null.
		if (isLoopGenerate()) {
			return elaborateLoopGenerate(condition, path, elabInfo);
		} else if (isIfGenerate() || isElseGenerate() || isCaseItemGenerate()) {
			return elaborateConditionalGenerate(condition, path, elabInfo);
		}
		if (isSimpleBeginEnd()) {
			return Collections.singletonList(ELConstants.defaultInstance);
		}
		return null;
	}

	private List<IRfInstanceElement> elaborateConditionalGenerate(ELParamValues pvals, ElementPath path, ELManager elabInfo) {
		return ELUtils.evaluateGenerateBlock(this, isIfGenerate(), pvals, path, elabInfo);
	}

	private List<IRfInstanceElement> elaborateLoopGenerate(ELParamValues pvals, ElementPath path, ELManager elabInfo) {
		// The loop is rebuilt from the block's hid layers: the init layer gives the loop variable
		// and start value, the condition layer gives the stop test, and the step layer gives the
		// next value. Each iteration then produces one dummy instance named after the block and
		// the current index.
		elabInfo.checkCancelled();
		// 1. the block name is used to name the generated instances
		String blockName = getName();
		// 2. find the loop parameter value and stop condition
		final RfHidHolder hidHolder = getHidHolder();
		// Without hid objects there is no loop header to read, so an error is logged and the
		// undefined instance is returned.
		if (hidHolder == null || hidHolder.isHidObjectsEmpty()) {
			// no hid objects to bind the loop variable
			elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true, "UNRESTRICTED_LOOP_GENERATE: Loop generate ''{0}'' does not end", this, path,
					blockName);
			return Collections.singletonList(ELConstants.undefinedInstance);
		}
		// clone the values so the given ones will not be harmed
		final ELParamValues scopeValues = pvals.copy();
		final ELParamValuesHidEvaluator eval = scopeValues.createHidEvaluator(this, path, elabInfo);
		final IHidEvaluationGuardian evaluationGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.GENERATE_BLOCK, this, path, false, elabInfo);
		final BitVectorContext bvCtx = BitVectorContext.forElement(this, false);

		final ELConstants.LoopGenerateIdentity ident = new ELConstants.LoopGenerateIdentity();

		// Only complete layers are used. If several layers of one kind exist, the last one visited
		// is the one recorded.
		hidHolder.visitHidObject(null, new IHidVisitor() {
			public boolean visitLayer(IRfHidOperatorLayer layer) {
				if (!layer.isComplete()) {
					return true;
				}
				if (layer.isForInit()) {
					evaluationGuardian.markEvaluated(layer);
					// for init
					// outer operator = the loop variable
					IHidObject outer = layer.getLHValue();
					if (HidUtils.isOperator(outer)) {
						ident.outerOperator = (IHidOperator) outer;
					}
				} else if (layer.isForCondition()) {
					evaluationGuardian.markEvaluated(layer);
					// for compare
					// inner operator = stop condition
					IHidObject inner = layer.getLHValue();
					if (HidUtils.isOperator(inner)) {
						ident.innerOperator = (IHidOperator) inner;
					}
				} else if (layer.isForStep()) {
					evaluationGuardian.markEvaluated(layer);
					// for step
					// genvar operator = step expression
					IHidObject genvar = layer.getLHValue();
					if (HidUtils.isOperator(genvar)) {
						ident.genvarOperator = (IHidOperator) genvar;
					}
				}
				return true;
			}

			@Override
			public Class<IRfHidOperatorLayer> getType() {
				return IRfHidOperatorLayer.class;
			}

			@Override
			public boolean visit(IHidObject el) {
				return visitLayer((IRfHidOperatorLayer) el);
			}
		});

		String varName = null;
		RfField var = null;
		IELParamValue pvalue = null;
		// A temporary int RfField scoped to this block represents the loop variable, so its
		// bit-vector context can be resolved when the start value is evaluated. It is tied to the
		// block's declaration file when one exists.
		if (ident.outerOperator != null) {
			varName = HidUtils.toNiceString(ident.outerOperator.getLHValue());
			var = new RfField(varName, false, RfProject.getSimpleDataType("int"), 128, 0, null);
			var.setEnclosingScope(this);
			RfDefElement loopVarDecl = getDeclaration();
			if (loopVarDecl != null) {
				LineInfo lineInfo = new LineInfo(-1, -1, -1);
				var.addDeclaration(
						new RfFieldDef(loopVarDecl.getDefFile(), varName, lineInfo, lineInfo, null, null, loopVarDecl.isInsideEncrypted()));
			}
			evaluationGuardian.updateElement(var);
			BitVectorContext varCtx = ELUtils.resolveBitVectorContext(eval, var, path, elabInfo);
			pvalue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(ident.outerOperator.getFirstRHValue(), eval, varCtx, evaluationGuardian));
		}
		// 2.1
		if (varName == null || (!(pvalue instanceof ELParamValues.ParamValueNumber))) {
			elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true, "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''", this,
					path, blockName);
			return Collections.singletonList(ELConstants.undefinedInstance);
		}

		// the loop condition and step are evaluated in the enclosing scope
		final RfNamedElement enclosingScope = getEnclosingScope();
		// The condition and step are evaluated against the enclosing scope, while the loop
		// variable's value lives in the copied scopeValues.
		final ELParamValuesHidEvaluator scopeEval = scopeValues.createHidEvaluator(enclosingScope, path, elabInfo);
		evaluationGuardian.updateElement(enclosingScope);

		// 3. Set-up the variable with it's first value
		scopeValues.put2(varName, pvalue);
		if (ident.innerOperator != null) {
			// The first condition check uses the start value. A non-number logs an error, and an
			// unknown value returns null without an error.
			IELParamValue cond = XUtils.getSelectProxy(ELUtils.evaluateHidObject(ident.innerOperator, scopeEval, bvCtx, evaluationGuardian));
			if (!(cond instanceof ELParamValues.ParamValueNumber)) {
				elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true, "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition",
						this, path, blockName);
				return Collections.singletonList(ELConstants.undefinedInstance);
			}
			if (ELUtils.isUnknownParamValue(cond)) {
				return null;
			}

			if (ident.genvarOperator == null) {
				elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true,
						"MISSING_LOOP_GENERATE_STEP: No loop step found for generate ''{0}''", this, path, blockName);
				return Collections.singletonList(ELConstants.undefinedInstance);
			}

			List<IRfInstanceElement> retList = new ArrayList<>();
			int loopCount = 0;

			// In each-once mode the limit is 1, and the limit warning below is suppressed.
			int countLimit = elabInfo.getCollectLimit();
			boolean generateEachOnce = elabInfo.isEachGenerateBlockOnce();
			if (generateEachOnce) {
				countLimit = 1; // a single iteration is generated in this mode
			}
			// the number of iterations unroll and generate the instances; guard the limit with a loop counter
			while (loopCount < countLimit) {
				elabInfo.checkCancelled();
				// 5. Generate the instance using current variable value
				String idx = pvalue.getNumber().formatBase(10, false, false);
				String instanceName = new StringBuilder().append(blockName).append("[").append(idx).append("]").toString();
				// fresh parameter values for the generated instance
				ELParamValues instancePVals = ELParamValues.createEmpty(true);
				// add the loop variable
				instancePVals.put2(varName, pvalue);
				// create a dummy instance for simple naming
				retList.add(DummyInstance.of(instanceName, this, var, instancePVals));

				// 6. Perform the genvar operator
				pvalue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(ident.genvarOperator, scopeEval, bvCtx, evaluationGuardian));
				if (!(pvalue instanceof ELParamValues.ParamValueNumber)) {
					elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true,
							"UNRESOLVED_LOOP_GENERATE_STEP: Cannot resolve loop generate ''{0}'' step assignment", this, path, blockName);
					return Collections.singletonList(ELConstants.undefinedInstance);
				}
				// 7. Update the blocks variables
				scopeValues.put2(varName, pvalue);
				// 8. Perform the loop operator
				cond = XUtils.getSelectProxy(ELUtils.evaluateHidObject(ident.innerOperator, scopeEval, bvCtx, evaluationGuardian));
				if (!(cond instanceof ELParamValues.ParamValueNumber)) {
					elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true,
							"UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, path, blockName);
					return Collections.singletonList(ELConstants.undefinedInstance);
				}
				if (ELUtils.isUnknownParamValue(cond)) {
					break;
				}
				loopCount++;
			}
			// loopCount reaches the limit only when every pass completed without a break.
			if (!generateEachOnce && loopCount >= countLimit) {
				// loop guard reached -> report warning
				elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true,
						"MAX_COUNT_LOOP_GENERATE: Max count ''{0}'' exceeded for loop generate ''{1}'' (increase limit with directive +dvt_elaboration_loop_block_cutoff)",
						this, path, Integer.valueOf(countLimit), blockName);
			}
			return retList;
		} else {
			// UNRESTRICTED LOOP
			elabInfo.logElementError(ElaborationDebugZone.SECOND_PASS, true,
					"UNRESTRICTED_LOOP_GENERATE: Loop generate ''{0}'' does not end", this, path, blockName);
			return Collections.singletonList(ELConstants.undefinedInstance);
		}
	}

	@Override
	public int getInducedParametricDependencyValue() {
		// Every generate block returns the same fixed value.
		return 15;
	}

	private IHidObject makeStandInForBound(String x) {
		// The string must be non-empty. A leading '-' is turned into a unary "-" operator over an
		// implicit object for the rest of the text. For example, "-4" becomes unary minus applied
		// to an implicit object for "4", while "4" gives just the implicit object.
		if (x.charAt(0) != '-') {
			return STransformer.makeStandInImplicit(x, 282);
		}
		IHidObject stand = STransformer.makeStandInImplicit(x.substring(1), 282);
		return STransformer.makeStandInOperator(stand, Collections.emptyList(), 467, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "-",
				HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
	}

	@Override
	protected void getQualifiedName(StringBuilder sb, RfTypesResolver tps, IRfScopeElement inScope, int options, RfNamedElement childLink) {
		// When the option check passes and the block is found from inScope, a child link with
		// option 32 adds nothing. Otherwise, a known hierarchy path with option 64 is written in
		// place of the scope chain.
		if (IRfNamedElement.QualifiedNameOptions.contains(96, options) && DVTRfUtils.findScope(inScope, this, false) != null) {
			if (childLink != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)) {
				return;
			}
			final ElementPath path = tps.getHierarchyPath();
			if (path != null && IRfNamedElement.QualifiedNameOptions.contains(64, options)) {
				// render the hierarchy path instead of the scope chain
				sb.append(path).append(childLink != null ? "." : "");
				return;
			}
		}
		// With option 1, the enclosing scope's qualified name is written first, except when that
		// scope is the project itself. The block's name follows, with a trailing '.' when the call
		// was made for a child.
		if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {
			final RfNamedElement scope = getEnclosingScope();
			if (scope != null && !(scope instanceof RfProject)) {
				scope.getQualifiedName(sb, tps, inScope, options, this);
			}
		}
		sb.append(getName()).append(childLink == null ? "" : ".");
	}

	@Override
	public List<IRfActionBlockElement> xGetExecBlocks(HidOperator op, HidOperator xTarget, boolean isEntrance, XInstValueHolder value,
			IHidEvaluationGuardian guardian) {
		// On entrance only initial action blocks are returned, and otherwise all local action
		// blocks are. An empty result is returned as null, never as an empty list.
		final DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
		if (members == null || members.isEmpty()) {
			return null;
		}
		final List<IRfActionBlockElement> out = new ArrayList<>();
		for (final RfNamedElement el : members.values()) {
			if (el instanceof IRfActionBlockElement) {
				IRfActionBlockElement e = (IRfActionBlockElement) el;
				if (isEntrance) {
					if (e.isInitial()) {
						out.add(e);
					}
				} else {
					out.add(e);
				}
			}
			if (!isEntrance) {
				boolean isClockingBlock = el instanceof RfClockingBlock;
			}
		}
		if (out.isEmpty()) {
			return null;
		}
		return out;
	}
}
