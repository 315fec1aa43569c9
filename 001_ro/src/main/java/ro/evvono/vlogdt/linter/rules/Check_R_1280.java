/*
 * Flags register-block instantiations in UVM environment classes that are not guarded by an if
 * testing the same variable against null. runCheck resolves the register-block and environment
 * base classes, then walks every non-waived environment subclass with a fresh
 * RegModelInstantiationVisitor. The visitor's setHolder records the scope of the expressions being
 * visited. visit uses that scope when an assignment stores a constructor or factory create result
 * into a register-block field, climbing the enclosing action blocks in search of a matching null
 * test.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.25")
@CheckID("R.1280")
@CheckName("R.1280")
@CheckLabel(labels = { RuleLabel.ENVIRONMENT, RuleLabel.REGISTER_BLOCK, RuleLabel.REGISTER_MODEL, RuleLabel.RAL, RuleLabel.VERIFICATION })
@CheckTitle("A UVM environment should only instantiate a register block if the variable regmodel is null")
@CheckDescription("This rule checks if there is an 'if' block with a 'regmodel == null' condition before instantiating the regmodel.\n\n" +
					"Examples:\n" +
					"regmodel = new();     // not allowed\n" +
					"if (regmodel == null)\n" +
					"  regmodel = new();   // allowed\n\n" +
					"Check supports pre-waiving.")
public class Check_R_1280 extends OVMComplianceCheck {

	// Compared with the called function's full name, so assigning the object registry's create
	// result is treated like a direct new.
	private static final String CREATE_METHOD_NAME = "uvm_pkg::uvm_object_registry.create";
	private static final String ENV_CLASS_NAME = "uvm_pkg::uvm_env";
	private static final String REG_BLOCK_CLASS_NAME = "uvm_pkg::uvm_reg_block";
	private RfClass envClass;
	// Resolved in runCheck before any visitor is created; every visitor reads it as the ancestor a
	// field's class must have.
	private RfClass regBlockClass;

	/////////////////////////////////////////////////////////////////////////////
	// class constructor
	
	public Check_R_1280(OVMProject project, OVMComplianceCategory cat) {
		super(project, cat);
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	// overridden methods - runCheck
	
	@Override
	public void runCheck() {
		
		// A missing register-block class is reported as a hit with no macro location and ends the
		// check, since no field could then be recognised as a register block.
		regBlockClass = (project.getRfProject().getClass(REG_BLOCK_CLASS_NAME, true));
		if (this.regBlockClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + REG_BLOCK_CLASS_NAME +"' not found!");
			return;
		}
		
		envClass = (project.getRfProject().getClass(ENV_CLASS_NAME, true));
		if (envClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + ENV_CLASS_NAME +"' not found!");
			return;
		}
		
		// Only the classes returned here are visited; an empty set ends the check with no hits.
		Set<RfClass> envSpecializations = project.getAllXVMSubClasses(envClass);
		if (envSpecializations.isEmpty()) {
			return;
		}
		
		for (RfClass env : envSpecializations) {
			// Waivers are matched against the path of each class's declaration, so a waived file
			// skips every assignment in that class.
			if (env == null || project.getProjectWaivers().isPathWaived(env.getDeclaration().getParserPath(), this)) {
				continue;
			}
			// A new visitor per class keeps one class's holderScope out of the next.
			env.visitHidObject(null, new RegModelInstantiationVisitor());
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	// class RegModelInstantiationVisitor
	
	private class RegModelInstantiationVisitor extends HidOperatorVisitor {

		/**
		 * Starting point of the climb for an enclosing if; set by setHolder.
		 */
		private IRfNamedElement holderScope;
		
		public RegModelInstantiationVisitor() {
			super(null, false);
		}

		@Override
		public void setHolder(IHidHolder holder) {
			if (holder instanceof HidHolder) {
				holderScope = ((HidHolder)holder).getScope();
			}
		}

		@Override
		public boolean visit(HidOperator hidElement) {
			if (!hidElement.isAssignment()) {
				return true;
			}
			
			checkTimeout();
			
			IHidObject lhValue = hidElement.getLHValue();
			ListContainer<IHidObject> rhValues = hidElement.getRHValues();
			
			if (!(lhValue instanceof RfHid)) {
				return true;
			}
			
			IRfNamedElement registryEl = ((RfHid) lhValue).getElement();
			// A left side that is not a field is not treated as a register block and is
			// skipped.
			if (!(registryEl instanceof RfField)) {
				return true;
			}
			// The field's declared class must derive from uvm_reg_block, so assignments to other
			// class handles are ignored.
			RfClass regClass = LintUtils.getClassOfField((RfField) registryEl);
			if (regClass == null || !LintUtils.hasAncestor(regClass, regBlockClass)) {
				return true;
			}
			
			// Exactly one right-hand value is accepted. It must be an argument access whose parent
			// HID names the called function.
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}
			
			if (!(rhValues.get(0) instanceof RfHidAccessArgs)) {
				return true;
			}
			
			Hid concreteCatArgsHid = ((RfHidAccessArgs) rhValues.get(0)).getParentHid();
			if (!(concreteCatArgsHid instanceof RfHid)) {
				return true;
			}
			
			if (!(concreteCatArgsHid.getElement() instanceof RfFunction)) {
				return true;
			}
			
			RfFunction method = (RfFunction) concreteCatArgsHid.getElement();
			// Only a constructor or the registry create counts as an instantiation; any other call
			// returning a block is not flagged.
			if (method.isConstructor() || CREATE_METHOD_NAME.equals(method.getFullName())) {
				
				// Set only when an enclosing if compares this very field with null.
				boolean foundProperCondition = false;
				
				// found instantiation, go through scope to find condition
				for (RfNamedElement scope = (RfNamedElement) holderScope; scope instanceof RfActionBlock; scope = scope.getEnclosingScope()) {
					// The climb stops at the first scope that is not an action block, such as the
					// enclosing function. Any if among the nested blocks up to there can supply
					// the guard, e.g. the if around "begin regmodel = new(); end".
					if (scope instanceof RfActionBlock && ((RfActionBlock)scope).isIf()) {
						IHidObject conditionalBlockExpr = ((RfActionBlock)scope).getConditionalBlockExpression();
						if (conditionalBlockExpr != null && conditionalBlockExpr instanceof RfHidOperator && ((RfHidOperator)conditionalBlockExpr).isEquality()) {
							IHidObject leftHand = ((RfHidOperator)conditionalBlockExpr).getLHValue();
							IHidObject rightHand = null;
							
							// The side that is not the implicit null is taken as the tested value.
							// "regmodel == null" gives regmodel from the left, and "null ==
							// regmodel" gives it from the right. A comparison without a null
							// operand moves on to the next enclosing scope.
							if (  ((RfHidOperator)conditionalBlockExpr).getFirstRHValue() != null 
									&& ((RfHidOperator)conditionalBlockExpr).getFirstRHValue() instanceof HidImplicit 
									&& ((HidImplicit)(((RfHidOperator)conditionalBlockExpr).getFirstRHValue())).getName().equals("null")) {
								// null is on the right side
								rightHand = ((RfHidOperator)conditionalBlockExpr).getLHValue();
							} else if (  ((RfHidOperator)conditionalBlockExpr).getLHValue() != null 
									&& ((RfHidOperator)conditionalBlockExpr).getLHValue() instanceof HidImplicit 
									&& ((HidImplicit)(((RfHidOperator)conditionalBlockExpr).getLHValue())).getName().equals("null")) {
								// null is on the left side
								rightHand = ((RfHidOperator)conditionalBlockExpr).getFirstRHValue();
							} else {
								continue;
							}
							
							if (rightHand == null || ! (rightHand instanceof RfHid))
								continue;
							
							IRfNamedElement rightHandNamedEl = ((RfHid)rightHand).getElement();
							
							if (rightHandNamedEl != null && rightHandNamedEl instanceof RfField) {
								// Only the identical field element counts, so testing a different
								// register-block field does not guard this one.
								if (rightHandNamedEl.equals(registryEl)) {
									foundProperCondition = true;
								}
							}
						}
					}
				}
				
				// The hit is placed on the new or create call's HID, not on the assignment.
				if (!foundProperCondition) {
					addHits(parserPath, (RfHid) concreteCatArgsHid, 
							"Reg block '" + ((RfNamedElement) registryEl).getName() + "' should be checked for null before instantiating!");
				}
			}
			return true;
		}
	}

}
