/*
 * Reports if and else-if blocks that carry a block name when an else keyword sits on the same line
 * as their end label. A visitor walks every named element of the project model. It keeps action
 * blocks in non-waived files that are if or else-if blocks and are named. It then rebuilds the
 * block's end line from the whitespace parser's code-zone tokens, joined by commas. A regular
 * expression over that joined text decides the hit, which is placed on the block's end line.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * If block statement with end label must have else on new line after end label.
 */
@CheckVersion("23.1.9")
@CheckID("R.1208")
@CheckName("R.1208")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.CONDITIONAL, RuleLabel.IF, RuleLabel.BEGIN_END })
@CheckTitle("Else should be on the new line after end label")
@CheckDescription("When an if block has a name label, the else keyword must not be on the same line as the end label.\n\n"
		+ "Examples:\n" + "if (a > 12) begin : testif\n" + "   a = 12;\n" + "end :testif else begin  // not allowed\n" + "   a = 0;\n"
		+ "end\n\n" + "if (a > 12) begin : testif\n" + "   a = 12;\n" + "end :testif             // allowed\n" + "else begin\n"
		+ "   a = 0;\n" + "end\n\n" + "Check supports pre-waiving.")
public class Check_R_1208 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// Matches a comma-joined token line in which an end token is followed by a colon and later by
	// an else token. Tokens end, :, testif, else, begin give "end,:,testif,else,begin,", which
	// matches. With else moved to the next line, the end line is "end,:,testif," and has no
	// ",else", so it does not match.
	private static final Pattern ELSE_AFTER_END_PATTERN = Pattern.compile(".*end,*:.*,else.*");

	public Check_R_1208(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The project model is both the visited target and the first argument. All the checking
		// happens inside the visitor.
		project.getRfProject().accept(project.getRfProject(), new LocalNamedElementVisitor());
	}

	private class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement element) {
			if (!(element instanceof RfActionBlock)) {
				return true;
			}

			// Waiving and the timeout check come before the if test, so every action block in a
			// non-waived file triggers a timeout check, not only if blocks.
			ParserPath path = element.getFile().getParserPath();
			if (isFileWaived(path)){
				return true;
			}
			checkTimeout();
			
			RfActionBlock actionBlock = (RfActionBlock) element;
			if (!(actionBlock.isIf() || actionBlock.isElsIf())) {
				return true;
			}
			// Unnamed blocks are skipped, so only blocks that carry a name can be reported.
			if (!actionBlock.isNamedBlock()) {
				return true;
			}

			// Obtain the LiteralTokens on the end line and join them
			DVTStringBuilder lineSb = new DVTStringBuilder();
			// Only tokens in the CODE zone are joined, and tokens of any other zone on the end
			// line cannot cause a match. Each token is followed by a comma, which the pattern uses
			// as its separator.
			for (LiteralToken token : getWhitespaceParser().getTokensOnLine(path, actionBlock.getEndLine())) {
				if (token.getZone().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
					lineSb.append(token.getValue() + ",");
				}
			}
			String lineTokenized = lineSb.toString();

			// Apply regular expression on the line
			if (ELSE_AFTER_END_PATTERN.matcher(lineTokenized).matches()) {
				// The hit is tied to the file path and the end line rather than to the element,
				// with no extra data.
				addHit(path, actionBlock.getEndLine(), "Else should be on the new line after end label!", null);
			}
			return true;
		}
	}

	private boolean isFileWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
