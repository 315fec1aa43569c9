/*
 * Models a library as a scope of members whose enclosing scope is the RfProject given at
 * construction. Name lookups are widened so that symbols from a package named main can be found
 * without a main prefix. Single-name lookup uses main only when the library's own lookup found
 * nothing. Member collection always adds main's members to the result. Type lookup falls back to
 * the project's main package.
 */
package ro.evvono.pssdt.model.reflection;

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
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;

/**
 * Class used for the 'predefined' library from the PSS project.
 * It also used for referencing the 'work' library.
 */

public class RfLibrary extends RfMembersContainer implements IRfLibraryElement {

	public static final String WORK_LIBRARY_NAME = "work";

	/**
	 * The project is stored as the enclosing scope, which getRfProject later casts back to
	 * RfProject.
	 */
	public RfLibrary(String name, RfProject rfProject) {
		super(name);
		setEnclosingScope(rfProject);
	}

	/**
	 * Every instance reports itself as predefined, whatever its name, including a library created
	 * with the work name.
	 */
	public boolean isPredefined() {
		return true;
	}

	public String getSignature() {
		return "library " + getName();
	}

	public RfProject getRfProject() {
		return (RfProject) getEnclosingScope();
	}

	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}

	public boolean isDirtyElement() {
		return false;
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
	}

	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> result, String prefix, boolean first,
			int matchType) {
	}

	public <T extends IRfNamedElement> void getMembers(Collection<T> result, Class<T> clazz, String prefix,
			List<String> enumPrefixProposals, int matchType, int local, boolean isFirst, IRfNamedElement.AccessModifier accessModifier,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {
	}

	/**
	 * Runs the inherited lookup first, and only if the result set is still empty repeats the same
	 * lookup inside the local package named main. For example, a lookup of foo that finds nothing
	 * directly returns main's foo if main has one. The fallback passes a null lexical scope and
	 * relies on a local package named main being present, since its result is used without a
	 * check.
	 */
	protected void internalGetMember(Set<RfNamedElement> result, RfDefElement lexicalScope, Determinant determinant,
			VisitedCheck visited, String name, boolean isAmbiguousCheck, boolean isTransitiveImport,
			boolean isFirst, Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter elementFilter) {
		super.internalGetMember(result, lexicalScope, determinant, visited, name, isAmbiguousCheck,
				isTransitiveImport, isFirst, classes, elementFilter);
		// Also search in the 'main' package from the 'work' library.
		// So user doesn't have to use 'main.' prefix for symbols from 'main'
		if (result.isEmpty()) {
			RfNamedElement mainPackg = getLocalMember(null, Collections.singleton(RfPackage.class), "main",
					isAmbiguousCheck, null);
			mainPackg.internalGetMember(result, null, determinant,
					visited, name, isAmbiguousCheck, isTransitiveImport,
					isFirst, classes, elementFilter);
		}
	}

	/**
	 * Unlike the single-name lookup, this always appends the members of main after the inherited
	 * results, so a completion list holds both sets. Main is fetched without the ambiguity check
	 * and searched with a null lexical scope.
	 */
	protected <T extends IRfNamedElement> void internalGetMembers(VisitedCheck visited, RfDefElement lexicalScope, Collection<T> result,
			Determinant determinant, Class<T> clazz, String prefix, int matchType, int local, boolean isFirst,
			IRfNamedElement.AccessModifier accessModifier, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		super.internalGetMembers(visited, lexicalScope, result, determinant, clazz, prefix, matchType, local, isFirst,
				accessModifier, elementFilter);
		// Also search in the 'main' package from the 'work' library.
		// So user doesn't have to use 'main.' prefix for symbols from 'main'
		RfNamedElement mainPackage = getLocalMember(null, Collections.singleton(RfPackage.class), "main", false, null);
		mainPackage.internalGetMembers(visited, null, result, determinant, clazz, prefix, matchType, local, isFirst, accessModifier, elementFilter);
	}

	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

	/**
	 * Searches the library's own members with ANY_DETERMINANT first. A null result triggers a
	 * second search in the project's main package with MAIN_DETERMINANT. That package comes from
	 * the project, not from this library's local main member.
	 */
	public RfNamedElement getLocalType(RfProject project, Set<Class<? extends IRfNamedElement>> classes, String name, 
			IRfElementFilter filter) {
		RfNamedElement result = getLocalMember(RfPackage.ANY_DETERMINANT, classes, name, false, filter);
		if(result != null) {
			return result;
		}
		// search the project's main package
		return project.getMainPackage().getLocalMember(RfPackage.MAIN_DETERMINANT, classes, name, false, filter);
	}
	
	public void getQualifiedName(StringBuilder name) {
	}

	public Collection<IRfNamedElement> getReferences(String typeName) {
		return null;
	}
}
