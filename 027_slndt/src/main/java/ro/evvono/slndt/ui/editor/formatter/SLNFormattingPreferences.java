package ro.evvono.slndt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.slndt.core.SLNDTPlugin;

/**
 * SLN formatting preferences. Options the language lacks are switched off so their settings are
 * not offered.
 */
public class SLNFormattingPreferences extends CFPreferences {

    /**
     * SLNFormattingPreferences singleton
     */
    private static SLNFormattingPreferences INSTANCE;
    
    /**
     * Object used for synchronization purpose during singleton creation
     */
    private static final Object SYNC_OBJECT = new Object();

    /**
     * Returns the single instance of SLNFormattingPreferences
     * 
     * @return SLNFormattingPreferences object
     */
    public static SLNFormattingPreferences getInstance() {
        // The null check is made outside the lock and not repeated inside it. Two threads arriving
        // together can each build an instance, and the later one replaces the earlier.
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new SLNFormattingPreferences();
            }
        }
        return INSTANCE;
    }

    @Override
    protected SLNDTPlugin getDefaultPlugin() {
        return SLNDTPlugin.getInstance();
    }

    /**
     * Returns the plugins combined preference store.
     * 
     * @return {@link SLNDTPlugin} combined preference store.
     */
    protected IPreferenceStore getPluginCombinedPreferenceStore() {
        return SLNDTPlugin.getInstance().getCombinedPreferenceStore();
    }
    
    /**
     * Returns the SLN specific preview file name.
     */
    public String getPreviewFileName() {
        // The name ends in the extension returned by getPreviewFileNameExtension. Keep the two in
        // step.
        return "FormattingPreviewCode.sln";
    }
    
	@Override
	public String getPreviewFileNameExtension() {
		return ".sln";
	}
    
    /**
     * Leaves the keywords that should not be indented empty.
     */
    public void initAllNoIndentKeywordsPref() {
    }

    @Override
    public String getBeginKeywordText() {
        // Blocks open with a curly brace and not a keyword.
        return "{";
    }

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

	@Override
	public boolean hasFixWhitespaceAfterCodeMarkerInExpansion() {
		// This is the only option here that is turned on. It applies to code markers inside
		// expansions.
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
