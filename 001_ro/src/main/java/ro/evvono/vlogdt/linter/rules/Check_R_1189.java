/*
 * Flags agent classes that fetch a virtual-interface holder with uvm_config_db get but never test
 * it against null in an if that raises uvm_fatal. For each subclass of project.agentClass that is
 * not virtual-qualified or waived, runCheck starts an IndirectFunctionVisitor on the build phase
 * method, or on every local function when allowAnyMethod is set. The visitor then recurses into
 * the user functions those methods call. All visitors share the check's vifGetHids,
 * assignedVifHids and vifMissing. Any get target still in vifGetHids at the end gives one hit on
 * the agent.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("23.1.1")
@CheckID("R.1189")
@CheckName("R.1189")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.AGENT, RuleLabel.VIRTUAL_INTERFACE, RuleLabel.VERIFICATION })
@CheckTitle("An agent should check that its virtual interface has been set")
@CheckDescription("An agent should get the virtual interface from its configuration object and assign the virtual interface variables in its driver and monitor.\n"
		+ "If the virtual interface is null the agent should report a fatal error, since simulation will be unable to continue and user-defined error reports are easier to debug than simulator crashes.\n"
		+ "\n"
		+ "Example:\n"
		+ "\n"
		+ "class bus_agent extends uvm_agent; // allowed\n"
		+ "  bus_config m_config;\n"
		+ "\n"
		+ "  function void bus_agent::build_phase(uvm_phase phase);\n"
		+ "    if (!uvm_config_db #(bus_config)::get(this, \"\", \"config\", m_config))\n"
		+ "      `uvm_error(get_type_name(),\"bus config not found\")\n"
		+ "    if (m_config.vif == null)\n"
		+ "      `uvm_fatal(get_type_name(), \"bus virtual interface not set\")\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1189 extends OVMComplianceCheck {

	// Filled from the check parameter, false by default, which limits the search to the build
	// phase method and the functions it reaches.
	@CheckParameter(name = "allowAnyMethod", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL,
			description = "Allow setting the virtual interface in any method of the agent.",
			defaultValue = "false")
	private Boolean allowAnyMethod;

	/**
	 * This set contains all the hids of vif gets that we have found so far. If
	 * it is not empty at the end of the outter visitor, we report an error.
	 */
	private Set<RfHid> vifGetHids = new HashSet<RfHid>();
	/**
	 * If allowAnyMethod is true there might be calls to the virtual
	 * interface, but also calls that assign this interface.
	 */
	private Set<RfHid> assignedVifHids = new HashSet<RfHid>();

	// True while the current agent has no matched null check; runCheck sets it per agent, and
	// isGuardedByUvmFatal or collectVifGets clears it.
	private boolean vifMissing;

	public Check_R_1189(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if(project.agentClass == null){
			return;
		}
		Collection<RfClass> agents = project.getAllXVMSubClasses(project.agentClass);
		
		if (agents.isEmpty()) {
			return;
		}
		
		loop:	for(RfClass agent: agents){
			
			if(agent.hasVirtualQualifier()){
				continue loop;
			}
		
			checkTimeout();
			if(agent.getFile() != null &&  isWaived(agent.getFile().getParserPath())){
				continue loop;
			}
			// State is per agent: vifMissing is reset here and both hid sets are cleared at the
			// end of the iteration, so results never mix between agents.
			vifMissing = true;
			// One visited set per agent, shared by all nested visitors, so each function body is
			// walked at most once and recursive calls terminate.
			Set<RfFunction> visited = new HashSet<RfFunction>();
			if (allowAnyMethod) {
				List<RfFunction> localFunctions = agent.getLocalFunctions();
				if (localFunctions != null) {
					for (RfFunction fn : localFunctions) {
						visited.add(fn);
						fn.visitHidObject(null, new IndirectFunctionVisitor(agent, visited));
					}
				}
			} else {
				RfFunction buildPhase = agent.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if (buildPhase != null) {
					visited.add(buildPhase);
					buildPhase.visitHidObject(null, new IndirectFunctionVisitor(agent, visited));
				}
			}
			// A hit needs at least one collected get, so an agent that never calls uvm_config_db
			// get is not reported even without a null check.
			if (!vifGetHids.isEmpty()) {
				addHit(agent, "Agent class " + ((RfNamedElement) agent).getName() + " doesn't check that its virtual interface has been set!");
				vifGetHids.clear();
			}
			assignedVifHids.clear();			
		}
	}

	// Walks one function body; at each call to a user function it starts a new visitor of the same
	// kind on the callee, sharing the agent and the visited set.
	private final class IndirectFunctionVisitor implements IHidVisitor<IHidObject> {

		private RfClass agentClass;
		private Set<RfFunction> visited;
		private ParserPath parserPath;
		/**
		 * Scope of the current holder, where isGuardedByUvmFatal starts its outward walk; it is
		 * left unchanged when the holder is not a HidHolder.
		 */
		private IRfNamedElement scope;

		public IndirectFunctionVisitor(RfClass agentClass, Set<RfFunction> visited) {
			super();
			this.agentClass = agentClass;
			this.visited = visited;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			if (holder instanceof HidHolder) {
				scope = ((HidHolder) holder).getScope();
			}
		}

		@Override
		public boolean visit(IHidObject object) {

			if (!vifMissing) {
				// stop when all the vifs have been checked
				return false;
			}
			// Waived paths and files that project.isOVMFile accepts are passed over, but returning
			// true keeps the walk going.
			if (isWaived(parserPath)) {
				return true;
			}

			String fileName = LintUtils.getFileName(parserPath.path);
			if (project.isOVMFile(fileName)) {
				return true;
			}

			if (!(object instanceof RfHid)) {
				return true;
			}

			RfHid hid = (RfHid) object;

			// 1. Check if the call is guarded by a uvm_fatal.
			if (isGuardedByUvmFatal(hid)) {
				return false;
			}

			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			// Gets are collected before the predefined test below, so a get is recorded even when
			// its function is predefined and not walked.
			collectVifGets(hid);

			RfFunction function = (RfFunction) hid.getElement();
			if (function.isPredefined()) {
				return true;
			}

			IRfNamedElement element;

			// A virtual call is resolved against the agent class so an override is walked instead
			// of the declared method; if none is found the declared function is kept.
			if (function.isVirtual()) {
				// get actual function
				element = LintUtils.findInheritedFunction(function, hid, agentClass);
				if (element != null) {
					function = (RfFunction) element;
				}
			}
			if (visited.contains(function)) {
				return true;
			}

			visited.add(function);
			function.visitHidObject(null, new IndirectFunctionVisitor(agentClass, visited));

			return true;
		}

		/**
		 * True when hid comes from a uvm_fatal expansion inside an if that compares a virtual
		 * interface field with null, such as if (m_config.vif == null). The first reparse element
		 * must name uvm_fatal; enclosing action blocks are then tried from innermost outward, and
		 * the first fitting if ends the search. If its owner hid, m_config, is a collected get
		 * target, the agent passes; otherwise, with allowAnyMethod, the owner is kept for a later
		 * get.
		 */
		private boolean isGuardedByUvmFatal(RfHid hid) {

			// With no gets collected, a guard can only matter when allowAnyMethod lets a later get
			// match it.
			if (vifGetHids.isEmpty() && !allowAnyMethod) {
				return false;
			}
			IReparseInfo ri = hid.getReparseInfo();
			if (ri == null) {
				return false;
			}

			if (ri instanceof ReparseInfo) {
				ReparseInfo.ReparseElement[] rs = ((ReparseInfo) ri).getReparseStack();
				if (rs == null || rs.length == 0) {
					return false;
				}
				if (rs[0] == null) {
					return false;
				}
				if (rs[0].getReparseMacroName() == null) {
					return false;
				}
				if (!rs[0].getReparseMacroName().equals("uvm_fatal")) {
					return false;
				}
			} else {
				return false;
			}

			// the first element is a reparse of the uvm_fatal, now check the
			// condition of the enclosing action blocks
			RfNamedElement scope = (RfNamedElement) this.scope;

			while (scope instanceof RfActionBlock) {
				RfActionBlock block = (RfActionBlock) scope;

				if (block.isIf()) {
					IHidObject expression = block.getConditionalBlockExpression();
					if (expression == null) {
						scope = scope.getEnclosingScope();
						continue;
					}
					if (!(expression instanceof RfHidOperator)) {
						scope = scope.getEnclosingScope();
						continue;
					}
					RfHidOperator operator = (RfHidOperator) expression;
					if (!operator.isEquality()) {
						scope = scope.getEnclosingScope();
						continue;
					}
					// Either operand order is accepted: for m_config.vif == null the left side is
					// taken, for null == m_config.vif the right side, and any other comparison
					// moves outward.
					IHidObject vifHid = operator.getLHValue();
					if (operator.getFirstRHValue() != null && operator.getFirstRHValue() instanceof HidImplicit
							&& ((HidImplicit) operator.getFirstRHValue()).getName().equals("null")) {
						vifHid = operator.getLHValue();
					} else if (operator.getLHValue() == null || !(operator.getLHValue() instanceof HidImplicit)
							|| !((HidImplicit) operator.getLHValue()).getName().equals("null")) {
						scope = scope.getEnclosingScope();
						continue;
					} else {
						vifHid = operator.getFirstRHValue();
					}
					if (vifHid == null || !(vifHid instanceof RfHid)) {
						scope = scope.getEnclosingScope();
						continue;
					}
					RfHid vifHidO = (RfHid) vifHid;
					IRfNamedElement element = vifHidO.getElement();

					if (element == null || !(element instanceof RfField)) {
						scope = scope.getEnclosingScope();
						continue;
					}
					RfField vif = (RfField) element;
					// A field with no known data type is not rejected here; only a known type that
					// is not a virtual interface is.
					if (vif.getDataType() != null && !vif.getDataType().isVirtualInterface()) {
						scope = scope.getEnclosingScope();
						continue;
					}
					// The vif must be reached through an owner hid, as in m_config.vif; a bare
					// reference moves on to the next enclosing block.
					if (vifHidO.getParentHid() == null || !(vifHidO.getParentHid() instanceof RfHid)) {
						scope = scope.getEnclosingScope();
						continue;
					}

					// Clearing both marks the agent as passing and makes visit stop at its next
					// object.
					if (vifGetHids.contains(vifHidO.getParentHid())) {
						vifGetHids.clear();
						vifMissing = false;
					} else if (allowAnyMethod) {
						assignedVifHids.add((RfHid) vifHidO.getParentHid());
					}

					return true;
				}
				scope = scope.getEnclosingScope();
			}
			return false;
		}

		/**
		 * Records the value argument of a uvm_config_db get. For get(this, "", "config", m_config)
		 * the actual mapped to the formal named value is the m_config hid, and it is kept when
		 * LintUtils.isVirtualInterfaceField accepts its field. If that hid was already stored as
		 * fatal-guarded under allowAnyMethod, the agent passes at once.
		 */
		private void collectVifGets(RfHid hid) {

			String fullName = LintUtils.getElementFullName((IHid) hid);
			if (!fullName.equals("uvm_pkg::uvm_config_db.get")) {
				return;
			}

			for (MethodCall call : MethodCallUtils.getMethodCalls(hid)) {
				if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty()) {
					continue;
				}

				for (Map.Entry entry : call.argumentValuesMapRaw.entrySet()) {

					if (entry.getKey() instanceof RfField) {
						RfField field = (RfField) entry.getKey();

						if (!field.getName().equals("value")) {
							continue;
						}
						IHidObject v = (IHidObject) entry.getValue();
						if (v == null || !(v instanceof RfHid)) {
							continue;
						}
						RfHid api = (RfHid) v;
						IRfNamedElement element = api.getElement();
						if (assignedVifHids.contains(api)) {
							// Setting the vif in some other method
							vifGetHids.clear();
							vifMissing = false;

							return;
						}
						if (element != null && element instanceof RfField) {
							if (LintUtils.isVirtualInterfaceField((RfField) element)) {
								// Add only the v<field> (the one that receives
								// the vif)
								vifGetHids.add(api);
							}
						}
					}
				}
			}
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
	
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
