/*
 * Flags break and continue statements whose resolved type the semantic model marks as illegal, and
 * reports them as jumps outside a loop. A HidOperatorVisitor walks the project's hid operators.
 * Operators in waived paths are skipped first, then only break and continue operators are
 * examined. Whether a loop encloses the jump is decided by SDataUtils.isIllegalDataType on the
 * operator's resolved type; this code does not search for an enclosing loop itself.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("SVTB.11.2.8.1")
@CheckName("SVTB.11.2.8.1")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP })
@CheckTitle("Not Allowed: Jump Statements Outside of a Loop")
@CheckDescription("Jump statements must be in a loop. An always block is not a loop. This is not allowed:\n"
		+ "always begin\n"
		+ "   if (foo == 5) begin\n"
		+ "     break;\n"
		+ "   end\n"
		+ "end\n"
		+ "\n"
		+ "Check supports pre-waiving.")

public class Check_SVTB_11_2_8_1 extends OVMComplianceCheck {

	public Check_SVTB_11_2_8_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator hidOperator) {
				if (!(hidOperator instanceof RfHidOperator)) {
					return true;
				}

				// Waiving is decided per parserPath, the same path that is later passed to addHit
				// together with the operator's occurrence.
				if (isPathWaived(parserPath)) {
					return true;
				}

				RfHidOperator hidOperatorCasted = (RfHidOperator) hidOperator;

				if (!hidOperatorCasted.isBreakStatement() && !hidOperatorCasted.isContinueStatement()) {
					return true;
				}
				
				// Reached only for break and continue operators, so the time limit is checked once
				// per jump statement rather than once per operator.
				checkTimeout();

				if (SDataUtils.isIllegalDataType(hidOperatorCasted.getOperatorResolvedType())) {
					addHit(parserPath, hidOperatorCasted.getOccurrence(),
							"Jump statements outside of a loop found");
				}

				// Returning true on every path keeps the traversal going after a hit.
				return true;
			}
		});
	}

	private boolean isPathWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
