package ro.evvono.msdldt.templates;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * M-SDL implementation of the {@link ITemplateEditorUI} service interface. 
 */
@SuppressWarnings("restriction")
public class TemplateEditorUI implements ITemplateEditorUI {

	private static TemplateEditorUI fInstance; // singleton

	private TemplateStore fStore; // the template store
	private ContributionContextTypeRegistry fRegistry; // the M-SDL context type registry
	
	/**
	 * Preference key under which the custom templates are stored.
	 */		
	private static final String CUSTOM_TEMPLATES_KEY = "ro.evvono.msdldt.templates";
	
	
	/**
	 * Creates a singleton instance of data used by the templates utility.
	 */
	private TemplateEditorUI() {
		// singleton
	}

	/**
	 * Retrieves the singleton instance used by the templates utility.
	 */
	public static TemplateEditorUI getDefault() {
		// Lazy creation without synchronization; two threads calling this at once can each create
		// an instance.
		if (fInstance == null) {
			fInstance = new TemplateEditorUI();
		}
		return fInstance;
	}

	/**
	 * Retrieves the store for the M-SDL code templates. 
	 */
	public TemplateStore getTemplateStore() {
		// Built once and reused, so all callers share one store and edits made through one are
		// seen by all.
		if (fStore == null) {
			// Contributed templates are merged with user edits stored under CUSTOM_TEMPLATES_KEY
			// in the plugin preference store; changing the key loses saved custom templates.
			fStore = new ContributionTemplateStore(getContextTypeRegistry(), MSDLPlugin.getInstance()
					.getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
			try {
				// If loading fails the error is logged and the store is still cached and returned,
				// possibly empty, so later calls do not retry the load.
				fStore.load();
			} catch (IOException e) {
				MSDLPlugin.getInstance().getLog()
						.log(new Status(IStatus.ERROR, "ro.evvono.msdldt", 0, "", e));
			}
		}
		return fStore;
	}

	/**
	 * Retrieves the M-SDL context registry.
	 */
	public ContextTypeRegistry getContextTypeRegistry() {
		if (fRegistry == null) {
			// create a registry for each code template content type
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType("ro.evvono.msdldt.templates.contextType.unknown");
			fRegistry.addContextType("ro.evvono.msdldt.templates.contextType.action");
			fRegistry.addContextType("ro.evvono.msdldt.templates.contextType.member");
			fRegistry.addContextType("ro.evvono.msdldt.templates.contextType.component");
			fRegistry.addContextType("ro.evvono.msdldt.templates.contextType.file_content");
		}
		return fRegistry;
	}
	
	
	/**
	 * Retrieves the image registry for the M-SDL plugin.
	 */
	public ImageRegistry getImageRegistry() {
		return MSDLPlugin.getInstance().getImageRegistry();
	}

	/**
	 * Retrieves an image descriptor for an image which is stored in the given plugin.
	 * 
	 * @param pluginId The plugin from which the image should be retrieved.
	 * @param default_image The path of the image within the plugin.
	 */
	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String default_image) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, default_image);
	}

	/**
	 * Retrieves the preference store for the the M-SDL plugin.
	 */
	public IPreferenceStore getPreferenceStore() {
		return MSDLPlugin.getInstance().getPreferenceStore();
	}	
	
	
	/**
	 * Saves all preference modifications to the M-SDL plugin.
	 */
	public void savePluginPreferences() {
		// Writes the plugin preferences, including custom templates held under
		// CUSTOM_TEMPLATES_KEY, so they survive a restart.
		MSDLPlugin.getInstance().savePreferences();		
	}	

	/**
	 * Reloads the templates from the preferences, after they were changed elsewhere.
	 */
	@Override
	public void refresh() {
		if (fStore == null) {
			return;
		}
		try {
			fStore.load();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
