/*
 * Flags connect calls in which a non-analysis port declared in an agent class is connected to a
 * port owned by a scoreboard, or by a component that has covergroups. runCheck resolves the port
 * base class and the library-specific analysis class prefix, then walks every hid of the project
 * with an anonymous visitor. For each hid, checkAgentConnection filters on the called method, the
 * port it is called on and the class declaring that port, and only then inspects the connect
 * arguments. The helpers isScoreboardClass and hasCovergroups decide whether the far side of the
 * connection counts as a scoreboard or coverage collector.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <h2>Description:</h2>
 * <ul>
 * <li>An agent must send transactions to the rest of the environment only with analysis ports or exports.
 * <li>Any agent connection to a scoreboard or coverage collector not using such ports will be flagged.
 * <li>Example:
 * <ul>
 * <li>m_agent.get_export.connect(m_scoreboard.port); --> NOT ALLOWED
 * <li>m_agent.analysis_port.connect(m_scoreboard.port); --> ALLOWED
 * </ul>
 * </ul>
 */
@CheckVersion("24.1.3")
@CheckID("R.1314")
@CheckName("R.1314")
@CheckLabel(labels = {RuleLabel.AGENT, RuleLabel.SCOREBOARD, RuleLabel.ANALYSIS_PORT, RuleLabel.ENVIRONMENT,
		RuleLabel.COVERAGE, RuleLabel.VERIFICATION})
@CheckTitle("Connect agents to scoreboards and coverage collectors using analysis ports and exports")
@CheckDescription("An agent must send transactions to the rest of the environment only with analysis ports or exports.\n" +
		"Any agent connection to a scoreboard or coverage collector not using such ports will be flagged.\n\n" +
		"Example:\n" +
		"  m_agent.get_export.connect(m_scoreboard.port);       // NOT ALLOWED\n" +
		"  m_agent.analysis_port.connect(m_scoreboard.port);    // ALLOWED\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1314 extends OVMComplianceCheck {


	public Check_R_1314(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The port base name joins the versioned package prefix and the versioned port base name,
		// so it resolves for whichever library kind the project uses; the analysis prefix is later
		// matched against port class names.
		String portBaseName = OVMUtils.buildVersionedName(project.getLibraryKind(), "_pkg::") + OVMUtils.buildVersionedName(project.getLibraryKind(), "_port_base");
		String analysisPrefix = OVMUtils.buildVersionedName(project.getLibraryKind(), "_analysis_");

		RfClass portBase = project.getRfProject().getClass(portBaseName, true);

		// Without the port base or any of the agent, component and scoreboard classes the filters
		// below cannot be evaluated, so the check reports nothing.
		if (portBase == null || project.agentClass == null || project.componentClass == null || project.scoreboardClass == null) {
			return;
		}

		project.getRfProject().visitHidObject(null, new RfHidVisitor() {

			// Returns true on every path; a hit is added only when every filter passes and a
			// matching provider argument is found.
			public boolean checkAgentConnection(RfHid hid) {
				if (!hid.isMethodCall(false)) {
					return true;
				}
				// Waived paths are skipped before the timeout check and any inspection of the hid.
				if (isWaived(parserPath)) {
					return true;
				}

				checkTimeout();

				if (!(hid.getElement() instanceof RfFunction)) {
					return true;
				}
				RfFunction function = (RfFunction) hid.getElement();
				if (!"connect".equals(function.getName())) {
					return true;
				}

				// The parent hid must resolve to a field, the port whose connect is being called.
				Hid parentHid = hid.getParentHid();
				if (parentHid == null) {
					return true;
				}
				if (!(parentHid.getElement() instanceof RfField)) {
					return true;
				}
				RfField field = (RfField) parentHid.getElement();
				RfClass rc = LintUtils.getClassOfField(field);

				if (rc == null) {
					return true;
				}
				// Only classes derived from the port base count as ports; a class whose name
				// starts with the analysis prefix is allowed, so the hid is accepted here.
				if (!LintUtils.inheritsFromOrSame(rc, portBase)) {
					return true;
				}
				if (rc.getName().startsWith(analysisPrefix)) {
					return true;
				}

				// the port is written in the agent

				if (!(field.getEnclosingScope() instanceof RfClass)) {
					return true;
				}
				// The port field must be declared directly in the agent class or a class derived
				// from it.
				RfClass enclosingClass = (RfClass) field.getEnclosingScope();
				if (!LintUtils.inheritsFromOrSame(enclosingClass, project.agentClass)) {
					return true;
				}

				// search for class needed in connect call

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				// Each call's raw argument map pairs formal argument fields with actual values;
				// calls without arguments are skipped and only the argument named provider is
				// examined.
				for (MethodCall call : methodCalls) {
					if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty()) {
						continue;
					}

					for (Map.Entry<IRfFieldElement, IHidObject> entry : call.argumentValuesMapRaw.entrySet()) {
						if (!(entry.getKey() instanceof RfField)) {
							continue;
						}
						RfField argumentField = (RfField) entry.getKey();

						if (!argumentField.getName().equals("provider")) {
							continue;
						}

						if (!(entry.getValue() instanceof RfHid)) {
							continue;
						}
						RfHid valueHid = (RfHid) entry.getValue();
						IRfNamedElement ne = valueHid.getElement();
						if (!(ne instanceof RfField)) {
							continue;
						}
						// The provider must itself be a field whose class derives from the port
						// base, and its enclosing scope is the class that owns it.
						RfClass rc2 = LintUtils.getClassOfField((RfField) ne);
						if (rc2 == null || !LintUtils.inheritsFromOrSame(rc2, portBase)) {
							continue;
						}

						IRfScopeElement portScope = ne.getEnclosingScope();
						if (portScope == null) {
							continue;
						}
						if (!isScoreboardClass(portScope) && !hasCovergroups(portScope)) {
							continue;
						}

						// The hit is reported on the connect hid and names the agent-side port;
						// break ends the scan of this call's arguments, while later method calls
						// are still examined.
						addHits(parserPath, hid,
								"Banned agent port connection for '" + ((RfNamedElement) field).getName() + "'!");
						break;
					}

				}// for method calls

				return true;
			}

			// True only for a class derived from the component class that declares at least one
			// covergroup; non-class scopes, other classes and a null or empty covergroup list give
			// false.
			private boolean hasCovergroups(IRfScopeElement enclosingScope) {
				if (!(enclosingScope instanceof RfClass)) {
					return false;
				}
				RfClass rc = (RfClass) enclosingScope;
				if (!LintUtils.inheritsFromOrSame(rc, project.componentClass)) {
					return false;
				}

				List<?> covergroups = rc.getCovergroupsWithPrefix("", 2, 1);

				if (covergroups == null || covergroups.isEmpty()) {
					return false;
				}

				return true;
			}

			// True for the scoreboard class or any class derived from it; a non-class scope gives
			// false.
			private boolean isScoreboardClass(IRfScopeElement portScope) {
				if (!(portScope instanceof RfClass)) {
					return false;
				}

				RfClass rc = (RfClass) portScope;
				if (!LintUtils.inheritsFromOrSame(rc, project.scoreboardClass)) {
					return false;
				}
				return true;
			}

			@Override
			public boolean visit(IHidObject hid) {
				return checkAgentConnection((RfHid) hid);
			}

		});// end visitor
	}

	// Asks the project waivers whether the path is waived for this check.
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
