package ro.evvono.msdldt.ui.editor.formatter;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Base class for MSDL specific formatter preference options
 */
public class MSDLFormattingPreferences extends CFPreferences {
	
	/**
	 * Lazy singleton using double-checked locking; INSTANCE is not volatile.
	 */
	private static MSDLFormattingPreferences INSTANCE = null;
	private final static Object SYNC_OBJECT = new Object();
	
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
	protected MSDLPlugin getDefaultPlugin() {
		return MSDLPlugin.getInstance();
	}
	
	@Override
	protected IPreferenceStore getPluginCombinedPreferenceStore() {
		return MSDLPlugin.getInstance().getSharedPreferenceStore();
	}
	
	@Override
	public String getPreviewFileName() {
		// The preview file name and its extension must agree on ".sdl".
		return "FormattingPreviewCode.sdl";
	}
	
	@Override
	public String getPreviewFileNameExtension() {
		return ".sdl";
	}
	
	/**
	 * MSDL turns off every option group, including indentation, except the fix for whitespace
	 * after a code marker in expansions.
	 */
	@Override
	public boolean hasIndentOptions() {
		return false;
	}
	
	@Override
	public boolean hasLineWrappingOptions() {
		return false;
	}
	
	/**
	 * Empty on purpose: MSDL has no no-indent keyword preference to set up.
	 */
	@Override
	public void initAllNoIndentKeywordsPref() {
	}
	
	@Override
	public String getBeginKeywordText() {
		// The begin keyword for MSDL is the opening brace.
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
		// This is the only option group on; it enables fixWhitespaceAfterCodeMarkerInExpansion in
		// the code strategy.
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
