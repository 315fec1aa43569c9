/*
 * Reports instances of modules, interfaces or programs whose port connections are not all bound by
 * name, but only once the instance has enough connections. runCheck walks the reflection project
 * with a lambda that skips anything that is not an RfInstance, along with waived paths, unresolved
 * designs and element kinds that are not configured. It looks up the HID objects stored for the
 * instance's declaration path. A first pass counts operators qualified as port connections and
 * handles the `.*` wildcard case; a second pass reports the instance on its first connection that
 * none of the accepted named forms match. The lambda returns true on every path.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("3.1")
@CheckID("SVTB.19.1")
@CheckName("SVTB.19.1")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.DESIGN,
		RuleLabel.BIND })
@CheckTitle(value = "Bind port connections by name when instantiating elements " +
		"with many ports")
@CheckDescription(value = "Connect ports by name when instantiating elements. " +
		"This makes the code more readable.\n" +
		"\n" +
		"Examples:\n\n" + 
		"module example_module(input a, output b, inout c);\n" +
		"endmodule\n" +
		"\n" +
		"example_module inst1(a, b, c); // not allowed\n" +
		"example_module inst2(.a(a), .b(b), .c(c)); // allowed\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_19_1 extends OVMComplianceCheck {

	// Threshold compared with `connCount >= minPortCount`; with the default 3, an instance with 2
	// counted connections is skipped and one with 3 is checked.
	@CheckParameter(name = "checkIffNofPortsGreaterThan", description = "Check only elements with at least nof ports. Default value: 3. ", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "3")
	private int minPortCount;

	// Matched with `contains` against the string LintUtils.describeElementKind returns for the
	// instantiated design, so entries must equal that text exactly.
	@CheckParameter(name = "elementKind", description = "Comma separated list of element kinds that will be checked. Possible values: module, interface, program.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "module, interface, program")
	private Set<String> elementKinds;

	// When true, a `.*` connection is judged by the port count of the instantiated type instead of
	// by the connections written out.
	@CheckParameter(name = "checkWildcardPortConnection", description = "When true, :* port connections are not allowed.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean wildcardPortConnectionForbidden;

	// When false, connections PortConnectionUtils classifies as implicit named are accepted in the
	// second pass; when true they cause a hit.
	@CheckParameter(name = "checkImplicitNamedPortConnections", description = "When true, implicit port connections are not allowed.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean implicitNamedConnectionsForbidden;

	public Check_SVTB_19_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().accept(element -> {
			if (!(element instanceof RfInstance))
				return true;

			// The same parser path serves both the waiver test and the key into the instance's HID
			// objects map, so a null path ends processing here.
			ParserPath parserPath = element.getDeclaration().getParserPath();
			if (isSkippedPath(parserPath))
				return true;

			// Timeout is checked only for instances that are not waived.
			checkTimeout();

			IRfDesignElement instantiatedDesign = ((RfInstance) element).getInstantiatedDesign();
			if (instantiatedDesign == null)
				return true;
			// Assumes the instantiated design is an RfNamedElement; a kind absent from
			// elementKinds means no check.
			if (!elementKinds.contains(LintUtils.describeElementKind((RfNamedElement) instantiatedDesign)))
				return true;

			// calculate the number of ports connections
			RfHidHolder hidHolder = ((RfInstance) element).getHidHolder();
			if (hidHolder == null || hidHolder.getHidObjectsMap() == null)
				return true;
			// HID objects are grouped by parser path; an instance with no entry for its own
			// declaration path is not checked.
			ListContainer<IHidObject> list = hidHolder
					.getHidObjectsMap().get(parserPath);
			if (list == null)
				return true;

			// First pass: counts port-connection operators; operators without an occurrence are
			// ignored here and in the second pass.
			int connCount = 0;
			for (IHidObject object : list) {
				if (object instanceof IHidOperator) {
					if (((IHidOperator) object).getOccurrence() == null)
						continue;
					if (((IHidOperator) object).getOccurrence()
							.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER))
						connCount++;

					// special check for wildcard port connections
					if (wildcardPortConnectionForbidden && isDotStarOperator((IHidOperator) object)) {
						// On a `.*` operator the running count is overwritten by the size of the
						// port list of the associated type. Example: with minPortCount 3 and a
						// type of 5 ports, the instance is reported at once. With 2 ports,
						// connCount becomes 2, the loop goes on and later port connections add to
						// it. A non-RfInstanceHolder type leaves the count unchanged.
						IRfNamedElement associatedType = ((RfInstance) element).getAssociatedType();
						if (associatedType instanceof RfInstanceHolder) {
							connCount = ((RfInstanceHolder) associatedType)
									.getPortsWithPrefix("", 2).size();
							if (connCount >= minPortCount) {
								reportUnboundPorts(element);
								return true;
							}
						}
					}
				}
			}

			// Instances below the threshold get no hit even if they use positional connections.
			if (connCount < minPortCount) {
				// don't check it if there aren't enough ports connected
				return true;
			}

			// Second pass: only the first offending port connection matters, since the hit is
			// followed by an immediate return, giving at most one hit per instance.
			for (IHidObject object : list) {
				if (object instanceof IHidOperator) {
					if (((IHidOperator) object).getOccurrence() == null)
						continue;

					// only port connections qualify
					if (!((IHidOperator) object).getOccurrence()
							.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER))
						continue;

					// named connected passes this rule
					if (PortConnectionUtils.isFullNamedConnected((IHidOperator) object))
						continue;

					// named unconnected passes this rule as well
					if (PortConnectionUtils.isFullNamedUnconnected((IHidOperator) object))
						continue;

					// Implicit named connections are tested only when allowed; otherwise they fall
					// through to the hit like positional ones.
					if (!implicitNamedConnectionsForbidden) {
						// implicit named connections are allowed
						if (PortConnectionUtils.isImplicitNamedConnected((IHidOperator) object)) {
							continue;
						}
					}

					reportUnboundPorts(element);

					return true;
				}
			}
			return true;
		});
	}

	// True only when the left-hand value is an RfHidImplicit marked as a dot-star association; any
	// other left-hand value, including null, yields false.
	private boolean isDotStarOperator(IHidOperator operator) {
		if (!(operator.getLHValue() instanceof RfHidImplicit hidImplicit))
			return false;
		return hidImplicit.isDotStarAssociation();
	}

	// Both the wildcard path and the second pass report through here, so the message is the same
	// for either cause.
	private void reportUnboundPorts(RfNamedElement element) {
		addHit(element, "All ports must be bound by name!");
	}

	// A null path counts as skipped, so elements without a parser path are never checked;
	// otherwise the project's waivers decide.
	public boolean isSkippedPath(ParserPath path) {
		if (path == null) {
			return true;
		}

		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
