package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * <h1><b>Title:</b></h1>
 * <pre>
 * Specify type and direction of all arguments
 * </pre>
 *
 * <h1><b>Description:</b></h1>
 * <pre>
 * In SystemVerilog, method types are sticky - and hold until the next type / direction change. Additionally, method arguments
 * have a default type.
 * This applies to any construct with a formal argument list. Because this is confusing and leads to some common mistakes it
 * is not allowed.
 * To be on the safe side, tasks/functions with at least one non-input argument, must declare the direction for every
 * argument.
 *
 * Examples:
 * task foo(a, b, output bit [15:0] u, v, ref byte c[]); // not allowed
 * task foo(input logic a, input logic b, output bit [15:0] u, output bit [15:0]v, ref byte c[]); // allowed
 * task foo(logic a, logic b, output bit [15:0] u, inout bit [15:0] v, ref byte c[]); // allowed IFF skipInputsDeclaredFirst
 *
 * </pre>
 */
@CheckVersion("3.1")
@CheckID("SVTB.12.3.7")
@CheckName("SVTB.12.3.7")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT})
@CheckTitle("Specify type and direction of all arguments")
@CheckDescription(
		"In SystemVerilog, method types are sticky - and hold until the next type / direction change. " +
				"Additionally, method arguments have a default type.\n"  +
				"This applies to any construct with a formal argument list. Because this is confusing and leads to " +
				"some common mistakes it is not allowed.\nTo be on the safe side, tasks/functions with at least one " +
				"non-input argument, must declare the direction for every argument.\n\n"  +
				"Examples:\ntask foo(a, b, output bit [15:0] u, v, ref byte c[]); // not allowed\n"  +
				"task foo(input logic a, input logic b, output bit [15:0] u, output bit [15:0]v, ref byte c[]); // allowed\n" +
				"task foo(logic a, logic b, output bit [15:0] u, inout bit [15:0] v, ref byte c[]); // allowed IFF skipInputsDeclaredFirst" +
				"\n\nCheck supports pre-waiving.")
public class Check_SVTB_12_3_7  extends AbstractTypeAndDirectionCheck {

	// Read by isImplicitTypeChecked; when false, a missing argument type is not reported.
	@CheckParameter(name = "checkArgumentDataType",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "true",
			description = "When true, it checks the argument data type.")
	private boolean checkDataType;

	// Read by reportMemoryLimit; when false, a missing argument direction is not reported.
	@CheckParameter(name = "checkArgumentDirection",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "true",
			description = "When true, it checks the argument direction.")
	private boolean checkDirection;

	// Read by reportTimeouts; allows leading arguments with no direction before the first explicit
	// non-input one.
	@CheckParameter(name = "skipInputsDeclaredFirst",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false",
			description = "When true, it is possible to have implicit defined inputs first, " +
					"followed by any explicit non-input direction.")
	protected boolean skipInputsDeclaredFirst;

	/**
	 * @param project  project where the check runs
	 * @param category category of the check
	 */
	public Check_SVTB_12_3_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Set after the super constructor, so it overrides any value the base class gives it.
		expectedDirection = 1;
	}

	/**
	 * Collects the declarations of all functions, tasks and covergroups
	 * @return A list of declarations
	 */
	@Override
	protected List<RfDefElement> onElement() {
		// Functions, tasks and covergroups feed one list; each element can add several
		// declarations, and a null or empty declaration list adds none.
		List<RfDefElement> result = new ArrayList<>();

		for (RfNamedElement nm : project.getAllFunctions()) {
			Collection<? extends RfDefElement> declarations = nm.getDeclarations();
			if (declarations != null && !declarations.isEmpty()) {
				result.addAll(declarations);
			}
		}

		for (RfNamedElement nm : project.getAllTasks()) {
			Collection<? extends RfDefElement> declarations = nm.getDeclarations();
			if (declarations != null && !declarations.isEmpty()) {
				result.addAll(declarations);
			}
		}

		for (RfNamedElement nm : project.getAllCovergroups()) {
			Collection<? extends RfDefElement> declarations = nm.getDeclarations();
			if (declarations != null && !declarations.isEmpty()) {
				result.addAll(declarations);
			}
		}
		return result;
	}

	/**
	 * Get all arguments for every method
	 * @param element it can have none or more arguments
	 * @return A list of arguments that can be empty or null
	 */
	@Override
	protected List<RfField> getFields2(Object element) {
		// A non-declaration gives null, while a declaration without arguments gives an empty list.
		if (!(element instanceof RfDefElement)) {
			return null;
		}

		List<RfField> result = new ArrayList<>();
		// Uses the same argument lookup, with the same "" prefix and 2, as Check_SVTB_12_3_8.
		List<RfField> args = ((RfDefElement)element).getArgumentsWithPrefix("", 2);
		if (args != null && !args.isEmpty()) {
			result.addAll(args);
		}
		return result;
	}

	/**
	 * Get the name of the element
	 * @param element The element to check
	 * @return The name of the element
	 */
	@Override
	protected String getDeclarationName(Object element) {
		if (!(element instanceof RfField)) {
			return null;
		}
		// For an argument "a" the text is "Argument 'a'".
		return "Argument '" + ((RfField) element).getName() + "'";
	}

	/**
	 * Report skip inputs declared first
	 * @return true or false
	 */
	@Override
	protected boolean reportTimeouts() {
		// This override hands the skipInputsDeclaredFirst setting to the base class.
		return skipInputsDeclaredFirst;
	}

	/**
	 * Report is missing type
	 * @return true or false
	 */
	@Override
	protected boolean isImplicitTypeChecked() {
		return checkDataType;
	}

	/**
	 * Report is missing direction
	 * @return true or false
	 */
	@Override
	protected boolean reportMemoryLimit() {
		return checkDirection;
	}
}
