/*
 * Lazily built singleton that owns the SLN template store and its context-type registry, and
 * passes image and preference access on to the SLN plugin. getTemplateStore creates the store on
 * first use from the registry, the plugin preference store and a fixed key, then loads it; refresh
 * later reloads that same store. Because the store exists only once something has asked for it,
 * refresh does nothing before that first call.
 */
package ro.evvono.slndt.templates;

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
import ro.evvono.slndt.core.SLNDTPlugin;

public class TemplateEditorUI implements ITemplateEditorUI {    
    private static TemplateEditorUI fInstance;
    private TemplateStore fStore;
    private ContributionContextTypeRegistry fRegistry;
    
    /**
     * Preference key under which user-defined templates are kept in the SLN plugin's preference
     * store.
     */
    private static final String CUSTOM_TEMPLATES_KEY= "ro.evvono.slndt.templates"; //$NON-NLS-1$
    
    private TemplateEditorUI() {
    }
    
    public static TemplateEditorUI getDefault()
    {
        if(fInstance == null) {
            fInstance = new TemplateEditorUI();
        }
        return fInstance;
    }

    /**
     * Return template store for SLN templates.
     */
    public TemplateStore getTemplateStore() {
        if (fStore == null) {
            fStore= new ContributionTemplateStore(getContextTypeRegistry(),
                    SLNDTPlugin.getInstance().getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
            try {
                fStore.load();
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);   
            }
        }
        
        return fStore;
    }
    
    /**
     * Reloads the SLN templates, once the store exists, after they were edited.
     */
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

    public ContextTypeRegistry getContextTypeRegistry() {
        // Built once, on the first call, with five context types; later calls return this same
        // registry, which is also the one handed to the template store.
        if (fRegistry == null) {
            fRegistry= new ContributionContextTypeRegistry();
            fRegistry.addContextType("ro.evvono.edt.templates.contextType.unknown");
            fRegistry.addContextType("ro.evvono.edt.templates.contextType.statement");
            fRegistry.addContextType("ro.evvono.edt.templates.contextType.struct_member");
            fRegistry.addContextType("ro.evvono.edt.templates.contextType.action");
            fRegistry.addContextType("ro.evvono.edt.templates.contextType.file_content");
        }
        
        return fRegistry;   
    }


    public ImageRegistry getImageRegistry() {
        return  SLNDTPlugin.getInstance().getImageRegistry();
    }


    public static ImageDescriptor imageDescriptorFromPlugin(String theLayerederPlugin,
            String theImageFilePath) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(theLayerederPlugin, theImageFilePath);
    }


    public IPreferenceStore getPreferenceStore() {
        return SLNDTPlugin.getInstance().getPreferenceStore();
    }


    /**
     * Persists the plugin's preferences, including any custom templates the store has written
     * under the key above.
     */
    public void savePluginPreferences() {
        SLNDTPlugin.getInstance().savePreferences();        
    }
}
