/*
 * Flags SystemVerilog package imports that are not explicit, such as wildcard imports. It does
 * this by supplying the two hooks its package-import base class declares: one decides whether an
 * import is acceptable, and the other words the report.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;

@CheckVersion("15.1.9")
@CheckID("SVTB.21.5")
@CheckName("SVTB.21.5")
@CheckLabel(labels = {RuleLabel.PACKAGE, RuleLabel.IMPORT})
@CheckTitle("Do not use wildcard imports")
@CheckDescription("Wildcard imports pollute the namespace and should be avoided. See https://www.youtube.com/watch?v=cj5xeaopTQQ .\n\n"
		+ "Example:\n"
		+ "   import my_pkg::*; // Not allowed\n"
		+ "   import uvm_pkg::*; // Allowed by default\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_21_5 extends AbstractPackageImportCheck {

	public Check_SVTB_21_5(OVMProject project, OVMComplianceCategory ovmcc) {
		super(project, ovmcc);
	}

	@Override
	protected boolean isAllowedImport(ImportInfo im) {
		// Only explicit imports of a single name pass, so every other ImportInfo kind, such as a
		// package-wide wildcard import, counts as disallowed.
		return im instanceof ExplicitImportInfo;
	}

	@Override
	protected String describeImport(ImportInfo im) {
		// The message is built from the imported package name, so an import of my_pkg yields "Not
		// allowed wildcard import 'my_pkg::*'!".
		return "Not allowed wildcard import '" + im.getPackageName() + "::*'!";
	}
}
