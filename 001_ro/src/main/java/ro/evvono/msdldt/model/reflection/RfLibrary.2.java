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
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;

/**
 * A predefined library scope under a project. Names it cannot resolve itself are looked up in its
 * "main" package.
 */
public class RfLibrary extends RfMembersContainer implements IRfLibraryElement {

	public static final String WORK_NAME = "work"; //$NON-NLS-1$

	public RfLibrary(String name, RfProject parent) {
		super(name);
		setEnclosingScope2(parent);
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public String getSignature() {
		return "library " + getName(); //$NON-NLS-1$
	}

	@Override
	public RfProject getProject4() {
		return (RfProject) getParentScope();
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
	}

	@Override
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> list, String prefix, boolean strict,
			int compilerGeneratedMembers) {
	}

	@Override
	public <T extends IRfNamedElement> void getMembers(Collection<T> list, Class<T> type, String prefix,
			List<String> prefHidden, int hiddenMembersType, int resultMaxSize, boolean strict,
			AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException {
	}

	@Override
	protected void lookupInScope(Set<RfNamedElement> list, Determinant n, Set<IRfNamedElement> visitedSet, String name,
			boolean hideFilterElements, boolean isWilcardImport, Set<Class<? extends IRfNamedElement>> classFilter,
			IRfElementFilter filter) {

		// Fall back to "main" only when the normal lookup found nothing.
		super.lookupInScope(list, n, visitedSet, name, hideFilterElements, isWilcardImport, classFilter, filter);

		if (!list.isEmpty()) {
			return;
		}

		// fall back to the "main" package
		RfNamedElement packageScope = findLocalElement((Determinant) null, Collections.singleton(RfPackage.class),
				"main", null); //$NON-NLS-1$
		// The visited set keeps the "main" package from being searched twice in one lookup, which
		// also stops cycles.
		if (visitedSet.contains(packageScope)) {
			return;
		}
		visitedSet.add(packageScope);

		// A null determinant skips the determinant check in findLocalElement.
		RfNamedElement foundMember = packageScope.findLocalElement((Determinant) null, classFilter, name, filter);
		if (foundMember != null) {
			list.add(foundMember);
		}
	}

	@Override
	protected <T extends IRfNamedElement> void collectVisibleMembers(Set<IRfNamedElement> alreadySeenSet, Collection<T> list,
			Determinant n, Class<T> type, String name, int hiddenMembersType, int maxSize, boolean strict,
			AccessModifier accessModifier, IRfElementFilter filter) throws MaxSizeReachedException {

		// Library members come first, then members of "main". The shared alreadySeenSet keeps
		// either pass from repeating elements already seen.
		super.collectVisibleMembers(alreadySeenSet, list, n, type, name, hiddenMembersType, maxSize, strict, accessModifier,
				filter);

		RfNamedElement packageScope = findLocalElement((Determinant) null, Collections.singleton(RfPackage.class),
				"main", null); //$NON-NLS-1$

		packageScope.collectVisibleMembers(alreadySeenSet, list, n, type, name, hiddenMembersType, maxSize, strict,
				accessModifier, filter);
	}

	@Override
	public String getKindLabel() {
		return null;
	}

	/**
	 * The library's own members take precedence. Only when none matches is the project's main
	 * package searched, both at the top determinant.
	 */
	public RfNamedElement findElement(RfProject project, Set<Class<? extends IRfNamedElement>> classFilter, String name,
			IRfElementFilter filter) {
		RfNamedElement foundMember = findLocalElement(RfPackage.TOP_DETERMINANT, classFilter, name, filter);
		if (foundMember != null) {
			return foundMember;
		}
		return project.getMainPackage().findLocalElement(RfPackage.TOP_DETERMINANT, classFilter, name, filter);
	}

	@Override
	public Collection<IRfNamedElement> getReferences(String name) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return getProject4();
	}

}
