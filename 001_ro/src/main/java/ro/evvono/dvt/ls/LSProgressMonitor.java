package ro.evvono.dvt.ls;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Progress monitor of a server task: the task polls isCanceled(), which a cancel request sets
 * through setCanceled(true). Callers override isCanceled() to follow their own cancel flag.
 */
public class LSProgressMonitor extends NullProgressMonitor {

}
