/*
 * Reports single-line comments that come right after code with fewer than minSpaces spaces before
 * the "//". runCheck goes through every imported file and skips waived ones. It then takes the
 * file's tokens, keyed by offset, from the whitespace parser. For each unskipped single-comment
 * token whose text starts with "//", it asks the parser for the previous token. A hit is recorded
 * on the comment's line only when that previous token is code.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

@CheckVersion("22.1.30")
@CheckID("R.1172")
@CheckName("R.1172")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.COMMENT })
@CheckTitle("Separate single-line comments from the code")
@CheckDescription("This rule verifies that single-line comments are separated from the code by at least <nofSpaces> whitespaces."
		+ "\n\nFor nofSpaces = 2:\n" + "int a;  //allowed\n" + "int b; //not allowed\n" + "int c;//not allowed"
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1172 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// The annotation declares a default of 2. The test below is a strict less-than, so with 2 a
	// comment after one space is flagged and one after two spaces passes.
	@CheckParameter(name = "nofSpaces", description = "The allowed minimum number of spaces between code and single-line comment identifier '//'.", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "2")
	private int minSpaces;

	public Check_R_1172(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		for (ParserPath file : project.getAllImportedFiles()) {

			// isWaived also counts a null path as waived, so a null entry in the file list is
			// skipped rather than parsed.
			if (isWaived(file)) {
				continue;
			}

			checkTimeout();

			// A null map means the parser has no token information for this file, and the file is
			// skipped without hits.
			Map<Integer, LiteralToken> tokensByOffset = getWhitespaceParser().getTokensByOffset(file);

			if (tokensByOffset == null) {
				continue;
			}

			for (LiteralToken token : tokensByOffset.values()) {
				if (token.getZoneType() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT && !token.isSkipped()) {

					if (token.getText().startsWith("//")) {
						LiteralToken prevToken = getWhitespaceParser().getPreviousToken(token, file);

						// A comment with no previous token, such as one at the very start of a
						// file, cannot follow code and is never flagged.
						if (prevToken != null) {

							// For "int b; //x", spacesBefore is 1, which is below 2, so this is a
							// hit; for "int c;//x" it is 0, also a hit.
							if (prevToken.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE
									&& token.getSpacesBefore() < minSpaces) {
								// The reported position is getColumn() + 1, so a column value of 6
								// appears in the message as position 7.
								addHit(file, token.getLine(),
										"Wrong spacing before //, at the character position " + (token.getColumn() + 1)
												+ " on the line!",
										null);
							}

						}
					}
				}
			}

		}

	}

	public boolean isWaived(ParserPath path) {
		if (path == null) {
			return true;
		}

		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
