/*
 * Answers a scope query from the C side of the pipe with a scope name for the calling context.
 * When the call's container is a package, the scope is the package's own name; otherwise it is the
 * element path of the enclosing instance. The reply is written to the protocol's packer as a
 * result tag, the slot and the scope string, in that order.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class XDPICSVGetScope extends XAbstractSVDPIMethod {

	public static final String FUNCTION_NAME = "svGetScope";

	public XDPICSVGetScope(XVlogValueHolderFactory valueHolderFactory,
			XNamedElement xElement, IELParamValue fowardParam,
			XInstValueHolder instValueHolder, int slot) {
		super(valueHolderFactory, xElement, fowardParam, instValueHolder, slot);
	}

	@Override
	public String collectNumbers() {
		return FUNCTION_NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder container, HidEvalCenter.MethodCallStatement callStatement) throws Exception {

		XCPipeProtocol protocol = this.hasForkJoinAncestor();

		String scope = null;

		// In a package context the package name alone is the scope, with no instance path.
		if (container.getXElement().getNamedElement() instanceof RfPackage) {
			scope = container.getXElement().getNamedElement().getName();
		} else {
			XInstValueHolder enclosingInstance = container.getInstanceHolder();
			// Outside a package an enclosing instance is required; without one the call throws
			// before anything is written back.
			if (enclosingInstance != null) {
				scope = enclosingInstance.getElementPath().toString();
			} else {
				throw new UnknownMethodEvaluationException("Unable to find enclosing instance scope");
			}
		}

		protocol.packer.packString("dvt_command_result_export_function").flush();
		protocol.packer.packInt(slot).flush();
		protocol.packer.packString(scope).flush();

		return container;
	}
}
