/*
 * Reports every enum whose base type is not a 4-state type. runCheck walks all named elements of
 * the project model with an anonymous visitor, passes over non-enum elements and enums in waived
 * files, tests each remaining enum's base type with LintUtils.isFourStateType, and reports a
 * failing enum by its alias when it has one.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion (value = "23.1.12")

@CheckID (value = "R.1220")
@CheckName (value = "R.1220")
@CheckLabel (labels = {RuleLabel.DESIGN, RuleLabel._4_STATE, RuleLabel.ENUM})

@CheckTitle (value = "Use 4-state types for synthesizable enum types")

@CheckDescription (value =
		"This rule checks that all enums are defined with a 4-state type.\n"
				+"The 4-state types are: logic, integer, reg and time.\n\n"
				+"Examples:\n"
				+"\n"
				+"enum integer { // allowed\n"
				+"  IDLE,\n"
				+"  RUNNING\n"
				+"} enum1;\n"
				+"\n"
				+"enum int {     // not allowed\n"
				+"  IDLE,\n"
				+"  RUNNING\n"
				+"} enum2;\n"
				+"\n"
				+"Check supports pre-waiving.")
public class Check_R_1220 extends OVMComplianceCheck {
	
	public Check_R_1220 (OVMProject project, OVMComplianceCategory category) {
		super (project, category);
	}

	@Override
	public void runCheck() {
		IRfNamedElementVisitor namedElementVisitor = new IRfNamedElementVisitor() {
			public boolean visit(RfNamedElement element) {
				// The visitor returns true in every case, including after a hit, so this check
				// never cuts the walk short.
				if (!(element instanceof RfStruct)) {
					return true;
				}
				
				RfStruct rfStruct = (RfStruct) element;
				
				if (!rfStruct.isEnum()) {
					return true;
				}
				
				// The timeout is checked only for enums, after the type filters above.
				checkTimeout();
				
				RfFileDef file = element.getFile();
				if (isExcludedFile(file)) {
					return true;
				}
				
				
				IRfNamedElement dataType = rfStruct.getEnumBaseType();
				if (LintUtils.isFourStateType(dataType, true)){
					return true;
				}
				
				String name;
				// The alias is quoted and followed by a space, so alias state_t gives "Enum
				// 'state_t' is not defined..."; without an alias the message reads "Enum is not
				// defined...".
				if (rfStruct.getAliasName() != null) {
					name = "'" + rfStruct.getAliasName() + "' ";
				} else {
					name = "";
				}
				
				addHit(element, "Enum " + name + "is not defined with a 4-state type!");

				return true;
			}
		};
		
		project.getRfProject().accept(namedElementVisitor);
	}
	
	// A null file gives no path to test against waivers, so the enum is still checked.
	protected boolean isExcludedFile (RfFileDef rfFileDef) {
		if (rfFileDef == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
