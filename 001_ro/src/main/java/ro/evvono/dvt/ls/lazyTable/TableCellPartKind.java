package ro.evvono.dvt.ls.lazyTable;

/**
 * Kinds of the parts of a table cell.
 */
public enum TableCellPartKind {
	/**
	 * Gson writes these by name, so a rename changes what the client receives.
	 */
	LABEL, IMAGE
}
