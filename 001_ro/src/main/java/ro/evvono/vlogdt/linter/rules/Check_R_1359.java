/*
 * Reports arguments of the predefined std::randomize that are not simple identifiers of integral
 * type. runCheck visits every hid in the project with a LocalMethodCallVisitor. For each method
 * call that resolves to an RfPredefinedFunction named std::randomize, the visitor walks the raw
 * argument map of every call. An argument is flagged if it is an RfHidAccess, which is unwrapped
 * to its parent hid, or if its element's data type is not in LintUtils.INTEGRAL_TYPES.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.2.25")
@CheckID("R.1359")
@CheckName("R.1359")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.ARGUMENT})
@CheckTitle("The argument to scope randomize must be integral type")
@CheckDescription("This check flags usages of non-integral type variables as arguments to scope randomize.\n"
		+ "It is recommended to only give simple identifiers of integral types to scope randomize in order to avoid any simulation issues.\n\n"
		+ "Example:\n"
		+ "\nint a, arr[];\n"
		+ "real r[];\n\n"
		+ "std::randomize(a);\t\t// allowed\n"
		+ "std::randomize(arr);\t\t// allowed\n"
		+ "std::randomize(arr[0]);\t// not allowed\n"
		+ "std::randomize(r);\t\t// not allowed\n\n"
		+ "Check supports pre-waiving.")
/**
 * 
R.1359 - The argument to scope randomize must be integral type
 */
public class Check_R_1359 extends OVMComplianceCheck {

	/**
	 * Creates the check.
	 * 
	 * @param project The project in which the rule is validated.
	 * @param category The category in which to add the results of the rule.
	 */
	public Check_R_1359(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// MessageFormat turns the doubled single quotes into literal quotes, so {0} = a yields
	// "Variable 'a' used as argument of ...".
	private final static String MESSAGE = "Variable ''{0}'' used as argument of ''std::randomize'' is not a simple identifier of integral type!";

	/**
	 * Visitor which checks the arguments of std::randomize calls.
	 */
	private final class LocalMethodCallVisitor extends RfHidVisitor {

		@Override
		public boolean visit(IHidObject typedObject) {
			// The object is cast to RfHid without a type test, so this visitor expects only RfHid
			// objects.
			return checkCall((RfHid) typedObject);
		}

		public boolean checkCall(RfHid rfHidMethodCall) {

			if (!rfHidMethodCall.isMethodCall(false)) {
				return true;
			}

			// The waiver test runs before the timeout check and name lookup; isWaived treats a
			// null path as waived, so such hids are skipped.
			if (isWaived(parserPath)) {
				return true;
			}

			checkTimeout();

			IRfNamedElement occElement = rfHidMethodCall.getElement();
			if (!(occElement instanceof RfPredefinedFunction)) {
				return true;
			}

			RfPredefinedFunction method = (RfPredefinedFunction) occElement;
			// The match is an exact comparison against the name std::randomize; other predefined
			// functions are ignored.
			if (!"std::randomize".equals(method.getName())) {
				return true;
			}

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHidMethodCall);
			if (methodCalls == null || methodCalls.isEmpty()) {
				return true;
			}

			for (MethodCall methodCall : methodCalls) {

				// A call with a null argument map is skipped, and any remaining calls in the list
				// are still examined.
				if (methodCall.argumentValuesMapRaw == null) {
					continue;
				}

				Set<Entry<IRfFieldElement, IHidObject>> argumentValuesMapRawEntries = methodCall.argumentValuesMapRaw.entrySet();
				for (Entry<IRfFieldElement, IHidObject> currentRawArgumentEntry : argumentValuesMapRawEntries) {

					IHidObject rawHid = currentRawArgumentEntry.getValue();

					boolean streams = false;
					// An access is unwrapped to its parent hid and flagged through streams, so it
					// is reported even when the parent is of integral type.
					if (rawHid instanceof RfHidAccess) {
						rawHid = ((RfHidAccess) rawHid).getParentHid();
						streams = true;
					}

					if (!(rawHid instanceof RfHid)) {
						continue;
					}

					RfHid actualArgHid = (RfHid) rawHid;
					IRfNamedElement actualElement = actualArgHid.getElement();
					// Arguments whose element has no associated type, or whose data type is null,
					// are neither flagged nor counted as valid.
					if (!(actualElement instanceof RfAssociatedType)) {
						continue;
					}

					RfAssociatedType associatedType = (RfAssociatedType) actualElement;

					DataType dataType = associatedType.getDataType();
					if (dataType == null) {
						continue;
					}

					// Example: int a gives an integral type with streams false, so no hit; real r
					// fails the integral test and is reported; an unwrapped access is reported
					// whatever its type.
					if (streams || !LintUtils.INTEGRAL_TYPES.contains(dataType.getType())) {
						addHits(parserPath, actualArgHid, MessageFormat.format(MESSAGE, LintUtils.getElementName(actualArgHid)));
					}
				}
			}
			return true;
		}
	}

	@Override
	public void runCheck() {
		// A single visit over the whole project; all filtering and reporting happens inside the
		// visitor.
		project.getRfProject().visitHidObject(null, new LocalMethodCallVisitor());
	}

	/**
	 * Returns true if the file path is waived for this rule.
	 *
	 * @param parserPath The file parser path to inspect against.
	 * @return True if the file path is waived for this rule.
	 */
	private boolean isWaived(ParserPath parserPath) {
		// A null path counts as waived, which makes checkCall skip the hid.
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
