/*
 * Implements a lint check that walks the project's expression trees and reports assignments that
 * convert a 4-state value to a 2-state target without an X/Z guard. runCheck hands the project an
 * anonymous HidOperatorVisitor whose visit method filters for simple and declaration assignments.
 * It resolves the left-hand type, leaves if that type is 4-state, then classifies the single
 * right-hand value as an access, a plain hid, a literal or a nested operator. A right-hand side is
 * reported when it sits outside a conditional block, or when the hids collected from the enclosing
 * guard expression do not include it. The parameters skipMethods, skipParameters and
 * allowTernaryConditionalChecks narrow which right-hand sides count, through the private helper
 * predicates below visit.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("SVTB.5.2.7")
@CheckName("SVTB.5.2.7")
@CheckLabel(
		labels = {
			RuleLabel.SINGULAR_DATA_TYPE, 
			RuleLabel.ARGUMENT, 
			RuleLabel._4_STATE, 
			RuleLabel.CAST})
@CheckTitle("Assignments from 4 state to 2 state must include X,Z check")
@CheckDescription("SystemVerilog does not require a compiler check when assigning (or casting) from 4 state to 2 state types.\n" + 
		"When an X or Z is assigned to a 2 state type the value is silently converted to 0.\n" + 
		"Since this is not typically intended, it is recommended to frame any 4 state to 2 state assignment with a check for X or Z.\n" + 
		"\n" + 
		"Example:\n" + 
		"if (^my_logic_vector === 1'bX) begin\n" + 
		"  //... fatal error - found X or Z prior to assign to 2 state type ...\n" + 
		"end\n" + 
		"else begin\n" + 
		"  my_bit_vector = my_logic_vector;\n" + 
		"end\n" + 
		"\n" + 
		"Implementation Notes:\n" + 
		" By default this rule checks that 4-state to 2-state assignments are placed within a conditional block. It also checks that the if condition expression contains the right hand side variable of the assignment.\n" + 
		" When useIsUnknownGuard is true, the assignment must be placed within an if action block with the $isunknown(name) condition.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_5_2_7 extends AbstractFourStateCastCheck {

	// Entries are compared with getFullName() of the element behind a right-hand hid or call, in
	// visit, isGuardedAccess, isGuardedHid and isRhsGuarded. A match means that value is never
	// treated as needing a check.
	@CheckParameter(
			defaultValue = "[scalar].string.atoi, [scalar].string.atohex, [scalar].string.atooct, [scalar].string.atobin, $test$plusargs, $value$plusargs, $rtoi, $bits, $left, $right, $low, $high, $increment, $size, $clog2",
			description = "Comma separated list of full names of methods whose return value assignment to a 2-state variable will be skipped.",
			name = "skipMethods",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> skipMethods = new HashSet<>();
	
	// Read by isSkippedParameterAccess and isSkippedParameterHid. Parameters declared without a
	// data type are skipped even when this is false.
	@CheckParameter(
			defaultValue = "false",
			description = "When true, assignments with a parameter on the right hand side will be ignored.",
			name = "skipParameters",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	protected boolean skipParameters = false;
	
	// Only consulted in isGuardedOperator, and only for conditional ternaries whose branches
	// isRhsGuarded accepts.
	@CheckParameter(
			defaultValue = "false",
			description = "When true, assignments checked in a ternary conditional are allowed.",
			name = "allowTernaryConditionalChecks",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	protected boolean allowTernaryChecks = false;
	
	/* Operator types whose result is never reported. */
	private Set<Integer> skipOperatorTypes = new HashSet<Integer>(Arrays.asList(
			484,						
			485));

	// Both arguments go unchanged to AbstractFourStateCastCheck.
	public Check_SVTB_5_2_7(OVMProject projectTranslator, OVMComplianceCategory complianceCategory) {
		super(projectTranslator, complianceCategory);
	}

	// Prefix for every hit message; the assignment text is appended after it.
	protected String onElement() {
		return "Unchecked assignment from 4 state to 2 state type: ";
	}

	// Every exit of visit returns true. A case that is skipped simply leaves without calling
	// addHit, and reports are only produced through addHit.
	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {
		@Override
		public boolean visit(HidOperator operator) {
			// Only simple assignments and declaration assignments are examined; any other operator
			// leaves here.
			if (!operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS) &&
					!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN))
				return true;

			// Later steps cast scope to IRfScope to ask about enclosing conditional blocks and
			// guards, so a null or non-named scope is skipped.
			if (scope == null || !(scope instanceof RfNamedElement))
				return true;

			// Paths matched by matchesPath are excluded before any type resolution is done.
			if (matchesPath(parserPath))
				return true;

			/* Get the left hand side and right hand side. */
			HidOperator assignment = operator;
			IHidObject lhValue = assignment.getLHValue();
			IRfNamedElement lhsAssociatedType = null;

			// Called once per assignment that passes the cheap filters, before the more costly
			// type and guard work.
			checkTimeout();

			// For a plain assignment the target type depends on how the left value is represented.
			// A declaration assignment such as "int temp = z;" is typed from the operator's own
			// resolved type instead.
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				if (lhValue instanceof RfHidAccess) {
					lhsAssociatedType = ((RfHidAccess) lhValue).getAssociatedType();
				}
				else if (lhValue instanceof RfHid) {
					final IRfNamedElement elementTObject = ((RfHid) lhValue).getElement();
					if (!(elementTObject instanceof RfAssociatedType))
						return true;
					lhsAssociatedType = ((RfAssociatedType) elementTObject).getAssociatedType();
				}
				else if (lhValue instanceof RfHidOperator) {
					// A left value that is itself an operator (for example a concatenation) is
					// typed through its resolved data type, which may give null.
					lhsAssociatedType = resolveOperatorAssociatedType((RfHidOperator) lhValue);
				}
				else
					return true;
			}
			else {
				/*
				 * This means we might have something like this: "int temp = z;" 
				 */
				lhsAssociatedType = resolveOperatorAssociatedType(assignment);
			}

			// An unresolved left type gives no basis for the 2-state test, so nothing is reported.
			if (lhsAssociatedType == null)
				return true;

			// A 4-state target cannot lose X or Z, so there is nothing to check.
			if (LintUtils.isFourStateType(lhsAssociatedType, handleTimeAsFourState))
				return true;

			IHidObject rhObject = null;
			// Only assignments with exactly one right-hand value are handled; a null list, an
			// empty one or several values leave here.
			final ListContainer rightHandSides = assignment.getRHValues();
			if (rightHandSides != null
					&& rightHandSides.size() == 1)
				rhObject = (IHidObject) rightHandSides.get(0);
			else
				return true;

			IRfNamedElement rhsAssociatedType = null;
			// A call with arguments is reduced to its parent hid, so the callee (for example a
			// function in skipMethods) is what gets classified.
			if (rhObject instanceof RfHidAccessArgs)
				rhObject = ((RfHidAccessArgs) rhObject).getParentHid();
			if (rhObject instanceof RfHidAccess) {
				// Parameters skipped by configuration or declared without a type end the check for
				// this assignment.
				if (isSkippedParameterAccess((RfHidAccess) rhObject))
					return true;
				rhsAssociatedType = ((RfHidAccess) rhObject).getAssociatedType();
			}
			else if (rhObject instanceof RfHid) {
				final IRfNamedElement ele = ((RfHid) rhObject).getElement();
				if (!(ele instanceof RfAssociatedType))
					return true;
				// Returns of listed methods are exempt because they are known to yield
				// 2-state-safe values.
				if (skipMethods.contains(((RfNamedElement) ele).getFullName()))
					return true;

				if (isSkippedParameterHid((RfHid) rhObject))
					return true;

				rhsAssociatedType = ((RfAssociatedType) ele).getAssociatedType();
			}
			else if (rhObject instanceof RfHidImplicit) {
				// A literal containing X or Z is reported only when it is outside any conditional
				// block. rhsAssociatedType stays null here, so the visit then leaves at the null
				// test below.
				if (isXzImplicit((RfHidImplicit) rhObject) && !LintUtils.isInConditionalBlock((IRfScope) scope)) {
					addHit(parserPath, assignment.getOccurrence(), onElement() + HidUtils.toNiceString(assignment));
				}
			}
			else if (rhObject instanceof RfHidOperator) {
				// A false result means no operand needs an X/Z check, or the operator is exempt,
				// so nothing is reported.
				if (!isGuardedOperator((RfHidOperator) rhObject))
					return true;
				
				// An operator with 4-state or X/Z operands outside any conditional block is
				// reported without looking for a guard.
				if (!LintUtils.isInConditionalBlock((IRfScope) scope)) {
					addHit(parserPath, assignment.getOccurrence(), onElement() + assignment.toString());
					return true;
				}
				
				// Without a guard expression there is nothing to match the operands against, and
				// no hit is raised.
				IHidObject guardExpression = findGuardExpression((IRfScope) scope);
				if (guardExpression == null)
					return true;
				
				// Direct operand hids from both sides of the operator are merged into one set,
				// excluding implicits, selects and arguments.
				Set<IHid> operatorLhsHids = ((RfHidOperator) rhObject).getLHHids(HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED);
				operatorLhsHids.addAll(((RfHidOperator) rhObject).getRHHids(HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED));

				// Must run before hidsByElement.get(scope) below, which reads the hids gathered
				// from this guard for this scope.
				collectHids(scope, guardExpression);				
				
				boolean matched = false;	
				// One operand found in the guard is enough. For "y = a & b;" under a guard that
				// mentions a, the loop sets matched and b is never tested.
				Set<RfHid> guardedHids = hidsByElement.get(scope);
				for (final IHid hid : operatorLhsHids) {
					if (hid instanceof RfHid) {
						if (guardedHids.contains(hid)) {
							matched = true;
							break;
						}
					}						
				}
				// Raised when no operand hid of the operator appears in the guard.
				if (!matched) {
					addHit(parserPath, assignment.getOccurrence(), onElement() + assignment.toString());
				}							
			}
			else 
				return true;

			// Reached by the access and hid branches; the literal and operator branches also
			// arrive here with a null type and leave.
			if (rhsAssociatedType == null)
				return true;

			// A 2-state right-hand side needs no X/Z check.
			if (!LintUtils.isFourStateType(rhsAssociatedType, handleTimeAsFourState))
				return true;

			// A 4-state value assigned to a 2-state target outside any conditional block is
			// reported directly.
			if (!LintUtils.isInConditionalBlock((IRfScope) scope)) {
				addHit(
						parserPath, 
						assignment.getOccurrence(), 
						onElement() + assignment.toString());
				return true;
			}

			// A member or select access is reduced to its base hid, so the guard is compared
			// against the variable itself.
			if (rhObject instanceof RfHidAccess)
				rhObject = ((RfHidAccess) rhObject).getParentHid();

			// Only plain hids can be looked up in the collected guard set; anything else leaves
			// unreported.
			if (!(rhObject instanceof RfHid))
				return true;
			
			// Same order as in the operator branch: find the guard, collect its hids into
			// hidsByElement for this scope, then test membership.
			final IHidObject guardExpression = findGuardExpression((IRfScope) scope);
			if (guardExpression == null)
				return true;
			
			collectHids(scope, guardExpression);
			
			// The assignment is reported when the guard expression does not reference the
			// right-hand variable.
			if (!hidsByElement.get(scope).contains(rhObject)) {
				addHit(parserPath, assignment.getOccurrence(), onElement() + assignment.toString());
			}

			return true;
		}

		// True only when the access's parent is a parameter field and either skipParameters is set
		// or the parameter has no data type.
		private boolean isSkippedParameterAccess(RfHidAccess access) {
			if (access.getParentHid() != null
					&& access.getParentHid().getElement() instanceof RfField
					&& ((RfField) access.getParentHid().getElement()).isParameter()) {
				if (skipParameters
						|| ((RfField) access.getParentHid().getElement()).isParameterNoDataType()) {
					return true;
				}
			}
			return false;
		}
		
		// Same rule as isSkippedParameterAccess, applied to the element of a plain hid.
		private boolean isSkippedParameterHid(RfHid hid) {		
			final IRfNamedElement ele = hid.getElement();
			if (ele instanceof RfField
					&& ((RfField) ele).isParameter()) {
				if (skipParameters
						|| ((RfField) ele).isParameterNoDataType()) {
					return true;
				}
			}
			return false;
		}
		
		// True for number literals whose type is not 283 and whose text holds X or Z in either
		// case. For example "4'b1x0z" matches, while "8'hA5" does not.
		private boolean isXzImplicit(RfHidImplicit implicitHid) {
			final String value = implicitHid.getName();
			if (implicitHid.isNumber() && implicitHid.getType() != 283 &&
					(value.toUpperCase().contains("X") || value.toUpperCase().contains("Z")))
				return true;	
			return false;
		}
		
		// Despite its name, true means the access needs a check: its type is 4-state, and it is
		// neither a skipped method call nor a skipped parameter. An access with no resolved type
		// gives false.
		private boolean isGuardedAccess(RfHidAccess access) {
			final IRfNamedElement associatedType = access.getAssociatedType();
			if (associatedType == null)
				return false;
			
			if (access instanceof RfHidAccessArgs) {
				final IRfNamedElement ele = ((RfHidAccessArgs) access).getParentHid().getElement();
				if (!(ele instanceof RfAssociatedType))
					return false;
				if (skipMethods.contains(((RfNamedElement) ele).getFullName()))
					return false;
			}
			
			if (isSkippedParameterAccess(access))
				return false;
			
			if (LintUtils.isFourStateType(associatedType, handleTimeAsFourState))
				return true;
			
			return false;
		}
		
		// True when the hid needs a check. Unlike isGuardedAccess, a missing associated type gives
		// true, so unresolved hids are treated as possibly 4-state.
		private boolean isGuardedHid(RfHid hid) {
			final IRfNamedElement ele = hid.getElement();
			if (!(ele instanceof RfAssociatedType))
				return false;
			if (skipMethods.contains(((RfNamedElement) ele).getFullName()))
				return false;
			
			if (isSkippedParameterHid(hid))
				return false;
			
			final IRfNamedElement associatedType = ((RfAssociatedType) ele).getAssociatedType();
			if (associatedType == null)
				return true;
			
			if (LintUtils.isFourStateType(associatedType, handleTimeAsFourState))
				return true;
			
			return false;
		}
		
		// Recursive test of whether any reached operand of the operator needs an X/Z check. For "a
		// + 4'b10x0" the binary branch finds the X literal and returns true; a nested operand
		// operator is tested by the same method.
		private boolean isGuardedOperator(RfHidOperator operator) {
			// When ternary checks are allowed, a ternary whose 4-state branches are all covered by
			// its condition counts as already checked.
			if (allowTernaryChecks) {
				if (operator.isConditionalTernary() && isRhsGuarded(operator))
					return false;				
			}			
			
			// Operators whose type is in skipOperatorTypes are never treated as needing a check,
			// whatever their operands.
			if (skipOperatorTypes.contains(operator.getOperatorType()))
				return false;			
			
			// Unary operators and tick casts carry their single operand as the left value.
			if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ||
					operator.isTickCast()) {
				final IHidObject hidOfOperator = operator.getLHValue();
				if ((hidOfOperator instanceof RfHidImplicit
						&& isXzImplicit((RfHidImplicit) hidOfOperator))
						|| (hidOfOperator instanceof RfHid
								&& isGuardedHid((RfHid) hidOfOperator))
						|| (hidOfOperator instanceof RfHidAccess
								&& isGuardedAccess((RfHidAccess) hidOfOperator))
						|| (hidOfOperator instanceof RfHidOperator
								&& isGuardedOperator((RfHidOperator) hidOfOperator)))
					return true;
			}
			else if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				// Assumes a binary operator has at least one right-hand value; only the first is
				// examined.
				IHidObject lhsObject = operator.getLHValue();
				IHidObject rhsObject = operator.getRHValues().get(0);
				
				if ((lhsObject instanceof RfHidImplicit 
						&& isXzImplicit((RfHidImplicit) lhsObject))
						|| (rhsObject instanceof RfHidImplicit 
								&& isXzImplicit((RfHidImplicit) rhsObject)))
					return true;
				
				if ((lhsObject instanceof RfHid
						&& isGuardedHid((RfHid) lhsObject)) 
						|| (rhsObject instanceof RfHid 
								&& isGuardedHid((RfHid) rhsObject)))
					return true;
				
				if ((lhsObject instanceof RfHidAccess
						&& isGuardedAccess((RfHidAccess) lhsObject)) 
						|| (rhsObject instanceof RfHidAccess 
								&& isGuardedAccess((RfHidAccess) rhsObject)))
					return true;
				
				if ((lhsObject instanceof RfHidOperator
						&& isGuardedOperator((RfHidOperator) lhsObject)) 
						|| (rhsObject instanceof RfHidOperator 
								&& isGuardedOperator((RfHidOperator) rhsObject)))
					return true;
			}
			else if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR && operator.isConditionalTernary()) {
				// Only the two branch values are tested here, not the condition.
				IHidObject firstRhsObject = operator.getRHValues().get(0);
				IHidObject secondRhsObject = operator.getRHValues().get(1);
						
				if ((firstRhsObject instanceof RfHidImplicit 
						&& isXzImplicit((RfHidImplicit) firstRhsObject)) 
						|| (secondRhsObject instanceof RfHidImplicit 
								&& isXzImplicit((RfHidImplicit) secondRhsObject)))
					return true;
				
				if ((firstRhsObject instanceof RfHid
						&& isGuardedHid((RfHid) firstRhsObject)) 
						|| (secondRhsObject instanceof RfHid 
								&& isGuardedHid((RfHid) secondRhsObject)))
					return true;
				
				if ((firstRhsObject instanceof RfHidAccess
						&& isGuardedAccess((RfHidAccess) firstRhsObject)) 
						|| (secondRhsObject instanceof RfHidAccess 
								&& isGuardedAccess((RfHidAccess) secondRhsObject)))
					return true;
				
				if ((firstRhsObject instanceof RfHidOperator
						&& isGuardedOperator((RfHidOperator) firstRhsObject)) 
						|| (secondRhsObject instanceof RfHidOperator 
								&& isGuardedOperator((RfHidOperator) secondRhsObject)))
					return true;
			}
			else if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				// For variadic operators such as concatenations, the first operand that needs a
				// check decides.
				for (IHidObject hidObject : operator.getRHValues()) {
					if (hidObject instanceof RfHidImplicit 
							&& isXzImplicit((RfHidImplicit) hidObject))
						return true;
					
					if (hidObject instanceof RfHid 
							&& isGuardedHid((RfHid) hidObject))
						return true;
					
					if (hidObject instanceof RfHidAccess 
							&& isGuardedAccess((RfHidAccess) hidObject))
						return true;
					
					if (hidObject instanceof RfHidOperator 
							&& isGuardedOperator((RfHidOperator) hidObject))
						return true;
				}
			}
			
			// Operator kinds not covered above, and ternaries that are not conditional, fall
			// through to false.
			return false;
		}
		
		// Returns the resolved data type's type only when SDataUtils finds no undefined data type
		// inside it. Otherwise it returns null, which makes visit leave without a report.
		private IRfNamedElement resolveOperatorAssociatedType(HidOperator opertor) {
			final ISDataAbstract operatorResolvedType = opertor.getOperatorResolvedType();
			if (operatorResolvedType == null)
				return null;

			final ISDataType foundDt = SDataUtils.getDataType(operatorResolvedType);
			if (foundDt == null)
				return null;

			// A non-null result here means part of the type is undefined, so no type is returned.
			final ISDataAbstract foundForcedDt = SDataUtils.getUndefinedDataType(foundDt);

			if (foundForcedDt == null) {
				return foundDt.getType();
			}
			return null;
		}
		
		// First builds the set of hids the ternary's condition (its left value) is taken to guard.
		// Then it requires every 4-state branch hid to be in that set. In default mode, "c ? a :
		// b" with a and b 4-state gives the set {c}; a is missing, so the result is false.
		private boolean isRhsGuarded(RfHidOperator operator) {
			/*
			 * Check if RHS is based on an if $isunknown(name) check 
			 */
			Set<RfHid> foundGuardedHid = new HashSet<RfHid>();
			// With useIsUnknownGuard only hids passed as the "expression" argument of a $isunknown
			// call count as guarded, not any hid that merely appears in the condition.
			if(useIsUnknownGuard) {
				List<RfHid> references = new ArrayList<RfHid>();
				Set<IHid> flatHids = HidUtils.flattenToHids(operator.getLHValue(), EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));				
				for (IHid hid : flatHids) {
					if (hid instanceof RfHid) {
						references.add((RfHid) hid);
					}
				}

				for (RfHid reference : references) {
					final IRfNamedElement referenceElement = reference.getElement();
					// The function is recognised by element kind and exact name, so other
					// predefined functions in the condition add nothing.
					if (referenceElement instanceof RfPredefinedFunction && "$isunknown".equals(referenceElement.getName())) {
						List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(reference);
						for (MethodCall methodCall : methodCalls) {
							if (methodCall.argumentValuesMap == null) 
								continue;
							for (Map.Entry<IRfFieldElement, IHidObject> parameterHid : methodCall.argumentValuesMapRaw.entrySet()) {									
								final IRfNamedElement parameterElement = parameterHid.getKey();
								if (parameterElement == null)
									continue;
								// An access argument such as a[3] contributes its parent hid,
								// matching the reduction applied to branch values below.
								if (parameterElement.getName().equals("expression")) {
									IHidObject hidObject = parameterHid.getValue();
									if (hidObject instanceof RfHid)
										foundGuardedHid.add((RfHid) hidObject);
									else if (hidObject instanceof RfHidAccess) {
										final Hid actualHid = ((RfHidAccess) hidObject).getParentHid();
										if (actualHid instanceof RfHid)
											foundGuardedHid.add((RfHid) actualHid);
									}
								}
							}
						}
					}
				}
			}
			else {
				// Default mode: every non-implicit plain hid in the condition counts as guarded.
				Set<IHid> flatHids = HidUtils.flattenToHids(operator.getLHValue(), EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));				
				for (IHid hid : flatHids) {
					if (hid instanceof RfHid) {
						foundGuardedHid.add((RfHid) hid);
					}
				}				
			}					
			
			// Branch values are filtered the same way visit filters a right-hand side: calls are
			// unwrapped, skipped methods and parameters ignored, and values of unknown type passed
			// over.
			for (IHidObject rhs : operator.getRHValues()) {
				IRfNamedElement foundElement = null;
				if (rhs instanceof RfHidAccessArgs)
					rhs = ((RfHidAccessArgs) rhs).getParentHid();					
				if (rhs instanceof RfHidAccess) {
					foundElement = ((RfHidAccess) rhs).getAssociatedType();
					if (isSkippedParameterAccess((RfHidAccess) rhs))
						continue;									
				}
				else if (rhs instanceof RfHid) {
					final IRfNamedElement ele = ((RfHid) rhs).getElement();
					if (!(ele instanceof RfAssociatedType))
						continue;
					if (skipMethods.contains(((RfNamedElement) ele).getFullName()))
						continue;
					if (isSkippedParameterHid((RfHid) rhs))
						continue;
					foundElement = ((RfAssociatedType) ele).getAssociatedType();
				}
				if (foundElement == null)
					continue;
				// Only 4-state branches must be covered; accesses are compared through their base
				// hid.
				if (LintUtils.isFourStateType(foundElement, handleTimeAsFourState)) {
					if (rhs instanceof RfHidAccess)
						rhs = ((RfHidAccess) rhs).getParentHid();
					if (rhs instanceof RfHid) {
						// The first uncovered 4-state branch makes the whole ternary count as
						// unguarded.
						if (!foundGuardedHid.contains(rhs))
							return false;
					}	
				}
			}
			// Also reached when no branch is 4-state, so a ternary with only 2-state or literal
			// branches counts as guarded.
			return true;
		}	
	};
	
	@Override
	public void runCheck() {
		// Starts the project-wide hid walk with the single shared visitor; hits accumulate through
		// addHit as the walk proceeds.
		project.getRfProject().visitHidObject(null, operatorVisitor);
	}
}
