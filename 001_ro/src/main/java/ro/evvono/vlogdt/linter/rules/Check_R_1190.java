/*
 * Reports each field that an interface, module or program lists as a signal when its whole name
 * matches namePattern. A declaration is skipped if it has no definition element or its path is
 * waived. The remaining declarations give their signals through getAllSignals, and each RfField
 * among them is tested.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("23.1.1")
@CheckID("R.1190")
@CheckName("R.1190")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.SIGNAL })
@CheckTitle("Signal naming pattern")
@CheckDescription("This check flags signal names that match the pattern specified by the <namePattern> parameter.\n"
		+ "In this context, a signal is meant to mean a net, variable, or port within a module, interface or program.\n"
		+ "By default signal names should never end with an underscore followed by a number.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1190 extends OVMComplianceCheck {

	// Matching uses matches(), so the pattern must cover the entire name: with the default
	// .*_[0-9]+, data_3 and bus_12 are flagged while data3 and data_3a are not.
	@CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL,
			description = "Only signals matching the specified pattern are flagged.",
			defaultValue = ".*_[0-9]+") 
	private Pattern namePattern;


	public Check_R_1190(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		 // Merging the three lists lets one loop handle all declaration kinds; the type test below
		 // still drops any element that is none of the three.
		 NullProtectedList<RfNamedElement> lists = new NullProtectedList<RfNamedElement>();
		 lists.addAll(project.getAllInterfaces());
		 lists.addAll(project.getAllModules());
		 lists.addAll(project.getAllPrograms());
		 
		for (RfNamedElement decl : lists) {
			if (decl == null) {
				continue;
			}
			if (!(decl instanceof RfInterface)
					&& !(decl instanceof RfProgram)
					&& !(decl instanceof RfModule)) {
				continue;
			}
			// With no declaration there is no parser path to test against the waivers, so the
			// element is skipped instead of reported.
			RfDefElement declaration = decl.getDeclaration();
			if (declaration != null) {
				if (project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this)) {
					continue;
				}
			} else {
				continue;
			}

			checkTimeout();
			
			List<? extends IRfNamedElement> signals = decl.getAllSignals();		
			if(signals == null || signals.isEmpty()){
				
				continue;
			}
			
			for(IRfNamedElement signal: signals){
				if(signal == null){
					continue;
				}
				// Only RfField signals are tested; other signal element kinds are ignored.
				if(!(signal instanceof RfField)) {
					continue;
				}
				if (namePattern.matcher(signal.getName()).matches()) {
					addHit((RfNamedElement) signal, "Signal named '" + ((RfNamedElement) signal).getName()
								+ "' matches the naming pattern!");
				}
			}
		}
	}
}
