/*
 * Reports each test class, outside waived files, whose build-phase method is missing or contains
 * no call to a set_config_* function or to the library's config_db set function. The constructor
 * fills the accepted full names by library kind, and runCheck then looks up the build-phase
 * functions by name and scans the first one's hids with LintUtils.collectHids. The scan uses
 * isSetConfigCall first and falls back to isConfigDbSetCall.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM53")
@CheckName("XVM53")
@CheckLabel(labels = { RuleLabel.CONFIG_DB, RuleLabel.BUILD_PHASE, RuleLabel.TEST, RuleLabel.VERIFICATION })
@CheckTitle("Illustrate configuration using set_config_*() and/or uvm_config_db#()::set() in case of UVM")
@CheckDescription("Inside the build phase of a test class, at least one set_config_*() or "
		+ " uvm_config_db#()::set() must be used in order to demonstrate the VC configuration capability.\n"
		+ "Note: The linter only checks the build() method of the class, it does not verify the build"
		+ " phase method in super classes.\n\n" + "Check supports pre-waiving.")
public class CheckOVM53 extends OVMComplianceCheck {

	// Full names that count as set_config calls; the set stays empty for a library kind other than
	// 1 or 2, so then nothing matches.
	private final HashSet<String> setConfigNames = new HashSet<>();

	// Left null for any library kind other than 1 or 2.
	private String configDbSetName;

	public CheckOVM53(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
		// Kind 1 selects the ovm_pkg names and kind 2 the uvm_pkg names.
		if (this.project.getLibraryKind() == 1) {
			setConfigNames.add("ovm_pkg::set_config_int");
			setConfigNames.add("ovm_pkg::set_config_string");
			setConfigNames.add("ovm_pkg::set_config_object");
			setConfigNames.add("ovm_pkg::ovm_component.set_config_int");
			setConfigNames.add("ovm_pkg::ovm_component.set_config_string");
			setConfigNames.add("ovm_pkg::ovm_component.set_config_object");
			configDbSetName = "ovm_pkg::ovm_config_db.set";
		} else if (this.project.getLibraryKind() == 2) {
			setConfigNames.add("uvm_pkg::set_config_int");
			setConfigNames.add("uvm_pkg::set_config_string");
			setConfigNames.add("uvm_pkg::set_config_object");
			setConfigNames.add("uvm_pkg::uvm_component.set_config_int");
			setConfigNames.add("uvm_pkg::uvm_component.set_config_string");
			setConfigNames.add("uvm_pkg::uvm_component.set_config_object");
			configDbSetName = "uvm_pkg::uvm_config_db.set";
		}
	}

	/** {@inheritDoc} */
	@Override
	public void runCheck() {
		if (project.testClasses.isEmpty()) {
			return;
		}
		for (final RfClass rc : project.testClasses.values()) {
			checkTimeout();
			if (!isFileExcluded(rc.getFile())) {
				// Only the first function returned is scanned below.
				final List<RfFunction> functions = rc.getFunctionsWithPrefix(
						project.getBuildPhaseMethodName(), 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				// Report only if there is no 'build' method
				if (functions == null || functions.isEmpty()) {
					addHit(rc, "No " + project.getBuildPhaseMethodName()
							+ "() method in test class '" + rc.getName() + "'");
					continue;
				}
				// collectHids yields one Boolean per hid visited, and any true value means a
				// set_config call was found; the config_db scan runs only when this one finds
				// none.
				final List<Boolean> foundSetConfigCallList = LintUtils.collectHids(functions.get(0),
						(ctx) -> isSetConfigCall(ctx.getHid()), this);
				// check for 'set_config_' call found
				if (foundSetConfigCallList.stream().anyMatch((b) -> b.equals(true))) {
					continue;
				}
				// check for 'config_db#()::set()' call found
				final List<Boolean> foundConfigDbCallList = LintUtils.collectHids(functions.get(0),
						(ctx) -> isConfigDbSetCall(ctx.getHid()), this);

				if (foundConfigDbCallList.stream().anyMatch((b) -> b.equals(true))) {
					continue;
				}

				// ovm
				if (project.getLibraryKind() == 1) {
					addHit(rc, "No set_config_*() or ovm_config_db#(*)::set() calls in the "
							+ project.getBuildPhaseMethodName() + "() method of test class '" + rc.getName() + "'");
					// uvm
				} else {
					addHit(rc, "No set_config_*() or uvm_config_db#(*)::set() calls in the "
							+ project.getBuildPhaseMethodName() + "() method of test class '" + rc.getName() + "'");
				}
			}
		}
	}

	// Matches the resolved function's full name exactly, such as
	// "uvm_pkg::uvm_component.set_config_int"; unresolved or non-function hids give false.
	private boolean isSetConfigCall(final RfHid h) {
		final IRfNamedElement ele = h.getElement();
		if (ele instanceof RfFunction) {
			final RfFunction function = (RfFunction) ele;
			if (!setConfigNames.contains(((RfNamedElement) function).getFullName())) {
				return false;
			}
			return true;
		}
		return false;
	}

	// Same matching as isSetConfigCall, but against the single config_db set name.
	private boolean isConfigDbSetCall(final RfHid h) {
		final IRfNamedElement ele = h.getElement();
		if (ele instanceof RfFunction) {
			final RfFunction function = (RfFunction) ele;
			if (!configDbSetName.equals(((RfNamedElement) function).getFullName())) {
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean isFileExcluded(final RfFileDef rf) {
		// A class with no file is never treated as waived.
		if (rf == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rf.getParserPath(), this);
	}
}
