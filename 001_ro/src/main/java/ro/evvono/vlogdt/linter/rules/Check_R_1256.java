/*
 * Reports fields of testbench classes whose type is the library agent class or derives from it.
 * runCheck builds the agent class name from the library kind's methodology prefix and reports a
 * hit with no macro if that class cannot be found. Testbench classes are those matched by the
 * testbenchClassNamePattern parameter through getClassesByParam from the base class. Waived
 * classes are skipped, and each remaining field is resolved to its type and compared with the
 * agent class.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.23")
@CheckID("R.1256")
@CheckName("R.1256")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.ENVIRONMENT, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("When instantiating a component in the test bench environment use env instead of agent")
@CheckDescription("In the testbench class do not have any agent field.\n\n"
		+ "Examples:\n\n" + 
				"class testbench_tb extends xvm_env;\n"
				+ "    xvm_agent my_agent;   // not allowed\n" 
				+ "    xvm_env my_env;       // allowed\n"
				+ "endclass\n\n"
				+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class Check_R_1256 extends AbstractNamePatternParametersCheck {
	// Reassigned at the start of each runCheck and read only inside it.
	private RfClass agentClass;

	public Check_R_1256(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		String agentClassName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_agent");
		agentClass = project.getRfProject().getClass(agentClassName, true);

		if (agentClass == null) {
			// A missing agent class is reported as a hit, not silently ignored, so the user learns
			// why the check found nothing.
			addMacroHit((VlogMacroInfo)null, "Class '" + agentClassName + "' not found!");
			return;
		}

		// getClassesByParam returns a map; only its class values are used.
		Collection<RfClass> tbClases = getClassesByParam("testbenchClassNamePattern").values();
		if (tbClases == null || tbClases.isEmpty())
			return;

		for (RfClass tbClass : tbClases) {
			// The waiver test uses the parser path of the class declaration.
			if(tbClass == null || project.getProjectWaivers().isPathWaived(tbClass.getDeclaration().getParserPath(), this))
				continue;

			List<RfField> fields = tbClass.getFields();
			if (fields == null || fields.isEmpty())
				continue;

			// The timeout is checked once per testbench class that has fields, not once per field.
			checkTimeout();

			for (RfField f : fields) {
				if (f == null)
					continue;

				RfNamedElement fieldDecl = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)f);

				// Fields whose type is not a class, such as built-in types, cannot be agents and
				// are skipped.
				if (fieldDecl == null || !(fieldDecl instanceof RfClass))
					continue;

				// The equality test catches a field typed as the agent base class itself;
				// hasAncestor covers types derived from it.
				if(agentClass.equals(fieldDecl) || LintUtils.hasAncestor((RfClass)fieldDecl, agentClass))
					addHit(f, "Agent field '" + ((RfNamedElement) f).getName() + "' declared inside testbench '" + ((RfNamedElement) tbClass).getName() + "'!");
			}
		}

	}

}
