/*
 * Supplies the Verilog outline for a DVTEditor. The choice of which elements appear is delegated
 * to VlogOutlineUtil, and filter results and the label provider come from
 * VlogLazyOutlineProviderCommon. The remaining hooks return fixed answers: nothing collapsed by
 * default, nothing filtered, every element at level 0, and the outline neither categorized nor
 * sorted. VLOG_OUTLINE_FIELDS pairs each preference-page label with its preference key.
 */
package ro.evvono.vlogdt.ui.editor.lazy.outline;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogLazyOutlineProvider extends VlogLazyOutlineProviderCommon {

	/**
	 * The Verilog outline preferences, each label mapped to its key, in the order of the outline
	 * preference page.
	 */
	public static final Map<String, String> VLOG_OUTLINE_FIELDS = new LinkedHashMap<String, String>() {
		// The anonymous LinkedHashMap subclass is Serializable, so it declares its own version id.
		// The instance initializer below fills the map once, when the class loads.
		private static final long serialVersionUID = 1L;

		{
			// Insertion order here is the iteration order callers see. Re-putting an existing
			// label would replace its key but keep its first position.
			put("Show asserts", "outline.show_asserts");
			put("Show blocks", "outline.show_blocks");
			put("Show checker declarations", "outline.show_checkers");
			put("Show checker instantiations", "outline.show_checker_instantiations");
			put("Show classes", "outline.show_classes");
			put("Show clocking blocks", "outline.show_clocking_blocks");
			put("Show constraints", "outline.show_constraints");
			put("Show cover groups", "outline.show_covergroups");
			put("Show events", "outline.show_events");
			put("Show expects", "outline.show_expects");
			put("Show fields", "outline.show_fields");
			put("Show functions", "outline.show_functions");
			put("Show generate blocks", "outline.show_generate_blocks");
			put("Show interface declarations", "outline.show_interfaces");
			put("Show interface instantiations", "outline.show_interface_instantiations");
			put("Show modports", "outline.show_modports");
			put("Show module declarations", "outline.show_modules");
			put("Show module instantiations", "outline.show_module_instantiations");
			put("Show packages", "outline.show_packages");
			put("Show parameters", "outline.show_parameters");
			put("Show ports", "outline.show_ports");
			put("Show primitives", "outline.show_primitives");
			put("Show program declarations", "outline.show_programs");
			put("Show program instantiations", "outline.show_program_instantiations");
			put("Show property sequences", "outline.show_sequences");
			put("Show tasks", "outline.show_tasks");
			put("Show types", "outline.show_types");
		}
	};

	public VlogLazyOutlineProvider(DVTEditor editor) {
		super(editor);
	}

	@Override
	public IRfFileDef getFileDef() {
		return null;
	}

	@Override
	public boolean isOutlineElement(IRfDefElement element) {
		// All inclusion rules, such as skipping encrypted code, forward typedefs and unnamed
		// blocks, live in the shared singleton.
		return VlogOutlineUtil.INSTANCE.isOutlineElement(element);
	}


	public boolean isCollapsedByDefault(IRfDefElement element) {
		return false;
	}

	public boolean isElementFiltered(IRfDefElement element) {
		return false;
	}

	/**
	 * Every element reports level 0, so no element is placed deeper than another by this hook.
	 */
	public int getElementLevel(IRfDefElement def) {
		return 0;
	}

	public boolean isCategorized() {
		return false;
	}

	public boolean isSorted() {
		return false;
	}

}
