/*
 * Reports predefined $sformat and $sformatf calls whose formatted arguments are all string
 * expressions. runCheck visits every project hid with an SformatfVisitor. The visitor resolves
 * each method call and keeps predefined functions with one of those two full names. It then tests
 * each actual bound to a formal whose name starts with list_of_arguments through
 * isStringExpression, which recurses into concatenations. If every such actual passes, one hit is
 * added per MethodCall, marked autofixable when the call lies in a reparse context.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.2.25")
@CheckID("R.1361")
@CheckName("R.1361")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.CONCATENATION, RuleLabel.STRING})
@CheckTitle("Do not use formatting methods for string concatenation")
@CheckDescription("Use the concatenation operator to format strings insead, as it is faster.\n\n"
		+ "Examples:\n\n"
		+ "{str1, str2}                         // allowed\n"
		+ "$sformat(\"%s %s\", \"str1\", \"str2\");  // not allowed\n"
		+ "$sformatf(\"%s %s\", \"str1\", \"str2\");  // not allowed\n\n"
		+ "Check supports pre-waiving.")
/**
 * 
R.1361 - Do not use formatting methods for string concatenation
 */
public class Check_R_1361 extends OVMComplianceCheck {

	/**
	 * Creates the check.
	 * 
	 * @param project The project in which the rule is validated.
	 * @param category The category in which to add the results of the rule.
	 */
	public Check_R_1361(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new SformatfVisitor());
	}

	/**
	 * Checks if the given hid object represents a string expression.
	 *
	 * @param object The hid object to check.
	 * @return True if the object is a string expression.
	 */
	public boolean isStringExpression(IHidObject object) {
		// A plain hid counts only when it names an RfField whose resolved associated element is an
		// RfStringType.
		if (object instanceof RfHid) {
			IRfNamedElement namedElement = ((RfHid) object).getElement();
			if (!(namedElement instanceof RfField)) {
				return false;
			}
			if (LintUtils.resolveAssociatedElement((RfField) namedElement) instanceof RfStringType) {
				return true;
			}
		} else if (object instanceof RfHidImplicit) {
			RfHidImplicit rfHidImplicit = (RfHidImplicit) object;
			if (LintUtils.isQuoted(rfHidImplicit.getName())) {
				return true;
			}
		} else if (object instanceof RfHidOperator) {

			RfHidOperator rfHidOperator = (RfHidOperator) object;
			// Only concatenations qualify among operators. Their flattened hids include implicits
			// (NONE_EXCLUDED), and the first hid that is a string expression makes the whole
			// concatenation count. Example: {a, s} with s a string field returns true even if a is
			// not a string.
			if (!rfHidOperator.isVLOGConcatenation(true)) {
				return false;
			}

			boolean isStrExp = false;
			Set<IHid> flattenedHids = HidUtils.flattenToHids(rfHidOperator, HidFlatteningOption.NONE_EXCLUDED);
			for (IHid rfHid : flattenedHids) {
				isStrExp = isStrExp || isStringExpression(rfHid);
				if (isStrExp) {
					return isStrExp;
				}
			}
			return isStrExp;
		} else if (object instanceof RfHidAccess) {
			// An access counts only when its associated type is an RfStringType and that type's
			// name is exactly string.
			RfHidAccess rfHidAccess = (RfHidAccess) object;
			IRfNamedElement associatedType = rfHidAccess.getAssociatedType();
			if (!(associatedType instanceof RfStringType)) {
				return false;
			}
			if ("string".equals(associatedType.getName())) {
				return true;
			}
		}
		// Anything else, including an RfHid string field whose resolution is not RfStringType, is
		// not treated as a string.
		return false;
	}

	/**
	 * Checks if the file path is waived for this rule.
	 *
	 * @param parserPath The file parser path to inspect against.
	 * @return True if the file path is waived for this rule.
	 */
	public boolean isWaived(ParserPath parserPath) {
		// The path goes to the project waivers with no null guard.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	/**
	 * This visitor reports $sformat/$sformatf calls whose formatted arguments are all string expressions.
	 *
	 */
	public class SformatfVisitor extends RfHidVisitor {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean visit(IHidObject typedObject) {
			// The object is cast to RfHid without a type test.
			return checkSformatCall((RfHid) typedObject);
		}

		public boolean checkSformatCall(RfHid rfHidMethodCall) {

			if (!rfHidMethodCall.isMethodCall(false)) {
				return true;
			}

			// Waived paths are skipped before the timeout check and before the called element is
			// resolved.
			if (isWaived(parserPath)) {
				return true;
			}
			checkTimeout();

			IRfNamedElement occElement = rfHidMethodCall.getElement();
			if (!(occElement instanceof RfFunction)) {
				return true;
			}

			RfFunction sFormat = (RfFunction) occElement;
			// User-defined functions are ignored even if they carry one of the matched names.
			if (!occElement.isPredefined()) {
				return true;
			}
			// A non-matching predefined function makes this method return false, while the other
			// early exits return true.
			if (!"$sformatf".equals(sFormat.getFullName()) && !"$sformat".equals(sFormat.getFullName())) {
				return false;
			}

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHidMethodCall);
			if (methodCalls == null || methodCalls.isEmpty()) {
				return true;
			}

			for (MethodCall methodCall : methodCalls) {

				if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
					continue;
				}

				Set<Entry<IRfFieldElement, IHidObject>> argumentValuesMapRawSet = methodCall.argumentValuesMapRaw.entrySet();
				// allStrings starts true and is set only for list_of_arguments formals. So a call
				// whose non-empty argument map has no such formal, for example one with only a
				// format string, is still reported.
				boolean allStrings = true;
				for (Entry<IRfFieldElement, IHidObject> argumentValueEntry : argumentValuesMapRawSet) {

					IRfNamedElement formal = argumentValueEntry.getKey();
					// Formals whose names do not start with list_of_arguments, such as the format
					// string, are left out of the test.
					if (!(formal.getName().startsWith("list_of_arguments"))) {
						continue;
					}

					IHidObject actual = argumentValueEntry.getValue();
					// The loop stops at the first non-string actual. Example: $sformatf("%s %s",
					// s1, s2) with string fields s1 and s2 is reported, while $sformatf("%0d", n)
					// with int n is not.
					allStrings = isStringExpression(actual);
					if (!allStrings) {
						break;
					}
				}
				if (allStrings) {
					// hasContextRules is true only when getLibraryKind() returns 2; it is passed
					// on to the reparse-context test.
					boolean hasContextRules = project.getLibraryKind() == 2;
					boolean isAutofixable = LintUtils.isInReparseContext(hasContextRules, rfHidMethodCall.getOccurrence().getReparseInfo());
					// One hit is added for each MethodCall that passes, placed at the call's
					// occurrence.
					addHit(parserPath, rfHidMethodCall.getOccurrence(), "Formatting strings using $sformatf!", isAutofixable);
				}
			}
			return true;
		}
	}
}
