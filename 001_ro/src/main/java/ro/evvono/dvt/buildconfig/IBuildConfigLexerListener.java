package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.problems.DVTProblem;

public interface IBuildConfigLexerListener
{
	/**
	 * Reports a message at the given line number.
	 */
	public void reportError(String message, int line);
	public DVTProblem createProblem(int severity, 
			String category, 
			String sourcePath, 
			int sourceLine
			);
}
