/*
 * Chooses the value holder the interpreter uses for a named element. For import-DPI methods, known
 * UVM and DPI C function names map to holders implemented in the interpreter; a second group
 * (regex and HDL access) applies only when DPI is enabled. For other elements, a few UVM routines
 * are swapped for workaround holders, but only inside the expected package or class. In UVM
 * runtime elaboration mode, uvm_reg HDL path registration becomes a no-op. Any element not matched
 * along these paths is handed to the superclass factory.
 */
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
    public XValueHolder createHolder(XNamedElement holderElem, IELParamValue evalElem, XInstValueHolder parentHolder, boolean assignNamedLiteralsToMethodArgs) {
        // A null name skips both switch blocks and goes straight to the superclass.
        IRfNamedElement reflectedElement = holderElem.getNamedElement();
        boolean dpiEnabled = isDpiEnabled();
        String name = reflectedElement.getName();

        // Only method elements can count as import DPI; any other element kind takes the non-DPI
        // branch.
        boolean isImportDPI = reflectedElement instanceof IRfMethodElement && ((IRfMethodElement) reflectedElement).isImportDPI();
        // The enclosing scope is what limits the workarounds to the UVM library's own definitions,
        // so a user method with the same name but another scope is not intercepted.
        IRfScopeElement parentScope = reflectedElement.getEnclosingScope();
        if (name != null && isImportDPI) {
            // translate DPI calls to real methods, in our interpreter
            switch(name) {
                // The uvm_-prefixed and plain tool-name and tool-version functions map to the same
                // holder classes, whereas the two get-next-arg names map to different classes.
                case "uvm_dpi_get_tool_name_c":
                    return new XUvmDpiGetToolNameC (this,holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_dpi_get_tool_version_c":
                    return new XUvmDpiGetToolVersionC(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "dpi_get_tool_name_c":
                    return new XUvmDpiGetToolNameC (this,holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "dpi_get_tool_version_c":
                    return new XUvmDpiGetToolVersionC(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "getenv":
                    return new XDPICGetenv(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "dpi_get_next_arg_c":
                    return new XDpiGetNextArgC(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_dpi_get_next_arg_c":
                    return new XUvmDpiGetNextArgC(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                // In any scope other than package uvm_pkg, this case breaks out, meets no match in
                // the DPI-enabled switch and ends at the superclass.
                case "m_uvm_string_queue_join":
                    if (parentScope instanceof RfPackage &&
                                     "uvm_pkg".equals(parentScope.getName()))
                        return new XUvmWorkaroundMUvmStringQueueJoin(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                    break;
            }

            // When DPI is disabled, these regex and HDL import functions get no special holder and
            // are created by the superclass.
            if (dpiEnabled) {
                switch (name) {
                case "dpi_regcomp":
                case "uvm_dpi_regcomp":
                    return new XDpiRegcomp(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "dpi_regexec":
                case "uvm_dpi_regexec":
                    return new XDpiRegexec(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "dpi_regfree":
                case "uvm_dpi_regfree":
                    return new XDpiRegfree(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                // The same name as an import-DPI method gives XUvmReMatch, while a non-DPI
                // uvm_re_match in uvm_pkg gives XUvmReMatch2 in the branch below.
                case "uvm_re_match":
                    return new XUvmReMatch(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_glob_to_re":
                    return new XUvmGlobToRe(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_check_path":
                    return new XUvmHdlCheckPath(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_deposit":
                    return new XUvmHdlDeposit(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_force":
                    return new XUvmHdlForce(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_read":
                    return new XUvmHdlRead(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_release":
                    return new XUvmHdlRelease(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                case "uvm_hdl_release_and_read":
                    return new XUvmHdlReleaseRead(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                }
            }
        } else if(name != null) {
            switch (name) {
            case "levenshtein_distance":
                // Matches only a method whose enclosing scope is a class named uvm_spell_chkr.
                if (parentScope instanceof RfClass &&
                                "uvm_spell_chkr".equals(parentScope.getName()))
                    return new XUvmWorkaroundLevenshteinDistance(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                break;
            case "uvm_oneway_hash":
                // The return below is the body of this if despite its indentation; other scopes
                // reach the break.
                if (parentScope instanceof RfPackage &&
                                "uvm_pkg".equals(parentScope.getName()))
                return new XUvmWorkaroundOnewayHash(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                break;
            case "uvm_re_match":
                if (parentScope instanceof RfPackage &&
                                "uvm_pkg".equals(parentScope.getName()))
                    return new XUvmReMatch2(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
                break;
            case "add_hdl_path":
            case "add_hdl_path_slice":
                // in runtime elaboration mode, uvm_reg HDL path registration calls are ignored
                if (holderFactory.getSimMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB && parentScope instanceof RfClass
                        && "uvm_reg".equals(parentScope.getName())) {
                    // Stub holder that skips the call entirely and yields EMPTY for any
                    // arguments.
                    return new XVlogMethodValueHolder(this, holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs) {
                        @Override
                        public IELParamValue invokeOn(IHidOperator op, IHidEvaluator eval, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> callArguments) {
                            // The operator, evaluator and argument map are not read, so no
                            // argument is evaluated.
                            return IELParamValue.EMPTY;
                        }
                    };
                }
            } // switch(name)
        }

        // Reached for a null name, an unmatched name, a failed scope or mode check, or a DPI-only
        // name while DPI is disabled.
        return super.createHolder(holderElem, evalElem, parentHolder, assignNamedLiteralsToMethodArgs);
    }
}
