/*
 * Scans every imported, non-waived file token by token through the whitespace parser's offset map.
 * It reports code tokens that end in '(' and are followed by spaces, and code tokens that start
 * with ')' and are preceded by spaces. Each hit carries the token for the registered autofix. The
 * skipNewLineClosingParenthesis parameter exempts only closing parentheses that begin a new line.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_19;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

/**
 * This rule checks there are no spaces after opening parenthesis or before closing parenthesis.<br/>
 * <br/>
 * <b>Check supports pre-waiving. <br/> *
 * </b><br/>
 * 
 * <pre>
 * Examples:
 * if ((x == 0)) // allowed
 * if ( (x == 0) ) // not allowed
 * </pre>
 */
@CheckVersion("20.1.8")
@CheckID("SVTB.1.1.19")
@CheckName("SVTB.1.1.19")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.PARENTHESIS })
@CheckTitle("No spacing between closing/opening parentheses")
@CheckDescription(""
		+ "This rule checks there are no spaces after opening parenthesis or before closing parenthesis.\n\n"
		+ "Examples:\n"
		+ "if ((x == 0)) // allowed\n"
		+ "if ( (x == 0) ) // not allowed\n\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_19.class)
public class Check_SVTB_1_1_19 extends AbstractFormattingDisabledCheck {

	// Set from the check parameter and read only in the closing-parenthesis branch; opening
	// parentheses are always checked.
	@CheckParameter(name = "skipNewLineClosingParenthesis", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, the spaces before the closing parenthesis are ignored if the parenthesis is placed on a new line.")
	protected boolean skipNewLineClosingParenthesis;

	/**
	 * Closing parenthesis
	 */
	private static final char CLOSE_PAREN = ')';

	/**
	 * Opening Parenthesis
	 */
	private static final char OPEN_PAREN = '(';

	public Check_SVTB_1_1_19(OVMProject project,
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

			// The raw map's values are cast to LiteralToken, and tokens are visited in the map's
			// value order.
			Map tokensMap = getWhitespaceParser()
					.getTokensByOffset(filePath);

			if (tokensMap == null) {
				continue;
			}

			for (LiteralToken token : (Collection<LiteralToken>) tokensMap.values()) {
				if (token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
					continue;
				}

				// Token text must be non-empty here, because both tests read its first and last
				// character.
				char firstCharacter = token.getText().charAt(0);

				// The position is lineOffset plus length. For a token "if(" at line offset 4 it
				// reports 7, the same value the closing branch gives, as lineOffset + 1, for a ')'
				// at offset 6.
				if (token.getText().charAt(token.getLength() - 1) == OPEN_PAREN
						&& token.getSpacesAfter() > 0) {

					addHit(
							filePath,
							token.getLine(),
							"Spaces found between opening parenthesis '"
									+ token.getText()
									+ "' at the character position "
									+ (token.getLineOffset() + token.getLength()) + " on the line!",
							null, new VerissimoAutofixAdditionalInfo(token));
				}
				// The two tests are independent, so a token that both starts with ')' and ends
				// with '(' can produce two hits.
				if (firstCharacter == CLOSE_PAREN && token.getSpacesBefore() > 0) {
					// The exemption needs both conditions: the parameter set to true and the ')'
					// token placed on a new line.
					if (!(skipNewLineClosingParenthesis && token.isOnNewLine())) {
						addHit(
								filePath,
								token.getLine(),
								"Spaces found between closing parenthesis '"
										+ token.getText()
										+ "' at the character position "
										+ (token.getLineOffset() + 1) + " on the line!",
								null,
								new VerissimoAutofixAdditionalInfo(token));
					}
				}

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
