package ro.evvono.dvt.ls.extendedDataTypes;

/**
 * Gson writes enum constants by name, so renaming one changes the value the client sees.
 */
public enum BCQuickpickDirection {
	UP, DOWN
}
