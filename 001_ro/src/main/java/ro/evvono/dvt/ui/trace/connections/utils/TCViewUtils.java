/*
 * Static helpers for the trace-connections view: handling an operation and refreshing do nothing,
 * both empty-path factories return null, and getEnclosingDesignElement2 finds the design unit that
 * encloses an element.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public interface TCViewUtils extends TCViewUtilsCommon {

    public static void handleOperation(IRfNamedElement element, ElementPath elementPath, boolean button1Down, boolean moreButtonsDown, IProject project,
        TCOperation operation) {
    }

    public static ElementPath createEmptyPath(boolean isDriver) {
        // Returns null whatever isDriver is, so callers must expect null rather than an empty
        // path.
        return null;
    }

    /**
     * A hierarchical element is resolved through its first segment, so the enclosing scope of a
     * path is the scope of its root. That scope is returned only if it is a named element whose
     * design kind DesignUtils accepts as valid; a missing first segment or any other scope gives
     * null.
     */
    public static IRfNamedElement getEnclosingDesignElement2(IRfNamedElement element2r) {
        IRfNamedElement firstSegment = element2r;
        if (element2r instanceof HierarchicalElement)
            firstSegment = ((HierarchicalElement) element2r).getFirstSegment();
        if (firstSegment == null)
            return null;
        Object encScope = firstSegment.getEnclosingScope();
        if (encScope instanceof IRfNamedElement) {
            IRfNamedElement rfScope = (IRfNamedElement) encScope;
            return DesignUtils.isValidDesignKind(DesignUtils.getDesignKind(rfScope)) ? rfScope : null;
        }
        return null;
    }

	public static void refresh(IRfNamedElement design, ElementPath designParent, boolean refreshAll, boolean refreshEmpty, IProject project, TCOperation operations)
	{
		//do nothing
	}

	public static  ElementPath emptyPath(boolean isTree)
	{
		// Returns null whatever isTree is, just like createEmptyPath.
		return null;
	}
}
