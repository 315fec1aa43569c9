package ro.evvono.dvt.logic.form.model;

/**
 * The kinds of {@link LFFormula}.
 */
public enum LFFormulaKind
{
	/**
	 * A formula reports one of these kinds from getKind().
	 */
	ATOMIC, AND, NOT, EMPTY
}
