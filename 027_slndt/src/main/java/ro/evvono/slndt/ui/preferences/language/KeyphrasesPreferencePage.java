/*
 * Lets the user edit the tree of SLN keyphrases held in the plugin preference store. initGUI loads
 * the stored tree into the viewer, performDefaults swaps in the default tree, and performOk writes
 * the viewer's elements back, saves the preferences and triggers a highlight reset.
 */
package ro.evvono.slndt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.preferences.language.TreePreferencePage;
import ro.evvono.dvt.ui.preferences.language.TreeSymbol;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.slndt.core.SLNDTPlugin;

public class KeyphrasesPreferencePage extends TreePreferencePage {
	
	/**
	 * Root given to the tree viewer as input; performOk asks the content provider for the elements
	 * under it.
	 */
	private TreeSymbol fTreeSymbol;
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}
	
	protected void initGUI() {
		fTreeSymbol = PrefConst.getKeyphraseTree(SLNDTPlugin.getInstance(), true);
		fTreeViewer.setInput(fTreeSymbol);
	}
	
	protected Control createContents(Composite parent) {
		
		return super.createContents(parent);
	}
	
	protected void performDefaults() {
		// Only the viewer input changes here; nothing is stored until performOk runs.
		fTreeSymbol = PrefConst.getDefaultKeyphraseTree(SLNDTPlugin.getInstance(), true);
		fTreeViewer.setInput(fTreeSymbol);
		
		DVTHlUtils.fireHighlightReset();
	}
	
	public boolean performOk() {
		TreeViewerContentProvider provider = fTreeViewer.getContentProvider();
		PrefConst.setKeyphraseTree(SLNDTPlugin.getInstance(), provider.getElements(fTreeSymbol));
		SLNDTPlugin.getInstance().savePreferences();
		
		DVTHlUtils.fireHighlightReset();
		// Returns true in every case, so the dialog may close.
		return true;
	}
}
