/*
 * Wraps one task found in source and routes it to a marker type: the exact inline macro expansion
 * start tag gets its own marker, and any other task type gets the persistent task marker.
 */
package ro.evvono.slndt.ui.persistenttask;

import ro.evvono.dvt.ui.persistenttask.DVTTaskInfoWrapper;

public class TaskInfoWrapper extends DVTTaskInfoWrapper{

    public TaskInfoWrapper(String taskType, int lineNumber, int charStart, int charEnd, String message)
    {
        super(taskType, lineNumber, charStart, charEnd, message);
    }

    @Override
    public String getMarkerId()
    {
        if (fTaskType.equals("@DVT_EXPAND_MACRO_INLINE_START"))
            return PersistentTaskManager.MACRO_EXPANSION_MARKER_ID;
        else
            return PersistentTaskManager.PERSISTENT_TASK_MARKER_ID;
    }

}
