package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * A named element that carries only a name: every other query answers with null, false, 0, an
 * empty comment or does nothing, so callers must null-check results such as scopes, declarations
 * and member lists before using them.
 */
public class RfDummyElement implements IRfNamedElement {
	
	private String elementName;
	
	/**
	 * The name may be null; getName and getNameForNoDuplicateList then return null and
	 * getLowerCaseName guards against it.
	 */
	public RfDummyElement(String elementName) {
		this.elementName = elementName;
	}
	
	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}
	
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> elementKinds) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix,
			int prefixOffset) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int prefixOffset) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix,
			int prefixOffset) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(
			String prefix, int prefixOffset) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int prefixOffset) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix,
			int prefixOffset) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int prefixOffset) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix,
			int prefixOffset) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix,
			int prefixOffset) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int prefixOffset) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public String getName() {
		return elementName;
	}

	/**
	 * Returns the bare name, so two instances with the same name give the same key and can
	 * collapse into one entry in a list keyed on this value.
	 */
	@Override
	public String getNameForNoDuplicateList() {
		return elementName;
	}

	@Override
	public String getLowerCaseName() {
		// Lowercases with the default locale, so the result can differ between locales for some
		// letters.
		return elementName != null ? elementName.toLowerCase() : null;
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement rfScope, ElementPath epath,
			Hid hidType, boolean nonAccessibleInScope) {
		return null;
	}

	@Override
	public String getComment() {
		// An empty string rather than null, unlike most other answers here, so callers can append
		// it without a check.
		return "";
	}

	@Override
	public Image getImage() {
		return null;
	}

	/**
	 * Never equal to anything, not even to itself, by this check.
	 */
	@Override
	public boolean checkEquals(Object o) {
		return false;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String img) {
		return null;
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		return null;
	}

	/**
	 * Reports that definitions exist even though getDeclaration and getDeclarations return null.
	 */
	@Override
	public boolean hasNoDefs(boolean autoResolve) {
		return false;
	}

	/**
	 * Zero stands for no source line, since the element has no file.
	 */
	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long bindKind) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean includeShared) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(
			HidOperatorQualifier[] qualifiers, boolean excludeSuper,
			boolean includeShared) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project,
			IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String memberName, IHid hidType,
			ParserPath curPpath, IRfNamedElement originator,
			IRfNamedElement actContext, boolean ignoreHidContext,
			boolean isDerefCast, boolean logErrors) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String memberName,
			IHid hidType, ParserPath curPpath, IRfNamedElement originator,
			Set<IRfNamedElement> avoidDuplicates, List<String> excludeWhenSignaturePrefix, boolean ignoreHidContext,
			boolean isDerefCast, boolean logErrors) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(
			boolean ignorePathElementDeref, boolean ignoreHiddenByLocalScope) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(
			Set<Class<? extends IRfNamedElement>> kinds, String name,
			IRfNamedElement prefixScope) {
		return null;
	}

	/**
	 * Adds nothing, so the caller's result collection is left as it was.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result,
			String prefix, int resultMaxSize, int prefixOffset,
			boolean forceEscapedResults, AccessModifier prefixCase,
			IRfElementFilter filter) {
		
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String memberNameAny,
			Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope,
			Set<IRfNamedElement> avoidDuplicates, List<String> excludeWhenSignaturePrefix, boolean forceEscapedResults,
			boolean ignoreHidContext, boolean forMatchExpression, boolean isDerefCast) {
		return null;
	}

	@Override
	public 	Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}
	
	@Override
	public IRfNamedElement getMember(String memberNameAny, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope, boolean withInheritance, boolean withPrivate, 
									 boolean withProtectedInInlineConstraint, boolean fromCalledMethod, boolean isDerefCast) {
		return null;
	}
	
	/**
	 * Adds nothing and so never reaches the size limit or throws MaxSizeReachedException.
	 */
	@Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> localMemberKind,  
    		String prefix, List<String> excludeWhenSignaturePrefix, int resultMaxSize, boolean forceEscapedResults, AccessModifier prefixCase, IRfElementFilter filter) 
    				throws MaxSizeReachedException {
		
	}

	@Override
	public boolean hasReferenceToIdentifierName(String idName) {
		return false;
	}
	
	@Override
    public String getKindName() {
        return null;
    }

    @Override
    public boolean isNonStandard()
    {
        return false;
    }
    
    @Override
    public String elementPathName() {
        return null;
	}
    
    @Override
    public IRfNamedElement elementPathMember(String memberNameAny,
			 boolean prioritizeUVM, boolean forceEscapedNames, boolean allowGetPrevMatchOfSubtypes, boolean headIsSubtype,
			 IRfNamedElement epathScope, Set<Class<? extends IRfNamedElement>> kinds,  IRfNamedElement hidScope, ParserPath curPpath, int path_idx)
     {
        return null;
	   	
	}
	 
}
