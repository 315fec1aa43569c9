package ro.evvono.dvt.ui.views;

/**
 * Used to identify the kind of data that the view is working with
 * 
 */
public enum ViewKind{

	/**
	 * Kinds of data a view works with, plus flags for which resource and build events it can
	 * handle.
	 */
	PROJECT_INFORMATION			,
	FILE_INFORMATION			,
	FIXED_ELEMENT_INFORMATION	,
	DYNAMIC_ELEMENT_INFORMATION	,
	NO_INFORMATION,
	CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
	CAN_HANDLE_ALL_BUILD_EVENTS,
	CAN_HANDLE_FULL_BUILD,
	CAN_HANDLE_INCREMENTAL_BUILD,
	CAN_HANDLE_CLEAN_BUILD,
	CAN_HANDLE_GUI_FILTERS

}
