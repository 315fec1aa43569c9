package ro.evvono.dvt.ui.editor.highlight;

import java.util.function.BooleanSupplier;

/**
 * One run of the semantic highlighter; it stops as soon as the request that started it is
 * cancelled.
 */
public class SemanticHighlightJob {

	private final BooleanSupplier toCancel;

	public SemanticHighlightJob(BooleanSupplier toCancel) {
		this.toCancel = toCancel;
	}

	public boolean isCanceled() {
		// A job made without a supplier is never cancelled; the supplier is asked again on every
		// check.
		return toCancel != null && toCancel.getAsBoolean();
	}
}
