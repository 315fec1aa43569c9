package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * This rule checks that the macros `wrealXState and `wrealZState are always compared with other variables using the operator '===' instead of '=='.
 * These constants are not meant to be compared as normal numbers because of X/Z states and to prevent floating-point precision issues.
 */
@CheckVersion("25.1.4")
@CheckID("R.1372")
@CheckName("R.1372")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.COMPARISON, RuleLabel.MACRO, RuleLabel.AMS})
@CheckTitle("Do not use equality when comparing variables to `wrealXState and `wrealZState")
@CheckDescription("This rule checks that the macros `wrealXState and `wrealZState are always compared with other variables using the operator '===' instead of '=='.\n"
		+ "These constants are not meant to be compared as normal numbers because of X/Z states and to prevent floating-point precision issues.\n"
		+ "The rule also flags constants that are assigned to `wrealXState and `wrealZState.\n\n"
		+ "Example:\n"
		+ "const real ANALOG_X = `wrealXState;\n"
		+ "if (real_var == ANALOG_X) begin // not allowed\n"
		+ "end\n\n"
		+ "if (real_var === `wrealZState) begin // allowed\n"
		+ "end\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1372 extends OVMComplianceCheck {

	public Check_R_1372(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}
	
	private static final String xStateMacro = "wrealXState";
	private static final String zStateMacro = "wrealZState";

	// This is keyed by scope, then by declared name. The value is the macro name, or an empty
	// string when the initializer is not one of the two macros. An empty entry still matters: it
	// stops the outward scope search at the nearest declaration, so an inner redeclaration shadows
	// an outer macro-assigned constant.
	Map<IRfNamedElement, Map<String, String>> constantMacros = new HashMap<>();

	/**
	 * A visitor that stores in the 'constantMacros' map, per scope, each name assigned in a declaration along with the macro it is assigned from (or an empty string).
	 */
	private final HidOperatorVisitor compareInstance = new HidOperatorVisitor(null, false) {
		
		@Override
		public boolean visit(HidOperator operator) {
			if (isExcludedPath(parserPath))
				return true;

			checkTimeout();
			
			// Only declaration assignments are recorded. Later plain assignments to the same name
			// do not change the stored macro.
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				return true;
			}
			
			// The empty default marks names declared from something other than the two macros.
			String rhValue = "";
			// Checks if the first right hand side value is a wrealXState or a wrealZState
			// Otherwise, the operand is left empty
			if (operator.getFirstRHValue() instanceof RfHidImplicit implImplicit
					&& implImplicit.getLastReparseElement() instanceof ReparseInfo.ReparseElement implReparseElement && 
					(xStateMacro.equals(implReparseElement.getReparseMacroName()) || 
					zStateMacro.equals(implReparseElement.getReparseMacroName())))
				rhValue = implReparseElement.getReparseMacroName();
			
			// The declared name is stored under its scope with the macro found on the right side (if any)
			if (operator.getLHValue() instanceof RfHidImplicit lhImplicit) {
				// The map entry for a scope is created lazily. A repeated name in the same scope
				// overwrites the earlier value.
				Check_R_1372.this.constantMacros.putIfAbsent(scope, new HashMap<>());
				Check_R_1372.this.constantMacros.get(scope).put(lhImplicit.getName(), rhValue);
			}

			return true;
		}
	};
	
	/**
	 * A visitor that checks all equality operators in the project.
	 * It visits all operators and filters them by operator type.
	 */
	private final HidOperatorVisitor wrapVisitor = new HidOperatorVisitor(null, false) {
		
		@Override
		public boolean visit(HidOperator operator) {
			// Checks if the path should not be waived
			if (isExcludedPath(parserPath))
				return true;
			
			checkTimeout();

			// Only the equality qualifiers are checked
			int qualifier = operator.getOperatorType();
			// Only operator types 482 and 483 are examined; every other operator is skipped.
			if(qualifier != 482 && qualifier != 483)
				return true;
			
			// Here the left operand is named lvalue and the first right operand rvalue.
			// firstImplicit is taken from the right side and secondImplicit from the left.
			IHidObject lvalueObject = operator.getLHValue(), rvalueObject = operator.getFirstRHValue();
			RfHidImplicit firstImplicit = null, secondImplicit = null;
			
			// Checks if each side of the operator is a RfHidImplicit
			// If yes, set it to its respective variabile
			if (rvalueObject instanceof RfHidImplicit implicit) {
				firstImplicit = implicit;
			}
			if (lvalueObject instanceof RfHidImplicit implicit) {
				secondImplicit = implicit;
			}
			
			// Checks which side of the operator (if any) is containing either a wrealXState or a wrealZState macro
			String macroName = "";
			boolean isRvalueMacro = false, isLvalueMacro = false;
			if(firstImplicit != null && firstImplicit.getLastReparseElement() instanceof ReparseInfo.ReparseElement implicitReparseElement && 
					(xStateMacro.equals(implicitReparseElement.getReparseMacroName()) || zStateMacro.equals(implicitReparseElement.getReparseMacroName()))) {
				isRvalueMacro = true;
				macroName = implicitReparseElement.getReparseMacroName();
			}
			// When both sides are macros, the left-side name is used for the message because it is
			// assigned last.
			if(secondImplicit != null && secondImplicit.getLastReparseElement() instanceof ReparseInfo.ReparseElement implicitReparseElement && 
					(xStateMacro.equals(implicitReparseElement.getReparseMacroName()) || zStateMacro.equals(implicitReparseElement.getReparseMacroName()))) {
				isLvalueMacro = true;
				macroName = implicitReparseElement.getReparseMacroName();
			}
			
			// The constant lookup runs only when neither side is a direct macro use. A direct
			// macro use takes priority and produces the simpler message.
			if (!isRvalueMacro && !isLvalueMacro) {
				// Checks if the first value from the right side is a wreal constant
				// If yes, accesses the map for the possible value it was assigned
				if (rvalueObject instanceof RfHid rvalueHid && rvalueHid.getElement() instanceof RfField field &&
						(field.isConst() || field.isParameter())) {
					// Checks from the current scope until the global scope if the variable was declared or not
					for (IRfScopeElement sc = scope; sc != null; sc = sc.getEnclosingScope()) {
						if (Check_R_1372.this.constantMacros.containsKey(sc)) {
							
							// Once it is found, extract it from the map along with its value
							// Otherwise, leave it as is
							Map<String, String> localConstants = Check_R_1372.this.constantMacros.get(sc);
							if(localConstants.containsKey(field.getName())) {
								// An empty value means the name was declared without a macro. The
								// search still stops there without flagging, because that
								// declaration shadows any outer ones.
								if(!localConstants.get(field.getName()).equals("")) {
									isRvalueMacro = true;
									macroName = localConstants.get(field.getName());
								}
								break;
							}
						}
					}
				}
				
				// Checks if the value from the left side is a wreal constant
				// If yes, accesses the map for the possible value it was assigned
				if (lvalueObject instanceof RfHid lvalueHid && lvalueHid.getElement() instanceof RfField field &&
						(field.isConst() || field.isParameter())) {
					// Checks from the current scope until the global scope if the variable was declared or not
					for (IRfScopeElement sc = scope; sc != null; sc = sc.getEnclosingScope()) {
						if (Check_R_1372.this.constantMacros.containsKey(sc)) {
							
							// Once it is found, extract it from the map along with its value
							// Otherwise, leave it as is
							Map<String, String> localConstants = Check_R_1372.this.constantMacros.get(sc);
							if(localConstants.containsKey(field.getName())) {
								if(!localConstants.get(field.getName()).equals("")) {
									isLvalueMacro = true;
									macroName = localConstants.get(field.getName());
								}
								break;
							}
						}
					}
				}
				
				// If the operator contains no wrealXState, wrealZState, no constants that are equal to them then return
				if(!isLvalueMacro && !isRvalueMacro) {
					return true;
				}

				// Checks which side is a macro
				IHidObject anotherOperand, constantOperand;
				// If both sides resolve to macro constants, the left side is reported as the
				// constant operand.
				if(isLvalueMacro) {
					constantOperand = lvalueObject;
					anotherOperand = rvalueObject;
				}
				else {
					constantOperand = rvalueObject;
					anotherOperand = lvalueObject;
				}
				
				// Creates a line hit with the comparison written with text
				addHit(parserPath, operator.getOccurrence().getLine(),
						"Illegal comparison of constant " + HidUtils.toNiceString(constantOperand) +
						" assigned to macro `" + macroName + " with " + HidUtils.toNiceString(anotherOperand) + "!", null);
			}
			else {
				// Checks which side is the macro and reports the other one
				IHidObject anotherOperand;
				if(isLvalueMacro) 
					anotherOperand = rvalueObject;
				else 
					anotherOperand = lvalueObject;
				
				// Creates a line hit with the comparison between the macro and one of the sides of the operator
				addHit(parserPath, operator.getOccurrence().getLine(),
						"Illegal comparison of `" + macroName + " macro with " + HidUtils.toNiceString(anotherOperand) + "!", null);
			}

			return true;
		}
	};

	/**
	 * This method defines the main method for the check. It first collects the constants assigned from macros, then checks the equality operators of the whole RfProject.
	 */
	@Override
	public void runCheck() {
		// The order matters. The declaration pass must fill constantMacros before the comparison
		// pass reads it, otherwise constants assigned from the macros would go unreported.
		project.getRfProject().visitHidObject(null, compareInstance);
		// Both passes start from a null root. The results of the first pass persist between them
		// until unregisterCache clears the map.
		project.getRfProject().visitHidObject(null, wrapVisitor);
	}
	
	// Some private methods (convenience methods)
	
	/**
	 * This method checks if the ParserPath received is waived for this check.
	 * @param parserPath The path to be checked;
	 * @return true if the path is excluded, false otherwise.
	 */
	private boolean isExcludedPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// The map is cleared so that scope keys from an earlier run cannot match, or keep alive,
		// elements of a new model.
		constantMacros.clear();
	}
}
