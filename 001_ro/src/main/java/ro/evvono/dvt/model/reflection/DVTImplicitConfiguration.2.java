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
 * Base class for implicit configurations: holds a name, the design tops
 * and the enclosing library, and uses its name as its signature.
 */
public abstract class DVTImplicitConfiguration implements Serializable, IRfConfiguration {

	/**
	 * Kept at 1, so serialized forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Stored as given, not copied; changes to the caller's list show through getDesignTops.
	 */
	private List<IRfDesignElement> designs;
	private IRfLibraryElement enclosingLibrary;

	/**
	 * Constructor
	 * @param name
	 * @param enclosingLbrary
	 * @param designs
	 */
	protected DVTImplicitConfiguration(String name, IRfLibraryElement enclosingLbrary, List<IRfDesignElement> designs) {
		this.name = name;
		this.designs = designs;
		this.enclosingLibrary = enclosingLbrary;
		// Runs before subclass constructors have set their own fields, so overrides must not rely
		// on them.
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
		// May be null if the constructor was given null.
		return this.designs;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		// Null for a null or empty list; otherwise the first design in list order.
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
		// The library is the only enclosing scope held, so both scope queries return it.
		return enclosingLibrary;
	}

	/**
	 * Skip scope that is not needed
	 * Return lib if LibraryElement else null!!
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {		
		// A null class asks for any scope and gets the library; any other class, including
		// subtypes of IRfLibraryElement, gives null.
		if (clazz != null && clazz != IRfLibraryElement.class) {
			return null;
		}
		// The cast is unchecked but holds, as clazz here is null or IRfLibraryElement.
		return (T) enclosingLibrary;
	}

	/**
	 * Skip scope that is not needed
	 * Return lib if LibraryElement else null!!
	 * @param classes
	 */
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		// A null set accepts any scope; a set without IRfLibraryElement.class exactly gives null.
		if (classes != null && !classes.contains(IRfLibraryElement.class)) {
			return null;
		}
		return enclosingLibrary;
	}

	/* ***********************
	 * IRfDefElement interface
	 */
	@Override public String getSignature() { return getName(); }

	/* ***********************
	 * IRfNamedElement interface
	 */
	@Override public String getName() { return this.name; }
	@Override public String getNameForNoDuplicateList() { return getName(); }
	/**
	 * When name is null the null itself is returned; toLowerCase uses the default locale.
	 */
	@Override public String getLowerCaseName() { return name == null ? name : name.toLowerCase(); }
	@Override public boolean isEscaped() { return false; }
	@Override public IRfDefElement getDeclaration() { return null; }
	@Override public String getTooltipSignature(IRfScopeElement lookupScope, ElementPath elementPath, Hid hid, boolean fullSignature) { return null; }

	/* ***********************
	 * IGuiElement interface
	 */
	@Override public String getComment() { return ""; }
	/**
	 * No icon, so display code must handle null.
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
		// Null rather than an empty list, so callers must check before iterating.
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
		// The runtime class, so each concrete subclass reports itself.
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
        // Null for every prefix query, so completion offers nothing from this configuration.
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
