package ro.evvono.dvt.ui.editor;

/**
 * What a context information (signature help) popup lists.
 */
public enum DvtContextInformationType {
	/** The arguments of a call or the ports of an instance connected by order. */
	ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS,
	/** The arguments matching the format specifiers of a format string. */
	FORMAT_SPECIFIERS
}
