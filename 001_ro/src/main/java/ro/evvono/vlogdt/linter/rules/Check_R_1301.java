/*
 * Checks that every agent subclass is connected through an analysis port to a subscriber or
 * scoreboard, and that each such connection uses analysis-port types. runCheck resolves the
 * library's connect method name and the agent, scoreboard, subscriber and analysis port classes,
 * emitting a "not found" hit and stopping at the first that is missing. It then seeds
 * unconnectedAgents with all agent subclasses and runs ConnectVisitor over the whole project. Each
 * connect call linking an agent port with a subscriber or scoreboard port, in either direction,
 * has both ends type-checked and removes the agent from that set. Agents still in the set are
 * reported, and the visitor relies on the fields runCheck fills first.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckReapplyDisable
@CheckVersion("24.1.7")
@CheckID("R.1301")
@CheckName("R.1301")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.ANALYSIS_PORT, RuleLabel.AGENT, RuleLabel.SUBSCRIBER,
		RuleLabel.SCOREBOARD, RuleLabel.VERIFICATION})
@CheckTitle(value = "Connect the analysis port of the agent to a subscriber or scoreboard")
@CheckDescription(value = "Every agent should connect to its scoreboard or subscriber.\nThat connection should be done using a 'xvm_analysis_port' port\n\n" +
		"Examples:\n" +
		"class my_agent extends xvm_agent;\n" +
		"  xvm_analysis_port#(my_transaction) a_port;\n" +
		"  xvm_port_base#(my_transaction) port;\n" +
		"  my_subscriber m_subscriber;\n\n" +
		"  m_subscriber.a_port.connect( a_port ); // allowed\n" +
		"  m_subscriber.a_port.connect( port );   // not allowed\n" +
		"\nCheck supports pre-waiving.")
public class Check_R_1301 extends OVMComplianceCheck {

	// Full name of the form "<prefix>_pkg::<prefix>_port_base.connect" that a called function must
	// equal exactly.
	private String connectMethodFullName;
	private String analysisPortTypeName;
	RfClass subscriberClass;
	RfClass analysisPortClass;
	RfClass agentClass;
	// Holds the subscriber class and the project's scoreboard class; a class having either as an
	// ancestor counts as the subscriber side of a connection.
	Set<RfClass> scoreboardAndSubscriberClasses;
	// Starts as all agent subclasses and shrinks as the visitor finds connections; whatever
	// remains is reported.
	Set<RfClass> unconnectedAgents;

	private class ConnectVisitor extends RfHidVisitor {

		@Override
		public boolean visit(IHidObject obj) {
			return visitHid((RfHid) obj);
		}

		public boolean visitHid(RfHid hid) {

			// Calls inside library files are skipped, so only user code can count as a connection.
			String hiccupPath = LintUtils.normalizePath(parserPath.path);
			if (project.isOVMFile(hiccupPath)) {
				return true;
			}

			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (isFiltered(parserPath)) {
				return true;
			}

			checkTimeout();

			IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}

			if (!((RfFunction) element).getFullName().equals(connectMethodFullName)) {
				return true;
			}

			// The parent hid is the port the connect call is made on; it must be a field so its
			// declaring class can decide the direction.
			Hid parentHid = hid.getParentHid();
			if (parentHid == null || !(parentHid instanceof RfHid)) {
				return true;
			}

			IRfNamedElement clientElement = parentHid.getElement();
			if (!(clientElement instanceof RfField)) {
				return true;
			}

			// A class deriving from both the agent class and a subscriber or scoreboard class gets
			// mode 1, because the agent test runs first.
			RfClass clientClass = clientElement.getEnclosingScope(RfClass.class);
			int mode;
			if (LintUtils.hasAncestor(clientClass, project.agentClass)) {
				//agent's analysis port -> subscriber's analysis port
				mode = 1;
			}
			else if (LintUtils.hasAncestorIn(clientClass, scoreboardAndSubscriberClasses)) {
				//scoreboard or subscriber analysis port connection
				mode = 0;
			}
			else {
				return true;
			}

			// Arguments are read from argumentValuesMapRaw of each call. Only the one bound to the
			// formal named 'provider' matters, and a non-field value there ends the visit of this
			// hid.
			for (MethodCall methodCall : MethodCallUtils.getMethodCalls(hid)) {
				if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
					continue;
				}

				for (Map.Entry<IRfFieldElement, IHidObject> argument : methodCall.argumentValuesMapRaw.entrySet()) {
					IRfFieldElement iRfFieldElement = argument.getKey();
					if (!(iRfFieldElement instanceof RfField)) {
						continue;
					}
					RfField field = (RfField) argument.getKey();
					if (!field.getName().equals("provider")) {
						continue;
					}
					IHidObject iHidObject = argument.getValue();
					if (iHidObject == null || !(iHidObject instanceof RfHid)) {
						return true;
					}
					RfHid clientHid = (RfHid) iHidObject;

					IRfNamedElement rhsClientElement = clientHid.getElement();
					if (!(rhsClientElement instanceof RfField)) {
						return true;
					}

					// Example: in 'm_subscriber.a_port.connect(a_port)', the receiver is declared
					// in the subscriber, so mode is 0. The provider a_port is declared in
					// my_agent, which derives from the agent class, so the test passes and
					// my_agent is removed below.
					RfClass serverClientClass = rhsClientElement.getEnclosingScope(RfClass.class);
					//the provider must be on the other side: agent for a scoreboard or subscriber port, and vice versa
					if (!(LintUtils.hasAncestor(serverClientClass, project.agentClass) && mode == 0
							|| LintUtils.hasAncestorIn(serverClientClass, scoreboardAndSubscriberClasses) && mode != 0)) {
						return true;
					}
					// Both ends are checked, and each bad end is reported against the connect call
					// hid.
					checkConnectionType((RfHid) parentHid, hid);
					checkConnectionType(clientHid, hid);
					if (mode != 0) {
						//we went from agent to subscriber or scoreboard
						unconnectedAgents.remove(clientClass);
					}
					else {
						//we went from subscriber or scoreboard to agent
						unconnectedAgents.remove(serverClientClass);
					}
				}
			}
			return true;
		}

		/**
		 * An end is accepted when its field's class derives from the analysis port class or is a
		 * subclass of "uvm_analysis_imp_decl"; otherwise the hit names the end and
		 * analysisPortTypeName.
		 */
		void checkConnectionType (RfHid clientHid, RfHid hid) {
			IRfNamedElement element = clientHid.getElement();
			if (element == null || !(element instanceof RfField)) {
				reportBadConnection(hid, clientHid);
			}
			RfClass clientClass = LintUtils.getClassOfField((RfField) element);
			if (clientClass == null
					|| !LintUtils.hasAncestor(clientClass, analysisPortClass)
					&& !clientClass.isSubClass("uvm_analysis_imp_decl", true)) {
				reportBadConnection(hid, clientHid);
			}
		}

		/**
		 * Hits go to the current parser path at the connect call, with the offending end named
		 * through getElementName.
		 */
		private void reportBadConnection (RfHid sourceHid, RfHid clientHid) {
			addHits(parserPath, sourceHid, "Port connection '" +
					LintUtils.getElementName(clientHid) +  "' should be of type '" + analysisPortTypeName + "'!");
		}
	}


	public Check_R_1301(OVMProject ctrl, OVMComplianceCategory cat) {
		super(ctrl, cat);
	}

	@Override
	public void runCheck() {
		connectMethodFullName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg") +
				"::" + OVMUtils.addPrefix(project.getLibraryKind(), "_port_base.connect");
		analysisPortTypeName = OVMUtils.addPrefix(project.getLibraryKind(), "_analysis_port");

		String agentClassName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg")+"::"
				+ OVMUtils.addPrefix(project.getLibraryKind(), "_agent");
		// The agent and scoreboard classes come from the project, while the subscriber and
		// analysis port classes are looked up here. Each missing class produces one "not found"
		// hit through addMacroHit with a null macro and ends the check.
		if (project.agentClass == null) {
			addMacroHit((VlogMacroInfo) null,"Class '" + agentClassName + "' not found!");
			return;
		}

		String scoreboardClassName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.addPrefix(project.getLibraryKind(), "_scoreboard");
		if (project.scoreboardClass == null) {
			addMacroHit((VlogMacroInfo) null,"Class '" + scoreboardClassName + "' not found!");
			return;
		}

		String subscriberClassName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.addPrefix(project.getLibraryKind(), "_subscriber");
		subscriberClass =  project.getRfProject().getClass(subscriberClassName, true);
		if (subscriberClass == null) {
			addMacroHit((VlogMacroInfo) null,"Class '" + subscriberClassName + "' not found!");
			return;
		}

		String analysisPortClassName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.addPrefix(project.getLibraryKind(), "_analysis_port");
		analysisPortClass =  project.getRfProject().getClass(analysisPortClassName, true);
		if (analysisPortClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + analysisPortClassName + "' not found!");
			return;
		}

		scoreboardAndSubscriberClasses = new HashSet<>(
				Arrays.asList(subscriberClass, project.scoreboardClass));
		unconnectedAgents = project.getAllXVMSubClasses(project.agentClass);

		// The visitor walks the whole project, so a connection made in any class counts, not only
		// one made inside the agent.
		ConnectVisitor v = new ConnectVisitor();
		project.getRfProject().visitHidObject(null, v);

		// Reported only after the full walk, because a connection found anywhere in the project
		// can still remove an agent.
		for (RfClass agent: unconnectedAgents) {
			addHit(agent,"Agent '" + agent.getName() +
					"' doesn't have any connections to scoreboards or subscribers through '" +
					analysisPortTypeName + "' ports!");
		}
	}

	// Called by the visitor before each connect call is inspected; waivers are matched against the
	// path and this check.
	public boolean isFiltered(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
