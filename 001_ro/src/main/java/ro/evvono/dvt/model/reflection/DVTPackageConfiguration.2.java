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

/**
 * This class represents a specific configuration object for library packages.
 *
 */
public class DVTPackageConfiguration implements Serializable, IRfConfiguration {

	/**
	 * Kept at 1, so serialized forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The one package this configuration stands for; design tops are not kept.
	 */
	private IRfPackageElement pkg;
	private IRfLibraryElement enclosingLibrary;

	/**
	 * Constructor
	 * @param name
	 * @param enclosingLbrary
	 * @param pkg
	 */
	public DVTPackageConfiguration(String name, IRfLibraryElement enclosingLbrary, IRfPackageElement pkg) {
		this.name = name;
		this.pkg = pkg;
		this.enclosingLibrary = enclosingLbrary;
		// Runs from the constructor, so an override cannot rely on subclass fields being set.
		init();
	}	
	
	/** Post constructor helper
	 */
	public void init() {
	}
	
	/* ***********************
	 * IRfConfiguration interface
	 */
	public IRfPackageElement getPackage() {
		// May be null when constructed with a null package.
		return this.pkg;
	}
	
	@Override
	public List<IRfDesignElement> getDesignTops() {
		// Null, not an empty list: a package configuration has no design tops, so callers must
		// check for null.
		return null;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		// Null for the same reason, as there are no design tops.
		return null;
	}
	
	/* ***********************
	 * IRfElement interface
	 */
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		// The library is the only scope known here.
		return enclosingLibrary;
	}
	@Override
	public IRfSingleLangProject getRfProject() {
		// Unlike the other configurations, this asks the library, so it throws a
		// NullPointerException if the library was null.
		return enclosingLibrary.getRfProject();
	}

	@Override
	public List<IRfLibraryElement> getDefaultLiblist() {
		return null;
	}	
	
	/**
	 * Skip scope that is not needed
	 * Return lib if LibraryElement else null!!
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {		
		// A null class means any scope and yields the library; any other class, subtypes of
		// IRfLibraryElement included, gives null.
		if (clazz != null && clazz != IRfLibraryElement.class) {
			return null;
		}
		// The unchecked cast holds because clazz is null or IRfLibraryElement here.
		return (T) enclosingLibrary;
	}

	/**
	 * Skip scope that is not needed
	 * Return lib if LibraryElement else null!!
	 * @param classes
	 */
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		// A null set accepts any scope; otherwise IRfLibraryElement.class itself must be in the
		// set.
		if (classes != null && !classes.contains(IRfLibraryElement.class)) {
			return null;
		}
		return enclosingLibrary;
	}

	/* ***********************
	 * IRfDefElement interface
	 */
	@Override public String getSignature() { return null; }

	/* ***********************
	 * IRfNamedElement interface
	 */
	@Override public boolean isDummyConfig() { return false; }
	@Override public String getName() { return this.name; }
	@Override public String getNameForNoDuplicateList() { return getName(); }
	/**
	 * Lowercases with the default locale; a null name gives null.
	 */
	@Override public String getLowerCaseName() { return (name == null) ? null : name.toLowerCase(); }
	@Override public boolean isEscaped() { return false; }
	@Override public IRfDefElement getDeclaration() { return null; }
	@Override public String getTooltipSignature(IRfScopeElement lookupScope, ElementPath elementPath, Hid hid, boolean fullSignature) { return null; }

	/* ***********************
	 * IGuiElement interface
	 */
	@Override public String getComment() { return ""; }
	@Override public Image getImage() { return null; }
	
	/* ***********************
	 * IRfAdaptable interface
	 */
	@Override public boolean checkEquals(Object obj) { return false; }//TODO: check this...

	/** Determines if an elements indicates a predefined type or not.
	 * @return true if the element does<br>
	 *         false otherwise
	 */
	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String fileName) {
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

	@Override
	public boolean hasNoDefs(boolean allowCoverageDefs) {
		// False keeps this element from being reported as lacking definitions.
		return false;
	}

	@Override
	public int getLine() {
		// Zero, as no source position is held.
		return 0;
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long id) {
		return null;
	}

	/* ************************
	 * IHidHolder methods
	 */
	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean with_all)
	{
		// Null rather than an empty list; callers must check before iterating.
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean includeParents, boolean mustImplementInterface)
	{
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor)
	{
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid accessFrom, ParserPath path, IRfNamedElement curElmt, IRfNamedElement dummy, boolean checkAccess, boolean checkVisibility, boolean skipUnvisited) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid accessFrom, ParserPath path, IRfNamedElement curElmt, Set<IRfNamedElement> visited, List<String> explicitDep, boolean checkAccess, boolean checkVisibility, boolean skipUnvisited) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		return getName();
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		// Never reported dirty.
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean addNested, boolean onlyVisible) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> skipClasses, String name, IRfNamedElement curElmt) {
		return null;
	}

	@Override
	public void getElementsWithPrefix (Collection<IRfNamedElement> result, String prefix, int startPosition, int endPosition, boolean checkLocalElements, AccessModifier accessModifierForDeclarations, IRfElementFilter filter)
	{
		
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> skipClasses, IRfNamedElement excludeScope, Set<IRfNamedElement> visited, List<String> explicitDep, boolean checkAccess, boolean checkVisibility, boolean interf, boolean checkStatic) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IRfNamedElement> getCustomClass()
	{
		// The runtime class, so subclasses report themselves.
		return (Class<? extends IRfNamedElement>) this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> skipClasses, IRfNamedElement excludeScope, boolean skipInherited, boolean checkVisibility, boolean checkImport, boolean checkAccess, boolean skipUnvisited) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> resultClass,
			String prefix, List<String> explicit, int endPosition,
			boolean checkElmtVisibility, AccessModifier accessModifierForDeclarations, IRfElementFilter filter)
					throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String nameValue) {
		return false;
	}

	@Override
	public String getKindName() {
		return null;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean checkStatic, boolean includeInherited,
			boolean skipPackageAndGlobal, boolean stopAtConfig, IRfNamedElement fromScope, Set<Class<? extends IRfNamedElement>> skipClasses,
			IRfNamedElement dummy, ParserPath explicitDep, int startPosition) {
		return null;
	}

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix (String autoCompletionPrefix, int startPosition) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix (String declsString, int beforePathPosition) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix (String declsString, int beforePathPosition)
    {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix (String prefix, int startPosition) {
        // Null even though a package is held: the package is not offered to prefix queries.
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix (String declsString, int beforePathPosition) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix (String prefix, int startPosition) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix (String declsString, int beforePathPosition) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix (String name, int declsStartPos)
    {
        return null;
    }    
    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix (String prefix, int startPosition) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix (String declsString, int beforePathPosition) {
        return null;
    }
}
