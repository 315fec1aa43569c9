package ro.evvono.dvt.utils;

/**
 * This class implements the create pattern for string formatting that should be
 * done when necessary.
 * 
 * Example: if( log.isDebugMessage() ) { log.debug(LazyString.create( new
 * ILazyEvaluator<String>() { public String evaluate() { HugeRecord rec
 * =HugeRecord.compute(); return
 * String.format("Mega composed message: %s",rec.toString()); } }); }
 */
public class LazyString {

	/**
	 * Set once at creation; a null evaluator fails only when toString is first called.
	 */
	private ILazyEvaluator<String> evaluator;

	public static LazyString create(ILazyEvaluator<String> evaluator) {
		return new LazyString(evaluator);
	}

	private LazyString(ILazyEvaluator<String> evaluator) {
		this.evaluator = evaluator;
	}

	@Override
	public String toString() {
		// The evaluator runs again on every call, so the text is built only when something asks
		// for it, and nothing is cached between calls.
		return evaluator.evaluate();
	}

}
