/*
 * Reports '|' and '||' operators that sit inside the explicit sensitivity list of an always block.
 * runCheck picks the always blocks that are not waived and not always_comb, always_latch or @*,
 * and runs a LocalHidOperatorVisitor over each one. The visitor acts only on event-control 'or'
 * operators. It uses the whitespace parser's tokens to make sure the operator lies in code before
 * any 'begin' of that block. It then reports every bitwise or logical OR found among the
 * operator's flattened operands.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * R.1383 - Do not use '|' or '||' instead of 'or' in sensitivity list
 * 
 */
@CheckVersion("25.1.7")
@CheckID("R.1383")
@CheckName("R.1383")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ALWAYS, RuleLabel.EVENT_CONTROL })
@CheckTitle("Do not use '|' or '||' instead of 'or' in sensitivity list")
@CheckDescription(
		"This check flags usages of '|' or '||' in sensitivity lists. These operators can be confused with 'or', but produce different results, which may not be the user intent.\n"
		+ "If usages of '|' or '||' are intended, their result should be assigned to a variable that is used in the sensitivity list. Sensitivity lists should only use 'or'.\n\n"
		+ "Examples:\n\n" + "always @(clk1 | clk2)\t\t\t// not allowed\n"
		+ "always @(clk1 || clk2)\t\t// not allowed\n" + "always @(clk1 or clk2)\t\t// allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1383 extends OVMComplianceCheck implements IWhitespaceParserCheck {
	
	// In MessageFormat a doubled single quote gives one literal quote, so a '|' operand renders as
	// Sensitivity list uses '|'!; a single quote would start a quoted section and leave {0}
	// unreplaced.
	private static final String MESSAGE_PATTERN = "Sensitivity list uses ''{0}''!";
	
	public Check_R_1383(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		List<RfActionBlock> allAlways = project.getRfProject().getAllActionBlocks().stream().filter(RfActionBlock::isAlways).collect(Collectors.toList());
		if(allAlways == null || allAlways.isEmpty()) {
			return;
		}
		
		for(RfActionBlock ab : allAlways) {
			RfDefElement module = ab.getDeclaration();
			
			// Blocks with no declaring element, or whose declaration path is null or waived, are
			// skipped before any token work is done.
			if(module == null || isExcludedPath(module.getParserPath())) {
				continue;
			}
			
			// always_comb, always_latch and @* blocks have implicit sensitivity lists, so there is
			// no written list that could hold '|' or '||'.
			if (ab.isAlwaysComb() || ab.isAlwaysLatch() || ab.isAllSensitivityList()) {
				continue;
			}
			
			// Called once per block, so a long run can be cut off between blocks.
			checkTimeout();
			// The block is handed to the visitor so the backward token walk has a start offset to
			// stop at.
			LocalHidOperatorVisitor visitor = new LocalHidOperatorVisitor(null, ab);
			ab.visitHidObject(null, visitor);
		}
		
	}
	
	class LocalHidOperatorVisitor extends HidOperatorVisitor {
		
		private RfActionBlock ab;
		
		public LocalHidOperatorVisitor(HidOperatorQualifier[] qualifiers, RfActionBlock ab) {
			
			super(qualifiers, false);
			this.ab = ab;
			
		}
		
		@Override
		public boolean visit(HidOperator hop) {
			// Only event-control 'or' nodes are examined; every other operator returns true, while
			// each examined one returns false on all of its paths.
			if (!hop.isEventControlOR()) {
				return true;
			}
			
			// When the operator's offset maps to no token, or to a token outside a CODE zone, the
			// operator is dropped without a hit.
			LiteralToken token = getWhitespaceParser().getTokenAt(hop.getOffset(), parserPath);
			if (token != null && token.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
				// walk back to the start of the block; event controls inside a begin-end are skipped
				while (token != null && token.getOffset() > ab.getStartOffset()) {
					if ("begin".equals(token.getText())) { //$NON-NLS-1$
						return false;
					}
					token = getWhitespaceParser().getPreviousToken(token, parserPath);
				}
			}
			else {
				return false;
			}
			
			// Flattening exposes operators nested at any depth. For example, @(a | b or c) yields
			// the inner '|', which is reported, while 'or' itself is neither bitwise nor logical
			// OR and is skipped.
			Set<IHidOperator> allOperands = HidUtils.flattenToOperators(hop);
			
			for (IHidOperator operand : allOperands) {
				if (operand instanceof RfHidOperator) {
					RfHidOperator rfHidOperator = (RfHidOperator) operand;
					if (!rfHidOperator.isBitwiseOr() && !rfHidOperator.isLogicalOr()) {
						continue;
					}
					// The hit is placed at the event-control operator, not at the operand. So @(a
					// | b or c || d) gives two hits at the same spot, one for '|' and one for
					// '||'.
					addHit(parserPath, hop.getOccurrence(), MessageFormat.format(MESSAGE_PATTERN, operand.getOperatorText()));
				}
			}
			
			return false;
		}
		
	}
	
	private boolean isExcludedPath(ParserPath parserPath) {
		// A null path counts as excluded, so blocks without a known source location are never
		// reported.
		if(parserPath == null) {
			return true;
		}
		
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
