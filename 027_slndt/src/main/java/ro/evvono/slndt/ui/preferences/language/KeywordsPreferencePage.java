/*
 * Lets the user edit the tree of SLN keywords kept in the plugin preference store. initGUI loads
 * the stored tree, performDefaults replaces it with the default tree, and performOk stores the
 * viewer's elements, saves the preferences and resets highlighting so editors pick up the changes.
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

public class KeywordsPreferencePage extends TreePreferencePage {
	
	/**
	 * Current tree root, replaced by performDefaults and read by performOk through the content
	 * provider.
	 */
	TreeSymbol fTreeSymbol;
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}
	
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	@Override
	protected void initGUI() {
		fTreeSymbol = PrefConst.getKeywordTree(SLNDTPlugin.getInstance(), true);
		fTreeViewer.setInput(fTreeSymbol);
	}
	
	protected void performDefaults() {
		// Only the shown tree changes here; the store is written only by performOk.
		fTreeSymbol = PrefConst.getDefaultKeywordTree(SLNDTPlugin.getInstance(), true);
		fTreeViewer.setInput(fTreeSymbol);
		
		DVTHlUtils.fireHighlightReset(); 
	}
	
	public boolean performOk() {
		TreeViewerContentProvider provider = fTreeViewer.getContentProvider();
		PrefConst.setKeywordTree(SLNDTPlugin.getInstance(), provider.getElements(fTreeSymbol));
		SLNDTPlugin.getInstance().savePreferences();
		
		DVTHlUtils.fireHighlightReset(); 
		// The result is always true, whatever was stored.
		return true;
	}
}
