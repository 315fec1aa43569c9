/*
 * Writes timestamped log lines to three named Eclipse message consoles, one per constant. Each
 * constant finds or creates its MessageConsole lazily, on the UI thread, when it prints its first
 * message, and then caches it in its field. The log methods add a level prefix, and warnings and
 * errors also get a colour. getContent returns the text written so far, or null before anything
 * has been printed.
 */
package ro.evvono.dvt.ai;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.externaltools.ExternalToolsColorManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Class that manages a console
 */
public enum AIConsole {
	MAIN("DVT AI Console"), MESSAGES("DVT AI Messages Console"), AI_TOOLS("DVT AI Tools");

	/**
	 * Stays null until the first message; since enum constants are singletons, every caller shares
	 * it.
	 */
	private MessageConsole console;
	private String consoleName;

	private AIConsole(String consoleTitle) {
		consoleName = consoleTitle;
	}

	private void createConsole() {
		if (console != null) {
			return;
		}

		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager consoleManager = plugin.getConsoleManager();
		IConsole[] existingConsoles = consoleManager.getConsoles();
		// Reuses an already registered console with the same name, so no duplicate is added; a
		// console with that name but of another type is skipped and a new one is created.
		for (IConsole c : existingConsoles) {
			if (!consoleName.equals(c.getName())) {
				continue;
			}
			if (c instanceof MessageConsole) {
				console = (MessageConsole) c;
				return;
			}
		}

		console = new MessageConsole(consoleName, null);
		consoleManager.addConsoles(new IConsole[] { console });
	}

	public void logTrace(String message) {
		printMessage("Trace", message);
	}

	public void logDebug(String message) {
		printMessage("Debug", message);
	}

	public void logInfo(String message) {
		printMessage("Info", message);
	}

	public void logWarning(String message) {
		printMessage("Warning", message, ExternalToolsColorManager.PREDEFINED_WARNING_COLOR);
	}

	public void logError(String message) {
		printMessage("Error", message, ExternalToolsColorManager.PREDEFINED_ERROR_COLOR);
	}
	
	public String getContent() {
		if (console == null) {
			return null;
		}
		IDocument document = console.getDocument();
		if (document == null) {
			return null;
		}
		return document.get();
	}

	private void printMessage(String prefix, String message) {
		printMessage(prefix, message, null);
	}
	
	public MessageConsole getConsole() {
		return this.console;
	}

	private void printMessage(String prefix, String message, Color textColor) {
		LocalDateTime currentDateTime = LocalDateTime.now();
		// For prefix "Info" and message "ready" this gives the timestamp in DATE_AND_TIME_FORMAT
		// followed by " [Info] ready".
		String formattedMessage = currentDateTime.format(DATE_TIME_FORMATTER) + " [" + prefix + "] " + message;
		Display display = PlatformUI.getWorkbench().getDisplay();
		// When the workbench display is null or disposed, the message is dropped without any
		// error.
		if (display != null && !display.isDisposed()) {
			// The caller waits until the line is written, and console creation and stream use both
			// happen on the UI thread.
			display.syncExec(() -> {
				if (console == null) {
					createConsole();
				}
				// A fresh stream is opened for each message and closed by try-with-resources, so a
				// colour applies only to that one line.
				try (MessageConsoleStream out = console.newMessageStream()) {
					if (textColor != null) {
						out.setColor(textColor);
					}
					out.println(formattedMessage);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
		}
	}

	//Used properties --------------------------------------------------------------------------------------------------

	public static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * DateTimeFormatter is immutable, so all constants can share this one instance across threads.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_AND_TIME_FORMAT);
}
