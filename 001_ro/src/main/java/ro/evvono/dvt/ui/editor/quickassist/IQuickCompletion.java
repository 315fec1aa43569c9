package ro.evvono.dvt.ui.editor.quickassist;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Interface that gathers common routines for the dvt autocompletion proposals 
 * and quick assist proposals.
 */
public interface IQuickCompletion {
	
	/**
	 * DVT Files utilities instance.
	 * 
	 * @return a {@link DVTFileUtils} instance.
	 */
	default DVTFileUtils getFileUtils() {
		// Shared by proposals and processors, so both use the same DVTFileUtils instance.
		return DVTFileUtils.getInstance();
	}

}
