/*
 * Flags case items whose colon is not formatted as the check expects. It walks every action block
 * of the project and keeps only case blocks in files that are not waived. For each case-item
 * member it visits the item's hidden operator objects. The operator that marks the case-item
 * condition is found in the whitespace parser's token stream by its offset, and its token is
 * compared with the item's expression followed by a colon. A mismatch, or a match with no space on
 * either side, adds one hit on the case item.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Rule for checking the white space before and after colon for case items
 */
@CheckVersion("23.1.16")
@CheckID("R.1207")
@CheckName("R.1207")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.CASE, RuleLabel.CONDITIONAL })
@CheckTitle("Case item formatting")
@CheckDescription("Case items must follow the following formatting rules:\n"
		+ " - there must be no white space before a case item's colon;\n"
		+ " - there must be at least one space after the case item's colon;\n"
		+ " - the default case item must include a colon.\n\n" + "Examples:\n" + "case (a)\n" + "  0: $display(\"0\");        // allowed\n"
		+ "  1 : $display(\"1\");       // not allowed\n" + "  2:$display(\"2\");         // not allowed\n"
		+ "  default $display(\"8\");   // not allowed\n\n" + "Check supports pre-waiving.")
public class Check_R_1207 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	public Check_R_1207(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A null list from the project model means there is nothing to check, so the method
		// returns without any hits.
		List<RfActionBlock> allActionBlocks = project.getRfProject().getAllActionBlocks();
		if (allActionBlocks == null) {
			return;
		}
		for (RfActionBlock actionBlock : allActionBlocks) {
			if (actionBlock.isCase()) {
				// Waiving is decided by the file of the case block, and it is checked before the
				// timeout check and before any member is read.
				if (isFileWaived(actionBlock.getFile())){
					continue;
				}
				checkTimeout();
				Collection<RfNamedElement> members = actionBlock.getMembers();
				if (members == null || members.isEmpty()) {
					continue;
				}
				for (RfNamedElement member : members) {
					// Only members that are action blocks flagged as case items are inspected;
					// other members of the case block are ignored.
					if (member instanceof RfActionBlock) {
						RfActionBlock caseItem = (RfActionBlock) member;
						if (caseItem.isCaseItem()) {
							// The visitor's getType names RfHidOperator, and the cast in visit
							// relies on only objects of that type being passed in.
							caseItem.visitHidObject(null, new IHidVisitor() {
								@Override
								public boolean visit(IHidObject object) {
									return checkOperator((RfHidOperator) object);
								}

								@Override
								public Class<RfHidOperator> getType() {
									return RfHidOperator.class;
								}

								public boolean checkOperator(RfHidOperator operator) {
									if (operator.getReparseInfo() != null) {
										// Skip operators within reparse areas
										return true;
									}

									// Of all the operators inside a case item, only the one that
									// marks its condition takes part in the formatting test.
									if (!operator.isCaseItemCondition()) {
										/*
										 * If it's not the operator corresponding to the case item condition, skip it.
										 */
										return true;
									}

									// The whitespace parser returns the literal token that covers
									// the operator's offset in the case item's own file. The
									// token's text and its counts of leading and trailing spaces
									// drive the decision below.
									LiteralToken token = getWhitespaceParser().getTokenContaining(operator.getOffset(),
											caseItem.getFile().getParserPath());
									// With no token at that offset the text cannot be judged, so
									// the item passes without a hit.
									if (token == null) {
										return true;
									}

									// The token must be exactly "<expression>:" and be followed or preceded by spaces
									String caseItemRaw = caseItem.getExpression() + ":";
									// For expression 0 the expected text is "0:". A token "0:"
									// with a trailing space passes. A token "0:" with zero leading
									// and zero trailing spaces, or a token with any other text,
									// falls through to the hit.
									if (token.getValue().equals(caseItemRaw)
											&& (token.getLeadingSpaces() > 0 || token.getTrailingSpaces() > 0)) {
										return true;
									}
									// The message quotes the case item's expression, and the hit
									// is attached to the case item element rather than to the
									// operator.
									addHit(caseItem, "Wrong formatting for case item '" + caseItem.getExpression() + "'!");
									// The same value is returned whether or not a hit was added,
									// so reporting does not change how the visit proceeds.
									return true;
								}

							});
						}
					}
				}
			}
		}
	}

	// A null file returns false, so an element without a file is still checked. Otherwise the
	// project waivers decide by the file's parser path, with this check as the rule.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null){
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
