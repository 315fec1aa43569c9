/*
 * Models a clocking block in the reflection tree: it keeps the set of its signal names and a
 * bit-flag qualifier, and narrows member lookup so that field lookups inside the block resolve
 * only to its clocking signals or its own members, with the enclosing scope as fallback. The
 * default net type is read once from the enclosing scope and cached until the block loses all its
 * defs. Qualified names are built by recursing up the enclosing scopes, or from the resolver's
 * hierarchy path when the location lies inside this block. The event-control operator is derived
 * from the block's first clocking-event operator and kept in a global cache, so later calls reuse
 * it.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * This class permit to represent a vlogRfClockBlock type
 * 
 */
public class RfClockingBlock extends RfMembersHolder implements
		IRfClockingBlockElement {

	private static final long serialVersionUID = 2L;

	/**
	 * Names of the signals of this clocking block
	 */
	protected Set<String> signalNames;

	/**
	 * Qualifiers that can be applied to the RfClockingBlock
	 */
	public static final byte NONE = 0;
	/**
	 * Flags are distinct powers of two, so they combine in qualifier with bitwise OR; for example
	 * IS_DEFAULT | IS_SET_AS_DEFAULT gives 3.
	 */
	public static final byte IS_DEFAULT = 1;
	public static final byte IS_SET_AS_DEFAULT = 2;
	public static final byte IS_GLOBAL = 4;

	/**
	 * Bit set of the flags above, tested with AND masks; it stays 0 (NONE) until setQualifier is
	 * called, and is separate from the boolean passed to the constructor, which goes to the
	 * superclass.
	 */
	protected byte qualifier;
	
	/**
	 * Caches defaultNettype value
	 */
	protected transient String defaultNetType;

	/**
	 * The given set is stored by reference, so later changes the caller makes to it are seen by
	 * hasClockingSignal.
	 */
	public RfClockingBlock(String name, boolean qualifier,
			Set<String> signalNames) {
		super(name, qualifier);
		this.signalNames = signalNames;
	}

	/**
	 * Initializes the ClockingBlock
	 * 
	 * @param signalNames
	 */
	public void init(Set<String> signalNames) {
		// Replaces the whole signal set; passing null makes hasClockingSignal answer false for
		// every name.
		this.signalNames = signalNames;
	}

	public void setQualifier(byte qualifier) {
		this.qualifier = qualifier;
	}

	/**
	 * @return true if block is default
	 */
	@Override
	public boolean isDefault() {
		// Masking isolates one bit: with qualifier 5 (default and global), 5 & 1 is 1 so this
		// returns true, while isSetAsDefault sees 5 & 2 = 0 and returns false.
		if ((qualifier & IS_DEFAULT) == IS_DEFAULT)
			return true;

		return false;
	}

	/**
	 * @return true if default clocking is set
	 */
	@Override
	public boolean isSetAsDefault() {
		if ((qualifier & IS_SET_AS_DEFAULT) == IS_SET_AS_DEFAULT)
			return true;

		return false;
	}

	/**
	 * @return True if it is a global clocking.
	 */
	@Override
	public boolean isGlobal() {
		if ((qualifier & IS_GLOBAL) == IS_GLOBAL)
			return true;

		return false;
	}

	@Override
	public String getDefaultNetType(IRfNamedElement caller) {
		
		// The field is transient, so after deserialization it is null and is recomputed here on
		// the next call.
		if (this.defaultNetType != null) {
			return this.defaultNetType;
		}
		
		// The enclosing scope is asked with this block as caller; with no enclosing scope the
		// value falls back to "wire".
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			this.defaultNetType = scope.getDefaultNetType(this);
		} else {
			this.defaultNetType = "wire";
		}
		return this.defaultNetType;
	}

	/**
	 * @return the signature for this cb : name
	 *  
	 */
	@Override
	public String getSignature(RfTypesResolver resolver) {
		// The resolver is not used; a block named cb yields "clocking block: cb".
		return (new StringBuilder("clocking block: ").append(getName()))
				.toString();
	}

	/**
	 * Only field lookups of kind 0 with resolveCount at most 2 get special handling, and their
	 * nested lookups run with resolveCount 1; any other request goes to the superclass unchanged.
	 */
	@Override
	protected <T extends IRfNamedElement, Z extends IRfNamedElement>
	void internalGetMembersWithPrefix(
			Set<IRfNamedElement> prefixSuggestions,
			Map<String, Z> exactMatches, Class<T> clazz, int kind,
			IElementValidator elementValidator, boolean appendVLOGTF,
			int options, String prefix, int lineNumber, int resolveCount,
			AccessModifier accessModifier, boolean isContextStatic) {
		RfNamedElement parentScope = this.getEnclosingScope();
		if (clazz == RfField.class && kind == 0 && resolveCount <= 2) {
			// An options value of 1 marks hierarchical access such as cb.sig; the prefix must then
			// be one of the listed signal names, or nothing is searched at all.
			boolean hier = (options == 1 ? true : false);
			if (hier) {
				// only signals of this clocking block are looked up
				if (this.hasClockingSignal(prefix)) { 
					super.internalGetMembersWithPrefix(prefixSuggestions,
							exactMatches, clazz, kind, elementValidator,
							appendVLOGTF, options, prefix, lineNumber, 1,
							accessModifier, isContextStatic);
					
					// The enclosing scope is searched only when the block's own search produced no
					// exact match.
					if (exactMatches == null || exactMatches.isEmpty()) {
						parentScope.internalGetMembersWithPrefix(
								prefixSuggestions, exactMatches, clazz,
								kind, elementValidator, appendVLOGTF,
								options, prefix, lineNumber, 1,
								accessModifier, isContextStatic);
					}
				}
			} else {
				
				// For plain access both the block and its enclosing scope are searched, and the
				// exact matches are filtered afterwards.
				super.internalGetMembersWithPrefix(prefixSuggestions,
						exactMatches, clazz, kind, elementValidator,
						appendVLOGTF, options, prefix, lineNumber, 1,
						accessModifier, isContextStatic);
	
				parentScope.internalGetMembersWithPrefix(prefixSuggestions,
						exactMatches, clazz, kind, elementValidator,
						appendVLOGTF, options, prefix, lineNumber, 1,
						accessModifier, isContextStatic);
				
				// Exact matches are removed through the iterator unless they are members of this
				// block or named as clocking signals; for example a parent field clk survives when
				// "clk" is in signalNames, while an unlisted parent field data is dropped. Prefix
				// suggestions are not filtered.
				if (exactMatches != null && !exactMatches.isEmpty()) {
					
					// keep only local members and clocking signals
					Iterator<Z> em = exactMatches.values().iterator();
					IRfNamedElement member = null;
					
					while(em.hasNext()){
						member = em.next();
						if(member.getEnclosingScope() != this && !this.hasClockingSignal(member.getName()))
							em.remove();
					}
					
					return;
				}
			}
		} else {
				super.internalGetMembersWithPrefix(prefixSuggestions,
					exactMatches, clazz, kind, elementValidator, appendVLOGTF,
					options, prefix, lineNumber, resolveCount, accessModifier,
					isContextStatic);
		}

	}



	/**
	 * Returns the live set, which is null after deepClean or when the block was built with null.
	 */
	public Set<String> getSignalNames() {
		return signalNames;
	}

	
	/** Return true if signal with the signalName belongs to this clocking block
	 * @param signalName
	 * @return
	 */
	public boolean hasClockingSignal(String signalName){
		if(signalNames == null)
			return false;
		
		return signalNames.contains(signalName);
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {

		// The pattern uses MessageFormat syntax: the doubled quotes print one literal quote around
		// the name in {0}, and {1,number,#######} prints the line number without grouping
		// separators.
		return "DUPLICATE_CLOCKING: Duplicate clocking block ''{0}'', already declared\n    at line {1,number,#######} in {2}";

	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {

		return 2;

	}

	/**
	 * Returns null rather than an empty collection, so callers must check for null; the same holds
	 * for the other lookups below that return null.
	 */
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(
			String prefix, int mask) {
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getLocalPorts() {
		return getLocalMembers(true, RfModportPort.class);
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return getLocalMembers(true, RfModportPort.class);
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String name, int mask) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String label, int mask) {
		return null;
	}

	@Override
	public ElementKind getKind() {

		return ElementKind.VLOG_INSTANCE;

	}

	@Override
	public Image getImage() {

		return DVTImages.imageCache.get(DVTImages.OUTLINE_CLOCKING);

	}
	
	@Override
	public void removeDef(IncrementalDeltaContainer container,
			RfDefElement defElem) {
		super.removeDef(container, defElem);

		// Once no defs remain, the cached net type is dropped, so the next getDefaultNetType call
		// asks the enclosing scope again.
		if (hasNoDefs(false)) {
			defaultNetType = null;
		}
	}

	@Override
	public void deepClean() {

		super.deepClean();
		
		// The set is emptied before the reference is dropped, which also empties it for any other
		// holder of the same set, such as the caller that passed it to the constructor.
		if( signalNames  != null)
			signalNames.clear();
		signalNames = null;
		
	}
	
	/**
	 * Option 96 combines the bits 32 and 64. When the location is within this block, bit 32 with a
	 * following element adds nothing, and bit 64 with a resolver hierarchy path writes that path
	 * instead of the name. Otherwise bit 1 lets the enclosing scopes, up to but not including the
	 * project, prefix themselves recursively. A "." is added only when a child element follows, so
	 * module m with block cb and child sig gives "m.cb.sig".
	 */
	@Override
	protected void getQualifiedName(
			StringBuilder builder, RfTypesResolver resolver,
			IRfScopeElement location, int options, RfNamedElement previousElement) {

		if (QualifiedNameOptions.contains(96, options)
				&& DVTRfUtils.findScope(location, this, false) != null) {
			if (previousElement != null
					&& QualifiedNameOptions.contains(32, options)) {
				return;
			}
			ElementPath ep = resolver.getHierarchyPath();
			if (ep != null
					&& QualifiedNameOptions.contains(64, options)) {
				builder.append(ep).append(
						(previousElement == null ? "" : "."));
				return;
			}
		}

		if (QualifiedNameOptions.contains(1, options)) {
			RfNamedElement parentScope = this.getEnclosingScope();
			if (parentScope != null && !(parentScope instanceof RfProject)) {
				parentScope.getQualifiedName(builder, resolver,
							location, options, this);
			}
		}

		builder.append(getName())
				.append((previousElement==null?"":"."));	

		// if not the first entity then add "."
	}

	@Override
	public IRfInstanceElement xGetInstance() {
		// Each call builds a new instance named and typed after this block, with the block
		// attached as its transient associated type so type resolution leads back here.
		RfInstance vi = RfInstance.create(getName(), false, new DataType(getName()), 0, null, null);
		vi.internalSetTransientAssociatedType(this);
		return vi;
	}

	@Override
	public HidOperator xGetEventControlEq() {
		// A cached operator for this block is returned at once; only the first call builds one.
		HidOperator expr = XGlobalCache.INSTANCE.getCBEventControl(this);
		if(expr != null)
			return expr;
		
		// Only the first operator found for the clocking-event qualifiers is used; with none found
		// the result is null and nothing is cached.
		List<? extends IHidOperator> infos = this.getHidOperators(RfAssertExpect.CLOCKING_EVENT_QUALIFIERS,true,true);
		if(infos == null || infos.isEmpty()) 
			return null;
		
		IHidOperator ccm = infos.get(0);
		if(ccm == null)
			return null;
		
		// The new operator copies the left-hand value, type, kind, text and occurrence of that
		// first operator, takes an empty argument list and is marked with the event-control
		// qualifier.
		RfHidOperator info = STransformer.makeStandInOperator(ccm.getLHValue(), Collections.emptyList(), ccm.getOperatorType(), ccm.getOperatorKind(),
				ccm.getOperatorText(), ccm.getOccurrence(), HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER);
		
		XGlobalCache.INSTANCE.cacheCBEventControl(this, info);
		
		return info;
	}
}
