package ro.evvono.dvt.model.reflection.util;

/**
 * Interface for idle task.
 */
public interface IIdleListener {

	/**
	 * This gets called for every listener when idle task starts
	 */
	public void platformIsIdle();

	/**
	 * @return <b>true</b> if the write work is done and another listener is allowed to do its writing
	 * <br/><b>false</b> if there are still more changes that need to occur
	 */
	public boolean isWriteDone();

}
