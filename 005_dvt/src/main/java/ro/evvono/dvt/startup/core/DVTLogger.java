package ro.evvono.dvt.startup.core;

import java.lang.management.ManagementFactory;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public enum DVTLogger {
	INSTANCE;
	
	public static final String MESSAGE_HEADER="DVT Logger: ";
	
	/**
	 * Both flags are read once at class load, so changing the environment or JVM arguments later
	 * has no effect.
	 */
	private static final boolean DVT_DEBUG_MODE;
	private static final boolean JVM_DEBUG_MODE;
	
	static {
		DVT_DEBUG_MODE  = Boolean.parseBoolean(System.getenv("DVT_DEBUG_MODE"));
		// Treats the JVM as being debugged when any launch argument contains the JDWP agent
		// string.
		JVM_DEBUG_MODE  = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("jdwp") >= 0;
	}
	 
	
	//initialize the logger
	private static ILog logger=null;
	
	public void logInfo(String message) {
		log(IStatus.INFO, IStatus.OK, message, null);
	}

	/**
	 * Logs unconditionally at INFO level, exactly like logInfo.
	 */
	public void logDebug(String message) {
		log(IStatus.INFO, IStatus.OK, message, null);
	}
	
	public void logDebug(String enabler, String message) {
		// Logs only when the named environment variable is set, whatever its value.
		if(System.getenv(enabler)!=null) log(IStatus.INFO, IStatus.OK, message, null);
	}
	
	public void logError(String message) {
		logError(message, null);		
	}
	
	public void logError(Throwable e) {
		logError(null, e);		
	}
	
	public void logError(String message, Throwable e) {
		// A null message is replaced before logging, so the following null check never skips
		// printing.
		if(message==null) message="Unexpected exception";
		if(DVT_DEBUG_MODE) {
			if(message!=null) System.err.print(message);
			if(e!=null) e.printStackTrace(System.err);
		}
		log(IStatus.ERROR, IStatus.OK, message, e);		
	}
	
	// Supplied log method adds a header and finds the Bundle Logger. 
	private void log (int error,int ok, String message, Throwable e) {		
		log(new Status(error, "ro.evvono.dvt", ok, MESSAGE_HEADER+message, e));
	} 
  
	private static void log(IStatus status) {
    
		// Logger needs a valid Plugin Instance, otherwise nothing is logged
		DVTStartupPlugin pluginDefault = DVTStartupPlugin.getDefault();
		// Before start() or after stop() there is no plugin instance, and the status is silently
		// dropped.
		if( pluginDefault==null )  {
    		return;
		}

		// if the bundle is not ready then fall back to the resources plugin log
		if( pluginDefault.getBundle() == null ) {
    		ResourcesPlugin.getPlugin().getLog().log(status);
    		return;
    	} 
    
		// The bundle log is cached on first use and kept for later calls.
		if(logger==null) logger=pluginDefault.getLog();

		
		// this will fail if the bundle is shutting down
		try {
			logger.log(status);  //use the logger from Bundle
		} catch (Exception e) {
			// Falls back to the resources plugin log when the bundle log throws, e.g. while
			// shutting down.
			ResourcesPlugin.getPlugin().getLog().log(status);
		}

	}	

	public boolean isDebugMode() {
		return DVT_DEBUG_MODE;
	}
	
	public boolean isJVMDebugMode() {
		return JVM_DEBUG_MODE;
	}

}
