/*
 * Declares a constructor that takes a file, line, column, offset and message.
 */
package ro.evvono.vhdldt.ui.persistenttask;

public class TaskInfoWrapper {
	
	public TaskInfoWrapper(String file, int line, int column, int offset, String message)
	{
	}
}
