/*
 * Lists the kinds of context a breadcrumb update can carry; Gson writes each constant by its name,
 * so renaming one changes the wire value.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum UpdateBreadcrumbContext {
	FORCE_PATH,
	FILE_FOCUS,
	CURSOR_MOVE,
	OPEN_BREADCRUMB_ACTION,
	BUILD,
	HYPERLINK_DEF,
	HYPERLINK_DECL,
	HYPERLINK_TYPE_DEF,
	HYPERLINK_JTA,
	HYPERLINK_JTSM,
	DESIGN_DIAGRAM_EDITOR,
	VERIFICATION_DIAGRAM_EDITOR,
	DIAGRAM_GO_TO_ACTION,
	DESIGN_HIERARCHY_VIEW,
	VERIFICATION_HIERARCHY_VIEW,
	HYPERLINK_INCLUDED_FILE_DEF,
	LOGVIEWER_HYPERLINK,

}
