/*
 * Records a problem reported by the solver, keeping its message text; severity is either warning
 * or error.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;

public class SolverProblem {

	public enum Severity {
		WARNING, ERROR
	}

	protected String			message;

	public SolverProblem(Severity severity, String message, LineInfo lineInfo, ParserPath parserPath) {
		this.message = message;
	}


}
