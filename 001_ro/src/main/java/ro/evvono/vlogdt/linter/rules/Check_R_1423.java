/*
 * Checks that string arguments of `$test$plusargs` and `$value$plusargs` calls match configured
 * regex patterns. `runCheck` visits every hid in the project and keeps unwaived method calls to
 * one of those two predefined functions. For each call, the `arg_name` or `user_string` argument
 * that is a literal hid has its surrounding quotes removed. That text is then tested against the
 * pattern set for that argument. An argument that matches no pattern is reported at the call's
 * parser path.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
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
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("26.1.9")
@CheckID("R.1423")
@CheckName("R.1423")
@CheckLabel(labels = { RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT })
@CheckTitle("Use the provided pattern for $test$plusargs and $value$plusargs")
@CheckDescription("This check verifies that $test$plusargs and $value$plusargs are used only "
		+ "with the specified patterns.\n"
		+ "Example:\n"
		+ "$test$plusargs(\"MY_PLUSARG\");  // ALLOWED iff namePatternForTestPlusarg=\"^.+_PLUSARG$\"\n"
		+ "$value$plusargs(\"MY_VALUE\", obj); "
		+ " // ALLOWED iff namePatternForValuePlusarg=\"^.+_VALUE$\"\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1423 extends OVMComplianceCheck {

	// Filled from a comma-separated regex list. The empty default yields an empty set, and an
	// empty set matches no `arg_name` value.
	@CheckParameter(
			name = "namePatternsForTestPlusargs",
			description = "Comma separated list of allowed patterns for $test$plusargs.",
			type = CheckParameterType.CSL_REGEX,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = ""
	)
	protected Set<Pattern> testPlusargsPatterns;

	// Tested against the `user_string` argument, in the same way `testPlusargsPatterns` is tested
	// against `arg_name`.
	@CheckParameter(
			name = "namePatternsForValuePlusargs",
			description = "Comma separated list of allowed patterns for $value$plusargs.",
			type = CheckParameterType.CSL_REGEX,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = ""
	)
	protected Set<Pattern> valuePlusargsPatterns;

	// Compared with the predefined function's exact name, so calls to any other function are
	// ignored.
	private static final String valuePlusargsName = "$value$plusargs";
	private static final String testPlusargsName = "$test$plusargs";

	public Check_R_1423(OVMProject ovmProject, OVMComplianceCategory ovmRuleCategory) {
		super(ovmProject, ovmRuleCategory);
	}
	
	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {
			public boolean visitRfHid(RfHid hid) {
				// The check runs only when at least one set is non-empty. If only one set is
				// configured, the other argument kind can never be cleared, so every literal of
				// that kind is reported.
				if(testPlusargsPatterns.isEmpty() && valuePlusargsPatterns.isEmpty()) {
					// nothing is configured
					return true;
				}

				if(!hid.isMethodCall(false)) {
					return true;
				}

				// The same parser path used for the waiver test is used when reporting hits below.
				if(isWaived(parserPath)) {
					return true;
				}
				
				checkTimeout();
				
				IRfNamedElement element = hid.getElement();

				if(!(element instanceof RfPredefinedFunction)) {
					return true;
				}

				RfPredefinedFunction predefinedFunction = (RfPredefinedFunction) element;
				if(!(predefinedFunction.getName().equals(valuePlusargsName) || predefinedFunction.getName().equals(testPlusargsName))) {
					return true;
				}

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if(methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}

				for (MethodCall methodCall : methodCalls) {

					for(Map.Entry<IRfFieldElement, IHidObject> argEntry : methodCall.argumentValuesMapRaw.entrySet()) {

						IRfNamedElement arg = argEntry.getKey();
						// Only `arg_name` and `user_string` arguments are checked, and only
						// literal values (`RfHidImplicit`); computed or variable arguments are
						// skipped.
						if(!("arg_name".equals(arg.getName()) || "user_string".equals(arg.getName()))) {
							continue;
						}

						Object value = argEntry.getValue();
						if(!(value instanceof RfHidImplicit)) {
							continue;
						}

						RfHidImplicit argumentHidImplicit = (RfHidImplicit) value;
						String argumentName = argumentHidImplicit.getName();
						// Strips the surrounding quotes so patterns see the bare text, for example
						// `"MY_PLUSARG"` becomes MY_PLUSARG.
						if(argumentName.startsWith("\"") && argumentName.endsWith("\"")) {
							argumentName = argumentName.substring(1, argumentName.length() - 1);
						}

						// The flag starts set and is cleared only by a full match (`matches()`,
						// not `find()`). With ^.+_PLUSARG$, MY_PLUSARG clears it, while MY_FLAG
						// keeps it set and is reported.
						boolean hit = true;

						if("arg_name".equals(arg.getName())) {
							for (Pattern pattern : testPlusargsPatterns) {
								if(pattern.matcher(argumentName).matches()) {
									hit = false;
									break;
								}
							}
						}

						if("user_string".equals(arg.getName())) {
							for (Pattern pattern : valuePlusargsPatterns) {
								if(pattern.matcher(argumentName).matches()) {
									hit = false;
									break;
								}
							}
						}

						if(hit) {
							addHits(
									parserPath,
									hid,
									"Forbidden '" + HidUtils.toNiceString(hid) + "' call" + " with argument '" + argumentName + "' that doesn't match the pattern!"
							);
						}
					}
				}

				return true;
			}


			@Override
			public boolean visit(IHidObject object) {
				// Every visited object is cast to `RfHid` and handed to `visitRfHid`.
				return visitRfHid((RfHid) object);
			}
		});
	}
	
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
}
