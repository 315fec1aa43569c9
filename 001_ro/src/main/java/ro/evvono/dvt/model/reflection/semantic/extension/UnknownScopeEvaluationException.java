/*
 * Evaluation failure for a scope that also records the source offset and line where it arose.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class UnknownScopeEvaluationException extends UnknownEvaluationException {
	private static final long serialVersionUID = 1L;

	private int offset;
	private int line;

	public UnknownScopeEvaluationException(String causeMessage, int offset, int line) {
		super(causeMessage);
		this.offset = offset;
		this.line = line;
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		return line;
	}
}
