package ro.evvono.vlogdt.ui.persistenttask;

/**
 * Wrapper for task information; it keeps no state.
 */
public class TaskInfoWrapper {

    public TaskInfoWrapper(String message, int skeletonLine, int offset, int endOffset,
            String filePath) {
    }
}
