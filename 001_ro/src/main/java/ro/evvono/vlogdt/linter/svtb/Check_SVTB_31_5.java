/*
 * Walks every reflection element in the project and flags if-blocks, asserts and expects whose
 * condition is a plain integer literal. An anonymous visitor picks out these elements, skips those
 * in excluded or waived files, and passes the condition's text to checkConstantCondition. That
 * method parses the literal and adds a hit saying whether the condition is always false or always
 * true.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * SVTB.31.5<br>
 * <font color="#5C6D60"> Pre-waivable </font><br>
 * Do not use IF and ASSERT blocks that always evaluate to true or false.
 * 
 *
 */
@CheckVersion("20.1.42")
@CheckID("SVTB.31.5")
@CheckName("SVTB.31.5")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.CONDITIONAL })
@CheckTitle("Do not use useless if/assert blocks")
@CheckDescription("If and assert blocks should not have conditions that always yield true or false.\n\n" + //$NON-NLS-1$
		"Examples:\n" + //$NON-NLS-1$
		"if (1) // NOT ALLOWED\n" + //$NON-NLS-1$
		"assert (0) // NOT ALLOWED\n" + //$NON-NLS-1$
		"assert (var) // ALLOWED\n\n" + //$NON-NLS-1$
		"Check supports pre-waiving.") //$NON-NLS-1$
public class Check_SVTB_31_5 extends OVMComplianceCheck {

	public Check_SVTB_31_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Every branch of visit returns true, so the walk always goes on into child elements,
		// whether or not a hit was added.
		IRfNamedElementVisitor checkIfAndAsserts = new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement element) {


				// Any other kind of element is passed over, but its children are still visited.
				if (!(element instanceof RfActionBlock) && !(element instanceof RfAssertExpect)) {
					return true;
				}
				
				// Excluded files are tested before checkTimeout, so waived elements cost no
				// timeout check.
				if(isExcludedFile(element)) {
					return true;
				}

				checkTimeout();

				if (element instanceof RfActionBlock) {
					RfActionBlock block = (RfActionBlock) element;

					// An action block counts only when it carries the IF qualifier; other block
					// kinds are ignored.
					if (!block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.IF)) {
						return true;
					}

					IHidObject condBlockExpr = block.getConditionalBlockExpression();
					if (condBlockExpr == null) {
						return true;
					}

					// The test works on the condition's text, so only a condition written as a
					// literal such as "1" can be flagged; an expression like "1 + 0" is not.
					checkConstantCondition(element, condBlockExpr.toString(), "if");

				} else {

					RfAssertExpect assertE = (RfAssertExpect) element;

					IHidObject expr = assertE.getExpression();

					if (expr == null) {
						return true;
					}

					// The hit label comes from the element's kind, so the message names assert or
					// expect as it applies.
					checkConstantCondition(element, expr.toString(), LintUtils.describeElementKind(element));

				}

				return true;
			}

		};

		project.getRfProject().accept(checkIfAndAsserts);
	}

	/**
	 * Creates the hit(s) if it applies
	 * 
	 * @param rfElement
	 *            The reflection element to attach the hit
	 * @param conditionString
	 *            The condition expression
	 * @param hitType
	 *            if/assert
	 */
	private void checkConstantCondition(RfNamedElement rfElement, String conditionString, String hitType) {

		// Text that is not an integer literal, such as "var", ends the check here without parsing.
		if(!LintUtils.isIntegerLiteral(conditionString)) {
			return;
		}
		
		Number number = DVTStringUtil.parseNumber(conditionString, null, false);
		if (number != null) {
			// For example, "0" gives 0 and an always-false hit, "1" gives 1 and an always-true
			// hit; a value below zero adds no hit.
			if (number.longValue() == 0) {
				addHit(rfElement, "Useless " + hitType + " block. Condition is always false!");
			} else if (number.longValue() > 0) {
				addHit(rfElement, "Useless " + hitType + " block. Condition is always true!");
			}
		}

	}
	
	// An element with no file or no parser path is treated as excluded, the same as one whose path
	// is waived.
	public boolean isExcludedFile(RfNamedElement element) {
		if(element.getFile() == null) {
			return true;
		}
		ParserPath pp = element.getFile().getParserPath();
		if(pp == null) {
			return true;
		}
		if (project.getProjectWaivers().isPathWaived(pp, this)) {
			return true;
		}
		return false;
	}
}
