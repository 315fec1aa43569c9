package ro.evvono.pssdt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.pssdt.core.PSSPlugin;

/**
 * Lazily created singleton; volatile together with double-checked locking ensures other threads
 * never see a partially constructed instance.
 */
public class PSSFormattingPreferences extends CFPreferences {

    private static volatile PSSFormattingPreferences INSTANCE;
    private static final Object SYNC_OBJECT = new Object();

    public static PSSFormattingPreferences getInstance() {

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
    protected PSSPlugin getDefaultPlugin() {
        return PSSPlugin.getDefault();
    }

    @Override
    protected IPreferenceStore getPluginCombinedPreferenceStore() {
        return PSSPlugin.getDefault().getCombinedPreferenceStore();
    }

    @Override
    public String getPreviewFileName() {
        return "FormattingPreviewCode.pss";
    }

    @Override
    public String getPreviewFileNameExtension() {
        return ".pss";
    }

    /**
     * Left empty: PSS defines no no-indent keywords.
     */
    @Override
    public void initAllNoIndentKeywordsPref() {
    }

    /**
     * PSS blocks open with a brace, not a keyword.
     */
    @Override
    public String getBeginKeywordText() {
        return "{";
    }

    /**
     * Every has... flag below returns false to hide that option group for PSS; only the code
     * marker whitespace fix stays enabled.
     */
    @Override
    public boolean hasBeginPrefNewLineAndIndent() {
        return false;
    }

    @Override
    public boolean hasElseOptions() {
        return false;
    }

    @Override
    public boolean hasAddWhitespaceOptions() {
        return false;
    }

    @Override
    public boolean hasRemoveNLOptions() {
        return false;
    }

    @Override
    public boolean hasCapitalizationOptions() {
        return false;
    }

    @Override
    public boolean hasParametersOptions() {
        return false;
    }

    @Override
    public boolean hasPreprocessingOptions() {
        return false;
    }

    @Override
    public boolean hasIndentMLCommentsOptions() {
        return false;
    }

    @Override
    public boolean hasIndentSkipAssignsOptions() {
        return false;
    }

    @Override
    public boolean hasIndentSkipMLMacroDefsOptions() {
        return false;
    }

    @Override
    public boolean hasIndentAssumeImplicitSemiMacrosOptions() {
        return false;
    }

    @Override
    public boolean hasImplicitSemiOptions() {
        return false;
    }

    @Override
    public boolean hasScopeMacrosOptions() {
        return false;
    }

    @Override
    public boolean hasVIndependentIfdefs() {
        return false;
    }

    @Override
    public boolean hasVParenOptions() {
        return false;
    }

    @Override
    public boolean hasVCurlyOptions() {
        return false;
    }

    /**
     * Enables PSSCodeFormattingStrategy.fixWhitespaceAfterCodeMarkerInExpansion.
     */
    @Override
    public boolean hasFixWhitespaceAfterCodeMarkerInExpansion() {
        return true;
    }

    @Override
    public boolean hasAddNewLineAfterBeginAndBeforeEnd() {
        return false;
    }

    @Override
    public boolean hasAddNewLineAfterEnd() {
        return false;
    }

    @Override
    public boolean hasVRegExCompactWSOptions() {
        return false;
    }

}
