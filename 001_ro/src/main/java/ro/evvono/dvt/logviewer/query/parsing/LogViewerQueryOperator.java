/*
 * Maps each comparison symbol to an enum constant; from looks one up by its exact text, and
 * toString prints the symbol back.
 */
package ro.evvono.dvt.logviewer.query.parsing;

public enum LogViewerQueryOperator {

	EQUAL ("="), 
	NOT_EQUAL ("!="),
	LESS_OR_EQUAL ("<="),
	LESS ("<"),
	GREATER_OR_EQUAL (">="),
	GREATER (">");
	
	private final String operator;
	
	private LogViewerQueryOperator(String operator) {
		this.operator = operator;
	}

	// finds operator and returns null if none was found
	protected static LogViewerQueryOperator from(String operator) {
		
		if (operator == null || operator.isEmpty()) {
			return null;
		} else {
			for (LogViewerQueryOperator value : values()) {
				// Only an exact match counts: "<=" gives LESS_OR_EQUAL, but "=<" or " <" gives
				// null.
				if (operator.equals(value.operator)) {
					return value;
				}
			}
			return null;
		}
	}
	
	@Override
	public String toString() {
		return operator;
	}

}
