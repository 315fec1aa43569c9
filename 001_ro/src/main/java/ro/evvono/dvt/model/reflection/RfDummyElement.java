/*
 * Stands in for a named element that is known only by its name. The name accessors return the name
 * given to the constructor, lower-cased in one case, and getComment returns an empty string. Every
 * other query returns null, false or 0, and the two collecting methods leave their result
 * collection unchanged. Any member, scope, declaration, image or signature lookup through this
 * element therefore yields nothing, and callers must handle the null results.
 */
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

public class RfDummyElement implements IRfNamedElement {

	/**
	 * Set once by the constructor and may be null. getName and getNameForNoDuplicateList both
	 * return it unchanged.
	 */
	private String name;

	/**
	 * Accepts any name, including null; nothing is checked here.
	 */
	public RfDummyElement(String name) {
		this.name = name;
	}

	/**
	 * Returns null whatever flags are passed, so a name lookup through this element never finds a
	 * member.
	 */
	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classesToIgnore,
			IRfNamedElement callerMember, boolean firstCallFromVisitor, boolean parserPositionMatters,
			boolean isThisIterator, boolean ignoreRsoScopeOfPackage, boolean allowEnclosingScopeRecursiveCall) {
		return null;
	}

	/**
	 * With no enclosing scope, a walk up the scopes stops at this element, such as the loop in the
	 * RfElementPath constructor.
	 */
	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String string, IHid hid, ParserPath parserPath,
			IRfNamedElement firstCallFromVisitor, IRfNamedElement arg4, boolean arg5, boolean arg6, boolean arg7) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath,
			IRfNamedElement callerMember, Set<IRfNamedElement> includesCache, List<String> searchPath,
			boolean parserPositionMatters, boolean isThisIterator, boolean allowEnclosingScopeRecursiveCall) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean unroll) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean arg1, boolean arg2) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject arg0, IHidVisitor<?> arg1) {
		return false;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String amodule, int aline) {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> aclass) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> astoppers) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String name, int line) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String aname, int aline) {
		return null;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long bindKind) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		// Guards null so that a null name yields null rather than throwing. For example, "Clk"
		// gives "clk". toLowerCase without a locale uses the default locale.
		return name != null ? name.toLowerCase() : null;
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
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean includeInherited,
			boolean includeUseImportedMembers) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classesToIgnore, String name,
			IRfNamedElement callerMember) {
		return null;
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classesToIgnore,
			IRfNamedElement callerMember, Set<IRfNamedElement> includesCache, List<String> searchPath,
			boolean parserPositionMatters, boolean isThisIterator, boolean ignoreRsoScopeOfPackage,
			boolean allowEnclosingScopeRecursiveCall) {
		return null;
	}

	/**
	 * Leaves result unchanged and never throws, although MaxSizeReachedException is declared.
	 */
	@SuppressWarnings("checkstyle:HiddenField")
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> classToSearch, String name,
			List<String> searchPath, int versionCount, boolean parserPositionMatters, AccessModifier accessReason,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {

	}

	/**
	 * Adds no candidates to result for any prefix, line or filter.
	 */
	@Override
	public void getElementsWithPrefix(final Collection<IRfNamedElement> result, final String prefix, final int line,
			final int afterChar, final boolean lastElement, final AccessModifier accessModifier,
			IRfElementFilter elementFilter) {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public String getKindName() {
		return null;
	}

	/**
	 * Returns "" rather than null, unlike getKindName, so callers can append it as text without a
	 * null check.
	 */
	@Override
	public String getComment() {
		return "";
	}

	@Override
	public String getNameForDiagram() {
		return null;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	/**
	 * RfElementPath.Segment takes its name from this method and its class from getCustomClass, so
	 * a segment built from this element has both a null name and a null class.
	 */
	@Override
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean parserPositionMatters, boolean isThisIterator,
			boolean allowEnclosingScopeRecursiveCall, boolean ignoreRsoScopeOfPackage, IRfNamedElement firstCallFromVisitor,
			Set<Class<? extends IRfNamedElement>> set, IRfNamedElement arg7, ParserPath parserPath, int line) {
		return null;
	}

	/**
	 * Returns false for every argument, even this same instance.
	 */
	@Override
	public boolean checkEquals(Object obj) {
		return false;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement arg0, ElementPath arg1, Hid arg2, boolean arg3) {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String argClassifiedName) {
		return null;
	}

	/**
	 * RfElementPath.toNamedElement keeps a cached element while hasNoDefs(false) is false. A
	 * cached instance of this class would therefore be returned again without being looked up
	 * anew.
	 */
	@Override
	public boolean hasNoDefs(boolean arg0) {
		return false;
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		return null;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	
	private String elementName;
}
