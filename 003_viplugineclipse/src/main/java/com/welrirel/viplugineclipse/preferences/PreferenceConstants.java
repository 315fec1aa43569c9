/*
 * Holds the string keys under which the plugin preference store keeps its settings, shared by the
 * initializer, the preference pages and the :set command table. The stored key is the string
 * value, not the constant name, so WRAPSCAN persists as wrapsearch and HIGHLIGHTSEARCH as
 * hlsearch. Changing a value leaves settings saved under the old key unread.
 */
package com.welrirel.viplugineclipse.preferences;

public class PreferenceConstants {

	// Boolean preferences
	public static final String VIMCURSOR = "vimcursor";
	public static final String ELVIS = "elvis";
	public static final String IGNORECASE = "ignorecase";
	public static final String SMARTCASE = "smartcase";

	// Integer preferences
	public final static String SHIFTWIDTH = "shiftwidth";
	
	// Boolean preferences
	public final static String HIGHLIGHTSEARCH = "hlsearch";
	public final static String INCSEARCH = "incsearch";
	
	// Integer preferences
	public static final String UNDOLEVELS = "undolevels";
	
	// String preferences
	public static final String WORDSEPARATORS = "wordseparators";
	
	// Boolean preferences
	public static final String COPYTOCLIPBOARD = "copytoclipboard";
	
	// abbreviations
	public final static String ABBREVATIONS = "abbreviations";
	
	// macros
	public final static String MAP = "map";

	// macros
	public final static String IMAP = "imap";
	
	// vim settings
	public final static String VIM = "vim";
	public final static String VIMARGS = "vimargs";

	// Boolean preferences
	public static final String WRAPSCAN = "wrapsearch";
	
	// Boolean preferences
	public static final String SWITCH_TO_COMMAND_MODE_WHEN_SAVING = "switchtocommandmodewhensaving";
	
	// Boolean preferences
	public static final String VISUALLINEMODEIMPROVED = "visuallinemodeimproved";

	// Color preferences
	public static final String BACKGROUND_HIGHTLIGHTING = "background_highlighting";
	/**
	 * Both colors are stored through PreferenceConverter, so they must be read back as RGB, as
	 * PreferenceHelper.getColor does.
	 */
	public static final String FOREGROUND_HIGHTLIGHTING = "foreground_highlighting";
	
	

}
