/*
 * Models a library as a predefined member container attached to a project, whose name lookups fall
 * back to a package named "main". The constructor stores the project as the enclosing scope, and
 * getProject4 and getRfProject cast the parent scope back to RfProject. lookupInScope stops after
 * a successful inherited search and otherwise tries "main" once per visited-scope set, while
 * collectVisibleMembers always adds the results from "main". Several reflection queries here
 * return null or add nothing.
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
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Represent an MSDL library
 */
public class RfLibrary extends RfMembersContainer implements IRfLibraryElement {

    public static final String WORK_NAME = "work";

    /**
     * Create a library in given parent
     *
     * @param name   - name of the library
     * @param parent - parent scope of the library element
     */
    public RfLibrary(final String name, final RfProject parent) {
        super(name);
        // getProject4 later casts the parent scope to RfProject, so the library is expected to
        // hang directly under a project.
        setEnclosingScope2(parent);
    }

    @Override
    public boolean isPredefined() {
        return true;
    }

    @Override
    public String getSignature() {
        // For example, a library named "work" gives "library work".
        return ("library ") + getName();
    }

    @Override
    public RfProject getProject4() {
        return (RfProject) getParentScope();
    }

    @Override
    public String getScopeName() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    public RfNamedElement findElement(final RfProject prj, final Set<Class<? extends IRfNamedElement>> clssSet,
                                      final String name, final IRfElementFilter filter) {
        // Searches this library's own members first with the top-level determinant; only when
        // nothing matches does it repeat the same class, name and filter query on the project's
        // main package, returning null if that also fails.
        RfNamedElement local = getLocalMember(RfPackage.TOP_DETERMINANT, clssSet, name, filter);
        if (local != null) {
            return local;
        }

        return prj.getMainPackage().getLocalMember(RfPackage.TOP_DETERMINANT, clssSet, name, filter);
    }

    @Override
    protected void lookupInScope(final Set<RfNamedElement> declSet, final Determinant determinant, final Set<IRfNamedElement> vscope, final String name, final boolean exactNameMatch, final boolean v, final Set<Class<? extends IRfNamedElement>> clssSet, final IRfElementFilter filter) {
        // Any result from the inherited search ends the lookup, so a local match hides a
        // same-named element in "main".
        super.lookupInScope(declSet, determinant, vscope, name, exactNameMatch, v, clssSet, filter);
        if (!declSet.isEmpty()) {
            return;
        }

        // second attempt: look up elements in the "main" package
        RfNamedElement top = getLocalMember(null, Collections.singleton(RfPackage.class), "main", null);
        // vscope records scopes already searched; if "main" is in it, returning here keeps the
        // package from being searched twice in one lookup.
        if (vscope.contains(top)) {
            return;
        }
        vscope.add(top);
        // The fallback is a local-only lookup with a null determinant, which getLocalMember treats
        // as accepting any determinant.
        top = top.getLocalMember(null, clssSet, name, filter);
        if (top != null) {
            declSet.add(top);
        }
    }

    @Override
    protected <T extends IRfNamedElement> void collectVisibleMembers(final Set<IRfNamedElement> vscope, final Collection<T> result, final Determinant determinant, final Class<T> clss, final String nameMatch, final int startOffset, final int endOffset, final boolean absoluteName, final IRfNamedElement.AccessModifier access, final IRfElementFilter filter) throws MaxSizeReachedException {
        // Unlike lookupInScope, the "main" package is searched here even when the inherited pass
        // already added results, so both sets end up in the result.
        super.collectVisibleMembers(vscope, result, determinant, clss, nameMatch, startOffset, endOffset, absoluteName, access, filter);

        // second attempt: look up elements in the "main" package
        final RfNamedElement vc = getLocalMember(null, Collections.singleton(RfPackage.class), "main", null);
        // A MaxSizeReachedException from this second pass propagates to the caller with the
        // partial result.
        vc.collectVisibleMembers(vscope, result, determinant, clss, nameMatch, startOffset, endOffset, absoluteName, access, filter);
    }

    @Override
    public String getDuplicateMessage() {
        return null;
    }

    @Override
    public Collection<IRfNamedElement> getReferences(String name) {
        return null;
    }

    /**
     * Adds nothing to the result map.
     */
    @Override
    public <T extends IRfNamedElement> void getMembersWithPrefix(final Map<String, T> result, final String nameMatch, final boolean absoluteName, final int kindMask) {
    }

    /**
     * Adds nothing to the result collection and never throws.
     */
    @Override
    public <T extends IRfNamedElement> void getMembers(final Collection<T> result, final Class<T> clss,
                                                       String nameMatch, final List<String> hint, final int startOffset, final int endOffset,
                                                       boolean absoluteName, IRfNamedElement.AccessModifier am, final IRfElementFilter filter) throws MaxSizeReachedException {
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
    }

    @Override
    public RfProject getRfProject() {
        return getProject4();
    }
}
