/*
 * Turns parser problems and semantic errors into DVTProblem objects for the given project. Each
 * conversion copies the line, message, file index, invocation number and extra attributes, keeps
 * the source problem, and adds a character range only when one is known. The two parser methods
 * differ only in problem kind; the semantic one picks error or warning from severity and also
 * carries the obsolete flag.
 */
package ro.evvono.msdldt.model.problems;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.MSDLProblemKinds;
import ro.evvono.msdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.msdldt.parser.MSDLProblem;

public class Bridge {

	public static DVTProblem fromError(IProject project, MSDLProblem p, String canonicPath, boolean toConsole) {
		DVTProblem result = new DVTProblem(project, MSDLProblemKinds.msdlSyntaxError, canonicPath, toConsole, p.getLine(), new String[] {p.getMessage(true)});
		result.setFileIndex(p.getFileIndex());
		result.setInvocationNumber(p.getInvocNumber());
		// An end offset of zero or less means no range, so CHAR_START and CHAR_END stay unset and
		// the problem points at its line only.
		if (p.getOffsetEnd() > 0) {
			result.setAttribute(IMarker.CHAR_START, p.getOffsetStart());
			result.setAttribute(IMarker.CHAR_END, p.getOffsetEnd());
		}
		result.addAttributes(p.getAttributes());
		result.setSourceProblem(p);

		return result;
	}
	
	public static DVTProblem fromWarning(IProject project, MSDLProblem p, String canonicPath, boolean toConsole) {
		DVTProblem result = new DVTProblem(project, MSDLProblemKinds.msdlSyntaxWarning, canonicPath, toConsole, p.getLine(), new String[] {p.getMessage(true)});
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
	
	public static DVTProblem from(IProject project, final RfSemanticError p, boolean toConsole) {
		// severity 1 is an error, anything else a warning
		DVTProblem result = new DVTProblem(project, p.getSeverity() == RfSemanticError.ERROR_TYPE ? MSDLProblemKinds.msdlSemanticError : MSDLProblemKinds.msdlSemanticWarning, p.getFileName(), toConsole, p.getLine(), new String[] {p.getMessage(false)});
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
