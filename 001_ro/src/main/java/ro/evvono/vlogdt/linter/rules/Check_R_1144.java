/*
 * Reports ports of modules, interfaces and programs whose names lack the suffix set for their
 * direction. runCheck gets the holders from onElement, filtered by elementKinds. It skips any
 * holder whose declaration path is waived. It then tests each local RfPort against the inout,
 * input and output suffixes in that order. The kinds and the three suffixes are the
 * @CheckParameter fields below, with the defaults shown there.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfPortElement;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("22.1.18")
@CheckID("R.1144")
@CheckName("R.1144")
@CheckLabel(
    labels = {
        RuleLabel.PORT,
        RuleLabel.NAME,
        RuleLabel.STYLING,
        RuleLabel.DESIGN
    }
)
@CheckTitle("Port naming suffix")

@CheckDescription("""
All <elementKinds> ports must have the following suffixes: \
_i for input ports, _o for output ports, _io for inout ports.

Check supports pre-waiving.""")

public class Check_R_1144 extends OVMComplianceCheck{

	// onElement tests this set for the exact entries "module", "interface" and "program"; any
	// other entry selects nothing.
	@CheckParameter(
		name = "elementKinds",
		description = "Comma separated list of the following: module, interface, program.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "module, interface, program",
		type = CheckParameterType.CSL_STRING
	)
	private Set<String> elementKinds;
	
	// Compared with String.endsWith, which is case-sensitive. An empty suffix matches every name,
	// so no input port would be reported.
	@CheckParameter(
		name = "inputPortSuffix",
		description = "Input port suffix.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "_i",
		type = CheckParameterType.STRING
	)
	private String inputPortSuffix;
	
	// Same rule as the input suffix: with "_o", a port named "q_o" passes and one named "q" is
	// reported.
	@CheckParameter(
		name = "outputPortSuffix",
		description = "Output port suffix.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "_o",
		type = CheckParameterType.STRING
	)
	private String outputPortSuffix;
	
	// Tested before the input and output suffixes, so a port that fails this test gets this
	// message and no other.
	@CheckParameter(
		name = "inoutPortSuffix",
		description = "Inout port suffix.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "_io",
		type = CheckParameterType.STRING
	)
	private String inoutPortSuffix;

	public Check_R_1144(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		// The list is rebuilt on every run, so a change to elementKinds takes effect on the next
		// runCheck.
		NullProtectedList<RfNamedElement> toProcessInstances = this.onElement();
		if(toProcessInstances == null || toProcessInstances.isEmpty()) {
			return;
		}
		for(RfNamedElement testClass : toProcessInstances) {
			// The cast needs every element returned by the project's module, interface and program
			// getters to be an RfInstanceHolder; any other type throws ClassCastException here.
			RfInstanceHolder holder = (RfInstanceHolder) testClass;
			// Waiving is decided by the declaration's parser path. A holder with no declaration is
			// never waived.
			if(this.isWaived(holder.getDeclaration())) {
				continue;
			}
			// The timeout is checked once per holder, not once per port.
			this.checkTimeout();
			
			for(IRfPortElement port : holder.getLocalPorts()) {
				// Only RfPort instances are checked; other IRfPortElement kinds pass without a
				// hit.
				if(port instanceof RfPort rfPort) {
					// The continue after each hit keeps a port to one hit even if more than one
					// direction test is true. For example, an inout port "bus" with suffix "_io"
					// is reported here and the input and output tests are skipped.
					if(port.isInout() && !port.getName().endsWith(this.inoutPortSuffix)) {
						this.addHit(
							rfPort,
							"Inout port '" + port.getName() + "' of '" + holder.getFullName() + "' doesn't end with '" + this.inoutPortSuffix + "'!"
						);
						continue;
					}
					if(port.isInput() && !port.getName().endsWith(this.inputPortSuffix)) {
						this.addHit(
							rfPort,
							"Input port '" + port.getName() + "' of '" + holder.getFullName() + "' doesn't end with '" + this.inputPortSuffix + "'!"
						);
						continue;
					}
					if(port.isOutput() && !port.getName().endsWith(this.outputPortSuffix)) {
						this.addHit(
							rfPort,
							"Output port '" + port.getName() + "' of '" + holder.getFullName() + "' doesn't end with '" + this.outputPortSuffix + "'!"
						);
					}
				}
			}
			
			
		}
	}
	/**
	 * Create and return the list of elements that will be processed by this check.
	 * @return A list of the modules, interfaces and programs selected by elementKinds.
	 */
	private NullProtectedList<RfNamedElement> onElement() {
		// Elements are appended in a fixed order: modules, then interfaces, then programs.
		NullProtectedList<RfNamedElement> ret = new NullProtectedList<RfNamedElement>();
		if(this.elementKinds.contains("module")) {
			ret.addAll(this.project.getAllModules());
		}
		if(this.elementKinds.contains("interface")) {
			ret.addAll(this.project.getAllInterfaces());
		}
		if(this.elementKinds.contains("program")) {
			ret.addAll(this.project.getAllPrograms());
		}
		return ret;
	}
	// Returns false for null, so an element with no declaration or file is still checked rather
	// than dropped.
	private boolean isWaived(RfDefElement elem) {
		if(elem == null) {
			return false;
		}
		return this.project.getProjectWaivers().isPathWaived(elem.getParserPath(), this);
	}
}
