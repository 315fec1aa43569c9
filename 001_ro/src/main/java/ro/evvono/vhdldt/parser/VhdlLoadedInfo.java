/*
 * Pairs a parser path with the util, syntax and mode given at construction, and reports the fixed
 * index 2. Errors, warnings and their count are not stored here: each call asks util for the sets
 * filed under path, so the results follow whatever util holds at that moment.
 */
package ro.evvono.vhdldt.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

public class VhdlLoadedInfo implements IParsingInfo {
	private ParserPath path;
	private VhdlUtil util;
	private IBuildConfigParserConstants.LanguageSyntax syntax;
	private int mode;

	/**
	 * Constructor for loaded info.
	 */
	public VhdlLoadedInfo(ParserPath path, VhdlUtil util, IBuildConfigParserConstants.LanguageSyntax syntax, int mode) {
		this.path = path;
		this.util = util;
		this.syntax = syntax;
		this.mode = mode;
	}

	@Override
	public int getIndex() {
		return 2;
	}

	public ParserPath getPath() {
		return path;
	}

	public final List<VhdlProblem> getProblems() {
		// A null set from util gives null, not an empty list, so callers must check; otherwise a
		// new list is filled with the set's elements in its iteration order.
		Set<VhdlProblem> probs = util.getErrors(path);
		if (probs == null) {

			return null;
		} else {
			List<VhdlProblem> result = new ArrayList<VhdlProblem>(probs.size());
			result.addAll(probs);
			return result;
		}
	}

	public final List<VhdlProblem> getWarnings() {
		Set<VhdlProblem> warns = util.getWarnings(path);
		if (warns == null) {
			return null;
		} else {
			List<VhdlProblem> result = new ArrayList<VhdlProblem>(warns.size());
			result.addAll(warns);
			return result;
		}
	}

	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The count of problems (errors and warnings) is read from util at call time, not captured
	 * when this object was built.
	 */
	public int getCount() {
		Set<VhdlProblem> probs = util.getErrors(path);
		Set<VhdlProblem> warns = util.getWarnings(path);
		// A missing set counts as zero, so three errors and no warnings set give 3.
		return (probs == null ? 0 : probs.size()) + (warns == null ? 0 : warns.size());
	}
}
