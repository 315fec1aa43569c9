/*
 * Supplies the PSS formatter's settings as a lazily created singleton that reads the plugin's
 * combined preference store. Most option switches return a fixed false, which turns those groups
 * off for PSS. Comment indentation, statement indentation and the code-marker whitespace fix
 * return true. Fixed strings give the formatter id, display name, language key, preview file and
 * begin keyword.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.pssdt.core.PSSPlugin;

public class PSSFormattingPreferences extends CFPreferences {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * every thread that reads the field.
     */
    private static volatile PSSFormattingPreferences INSTANCE;
    private static final Object SYNC_OBJECT = new Object();

    public static PSSFormattingPreferences getInstance() {

        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two threads that both passed the first check from each creating
        // one.
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                if (INSTANCE == null) {
                    INSTANCE = new PSSFormattingPreferences();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    protected PSSPlugin getPlugin() {
        return PSSPlugin.getDefault();
    }

    @Override
    protected IPreferenceStore getStore() {
        // Settings come from the plugin's combined store, not from a store owned by this class.
        return PSSPlugin.getDefault().getCombinedPreferenceStore();
    }

    public String getPreviewFileName() {
        // The preview file name and the extension below use the same ".pss" suffix.
        return "FormattingPreviewCode.pss";
    }

    public String getPreviewFileNameExtension() {
        return ".pss";
    }

    /**
     * Does nothing for PSS.
     */
    public void initAllNoIndentKeywordsPref() {
    }

    public String getBeginKeywordText() {
        // A curly brace marks a block's beginning.
        return "{";
    }

    /**
     * Every option flag below returns false to hide that option group for PSS; only the code
     * marker whitespace fix stays enabled.
     */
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
        return "pss";
    }

    @Override
    public String getFormatterName() {
        return "PSS Formatter";
    }

    @Override
    public String getLanguageKey() {
        return "pssLanguage";
    }

    @Override
    public boolean isCommentIndentEnabled() {
        // One of the few switches left on, together with statement indentation and the code-marker
        // whitespace fix.
        return true;
    }

    @Override
    public boolean isStatementIndentEnabled() {
        return true;
    }

    @Override
    public boolean isBlockAlignEnabled() {
        // Block alignment and general alignment are both reported off, along with paren and curly
        // alignment above.
        return false;
    }

    @Override
    public boolean isAlignSupported() {
        return false;
    }

}
