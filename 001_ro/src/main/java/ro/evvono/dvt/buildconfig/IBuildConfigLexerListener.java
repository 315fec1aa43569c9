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

	/**
	 * Records the line of a comment command (such as an AUTOCONFIG marker) in the file being read.
	 */
	public default void addCommentLine(String command, int lineNo) {
	}
}
