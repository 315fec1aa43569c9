/*
 * Handles an svSetScope request by reading a dotted scope path from the pipe. It looks the path up
 * among the core factory's instance holders and, failing that, falls back to a package named by
 * the path's first segment. The reply written to the packer is the element path of the calling
 * instance. The value returned to the interpreter is the found scope, or the calling instance when
 * the lookup fails.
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
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

/**
 * SV DPIC SetScope Method
 */
public class XDPICSVSetScope extends XAbstractSVDPIMethod {

	public static final String NAME = "svSetScope";

	public XDPICSVSetScope(XVlogValueHolderFactory systemFactory, XNamedElement xNamedElement, IELParamValue value, XInstValueHolder parent,
			int attachId) {
		super(systemFactory, xNamedElement, value, parent, attachId);
	}

	@Override
	public String collectNumbers() {
		return XDPICSVSetScope.NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder thisInstance, HidEvalCenter.MethodCallStatement call) throws Exception {
		XCPipeProtocol od = hasForkJoinAncestor();
		if (!systemFactory.hasPendingData()) {
			return IELParamValue.EMPTY;
		}
		// The scope name arrives as one string, such as "top.dut", and is split on dots later in
		// findInstance.
		String data = od.unpacker.unpackString();

		// Without an enclosing instance holder there is no scope to switch from, so evaluation
		// stops with an exception instead of replying.
		if (thisInstance.getInstanceHolder() == null) {
			throw new UnknownMethodEvaluationException("Unable to find enclosing instance scope");
		}

		// the previous scope is reported back, the new scope is returned
		XValueHolder previousScope = thisInstance;
		XValueHolder topInstVHolder = thisInstance;
		XValueHolder scopeToSet = findInstance(thisInstance, data);
		// Both null and the EMPTY sentinel mean the lookup failed, and the calling instance is
		// kept as the scope in that case.
		if (scopeToSet != null && scopeToSet != IELParamValue.EMPTY) {
			topInstVHolder = scopeToSet;
		}
		ElementPath topPath = previousScope.getElementPath();
		// A holder without an element path is reported as an empty string, so the reply always has
		// a string field.
		String result = topPath == null ? "" : topPath.toString();
		od.packer.packString("dvt_command_result_export_function").packInt(slot).packString(result).flush();
		return topInstVHolder;
	}

	private XValueHolder findInstance(XValueHolder thisInstance, String data) {

		// Returns null when there are no instances to search, logging an error first; otherwise it
		// tries an exact path match, then a package prefix.
		Map<ElementPath, XInstValueHolder> instances = factory2.getCoreFactory().getInstanceHolders();

		if ((instances == null) || (instances.isEmpty())) {
			factory2.getCoreFactory().getGuardian(false).logError(DVTStringUtil.concat("DPI-C error unable to find instances in factory2"));
			return null;
		}

		// Parses the text with '.' as the separator into the path type used as map keys, so an
		// exact hierarchical match takes one lookup.
		ElementPath relativePathAsSVElementPath = ElementPath.from(data, '.', true);

		XInstValueHolder hierarhicalValueHolder = instances.get(relativePathAsSVElementPath);
		if (hierarhicalValueHolder != null) {
			return hierarhicalValueHolder;
		}
		// No exact instance matched, so only the first segment is tried as a package name; the
		// remaining segments are ignored on this route.
		IRfNamedElement element = XVlogContributorUtils.findPackageByPrefix(relativePathAsSVElementPath.getSegment(0), factory2.getCoreFactory());
		if (element == null) {
			return null;
		}
		// The package element is wrapped as a named element and resolved to its static holder,
		// which becomes the new scope.
		return factory2.getCoreFactory().getStaticHolder(
				XNamedElement.fromEvaluator(element, null, true, factory2.getCoreFactory().getGuardian(false).isLinterStaticAnalysisMode()), null);

	}

}
