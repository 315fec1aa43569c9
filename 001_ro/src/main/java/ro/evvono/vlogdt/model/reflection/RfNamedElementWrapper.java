/*
 * Wraps a member that is seen through a specialized or computed enclosing scope, so that its chain
 * of enclosing scopes leads to that scope while nearly every query is passed to the wrapped
 * element. wrap returns the member itself when its scope is already the target, when that scope is
 * a list type or struct, or when the target has no generic or original form; otherwise it builds a
 * wrapper. The constructor rewrites the scope chain, wrapping each ancestor with the same pair of
 * scopes until it meets the uncomputed scope, which it replaces with the specialized one. unwrap
 * removes one layer. Equality and hashing combine the wrapped element's identity with the
 * specialized scope.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Wrapper for named elements which are dependent on specialization (param types) of the enclosing scope.
 * 
 * The overridden methods redirect to the underlying original element.
 * 
 *
 */
public class RfNamedElementWrapper extends RfNamedElement {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The original element; every delegating method below forwards to it.
	 */
	private final RfNamedElement namedElement;
	
	/**
	 * The specialized or computed scope that replaces the uncomputed scope wherever it appears in
	 * the wrapped chain.
	 */
	private final RfNamedElement computedOrSpecializedTypeEnclosingScope;
	
	/**
	 * This flag and hashCode cache the hash: hashCode() computes it once, and equals uses it only
	 * when both sides already have it cached.
	 */
	protected boolean hasCachedHashCode;
	protected int hashCode;

	
	/**
	 * Return the generic or uncomputed (aka 'mirrored') version of a scope. <br/>
	 * 
	 * @param srcScope source scope
	 * @return -- corresponding generic or uncomputed version
	 */
	@SuppressWarnings("unchecked")
	public static final <T extends IRfScopeElement> T getGenericOrUncomputedScope(T srcScope) {
		// A specialized type maps to its generic element, and a computed struct or covergroup maps
		// to its original. Any other scope comes back unchanged, which wrap reads as "no wrapping
		// needed".
		if (srcScope instanceof IRfSpecializedType) {
			return (T) ((IRfSpecializedType)srcScope).getGenericElement();
		} else if (srcScope instanceof RfComputedStruct) {
			return (T) ((RfComputedStruct)srcScope).getOriginal();
		} else if (srcScope instanceof RfComputedCovergroup) {
			return (T) ((RfComputedCovergroup)srcScope).getOriginal();
		}
		
		return srcScope;
	}
	
	public static final RfNamedElement wrap(IRfInnerConstantsHolder scope, RfNamedElement member) {
		return wrap((RfNamedElement)scope, member);
	}
	
	public static final IRfNamedElement wrap(IRfNamedElement member, IRfNamedElement scope) {
		// A member or scope that is not an RfNamedElement is returned unchanged, so callers can
		// pass any named element.
		if (!(member instanceof RfNamedElement)) {
			// no need to wrap
			return member;
		}
		
		if (!(scope instanceof RfNamedElement)) {
			// no need to wrap
			return member;
		}
		
		return wrap((RfNamedElement)member, (RfNamedElement)scope);
	}
	
	/**
	 * Encapsulate a given element to provide the previous scope <b>on-the-fly</b>
	 * 
	 * @param member
	 *            -- member to be encapsulated
	 * @param scope
	 *            -- the initial scope
	 * @return
	 *            <ul>
	 *            <li> the element wrapped </li>
	 *            <li> the element itself (if no need of wrapping) </li>
	 *            </ul>
	 * 
	 */
	public static final RfNamedElement wrap(RfNamedElement member, RfNamedElement scope) {
		// The scopes are compared by identity, so an equal but distinct scope object still goes on
		// to the checks below.
		if (member.getEnclosingScope() == scope) {
			// the scope is identical, no need to wrap something with something identical
			return member;
		}
		
		
		// prevent wrapping for list types and for structs
		if (member.getEnclosingScope() instanceof RfListType || member.getEnclosingScope() instanceof RfStruct)  {
			return member;
		}
				
		RfNamedElement uncomputedScope = getGenericOrUncomputedScope(scope);
		
		// For example, if scope is a specialized type S with generic G, uncomputedScope is G,
		// which differs from S, so a wrapper is built; a plain non-specialized scope maps to
		// itself and no wrapper is built.
		if (uncomputedScope == scope) {
			// we are dealing with 'uncomputed' elements
			return member;
		}
		
		// wrap the member
		return new RfNamedElementWrapper(member, scope, uncomputedScope);
	}
	
	/**
	 * Remove the wrapping for this previous method (wrap), if any
	 * 
	 * @param member
	 *            -- member to be un-wrapped
	 * @return the un-wrapped element
	 * @see #wrap(RfNamedElement, RfNamedElement)
	 */
	public static final IRfNamedElement unwrap(IRfNamedElement member) {
		// Only one layer is removed; any other element is returned as is.
		if (member instanceof RfNamedElementWrapper) {
			return ((RfNamedElementWrapper)member).getNamedElement();
		}

		return member;
	}
	
	protected RfNamedElementWrapper(RfNamedElement member, RfNamedElement specializedTypeEnclosingScope, RfNamedElement uncomputedScope) {
		// The name and escaped flag are taken from the member at construction.
		super(member.getName(), member.isEscaped());
		this.computedOrSpecializedTypeEnclosingScope = specializedTypeEnclosingScope;
		
		this.namedElement = member;
		
		// wrap previous scopes by using the same scope (parameterization)
		RfNamedElement scope = namedElement.getEnclosingScope();
		if (scope != null) {
			if (scope == uncomputedScope) {
				scope = specializedTypeEnclosingScope;
			} else {
				scope = new RfNamedElementWrapper(scope, specializedTypeEnclosingScope, uncomputedScope);
			}
			setEnclosingScope(scope);
		}
	}
		
	/**
	 * Get the underlying element
	 * 
	 * @return the wrapped element
	 */
	@Override
	public RfNamedElement getNamedElement() {
		return this.namedElement;
	}
	
	public IRfNamedElement getSpecializedEnclosingScope() {
		return this.computedOrSpecializedTypeEnclosingScope;
	}

	public ElementPath getHierarchyPath() {
		// Only type elements carry a hierarchy path; for any other wrapped element the result is
		// null.
		if (namedElement instanceof IRfTypeElement) {
			return ((IRfTypeElement) namedElement).getHierarchyPath();
		}
		
		return null;
	}

	@Override
	public String getName() {
		return this.namedElement.getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type) {
		IRfScopeElement elem = this;
		
		do {
			// Every element visited in the loop is a wrapper (this, then wrapped ancestors). The
			// test matches the wrapped element's exact runtime class, not subclasses, but returns
			// the wrapper, so the caller keeps the specialized scope chain.
			if (((RfNamedElementWrapper)elem).namedElement.getClass() == type) {
				return (T) elem;
			} else {
				elem = elem.getEnclosingScope();
				
				if (elem == null) {
					return null;
				} else if (!(elem instanceof RfNamedElementWrapper)) {
					// At the first ancestor that is not a wrapper, the rest of the search is
					// handed to that ancestor's own getEnclosingScope.
					return elem.getEnclosingScope(type);
				}
			}
			
		} while (true);
	}

	@Override
	public RfNamedElement getEnclosingScope(Set<?> set) {
		// A null or empty set returns null at once, before any scope is examined.
		if (set==null || set.isEmpty())	{
			return null;
		}
		
		RfNamedElement elem = this;
		
		do {
			// As in the class-based overload, the test is whether the set contains the wrapped
			// element's exact class, and the wrapper, not the wrapped element, is returned.
			if (set.contains(((RfNamedElementWrapper)elem).namedElement.getClass())) {
				return elem;
			} else {
				elem = elem.getEnclosingScope();
				
				if (elem == null) {
					return null;
				} else if (!(elem instanceof RfNamedElementWrapper)) {
					return elem.getEnclosingScope(set);
				}
			}
			
		} while (true);
	}

	@Override
	public IELParamValue getLocalElabConstantValue(String name) {
		return this.namedElement.getLocalElabConstantValue(name);
	}

	@Override
	public Map<String, IELParamValue> getLocalElabConstantValues() {
		return this.namedElement.getLocalElabConstantValues();
	}

	@Override
	public IELParamValue getElabConstantValue(String name) {
		return this.namedElement.getElabConstantValue(name);
	}

	@Override
	public List<RfField> getPortListParameters() {
		return this.namedElement.getPortListParameters();
	}

	@Override
	public List<RfField> getLocalElabConstants() {
		return this.namedElement.getLocalElabConstants();
	}

	@Override
	public String getNameForNoDuplicateList() {
		return this.namedElement.getNameForNoDuplicateList();
	}

	@Override
	public String getLowerCaseName() {
		return this.namedElement.getLowerCaseName();
	}

	@Override
	public RfDefElement getDeclaration() {
		return this.namedElement.getDeclaration();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath inPath, Hid ref, boolean uniqueName) {
		return this.namedElement.getTooltipSignature(scope, inPath, ref, uniqueName);
	}

	@Override
	public String getSignature(RfTypesResolver rconf) {
		return null;
	}

	@Override
	public String getComment() {
		return this.namedElement.getComment();
	}

	@Override
	public Image getImage() {
		return this.namedElement.getImage();
	}

	@Override
	public boolean checkEquals(Object other) {
		return this.namedElement.checkEquals(other);
	}

	@Override
	public boolean isPredefined() {
		return this.namedElement.isPredefined();
	}

	@Override
	public Image testGetImage(String what) {
		return this.namedElement.testGetImage(what);
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return this.namedElement.getDeclarations();
	}

	@Override
	public IResource getFileAdapter() {
		return this.namedElement.getFileAdapter();
	}

	@Override
	public boolean hasNoDefs(boolean checkFwds) {
		return this.namedElement.hasNoDefs(checkFwds);
	}

	@Override
	public int getLine() {
		return this.namedElement.getLine();
	}

	@Override
	public RfLibrary getEnclosingLibrary() {
		return this.namedElement.getEnclosingLibrary();
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long library) {
		return this.namedElement.getBindInstances(library);
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean importedOnly) {
		return this.namedElement.getHids(qualifiers, importedOnly);
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean consideredInherited, boolean importedOnly) {
		return this.namedElement.getHidOperators(qualifiers, consideredInherited, importedOnly);
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		return this.namedElement.visitHidObject(project, visitor);
	}

	@Override
	protected RfHidHolder internalGetHidHolder() {
		// This returns the wrapped element's public getHidHolder result as this wrapper's internal
		// holder.
		return namedElement.getHidHolder();
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String otherName, IHid elem, ParserPath pp, IRfNamedElement emptyList, Set<IRfNamedElement> localMember, List<String> parentPull, boolean fastCheck, boolean putAllMisses, boolean inAggregatedScope) {
		return this.namedElement.semanticGetLocalMember(otherName, elem, pp, emptyList, localMember, parentPull, fastCheck, putAllMisses, inAggregatedScope);
	}

	@Override
	public String getNameForDiagram() {
		return this.namedElement.getNameForDiagram();
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return this.namedElement.getLibPkgScope();
	}

	@Override
	public boolean isDirtyElement() {
		return this.namedElement.isDirtyElement();
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean inOwnerScope, boolean isMethodsCheck) {
		return this.namedElement.getMembers(inOwnerScope, isMethodsCheck);
	}

	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> acceptedKinds, String str, IRfNamedElement scope) {
		return this.namedElement.getLocalMember(acceptedKinds, str, scope);
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> collection, String prefix, int offset, int acceptedKinds, boolean scope, AccessModifier accessModifier,	IRfElementFilter iRfElementFilter) {
		this.namedElement.getElementsWithPrefix(collection, prefix, offset, acceptedKinds, scope, accessModifier, iRfElementFilter);
	}

	@Override
	public boolean hasLocalMembers() {
		return this.namedElement.hasLocalMembers();
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String str, Set<Class<? extends IRfNamedElement>> acceptedKinds, IRfNamedElement scope, Set<IRfNamedElement> forbidden, List<String> visitedRefs, boolean isExactMatch, boolean putAllMisses, boolean checkAccess, boolean includeSuperClasses) {
		return this.namedElement.getVisibleMemberInScope(str, acceptedKinds, scope, forbidden, visitedRefs, isExactMatch, putAllMisses, checkAccess, includeSuperClasses);
	}

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return this.namedElement.getCustomClass();
	}

	@Override
	public IRfNamedElement getMember(String str, Set<Class<? extends IRfNamedElement>> acceptedKinds, IRfNamedElement scope,	boolean isExactMatch, boolean putAllMisses, boolean checkAccess, boolean enforceCheck, boolean privateCheck) {
		return this.namedElement.getMember(str, acceptedKinds, scope, isExactMatch, putAllMisses, checkAccess, enforceCheck, privateCheck);
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> collection, Class<T> kind, String constraint, List<String> visitedRefs, int limit, boolean isExactMatch, AccessModifier accessModifier, IRfElementFilter iRfElementFilter) throws MaxSizeReachedException {
		this.namedElement.getLocalMembers(collection, kind, constraint, visitedRefs, limit, isExactMatch, accessModifier, iRfElementFilter);
	}

	@Override
	public void addReferenceToIdentifierName(String name) {
		this.namedElement.addReferenceToIdentifierName(name);
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return this.namedElement.hasReferenceToIdentifierName(name);
	}

	@Override
	public String getKindName() {
		return this.namedElement.getKindName();
	}

	@Override
	public boolean isNonStandard() {
		return this.namedElement.isNonStandard();
	}

	@Override
	public String elementPathName() {
		// This is answered by the wrapped element's full name label, not by its own
		// elementPathName.
		return this.namedElement.getFullNameLabel();
	}

	@Override
	public IRfNamedElement elementPathMember(String str, boolean isExactMatch, boolean putAllMisses, boolean checkAccess, boolean includeSuperClasses, IRfNamedElement scope, Set<Class<? extends IRfNamedElement>> acceptedKinds, IRfNamedElement emptyList, ParserPath pp, int index) {
		return this.namedElement.elementPathMember(str, isExactMatch, putAllMisses, checkAccess, includeSuperClasses, scope, acceptedKinds, emptyList, pp, index);
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int limit) {
		return this.namedElement.getSignalsWithPrefix(prefix, limit);
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int limit) {
		return this.namedElement.getSignalWithPrefix(prefix, limit);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int limit) {
		return this.namedElement.getInstanceWithPrefix(prefix, limit);
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int limit) {
		return this.namedElement.getPackagesWithPrefix(prefix, limit);
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int limit) {
		return this.namedElement.getPackageWithPrefix(prefix, limit);
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int limit) {
		return this.namedElement.getDesignsWithPrefix(prefix, limit);
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int limit) {
		return this.namedElement.getDesignWithPrefix(prefix, limit);
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int limit) {
		return this.namedElement.getConfigurationWithPrefix(prefix, limit);
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int limit) {
		return this.namedElement.getTypesWithPrefix(prefix, limit);
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int limit) {
		return this.namedElement.getTypeWithPrefix(prefix, limit);
	}

	@Override
	public RfProject getRfProject() {
		return this.namedElement.getRfProject();
	}

	@Override
	public String getQualifiedName(IRfScopeElement scope, ElementPath destination, int flags) {
		return this.namedElement.getQualifiedName(scope, destination, flags);
	}
	
	
	@Override
    public boolean equals(Object obj) {
		// Only another wrapper can be equal, so a wrapper and the raw element it wraps are never
		// equal under this method.
		if (!(obj instanceof RfNamedElementWrapper)) {
			return false;
		} 
		
		RfNamedElementWrapper emw = (RfNamedElementWrapper)obj;
		
		// When both sides have cached hashes, a mismatch proves inequality without comparing the
		// fields.
		if (hasCachedHashCode & emw.hasCachedHashCode) {
			if (hashCode != emw.hashCode) {
				// can't be equal as the hash values differ
				return false;
			}
		}
		
		// The specialized scope must implement IRfTypeElement, or the cast throws. Wrapped
		// elements must be identical; scopes are compared by identity when the scope is complete,
		// and by equals otherwise.
		return this.namedElement==emw.namedElement &&
				(((IRfTypeElement)(this.computedOrSpecializedTypeEnclosingScope)).isComplete() ? this.computedOrSpecializedTypeEnclosingScope==emw.computedOrSpecializedTypeEnclosingScope : this.computedOrSpecializedTypeEnclosingScope.equals(emw.computedOrSpecializedTypeEnclosingScope));
	}	
    
	@Override
	public int hashCode() {
		if (hasCachedHashCode) {
			return hashCode;
		}
		
		hasCachedHashCode = true;
		// For example, an element identity hash of 10 and a complete scope with identity hash 7
		// give 31 * 10 + 7 = 317; an incomplete scope contributes its own hashCode. The result is
		// cached after the first call.
		hashCode = 31 * System.identityHashCode(this.namedElement) + (((IRfTypeElement)(this.computedOrSpecializedTypeEnclosingScope)).isComplete() ? System.identityHashCode(this.computedOrSpecializedTypeEnclosingScope) : this.computedOrSpecializedTypeEnclosingScope.hashCode());
		
		return hashCode;
	}
	
	@Override
	public String toString() {
		// The wrapper prints exactly like the element it wraps.
		return this.namedElement.toString();
	}
}
