package ro.evvono.vlogdt.linter.api.model;

/**
 * Represents an 'assert' rule element.
 * 
 * 
 */
public interface IAssertion extends IActionBlockContainer, ISourceElement {

	/**
	 * Enumeration of all possible executions for the assertion.
	 *
	 */
	public enum Execution {
		/**
		 * A concurrent assertion is clocked; an immediate one is checked as a procedural
		 * statement.
		 */
		CONCURRENT, IMMEDIATE;
	}

	/**
	 * Enumeration of all possible kinds of assertion
	 *
	 */
	public enum Kind {
		/**
		 * The kind is independent of the execution, so any kind may pair with either execution.
		 */
		ASSERT, ASSUME, COVER, EXPECT, RESTRICT;
	}

	/**
	 * Returns the {@link Execution}.
	 *
	 * @return the {@link Execution}
	 */
	Execution getExecution();

	/**
	 * Returns the {@link Kind}.
	 *
	 * @return the {@link Kind}
	 */
	Kind getKind();
}
