/*
 * For each UVM environment subclass that holds at least one agent field and one register-block
 * field, checks that build_phase creates a register adapter and a register predictor and that
 * connect_phase connects them. runCheck first resolves five library base classes; if any is
 * missing, it emits one macro hit and stops. It then classifies each environment's fields and runs
 * BuildPhaseVisitor to collect the adapter and predictor fields that are created. Next it runs
 * ConnectPhaseVisitor, which removes each field it finds connected. Fields still left in the sets
 * are reported. The sets are created per environment and passed to the visitors by reference, so
 * the visitors change them in place.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckReapplyDisable
@CheckVersion("24.1.7")
@CheckID("R.1295")
@CheckName("R.1295")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.ENVIRONMENT, RuleLabel.REGISTER_MODEL, RuleLabel.AGENT,
		RuleLabel.RAL, RuleLabel.VERIFICATION })
@CheckTitle("A UVM environment that uses a register model and instantiates an agent should instantiate and connect " + "a register adapter and a register predictor")
@CheckDescription("Every UVM environment that has a register model field and an agent field should instantiate a " + "register adapter and a register predictor in the build_phase.\n" + "In the connect_phase the adapter should connect to the register model and the predictor " + "should connect to the agent.\n\n" + "Connection examples:\n" + "  my_agent.port.connect(predictor.port);\n" + "  regmodel.default_map.set_sequencer(my_agent.m_sequencer, adapter);\n\n" + "Check supports pre-waiving.")
public class Check_R_1295 extends OVMComplianceCheck {
	// A type_id::create call through either registry counts as an instantiation, just like new.
	private static final String objectRegistryCreateName = "uvm_pkg::uvm_object_registry.create";

	private static final String componentRegistryCreateName = "uvm_pkg::uvm_component_registry.create";

	// A predictor counts as connected when a port of an agent field calls this method with a
	// predictor port as provider.
	private static final String portConnectName = "uvm_pkg::uvm_port_base.connect";

	private static final String envClassName = "uvm_pkg::uvm_env";

	private static final String regBlockClassName = "uvm_pkg::uvm_reg_block";

	private static final String agentClassName = "uvm_pkg::uvm_agent";

	private static final String regAdapterClassName = "uvm_pkg::uvm_reg_adapter";

	private static final String regPredictorClassName = "uvm_pkg::uvm_reg_predictor";

	// These base classes are resolved at the start of runCheck and read by both visitors through
	// the outer instance.
	private RfClass envClass;

	private RfClass regBlockClass;

	private RfClass agentClass;

	private RfClass regAdapterClass;

	private RfClass regPredictorClass;

	// Adds to the caller's sets each field that build_phase assigns from a constructor or registry
	// create call. A field whose type derives from the adapter class goes to adapterFields, and
	// one whose type derives from the predictor class goes to predictorFields.
	private class BuildPhaseVisitor extends HidOperatorVisitor {
		Set<RfField> adapterFields;
		Set<RfField> predictorFields;

		public BuildPhaseVisitor(Set<RfField> adapterFields, Set<RfField> predictorFields) {
			super(null, false);
			this.adapterFields = adapterFields;
			this.predictorFields = predictorFields;
		}

		@Override
		public boolean visit(HidOperator operator) {
			if (!operator.isAssignment()) {
				return true;
			}
			IHidObject lhValue = operator.getLHValue();
			ListContainer rValues = operator.getRHValues();
			// There must be exactly one right-hand value. For example, adapter =
			// my_adapter::type_id::create("adapter") has one value, a call with an argument list.
			if ((rValues == null) || (rValues.size() != 1)) {
				return true;
			}
			Object firstRValue = rValues.get(0);
			if (!(firstRValue instanceof RfHidAccessArgs)) {
				return true;
			}
			RfHidAccessArgs args = (RfHidAccessArgs) firstRValue;
			// The parent of the argument list is the identifier of the called method, which
			// identifies what is being invoked.
			Hid methodHid = args.getParentHid();
			if (!(methodHid instanceof RfHid)) {
				return true;
			}
			RfHid methodRfHid = (RfHid) methodHid;
			IRfNamedElement methodElement = methodRfHid.getElement();
			if (!(methodElement instanceof RfFunction)) {
				return true;
			}
			RfFunction function = (RfFunction) methodElement;
			// Only new, or a create through the object or component registry, counts as an
			// instantiation.
			if (!function.isConstructor() && !objectRegistryCreateName.equals(function.getFullName()) && !componentRegistryCreateName.equals(function.getFullName())) {
				return true;
			}
			// The target must be an identifier that resolves to a field; assignments to locals or
			// other elements are ignored.
			if (!(lhValue instanceof RfHid)) {
				return true;
			}
			RfHid rfhhid = (RfHid) lhValue;
			IRfNamedElement lValueElement = rfhhid.getElement();
			if (lValueElement instanceof RfField) {
				RfClass lClass = LintUtils.getClassOfField((RfField) lValueElement);
				if (lClass == null) {
					return true;
				}
				// The adapter ancestry is tested before the predictor ancestry. Fields of any
				// other type are left out of both sets.
				if (LintUtils.hasAncestor(lClass, regAdapterClass)) {
					adapterFields.add((RfField) lValueElement);
				} else if (LintUtils.hasAncestor(lClass, regPredictorClass)) {
					predictorFields.add((RfField) lValueElement);
				}
			}
			return true;
		}
	}

	// Removes from the caller's sets each adapter passed to set_sequencer on a register-block
	// field and each predictor used as provider in a connect call on an agent field. The four sets
	// are passed in from runCheck.
	private class ConnectPhaseVisitor extends RfHidVisitor {
		private static final String setSequencerName = "uvm_pkg::uvm_reg_map.set_sequencer";

		Set<RfField> adapterFields;
		Set<RfField> predictorFields;
		Set<RfField> regBlockFields;
		Set<RfField> agentFields;

		public ConnectPhaseVisitor(Set<RfField> adapterFields, Set<RfField> predictorFields, Set<RfField> regBlockFields, Set<RfField> agentFields) {
			this.adapterFields = adapterFields;
			this.predictorFields = predictorFields;
			this.regBlockFields = regBlockFields;
			this.agentFields = agentFields;
		}

		public boolean checkHid(RfHid hid) {
			// parserPath is the path the base visitor holds for the current object. Calls in
			// library files are ignored.
			String pathName = LintUtils.normalizePath(parserPath.path);
			if (Check_R_1295.this.project.isOVMFile(pathName)) {
				return true;
			}
			if (!hid.isMethodCall(false)) {
				return true;
			}
			IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}
			// A port connect call is matched against predictors and a set_sequencer call against
			// adapters. Any other method is ignored.
			if (((RfFunction) element).getFullName().equals(portConnectName)) {
				markPredictorConnected(hid);
			} else if (((RfFunction) element).getFullName().equals(setSequencerName)) {
				markAdapterConnected(hid);
			}
			return true;
		}

		private void markAdapterConnected(RfHid hid) {
			// the call must be made on a register block field, otherwise nothing is connected
			Hid parentHid = hid;
			IRfNamedElement parentElement;
			do {
				parentHid = parentHid.getParentHid();
				if (parentHid == null) {
					return;
				}
				parentElement = parentHid.getElement();
				if (parentElement != null && (parentElement instanceof RfField) && regBlockFields.contains(parentElement)) {
					break;
				}
			} while (parentHid != null);

			// Once the receiver is confirmed, the argument bound to the formal named adapter is
			// read. In set_sequencer(my_agent.m_sequencer, adapter) that is the adapter field,
			// which is removed.
			Collection<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			for (MethodCall call : methodCalls) {
				if ((call.argumentValuesMapRaw == null) || call.argumentValuesMapRaw.isEmpty()) {
					continue;
				}
				Set<? extends Map.Entry> entrySet = call.argumentValuesMapRaw.entrySet();
				for (Map.Entry entry : entrySet) {
					IRfFieldElement key = (IRfFieldElement) entry.getKey();
					if ((key instanceof RfField) && ((RfField) key).getName().equals("adapter")) {
						IHidObject value = (IHidObject) entry.getValue();
						if ((value != null) && (value instanceof RfHid)) {
							RfHid valueHid = (RfHid) value;
							IRfNamedElement valueElement = valueHid.getElement();
							if ((valueElement != null) && (valueElement instanceof RfField)) {
								adapterFields.remove(valueElement);
							}
						}
					}
				}
			}
		}

		private void markPredictorConnected(RfHid hid) {
			// the call must be made on an agent field, otherwise nothing is connected
			Hid parentHid = hid;
			IRfNamedElement parentElement;
			do {
				parentHid = parentHid.getParentHid();
				if (parentHid == null) {
					return;
				}
				parentElement = parentHid.getElement();
				if (parentElement != null && (parentElement instanceof RfField) && agentFields.contains(parentElement)) {
					break;
				}
			} while (parentHid != null);

			Collection<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			for (MethodCall call : methodCalls) {
				if ((call.argumentValuesMapRaw == null) || call.argumentValuesMapRaw.isEmpty()) {
					continue;
				}
				Set<? extends Map.Entry> entrySet = call.argumentValuesMapRaw.entrySet();
				for (Map.Entry entry : entrySet) {
					IRfFieldElement key = (IRfFieldElement) entry.getKey();
					if ((key instanceof RfField) && ((RfField) key).getName().equals("provider")) {
						IHidObject value = (IHidObject) entry.getValue();
						if ((value != null) && (value instanceof RfHid)) {
							RfHid valueHid = (RfHid) value;
							// The provider argument names the predictor's port, so the element one
							// level above it, the predictor field, is the one removed. For
							// predictor.port, that element is predictor.
							Hid parentValueHid = valueHid.getParentHid();
							if ((parentValueHid != null) && (parentValueHid instanceof RfHid)) {
								IRfNamedElement valueElement = parentValueHid.getElement();
								if ((valueElement != null) && (valueElement instanceof RfField)) {
									predictorFields.remove(valueElement);
								}
							}
						}

					}
				}
			}
		}

		@Override
		public boolean visit(IHidObject object) {
			// The cast requires every object this visitor receives to be an RfHid.
			return checkHid((RfHid) object);
		}
	}

	public Check_R_1295(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The five base classes are looked up in this order. The first one missing produces a
		// single macro hit with no macro location and ends the whole check.
		regBlockClass = project.getRfProject().getClass(regBlockClassName, true);
		if (regBlockClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + regBlockClassName + "' not found!");
			return;
		}

		envClass = project.getRfProject().getClass(envClassName, true);
		if (envClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + envClassName + "' not found!");
			return;
		}
		agentClass = project.getRfProject().getClass(agentClassName, true);
		if (agentClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + agentClassName + "' not found!");
			return;
		}
		regAdapterClass = project.getRfProject().getClass(regAdapterClassName, true);
		if (regAdapterClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + regAdapterClassName + "' not found!");
			return;
		}

		regPredictorClass = project.getRfProject().getClass(regPredictorClassName, true);
		if (regPredictorClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + regPredictorClassName + "' not found!");
			return;
		}
		Set<RfField> agentFields = new HashSet<>();
		Set<RfField> regBlockFields = new HashSet<>();
		// With no environment subclasses there is nothing to check and no hit is produced.
		Set<RfClass> specialisations = project.getAllXVMSubClasses(envClass);
		if (specialisations.isEmpty()) {
			return;
		}
		for (RfClass rc : specialisations) {
			if (rc == null) {
				continue;
			}
			// Waivers are consulted through the project here, rather than through an ignored-path
			// test.
			if (project.getProjectWaivers().isPathWaived(rc.getDeclaration().getParserPath(), this)) {
				continue;
			}
			checkTimeout();
			// each environment is judged by its own fields only
			agentFields.clear();
			// These two sets are reused across iterations and are read by ConnectPhaseVisitor for
			// this environment.
			regBlockFields.clear();
			List fields = rc.getFields();
			if (fields == null || fields.isEmpty()) {
				continue;
			}
			for (RfField field : (List<RfField>) fields) {
				if (field == null) {
					continue;
				}
				RfClass fieldClass = LintUtils.getClassOfField(field);
				// Agent ancestry is tested first, so a field is placed in at most one of the two
				// sets.
				if (LintUtils.hasAncestor(fieldClass, agentClass)) {
					agentFields.add(field);
				} else if (LintUtils.hasAncestor(fieldClass, regBlockClass)) {
					regBlockFields.add(field);
				}
			}
			// Both kinds of field are required. An environment with agents but no register model
			// is not checked further.
			if (agentFields.isEmpty() || regBlockFields.isEmpty()) {
				continue;
			}
			// A missing build_phase gets one hit on the class, and the connection checks are
			// skipped.
			RfFunction buildPhase = rc.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (buildPhase == null) {
				addHit(rc,
						"There should be a build_phase in class '" + ((RfNamedElement) rc).getName() + "' to " + "instantiate adaptors and predictors!");
				continue;
			}
			// The sets are fresh per environment because they are filled, trimmed and reported for
			// this class alone.
			Set<RfField> adapterFields = new HashSet<>();
			Set<RfField> predictorFields = new HashSet<>();
			buildPhase.visitHidObject(null, new BuildPhaseVisitor(adapterFields, predictorFields));
			// Both an adapter and a predictor must be created. For example, creating only an
			// adapter gives one hit on build_phase and skips the connection check.
			if (adapterFields.isEmpty() || predictorFields.isEmpty()) {
				addHit(buildPhase,
						"There should be instantiations of adapters and predictors inside build_phase '" + ((RfNamedElement) buildPhase).getName() + "'!");
				continue;
			}

			RfFunction connectPhase = rc.getFunctionWithPrefix(project.getConnectPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// Without a connect_phase nothing is removed, so every created adapter and predictor
			// is reported as unconnected.
			if (connectPhase != null) {
				connectPhase.visitHidObject(null, new ConnectPhaseVisitor(adapterFields, predictorFields, regBlockFields, agentFields));
			}
			if (!adapterFields.isEmpty()) {
				// there were adapters instantiated but not connected
				for (RfField field : adapterFields) {
					addHit(field, "Instantiated adapter '" + ((RfNamedElement) field).getName() + "' is not connected in the connect_phase!");
				}
			}
			// Each predictor that no agent port connected to gets its own hit.
			if (!predictorFields.isEmpty()) {
				for (RfField field : predictorFields) {
					addHit(field, "Instantiated predictor '" + ((RfNamedElement) field).getName() + "' is not connected in the connect_phase!");
				}
			}
		}
	}
}
