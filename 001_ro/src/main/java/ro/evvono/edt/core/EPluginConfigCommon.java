/*
 * Binds the plugin configuration interface to the E language. Most getters return shared
 * singletons, such as the reflection manager, model manager, semantic errors manager, style,
 * formatter preferences and name checker. Tree-element wrappers are created new on every call.
 * Both getPreferenceStore and getPlugin().getPreferenceStore() reach the same E language-server
 * preference store held by EDTPlugin.
 */
package ro.evvono.edt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.edt.model.indexer.IdentifierIndexer;
import ro.evvono.edt.model.reflection.RfManager;
import ro.evvono.edt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.edt.ui.editor.EStyle;
import ro.evvono.edt.ui.editor.formatter.EFormattingPreferences;
import ro.evvono.edt.ui.namechecker.NameCheckerWarningsManager;

/**
 * @see IEPluginConfig
 *
 */
public abstract class EPluginConfigCommon implements IEPluginConfig {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public String getDisplayName() {
		// The display name comes from the E language kind, so it changes with the kind returned
		// above.
		return getLanguageKind().DISPLAY_NAME;
	}

	@Override
	public AbstractRfManager getRfManager() {
		return RfManager.getInstance();
	}

	@Override
	public AbstractEModelManager getEModelManager() {
		return EModelManager.getInstance();
	}

	@Override
	public ISemanticErrorsManager getSemanticErrorsManager() {
		return SemanticErrorsManager.getInstance();
	}

	@Override
	public String getPluginIdentifier() {
		return EDTPluginCommon.PLUGIN_ID;
	}

	@Override
	public AbstractUIPlugin getPlugin() {
		// Returns the statically created plugin instance, whose getPreferenceStore gives the same
		// store as getPreferenceStore here.
		return EDTPlugin.getInstance();
	}

	@Override
	public String getNatureId() {
		return ENature.NATURE_ID;
	}
	
	@Override
	public String getConfigName() {
		return "F65";
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return EDTPlugin.getInstance().getEditorPreferenceStore();
	}
	
	@Override
	public CFPreferences getFormatterPreferences() {
		return EFormattingPreferences.getInstance();
	}

	public String getStateFolderName() {
		// Matches the prefix of the temporary directory in EDTPlugin.getTempStateLocation.
		return "__edt__";
	}

	@Override
	public IEStyle getStyle() {
		return EStyle.getInstance();
	}
	
	@Override
	public DVTPair<String, String> createElementPair(IRfNamedElement el, String text, IProject prj, IAdaptable editor) {
		DVTPair<String, String> pair;		
		// An empty pair of strings is returned when the element, text or project is null, or the
		// text is empty.
		if (el == null || text == null || prj == null || text.isEmpty())
			pair = new DVTPair<String, String>(EDTPluginCommon.EMPTY_STRING, EDTPluginCommon.EMPTY_STRING);
		else {
			// Comment formatting needs a text editor, so any other adaptable, including null, also
			// gets the empty pair.
			if(!(editor instanceof ITextEditor)) {
				pair = new DVTPair<String, String>(EDTPluginCommon.EMPTY_STRING, EDTPluginCommon.EMPTY_STRING);
			} else {
				pair = CommentFormatter.INSTANCE.format(text, el, (ITextEditor) editor);
			}
		}
		return pair;
	}

	@Override
	public AbstractRfTreeElementWrapper getRfTreeElementWrapper() {
		// A new wrapper is returned on each call, unlike the singleton getters above.
		return new RfTreeElementWrapper();
	}

	@Override
	public AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object elem) {
		return new RfTreeElementWrapper(elem);
	}

	@Override
	public AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object elem, boolean lightSearch) {
		return new RfTreeElementWrapper(elem, lightSearch);
	}

	@Override
	public  AbstractNameCheckerWarningsManager getNameCheckerWarningsManager() {
		return NameCheckerWarningsManager.getInstance();
	}
	
	@Override
	public Class<? extends IdentifierIndexerEBase> getIndexerClass() {
		// Returns the indexer type, not an instance, so the caller decides how and when to create
		// it.
		return IdentifierIndexer.class;
	}
}
