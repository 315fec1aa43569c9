package ro.evvono.dvt.csp.solution;

import ro.evvono.dvt.csp.solver.AbstractSolver;

/**
 * Called by the solver for every solution found.
 */
public interface SolutionVisitor {

	/**
	 * @param solver the solver whose model variables hold the solution
	 * @return true to continue the search with the next solution, false to stop it
	 */
	boolean visit(AbstractSolver solver);
}
