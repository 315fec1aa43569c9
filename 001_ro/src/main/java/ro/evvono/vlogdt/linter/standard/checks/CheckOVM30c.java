/*
 * For each agent whose declaration is not waived, this check gathers fields typed as driver and
 * sequencer subclasses and walks the agent's connect phase method. It looks for calls of the form
 * drv.seq_item_port.connect(seq.seq_item_export) that resolve to the library's port base connect.
 * Matches are stored in two sets shared between runCheck and the inner visitor. runCheck removes
 * those matches from the agent's own sets and reports every field left over. A connect call that
 * is not inside an accepted conditional is reported at the call site but still counts as
 * connected. unregisterCache empties the shared sets.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Checks if there is at least one call like this: <code>target_name_port.connect(source_name_export)</code>. For example:
 * <code>data_from_env_port.connect (data_from_env);</code>
 */
@CheckVersion("18.1.11")
@CheckID("XVM30c")
@CheckName("XVM30c")
@CheckLabel(labels = { RuleLabel.CONNECT_PHASE, RuleLabel.AGENT, RuleLabel.DRIVER, RuleLabel.SEQUENCER, RuleLabel.METHOD,
		RuleLabel.TLM_PORT, RuleLabel.VERIFICATION })
@CheckTitle("Agent Connect Phase - Driver to Sequencer Connection")
@CheckDescription("In the connect_phase() of the agent, connect the driver port to the sequencer export when agent is active.\n" +
		"Check that connect_phase exists and check that the sequencer and the driver are connected.\n" +
		"\n" +
		"This check will pass iff:\n" +
		"1) there is a connect_phase() in the agent\n" +
		"2) inside the connect_phase() all the drivers and all the sequencers are connected accordingly, guarded by conditional code using a variable of type xvm_active_passive_enum\n" +
		"For example:\n" +
		"class xbus_slave_agent extends xvm_agent;\n" +
		"...\n" +
		"  function void connect_phase();\n" +
		"    if(is_active == XVM_ACTIVE) begin\n" +
		"      driver.seq_item_port.connect(sequencer.seq_item_export);\n" +
		"    end\n" +
		"  endfunction\n" +
		"...\n" +
		"\n" +
		"Check supports pre-waiving.")
public class CheckOVM30c extends OVMComplianceCheck {

	// Passed to XVMLintUtils.isActiveBlock as its allowActive argument for each conditional block
	// that encloses a connect call.
	@CheckParameter(name = "allowInstantiationByActiveFieldChecking", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, a connection can be established if it is guarded by conditional code that checks the active field from a configuration class")
	private boolean allowInstantiationByActiveField;

	public CheckOVM30c(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	// Filled across every agent of a run and emptied only in unregisterCache, so a field recorded
	// for one agent stays recorded while later agents are processed.
	private Set<RfField> connectedDrivers = new HashSet<RfField>();
	private Set<RfField> connectedSequencers = new HashSet<RfField>();
	// Must be built in runCheck before any visitor runs, because isConnectCall dereferences it.
	private String connectMethodFullName;

	@Override
	public void runCheck() {
		if (project.agentClasses.isEmpty()) {
			return;
		}

		String portPkgVersionString = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg");
		String portBasePrefix = OVMUtils.getPrefixedName(project.getLibraryKind(), "_port_base");
		// Gives a name of the form package::port_base.connect, which is compared with the full
		// name of the function a connect hid resolves to.
		connectMethodFullName = portPkgVersionString + "::" + portBasePrefix + ".connect";

		for (RfClass agent : project.agentClasses.values()) {
			RfDefElement defElement = agent.getDeclaration();
			// An agent without a declaration skips the waiver test and is still checked.
			if (defElement != null) {
				boolean fileExcluded = project.getProjectWaivers().isPathWaived(defElement.getParserPath(), this);
				if (fileExcluded) {
					continue;
				}
			}

			List fields = agent.getFields();

			if (fields == null || fields.isEmpty()) {
				continue;
			}

			checkTimeout();

			Set seqFields = new HashSet();
			Set drvFields = new HashSet();
			for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
				RfField field = (RfField) iterator.next();
				RfClass rc = LintUtils.getClassOfField(field);
				if (rc == null) {
					continue;
				}
				// The else-if keeps a field from being counted as both; a class that qualifies as
				// a driver is never taken as a sequencer.
				if (isDriverClass(rc)) {
					drvFields.add(field);
				} else if (isSequencerClass(rc)) {
					seqFields.add(field);
				}
			}

			// Agents missing either side are skipped entirely, so their lone drivers or sequencers
			// are never reported.
			if (drvFields.isEmpty() || seqFields.isEmpty()) {
				// no driver or sequencer
				continue;
			}

			RfFunction connectPhFunction = agent.getFunctionWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			// Without a connect phase method, every driver and sequencer field found above is
			// reported.
			if (connectPhFunction == null) {
				// no connect method, all ports unconnected
				reportUnconnectedPorts(drvFields, seqFields);
				continue;
			}

			ConnectPhaseMethodVisitor vis = new ConnectPhaseMethodVisitor();
			connectPhFunction.visitHidObject(project.getRfProject(), vis);

			// Set difference: whatever the visitor did not record, for this agent or an earlier
			// one, is reported next.
			drvFields.removeAll(connectedDrivers);
			seqFields.removeAll(connectedSequencers);

			reportUnconnectedPorts(drvFields, seqFields);
		}
	}

	// Produces one hit per field, attached to the field declaration.
	private void reportUnconnectedPorts(Set<RfField> drvFields, Set<RfField> seqFields) {
		for (RfField rfField : drvFields) {
			addHit(rfField, "'" + rfField.getName()
					+ " is not connected using connect() inside the" + project.getConnectPhaseMethodName() + "() method!");
		}

		for (RfField rfField : seqFields) {
			addHit(rfField, "'" + rfField.getName()
					+ " is not connected using connect() inside the" + project.getConnectPhaseMethodName() + "() method!");
		}
	}

	private boolean isDriverClass(RfClass rc) {
		return rc.isSubClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_driver"), true);
	}

	private boolean isSequencerClass(RfClass rc) {
		return rc.isSubClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequencer"), true);
	}

	// getType limits visits to RfHidAccessArgs objects (call argument lists), and setHolder
	// supplies the scope that is later tested for an enclosing active conditional.
	private class ConnectPhaseMethodVisitor implements IHidVisitor {

		private IRfNamedElement scope;

		@Override
		public void setHolder(IHidHolder holder) {

			// A holder of another kind leaves the previous scope in place.
			if (holder instanceof RfHidHolder) {
				scope = ((RfHidHolder) holder).getScope();
			}

		}

		@Override
		public Class<RfHidAccessArgs> getType() {
			return RfHidAccessArgs.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkConnectCall((RfHidAccessArgs) object);
		}

		/**
		 * For driver.seq_item_port.connect(sequencer.seq_item_export), the parent hid of the
		 * argument list is connect; the one argument yields the sequencer field and connect's
		 * parent chain yields the driver field.
		 */
		public boolean checkConnectCall(RfHidAccessArgs aa) {
			Hid parent = aa.getParentHid();
			if (parent == null || parent.getName() == null) {
				return true;
			}

			if (!isConnectCall(parent)) {
				return true;
			}

			List argVals = aa.getArgumentValues();

			// A connect call with zero or several arguments is ignored.
			if (argVals == null || argVals.size() != 1) {
				return true;
			}

			Hid parentHid = aa.getParentHid();
			RfField seqField = getSequencerField((IHidObject) argVals.get(0));
			RfField drvField = getDriverField((IHidObject) parentHid);

			if (seqField == null || drvField == null) {
				return true;
			}

			RfClass seqClass = LintUtils.getClassOfField(seqField);
			RfClass drvClass = LintUtils.getClassOfField(drvField);

			if (seqClass == null || drvClass == null) {
				return true;
			}

			// The walk in isInActiveConditional and the hit location both rely on a named scope.
			if (!(scope instanceof RfNamedElement)) {
				return true;
			}

			boolean checkOk = isInActiveConditional(scope, allowInstantiationByActiveField);

			// The pair is recorded even when checkOk is false, so a misplaced connect gives a
			// call-site hit rather than an unconnected-field hit.
			if (isSequencerClass(seqClass) && isDriverClass(drvClass)) {
				if (!checkOk) {
					addHit(scope.getDeclaration().getParserPath(), aa.getOccurrence(),
							"Driver port of '"
									+ drvField.getName() + "' " + "is not connected" + " to sequencer export of '"
									+ seqField.getName()
									+ "' in a"
									+ " proper conditional code!");
				}

				connectedDrivers.add(drvField);
				connectedSequencers.add(seqField);
			}

			return true;
		}

		/**
		 * Climbs outward through enclosing action blocks, skipping plain blocks and rejected
		 * conditionals, and returns true at the first conditional that isActiveBlock accepts; it
		 * returns false once it reaches a scope that is not an action block, such as the function
		 * itself.
		 */
		private boolean isInActiveConditional(IRfNamedElement scope, boolean allowActive) {
			IRfNamedElement el = scope;

			while (el != null && el instanceof RfActionBlock) {
				if (((RfActionBlock) el).isConditional()) {
					RfActionBlock action = ((RfActionBlock) el);
					if (!XVMLintUtils.isActiveBlock(project, action, allowActive)) {
						el = ((RfNamedElement) el).getEnclosingScope();
						continue;
					}
					return true;
				}
				el = ((RfNamedElement) el).getEnclosingScope();
			}

			return false;
		}

		/**
		 * Accepts the hid only when it is named connect, resolves to a function, and that
		 * function's full name equals connectMethodFullName.
		 */
		private boolean isConnectCall(Hid parent) {
			if (!parent.getName().equals("connect")) {
				return false;
			}

			IRfNamedElement parentElement = parent.getElement();

			if (parentElement == null || !(parentElement instanceof RfFunction)) {
				return false;
			}

			if (!connectMethodFullName.equals(((RfNamedElement) parentElement).getFullName())) {
				return false;
			}

			return true;
		}

		/**
		 * Expects the connect hid's parent to be a field named seq_item_port whose own parent is a
		 * field of a driver subclass; an unqualified seq_item_port.connect has no such parent and
		 * gives null.
		 */
		private RfField getDriverField(IHidObject iHidObject) {
			if (!(iHidObject instanceof RfHid)) {
				return null;
			}

			RfHid hid = (RfHid) iHidObject;

			Hid parentHid = hid.getParentHid();

			if (parentHid == null || !(parentHid instanceof RfHid)) {
				return null;
			}

			IRfNamedElement parentElement = ((RfHid) parentHid).getElement();
			if (parentElement == null || !(parentElement instanceof RfField)) {
				return null;
			}

			if (!parentElement.getName().equals("seq_item_port")) {
				return null;
			}

			parentHid = ((RfHid) parentHid).getParentHid();
			if (parentHid == null || !(parentHid instanceof RfHid)) {
				return null;
			}

			parentElement = ((RfHid) parentHid).getElement();
			if (parentElement == null || !(parentElement instanceof RfField)) {
				return null;
			}

			RfField drvField = (RfField) parentElement;

			RfClass fieldClass = LintUtils.getClassOfField(drvField);

			return fieldClass != null && isDriverClass(fieldClass) ? drvField : null;

		}

		/**
		 * Expects the argument to be an operator with a single right value naming a field
		 * seq_item_export, qualified by a field of a sequencer subclass, as in
		 * sequencer.seq_item_export.
		 */
		private RfField getSequencerField(IHidObject iHidObject) {
			if (!(iHidObject instanceof RfHidOperator)) {
				return null;
			}

			RfHidOperator operator = (RfHidOperator) iHidObject;

			ListContainer rhs = operator.getRHValues();

			if (rhs == null || rhs.size() != 1) {
				return null;
			}

			IHidObject rh = (IHidObject) rhs.get(0);

			if (!(rh instanceof RfHid)) {
				return null;
			}

			IRfNamedElement element = ((RfHid) rh).getElement();

			if (element == null || !(element instanceof RfField)) {
				return null;
			}

			if (!element.getName().equals("seq_item_export")) {
				return null;
			}

			Hid parentHid = ((RfHid) rh).getParentHid();
			if (parentHid == null) {
				return null;
			}

			if (!(parentHid instanceof RfHid)) {
				return null;
			}

			IRfNamedElement pPartOfHid = ((RfHid) parentHid).getElement();

			if (pPartOfHid == null || !(pPartOfHid instanceof RfField)) {
				return null;
			}

			RfField seq = (RfField) pPartOfHid;

			RfClass seqFClass = LintUtils.getClassOfField(seq);

			return seqFClass != null && isSequencerClass(seqFClass) ? seq : null;
		}
	}

	// The base cleanup runs first, then the shared sets are emptied so the next run starts with no
	// recorded connections.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		connectedDrivers.clear();
		connectedSequencers.clear();
	}
}
