/*
 * An expression for a cross bin that turns each of the bin's crossed item instances into a solver
 * integer variable. Only getExpression produces results: one entry per item, in the order of
 * crossItemVariables, each with no dependencies. It has no textual form and no evaluated value. It
 * reports itself as random and as not runtime, index or constant.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;

/**
 * Expression for Covercross bins
 */
class CoverageExpression$CovercrossBin$1 extends Expression {
	private static final long serialVersionUID = 1L;
	/**
	 * Source of the crossed items; read on every getExpression call rather than copied, so its
	 * current list is used.
	 */
	final CoverageExpression.CovercrossBin covercrossBin;

	CoverageExpression$CovercrossBin$1(CoverageExpression.CovercrossBin binInstance, int line, ParserPath parserPath) {
		super(line, parserPath);
		covercrossBin = binInstance;
	}

	@Override
	public LazyString toString(boolean enclosed) {
		return LazyString.create(() -> {
			return "";
		});
	}

	@Override
	public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> solverVarMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstance, InstancesContainer currentInstance, boolean keepClosestToMax, int maxTraversalIndex, boolean throwEvalError)
	{
		// Grows by exactly one entry per crossed item; an empty item list yields an empty result.
		List<ExprAndDep<IntVariable>> res = new ArrayList<>();
		for (InstancesContainer.GeneratedVar var : covercrossBin.crossItemVariables) {
			// Looks up or creates the solver variable through solverVarMap, keyed by the
			// instance's own hierarchical path, with no explicit name and no message.
			IntVariable intVariable = var.instance.getVariable(model, null, var.instance.getHierarchicalPath(), solverVarMap, false);
			// The readable text is the variable's name, built lazily; both dependency lists are
			// empty because a bare variable depends on nothing else.
			res.add(new ExprAndDep<>(intVariable, Collections.emptyList(), Collections.emptyList(),
					LazyString.create(() -> intVariable.getName()), line));
		}
		return res;
	}

	@Override
	public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstance) {
		return null;
	}

	@Override
	public boolean isRand() {
		return true;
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
	public boolean isConstant() {
		return false;
	}

	@Override
	public List<ExpressionError> getErrors() {
		return null;
	}

	@Override
	public void cleanErrors() {
	}

}
