/*
 * Keeps vi-style named marks as Eclipse markers on the file shown in the editor. add places a
 * zero-width marker at the caret and first deletes any existing marker with the same name.
 * getPosition returns that marker's start offset, and goTo opens the editor at the marker. Lookup
 * depends on the name: an all-lowercase name is searched on the current file, while a name with
 * any uppercase letter is searched in the whole workspace. The names "'" and "invisible" use the
 * generic marker type, and every other name uses the bookmark type. Inputs that are not files make
 * add do nothing and make lookups return null.
 */
package com.welrirel.viplugineclipse;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;

import ro.evvono.dvt.startup.core.DVTLogger;

public class BookMarkHandler {

    private final ITextEditor editor;
    private final EditorImplementation editorWrapper;

    public BookMarkHandler(ITextEditor editor, EditorImplementation editorWrapper) {
        this.editor = editor;
        this.editorWrapper = editorWrapper;
    }

    /**
     * Start and end are both set to the caret offset, so the mark records a position rather than a
     * range.
     */
    public void add(String markername) {
        try {
            IEditorInput input = editor.getEditorInput();
            if (!(input instanceof IFileEditorInput)) {
                return;
            }
            IFile file = ((IFileEditorInput) input).getFile();

            // remove bookmark if it already exists
            IMarker oldMark = getMarker(markername);
            if (oldMark != null) {
                oldMark.delete();
            }

            // add bookmark
            HashMap map = new HashMap();
            MarkerUtilities.setMessage(map, markername);
            MarkerUtilities.setCharStart(map, editorWrapper.getCaretPosition());
            MarkerUtilities.setCharEnd(map, editorWrapper.getCaretPosition());

            // This type choice must match the one in getMarker, otherwise the mark could never be
            // found again.
            if ("'".equals(markername) || "invisible".equals(markername)) {
                MarkerUtilities.createMarker(file, map, IMarker.MARKER);
            } else {
                MarkerUtilities.createMarker(file, map, IMarker.BOOKMARK);
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * A missing mark returns 0, which is the same value as a mark at the start of the document.
     */
    public int getPosition(String markername) {
        IMarker mark = getMarker(markername);
        if (mark == null) {
            return 0;
        }
        return mark.getAttribute(IMarker.CHAR_START, 0);
    }

    public void goTo(String markername) {
        IMarker mark = getMarker(markername);
        if (mark == null) {
            return;
        }
        IWorkbenchPage page = editor.getSite().getPage();
        try {
            // Opens or activates the editor for the marker's resource. A global mark can therefore
            // switch to another file.
            IDE.openEditor(page, mark, OpenStrategy.activateOnOpen());
        } catch (PartInitException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Find the marker whose message is the given name.
     *
     * @param markername
     * @return the marker or <code>null</code> if there is none.
     */
    private IMarker getMarker(String markername) {
        IEditorInput input = editor.getEditorInput();
        if (!(input instanceof IFileEditorInput)) {
            return null;
        }

        IResource resource = null;
        // "a" equals its lowercase form, so it is local. "A" is searched from the workspace root.
        // Names without letters, such as "'", are also local.
        if (markername.equals(markername.toLowerCase())) { // local bookmark
            resource = ((IFileEditorInput) input).getFile();
        } else { // global bookmark
            resource = ((IFileEditorInput) input).getFile().getWorkspace().getRoot();
        }
        try {
            IMarker[] markers = null;

            if ("'".equals(markername) || "invisible".equals(markername)) {
                // Subtypes are included and the depth is infinite. For the generic type this
                // returns every kind of marker, so the message comparison below is what picks the
                // mark.
                markers = resource.findMarkers(IMarker.MARKER, true, IResource.DEPTH_INFINITE);
            } else {
                markers = resource.findMarkers(IMarker.BOOKMARK, true, IResource.DEPTH_INFINITE);
            }
            for (int i = 0; i < markers.length; i++) {
                // Markers on folders or projects are skipped.
                if (markers[i].getResource().getType() != IResource.FILE) {
                    continue;
                }
                // Markers without a message compare as "--". The first match in array order wins.
                if (markers[i].getAttribute(IMarker.MESSAGE, "--").equals(markername)) {
                    return markers[i];
                }
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

}
