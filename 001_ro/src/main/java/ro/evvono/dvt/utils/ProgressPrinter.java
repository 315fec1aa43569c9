/*
 * Singleton that sends progress text to the build console of the given project; important messages
 * go through print, others through printMinor.
 */
package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

public enum ProgressPrinter {
	INSTANCE;

	public void printProgress(IProject project, String progress,
			boolean	importantProgress) {
		if(importantProgress){
			DVTBuildConsoleRegistry.getConsole(project).print(progress);
		} else {
			DVTBuildConsoleRegistry.getConsole(project).printMinor(progress);
		}
	}
	/**
	 * Always prints at normal level.
	 */
	public void printProgressRaw(IProject project, String progress) {
	 
			DVTBuildConsoleRegistry.getConsole(project).print(progress);
	 
	}
}
