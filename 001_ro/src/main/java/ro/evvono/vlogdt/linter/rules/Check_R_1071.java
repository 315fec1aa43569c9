/*
 * Checks that modules with ports use one header style. The target style is styleName when it is
 * set, or the majority style when it is empty. The module list is walked twice. The first pass
 * counts ANSI and non-ANSI modules and runs only when styleName is empty; the second pass reports.
 * Both passes skip non-module entries, waived modules and modules without local ports, so the
 * counts describe exactly the modules that can be reported.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("21.1.43")
@CheckID("R.1071")
@CheckName("R.1071")
@CheckLabel(labels = { RuleLabel.MODULE,
						RuleLabel.STYLING,
						RuleLabel.PORT,
						RuleLabel.DESIGN })
@CheckTitle("The same declaration style(ANSI/non-ANSI) must be used for all modules")
@CheckDescription("This check determines the declaration style used by most of the modules in the project and flags the modules that are not using it.\n"
		+ "A particular declaration style can be enforced by setting the <styleName> parameter to 'ANSI' or 'non-ANSI'.\n"
		+ "Modules without ports will be skipped.\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1071 extends OVMComplianceCheck {
	public Check_R_1071(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}


	// Compared with equals against "ANSI" and "non-ANSI", so case and spelling must match exactly.
	// Any other non-empty value skips the counting and matches neither branch, so it produces no
	// hits.
	@CheckParameter(name = "styleName",
			description = "The name of the header style that must be used in the modules definition. One of ANSI, non-ANSI. "
							+ "When empty the declaration style used by most modules will be considered.",
							defaultValue = "", type = CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL)
	protected String styleName;

	@Override
	public void runCheck() {
		int ansiCount = 0;
		int nonAnsiCount = 0;

		NullProtectedList modules = project.getAllModules();

		// When a style is configured, both counters stay at zero and are not read.
		if (styleName.isEmpty()) {
			for (RfNamedElement el : (NullProtectedList<RfNamedElement>) modules) {
				checkTimeout();
				if (el instanceof RfModule == false) {
					continue;
				}
				// Reads the declaration's parser path, so each module is expected to have a
				// declaration.
				if (project.getProjectWaivers().isPathWaived(el.getDeclaration().getParserPath(), this)) {
					continue;
				}
				// A null or empty port list marks a module without ports; such modules are left
				// out of the majority vote.
				List<?> moduleVariability = ((RfModule) el).getLocalPorts();
				if (moduleVariability == null || moduleVariability.isEmpty()) {
					continue;
				}
			
				// Every counted module that is not non-ANSI is tallied as ANSI.
				if (((RfModule) el).isNonAnsi()) {
					nonAnsiCount++;
					continue;
				}
				else {
					ansiCount++;
				}
			}
		}

		// The second pass repeats the same three filters as the counting pass, so only counted
		// modules can be flagged.
		for (RfNamedElement el : (NullProtectedList<RfNamedElement>) modules) {
			checkTimeout();
			if (el instanceof RfModule == false) {
				continue;
			}

			if (project.getProjectWaivers().isPathWaived(el.getDeclaration().getParserPath(), this)) {
				continue;
			}

			List<?> moduleVariability = ((RfModule) el).getLocalPorts();
			if (moduleVariability == null || moduleVariability.isEmpty()) {
				continue;
			}

			// With no configured style, the decision is delegated to the majority rule using the
			// counts from the first pass.
			if (styleName.isEmpty()) {
				reportStyleMismatch((RfModule) el, ansiCount, nonAnsiCount);
			}
			else {
				if (styleName.equals("ANSI") && ((RfModule) el).isNonAnsi()) {
					addHit(el, "Module '" + el.getName() + "' is declared using the non-ANSI header style!");
				}
				else if (styleName.equals("non-ANSI") && !((RfModule) el).isNonAnsi()) {
					addHit(el, "Module '" + el.getName() + "' is declared using the ANSI header style!");
				}
			}
		}
	}

	/**
	 * Creates hits for the modules not using the most common declaration style.
	 * 
	 * @param module
	 *        currently checked module whose declaration style will be checked
	 * @param ansiCount
	 *        number of modules using the ANSI declaration style
	 * @param nonAnsiCount
	 *        number of modules using the non-ANSI declaration style
	 */
	private void reportStyleMismatch(RfModule module, int ansiCount, int nonAnsiCount) {
		// A tie goes to ANSI. With 3 ANSI and 3 non-ANSI modules, the three non-ANSI ones are
		// flagged. With 2 ANSI and 5 non-ANSI, the else branch flags the two ANSI modules.
		if (nonAnsiCount <= ansiCount) {
			if (module.isNonAnsi()) {
				addHit(module, "Module '" + module.getName()
						+ "' is declared using the non-ANSI header style, most modules are using the ANSI style!");
			}
		}
		else {
			if (!module.isNonAnsi()) {
				addHit(module, "Module '" + module.getName()
						+ "' is declared using the ANSI header style, most modules are using the non-ANSI style!");
			}
		}
	}
}
