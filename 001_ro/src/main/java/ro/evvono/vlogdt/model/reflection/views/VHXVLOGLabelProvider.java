/*
 * Supplies icons and labels for Verification Hierarchy nodes, which may arrive as TreePath
 * entries, element wrappers or bare elements. Each method first unwraps to the underlying element,
 * then chooses by its kind. Components get a test, factory-override or plain instance icon, and a
 * label built from name, optional library prefix and type. Recurrence markers get the loop icon,
 * both the shared DummyElement node and the dummy element made by VHViewUtil.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;

/**
 * Label provider for the Verification Hierarchy view.
 */
public class VHXVLOGLabelProvider extends VlogLabelProvider implements IVHLabelProvider {

    @Override
    public Image getImage(Object element) {
        Object node = element;

        if (DummyElement.RECURRENCE_NODE.equals(node)) {
            return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
        }

        if (node instanceof TreePath) {
            node = ((TreePath) node).getElement();
        }

        if (element instanceof IDVTElementWrapper) {
            node = ((IDVTElementWrapper) element).getRfElement();
        }
        // A component with no parent, or whose parent's type is one of the build-phase root names,
        // is the test itself. Past that check, top-level components are shown as factory
        // overrides.
        if (node instanceof IXXVMComponent) {
            IXXVMComponent parentComp = ((IXXVMComponent) node).getParent();
            if ((parentComp instanceof XXVMComponent
                    && DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(((XXVMComponent) parentComp).getType()))
                    || parentComp == null) {
                return DVTImages.imageCache.getImage(DVTImages.XVM_TEST);
            }
            if (((XXVMComponent) node).isTopLevel()) {
                // instance is overriden through the factory
                return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_FACTORY_OVERRIDE_INSTANCE);
            }
            return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
        }
        // Matches the marker text that VHViewUtil adds when a class repeats on a path.
        if (node instanceof RfDummyElement && "[...recurrence detected]".equals(((RfDummyElement) node).getName())) {
            return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
        }

        return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    @Override
    public String getText(Object element) {
        Object node = element;

        if (DummyElement.RECURRENCE_NODE.equals(node)) {
            return DummyElement.RECURRENCE_NODE.getName();
        }

        if (node instanceof TreePath) {
            TreePath treePath = (TreePath) node;
            node = treePath.getElement();
            // top level paths are labeled with the class name
            if (treePath.getParentPath() == TreePath.ROOT && node instanceof IXXVMComponent) {
                String libName = getLibraryName((IXXVMComponent) node);
                String lib = (libName == null || libName.isEmpty() ? "" : libName + "::"); //$NON-NLS-1$
                return lib + ((IXXVMComponent) node).getType();
            }
        }

        if (element instanceof IDVTElementWrapper) {
            node = ((IDVTElementWrapper) element).getRfElement();

        }
        // Other components read name : lib::type, for example env : mylib::my_env, with
        // [overriden] appended for top-level components. Anything else gets an empty label.
        if (node instanceof IXXVMComponent) {
            String libName = getLibraryName((IXXVMComponent) node);
            String lib = !(libName == null || libName.isEmpty()) ? libName + "::" : "";
            return ((XXVMComponent) node).getName() + " : " + lib
                    + ((XXVMComponent) node).getType()
                    + (((XXVMComponent) node).isTopLevel() ? " [overriden]" : "");
        }

        return "";
    }

    /**
     * Returns null, meaning no prefix, when the prepend-package preference is off or when the
     * declaration or its library scope is missing.
     */
    private String getLibraryName(IXXVMComponent node) {
        IRfNamedElement declaration = node.getDeclaration();

        if (!PrefConst.isVerificationHierarchyPrependPackage() || declaration == null) {
            return null;
        }
        LibraryPackageScope scope = declaration.getLibPkgScope();

        if (scope == null) {
            return null;
        }

        return scope.getLibraryName();
    }

}
