/*
 * Wraps the outcome of a loaded parse: the path, language syntax, raw line count and AST, all
 * fixed at construction. Errors, warnings and task tags are not stored here; each getter asks the
 * shared MSDLUtil for them by path on every call and returns a new list.
 */
package ro.evvono.msdldt.parser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.ui.persistenttask.TaskInfoWrapper;

public final class MSDLLoadedInfo implements IParsingInfo {

	private ParserPath			fParserPath;
	private MSDLUtil			fUtil;
	private IBuildConfigParserConstants.LanguageSyntax		fLanguageSyntax;
	private int					fNofRawLines;
	private AST					fAST;

	public MSDLLoadedInfo(ParserPath parserPath, MSDLUtil util, IBuildConfigParserConstants.LanguageSyntax languageSyntax, int nofRawLines, AST ast) {
		this.fParserPath = parserPath;
		this.fUtil = util;
		this.fNofRawLines = nofRawLines;
		this.fLanguageSyntax = languageSyntax;
		this.fAST = ast;
	}

	public final int getKind() {
		// Kind 2 separates this from the started (1) and skip (3) infos shown alongside it.
		return 2;
	}

	public final ParserPath getParserPath() {
		return fParserPath;
	}

	public final List<MSDLProblem> getErrors() {
		// A null set from the util is passed on as null, not as an empty list; otherwise the set
		// is copied, so callers may change the result without touching the util's set.
		Set<MSDLProblem> problems = fUtil.getErrors(fParserPath);
		if (problems == null) return null;
		List<MSDLProblem> result = new ArrayList<MSDLProblem>(problems.size());
		result.addAll(problems);
		return result;
	}

	public final List<MSDLProblem> getWarnings() {
		Set<MSDLProblem> problems = fUtil.getWarnings(fParserPath);
		if (problems == null) return null;
		List<MSDLProblem> result = new ArrayList<MSDLProblem>(problems.size());
		result.addAll(problems);
		return result;
	}

	public final List<TaskInfoWrapper> getTaskTags() {
		// Same rule as getErrors: null from the util gives null, otherwise a separate copy.
		List<TaskInfoWrapper> taskInfoWrappers = fUtil.getTasks(fParserPath);
		if (taskInfoWrappers == null) return null;

		List<TaskInfoWrapper> result = new ArrayList<TaskInfoWrapper>(taskInfoWrappers.size());
		result.addAll(taskInfoWrappers);
		return result;
	}

	public AST getAST() {
		return fAST;
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return fLanguageSyntax;
	}

	public int getNofRawLines() {
		return fNofRawLines;
	}

	public int getIndex() {
		// Reads the util's current file index at call time rather than one captured when this info
		// was built.
		return fUtil.getCurrentFileIndex();
	}
}
