/*
 * Base for interpreter consoles: each message is queued, the log file writer is opened on demand,
 * and a subclass hook drains the queue. The log file sits in the project's location directory,
 * named by runAll. close clears the queue and drops the writer, so a later write reopens the file.
 */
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
 * Base for interpreter consoles: queues text, lazily opens a log file in the project directory and
 * leaves the actual write to subclasses.
 * <p>
 * Base console that queues messages and writes them to a log file in the project's location.
 */
public abstract class XConsoleCommon {

    
        protected IProject project;
        protected boolean runAll;
        
        public static final String RUNTIME_LOG_NAME = "dvt_uvm_runtime_elaboration.log";
        public static final String RUN_ALL_LOG_NAME = "dvt_run_all.log";
        protected ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();
        protected BufferedWriter writer;
        
        /**
         * Opens at most once per writer lifetime. If the project has no location, writer stays
         * null and subclasses skip writing.
         */
        public void openWriter() {
        	if(writer != null)
				return;
				File file = getLogFile();
				if (file == null)
					return;
				
				try {
					// FileWriter without an append flag truncates an existing log, so the first
					// write after construction or close starts the file afresh.
					writer = new BufferedWriter(new FileWriter(file));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
		}
		
		/**
		 * Needs project to be set; a null location yields null and no file. runAll true gives
		 * dvt_run_all.log, otherwise the elaboration log name.
		 */
		public File getLogFile() {
				IPath location = project.getLocation();
				if (location == null) return null;
				
				String baseDir = location.toOSString();
				if (runAll) {
						return new File(baseDir, RUN_ALL_LOG_NAME);
				} else {
						return new File(baseDir, RUNTIME_LOG_NAME);
				}
		}
    
    	public void write(String text) {
    			enqueue(text, false);
    	}
    	
    	/**
    	 * Queueing comes before opening, so the very first chunk is already pending when doWrite
    	 * drains.
    	 */
    	public void enqueue(String text, boolean sync) {
            pending.add(text);
            
            openWriter();
            doWrite(text, sync);
    	}
        
        /**
         * onClose runs before the queue is cleared, so a subclass still sees pending text there.
         * Unwritten pending text is discarded, and writer is nulled even if closing fails.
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
		public abstract void onStart();
		protected abstract void doWrite(String text, boolean sync);

		public abstract void stop();

	/**
	 * Holds the same file name as RUNTIME_LOG_NAME; logFile resolves the same paths as getLogFile.
	 */
	public static final String ELABORATION_LOG_NAME = "dvt_uvm_runtime_elaboration.log";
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
	
	/**
	 * Same queue, open and drain order as enqueue, but through the writeOut hook.
	 */
	public void print(String msg, boolean debugger) {
		pending.add(msg);
		openWriter();
		writeOut(msg, debugger);
	}

	protected abstract void writeOut(String msg, boolean debugger);
	
}
