/*
 * Requires every class declared directly in a package to start with a prefix derived from that
 * package's name. For each package, a trailing _pkg is dropped from the name and an underscore is
 * added when mandatoryUnderscore is set. Each local class whose name does not start with the
 * result is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion("3.4")
@CheckID("SVTB.27.12")
@CheckName("SVTB.27.12")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.CLASS })
@CheckTitle("Class names that share common functionality should share a common prefix")
@CheckDescription("This creates a pseudo-namespace and reduces the chance of a naming collision.\n" + //
		"Classes in the same package must have a prefix matching the package name.\n" + //
		"\n" + //
		"Example:\n" + //
		"package foobus_pkg;\n" + //
		"class foobus_trans...\n" + //
		"class foobus_xactor...\n" + //
		"\n" + //
		"Implementation Notes:\n" + //
		"Prefix is package name less the _pkg suffix, if any.")
public class Check_SVTB_27_12 extends OVMComplianceCheck {

	@CheckParameter(description = "Boolean, if underscore is mandatory.", name = "mandatoryUnderscore", defaultValue = "true", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean mandatoryUnderscore;

	public Check_SVTB_27_12(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfPackage p : this.project.getAllPackages()) {
			checkTimeout();

			// Example: foobus_pkg gives prefix foobus, or foobus_ with the underscore on; a name
			// without the suffix, such as core, is kept whole as core or core_.
			int prefixlength = p.getName().length();
			if (p.getName().endsWith("_pkg")) {
				prefixlength = p.getName().length() - "_pkg".length();
			}
			String prefix = p.getName().substring(0, prefixlength);

			// With the underscore off, foobusTrans passes under package foobus_pkg; with it on,
			// only names starting with foobus_ pass. A package named just _pkg yields an empty
			// prefix, which every class name starts with unless the underscore is added.
			if (mandatoryUnderscore) {
				prefix = prefix + "_";
			}

			// Only classes declared directly in the package are taken, and a null collection means
			// the package contributes no hits.
			Collection<RfClass> classes = p.getLocalMembers(RfClass.class);
			if (classes != null) {
				for (RfClass c : classes) {
					if (!c.getName().startsWith(prefix)) {
						addHit(c,
								"Class '" + c.getName() //
										+ "' doesn't have the package prefix '" + prefix + "'!");
					}
				}
			}
		}
	}

}
