package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Helpers for tracepoints: line breakpoints whose condition is a statement that prints a message
 * instead of stopping.
 */
public class TracepointsUtils {

	/**
	 * Whether the breakpoints being set now are tracepoints.
	 */
	private static volatile boolean settingTracepoints;

	/**
	 * Static helpers only; never instantiated.
	 */
	private TracepointsUtils() {
	}

	public static void setUnsetTracepoints(boolean tracepoints) {
		settingTracepoints = tracepoints;
	}

	public static boolean isSettingTracepoints() {
		return settingTracepoints;
	}

	/**
	 * @return an empty selection at the offset of the editor's document, as the breakpoint toggle
	 *         targets expect
	 */
	public static ITextSelection getTextSelection(IDocument document, int offset, ITextEditor editor) {
		// A length of 0 makes the selection a caret position at offset rather than a range.
		return new TextSelection(document, offset, 0);
	}
}
