/*
 * Lazily builds one template store and one context type registry for the VHDL template editor, and
 * passes image registry, preference store and refresh requests to the VhdlPlugin singleton.
 * getTemplateStore calls getContextTypeRegistry before loading, so the five context type ids are
 * registered before any template is read. Both objects are created on first use and then reused. A
 * store that fails to load is logged and still kept, so later calls return it without trying to
 * load again.
 */
package ro.evvono.vhdldt.templates;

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

import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;
import ro.evvono.dvt.ui.codetemplates.TemplateExtensionRegistry;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class TemplateEditorUI implements ITemplateEditorUI {

	private static final String templateStoreId = "ro.evvono.vhdldt.templates";
	
	private static TemplateEditorUI instance = null;
	
	private TemplateStore templateStore;
	
	private ContributionContextTypeRegistry contextTypeRegistry;
	
	private TemplateEditorUI() {
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same one after that; the
	 * private constructor stops other code from making more.
	 */
	public static TemplateEditorUI getInstance() {
		if(instance == null)
			instance = new TemplateEditorUI();

		return instance;
	}


	@Override
	public TemplateStore getTemplateStore() {
		if (templateStore == null) {
			// The store takes its values from the plugin's preference store under templateStoreId,
			// and gets its registry through getContextTypeRegistry so that the registry exists
			// first.
			templateStore= new ContributionTemplateStore(getContextTypeRegistry(),VhdlPlugin.getInstance().getLsPreferenceStore(), templateStoreId );
			try {
				templateStore.load();
			} catch (IOException e) {				
				// The store stays assigned after a failed load, so the next call skips this block
				// and returns the unloaded store.
				VhdlPlugin.getInstance().getErrorLog().log(new Status(IStatus.ERROR, "ro.evvono.vhdldt", IStatus.OK, "", e));
			}
			
		}

		return templateStore;
	}
	
	@Override
	public ContextTypeRegistry getContextTypeRegistry() {
		if (contextTypeRegistry == null) {
			// the context types added by id are read from the extension registry
			TemplateExtensionRegistry.contribute(TemplateEditorUI.class, "ro.evvono.vhdldt");
			// The registry is created only after contribute has run, and the ids below are added
			// to it on this first call.
			contextTypeRegistry= new ContributionContextTypeRegistry();
			contextTypeRegistry.addContextType("ro.evvono.vhdldt.templates.contextType.unknown");
			contextTypeRegistry.addContextType("ro.evvono.vhdldt.templates.contextType.action");
			contextTypeRegistry.addContextType("ro.evvono.vhdldt.templates.contextType.member");
			contextTypeRegistry.addContextType("ro.evvono.vhdldt.templates.contextType.unit");
			contextTypeRegistry.addContextType("ro.evvono.vhdldt.templates.contextType.file_content");
			
		}

		return contextTypeRegistry;
	}	

	public ImageRegistry getImageRegistry() {
		return VhdlPlugin.getInstance().getVhdlImageRegistry();
	}
	
	/**
	 * Static, so it works without the singleton; it looks up the image inside the named plugin.
	 */
	public static ImageDescriptor getImageDescriptor(String pluginId,String imageFilePath){
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageFilePath);
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return VhdlPlugin.getInstance().getLsPreferenceStore();
	}

	@Override
	public void refresh() {
		VhdlPlugin.getInstance().refresh();
	}
}
