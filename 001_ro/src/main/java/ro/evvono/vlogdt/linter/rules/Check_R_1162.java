/*
 * Walks every hid operator of the project and, for each conditional ternary, reports every
 * assignment found among the operators flattened out of it. Only RfHidOperator instances are
 * considered, both as the ternary and among its children. The anonymous visitor returns true in
 * every branch, so the traversal continues through all operators whether or not hits were added.
 * The waiver test uses the visitor's parserPath, which covers the ternary and every hit it
 * produces.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.25")
@CheckID("R.1162")
@CheckName("R.1162")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ASSIGNMENT, RuleLabel.CONDITIONAL, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use assignments as operands of ternary conditional operator")
@CheckDescription("This rule flags the usage of assignments as operands for ternary operators, as they always return 'true'.\n" + 
"\n" + 
"Example:\n" + 
"\n" + 
"int a,b;\n" + 
"b = (a==3) ? 1 : 2 ; // allowed\n" + 
"b = (a=3) ? 1 : 2 ; // not allowed\n" + 
"b = a ? (a=3) : 2 ; // not allowed\n" + 
"\n" + 
"Check supports pre-waiving.") 
public class Check_R_1162 extends OVMComplianceCheck {

	public Check_R_1162(OVMProject m_ovmProject, OVMComplianceCategory category) {
		super(m_ovmProject, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator hidOperator) {
				if (!(hidOperator instanceof RfHidOperator))
					return true;

				checkTimeout();

				if (!hidOperator.isConditionalTernary()) {
					return true;
				}
				
				// The waiver is tested only after the ternary test, so non-ternary operators never
				// reach the waiver lookup.
				if (isWaived(parserPath)) {
					return true;
				}

				// Every flattened operator that is an assignment gets its own hit at that
				// operator's occurrence, so a ternary with two assignment operands yields two
				// hits.
				for (IHidOperator child : HidUtils.flattenToOperators(hidOperator)) {
					if (!(child instanceof RfHidOperator))
						continue;
					
					// Comparisons such as a==3 are not assignments and pass, while a=3 in the
					// condition or in a branch is reported.
					if (child.isAssignment()) {
						addHit(parserPath, ((RfHidOperator) child).getOccurrence(),
								"Assignment '" + HidUtils.toNiceString(child) + "' is used as operand for ternary operator!");
					}
				}

				return true;
			}
		});
	}

	private boolean isWaived(ParserPath sourcePath) {
		return project.getProjectWaivers().isPathWaived(sourcePath, this);
	}

}
