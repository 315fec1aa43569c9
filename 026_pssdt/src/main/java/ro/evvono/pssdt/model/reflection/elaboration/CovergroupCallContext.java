/*
 * Builds a nested context for one runtime call of a covergroup and binds each formal argument to
 * its evaluated actual value. Actuals that are references to field instances are attached as
 * referenced child fields. All other values get a new variable instance that holds the value.
 * Every argument must evaluate to exactly one non-vacuous value, or an EvaluationException is
 * thrown. The context takes its runtime id from the calling instance.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * Register a runtime coverage instance
 */
public class CovergroupCallContext extends NestedBlockContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Create call context for a covergroup instance.
	 *
	 * @param solver             current solver
	 * @param rfCovergroup       instantiated covergroup
	 * @param currentInstance    currentInstance instance
	 * @param argumentExprList   covergroup instance parameters
	 * @return created context
	 */
	public static CovergroupCallContext create(Solver solver, InstancesContainer currentInstance, RfCovergroup rfCovergroup, Map<RfNamedElement, Expression> argumentExprList) {
		// The deduplicated covergroup name only labels the context. For example, name "cg" gives
		// "[cg() covergroup instance call]".
		String baseName = ScenarioUtils.getDeduplicateName(rfCovergroup);
		CovergroupCallContext coverGroupCall =  new CovergroupCallContext(solver.getScenario(), currentInstance.runtimeId, currentInstance, baseName);

		for(Map.Entry<RfNamedElement, Expression> entry: argumentExprList.entrySet()) {
			// The cast requires every argument key to be an RfField; any other element kind throws
			// ClassCastException.
			RfField rfField = (RfField)entry.getKey();
			Expression rightExpr = entry.getValue();
			// Vacuous results are filtered out before the count check. A null result, no values or
			// several values all fail the check below.
			List<Expression.ExprAndDep<Expression.Value>> rightExprValues = Expression.filterVacuous(rightExpr.evaluate(solver.getScenario(), currentInstance));
			if (rightExprValues == null || rightExprValues.size() != 1) {
				throw new Solver.EvaluationException(Utils.append("Fail to evaluate covergroup instance argument '", rfField.getElabName(), "'", Integer.valueOf(rightExpr.line), rightExpr.parserPath));
			}

			Expression.Value rightExprValue = rightExprValues.get(0).expr;
			// Non-reference values give null here, and instanceof is false for null, so they take
			// the variable branch.
			InstancesContainer instanceValue = Expression.Value.isReference(rightExprValue) ? rightExprValue.getRefValue() : null;
			if (instanceValue instanceof FieldInstance) {
				// The field instance is linked by reference under the formal's name, not copied
				// into a new variable.
				coverGroupCall.addReferenceChildFieldInstance(rfField.getElabName(), (FieldInstance) instanceValue, false);
			} else {
				DataType rightDataType = rfField.getDataType();

				// create dummy rf
				RfField argRf = new RfField(rfField.getElabName(), rightDataType);
				argRf.setAssociatedType(rfField.getAssociatedType());
				argRf.setEnclosingScope(rfField.getEnclosingScope());

				// Goes through the override below, which builds the variable from the formal
				// field's associated type and array size.
				VariableInstance variableInstance = coverGroupCall.createVariableInstance(rfField);
				if (Expression.Value.isReference(rightExprValue)) {
					variableInstance.setVariableValue(rightExprValue);
				} else if (Expression.Value.isInteger(rightExprValue)) {
					variableInstance.setVariableValue(rightExprValue);
					// For integers, the data type obtained from the formal is reset to the value's
					// bit count and signedness, with 0 as the middle argument.
					rightDataType.set(rightExprValue.nofBits(), 0, rightExprValue.hasSign());
				} else if (Expression.Value.isString(rightExprValue)) {
					variableInstance.setVariableValue(rightExprValue);
				} else {
					// An unsupported value kind is logged, not thrown. The variable instance is
					// kept without a value and creation continues with the next argument.
					solver.logError("*** Error: Internal error CCC_1");
				}
			}

		}
		return coverGroupCall;
	}

	@Override
	public VariableInstance createVariableInstance(RfField rfField) {
		// Array dimension of the field's associated type; it is passed as the array size of the
		// new instance.
		int variableArraySize = Utils.getAssociatedTypeArrayDim(rfField);

		// A fresh identity map per call, so back pointers are never shared between arguments.
		// Identity keys compare elements by reference, not by equals.
		Map<RfNamedElement, InstancesContainer> backPointerMap = new IdentityHashMap<>();
		RfNamedElement dataType = Utils.getAssociatedType(rfField);
		FieldInstance fieldInstance = createFieldInstance(backPointerMap, null, rfField, dataType, variableArraySize, -1, true);
		// The cast assumes that createFieldInstance builds a VariableInstance for these arguments.
		return (VariableInstance)fieldInstance;
	}

	private CovergroupCallContext(Scenario scenario, BigInteger runtimeId, InstancesContainer parentInstance, String instanceName) {
		super(Utils.append("[", instanceName, "() covergroup instance call]"), runtimeId, parentInstance, scenario);
	}
}
