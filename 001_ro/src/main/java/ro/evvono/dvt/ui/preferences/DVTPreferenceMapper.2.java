package ro.evvono.dvt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * There is a map here between the name of the old Eclipse preference and the new CodeProvider setting.
 */
public enum DVTPreferenceMapper
{
  /**
   * Single enum constant gives one shared mapper; the map itself is static, so every access sees
   * the same entries.
   */
  INSTANCE;


  /**
   * A BiMap keeps keys and values both unique, so a second put with an existing value throws
   * IllegalArgumentException; each new setting name must differ from all others here.
   */
  private static BiMap<String, String> preferenceMap = HashBiMap.create();
  static {
  	// Keys are the Eclipse preference names, values the CodeProvider setting names; lookups by new
  	// name go through inverse().
  	preferenceMap.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE","DVT.buildAutomatically.enable");
  	preferenceMap.put("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE","DVT.build.cancelOngoingIncrementalBuild");
  	preferenceMap.put("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE","DVT.buildAutomatically.timeInterval");
  	preferenceMap.put("guiFilters","DVT.contentFilters.enable");
  	preferenceMap.put("tooltip.size","DVT.tooltips.maximumTooltipCommentSize");
  	preferenceMap.put("Choose radix for parameter actual value","DVT.tooltips.parameterValuesRadix");
  	preferenceMap.put("tooltipMarkupLanguage","DVT.tooltips.markupLanguage");
  	preferenceMap.put("diagram.diagram_generation_timeout","DVT.diagrams.generation.timeout");
  	preferenceMap.put("diagram.diagram_layout_retries","DVT.diagrams.generation.layoutAttempts");
  	preferenceMap.put("diagram.search_jump_to_first_match","DVT.diagrams.search.jumpToFirstMatch");
  	preferenceMap.put("diagram.reverse_arrows","DVT.diagrams.controls.reverseArrowKeys");
  	preferenceMap.put("umldiagrams.uml_parents","DVT.diagrams.uML.parents");
  	preferenceMap.put("umldiagrams.uml_children","DVT.diagrams.uML.children");
  	preferenceMap.put("umldiagrams.uml_associations","DVT.diagrams.uML.associations");
  	preferenceMap.put("umldiagrams.uml_direction","DVT.diagrams.uML.graphDirection");
  	preferenceMap.put("umldiagrams.uml_members","DVT.diagrams.uML.showMembers");
  	preferenceMap.put("umldiagrams.uml_package_information","DVT.diagrams.uML.showPackageInformation");
  	preferenceMap.put("umldiagrams.uml_full_signature","DVT.diagrams.uML.showFullMethodSignature");
  	preferenceMap.put("umldiagrams.uml_association_labels","DVT.diagrams.uML.showAssociationLabels");
  	preferenceMap.put("umldiagrams.uml_group_by_package","DVT.diagrams.uML.groupByPackage");
  	preferenceMap.put("umldiagrams.uml_orthogonal_routing","DVT.diagrams.uML.orthogonalEdgeRouting");
  	preferenceMap.put("chdiagrams.show_types","DVT.diagrams.uvmComponents.showTypes");
  	preferenceMap.put("designdiagrams.schematic_show_details_in_always_blocks","DVT.diagrams.design.showDetailsOfProcessLogic");
  	preferenceMap.put("designdiagrams.flow_show_boundary_connections","DVT.diagrams.design.showBoundaryConnections");
  	preferenceMap.put("designdiagrams.schematic_show_constants","DVT.diagrams.design.showConstants");
  	preferenceMap.put("designdiagrams.schematic_show_waveform_info","DVT.diagrams.design.showWaveformInfo");
  	preferenceMap.put("designdiagrams.diagram_port_label_infos","DVT.diagrams.design.showPortWidth");
  	preferenceMap.put("designdiagrams.diagram_show_fully_qualified_type","DVT.diagrams.design.showPortFullyQualifiedType");
  	preferenceMap.put("designdiagrams.fsm_transition_table_disabled","DVT.diagrams.fSM.hideTransitionTable");
  	preferenceMap.put("designdiagrams.fsm_highlight_prev_and_next_states","DVT.diagrams.fSM.highlightPreviousAndNextStates");
  	preferenceMap.put("bitfield.view_mode","DVT.diagrams.bitfield.layout");
  	preferenceMap.put("bitfield.split_mode_lane_width","DVT.diagrams.bitfield.laneWidth");
  	preferenceMap.put("bitfield.pixels_per_bit","DVT.diagrams.bitfield.pixelsPerBit");
  	preferenceMap.put("callHierarchyView.hideOverrides","DVT.callHierarchy.hideOverrides");
  	preferenceMap.put("callHierarchyView.hideConditionals","DVT.callHierarchy.hideConditionals");
  	preferenceMap.put("callHierarchyView.hideForks","DVT.callHierarchy.hideForks");
  	preferenceMap.put("callHierarchyView.hideNamedBeginEnds","DVT.callHierarchy.hideLabeledBlocks");
  	preferenceMap.put("callhierarchyview.prependPackage","DVT.callHierarchy.prependPackage");
  	// The setting name contains a space; it is stored exactly as written and must be matched the
  	// same way.
  	preferenceMap.put("sequencetreeview.prependPackage","DVT.XVM SequenceTree.prependPackage");
  	preferenceMap.put("search.view.vlogdt.hide_references_to_overriden","DVT.references.hideReferencesToOverriddenFunction");
  	preferenceMap.put("search.view.vlogdt.hide_unelaborated","DVT.references.hideUnelaboratedDesignReferences");
  	preferenceMap.put("org.eclipse.search.potentialMatch.ignore","DVT.references.ignorePotentialMatches");
  	preferenceMap.put("search.view.vlogdt.hide_non_type_matching_specializations","DVT.references.hideTypeIncompatibleSpecializations");
  	preferenceMap.put("search.view.vlogdt.hide_references_ouside_instance_path","DVT.references.hideReferencesOutsideInstancePath");
  	preferenceMap.put("waveformViewerPathsToVcdConversions","DVT.waveformViewer.externalConversion");
  	preferenceMap.put("waveformviewer.theme","DVT.waveformViewer.appearance.theme");
  	preferenceMap.put("copyHierarchyPathSegmentSeparator","DVT.views.copyHierarchyPathSegmentSeparator");
  	preferenceMap.put("spacesForTabs","editor.insertSpaces");
  	preferenceMap.put("tabWidth","editor.tabSize");
  	preferenceMap.put("colorTheme", "workbench.colorTheme");
  	preferenceMap.put("ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP","DVT.memoryMonitor.displayMemoryWarning");
  	preferenceMap.put("quickQuery.maxElementsPerCategory","DVT.workspaceSymbols.maximumNumberOfSymbols");
  	// This Eclipse key and its setting name differ in wording, so lookups must use the exact
  	// strings listed here.
  	preferenceMap.put("disable.codeformatting","DVT.textEditor.formatting.maximumNumberOfLinesInFile");
  	preferenceMap.put("inspect.context.lines","DVT.inspect.contextLines");
  	preferenceMap.put("wavedrom.waveform.size","DVT.inspect.maximumWavedromSize");
  	preferenceMap.put("searchViewEdtHideDo","DVT.showConstraints.hideDoActions");
  	preferenceMap.put("searchViewEdtHideGen","DVT.showConstraints.hideGenActions");
  	preferenceMap.put("searchViewEdtHideNew","DVT.showConstraints.hideNewActions");
  	preferenceMap.put("searchViewEdtHideNewWith","DVT.showConstraints.hideNewWithActions");
  	preferenceMap.put("logViewer.indexing.location.custom","DVT.logViewer.indexing.location.custom");
  	preferenceMap.put("logViewer.indexing.location.strategy","DVT.logViewer.indexing.location.strategy");
  	preferenceMap.put("logViewer.display.previewMessageAttributeAsFirstLine","DVT.logViewer.display.previewMessageAttributeAsFirstLine");
  	preferenceMap.put("logViewer.auto-DetectSimulator","DVT.logViewer.auto-DetectSimulator");
  	preferenceMap.put("logViewer.auto-DetectSimulatorTimeout","DVT.logViewer.auto-DetectSimulatorTimeout");
  }
	
  
	
  /**
   * Returns the live map, not a copy, so callers that modify it change the mapping for every user.
   */
  public BiMap<String, String> getPreferencesMap() {
    return preferenceMap;
  }
	
	
	
	
  /**
   * Reverse lookup from a CodeProvider setting to the Eclipse name; returns null when the setting
   * has no entry.
   */
  public String getEclipsePreference(String codeProviderPreference) {
	return preferenceMap.inverse().get(codeProviderPreference);
  }

}
