/*
 * Supplies the outline tree behaviour for e editors: a flat, unsorted tree without a file root,
 * where no element is marked as a leaf, none starts expanded and membership is decided by
 * EOutlineUtil. It also holds the static table of outline preference labels and keys for each
 * language kind, filled once when the class loads.
 */
package ro.evvono.edt.base.ui.editor.lazy.outline;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;

public class ELazyOutlineProvider extends ELazyOutlineProviderCommon {

	/**
	 * The outline preferences of each e language kind, each label mapped to its key, in the order
	 * of the outline preference page (actions, components and tokens only for SLN).
	 */
	public static final Map<LanguageKind, Map<String, String>> E_OUTLINE_FIELDS = new HashMap<LanguageKind, Map<String, String>>();

	static {
		// Only E and SLN get entries, and each inner LinkedHashMap keeps insertion order. E ends
		// with 10 entries and SLN with 13; the extra three are actions, components and tokens, at
		// the positions shown.
		for (LanguageKind kind : new LanguageKind[] { LanguageKind.E, LanguageKind.SLN }) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			if (kind == LanguageKind.SLN) {
				fields.put("Show actions", "outline.show_actions");
				fields.put("Show components", "outline.show_components");
			}
			fields.put("Show cover definitions", "outline.show_coverdefs");
			fields.put("Show events", "outline.show_events");
			fields.put("Show expects", "outline.show_expects");
			fields.put("Show fields", "outline.show_fields");
			fields.put("Show macros", "outline.show_macros");
			fields.put("Show methods", "outline.show_methods");
			fields.put("Show method types", "outline.show_methodtypes");
			fields.put("Show on event", "outline.show_onevent");
			fields.put("Show structs", "outline.show_structs");
			if (kind == LanguageKind.SLN) {
				fields.put("Show tokens", "outline.show_tokens");
			}
			fields.put("Show types", "outline.show_types");
			E_OUTLINE_FIELDS.put(kind, fields);
		}
	}
	/**
	 * Returning false for every element means no node is treated as a leaf, so each one may be
	 * expanded.
	 */
	public boolean isLeafElement(IRfDefElement element) {
		return false;
	}

	public boolean isInitiallyExpanded(IRfDefElement element) {
		return false;
	}

	/**
	 * All elements share category 0, and supportsSorting below turns sorting off.
	 */
	public int getSortCategory(IRfDefElement element) {
		return 0;
	}
	
	public ELazyOutlineProvider(DVTEditor editor, IEPluginConfig pluginConfig) {
		super(editor, pluginConfig);
	}

	public boolean supportsSorting() {
		return false;
	}

	@Override
	public IRfFileDef getFileDef() {
		return null;
	}

	@Override
	public boolean isOutlineElement(IRfDefElement element) {
		return EOutlineUtil.INSTANCE.isOutlineElement(element);
	}

	public boolean showsFileRoot() {
		return false;
	}
}
