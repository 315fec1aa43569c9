/*
 * Flags function and task arguments whose resolved type is named time or realtime. runCheck merges
 * the project's functions and tasks into one list. It keeps RfFunction elements that have a
 * declaration whose path is not waived, and adds a hit on each offending argument field.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("23.1.16")
@CheckID("R.1228")
@CheckName("R.1228")
@CheckTitle("Do not declare method argument types as time or realtime")
@CheckDescription("Method arguments are not allowed to be of types time and realtime.\n\n"
		+ "Not Allowed:\n"
		+ "function foo(time t, realtime r);\n"
		+ "endfunction\n\n"
		+ "Check supports pre-waiving.")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.FUNCTIONAL })
public class Check_R_1228 extends OVMComplianceCheck {

	public Check_R_1228(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Functions and tasks go into one list so they share one loop; below, only elements that
		// are RfFunction instances are checked.
		NullProtectedList<RfNamedElement> methods = new NullProtectedList<RfNamedElement>();
		methods.addAll(project.getAllFunctions());
		methods.addAll(project.getAllTasks());

		for (RfNamedElement element : methods) {

			if (!(element instanceof RfFunction)) {
				continue;
			}

			RfFunction method = (RfFunction) element;

			checkTimeout();

			// Without a declaration there is no parser path for the waiver test, so the method is
			// skipped.
			RfDefElement methodDeclaration = method.getDeclaration();
			if (methodDeclaration == null) {
				continue;
			}

			/* Check for waivers */
			if (project.getProjectWaivers().isPathWaived(methodDeclaration.getParserPath(), this)) {
				continue;
			}
			List<? extends IRfFieldElement> args = method.getArguments();

			for (IRfFieldElement arg : args) {
				if (!(arg instanceof RfField)) {
					continue;
				}

				RfField argField = (RfField) arg;
				RfNamedElement dataTypeNamedElement = LintUtils.resolveAssociatedElement(argField);

				// Arguments whose type does not resolve, or whose field has no data type, are
				// skipped.
				if (dataTypeNamedElement == null || argField.getDataType() == null) {
					continue;
				}

				String typeName = dataTypeNamedElement.getName();
				// The match is by resolved type name alone, with no test on the type's class as in
				// R.1226 and R.1227.
				if (!("time".equals(typeName) || "realtime".equals(typeName))) {
					continue;
				}

				// The hit goes on the argument field itself, one per offending argument.
				addHit(argField,
						"Argument '" + argField.getName() + "' is declared as '" + typeName + "' type!");
			}

		}
	}

}
