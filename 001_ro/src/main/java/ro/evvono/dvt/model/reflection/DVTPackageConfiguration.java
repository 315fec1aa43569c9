/*
 * Models a configuration tied to one package element, with a name and an enclosing library
 * supplied at construction. The constructor stores the three values and then calls init, which is
 * empty here. Name queries and enclosing-scope queries answer from the stored fields, and the
 * project is read through the enclosing library. Design tops, the signature and the default
 * library list are null, and each member lookup, prefix search, hid query and declaration query is
 * a stub returning null, false or nothing, so callers must tolerate null.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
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

public class DVTPackageConfiguration implements Serializable, IRfConfiguration {
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getName and reused for the no-duplicate and diagram names, but not for the
	 * signature; it may be null, which getLowerCaseName handles.
	 */
	private String name;
	
	/**
	 * Read only by getPackage; no lookup or scope query here uses it.
	 */
	private IRfPackageElement pkg;
	
	@SuppressWarnings("unused")
	private IRfLibraryElement enclosingLibrary;
	
	/**
	 * Fields are assigned before init runs, so an init override can read them; no argument is
	 * checked for null, and a null library first fails in getRfProject.
	 */
	public DVTPackageConfiguration( String _name, IRfLibraryElement _enclosingLibrary, IRfPackageElement _pkg ) {
		name = _name;
		pkg = _pkg;
		enclosingLibrary = _enclosingLibrary;
		init();
	};
	
	public void init() {
		
	}
	
	public IRfPackageElement getPackage() {
		return pkg;
	}
	
	/**
	 * Always null rather than an empty list, and getFirstDesignTop is null too, so design-top
	 * queries yield nothing for this configuration.
	 */
	public List<IRfDesignElement> getDesignTops() {
		return null;
	}
	
	public IRfDesignElement getFirstDesignTop() {
		return null;
	}
	
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}
	
	public boolean checkEquals(Object other) {
		return false;
	}
	
	public String getComment() {
		return "";
	}
	
	public IRfScopeElement getEnclosingScope() {
		return enclosingLibrary;
	}

	/**
	 * Compares class objects by identity, so only null or IRfLibraryElement.class itself returns
	 * the library, while IRfScopeElement.class returns null; the cast to T is unchecked.
	 */
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		if( clazz == null || clazz == IRfLibraryElement.class ) {
			return (T) enclosingLibrary;
		}
		
		return null;
	}

	/**
	 * A null set means no filter; otherwise contains must find IRfLibraryElement.class exactly, as
	 * subtypes of it are not matched.
	 */
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		if( classes == null || classes.contains( IRfLibraryElement.class ) ) {
			return enclosingLibrary;
		}
		
		return null;
	}
	
	/**
	 * Returns null even though getName, getNameForNoDuplicateList and getNameForDiagram return the
	 * stored name, so callers that build text from the signature get nothing.
	 */
	public String getSignature() {
		return null;
	}

	/**
	 * Always false for every instance of this class.
	 */
	public boolean isDummyConfig() {
		return false;
	}

	public String getName() {
		return name;
	}
	
	public String getNameForNoDuplicateList() {
		return getName();
	}
	
	/**
	 * toLowerCase with no argument uses the default locale, so some letters can lower-case
	 * differently on different machines.
	 */
	public String getLowerCaseName() {
		return name != null ? name.toLowerCase() : null;
	}

	public boolean isEscaped() {
		return false;
	}

	public IRfDefElement getDeclaration() {
		return null;
	}

	public String getTooltipSignature(IRfScopeElement crtScope, ElementPath path, Hid h, boolean canBeGeneric) {
		return null;
	}

	public Image getImage() {
		return null;
	}

	public boolean isPredefined() {
		return false;
	}

	public Image testGetImage(String s) {
		return null;
	}

	/**
	 * Returns null rather than an empty collection; callers that iterate must check first.
	 */
	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	public IResource getFileAdapter() {
		return null;
	}

	public boolean hasNoDefs(boolean hug) {
		return false;
	}

	public int getLine() {
		return 0;
	}

	public List<? extends IRfInstanceElement> getBindInstances(long userID) {
		return null;
	}

	public List<Hid> getHids(HidQualifier[] excludeHids, boolean excludeExtensionHids) {
		return null;
	}

	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] includeOperators,boolean skipEnclosing, boolean searchSuperHidScope) {
		return null;
	}

	public boolean visitHidObject(IRfSingleLangProject prj, IHidVisitor<?> v) {
		return false;
	}

	public IHidHolder getHidHolder() {
		return null;
	}

	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath semPath, IRfNamedElement semCtx,
			IRfNamedElement lastCheked, boolean followAliases, boolean superOnly, boolean debugExe) {
		return null;
	}

	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath semPath, IRfNamedElement semCtx,
			Set<IRfNamedElement> set, List<String> list, boolean b1, boolean b2, boolean b3) {
		return null;
	}

	public String getNameForDiagram() {
		return getName();
	}

	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	/**
	 * Forwards to the enclosing library, so if the constructor received a null library this call
	 * throws NullPointerException.
	 */
	public IRfSingleLangProject getRfProject() {
		return enclosingLibrary.getRfProject();
	}

	public boolean isDirtyElement() {
		return false;
	}

	public Collection<? extends IRfNamedElement> getMembers(boolean withInheritance, boolean withLocal) {
		return null;
	}

	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement asker) {
		return null;
	}

	/**
	 * Adds nothing to coll and ignores the size limits, so completion searches get no entries
	 * here.
	 */
	public void getElementsWithPrefix(Collection<IRfNamedElement> coll, String prefix, int maxSize, int crtSize, boolean qualified, AccessModifier accessModifier, IRfElementFilter filter) {
		
	}

	public boolean hasLocalMembers() {
		return false;
	}

	public boolean hasReferenceToIdentifierName(String identifier) {
		return false;
	}

    public IRfNamedElement getVisibleMemberInScope(String name,
            Set<Class<? extends IRfNamedElement>> types, IRfNamedElement ctx,
            Set<IRfNamedElement> scopes, List<String> packages,
            boolean careAboutVisibility, boolean inheritance,
            boolean followAliases, boolean matchAllPackages) {
        return null;
    }

	/**
	 * Returns the runtime class, so a subclass instance reports that subclass; the cast is
	 * unchecked.
	 */
	public Class<? extends IRfNamedElement> getCustomClass() {
		return (Class<? extends IRfNamedElement>)getClass() ;
	}

	public IRfNamedElement getMember(String name,
			Set<Class<? extends IRfNamedElement>> types, IRfNamedElement ctx,
			boolean careAboutVisibility, boolean inheritance,
			boolean followAliases, boolean matchInDefine, boolean debug) {
		return null;
	}

	/**
	 * Adds nothing to coll and never throws MaxSizeReachedException, although the signature
	 * declares it.
	 */
	public <T extends IRfNamedElement> void getLocalMembers(
			Collection<T> coll, Class<T> klaz, String name,
			List<String> packages, int expectedSize, boolean careAboutVisibility,
			AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException {
		
	}
	public String getKindName() {
		return null;
	}
	public boolean isNonStandard() {
		return false;
	}
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String name,
			boolean followAlias, boolean checkExtends, boolean semanticGet,
			boolean careAboutVis, IRfNamedElement semCtx,
			Set<Class<? extends IRfNamedElement>> types,
			IRfNamedElement lastChecked, ParserPath path, int pathIndex) {
		return null;
	}

	/**
	 * This and every prefix search below return null, not an empty result, whatever prefix and
	 * expectedSize are.
	 */
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix,
			int expectedSize) {
		return null;
	}

	public IRfNamedElement getSignalWithPrefix(String prefix, int expectedSize) {
		return null;
	}

	public IRfInstanceElement getInstanceWithPrefix(String prefix,
			int expectedSize) {
		return null;
	}

	public List<? extends IRfPackageElement> getPackagesWithPrefix(
			String prefix, int expectedSize) {
		return null;
	}

	public IRfPackageElement getPackageWithPrefix(String prefix, int expectedSize) {
		return null;
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix,
			int expectedSize) {
		return null;
	}

	public IRfDesignElement getDesignWithPrefix(String prefix, int expectedSize) {
		return null;
	}

	public IRfConfiguration getConfigurationWithPrefix(String prefix,
			int expectedSize) {
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix,
			int expectedSize) {
		return null;
	}

	public IRfNamedElement getTypeWithPrefix(String prefix, int expectedSize) {
		return null;
	}

	/**
	 * Returns null rather than a list, so callers must check before iterating.
	 */
	public List<IRfLibraryElement> getDefaultLiblist() {
		return null;
	}
}
