/*
 * Plugin singleton for VHDL support. On start it registers the syntax error manager, adds the VHDL
 * model manager to the mixed-language model manager, and subscribes the view manager to build
 * events. One VHDL language-server preference store serves both the LS getters and the Eclipse
 * preference API. Only test mode can replace that store.
 */
package ro.evvono.vhdldt.core;

import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.templates.TemplateEditorUI;
import ro.evvono.vhdldt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * Plugin entry point
 */
public class VhdlPlugin extends VhdlPluginCommon {

	/**
	 * Created lazily by getInstance and never cleared by this class.
	 */
	private static VhdlPlugin instance;
	private static final Object lock = new Object();
	
	/**
	 * Bound to VHDL with a null second argument; only setLsPreferenceStore replaces it, and only
	 * in test mode.
	 */
	private LSPreferenceStore preferenceStore = new LSPreferenceStore(LanguageKind.VHDL, null);
			
	/** Get plugin instance */
	public static VhdlPlugin getInstance() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both passed the first check from creating two instances.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new VhdlPlugin();
				}
			}
		}
		return instance;
	}
	
	public LSPreferenceStore getLsPreferenceStore() {
		return preferenceStore;
	}
	
	/**
	 * Same field as getLsPreferenceStore, so both getters always agree.
	 */
	public LSPreferenceStore getLsStore() {
		return preferenceStore;
	}
		
	@Override
	public void start(BundleContext context) {
		
		SyntaxErrorsManager.getInstance().register();
		
		// The VHDL model manager joins the mixed-language model manager here, so mixed-language
		// lookups can include VHDL.
		DVTMixedLangModelManager.getInstance().registerModelManager(VhdlModelManager.getInstance());
		BuildEventManager.getInstance().addListener(DVTViewManager.getInstance());
		
	}

	public ImageRegistry getVhdlImageRegistry() {
		return null;
	}

	public void dispose() {
	}

	/**
	 * Reloads the templates from the preference store, after the template page changed them.
	 */
	public void refresh() {
		try {
			TemplateEditorUI.getInstance().getTemplateStore().load();
		} catch (IOException e) {
			// An IOException is logged and not rethrown, so the caller carries on.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public ILog getErrorLog() {
		return null;
	}
	
	/**
	 * Set Ls preference store, used for testing purposes.
	 */
	public void setLsPreferenceStore(LSPreferenceStore preferenceStore) {
		// Outside test mode the call is silently ignored and the store stays as it was.
		if (!TestHelper.isTestMode())
			return;
		this.preferenceStore = preferenceStore;
	}
	
	@Override
	public IPreferenceStore getPreferenceStore() {
		// Eclipse preference lookups read the same LS store, so a store set in a test also reaches
		// them.
		return getLsPreferenceStore();
	}
	
}
