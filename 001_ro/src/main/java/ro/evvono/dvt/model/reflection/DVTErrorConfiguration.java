/*
 * Holds a configuration made of a name, an enclosing library and a list of top-level designs, all
 * passed to the constructor and never reassigned afterwards. getDesignTops and getFirstDesignTop
 * read the design list. The name methods read the name, and the enclosing-scope methods resolve
 * only to the library. Every other lookup returns null, false, zero or an empty string, or leaves
 * the caller's collection unchanged, so callers must null-check the results. The constructor
 * assigns all fields before calling init, so an overriding init sees them already set.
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

public class DVTErrorConfiguration implements Serializable, IRfConfiguration {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Stored as the reference passed in, with no copy. getDesignTops hands out that same list, so
     * changes made through either reference are visible to both. It may be null.
     */
    private List<IRfDesignElement> designs;

    /**
     * The only scope this configuration reports. All three getEnclosingScope overloads return it,
     * or null.
     */
    private IRfLibraryElement enclosingLibrary;

    public DVTErrorConfiguration(String name, IRfLibraryElement enclosingLibrary, List<IRfDesignElement> designs) {
        super();
        this.name = name;
        this.designs = designs;
        this.enclosingLibrary = enclosingLibrary;

        // Runs after every field is assigned, so init can rely on name, designs and
        // enclosingLibrary.
        this.init();
    }

    public void init() {

    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    @Override
    public String elementPathName() {
        // Returns null rather than the name, so this element contributes no path segment even when
        // getName is non-null.
        return null;
    }

    @Override
    public IRfNamedElement elementPathMember(String namePin, boolean onlyNamedPins, boolean returnSelf, boolean getAllMembersInLibrary, boolean staticScope,    IRfNamedElement namedElementScope, Set<Class<? extends IRfNamedElement>> localElementsKinds, IRfNamedElement scopeVisited, ParserPath parserPath, int index)
    {
    	return null;
    }

    @Override
    public List<IRfDesignElement> getDesignTops() {
        return designs;
    }

    @Override
    public IRfDesignElement getFirstDesignTop() {
        // Example: designs [A, B] gives A. An empty or null list gives null instead of throwing.
        if (designs != null && !designs.isEmpty()) {
            return designs.get(0);
        }
        return null;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return this.enclosingLibrary;
    }

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int filterFileId) {
        return null;
    }

    @Override
    public IRfSingleLangProject getRfProject() {
        return null;
    }

    @Override
    public List<IRfLibraryElement> getDefaultLiblist() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
        // A null class means no filter. Example: IRfLibraryElement.class or null returns the
        // library, and any other class, such as IRfDesignElement.class, returns null. Matching is
        // by class identity, so a subinterface of the library type does not match.
        if (scopeClass == null || scopeClass == IRfLibraryElement.class) {
            return (T) enclosingLibrary;
        }

        return null;
    }

    @Override
    public IRfScopeElement getEnclosingScope(Set<?> kinds) {
        // A null set means no filter. A set containing IRfLibraryElement.class returns the
        // library. An empty set, or one holding only other kinds, returns null. contains uses
        // object equality, so only that exact class object matches.
        if (kinds == null || kinds.contains(IRfLibraryElement.class)) {
            return enclosingLibrary;
        }

        return null;
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
        // The unfiltered form returns the library directly, which may itself be null.
        return enclosingLibrary;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public boolean isDummyConfig() {
        return false;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getNameForNoDuplicateList() {
        // The key used for duplicate detection is the plain name, so two configurations with equal
        // names collide.
        return getName();
    }

    @Override
    public String getLowerCaseName() {
        // Null-safe: a null name gives null instead of throwing. Otherwise the name is lower-cased
        // with the default locale.
        return this.name != null ? this.name.toLowerCase() : null;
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
    public String getTooltipSignature(IRfScopeElement scope, ElementPath formPath, Hid hidBeneath, boolean optionalElement) {
        return null;
    }

    @Override
    public String getComment() {
        return "";
    }

    @Override
    public Image getImage() {
        // getImage and getKindName both return null, so callers that render or label this element
        // need a fallback.
        return null;
    }

    @Override
    public boolean checkEquals(Object na) {
        // False for every argument, including this object itself.
        return false;
    }

    @Override
    public boolean isPredefined() {
        return false;
    }

    @Override
    public String getKindName() {
        return null;
    }

    @Override
	public Image testGetImage(String imageKey) {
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
	public boolean hasNoDefs(boolean repair) {
		return false;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long event_select_mask) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] hidQualifiers, boolean returning_as_hids) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] hidQualifiers, boolean nonSemantic, boolean returning_as_hids) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject lang, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name22, IHid hid_token2, ParserPath path, IRfNamedElement scope, IRfNamedElement origin, boolean asterisk, boolean importPackage, boolean allowExtern) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name22, IHid hid_token2, ParserPath path, IRfNamedElement scope, Set<IRfNamedElement> visited, List<String> names, boolean asterisk, boolean importPackage, boolean allowExtern) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		// Unlike elementPathName, diagrams show the configuration's name.
		return getName();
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
	public Collection<? extends IRfNamedElement> getMembers(boolean returning_packages, boolean returning_as_instances_too) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement scope) {
		return null;
	}

	/**
	 * The body is empty, so matches is returned to the caller unchanged.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> matches, String name, int filterFileId, int maxSize, boolean exactMatchOnly, AccessModifier access_modifier, IRfElementFilter filter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope, Set<IRfNamedElement> visited, List<String> names, boolean asterisk, boolean importPackage, boolean allowExtern,	boolean case_sensitive) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
	    // Returns the runtime class, so a subclass reports itself.
	    return this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope, boolean returnMacroDef, boolean strict, boolean identifySymbols, boolean exactMatch, boolean okToReturnSpecR) {
		return null;
	}

	/**
	 * Adds nothing to matches and never throws MaxSizeReachedException, despite the throws clause.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> matches, Class<T> kind, String name, List<String> prefix, int filterFileId, boolean exactMatchOnly, AccessModifier access_modifier, IRfElementFilter filter) throws MaxSizeReachedException{
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		// False for every name, so this configuration is never reported as referring to an
		// identifier.
		return false;
	}
}
