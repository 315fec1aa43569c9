/*
 * Reports plain assignments whose right side is a unary "+" or "-" written right against the "=",
 * as in "a =+ 1". runCheck stops when there is no RfProject, and otherwise visits operators with
 * LocalHidOperatorVisitor, whose path comes from setParserPath. checkOperator narrows each
 * operator to a visible, non-declaration plain assignment with one right value that is a "+" or
 * "-" operator. It then compares the source offsets of the assignment and the sub-operator to
 * decide whether they are adjacent.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.51")
@CheckID("R.1050")
@CheckName("R.1050")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use '=+' or '=-' instead of '+=' or '-='")
@CheckDescription(""
		+ "Using '=+' or '=-' where the reversed was meant will produce unexpected results.\n"
		+ "This check flags all usages of '=+'/'=-'. It flags the cases when '=+' or '=-' are used without any spacing between the two operators.\n\n"
		+ "Examples:\n"
		+ "int a = 0;\n"
		+ "a += 1  // allowed\n"
		+ "a = -1  // allowed\n"
		+ "a = - 1 // allowed\n"
		+ "a =+ 1  // not allowed\n"
		+ "a =- 1  // not allowed\n" 
		+ "\n" 
		+ "Check supports pre-waiving.")
public class Check_R_1050 extends OVMComplianceCheck {

	public Check_R_1050(OVMProject pc, OVMComplianceCategory category) {
		super(pc, category);
	}

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();

		if (project == null) {
			return;
		}

		project.visitHidObject(null, new LocalHidOperatorVisitor());
	}

	public class LocalHidOperatorVisitor implements IHidVisitor {

		ParserPath path;

		@Override
		public boolean visit(IHidObject object) {
			// The cast assumes that every visited object is an RfHidOperator, the type returned by
			// getType.
			return checkOperator((RfHidOperator) object);
		}

		public boolean checkOperator(RfHidOperator operator) {
			if (isWaived(path)) {
				return true;
			}

			// Here checkTimeout runs right after the waiver test, before any filtering.
			checkTimeout();

			if (operator.getOperatorText() == null)
				return true;

			if (operator.isHidden())  
				return true;

			if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) 
				return true;

//			check if it is an assign operator
			if (!operator.isPlainAssignment()) 
				return true;

//			ignore declaration assigns, like: int a = -10;
			if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN))
				return true;

			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues == null)
				return true;

			// Only one right value is considered. Its absence, or more than one, means there is no
			// single "+x" or "-x" to inspect.
			if (rhValues.size() != 1)
				return true;

			final IHidObject ho = rhValues.get(0);
			if (!(ho instanceof RfHidOperator))
				return true;

			final RfHidOperator subOperator = (RfHidOperator) ho;
			// The right side must be a plus or minus operator. "a = b" and "a = ~1" stop here.
			if (!subOperator.isPlus() && !subOperator.isMinus())
				return true;

			// Sub-operators that carry reparse info are skipped, so the offset comparison below
			// only uses sub-operators without it.
			if (subOperator.getReparseInfo() != null)
				return true;

			// The offsets come from each occurrence. A gap larger than one is read as separation,
			// for example offsets 10 and 12 for "a = - 1". A gap of 1 or less, such as 10 and 11
			// for "a =- 1", goes on to be reported.
			final int subOpStartOffset = subOperator.getOccurrence().getOffset();
			final int opStartOffset = operator.getOccurrence().getOffset();

			if (subOpStartOffset - opStartOffset > 1)
				return true;

			// When both occurrences start at the same offset, a virtual-offset gap above 1 inside
			// equal reparse info still counts as separation. Any other equal-offset case is
			// reported.
			if (subOpStartOffset == opStartOffset) {
//				same start offset: compare the virtual offsets within the same reparse info
				if (operator.getReparseInfo() != null && operator.getReparseInfo().equals(subOperator.getReparseInfo())
						&& subOperator.getVirtualOffset() - operator.getVirtualOffset() > 1) {
					return true;
				}
			}

			// The message rebuilds the pair from the sub-operator's text, for example "Operators
			// '=-' used in expression ...".
			addHit(path, operator.getOccurrence(), "Operators '=" + subOperator.getOperatorText()
					+ "' used in expression '" + HidUtils.toNiceString(operator) + "'!");

			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.path = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
	}

	// Waiver lookup for the current path. It is protected here, while the other checks declare it
	// public.
	protected boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
