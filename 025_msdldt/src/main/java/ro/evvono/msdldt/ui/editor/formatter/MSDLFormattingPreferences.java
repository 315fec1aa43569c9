/*
 * Lazily created singleton holding the MSDL formatter settings, which are read from the MSDL
 * plugin's shared preference store. Every boolean switch returns false except
 * hasFixWhitespaceAfterCodeMarkerInExpansion. That turns off indentation, line wrapping,
 * capitalization, alignment and the other restyling options. The class also supplies the preview
 * file name, the formatter id and name, and the language key.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Base class for MSDL specific formatter preference options
 */
public class MSDLFormattingPreferences extends CFPreferences {
	
	/**
	 * Null until the first getInstance call; that call stores the instance, and later calls reuse
	 * it.
	 */
	private static MSDLFormattingPreferences INSTANCE = null;
	private final static Object SYNC_OBJECT = new Object();
	
	/**
	 * The first null check skips locking once the instance exists. The second check, inside the
	 * lock, stops a thread that waited on the lock from building another instance.
	 */
	public static MSDLFormattingPreferences getInstance() {
		if (INSTANCE == null) {
			synchronized( SYNC_OBJECT ) {
				if (INSTANCE == null) {
					INSTANCE = new MSDLFormattingPreferences(); 
				}
			}
		}
		return INSTANCE;
	}
	
	@Override
	protected MSDLPlugin getPlugin() {
		return MSDLPlugin.getInstance();
	}
	
	@Override
	protected IPreferenceStore getStore() {
		// Settings come from the plugin's shared preference store rather than a store created just
		// for the formatter.
		return MSDLPlugin.getInstance().getSharedPreferenceStore();
	}
	
	public String getPreviewFileName() {
		return "FormattingPreviewCode.sdl";
	}
	
	/**
	 * Matches the extension of the preview file name above.
	 */
	public String getPreviewFileNameExtension() {
		return ".sdl";
	}
	
	@Override
	public boolean isIndentSupported() {
		return false;
	}
	
	@Override
	public boolean isLineWrapSupported() {
		return false;
	}
	
	/**
	 * Empty, so no no-indent keywords are registered for MSDL.
	 */
	public void initAllNoIndentKeywordsPref() {
	}
	
	/**
	 * Blocks in MSDL open with a curly brace, so "{" is given as the begin keyword text.
	 */
	public String getBeginKeywordText() {
		return "{";
	}
	
	@Override
	public boolean isBeginStyleEnabled() {
		return false;
	}
	
	@Override
	public boolean isElseStyleEnabled() {
		return false;
	}
	
	@Override
	public boolean isAddBeforeEnabled() {
		return false;
	}
	
	@Override
	public boolean isRemoveNlEnabled() {
		return false;
	}
	
	@Override
	public boolean isCapitalizationEnabled() {
		return false;
	}
	
	@Override
	public boolean isParamsStyleEnabled() {
		return false;
	}
	
	@Override
	public boolean isPreprocStyleEnabled() {
		return false;
	}
	
	@Override
	public boolean isMultilineCommentsEnabled() {
		return false;
	}
	
	@Override
	public boolean isAssignsSkipEnabled() {
		return false;
	}
	
	@Override
	public boolean isMlMacroSkipEnabled() {
		return false;
	}
	
	@Override
	public boolean isImplicitSemiMacrosEnabled() {
		return false;
	}
	
	@Override
	public boolean isImplicitSemiEnabled() {
		return false;
	}
	
	@Override
	public boolean isScopeMacrosEnabled() {
		return false;
	}

	public boolean hasVIndependentIfdefs() {
		return false;
	}

	@Override
	public boolean isParenAlignSupported() {
		return false;
	}
	
	@Override
	public boolean isCurlyAlignSupported() {
		return false;
	}
	
	@Override
	public boolean hasFixWhitespaceAfterCodeMarkerInExpansion() {
		// The only boolean switch in this class that returns true.
		return true;
	}
	
	public boolean hasAddNewLineAfterBeginAndBeforeEnd() {
		return false;
	}
	
	public boolean hasAddNewLineAfterEnd() {
		return false;
	}
	
	@Override
	public boolean isVregexCompactSupported() {
		return false;
	}

	@Override
	public String getFormatterId() {
		// The id "msdl" and the name "M-SDL Formatter" identify this formatter; "msdlLanguage" is
		// the language key.
		return "msdl";
	}

	@Override
	public String getFormatterName() {
		return "M-SDL Formatter";
	}

	@Override
	public String getLanguageKey() {
		return "msdlLanguage";
	}

	@Override
	public boolean isCommentIndentEnabled() {
		return false;
	}

	@Override
	public boolean isStatementIndentEnabled() {
		return false;
	}

	@Override
	public boolean isBlockAlignEnabled() {
		return false;
	}

	@Override
	public boolean isAlignSupported() {
		return false;
	}

}
