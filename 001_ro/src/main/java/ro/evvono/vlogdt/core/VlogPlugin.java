/*
 * Plugin entry point for the Verilog language, reached through a lazily created singleton. It
 * holds an LSP preference store that getLspStore, getLspPreferences and getPreferenceStore all
 * return. Its start method registers the syntax-error, model, encrypted-label and view managers.
 */
package ro.evvono.vlogdt.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.ui.encrypted.EncryptedLabelManager;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;

public class VlogPlugin extends VlogPluginCommon {

	private static VlogPlugin instance;

	private static final Object instanceLock = new Object();

	public static VlogPlugin getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				// The instance is created on the first call and reused afterwards.
				instance = new VlogPlugin();
			}
		}
		return instance;
	}

	private LSPreferenceStore lspStore = new LSPreferenceStore(LanguageKind.VLOG, null);

	public LSPreferenceStore getLspStore() {
		return this.lspStore;
	}

	@Override
	public void start(BundleContext ctx) {
		SyntaxErrorsManager.getInstance().startup();
		DVTMixedLangModelManager.getInstance().registerModelManager(
				VlogModelManager.getInstance());
		EncryptedLabelManager.getInstance().register();
		BuildEventManager.getInstance().addListener(DVTViewManager.getInstance());
	}

	public LSPreferenceStore getLspPreferences() {
		return lspStore;
	}

	public void setLspStore(LSPreferenceStore lspStore) {
		// Replacing the store only takes effect when TestHelper reports the plugin path as set;
		// otherwise the call is ignored.
		if (!TestHelper.isPluginPathSet())
			return;

		this.lspStore = lspStore;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return this.getLspStore();
	}
}
