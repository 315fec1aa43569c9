/*
 * Reports fields of monitor classes whose resolved type is a component, or a port that is not an
 * analysis port. runCheck looks up four library base classes, each named
 * "<prefix>_pkg::<prefix>_<kind>" with the prefix taken from the project's library kind. It then
 * takes every subclass of the monitor base and skips classes whose file is waived through
 * isIgnoredFile. Each local field is resolved to its type and tested against the base classes,
 * giving at most two hits per field.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.2.23")
@CheckID("R.1255")
@CheckName("R.1255")
@CheckLabel(labels = {RuleLabel.MONITOR, RuleLabel.COMPONENT, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("A monitor shall never rely on information collected from other components")
@CheckDescription("If a monitor relies on information from other components, it's reusability decreases. Also if the "
			+ "components have an incorrect behavior, that may propagate into malfunctioning of the monitors.\n"
			+ "This rule enforces that no component fields, nor any ports/exports or implementations should be found in a "
			+ "monitor. The only exception to this rule being the xvm analysis ports.\n\n"
			+ "Examples:\n\n" + 
			 "class my_monitor extends xvm_monitor;\n" +
			 "\txvm_get_port#() pt\t\t\t\t\t\t\t// not allowed\n" +
			 "\txvm_analysis_port#() analysis_pt;\t\t\t// allowed\n" +
			 "\txvm_master_export exp;\t\t\t\t\t\t// not allowed\n" +
			 "\txvm_slave_imp impl;\t\t\t\t\t\t\t// not allowed\n" +
			 "\tmy_scoreboard scb;\t\t\t\t\t\t\t// not allowed\n" + 
			 "endclass\n\n"+
			 "Check supports pre-waiving.")
public class Check_R_1255 extends OVMComplianceCheck {

	public Check_R_1255(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		RfClass ovmMonitor = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
						+ OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_monitor"), true);

		RfClass ovmComponent = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
						+ OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_component"), true);

		RfClass ovmPort = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
						+ OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_port_base"), true);

		RfClass  ovmAnalysisPort = project.getRfProject().getClass(
				OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
						+ OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_analysis_port"), true);
		// Only the monitor and component lookups end the check early; without them there are no
		// classes to scan or nothing to compare the first test against, so no hits are reported.
		if (ovmMonitor == null || ovmComponent == null)
			return;

		Set<RfClass> specializations = project.getAllXVMSubClasses(ovmMonitor);
		if (specializations.isEmpty())
			return;

		// Each subclass is handled on its own, and checkTimeout runs once per class before any of
		// its fields are examined.
		for (RfClass s : specializations) {
			checkTimeout();
			if (isIgnoredFile(s.getFile()))
				continue;

			List<RfField> fields = s.getLocalFields();
			if (fields == null || fields.isEmpty())
				continue;

			for (RfField f : fields) {

				// The field is cast to RfAssociatedType to resolve its declared type; types that
				// do not resolve to a class, such as built-in types, are skipped.
				IRfNamedElement fieldType = LintUtils.resolveAssociatedElement((RfAssociatedType)f);
				if (!(fieldType instanceof RfClass))
					continue;

				// The component test and the port test below are independent, so a type matching
				// both produces two separate hits on the same field.
				if (LintUtils.inheritsFromOrSame((RfClass) fieldType, ovmComponent)) {
					addHit(f,
							"Component '" + f.getName() + "' declared inside monitor class '" + ((RfNamedElement) s).getName() + "'!");
				}
				// analysis ports are the only ports allowed in a monitor
				if (LintUtils.inheritsFromOrSame((RfClass) fieldType, ovmPort) && !LintUtils.inheritsFromOrSame((RfClass) fieldType, ovmAnalysisPort)) {
					addHit(f,
							"Port '" + f.getName() + "' declared inside monitor class '" + ((RfNamedElement) s).getName() + "'!");
				}
			}

		}

	}

	// A class with no file is treated as not waived, so it is still checked.
	private boolean isIgnoredFile(RfFileDef fileDef) {
		if (fileDef == null)
			return false;

		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

}
