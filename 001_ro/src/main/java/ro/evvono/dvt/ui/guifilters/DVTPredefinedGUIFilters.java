/*
 * Builds the predefined GUI filters that hide library sources, macro names and member kinds from
 * the IDE's views, each assembled from a ViewSet, a PathSet, an ElementTypeSet and an
 * ElementTextSet. Outline filters are built per language from the outline.show_* preferences and
 * kept in a static map by putOutlineFilter, and getPredefinedFilters later merges them with type
 * hierarchy and UVM browser member filters that it rebuilds from PrefConst on each call.
 * getProjectFilters first converts legacy show...TypesView preferences into guiFiltersHide* keys,
 * then adds one group of filters for each enabled key, taking Xilinx and Perspec install paths
 * from the project's build invocations. Apart from the stored outline filters, each call creates
 * new filter objects, though filters made in one call may share a ViewSet or PathSet instance.
 */
package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.XilinxLibName;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterKind;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterType;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.GCCUtils;

/**
 * All members are static; the only state kept between calls is filtersByLanguage, and every other
 * method builds its filters from scratch.
 */
public class DVTPredefinedGUIFilters {
	public static final String CONTENT_FILTERS_MATCHED = "Content Filters matched!";
	/**
	 * The glob wildcard used to build every path and file pattern below, and used alone as the
	 * pattern of the precompiled database path set.
	 */
	public static final String WILDCARD = "*";

	private static final String UVM_E_TOP_PATH = WILDCARD + File.separator
			+ "uvm_e_top.e";
	private static final String UVM_PKG_PATH = WILDCARD + File.separator
			+ "uvm_pkg.sv";
	private static final String ML_UVM_PKG_PATH = WILDCARD + File.separator
			+ "ml_uvm_pkg.sv";
	private static final String UVM_SVH_PATH = WILDCARD + File.separator
			+ "uvm.svh";
	/**
	 * This and the next package file appear only in the UVM library path sets of
	 * createLibraryHideFilters and getProjectFilters, not in createUVMMacrosFilter.
	 */
	private static final String QUESTA_UVM_PKG_PATH = WILDCARD + File.separator
			+ "questa_uvm_pkg.sv";
	private static final String CDNS_UVM_PKG_PATH = WILDCARD + File.separator
			+ "cdns_uvm_pkg.sv";
	/**
	 * The *_top.e patterns are added with content inclusion off in the library filters, while the
	 * SystemVerilog file patterns use it on; createUVMBrowserMembersFilter is the one place where
	 * e top files are added with content inclusion on.
	 */
	private static final String OVM_E_TOP_PATH = WILDCARD + File.separator
			+ "ovm_e_top.e";
	private static final String OVM_PKG_PATH = WILDCARD + File.separator
			+ "ovm_pkg.sv";
	private static final String OVM_SVH_PATH = WILDCARD + File.separator
			+ "ovm.svh";
	private static final String VMM_SV_PATH = WILDCARD + File.separator
			+ "vmm.sv";
	private static final String VR_AD_TOP_PATH = WILDCARD + File.separator
			+ "vr_ad_top.e";
	private static final String UVM_SCBD_TOP_PATH = WILDCARD + File.separator
			+ "uvm_scbd_top.e";
	private static final String PSS_INCLUDE_PATH = WILDCARD + File.separator
			+ "include/pss/" + WILDCARD;
	private static final String SYSC_SRC_PATH = WILDCARD + File.separator
			+ "src/sysc/" + WILDCARD;
	private static final String SYSTEMC_LIBS_PATH = WILDCARD + File.separator
			+ "libs/systemc" + WILDCARD;

	/**
	 * Legacy view-visibility keys; getProjectFilters reads each one that is present, writes its
	 * negation into the matching guiFiltersHide* key and then writes the legacy key as false.
	 */
	private static final String OVM_TYPES_VIEW_KEY = "showOVMTypesView";
	private static final String UVM_TYPES_VIEW_KEY = "showUVMTypesView";
	private static final String VMM_TYPES_VIEW_KEY = "showVMMTypesView";
	private static final String CSYSTEM_TYPES_VIEW_KEY = "showCSystemTypesView";
	private static final String PSSC_TYPES_VIEW_KEY = "showPSSCTypesView";
	private static final String SYSTEMC_TYPES_VIEW_KEY = "showSystemCTypesView";
	private static final String PRECOMPILED_TYPES_VIEW_KEY = "showPrecompiledTypesView";

	/**
	 * One outline filter per language, filled only through putOutlineFilter; a language that was
	 * never passed to it has no entry, so getPredefinedFilters contributes no outline filter for
	 * that language.
	 */
	private static Map<LanguageKind, GUIFilter> filtersByLanguage = new EnumMap<LanguageKind, GUIFilter>(LanguageKind.class);

	/**
	 * Rebuilds the filter from the current preferences and replaces any earlier entry for the same
	 * language, so calling this again after a preference change is what refreshes the outline
	 * filter returned by getPredefinedFilters.
	 */
	public static void putOutlineFilter(LanguageKind languageKind, IPreferenceStore prefs) {
		final GUIFilter filter = createOutlineFilter(languageKind, prefs);
		filtersByLanguage.put(languageKind, filter);
	}

	/**
	 * Builds a hide filter for the OUTLINE view whose element type set collects every kind the
	 * user switched off: each if adds one (name, language) pair when its outline.show_* key is
	 * false. JFace IPreferenceStore.getBoolean returns false for a key with neither a value nor a
	 * default, so an unset key hides its kind. Example: for VHDL with only outline.show_signals
	 * false, the set holds just SIGNAL/VHDL. The keys are shared across languages, so a switch
	 * such as outline.show_fields affects E, SLN, MSDL, PSS and Verilog together.
	 */
	public static GUIFilter createOutlineFilter(LanguageKind languageKind,
			IPreferenceStore prefs) {
		ViewSet v = new ViewSet();
		v.setMatch(true);
		v.addView(ViewName.OUTLINE);

		ElementTypeSet els = new ElementTypeSet();
		els.setMatch(true);
		// The PREFERENCE type is shared only with the two member filters of getPredefinedFilters,
		// the other filters whose contents follow user switches; every other filter built in this
		// class is PREDEFINED.
		GUIFilter filter = new GUIFilter();
		filter.setType(FilterType.PREFERENCE);
		filter.setKind(FilterKind.HIDE);
		// Names differ only by the language's DISPLAY_NAME, so each language's outline filter
		// carries a distinct name.
		filter.setName("Predefined " + languageKind.DISPLAY_NAME
				+ " Outline Filter");
		filter.setViewSet(v);
		filter.setElementTypeSet(els);

		// Each case tests one outline.show_* key per element kind and adds that kind, tagged with
		// the case's element language, to els, the set already handed to the filter above.
		switch (languageKind) {
		// E and SLN test the same ten keys; the SLN case adds actions, components and tokens after
		// them.
		case E:
			if (!prefs.getBoolean("outline.show_macros")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.MACRO,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_fields")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FIELD,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_methods")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.METHOD,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_methodtypes")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.METHOD_TYPE,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_expects")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EXPECT,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_onevent")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ONEVENT,
						ElementTypeLanguage.E));
			}
			// E and SLN read outline.show_coverdefs for COVER_GROUP, whereas MSDL, PSS and Verilog
			// read outline.show_covergroups for the same kind.
			if (!prefs.getBoolean("outline.show_coverdefs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COVER_GROUP,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_events")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EVENT,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_structs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.STRUCT,
						ElementTypeLanguage.E));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE,
						ElementTypeLanguage.E));
			}
			break;
		case SLN:
			if (!prefs.getBoolean("outline.show_macros")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.MACRO,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_fields")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FIELD,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_methods")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.METHOD,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_methodtypes")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.METHOD_TYPE,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_expects")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EXPECT,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_onevent")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ONEVENT,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_coverdefs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COVER_GROUP,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_events")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EVENT,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_structs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.STRUCT,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE,
						ElementTypeLanguage.SLN));
			}
			// These three switches exist only in the SLN case among the E-style languages.
			if (!prefs.getBoolean("outline.show_actions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ACTION,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_components")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COMPONENT,
						ElementTypeLanguage.SLN));
			}
			if (!prefs.getBoolean("outline.show_tokens")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TOKEN,
						ElementTypeLanguage.SLN));
			}
			break;
		// MSDL and PSS check the same kinds, except that the PSS case also reads
		// outline.show_constraints.
		case MSDL:
			if (!prefs.getBoolean("outline.show_packages")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_components")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COMPONENT,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_structs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.STRUCT,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_actions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ACTION,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_covergroups")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COVER_GROUP,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_functions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_activities")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ACTIVITY,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_exec_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EXEC_BLOCK,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.BLOCK,
						ElementTypeLanguage.MSDL));
			}
			if (!prefs.getBoolean("outline.show_fields")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FIELD,
						ElementTypeLanguage.MSDL));
			}
			break;
		case PSS:
			if (!prefs.getBoolean("outline.show_packages")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_components")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COMPONENT,
						ElementTypeLanguage.PSS));
			}
			// The constraints switch is shared with the Verilog case, which reads the same key for
			// CONSTRAINT/SV.
			if (!prefs.getBoolean("outline.show_constraints")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CONSTRAINT,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_structs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.STRUCT,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_actions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ACTION,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_covergroups")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COVER_GROUP,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_functions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_activities")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ACTIVITY,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_exec_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EXEC_BLOCK,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.BLOCK,
						ElementTypeLanguage.PSS));
			}
			if (!prefs.getBoolean("outline.show_fields")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FIELD,
						ElementTypeLanguage.PSS));
			}
			break;
		// Verilog source is tagged with the SV element language; this case has the most switches,
		// twenty-seven, several of them for instantiation kinds that no other language checks.
		case VLOG:
			if (!prefs.getBoolean("outline.show_asserts")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ASSERT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.BLOCK, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_checkers")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CHECKER, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_checker_instantiations")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_classes")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CLASS, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_clocking_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_constraints")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_covergroups")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_fields")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_events")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_expects")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.EXPECT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_functions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_generate_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_interfaces")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.INTERFACE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_interface_instantiations")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_modports")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.MODPORT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_modules")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.MODULE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_module_instantiations")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_packages")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_parameters")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PARAMETER, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_ports")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PORT, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_primitives")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_programs")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PROGRAM, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_program_instantiations")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV));
			}
			// outline.show_sequences maps to PROPERTY_SEQUENCE here and in the VHDL case.
			if (!prefs.getBoolean("outline.show_sequences")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_tasks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TASK, ElementTypeLanguage.SV));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE, ElementTypeLanguage.SV));
			}
			break;
		// Twenty switches, including VHDL-only kinds such as architectures, entities,
		// configurations, signals, processes and package or subprogram instances.
		case VHDL:
			if (!prefs.getBoolean("outline.show_architectures")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ARCHITECTURE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_packages")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_package_bodies")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE_BODY, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_blocks")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.BLOCK, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_configurations")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.CONFIGURATION, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_entities")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ENTITY, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_components")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.COMPONENT, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_ports")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PORT, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_variables")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.VARIABLE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_signals")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.SIGNAL, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_functions")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_instances")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.INSTANCE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_processes")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PROCESS, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_sequences")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_types")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_type_bodies")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.TYPE_BODY, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_vunits")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.VUNIT, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_aliases")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.ALIAS, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_package_instances")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.PACKAGE_INSTANCE, ElementTypeLanguage.VHDL));
			}
			if (!prefs.getBoolean("outline.show_subprogram_instances")) {
				els.addElementType(new ElementType(ElementType.ElementTypeName.SUBPROGRAM_INSTANCE, ElementTypeLanguage.VHDL));
			}
			break;
		// Any other LanguageKind falls through with els left empty, so the returned filter names
		// the OUTLINE view but holds no element types.
		default:
			break;
		}

		return filter;
	}

	/**
	 * Builds the MACRO-view filter over ovm.svh and ovm_pkg.sv with content inclusion on;
	 * getProjectFilters adds it when guiFiltersHideOVMLibrary is on. Its two file patterns are the
	 * same as those of the OVM SystemVerilog library filter.
	 */
	public static GUIFilter createOVMMacrosFilter() {
		ViewSet v = new ViewSet();
		v.setMatch(true);
		v.addView(ViewName.MACRO);

		PathSet paths = new PathSet();
		paths.setMatch(true);
		paths.setIncludeContent(true);
		paths.addFilePattern(OVM_SVH_PATH);
		paths.addFilePattern(OVM_PKG_PATH);

		GUIFilter filter = new GUIFilter();
		filter.setType(FilterType.PREDEFINED);
		filter.setKind(FilterKind.HIDE);
		filter.setName("OVM Predefined Macros View Filter");
		filter.setViewSet(v);
		filter.setPathSet(paths);

		// The text set is attached before it is filled and is configured with setMatch(false), the
		// opposite setting from this filter's view and path sets.
		ElementTextSet texts = new ElementTextSet();
		filter.setElementTextSet(texts);
		texts.setMatch(false);
		// Entries are plain macro identifiers grouped by family: phase declarations, reporting,
		// utils and field automation, sequence and sequencer macros, TLM imp declarations and
		// callbacks; a new OVM macro name goes in the same way.
		texts.addText("ovm_phase_func_decl");
		texts.addText("ovm_phase_task_decl");
		texts.addText("ovm_phase_func_topdown_decl");
		texts.addText("ovm_phase_func_bottomup_decl");
		texts.addText("ovm_phase_task_topdown_decl");
		texts.addText("ovm_phase_task_bottomup_decl");
		texts.addText("ovm_info");
		texts.addText("ovm_warning");
		texts.addText("ovm_error");
		texts.addText("ovm_fatal");
		texts.addText("ovm_field_utils_begin");
		texts.addText("ovm_field_utils_end");
		texts.addText("ovm_object_utils");
		texts.addText("ovm_object_param_utils");
		texts.addText("ovm_object_utils_begin");
		texts.addText("ovm_object_param_utils_begin");
		texts.addText("ovm_object_utils_end");
		texts.addText("ovm_component_utils");
		texts.addText("ovm_component_param_utils");
		texts.addText("ovm_component_utils_begin");
		texts.addText("ovm_component_param_utils_begin");
		texts.addText("ovm_component_utils_end");
		texts.addText("ovm_field_int");
		texts.addText("ovm_field_object");
		texts.addText("ovm_field_string");
		texts.addText("ovm_field_enum");
		texts.addText("ovm_field_real");
		texts.addText("ovm_field_event");
		texts.addText("ovm_field_sarray_int");
		texts.addText("ovm_field_sarray_object");
		texts.addText("ovm_field_sarray_string");
		texts.addText("ovm_field_sarray_enum");
		texts.addText("ovm_field_array_int");
		texts.addText("ovm_field_array_object");
		texts.addText("ovm_field_array_string");
		texts.addText("ovm_field_array_enum");
		texts.addText("ovm_field_queue_int");
		texts.addText("ovm_field_queue_object");
		texts.addText("ovm_field_queue_string");
		texts.addText("ovm_field_queue_enum");
		texts.addText("ovm_field_aa_int_string");
		texts.addText("ovm_field_aa_object_string");
		texts.addText("ovm_field_aa_string_string");
		texts.addText("ovm_field_aa_object_int");
		texts.addText("ovm_field_aa_int_int");
		texts.addText("ovm_field_aa_int_int_unsigned");
		texts.addText("ovm_field_aa_int_integer");
		texts.addText("ovm_field_aa_int_integer_unsigned");
		texts.addText("ovm_field_aa_int_byte");
		texts.addText("ovm_field_aa_int_byte_unsigned");
		texts.addText("ovm_field_aa_int_shortint");
		texts.addText("ovm_field_aa_int_shortint_unsigned");
		texts.addText("ovm_field_aa_int_longint");
		texts.addText("ovm_field_aa_int_longint_unsigned");
		texts.addText("ovm_field_aa_int_key");
		texts.addText("ovm_field_aa_int_enumkey");
		// Sequence and sequencer macros, followed by the do/send family with its priority, with
		// and on variants.
		texts.addText("ovm_declare_p_sequencer");
		texts.addText("ovm_sequence_utils_begin");
		texts.addText("ovm_sequence_utils_end");
		texts.addText("ovm_sequence_utils");
		texts.addText("ovm_update_sequence_lib");
		texts.addText("ovm_update_sequence_lib_and_item");
		texts.addText("ovm_sequencer_utils");
		texts.addText("ovm_sequencer_utils_begin");
		texts.addText("ovm_sequencer_param_utils");
		texts.addText("ovm_sequencer_param_utils_begin");
		texts.addText("ovm_sequencer_utils_end");
		texts.addText("ovm_create");
		texts.addText("ovm_do");
		texts.addText("ovm_do_pri");
		texts.addText("ovm_do_with");
		texts.addText("ovm_do_pri_with");
		texts.addText("ovm_send");
		texts.addText("ovm_send_pri");
		texts.addText("ovm_rand_send");
		texts.addText("ovm_rand_send_pri");
		texts.addText("ovm_rand_send_with");
		texts.addText("ovm_rand_send_pri_with");
		texts.addText("ovm_create_on");
		texts.addText("ovm_do_on");
		texts.addText("ovm_do_on_pri");
		texts.addText("ovm_do_on_with");
		texts.addText("ovm_do_on_pri_with");
		// TLM implementation declaration macros, one blocking, non-blocking and combined form per
		// interface, then analysis.
		texts.addText("ovm_blocking_put_imp_decl");
		texts.addText("ovm_nonblocking_put_imp_decl");
		texts.addText("ovm_put_imp_decl");
		texts.addText("ovm_blocking_get_imp_decl");
		texts.addText("ovm_nonblocking_get_imp_decl");
		texts.addText("ovm_get_imp_decl");
		texts.addText("ovm_blocking_peek_imp_decl");
		texts.addText("ovm_nonblocking_peek_imp_decl");
		texts.addText("ovm_peek_imp_decl");
		texts.addText("ovm_blocking_get_peek_imp_decl");
		texts.addText("ovm_nonblocking_get_peek_imp_decl");
		texts.addText("ovm_get_peek_imp_decl");
		texts.addText("ovm_blocking_master_imp_decl");
		texts.addText("ovm_nonblocking_master_imp_decl");
		texts.addText("ovm_master_imp_decl");
		texts.addText("ovm_blocking_slave_imp_decl");
		texts.addText("ovm_nonblocking_slave_imp_decl");
		texts.addText("ovm_slave_imp_decl");
		texts.addText("ovm_blocking_transport_imp_decl");
		texts.addText("ovm_nonblocking_transport_imp_decl");
		texts.addText("ovm_transport_imp_decl");
		texts.addText("ovm_analysis_imp_decl");
		texts.addText("ovm_do_callbacks");
		texts.addText("ovm_do_obj_callbacks");
		texts.addText("ovm_do_callbacks_exit_on");
		texts.addText("ovm_do_obj_callbacks_exit_on");
		texts.addText("ovm_do_task_callbacks");
		texts.addText("ovm_do_ext_task_callbacks");

		return filter;
	}


	/**
	 * Builds a PREDEFINED filter for the UVM browser members view covering the three *_top.e file
	 * patterns with content inclusion on. Only a view set and a path set are attached, with no
	 * element type or text set.
	 */
	public static GUIFilter createUVMBrowserMembersFilter() {
		ViewSet v = new ViewSet();
		v.setMatch(true);
		v.addView(ViewName.UVM_BROWSER_MEMBERS);

		PathSet paths = new PathSet();
		paths.setMatch(true);

		paths.setIncludeContent(true);
		paths.addFilePattern(UVM_E_TOP_PATH);
		paths.addFilePattern(VR_AD_TOP_PATH);
		paths.addFilePattern(UVM_SCBD_TOP_PATH);

		GUIFilter filter = new GUIFilter();
		filter.setType(FilterType.PREDEFINED);
		filter.setName("UVM Browser View Members Mode Filter");
		filter.setViewSet(v);
		filter.setPathSet(paths);

		return filter;

	}

	/**
	 * Counterpart of createOVMMacrosFilter for uvm.svh, uvm_pkg.sv and ml_uvm_pkg.sv, added by
	 * getProjectFilters when guiFiltersHideUVMLibrary is on. The cdns and questa package patterns
	 * of the UVM library path set are not among its file patterns.
	 */
	public static GUIFilter createUVMMacrosFilter() {
		ViewSet v = new ViewSet();
		v.setMatch(true);
		v.addView(ViewName.MACRO);

		PathSet paths = new PathSet();
		paths.setMatch(true);
		paths.setIncludeContent(true);
		paths.addFilePattern(UVM_SVH_PATH);
		paths.addFilePattern(UVM_PKG_PATH);
		paths.addFilePattern(ML_UVM_PKG_PATH);

		GUIFilter filter = new GUIFilter();
		filter.setType(FilterType.PREDEFINED);
		filter.setKind(FilterKind.HIDE);
		filter.setName("UVM Predefined Macros View Filter");
		filter.setViewSet(v);
		filter.setPathSet(paths);

		ElementTextSet texts = new ElementTextSet();
		filter.setElementTextSet(texts);
		// Configured with setMatch(false) like the OVM list; besides the field and utils macros it
		// covers the reporting *_context variants, registry, record, pack/unpack and callback
		// registration macros.
		texts.setMatch(false);
		texts.addText("uvm_info");
		texts.addText("uvm_warning");
		texts.addText("uvm_error");
		texts.addText("uvm_fatal");
		texts.addText("uvm_info_context");
		texts.addText("uvm_warning_context");
		texts.addText("uvm_error_context");
		texts.addText("uvm_fatal_context");
		texts.addText("uvm_field_utils_begin");
		texts.addText("uvm_field_utils_end");
		texts.addText("uvm_object_utils");
		texts.addText("uvm_object_param_utils");
		texts.addText("uvm_object_utils_begin");
		texts.addText("uvm_object_param_utils_begin");
		texts.addText("uvm_object_utils_end");
		texts.addText("uvm_component_utils");
		texts.addText("uvm_component_param_utils");
		texts.addText("uvm_component_utils_begin");
		texts.addText("uvm_component_param_utils_begin");
		texts.addText("uvm_component_utils_end");
		texts.addText("uvm_object_registry");
		texts.addText("uvm_component_registry");
		texts.addText("uvm_field_int");
		texts.addText("uvm_field_object");
		texts.addText("uvm_field_string");
		texts.addText("uvm_field_enum");
		texts.addText("uvm_field_real");
		texts.addText("uvm_field_event");
		texts.addText("uvm_field_sarray_int");
		texts.addText("uvm_field_sarray_object");
		texts.addText("uvm_field_sarray_string");
		texts.addText("uvm_field_sarray_enum");
		texts.addText("uvm_field_array_int");
		texts.addText("uvm_field_array_object");
		texts.addText("uvm_field_array_string");
		texts.addText("uvm_field_array_enum");
		texts.addText("uvm_field_queue_int");
		texts.addText("uvm_field_queue_object");
		texts.addText("uvm_field_queue_string");
		texts.addText("uvm_field_queue_enum");
		texts.addText("uvm_field_aa_int_string");
		texts.addText("uvm_field_aa_object_string");
		texts.addText("uvm_field_aa_string_string");
		texts.addText("uvm_field_aa_object_int");
		texts.addText("uvm_field_aa_int_int");
		texts.addText("uvm_field_aa_int_int_unsigned");
		texts.addText("uvm_field_aa_int_integer");
		texts.addText("uvm_field_aa_int_integer_unsigned");
		texts.addText("uvm_field_aa_int_byte");
		texts.addText("uvm_field_aa_int_byte_unsigned");
		texts.addText("uvm_field_aa_int_shortint");
		texts.addText("uvm_field_aa_int_shortint_unsigned");
		texts.addText("uvm_field_aa_int_longint");
		texts.addText("uvm_field_aa_int_longint_unsigned");
		texts.addText("uvm_field_aa_int_key");
		texts.addText("uvm_field_aa_int_enumkey");
		texts.addText("uvm_record_attribute");
		texts.addText("uvm_record_field");
		// Pack and unpack macros come in pairs, each with an N-suffixed form taking an explicit
		// size and a plain form.
		texts.addText("uvm_pack_intN");
		texts.addText("uvm_pack_enumN");
		texts.addText("uvm_pack_sarrayN");
		texts.addText("uvm_pack_arrayN");
		texts.addText("uvm_pack_queueN");
		texts.addText("uvm_pack_int");
		texts.addText("uvm_pack_enum");
		texts.addText("uvm_pack_string");
		texts.addText("uvm_pack_real");
		texts.addText("uvm_pack_sarray");
		texts.addText("uvm_pack_array");
		texts.addText("uvm_pack_queue");
		texts.addText("uvm_unpack_intN");
		texts.addText("uvm_unpack_enumN");
		texts.addText("uvm_unpack_sarrayN");
		texts.addText("uvm_unpack_arrayN");
		texts.addText("uvm_unpack_queueN");
		texts.addText("uvm_unpack_int");
		texts.addText("uvm_unpack_enum");
		texts.addText("uvm_unpack_string");
		texts.addText("uvm_unpack_real");
		texts.addText("uvm_unpack_sarray");
		texts.addText("uvm_unpack_array");
		texts.addText("uvm_unpack_queue");
		texts.addText("uvm_create");
		texts.addText("uvm_do");
		texts.addText("uvm_do_pri");
		texts.addText("uvm_do_with");
		texts.addText("uvm_do_pri_with");
		texts.addText("uvm_create_on");
		texts.addText("uvm_do_on");
		texts.addText("uvm_do_on_pri");
		texts.addText("uvm_do_on_with");
		texts.addText("uvm_do_on_pri_with");
		texts.addText("uvm_send");
		texts.addText("uvm_send_pri");
		texts.addText("uvm_rand_send");
		texts.addText("uvm_rand_send_pri");
		texts.addText("uvm_rand_send_with");
		texts.addText("uvm_rand_send_pri_with");
		texts.addText("uvm_declare_p_sequencer");
		texts.addText("uvm_register_cb");
		texts.addText("uvm_set_super_type");
		texts.addText("uvm_do_callbacks");
		texts.addText("uvm_do_obj_callbacks");
		texts.addText("uvm_do_callbacks_exit_on");
		texts.addText("uvm_do_obj_callbacks_exit_on");
		texts.addText("uvm_blocking_put_imp_decl");
		texts.addText("uvm_nonblocking_put_imp_decl");
		texts.addText("uvm_put_imp_decl");
		texts.addText("uvm_blocking_get_imp_decl");
		texts.addText("uvm_nonblocking_get_imp_decl");
		texts.addText("uvm_get_imp_decl");
		texts.addText("uvm_blocking_peek_imp_decl");
		texts.addText("uvm_nonblocking_peek_imp_decl");
		texts.addText("uvm_peek_imp_decl");
		texts.addText("uvm_blocking_get_peek_imp_decl");
		texts.addText("uvm_nonblocking_get_peek_imp_decl");
		texts.addText("uvm_get_peek_imp_decl");
		texts.addText("uvm_blocking_master_imp_decl");
		texts.addText("uvm_nonblocking_master_imp_decl");
		texts.addText("uvm_master_imp_decl");
		texts.addText("uvm_blocking_slave_imp_decl");
		texts.addText("uvm_nonblocking_slave_imp_decl");
		texts.addText("uvm_slave_imp_decl");
		texts.addText("uvm_blocking_transport_imp_decl");
		texts.addText("uvm_nonblocking_transport_imp_decl");
		texts.addText("uvm_transport_imp_decl");
		texts.addText("uvm_analysis_imp_decl");
		// The last entries are upper-case UVM define names for widths, limits and TLM masks rather
		// than function-like macros; they sit in the same text set.
		texts.addText("UVM_REG_ADDR_WIDTH");
		texts.addText("UVM_REG_DATA_WIDTH");
		texts.addText("UVM_REG_BYTENABLE_WIDTH");
		texts.addText("UVM_REG_CVR_WIDTH");
		texts.addText("UVM_DEFAULT_TIMEOUT");
		texts.addText("UVM_MAX_STREAMBITS");
		texts.addText("UVM_PACKER_MAX_BYTES");
		texts.addText("UVM_TLM_B_MASK");
		texts.addText("UVM_TLM_B_TRANSPORT_IMP");
		texts.addText("UVM_TLM_FUNCTION_ERROR");
		texts.addText("UVM_TLM_NB_BW_MASK");
		texts.addText("UVM_TLM_NB_FW_MASK");
		texts.addText("UVM_TLM_NB_TRANSPORT_BW_IMP");
		texts.addText("UVM_TLM_NB_TRANSPORT_FW_IMP");
		texts.addText("UVM_TLM_TASK_ERROR");

		return filter;
	}

	/**
	 * Returns a new set holding up to two member filters rebuilt from PrefConst on every call,
	 * plus every outline filter currently stored by putOutlineFilter. The outline filters are the
	 * stored instances, so successive results share them, while the member filters are new each
	 * time. The result is a HashSet, so two filters that GUIFilter's equality treats as equal
	 * appear once.
	 */
	public static Set<GUIFilter> getPredefinedFilters() {
		Set<GUIFilter> filters = new HashSet<GUIFilter>();

		// The type hierarchy members filter is built only if at least one of the five type
		// hierarchy switches is off; with all five on, no filter is added for that view rather
		// than an empty one.
		if ( !PrefConst.isTypeHierarchyShowFields() || !PrefConst.isTypeHierarchyShowEvent() ||
				!PrefConst.isTypeHierarchyShowMethods() || !PrefConst.isTypeHierarchyShowFunctions() || !PrefConst.isTypeHierarchyShowTasks()) {
			/* hides the member kinds disabled in the type hierarchy preferences */
			GUIFilter typeHierarchyMembersFilter = new GUIFilter();
			// Marked PREFERENCE and HIDE like the outline filters, because its element types come
			// from the type hierarchy switches.
			typeHierarchyMembersFilter.setType(FilterType.PREFERENCE);
			typeHierarchyMembersFilter.setKind(FilterKind.HIDE);
			typeHierarchyMembersFilter.setName("Predefined Type Hierarchy View Members Filter");

			ViewSet vs = new ViewSet();
			vs.setMatch(true);
			vs.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
			ElementTypeSet ets = new ElementTypeSet();
			ets.setMatch(true);

			typeHierarchyMembersFilter.setElementTypeSet(ets);
			typeHierarchyMembersFilter.setViewSet(vs);

			// Each switch maps to the languages that have that kind: fields cover E, SLN, SV and
			// PSS; events cover E, SLN and SV; methods only E and SLN; functions SV and PSS; tasks
			// only SV. Example: with only functions off, the set holds FUNCTION/SV and
			// FUNCTION/PSS.
			if (!PrefConst.isTypeHierarchyShowFields()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.SLN));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.SV));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.PSS));
			}
			if (!PrefConst.isTypeHierarchyShowEvent()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.SLN));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.SV));
			}
			if (!PrefConst.isTypeHierarchyShowMethods()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.METHOD, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.METHOD, ElementTypeLanguage.SLN));
			}
			if (!PrefConst.isTypeHierarchyShowFunctions()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION, ElementTypeLanguage.PSS));
			}
			if (!PrefConst.isTypeHierarchyShowTasks()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.TASK, ElementTypeLanguage.SV));
			}
			filters.add(typeHierarchyMembersFilter);
		}

		// This filter is built only when showing all UVM members is off and at least one of
		// fields, events, methods, functions or tasks is off.
		if (!PrefConst.isUvmComponentsShowUvmMembers() && (!PrefConst.isUvmComponentsShowFields() || !PrefConst.isUvmComponentsShowEvent() ||
				!PrefConst.isUvmComponentsShowMethods() ||
				!PrefConst.isUvmComponentsShowFunctions() || !PrefConst.isUvmComponentsShowTasks())) {
			/* hides the member kinds disabled in the UVM browser preferences */
			GUIFilter uvmComponentsMembersFilter = new GUIFilter();
			// Built the same way as the type hierarchy filter but for UVM_BROWSER_MEMBERS; a true
			// isUvmComponentsShowUvmMembers suppresses this filter even when individual kinds are
			// switched off.
			uvmComponentsMembersFilter.setType(FilterType.PREFERENCE);
			uvmComponentsMembersFilter.setKind(FilterKind.HIDE);
			uvmComponentsMembersFilter.setName("Predefined UVM Browser View Members Filter");

			ViewSet vs = new ViewSet();
			vs.setMatch(true);
			vs.addView(ViewName.UVM_BROWSER_MEMBERS);
			ElementTypeSet ets = new ElementTypeSet();
			ets.setMatch(true);

			uvmComponentsMembersFilter.setElementTypeSet(ets);
			uvmComponentsMembersFilter.setViewSet(vs);

			// The kind-to-language mapping differs from the type hierarchy one: there are no PSS
			// entries, and functions cover only SV. Example: fields and tasks off give FIELD for
			// SV, E and SLN plus TASK/SV.
			if (!PrefConst.isUvmComponentsShowFields()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.SV));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FIELD, ElementTypeLanguage.SLN));
			}
			if (!PrefConst.isUvmComponentsShowEvent()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.SV));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.EVENT, ElementTypeLanguage.SLN));
			}
			if (!PrefConst.isUvmComponentsShowFunctions()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.FUNCTION, ElementTypeLanguage.SV));
			}
			if (!PrefConst.isUvmComponentsShowTasks()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.TASK, ElementTypeLanguage.SV));
			}
			if (!PrefConst.isUvmComponentsShowMethods()) {
				ets.addElementType(new ElementType(ElementType.ElementTypeName.METHOD, ElementTypeLanguage.E));
				ets.addElementType(new ElementType(ElementType.ElementTypeName.METHOD, ElementTypeLanguage.SLN));
			}
			filters.add(uvmComponentsMembersFilter);
		}

		// Added after any member filters; the values are the live map entries, so a later
		// putOutlineFilter replaces an entry in the map but not in a set already returned.
		filters.addAll(filtersByLanguage.values());

		return filters;
	}

	/**
	 * Builds five path-only hide filters, two for OVM, two for UVM and one for VMM, each named
	 * with the preference key that switches on the matching library filters in getProjectFilters.
	 * The SystemVerilog filters include content and the e top-file filters do not, the same flags
	 * getProjectFilters uses. No view set or element set is attached to any of them.
	 */
	public static List<GUIFilter> createLibraryHideFilters() {
		List<GUIFilter> filters = new ArrayList<>();

		GUIFilter ovmSVFilter = new GUIFilter();
		ovmSVFilter.setType(FilterType.PREDEFINED);
		ovmSVFilter.setKind(FilterKind.HIDE);
		ovmSVFilter.setName("guiFiltersHideOVMLibrary");
		PathSet ovmSVPathSet = new PathSet();
		ovmSVPathSet.setMatch(true);
		ovmSVPathSet.setIncludeContent(true);
		ovmSVPathSet.addFilePattern(OVM_SVH_PATH);
		ovmSVPathSet.addFilePattern(OVM_PKG_PATH);
		ovmSVFilter.setPathSet(ovmSVPathSet);
		filters.add(ovmSVFilter);

		// Shares its name with ovmSVFilter; the two differ only in their path sets, the
		// SystemVerilog files with content versus the e top file without.
		GUIFilter ovmEFilter = new GUIFilter();
		ovmEFilter.setType(FilterType.PREDEFINED);
		ovmEFilter.setKind(FilterKind.HIDE);
		ovmEFilter.setName("guiFiltersHideOVMLibrary");
		PathSet ovmEPathSet = new PathSet();
		ovmEPathSet.setMatch(true);
		ovmEPathSet.setIncludeContent(false);
		ovmEPathSet.addFilePattern(OVM_E_TOP_PATH);
		ovmEFilter.setPathSet(ovmEPathSet);
		filters.add(ovmEFilter);

		// The UVM SystemVerilog path set has five file patterns, the three of
		// createUVMMacrosFilter plus the cdns and questa package files.
		GUIFilter uvmSVFilter = new GUIFilter();
		uvmSVFilter.setType(FilterType.PREDEFINED);
		uvmSVFilter.setKind(FilterKind.HIDE);
		uvmSVFilter.setName("guiFiltersHideUVMLibrary");
		PathSet uvmSVPathSet = new PathSet();
		uvmSVPathSet.setMatch(true);
		uvmSVPathSet.setIncludeContent(true);
		uvmSVPathSet.addFilePattern(UVM_SVH_PATH);
		uvmSVPathSet.addFilePattern(UVM_PKG_PATH);
		uvmSVPathSet.addFilePattern(ML_UVM_PKG_PATH);
		uvmSVPathSet.addFilePattern(CDNS_UVM_PKG_PATH);
		uvmSVPathSet.addFilePattern(QUESTA_UVM_PKG_PATH);
		uvmSVFilter.setPathSet(uvmSVPathSet);
		filters.add(uvmSVFilter);

		// Shares its name with uvmSVFilter and, like the OVM e filter, leaves content inclusion
		// off.
		GUIFilter uvmEFilter = new GUIFilter();
		uvmEFilter.setType(FilterType.PREDEFINED);
		uvmEFilter.setKind(FilterKind.HIDE);
		uvmEFilter.setName("guiFiltersHideUVMLibrary");
		PathSet uvmEPathSet = new PathSet();
		uvmEPathSet.setMatch(true);
		uvmEPathSet.setIncludeContent(false);
		uvmEPathSet.addFilePattern(UVM_E_TOP_PATH);
		uvmEFilter.setPathSet(uvmEPathSet);
		filters.add(uvmEFilter);

		GUIFilter vmmFilter = new GUIFilter();
		vmmFilter.setType(FilterType.PREDEFINED);
		vmmFilter.setKind(FilterKind.HIDE);
		vmmFilter.setName("guiFiltersHideVMMLibrary");
		PathSet vmmPathSet = new PathSet();
		vmmPathSet.setMatch(true);
		vmmPathSet.setIncludeContent(true);
		vmmPathSet.addFilePattern(VMM_SV_PATH);
		vmmFilter.setPathSet(vmmPathSet);
		filters.add(vmmFilter);

		return filters;
	}

	/** Builds the predefined filters enabled in the preferences for the given project. */
	public static Set<GUIFilter> getProjectFilters(IProject project) {
		// A fresh set per call; neither filtersByLanguage nor anything from earlier calls goes
		// into it.
		Set<GUIFilter> filters = new HashSet<GUIFilter>();
		// Every switch below is read from the plugin's LS preference store, so the project
		// argument only feeds the GCC include paths and the build invocations.
		IPreferenceStore prefs = DVTPlugin.getInstance().getLsPreferenceStore();

		//convert the legacy "show...TypesView" preferences to the filter preferences
		if(prefs.contains(OVM_TYPES_VIEW_KEY)) {
			// Runs before any guiFiltersHide* key is read, so a converted value takes effect in
			// this same call. Example: showUVMTypesView true becomes guiFiltersHideUVMLibrary
			// false, and the legacy key is then written as false.
			prefs.setValue("guiFiltersHideOVMLibrary", !prefs.getBoolean(OVM_TYPES_VIEW_KEY));
			prefs.setValue(OVM_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(UVM_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHideUVMLibrary", !prefs.getBoolean(UVM_TYPES_VIEW_KEY));
			prefs.setValue(UVM_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(VMM_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHideVMMLibrary", !prefs.getBoolean(VMM_TYPES_VIEW_KEY));
			prefs.setValue(VMM_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(CSYSTEM_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHideCSystemHeaders", !prefs.getBoolean(CSYSTEM_TYPES_VIEW_KEY));
			prefs.setValue(CSYSTEM_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(PSSC_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHidePSSCHeaders", !prefs.getBoolean(PSSC_TYPES_VIEW_KEY));
			prefs.setValue(PSSC_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(SYSTEMC_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHideSystemCHeaders", !prefs.getBoolean(SYSTEMC_TYPES_VIEW_KEY));
			prefs.setValue(SYSTEMC_TYPES_VIEW_KEY, false);
		}
		if(prefs.contains(PRECOMPILED_TYPES_VIEW_KEY)) {
			prefs.setValue("guiFiltersHidePrecompiledDatabases", !prefs.getBoolean(PRECOMPILED_TYPES_VIEW_KEY));
			prefs.setValue(PRECOMPILED_TYPES_VIEW_KEY, false);
		}

		// One view set, seventeen views, is attached to every library filter aimed at the general
		// views and to the precompiled filter; DIAGRAM and MACRO are absent and are covered by
		// separate filters below. Because the same instance sits in several filters, changing it
		// after return would change all of them.
		ViewSet vs = new ViewSet();
		vs.setMatch(true);
		vs.addView(ViewName.PROBLEMS);
		vs.addView(ViewName.TASKS);
		vs.addView(ViewName.TYPES);
		vs.addView(ViewName.COMPILE_ORDER);
		vs.addView(ViewName.TYPES_MEMBERS);
		vs.addView(ViewName.OUTLINE);
		vs.addView(ViewName.SEARCH);
		vs.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
		vs.addView(ViewName.CALL_HIERARCHY);
		vs.addView(ViewName.UVM_SEQUENCE_TREE);
		vs.addView(ViewName.UVM_BROWSER_CLASSES);
		vs.addView(ViewName.UVM_BROWSER_MEMBERS);
		vs.addView(ViewName.VERIFICATION_HIERARCHY);
		vs.addView(ViewName.CHECKS);
		vs.addView(ViewName.COVERAGE);
		vs.addView(ViewName.SCOPE_BREADCRUMB);
		vs.addView(ViewName.FIELD_EDITOR);

		// Five OVM filters: the SystemVerilog library files for the general views, the same files
		// for DIAGRAM, the e top file for the general views, the e top file for DIAGRAM, and the
		// macro-name filter.
		if (prefs.getBoolean("guiFiltersHideOVMLibrary")) {
			GUIFilter sv = new GUIFilter();
			sv.setType(FilterType.PREDEFINED);
			sv.setKind(FilterKind.HIDE);
			sv.setName("OVM SystemVerilog Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			paths.setIncludeContent(true);
			paths.addFilePattern(OVM_SVH_PATH);
			paths.addFilePattern(OVM_PKG_PATH);
			
			sv.setPathSet(paths);
			sv.setViewSet(vs);
			filters.add(sv);

			GUIFilter sv1 = new GUIFilter();
			sv1.setType(FilterType.PREDEFINED);
			sv1.setKind(FilterKind.HIDE);
			sv1.setName("OVM SystemVerilog Predefined Diagram Filter");
			// Reuses the paths instance of sv, so both filters hold the same PathSet object.
			sv1.setPathSet(paths);
			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.DIAGRAM);
			sv1.setViewSet(vsd);
			// Only the SystemVerilog diagram variant gets an element type set, CLASS/SV with
			// setMatch(false); the e diagram filter below has none.
			ElementTypeSet ets = new ElementTypeSet();
			ets.setMatch(false);
			ets.addElementType(new ElementType(ElementType.ElementTypeName.CLASS, ElementTypeLanguage.SV));
			sv1.setElementTypeSet(ets);
			filters.add(sv1);

			GUIFilter e = new GUIFilter();
			e.setType(FilterType.PREDEFINED);
			e.setKind(FilterKind.HIDE);
			e.setName("OVM E Language Predefined Filter");

			PathSet paths1 = new PathSet();
			paths1.setMatch(true);
			// The e top file is added with content inclusion off, unlike the SystemVerilog files
			// above.
			paths1.setIncludeContent(false);
			paths1.addFilePattern(OVM_E_TOP_PATH);

			e.setPathSet(paths1);
			e.setViewSet(vs);
			filters.add(e);

			GUIFilter e1 = new GUIFilter();
			e1.setType(FilterType.PREDEFINED);
			e1.setKind(FilterKind.HIDE);
			e1.setName("OVM E Language Predefined Diagram Filter");
			// Shares paths1 with e, as sv1 shares paths with sv.
			e1.setPathSet(paths1);
			ViewSet vsd1 = new ViewSet();
			vsd1.setMatch(true);
			vsd1.addView(ViewName.DIAGRAM);
			e1.setViewSet(vsd1);
			filters.add(e1);

			// The macro-name filter brings its own MACRO view set and path set rather than using
			// vs.
			GUIFilter macros = createOVMMacrosFilter();
			filters.add(macros);
		}

		// Same five-filter layout as OVM; the SystemVerilog path set also carries the cdns and
		// questa package patterns, which the macros filter from createUVMMacrosFilter does not.
		if (prefs.getBoolean("guiFiltersHideUVMLibrary")) {
			GUIFilter sv = new GUIFilter();
			sv.setType(FilterType.PREDEFINED);
			sv.setKind(FilterKind.HIDE);
			sv.setName("UVM SystemVerilog Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			paths.setIncludeContent(true);
			paths.addFilePattern(UVM_SVH_PATH);
			paths.addFilePattern(UVM_PKG_PATH);
			paths.addFilePattern(ML_UVM_PKG_PATH);
			paths.addFilePattern(CDNS_UVM_PKG_PATH);
			paths.addFilePattern(QUESTA_UVM_PKG_PATH);

			sv.setPathSet(paths);
			sv.setViewSet(vs);
			filters.add(sv);

			GUIFilter sv1 = new GUIFilter();
			sv1.setType(FilterType.PREDEFINED);
			sv1.setKind(FilterKind.HIDE);
			sv1.setName("UVM SystemVerilog Predefined Diagram Filter");
			sv1.setPathSet(paths);
			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.DIAGRAM);
			sv1.setViewSet(vsd);
			ElementTypeSet ets = new ElementTypeSet();
			ets.setMatch(false);
			ets.addElementType(new ElementType(ElementType.ElementTypeName.CLASS, ElementTypeLanguage.SV));
			sv1.setElementTypeSet(ets);
			filters.add(sv1);

			GUIFilter e = new GUIFilter();
			e.setType(FilterType.PREDEFINED);
			e.setKind(FilterKind.HIDE);
			e.setName("UVM E Language Predefined Filter");

			PathSet paths1 = new PathSet();
			paths1.setMatch(true);
			paths1.setIncludeContent(false);
			paths1.addFilePattern(UVM_E_TOP_PATH);

			e.setPathSet(paths1);
			e.setViewSet(vs);
			filters.add(e);

			GUIFilter e1 = new GUIFilter();
			e1.setType(FilterType.PREDEFINED);
			e1.setKind(FilterKind.HIDE);
			e1.setName("UVM E Language Predefined Diagram Filter");
			e1.setPathSet(paths1);
			ViewSet vsd1 = new ViewSet();
			vsd1.setMatch(true);
			vsd1.addView(ViewName.DIAGRAM);
			e1.setViewSet(vsd1);
			filters.add(e1);
			
			GUIFilter macros = createUVMMacrosFilter();
			filters.add(macros);
		}

		// VMM gets only the SystemVerilog filter and its DIAGRAM variant, with no e filter and no
		// macro filter.
		if (prefs.getBoolean("guiFiltersHideVMMLibrary")) {
			GUIFilter sv = new GUIFilter();
			sv.setType(FilterType.PREDEFINED);
			sv.setKind(FilterKind.HIDE);
			sv.setName("VMM SystemVerilog Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			paths.setIncludeContent(true);
			paths.addFilePattern(VMM_SV_PATH);

			sv.setPathSet(paths);
			sv.setViewSet(vs);
			filters.add(sv);

			GUIFilter sv1 = new GUIFilter();
			sv1.setType(FilterType.PREDEFINED);
			sv1.setKind(FilterKind.HIDE);
			sv1.setName("VMM SystemVerilog Predefined Diagram Filter");
			sv1.setPathSet(paths);
			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.DIAGRAM);
			sv1.setViewSet(vsd);
			ElementTypeSet ets = new ElementTypeSet();
			ets.setMatch(false);
			ets.addElementType(new ElementType(ElementType.ElementTypeName.CLASS, ElementTypeLanguage.SV));
			sv1.setElementTypeSet(ets);
			filters.add(sv1);
		}

		// Hides the project's GCC system include directories and four DPI/VPI headers from the
		// TYPES, MACRO and PROBLEMS views only; content inclusion is not set on this path set.
		if (prefs.getBoolean("guiFiltersHideCSystemHeaders")) {
			GUIFilter csystem = new GUIFilter();
			csystem.setType(FilterType.PREDEFINED);
			csystem.setKind(FilterKind.HIDE);
			csystem.setName("C/C++ System Headers Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			Iterable<String> systemIncludes = GCCUtils.getIncludePaths(project);
			for (String item : systemIncludes) {
				paths.addPathPattern(WILDCARD + item + WILDCARD);
			}
			// These header patterns use a literal '/', unlike the File.separator-based file
			// patterns at the top of the class.
			paths.addPathPattern(WILDCARD + "/svdpi.h");
			paths.addPathPattern(WILDCARD + "/sv_vpi_user.h");
			paths.addPathPattern(WILDCARD + "/vpi_compatibility.h");
			paths.addPathPattern(WILDCARD + "/vpi_user.h");

			csystem.setPathSet(paths);

			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.TYPES);
			vsd.addView(ViewName.MACRO);
			vsd.addView(ViewName.PROBLEMS);
			csystem.setViewSet(vsd);
			filters.add(csystem);
		}

		// Same three views as the C system headers filter, with the single include/pss directory
		// pattern and no content inclusion set.
		if (prefs.getBoolean("guiFiltersHidePSSCHeaders")) {
			GUIFilter pssc = new GUIFilter();
			pssc.setType(FilterType.PREDEFINED);
			pssc.setKind(FilterKind.HIDE);
			pssc.setName("PSS C/C++ Headers Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			paths.addPathPattern(PSS_INCLUDE_PATH);

			pssc.setPathSet(paths);

			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.TYPES);
			vsd.addView(ViewName.MACRO);
			vsd.addView(ViewName.PROBLEMS);
			pssc.setViewSet(vsd);
			filters.add(pssc);
		}

		// Same three views again, with the sysc source and systemc library directory patterns.
		if (prefs.getBoolean("guiFiltersHideSystemCHeaders")) {
			GUIFilter systemc = new GUIFilter();
			systemc.setType(FilterType.PREDEFINED);
			systemc.setKind(FilterKind.HIDE);
			systemc.setName("SystemC Headers Predefined Filter");

			PathSet paths = new PathSet();
			paths.setMatch(true);

			paths.addPathPattern(SYSC_SRC_PATH);
			paths.addPathPattern(SYSTEMC_LIBS_PATH);

			systemc.setPathSet(paths);

			ViewSet vsd = new ViewSet();
			vsd.setMatch(true);
			vsd.addView(ViewName.TYPES);
			vsd.addView(ViewName.MACRO);
			vsd.addView(ViewName.PROBLEMS);
			systemc.setViewSet(vsd);
			filters.add(systemc);
		}

		if(prefs.getBoolean("guiFiltersHideXilinxLibraries")) {
			// Only the first invocation whose DVT_XILINX_HOME, as returned by
			// getInvocationEnvVarOrSystem, is non-null and non-empty is used; the break stops the
			// scan, so a project with several invocations still gets one pair of Xilinx filters. A
			// null invocation list or no usable value adds nothing.
			List<Invocation> invocationsForProject = BuildConfigManager.getInvocations(project);
			if(invocationsForProject != null) {
				for (Invocation invocation : invocationsForProject) {
					String xilinxHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "DVT_XILINX_HOME");
					if(xilinxHome != null && !xilinxHome.isEmpty()) {
						List<GUIFilter> xilinxFilters = createXilinxFilters(xilinxHome);
						filters.addAll(xilinxFilters);
						break;
					}
				}
			}
		}

		if(prefs.getBoolean("guiFiltersHidePerspecLibraries")) {
			List<Invocation> invocationsForProject = BuildConfigManager.getInvocations(project);
			if(invocationsForProject != null) {
				for (Invocation invocation : invocationsForProject) {
					// Only invocations with the SVR tool compatibility are considered; among them
					// the first non-empty PERSPEC_HOME wins and the break ends the loop, so at
					// most one Perspec filter is added.
					if(invocation.getToolCompat() == ToolCompat.SVR) {
						String perspecHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "PERSPEC_HOME");
						if (perspecHome != null && !perspecHome.isEmpty()) {
							List<GUIFilter> perspecFilters = createPerspecFilters(perspecHome);
							filters.addAll(perspecFilters);
							break;
						}
					}
				}
			}
		}

		// The path set is given a bare wildcard through setPattern instead of file or path
		// patterns, and the precompiled selection rides on the PrecompiledFilter with
		// setMatch(true); it reuses the shared seventeen-view set.
		if (prefs.getBoolean("guiFiltersHidePrecompiledDatabases")) {
			GUIFilter precompiled = new GUIFilter();
			precompiled.setKind(FilterKind.HIDE);
			precompiled.setType(FilterType.PREDEFINED);
			precompiled.setName("Precompiled Databases Predefined Filter");

			PathSet paths = new PathSet();
			paths.setPattern(WILDCARD);
			paths.setIncludeContent(true);

			PrecompiledFilter pfd = new PrecompiledFilter();
			pfd.setMatch(true);

			precompiled.setPathSet(paths);
			precompiled.setViewSet(vs);
			precompiled.setPrecompiledFilter(pfd);

			filters.add(precompiled);
		}

		return filters;
	}

	/**
	 * Returns two filters over the same eighteen-view set: one over everything under the install
	 * path with content included, and one with a LIBRARY element type set and a text set of Xilinx
	 * library names. This view set differs from the shared one in getProjectFilters: it adds
	 * MACRO, DIAGRAM and DESIGN_HIERARCHY_TOP_SELECTOR and omits COMPILE_ORDER and
	 * VERIFICATION_HIERARCHY.
	 */
	private static List<GUIFilter> createXilinxFilters(String xilinxHome) {
		List<GUIFilter> filters = new ArrayList<GUIFilter>();

		ViewSet vs = new ViewSet();
		vs.setMatch(true);
		vs.addView(ViewName.UVM_SEQUENCE_TREE);
		vs.addView(ViewName.MACRO);
		vs.addView(ViewName.DIAGRAM);
		vs.addView(ViewName.PROBLEMS);
		vs.addView(ViewName.TASKS);
		vs.addView(ViewName.TYPES);
		vs.addView(ViewName.TYPES_MEMBERS);
		vs.addView(ViewName.OUTLINE);
		vs.addView(ViewName.SEARCH);
		vs.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
		vs.addView(ViewName.CALL_HIERARCHY);
		vs.addView(ViewName.UVM_BROWSER_CLASSES);
		vs.addView(ViewName.UVM_BROWSER_MEMBERS);
		vs.addView(ViewName.CHECKS);
		vs.addView(ViewName.COVERAGE);
		vs.addView(ViewName.SCOPE_BREADCRUMB);
		vs.addView(ViewName.FIELD_EDITOR);
		vs.addView(ViewName.DESIGN_HIERARCHY_TOP_SELECTOR);

		GUIFilter svFilter = new GUIFilter();
		svFilter.setKind(FilterKind.HIDE);
		svFilter.setType(FilterType.PREDEFINED);
		svFilter.setName("Xilinx Predefined Filter");

		PathSet paths = new PathSet();
		paths.setMatch(true);
		paths.setIncludeContent(true);
		// The wildcard is appended directly with no separator, so a home of /opt/xil gives the
		// pattern /opt/xil*.
		paths.addPathPattern(xilinxHome + WILDCARD);
		svFilter.setPathSet(paths);

		svFilter.setViewSet(vs);

		filters.add(svFilter);

		// This filter gets no path set; it is described only by its element type and text sets and
		// shares vs with svFilter.
		GUIFilter xilinxLibraryFilter= new GUIFilter();
		xilinxLibraryFilter.setKind(FilterKind.HIDE);
		xilinxLibraryFilter.setType(FilterType.PREDEFINED);
		xilinxLibraryFilter.setName("Xilinx Library Name Filter");

		xilinxLibraryFilter.setViewSet(vs);

		ElementTextSet xilinxLibName = new ElementTextSet();
		xilinxLibName.setMatch(true);
		/* add xilinx libs */
		for (XilinxLibName xlib : XilinxLibName.values()) {
			// Each XilinxLibName constant contributes its enum name in lower case, so a constant
			// FOO_BAR would become foo_bar; adding a constant to that enum extends this text set
			// with no change here.
			xilinxLibName.addText(xlib.name().toLowerCase());
		}
		
		ElementTypeSet xilinxElmentTypeSet = new ElementTypeSet();
		xilinxElmentTypeSet.setMatch(true);
		// LIBRARY is added by name only, unlike the (name, language) ElementType pairs used by the
		// other builders.
		xilinxElmentTypeSet.addElementTypeName(ElementTypeName.LIBRARY);
		xilinxLibraryFilter.setElementTextSet(xilinxLibName);
		xilinxLibraryFilter.setElementTypeSet(xilinxElmentTypeSet);
		
		filters.add(xilinxLibraryFilter);
		
		return filters;
	}

	private static List<GUIFilter> createPerspecFilters(String perspecHome) {
		List<GUIFilter> filters = new ArrayList<GUIFilter>();
		ViewSet vs = new ViewSet();
		vs.setMatch(true);
		vs.addView(ViewName.PROBLEMS);
		vs.addView(ViewName.TASKS);
		vs.addView(ViewName.TYPES);
		vs.addView(ViewName.MACRO);
		vs.addView(ViewName.OUTLINE);
		vs.addView(ViewName.DIAGRAM);
		vs.addView(ViewName.TYPE_HIERARCHY_MEMBERS);
		vs.addView(ViewName.TYPES_MEMBERS);
		vs.addView(ViewName.SEARCH);
		vs.addView(ViewName.CHECKS);
		vs.addView(ViewName.COVERAGE);
		vs.addView(ViewName.SCOPE_BREADCRUMB);
		
		GUIFilter filter = new GUIFilter();
		filter.setKind(FilterKind.HIDE);
		filter.setType(FilterType.PREDEFINED);
		filter.setName("Perspec Predefined Filter");

		PathSet paths = new PathSet();
		paths.setMatch(true);
		paths.setIncludeContent(true);
		paths.addPathPattern(perspecHome + "/cdn_pslib/" + WILDCARD);
		paths.addPathPattern(perspecHome + "/packages/" + WILDCARD);
		filter.setPathSet(paths);

		filter.setViewSet(vs);

		filters.add(filter);
		return filters;
	}
}
