/*
 * Bundle activator for the SLN tooling; the constructor stores the instance for getDefault, and
 * stop clears it. start only registers a bundle listener. When this bundle reports STARTED, the
 * listener creates the base activators, starts the syntax-error and encrypted-label managers, and
 * registers the macro trace and external-tools hooks. It then polls until the workbench has
 * finished starting and posts the UI-side setup to the display thread. That setup clears the
 * SLNDT_INITIALIZED objection last. stop shuts down the started managers and always clears the
 * instance and calls super.stop, even if a step throws.
 */
package ro.evvono.slndt.core;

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
import ro.evvono.dvt.ui.actions.MacroTraceActionManager;
import ro.evvono.edt.base.builders.EMacroTraceConsoleViewer;
import ro.evvono.edt.base.core.EDTBaseActivator;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.slndt.externaltools.EExternalToolsDelegate;
import ro.evvono.slndt.model.SLNModelManager;
import ro.evvono.slndt.model.reflection.RfManager;
import ro.evvono.slndt.ui.encrypted.EncryptedLabelManager;
import ro.evvono.slndt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.slndt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.slndt.ui.syntaxerrors.SyntaxErrorsManager;

public class SLNDTPlugin extends SLNDTPluginCommon {

    /**
     * Set by the constructor and reset to null in stop, so getDefault returns null before
     * construction and after shutdown.
     */
    private static SLNDTPlugin           fPlugin;

    /**
     * Built lazily by getCombinedPreferenceStore and reused on later calls.
     */
    private IPreferenceStore             fCombinedPreferenceStore;

    public SLNDTPlugin() {
        fPlugin = this;
    }


    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        DVTLogger.INSTANCE.logDebug(">> Started SLNDT Plugin (version: " + (String) getBundle().getHeaders().get("Bundle-Version") + ").");
        // The initialization is deferred to this listener, so it runs when the framework reports
        // this bundle STARTED, which happens after start has returned.
        context.addBundleListener(new BundleListener() {
            public void bundleChanged(BundleEvent event) {
                if (event.getType() == BundleEvent.STARTED) {
                    // The listener receives events from every bundle; only this bundle's own
                    // STARTED event triggers the initialization.
                    if (event.getBundle().getSymbolicName().equals(SLNDTPlugin.PLUGIN_ID)) {
                        DVTLogger.INSTANCE.logDebug(">> Started SLNDT initialization.");

                        new DVTActivator();
                        new EDTBaseActivator();
                        // makes the connection between the model manager and the syntax errors
                        // manager
                        SyntaxErrorsManager.getInstance().startup();
                        EncryptedLabelManager.getInstance().startup();

                        MacroTraceActionManager.getInstance().addMacroTraceListener(SLNDTPlugin.PLUGIN_ID, new EMacroTraceConsoleViewer(
                                RfManager.getInstance()));

                        ExternalToolsModelManager.getInstance().addExternalToolsDelegate(EExternalToolsDelegate.getInstance());

                        DVTLogger.INSTANCE.logDebug("Using " + EParser.getVersion());

                        // wait for workbench existence and initialization in order to initialize
                        // the UI managers
                        try {
                            // Polls every 50 ms until a workbench is running and has finished
                            // starting. PlatformUI.getWorkbench throws IllegalStateException when
                            // no workbench is running, so this wait must come before getDisplay
                            // below.
                            while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()) {
                                Thread.sleep(50);
                            }
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                        // asyncExec queues the UI setup on the display thread and returns at once,
                        // so the end-of-initialization log after it is written before the UI setup
                        // has run.
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                            public void run() {
                                DVTLogger.INSTANCE.logDebug(">> Started SLNDT UI initialization.");
                                // initialize VRST_HOME
                                SLNDTPlugin.getDefault().getPreferenceStore().setDefault(VRST_HOME_PREFERENCE, DEFAULT_VRST_HOME_PREFERENCE);

                                // makes the connection between the model manager and the mixed
                                // language model manager
                                DVTMixedLangModelManager.getInstance().registerModelManager(SLNModelManager.getInstance());

                                // initialize the persistent task on startup
                                PersistentTaskManager.getInstance().startup();

                                // initialize the name checking on startup
                                NameCheckerWarningsManager.getInstance();

                                // Cleared after the model manager registration and the
                                // persistent-task and name-checker managers exist, so code waiting
                                // on this objection sees the UI side fully set up.
                                ObjectionManager.getInstance().clear(Objection.SLNDT_INITIALIZED);
                                DVTLogger.INSTANCE.logDebug("<< Ended SLNDT UI initialization.");
                            }
                        });
                        DVTLogger.INSTANCE.logDebug("<< Ended SLNDT initialization.");
                    }
                }
            }
        });
    }


    @Override
    public void stop(BundleContext context) throws Exception {
        try {
            // Shuts down the managers and removes the macro trace listener that the bundle
            // listener registered during initialization.
            SyntaxErrorsManager.getInstance().shutdown();
            EncryptedLabelManager.getInstance().shutdown();
            PersistentTaskManager.getInstance().shutdown();
            MacroTraceActionManager.getInstance().removeMacroTraceListener(PLUGIN_ID);

            // Uses the same feature string that SLNPluginConfig.feature returns.
            DVTPlugin.getInstance().collect().checkIn("F736C6E");
            DVTLogger.INSTANCE.logDebug("<< Ended SLNDT Plugin.");
        } finally {
            // Runs even if a shutdown step throws, so getDefault returns null and the base plug-in
            // is stopped in every case.
            fPlugin = null;
            super.stop(context);
        }
    }


    public static SLNDTPlugin getDefault() {
        return fPlugin;
    }


    public static ImageDescriptor getImageDescriptor(String path) {
        // Resolves path inside this bundle by PLUGIN_ID; the result is null if no image is found
        // there.
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Gives the combined preference store.
     *
     * @return the combined preference store.
     */
    public IPreferenceStore getCombinedPreferenceStore() {
        // Built on the first call; the plug-in's own store comes first in the chain, so its values
        // take precedence over the shared text-editor preferences from EditorsUI.
        if (fCombinedPreferenceStore == null) {
            IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
            fCombinedPreferenceStore = new ChainedPreferenceStore(new IPreferenceStore[] { getPreferenceStore(), generalTextStore });

        }
        return fCombinedPreferenceStore;
    }

    /**
     * Flush all the preferences for this plugin.
     */
    public void savePreferences() {
        try {
            // Writes this plug-in's instance-scope preference node to its backing store; any
            // failure is logged and not rethrown.
            InstanceScope scope = new InstanceScope();
            scope.getNode(PLUGIN_ID).flush();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
