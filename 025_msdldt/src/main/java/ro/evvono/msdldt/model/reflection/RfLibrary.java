/*
 * Models a library within a project's reflection tree, with the owning RfProject as its enclosing
 * scope. Single-name lookup first uses the inherited container search and falls back to the
 * library's local package named "main", which acts as an implicit import. Member listing appends
 * that package's members to the library's own. getLocalType searches the library's top level first
 * and then the main package of the project it is given. The public getMembers and
 * getMembersWithPrefix overloads have empty bodies, so they add nothing.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Representation for a library.
 * 
 */
public class RfLibrary extends RfMembersContainer implements IRfLibraryElement {

    public static final String WORK_LIBRARY_NAME = "work";

    /**
     * @param libraryName
     * @param enclosingScope
     *            the project owning the library
     */
    public RfLibrary(String libraryName, RfProject enclosingScope) {
        // The enclosing scope set here is the value that getRfProject casts back, so it has to be
        // an RfProject.
        super(libraryName);
        setEnclosingScope(enclosingScope);
    }

    /**
     * Every library reports itself as predefined, whatever its name.
     */
    public boolean isPredefined() {
        return true;
    }

    public String getSignature() {
        return "library " + getName();
    }

    public RfProject getRfProject() {
        // This cast holds because the constructor only accepts an RfProject as the enclosing
        // scope.
        return (RfProject) getEnclosingScope();
    }

    /**
     * Empty body, so the result map is returned exactly as it was passed in.
     */
    public <T extends IRfNamedElement> void getMembersWithPrefix(
            Map<String, T> result, String prefix, boolean processAllLevels,
            int matchType) {
    }

    /**
     * Empty body, so it adds nothing to result and never throws MaxSizeReachedException despite
     * declaring it.
     */
    public <T extends IRfNamedElement> void getMembers(
            Collection<T> result, Class<T> clazz, String prefix,
            List<String> enumPrefixProposals, int matchType, int local,
            boolean processAllLevels, AccessModifier accessModifier,
            IRfElementFilter elementFilter) throws MaxSizeReachedException {

    }

    public String getContextType() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    @Override
    protected void internalGetMember(Set<RfNamedElement> result,
            Determinant determinant, Set<IRfNamedElement> visited, String name,
            boolean canBePartial, boolean processAllLevels,
            Set<Class<? extends IRfNamedElement>> acceptedClasses,
            IRfElementFilter elementFilter) {
        
        // The inherited search runs first; the main package is consulted only when that search
        // found nothing.
        super.internalGetMember(result, determinant, visited, name, canBePartial,
                processAllLevels, acceptedClasses, elementFilter);
        
        // Any hit from the library itself wins, so a library member hides a main-package member
        // with the same name.
        if (!result.isEmpty()) {
            return;
        }

        //search in the implicitly imported main package
        RfNamedElement mainPackg = getLocalMember(
                null, 
                Collections.<Class<? extends IRfNamedElement>>singleton(RfPackage.class), 
                "main", 
                null);
        // The visited set keeps a lookup that cycles back through this library from searching the
        // main package twice and recursing without end.
        if (visited.contains(mainPackg)) {
            return;
        }
        // The package is marked before it is searched, so a nested lookup that reaches it again
        // stops at the check above.
        visited.add(mainPackg);
        // Only the main package's direct members are tried, and canBePartial and processAllLevels
        // are not passed on; one match at most is added.
        RfNamedElement temp = mainPackg.<RfNamedElement>getLocalMember(
                null, acceptedClasses, name, elementFilter);
        if (temp != null) {
            result.add(temp);
        }
    }

    @Override
    protected <T extends IRfNamedElement> void internalGetMembers(
            Set<IRfNamedElement> visited, Collection<T> result,
            Determinant determinant, Class<T> clazz, String prefix,
            int matchType, int local, boolean processAllLevels,
            AccessModifier accessModifier, IRfElementFilter elementFilter)
            throws MaxSizeReachedException {
        
        // Inherited results and main-package results go into the same collection, so whether
        // duplicates survive depends on the collection the caller supplies.
        super.internalGetMembers(visited, result, determinant, clazz, prefix,
                matchType, local, processAllLevels, accessModifier, elementFilter);

        // The main package is fetched with no determinant and no filter, restricted to RfPackage.
        RfNamedElement mainPackg = getLocalMember(
                null, 
                Collections.<Class<? extends IRfNamedElement>>singleton(RfPackage.class), 
                "main", 
                null);
        
        // Main-package members are appended every time, even when the inherited listing already
        // produced results.
        mainPackg.internalGetMembers(visited, result, determinant, clazz, prefix, 
                matchType, local, processAllLevels, accessModifier, elementFilter);
    }

    public String getSemanticErrorCodeForDuplicate() {
        return null;
    }

    public RfNamedElement getLocalType(RfProject rfProject,
            Set<Class<? extends IRfNamedElement>> acceptedClasses, 
            String typeName, IRfElementFilter elementFilter) {
        
        // The library's own top-level members are tried first, using the package top determinant.
        RfNamedElement result = 
            getLocalMember(RfPackage.TOP_DETERMINANT, acceptedClasses, typeName, elementFilter);
        if (result != null) {
            return result;
        }

        // The fallback uses the given project's main package, not the "main" package held by this
        // library.
        return rfProject.getMainPackage().getLocalMember(
                RfPackage.TOP_DETERMINANT, acceptedClasses, typeName, elementFilter);
    }

    @Override
    public Image getImage() {
        // Images come from the shared cache, so the same library image instance is returned for
        // each call.
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
    }

    @Override
    public boolean isDirtyElement() {
        // Libraries are never reported as dirty.
        return false;
    }

    public Collection<IRfNamedElement> getReferences(String identifier) {
    	// Returns null rather than an empty collection, so callers must check for null before
    	// iterating.
    	return null;
    }
	
}
