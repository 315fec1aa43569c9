/*
 * Captures the element path under the editor cursor and caches it per project for later lookup.
 * cacheFromEditor stops silently at the first missing piece: editor, project, current element, or
 * a resolved non-empty path. Only a full success stores the path and raises the cached objection.
 * getCachedPath returns null for a null project rather than passing it to the underlying
 * concurrent map.
 */
package ro.evvono.dvt.waveform.viewer.code.factory;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class WaveformViewerCodeFactoryInputCacheService {

    public static void cacheFromEditor(DVTEditor editor) {
        if (editor == null) {
            return;
        }

        IProject project = editor.getProject();
        if (project == null) {
            return;
        }

        IRfNamedElementAndScope scope = editor.getCurrentElement();
        if (scope == null) {
            return;
        }

        ElementPath path = DVTWaveViewIDEFactory.getInstance().resolvePath(scope, editor, editor.getCursor());
        if (path == null || path.isEmpty()) {
            return;
        }

        CodeFactoryInputCache.storePath(project, path);
        // The objection is raised after the store, so the path is already in the cache when it
        // fires.
        ObjectionManager.getInstance().raise(Objection.WAVEFORM_VIEWER_CODE_FACTORY_INPUT_CACHED);
    }

    public static ElementPath getCachedPath(IProject project) {
        if (project == null) {
            return null;
        }

        return CodeFactoryInputCache.getPath(project);
    }

    public static void clearCachedPath(IProject project) {
        CodeFactoryInputCache.removePath(project);
    }
}
