/*
 * Reports method calls that pass more than a threshold number of actual arguments positionally
 * instead of binding them by name. runCheck reads the deprecated allowedCalls ruleset value into a
 * set of simple names, then walks the project's hid objects with LocalHidVisitor. For each hid,
 * checkMethodCall applies a chain of early returns: waived path, not a method call, not a
 * function, a function without declared arguments, a macro prefix, a skip name, a skip full name,
 * a skip pattern, no argument list, or too few arguments. Any remaining call with at least one
 * argument not named-connected gets a single hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.1.4")
@CheckID("SVTB.12.5")
@CheckName("SVTB.12.5")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.BIND})
@CheckTitle("Bind arguments by name when calling methods with many arguments")
@CheckDescription("SystemVerilog allows arguments to tasks and functions to be bound by name. "
		+ "This improves readability, especially when working with many arguments.\n\n"
		+ "Example:\n "
		+ "send_command(._transaction(trans),\n              ._delay_ps(my_delay),\n              "
		+ "._override(1'b0),\n              "
		+ "._interleave(1'b1),\n              "
		+ "._send_with_errors(1'b0));\n"
		+ "Is much more readable than:\n "
		+ "send_command(trans, my_delay, 0, 1, 0);\n" 
		+ "\n" 
		+ "Check supports pre-waiving.")
public class Check_SVTB_12_5 extends OVMComplianceCheck {

	// A hidden legacy spelling of the threshold. It overrides argumentCountThreshold only when it
	// is present in the parameter map and set to something other than 3.
	@CheckParameter(name = "checkIffNofArgumentsGreaterThen", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "3", isVisible = false, description = "Check only method calls with more than nof arguments.")
	Integer legacyArgumentCountThreshold;

	@CheckParameter(name = "checkIffNofArgumentsGreaterThan", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "3", description = "Check only method calls with more than nof arguments.")
	Integer argumentCountThreshold;

	// Passed with the call's occurrence to LintUtils.occurrenceHasMacroPrefix, which decides
	// whether the call sits inside a macro with one of these prefixes.
	@CheckParameter(name = "skipCallsInsideMacrosWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of macro prefixes, for example uvm_.")
	HashSet<String> macroPrefixesToSkip;

	// Compared exactly against the function's full name. The default exempts the two formatting
	// system functions.
	@CheckParameter(name = "skipMethods", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = Check_SVTB_12_5.allowedSformatfMethods, description = "Comma separated list of allowed method full names without argument "
			+ "binding (pkg_name::class_name.method_name).")
	HashSet<String> skipMethods;

	// Each pattern must match the whole full name, because matchesSkipPattern uses matches()
	// rather than find().
	@CheckParameter(name = "skipMethodsPatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of patterns for methods full name that are allowed "
			+ "to be called without argument binding.")
	HashSet<Pattern> skipMethodPatterns;

	private static final String allowedSformatfMethods = "$sformatf, $swrite";

	// The ruleset key read in runCheck. Its comma-separated values become skipCalls, which are
	// compared against the function's simple name rather than its full name.
	@Deprecated
	private static final String allowedCallsParameter = "allowedCalls" ;

	private class LocalHidVisitor extends RfHidVisitor {

		private OVMComplianceCheck check;
		private Map<String, CheckParameter> parameters;
		private HashSet<String> skipCalls;

		public LocalHidVisitor(OVMComplianceCheck check, Map<String, CheckParameter> parameters, HashSet<String> skipCalls) {
			this.check = check;
			this.parameters = parameters;
			this.skipCalls = skipCalls;
		}

		/**
		 * Every path returns true, so the outcome shows only through addHits. The cheaper type and
		 * declaration tests come before the name and pattern lookups.
		 */
		public boolean checkMethodCall(RfHid object) {
			if (project.getProjectWaivers().isPathWaived(parserPath, check)) {
				return true;
			}

			checkTimeout();
			if (!object.isMethodCall(false)) {
				return true;
			}

			if (!(object.getElement() instanceof RfFunction)){
				return true;
			}

			RfFunction function = (RfFunction) object.getElement();
			List<?> args = function.getArguments();


			if (args == null || args.isEmpty()){
				return true;
			}

			// A function whose only declared argument is the predefined dummy_arg is treated like
			// a function with no arguments.
			if(args.size() == 1 && args.get(0) instanceof RfPredefinedField &&
					"dummy_arg".equals(((IRfNamedElement)args.get(0)).getName())) {
				return true;
			}

			if (LintUtils.occurrenceHasMacroPrefix(object.getOccurrence(), macroPrefixesToSkip)) {
				return true;
			}

			if (skipCalls.contains(function.getName())) {
				return true;
			}

			String fullName = function.getFullName();

			if (skipMethods.contains(fullName)) {
				return true;
			}
		
			if (matchesSkipPattern(fullName)) {
				return true;
			}

			// The count compared with the threshold comes from the call site's first argument
			// list, not from the declaration. A call that relies on default arguments can
			// therefore fall under the threshold.
			if (!(object.getFirstAccess() instanceof RfHidAccessArgs)){
				return true;
			}

			List<IHidObject> methodArgs =  ((RfHidAccessArgs)object.getFirstAccess()).getArgumentValues();
			if (methodArgs == null || methodArgs.isEmpty()){
				return true;
			}

			// the misspelled legacy parameter wins when it is configured with a non-default value
			if( parameters.containsKey("checkIffNofArgumentsGreaterThen") && 
				legacyArgumentCountThreshold != 3 ){
					// Example: with the legacy value 5, a call with 5 arguments is skipped and one
					// with 6 is checked. With the defaults, calls with 4 or more arguments are
					// checked.
					if(methodArgs.size() <= legacyArgumentCountThreshold) {
						return true;
					}
			} else {
				if(methodArgs.size() <= argumentCountThreshold) {
					return true;
				}
			}

			// A single positional argument is enough to report the call, even if the others are
			// named. The break keeps it to one hit per call.
			for (IHidObject arg : methodArgs){
				if (!MethodCallUtils.isNamedConnected(arg)){
					addHits(parserPath, object, "Arguments of '" + object.getName() + "' are not bound by name!");
					break;
				}
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkMethodCall((RfHid)object);
		}
	}

	// Reads the raw ruleset string, splits it on commas and trims each piece. For example, " foo ,
	// bar" gives {"foo","bar"}. A missing or empty value yields an empty set.
	public HashSet<String> parseCommaSeparated(String parameter){
		String allowedHolderClassPostfixValues = getRulesetValue(parameter);
		HashSet<String> result = new HashSet<>(); 

		if ((allowedHolderClassPostfixValues == null) || allowedHolderClassPostfixValues.isEmpty()){
			return result;
		}
		String[] values = allowedHolderClassPostfixValues.split(",");
		for (int i=0; i<values.length ; ++i) {
			if (values[i] != null){
				result.add(values[i].trim());
			}
		}
		return result;
	}
	public Check_SVTB_12_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<String, CheckParameter> parameters = getParameters();
		HashSet<String> skipCalls = parseCommaSeparated(Check_SVTB_12_5.allowedCallsParameter);		

		// The walk starts at the project root, and the same visitor instance, with its parameters
		// and skip set, is reused for every hid.
		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor(this, parameters, skipCalls));
	}

	// Returns false when no patterns are configured, so an empty set never exempts a call.
	private boolean matchesSkipPattern(String fullName) {
		for (Pattern pattern : skipMethodPatterns) {
			if (pattern.matcher(fullName).matches()) {
				return true;
			}
		}
		return false;
	}
}
