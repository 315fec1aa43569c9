package ro.evvono.dvt.ui.buildconfig.editor;

import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * Word finder of the build configuration editor; words are read with the base finder's rules.
 */
public class BCWordFinder extends DVTWordFinder {

	/**
	 * One shared finder for all build configuration editors; neither this class nor the base
	 * finder keeps any state.
	 */
	private static final BCWordFinder INSTANCE = new BCWordFinder();

	public static BCWordFinder getInstance() {
		return INSTANCE;
	}
}
