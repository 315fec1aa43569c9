package ro.evvono.edt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.edt.core.EDTPlugin;

/**
 * e formatting preferences, read from the e preference store. The options of features e does not
 * have (keyword capitalization, begin/end keywords, Verilog assigns and macro continuation lines)
 * are switched off.
 */
public class EFormattingPreferences extends CFPreferences {

	/**
	 * Lazy singleton using double-checked locking.
	 */
	private static volatile EFormattingPreferences INSTANCE = null;
	private final static Object SYNC_OBJECT = new Object();

	/**
	 * Double-checked locking. The volatile field makes the instance fully built before another
	 * thread can see it, and the lock is taken only until the first instance is set.
	 */
	public static EFormattingPreferences getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				if (INSTANCE == null) {
					INSTANCE = new EFormattingPreferences();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Protected so that a subclass can extend the preferences; other code goes through
	 * getInstance.
	 */
	protected EFormattingPreferences() {
	}

	@Override
	public String getFormatterId() {
		return "e";
	}

	@Override
	public String getFormatterName() {
		return "e Formatter";
	}

	@Override
	public String getLanguageKey() {
		// the key part of the e preferences, as in "*.eLanguage.*"
		return "eLanguage";
	}

	@Override
	public boolean isAddBeforeEnabled() {
		return true;
	}

	@Override
	public boolean isRemoveNlEnabled() {
		return true;
	}

	@Override
	public boolean isCapitalizationEnabled() {
		// e is case sensitive, keywords keep their case
		return false;
	}

	@Override
	public boolean isBeginStyleEnabled() {
		// blocks open with a curly brace, there is no begin keyword
		return false;
	}

	@Override
	public boolean isElseStyleEnabled() {
		return true;
	}

	@Override
	public boolean isParamsStyleEnabled() {
		return true;
	}

	@Override
	public boolean isPreprocStyleEnabled() {
		// #ifdef / #ifndef / #else
		return true;
	}

	@Override
	public boolean isMultilineCommentsEnabled() {
		// the text outside the <' '> code markers
		return true;
	}

	/**
	 * Verilog assigns and multi-line macro continuation do not occur in e, so both skips stay off.
	 */
	@Override
	public boolean isAssignsSkipEnabled() {
		return false;
	}

	@Override
	public boolean isMlMacroSkipEnabled() {
		return false;
	}

	@Override
	public boolean isImplicitSemiEnabled() {
		return false;
	}

	@Override
	public boolean isImplicitSemiMacrosEnabled() {
		return false;
	}

	@Override
	public boolean isScopeMacrosEnabled() {
		return false;
	}

	@Override
	public boolean isCommentIndentEnabled() {
		return true;
	}

	@Override
	public boolean isStatementIndentEnabled() {
		return true;
	}

	@Override
	public boolean isBlockAlignEnabled() {
		return true;
	}

	@Override
	public boolean isParenAlignSupported() {
		return true;
	}

	@Override
	public boolean isCurlyAlignSupported() {
		return true;
	}

	@Override
	public boolean isVregexCompactSupported() {
		return true;
	}

	@Override
	public boolean isAlignSupported() {
		return true;
	}

	@Override
	protected AbstractUIPlugin getPlugin() {
		return EDTPlugin.getInstance();
	}

	/**
	 * Options come from the editor preference store of EDTPlugin, the same plug-in that getPlugin
	 * returns.
	 */
	@Override
	protected IPreferenceStore getStore() {
		return EDTPlugin.getInstance().getEditorPreferenceStore();
	}
}
