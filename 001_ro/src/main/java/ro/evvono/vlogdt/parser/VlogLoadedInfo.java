/*
 * Carries a parser path, a file instance and the util. The problem, warning and task lists are
 * read from util's sets for that path on each call, so they reflect util's state at call time.
 */
package ro.evvono.vlogdt.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.ui.persistenttask.TaskInfoWrapper;

public final class VlogLoadedInfo implements IParsingInfo {

	private ParserPath path;

	private VlogUtil util;

	private IBuildConfigParserConstants.LanguageSyntax syntax;

	private int line;

	private int column;

	private VlogFileInstance instance;

	public VlogLoadedInfo(ParserPath pp, VlogUtil u, VlogFileInstance instance) {
		path = pp;
		util = u;
		this.instance = instance;
	}

	@Override
	public final int getKind() {
		// Fixed kind 2 for every notice of this class.
		return 2;
	}

	public final ParserPath getParserPath() {
		return path;
	}

	/**
	 * Returns null when util has no set for the path. Otherwise a fresh list copy is returned, and
	 * the same holds for getErrors and getTasks, so callers can change it without touching util's
	 * set.
	 */
	public final List<VlogProblem> getProblems() {
		Set<VlogProblem> elemSet = util.getErrorSet(path);
		if (elemSet == null) {
			return null;
		}
		List<VlogProblem> res = new ArrayList<>(elemSet.size());
		res.addAll(elemSet);
		return res;
	}

	public final List<VlogProblem> getErrors() {
		Set<VlogProblem> elemSet = util.getWarningSet(path);
		if (elemSet == null) {
			return null;
		}
		List<VlogProblem> res = new ArrayList<>(elemSet.size());
		res.addAll(elemSet);
		return res;
	}

	public final List<TaskInfoWrapper> getTasks() {
		Set<TaskInfoWrapper> elemSet = util.getTaskInfoSet(path);
		if (elemSet == null) {
			return null;
		}
		List<TaskInfoWrapper> res = new ArrayList<>(elemSet.size());
		res.addAll(elemSet);
		return res;
	}

	public void setSyntax(IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.syntax = syntax;
	}

	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isShallow() {
		// false when no file instance was given.
		return instance != null && instance.isShallowCompiled();
	}

	public VlogFileInstance getInstance() {
		return instance;
	}
}
