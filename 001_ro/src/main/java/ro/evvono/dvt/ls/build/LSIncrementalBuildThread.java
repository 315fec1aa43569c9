package ro.evvono.dvt.ls.build;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Takes from {@link LSIncrementalBuildManager#delayedIncrementalFiles} the
 * files that satisfy the conditions to be sent to incremental build and
 * send them to {@link LSIncrementalBuildManager#forceIncremental(Set)}
 */
public class LSIncrementalBuildThread extends Thread {
	private final AtomicBoolean running = new AtomicBoolean(true);

	public LSIncrementalBuildThread() {
		super("LS Incremental Thread");
		// As a daemon the thread does not keep the JVM alive when the server shuts down.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (running.get()) {
			try {
				// The deadline is re-read every cycle, so any file queued later postpones the
				// whole batch.
				long currentTime = System.currentTimeMillis();
				
				Set<String> readyForIncrementalFiles = new HashSet<>();

				// get all files ready for incremental compilation
				if(currentTime >= LSIncrementalBuildManager.INSTANCE.getValidForDelayedIncrementalTime()) {
					// Copy and clear hold the set's lock, so no file is added between them and lost
					// without being built.
					synchronized (LSIncrementalBuildManager.INSTANCE.getDelayedIncrementalFiles()) {
						readyForIncrementalFiles.addAll(LSIncrementalBuildManager.INSTANCE.getDelayedIncrementalFiles());
						LSIncrementalBuildManager.INSTANCE.clearDelayedIncrementalFiles();
					}
				}
				
				// cancel the ongoing incremental and schedule the ready files
				if(!readyForIncrementalFiles.isEmpty()) {
					// An ongoing incremental build is cancelled first so the newer batch replaces
					// it.
					LSIncrementalBuildManager.INSTANCE.cancelOngoingIncremental();
					LSExecutor.INSTANCE.schedule(LSIncrementalBuildManager.INSTANCE::forceIncremental,
							readyForIncrementalFiles, "dvt.build.incrementalBuild");
				}

				// The polling interval of 200 ms bounds how late a ready batch is picked up.
				Thread.sleep(200);
				
			} catch (InterruptedException e) {
				// Do nothing
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e.getMessage());
			}
		}
	}
	
}
