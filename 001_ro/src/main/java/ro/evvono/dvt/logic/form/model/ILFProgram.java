package ro.evvono.dvt.logic.form.model;

/**
 * A logic-form program, told apart by its kind.
 */
public interface ILFProgram
{
	/**
	 * Marker programs may share a kind: both event controls report EVENT_CONTROL.
	 */
	public LFProgram.LFProgramKind getKind();
}
