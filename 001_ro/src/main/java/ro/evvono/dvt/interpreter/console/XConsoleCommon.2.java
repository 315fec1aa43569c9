package ro.evvono.dvt.interpreter.console;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Base console that queues messages and writes them to a log file in the project's location.
 */
public abstract class XConsoleCommon {
	
	protected IProject project;
	protected boolean runAll;

	public static final String ELABORATION_LOG_NAME = "dvt_uvm_runtime_elaboration.log";
	public static final String RUN_ALL_LOG_NAME = "dvt_run_all.log";
	
	protected ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<String>();
	protected BufferedWriter writer;
	
	/**
	 * Opens lazily, at most once. A missing location or a failed open leaves writer null, and
	 * later output then goes only to the queue drain.
	 */
	public void openWriter() {
		if (writer != null) {
			return;
		}
		
		File logFile = logFile();
		if(logFile == null) {
			return;
		}
		try {
			// FileWriter truncates, so each new writer starts the log file empty.
			writer = new BufferedWriter(new FileWriter(logFile));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	/**
	 * runAll selects the run-all log name, otherwise the elaboration log name. Returns null when
	 * the project has no local location.
	 */
	public File logFile() {
		IPath location = project.getLocation();
		if (location == null) {
			return null;
		}
		String projLocation = location.toOSString();
		if (runAll) {
			return new File(projLocation, RUN_ALL_LOG_NAME);
		} else {
			return new File(projLocation, ELABORATION_LOG_NAME);
		}
	}
	public void print(String msg) {
		print(msg, false);	
	}
	
	public void print(String msg, boolean debugger) {
		pending.add(msg);
		openWriter();
		writeOut(msg, debugger);
	}
	
	/**
	 * Unsent queued messages are discarded. writer is nulled even if close fails, so the next
	 * print reopens and truncates the file.
	 */
	public void close() {
		onClose();
		pending.clear();
		if (writer != null) {
			try {
				DVTUtilsCommon.INSTANCE.closeClosable(writer);
			} catch (Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				writer = null;
			}
		}
	}
	
	protected abstract void onClose();

	protected abstract void writeOut(String msg, boolean debugger);

	public abstract void stop();
	
}
