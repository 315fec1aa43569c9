package org.eclipse.core.filebuffers;

import org.eclipse.core.internal.filebuffers.TextFileBufferManager;

/**
 * Gives the one text file buffer manager of the program.
 */
public final class FileBuffers {
	/**
	 * Made once when the class is first used; every caller shares this one manager.
	 */
	private static final ITextFileBufferManager manager = new TextFileBufferManager();

	private FileBuffers() {
	}

	public static ITextFileBufferManager getTextFileBufferManager() {
		return manager;
	}
}
