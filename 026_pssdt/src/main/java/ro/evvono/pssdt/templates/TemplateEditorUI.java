package ro.evvono.pssdt.templates;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;
import ro.evvono.pssdt.core.PSSPlugin;

/**
 * Singleton for PSS code templates; the store and registry are built lazily on first use.
 */
public class TemplateEditorUI implements ITemplateEditorUI {
	private static TemplateEditorUI fInstance;
	private TemplateStore fStore;
	private ContributionContextTypeRegistry fRegistry;

	private static final String CUSTOM_TEMPLATES_KEY = "ro.evvono.pssdt.templates"; //$NON-NLS-1$

	private TemplateEditorUI() {
	}

	public static TemplateEditorUI getDefault() {
		if (fInstance == null) {
			fInstance = new TemplateEditorUI();
		}
		return fInstance;
	}

	/**
	 * Return template store for PSS templates.
	 */
	@Override
	public TemplateStore getTemplateStore() {
		if (fStore == null) {
			fStore = new ContributionTemplateStore(getContextTypeRegistry(), getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
			try {
				fStore.load();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return fStore;
	}

	/**
	 * The context types of the PSS templates: those the reflection elements and the editor ask for.
	 */
	@Override
	public ContextTypeRegistry getContextTypeRegistry() {
		if (fRegistry == null) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType("ro.evvono.pssdt.templates.contextType.unknown");
			fRegistry.addContextType("ro.evvono.pssdt.templates.contextType.file_content");
			fRegistry.addContextType("ro.evvono.pssdt.templates.contextType.component");
			fRegistry.addContextType("ro.evvono.pssdt.templates.contextType.action");
			fRegistry.addContextType("ro.evvono.pssdt.templates.contextType.member");
		}
		return fRegistry;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return PSSPlugin.getDefault().getPreferenceStore();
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
