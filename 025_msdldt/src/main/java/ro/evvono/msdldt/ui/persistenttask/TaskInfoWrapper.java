/*
 * Holds one MSDL task's type, line, character range and message, and ties the markers it creates
 * to PersistentTaskManager's marker type.
 */
package ro.evvono.msdldt.ui.persistenttask;

import ro.evvono.dvt.ui.persistenttask.DVTTaskInfoWrapper;

public class TaskInfoWrapper extends DVTTaskInfoWrapper
{

    public TaskInfoWrapper(String taskType, int lineNumber, int charStart, int charEnd,
            String message)
    {
        super(taskType, lineNumber, charStart, charEnd, message);
    }

    public String getMarkerId()
    {
        return PersistentTaskManager.PERSISTENT_TASK_MARKER_ID;
    }

    public String getMessage()
    {
        return fMessage;
    }
}
