package ro.evvono.dvt.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Error handler for XML parsers: errors and fatal errors stop the parse with their exception
 * (which carries the line), warnings are only logged.
 */
public enum XMLErrorHandler implements ErrorHandler {
	/**
	 * An enum with one constant gives a single shared handler with no state.
	 */
	INSTANCE;

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// A warning is logged as info and the parse goes on.
		DVTLogger.INSTANCE.logInfo("XML warning at line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Throwing stops the parse at the first error, with its line in the exception.
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
