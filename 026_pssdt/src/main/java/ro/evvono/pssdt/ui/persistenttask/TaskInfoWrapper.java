package ro.evvono.pssdt.ui.persistenttask;

import ro.evvono.dvt.ui.persistenttask.DVTTaskInfoWrapper;

/**
 * The implementation of the TaskInfoWrapper. Extends {@link DVTTaskInfoWrapper}
 *
 */
public class TaskInfoWrapper extends DVTTaskInfoWrapper
{

  /**
   * The constructor of the TaskInfoWrapper.
   *
   * @param taskType
   *          task's type
   * @param lineNumber
   *          line number
   * @param charStart
   *          offset of the character where the task starts
   * @param charEnd
   *          offset of the character where the task ends
   * @param message
   *          task's message
   */
  public TaskInfoWrapper(final String taskType, final int lineNumber,
    final int charStart, final int charEnd, final String message)
  {
    super(taskType, lineNumber, charStart, charEnd, message);
  }

  @Override
  public String getMarkerId()
  {
    // The marker id must match the one that PersistentTaskManager deletes, or old task markers
    // would pile up across reparses.
    return PersistentTaskManager.PERSISTENT_TASK_MARKER_ID;
  }

  /**
   * Returns the task's message.
   *
   * @return the task's message
   */
  @Override
  public String getMessage()
  {
    return fMessage;
  }

}
