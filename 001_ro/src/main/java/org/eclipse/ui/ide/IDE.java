package org.eclipse.ui.ide;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.vhdldt.ui.editor.VhdlFileEditorInput;

/**
 * Editor opening helpers: the overloads without an editor id throw, and the others return null
 * without opening anything.
 */
public final class IDE {

    public static IEditorPart openEditor(Object target, Object type, boolean activate) {
        throw new RuntimeException("Not implemented!");
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IFile file) {
        throw new RuntimeException("Not implemented!");
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IMarker marker) {
        throw new RuntimeException("Not implemented!");
    }

    public static IEditorDescriptor getEditorDescriptor(String fileName) {
        return null;
    }

    /**
     * The overloads with a default editor id open nothing and return null, so callers must handle
     * a missing editor part.
     */
    public static IEditorPart openEditor(IWorkbenchPage page, VhdlFileEditorInput input, String defaultEditor) {
        return null;
    }
	
	public static IEditorPart openEditor(IWorkbenchPage page, IFile file, String defaultEditor) {
		return null;
	}
}
