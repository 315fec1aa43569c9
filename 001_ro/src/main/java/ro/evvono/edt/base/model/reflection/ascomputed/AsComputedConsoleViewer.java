/*
 * Shows messages from computed macros in a per-project Eclipse console and turns text such as "at
 * line N in 'file'" into clickable links. notifyMacroMessage schedules work on the UI thread,
 * which creates the console on first use and prints the message in a color chosen by severity. The
 * console's pattern listener scans the output with the shared pattern, and each match becomes a
 * Hyperlink that resolves the file to a project module and passes on its path and line. dispose
 * unregisters the listener and removes the console.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.builders.DVTConsoleButtonsDescription;
import ro.evvono.dvt.builders.DVTMessageConsole;
import ro.evvono.dvt.externaltools.ConsoleHighlightModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.IConsoleScanListener;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.utils.EDTFileUtils;

public class AsComputedConsoleViewer {
	/**
	 * Created on the first message and reused afterwards; while it is null, dispose and
	 * testGetConsoleContent do nothing.
	 */
	private DVTMessageConsole fConsole;
	private IConsoleScanListener fListener;
	/**
	 * Project of the most recent message; it names the console and is read later by the listener
	 * and the links.
	 */
	private RfProject fRfProject;
	private IConsoleManager fConsoleManager;

	
	/**
	 * Cleans up the viewer
	 */
	public void dispose() {
		// Both fields are set together in createConsole, so either being null means no console was
		// ever created.
		if (fConsole == null || fListener == null)
			return;
		fConsole.removePatternMatchListener(fListener);
		fConsoleManager.removeConsoles(new IConsole[] { fConsole });
	}
	
	/**
	 * Builds and registers the console once; the early return keeps a second call from adding a
	 * duplicate console and listener. It must run with fRfProject already set, which
	 * notifyMacroMessage does before scheduling.
	 */
	private void createConsole() {
		if (fConsole != null)
			return;
		
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		fConsoleManager = plugin.getConsoleManager();
		fConsole = new DVTMessageConsole(fRfProject.getProject(), "[" + fRfProject.getProject().getName() + "] computed macros output", null,
				new DVTConsoleButtonsDescription(false, false, true));
		fListener = new ConsoleListener();
		fConsole.addPatternMatchListener(fListener);
		fConsoleManager.addConsoles(new IConsole[] { fConsole });

		// putIfAbsent followed by get reuses a queue already registered for this console instead
		// of replacing it, and the listener is appended to that queue.
		ConsoleHighlightModelManager.getInstance().fConsoleToListeners.putIfAbsent(fConsole,
				new ConcurrentLinkedQueue<IConsoleScanListener>());
		Queue<IConsoleScanListener> listeners = ConsoleHighlightModelManager.getInstance().fConsoleToListeners.get(fConsole);
		listeners.add(fListener);

		IExternalToolsConfiguration config = new ExternalToolsConfiguration();
		// Registers the console with the external-tools manager using a default configuration and
		// the project's file-system location as the last argument.
		ExternalToolsModelManager.getInstance().setProcessConsole(fConsole, 
				fRfProject.getProject(),
				config,
				null, 1, fRfProject.getProject().getLocation().toOSString());
	}
	
	private static final Pattern fPattern = Pattern.compile("at\\sline\\s(\\d+)\\sin\\s[']([^']+)[']");

	
	public void notifyMacroMessage(final String message, final RfProject rfProject, final int severity) {
		if (message == null || rfProject == null) {
			return;
		}

		// Stored before the asynchronous step so that createConsole and later links see this
		// project; a later call with another project replaces it, while the console keeps the name
		// it was first given.
		fRfProject = rfProject;
		
		// The console work runs later on the UI thread, so this method returns at once and any
		// error inside is only logged.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					//constructing the viewer
					if (fConsole == null) {
						createConsole();
					}
					
					//putting the message into the viewer
					try (MessageConsoleStream out = fConsole.newMessageStream()) {
						// Severity 1 prints in red, 2 in orange, and any other value in the
						// stream's default color.
						if (severity == 1)
							out.setColor(DVTColorUtil.INSTANCE.getColor(255, 0, 0));
						else if (severity == 2)
							out.setColor(DVTColorUtil.INSTANCE.getColor(255, 150, 0));
						// Brings the console forward whenever the message is written.
						out.setActivateOnWrite(true);
						out.println(message);
					}
				} catch (Exception x) {
					DVTLogger.INSTANCE.logError(x);
				}
			}
		});
	}
	
	/**
	 * Returns the full console text, or null when no console or document exists yet.
	 */
	public String testGetConsoleContent() {
		if(fConsole == null){
			return null;
		}
		
		IDocument document = fConsole.getDocument();
		
		if(document == null){
			return null;
		}
		
		return document.get();
		
		
	}
	

	/**
	 * Pattern-match listener for the console; its own fConsole field shadows the outer one and
	 * holds the console it is connected to.
	 */
	class ConsoleListener implements IConsoleScanListener {

		private TextConsole fConsole;
		private TextConsoleViewer fConsoleViewer;

		public TextConsoleViewer getConsoleViewer() {
			return fConsoleViewer;
		}

		public TextConsole getConsole() {
			return fConsole;
		}

		public void connect(final TextConsole console) {
			fConsole = console;
		}

		public void disconnect() {
			fConsole = null;
			fConsoleViewer = null;
		}

		/**
		 * Called with the offset and length of text matched by getPattern and re-matches exactly
		 * that text; a line number too large for an int throws, and the error is logged instead of
		 * a link being added.
		 */
		public void addHyperlink(final int offset, final int length) {
			try {
				IDocument document = fConsole.getDocument();
				int line = -1;
				String file = "";
				Matcher m = fPattern.matcher(document.get(offset, length));
				if (m.matches() && m.groupCount() == 2) {
					line = Integer.parseInt(m.group(1));
					file = m.group(2);

				} else {
					return;
				}

				if (fRfProject == null) {
					return;
				}

				if (line != -1) {
					IHyperlink link = new Hyperlink(fRfProject, file, line);
					fConsole.addHyperlink(link, offset, length);
				}
			} catch (Exception x) {
				DVTLogger.INSTANCE.logError(x);
			}
		}

		public int getCompilerFlags() {
			return 0;
		}

		public String getLineQualifier() {
			return "at line";
		}

		public String getPattern() {
			return fPattern.pattern();
		}

		public Pattern getWholePattern() {
			return fPattern;
		}

		@Override
		public void setConsoleViewer(TextConsoleViewer newConsoleViewer) {
			fConsoleViewer = newConsoleViewer;
		}

	}

	/**
	 * One link per match, keeping the project, file text and line captured when the match was
	 * scanned.
	 */
	private class Hyperlink implements IHyperlink {

		private RfProject rfProject;
		private String fileName;
		private int line;

		Hyperlink(RfProject rfProject, String file, int line) {
			this.rfProject = rfProject;
			this.fileName = file;
			this.line = line;
		}

		@Override
		public void linkEntered() {
		}

		@Override
		public void linkExited() {
		}

		@Override
		public void linkActivated() {
			if (rfProject == null)
				return;
			// Tries three lookups in order and stops at the first hit: project file, then parser
			// path, then last path segment; if no module is found, the click does nothing.
			RfModule module = null;

			//try finding the module from the file
			boolean isAbsolutePath = Path.fromOSString(fileName).isAbsolute();
			// Only a relative name is looked up as a file inside the project; an absolute name
			// goes straight to the fallback lookups.
			if (!isAbsolutePath) {
				IFile file = EDTFileUtils.getInstance().getFile(fRfProject.getProject(), fileName);

				if (file != null) {
					module = rfProject.getModule(file);
				}
			}

			if (module == null) {
				//find module by parser path
				module = rfProject.getModule(new ParserPath(fileName));
			}

			if (module == null) {
				// find module by last segment
				module = rfProject.getModuleUsingLastSegment(fileName);
			}

			if (module == null) {
				return;
			}

			// Passes the module's parser path and the reported line to onEModelUpdate, with null
			// as the last argument.
			EDTFileUtils.getInstance2().onEModelUpdate(rfProject.getModelManager(),
					rfProject.getProject(), module.getParserPath().path, line, null);

		}

	}
}
