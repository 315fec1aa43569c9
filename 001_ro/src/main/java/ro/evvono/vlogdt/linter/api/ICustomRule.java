package ro.evvono.vlogdt.linter.api;

/**
 * Interface to be implemented for custom rules
 * 
 * 
 */
public interface ICustomRule {

	/**
	 * Runs programmed custom rule. This has to be implemented for every specified custom rule.
	 * 
	 * @param iLinter
	 */
	public void run(ILinter iLinter);

}
