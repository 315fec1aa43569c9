/*
 * Helpers for running the C/C++ server process. An environment variable decides whether the server
 * runs under Valgrind. The process's standard output goes to the simulator log and its error
 * output to the simulator's output, and a shared AtomicBoolean is set once the start message
 * appears.
 */
package ro.evvono.dvt.interpreter.systemc;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class XDVTCServerUtils {

	public static final String valgrindLogFile = "valgrind.log";
	public static final String valgrindEnvVar = "DPIC_SERVER_VALGRIND";

	protected static final String nativeBridgeLibrary = "dvt_native_bridge.so";
	protected static final String userLibrary = "dvt_user_lib.so";
	protected static final String nativeBridgeName = "dvt_native_bridge";
	public static final String makeFlag = "make -f";

	private static final String serverStartedMessage = "C/C++ server started!";

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so an unset variable (null)
	 * or any other value leaves Valgrind off.
	 */
	public static boolean isValgrindEnabled() {
		String value = System.getenv(valgrindEnvVar);
		return Boolean.parseBoolean(value);
	}

	public static void attachServerOutput(Process process, IXSim sim, AtomicBoolean started) {

		// redirect the output and error streams of the process to the console
		DVTUtilsCommon.INSTANCE.attachOutputConsumers(process, text -> {
			// The flag is set by any stdout chunk containing the start message, so a caller
			// holding the same AtomicBoolean can poll it to learn that the server is up.
			if (text.contains(serverStartedMessage)) {
				started.set(true);
			}
			// Print the current content to the logging console
			if (!TestHelper.isPluginPathSet() || !text.contains(serverStartedMessage))
				sim.logMessage(text + System.lineSeparator());
		}, errText -> {
			String msg = errText.trim();
			// Error text may carry the two-character sequence backslash-n instead of real
			// newlines, so it is split on that literal and rejoined with the platform line
			// separator.
			if (msg.contains("\\n")) {
				msg = DVTStringUtil.join(DVTStringUtil.splitLiteral("\\n", msg), System.lineSeparator());
			}
			sim.emitOutput(DVTStringUtil.concat(msg, System.lineSeparator(), System.lineSeparator()));
		});
	}

}
