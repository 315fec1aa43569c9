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
 * Configuration that carries only a name, its design tops and the enclosing library; every lookup,
 * member and prefix query answers null, false, zero or nothing.
 */
public class DVTErrorConfiguration implements Serializable, IRfConfiguration {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Kept as passed in, not copied, so later changes to the caller's list show through
	 * getDesignTops.
	 */
	private List<IRfDesignElement> designs;
	private IRfLibraryElement enclosingLibrary;

	/**
	 * Constructor
	 * @param name
	 * @param enclosingLbrary
	 * @param designs
	 */
	public DVTErrorConfiguration(String name, IRfLibraryElement enclosingLbrary, List<IRfDesignElement> designs) {
		this.name = name;
		this.designs = designs;
		this.enclosingLibrary = enclosingLbrary;
		// Called from the constructor, so an override runs before any subclass fields are set.
		init();
	}	
	
	/** Post constructor helper
	 */
	public void init() {
	}
	
	/* ***********************
	 * IRfConfiguration interface
	 */
	@Override
	public List<IRfDesignElement> getDesignTops() {
		// Returns the stored list itself, which may be null; callers that change it change this
		// configuration.
		return this.designs;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		// Null for both a null list and an empty one, so callers cannot tell the two apart here.
		return (designs!=null && !designs.isEmpty()) ? designs.get(0) : null;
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
		// The library is the only scope this configuration knows, so the scope chain goes straight
		// to it.
		return enclosingLibrary;
	}
	@Override
	public IRfSingleLangProject getRfProject() {
		// No project is kept here, unlike the package configuration, which asks its library.
		return null;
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
		// A null class means any scope, and the library is returned; any class other than
		// IRfLibraryElement itself, including its subtypes or supertypes, gives null.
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
		// A null set means any scope; otherwise the set must hold IRfLibraryElement.class exactly,
		// as subtypes in the set do not match.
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
	 * Uses the default locale of toLowerCase, so the result can differ between locales for some
	 * letters.
	 */
	@Override public String getLowerCaseName() { return (name == null) ? null : name.toLowerCase(); }
	@Override public boolean isEscaped() { return false; }
	@Override public IRfDefElement getDeclaration() { return null; }
	@Override public String getTooltipSignature(IRfScopeElement lookupScope, ElementPath elementPath, Hid hid, boolean fullSignature) { return null; }

	/* ***********************
	 * IGuiElement interface
	 */
	@Override public String getComment() { return ""; }
	/**
	 * Null rather than an icon, so any caller showing this element must handle a missing image.
	 */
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
		// False means this element is not reported as having no definitions.
		return false;
	}

	@Override
	public int getLine() {
		// Zero, as this configuration has no source location.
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
		// Never reported dirty, so nothing triggers a rebuild of it.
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
		// Reports the runtime class, so a subclass is reported as itself.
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
