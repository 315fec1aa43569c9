/*
 * Holds one constraint or exec statement and applies it to a scenario's solver model. The base
 * apply turns the expression into CSP constraints through Expression.toConstraint. It records
 * default constraints per variable in a caller-supplied map, so that a later default replaces an
 * earlier one, and then posts every result. Test and value descriptors instead keep the first
 * non-vacuous solver variable to read later. Exec descriptors evaluate the expression directly,
 * and target-exec descriptors produce target-language text on request.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.Disable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.CspConstraint;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.ExprAndDep;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.ListExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.StringExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer.GeneratedVar;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class ConstraintDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Readable text of a CSP constraint, together with the source line and parser path it came
	 * from; these are the values of cspToReadableTextMap.
	 */
	public static class Text {
		public LazyString lazyText;
		
		public int line;
		public ParserPath parserPath;
		
		public Text(LazyString lazyText, int line, ParserPath parserPath) {
			this.lazyText = lazyText;
			
			this.line = line;
			this.parserPath = parserPath;
		}
	}
	
	public static class TestConstraintDescriptor extends ConstraintDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Set by apply and read by isTrue; it stays null when apply found no non-vacuous
		 * expression.
		 */
		private transient IntVariable boolVariable;
		
		public TestConstraintDescriptor(int maxTraversalIndex, Expression expression) {
			// Built as inline with no name, so the given maxTraversalIndex is kept instead of
			// being forced to Integer.MAX_VALUE.
			super(null, expression, true, maxTraversalIndex, true);
		}

		@Override
		public void apply(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				Map<Variable, CspConstraint> cspDefaultConstraintsMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
			

			List<ExprAndDep<IntVariable>> arExprs = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, true, maxTraversalIndex, true);
			// A null or empty result leaves boolVariable unset, and then isTrue reports false.
			if(arExprs == null || arExprs.isEmpty()) return;
			for(ExprAndDep<IntVariable> arExpr : arExprs) {
				if(arExpr.isVacuous()) continue;
				boolVariable = arExpr.expr;
				break;		// use only the first non-vacuous variable
			}
		}

		// return		true - when binary expression evaluates to one (as a boolean - !=0)
		public boolean isTrue() {
			if(boolVariable == null) return false;
			// Any nonzero value counts as true, for example 2 or -1.
			return !boolVariable.value().equals(BigInteger.ZERO);			
		}
	}
	
	public static class ValueConstraintDescriptor extends ConstraintDescriptor {

		private static final long serialVersionUID = 1L;

		private transient IntVariable intVariable;

		public ValueConstraintDescriptor(int maxTraversalIndex, Expression expression) {
			super(null, expression, true, maxTraversalIndex, true);
		}

		@Override
		public void apply(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				Map<Variable, CspConstraint> cspDefaultConstraintsMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {


			// The same selection as in TestConstraintDescriptor: the first non-vacuous
			// expression's variable is kept.
			List<ExprAndDep<IntVariable>> arExprs = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, true, maxTraversalIndex, true);
			if(arExprs == null || arExprs.isEmpty()) return;
			for(ExprAndDep<IntVariable> arExpr : arExprs) {
				if(arExpr.isVacuous()) continue;
				intVariable = arExpr.expr;
				break;		// use only the first non-vacuous variable
			}
		}

		// return		the solved value, or zero when nothing was solved
		public BigInteger getValue() {
			// With no variable this returns zero, which cannot be told apart from a solved zero.
			if(intVariable == null) return BigInteger.ZERO;
			return intVariable.value();
		}
	}
	
	public static class ExecStmtDescriptor extends ConstraintDescriptor {

		private static final long serialVersionUID = 1L;
		
		private ExecBlockKind execKind;

		public ExecStmtDescriptor(ExecBlockKind execKind, Expression expression) {
			// Not inline, so the base constructor fixes maxTraversalIndex to Integer.MAX_VALUE.
			super(null, expression, false, Integer.MAX_VALUE, false);
			this.execKind = execKind;
		}
		
		public ExecBlockKind getExecKind() {
			return execKind;
		}
		
		@Override
		public String toString() {
			// Uses "assign" where the base class uses "constraint", and debugInfo replaces that
			// prefix when set; for example, name "n" with no debugInfo gives "assign (n) "
			// followed by the expression text.
			if(debugInfo != null) return debugInfo
				+ (name == null ? "" : "(" + name + ") ")
				+ expression.toString();
			else
				return "assign "
					+ (name == null ? "" : "(" + name + ") ")
					+ expression.toString();
		}
		
		@Override
		public String customizeText(String hrText) {
			if(debugInfo != null) return debugInfo
				+ (name == null ? "" : "(" + name + ") ")
				+ hrText;
			else
				return "assign "
					+ (name == null ? "" : "(" + name + ") ")
					+ hrText;
		}
		
		@Override
		public void apply(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, 
					InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
					Map<Variable, CspConstraint> cspDefaultConstraintsMap,
					Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
			try {
				// The statement's source position stays on the scenario trace stack while it is
				// evaluated, and the finally block pops it even if evaluation throws, so the stack
				// stays balanced.
				scenario.stackTrace.push(new Scenario.TraceElement(expression.line, expression.parserPath));
				expression.evaluateUnintActionHandles(scenario.getSolver());
				expression.evaluate(scenario, currentInstanceScope);
			} finally {
				scenario.stackTrace.pop();
			}
		}
	}
	
	// exec file/post_solve  in target language/target language;
	public static class TargetExecStmtDescriptor extends ExecStmtDescriptor {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Target language name compared with the solver's CONFIG_TARGET_LANGUAGE in
		 * getExecTargetCode.
		 */
		private String text;

		public TargetExecStmtDescriptor(ExecBlockKind execKind, String text, Expression expression) {
			super(execKind, expression);
			this.text = text;
		}
		
		/**
		 * Target code is not run here; it is only produced as text by getExecTargetCode.
		 */
		@Override
		public void apply(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, 
					InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
					Map<Variable, CspConstraint> cspDefaultConstraintsMap,
					Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
			// nothing to do
		}
		
		// return		the target code, or null when not for the configured target language
		public String getExecTargetCode(Scenario scenario, InstancesContainer currentInstanceScope, ExecBlockKind execKind) {
			
			// FILE blocks pass whatever their text; other kinds return null unless text equals the
			// configured target language.
			if(  !(execKind == ExecBlockKind.FILE || text.equals(scenario.getSolver().CONFIG_TARGET_LANGUAGE)) ) return null;
			
			String result = null;
			// For a single string expression, only the first value is used, with its quotes
			// removed.
			if(expression instanceof StringExpression) { 
				List<ExprAndDep<Value>> values = ((StringExpression)expression).evaluate(scenario, currentInstanceScope);
				ExprAndDep<Value> val = values.get(0);	// get the first expression
				return Utils.unquote(val.expr.getStringValue());
			}
			else if(expression instanceof ListExpression) {
				// For a list, each part's first value is concatenated: string literals as they
				// are, other string values unquoted, and everything else as its integer value.
				StringBuilder sb = new StringBuilder();
				
				List<Expression> exprs = ((ListExpression)expression).getExpressions();
				for (Expression expr : exprs) {
					List<ExprAndDep<Value>> values = expr.evaluate(scenario, currentInstanceScope);
					ExprAndDep<Value> val = values.get(0);	// get the first expression
					if(expr instanceof StringExpression) {
						sb.append(val.expr.getStringValue());
					} else if(Value.isString(val.expr)) {
						// a string field gives its text
						sb.append(Utils.unquote(val.expr.getStringValue()));
					} else {
						sb.append(val.expr.getIntValue());
					}
				}
				result = sb.toString();
				// FILE blocks keep the text as built, while other kinds have STRING_NEW_LINE_WS
				// matches removed and are trimmed.
				if(execKind == ExecBlockKind.FILE) return result;
				
				// remove new lines if not for file
				result = DVTStringUtil.replaceAll(Utils.STRING_NEW_LINE_WS, result, "");
				return result.trim();
			}
			// Any other expression kind yields null.
			return result;
		}
		
		public String getText() {
			return text;
		}
	}
	
	/**
	 * Shared marker with no underlying constraint and the readable text "[disable]", which is why
	 * apply checks constraint for null before unposting.
	 */
	public static final CspConstraint DEFAULT_DISABLE = new CspConstraint(null, LazyString.create(() -> "[disable]"));
	
	protected String name;
	protected Expression expression;
	protected String debugInfo;
	
	/**
	 * Inline constraints are skipped in apply for action instances that are not traversed.
	 */
	protected boolean isInline;
	protected int maxTraversalIndex;
	protected boolean keepClosestToMax;
	
	public ConstraintDescriptor(String name, Expression expression, boolean isInline, int maxTraversalIndex, boolean keepClosestToMax) {
		super();
		
		this.name = name;
		this.expression = expression;
		this.isInline = isInline;
		this.keepClosestToMax = keepClosestToMax;
		// Non-inline descriptors start at Integer.MAX_VALUE; setMaxTraversalIndex can later
		// override either kind.
		this.maxTraversalIndex = isInline ? maxTraversalIndex : Integer.MAX_VALUE; 
	}
	
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
	
	@Override
	public String toString() {
		// The base prefix is "constraint", and debugInfo replaces it when set.
		if(debugInfo != null) return debugInfo
				+ (name == null ? "" : "(" + name + ") ")
				+ expression.toString();
		else
			return "constraint "
				+ (name == null ? "" : "(" + name + ") ")
				+ expression.toString();
	}
	
	public String customizeText(String hrText) {
		if(debugInfo != null) return debugInfo
				+ (name == null ? "" : "(" + name + ") ")
				+ hrText;
		else
			return "constraint "
				+ (name == null ? "" : "(" + name + ") ")
				+ hrText;
	}
	
	public void setMaxTraversalIndex(int maxTraversalIndex) {
		this.maxTraversalIndex = maxTraversalIndex;
	}
	
	/**
	 * Converts the expression to CSP constraints, updates the default map so each variable has at
	 * most one active default, then posts the constraints.
	 */
	public void apply(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				Map<Variable, CspConstraint> cspDefaultConstraintsMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
		
		// inline constraints only apply to traversed actions
		if(isInline && currentInstanceScope instanceof ActionInstance
				&& !((ActionInstance)currentInstanceScope).isTraversed()) return;
		
		java.util.List<CspConstraint> cspExpressions = Expression.toConstraint(scenario, model, expression, 
				variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope,
				false, keepClosestToMax, maxTraversalIndex);
		if(cspExpressions == null || cspExpressions.isEmpty()) return;
		
		// replace default constraint for current variable with new one
		for(CspConstraint cspExpression : cspExpressions) {
			// Only default constraints touch cspDefaultConstraintsMap; all others are simply
			// posted in the final loop.
			boolean isDefaultConstraint = cspExpression.constraint.isDefault();
			if(!isDefaultConstraint) continue;

			// The map is keyed by the constraint's first variable.
			Variable hid = cspExpression.constraint.getVariables()[0];
			
			if(cspExpression.constraint instanceof Disable) {
				
				CspConstraint oldExpr = cspDefaultConstraintsMap.get(hid);
				
				// there is a default constraint already declared for this variable => unpost it
				if(oldExpr != null) {
					// An existing default on the same variable is unposted but left in the map.
					if(oldExpr.constraint != null) oldExpr.constraint.unpost();
					continue;
				}
				
				// this is a new variable with [disable]; find if there is some default constraint set in child objects and disable all
				GeneratedVar varInst = variableSolverMap.get(hid.getName());
				InstancesContainer scopeVar = varInst.getInstance();
				if(scopeVar != null
						&& (scopeVar.isArrayType() || scopeVar.isStructType())
						) {
					
					for(Entry<Variable, CspConstraint> entry : cspDefaultConstraintsMap.entrySet()) { 
						varInst = variableSolverMap.get(entry.getKey().getName());
						for(InstancesContainer candidate = varInst.getInstance(); candidate instanceof FieldInstance; candidate = ((FieldInstance)candidate).getParentInstance()) {
							if(scopeVar == candidate) {
								entry.getValue().constraint.unpost();
								break;
							}
						}
					}
				}
				
				
				// A Disable never enters the map itself, but it is still posted by the final loop.
				continue;
			}
			
			// put returns the replaced default, which is unposted so only the latest one stays
			// active; two defaults on x leave just the second posted.
			CspConstraint oldExpr = cspDefaultConstraintsMap.put(hid, cspExpression);
			
			// there is a default constraint already declared for this variable => unpost it
			if(oldExpr != null && oldExpr.constraint != null) {
				oldExpr.constraint.unpost();
			}
		}
		
		// post all constraints
		for(CspConstraint cspExpression : cspExpressions) {
			cspExpression.constraint.post();
		}
	}
}
