/*
 * Checks that each selected source file is wrapped in an include guard: the first code token must
 * be `ifndef, a `define must follow it, and the last code token must be `endif. runCheck filters
 * the paths returned by onElement and derives the expected guard name from the file. It then calls
 * the subclass hooks in a fixed order: findDefineDirective, checkDefineDirective,
 * checkEndifDirective and finally checkPreprocInfo. A failure at the start of a file ends work on
 * that file, so the `endif and preprocessing checks run only when the opening `ifndef and its
 * `define were both found.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;

public abstract class AbstractIfndefGuardsCheck extends OVMComplianceCheck implements IWhitespaceParserCheck {

	protected static final String ifdefKeyword = "`ifdef";
	protected static final String ifndefKeyword = "`ifndef";
	protected static final String endifKeyword = "`endif";
	protected static final String defineKeyword = "`define";

	protected Set<String> guardKeywords = new HashSet<String>(Arrays.asList(ifdefKeyword, ifndefKeyword, endifKeyword));
	protected List<String> guardKeywordOrder = Arrays.asList(ifndefKeyword, defineKeyword, endifKeyword);

	protected AbstractIfndefGuardsCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Fetched once before the loop and read per path only at the last step; Map.get gives null
		// for a path with no entry, and checkPreprocInfo then receives that null.
		final Map<ParserPath, CodePreprocFileInfo> preprocInfos = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos();
		final Set<ParserPath> onElement = onElement();
		for (ParserPath parserPath : onElement) {
			// Paths containing this marker are skipped, as are OVM files, waived paths and any
			// path the subclass rejects in shouldCheck.
			if (parserPath.path.indexOf("__vlog__") != -1) {
				continue;
			}

			if (project.isOVMFile(parserPath.path)) {
				continue;
			}

			if (isExcluded(parserPath)) {
				continue;
			}

			if (!shouldCheck(parserPath)) {
				continue;
			}

			File f = new File(parserPath.path);
			String guardName = computeGuardName(f);
			if (guardName == null) {
				addHit(parserPath, 1, "Internal error while computing define name!", null);
				continue;
			}

			// find the first token
			LiteralToken firstToken = getWhitespaceParser().getFirstCodeToken(parserPath);
			if (firstToken == null) {
				// nothing to check in a file without code tokens
				continue;
			}

			LiteralToken guardKeywordToken = null;
			// Only the very first code token counts; a file that opens with `ifdef or `define
			// instead is reported as missing `ifndef at that token's line.
			if (firstToken.getText().equals(ifndefKeyword)) {
				guardKeywordToken = firstToken;
			}

			if (guardKeywordToken != null) {
				final LiteralToken lifndef = guardKeywordToken;
				// continue with the following tokens
				LiteralToken tdefine = findDefineDirective(lifndef, parserPath, guardName);
				// A null result ends work on this file before checkDefineDirective and before any
				// `endif check.
				if (tdefine == null)
					continue;

				checkDefineDirective(parserPath, guardName, tdefine);
			} else {
				reportMissingGuard(ifndefKeyword, parserPath, firstToken.getLine(), guardName);
				continue;
			}

			// find the last token
			LiteralToken lastToken = getWhitespaceParser().getLastCodeToken(parserPath);
			if (lastToken == null) {
				continue;
			}

			LiteralToken endifToken = null;
			// Only the last code token is examined, so any code after the closing `endif makes the
			// `endif count as missing, reported at that last token's line.
			if (lastToken.getText().equals(endifKeyword)) {
				endifToken = lastToken;
			} else {
				reportMissingGuard(endifKeyword, parserPath, lastToken.getLine(), guardName);
				continue;
			}

			if (endifToken != null) {
				checkEndifDirective(endifToken, parserPath, guardName);
			}

			checkPreprocInfo(preprocInfos.get(parserPath), parserPath, guardName);
		}
	}

	public abstract Set<ParserPath> onElement();

	public abstract boolean shouldCheck(ParserPath path);

	/**
	 * Report error for missing guard
	 */
	protected abstract void reportMissingGuard(String keyword, ParserPath parserPath, int line, String guardName);

	/**
	 * Minor checks on preproc info
	 */
	protected abstract void checkPreprocInfo(CodePreprocFileInfo preprocFileInfo, ParserPath parserPath, String guardName);

	/**
	 * Check the define directive after `ifndef
	 */
	protected abstract void checkDefineDirective(ParserPath parserPath, String guardName, LiteralToken tdefine);

	/**
	 * Check the token for `endif
	 */
	protected abstract void checkEndifDirective(LiteralToken endifToken, ParserPath parserPath, String guardName);

	/**
	 * Search for the `define directive following `ifndef
	 */
	protected abstract LiteralToken findDefineDirective(LiteralToken ifndefToken, ParserPath parserPath, String guardName);

	/**
	 * Compute the guard name
	 * 
	 * @return the guard name or null if the name cannot be computed
	 */
	public abstract String computeGuardName(File f);

	/**
	 * Check whether the given file path must be excluded from the current checker
	 */
	public boolean isExcluded(ParserPath path) {
		// A null path is treated as excluded, so runCheck skips it before any later step.
		return (path == null) ? true : project.getProjectWaivers().isPathWaived(path, this);
	}

}
