/*
 * Keeps one ElementPath per Eclipse project in a static concurrent map shared process-wide;
 * storing again for a project replaces its earlier path.
 */
package ro.evvono.dvt.waveform.viewer.code.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;

class CodeFactoryInputCache {

    private CodeFactoryInputCache() {
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null project, or a null path in
     * storePath, throws NullPointerException.
     */
    private static final Map<IProject, ElementPath> pathsByProject = new ConcurrentHashMap<IProject, ElementPath>();

    public static void storePath(IProject project, ElementPath path) {
        pathsByProject.put(project, path);
    }

    public static ElementPath getPath(IProject project) {
        return pathsByProject.get(project);
    }

    public static void removePath(IProject project) {
        pathsByProject.remove(project);
    }
}
