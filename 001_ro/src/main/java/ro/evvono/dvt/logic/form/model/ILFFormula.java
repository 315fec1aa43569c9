package ro.evvono.dvt.logic.form.model;

/**
 * A logic-form formula, told apart by its kind.
 */
public interface ILFFormula
{
	/**
	 * Each formula reports exactly one of the LFFormulaKind values.
	 */
	public LFFormulaKind getKind();
}
