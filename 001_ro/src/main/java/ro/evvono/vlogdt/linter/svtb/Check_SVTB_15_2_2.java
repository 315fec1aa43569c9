/*
 * Finds size() calls on associative arrays inside class constraints and reports each call with the
 * array's name. For every non-XVM class it takes the constraints, then the function calls in each
 * constraint, resolves each call to its function, and keeps only a predefined size function whose
 * enclosing scope is an associative-array list type. Classes whose constraint lookup returns null
 * are skipped.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.NamedElementAndString;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Do not constrain associative array size. <br>
 * There is no way to constrain the indexes that might be chosen this way.<br>
 * Without a size constraint, the array size and indexes will be preserved and
 * only the values randomized. 
 */
@CheckDate("2013-05-30")
@CheckID("SVTB.15.2.2")
@CheckName("SVTB.15.2.2")
@CheckTitle("Do not constrain associative array size")
@CheckDescription("There is no way to constrain the indexes that might be chosen this way.\n"
		+ "Without a size constraint, the array size and indexes will be preserved and only the values randomized.")
public class Check_SVTB_15_2_2 extends OVMComplianceCheck {

	public Check_SVTB_15_2_2(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement classs : project.getAllNonXVMClasses()) {

			List<RfConstraint> rfConstraints = classs.getConstraintsWithPrefix("", 2, 2);
			if (rfConstraints == null)
				continue;

			// Called once per class that has constraints, not once per call examined.
			checkTimeout();

			for (RfConstraint constraint : rfConstraints) {
				List<RfFunctionCall> functionCalls = constraint.getFunctionCallsWithPrefix("", 2);
				if (functionCalls != null && !functionCalls.isEmpty()) {
					for (RfFunctionCall call : functionCalls) {
						RfFunction function = call.getFunction();
						// All four conditions must hold, so a user-defined method named size fails
						// isPredefined and an unresolved call is never reported.
						if (function != null && function.isFunction() && function.isPredefined()
								&& "size".equals(function.getName())) {
							RfNamedElement functionScope = function.getEnclosingScope();
							// Only associative arrays qualify; a size() whose enclosing scope is
							// not an associative-array list type is not reported.
							if (functionScope instanceof RfListType
									&& ((RfListType) functionScope).isAssociativeArray()) {
								// Resolves the element the call is made on, such as the array in
								// aa.size(); if it cannot be resolved, the matched call is dropped
								// without a hit. The hit is placed on the call, so each
								// constraining call is reported on its own.
								NamedElementAndString callerPair = LintUtils.getCallQualifiedElement(call);
								if (callerPair != null && callerPair.getElement() != null) {
									// add hit
									addHit(call,
											"Associative array: '" + callerPair.getElement().getName() + "' is size constrained");
								}
							}
						}
					}
				}
			}
		}
	}
}
