package ro.evvono.dvt.logic.form;

import ro.evvono.dvt.logic.form.model.ILFProgram;

/**
 * Defines an interface for a visitor of the programs of a logic form.
 */
@FunctionalInterface
public interface ILFVisitor {	
	/**
	 * Subprograms visitor invoked for a program. The caller object is provided as the first argument whereas the callee goes in the second.
	 * 
	 * @param caller
	 * 		the calling program
	 * @param callee
	 *      the visited subprogram
	 */
	public void visit(ILFProgram caller, ILFProgram callee);
	
}
