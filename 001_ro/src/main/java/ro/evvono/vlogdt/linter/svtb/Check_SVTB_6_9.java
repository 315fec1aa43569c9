/*
 * Collects every struct, union and enum the project reports and records a hit on each whose alias
 * name is null. runCheck fetches the list, and checkAnonymousTypes iterates it with a single
 * timeout check before the loop.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("16.1.29")
@CheckID("SVTB.6.9")
@CheckName("SVTB.6.9")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE})
@CheckTitle("Do not use anonymous types")
@CheckDescription(
		"Do not use anonymous types.\n" +
				"\n" +
				"Not Allowed:\n" +
				"  enum {INIT, START, DONE}  state;\n" +
				"\n" +
				"Allowed:\n" +
				"  typedef enum  {INIT, START, DONE} state_e;\n" +
				"  state_e  state;"
)
public class Check_SVTB_6_9 extends OVMComplianceCheck {

	public Check_SVTB_6_9(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	public void runCheck() {

		List<RfStruct> allStructs = project.getRfProject().getAllStructsUnionsEnums();
		
		checkAnonymousTypes(allStructs);

	}

	private void checkAnonymousTypes(List<RfStruct> allStructs) {
		
		// The timeout is checked once before the loop rather than once per element.
		checkTimeout();

		if(allStructs == null || allStructs.isEmpty()) 
		{
			return;
		}
		
		for(RfStruct rfStruct: allStructs) {
			
			// Any non-null alias name exempts the element; only a null alias name is reported.
			if(rfStruct.getAliasName() != null) 
			{
				continue;
			}
			// The kind text comes from LintUtils, so one message format serves structs, unions and
			// enums.
			addHit(rfStruct, "Anonymous "+LintUtils.describeElementKind(rfStruct)+" used!");
		}
	}	
}
