/*
 * Flags assignment operators whose kind does not match the nearest enclosing always_ff or
 * always_comb block: blocking assignments inside always_ff and non-blocking assignments inside
 * always_comb. runCheck builds an anonymous operator visitor and hands it to the project's HID
 * traversal. Each operator it is given is filtered, in order, by waiver, by assignment kind, by
 * enclosing block and by target shape before a hit is added. isWaived treats a missing path as
 * waived, so no hit is ever recorded without a file.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;

/**
 * Rule: SVTB.9.12 All assignments in always_ff blocks are non-blocking and all
 * assignments in always_comb blocks are blocking.
 */
@CheckVersion("20.1.40")
@CheckID("SVTB.9.12")
@CheckName("SVTB.9.12")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.ALWAYS })
@CheckTitle("All assignments in always_ff blocks are non-blocking and all assignments in always_comb blocks are blocking")
@CheckDescription("This rule checks that all assignments in always_ff blocks are \"<=\" and all assignments in always_comb blocks are \"=\".\n\n"
		+ "Examples:\n\n" + "module example;\n\t" + "integer a;\n\n\t" + "always_ff begin\n\t\t"
		+ "a = a + 1; // not allowed\n\t\t" + "a <= a - 1; // allowed\n\t" + "end\n\n\t" + "always_comb begin\n\t\t"
		+ "a = a + 2; // allowed\n\t\t" + "a <= a - 2; // not allowed\n\t" + "end\n" + "endmodule\n\n"
		+ "Check supports pre-waiving.")

public class Check_SVTB_9_12 extends OVMComplianceCheck {

	public Check_SVTB_9_12(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Every exit of visit returns true, whether the operator is skipped, accepted or flagged.
		HidOperatorVisitor hidOperatorVisitor = new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {
				// skip if the rule is waived
				if (isWaived(parserPath)) {
					return true;
				}

				// Both qualifiers are read up front. An operator with neither, such as an
				// addition, is dropped on the next line.
				boolean isNonBlockingAssign = operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);
				boolean isBlockingAssign = operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN);
				if (!isBlockingAssign && !isNonBlockingAssign) {
					return true;
				}

				// The timeout check runs only after the cheap filters, so only assignment
				// operators pay for it.
				checkTimeout();

				// The for-loop flag is taken from the innermost action block only. A for loop
				// nested deeper inside another block does not set it.
				RfNamedElement containerElement = scope.getEnclosingScope(RfActionBlock.class);
				boolean isInForLoop = false;
				if (containerElement instanceof RfActionBlock) {
					RfActionBlock actionBlock = (RfActionBlock) containerElement;
					if (actionBlock.isFor()) {
						isInForLoop = true;
					}
				}
				// walk up to the enclosing always_ff / always_comb block
				while (containerElement != null && (!(containerElement instanceof RfActionBlock)
						|| !((RfActionBlock) containerElement)
								.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF)
								&& !((RfActionBlock) containerElement)
										.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB)))
					containerElement = containerElement.getEnclosingScope();
				// The walk above stops at the first block that is always_ff or always_comb. So an
				// assignment in a for loop inside an always_comb is judged by that always_comb. If
				// no such block is found, the walk ends at null and the operator is skipped; this
				// covers initial or plain always blocks.
				if (!(containerElement instanceof RfActionBlock)) {
					return true;
				}

				// An access target is replaced by its parent HID, so the name tested and reported
				// comes from that parent.
				IHidObject targetExpression = operator.getLHValue();
				if (targetExpression instanceof RfHidAccess) {
					targetExpression = ((RfHidAccess) targetExpression).getParentHid();
				}
				// Any target that is not an RfHid after this step produces no hit.
				if (!(targetExpression instanceof RfHid)) {
					return true;
				}
				// The IF_CASE_LOOP_EXPR_QUALIFIER exemption applies only when the innermost block
				// is a for loop. The same target elsewhere is still checked.
				if (isInForLoop && ((RfHid) targetExpression).hasQualifier(RfHidExpressionBuilder.IF_CASE_LOOP_EXPR_QUALIFIER))
					return true; 
					

				// always_ff is tested first, so a block carrying both qualifiers is judged as
				// always_ff. Example: "a = a + 1;" in always_ff has the blocking qualifier and
				// yields "Blocking assignment of 'a' in always_ff block!" on the operator's line.
				if (((RfActionBlock) containerElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF)) {
					if (isBlockingAssign)
						addHit(parserPath, operator.getOccurrence().getLine(),
								"Blocking assignment of '" + ((RfHid) targetExpression).getName() + "' in always_ff block!",
								null);
				} else if (((RfActionBlock) containerElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB)) {
					// Mirror case: "a <= a - 2;" in always_comb yields "Non-blocking assignment of
					// 'a' in always_comb block!".
					if (isNonBlockingAssign)
						addHit(parserPath, operator.getOccurrence().getLine(), "Non-blocking assignment of '"
								+ ((RfHid) targetExpression).getName() + "' in always_comb block!", null);
				}

				return true;
			}
		};
		// The whole project is traversed in one pass, and waiving is decided per operator inside
		// visit rather than per file here.
		project.getRfProject().visitHidObject(null, hidOperatorVisitor);
	}

	/**
	 * @param parserPath path of the file to check
	 * @return true if the path is null or the file at the given path is waived
	 *         for this check
	 */
	public boolean isWaived(ParserPath parserPath) {
		// A null path counts as waived, so operators without a path are never reported.
		if (parserPath == null)
			return true;
		// Waivers are looked up against this check instance, so a waiver for another check does
		// not apply.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
