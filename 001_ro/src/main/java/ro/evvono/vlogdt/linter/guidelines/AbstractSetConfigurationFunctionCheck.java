/*
 * Visits every hid object from the project root and forwards calls to the set_config and
 * get_config functions to the subclass through onConfigCall, together with the resolved call chain
 * and the file path. Each hid must first pass a run of filters. It is dropped when its path is
 * waived, when it is not a method call, when it does not resolve to a non-predefined function,
 * when it has no named scope, or when its scope lies in a library package.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

public abstract class AbstractSetConfigurationFunctionCheck extends OVMComplianceCheck {
	protected static final List<String> setConfigFunctions = Arrays.asList(
			"set_config_int",
			"set_config_string",
			"set_config_object");

	protected static final List<String> getConfigFunctions = Arrays.asList(
			"get_config_int",
			"get_config_string",
			"get_config_object");

	/**
	 * Both flags start false. They are passed to LintUtils.isUvmComponentOrConfigCall along with
	 * the two name lists, so subclasses set them before the walk.
	 */
	protected boolean reportSetCalls;
	protected boolean reportGetCalls;

	protected AbstractSetConfigurationFunctionCheck(OVMProject project, OVMComplianceCategory lintChkCat) {
		super(project, lintChkCat);
	}
	
	public class SetConfigurationFunctionVisitor extends RfHidVisitor {
		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}
		
		public boolean checkHid(RfHid expr) {
			if (expr == null) {
				return true;
			}
			
			if (isPathSkipped(parserPath)) {
				return true;
			}

			if (!expr.isMethodCall(false)) {
				return true;
			}
			
			IRfNamedElement hidElement = expr.getElement();
			if (!(hidElement instanceof RfFunction)) {
				return true;
			}
			
			// Predefined functions are dropped here; calls whose enclosing scope sits in a library
			// package are dropped a few steps below.
			if (hidElement.isPredefined()) {
				return true;
			}
			
			if (!(holder instanceof HidHolder)) {
				return true;
			}
			IRfScopeElement element = ((HidHolder) holder).getScope();
			if (element == null) {
				return true;
			}
			
			if (!(element instanceof RfNamedElement)) {
				return true;
			}
			
			RfPackage pkg = element.getEnclosingScope(RfPackage.class);
			if (pkg != null && project.isOVMElement(pkg)) {
				return true;
			}
			
			// The timeout check runs only after the cheap structural filters, just before the
			// LintUtils call.
			checkTimeout();
			
			if (!LintUtils.isUvmComponentOrConfigCall(expr, setConfigFunctions, getConfigFunctions, reportSetCalls, reportGetCalls)) {
				return true;
			}

			List<MethodCall> chain = MethodCallUtils.getMethodCalls(expr);
			if (chain == null || chain.isEmpty()) {
				return true;
			}
			
			// Every path returns true, whether or not onConfigCall was reached.
			onConfigCall(chain, expr, parserPath);
			
			return true;
		}

	}
	
	protected abstract void onConfigCall(List<MethodCall> chain, RfHid expr, ParserPath parserPath);

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();
		project.visitHidObject(project, new SetConfigurationFunctionVisitor());
	}
	
	private boolean isPathSkipped(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}


}
