package ro.evvono.dvt.externaltools;

import java.util.regex.Pattern;

import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

/**
 * A console pattern listener that turns each matched region of a tool's output into a hyperlink.
 */
public interface IConsoleScanListener extends IPatternMatchListener {

	public TextConsole getConsole();

	public TextConsoleViewer getConsoleViewer();

	public void setConsoleViewer(TextConsoleViewer newConsoleViewer);

	/**
	 * @return the compiled form of {@link #getPattern()}
	 */
	public Pattern getWholePattern();

	/**
	 * Adds a hyperlink for the matched region of the console document.
	 */
	public void addHyperlink(int offset, int length);

	/**
	 * Every match becomes exactly one hyperlink, spanning the matched offset and length in the
	 * console document.
	 */
	@Override
	public default void matchFound(PatternMatchEvent event) {
		addHyperlink(event.getOffset(), event.getLength());
	}
}
