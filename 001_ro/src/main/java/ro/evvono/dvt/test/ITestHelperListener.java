package ro.evvono.dvt.test;

/**
 * Callback for test start, end and progress messages; the data payload type is left to the caller.
 */
@ForTestingOrDebuggingOnly
public interface ITestHelperListener {
	
	public void onStart(Object data);
	public void onEnd(Object data);
	public void onMessage(String message);

	/**
	 * Told by TestHelper when the program creates or drops an object a test watches.
	 */
	public void objectAdded(Object o);
	public void objectRemoved(Object o);

}
