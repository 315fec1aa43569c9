/*
 * Supplies the SLN formatter's settings to the shared formatting preferences logic: its id,
 * display name, language key, preview file and which formatting options it offers. Values are read
 * from the SLN plugin's combined preference store, and getInstance hands out a shared instance.
 * Comment indentation, statement indentation and the whitespace fix after a code marker in an
 * expansion are turned on. Every other option flag here returns false, so the base class treats
 * those features as off or unsupported.
 */
package ro.evvono.slndt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.slndt.core.SLNDTPlugin;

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
        // The instance is created lazily on the first call and is reused on later calls once it is
        // set.
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new SLNFormattingPreferences();
            }
        }
        return INSTANCE;
    }

    @Override
    protected SLNDTPlugin getPlugin() {
        return SLNDTPlugin.getInstance();
    }

    /**
     * Returns the plugins combined preference store.
     * 
     * @return {@link SLNDTPlugin} combined preference store.
     */
    @Override
    protected IPreferenceStore getStore() {
        // Uses the plugin's combined store rather than its plain preference store for lookups made
        // through getStore.
        return SLNDTPlugin.getInstance().getCombinedPreferenceStore();
    }
    
    @Override
    public String getFormatterId() {
        // The short id, the display name and the language key identify this formatter to the
        // shared formatting code.
        return "sln";
    }

    @Override
    public String getFormatterName() {
        return "SLN Formatter";
    }

    @Override
    public String getLanguageKey() {
        return "slnLanguage";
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
        return false;
    }

    @Override
    public boolean isAlignSupported() {
        // General alignment is not offered, and neither are the paren and curly variants further
        // down.
        return false;
    }

    /**
     * Returns the SLN specific preview file name.
     */
    public String getPreviewFileName() {
        // The preview file name and the separate extension both use the .sln suffix.
        return "FormattingPreviewCode.sln";
    }
    
	public String getPreviewFileNameExtension() {
		return ".sln";
	}
    
    /**
     * Leaves the keywords that should not be indented empty.
     */
    public void initAllNoIndentKeywordsPref() {
    }

    public String getBeginKeywordText() {
        // An opening curly brace serves as the begin keyword, while begin-style formatting itself
        // is switched off below.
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

	public boolean hasFixWhitespaceAfterCodeMarkerInExpansion() {
		// The only one of the has-methods here that returns true.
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
}
