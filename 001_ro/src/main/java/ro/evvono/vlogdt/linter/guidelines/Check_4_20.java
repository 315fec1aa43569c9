/*
 * Reports fields of component classes that are never given a value through `uvm_config_db::get()`.
 * For each component whose file is not waived, `runCheck` gathers candidate fields with
 * `XVMLintUtils.collectFields` and hands them to `checkClass`. There a `ClassVisitor` per method
 * removes every field passed as the `value` argument of a `get` call from that one shared list.
 * When temporary assigning is allowed, an `AssignmentVisitor` over the whole class then removes
 * fields assigned from a field that did receive a `get` value. Whatever is still in the list at
 * the end is reported.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Check 4.20.
 *
 * See {@link #Check_4_20(OVMProject, OVMComplianceCategory)}
 *
 */
@CheckVersion("16.1.31")
@CheckID("XVM.4.20")
@CheckName("XVM.4.20")
@CheckLabel(labels = {
	RuleLabel.VIRTUAL_INTERFACE, RuleLabel.COMPONENT, RuleLabel.CONFIG_DB,
	RuleLabel.VERIFICATION
})
@CheckTitle("Virtual interface shall be assigned to components through uvm_config_db")
@CheckDescription(
	"Components' virtual interface variables must be assigned using 'uvm_config_db::get()'\n\n"
		+ "Implementation Notes:\n"
		+ "This rule checks that 'uvm_config_db::get()' is used in any of the methods declared in the component.\n"
		+ "It doesnt check that those methods are actually called.\n\n"
		+ "Check supports pre-waiving.")
public class Check_4_20 extends OVMComplianceCheck {

	// Lets `vif = tmp;` satisfy the rule when `tmp` itself was filled by a `uvm_config_db::get`
	// call in any method of the component.
	@CheckParameter(name = "allowTempVariableAssigning",
		type = CheckParameterType.BOOLEAN,
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "false",
		description = "When true, a local variable may be used to hold the value of the uvm_config_db::get and "
			+ "subsequently assigned to the interface.")
	private boolean allowTempVariableAssigning;


	// Runs after every `ClassVisitor` has finished, and removes left-hand fields from the same
	// list those visitors trimmed.
	class AssignmentVisitor implements IHidVisitor {

		/**
		 * This is the caller's list, not a copy, so removals here change what `checkClass`
		 * reports.
		 */
		private List<RfField> unassignedFields;
		/**
		 * Holds every field that appeared as a `get` value, collected across all methods of the
		 * component.
		 */
		private Set<RfField> assignedFields;

		public AssignmentVisitor(List<RfField> unassignedFields,
			Set<RfField> assignedFields) {
			this.unassignedFields = unassignedFields;
			this.assignedFields = assignedFields;
		}

		public boolean visitAssignment(IHidOperator assignment) {
			if(!assignment.isAssignment()) {
				return true;
			}

			// get the object being set
			IHidObject lhObject = assignment.getLHValue();

			// Must be an object for setting to happen
			if(!(lhObject instanceof RfHid)) {
				return true;
			}

			// Only assignments whose target is a field still waiting for a value can clear a
			// report.
			if(!(((RfHid)lhObject).getElement() instanceof RfField)) {
				return true;
			}

			RfField lhField = (RfField)((RfHid)lhObject).getElement();

			// check if is one of the fields we are looking for
			if(!unassignedFields.contains(lhField)) {
				return true;
			}

			// get the rh value

			ListContainer rhValues = assignment.getRHValues();

			if(rhValues == null || rhValues.isEmpty()) {
				return true;
			}

			// Only the first right-hand value is examined.
			IHidObject rhValue = (IHidObject) rhValues.get(0);

			if(!(rhValue instanceof RfHid)) {
				return true;
			}

			RfHid rhHid = (RfHid) rhValue;

			// Climbs to the outermost identifier. For `vif = tmp.vif`, the chain ends at `tmp`, so
			// it is `tmp` that must have been filled by `get`.
			while(rhHid.getParentHid() != null && rhHid.getParentHid() instanceof RfHid) {
				rhHid = (RfHid) rhHid.getParentHid();
			}

			if(!(rhHid.getElement() instanceof RfField)) {
				return true;
			}

			RfField field = (RfField) rhHid.getElement();

			if(!assignedFields.contains(field)) {
				return true;
			}
			// report ok on the field
			unassignedFields.remove(lhField);
			return true;
		}

		public List<RfField> getUnassignedFields() {
			return unassignedFields;
		}

		@Override
		public Class<IHidOperator> getType() {
			return IHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return visitAssignment((IHidOperator)object);
		}

	}

	public Check_4_20(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Main method of the Check_4_20.
	 * Finds virtual interfaces in component classes and checks that they are assigned using uvm_config_db::get.
	 */
	@Override
	public void runCheck() {
		for (RfClass componentClass : project.getAllComponents().values()) {
			// check if the component is waived
			RfFileDef file = componentClass.getFile();
			if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
				continue;
			}

			// The second argument is passed through to `collectFields` unchanged.
			List<RfField> virtualInterfaces = XVMLintUtils.collectFields(componentClass, 1);
			if (virtualInterfaces.isEmpty()) {
				continue;
			}

			checkClass(componentClass, virtualInterfaces);
		}
	}

	private void checkClass(RfClass componentClass,
			List<RfField> virtualInterfaces) {
		// The `true` flag is passed to `getAllMethodsFromType` as given, and each returned method
		// is scanned below.
		List<RfFunction> functions = project.getAllMethodsFromType(componentClass, true);

		Set<RfField> assignedFields = new HashSet<RfField>();

		for (RfFunction function : functions) {
			checkTimeout();
			// Each visitor receives the same `virtualInterfaces` list, so a field removed while
			// scanning one method stays removed for later methods and for the final report.
			ClassVisitor functionVisitor = new ClassVisitor(virtualInterfaces);
			function.visitHidObject(project.getRfProject(), functionVisitor);
			// Fields filled by `get` are pooled across all methods so that the assignment pass can
			// match a temporary set in one method and used in another.
			assignedFields.addAll(functionVisitor.getAssignedFields());
		}

		if(allowTempVariableAssigning) {
			AssignmentVisitor assignVisitor = new AssignmentVisitor(virtualInterfaces, assignedFields);
			componentClass.visitHidObject(project.getRfProject(), assignVisitor);
		}

		// At this point the list holds only fields that no method filled through `get` and, if
		// enabled, that no temporary assignment covered.
		for (RfField field : virtualInterfaces) {
			addHit(
				field, "Virtual interface '"+field.getName()+"' not "
					+ "assigned using 'uvm_config_db::get()'!");
		}


	}

	private class ClassVisitor implements IHidVisitor<IHidObject> {
		List<RfField> unassignedFields;
		Set<RfField> assignedFields = new HashSet<RfField>();

		public ClassVisitor(List<RfField> virtualInterfaces) {
			this.unassignedFields = virtualInterfaces;
		}

		@Override
		public boolean visit(IHidObject object) {
			// Only identifier nodes can be calls, so operators and other node kinds are passed
			// over.
			if(object.getHidKind() != IHidObject.HidKind.HID) {
				return true;
			}
			RfHid hid = (RfHid) object;

			if (!hid.isMethodCall(false)) {
				return true;
			}

			if(!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			if(!isUvmConfigDbAccess(hid)) {
				return true;
			}

			List<MethodCall> methods = MethodCallUtils.getMethodCalls(hid);

			if(methods.isEmpty()) {
				return true;
			}

			// Example: `uvm_config_db#(virtual my_if)::get(this, "", "vif", vif)` gives a `get`
			// call whose `value` argument holds `vif`. That field is then removed from the
			// unassigned list.
			for (MethodCall call : methods) {

				if(!("get".equals(call.getMethodName()))) {
					return true;
				}

				// get method call value
				if(call.argumentValuesMap == null) {
					continue;
				}

				// find the value argument

				for(Map.Entry arg : call.argumentValuesMap.entrySet()) {

					IRfNamedElement argName = (IRfNamedElement) arg.getKey();

					if(argName == null || !argName.getName().equals("value")) {
						continue;
					}

					// The value of each argument entry is a set of identifiers. Each one that
					// resolves to a field is treated as filled.
					for(IHid getAccess : (Set<IHid>) arg.getValue()) {
						if(getAccess.getElement() == null || !(getAccess.getElement() instanceof RfField)) {
							continue;
						}
						RfField getArg = (RfField) getAccess.getElement();

						unassignedFields.remove(getArg);
						assignedFields.add(getArg);
					}
				}
			}
			return true;
		}

		private boolean isUvmConfigDbAccess(RfHid hid) {
			// Whether this is a config_db call is decided by the class type of the access prefix.
			// A call with no prefix returns false.
			HidAccess access = hid.getParentAccess();

			if(access == null) {
				return false;
			}

			IRfNamedElement type = access.getAssociatedType();

			if(type == null || !(type instanceof RfClass)) {
				return false;
			}

			String fullName = ((RfClass) type).getFullName();

			// Only an exact full-name match with `uvm_pkg::uvm_config_db` qualifies.
			if(fullName == null || !fullName.equals("uvm_pkg::uvm_config_db")) {
				return false;
			}

			return true;
		}

		public Set<RfField> getAssignedFields() {
			return assignedFields;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// not used
		}

		@Override
		public void setParserPath(ParserPath path) {
			// not used
		}
	}

}
