/*
 * For each agent class whose file is not waived, this check takes the agent's connect phase method
 * and its first driver, sequencer and monitor fields. It then looks for an assignment that copies
 * the agent's virtual interface field into each of those components' own virtual interface field.
 * runCheck selects the fields and the active block. checkVirtualInterfaceConnected resolves the
 * component's interface field and runs LocalHidOperatorVisitor over a context element; the visitor
 * raises a flag on a matching assignment. A missing monitor or driver connection is reported,
 * while the sequencer is checked without ever producing a hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Check if there is at least one assignment of the form:
 * 
 * <br>
 * TopModport.SubField.vif1 = xsi.MP.CB;
 * <br>
 * between:
 * 
 * <br>
 * TopModport.SubField.vif1 - the virtual interface field of the driver, sequencer, monitor
 * or other subfields of agent
 * <br>
 * 
 * and
 * 
 * <br>
 * xsi - the virtual interface field of the agent
 */
@CheckVersion("3.1")
@CheckID("XVM30b")
@CheckName("XVM30b")
@CheckLabel(labels = { RuleLabel.CONNECT_PHASE, RuleLabel.AGENT, RuleLabel.VIRTUAL_INTERFACE, RuleLabel.METHOD,
		RuleLabel.VERIFICATION })
@CheckTitle("Agent Connect Phase - Virtual Interface Connection")
@CheckDescription("In every agent, if conditional code is used verify the correct connection of virtual interface for monitor and driver,\n" +
		"and optionally even for sequencer (rare, but sometime used).\n\n" +
		"This check will pass iff:\n" +
		"1) there is a virtual interface field in the agent (e.g. xsi)\n" +
		"2) there is an assignment to the corresponding driver/monitor field\n" +
		"For example:\n" +
		"class xbus_slave_agent extends xvm_agent;\n" +
		"...\n" +
		"  virtual xbus_if xsi;// need this\n" +
		"...\n" +
		"  function void connect();// need this\n" +
		"    monitor.xsi = xsi; // need this\n" +
		"    if(is_active == XVM_ACTIVE) begin // need this\n" +
		"      driver.seq_item_port.connect(sequencer.seq_item_export);\n" +
		"      sequencer.addr_ph_port.connect(monitor.addr_ph_imp);\n" +
		"      driver.xsi = xsi; // need this\n" +
		"    end\n" +
		"  endfunction\n" +
		"...\n\n" + "Check supports pre-waiving.")
public class CheckOVM30b extends OVMComplianceCheck {

	public CheckOVM30b(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	@Override
	public void runCheck() {
		// An empty agent map means there is nothing to inspect.
		if (project.agentClasses.isEmpty()) {
			return;
		}

		for (RfClass ag : project.agentClasses.values()) {
			// isExcludedFile answers false for a null file, so agents without a file are still
			// checked.
			if (isExcludedFile(ag.getFile())) {
				continue;
			}

			List storage;
			// Private methods are included; when several match the connect phase name, only the
			// first is used later.
			storage = ag.getFunctionsWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (storage == null || storage.isEmpty()) {
				// no connect_phase?
				continue;
			}

			// we have connect phase. find possible MP class fields (monitor,
			// driver and sequencer fields)
			List fields = ag.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (fields == null || fields.isEmpty()) {
				// no fields in agent
				continue;
			}

			// Polled once for each agent that has both a connect phase and fields, before the
			// field scan.
			checkTimeout();

			RfField driverField = null;
			RfField sequencerField = null;
			RfField monitorField = null;
			RfClass driver = null;
			RfClass sequencer = null;
			RfClass monitor = null;

			RfField tempField;

			for (Object o : fields) {
				tempField = (RfField) o;
				RfClass tempCls;

				// Fields that do not resolve to a class, such as plain data or virtual interface
				// fields, give null and are skipped here.
				tempCls = LintUtils.getClassOfField(tempField);

				if (tempCls == null) {
					continue;
				}

				// Each role keeps only its first matching field, and the continue lets one field
				// fill at most one role, tried in the order driver, sequencer, monitor; with
				// fields drv_a and drv_b of driver types, only drv_a is checked.
				if ((driverField == null) && project.isDriver(tempCls)) {
					driverField = tempField;
					driver = tempCls;
					continue;
				}

				if ((sequencerField == null) && project.isSequencer(tempCls)) {
					sequencerField = tempField;
					sequencer = tempCls;
					continue;
				}

				if ((monitorField == null) && project.isMonitor(tempCls)) {
					monitorField = tempField;
					monitor = tempCls;
					continue;
				}
			}

			RfFunction cPhFunction = null;
			RfActionBlock connectPhaseBody = null;
			RfField virtualInterfaceField = null;

			cPhFunction = (RfFunction) storage.get(0);
			// When no active block is found, none of this agent's components is checked or
			// reported.
			connectPhaseBody = XVMLintUtils.findActiveBlock(project, cPhFunction, ag);

			if (connectPhaseBody != null) {
				// The storage list is reused; the first field collected from the agent is taken as
				// its virtual interface.
				storage = XVMLintUtils.collectFields(ag, 2);

				if (storage != null && !storage.isEmpty()) {
					virtualInterfaceField = (RfField) storage.get(0);
				}

				// The monitor is searched in the whole function, so its assignment may sit outside
				// the conditional, and hits go on the function; driver and sequencer are searched
				// only within the active block.
				if (monitorField != null && monitor != null) {
					// check monitor
					checkVirtualInterfaceConnected(virtualInterfaceField, cPhFunction, monitorField, monitor, true);
				}

				if (driverField != null && driver != null) {
					// check driver
					checkVirtualInterfaceConnected(virtualInterfaceField, connectPhaseBody, driverField, driver, true);
				}

				if (sequencerField != null && sequencer != null) {
					// check sequencer, a missing connection is not reported
					checkVirtualInterfaceConnected(virtualInterfaceField, connectPhaseBody, sequencerField, sequencer, false);
				}
			}
		}
	}

	// Returns without visiting when either the agent or the component lacks a virtual interface
	// field, and reports only when shouldExist is true.
	private void checkVirtualInterfaceConnected(RfField virtualInterfaceField, RfNamedElement contextElement,
			RfField mpField, RfClass parentClass, boolean shouldExist) {

		if (virtualInterfaceField == null) {
			// no virtual interface in agent
			if (shouldExist) {
				addHit(contextElement,
						"Virtual interface not connected for '" + parentClass.getName() + "'!");
			}

			return;
		}

		List storage;

		storage = XVMLintUtils.collectFields(parentClass, 2);

		if (storage == null || storage.isEmpty()) {
			// no virtual interface in mp
			if (shouldExist) {
				// Unlike the other hits, this one is attached to the component class rather than
				// the connect phase code.
				addHit(parentClass, "'" + parentClass.getName() + "' has no virtual interface field!");
			}

			return;
		}

		// Only the first collected field of the component is used as the assignment target.
		RfField mpVirtualInterfaceField = (RfField) storage.get(0);

		LocalHidOperatorVisitor vis = new LocalHidOperatorVisitor(virtualInterfaceField, mpField, mpVirtualInterfaceField);
		contextElement.visitHidObject(null, vis);

		if (!vis.isConnected() && shouldExist) {
			// not connected
			addHit(contextElement,
					"Virtual interface not connected for '" + parentClass.getName() + "'!");
		}
	}

	// Records whether any visited assignment has the agent's interface field as its single right
	// value and the component's interface field, reached through the agent's component field, as
	// its left value; connected only ever changes from false to true.
	private static class LocalHidOperatorVisitor extends HidOperatorVisitor {

		RfField vifField;
		RfField parentField;
		RfField targetField;
		boolean connected;

		public LocalHidOperatorVisitor(RfField vif, RfField p, RfField t) {
			super(null, false);

			vifField = vif;
			parentField = p;
			targetField = t;
			connected = false;
		}

		@Override
		public boolean visit(HidOperator op) {
			// Non-assignments are ignored; returning true keeps the traversal going.
			if (!op.isAssignment()) {
				return true;
			}

			IHidObject lhs = op.getLHValue();
			ListContainer rhs = op.getRHValues();

			// Only single-valued right sides, such as driver.xsi = xsi, are considered.
			if (rhs == null || rhs.size() != 1) {
				return true;
			}

			IHidObject rel = (IHidObject) rhs.get(0);

			if ((lhs instanceof RfHid) && (rel instanceof RfHid)) {
				RfHid lhsApi = (RfHid) lhs;
				RfHid relApi = (RfHid) rel;

				// For a right side like xsi.MP, the modport hid is replaced by its parent xsi, so
				// the comparison below sees the field itself.
				if (relApi.getElement() instanceof RfModport) {
					if ((relApi.getParentAccess() != null) && (relApi.getParentHid() instanceof RfHid)) {
						relApi = (RfHid) relApi.getParentHid();
					}
				}

				if (!vifField.equals(relApi.getElement())) {
					return true;
				}

				// The right side must be unqualified, qualified by a nameless parent, or qualified
				// by this, so a reference like other.xsi does not count.
				if ((relApi.getParentAccess() == null) || (relApi.getParentHid().getName() == null)
						|| relApi.getParentHid().getName().equals("this")) {
					// For driver.xsi = xsi, the left element is the driver's xsi and its parent
					// resolves to the agent's driver field; an unresolved parent element also
					// passes.
					if (targetField.equals(lhsApi.getElement())) {
						if ((lhsApi.getParentAccess() == null) || (lhsApi.getParentHid().getElement() == null)
								|| lhsApi.getParentHid().getElement().equals(parentField)) {

							// A left side with no parent hid fails this instanceof test and is not
							// counted; this.driver.xsi passes because the component hid is itself
							// qualified only by this.
							if ((lhsApi.getParentHid() instanceof RfHid)) {
								RfHid parentHid = (RfHid) lhsApi.getParentHid();

								if ((parentHid.getParentAccess() == null) || (parentHid.getParentHid().getName() == null)
										|| parentHid.getParentHid().getName().equals("this")) {
									// the agent name is optional when accessing from agent itself
									connected = true;
								}
							}

						}
					}
				}
			}

			return true;
		}

		public boolean isConnected() {
			return connected;
		}
	}

	// A null file is never considered waived.
	private boolean isExcludedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
