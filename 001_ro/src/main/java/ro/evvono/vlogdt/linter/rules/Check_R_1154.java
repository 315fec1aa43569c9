package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Rule to check for number of method arguments
 *
 */
@CheckVersion("22.1.22")
@CheckID("R.1154")
@CheckName("R.1154")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Limit number of method arguments")
@CheckDescription("Methods should be used for a single functionality. Creating a method with too many arguments might signal that it may be too complex.\n\n" + "Check supports pre-waiving.")
public class Check_R_1154 extends OVMComplianceCheck {
	
	// Default 3: a method with four or more arguments is reported, and exactly three is allowed.
	@CheckParameter(	
			name = "nofArguments",
			type = CheckParameterType.INTEGER,
			defaultValue = "3",
			description = "The maximum number of arguments a method should have.",
			required = CheckParameterRequired.OPTIONAL)
	private int maxArguments;

	/**
	 * Constructor
	 */
	public Check_R_1154(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Check that iterates over functions and tasks and verifies the number of arguments of each element
	 */
	@Override
	public void runCheck() {

		// Collect functions and tasks
		NullProtectedList<RfNamedElement> results = new NullProtectedList<RfNamedElement>();
		// Functions and tasks are merged into one list; the null protected list allows either
		// source to return nothing.
		results.addAll(project.getAllFunctions());
		results.addAll(project.getAllTasks());

		// Iterate through each function/task
		for (RfNamedElement namedElement : results) {

			/* Check that the named element is actually a function */
			if (!(namedElement instanceof RfFunction)) {
				// Entries that are not RfFunction are skipped before they are counted as checked.
				continue;
			}

			/* Update the counter for per-file number of performed checks */
			checkTimeout();

			/* Cast the current named element as an RfFunction */
			RfFunction fun = (RfFunction) namedElement;

			/* Check if the current function is waived */
			RfDefElement declaration = fun.getDeclaration();
			// A function without a declaration is skipped as well as a waived one, because its
			// file cannot be checked.
			if (declaration == null || project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this))
				continue;

			String instanceType = "Function";
			// Tasks are also RfFunction instances, so only the message wording changes.
			if (fun.isTask()) {
				instanceType = "Task";
			}

			// The limit compares the total argument count, whatever the direction or default
			// values of the arguments.
			if (fun.getArguments().size() > maxArguments) {
				addHit(fun, instanceType + " '" + fun.getName() + "' has too many parameters!");
			}

		}
	}

}
