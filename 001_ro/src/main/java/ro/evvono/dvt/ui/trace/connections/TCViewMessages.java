package ro.evvono.dvt.ui.trace.connections;

/**
 * Texts of the trace connections view.
 */
public class TCViewMessages {

	public static final String TC_DRIVE_TASK = "Tracing drivers..."; //$NON-NLS-1$
	public static final String TC_LOAD_TASK = "Tracing loads..."; //$NON-NLS-1$

	private TCViewMessages() {
	}
}
