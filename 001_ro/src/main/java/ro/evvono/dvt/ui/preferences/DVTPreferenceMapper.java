/*
 * Holds a fixed two-way table between one set of preference keys and a second set of names, most
 * of them DVT-prefixed and a few editor and workbench names. The static initializer fills the
 * table once, when the enum is first used. Callers can read the whole map, or ask for the
 * left-hand key that a given right-hand name maps to. INSTANCE only gives access to the map, which
 * is a static field shared by every caller.
 */
package ro.evvono.dvt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * Enum class use to map DVT Custom preferences and Eclipse Preferences.
 */
public enum DVTPreferenceMapper {
	/**
	 * The only constant, and both methods reach the same static map through it.
	 */
	INSTANCE;
	
	/**
	 * The left side holds the keys that getEclipsePreference returns, and the right side holds the
	 * names it is asked with. Because this is a BiMap, each right-hand value may appear only once:
	 * putting a value that is already bound to another key throws IllegalArgumentException, and
	 * here that would make class initialisation fail.
	 */
	private static BiMap<String, String> preferenceMap;
	
	static {
		// Putting an existing key again silently replaces its value, so each left-hand key below
		// must also be unique or the earlier entry is lost.
		preferenceMap = HashBiMap.create();
		
		// Auto-build
        preferenceMap.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE", "DVT.buildAutomatically.enable");
        // The left-hand keys share no common form: the auto-build keys carry a package-style
        // prefix, while later groups use short names or plain phrases.
        preferenceMap.put("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE", "DVT.build.cancelOngoingIncrementalBuild");
        // Auto-build time interval value
        preferenceMap.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE", "DVT.buildAutomatically.timeInterval");
	
        // Filters
        preferenceMap.put("guiFilters", "DVT.contentFilters.enable");

        // Tooltips
        preferenceMap.put("tooltip.size", "DVT.tooltips.maximumTooltipCommentSize");
        // Keys are matched as exact strings, spaces included, so this sentence-like key must be
        // kept character for character.
        preferenceMap.put("Choose radix for parameter actual value", "DVT.tooltips.parameterValuesRadix");
        preferenceMap.put("tooltipMarkupLanguage", "DVT.tooltips.markupLanguage");

        // Diagrams
        // options shared by multiple diagram types
        preferenceMap.put("diagram.diagram_generation_timeout", "DVT.diagrams.generation.timeout");
        preferenceMap.put("diagram.diagram_layout_retries", "DVT.diagrams.generation.layoutAttempts");
        preferenceMap.put("diagram.search_jump_to_first_match", "DVT.diagrams.search.jumpToFirstMatch");
        preferenceMap.put("diagram.reverse_arrows", "DVT.diagrams.controls.reverseArrowKeys");
        // behavior
        preferenceMap.put("umldiagrams.uml_parents", "DVT.diagrams.uML.parents");
        preferenceMap.put("umldiagrams.uml_children", "DVT.diagrams.uML.children");
        preferenceMap.put("umldiagrams.uml_associations", "DVT.diagrams.uML.associations");
        preferenceMap.put("umldiagrams.uml_direction", "DVT.diagrams.uML.graphDirection");
        // labels
        preferenceMap.put("umldiagrams.uml_members", "DVT.diagrams.uML.showMembers");
        preferenceMap.put("umldiagrams.uml_package_information", "DVT.diagrams.uML.showPackageInformation");
        preferenceMap.put("umldiagrams.uml_full_signature", "DVT.diagrams.uML.showFullMethodSignature");
        preferenceMap.put("umldiagrams.uml_association_labels", "DVT.diagrams.uML.showAssociationLabels");
        // expert mode
        preferenceMap.put("umldiagrams.uml_group_by_package", "DVT.diagrams.uML.groupByPackage");
        preferenceMap.put("umldiagrams.uml_orthogonal_routing", "DVT.diagrams.uML.orthogonalEdgeRouting");
        // UVM uml
        preferenceMap.put("chdiagrams.show_types", "DVT.diagrams.uvmComponents.showTypes");
        // Design
        preferenceMap.put("designdiagrams.schematic_show_details_in_always_blocks", "DVT.diagrams.design.showDetailsOfProcessLogic");
        preferenceMap.put("designdiagrams.flow_show_boundary_connections", "DVT.diagrams.design.showBoundaryConnections");
        preferenceMap.put("designdiagrams.schematic_show_constants", "DVT.diagrams.design.showConstants");
        preferenceMap.put("designdiagrams.schematic_show_waveform_info", "DVT.diagrams.design.showWaveformInfo");
        preferenceMap.put("designdiagrams.diagram_port_label_infos", "DVT.diagrams.design.showPortWidth");
        preferenceMap.put("designdiagrams.diagram_show_fully_qualified_type", "DVT.diagrams.design.showPortFullyQualifiedType");
        // FSM
        preferenceMap.put("designdiagrams.fsm_transition_table_disabled", "DVT.diagrams.fSM.hideTransitionTable");
        preferenceMap.put("designdiagrams.fsm_highlight_prev_and_next_states", "DVT.diagrams.fSM.highlightPreviousAndNextStates");
        // BitField
        preferenceMap.put("bitfield.view_mode", "DVT.diagrams.bitfield.layout");
        preferenceMap.put("bitfield.split_mode_lane_width", "DVT.diagrams.bitfield.laneWidth");
        preferenceMap.put("bitfield.pixels_per_bit", "DVT.diagrams.bitfield.pixelsPerBit");
        
        // Call Hierarchy View
        preferenceMap.put("callHierarchyView.hideOverrides", "DVT.callHierarchy.hideOverrides");
        preferenceMap.put("callHierarchyView.hideConditionals", "DVT.callHierarchy.hideConditionals");
        preferenceMap.put("callHierarchyView.hideForks", "DVT.callHierarchy.hideForks");
        preferenceMap.put("callHierarchyView.hideNamedBeginEnds", "DVT.callHierarchy.hideLabeledBlocks");
        // Keys compare case-sensitively, so the lowercase spelling of this key is a different
        // string from its neighbours' and must be kept as is.
        preferenceMap.put("callhierarchyview.prependPackage", "DVT.callHierarchy.prependPackage");
        // The right-hand name contains a space, and getEclipsePreference only finds it when it is
        // given with that space.
        preferenceMap.put("sequencetreeview.prependPackage", "DVT.XVM SequenceTree.prependPackage");
        
        // reference search
        preferenceMap.put("search.view.vlogdt.hide_references_to_overriden", "DVT.references.hideReferencesToOverriddenFunction");
        preferenceMap.put("search.view.vlogdt.hide_unelaborated", "DVT.references.hideUnelaboratedDesignReferences");
        preferenceMap.put("org.eclipse.search.potentialMatch.ignore", "DVT.references.ignorePotentialMatches");
        preferenceMap.put("search.view.vlogdt.hide_non_type_matching_specializations",
                "DVT.references.hideTypeIncompatibleSpecializations");
        preferenceMap.put("search.view.vlogdt.hide_references_ouside_instance_path",
                "DVT.references.hideReferencesOutsideInstancePath");
        
        // Waveform converter
        preferenceMap.put("waveformViewerPathsToVcdConversions", "DVT.waveformViewer.externalConversion");
        // Waveform preferences
        preferenceMap.put("waveformviewer.theme", "DVT.waveformViewer.appearance.theme");
        
        // Views
        preferenceMap.put("copyHierarchyPathSegmentSeparator", "DVT.views.copyHierarchyPathSegmentSeparator");

        // Editor
        preferenceMap.put("spacesForTabs", "editor.insertSpaces");
        // These right-hand names carry no DVT prefix; getEclipsePreference handles them like any
        // other entry.
        preferenceMap.put("tabWidth", "editor.tabSize");
        preferenceMap.put("colorTheme", "workbench.colorTheme");
        
        // Memory Monitor
        preferenceMap.put("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP", "DVT.memoryMonitor.displayMemoryWarning");
        //QuickQuery
        preferenceMap.put("quickQuery.maxElementsPerCategory", "DVT.workspaceSymbols.maximumNumberOfSymbols");
        
        //Disable formatting
        preferenceMap.put("disable.codeformatting", "DVT.textEditor.formatting.maximumNumberOfLinesInFile");
        
        //Inspect
        preferenceMap.put("inspect.context.lines", "DVT.inspect.contextLines");
        preferenceMap.put("wavedrom.waveform.size", "DVT.inspect.maximumWavedromSize");
        
        // Show constraints
        preferenceMap.put("searchViewEdtHideDo", "DVT.showConstraints.hideDoActions");
        preferenceMap.put("searchViewEdtHideGen", "DVT.showConstraints.hideGenActions");
        preferenceMap.put("searchViewEdtHideNew", "DVT.showConstraints.hideNewActions");
        preferenceMap.put("searchViewEdtHideNewWith", "DVT.showConstraints.hideNewWithActions");
        
        // Log Viewer
        preferenceMap.put("logViewer.indexing.location.custom", "DVT.logViewer.indexing.location.custom");
        preferenceMap.put("logViewer.indexing.location.strategy", "DVT.logViewer.indexing.location.strategy");
        preferenceMap.put("logViewer.display.previewMessageAttributeAsFirstLine",
                "DVT.logViewer.display.previewMessageAttributeAsFirstLine");
        // The hyphen and capital D are part of both strings as written.
        preferenceMap.put("logViewer.auto-DetectSimulator", "DVT.logViewer.auto-DetectSimulator");
        preferenceMap.put("logViewer.auto-DetectSimulatorTimeout", "DVT.logViewer.auto-DetectSimulatorTimeout");
	}
	
	/**
	 * Hands out the live static map, not a copy. Any put or remove by a caller changes what every
	 * later lookup, including getEclipsePreference, sees, and a put with a value already present
	 * throws.
	 */
	public BiMap<String, String> getPreferencesMap() {
		return preferenceMap; 
	}
	
	/**
	 * Looks the argument up on the right-hand side through the inverse view and returns the
	 * matching left-hand key, or null when no entry has that value. For example,
	 * DVT.tooltips.markupLanguage gives tooltipMarkupLanguage.
	 */
	public String getEclipsePreference(String keyDvt) {
		return preferenceMap.inverse().get(keyDvt);
	}
	

}
