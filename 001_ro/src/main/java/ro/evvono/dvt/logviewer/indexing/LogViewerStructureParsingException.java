/*
 * Signals an error found while parsing a log entry structure definition. The constructor is
 * private, so instances come only from the static factories. Each factory passes its argument
 * through a LogViewerConst helper to build the message, and the empty-structure case uses a fixed
 * message instead.
 */
package ro.evvono.dvt.logviewer.indexing;

import ro.evvono.dvt.logviewer.LogViewerConst;

public class LogViewerStructureParsingException extends Exception {
	private static final long serialVersionUID = 1L;

	private LogViewerStructureParsingException(String message) {
		super(message);
	}

	protected static LogViewerStructureParsingException reservedAttributeException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.reservedAttributeMessage(message));
	}

	protected static LogViewerStructureParsingException reservedAttributePrefixException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.reservedPrefixMessage(message));
	}

	protected static LogViewerStructureParsingException unescapedConstException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.malformedStructureMessage(message));
	}

	protected static LogViewerStructureParsingException duplicateAttributeException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.duplicateAttributeMessage(message));
	}

	protected static LogViewerStructureParsingException invalidAttributeTypeException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.invalidAttributeTypeMessage(message));
	}

	/**
	 * Takes no argument because this message does not depend on the input.
	 */
	protected static LogViewerStructureParsingException emptyStructureException() {
		return new LogViewerStructureParsingException("The structure cannot be empty!"); //$NON-NLS-1$
	}

	protected static LogViewerStructureParsingException uniqueAttributeTypeException(String message) {
		return new LogViewerStructureParsingException(LogViewerConst.attributeTypeOnceMessage(message));
	}
}
