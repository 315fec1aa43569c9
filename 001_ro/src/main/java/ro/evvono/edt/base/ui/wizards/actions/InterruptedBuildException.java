package ro.evvono.edt.base.ui.wizards.actions;

/**
 * Thrown to interrupt a build operation.
 */
public class InterruptedBuildException extends Exception {

	/**
	 * Only stops a build operation, so the instance carries no stack trace; fillInStackTrace below
	 * returns null and records nothing.
	 */
	private static final long serialVersionUID = -2495851063311525017L;

	/**
	 * By default, the java exceptions fill in the stack trace (filling in the
	 * stack trace has a big effect on performance because we need to "walk
	 * through" the stack to get the trace and also, it takes a lot of memory)
	 * In our case, we don't need to do this because we are just throwing
	 * exceptions to interrupt an operation and not for other reasons, thus
	 * we're saving some time
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}

}
