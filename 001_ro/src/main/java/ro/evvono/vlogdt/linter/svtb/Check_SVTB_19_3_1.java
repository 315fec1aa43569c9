/*
 * Requires a file-scoped `timescale in files holding modules, with the file-level logic inherited
 * from AbstractTimescaleAtFileLevel. This class supplies only the element kind "module" and the
 * set of elements. reportTimeouts returns the same module collection that getModuleElements gives.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1")
@CheckID("SVTB.19.3.1")
@CheckName("SVTB.19.3.1")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.INCLUDE, RuleLabel.DIRECTIVE, RuleLabel.DESIGN,
		RuleLabel.TIMESCALE })
@CheckTitle(value = "Module file must include a timescale")
@CheckDescription(value = "A file with a <namePattern> module must include a file scoped (globally scoped) " +
		"`timescale declaration.\n" +
		"Example:\n" +
		"`timescale 1ns / 1ps\n" +
		"\n" +
		"...\n" +
		"module tb_top(...\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_19_3_1 extends AbstractTimescaleAtFileLevel {

	public Check_SVTB_19_3_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String onElement() {
		return "module";
	}

	// Delegates to project.getAllModules on each call; nothing is cached here.
	public NullProtectedList<RfNamedElement> getModuleElements() {
		return project.getAllModules();
	}
	
	// Returns the raw Collection of all modules, the same one getModuleElements yields.
	@Override
	public Collection reportTimeouts() {
		return getModuleElements();
	}

}
