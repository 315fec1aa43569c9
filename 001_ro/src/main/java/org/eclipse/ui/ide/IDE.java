/*
 * Static helpers for opening editors and looking up editor descriptors. None opens an editor, so
 * callers never get a part back and must cope with either null or an unchecked exception.
 */
package org.eclipse.ui.ide;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Editor opening helpers: the overloads without an editor id throw, and the others return null
 * without opening anything.
 */
public final class IDE {

    /**
     * Throws an unchecked RuntimeException, not PartInitException, so a caller catching only
     * PartInitException lets it through.
     */
    public static IEditorPart openEditor(Object target, Object type, boolean activate) throws PartInitException {
        throw new RuntimeException("Not implemented!");
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IFile file) throws PartInitException {
        throw new RuntimeException("Not implemented!");
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IMarker marker) throws PartInitException {
        throw new RuntimeException("Not implemented!");
    }

    /**
     * Returns null for any file name: no editor is registered for any file.
     */
    public static IEditorDescriptor getEditorDescriptor(String fileName) {
        return null;
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String editorId) throws PartInitException {
        return null;
    }

    public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String editorId, boolean activate) throws PartInitException {
        return null;
    }
	
	/**
	 * Unlike the two-argument IFile overload, this one with a default editor id returns null
	 * instead of throwing.
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, IFile file, String defaultEditor) throws PartInitException {
		return null;
	}

	/**
	 * The URI overload opens nothing either, and activate is not used.
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, java.net.URI uri, String editorId, boolean activate) throws PartInitException {
		return null;
	}

	/**
	 * Opens nothing either: there is no editor for a file outside the workspace.
	 */
	public static IEditorPart openEditorOnFileStore(IWorkbenchPage page, IFileStore fileStore) throws PartInitException {
		return null;
	}
}
