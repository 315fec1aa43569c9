/*
 * Collects the types declared in a project by walking it top-down. A project leads to its
 * libraries, a library to its packages, and a package to its members. Nested packages are walked
 * recursively, and each RfType member is appended to one shared list. A false return from any
 * level means cancellation and unwinds every enclosing loop. getTypes and isCanceled are read
 * after visit returns.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.vhdldt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;

/**
 * 
 * Visitor for getting all types in a project.
 * 
 * 
 */
public class GetTypesInProjectVisitor implements IRfNamedElementVisitor {

    /**
     * Accumulates across all recursive calls in visit order; no duplicate check is made.
     */
    private List<RfType> types;
    private boolean      canceled;

    private IProgressMonitor monitor;

    /**
     * Constructor
     * 
     * @param monitor
     *            progreess monitor
     */
    public GetTypesInProjectVisitor(IProgressMonitor monitor) {
        super();
        this.monitor = monitor;

        types = new ArrayList<RfType>();
    }

    /**
     * @see ro.evvono.vhdldt.model.reflection.IRfNamedElementVisitor#visit(RfNamedElement)
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean visit(RfNamedElement namedElement) {
        // Checked on every entry, so each library or package visit is also a cancellation point.
        if (monitor.isCanceled()) {
            canceled = true;
            return false;
        }

        Collection<? extends RfNamedElement> children = null;
        if (namedElement instanceof RfProject) {
            children = ((RfProject) namedElement).getLibraries();

            // A project with no libraries counts as a finished, non-canceled visit.
            if (children == null || children.isEmpty()) {
                return true;
            }

            for (RfNamedElement lib : children) {
                if (monitor.isCanceled()) {
                    canceled = true;
                    return false;
                }
                // Each child is cast to RfLibrary and visited through this same method; a false
                // result is passed straight up.
                if (!visit((RfLibrary) lib)) {
                    return false;
                }
            }

            return true;

        } else if (namedElement instanceof RfLibrary) {

            // The returned list is raw, so each entry is cast to RfPackage in the loop below.
            List packages = ((RfLibrary) namedElement).getPackagesWithPrefix("", 2);
            if (packages == null || packages.isEmpty()) {
                return true;
            }

            for (Object pkg : packages) {
                if (!visit((RfPackage) pkg)) {
                    return false;
                }
            }

            return true;

        } else if (namedElement instanceof RfPackage) {

            children = namedElement.getMembers();
            if (children == null || children.isEmpty()) {
                return true;
            }

            for (RfNamedElement member : children) {
                if (monitor.isCanceled()) {
                    canceled = true;
                    return false;
                }
                // A nested package is walked at the point it is met, so its types are added before
                // the types of later sibling members.
                if (member instanceof RfPackage) {
                    if (!visit(member)) {
                        return false;
                    }
                }

                if (member instanceof RfType) {
                    types.add((RfType) member);
                }
            }

            return true;
        }

        // Elements of any other kind contribute nothing and do not stop the traversal.
        return true;
    }

    /**
     * Returns the internal list itself, which already holds the results once visit completes.
     */
    public List<RfType> getTypes() {
        return types;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
