/*
 * Resolves a scope name sent by the C side and answers on the same pipe. The name is echoed back
 * when it matches an instance path or when its first segment matches a package; otherwise nil is
 * sent in its place.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

public class XDPICSVGetScopeFromName extends XAbstractSVDPIMethod {

	public static final String FUNCTION_NAME = "svGetScopeFromName";

	public XDPICSVGetScopeFromName(XVlogValueHolderFactory valueHolderFactory, XNamedElement xElement,
			IELParamValue fowardParam, XInstValueHolder instValueHolder, int slot) {
		super(valueHolderFactory, xElement, fowardParam, instValueHolder, slot);
	}

	@Override
	public String collectNumbers() {
		return FUNCTION_NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder container, HidEvalCenter.MethodCallStatement callStatement) throws Exception {

		XCPipeProtocol protocolProcessor = this.hasForkJoinAncestor();

		// With no pending data there is no request to read, so EMPTY is returned before the
		// unpacker is touched.
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}

		String scopeName = protocolProcessor.unpacker.unpackString();
		// The name is split on '.', so "top.u1" gives the segments top and u1. A null path is
		// reported, and EMPTY is returned without a reply.
		ElementPath path = ElementPath.from(scopeName, '.', true);

		if (path == null) {
			getFactory().report(DVTStringUtil.concat(new Object[]{
					"DPI-C error unable to compute element path name from ", scopeName}));
			return IELParamValue.EMPTY;
		}

		//check if the element path is an instance name
		XInstValueHolder instance = getFactory().getInstanceHolders().get(path);

		// An exact instance-path match is answered with the original string, not a rebuilt path.
		if (instance != null) {
			protocolProcessor.packer.packString("dvt_command_result_export_function").packInt(slot)
					.packString(scopeName).flush();
			return container;
		}

		//check if the element path is a valid package name
		if (XVlogContributorUtils.findPackageByPrefix(path.getSegment(0), getFactory()) == null) {
			// No package matches the first path segment, so nil goes back instead of the name and
			// EMPTY is returned. For "pkg.x", only "pkg" was looked up.
			protocolProcessor.packer.packString("dvt_command_result_export_function").packInt(slot)
					.packNil().flush();
			return IELParamValue.EMPTY;
		} else {
			protocolProcessor.packer.packString("dvt_command_result_export_function").packInt(slot)
					.packString(scopeName).flush();
		}

		return container;
	}

}
