/*
 * Bundle activator for the MSDL plugin that keeps the running instance in a static field. Most
 * start-up work is deferred to a bundle listener that reacts only when this bundle reaches
 * STARTED. That work has two parts: non-UI setup on the listener's thread, and UI setup queued on
 * the workbench display once the workbench has finished starting. stop shuts down the managers and
 * clears the static instance. The class also lazily builds a chained preference store and flushes
 * instance-scope preferences.
 */
package ro.evvono.msdldt.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

import ro.evvono.dvt.DVTActivator;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.msdldt.externaltools.MSDLExternalToolsDelegate;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.msdldt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.msdldt.ui.syntaxerrors.SyntaxErrorsManager;

public class MSDLPlugin extends AbstractUIPlugin {

	private static MSDLPlugin fPlugin;

	public static final String PLUGIN_ID = "ro.evvono.msdldt"; //$NON-NLS-1$

	public static final String NATURE_ID = "ro.evvono.msdldt.msdlnature";

	public static final String MSDL_SOURCE = "ro.evvono.msdldt.MSDLSource";

	public MSDLPlugin() {
		// getDefault returns the instance stored here until stop sets it back to null.
		fPlugin = this;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);

		DVTLogger.INSTANCE.logDebug(new StringBuilder()
				.append(">> Started MSDLDT Plugin (version: ")
				.append(getBundle().getHeaders().get("Bundle-Version"))
				.append(").").toString());

		// The listener receives events for every bundle, so it filters on the STARTED type and
		// this plugin's symbolic name. OSGi fires STARTED only after start has returned.
		bundleContext.addBundleListener(new BundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getType() == BundleEvent.STARTED
						&& event.getBundle().getSymbolicName()
								.equals(PLUGIN_ID)) {

					DVTLogger.INSTANCE
							.logDebug(">> Started MSDLDT initialization.");
					new DVTActivator();
					SyntaxErrorsManager.getInstance().startup();

					ExternalToolsModelManager.getInstance()
							.addExternalToolsDelegate(
									MSDLExternalToolsDelegate.getInstance());

					contributeToVariables();

					// wait until the workbench is up before the UI initialization
					try {
						// Polls every 50 ms and blocks the listener thread until the workbench
						// runs and is no longer starting. If the thread is interrupted, the wait
						// ends and the UI work is queued anyway.
						while (!PlatformUI.isWorkbenchRunning()
								|| PlatformUI.getWorkbench().isStarting()) {
							Thread.sleep(50);
						}

					} catch (InterruptedException e) {

					}

					// asyncExec only queues the runnable on the UI thread, so the "Ended MSDLDT
					// initialization" message below may be logged before the UI block has run.
					PlatformUI.getWorkbench().getDisplay()
							.asyncExec(new Runnable() {

								@Override
								public void run() {
									DVTLogger.INSTANCE
											.logDebug(">> Started MSDLDT UI initialization.");
									
									PersistentTaskManager.getInstance()
											.startup();
									
									DVTMixedLangModelManager.getInstance().registerModelManager(MSDLModelManager.getInstance());

									NameCheckerWarningsManager.getInstance();

									// The MSDLDT_INITIALIZED objection is cleared only after the
									// UI-side managers are started and registered.
									ObjectionManager.getInstance().clear(
											Objection.MSDLDT_INITIALIZED);
									
									DVTLogger.INSTANCE
											.logDebug("<< Ended MSDLDT UI initialization.");
								}
							});

					DVTLogger.INSTANCE.logDebug("<< Ended MSDLDT initialization.");
				}
			}

		});
	}

	private void contributeToVariables() {

	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// The finally block clears the static instance and calls super.stop even when a shutdown
		// call throws.
		try {
			SyntaxErrorsManager.getInstance().shutdown();
			PersistentTaskManager.getInstance().shutdown();

			DVTPlugin
					.getInstance()
					.collect()
					.i("F73646C");

			DVTLogger.INSTANCE.logDebug("<< Ended MSDLDT Plugin.");
		} finally {
			fPlugin = null;

			super.stop(bundleContext);
		}
	}

	/**
	 * Returns null before construction and after stop.
	 */
	public static MSDLPlugin getDefault() {
		return fPlugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	private IPreferenceStore fCombinedPreferenceStore;

	public IPreferenceStore getCombinedPreferenceStore() {

		// Built on the first call and reused afterwards.
		if (fCombinedPreferenceStore == null) {
			IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
			// ChainedPreferenceStore answers each key from the first store that holds it, so this
			// plugin's settings take precedence over the general editor settings for the same key.
			fCombinedPreferenceStore = new ChainedPreferenceStore(
					new IPreferenceStore[] { this.getPreferenceStore(),
							generalTextStore });
		}
		return fCombinedPreferenceStore;
	}

	public void savePreferences() {
		try {
			// Writes the instance-scope node to its backing store. Any failure is logged and not
			// rethrown.
			new InstanceScope().getNode(
					MSDLPlugin.PLUGIN_ID).flush();
		} catch (Exception e) { // BackingStoreException
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
