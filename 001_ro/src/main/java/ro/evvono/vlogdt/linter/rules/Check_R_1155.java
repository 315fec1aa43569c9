/*
 * Reports every declared struct in the project whose file is not waived, pushing code toward
 * classes. runCheck narrows the combined struct, union and enum collection down to structs. It
 * skips types with no declaration or a waived path and issues one hit per remaining struct, naming
 * it by its alias.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;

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
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("22.1.22")
@CheckID("R.1155")
@CheckName("R.1155")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.STRUCT})
@CheckTitle("Do not declare structs")
@CheckDescription("This check verifies there are no structs declared in the project.\n"
		+ "It is encouraged the usage of classes instead of structs.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1155 extends OVMComplianceCheck {
	
	public Check_R_1155(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		// Unions and enums come from the same collection and are dropped by the isStruct test
		// below.
		Collection<RfStruct> allTypes = project.getRfProject().getAllStructsUnionsEnums();
		
		/* Verify each type from the list */
		for(RfStruct type:allTypes) {
			
			/* Check if current type is a struct */
			if(!type.isStruct())
				continue;
			
			/* Ignore waived types */
			if(type.getDeclaration() == null)
				continue;
			if(project.getProjectWaivers().isPathWaived(type.getDeclaration().getParserPath(), this))
				continue;
			
			/* Update the counter for per-file number of performed checks */
			checkTimeout();
			
			/* Report the struct declaration */
			String typeName = type.getAliasName();
			// A null alias name still yields a hit, only with the anonymous wording, so no
			// unwaived struct escapes the report.
			if(typeName != null)
				addHit(type, "Illegal '" + typeName + "' struct declaration!");
			else
				addHit(type, "Illegal anonymous struct declaration!");
			
		}
		
	}

}
