/*
 * Checks that the code of every imported file sits inside top-level conditional blocks, without
 * requiring any particular macro name. The guard name is empty, the define and `endif hooks do
 * nothing, and a missing `define is not reported, so most of the work is done in checkPreprocInfo,
 * which walks directive lines while tracking nesting depth.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;

@CheckVersion("18.1.19")
@CheckID("SVTB.2.12.1")
@CheckName("SVTB.2.12.1")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD })
@CheckTitle("Mandatory `ifndef guards for each file")
@CheckDescription("Use `ifndef guards.\n\n" +
		"Example:\n" +
		"`ifndef text_macro_identifier\n ... // code here\n`endif\n" +
"\nCheck supports pre-waiving.")
public class Check_SVTB_2_12_1 extends AbstractIfndefGuardsCheck {

	public Check_SVTB_2_12_1(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	// Every imported file is a candidate, and shouldCheck accepts all of them.
	@Override
	public Set<ParserPath> onElement() {
		return project.getAllImportedFiles();
	}

	@Override
	public boolean shouldCheck(ParserPath fileName) {
		return true;
	}

	@Override
	public void reportMissingGuard(String guard, ParserPath fileName, int line, String defineName) {
		switch (guard) {
		case "`define":
			// a missing `define is not reported by this check
			break;
		case "`ifndef":
			addHit(fileName, line, "Expecting " + guard + "!", null);
			break;
		case "`endif":
			addHit(fileName, line, "Expecting " + guard + "!", null);
			break;
		default:
			break;
		}
	}

	@Override
	public String computeGuardName(File file) {
		return "";
	}

	@Override
	protected void checkEndifDirective(LiteralToken endifToken, ParserPath parserPath, String defineName) {}

	@Override
	protected void checkDefineDirective(ParserPath parserPath, String defineName, LiteralToken ifndefIdentifier) {}

	// Returns a newly created token instead of looking up the identifier after `ifndef, so no name
	// is ever compared.
	@Override
	protected LiteralToken findDefineDirective(LiteralToken ifndefToken, ParserPath parserPath, String _defineName) {
		return LiteralToken.create(false, null, -1, -1, -1); // return dummy token
	}

	@Override
	protected void checkPreprocInfo(CodePreprocFileInfo preprocInfo, ParserPath parserPath, String defineName) {
		if (preprocInfo != null) {
			TreeSet<Integer> lines = preprocInfo.getLines();
			if (lines == null) {
				return;
			}
			List<Integer> linesList = new ArrayList<>(lines);
			LiteralToken lastGuardToken = null;
			int lastLine = -1;
			int level = 0;

			for (Integer line : linesList) {
				for (LiteralToken token : getWhitespaceParser().getTokensOnLine(parserPath, line)) {
					String tokenString = token.getStringToken();
					// Computed before the zone test; it is true only after an `endif has brought
					// the depth back to 0.
					boolean checkCode = lastGuardToken != null && level == 0;
					if (token.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
						continue;
					}
					for (String directiveType : guardKeywords) {
						if (tokenString.contains(directiveType)) {
							if (directiveType.equals("`ifdef") || directiveType.equals("`ifndef")) {
								if (checkCode && token.equals(getWhitespaceParser().getNextCodeToken(lastGuardToken, parserPath)) == false) {
									addHit(parserPath, lastLine, "There is code outside guards " +
											(lastLine == line ? "on line " + line : "between lines " + lastLine + " and " + line) + "!", null);
								}
								// A top-level block opened with `ifdef instead of `ifndef is
								// reported as a missing `ifndef on its own line.
								if (level == 0 && directiveType.equals("`ifdef")) {
									reportMissingGuard("`ifndef", parserPath, token.getLineNumber(), defineName);
								}
								level++;
								break;
							}

							// Remembers the last `endif and its line so the next opening directive
							// can be checked for code in between.
							if (directiveType.equals("`endif")) {
								level--;
								lastGuardToken = token;
								lastLine = token.getLineNumber();
								break;
							}
						}
					}
				}
			}
		}
	}

}
