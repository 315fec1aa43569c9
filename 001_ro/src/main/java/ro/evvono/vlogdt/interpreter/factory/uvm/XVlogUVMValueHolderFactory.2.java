package ro.evvono.vlogdt.interpreter.factory.uvm;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.methods.XDPICGetenv;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XDpiGetNextArgC;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XDpiRegcomp;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XDpiRegexec;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XDpiRegfree;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmDpiGetNextArgC;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmDpiGetToolNameC;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmDpiGetToolVersionC;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmGlobToRe;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlCheckPath;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlDeposit;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlForce;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlRead;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlRelease;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmHdlReleaseRead;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmReMatch;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmReMatch2;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmWorkaroundLevenshteinDistance;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmWorkaroundMUvmStringQueueJoin;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmWorkaroundOnewayHash;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class XVlogUVMValueHolderFactory extends XVlogValueHolderFactory {

	@Override
	public XValueHolder createValueHolder(
			XNamedElement element,
			IELParamValue evalRes,
			XInstValueHolder parent,
			boolean isStatic) {

		/*DVT_AC_OFF*/
		IRfNamedElement namedElement = element.getNamedElement();

		// Most DPI replacements below are used only in VCS mode; otherwise the default holder is
		// created.
		boolean withVcs = isVcsMode();
		String methodName = namedElement.getName();
		boolean isDpi = namedElement instanceof IRfMethodElement
				&& ((IRfMethodElement) namedElement).isImportDPI();
		IRfScopeElement enclosingScope = namedElement.getEnclosingScope();

		// Only methods imported through DPI match here; the same name declared in plain code goes
		// to the branch below.
		if (methodName != null && isDpi) {
			// we've got a DPI method
			switch (methodName) {
				// The "uvm_" and plain-prefixed names map to the same implementation.
				case "uvm_dpi_regcomp":
				case "dpi_regcomp":
					if (withVcs) {
						return new XDpiRegcomp(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_dpi_regexec":
				case "dpi_regexec":
					if (withVcs) {
						return new XDpiRegexec(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_dpi_regfree":
				case "dpi_regfree":
					if (withVcs) {
						return new XDpiRegfree(this, element, evalRes, parent, isStatic);
					}
					break;
				case "getenv":
					// getenv is replaced in every simulator mode.
					return new XDPICGetenv(this, element, evalRes, parent, isStatic);
				case "uvm_hdl_check_path":
					if (withVcs) {
						return new XUvmHdlCheckPath(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_hdl_force":
					if (withVcs) {
						return new XUvmHdlForce(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_hdl_deposit":
					if (withVcs) {
						return new XUvmHdlDeposit(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_hdl_read":
					if (withVcs) {
						return new XUvmHdlRead(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_hdl_release":
					if (withVcs) {
						return new XUvmHdlRelease(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_hdl_release_and_read":
					if (withVcs) {
						return new XUvmHdlReleaseRead(this, element, evalRes, parent, isStatic);
					}
					break;
				// The DPI uvm_re_match is used only with VCS; a non-DPI uvm_re_match in uvm_pkg is
				// matched below with a different class.
				case "uvm_re_match":
					if (withVcs) {
						return new XUvmReMatch(this, element, evalRes, parent, isStatic);
					}
					break;
				case "m_uvm_string_queue_join":
					// Replaced only when declared in the uvm_pkg package, so a user method with
					// the same name is left alone.
					if (enclosingScope instanceof RfPackage
							&& "uvm_pkg".equals(enclosingScope.getName())) {
						return new XUvmWorkaroundMUvmStringQueueJoin(this, element, evalRes, parent, isStatic);
					}
					break;
				// The argument and tool query methods are replaced regardless of VCS mode.
				case "uvm_dpi_get_next_arg_c":
					return new XUvmDpiGetNextArgC(this, element, evalRes, parent, isStatic);
				case "dpi_get_next_arg_c":
					return new XDpiGetNextArgC(this, element, evalRes, parent, isStatic);
				// The prefixed and unprefixed tool name and version names share one
				// implementation.
				case "uvm_dpi_get_tool_name_c":
					return new XUvmDpiGetToolNameC(this, element, evalRes, parent, isStatic);
				case "dpi_get_tool_name_c":
					return new XUvmDpiGetToolNameC(this, element, evalRes, parent, isStatic);
				case "uvm_dpi_get_tool_version_c":
					return new XUvmDpiGetToolVersionC(this, element, evalRes, parent, isStatic);
				case "dpi_get_tool_version_c":
					return new XUvmDpiGetToolVersionC(this, element, evalRes, parent, isStatic);
				case "uvm_glob_to_re":
					if (withVcs) {
						return new XUvmGlobToRe(this, element, evalRes, parent, isStatic);
					}
					break;
			}
		} else if (methodName != null) {
			// Methods implemented in SystemVerilog are replaced only when their enclosing package
			// or class name matches, so same-named user code is untouched.
			switch (methodName) {
				case "uvm_re_match":
					if (enclosingScope instanceof RfPackage
							&& "uvm_pkg".equals(enclosingScope.getName())) {
						return new XUvmReMatch2(this, element, evalRes, parent, isStatic);
					}
					break;
				case "uvm_oneway_hash":
					if (enclosingScope instanceof RfPackage
							&& "uvm_pkg".equals(enclosingScope.getName())) {
						return new XUvmWorkaroundOnewayHash(this, element, evalRes, parent, isStatic);
					}
					break;
				case "levenshtein_distance":
					if (enclosingScope instanceof RfClass
							&& "uvm_spell_chkr".equals(enclosingScope.getName())) {
						return new XUvmWorkaroundLevenshteinDistance(this, element, evalRes, parent, isStatic);
					}
					break;
				case "add_hdl_path_slice":
				case "add_hdl_path":
					// in UVM runtime elaboration mode, uvm_reg add_hdl_path(_slice) calls are evaluated as no-ops
					if ((XDVTPreferenceUtil.getPreferences(false).simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB)
							&& (enclosingScope instanceof RfClass)
							&& "uvm_reg".equals(enclosingScope.getName())) {
						// The stub returns VOID without evaluating arguments, so their side
						// effects do not happen.
						return new XVlogMethodValueHolder(this, element, evalRes, parent, isStatic) {
							@Override
							public IELParamValue evaluate(
									IHidOperator operator,
									IHidEvaluator evaluator,
									Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfo) {
								//we do nothing
								return IELParamValue.VOID;
							}
						};
					}

			}
		}

		//fallback to the default implementation
		return super.createValueHolder(element, evalRes, parent, isStatic);
		/*DVT_AC_ON*/
	}

}
