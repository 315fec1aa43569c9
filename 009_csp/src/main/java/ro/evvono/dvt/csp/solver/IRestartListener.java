package ro.evvono.dvt.csp.solver;

/**
 * Told when the solver starts another retry on the model.
 */
public interface IRestartListener {

	/**
	 * This receives the model the next retry runs on.
	 */
	void restart(Model model);
}
