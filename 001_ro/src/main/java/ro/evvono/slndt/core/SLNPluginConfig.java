/*
 * Supplies the SLN language settings to the shared editor framework through one lazily created
 * instance. Preferences come from the SLN plugin's store and formatting from the SLN formatting
 * singleton. The reparse, style, outline-wrapper and call-hierarchy hooks all return null, and
 * element pairs hold empty strings. Language kind, nature and the model managers come from the
 * inherited common class.
 */
package ro.evvono.slndt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.slndt.ui.editor.formatter.SLNFormattingPreferences;

public class SLNPluginConfig extends SLNPluginConfigCommon {

	private static final Object LOCK = new Object();
	private static SLNPluginConfig instance = null;
	
	private SLNPluginConfig() {
	}
	
	/**
	 * The constructor is private, so this getter is the only way to obtain the config; the
	 * instance is created on a call that finds none.
	 */
	public static SLNPluginConfig getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new SLNPluginConfig();
			}
		}
		return instance;
	}
	
	@Override
	public String getConfigName() {
		// The same feature string the 027 copy gives as feature().
		return "F736C6E";
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// Delegates to the plugin singleton, so the config and the plugin use the same LS-backed
		// SLN store.
		return SLNDTPlugin.getInstance().getPreferenceStore();
	}

	@Override
	public CFPreferences getFormatterPreferences() {
		return SLNFormattingPreferences.getInstance();
	}

	@Override
	public String getDisplayName() {
		// The name comes from the language kind given by the inherited getLanguageKind, which is
		// SLN.
		return getLanguageKind().DISPLAY_NAME;
	}

	@Override
	public String getBundleId() {
		return "ro.evvono.slndt.ui.editor.SLNEditor";
	}

	@Override
	public IEReparseListener getReparseListener() {
		// SLN provides no reparse listener; callers receive null.
		return null;
	}

	@Override
	public IEStyle getStyle() {
		return null;
	}
	
	@Override
	public AbstractRfTreeElementWrapper getRfTreeElementWrapper() {
		// No tree element wrappers are built for SLN: this accessor and each wrapper factory below
		// return null whatever their arguments.
		return null;
	}

	@Override
	public AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object declElem) {
		return null;
	}

	@Override
	public AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object declElem, boolean forOutline) {
		return null;
	}

	@Override
	public AbstractCallHierarchyTreeElementWrapper createCallHierarchyWrapper(Object object,
			 String parent, AbstractCallHierarchyTreeElementWrapper.WrapperKind wrapperKind, IProject project) {
		return null;
	}
	
	@Override
	public AbstractCallHierarchyTreeElementWrapper wrapCallHierarchyElement(
			AbstractCallHierarchyTreeElementWrapper wrapper) {
		return null;
	}

	@Override
	public DVTPair<String, String> createElementPair(IRfNamedElement element, String documentProvider,
			IProject projectFilter, IAdaptable input) {
		// Both names in the pair are empty strings, whatever the element, provider, project filter
		// or input.
		return new DVTPair<String, String>("", "");
	}
	
}
