/*
 * Contract for a template editor UI exposing its preference store, template store and context-type
 * registry, plus a way to refresh.
 */
package ro.evvono.dvt.ui.codetemplates;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public interface ITemplateEditorUI {
	IPreferenceStore getPreferenceStore();

	TemplateStore getTemplateStore();

	ContextTypeRegistry getContextTypeRegistry();

	void refresh();
}
