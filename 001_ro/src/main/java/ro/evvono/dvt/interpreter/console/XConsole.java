/*
 * Mirrors interpreter output into a log file and routes each chunk to either the project's build
 * console or the debug client as an output event. It has two entry paths: write/enqueue, which
 * drains through doWrite, and print, which drains through writeOut. Both use the base class's
 * pending queue and writer before routing. Text containing a UVM severity tag goes the located
 * route, text matching the error marker goes out as stderr, and anything else goes out as console.
 * Outside test mode, "at line N in path" phrases get ":N" appended and "file(N)" locations become
 * "file:N".
 */
package ro.evvono.dvt.interpreter.console;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.debug.OutputEventArguments;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.debug.DebugClient;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * Console that mirrors interpreter output to a log file and forwards each chunk either to the
 * build console or to the debug client as an output event.
 * <p>
 * Console that writes interpreter output to a log file and routes each message to the build
 * console or the debug client. UVM messages get their file location rewritten.
 */
public class XConsole extends XConsoleCommon {

        
        /**
         * Stored by setActive and read by getActive; no other member of this class reads it.
         */
        private boolean active;
        /**
         * Picks the destination on the write/enqueue path: true logs to the project's build
         * console, false sends output events to the debug client.
         */
        private boolean buildConsole;

        /**
         * Sets the base fields that getLogFile reads; the log file itself is opened only on the
         * first write.
         */
        public XConsole (IProject project, boolean runAll, boolean buildConsole) {
                this.project = project;
                this.runAll = runAll;
                this.project = project;
                this.buildConsole = buildConsole;
        }
        
        public void reset() {}

		public boolean getActive() {
			return active;
		}

		public void setActive(boolean active, IProject project) {
			this.active = active;
		}
		
		public void onStart2() {
		}
		
		@Override
		public void write(String text) {
				enqueue(text, false);
		}
		
		/**
		 * Calls super.enqueue first, so the chunk reaches the log file before routing. The UVM
		 * check comes before the error pattern, so a UVM line that also contains "*** Error" still
		 * takes the located route.
		 */
		@Override
		public void enqueue(String text, boolean sync) {
				super.enqueue(text, sync);
				if (containsUvmSeverity(text)) {
						printLocated(text);
				} else if (ERROR_PATTERN.matcher(text).find()) {
						printOutput(text, "stderr");
				} else {
						printOutput(text, "console");
				}
		}
		
		/**
		 * Builds the output event with the given category, but in build-console mode only the text
		 * is used and the event is dropped.
		 */
		private void printOutput(String text, String category) {
				OutputEventArguments args = new OutputEventArguments();
				// In test mode the text passes through unchanged.
				if(!TestHelper.isTestMode()) {
					Matcher matcher = LINE_PATTERN.matcher(text);
					StringBuffer sb = new StringBuffer();
					while (matcher.find()) {
							String g1 = matcher.group(1);
							String g3 = matcher.group(2);
							String g4 = matcher.group(3);
							matcher.appendReplacement(sb, Matcher.quoteReplacement(g1 + " at line " + g3 + " in " + g4 + ":" + g3 + '\n'));
					}
					matcher.appendTail(sb);
					text = sb.toString();
				}
				
				args.setOutput(text);
				args.setCategory(category);
				
				if(buildConsole) {
					DVTBuildConsoleRegistry.getConsole(project).logMessage(text, DVTBuildConsoleCommon.MessageSink.CONSOLE);
				}
				else {
	            	// After each event the thread pauses one millisecond. An interrupt during the
	            	// pause is only logged, and the event has already been handed to the client.
	            	DebugClient.INSTANCE.run((client) -> client.output(args));
	            	try {
	            		Thread.sleep(1);
	            	} catch (InterruptedException e) {
	            		DVTLogger.INSTANCE.logError(e);
	            	}
				}
		}
		
		/**
		 * The message matches ERROR_PATTERN and is always sent as stderr, bypassing the UVM/error
		 * routing in enqueue.
		 */
		public void reportTerminated() {
				printOutput(TERMINATED_MESSAGE, "stderr");
		}
		
		private static final String TERMINATED_MESSAGE = "*** Error: TERMINATED!";
		/**
		 * Group 1 is a path-like token and group 2 its parenthesised line number; in "top.sv(42)",
		 * group 2 is "(42)".
		 */
		private static final Pattern FILE_LOCATION_PATTERN = Pattern.compile("([a-zA-Z0-9_/\\\\.]+)(\\([0-9]+\\))");
		private static final Pattern LINE_PATTERN = Pattern.compile("(.+?) at line (\\d+) in (.+)\n");
		/**
		 * Uses find, so the marker can appear anywhere in the chunk, optionally after whitespace.
		 */
		private static final Pattern ERROR_PATTERN = Pattern.compile("\\s*\\*\\*\\* Error");
		
		/**
		 * Only the first file(N) match is used to pick the number to rewrite.
		 */
		private void printLocated(String text) {
				Matcher matcher = FILE_LOCATION_PATTERN.matcher(text);
				// A UVM line with no file(N) location is sent as plain stdout output.
				if (!matcher.find()) {
						printOutput(text, "stdout");
						return;
				}
				
				String line = matcher.group(2);
				
				OutputEventArguments args = new OutputEventArguments();
				if (TestHelper.isTestMode()) {
						args.setOutput(text);
				} else {
						int lineNo = 0;
						// A digit run too long for an int throws NumberFormatException and leaves
						// the line at 0; "(99999999999)" becomes ":0".
						try {
								String numberPart = line.substring(1, line.length() - 1);
								if (!numberPart.isEmpty()) lineNo = Integer.parseInt(numberPart);
						} catch (NumberFormatException e) {
								// ignore
						}
						// replace swaps every occurrence of the parenthesised group, so
						// "top.sv(42) ... (42)" turns both into ":42".
						args.setOutput(text.replace(line, ":" + lineNo));
				}
				
				args.setCategory("console");
				
				// The build console gets the original text through printOutput, so the file(N)
				// rewrite is not applied there, though the at-line rewrite still is.
				if(buildConsole) {
					printOutput(text, "stdout");
				}
				else {
					DebugClient.INSTANCE.run((client) -> client.output(args));
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			
		}
		
		/**
		 * Membership is tested by substring, so "XUVM_INFOX" also counts as a UVM message.
		 */
		private static final Set<String> UVM_SEVERITIES = new HashSet<>(Arrays.asList(
				"UVM_INFO",
				"UVM_WARNING",
				"UVM_ERROR",
				"UVM_FATAL"
		));
		
		private boolean containsUvmSeverity(String text) {
				for (String severity : UVM_SEVERITIES) {
						if (text.contains(severity)) return true;
				}
				
				return false;
		}

		@Override
		protected void onClose() {
			
		}

		@Override
		public void onStart() {
			
		}

		/**
		 * Drains the whole shared queue, including chunks other threads queued; poll can return
		 * null if another thread emptied it first. With no writer, queued chunks are discarded.
		 * Any write error is logged and not rethrown.
		 */
		@Override
		protected void doWrite(String text, boolean sync) {
			try {
					while(!pending.isEmpty()) {
							String pText = pending.poll();
							
							if(pText != null && writer != null) {
								writer.write(pText);
							}
					}
					if(writer != null) {
						writer.flush();
					}
				}
				catch(Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
		}

		public void attachTarget(IntrpDebugTarget target) {
			return;
		}
		
		public boolean getBuildConsole() {
			return buildConsole;
		}

		/**
		 * The log file the console output is written to.
		 */
		public File getOutputFile() {
			return getLogFile();
		}

		@Override
		public void stop() {
		}


	
	/**
	 * enabled is stored by setEnabled; buildMode selects the destination on the print path, the
	 * way buildConsole does for enqueue.
	 */
	private boolean enabled;
	private boolean buildMode;
	private static final Pattern FILE_LINE_PATTERN = Pattern.compile("([a-zA-Z0-9_/\\\\.]+)(\\([0-9]+\\))");
	private static final Pattern AT_LINE_PATTERN = Pattern.compile("(.+?) at line (\\d+) in (.+)\n");
	
	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled, IProject project) {
		this.enabled = enabled;
	}

	/**
	 * Plain print is treated as a non-debugger message.
	 */
	@Override
	public void print(String msg) {
		print(msg, false);	
	}

	/**
	 * super.print queues the message and writes the log first, then routing follows the same order
	 * as enqueue: UVM tag, then error marker, then console.
	 */
	@Override
	public void print(String msg, boolean debugger) {
		super.print(msg, debugger);
		// if UVM_* message print it as a located message
		if (isUvmMessage(msg)) {
			emitLocated(msg);
		} else if (ERROR_PATTERN.matcher(msg).find()) {
			emit(msg, "stderr");
		} else {
			emit(msg, "console");
		}
	}

	private void emit(String msg, String category) {
		OutputEventArguments event = new OutputEventArguments();
		
		if (!TestHelper.isTestMode()) {
			// append ":<line>" after "<file> at line <line> in <path>"
			Matcher matcher = AT_LINE_PATTERN.matcher(msg);
			StringBuffer fixedMsg = new StringBuffer();
			while (matcher.find()) {
				String fileName = matcher.group(1);
				String line = matcher.group(2);
				String filePath = matcher.group(3);
				String replacement = new StringBuilder(fileName).
						append(" at line ").append(line).append(" in ").
						append(filePath).append(":").append(line).append('\n').toString();
				
				matcher.appendReplacement(fixedMsg, Matcher.quoteReplacement(replacement));
			}
			matcher.appendTail(fixedMsg);
			msg = fixedMsg.toString();
		}
		
		event.setOutput(msg);
		event.setCategory(category);
		// In build mode the message goes through printMessage and returns before any debug event
		// is sent.
		if(buildMode){//write to build console
			DVTBuildConsoleRegistry.getConsole(project).printMessage(msg, DVTBuildConsoleCommon.MessageSink.CONSOLE);;
			return;
		}
		DebugClient.INSTANCE.run(client ->{
				client.output(event);
			});
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Sends the terminated marker as stderr, the print-path counterpart of reportTerminated.
	 */
	public void terminate() {
		emit(TERMINATED_MESSAGE, "stderr");
	}

	
	/**
	 * Converts the first file(N) location to file:N for the debug client; without a location, the
	 * message is emitted as stdout.
	 */
	private void emitLocated(String message) {
		Matcher fileLineMatcher = FILE_LINE_PATTERN.matcher(message);
		if (!fileLineMatcher.find()) {
			// Display as a regular message
			emit(message, "stdout");
		} else {
			
			String fileLinePart = fileLineMatcher.group(2);
			OutputEventArguments event = new OutputEventArguments();
			if (TestHelper.isTestMode()) {
				event.setOutput(message);
			} else {
				int line = 0;
				try {
					String lineAsString = fileLinePart.substring(1, fileLinePart.length() - 1);
					if(lineAsString.isEmpty()) {
						line = 0;
					} else {
						line = Integer.parseInt(lineAsString);
					}
				} catch (NumberFormatException nfe) {
					line = 0;
				}
				// "top.sv(42)" becomes "top.sv:42", and an unparsable number yields ":0".
				String outputStr = message.replace(fileLinePart, ":"+line);
				event.setOutput(outputStr);
			}
			
			event.setCategory("console");
			// Build mode sends the unmodified message through emit as stdout, discarding the
			// located event.
			if(buildMode){//write to build console
				emit(message, "stdout");
				return;
			}
			DebugClient.INSTANCE.run(client ->{client.output(event);});	
			
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
	}
	
	private boolean isUvmMessage(String msg) {
		for (String severity : UVM_SEVERITIES) {
			if (msg.contains(severity)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void onTargetChanged(IntrpDebugTarget target) {
		
	}
	
	/**
	 * Drains the pending queue into the writer and flushes, skipping null polls and logging
	 * instead of throwing on I/O errors.
	 */
	@Override
	protected void writeOut(String msg, boolean debugger) {
		try {
			while (!this.pending.isEmpty()) {
				String text = this.pending.poll();
				if(text != null) {
					if(writer != null) {
						writer.write(text);
					}
				}
			}
			if(writer != null) {
				writer.flush();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public boolean isBuildMode() {
		return this.buildMode;
	}

}
