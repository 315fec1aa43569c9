/*
 * Flags shift operators whose amount is a literal zero or at least the bit width of the shifted
 * value. runCheck walks the project's HID operators with RfHidOperatorVisitor, which takes the
 * file path and enclosing scope from the walk's setters. For each arithmetic or logical shift, the
 * visitor compares a literal right-hand amount with the width of the left-hand value. Shifts by a
 * non-literal amount, or of a value whose width cannot be found, are not reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("20.1.44")
@CheckID("SVTB.10.22")
@CheckName("SVTB.10.22")
@CheckLabel(labels = RuleLabel.OPERATOR)
@CheckTitle("Variables should not be shifted by zero or more than their number of bits-1")
@CheckDescription("Shifting a variable by zero bits has no effect on the value of the variable.\n" + //
		"Shifting a variable by more than it's number of bits will make the variable either zero or if the variable is signed it will turn all the bits into 1.\n" + //
		"Any of the efects of such shifts can be done in a much clearer way and it is not necesarry to use a number greater than the number of bits.\n" + //
		"\n" + //
		"Examples:\n" + //
		"\n" + //
		"function void foo()\n" + //
		"	bit[31:0] val1;\n" + //
		"	val1 = val1 >> 38; // not allowed\n" + //
		"	val1 = val1 >> 0; // not allowed\n" + //
		"	val1 = val1 << 5; // allowed\n" + //
		"endfunction\n" + //
		"\n" + //
		"Check supports pre-waiving.")
public class Check_SVTB_10_22 extends OVMComplianceCheck {

	private class RfHidOperatorVisitor implements IHidVisitor {

		private ParserPath parserPath;
		/**
		 * Scope used to resolve the left-hand value's type; a holder that is not an RfHidHolder
		 * leaves the previous scope in place.
		 */
		private IRfNamedElement scope;

		@Override
		public void setHolder(IHidHolder hidHolder) {
			if (hidHolder instanceof RfHidHolder) {
				this.scope = ((RfHidHolder) hidHolder).getScope();
			}
		}

		public boolean checkShiftOperator(RfHidOperator hid) {
			if (isExcluded(parserPath)) {
				return true;
			}

			checkTimeout();

			if (hid.isArithmeticShift() || hid.isLogicalShift()) {
				checkShiftAmount(hid);
			}

			return true;
		}

		private void checkShiftAmount(RfHidOperator hid) {
			// Only a plain HID on the left, such as a variable, is measured; other expressions are
			// skipped.
			if (!(hid.getLHValue() instanceof RfHid)) return;

			ListContainer<IHidObject> rhValues = hid.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) return;

			// Only the first right-hand value is read, and only when it is an implicit value.
			if (!(rhValues.get(0) instanceof RfHidImplicit)) return;

			// When parsing gives null, no hit results, although the width is still computed first.
			Number value = ((RfHidImplicit)rhValues.get(0)).parseNumberValue();
			// A width of -1 means it could not be determined, and the operator is left alone.
			int maxRange = HidUtils.nofBits(hid.getLHValue(), RfTypesResolver.forProject(scope, project.getRfProject(), 0), false);
			if(maxRange == -1) return;

			if(value != null){
				// The limit is inclusive. If bit[31:0] comes out as 32 bits wide, then >> 38 and
				// >> 32 are both reported while >> 31 is not; negative amounts draw neither hit.
				if(value.intValue() >= maxRange) {
					addHit(parserPath, hid.getOccurrence(), "Variable '"+HidUtils.toNiceString(hid.getLHValue())+"' is shifted by more than it's number of bits!");
				}

				if(value.intValue() == 0){
					addHit(parserPath, hid.getOccurrence(), "Variable '"+HidUtils.toNiceString(hid.getLHValue())+"' is shifted by zero bits!");
				}
			}
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkShiftOperator((RfHidOperator) hid);
		}
	}

	public Check_SVTB_10_22(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// A new visitor is made for each run, so its path and scope start unset every time.
		rfProject.visitHidObject(rfProject, new RfHidOperatorVisitor());
	}

	/**
	 * @return true if the specified scope is excluded. Use it to exclude whole
	 *         scopes.
	 */
	public boolean isExcluded(ParserPath parserPath) {
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
