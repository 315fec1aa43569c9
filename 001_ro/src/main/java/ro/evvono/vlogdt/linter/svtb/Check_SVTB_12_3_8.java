package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * <h1><b>Title:</b></h1>
 * <pre>
 * Do not use inout or output scalar arguments
 * </pre>
 *
 * <h1><b>Description:</b></h1>
 * <pre>
 * Do not use inout or output scalar arguments. Utilize return type for scalar value, instead of inout, or output argument.
 *
 * <b>Examples:</b>
 *
 * function int foo(input int a); // allowed
 * 	return a + 10;
 * endfunction
 *
 * function bar(input int a, inout int b, output int c); // not allowed
 * 	b = a + 5;
 * 	c = a + 10;
 * endfunction
 * </pre>
 */
@CheckVersion("20.1.5")
@CheckID("SVTB.12.3.8")
@CheckName("SVTB.12.3.8")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT})
@CheckTitle("Do not use inout or output scalar arguments")
@CheckDescription("Do not use inout or output scalar arguments. " +
		"Utilize return type for scalar value, instead of inout, or output argument.\n\n" +
		"Examples:\n\nfunction int foo(input int a); // allowed\n" +
		"\treturn a + 10;\nendfunction\n\n" +
		"function bar(input int a, inout int b, output int c); // not allowed\n" +
		"\tb = a + 5;\n\tc = a + 10;\nendfunction\n\nCheck supports pre-waiving.")
public class Check_SVTB_12_3_8 extends OVMComplianceCheck {

	private static final String INPUT_DIRECTION = "input";
	private static final String REF_DIRECTION = "ref";

	@CheckParameter(name = "skipScalarRefArguments",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false",
			description = "When true, ref scalar arguments will be skipped.")
	private boolean skipScalarRefArguments;

	@CheckParameter(name = "skipTasks",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false",
			description = "When true, arguments of tasks are skipped.")
	private boolean skipTasks;

	/**
	 * @param project  project where the check runs
	 * @param category category of the check
	 */
	public Check_SVTB_12_3_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Visits every element of the project; returning true from the visitor never stops the
		// walk early.
		project.getRfProject().accept((element) -> {

			if (element.isPredefined()) {
				return true;
			}

			if (!(element instanceof RfFunction)) {
				return true;
			}

			RfFunction function = (RfFunction) element;
			if (skipTasks && function.isTask()) {
				return true;
			}

			// A function whose file or parser path is missing is skipped in the same way as a
			// waived one.
			if (isFileWaived(function)) {
				return true;
			}

			// Runs only for functions that passed the predefined, task and waiver filters.
			checkTimeout();

			List<RfField> arguments = function.getArgumentsWithPrefix("", 2);
			if (arguments == null) {
				return true;
			}

			for (RfField arg : arguments) {
				IRfNamedElement associatedType = arg.getAssociatedType();
				String unpackedDim = "";
				// An alias is resolved first so that an aliased array type counts as an array.
				if (associatedType instanceof RfTypeAlias) {
					associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
				}

				if (associatedType instanceof RfListType) {
					unpackedDim = ((RfListType) associatedType).getUnpackedDimension();
				}
				// An argument counts as an array or object only when its type has a non-empty
				// unpacked dimension; all other types are taken as scalar.
				boolean isArrayOrObjectArgument = (unpackedDim != null && ! unpackedDim.isEmpty());

				String argDirection = arg.getDirectionString();
				// Uses contains rather than equals, so any direction string that holds "ref",
				// "const ref" included, is skipped.
				if (skipScalarRefArguments && argDirection.contains(REF_DIRECTION)) {
					continue;
				}
				// Only an exact "input" direction is exempt; all other directions of a scalar
				// argument are reported.
				if ((argDirection.equals(INPUT_DIRECTION)) || isArrayOrObjectArgument){
					continue;
				}

				/* When the argument is not "input" and is not an array / object type,
				 it is assumed to be a scalar argument, and should be reported.
				 */

				addHit(arg, "Scalar argument '"+ arg.getName() + "' of "+ ((RfFunction) element).getFullName() +"() is " + argDirection + "!");
			}
			return true;
		});
	}

	/**
	 * @param function the function to be checked
	 * @return true if the function's file is missing or waived
	 */
	private boolean isFileWaived(RfFunction function) {
		// Returns true for a missing file or parser path, so such functions are skipped rather
		// than reported.
		RfFileDef rfFileDef = function.getFile();
		if (rfFileDef == null) {
			return true;
		}
		ParserPath path = rfFileDef.getParserPath();
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
