package ro.evvono.dvt.logviewer.query.parsing;

import ro.evvono.dvt.logviewer.LogViewerConst;

/**
 * Base class for invalid query exceptions.
 * 
 */
public class LogViewerInvalidQueryException extends IllegalArgumentException {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the message
	 */
	protected LogViewerInvalidQueryException(final String message) {
		// It extends IllegalArgumentException, so it is unchecked and callers do not have to
		// declare it.
		super(message);
	}

	/**
	 * Return an exception for a non-existing attribute query.
	 * 
	 * @param attributeName
	 *            the name of the non-existing attribute
	 * @return the exception for the non-existing attribute
	 */
	protected static LogViewerInvalidQueryException nonExistingAttribute(
			final String attributeName) {
		// The message text is built by LogViewerConst so that wording stays in one place. The
		// factories are protected, so code outside this package creates these only through
		// subclasses.
		return new LogViewerInvalidQueryException(
				LogViewerConst.nonExistingAttributeMessage(attributeName));
	}

	/**
	 * Return an exception for an operator that is not supported for the given
	 * attribute.
	 * 
	 * @param operator
	 *            the unsupported operator
	 * @return the unsupported operator exception
	 */
	protected static LogViewerInvalidQueryException unsupportedOperator(
			final String operator) {
		return new LogViewerInvalidQueryException(
				LogViewerConst.operatorMessage(operator));
	}

	/**
	 * Return an exception for an invalid structure name.
	 * 
	 * @param attributeName
	 *            the invalid name
	 * @return the invalid structure name exception
	 */
	protected static LogViewerInvalidQueryException invalidStructureName(
			final String attributeName) {
		return new LogViewerInvalidQueryException(
				LogViewerConst.invalidStructureNameMessage(attributeName));
	}

	/**
	 * Return an exception for an attribute requiring an Integer value.
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @param illegalValue
	 *            the illegal value
	 * 
	 * @return the illegal value exception
	 */
	protected static LogViewerInvalidQueryException invalidIntValue(
			final String attributeName, final String illegalValue) {
		// Separate int and long factories let the message name the numeric range the attribute
		// requires.
		return new LogViewerInvalidQueryException(
				LogViewerConst.intAttributeMessage(
						attributeName, illegalValue));
	}

	/**
	 * Return an exception for an attribute requiring a Long value.
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @param illegalValue
	 *            the illegal value
	 * 
	 * @return the illegal value exception
	 */
	protected static LogViewerInvalidQueryException invalidLongValue(
			final String attributeName, final String illegalValue) {
		return new LogViewerInvalidQueryException(
				LogViewerConst.longAttributeMessage(attributeName, illegalValue));
	}

}
