/*
 * Flags calls to substr() on a string variable whose constant arguments give an empty result: a
 * negative index, the second index below the first, or the string's own len() passed as an index.
 * An anonymous RfHidVisitor picks out substr method calls whose parent access has a type named
 * "string", reads the raw value of each formal argument "i" and "j", and converts each one with
 * checkSubstrArgument. That helper reports negative literals and len() of the same string itself,
 * and returns Long.MAX_VALUE whenever the value is unknown or has already been reported. The
 * visitor then compares the two known values and reports j < i.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * SVTB.31.7<br>
 * <font color="#5C6D60"> Pre-waivable </font><br>
 * Do not call substr() with argument values outside of the expected bounds.
 * 
 * 
 */
@CheckVersion("21.1.1")
@CheckID("SVTB.31.7")
@CheckName("SVTB.31.7")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT, RuleLabel.RANGE })
@CheckTitle("Do not call substr() with argument values outside of the expected bounds")
@CheckDescription(
		"Calling str.substr(i, j) with i < 0, j < 0, j < i, i >= str.len() or j >= str.len()" + 
		" will return the empty string.\n\n" +
		"Examples:\n\n" + //$NON-NLS-1$
		"string my_string = \"abcdefghi\";\n\n" + //$NON-NLS-1$
		"my_string = my_string.substr(0, 2);  // allowed\n" + //$NON-NLS-1$
		"my_string = my_string.substr(-1, 2);  // not allowed\n" + //$NON-NLS-1$
		"my_string = my_string.substr(3, 1);  // not allowed\n\n" + //$NON-NLS-1$
		"Check supports pre-waiving.") //$NON-NLS-1$
public class Check_SVTB_31_7 extends OVMComplianceCheck {

	public Check_SVTB_31_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		RfHidVisitor visitorRaw = new RfHidVisitor() {

			public boolean checkSubstrCall(RfHid fieldCallElement) {

				// parserPath is held by the RfHidVisitor base and names the file of the node being
				// visited.
				if (isPathExcluded(parserPath)) {
					return true;
				}

				checkTimeout();

				if (!fieldCallElement.isMethodCall(false)) {
					return true;
				}

				// Only the method name is tested here; the receiver's type is checked against
				// "string" below.
				if (!fieldCallElement.getName().equals("substr")) {
					return true;
				}

				HidAccess parentAccess = fieldCallElement.getParentAccess();

				if (parentAccess == null || parentAccess.getAccessKind() != 0) {
					return true;
				}

				RfNamedElement parentAssociatedType = (RfNamedElement) parentAccess.getAssociatedType();
				if (parentAssociatedType == null || !parentAssociatedType.getName().equals("string")) {
					return true;
				}
				
				// One call site can resolve to several MethodCall entries; each is checked in
				// turn.
				List<MethodCall> allMethodCallsForFieldCall = MethodCallUtils.getMethodCalls(fieldCallElement);

				if (allMethodCallsForFieldCall == null || allMethodCallsForFieldCall.isEmpty()) {
					return true;
				}

				for (MethodCall methodCall : allMethodCallsForFieldCall) {
					
					if(methodCall.argumentValuesMapRaw == null) {
						continue;
					}

					IHidObject argg0 = null;
					IHidObject argg1 = null;
					for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) {

						IHidObject value = entry.getValue();
						// A single argument with an unknown value ends the check for this call
						// site, including any MethodCall entries not yet checked.
						if (value == null) {
							// not able to determine value
							return true;
						}

						// Arguments are matched by their formal names "i" and "j"; any other name
						// is ignored, and a missing one stays null, which checkSubstrArgument
						// turns into Long.MAX_VALUE.
						if (entry.getKey().getName().equals("i")) {
							argg0 = value;
						} else {
							if (entry.getKey().getName().equals("j")) {
								argg1 = value;
							}
						}

					}
					// Each argument is checked on its own first, so a negative value or a len()
					// index is reported here, and its Long.MAX_VALUE result keeps it out of the
					// comparison below.
					long arg0 = checkSubstrArgument(parserPath, fieldCallElement, argg0);
					long arg1 = checkSubstrArgument(parserPath, fieldCallElement, argg1);

					if (arg0 != Long.MAX_VALUE && arg1 != Long.MAX_VALUE) {
						// For example, substr(3, 1) gives arg0 = 3 and arg1 = 1; since 1 < 3 one
						// hit is added. substr(0, 2) gives 2 >= 0 and no hit.
						if (arg1 < arg0) {
							
							addHits(parserPath, fieldCallElement, "Second argument value " + arg1 + " is lower than first argument value " + arg0 + " for the substr()" + " method called on '" + parentAccess.getParentHid().getName() + "' variable!");
							// After the first ordering hit, the remaining MethodCall entries for
							// this call site are not checked.
							return true;
						}
					}
				}
				

				return true;

			}

			@Override
			public boolean visit(IHidObject hid) {
				return checkSubstrCall((RfHid) hid);
			}

		};

		project.getRfProject().visitHidObject(null, visitorRaw);

	}

	private long checkSubstrArgument(ParserPath pp, RfHid fieldCallElement, IHidObject argObject) {
		HidAccess ha = fieldCallElement.getParentAccess();
		// Long.MAX_VALUE means the value is not known as a constant; the caller skips the ordering
		// test for it.
		long ret = Long.MAX_VALUE;
		Number lenNumber = null;

		// A plain literal such as "2" is parsed from its name, giving 2.
		if (argObject instanceof RfHidImplicit) {
			lenNumber = DVTStringUtil.parseNumber(((RfHidImplicit) argObject).getName(), null, false);
			if (lenNumber != null) {
				ret = lenNumber.longValue();
			}
		} else if (argObject instanceof RfHidOperator) { //check if it's operator (positive or negative integer) 
			
			// Only an operator with a literal left operand and no right operands gets past this
			// test, for example "-1"; any other operator keeps ret at Long.MAX_VALUE.
			if (!(((RfHidOperator) argObject).getLHValue() instanceof RfHidImplicit) 
					|| ((RfHidOperator) argObject).getRHValues() != null 
					&& !((RfHidOperator) argObject).getRHValues().isEmpty() ) {				
			}
			
			else {
				lenNumber = DVTStringUtil.parseNumber(((RfHidOperator) argObject).getLHValue().toString(), null, false);
				
				// For "-1" the literal parses to 1 and the minus sign gives -1; for "+1" the value
				// stays 1; any other operator text leaves ret at Long.MAX_VALUE.
				if(lenNumber != null && ((RfHidOperator) argObject).getOperatorText().equals("-")) {
					ret = -1 * lenNumber.longValue();
				}
				else if(lenNumber != null && ((RfHidOperator) argObject).getOperatorText().equals("+")) {
					ret = lenNumber.longValue();
				}
			}
			
		}
		// anything smaller than 0 will yield en empty string
		if (lenNumber != null && ret < 0) {
			addHits(pp, fieldCallElement, "Argument " + ret + " of substr() method called on '" + ha.getParentHid().getName() + "'" + " variable is outside of expected bounds!");
			return Long.MAX_VALUE;

		}
		// check if argument is the len() of the same string
		if (argObject instanceof RfHidAccessArgs && ((RfHidAccessArgs) argObject).getParentHid() instanceof RfHid) {

			// This matches an argument written as str.len(), where the access's parent is the len
			// call.
			RfHid argLenCandidate = (RfHid) ((RfHidAccessArgs) argObject).getParentHid();

			if (!argLenCandidate.getName().equals("len")) {
				return ret;
			}

			if (!(argLenCandidate.getParentHid() instanceof RfHid)) {
				return ret;
			}
			// The len() call must be on the same variable substr is called on; len() of another
			// string is not flagged.
			if (!argLenCandidate.getParentHid().equals(ha.getParentHid())) {
				return ret;
			}

			// An index equal to the string's own length is past the last character, so the call
			// yields an empty string.
			addHits(pp, fieldCallElement, "Argument " + HidUtils.toNiceString(argLenCandidate) + " of substr() method called on '" + ha.getParentHid().getName() + "'" + " variable is outside of expected bounds!");
			return Long.MAX_VALUE;
		}

		return ret;

	}

	// Returns true when the path is waived for this check, which makes the visitor skip the node.
	public boolean isPathExcluded(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
