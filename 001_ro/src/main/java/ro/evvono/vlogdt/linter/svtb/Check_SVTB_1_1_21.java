/*
 * Goes through every imported, non-waived file and looks at single-line comment tokens whose text
 * is exactly "//". It reports each one not followed by exactly one space. With allowMultipleSpaces
 * set, it reports only those followed by no space. A "//" whose previous token is a comment on the
 * same line is skipped. Hits carry no autofix information.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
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

/**
 * This rule checks there is only one whitespace after a single line comment identifier '//'.<br/>
 * <br/>
 * <b>Check supports pre-waiving. <br/> *
 * </b><br/>
 * 
 * <pre>
 * Examples:
 * // allowed
 * //not allowed
 * </pre>
 */
@CheckVersion("20.1.11")
@CheckID("SVTB.1.1.21")
@CheckName("SVTB.1.1.21")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.COMMENT })
@CheckTitle("Single line comment spacing")
@CheckDescription(""
		+ "This rule checks there is only one whitespace after a single line comment identifier '//'.\n\n"
		+ "Examples:\n"
		+ "// allowed\n"
		+ "//not allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_1_1_21 extends OVMComplianceCheck implements
		IWhitespaceParserCheck {

	// Changes the rule from exactly one space to at least one space after "//".
	@CheckParameter(name = "allowMultipleSpaces", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, more than one space is allowed after a comment identifier.")
	protected boolean allowMultipleSpaces;

	public Check_SVTB_1_1_21(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (ParserPath filePath : project.getAllImportedFiles()) {
			if (isPathSkipped(filePath)) {
				continue;
			}

			checkTimeout();

			Map tokensMap = getWhitespaceParser()
					.getTokensByOffset(filePath);
			if (tokensMap == null) {
				continue;
			}

			for (LiteralToken token : (Collection<LiteralToken>) tokensMap.values()) {
				if (token.getZoneType() != SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT) {
					continue;
				}

				// Comment tokens whose text is anything other than "//" are passed over.
				if (!token.getText().equals("//")) {
					continue;
				}

				LiteralToken prevToken = getWhitespaceParser().getPreviousToken(
						token, filePath);

				// The previous token lying in a comment zone on the same line means this "//" sits
				// inside an earlier comment, so it is not checked.
				if (prevToken != null) {
					if (prevToken.getZoneType() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT
							&& !token.isOnNewLine()) {
						continue;
					}
				}

				// With the parameter true, 0 spaces is a hit and 3 spaces pass. With it false,
				// both 0 and 3 spaces are hits.
				if (allowMultipleSpaces && token.getSpacesAfter() != 0) {
					continue;
				}

				if (token.getSpacesAfter() == 1) {
					continue;
				}
				addHit(
						filePath,
						token.getLine(),
						"Wrong spacing after '//', at the character position "
								+ (token.getLineOffset() + 1) + " on the line!", null);
			}
		}
	}

	// A null path counts as skipped; otherwise the project waivers decide for this check.
	public boolean isPathSkipped(ParserPath p) {
		if (p == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(p, this);
	}
}
