/*
 * Converts VHDL parser problems and semantic errors into DVT problems for the given project. Each
 * converter copies the message, line, file index and invocation number, adds character offsets
 * only when the end offset is positive, copies the source's attributes and keeps the source object
 * on the result. Syntax problems get the error or warning kind according to which method is
 * called, while semantic errors take their kind from their own severity.
 */
package ro.evvono.vhdldt.model.problems;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.parser.VhdlProblem;

public class Bridge {
	
	/**
	 * Translate vhdl problem into DVT problem.
	 * 
	 */
	public static DVTProblem fromVhdlProblem(IProject project, VhdlProblem problem, String fileName, boolean fromMemory) {
		// The message is passed as a one-element argument array.
		DVTProblem dvtProblem = new DVTProblem(project, VhdlProblemKinds.vhdlSyntaxError, 
				fileName, fromMemory, 
				problem.getLine(), new String[] { problem.getMessage(true) });
		dvtProblem.setFileIndex(problem.getFileIndex());
		dvtProblem.setInvocationNumber(problem.getInvocNumber());
		// An end offset of zero or less counts as having no range, so neither charStart nor
		// charEnd is set.
		if (problem.getOffsetEnd()>0) {
			dvtProblem.setAttribute("charStart", problem.getOffsetStart());
			dvtProblem.setAttribute("charEnd", problem.getOffsetEnd());
		}
		dvtProblem.addAttributes(problem.getAttributes());
		dvtProblem.setSourceProblem(problem);
		return dvtProblem;
	}

	
	/**
	 * Translate vhdl problem into DVT warning problem.
	 * 
	 */
	public static DVTProblem fromVhdlProblemWarning(IProject project, VhdlProblem problem, String fileName, boolean fromMemory) {
		DVTProblem dvtProblem = new DVTProblem(project, VhdlProblemKinds.vhdlSyntaxWarning, 
				fileName, fromMemory, 
				problem.getLine(), new String[] { problem.getMessage(true) });
		dvtProblem.setFileIndex(problem.getFileIndex());
		dvtProblem.setInvocationNumber(problem.getInvocNumber());
		if (problem.getOffsetEnd()>0) {
			dvtProblem.setAttribute("charStart", problem.getOffsetStart());
			dvtProblem.setAttribute("charEnd", problem.getOffsetEnd());
		}
		dvtProblem.addAttributes(problem.getAttributes());
		dvtProblem.setSourceProblem(problem);
		return dvtProblem;
	}
	
	/**
	 * Translate vhdl semantic error into DVT problem.
	 * 
	 */
	public static DVTProblem fromSemanticError(IProject project, RfSemanticError semanticError, boolean fromMemory) {
		// Only a severity equal to VhdlProblem.ERROR gives the semantic error kind; every other
		// severity maps to a semantic warning.
		DVTProblem problem = new DVTProblem(project, 
				semanticError.getSeverity() == VhdlProblem.ERROR ? VhdlProblemKinds.vhdlSemanticError : VhdlProblemKinds.vhdlSemanticWarning,
				semanticError.getFileName(), fromMemory,
				semanticError.getLine(), new String[] { semanticError.getMessage(false) });
		problem.setFileIndex(semanticError.getFileIndex());
		problem.setInvocationNumber(semanticError.getInvocNumber());
		// The obsolete flag is carried over only here; the syntax converters leave it at the
		// DVTProblem default.
		problem.setObsolete(semanticError.isObsolete());
		if (semanticError.getOffsetEnd()>0) {
			problem.setAttribute("charStart", semanticError.getOffsetStart());
			problem.setAttribute("charEnd", semanticError.getOffsetEnd());
		}
		problem.addAttributes(semanticError.getAttributes());
		problem.setSourceProblem(semanticError);
		return problem;
	}
	
}
