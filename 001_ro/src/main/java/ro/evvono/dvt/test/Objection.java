package ro.evvono.dvt.test;

import java.util.Collections;

/**
 * Objections used to keep track of the last objecting object
 * 
 * How to use this:
 * Add the GHOST reference to the method.
 * Raise the objection at the start of the activity
 * lower the objection at the end of the activity.
 *
 */
@ProductSafe
@ForTestingOrDebuggingOnly
public enum Objection {
		//Initialization
		ACTIVE_BUILD_CONFIG, //The initialization phase while waiting for activeBuildConfig initialization
		/**
		 * Each constant names one kind of pending activity; callers raise it when the activity
		 * starts and lower it when it ends, so waiting code can tell which activity objected last.
		 */
		BUILD, //build of the project
		BUILD_START, //build started
		REFACTORING, //a refactoring operation is in progress
		CONSOLE_OUTPUT_COMPLETE, //a command from the console that creates some output
		PROBLEMS_BC, //problems concerning Bluespec
		/**
		 * Macro expansion can move cursors, so another run started at the same time could
		 * interfere with it.
		 */
		MACRO_EXPAND, //Launches the macro expand call hieararchy can move cursors problems with a simultaneous run
		MACRO_LABEL, //macro expand triggered label decoration
		PROBLEMS_EXTERNAL, //Problems view maintained by external plugin
		PROBLEMS_E_NC, //e non compliance problems being processed
		PROBLEMS_E_SM, //e syntactic problems being processed
		PROBLEMS_E_ST, //e semantic problems being processed
		HYPERLINK, //a hyperlink has to be created
		PARAMETER_JUMP, //Open e navigator, if there is no active trace, pop up objection
		TOOLTIP,
		TOOLTIP_JAVASCRIPT_DIAGRAM,
		PROBLEMS_SLN_NC, 
		PROBLEMS_SLN_SM,
		PROBLEMS_SLN_ST,
		PROBLEMS_SDL_NC, 
		PROBLEMS_SDL_SM,
		PROBLEMS_SDL_ST,
		PROBLEMS_SV_SM,
		PROBLEMS_SV_ST,
		PROBLEMS_VHDL_NC,
		PROBLEMS_VHDL_SM,
		PROBLEMS_VHDL_ST,
		PROBLEMS_PSS_SM,
		PROBLEMS_PSS_ST,
		PROBLEMS_MSDL_SM,
		PROBLEMS_MSDL_ST,
		/**
		 * Raised only when analyzeComponent has to write problems into the cache, which makes it
		 * wait on the busy state manager.
		 */
		PROBLEM_SAVE, //if the analyzeComponent has to write the problems in cache then check the busy state manager
		LOADED_COMPILE_WAIVERS,
		APPLIED_COMPILE_WAIVERS,
		//VIEWS
		OUTLINE, //the outline content is initialized
		QUICK_OUTLINE, //the quick outline is initialized
		TYPES, //types view initialized
		TYPES_LABEL_INFO, //types view update label due to occurences count
		TYPES_MEMBERS_VIEW, //types view inspect member view update
		UVM_SEQUENCE_TREE, //recomputing uvm sequence tree needed to filter sequence tree roots
		QUICK_TYPES_VIEW,
		DESIGN_HIERARCHY, //the filteredTree is used by designHierarchy
		DESIGN_HIERARCHY_PORTS_VIEW, //port view lazy elaboration
		/**
		 * Raised when selecting from the editor into the lazy port view failed, so a test can tell
		 * that case apart from an ordinary lazy elaboration.
		 */
		DESIGN_HIERARCHY_PORTS_VIEW_SELECTION, //port view in lazy mode selecting inspect from the editor has failed
		DESIGN_HIERARCHY_CONTEXT_MENU, //show design hierarachy context menu has been requested by shortcut
		INSPECT, //the content of the inspect view is causing elaboration and connectivity
		INSPECT_JAVASCRIPT_DIAGRAM,
		VERIFICATION_HIERARCHY, //the filteredTree is used by verification hierarchy
		VERIFICATION_HIERARCHY_PORTS_VIEW,
		/**
		 * Raised when the interpreted hierarchy is requested before the base elaboration has been
		 * started.
		 */
		VERIFICATION_HIERARCHY_INTERPRETED, //user asked interpreted hierarchy and the base elaboration has not been started yet
		COMPILEORDER, //compile order view is in lazy mode
		QUICK_COMPILEORDER,
		MACROS, //macro view is used to display macro types possibly in lazy mode
		QUICK_MACROS_VIEW,
		LAYERS, //layers view is in lazy mode
		TYPE_HIERARCHY, // type hierarchy should be computed
		PROBLEMS_VIEW, //problems are filtered in this view 
		UVM_BROWSER, //uvm browser needs the uvm resources ready to update the view
		CHECKS,//checks view needs to update its tree
		COVERAGE,
		QUICK_QUERY,
		HIDHOLDER, // HID has to be connected and computed in HIDHolder
		FILTERED_VIEW, // filtered views has to be updated
		LINT_DONE, //objection on split views about the availability of output
		LINT_WAIVERS_APPLIED, //make sure the lint waivers are applied
		/**
		 * Several trace objections share one line; each is still a separate constant with its own
		 * ordinal.
		 */
		TRACE_VIEW, TRACE_PORTS_VIEW, TRACE_WHY_VIEW, TRACE_WAVE_LABEL_REFRESH, 
		TRACE_PORTS_VIEW_SELECTION, //port view in trace mode selecting inspect from the editor has failed
		
		//PLUGIN
		PRE_RESTORE, POST_RESTORE, //Restoring the preference store
		SERIALIZE,
		DEBUGGER_CONNECT,
		EDT_INITIALIZED,
		SLNDT_INITIALIZED,
		SDLDT_INITIALIZED,
		MSDLDT_INITIALIZED,
		PSSDT_INITIALIZED,
		VHDLDT_INITIALIZED, VLOGDT_INITIALIZED,
		SEMANTIC_HIGHLIGHT,// semantic highlight  is updated 
		ELABORATION_HIGHLIGHT, // elaboration highlighting changed, needs recomputation
		DIAGRAM_EDITOR, //recomputation of content is needed
		DIAGRAM_EDITOR_CHANGED_SELECTION,
		CALL_HIERARCHY, //call hierarchy preparation
		OVERRIDE_INDICATION,//override indication
		/**
		 * A drop-down opened on the breadcrumb must wait for a refresh already in progress, so the
		 * refresh is guarded by this objection.
		 */
		BREADCRUMB_DROPDOWN, //if I refresh the breadcrumb and at the same time an opening operation of some drop down action is performed it should wait for the refresh operation
		DESIGN_BC,
		DESIGN_BC_NOTIFICATION,
		DESIGN_BC_SOI,
		DESIGN_BC_CLICK_ELEMENT,
		SCOPE_BC,
		VERIFICATION_BC,
		FILESYSTEM_BC,
		DESIGN_PATH_MANAGER_READY,
		DESIGN_PATH_MANAGER_UPDATE,
		PVLOG_DIFF, //compute the diff between two versions using pvlog
		FLOATING_NOTIFICATION,
		FLOATING_NOTIFICATION_TEXT,
		FLOATING_NOTIFICATION_TRIGGERED_ELAB,
		RESOURCE_MONITOR, //the initialization of resource monitor has been requested
		REGISTERS,
		REGISTERS_INTERPRETED,
		REGISTERS_LABEL,
		FACTORY_OVERRIDES,
		FACTORY_OVERRIDES_INTERPRETED,
		FACTORY_OVERRIDES_LABEL,
		CONFIG_DB,
		CONFIG_DB_INTERPRETED,
		CONFIG_DB_LABEL,
		POWER_DOMAIN,
		QUICK_VARIABLES,
		LAZY_RESOURCES, // computation needs to be done when lazy resources are initialized
		CLI_COMMAND_DONE,
		CLI_XPL_DONE,
		ADD_FROM_TEMPLATE,
		APPLIED_PROPOSAL,
		SPECADOR,
		BUILD_DONE,
		FILE_SAVED, 
		UVM_SELECT_TOP,
		//WAVEFORM VIEWER
		RUN_SIM_STARTED,
		RUNTIME_ELAB_START,
		RUNTIME_ELAB_DONE,
		WAVEFORM_VIEWER_INSTANCE_SIGNALS,
		WAVEFORM_VIEWER_INSTANCE_SIGNALS_TEXT_FILTER,
		WAVEFORM_VIEWER_INSTANCE_COLLAPSE_ALL,
		WAVEFORM_VIEWER_INSTANCE_EXPAND_ALL,
		WAVEFORM_VIEWER_SIGNAL_TABLE_COLLAPSE_ALL,
		WAVEFORM_VIEWER_SIGNAL_TABLE_EXPAND_ALL,
		/**
		 * Waiting on this makes sure that all earlier waveform viewer updates have finished.
		 */
		WAVEFORM_VIEWER_REFRESH, //make sure all previous updates are done
		/**
		 * The diagram must exist before any other waveform event is issued.
		 */
		WAVEFORM_VIEWER_DIAGRAM_DRAWN, //diagram must be available before issuing other events
		WAVEFORM_VIEWER_SIGNAL_TABLE, //the signal table is used to buffer updates
		WAVEFORM_VIEWER_CODE_FACTORY_INPUT_CACHED, 
		WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM_COMPLETE,
		WAVEFORM_VIEWER_REFRESH_RUN_ALL,
		//DEBUGGER
		RESTORE_START, //debugger info restore started
		RESTORE_DONE, //debugger info restore done
		QUERY_DONE, //some query was performed
		TEST_DEBUGGER_SUSPENDED_EXECUTION,
		TOGGLE_BREAKPOINT_STATE,
		//AI ASSITANCE
		AI_INPUT_DIALOG, //The interaction with user is not finished yet
		PRECOMPILATION_LIMITATION_POPUP, //a popup has been issued by precompilation and it has not been responded yet
		PRECOMPILE_AUTO_BUILD_DONE, //the auto precompile build from precompile query has finished
		//TEST related
		DVT_DEBUG_VIEW, //The debug view, used for interactive tests is on the workbench
		LAZY_TREE_SLIDER_DRAG, //simulating dragging of the slider
		LAZY_TREE_COLLAPSE, //simulate a collapse operation
		LAZY_TREE_COLLAPSE_ALL, //simulate a collapse all operation
		LAZY_TREE_EXPAND, //simulate a expand operation
		LAZY_TREE_EXPAND_ALL, //simulate an expand all operation
		LAZY_TREE_DECORATE_ELEMENTS, //the array of elements needs to be decorated for highlight mode
		//TESTS runtime objections
		CURSOR_POSITION_CHANGED, //issued by editor part when he cursor position is changed
		STATUS_BAR_MESSAGE_UPDATED,
		
		//Editors
		LOG_VIEWER_PAGE,
		LOG_VIEWER_INDEXING,
		LOG_VIEWER_REFRESH_INDEXING,
		LOG_VIEWER_SEARCH,
		LOG_VIEWER_SHUTDOWN,
		
		/**
		 * Last constant; the semicolon ends the constant list so the static helper below can
		 * follow.
		 */
		SPLIT_INVOCATION;
	
	/**
	 * Creates a n copies array of an objection type
	 * @param count how many copies
	 * @param value which objection
	 * @return the array of objection copies
	 */
	public static final Objection[] nObjectionCopies(int count, Objection value) {
		// Builds an array holding the same constant count times, e.g. count 3 with BUILD gives
		// [BUILD, BUILD, BUILD]. A count of 0 gives an empty array, and a negative count throws
		// IllegalArgumentException.
		return Collections.nCopies(count, value).toArray(new Objection[0]);
	}
}
