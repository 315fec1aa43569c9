package ro.evvono.dvt.interpreter.console;

import java.util.Arrays;
import java.util.HashSet;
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
 * Console that writes interpreter output to a log file and routes each message to the build
 * console or the debug client. UVM messages get their file location rewritten.
 */
public class XConsole extends XConsoleCommon {

	
	private boolean enabled;
	private boolean buildMode;

	private static final String TERMINATED_MESSAGE = "*** Error: TERMINATED!";
	private static final Pattern FILE_LINE_PATTERN = Pattern.compile("([a-zA-Z0-9_/\\\\.]+)(\\([0-9]+\\))");
	private static final Pattern AT_LINE_PATTERN = Pattern.compile("(.+?) at line (\\d+) in (.+)\n");
	private static final Pattern ERROR_PATTERN = Pattern.compile("\\s*\\*\\*\\* Error");
	private static final Set<String> UVM_SEVERITIES = new HashSet<String>(Arrays.asList("UVM_INFO",
			"UVM_WARNING", "UVM_ERROR", "UVM_FATAL"));

	public XConsole(IProject proj, boolean runAll, boolean buildMode) {
		project = proj;
		this.runAll = runAll;
		project = proj;
		this.buildMode=buildMode;
	}
	
	public void reset() {		
	}
	
	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled, IProject project) {
		this.enabled = enabled;
	}


	public void onStart() {
	}
	
	@Override
	protected void onClose() {
		
	}

	@Override
	public void print(String msg) {
		print(msg, false);	
	}

	/**
	 * Every message is queued and logged first. UVM severity takes precedence over the "*** Error"
	 * check, so a UVM_ERROR line goes to "console" and never to "stderr".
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
		if(buildMode){//write to build console
			DVTBuildConsoleRegistry.getConsole(project).printMessage(msg, DVTBuildConsoleCommon.MessageSink.CONSOLE);;
			return;
		}
		DebugClient.INSTANCE.run(client ->{
				client.output(event);
			});
		try {
			// Sleeps 1 ms after each event sent to the debug client. An interrupt is logged, not
			// rethrown, so the thread's interrupt flag ends up cleared.
			Thread.sleep(1);
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public void terminate() {
		emit(TERMINATED_MESSAGE, "stderr");
	}

	
	/**
	 * The first "name(N)" match is rewritten to ":N". For example "a.sv(42)" becomes "a.sv:42". A
	 * message with no such match falls back to emit with category "stdout".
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
					// Strips the surrounding parentheses. The pattern allows only digits here, so
					// only overflow can reach the NumberFormatException, and that maps the line to
					// 0.
					String lineAsString = fileLinePart.substring(1, fileLinePart.length() - 1);
					if(lineAsString.isEmpty()) {
						line = 0;
					} else {
						line = Integer.parseInt(lineAsString);
					}
				} catch (NumberFormatException nfe) {
					line = 0;
				}
				// replace() rewrites every occurrence of "(N)", not just the first match.
				String outputStr = message.replace(fileLinePart, ":"+line);
				event.setOutput(outputStr);
			}
			
			event.setCategory("console");
			if(buildMode){//write to build console
				// Build mode hands the original, unrewritten message to emit, which writes it to
				// the build console.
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
	 * Drains the whole shared queue, so a single call may write messages queued by other callers.
	 * msg itself is ignored. Without a writer the queue is still emptied and the text is dropped.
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
	
	@Override
	public void stop() {
	}

}
