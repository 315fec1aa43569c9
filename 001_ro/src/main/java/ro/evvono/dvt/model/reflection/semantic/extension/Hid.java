package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Base implementation for all HiDs. An HiD contains a variable number of {@link HidAccess} objects within the {@link #accessesContainer} field.
 * <p>
 * HiDs contain the resulting element in the {@link #element} field, once resolved. The qualifiers are stored in a bit vector in the {@link #qualifierSet} field.
 * The line and character offset are also stored.
 * </p>
 */
public abstract class Hid implements Serializable, IHid {
	private static final long serialVersionUID = 11L;

	protected static final int default_VO = -1;

	public enum UndeclaredKind {
		UNDECLARED_IDENTIFIER,
		UNDECLARED_TYPE_1,
		UNDECLARED_TYPE_2
	}

	public enum SelectKind {
		SELECT_NONE,
		SELECT_BIT,
		SELECT_RANGE
	}

	protected static final IReparseInfo default_RI = null;

	public static final String UNRESOLVED_HID = "[Unresolved Hid]";

	/**
	 * The interned name of the HiD.
	 */
	protected final String name;

	/**
	 * A container of the HiD accesses. It is null if there are no accesses.
	 */
	protected ListContainer<HidAccess> accessesContainer;

	/**
	 * The parent HidAccess that contains this HiD. It is null if the HiD is not part of a dotted expression.
	 */
	protected HidAccess parentAccess;

	/**
	 * The scope in wich an external dotted HiD will be resolved.
	 */
	protected IRfNamedElement secondaryScope;
	/**
	 * The qualifiers of this HiD. Certain qualifiers contribute to the equality with another HiD.
	 */
	protected long qualifierSet;

	/**
	 * The line in the original file that corresponds to this HiD.
	 */
	protected final int line;
	/**
	 * The character offset in the original file that corresponds to this HiD.
	 */
	protected final int offset;

	/**
	 * The element this HiD is resolved to.
	 */
	protected transient IRfNamedElement element;

	/**
	 * Represents the qualifiers used for equality checking of HiDs.
	 */
	private static final long equalityQualifierMask = HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER | HidQualifierCache.TYPE_QUALIFIER
			| HidQualifierCache.NON_ANSI_PORT_REFERENCE | HidQualifierCache.POTENTIAL_COVERPOINT_QUALIFIER;

	/**
	 * HiDs having any of these qualifiers are only equal to themselves.
	 */
	private static final long uniqueQualifierMask = HidQualifierCache.FORMAL_PART_QUALIFIER | HidQualifierCache.NON_ANSI_PORT_REFERENCE;

	/**
	 * An HiD whose evaluation is skipped: it evaluates to {@link ELParamValueScope#ILLEGAL} and to null in interpreter mode.
	 */
	public static final Hid EVALUATE_SKIP_HID = new Hid("[evaluate skip]", null, -1, -1, 0L) {
		private static final long serialVersionUID = 1L;

		@Override
		public ELParamValueScope evaluateForSize(IHidEvaluator ev, IRfNamedElement callerDeclaredType, IHidEvaluationGuardian guardian) {
			return ELParamValueScope.ILLEGAL;
		};

		@Override
		public ELParamValueScope evaluate(IHidEvaluator ev, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
			return ELParamValueScope.ILLEGAL;
		};

		@Override
		public ELParamValueScope evaluateInterpreter(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
			return null;
		};
	};

	protected Hid(String name, IRfNamedElement secondaryScope, int offset, int line, long qualifiers) {
		this.name = DVTStringUtil.intern(name);
		this.secondaryScope = secondaryScope;

		qualifierSet |= qualifiers;
		this.line = line;
		this.offset = offset;
	}

	/**
	 * Gets the HidAccess that contais this HiD.
	 * 
	 * @return the parent HidAccess or null if this HiD is not part of an access
	 */
	public HidAccess getParentAccess() {
		return parentAccess;
	}

	/**
	 * Checks if this instance is unique.
	 * 
	 * @return true, if this HiD has unique qualifiers
	 */
	public boolean hasUniqueQualifiers() {
		return hasOccurrence(uniqueQualifierMask);
	}

	@Override
	public int hashCode() {
		// Unique-qualifier HiDs use identity hashing so the hash agrees with equals, which returns
		// true only for the same reference when either side carries a unique qualifier.
		if (hasOccurrence(uniqueQualifierMask))
			return System.identityHashCode(this);
		final int prime = 31;
		int result = 1;
		// The hash omits the qualifiers and the offset that equals also checks; that is allowed
		// because equal HiDs still hash alike, and unequal ones may collide.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (isEscaped() ? 1231 : 1237);
		result = prime * result + ((parentAccess == null) ? 0 : parentAccess.hashCode());
		return result;
	}

	/**
	 * Equality check. Considers the equality qualifiers, the name, the escaping, the parent access and, for connected types, the offset. Hids with
	 * qualifiers from the {@link #uniqueQualifierMask} are always unique.
	 * 
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) // reference check
			return true;

		if (!(other instanceof Hid)) // type check and cast (considering other is never null here)
			return false;

		Hid o = (Hid) other;
		// HiDs with unique qualifiers are only equal to themselves
		if (hasOccurrence(uniqueQualifierMask) || o.hasOccurrence(uniqueQualifierMask))
			return false;

		// Only the bits in equalityQualifierMask must match; other qualifiers, such as
		// ELABORATED_HID_QUALIFIER added by markElaborated, do not affect equality.
		if ((qualifierSet & equalityQualifierMask) != (o.qualifierSet & equalityQualifierMask))
			return false;

		if (name == null) {
			if (o.name != null) {
				return false;
			}
		} else if (!name.equals(o.name)) {
			return false;
		}
		// Only this HiD's connected-type status is tested, so for mixed pairs a.equals(b) and
		// b.equals(a) can differ in whether the offsets are compared.
		if (AssociationUtils.isConnectedType(this)) {
			if (offset != o.offset)
				return false;
		}

		if (isEscaped() != o.isEscaped())
			return false;

		// Comparing parent accesses makes equality follow the whole dotted chain to the left, so
		// HiDs with the same name under different prefixes differ.
		if (parentAccess == null) {
			if (o.parentAccess != null) {
				return false;
			}
		} else if (!parentAccess.equals(o.parentAccess)) {
			return false;
		}

		return true;

	}

	@Override
	public int getUsageIndex() {
		return -1;
	}

	@Override
	public int getInvocNumber() {
		return -1;
	}

	/**
	 * Adds a qualifier to this HiD.
	 * 
	 * @param qualifier
	 *            the qualifier to add
	 */
	public void addQualifier(long qualifier) {
		qualifierSet |= qualifier;
	}

	/**
	 * Removes a qualifier to this HiD.
	 * 
	 * @param qualifier
	 *            the qualifier to remove
	 */
	public void removeQualifier(long qualifier) {
		qualifierSet &= (~qualifier);
	}

	/**
	 * Checks if this HiD has a qualifier.
	 * 
	 * @param qualifier
	 *            the qualifier to be checked
	 * @return true, if successful
	 */
	public boolean hasQualifier(long qualifier) {
		if ((qualifierSet & qualifier) != 0)
			return true;
		return false;
	}

	/**
	 * Checks if two HiD have the same qualifiers.
	 * 
	 * @param other
	 *            the other HiD
	 * @param uniqueMask
	 *            the mask of qualifiers that have to be the same
	 * @return true, if this and other HiD have the same qualifier values
	 */
	public boolean hasSameQualifier(Hid other, long uniqueMask) {
		// The XOR marks differing bits and the inversion marks equal ones, so this is true when
		// every bit of uniqueMask has the same value in both HiDs. Example: sets 0b101 and 0b100
		// with mask 0b100 give true, with mask 0b001 give false. A zero mask always gives true.
		if ((~(qualifierSet ^ other.qualifierSet) & uniqueMask) == uniqueMask)
			return true;
		return false;
	}

	/**
	 * Gets the qualifiers that are set in this HiD.
	 * 
	 * @return the qualifiers
	 */
	public long getQualifiers() {
		return qualifierSet;
	}

	/**
	 * Sets the qualifiers that are set in this HiD.
	 * 
	 * @param qualifierSet
	 *            the new qualifiers
	 */
	public void setQualifiers(long qualifierSet) {
		this.qualifierSet = qualifierSet;
	}

	/**
	 * Gets the resolved element or null.
	 * 
	 * @return the element
	 * @see #xGetElement(IHidEvaluator, IHidEvaluationGuardian)
	 */
	@Override
	public IRfNamedElement getElement() {
		return element;
	}

	@Override
	public IRfNamedElement xGetElement(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// INTR_RE_RESOLVE forces evaluation even when an element is already cached, because
		// resolveHidInterpreter sets it whenever it resolves against a value, and a value-based
		// resolution may differ from one evaluation to the next.
		if (element == null || hasQualifier(HidQualifierCache.INTR_RE_RESOLVE)) {
			// A copy of the guardian is passed so this lookup does not change the caller's
			// guardian state; only the side effect on element is used.
			evaluateInterpreter(evaluator, null, guardian.copy());
		}

		return element;
	}

	/**
	 * Sets the resolved element.
	 * 
	 * @param element
	 *            the new element
	 */
	public void setElement(IRfNamedElement element) {
		this.element = element;
	}

	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Checks if this is an Hid made from an escaped identifier.
	 * 
	 * @return true, if is escaped
	 */
	@Override
	public boolean isEscaped() {
		return false;
	}

	/**
	 * Checks if is an extern name HiD, ie XrefClass#param
	 * 
	 * @return true, if is the case
	 */
	public boolean isExternalName() {
		return false;
	}

	/**
	 * Gets the left side hid of the hid.
	 * 
	 * @return the parent Hid.
	 */
	@Override
	public Hid getParentHid() {
		return parentAccess == null ? null : parentAccess.getParentHid();
	}

	/**
	 * Gets the parent Hid ignoring the access parent kind.
	 * 
	 * @param ignoredAccessKind
	 *            the ignored access kind
	 * @return the parent Hid is not ignored or null
	 */
	public Hid getParentHidIgnoreAccess(int ignoredAccessKind) {
		return parentAccess == null || parentAccess.getAccessKind() == ignoredAccessKind ? null : parentAccess.getParentHid();
	}

	/**
	 * Gets the ancestor HiD, stopping at the first HiD in the chain whose parent access is of kind 3 or 4. It returns "this" if there is no parent.
	 * 
	 * @return the ancestor HiD
	 */
	@NotNull
	public Hid getAncestorHid() {
		Hid result = null;
		// The walk ends at the leftmost HiD or at the first HiD whose parent access has kind 3 or
		// 4; in the second case that HiD is returned and its parents are not visited. It never
		// returns null because the loop runs at least once for this.
		for (Hid current = this; current != null; current = current.getParentHid()) {
			result = current;
			if (current.getParentHid() == null)
				break;
			HidAccess access = current.getParentAccess();
			if (access != null && (access.getAccessKind() == 3 || access.getAccessKind() == 4))
				break;
		}

		return result;
	}

	/**
	 * Remove the hid chain starting from "this" parent Hid.
	 */
	public void removeAncestorHid() {
		// The walk keeps previous one step behind current so that, on reaching the leftmost HiD,
		// the link from its right-hand neighbour can be cut. For a.b.c called on c, only a is
		// detached and c keeps b as its parent. With no parent nothing changes.
		Hid previous = this;
		Hid current = previous.getParentHid();
		if (current == null)
			return;

		Hid next = current.getParentHid();
		while (next != null) {
			previous = current;
			current = next;
			next = current.getParentHid();
		}
		previous.parentAccess = null;
	}

	/**
	 * Mark elaborated this access and all the parent hids of this one.
	 */
	@Override
	public void markElaborated() {
		// Each HiD in the chain and everything below its accesses (selects and arguments) is
		// marked, so one call marks the whole expression left of and including this HiD.
		for (Hid current = this; current != null; current = current.getParentHid()) {
			current.addQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER);
			ListContainer<HidAccess> accesses = current.getAccesses();
			if (accesses != null)
				for (HidAccess access : accesses) {
					ListContainer<IHidObject> selects = access.getSelectsContainer();
					if (selects != null)
						for (IHidObject o : selects) {
							if (o != null)
								o.markElaborated();
						}
					// Only argument-bearing accesses supply argument values; any other access
					// gives null and is skipped.
					List<? extends IHidObject> args = access instanceof IHidAccessArgs ? ((IHidAccessArgs) access).getArgumentValues() : null;
					if (args != null) {
						for (IHidObject o : args) {
							if (o != null)
								o.markElaborated();
						}
					}
				}
		}
	}

	/**
	 * Gets the first resolved member access, ascending the lineage until a resolved one is found.
	 * 
	 * @return the resolved parent or null, if none found
	 */
	public <T extends IRfNamedElement> T firstResolvedParent(Class<T> parentClass) {
		for (Hid parent = getParentHid(); parent != null; parent = parent.getParentHid()) {
			if (parentClass.isInstance(parent.getElement())) {
				return parentClass.cast(parent.getElement());
			}
		}
		return null;
	}

	/**
	 * Gets the hierarchical path made of the names of the parent HiDs of this HiD, e.g. for <code>this.b[3].c</code> the HiD <code>c</code> gives
	 * <code>this.b</code>. Selects are not included.
	 */
	@Override
	@NotNull
	public ElementPath getHierarchicalName() {
		ElementPath startPath = ElementPath.EMPTY_PATH;
		// The recursion builds the path left to right and leaves out this HiD's own name, so a HiD
		// with no parent HiD gives the empty path.
		if (parentAccess != null && parentAccess.getParentHid() != null) {
			Hid startHid = parentAccess.getParentHid();
			return ElementPath.join(startHid.getHierarchicalName(), startHid.getName());
		}

		return startPath;
	}

	/**
	 * Collects the LHS list of Hids and their selects starting from the ancestor (the left most) and down to and including this Hid.
	 * <p>
	 * For <code>a.sub.param1[6].param2</code>, it returns one entry per Hid, from <code>a</code> to <code>param2</code>, each with its accesses.
	 * </p>
	 * 
	 * @return the list of Hids from the left parent to the right one.
	 */
	public List<HidNameAndSelects> getHidAccessList(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		List<HidNameAndSelects> result = new ArrayList<>();
		collectHidNameAndSelects(result, evaluator, guardian);
		return result;
	}

	private void collectHidNameAndSelects(List<HidNameAndSelects> result, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (result == null)
			return;

		// The parent recurses first so entries come out leftmost first, and this HiD is appended
		// last.
		if (parentAccess != null && parentAccess.getParentHid() != null) {
			Hid parent = parentAccess.getParentHid();
			parent.collectHidNameAndSelects(result, evaluator, guardian);
			result.add(new HidNameAndSelects(name, getAccesses(), evaluator, guardian));
		} else {
			result.add(new HidNameAndSelects(name, getAccesses(), evaluator, guardian));
		}
	}

	/**
	 * Collects all the hid's names from this access and its parents.
	 */
	public List<DataTypeChunk> getHidNameAsStringList() {
		List<DataTypeChunk> result = new ArrayList<>();
		collectHidNameChunks(result);
		// collectHidNameChunks adds only the ancestors, so this HiD's own chunk is appended here
		// as the final entry.
		result.add(new DataTypeChunk(name, line, offset));
		return result;
	}

	private void collectHidNameChunks(List<DataTypeChunk> result) {
		if (parentAccess != null && parentAccess.getParentHid() != null && result != null) {
			Hid parent = parentAccess.getParentHid();
			parent.collectHidNameChunks(result);
			result.add(new DataTypeChunk(parent.getName(), parent.line, parent.offset));
		}
	}

	/**
	 * Add a parent HidAccess to this Hid.
	 * 
	 * @param hidAccess
	 *            the parent HidAccess
	 */
	public void addParentAccess(HidAccess hidAccess) {
		parentAccess = hidAccess;
	}

	@Override
	public boolean hasOccurrence(HidQualifier qualifier) {
		if (qualifier == null) {
			// A null qualifier matches only when no qualifier is set at all, unlike the long
			// overload where a zero mask never matches.
			if (qualifierSet == 0) // a null qualifier matches only an empty qualifier set
				return true;
			return false;
		}
		if ((qualifierSet & qualifier.value()) != 0l)
			return true;
		return false;
	}

	@Override
	public boolean hasOccurrence(long qualifier) {
		if ((qualifierSet & qualifier) != 0l)
			return true;
		return false;
	}

	/**
	 * Gets the virtual offset of this HiD.
	 * <p>
	 * It is used in merged files. The base implementation returns {@link #default_VO}.
	 * </p>
	 * 
	 * @return the virtual offset
	 */
	@Override
	public int getVirtualOffset() {
		return default_VO;
	}

	@Override
	public IReparseInfo getReparseInfo() {
		return default_RI;
	}

	@NotNull
	@Override
	public HidOccurrence getOccurrence() {
		return new HidOccurrence(offset, getVirtualOffset(), line, qualifierSet, getReparseInfo());
	}

	@Override
	public int xGetLine() {
		return line;
	}

	/**
	 * Gets the line in the parent file.
	 * 
	 * @return the line
	 */
	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public HidOccurrence getOccurrence(long matchedQualifier) {
		if (hasQualifier(matchedQualifier)) {
			return getOccurrence();
		}
		return null;
	}

	/**
	 * Gets the accesses of this Hid.
	 * 
	 * @return the accesses container or null if there are none
	 */
	public ListContainer<HidAccess> getAccesses() {
		return accessesContainer;
	}

	/**
	 * Returns the first access of this hid, if one exists or null if none do.
	 * 
	 * @return the first access of this hid or null if the container is null
	 */
	public HidAccess getFirstAccess() {
		if (!hasAccesses())
			return null;

		// Both branches call get(0); the cast goes to the List interface when the container is a
		// real list. hasAccesses above guarantees that index 0 exists.
		return accessesContainer instanceof List ? ((List<HidAccess>) accessesContainer).get(0) : accessesContainer.get(0);
	}

	/**
	 * Recursively removes references to clear up memory after indexing
	 */
	@Override
	public void deepClean() {
		secondaryScope = null;
		element = null;
		parentAccess = null;
		// Elements and scopes are released first; the accesses container itself is kept and only
		// its entries are cleaned, so the access count stays intact.
		if (accessesContainer == null)
			return;
		for (HidAccess hidAccess : accessesContainer) {
			hidAccess.deepClean();
		}
	}

	/**
	 * Creates a new Hid that does not have a parent and is not part of a bigger structure.
	 * <p>
	 * Subclasses must override this method.
	 * </p>
	 * 
	 * @param copySelects
	 *            if the structural elements must be kept
	 * @return a new clean Hid
	 */
	public Hid shallowCopy(boolean copySelects) {
		return null;
	}

	/**
	 * Creates a new Hid that is a copy of the whole chain of this Hid.
	 * <p>
	 * The structural elements are not copied.
	 * </p>
	 * <p>
	 * Subclasses must override this method.
	 * </p>
	 * 
	 * @return a complete copy of the Hid
	 */
	public Hid deepCopy() {
		return null;
	}

	/**
	 * Creates a new Hid that is not a part of a dot expression, and optionally keeping the accesses, which are inherently dot expressions and will be copied too.
	 * <p>
	 * The structural elements are not copied.
	 * </p>
	 * <p>
	 * Subclasses must override this method.
	 * </p>
	 * 
	 * @param copyAccesses
	 *            if the accesses must be kept
	 * @return a new Hid starting new dot expression
	 */
	public Hid upwardsCopy(boolean copyAccesses) {
		return null;
	}

	/**
	 * Checks if there are accesses added to this Hid.
	 * 
	 * @return true, if there are accesses
	 */
	public boolean hasAccesses() {
		return accessesContainer != null && !accessesContainer.isEmpty();
	}

	/**
	 * Gets the secondary scope of the identifier. I.e. the default scope is a package or a $unit.
	 * 
	 * @return the secondary scope or null
	 */
	public IRfNamedElement getSecondaryScope() {
		return secondaryScope;
	}

	/**
	 * Sets the secondary scope of the identifier. I.e. the default scope is a package or a $unit.
	 * 
	 * @param secondaryScope
	 *            the secondary to set
	 */
	public void setSecondaryScope(IRfNamedElement secondaryScope) {
		this.secondaryScope = secondaryScope;
	}

	/**
	 * Removes an access from this Hid.
	 * 
	 * @param accessToRemove
	 *            the access to be removed
	 */
	public void removeAccess(HidAccess accessToRemove) {
		if (accessesContainer == null)
			return;

		// The container is either a List or a single-entry holder. Only the first equal access is
		// removed, and an emptied container is set back to null so hasAccesses and the null checks
		// elsewhere stay consistent.
		if (accessesContainer instanceof List) {
			List<HidAccess> list = (List<HidAccess>) accessesContainer;
			for (Iterator<HidAccess> iterator = list.iterator(); iterator.hasNext();) {
				HidAccess access = iterator.next();
				if (access.equals(accessToRemove)) {
					iterator.remove();
					break;
				}
			}
			if (accessesContainer.isEmpty()) {
				accessesContainer = null;
			}
		} else {
			// A single-entry holder is dropped entirely when its one access matches.
			if (accessesContainer.get(0).equals(accessToRemove))
				accessesContainer = null;
		}
	}

	/**
	 * Adds an access to this Hid. It also registers itself as the parent of the access.
	 * 
	 * @param hidAccess
	 *            the access to add
	 */
	public HidAccess addAccess(HidAccess hidAccess) {
		// Any access kind other than Integer.MIN_VALUE clears LAST_QUALIFIER, so a HiD that gains
		// a real access is no longer marked as last. The parent link is set before storing so the
		// access can find this HiD right away.
		if (hidAccess.getAccessKind() != Integer.MIN_VALUE) {
			removeQualifier(HidQualifierCache.LAST_QUALIFIER);
		}
		hidAccess.setParentHid(this);
		// listHolderAdd may return a different container, for example when a single entry grows
		// into a list, so the result must be stored back.
		accessesContainer = OptimizedUtils.listHolderAdd(accessesContainer, hidAccess);
		return hidAccess;
	}

	protected boolean useExistingAccess(HidAccess hidAccess) {
		// Argument-bearing accesses are never reused, because each call carries its own arguments.
		return !(hidAccess instanceof IHidAccessArgs);
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor visitor) {
		// The visitor sees this HiD before its accesses. A false result from any visit stops the
		// whole traversal and is passed up.
		if (visitor.getType().isInstance(this)) {
			if (!visitor.visit(this))
				return false;
		}
		if (accessesContainer == null) {
			return true;
		}
		for (HidAccess access : accessesContainer) {
			if (!access.visitHidObject(project, visitor))
				return false;
		}
		return true;
	}

	public IRfNamedElement getDesignSignal(DesignUtils.DesignRequest kind, ELInstance instance, Map<IRfInstanceElement, Set<DummyPort>> requiredByInstance) {
		return getHierarchicalElement(new ArrayDeque<IRfNamedElement>(), false);
	}

	public IRfNamedElement getHierarchicalElement(ArrayDeque<IRfNamedElement> chain, boolean allowNull) {
		IRfNamedElement e = getElement();
		// When allowNull is false, an unresolved HiD ends the chain with null. When it is true, a
		// placeholder segment stands in for the missing element so the path stays complete.
		if (!allowNull && e == null)
			return null;

		if (e == null) {
			// accept an unresolved element if referenced into a hierarchical name
			e = new HierarchicalElement.UnresolvedSegment(this);
		}

		// DummyField elements are left out of the chain but the walk still goes on to the parent
		// access.
		if (!(e instanceof DummyField)) { // ignore them
			// addFirst keeps the chain ordered leftmost first, because the walk moves right to
			// left through parent accesses.
			chain.addFirst(e);
			if (e instanceof IRfFieldElement) {
				((IRfFieldElement) e).setHidden(hasQualifier(HidQualifierCache.HIDDEN));
			}
		}

		HidAccess access = getParentAccess();
		if (access == null) {
			return HierarchicalElement.of(chain.toArray(new IRfNamedElement[0]));
		}
		return access.getHierarchicalElement(chain, allowNull);
	}

	/**
	 * Gets the outermost access of the chain of dot accesses that starts at the parent access of this HiD.
	 * 
	 * @return the dot hid access or null if the parent access is not a dot access
	 */
	public HidAccess getFirstDotHidAccess() {
		HidAccess dotAccess = getParentAccess();
		if (dotAccess == null || dotAccess.getAccessKind() != 0)
			return null;

		Hid object = dotAccess.getParentHid();
		// Only kind-0 accesses are followed; the walk stops at the first parent access of another
		// kind, or at the leftmost HiD.
		while (object != null && object.getParentAccess() != null && object.getParentAccess().getAccessKind() == 0) {
			dotAccess = object.getParentAccess();
			object = dotAccess.getParentHid();
		}
		return dotAccess;
	}

	/***
	 * Appends to "str" the prefix and, if the first access with selects has a range or part select as last select, replaces the prefix with that select.
	 * 
	 * 
	 * @param str
	 *            the string builder
	 * @param prefix
	 *            the prefix to be inserted before name
	 * @return the kind of the select, none, bit or range
	 */
	public SelectKind hasSelect(StringBuilder str, String prefix) {
		if (prefix == null)
			prefix = "";

		int prefixStart = str.length();
		str.append(prefix);
		if (accessesContainer == null || accessesContainer.isEmpty())
			return SelectKind.SELECT_NONE;

		for (HidAccess hidAccess : accessesContainer) {
			if (hidAccess.getSelectsContainer() != null) {
				SelectKind found = SelectKind.SELECT_BIT;
				ListContainer<IHidObject> list = hidAccess.getSelectsContainer();
				for (IHidObject selObject : list) {
					if (selObject instanceof HidOperator && ((HidOperator) selObject).isRangeOrPartSelect()) {
						String objName = selObject.toString();
						// Surrounding brackets are removed only when the text is longer than two
						// characters and starts with '['. Example: "[7:0]" becomes "7:0".
						if (objName.length() > 2 && objName.charAt(0) == '[')
							objName = objName.substring(1, objName.length() - 1);

						// This replaces the prefix written above, not the whole buffer, so text
						// the caller put in str earlier is kept.
						str.replace(prefixStart, prefixStart + prefix.length(), objName);
						found = SelectKind.SELECT_RANGE;
					} else {
						found = SelectKind.SELECT_BIT;
					}
				}

				// Only the first access that has a selects container is checked, and the result
				// reflects the last select in it.
				return found;
			}
		}
		return SelectKind.SELECT_NONE;
	}

	/**
	 * Gets the methods with arguments that are used in this HiD with the respective entered arguments.
	 * 
	 * @return the methods with the arguments that are used
	 */
	public Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithArguments() {
		return null;
	}

	@Override
	public String toString() {
		StringJoiner joiner = new StringJoiner(", ");
		// The joiner holds one entry, so the text reads as name@[offset], for example "a@[42]".
		joiner.add(Integer.toString(offset));
		return name + "@[" + joiner.toString() + "]";
	}

	/**
	 * Evaluates the size of this HiD.
	 */
	@Override
	public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement parent, IHidEvaluationGuardian guardian) {

		// A skipped HiD throws here, whereas evaluateInterpreter returns null for the same case.
		if (guardian.shouldSkip(this))
			throw new SkippedHidObjectEvaluationException(this);

		guardian.checkBuildCanceled();

		IHidEvaluator valueEvaluator = evaluator;
		if (valueEvaluator.isInterpreter()) {
			if (parentAccess != null) {
				Hid p = parentAccess.parentHid;
				// In interpreter mode the parent is evaluated first to get the scope this name is
				// looked up in. A kind-2 parent named "local", and a kind-3 parent where this HiD
				// has SECONDARY_SCOPE_QUALIFIER, are skipped and the incoming evaluator is used
				// instead.
				if (parentAccess.accessKind != 2 || !"local".equals(p.getName()))
					if (parentAccess.accessKind != 3 || !hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)) {
						valueEvaluator = XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) parentAccess, valueEvaluator, (BitVectorContext) null, guardian));
						// The value of a parent method call is cached in the guardian so that
						// evaluateInterpreter can reuse it rather than call the method again.
						if (parentAccess.isMethodCall(false))
							guardian.cacheMethodCall(parentAccess, ELParamValueScope.of((IELParamValue) valueEvaluator));
					}

			}

			IHidEvaluator interpreterEvaluator = resolveHidInterpreter(evaluator, valueEvaluator);
			if (this.element instanceof IRfMethodElement) {
				return evaluateMethodDataType(this.element, interpreterEvaluator);
			}

			ELParamValueScope result = interpreterEvaluator.getValue(this, null, guardian);
			if (XUtils.getScopeValue(result) instanceof XValueHolder) {
				IELParamValue value = XUtils.getScopeValue(result);
				IRfNamedElement valueElement = ((XValueHolder) value).getXElement().getNamedElement();
				if (valueElement instanceof IRfMethodElement) {
					return evaluateMethodDataType(valueElement, interpreterEvaluator);
				}
			}

			return result;
		}

		// On the elaboration path the value is computed before the method check. When the element
		// is a method, only the width of its return data type is used.
		ELParamValueScope val = valueEvaluator.getValue(this, BitVectorContext.forElement(parent, true), guardian);

		if (this.element instanceof IRfMethodElement) {
			return evaluateMethodDataType(this.element, valueEvaluator);
		}

		// An empty value with a parent access falls back to the parent. Kind 5 delegates to the
		// parent outright. Kind 0 on a non-parameter selects this member from the parent's value,
		// except for package, design and instance scopes, which give EMPTY.
		if (ELUtils.isEmptyScope(val) && parentAccess != null) {
			if (parentAccess.getAccessKind() == 5) {
				return ELUtils.evaluateHidObjectForSize(parentAccess, valueEvaluator, parent, guardian);
			} else if (parentAccess.getAccessKind() == 0 && !ELUtils.hasParameterFieldKind(this.element)) {
				if (parentAccess.getAssociatedType() instanceof IRfPackageElement)
					return ELParamValueScope.EMPTY;

				Hid ancestorHid = getAncestorHid();
				IRfNamedElement tmp = ancestorHid.getElement();

				if (tmp instanceof IRfDesignElement || tmp instanceof IRfInstanceElement) {
					return ELParamValueScope.EMPTY;
				} else {
					IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(parentAccess, valueEvaluator, parent, guardian));

					if (ELUtils.isEmptyParamValue(value))
						return ELParamValueScope.EMPTY;

					if (!(value.getNumber() instanceof IDVTMemberSelectable))
						return ELParamValueScope.EMPTY;

					DVTNumber number = ((IDVTMemberSelectable) value.getNumber()).evaluateHid(this, true);
					if (DVTNumber.isNullOrUndefined(number))
						return ELParamValueScope.EMPTY;

					IELParamValue valueNumber = ELParamValues.ParamValueNumber.ofNumber(number);

					return ELParamValueScope.of(valueNumber);
				}
			}
		}

		IELParamValue scope = XUtils.getScopeValue(val);
		if (scope != null) {
			// The result is rebuilt as a number value paired with the original scope evaluator, so
			// only the number and the evaluator reach the caller.
			return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(scope.getNumber()), XUtils.getScopeEvaluator(val));
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * Evaluates for size the element into method-call of this.
	 * 
	 * @param member
	 *            the member
	 * @param evaluator
	 *            the evaluator
	 * @return the elaboration parameter value scope
	 */
	private ELParamValueScope evaluateMethodDataType(IRfNamedElement member, IHidEvaluator evaluator) {
		ELParamValueScope methodScope;
		ELManager manager = null;
		if (evaluator instanceof ELParamValuesHidEvaluator) {
			manager = ((ELParamValuesHidEvaluator) evaluator).getManager();
		}

		// The manager is passed only when the evaluator can supply one; otherwise it is null.
		BitVectorContext ctx = ((IRfMethodElement) member).getDataTypeBitVectorContext(evaluator, false, getHierarchicalName(), manager);
		methodScope = ctx != null ? ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(ctx.getNumber())) : ELParamValueScope.EMPTY;
		return methodScope;
	}

	public IHidEvaluator resolveHidInterpreter(IHidEvaluator evaluator, IHidEvaluator valueEvaluator) {
		IRfNamedElement valueElement = valueEvaluator.getNamedElement();
		// Resolution is tried only when the element is missing, is the unresolved placeholder, or
		// is marked for re-resolution, and only when there is a value element to search. The
		// qualifier is set before the lookup so later calls re-resolve too.
		if ((this.element == null //
				|| UNRESOLVED_HID.equals(this.element.getName()) //
				|| hasQualifier(HidQualifierCache.INTR_RE_RESOLVE) //
				) //
				&& valueElement != null) {
			addQualifier(HidQualifierCache.INTR_RE_RESOLVE);
			IRfNamedElement member = valueElement.semanticGetMember(name, this, null, valueElement, null, true, true, false);
			if (member == null && getSecondaryScope() != null) {
				IRfNamedElement secondaryScope2 = getSecondaryScope();
				member = secondaryScope2.semanticGetMember(name, this, null, secondaryScope2, null, true, true, false);
				if (member != null) {
					// resolved in the secondary scope, continue with the original evaluator
					valueEvaluator = evaluator;
				}
			}
			// A failed lookup leaves the previous element in place, not null.
			if (member != null) {
				this.element = member;
			}
		}
		return valueEvaluator;
	}

	@Override
	public XCValue collectConstraints(XCModel model, XCModel.VariableName parentName, IHidEvaluator parentEvaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		ELParamValueScope scope = evaluateInterpreter(parentEvaluator, ctx, guardian);
		if (scope == null)
			return null;

		// Matching a field in the parent scope gives the array size term, and matching a field in
		// the current scope gives the array sum term.
		if (model.matchesFieldInParentScope(name, scope, this))
			return model.getArraySize(scope.getArrayHolder("size"), guardian);
		if (model.matchesFieldInScope(name, scope, this))
			return model.sumArrayElements(scope.getArrayHolder("sum"), (BitVectorContext) null, guardian);

		XValueHolderFactory factory = guardian.getFactory();
		IRfNamedElement originalElement = this.element;
		try {
			// The element is swapped for the value's element only while the constraint is
			// collected; finally puts the original back, even when an exception is logged and null
			// is returned.
			this.element = (scope.value instanceof XValueHolder) ? scope.value.getElement() : this.element;
			boolean rand = this.isRand(model, scope, parentEvaluator, ctx, guardian);
			if (rand && ((scope.value instanceof XValueHolder) && XValueHolderFactory.isClassElement(scope.value.getNamedElement()))) {
				XCModel.VariableName name = model.lookupName(scope.value, true, factory);
				return model.getOrCreateValue(name, scope, false, guardian);
			} else if (scope.value instanceof ELParamValues.ParamValueNumber.PackedStructMember //
					&& ((ELParamValues.ParamValueNumber.PackedStructMember) scope.value).getMemberProxy() != null) {
				int index = XUtils.findRandIndex(model, this, parentEvaluator, ctx, guardian);
				if (index >= 0) {
					HidAccess access = getParentAccess();
					// With no selects on the parent access, the constraint base is the parent HiD
					// itself; otherwise the access, with its selects, is the base.
					IHidObject targetObject = access.getSelectsContainer() == null ? access.getParentHid() : access;
					ELParamValueScope baseScope = ELUtils.evaluateHidObject(targetObject, parentEvaluator, ctx, guardian);
					XCValue baseValue = targetObject.collectConstraints(model, parentName, parentEvaluator, ctx, guardian);
					XCModel.VariableName baseName = XCModel.VariableName.parse(baseValue.getVariable().getName());
					model.putValue(baseName, baseValue);

					return model.getOrCreateSelectValue(baseName, baseScope,
							((ELParamValues.ParamValueNumber.PackedStructMember) scope.value).getMemberProxy().appendLastSelect(baseName), scope, true, guardian);
				} else if (rand) {
					XSelectProxy memberProxy = ((ELParamValues.ParamValueNumber.PackedStructMember) scope.value).getMemberProxy();

					IELParamValue base = memberProxy.getResolvedValue();
					IELParamValue resolvedValue = base;
					XSelectProxy baseProxy = memberProxy.dropLast(resolvedValue);
					if (baseProxy != null) {
						resolvedValue = XValueHolderFactory.applySelect(resolvedValue, baseProxy, false, true, LanguageKind.VLOG);
					}
					// climb the array holders up to the one that has an element
					while (base.getElement() == null && base instanceof XValueHolder && ((XValueHolder) base).getOuterValue() != null) {
						if (base instanceof XArrayValueHolder) {
							base = ((XArrayValueHolder) base).getOuterValue();
						} else {
							break;
						}
					}

					XCModel.VariableName baseName = new XCModel.VariableName(base.getElement().getName());

					XCModel.VariableName memberName = memberProxy.appendSelects(baseName);
					return model.getOrCreateSelectValue(memberProxy.appendSelects(baseName, 1), ELParamValueScope.create(resolvedValue, scope.evaluator), memberName,
							scope, true, guardian);
				}
			}

			if (rand) {
				XCModel.VariableName name = model.lookupName(scope.value, true, factory);
				// The value is converted through ctx before being registered, so the stored
				// constraint has the width the context expects.
				scope.value = ctx != null ? ctx.convertValue(scope.value) : scope.value;
				return model.getOrCreateValue(name, scope, true, guardian);
			}

			scope.value = ctx != null ? ctx.convertValue(scope.value) : scope.value;
			return model.wrapValue(scope.value, guardian);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			this.element = originalElement;
		}
		return null;
	}

	public boolean isRand(XCModel model, ELParamValueScope scope, IHidEvaluator context, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		if (ELUtils.isEmptyScope(scope))
			return false;
		if (this.parentAccess == null)
			return model.isRegistered(scope.value);

		IRfNamedElement associatedType = this.parentAccess.associatedType;
		if (associatedType instanceof IRfCompositeTypeElement && (((IRfCompositeTypeElement) associatedType).isStruct() || ((IRfCompositeTypeElement) associatedType).isUnion())) {
			// A member of a packed struct or union has no randomness of its own, so the answer
			// comes from the enclosing HiD, which is evaluated on a copied guardian.
			if (((IRfCompositeTypeElement) associatedType).isPacked()) {
				Hid parent = this.parentAccess.getParentHid();
				return parent.isRand(model, parent.evaluateInterpreter(context, ctx, guardian.copy()), context, ctx, guardian);
			}

			return model.isRandomElement(this.getElement(), (XValueHolder) scope.evaluator);
		}
		return model.isRegistered(scope.value);
	}

	public ELParamValueScope evaluateInterpreter(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		if (guardian.shouldSkip(this))
			return null;

		IHidEvaluator origValueEvaluator = evaluator;
		IHidEvaluator valueEvaluator = evaluator;
		ELParamValueScope phase0 = null;
		if (parentAccess != null && parentAccess.accessKind == 0 && parentAccess.getParentHid() != null) {
			// the "index" of a predefined list method is read directly
			IRfNamedElement element = evaluator.getNamedElement();
			IRfMethodElement methodElem;
			// The assignment inside the condition only binds methodElem and is always true. The
			// predefined "index" of a list method is read straight from the evaluator by its
			// dotted name and returns early when found.
			if (element instanceof IRfMethodElement && (methodElem = (IRfMethodElement) element) == (IRfMethodElement) element && methodElem.isPredefined()
					&& methodElem.getEnclosingScope() instanceof IRfListType) {
				if ("index".equals(name)) {
					IELParamValue val = evaluator.getValueDirectly(parentAccess.getParentHid().getName() + "." + name);
					if (val != null)
						return ELParamValueScope.create(val, evaluator);
				}
			}
		}
		if (parentAccess != null) {
			// A kind-5 parent access holds the whole value, so it is evaluated in place of this
			// HiD, with a new non-signed context for the same scope element.
			if (parentAccess.getAccessKind() == 5) {
				BitVectorContext ctx2 = BitVectorContext.forElement(ctx != null ? ctx.getScopeElement() : null, false);
				return ELUtils.evaluateHidObject(parentAccess, evaluator, ctx2, guardian);
			} else {
				// compute parent
				Hid parent = parentAccess.parentHid;
				if (parentAccess.accessKind != 2 || !"local".equals(parent.getName())) // ignore the name
					if (parentAccess.accessKind != 3 || !hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)) {
						// A method call value cached by evaluateForSize is reused so a parent
						// method runs only once per guardian.
						phase0 = guardian.getMethodCallFromCache(parentAccess);
						valueEvaluator = XUtils.getScopeValue(phase0);
						if (valueEvaluator == null) {
							boolean staticRequest = parent.getElement() instanceof IRfMethodElement //
									&& this.element != null && this.element.isStorageStatic();
							try {
								// Passing 0 adds and removes nothing. The static-access qualifier
								// is set on the parent only while the parent is evaluated, and
								// finally removes it even if that evaluation throws.
								parent.addQualifier(staticRequest ? HidQualifierCache.INTR_FUNC_VAR_STATIC_ACCESS : 0);
								phase0 = ELUtils.evaluateHidObject((IHidObject) parentAccess, evaluator, (BitVectorContext) null, guardian);
								valueEvaluator = XUtils.getScopeValue(phase0);
							} finally {
								parent.removeQualifier(staticRequest ? HidQualifierCache.INTR_FUNC_VAR_STATIC_ACCESS : 0);
							}
						}
					}
			}
		}

		ELParamValueScope result = null;
		// prepare unresolved Hids to be resolved
		IHidEvaluator interpreterEvaluator = resolveHidInterpreter(evaluator, valueEvaluator);

		// A loop-generate block evaluates to its own scope rather than to a value.
		if (evaluator.isInterpreter() && this.element instanceof IRfBlockElement && ((IRfBlockElement) this.element).isLoopGenerate()) {
			result = ELParamValueScope.of((IELParamValue) interpreterEvaluator);
		} else if (this.element instanceof IRfMethodElement && (!hasAccesses() || (this.element.isPredefined() && this.element.getEnclosingScope() instanceof IRfEnumElement))) {
			result = evaluateFunctionCall((IRfMethodElement) this.element, interpreterEvaluator, origValueEvaluator, guardian);
		} else {
			if (parentAccess == null) {
				// Only a HiD with no parent can hit a cached call for itself; otherwise the cache
				// is keyed by the parent access.
				result = guardian.getMethodCallFromCache(this);
			}

			if (result == null) {
				if (DVTRfUtils.isTypeElement(this.element) && !(this.element instanceof IRfDesignElement) && !(this.element instanceof IRfModportElement)) {
					if (!hasQualifier(HidQualifierCache.TYPE_QUALIFIER))
						addQualifier(HidQualifierCache.TYPE_QUALIFIER);
				}

				if (interpreterEvaluator.isBBox()) {
					return ELParamValueScope.of((IELParamValue) interpreterEvaluator);
				}

				result = interpreterEvaluator.getValue(this, evaluator, ctx, false, guardian);

				// The evaluator of the result is replaced by the parent's evaluator in these
				// cases: a clocking block scope, or a packed struct member. For a member under a
				// for-index holder, the evaluator comes from the parent value instead.
				if (result != null && phase0 != null && (phase0.evaluator instanceof XInstValueHolder.XClockingValueHolder)) {
					result.evaluator = phase0.evaluator;
				} else if (result != null && result.value instanceof ELParamValues.ParamValueNumber.PackedStructMember //
						&& phase0 != null && phase0.evaluator instanceof XValueHolder.XForIndexHolder) {
					result.evaluator = phase0.value.getBaseValue();

				} else if (//
						result != null && result.value instanceof ELParamValues.ParamValueNumber.PackedStructMember //
								&& phase0 != null) {
					result.evaluator = phase0.evaluator;
				}

				// A null check runs only in the interpreter, when null checks are enabled and
				// there is a parent. Method values are never checked. On a null class handle,
				// static members are exempt; a null interface is always checked.
				if (guardian.isInterpreter() && !guardian.isDisableNullChecks() && this.parentAccess != null) {
					if (result != null && !(result.value instanceof XMethodValueHolder)) {
						XValueHolder nullCheckHolder;
						IHidEvaluator theEvaluator = interpreterEvaluator;

						if (theEvaluator instanceof XValueHolder && ((nullCheckHolder = (XValueHolder) theEvaluator) == (XValueHolder) theEvaluator)
								&& nullCheckHolder.isNull() && nullCheckHolder.isCompound()) {

							// on a null class handle only non-static members are checked
							if (result.evaluator instanceof XValueHolder && ((nullCheckHolder = (XValueHolder) result.evaluator) == (XValueHolder) result.evaluator)
									&& !nullCheckHolder.hasNoClassHolder()) {
								HidUtils.performNullCheck(this, guardian);
							}

						} else if (result.evaluator instanceof XValueHolder //
								&& ((nullCheckHolder = (XValueHolder) result.evaluator) == (XValueHolder) result.evaluator) //
								&& nullCheckHolder.getNamedElement() instanceof IRfInterface //
								&& nullCheckHolder.isNull()) {
							HidUtils.performNullCheck(this, guardian);
						}
					}
				}

				IELParamValue testValue;
				XValueHolder holder;
				// A plain name, with no accesses, whose value resolves to a method is evaluated as
				// a call with no arguments.
				if ((testValue = XUtils.getScopeValue(result)) instanceof XValueHolder && ((holder = (XValueHolder) testValue) == (XValueHolder) testValue) && !hasAccesses()) {
					IRfNamedElement valeElement = holder.getXElement().getNamedElement();
					if (valeElement instanceof IRfMethodElement) {
						result = evaluateFunctionCall((IRfMethodElement) valeElement, interpreterEvaluator, origValueEvaluator, guardian);
					}
				}
			}

			if (ELUtils.isEmptyScope(result)) {
				IHidEvaluator e = interpreterEvaluator;
				// An empty result is accepted with no error for struct, union and enum type names,
				// "event", dotted names and black-box values; any other empty result is logged as
				// a failure but still returned.
				boolean accepted = e.isInterpreter() && (name.startsWith("struct/") || name.startsWith("union/") || name.startsWith("enum/") || //
						name.equals("enum") //
						|| "event".equals(name) //
						|| name.indexOf('.') >= 0 //
						|| (XUtils.getScopeValue(result) instanceof IELParamValue.BBoxValue));
				if (!accepted) {
					guardian.logError(DVTStringUtil.concat("Fail to evaluate '", name, "' in scope of '", XUtils.skipActionBlocks(e), "' (id:0014)"));
				}
			}
		}

		if (guardian.isLinterStaticAnalysisMode()) {
			if (result != null) {
				guardian.guardValueAccess(this.element, this, XUtils.getScopeValue(result));
			}
		}

		if (!guardian.isLHS()) {
			// The access callback fires only for reads; left-hand-side evaluations are not
			// reported here.
			guardian.callbackValueAccessed(this.element, guardian.isLHS(), interpreterEvaluator);
		}
		return result;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		if (guardian.shouldSkip(this))
			throw new SkippedHidObjectEvaluationException(this);

		guardian.checkBuildCanceled();

		// Each evaluation is counted and marked before any work, including the early interpreter
		// return.
		guardian.incrementStepCount();
		guardian.markEvaluated(this);

		if (evaluator.isInterpreter()) {
			ELParamValueScope scopeValue = evaluateInterpreter(evaluator, ctx, guardian);
			if (scopeValue != null)
				return ctx != null ? ctx.convertScope(scopeValue) : scopeValue;
			return ELParamValueScope.EMPTY;
		}

		ELParamValueScope value2 = evaluator.getValue(this, ctx, guardian);
		if (this.element instanceof IRfMethodElement && !(XUtils.getScopeValue(value2) instanceof ELParamValues.ParamValueType)) {
			boolean shouldEvaluateFunction = true;
			if (hasAccesses()) {
				// do not evaluate if an access has parentheses or arguments
				for (HidAccess access : getAccesses()) {
					List<? extends IHidObject> argumentValues = access instanceof IHidAccessArgs ? ((IHidAccessArgs) access).getArgumentValues() : null;
					// A method reached through a HiD whose access has parentheses or arguments is
					// left to the access to call; calling it here too would evaluate the call
					// twice.
					if (argumentValues == IHidAccessArgs.EMPTY_PARENTHESES || (argumentValues != null && !argumentValues.isEmpty())) {
						shouldEvaluateFunction = false;
						break;
					}
				}
			}
			if (!shouldEvaluateFunction) {
				return ctx != null ? ctx.convertScope(value2) : value2;
			}
			ELParamValueScope scopeResult = evaluateFunctionCall((IRfMethodElement) this.element, evaluator, evaluator, guardian);
			return ctx != null ? ctx.convertScope(scopeResult) : scopeResult;
		}

		if (ELUtils.isEmptyScope(value2) && parentAccess != null) {
			// compute parent
			BitVectorContext subCtx = BitVectorContext.forElement(ctx != null ? ctx.getScopeElement() : null, true);
			if (parentAccess.getAccessKind() == 5) {
				return ELUtils.evaluateHidObject(parentAccess, evaluator, subCtx, guardian);
			} else if (parentAccess.getAccessKind() == 0 && !ELUtils.hasParameterFieldKind(this.element)) {
				if (parentAccess.getAssociatedType() instanceof IRfPackageElement)
					return ELParamValueScope.EMPTY;

				Hid ancestorHid = getAncestorHid();
				IRfNamedElement tmp = ancestorHid.getElement();

				if (tmp instanceof IRfDesignElement || tmp instanceof IRfInstanceElement) {
					return ELParamValueScope.EMPTY;
				}

				ELParamValueScope result = ELUtils.evaluateHidObject(parentAccess, evaluator, subCtx, guardian);

				if (ELUtils.isEmptyScope(result))
					return ELParamValueScope.EMPTY;
				DVTNumber obj = result.getNumber();
				if (!(obj instanceof IDVTMemberSelectable)) {
					// Unlike evaluateForSize, which returns EMPTY, a parent value that cannot
					// select members is an error here.
					throw new UnknownHidObjectEvaluationException(this);
				}
				DVTNumber number = ((IDVTMemberSelectable) obj).evaluateHid(this, false);

				IELParamValue valueNumber = ELParamValues.ParamValueNumber.ofNumber(number);

				IELParamValue associated = XUtils.getScopeValue(result);

				value2 = ELParamValueScope.create(valueNumber, associated);
			}
		}

		return ctx != null ? ctx.convertScope(value2) : value2;
	}

	/**
	 * Evaluates the call of the given method element by this Hid.
	 * 
	 * @param we
	 *            the method element resolved by this Hid.
	 * @param evaluator
	 *            the evaluator resolved for this Hid
	 * @param scopeEvaluator
	 *            the evaluator this Hid was originally evaluated with
	 * @param guardian
	 *            the guard against error conditions
	 */
	protected ELParamValueScope evaluateFunctionCall(IRfMethodElement we, IHidEvaluator evaluator, IHidEvaluator scopeEvaluator, IHidEvaluationGuardian guardian) {
		return HidAccess.evaluateFunctionCall(this, new MethodCall(this, we, null, null, getOccurrence()), evaluator, scopeEvaluator, guardian);
	}

	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HID;
	}

	@Override
	public Hid internalThis() {
		return this;
	}

	/**
	 * Gets the parameter values of the design instance accessed through the parent accesses of this Hid.
	 * 
	 * @return the resolved variables used by this access. It can return null
	 */
	public ELParamValues getAccessHidEvaluator(ELManager manager, IHidEvaluationGuardian guardian) {
		Hid parentHid;
		// The walk climbs parent accesses to the first design element type, whose instance is
		// looked up by the dotted prefix: first as an absolute path, then under the guardian's
		// hierarchy path. An unknown instance or a non-composite intermediate type gives the empty
		// parameter set; a chain with no parent gives null.
		for (HidAccess parent = getParentAccess(); parent != null; parent = parentHid.getParentAccess()) {
			parentHid = parent.getParentHid();
			if (parentHid == null)
				return null;

			IRfNamedElement associatedType = parent.getAssociatedType();
			if (DesignUtils.toGenericDesignElement(associatedType) instanceof IRfDesignElement) {
				ElementPath ep = ElementPath.from(HidUtils.toStringBuilder(parentHid, true, true, false, true, true, false).toString(), ".");
				ELInstance instance = manager.getMemory().getInstance(ep);
				if (instance == null && guardian.getHierarchyPath() != null) {
					ElementPath instancePath = ElementPath.join(guardian.getHierarchyPath(), ep);
					instance = manager.getMemory().getInstance(instancePath);
				}
				if (instance == null) {
					return ELParamValues.EMPTY_CASE_SENSITIVE;
				}
				return instance.getParamValues();
			}
			if (!(associatedType instanceof IRfCompositeTypeElement)) {
				return ELParamValues.EMPTY_CASE_SENSITIVE;
			}
		}
		return null;
	}

	public IRfNamedElement xRecomputeElementType(IHidEvaluator evaluator) {
		return getElement();
	}
}
