/*
 * Serves svGetNameFromScope by reading a dotted scope string, splitting it on '.' into an
 * ElementPath and checking it against the factory's instance holders. A scope that names a known
 * instance is echoed back unchanged. Otherwise, the first path segment is used to find a package
 * by prefix, and that package's name is returned. If there are no instances or no matching
 * package, the call ends with EMPTY and no reply.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

/**
 * Custom svGetNameFromScope implementation.
 *
 */
public class XDPICSVGetNameFromScope extends XAbstractSVDPIMethod {

	public XDPICSVGetNameFromScope(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
	}

	public static final String methodName = "svGetNameFromScope";

	@Override
	public String collectNumbers() {
		return methodName;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instanceHolder, HidEvalCenter.MethodCallStatement mcs) throws Exception {
		XCPipeProtocol proto = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		String scope = proto.unpacker.unpackString();
		ElementPath path = ElementPath.from(scope, '.', true);
		Map<?, ?> holders = getFactory().getInstanceHolders();
		if (holders == null || holders.isEmpty()) {
			getFactory().report(DVTStringUtil.concat(new Object[]{"DPI-C error unable to find instances in factory2"}));
			return IELParamValue.EMPTY;
		}
		// The key is the whole path built from the scope, not any single segment of it.
		if (holders.containsKey(path)) {
			proto.packer.packString("dvt_command_result_export_function").packInt(slot).packString(scope).flush();
			return instanceHolder;
		} else {
			// Only segment 0 is consulted. For a scope "top.u1" that is not an instance key, the
			// package is searched for by the prefix "top".
			IRfNamedElement named = XVlogContributorUtils.findPackageByPrefix(path.getSegment(0), getFactory());
			if (named == null) {
				return IELParamValue.EMPTY;
			} else {
				proto.packer.packString("dvt_command_result_export_function").packInt(slot).packString(named.getName())
						.flush();
				return instanceHolder;
			}
		}
	}

}
