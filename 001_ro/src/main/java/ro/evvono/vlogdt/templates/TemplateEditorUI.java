/*
 * Supplies template storage, images and preferences, all backed by the vlog plugin, through one
 * shared instance. getDefault creates that instance on its first call. getTemplateStore then
 * builds the store once, from the inherited context type registry and the plugin preference store
 * under CUSTOM_TEMPLATES_KEY, and loads saved templates immediately. refresh writes the plugin
 * preferences back.
 */
package ro.evvono.vlogdt.templates;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.core.VlogPlugin;

public class TemplateEditorUI extends TemplateEditorUICommon {

  /**
   * Assigned on the first getDefault call and reused for every call after it.
   */
  private static TemplateEditorUI fInstance = null;

  private TemplateStore fStore;

  /**
   * Private, so getDefault is the only way to get an instance.
   */
  private TemplateEditorUI() {

  }

  public static TemplateEditorUI getDefault() {
    if (fInstance == null) {
      fInstance = new TemplateEditorUI();
    }

    return fInstance;
  }

  @Override
  public TemplateStore getTemplateStore() {
    // Built on the first call only; later calls return the same store.
    if (fStore == null) {
      fStore = new ContributionTemplateStore(getContextTypeRegistry(), VlogPlugin.getInstance()
          .getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
      // A failed load is only logged, so the store is still kept and returned.
      try {
        fStore.load();
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
    return fStore;
  }

  @Override
  public ImageRegistry getImageRegistry() {
    return VlogPlugin.getInstance().getImageRegistry();
  }

  @Override
  public ImageDescriptor imageDescriptorFromPlugin(String pluginID, String imageFilePath) {
    return AbstractUIPlugin.imageDescriptorFromPlugin(pluginID, imageFilePath);
  }

  @Override
  public IPreferenceStore getPreferenceStore() {
    return VlogPlugin.getInstance().getPreferenceStore();
  }

  @Override
  public void refresh() {
    // Saves the plugin preferences, which hold custom templates under CUSTOM_TEMPLATES_KEY.
    VlogPlugin.getInstance().savePluginPreferences();
  }
}
