/*
 * Evaluation error whose message is the warn count as decimal text, so 500 becomes "500".
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class MaxLoopCountEvaluationException extends UnknownHidObjectEvaluationException{
	private static final long serialVersionUID = 1L;
	
	public MaxLoopCountEvaluationException(IHidObject cause, int warn) {
		super(cause, new StringBuilder().append(warn).toString());
	}
}
