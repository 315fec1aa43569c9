/*
 * Models a configuration element built only from a name, an enclosing library and a list of
 * top-level design elements. The constructor stores all three and then calls init, so subclasses
 * can hook their setup into construction. Name queries and enclosing-scope queries answer from the
 * stored fields, and the design list is handed out as held. Each member lookup, prefix search, hid
 * query and declaration query is a fixed stub that returns null, false or nothing, so callers that
 * reach them must tolerate null results.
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

public abstract class DVTImplicitConfiguration implements Serializable, IRfConfiguration {
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getName and, through getName, used as the signature, the no-duplicate name and
	 * the diagram name; it may be null, which getLowerCaseName tolerates.
	 */
	private String name;
	
	/**
	 * Stored by reference exactly as passed in, never copied, so later changes a caller makes to
	 * the list show through getDesignTops and getFirstDesignTop; it may be null.
	 */
	private List<IRfDesignElement> designs;
	
	@SuppressWarnings("unused")
	private IRfLibraryElement enclosingLibrary;
	
	/**
	 * The fields are assigned before init runs, so an init override can read name, designs and
	 * enclosingLibrary, but fields declared in a subclass still hold their defaults at that point
	 * because the subclass initializers have not run yet.
	 */
	protected DVTImplicitConfiguration( String _name, IRfLibraryElement _enclosingLibrary, List<IRfDesignElement> _designs ) {
		name = _name;
		designs = _designs;
		enclosingLibrary = _enclosingLibrary;
		init();
	};
	
	/**
	 * Empty hook that the constructor calls once; an override runs during construction.
	 */
	public void init() {
		
	}
	
	/**
	 * Returns the same list reference the constructor received, possibly null.
	 */
	public List<IRfDesignElement> getDesignTops() {
		return designs;
	}
	
	/**
	 * A null list and an empty list both give null, so the result does not tell them apart; for a
	 * list [A, B] it returns A.
	 */
	public IRfDesignElement getFirstDesignTop() {
		if( designs == null || designs.isEmpty() )
			return null;
		
		return designs.get( 0 );
	}
	
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}
	
	/**
	 * Always false, even when other is this same object.
	 */
	public boolean checkEquals(Object other) {
		return false;
	}
	
	/**
	 * Returns an empty string rather than null, so callers can use the result without a null
	 * check.
	 */
	public String getComment() {
		return "";
	}
	
	public IRfScopeElement getEnclosingScope() {
		return enclosingLibrary;
	}

	/**
	 * Compares class objects by identity, so only null or exactly IRfLibraryElement.class returns
	 * the library, while a supertype such as IRfScopeElement.class returns null; the cast to T is
	 * unchecked.
	 */
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		if( clazz == null || clazz == IRfLibraryElement.class ) {
			return (T) enclosingLibrary;
		}
		
		return null;
	}

	/**
	 * A null set acts as no filter and returns the library; otherwise the set must contain
	 * IRfLibraryElement.class itself, since contains uses equals on class objects and does not
	 * consider subtypes.
	 */
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		if( classes == null || classes.contains( IRfLibraryElement.class ) ) {
			return enclosingLibrary;
		}
		
		return null;
	}
	
	/**
	 * Delegates to getName, so an override of getName also changes the signature, the no-duplicate
	 * name and the diagram name.
	 */
	public String getSignature() {
		return getName();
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
	 * Returns null rather than an empty collection; callers that iterate the result must check for
	 * null first.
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

	/**
	 * Always 0 for every instance.
	 */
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
	 * Adds nothing to coll and ignores maxSize and crtSize, so completion searches get no entries
	 * from this element.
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
	 * Returns the runtime class, so an instance of a subclass reports that subclass; the cast is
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
	 * This and every prefix search below return null, not an empty list, whatever prefix and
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
}
