/*
 * Flags calls to the predefined $sampled function that pass more than one argument, outside
 * packages the project classifies as OVM. runCheck hands a visitor to the project's hid traversal.
 * For each hid, the visitor keeps only method calls that resolve to predefined functions and
 * applies the waiver and scope tests. It then inspects each recorded call of $sampled. Each hit is
 * placed at the call's occurrence, with its arguments printed back in the message.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("18.1.9")
@CheckID("SVTB.30.10")
@CheckName("SVTB.30.10")
@CheckLabel(labels = {RuleLabel.DEPRECATED_API, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT, RuleLabel.EVENT_CONTROL})
@CheckTitle("Do not use deprecated clocking event argument of $sampled")
@CheckDescription("The IEEE 1800-2005 version of the standard required that an explicit or inferred clocking event argument be provided for the $sampled assertion system function.\n" +
		"In IEEE 1800-2012 the semantics of $sampled have been changed to a form that does not depend on a clocking event. Therefore the clocking event argument of $sampled is deprecated.\n\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_30_10 extends OVMComplianceCheck {

	private class FunctionCallVisitor extends RfHidVisitor {

		/**
		 * Returns true on every path; the timeout and waiver checks run only once the hid is known
		 * to call a predefined function.
		 */
		public boolean checkSampledCall(RfHid hid) {
			if (hid == null)
				return true;

			// we care only about function calls
			if (!hid.isMethodCall(false))
				return true;

			IRfNamedElement el = hid.getElement();

			if (!(el instanceof RfFunction)) {
				return true;
			}

			if (!el.isPredefined()) {
				return true;
			}

			// ***********************************************************
			// perform runtime checks and waiver-check if needed
			// ***********************************************************

			checkTimeout();

			// A waived file suppresses every hit from this hid.
			if (isWaived(parserPath))
				return true;

			// Only hids held by a HidHolder with a named scope are checked; that scope is then
			// used to find the surrounding package.
			if (!(holder instanceof HidHolder)) {
				return true;
			}

			IRfScopeElement holderScope = ((HidHolder) holder).getScope();

			if (holderScope == null) {
				return true;
			}

			if (!(holderScope instanceof RfNamedElement)) {
				return true;
			}

			RfPackage enclosingPkg = holderScope.getEnclosingScope(RfPackage.class);

			// Calls inside a package the project reports as an OVM element are not flagged.
			if ((enclosingPkg != null) && project.isOVMElement(enclosingPkg)) {
				return true;
			}

			String funcName = ((RfPredefinedFunction) el).getFullName();

			// The match is on the exact full name, so only $sampled itself is reported.
			if (!("$sampled".equals(funcName))) {
				return true;
			}

			List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);

			if ((calls == null) || (calls.isEmpty())) {
				return true;
			}

			StringBuilder sb = new StringBuilder();
			for (MethodCall call : calls) {
				if ((call == null) || (call.argumentValuesMap == null))
					continue;
				// The builder is reused across calls and cleared first, so text from a previous
				// call does not carry over.
				sb.setLength(0);
				// flag the code only in the case when the arguments are > 1
				if (call.argumentValuesMap.size() > 1) {
					// generate the list of the arguments
					sb.append('(');

					// Each argument is printed followed by a comma, then the final comma is
					// overwritten with a closing parenthesis: arguments a and @(posedge clk) give
					// (a,@(posedge clk)).
					for (Map.Entry<IRfFieldElement, IHidObject> entry : call.argumentValuesMapRaw.entrySet()) {
						sb.append(HidUtils.toNiceString(entry.getValue())).append(',');
					}
					sb.setCharAt(sb.length() - 1, ')');
					addHit(parserPath, call.occurrence, "Deprecated clocking event argument is used for '" + funcName + sb.toString() + "'!");
				}
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkSampledCall((RfHid) obj);
		}
	}

	public Check_SVTB_30_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		RfProject rfProject = project.getRfProject();
		rfProject.visitHidObject(rfProject, new FunctionCallVisitor());

	}

	// The waiver test covers the whole file path, so a waived file suppresses every hit found in
	// it.
	private boolean isWaived(ParserPath path) {
		// waiver check
		if (project.getProjectWaivers().isPathWaived(path, this)) {
			return true;
		}
		return false;
	}

}
