/*
 * Unchecked exception, so cancellation can pass up through callers without throws clauses, with an
 * optional message.
 */
package ro.evvono.dvt.specador.templates;

public class SpecadorCancelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SpecadorCancelException() {
		super();
	}

	public SpecadorCancelException(String msg) {
		super(msg);
	}
}
