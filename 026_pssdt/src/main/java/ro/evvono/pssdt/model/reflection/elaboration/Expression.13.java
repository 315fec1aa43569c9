package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.Endianness;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

/**
 * Base of the elaborated expression tree. Each node can be evaluated to constant values (evaluate)
 * or turned into solver variables (getExpression). Both return one entry per instance the
 * expression resolves to.
 */
public abstract class Expression implements Serializable {
	/**
	 * The line number from the file where the expression is defined
	 */
	protected int line;
	protected ParserPath parserPath;

	public static class BitSlice extends Expression {
		private static final long serialVersionUID = 1L;
		private Expression expression;
		protected Expression leftRange;
		protected Expression rightRange;

		public BitSlice(Expression expression, Expression leftRange, Expression rightRange, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.expression = expression;
			this.leftRange = leftRange;
			this.rightRange = rightRange;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder result = new StringBuilder();
				result.append(expression.toString(false));
				result.append("[").append(leftRange.toString(false)).append(":").append(rightRange.toString(false)).append("]");
				return result.toString();
			});
		}

		@Override
		protected int nofBits() {
			return expression.nofBits();
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			// Reference equality is intended here. Hid.getFinalExpr passes the same select object
			// as both bounds for a single-bit select. Only when that index is random does it need
			// solver variables instead of a constant slice.
			if ((leftRange == rightRange) && leftRange.isRand()) {
				List<ExprAndDep<IntVariable>> leftVars = leftRange.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
				List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size() * leftVars.size());
				IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);
				for (ExprAndDep<IntVariable> dep : vars) {
					IntVariable nofBitsVar = model.getCachedConstant(true, 32, BigInteger.valueOf(dep.expr.nofBits()));
					for (ExprAndDep<IntVariable> leftDep : leftVars) {
						String bsText = Utils.append("[", leftDep.hrText, "]");
						LazyString hrText = LazyString.create(() -> Utils.append(dep.hrText, bsText));

						AbstractConstraint maxIndexValueConstraint = leftDep.expr.lt(nofBitsVar);
						// Shifts the selected bit down to position 0 and keeps only that bit. Then
						// it ANDs with the reified "index < width" check, so an index at or past
						// the width gives 0 instead of a bit taken from outside the value.
						IntVariable resultVariable = dep.expr.sr(leftDep.expr).and(TRUE).and(maxIndexValueConstraint.reify());
						result.add(new ExprAndDep<>(resultVariable, dep.dependencies, leftDep.dependencies, hrText, line));
					}
				}
				return result;
			}

			List<ExprAndDep<Value>> leftValue = leftRange.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> rightValue = rightRange.evaluate(scenario, currentInstanceScope);

			// Only the first evaluated value of each bound is used. intValueExact throws
			// ArithmeticException if the bound does not fit in an int.
			int leftBit = leftValue.get(0).expr.getIntValue().intValueExact();
			int rightBit = rightValue.get(0).expr.getIntValue().intValueExact();
			// The slice is still taken when the bounds run against the endianness; this only
			// warns. The order does not matter later because the width uses abs and the shift uses
			// min.
			if (((endianness() == Endianness.LITTLE) && (rightBit > leftBit)) || ((endianness() == Endianness.BIG) && (leftBit > rightBit))) {
				ScenarioUtils.printWarning(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] of '", expression.toString(false), "' reversed to [", rightBit, ":", leftBit, "]"), true, leftRange.line, leftRange.parserPath);
			}
			// The slice width counts both ends. For example, [7:4] gives 4 bits.
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size());
			String bsText = Utils.append("[", leftBit, ":", rightBit, "]");
			int nofBits = expression.nofBits();
			// Both bounds must lie in [0, nofBits-1]. Otherwise an EvaluationException reports the
			// valid range.
			if ((rightBit < nofBits) && (leftBit < nofBits) && (leftBit >= 0) && (rightBit >= 0)) {
				if ((endianness() == Endianness.BIG) && (leftBit < rightBit)) {
					if (nofBits < 0) {
						throw new UnsupportedOperationException();
					}
					// Big-endian slices number bits from the top, so they are mirrored into the
					// low-to-high positions used below. For example, width 8 with slice [1:3]
					// gives 3 bits, leftBit = 8-3-1 = 4 and rightBit = 4+3-1 = 6.
					leftBit = nofBits - rightBit - 1;
					rightBit = leftBit + nofSliceBits - 1;
				}
				// The lower bound is how far the value is shifted right so the slice starts at bit
				// 0.
				int shiftBits = Math.min(rightBit, leftBit);
				BigInteger bitsMask = Utils.getPowerOfTwoMask(nofSliceBits);
				for (ExprAndDep<IntVariable> dep : vars) {
					LazyString hrText = LazyString.create(() -> Utils.append(dep.hrText, bsText));
					// A zero shift reuses the variable as is, so no extra solver operation is
					// created.
					IntVariable shiftedVar = (shiftBits == 0) ? dep.expr : dep.expr.sr(Value.from(BigInteger.valueOf(shiftBits), 32, true).intVar(model));
					IntVariable maskedVar = shiftedVar.and(Value.from(bitsMask, nofSliceBits, false).intVar(model));
					result.add(new ExprAndDep<IntVariable>(maskedVar, dep.dependencies, hrText, line));
				}
				return result;
			} else {
				throw new Solver.EvaluationException(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] is out of [", (nofBits - 1), ":", 0, "] range"), leftRange.line, leftRange.parserPath);
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> exprValue = expression.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> leftValue = leftRange.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> rightValue = rightRange.evaluate(scenario, currentInstanceScope);

			int leftBit = leftValue.get(0).expr.getIntValue().intValueExact();
			int rightBit = rightValue.get(0).expr.getIntValue().intValueExact();
			if (((endianness() == Endianness.LITTLE) && (rightBit > leftBit)) || ((endianness() == Endianness.BIG) && (leftBit > rightBit))) {
				ScenarioUtils.printWarning(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] of '", expression.toString(false), "' reversed to [", rightBit, ":", leftBit, "]"), true, leftRange.line, leftRange.parserPath);
			}
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			List<ExprAndDep<Value>> result = new ArrayList<>(exprValue.size());
			int nofBits = expression.nofBits();
			if ((rightBit < nofBits) && (leftBit < nofBits) && (leftBit >= 0) && (rightBit >= 0)) {
				if ((endianness() == Endianness.BIG) && (leftBit < rightBit)) {
					if (nofBits < 0) {
						throw new UnsupportedOperationException();
					}
					// Same big-endian mirroring as in getExpression. Width 8 with [1:3] becomes
					// bits 4..6.
					leftBit = nofBits - rightBit - 1;
					rightBit = leftBit + nofSliceBits - 1;
				}
				for (ExprAndDep<Value> value : exprValue) {
					if (Value.isInteger(value.expr) == false) {
						throw new UnsupportedOperationException();
					}
					BigInteger intValue = value.expr.getIntValue();
					// getRange takes the high bound first, so max and min make the bound order
					// irrelevant.
					intValue = BitVectorInt.from(true, 0).setValue(intValue).getRange(Math.max(rightBit, leftBit), Math.min(rightBit, leftBit)).bigIntegerValue();
					// A sliced constant carries no instance dependency, so its dependency
					// container is null.
					result.add(new ExprAndDep<Value>(Value.from(intValue, nofSliceBits, false), (InstancesContainer)null, toString(true), line));
				}
				return result;
			} else {
				throw new Solver.EvaluationException(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] is out of [", (nofBits - 1), ":", 0, "] range"), leftRange.line, leftRange.parserPath);
			}
		}

		@Override
		public boolean isRand() {
			return expression.isRand();
		}

		@Override
		public boolean isRuntime() {
			return expression.isRuntime();
		}

		@Override
		public boolean isUninitActionHandle() {
			return expression.isUninitActionHandle();
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return expression.getErrors();
		}

		@Override
		public void cleanErrors() {
			expression.cleanErrors();
		}

		@Override
		public boolean isConstant() {
			return expression.isConstant();
		}

		@Override
		public Endianness endianness() {
			return expression.endianness();
		}
	}

	/**
	 * Entity for holding information about what an identifier refers to, with an optional select
	 * and optional method call arguments.
	 */
	public static class Id implements Serializable {
		private static final long serialVersionUID = 1L;
		private Expression select;
		private transient RfField rfField;
		private transient ExpressionError evaluationError;
		private boolean isUninitActionHandle;
		private List<Expression> arguments;

		public Id(RfField rfField) {
			this(rfField, null);
		}

		/**
		 * An unresolved name is kept by wrapping it around SemanticWalker.UNRESOLVED_ELEMENT.
		 * isUndeclaredIdentifier and writeObject detect it by that marker.
		 */
		public static Id undeclaredId(String name) {
			return new Id(new RfFieldWrapper(name, SemanticWalker.UNRESOLVED_ELEMENT));
		}

		public Id(RfField rfField, Expression select) {
			this.rfField = rfField;
			this.select = select;
		}

		public boolean hasSelect() {
			if (select != null) {
				return true;
			}
			return false;
		}

		public void setSelect(Expression select) {
			// A select may be attached only once.
			Assert.isTrue(this.select == null);
			this.select = select;
		}

		public RfNamedElement getAssociatedType() {
			if (rfField == null) {
				return null;
			}
			RfNamedElement rfFieldType = Utils.getAssociatedType(rfField);
			// A select on a numeric field is a bit select, so the type stays numeric. On a
			// collection it picks an item, so the item type is returned.
			if (isArrayItem()) {
				if (rfFieldType.isNumericType() == true) {
					return rfFieldType;
				}
				return Utils.getArrayItemType((RfCollectionType) rfFieldType);
			}
			return rfFieldType;
		}

		public void setUninitActionHandle(boolean isUninitActionHandle) {
		}

		public String toString() {
			StringBuilder result = new StringBuilder();
			toString(result, false);
			return result.toString();
		}

		protected void toString(StringBuilder result, boolean isSelect) {
			if (isSelect == false) {
				if (rfField != null) {
					result.append(rfField.getElabName());
				}
			}
			if (select != null) {
				result.append("[").append(select.toString(false)).append("]");
			}
		}

		protected Value toSelect(Scenario scenario, InstancesContainer currentInstanceScope, int line, ParserPath parserPath) {
			if (select == null) {
				// -1 means "no select" to callers.
				return Value.from(Integer.valueOf(-1), 32, true);
			}
			List<ExprAndDep<Value>> value = select.evaluate(scenario, currentInstanceScope);
			if (value.size() != 1) {
				evaluationError = new ExpressionError(Utils.append("*** Error: Cannot evaluate '", select.toString(false), "' expression", this, "'"), line, parserPath);
			}
			return value.get(0).expr;
		}

		protected DummyFieldInstance toInstance(Scenario scenario, InstancesContainer currentInstanceScope, int line, ParserPath parserPath) {
			RfNamedElement rfFieldType = Utils.getAssociatedType(rfField);
			DummyFieldInstance instance = null;
			if (select != null) {
				if (rfField instanceof RfField.RfIteratorField) {
					throw new UnsupportedOperationException("Select for iterator field should be created using createSelect()");
				} else {
					List<ExprAndDep<Value>> value = select.evaluate(scenario, currentInstanceScope);
					if (value.size() != 1) {
						evaluationError = new ExpressionError(Utils.append("*** Error: Cannot evaluate '", select.toString(false), "' expression", this, "'"), line, parserPath);
					}
					// Only collection fields have an item type. For other fields this stays null.
					RfNamedElement rfItemFieldType = (rfFieldType instanceof RfCollectionType) ? Utils.getAssociatedType((RfCollectionType)rfFieldType) : null;
					if (Value.isInteger((value.get(0)).expr) == true) {
						int arrayItemIndex = value.get(0).expr.getIntValue().intValueExact();
						// A negative index records an error, but the instance is still built with
						// that index.
						if (arrayItemIndex < 0) {
							evaluationError = new ExpressionError(Utils.append("Index ", arrayItemIndex, " is out of bounds"), line, parserPath);
						}
						instance = new DummyFieldInstance(rfField, (select == null) ? rfFieldType : rfItemFieldType, -1, arrayItemIndex);
					} else {
						// A non-integer select is accepted only as a key into a map or set type
						// with a non-null value. Anything else interrupts the solver.
						if ((value.get(0).expr.getValue() == null) || (rfFieldType instanceof RfCollectionType == false) || (((RfCollectionType)rfFieldType).isMapType() == false) && (((RfCollectionType)rfFieldType).isSetType() == false)) {
							ScenarioUtils.print("*** Error: Internal error TOI_1");
							throw new Solver.InterruptException();
						}
						instance = new DummyFieldInstance(rfField, (select == null) ? rfFieldType : rfItemFieldType, -1, value.get(0).expr.getValue().toString());
					}
				}
			} else {
				instance = new DummyFieldInstance(rfField, rfFieldType, -1, -1);
			}
			// Method call arguments are attached whatever the select kind. A null list means the
			// id is not a call.
			instance.setMethodCallInstanceData(arguments, line, parserPath);
			// Repeat index and iterator fields take their current value from the enclosing scope
			// rather than from the field.
			if (rfField instanceof RfField.RfIndexField) {
				Value indexVariableValue = currentInstanceScope.getRepeatIndexValue((RfField.RfIndexField)rfField);
				instance.setVariableValue(indexVariableValue);
			} else if (rfField instanceof RfField.RfIteratorField) {
				Value iteratorVariableValue = currentInstanceScope.getRepeatIteratorValue((RfField.RfIteratorField)rfField);
				instance.setVariableValue(iteratorVariableValue);
			}
			return instance;
		}

		/**
		 * rfField is transient, so it is written as an integer key after the default fields. A key
		 * of -1 marks an undeclared identifier and is followed by its name. readObject must read
		 * the same layout in the same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			if (isUndeclaredIdentifier()) {
				out.writeInt(-1);
				out.writeUTF(rfField.getElabName());
			} else {
				int key = ScenarioUtils.getKeyOfRf(rfField);
				out.writeInt(key);
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();			
			if (key == -1) {
				String name = in.readUTF();
				rfField = new RfFieldWrapper(name, SemanticWalker.UNRESOLVED_ELEMENT);
			} else {
				// The key is resolved through the same ScenarioUtils mapping that produced it in
				// writeObject.
				rfField = (RfField)ScenarioUtils.getRfOfKey(key);
			}
		}

		public RfField getRfField() {
			return rfField;
		}

		/**
		 * Returns null rather than an empty list when there is no error.
		 */
		public List<ExpressionError> getErrors() {
			if (evaluationError == null) {
				return null;
			}
			return Collections.singletonList(evaluationError);
		}

		public void cleanErrors() {
			evaluationError = null;
		}

		public boolean isArrayItem() {
			if (select != null) {
				return true;
			}
			return false;
		}

		public void setArguments(List<Expression> arguments) {
			this.arguments = arguments;
		}

		public boolean isMethodCall() {
			if (arguments != null) {
				return true;
			}
			return false;
		}

		public boolean isUndeclaredIdentifier() {
			if ((rfField instanceof RfFieldWrapper) && (((RfFieldWrapper)rfField).getWrappedElement() == SemanticWalker.UNRESOLVED_ELEMENT)) {
				return true;
			}
			return false;
		}
	}

	public static class Hid extends Expression {
		private static final long serialVersionUID = 1L;
		protected List<Id> ids;

		public Hid(List<Id> ids, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.ids = ids;
		}

		/**
		 * Turns a select on the last id of a numeric field into a single-bit BitSlice that wraps
		 * this Hid. This mutates ids, so the Hid itself no longer carries that select afterwards.
		 */
		public Expression getFinalExpr() {
			Id lastId = Utils.last(ids);
			if (lastId == null) {
				return this;
			}
			if (lastId.select == null) {
				return this;
			}
			RfNamedElement rfFieldType = getAssociatedType(false);
			if ((rfFieldType == null) || (rfFieldType.isNumericType() == false)) {
				// A select on the last id becomes a bit-slice only for numeric types
				return this;
			}
			Expression leftRange = lastId.select;
			// An id without a field holds only the select, so it is dropped entirely. Otherwise
			// just its select is cleared, so the index is not applied twice.
			if (lastId.rfField == null) {
				ids.remove(ids.size() - 1);
			} else {
				lastId.select = null;
			}
			// The same object is passed as both bounds. BitSlice.getExpression relies on this
			// identity.
			return new BitSlice(this, leftRange, leftRange, line, parserPath);
		}
	}

	public static class Soft extends Expression {
		private static final long serialVersionUID = 1L;
		protected Expression expr;

		public Soft(Expression expression, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.expr = expression;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			LazyString result = expr.toString(false);
			return enclosed ? LazyString.create(() -> Utils.append("soft (", result, ")")) : LazyString.create(() -> Utils.append("soft ", result));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars = expr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			// A soft constraint over nothing yields null, not an empty list.
			if ((vars == null) || (vars.isEmpty() == true)) {
				return null;
			}
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for (ExprAndDep<IntVariable> dep : vars) {
				// Each resulting constraint is marked soft individually, and its readable text is
				// wrapped in "(soft ...)".
				result.add(new ExprAndDep<IntVariable>(dep.expr.soft(), dep.dependencies, LazyString.create(() -> Utils.append("(soft ", Utils.processHrText(dep.hrText.toString()), ")")), line));
			}
			return result;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Soft has no effect on constant evaluation. The inner value is returned unchanged.
			return expr.evaluate(scenario, currentInstanceScope);
		}

		@Override
		public boolean isRand() {
			return expr.isRand();
		}

		@Override
		public boolean isRuntime() {
			return expr.isRuntime();
		}

		@Override
		public boolean isUninitActionHandle() {
			return expr.isUninitActionHandle();
		}

		@Override
		public boolean isIndex() {
			return expr.isIndex();
		}

		@Override
		public boolean isConstant() {
			return expr.isConstant();
		}

		@Override
		public List<ExpressionError> getErrors() {
			return expr.getErrors();
		}

		@Override
		public void cleanErrors() {
			expr.cleanErrors();
		}
	}

	public static class NullExpression extends Expression {
		private static final long serialVersionUID = 1L;

		public NullExpression(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> "null");
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// null evaluates to a single value with no payload and width -1.
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(null, -1, false), (InstancesContainer)null, LazyString.create(() -> "null"), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// null produces no solver variables.
			return null;
		}

		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}

		@Override
		public void cleanErrors() {
		}

		@Override
		public boolean isConstant() {
			return true;
		}
	}

	/**
	 * An error tied to a source line and parser path, used both for display and for logging.
	 */
	public static class ExpressionError {
		protected int line;
		protected ParserPath parserPath;
		protected String message;

		public ExpressionError(String message, int line, ParserPath parserPath) {
			this.message = message;
			this.line = line;
			this.parserPath = parserPath;
		}

		public String getMessage() {
			return message;
		}

		public void printMessage() {
			ScenarioUtils.printError(message, true, line, parserPath);
		}

		/**
		 * Logging always ends the solve by throwing SolverException.
		 */
		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			throw new Solver.SolverException();
		}
	}
}
