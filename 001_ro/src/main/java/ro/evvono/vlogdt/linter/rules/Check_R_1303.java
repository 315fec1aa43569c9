package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * If in an environment there is a register model that has children, then all environments and
 * components that have a register model field should set that field to the register model value of
 * the parent env.
 *
 */
@CheckVersion("24.1.1")
@CheckID("R.1303")
@CheckName("R.1303")
@CheckLabel(labels={RuleLabel.ARCHITECTURE, RuleLabel.ENVIRONMENT, RuleLabel.REGISTER_MODEL,RuleLabel.COMPONENT,
		RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Any UVM environment that has a register model should set the register model variable of any child component")
@CheckDescription("If in an environment there is a register model that has children, then all environments and " +
		"components that have a register model field should set that field to the register model of the parent environment." +
		"\n\nExamples:\nmy_env m_env;;           // allowed\nmy_comp m_comp;          // not allowed\n\nfunction void build_phase(uvm_phase phase);\n " +
		" m_env.regmodel = regmodel.env_reg_field;\nendfunction\n\nCheck supports pre-waiving.")
public class Check_R_1303 extends OVMComplianceCheck 
{

	private static final String REG_BLOCK_CLASS_NAME = "uvm_pkg::uvm_reg_block";

	private RfClass regBlockClass;

	/**
	 * Creates a new Check_R_1303 object.
	 * @param project
	 * @param category 
	 */
	public Check_R_1303(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		// Without uvm_reg_block, uvm_component or uvm_env the check reports one macro hit and
		// stops, since no derivation test can be made.
		regBlockClass = project.getRfProject().getClass(REG_BLOCK_CLASS_NAME, true);

		if (regBlockClass == null)
		{
			addMacroHit((VlogMacroInfo) null, "Class 'uvm_pkg::uvm_reg_block' not found!");
			return;
		}

		if (project.componentClass == null)
		{
			addMacroHit((VlogMacroInfo) null, "Class 'uvm_pkg::uvm_component' not found!");
			return;
		}

		if (project.envClass == null)
		{
			addMacroHit((VlogMacroInfo) null, "Class 'uvm_pkg::uvm_env' not found!");
			return;
		}

		// Visit all environments

		Set<RfClass> envClasses = project.getAllXVMSubClasses(project.envClass);
		for (RfClass envClass : envClasses)
		{
			// A waived environment is skipped before its fields are read.
			if (project.getProjectWaivers().isPathWaived(envClass.getDeclaration().getParserPath(), this))
			{
				continue;
			}
			checkTimeout();
			List<RfField> fields = envClass.getFields();
			if (fields == null || fields.isEmpty())
			{
				continue;
			}
			Set<RfField> componentFields = new HashSet<RfField>();
			Set<RfField> regBlocks = new HashSet<RfField>();
			// Search for env and comp fields with regBlocks inside
			RfClass fieldClass;
			for (RfField field : fields)
			{
				fieldClass = LintUtils.getClassOfField(field);
				// Only fields whose class itself declares a register block field are considered,
				// and a class derived from uvm_reg_block is a register block only if it also has
				// such a field.
				if ( (fieldClass == null) || !hasRegBlockField(fieldClass))
				{
					continue;
				}
				if (LintUtils.hasAncestor(fieldClass, regBlockClass))
				{
					regBlocks.add(field);
				}
				else if (LintUtils.hasAncestor(fieldClass, project.componentClass))
				{
					componentFields.add(field);
				}
			}

			// Nothing to do in this environment
			if (regBlocks.isEmpty() || componentFields.isEmpty())
			{
				continue;
			}

			// Visit build phase of environment, remove component field if register model is set 
			RfFunction buildFunction = envClass.getFunctionWithPrefix("build_phase", 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (buildFunction != null)
			{
				buildFunction.visitHidObject(null, new BuildPhaseVisitor(componentFields, regBlocks));
			}
			// create hit for each component field that has a register model
			for (RfField component : componentFields)
			{
				addHit(component, "Register model is not set for field '"
						+ ((RfNamedElement) component).getName() + "'!");
			}
		}
	}

	// Excluded classes never count as having a register block field.
	private boolean hasRegBlockField(RfClass candidateClass)
	{
		// Check whether the class declares a field whose type derives from uvm_reg_block
		if (project.isOVMElement((RfNamedElement) candidateClass))
		{
			return false;
		}

		List<RfField> fields = candidateClass.getFields();
		if (fields == null || candidateClass.isEmpty())
		{
			return false;
		}

		RfClass fieldClass;
		for (RfField field : fields)
		{
			fieldClass = LintUtils.getClassOfField(field);
			if (fieldClass == null)
			{
				continue;
			}

			if (LintUtils.hasAncestor(fieldClass, regBlockClass))
			{
				return true;
			}
		}

		return false;
	}

	// Removes from the component set every field whose register block member is assigned from one
	// of the environment's register block fields; the caller's set is changed in place.
	private class BuildPhaseVisitor extends HidOperatorVisitor {

		private Set<RfField> pendingComponentFields;
		private Set<RfField> regBlockFields;

		public BuildPhaseVisitor(Set<RfField> componentFields, Set<RfField> regBlockFields)
		{
			super(null, false);
			this.pendingComponentFields = componentFields;
			this.regBlockFields = regBlockFields;
		}

		@Override
		public boolean visit(HidOperator evo)
		{
			if (!evo.isAssignment())
			{
				return true;
			}

			// The right side must be a register block reached through one of the environment's own
			// register block fields, for example regmodel.env_reg_field, where regmodel is that
			// field.
			IRfNamedElement rhField = resolveRegBlockOwner(evo.getFirstRHValue());
			if (rhField == null || !regBlockFields.contains(rhField))
			{
				return true;
			}
			// if here, then rh value of this assignment is a register block for this env
			// Now check lh, a component field with register model to be removed
			IRfNamedElement lhField = resolveRegBlockOwner(evo.getLHValue());
			if (lhField == null)
			{
				return true;
			}

			// Removing a field that is not pending has no effect, so repeated assignments are
			// harmless.
			pendingComponentFields.remove(lhField);
			return true;
		}

		/**
		 * For a register block access like owner.member, returns the element of owner; returns
		 * null if the access has no parent or is not a register block field.
		 */
		private IRfNamedElement resolveRegBlockOwner(IHidObject hidObj)
		{
			// This assignment field has register model
			if (!(hidObj instanceof RfHid))
			{
				return null;
			}

			RfHid rhHid = (RfHid) hidObj;
			IRfNamedElement rhObject = rhHid.getElement();
			if (!(rhObject instanceof RfField))
			{
				return null;
			}

			if (!LintUtils.hasAncestor(LintUtils.getClassOfField((RfField) rhObject), regBlockClass))
			{
				return null;
			}

			hidObj = rhHid.getParentHid();
			if (!(hidObj instanceof RfHid))
			{
				return null;
			}

			return ((RfHid) hidObj).getElement();
		}
	}


}
