/*
 * String names for the lazy table and tree events exchanged with the client, grouped by comment
 * headings. Each value spells exactly its field name, so the field can stand in for the literal
 * wherever a command string is compared.
 */
package ro.evvono.dvt.ls.lazyTree;

/**
 * Holds only static constants and is never extended, since it is final.
 */
public final class LazyTreeEventType {
	
	/*
	 * Lazy Table/Tree
	 */
	public static final String INIT_WEBVIEW = "INIT_WEBVIEW";
	public static final String SCROLL_DOWN = "SCROLL_DOWN";
	public static final String SCROLL_UP = "SCROLL_UP";
	public static final String TOGGLE_SELECTED = "TOGGLE_SELECTED";
	public static final String SET_SELECTION = "SET_SELECTION";
	public static final String SET_PORT_SELECTION = "SET_PORT_SELECTION";
	public static final String BOTTOM = "BOTTOM";
	public static final String TOP = "TOP";
	public static final String SEARCH = "SEARCH";
	public static final String DOUBLE_CLICK = "DOUBLE_CLICK";
	/**
	 * Serves both as a request and as the name of the single command that getTableHeader returns,
	 * with the view title as its payload.
	 */
	public static final String TABLE_HEADER = "TABLE_HEADER";
	public static final String GET_TOPS = "GET_TOPS";
	public static final String RESET_FOR_TOP = "RESET_FOR_TOP";
	/**
	 * The request needs the parameters line and column as numbers, filePath as a string and
	 * isCalledFromEditor as a boolean; FactoryOverridesLazyTree.update reads all four.
	 */
	public static final String RESET_FOR_TOP_AT_CURSOR = "RESET_FOR_TOP_AT_CURSOR";
	/**
	 * Answered with a list of menu labels, which is empty when the focused node offers no
	 * operations.
	 */
	public static final String CONTEXT_MENU_OPERATIONS = "CONTEXT_MENU_OPERATIONS";
	public static final String SHOW_PORTS = "SHOW_PORTS";
	public static final String SET_PORTS_SELECTION = "SET_PORTS_SELECTION";
	public static final String GOTO_PORT = "GOTO_PORT";
	public static final String RESIZE = "RESIZE";
	public static final String COLLAPSE_ALL = "COLLAPSE_ALL";
	public static final String EXPAND_ALL = "EXPAND_ALL";
	public static final String HIDE_GENERATES_DH = "HIDE_GENERATES_DH";
	public static final String CO_SHOW_FILES = "CO_SHOW_FILES";
	public static final String CO_SHOW_BUILD_CONFIG = "CO_SHOW_BUILD_CONFIG";
	public static final String CO_OPEN_INCLUDING_FILE = "CO_OPEN_INCLUDING_FILE";
	public static final String CO_OPEN_IMPORTING_FILE = "CO_OPEN_IMPORTING_FILE";
	public static final String DH_SHOW_DIAGRAM = "DH_SHOW_DIAGRAM";
	public static final String VH_SHOW_DIAGRAM = "VH_SHOW_DIAGRAM";
	public static final String SHOW_ONLY_COMPONENTS = "SHOW_ONLY_COMPONENTS";
	public static final String DH_COPY_HIERARCHY_PATH = "DH_COPY_HIERARCHY_PATH";
	public static final String VH_COPY_HIERARCHY_PATH = "VH_COPY_HIERARCHY_PATH";
	public static final String DISPLAY_REGISTERS_AS_LIST = "DISPLAY_REGISTERS_AS_LIST";
	public static final String SORT_BY_ADDRESS = "SORT_BY_ADDRESS";
	public static final String REG_SHOW_DIAGRAM = "REG_SHOW_DIAGRAM";
	public static final String REG_SHOW_USAGES = "REG_SHOW_USAGES";
	public static final String ADDRESS_RADIX_CHANGED = "ADDRESS_RADIX_CHANGED";
	public static final String VH_FILTER_TOPS = "VH_FILTER_TOPS";
	/**
	 * These FACTORY_OVERRIDES_* values, together with TABLE_HEADER, RESET_FOR_TOP_AT_CURSOR and
	 * CONTEXT_MENU_OPERATIONS, are matched as literals in FactoryOverridesLazyTree.handleOtherRequest.
	 * A change here has to be made there as well.
	 */
	public static final String FACTORY_OVERRIDES_FILTER = "FACTORY_OVERRIDES_FILTER";
	/**
	 * Needs a non-null "panel" parameter and answers with the focused node's clipboard name.
	 */
	public static final String FACTORY_OVERRIDES_COPY_HIERARCHY_PATH = "FACTORY_OVERRIDES_COPY_HIERARCHY_PATH";
	/**
	 * Answered with the location of the last override call for the focused node, and it needs no
	 * "panel" parameter.
	 */
	public static final String FACTORY_OVERRIDES_OPEN_OVERRIDE_CALL = "FACTORY_OVERRIDES_OPEN_OVERRIDE_CALL";
	/**
	 * Needs "panel" and resolves the focused node through the view's contributor.
	 */
	public static final String FACTORY_OVERRIDES_OPEN_INSTANTIATION = "FACTORY_OVERRIDES_OPEN_INSTANTIATION";
	/**
	 * Passes true as baseType to openTypeDeclaration; its pair below passes false, and both need
	 * "panel".
	 */
	public static final String FACTORY_OVERRIDES_OPEN_ORIGINAL_TYPE_DECLARATION = "FACTORY_OVERRIDES_OPEN_ORIGINAL_TYPE_DECLARATION";
	public static final String FACTORY_OVERRIDES_OPEN_OVERRIDE_TYPE_DECLARATION = "FACTORY_OVERRIDES_OPEN_OVERRIDE_TYPE_DECLARATION";
	public static final String VH_SHOW_FACTORY_OVERRIDES = "VH_SHOW_FACTORY_OVERRIDES";
	public static final String CONFIG_DB_SORT = "CONFIG_DB_SORT";
	public static final String CONFIG_DB_FILTER = "CONFIG_DB_FILTER";
	public static final String CONFIG_DB_SHOW_ASSOCIATED_SETTER = "CONFIG_DB_SHOW_ASSOCIATED_SETTER";
	public static final String CONFIG_DB_SHOW_ASSOCIATED_GETTERS = "CONFIG_DB_SHOW_ASSOCIATED_GETTERS";
	public static final String CHECK_VH_POPULATED = "CHECK_VH_POPULATED";
	/*
	 * Waveform Viewer
	 */
	public static final String WAVE_SHOW_INSTANCE_SIGNALS = "WAVE_SHOW_INSTANCE_SIGNALS";
	/**
	 * These waveform names follow the same rule: the value must match the command string exactly.
	 */
	public static final String WAVE_ADD_SIGNALS = "WAVE_ADD_SIGNALS";
	public static final String WAVE_REMOVE_SIGNALS = "WAVE_REMOVE_SIGNALS";
	public static final String WAVE_PANEL_OK = "WAVE_PANEL_OK";
	public static final String WAVE_GET_ALL_GROUPS = "WAVE_GET_ALL_GROUPS";
	public static final String WAVE_GROUP_SELECTED = "WAVE_GROUP_SELECTED";
	public static final String WAVE_REMOVE_NODE = "WAVE_REMOVE_NODE";
	public static final String UPDATE = "UPDATE";
	public static final String DROP_ELEMENT = "DROP_ELEMENT";
	public static final String SET_MULTIPLE_SELECTION = "SET_MULTIPLE_SELECTION";
	public static final String WAVE_ADD_SEPARATOR = "WAVE_ADD_SEPARATOR";
	public static final String WAVE_EXPORT_CONFIG = "WAVE_EXPORT_CONFIG";
	public static final String WAVE_IMPORT_CONFIG = "WAVE_IMPORT_CONFIG";
	public static final String WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM = "WAVEFORM_VIEWER_EXPORT_AS_WAVE_DROM";
	public static final String WAVE_COUNT_EDGES = "WAVE_COUNT_EDGES";
	public static final String WAVE_THEME_CHANGED = "WAVE_THEME_CHANGED";
	public static final String WAVE_MOVE_TO_GROUP = "WAVE_MOVE_TO_GROUP";
	public static final String WAVE_RENAME_GROUP = "WAVE_RENAME_GROUP";
	public static final String WAVE_GET_NEW_GROUP_POSITIONS = "WAVE_GET_NEW_GROUP_POSITIONS";
	public static final String WAVE_ADD_NEW_GROUP = "WAVE_ADD_NEW_GROUP";
	public static final String SET_WAVE_EDITOR_AS_INPUT = "SET_WAVE_EDITOR_AS_INPUT";
	public static final String ADD_TO_DVT_WAVE_VIEW = "ADD_TO_DVT_WAVE_VIEW";
	public static final String ADD_DRIVERS_TO_DVT_WAVE_VIEW = "ADD_DRIVERS_TO_DVT_WAVE_VIEW";
	public static final String ADD_LOADS_TO_DVT_WAVE_VIEW = "ADD_LOADS_TO_DVT_WAVE_VIEW";
	public static final String REVEAL_IN_DVT_WAVE_VIEW = "REVEAL_IN_DVT_WAVE_VIEW";
	public static final String WAVE_OPEN_DECLARATION = "WAVE_OPEN_DECLARATION";
	public static final String WAVE_OPEN_CONNECTION = "WAVE_OPEN_CONNECTION";
	public static final String SELECT_ALL = "SELECT_ALL";
	public static final String GET_CURRENT_WAVE_STATUS = "GET_CURRENT_WAVE_STATUS";
	
	/**
	 * These three names sit after the waveform group and follow the same exact-match rule.
	 */
	public static final String UPDATE_LOG_VIEWER_ACTION_BUTTON_STATE = "UPDATE_LOG_VIEWER_ACTION_BUTTON_STATE";
	public static final String WAVEFORM_VIEWER_COPY_HIERARCHY_PATH = "WAVEFORM_VIEWER_COPY_HIERARCHY_PATH";
	public static final String SWITCH_WAVEFORM_EDITOR_CONTEXT = "SWITCH_WAVEFORM_EDITOR_CONTEXT";
	
}
