/*
 * Reports calls to do_print, do_compare, do_copy, do_pack and do_unpack when the called method
 * sits in a class whose top class is an OVM element. runCheck works in two phases that share
 * allowedAccesses. First, each forbidden-named function in a non-waived file is visited, and calls
 * inside it to a forbidden method with the same name are recorded as allowed. Then the whole
 * project is walked, and any forbidden call whose first access was not recorded gets a hit. The
 * second phase depends on the set filled by the first, and unregisterCache empties the set between
 * runs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("26.1.3")
@CheckID("R.1415")
@CheckName("R.1415")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.SUPER, RuleLabel.BANNED_API })
@CheckTitle("Do not use do_* methods directly")
@CheckDescription("""
The do_* methods are intended to be implemented for internal calls.

Exception: A do_* implementation can call its own super method of the same name.

Not Allowed:
 do_print
 do_compare
 do_copy
 do_pack
 do_unpack

Check supports pre-waiving.""")
public class Check_R_1415 extends OVMComplianceCheck {

	// Holds the first access of each exempt call. It is filled by
	// MethodCallVisitorInsideVirtualImplementation and read by MethodCallVisitorGeneral.
	Set<HidAccess> allowedAccesses = new HashSet<HidAccess>();

	// Names are matched exactly, so do_record or do_print_x are not covered.
	Set<String> forbiddenMethodNames = new HashSet<String>(
			Arrays.asList("do_print", "do_compare", "do_copy", "do_pack", "do_unpack"));

	public Check_R_1415(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Functions and tasks are pooled, but only elements that are RfFunction instances get past
		// the instanceof test below.
		NullProtectedList includedFunctions = project.getAllFunctions();
		NullProtectedList tasks = project.getAllTasks();
		Collection<RfNamedElement> methods = new ArrayList<RfNamedElement>();
		methods.addAll(includedFunctions);
		methods.addAll(tasks);
		for (RfNamedElement method : methods) {
			// Check only for user defined elements.
			if (method.getFile() == null || isWaived(method.getFile().getParserPath())) {
				continue;
			}

			if (!(method instanceof RfFunction)) {
				continue;
			}

			RfFunction function = (RfFunction) method;

			// Passing false means the method being implemented does not itself have to live in an
			// OVM class hierarchy.
			if (!isForbiddenMethod(function, false)) {
				continue;
			}

			// We are searching for allowed accesses to the function being
			// analyzed.
			method.visitHidObject(null, new MethodCallVisitorInsideVirtualImplementation(function));
		}

		project.getRfProject().visitHidObject(null, new MethodCallVisitorGeneral());
	}

	private class MethodCallVisitorInsideVirtualImplementation extends RfHidVisitor {
		RfFunction function;

		public MethodCallVisitorInsideVirtualImplementation(RfFunction function) {
			this.function = function;
		}

		public boolean checkMethodCall(final RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			checkTimeout();
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			RfFunction called = (RfFunction) hid.getElement();

			// For example, a call to do_copy inside a user do_copy is exempted when the called
			// do_copy passes isInCheckedClass, while a do_print call in the same body is not
			// recorded and is reported later.
			if (isForbiddenMethod(called, true) && function.getName().equals(called.getName())) {
				allowedAccesses.add(hid.getFirstAccess());
			} else {
				return true;
			}
			return true;
		}

		@Override
		public boolean visit(final IHidObject hidObj) {
			// The cast relies on RfHidVisitor delivering only RfHid objects.
			RfHid hid = (RfHid) hidObj;
			return checkMethodCall(hid);
		}
	}

	private class MethodCallVisitorGeneral extends RfHidVisitor {
		public boolean checkMethodCall(final RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (isWaived(parserPath)) {
				return true;
			}

			// Files that should not be analyzed by any rule.
			if (project.isOVMFile(LintUtils.normalizePath(parserPath.getCanonicalPath()))) {
				return true;
			}

			// Debug - number of runs
			checkTimeout();
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			RfFunction called = (RfFunction) hid.getElement();

			// A forbidden call is reported unless its first access was recorded as exempt in the
			// first phase.
			if (isForbiddenMethod(called, true) && !allowedAccesses.contains(hid.getFirstAccess())) {
				addHits(parserPath, hid, "Not allowed '" + called.getName() + "' call!");
			}

			return true;
		}

		@Override
		public boolean visit(final IHidObject hidObj) {
			RfHid hid = (RfHid) hidObj;
			return checkMethodCall(hid);
		}
	}

	// When checkIsInsideApplicationCode is true, a name match alone is not enough; the function's
	// top class must also be an OVM element.
	private boolean isForbiddenMethod(RfFunction function, boolean checkIsInsideApplicationCode) {
		if (forbiddenMethodNames.contains(function.getName())) {
			// if requested will check for application classes
			if (checkIsInsideApplicationCode) {
				return isInCheckedClass(function);
			}
			return true;
		} else {
			return false;
		}
	}

	// Returns false for functions outside any class. Otherwise it follows getParent until it
	// returns null and asks the project whether that final class is an OVM element.
	private boolean isInCheckedClass(RfFunction function) {
		RfClass c = function.getEnclosingScope(RfClass.class);

		if (c == null) {
			return false;
		}

		// get top class
		while (c.getParent() != null) {
			c = c.getParent();
		}

		return project.isOVMElement((RfNamedElement) c);
	}

	public boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	// Clearing the set keeps exemptions from one run from suppressing hits in the next.
	@Override
	public void unregisterCache() {
		super.unregisterCache();

		allowedAccesses.clear();
	}
}
