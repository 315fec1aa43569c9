/*
 * Applies the super-call rule inherited from Check_R_1204 to the pre_body and post_body methods of
 * sequence classes, by giving that base the two method names and the sequence class full name for
 * the project's library.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.rules.Check_R_1204;

@CheckVersion("3.1")
@CheckID("XVM8")
@CheckName("XVM8")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Mandatory pre_body(), post_body() super calls")
@CheckDescription("If the methods pre_body() and post_body() are implemented on a sequence, they must include " +
		"respectively the super.pre_body() and super.post_body()." +
		"\n" +
		"\nException: Virtual sequences are not checked." +
		"\n" +
		"\nCheck supports pre-waiving.")
public class CheckOVM8 extends Check_R_1204 {

	public CheckOVM8(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Replaces the inherited method name set; the sequence class name below is set only for
		// library kinds 1 and 2, and for any other kind the value left by the base constructor
		// stays.
		this.phaseMethodNames = new HashSet<>(Arrays.asList("pre_body", "post_body"));

		// 1 = OVM, 2 = UVM
		if (project.getLibraryKind() == 1)
			this.componentClassName = "ovm_pkg::ovm_sequence";
		else if (project.getLibraryKind() == 2)
			this.componentClassName = "uvm_pkg::uvm_sequence";
	}
}
