/*
 * A constraint descriptor that, when applied, forces each solver variable from a bin's coverpoint
 * expression into the bin's value set, so that solving fills that bin. Each variable is tied by
 * equality to a fresh 32-bit variable whose domain is the bin's domain. For a cross domain, the
 * i-th variable gets the i-th sub-domain; otherwise every variable gets the same domain. Each
 * posted constraint gets readable text when a text map is supplied. Any exception is logged
 * instead of propagated.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

class CoverageModel$BinInstance$1 extends ConstraintDescriptor {
	private static final long serialVersionUID = 1L;
	final CoverageModel.BinInstance binInstance;
	/**
	 * Either an IntCrossDomain, which gives one domain per crossed variable, or a single domain
	 * shared by all variables.
	 */
	private final IntDomain inDomain;

	CoverageModel$BinInstance$1(CoverageModel.BinInstance binInstance, String message, Expression expression, boolean regenerate, int attempts, boolean skipErrors, IntDomain intDomain) {
		super(message, expression, regenerate, attempts, skipErrors);
		this.binInstance = binInstance;
		this.inDomain = intDomain;
	}

	@Override
	public void apply(Scenario scenario, Model solverModel, Map<String, InstancesContainer.GeneratedVar> solverVarMap, InstancesContainer forallInstance, InstancesContainer currentInstance, Map<Variable, Expression.CspConstraint> defaultVariableConstraintMap, Map<AbstractConstraint, Text> cspToReadableTextMap) {
		try {
			if (inDomain instanceof CoverageModel.IntCrossDomain) {
				// isEnableFill is passed as keepClosestToMax. Errors are thrown rather than
				// skipped, so an evaluation failure ends up in the catch below.
				List<Expression.ExprAndDep<IntVariable>> leftExprVars = binInstance.coverpointExpr.getExpression(scenario, solverModel, solverVarMap, cspToReadableTextMap, forallInstance, currentInstance, binInstance.isEnableFill, maxTraversalIndex, true);
				for (int i = 0; i < leftExprVars.size(); i++) {
					Expression.ExprAndDep<IntVariable> leftExprVar = leftExprVars.get(i);
					IntVariable rightExprVar = new IntVariable(solverModel, true, 32);
					// The position in the expression list picks the sub-domain. For example, the
					// second crossed variable gets getDomainOfVariable(1).
					IntDomain d = ((CoverageModel.IntCrossDomain) inDomain).getDomainOfVariable(i);
					rightExprVar.setDomain(d);
					// Equality with a variable restricted to d confines the coverpoint variable to
					// d. For example, with d = {3..5} it can only be 3, 4 or 5.
					AbstractConstraint constraint = leftExprVar.expr.eq(rightExprVar);
					constraint.post();
					if (cspToReadableTextMap != null) {
						cspToReadableTextMap.put(constraint, new Text(LazyString.create(() ->
								Utils.append("constraint fill (", Utils.processHrText(leftExprVar.hrText.toString()), " in ", d, ")")), -1, null));
					}
				}

			} else {
				List<Expression.ExprAndDep<IntVariable>> leftExprVars = binInstance.coverpointExpr.getExpression(scenario, solverModel, solverVarMap, cspToReadableTextMap, forallInstance, currentInstance, binInstance.isEnableFill, maxTraversalIndex, true);
				for (Expression.ExprAndDep<IntVariable> leftExprVar : leftExprVars) {
					IntVariable rightExprVar = new IntVariable(solverModel, true, 32);
					rightExprVar.setDomain(inDomain);
					AbstractConstraint constraint = leftExprVar.expr.eq(rightExprVar);
					constraint.post();
					if (cspToReadableTextMap != null) {
						// The names are read once here, outside the lazy text, so building the
						// text later does not walk the coverpoint again.
						String covergroupName = binInstance.coverpoint.covergroup.getName();
						String coverpointName = binInstance.coverpoint.getName();
						cspToReadableTextMap.put(constraint, new Text(LazyString.create(() ->
								Utils.append("constraint fill ", Utils.append(covergroupName, ".", coverpointName, ".", binInstance.getName()), " (", Utils.processHrText(leftExprVar.hrText.toString()), " in ", inDomain, ")")), -1, null));
					}
				}
			}
		} catch (Exception e) {
			// Constraints posted before the failure stay in the model, and apply returns normally.
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
