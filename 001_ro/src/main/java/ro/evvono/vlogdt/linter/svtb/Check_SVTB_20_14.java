/*
 * Applies the file-level timescale rule of AbstractTimescaleAtFileLevel to interfaces. The methods
 * give the base class the kind of element, "interface", and the elements to check, which are the
 * project's interfaces. Both getInterfaces and reportTimeouts return that same list.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Must have a `timescale included *in the same file*.
 */
@CheckVersion("3.1")
@CheckID("SVTB.20.14")
@CheckName("SVTB.20.14")
@CheckTitle(value = "Interface file must include a timescale")
@CheckDescription("A file with a <namePattern> interface must include a file scoped (globally scoped) `timescale declaration.\n" + "\n" + "Example:\n" + "`timescale 1ns / 1ps\n" + "\n" + "...\n" + "interface foo_if(...\n" + "\n" + "Check supports pre-waiving.")
@CheckLabel(labels = { RuleLabel.INTERFACE, RuleLabel.DIRECTIVE, RuleLabel.DESIGN, RuleLabel.TIMESCALE })
@CheckParameterOverride(name = "namePattern", description = "Only interfaces matching namePattern are checked. When empty, check all interfaces.")
public class Check_SVTB_20_14 extends AbstractTimescaleAtFileLevel {

	public Check_SVTB_20_14(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Returns the kind of element that is checked.
	 */
	@Override
	protected String onElement() {
		return "interface";
	}

	
	/**
	 * Returns all interfaces in a given project.
	 */
	public NullProtectedList<RfNamedElement> getInterfaces() {
		// No filtering by namePattern happens here; the list comes straight from the project.
		return project.getAllInterfaces();
	}
	
	
	/**
	 * Returns the elements to check: all interfaces in the project.
	 */
	@Override
	public Collection reportTimeouts() {
		// Returns the same list as getInterfaces, typed as a raw Collection, so both methods give
		// the base class one source of elements.
		return getInterfaces();
	}
	
}
