/*
 * A concrete VHDL lazy outline provider whose overrides return fixed defaults: no file definition
 * (null), no hidden elements, depth zero, and sorting and linking both off. Which elements appear
 * and how they are filtered come from the common base. It also publishes the ordered table that
 * maps outline preference labels to their keys.
 */
package ro.evvono.vhdldt.ui.editor.lazy.outline;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VhdlLazyOutlineProvider extends VhdlLazyOutlineProviderCommon {

	/**
	 * The VHDL outline preferences, each label mapped to its key, in the order of the outline
	 * preference page.
	 */
	public static final Map<String, String> VHDL_OUTLINE_FIELDS = new LinkedHashMap<String, String>() {
		// The anonymous LinkedHashMap subclass is Serializable through HashMap, so it declares its
		// own serial version.
		private static final long serialVersionUID = 1L;

		{
			// LinkedHashMap keeps insertion order, so iterating yields the labels in exactly this
			// listed order. Each label is distinct, so no put overwrites an earlier entry.
			put("Show aliases", "outline.show_aliases");
			put("Show architectures", "outline.show_architectures");
			put("Show blocks", "outline.show_blocks");
			put("Show components", "outline.show_components");
			put("Show configurations", "outline.show_configurations");
			put("Show entities", "outline.show_entities");
			put("Show functions", "outline.show_functions");
			put("Show instances", "outline.show_instances");
			put("Show packages", "outline.show_packages");
			put("Show package bodies", "outline.show_package_bodies");
			put("Show package instances", "outline.show_package_instances");
			put("Show ports", "outline.show_ports");
			put("Show processes", "outline.show_processes");
			put("Show properties and sequences", "outline.show_sequences");
			put("Show signals", "outline.show_signals");
			put("Show subprogram instances", "outline.show_subprogram_instances");
			put("Show types and subtypes", "outline.show_types");
			put("Show type bodies", "outline.show_type_bodies");
			put("Show variables", "outline.show_variables");
			put("Show vunits", "outline.show_vunits");
		}
	};

	public VhdlLazyOutlineProvider(DVTEditor _editor) {
		super(_editor);
	}

	@Override
	public IRfFileDef getFileDef() {
		// Callers get no file definition from this provider and must handle null.
		return null;
	}

	public boolean isElementHidden(IRfDefElement _element) {
		return false;
	}

	public int getElementDepth(IRfDefElement _element) {
		return 0;
	}

	public boolean isSortingEnabled() {
		return false;
	}

	public boolean isLinkingEnabled() {
		return false;
	}
}
