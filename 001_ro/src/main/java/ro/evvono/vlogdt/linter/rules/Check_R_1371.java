package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * This rule detects when a continuous assignment is made to a supply net.
 * It should be used to detect illegal usage for this kind of nets, that can be used to model power supplies and therefore cannot be driven.
 * The rule visits assignments and checks if the L-hand side value has a net type that is supply0 or supply1.
 */
@CheckVersion("25.1.4")
@CheckID("R.1371")
@CheckName("R.1371")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.ASSIGNMENT})
@CheckTitle("Do not assign to a supply net")
@CheckDescription("This rule detects when a continuous assignment is made to a supply net.\n"
		+ "The supply0 and supply1 nets can be used to model the power supplies in a circuit.\n"
		+ "This is why supply nets cannot be driven.\n\n"
		+ "Example:\n"
		+ "supply1 supp;\n"
		+ "assign supp = value;   // not allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1371 extends OVMComplianceCheck {

	public Check_R_1371(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}
	
	/**
	 * Defines a visitor that is called for each RfHidOperator in the project.
	 * The method visit returns true if the recursion should continue and false otherwise.
	 */
	public class LocalHidOperatorVisitor implements IHidVisitor {
		// Path of the file currently visited
		private ParserPath parserPath;
		
		@Override
		public void setParserPath(ParserPath parserPath) {
			// This is stored for use by the waiver test and by the hit created for the operators
			// of this file.
			this.parserPath = parserPath;
		}

		/**
		 * Visits an operator found in the 'RfProject'. If it is a continuous assignment whose left-hand value is a HID referencing an RfField element, then it checks if the net type of that field is supply0 or supply1.
		 * If that is the case, then it creates a hit on the current rule. First, it excludes all the operators that should be ignored (such as operators that are located in paths that are waived).
		 * @param operator The RfHidOperator entity that is currently visited on the RfProject
		 * @return Always true, so that the visit continues.
		 */
		public boolean checkSupplyAssignment(RfHidOperator operator) {
			// Nothing to check for a null operator
			if (operator == null) {
				return true;
			}
			
			// No need to check anything if this path is waived
			if (isExcludedPath(parserPath)) {
				// The waiver is tested per operator against the path last set through
				// setParserPath. That path must therefore be set before the operators of a file
				// are visited.
				return true;
			}
			
			// Otherwise it should be recorded that the check is being run on this file
			checkTimeout();
			
			// If the operator is not a continuous assignment, then it is ignored
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN)) {
				return true;
			}
			
			// Now that it is a valid assignment, the L-hand value (drain) is retrieved 
			IHidObject lValue = operator.getLHValue();
			// instanceof is already false for null, so the null test changes nothing. Only a plain
			// HID on the left is checked; other left-hand shapes are skipped without a hit.
			if (lValue == null || !(lValue instanceof RfHid)) {
				return true;
			}
			
			// We only check simple cases - if no RfField available can be retrieved, we do not check anything
			IRfNamedElement declarationField = ((RfHid) lValue).getElement();
			// Only declarations resolved to an RfField are examined. An unresolved or non-field
			// element ends the check for this operator.
			if (declarationField == null || !(declarationField instanceof RfField)) {
				return true;
			}
			
			// Then the field's data type is retrieved
			DataType dataType = ((RfField) declarationField).getDataType();
			if (dataType == null) {
				return true;
			}
			
			// If the type of the net is supply0 or supply1, then the check is violated
			String netType = dataType.getNetType();
			// The comparison is exact and case-sensitive, so only the lowercase spellings supply0
			// and supply1 produce a hit.
			if (netType != null && ("supply0".equals(netType) || ("supply1".equals(netType)))) {
				// A hit is created on the current parser path and on the operator's occurrence - meaning it is shown on the line where the assignment was made
				addHit(parserPath, operator.getOccurrence(), 
						"Supply net '"+ ((RfNamedElement)declarationField).getName()+"' used in assignment!");
			}
			
			// The visit is always continued - as explained by the result of this method: true means recursion should continue
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			// This restricts the visit to RfHidOperator objects, which is what makes the cast in
			// visit valid.
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			// The cast relies on getType returning RfHidOperator.class, so that only operators of
			// that class reach this method.
			return checkSupplyAssignment((RfHidOperator) hidObject);
		}
	}

	/**
	 * This method defines the main method for the check. For the purpose of this rule, it is simply configured to call a visitor on the whole RfProject.
	 */
	@Override
	public void runCheck() {
		// The visit is done by calling the visit method on the root of the RfProject, with a new instance of the visitor class.
		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidOperatorVisitor());
	}
	
	// Some private methods (convenience methods)
	
	/**
	 * This method checks if the ParserPath received is waived for this check.
	 * @param parserPath The path to be checked;
	 * @return true if the path is excluded, false otherwise.
	 */
	private boolean isExcludedPath(ParserPath parserPath) {
		// Waivers are looked up per check, so a path can be excluded for this rule alone.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
}
