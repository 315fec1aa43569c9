package ro.evvono.pssdt.builders;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.FullBuildTimeoutException;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.BuildInterruptedDialog;
import ro.evvono.pssdt.parser.PSSCompiler;

public class PSSPoolingCancelThread {
	
	class PoolingTask extends TimerTask{
		
		@Override
		public void run() {
			try{
				if( fMonitor != null && fMonitor.isCanceled() ){
					// User cancel takes priority over every other check; the status is not
					// overwritten once stopPoolingThread has already marked the session STOPPED.
					interrupt( fParser, false );
					if( fPoolingStatus != STOPPED )
						fPoolingStatus = CANCELED;
					return;
				}else if( FIncrementalNotificationTracker.INSTANCE.isUpdating( fProject ) ){
					if( FIncrementalNotificationFixer.INSTANCE.isCanceled() ){
						interrupt( fParser, false );
						if( fPoolingStatus != STOPPED )
							fPoolingStatus = CANCELED;
					}
					return;
				}else if( fPoolingMaxDuration != 0 && fPoolingSteps >= fPoolingMaxDuration * 1000 / POOLING_STEP_DURATION ){
					// Forced interrupt: the first interrupt in a session opens the warning dialog;
					// later ticks only re-send the interrupt to the parser.
					interrupt( fParser, true );
					if( fPoolingStatus != STOPPED )
						fPoolingStatus = FORCED;
					//log this as a potential internal dvt error
					DVTLogger.INSTANCE.logError( new FullBuildTimeoutException( "Parser was interrupted by timeout." ) );
					return;
				}else{
					fPoolingSteps++;
				}
			} catch ( Exception e ){
				// Exceptions are logged and swallowed so that one failing tick does not end the
				// timer's scheduled runs.
				DVTLogger.INSTANCE.logError( e );
			}
		}
		
	};
	
	/**
	 * Tick length in milliseconds; the tick count for the timeout is derived from it.
	 */
	private static final long POOLING_STEP_DURATION = 250;///< quarter second pooling needed to check for cancel
	
	public static final int RUNNING = 0;	///< pooling thread is running
	public static final int CANCELED = 1;	///< pooling thread was canceled by user
	public static final int STOPPED = 2;	///< parsing finished and the thread stopped
	public static final int FORCED = 3;	///< pooling thread ended by time run out
	
	private IProgressMonitor fMonitor;		///< progress monitor that this pooling thread should follow
	private PSSCompiler fParser;				///< parser to cancel when user presses cancel
	private IProject fProject;				///< eclipse project
	private int fPoolingSteps;				///< step counter for each pooling
	private int fPoolingStatus;				///< status of the pooling thread
	private Timer fTimer;					///< timer
	private PoolingTask fPoolingTask;		///< task to execute
	private boolean fNotify;				///< notify user
	private boolean fIncremental;			///< incremental parse ?
	private String fFileName;				///< filename - for error dialogs
	private int fPoolingMaxDuration;		///< limit for the pooling duration in seconds

	/**
	 * Sets the status to stopped and stops the running timer. 
	 */
	public void stopPoolingThread(){
		// Clearing the monitor and parser drops the references to the finished build; a tick that
		// runs after this and reaches interrupt would throw on the null parser, and that exception
		// is logged.
		fMonitor = null;
		fPoolingSteps = 0;
		fParser = null;
		fPoolingStatus = STOPPED;
		// Re-armed so that the next session can show its timeout dialog once.
		fNotify = true;
		if( fTimer != null )
			fTimer.cancel();
	}

	/**
	 * Resets the pooling steps counter to zero as a new session is started.
	 */
	public void resetPoolingThread(){
		// Only the counter is reset; the status, timer and timeout stay as they are, so the time
		// budget restarts for the current session.
		fPoolingSteps = 0;
	}
	
	/**
	 * Returns the status of the pooling thread
	 * 
	 * @return pooling status
	 */
	public int getPoolingStatus(){
		return fPoolingStatus;
	}
	
	/**
	 * Starts the pooling thread (creates a new timer) 
	 * 
	 * @param thisMonitor	monitor of the build operation
	 * @param thisParser	parser used for parsing
	 * @param thisProject	current parsed project
	 * @param thisIncremental	is this an incremental parse session
	 */
	public void startPoolingThread( IProgressMonitor thisMonitor, PSSCompiler thisParser, IProject thisProject, boolean thisIncremental ){
		fMonitor = thisMonitor;
		fParser = thisParser;
		fProject = thisProject;
		fPoolingSteps = 0;
		fPoolingStatus = RUNNING;
		fNotify = true;
		fIncremental = thisIncremental;
		
		//intialize the planned max pooling duration
		Integer backwardPoolingMaxDuration = null;
		IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();
		// Old-style preference defaults are read only as a fallback. A disabled flag means no
		// timeout. An autobuild default other than 40 is used as the limit in seconds.
		if( preferenceStore.contains( "ro.evvono.dvt.STOP_TIME_DISABLE" ) && preferenceStore.getDefaultBoolean( "ro.evvono.dvt.STOP_TIME_DISABLE" ) ){
			//max duration off
			backwardPoolingMaxDuration = 0;
		}else if( preferenceStore.contains( "ro.evvono.dvt.STOP_TIME_AUTOBUILD" ) && preferenceStore.getDefaultInt( "ro.evvono.dvt.STOP_TIME_AUTOBUILD" ) != 40 ){
			//default max duration different than default
			//this is done for backward compatibiliy with customer using -pluginCustomization and the proper directive is not yet used
			backwardPoolingMaxDuration = preferenceStore.getDefaultInt ( "ro.evvono.dvt.STOP_TIME_AUTOBUILD" );
		}
		//the +dvt_xxx_compile_timeout build directives take precedence over -pluginCustomization
		if( fIncremental ){
			// The fallback applies only when the project has no incremental timeout directive;
			// otherwise the directive or build-config value wins.
			if( !BuildConfigManager.isDirectiveSet( fProject.getProject(), IBuildConfigParserConstants.Directive.incrementalCompileTimeout ) && backwardPoolingMaxDuration != null ){
				fPoolingMaxDuration = backwardPoolingMaxDuration;
				DVTLogger.INSTANCE.logInfo( "Incremental build timeout set to " + fPoolingMaxDuration + " because it is specified via -pluginCustomization and no +dvt_incremental_compile_timeout directives are present" );
			}else{
				fPoolingMaxDuration = BuildConfigManager.getIncrementalCompileTimeout( fProject.getProject() );
			}
		}else{
			// Same precedence rule for full builds, checked against the file compile timeout
			// directive.
			if( !BuildConfigManager.isDirectiveSet( fProject.getProject(), IBuildConfigParserConstants.Directive.fileCompileTimeout ) && backwardPoolingMaxDuration != null ){
				fPoolingMaxDuration = backwardPoolingMaxDuration;
				DVTLogger.INSTANCE.logInfo( "Full build timeout set to " + fPoolingMaxDuration + " because it is specified via -pluginCustomization and no +dvt_file_compile_timeout directives are present" );
			}else{
				fPoolingMaxDuration = BuildConfigManager.getFileCompileTimeout( fProject.getProject() );
			}			
		}

		
		//create pooling task
		fTimer = new Timer();
		// A new Timer is created on every start; stopPoolingThread must cancel it, or its thread
		// keeps ticking.
		fPoolingTask = new PoolingTask();
		// The first tick comes one step after start, then one every 250 ms.
		fTimer.schedule( fPoolingTask, POOLING_STEP_DURATION, POOLING_STEP_DURATION );
	}
	
	/**
	 * Sends cancel signal to the parser.
	 */
	private void interrupt( PSSCompiler thisParser, boolean forced ){
		// fNotify makes sure the user sees at most one warning per session. A cancel also clears
		// the flag without a dialog, so a later timeout in the same session stays silent.
		if( fNotify ){
			fNotify = false;
			if ( forced ) {
				BuildInterruptedDialog.show( fProject.getProject(), fFileName, fIncremental );				
			}
		} 
		// The interrupt is sent on every call, even when no dialog is shown.
		thisParser.interrupt();
	}
	
	/**
	 * Sets the filename for which the build currently runs
	 * 
	 * @param filename
	 */
	public void setFileName( String filename ){
		fFileName = filename;
	}
}
