/*
 * Holds the result of parsing one group of PSS files: the path, syntax, raw line count and syntax
 * tree passed to the constructor, plus a PSSUtil that stores problems and tasks by path. Errors,
 * warnings and task tags are not kept in this object. Each getter asks the PSSUtil for this path
 * at call time, so entries recorded after construction are included. The answer is copied into a
 * new list that the caller may change; a null answer is returned as null.
 */
package ro.evvono.pssdt.parser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.ui.persistenttask.TaskInfoWrapper;

/**
 * PSSLoadedInfo represents a set of parsed PSS files combined 
 */
public final class PSSLoadedInfo implements IParsingInfo {
	
	/**
	 * path of this group of files
	 */
	private ParserPath fParserPath;
	
	/**
	 * util class in which errors are saved
	 */
	private PSSUtil fUtil;
	
	/**
	 * the syntax of the files
	 */
	private IBuildConfigParserConstants.LanguageSyntax fLanguageSyntax;
	
	/**
	 * nr of raw lines in the parsed files 
	 */
	private int fNofRawLines;
	
	/**
	 * the generated syntax tree
	 */
	private AST fAST; 
	
	public PSSLoadedInfo(ParserPath parserPath, PSSUtil util, IBuildConfigParserConstants.LanguageSyntax languageSyntax, 
			int nofRawLines, AST ast) {
		fParserPath = parserPath;
		fUtil = util;
		fNofRawLines = nofRawLines;
		fLanguageSyntax = languageSyntax;
		fAST = ast;
	}

	/**
	 * Returns 2 for every instance, whatever files were parsed.
	 */
	public final int getKind() {
		return 2;
	}

	public final ParserPath getParserPath() {
		return fParserPath;
	}

	public final List<PSSProblem> getErrors() {
		// The PSSUtil returns a set here. The list therefore holds no duplicates and follows that
		// set's iteration order.
		Set<PSSProblem> problems = fUtil.getErrors(fParserPath);
		if (problems == null) { 
			return null;
		}
		List<PSSProblem> result = new ArrayList<PSSProblem>(problems.size());
		result.addAll(problems);
		return result;
	}

	public final List<PSSProblem> getWarnings() {
		Set<PSSProblem> problems = fUtil.getWarnings(fParserPath);
		if (problems == null) { 
			return null;
		}
		List<PSSProblem> result = new ArrayList<PSSProblem>(problems.size());
		result.addAll(problems);
		return result;
	}

	public final List<TaskInfoWrapper> getTaskTags() {
		// The tasks already come back as a list, so the copy keeps their order and any repeats.
		List<TaskInfoWrapper> taskInfoWrappers = fUtil.getTasks(fParserPath);
		if (taskInfoWrappers == null) { 
			return null;
		}
		List<TaskInfoWrapper> result = new ArrayList<TaskInfoWrapper>(taskInfoWrappers.size());
		result.addAll(taskInfoWrappers);
		return result;
	}
	
	/**
	 * Returns the stored tree itself, so changes made through it are seen by every holder of this
	 * object.
	 */
	public AST getAST() {
		return fAST;
	}
	
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return fLanguageSyntax;
	}
	
	public int getNofRawLines() {
		return fNofRawLines;
	}
}
