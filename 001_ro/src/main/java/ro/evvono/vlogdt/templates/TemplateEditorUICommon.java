/*
 * Shared base for template editor UIs. It builds a registry of seven template context types once
 * per instance and returns the vlog plugin preference store. Subclasses must supply the image
 * methods. The registry is created on the first getContextTypeRegistry call, right after the
 * extension registry contribution.
 */
package ro.evvono.vlogdt.templates;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;

import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;
import ro.evvono.dvt.ui.codetemplates.TemplateExtensionRegistry;
import ro.evvono.vlogdt.core.VlogPlugin;

public abstract class TemplateEditorUICommon implements ITemplateEditorUI {
  /**
   * Preference key for user-edited templates; TemplateEditorUI passes it to its
   * ContributionTemplateStore.
   */
  protected static final String CUSTOM_TEMPLATES_KEY = "ro.evvono.vlogdt.templates";

  /**
   * Null until the first getContextTypeRegistry call; the same registry is returned after that.
   */
  private ContributionContextTypeRegistry fRegistry;

  @Override
  public ContextTypeRegistry getContextTypeRegistry() {
    if (fRegistry == null) {
      // the context types added by id are read from the extension registry
      TemplateExtensionRegistry.contribute(TemplateEditorUICommon.class, "ro.evvono.vlogdt");
      // Created after the contribute call, so each id added below can be found among the
      // contributed context types.
      fRegistry = new ContributionContextTypeRegistry();
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.unknown");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.statement");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.member");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.action");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.other");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.file_content");
      fRegistry.addContextType("ro.evvono.vlogdt.templates.contextType.javadoc_comment");
    }
    return fRegistry;
  }

  /**
   * TemplateEditorUI overrides this, returning the same plugin store.
   */
  @Override
  public IPreferenceStore getPreferenceStore() {
    return VlogPlugin.getInstance().getPreferenceStore();
  }

  /**
   * TemplateEditorUI answers with the vlog plugin's image registry.
   */
  public abstract ImageRegistry getImageRegistry();

  public abstract ImageDescriptor imageDescriptorFromPlugin(String pluginID, String imageFilePath);
}
