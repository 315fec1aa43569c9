/*
 * Converts parser problems and semantic errors into DVTProblem objects. fromError and fromWarning
 * differ only in the problem kind. from chooses error or warning from the severity, takes the file
 * name from the error itself, formats the message with getMessage(false) instead of true, and also
 * copies the obsolete flag. Every converter copies the file index, the invocation number and the
 * extra attributes, links back to the source problem, and sets character start and end markers
 * only for a positive end offset.
 */
package ro.evvono.pssdt.model.problems;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.PSSProblemKinds;
import ro.evvono.pssdt.model.reflection.semantic.RfSemanticError;
import ro.evvono.pssdt.parser.PSSProblem;

public class Bridge {
	public static DVTProblem fromError(IProject project, PSSProblem p, String canonicPath, boolean toConsole) {
		DVTProblem result = new DVTProblem(project, PSSProblemKinds.pssSyntaxError, canonicPath, toConsole, p.getLine(),
				new String[] { p.getMessage(true) });
		result.setFileIndex(p.getFileIndex());
		result.setInvocationNumber(p.getInvocNumber());
		// An end offset of zero or less means there is no character span, so the marker keeps only
		// its line; start 10 with end 25 marks a span, while end 0 marks none.
		if (p.getOffsetEnd() > 0) {
			result.setAttribute(IMarker.CHAR_START, p.getOffsetStart());
			result.setAttribute(IMarker.CHAR_END, p.getOffsetEnd());
		}
		result.addAttributes(p.getAttributes());

		result.setSourceProblem(p);

		return result;
	}

	public static DVTProblem fromWarning(IProject project, PSSProblem p, String canonicPath, boolean toConsole) {
		DVTProblem result = new DVTProblem(project, PSSProblemKinds.pssSyntaxWarning, canonicPath, toConsole,
				p.getLine(), new String[] { p.getMessage(true) });
		result.setFileIndex(p.getFileIndex());
		result.setInvocationNumber(p.getInvocNumber());
		if (p.getOffsetEnd() > 0) {
			result.setAttribute(IMarker.CHAR_START, p.getOffsetStart());
			result.setAttribute(IMarker.CHAR_END, p.getOffsetEnd());
		}
		result.addAttributes(p.getAttributes());

		result.setSourceProblem(p);

		return result;
	}

	public static DVTProblem from(IProject project, RfSemanticError p, boolean toConsole) {
		// ERROR_TYPE severity maps to pssSemanticError; any other severity maps to
		// pssSemanticWarning.
		DVTProblem result = new DVTProblem(project, (p.getSeverity() == RfSemanticError.ERROR_TYPE) ? PSSProblemKinds.pssSemanticError
				: PSSProblemKinds.pssSemanticWarning, p.getFileName(), toConsole, p.getLine(),
				new String[] { p.getMessage(false) });
		result.setFileIndex(p.getFileIndex());
		result.setInvocationNumber(p.getInvocNumber());
		result.setObsolete(p.isObsolete());
		if (p.getOffsetEnd() > 0) {
			result.setAttribute(IMarker.CHAR_START, p.getOffsetStart());
			result.setAttribute(IMarker.CHAR_END, p.getOffsetEnd());
		}
		result.addAttributes(p.getAttributes());

		result.setSourceProblem(p);

		return result;
	}
}
