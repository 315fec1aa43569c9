package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**

<p>
Checks literal expressions that exceeds 32-bit integer range.

E.g:

<CODE>

  config_int("*", "a", 10*(2<<30));       // not allowed, expression 10*(2<<30) is bigger than 2^30

  config_int("*", "b", 1763*1763*876*8);  // not allowed, expression 1763*1763*876*8 is bigger than 2^31

  config_int("*", "c", (778569/(10-10))); // not allowed, expression (778569/(10-10)) involves a division by 0

</CODE>

Supported operators:

  (arithmetic) multiplication, power, division, addition, subtraction

  (shift) arithmetic left shift, logical left shift, arithmetic right shift, logical right shift


Literals with a size or base prefix (such as 8'b11110101) are skipped.
</p>


*/

@CheckVersion("23.1.7")
@CheckID(value="R.1191")
@CheckName(value="R.1191")
@CheckLabel(labels={RuleLabel.LITERAL_VALUE})
@CheckTitle(value="Do not use unsized literal expressions exceeding 32-bit integer range.")
@CheckDescription(value="The type of an unsized literal expression is 32-bit integer. A 32-bit integer stores values between -2^31 (-2147483648) and +2^31-1 (2147483647).\nAs different simulators have different interpretations on the 2147483648 value, this rule checks that an unsized literal expression is between -2147483648 and 2147483647.\n\nCheck supports pre-waiving.")
public class Check_R_1191 extends OVMComplianceCheck {

	public Check_R_1191(OVMProject project, OVMComplianceCategory category){
		super(project, category);
	}

	// Values of operators already checked in the current scope, keyed by node. A parent operator
	// reads its operands' values from here, so an operand with no entry (not a literal, out of
	// range or reported) makes the parent skip its own check. Emptied at every endScope and in
	// unregisterCache.
	private Map<RfHidOperator, Number> operatorValues= new HashMap<>();
	@Override
	public void runCheck(){

		// A single visitor walks every hid object of the project; operands are expected to be
		// visited before the operator that uses them, otherwise their values are not yet in
		// operatorValues.
		HidOperatorVisitor visitor= new HidOperatorVisitor(null, false){

			@Override
			public boolean visit(HidOperator hidOperator){
				
				if (isWaived(parserPath)) {
					return true;
				}
				RfHidOperator rfHidOperator= (RfHidOperator) hidOperator;

				// Only arithmetic and shift operators are evaluated; every other operator is
				// passed over, and returning true keeps the traversal going.
				if (!(rfHidOperator).isArithmetic() && !(rfHidOperator).isLogicalShift() && !(rfHidOperator).isArithmeticShift()) {
					return true;// not an operator that has lhs and rhs (supported operators are: multiplication, power, division, addition, subtraction and shifts)
				}
				// Real and signed operators are left out, so only unsized integer expressions get
				// evaluated.
				if (rfHidOperator.isRealOperator() || rfHidOperator.isSignedOperator()) {
					return true;
				}


				checkTimeout();

				computeValue(rfHidOperator);

				return true;
			}

			// Works out the value of one operator from its literal or already-computed operands.
			// It reports when the result leaves [Integer.MIN_VALUE, Integer.MAX_VALUE] or when a
			// division by zero occurs; otherwise it stores the result for the enclosing operator.
			private void computeValue(RfHidOperator rfHidOperator){

				// compute literal value on lhs + rhs and report it if bigger than 2^31

				int hidOperatorType= rfHidOperator.getOperatorType();

				IHidObject lhsObject= rfHidOperator.getLHValue();

				if (lhsObject == null) {
					return;
				}

				Number lhsNumber;

				// get value of Left Hand side
				// check if left hand side has a non-quoted digit value or it is an operator that was already checked

				if (lhsObject instanceof RfHidImplicit) {
					RfHidImplicit rfHidImplicit= (RfHidImplicit) lhsObject;
					// A quote marks a sized or based literal such as 8'b11110101; those are never
					// evaluated.
					if (rfHidImplicit == null || containsQuote(rfHidImplicit.getName())) {
						return; // check only non-quoted digits
					}
					lhsNumber= rfHidImplicit.parseNumberValue();// todo: what if number has '-' sign??
				} else if (lhsObject instanceof RfHidOperator) {// lhs is not a digit but an operator, get its value from the map or return
					lhsNumber= operatorValues.get(lhsObject);// get from operatorValues
					if (lhsNumber == null) {
						return;// didn't find value for lhs
					}
				} else {
					return;
				}

				// get value of Right Hand side Values
				ListContainer<IHidObject> rhsHidObjects= rfHidOperator.getRHValues();

				Number rhsNumber;

				// UNARY OPERATION
				if (rhsHidObjects == null || rhsHidObjects.isEmpty()) {

					if (lhsNumber == null) {
						return;// value should not be null
					}

					// Real values such as 1.5 are not evaluated; their string form contains a dot.
					if (lhsNumber.toString().contains(".")) {
						return;
					}

					long lResult= lhsNumber.longValue();

					// Only operator types 467 and 465 are handled as unary. 467 negates the
					// operand and 465 keeps its value; any other unary type stores nothing.
					if(467==hidOperatorType) {
						lResult= -lResult;
					} else if (465!=hidOperatorType) {
						return;
					}

					// store value if within int range
					if (lResult <= Integer.MAX_VALUE && lResult >= Integer.MIN_VALUE) {
						operatorValues.put(rfHidOperator, lResult);
					}

					return;
				}
				// BINARY OPERATION -------------------------------------------------------------------------------------------------------
				IHidObject rhs= rhsHidObjects.get(0);

				if (rhs == null) {
					return;
				}

				if (rhs instanceof RfHidImplicit) {

					RfHidImplicit rfHidImplicit2= (RfHidImplicit) rhs;
					if (rfHidImplicit2 == null || containsQuote(rfHidImplicit2.getName())) {
						return;
					}

					rhsNumber= rfHidImplicit2.parseNumberValue();
				} else if (rhs instanceof RfHidOperator) {
					rhsNumber= operatorValues.get(rhs);
					if (rhsNumber == null) {
						return;// didn't find value for rhs
					}
				} else {
					return;
				}

				if (lhsNumber == null || rhsNumber == null) {
					return;// value should not be null
				}
				if (lhsNumber.toString().contains(".") || rhsNumber.toString().contains(".")) {
					return;
				}

				long lvalue2= lhsNumber.longValue();
				long rvalue2= rhsNumber.longValue();

				// compute
				if (rfHidOperator.isMultiply()) {

					long lResult;
					try {
						// multiplication is commutative so no worries :-)
						lResult= Math.multiplyExact(rvalue2, lvalue2);// Math.multiplyExact takes as arguments and returns long
					} catch (ArithmeticException aex) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}

					if (lResult > Integer.MAX_VALUE || lResult < Integer.MIN_VALUE) {

						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}

					operatorValues.put(rfHidOperator, lResult);
				} else if (rfHidOperator.isPower()) {
					// pow works on doubles, and the cast saturates at Long.MAX_VALUE, so a huge
					// power still fails the range test. Example: 2**31 gives 2147483648, which is
					// reported.
					long lResult= (long) Math.pow(lvalue2, rvalue2);// Math.pow returns double // todo missing check?
					if (lResult > Integer.MAX_VALUE || lResult < Integer.MIN_VALUE) {

						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}
					;
					operatorValues.put(rfHidOperator, lResult);
				} else if (rfHidOperator.isDivision()) {
					long lResult;
					try {
						// floorDiv rounds toward negative infinity, so -7/2 gives -4. A zero
						// divisor throws ArithmeticException, which is reported as a division by
						// zero.
						lResult= Math.floorDiv(lvalue2, rvalue2);
					} catch (ArithmeticException aex1) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' includes a division by 0!");
						return;
					}
					operatorValues.put(rfHidOperator, lResult);// should not need to check bigger than int range?? todo
				} else if (rfHidOperator.isPlus()) {
					long lResult;
					try {
						lResult= Math.addExact(rvalue2, lvalue2);// addExact takes as arguments and returns a long
					} catch (ArithmeticException aex1) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}
					if (lResult > Integer.MAX_VALUE || lResult < Integer.MIN_VALUE) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}
					operatorValues.put(rfHidOperator, lResult);
				} else if (rfHidOperator.isMinus()) {
					long lResult;
					try {
						lResult= Math.subtractExact(lvalue2, rvalue2);// Math.subtractExact takes as arguments and returns a long
					} catch (ArithmeticException aex1) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}
					if (lResult > Integer.MAX_VALUE || lResult < Integer.MIN_VALUE) {
						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;
					}
					operatorValues.put(rfHidOperator, lResult);
				} else if (rfHidOperator.isLogicalLeftShift() || rfHidOperator.isArithmeticLeftShift()) {
					// Largest magnitude allowed for a positive value. For a negative value the
					// bound rises by one, to 2^31, because -2^31 still fits.
					long pw= Integer.MAX_VALUE;

					// Computed before lvalue2 may be negated below, so the stored result keeps the
					// operand's sign.
					long no= lvalue2 << (int) rvalue2;

					if (lvalue2 < 0) {
						lvalue2=-lvalue2;
						pw++;// min absolute value
					}

					// largest shift amount that keeps the value within int range
					double maxpow= ((double) pw) / lvalue2;
					double denom= Math.log(2.0);
					double logpw= Math.log(maxpow);
					maxpow= logpw / denom;

					if (rvalue2 > maxpow) {

						addHit(
								parserPath,
								rfHidOperator.getOccurrence(),
								"Literal expression '" + rfHidOperator.toString() + "' exceeds 32-bit integer range!");
						return;// overflow
					}
					operatorValues.put(rfHidOperator, no);

				} else if (rfHidOperator.isLogicalRightShift()) {
					operatorValues.put(rfHidOperator, lvalue2 >>> (int) rvalue2);
				} else if (rfHidOperator.isArithmeticRightShift()) {
					operatorValues.put(rfHidOperator, lvalue2 >> (int) rvalue2);
				}
			}

			// Returns true only when a quote appears after the first character, as in the 8 in
			// 8'hFF.
			private boolean containsQuote(String signed){
				// todo: is this enough testing ???
				// a quote after the first character marks a sized literal

				if (signed.indexOf('\'') > 0) {
					return true;
				}

				return false;
			}

			@Override
			public void endScope(IRfNamedElement iRfNamedElement){
				// Values are kept only within one scope, so operators from different scopes never
				// share entries.
				if (operatorValues != null) {
					operatorValues.clear();
				}
			}
		};

		// The traversal starts from the project's own reflection root.
		project.getRfProject().visitHidObject(project.getRfProject(), visitor);
	}

	private boolean isWaived(ParserPath path){
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache(){
		super.unregisterCache();
		operatorValues.clear();
	}
}
