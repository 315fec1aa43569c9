package ro.evvono.dvt.csp.solver;

/**
 * Custom check of the model's state, run by the solver after the first propagation.
 */
public interface IExternValidator {

	/**
	 * May narrow variable domains of the model.
	 * @return false if the model's state is not valid
	 */
	boolean validate(Model model);
}
