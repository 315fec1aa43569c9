/*
 * Flags calls to put or get on the predefined std semaphore class, or a subclass of it, whose
 * argument is not the unit value. runCheck first resolves the semaphore class from the std package
 * and stores it in a field. If the project, the package or the class is unavailable, it stops
 * without reporting anything. It then hands every hierarchical identifier found by
 * LintUtils.forEachHid to checkSemaphoreCall, which compares the called object's type against that
 * stored class and inspects the call's argument.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Map;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("3.1")
@CheckID("SVTB.13.1.1")
@CheckName("SVTB.13.1.1")
@CheckLabel(labels = { RuleLabel.INTERPROCESS_COMMUNICATION })
@CheckTitle("Only Get and Put one key")
@CheckDescription(""
		+ "Getting and putting non-unit values of keys can result in a lockup (or starve) condition.\n"
		+ "Example:\n"
		+ "mysem.get(2); // not allowed\n"
		+ "mysem.get(1); // allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_13_1_1 extends OVMComplianceCheck {
	// Assigned at the start of each runCheck and read by checkSemaphoreCall, so it must be set
	// before forEachHid runs, which the order in runCheck ensures.
	private RfClass semaphoreClass;

	public Check_SVTB_13_1_1(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		IRfNamedElement std = rfProject.getPackage("std");
		if (std instanceof RfPredefinedPackage == false) {
			return;
		}
		RfPredefinedPackage stdPackage = (RfPredefinedPackage) std;
		// A missing or non-predefined result makes runCheck return before any hid is visited, so
		// checkSemaphoreCall only ever reads this field when it holds a predefined class.
		semaphoreClass = stdPackage.getClassWithPrefix("semaphore", 1, 3);
		if (semaphoreClass instanceof RfPredefinedClass == false) {
			return;
		}

		// Each hid is passed with its parser path and the element it belongs to;
		// checkSemaphoreCall uses that element as the prefix when resolving the receiver type.
		LintUtils.forEachHid(rfProject, f -> checkSemaphoreCall(f.getParserPath(), f.getHid(), f.getElement()), this);
	}

	public void checkSemaphoreCall(ParserPath parserPath, RfHid hid, RfNamedElement prefix) {
		IRfNamedElement func = hid.getElement();
		if (func instanceof RfFunction == false) {
			return;
		}

		RfFunction rfFunction = (RfFunction) func;
		if (rfFunction instanceof RfPredefinedFunction == false) {
			return;
		}

		String name = rfFunction.getName();
		// A suffix test, so any predefined function whose name ends in put or get passes, for
		// example try_get as well as get; every other function is ignored.
		if (!name.endsWith("put") && !name.endsWith("get")) {
			return;
		}

		// Resolves the class of the object the function is called on; the local declared below
		// shadows the field, which is why the field is read through this.
		RfNamedElement semaphore = LintUtils.getReceiverType(hid, prefix, rfFunction);
		if (semaphore instanceof RfClass == false) {
			return;
		}
		RfClass semaphoreClass = (RfClass) semaphore;

		// Accepts the semaphore class itself as well as any class inheriting from it.
		if (!LintUtils.inheritsFromOrSame(semaphoreClass, this.semaphoreClass)) {
			return;
		}

		checkTimeout();

		// Each method call in the hid is examined; only the first value yielded by its raw
		// argument map is inspected, and a call with no argument values is skipped.
		for (MethodCall methodCall : MethodCallUtils.getMethodCalls(hid)) {
			Map<?, ?> rawValues = methodCall.argumentValuesMapRaw;
			if (rawValues != null && rawValues.isEmpty() == false) {
				IHidObject firstValue = (IHidObject) rawValues.values().iterator().next();
				// only the literal 1 or a field initialized to 1 is accepted
				switch (firstValue.getHidKind()) {
				case HID: {
					IRfNamedElement target = ((RfHid) firstValue).getElement();
					// An identifier that resolves to something other than a field ends the whole
					// method, as does any kind handled by the default branch.
					if (target instanceof RfField == false) {
						return;
					}
					// The initial value is compared as text, so a field initialized to 1 passes
					// while one whose initial value text is anything else, such as 2, falls
					// through to the hit.
					String initialValue = ((RfField) target).getInitialValue(false);
					if ("1".equals(initialValue)) {
						return;
					}
					break;
				}
				case IMPLICIT:
					if ("1".equals(((RfHidImplicit) firstValue).getName())) {
						return;
					}
					break;
				default:
					return;
				}

				// Reached for a field not initialized to "1" or an implicit value not named "1";
				// for example get(2) records "get() used with non-unit argument!".
				addHits(parserPath, hid, rfFunction.getName() + "() used with non-unit argument!");
			}
		}
	}

}
