package ro.evvono.edt.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.edt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * Bundle For E Plugin
 *
 */
public class EDTPlugin extends EDTPluginCommon {

    /**
     * Created eagerly in the static block, so getInstance never returns null, even before start
     * runs.
     */
    private static EDTPlugin instance;
    // Preference store for the E language
    private LSPreferenceStore EPreferenceStore = new LSPreferenceStore(LanguageKind.E, null);
	private static IPath stateLocation;

    public static EDTPlugin getInstance() {
        return instance;
    }
    static {
        //instance initialized statically
        instance = new EDTPlugin();
    }

    public LSPreferenceStore getLsPreferenceStore() {
    	return EPreferenceStore;
    }
    
    /**
     * Preference store used by the E editors.
     */
    public LSPreferenceStore getEditorPreferenceStore() {
    	return EPreferenceStore;
    }
    
    /**
     * The state location is a temporary directory created on first use
     * and deleted on exit; "/tmp/__edt__" is used if it cannot be created.
     */
    public IPath getTempStateLocation() {
    	// Computed once and shared by all instances; this is not synchronized, so concurrent first
    	// calls may create two directories.
    	if (stateLocation == null) {
			String  osString = "";
			
			try {
				Path temp = Files.createTempDirectory("__edt__");
				DVTDeleteOnExit.INSTANCE.registerPath(temp);
				osString = temp.toFile().getAbsolutePath();
			} catch (IOException e) {
				// Fallback when no temporary directory can be created; this path is not registered
				// for deletion.
				osString = "/tmp/__edt__";
			} 
			stateLocation = org.eclipse.core.runtime.Path.fromOSString(osString);
    	}
    	return stateLocation;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Bundle-Activator
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) {
        // Called from ENature.configure with a null context, so this can run more than once and
        // must not use the context.
        SyntaxErrorsManager.getInstance().register();
        DVTMixedLangModelManager.getInstance().registerModelManager(EModelManager.getInstance());
        BuildEventManager.getInstance().addListener(DVTViewManager.getInstance());
        
    }

    /**
     * @return the E preference store
     *
     */
    @Override
    public IPreferenceStore getPreferenceStore() {
    	// The E language store, not the default plugin store, is used for all preference lookups.
    	return getLsPreferenceStore();
    }
}
