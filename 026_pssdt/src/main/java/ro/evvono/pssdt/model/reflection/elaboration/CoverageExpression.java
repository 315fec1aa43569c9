/*
 * Evaluates covergroup, coverpoint, cross and bin declarations while a scenario is elaborated, and
 * records their bins and samples in the solver's CoverageModel. A covergroup expression
 * (InlineCovergroup or InstanceCovergroup) opens a covergroup in the model and evaluates its body
 * in a nested context. It closes the covergroup in a finally block. Coverpoint and Covercross
 * register a field instance under the current scope, evaluate options and then bins between
 * startCoverpoint and endCoverpoint, and then sample the current value unless the iff guard is
 * zero. Bins depend on setters their owner calls before evaluate: CoverpointBin needs the shared
 * excluded/valid domain lists and the coverpoint expression, and CovercrossBin needs the cross
 * item variables. BinDefault, BinDomainSize, BinRange and BinWith are markers that bins inspect;
 * their evaluate throws.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.collections.AST;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntDomain.IntSubDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageModel.IntCrossDomain;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer.GeneratedVar;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.EvaluationException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InterruptException;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.BinKind;
import ro.evvono.pssdt.parser.EAST;

/**
 * Base for all coverage constructs. These are never random, constant, runtime or index
 * expressions. They keep no error list, and getExpression throws, so none of them can be turned
 * into a solver constraint.
 */
public abstract class CoverageExpression extends Expression {

	/**
	 * Prefixed to a coverpoint's name to form the key of its field instance in the enclosing
	 * scope, so that later evaluations in the same scope find the same instance through
	 * getFieldInstance.
	 */
	public static final String COVERPOINT_NAME_PREFIX = "cp@";
	private static final long serialVersionUID = 1L;

	/**
	 * One coverpoint declaration. Each evaluate call offers the model a bin setup pass (the model
	 * decides through startCoverpoint) and then adds one sample of expr.
	 */
	public static class Coverpoint extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		/**
		 * Optional label; when null, the coverpoint is named after the field of expr.
		 */
		private AST id;
		private Expression expr;
		/**
		 * Optional guard; a zero integer result skips sampling.
		 */
		private Expression iffExpr;
		/**
		 * Options and bins of the coverpoint; evaluateOptionsAndBins reads it without a null
		 * check.
		 */
		private ListExpression bodyExpr;

		public Coverpoint(AST id, Expression expr, Expression iffExpr, ListExpression bodyExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.id = id;
			this.expr = expr;
			this.iffExpr = iffExpr;
			this.bodyExpr = bodyExpr;
		}

		/**
		 * With no label, expr must be a Hid and its last field is used; any other expression type
		 * fails the cast. With a label, the field is the semantic result attached to the id. Any
		 * failure is logged and reported, and null is returned, which makes evaluate skip the
		 * coverpoint entirely.
		 */
		private RfField getCoverpoint() {
			try {
				return id == null ? ((Hid) expr).getLastField() : SemanticUtils.getTransientResult(RfField.class, id);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError("Cannot evaluate coverpoint", true, line, parserPath);
				return null;
			}
		}

		/**
		 * Bins are set up in a fixed order. Options come first. Illegal and ignore bins come next
		 * and fill excludedBinDomains. Regular bins follow; they remove those exclusions and fill
		 * validBinDomains. The default bin runs last so it can subtract every valid bin. Both
		 * lists are created here and shared by reference with each bin through setBinDomains.
		 */
		private void evaluateOptionsAndBins(Scenario scenario, InstancesContainer currentInstanceScope, RfField rfCoverpoint, FieldInstance coverpointInstance, CoverageModel covergeModel) {
			try {
				// A false result means the model wants no bin setup now; the return still passes
				// through the finally block, so endCoverpoint is called.
				if (!covergeModel.startCoverpoint(rfCoverpoint, coverpointInstance)) {
					return;
				}

				List<Expression> expressions = bodyExpr.getExpressions();

				// Options run before any bin so that values set through setOption on the model are
				// in place when bins read the model.
				for (Expression expression : expressions) {
					if (expression instanceof CoverageOption) {
						expression.evaluate(scenario, currentInstanceScope);
					}
				}

				List<IntDomain> excludedBinDomains = new ArrayList<>();
				List<IntDomain> validBinDomains = new ArrayList<>();

				// Non-BIN kinds (illegal, ignore) run in a first pass, so every excluded domain
				// already exists when regular bins remove exclusions from their chunks.
				for (Expression expression : expressions) {
					if (expression instanceof CoverpointBin) {
						if (((CoverpointBin) expression).getBinKind() != BinKind.BIN) {
							((CoverpointBin) expression).setBinDomains(excludedBinDomains, validBinDomains);
							((CoverpointBin) expression).setCoverpointExpr(expr);
							expression.evaluate(scenario, currentInstanceScope);
						}
					}
				}

				boolean hasAutoBins = true;
				CoverpointBin defaultExpression = null;

				// Any BIN declaration, including default, turns off auto bins. The default bin is
				// only remembered here, because it must see the validBinDomains of all other
				// regular bins.
				for (Expression expression : expressions) {
					if (expression instanceof CoverpointBin) {
						if (((CoverpointBin) expression).getBinKind() == BinKind.BIN) {
							((CoverpointBin) expression).setBinDomains(excludedBinDomains, validBinDomains);
							((CoverpointBin) expression).setCoverpointExpr(expr);
							if (!((CoverpointBin) expression).isDefault()) {
								expression.evaluate(scenario, currentInstanceScope);
							} else {
								defaultExpression = (CoverpointBin) expression;
							}
							hasAutoBins = false;
						}
					}
				}

				// The default bin already got its coverpoint expression in the loop above; only
				// the domain lists are set again before it runs last.
				if (defaultExpression != null) {
					defaultExpression.setBinDomains(excludedBinDomains, validBinDomains);
					defaultExpression.evaluate(scenario, currentInstanceScope);
					return;
				}

				// With no BIN declared, a synthetic bin named "auto" is built with no count and no
				// range. The null count makes it use the model's auto bin max, and the null range
				// keeps the whole variable domain.
				if (hasAutoBins) {
					//	add auto bins
					EAST autoId = new EAST();
					autoId.setText("auto");
					Expression expression = new CoverpointBin(BinKind.BIN, autoId, null, null, line, parserPath);
					((CoverpointBin) expression).setBinDomains(excludedBinDomains, validBinDomains);
					((CoverpointBin) expression).setCoverpointExpr(expr);
					expression.evaluate(scenario, currentInstanceScope);
				}

			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError(Utils.append("Cannot evaluate coverpoint '", rfCoverpoint.getElabName(), "' options and bins"), true, line, parserPath);
			} finally {
				// Runs on every exit path, so each startCoverpoint is paired with an
				// endCoverpoint.
				covergeModel.endCoverpoint(rfCoverpoint, coverpointInstance);
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			RfField rfCoverpoint = getCoverpoint();
			if (rfCoverpoint == null) {
				// getCoverpoint has already reported the error.
				return null;
			}
			CoverageModel covergeModel = scenario.getSolver().getCovergeModel();
			try {
				// An unlabelled coverpoint is named from its field through getDeduplicateName.
				String coverpointName = id != null ? id.getText() : ScenarioUtils.getDeduplicateName(rfCoverpoint);
				RfNamedElement rfFieldType = Utils.getAssociatedType(rfCoverpoint);
				// Only the first evaluation in a scope creates and registers the instance; later
				// calls reuse it, so successive samples land on the same instance.
				FieldInstance coverpointInstance = currentInstanceScope.getFieldInstance(COVERPOINT_NAME_PREFIX + coverpointName);
				if (coverpointInstance == null) {
					coverpointInstance = FieldInstance.create(rfCoverpoint, rfFieldType, false, -1, -1, currentInstanceScope.runtimeId, scenario);
					currentInstanceScope.addChildFieldInstance(COVERPOINT_NAME_PREFIX + coverpointName, coverpointInstance, false);
				}

				// Bins are set up before the iff guard is checked, so a skipped sample still
				// leaves the bins defined.
				evaluateOptionsAndBins(scenario, currentInstanceScope, rfCoverpoint, coverpointInstance, covergeModel);

				if (iffExpr != null) {
					List<ExprAndDep<Value>> iffExprValue = iffExpr.evaluate(scenario, currentInstanceScope);
					// Only an integer result equal to zero suppresses the sample; a non-integer
					// guard result lets sampling go ahead.
					if (Value.isInteger(iffExprValue.get(0).expr)) {
						if (iffExprValue.get(0).expr.getIntValue().compareTo(BigInteger.ZERO) == 0) {
							return null;
						}
					}
				}

				// Only the first element of the evaluation result is used as the sample.
				List<ExprAndDep<Value>> exprValue = expr.evaluate(scenario, currentInstanceScope);

				if (coverpointInstance != null) {
					// The sample is stored on the coverpoint's field instance and also passed to
					// the model.
					coverpointInstance.setVariableValue(exprValue.get(0).expr);
				}
				covergeModel.addCoverpointSample(rfCoverpoint, coverpointInstance, exprValue.get(0).expr);
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError(Utils.append("Cannot evaluate coverpoint '", rfCoverpoint.getElabName(), "' sample"), true, line, parserPath);
			}
			// A coverpoint yields no value, even on success.
			return null;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				if (id != null) {
					sb.append(id.getText()).append(": ");
				}
				sb.append("coverpoint ");
				sb.append(expr.toString(false));
				if (iffExpr != null) {
					sb.append(" iff ").append(iffExpr.toString(true));
				}
				if (bodyExpr != null && !bodyExpr.isEmpty()) {
					sb.append(" ").append(bodyExpr.toString(false));
				}
				return sb.toString();
			});
		}
	}

	/**
	 * One bins declaration of a coverpoint. It computes the value domain of the coverpoint
	 * variable and narrows it by range, default or with-filter. It then splits the result into
	 * contiguous chunks and, depending on binKind, records them as bins or adds them to the
	 * exclusion list.
	 */
	public static class CoverpointBin extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private BinKind binKind;
		private AST id;
		private Expression coverpointExpr;
		/**
		 * Bin count expression: null means the auto bin max, and a BinDomainSize marker means one
		 * bin per value.
		 */
		private Expression nofBinsExpr;
		/**
		 * Range part: a BinRange, a BinDefault, a Hid, null, or a BinWith wrapping one of these
		 * with a filter.
		 */
		private Expression binExpr;

		/**
		 * Transient lists owned by the parent Coverpoint; setBinDomains must be called before
		 * evaluate, or the BIN, ILLEGAL, IGNORE and default paths fail on null.
		 */
		private transient List<IntDomain> excludedBinDomains;
		private transient List<IntDomain> validBinDomains;

		public CoverpointBin(BinKind binsKind, AST id, Expression nofBinsExpr, Expression binExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.binKind = binsKind;
			this.id = id;
			this.nofBinsExpr = nofBinsExpr;
			this.binExpr = binExpr;
		}

		/**
		 * Must be set before evaluate; it is handed to addCoverpointBin as the expression the
		 * recorded bins belong to.
		 */
		public void setCoverpointExpr(Expression coverpointExpr) {
			this.coverpointExpr = coverpointExpr;
		}

		/**
		 * The default bin is recognised only by its range being the BinDefault marker.
		 */
		public boolean isDefault() {
			return binExpr instanceof BinDefault;
		}

		public void setBinDomains(List<IntDomain> excludedBinDomains, List<IntDomain> validBinDomains) {
			this.excludedBinDomains = excludedBinDomains;
			this.validBinDomains = validBinDomains;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			CoverageModel covergeModel = solver.getCovergeModel();
			try {
				// A BinWith is unwrapped into its range and its filter. Otherwise the filter is
				// the constant 1, although the filter loop below only runs for BinWith.
				Expression binRangeExpr = binExpr instanceof CoverageExpression.BinWith ? ((BinWith) binExpr).expr : binExpr;
				Expression binWithExpr = binExpr instanceof CoverageExpression.BinWith ? ((BinWith) binExpr).withExpr : new IntExpression("1", BigInteger.ONE, true, line, parserPath);

				// fetch variable domain
				InstancesContainer coverpointInstance = covergeModel.getCoverpointInstance();
				// The instance comes from the model rather than from a parameter, so this evaluate
				// only works while the parent has a coverpoint open between startCoverpoint and
				// endCoverpoint.
				IntDomain variableDomain = getVariableDomain(solver, coverpointInstance);

				// fetch number of bins (auto bin max)
				boolean isEnumType = coverpointInstance.isEnumType();
				BigInteger nofBins = null;
				if (isEnumType) {
					nofBins = variableDomain.size();
				} else if (nofBinsExpr instanceof BinDomainSize) {
					nofBins = variableDomain.size();
				} else if (nofBinsExpr != null) {
					nofBins = nofBinsExpr.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue();
				} else {
					nofBins = BigInteger.valueOf(covergeModel.getAutoBinMax());
				}

				// Open range ends take the variable's bounds. An empty result is rejected. A
				// subrange whose lower or upper bound lies outside the variable domain only
				// triggers a warning, and intersecting then drops those values. Example: variable
				// 0..7 with range [5..10] warns and leaves 5..7.
				if (binRangeExpr instanceof BinRange) {
					IntDomain binRangeDomain = ((BinRange) binRangeExpr).toIntDomain(scenario, currentInstanceScope, variableDomain);
					if (binRangeDomain.isEmpty()) {
						throw new EvaluationException("Empty bins domain is not supported", line, parserPath);
					}
					List<IntSubDomain> binSubDomains = binRangeDomain.getSubDomains();
					for (IntSubDomain binSubDomain : binSubDomains) {
						if (!variableDomain.contains(binSubDomain.getLowerBound())
								|| !variableDomain.contains(binSubDomain.getUpperBound())) {
							ScenarioUtils.printWarning(Utils.append("Bins subdomain [", binSubDomain, "] contains values out of variable domain ", variableDomain), true, line, parserPath);
						}
					}
					variableDomain = (IntDomain) variableDomain.intersect(binRangeDomain);
				} else if (binRangeExpr instanceof BinDefault) {
					// A default bin covers every value of the variable that no regular bin took.
					variableDomain = getDefaultDomain(variableDomain);
				} else if (binRangeExpr instanceof Hid || binRangeExpr == null) {
					// ignore
				} else {
					// Any other range expression type is unsupported; the exception is caught
					// below and reported as a generic bins error.
					throw new UnsupportedOperationException();
				}

				//	check WITH
				if (binExpr instanceof CoverageExpression.BinWith) {
					Iterator<BigInteger> valueIterator = variableDomain.iterator();
					IntDomain newVariableDomain = new IntDomain();
					while (valueIterator.hasNext()) {
						solver.checkInterrupted();
						BigInteger currentValue = valueIterator.next();

						coverpointInstance.setVariableValue(Value.from(currentValue, coverpointInstance.nofBits(), coverpointInstance.hasSign()));
						if (!binWithExpr.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue().equals(BigInteger.ZERO)) {
							newVariableDomain.append(currentValue);
						}
					}
					variableDomain = newVariableDomain;
				}

				//	calculate number of values in bin
				BigInteger nofValues = variableDomain.size();
				if (nofValues.compareTo(nofBins) < 0) {
					nofBins = nofValues;
				}
				BigInteger nofBinValues = nofValues.divide(nofBins);
				BigInteger nofLastBinValues = nofValues.subtract(nofBinValues.multiply(nofBins)).add(nofBinValues);
				// Clamped so getBinsDomain is never asked for a negative number of values.
				if (nofLastBinValues.compareTo(BigInteger.ZERO) < 0) {
					nofLastBinValues = BigInteger.ZERO;
				}

				//	generate bins
				BigInteger offset = variableDomain.getLowerBound();
				RfEnumType enumType = isEnumType ? (RfEnumType) coverpointInstance.getRfFieldType() : null;
				int nofBinIntValue = nofBins.intValue();
				for (int i = 0; i < nofBinIntValue; i++) {
					boolean isLastBin = i == (nofBinIntValue - 1);
					IntDomain binDomain = variableDomain.getBinsDomain(offset, isLastBin ? nofLastBinValues : nofBinValues);
					if (binDomain.isEmpty()) {
						break;
					}
					offset = variableDomain.next(binDomain.getUpperBound());

					switch (binKind) {
						// The full chunk goes into validBinDomains before exclusions are removed,
						// so a default bin later subtracts the whole chunk. Each excluded domain
						// is removed as the span between its lower and upper bounds, gaps
						// included.
						case BIN: {
							validBinDomains.add(binDomain);
							for (IntDomain excludedBinsDomain : excludedBinDomains) {
								binDomain = binDomain.remove(excludedBinsDomain.getLowerBound(), excludedBinsDomain.getUpperBound());
								if (binDomain.isEmpty()) {
									break;
								}
							}
							// This break leaves the switch, so a chunk emptied by exclusions is
							// not recorded; the loop continues with the next chunk.
							if (binDomain.isEmpty()) {
								break;
							}
							if (enumType != null) {
								// Enum bins take their name from the enum item whose value is the
								// bin's value. This relies on one bin per enum value, set when
								// nofBins is chosen.
								covergeModel.addCoverpointBin(binKind, coverpointExpr, getEnumItemName(enumType, binDomain.getLowerBound()), binDomain, line, parserPath);
							} else if (nofBinIntValue == 1) {
								// A single bin takes the declared name, while several bins are
								// indexed: bins b[3] yields b[0], b[1] and b[2], and auto bins
								// yield auto[0] and so on.
								covergeModel.addCoverpointBin(binKind, coverpointExpr, id.getText(), binDomain, line, parserPath);
							} else {
								covergeModel.addCoverpointBin(binKind, coverpointExpr, Utils.append(id.getText(), "[", i, "]"), binDomain, line, parserPath);
							}
							break;
						}
						// Illegal chunks are excluded from regular bins that run later, and they
						// are also recorded in the model under the same naming rule as regular
						// bins.
						case ILLEGAL: {
							excludedBinDomains.add(binDomain);
							if (enumType != null) {
								covergeModel.addCoverpointBin(binKind, coverpointExpr, getEnumItemName(enumType, binDomain.getLowerBound()), binDomain, line, parserPath);
							} else if (nofBinIntValue == 1) {
								covergeModel.addCoverpointBin(binKind, coverpointExpr, id.getText(), binDomain, line, parserPath);
							} else {
								covergeModel.addCoverpointBin(binKind, coverpointExpr, Utils.append(id.getText(), "[", i, "]"), binDomain, line, parserPath);
							}
							break;
						}
						// Ignored chunks are only excluded from regular bins and are never
						// recorded in the model.
						case IGNORE: {
							excludedBinDomains.add(binDomain);
							break;
						}
						default:
					}
				}

			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError("Cannot evaluate coverpoint bins specification", true, line, parserPath);
			}
			return null;
		}

		/**
		 * intValueExact throws ArithmeticException for a value outside the int range; evaluate's
		 * generic handler reports it.
		 */
		private static String getEnumItemName(RfEnumType enumType, BigInteger value) {
			return enumType.getEnumItem(value.intValueExact(), null).getElabName();
		}

		/**
		 * Builds a throwaway Model with no cancel check and no string mapping, asks the instance
		 * for its solver variable, and returns that variable's domain. CONFIG_DEBUG_LEVEL is 0
		 * during the call and is restored in finally, even when getVariable throws.
		 */
		private IntDomain getVariableDomain(Solver solver, InstancesContainer coverpointInstance) {
			int debugLevel = solver.CONFIG_DEBUG_LEVEL;
			try {
				solver.CONFIG_DEBUG_LEVEL = 0;
				IntVariable coverpointVariable = coverpointInstance.getVariable(
						new Model(null, null), null, coverpointInstance.getHierarchicalPath(), new HashMap<>(), false);

				return (IntDomain) coverpointVariable.getDomain();
			} finally {
				solver.CONFIG_DEBUG_LEVEL = debugLevel;
			}
		}

		private IntDomain getDefaultDomain(IntDomain variableDomain) {
			// Works on a copy so the caller's domain stays unchanged. Each valid bin's bound span
			// is removed, and the loop stops early once nothing is left.
			IntDomain defaultDomain = variableDomain.copy();
			for (IntDomain validBinDomain : validBinDomains) {
				defaultDomain = defaultDomain.remove(validBinDomain.getLowerBound(), validBinDomain.getUpperBound());
				if (defaultDomain.isEmpty()) {
					break;
				}
			}
			return defaultDomain;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				sb.append(binKind.name().toLowerCase()).append(" ");
				sb.append(id.getText());
				if (nofBinsExpr != null) {
					sb.append("[").append(nofBinsExpr.toString(false)).append("]");
				}
				if (binExpr != null) {
					sb.append(" = ").append(binExpr.toString(false));
				}
				return sb.toString();
			});
		}

		public BinKind getBinKind() {
			return binKind;
		}
	}

	/**
	 * One cross declaration. Bins are built by enumerating the cross items' domains under each
	 * bin's constraints. Each evaluate then samples the current values of all items.
	 */
	public static class Covercross extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private AST id;
		private List<AST> crossItems;
		private Expression iffExpr;
		private ListExpression bodyExpr;

		public Covercross(AST id, List<AST> crossItems, Expression iffExpr, ListExpression bodyExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.id = id;
			this.crossItems = crossItems;
			this.iffExpr = iffExpr;
			this.bodyExpr = bodyExpr;
		}

		/**
		 * Resolves each cross item to exactly one instance, saves its current value and clears it
		 * before creating its solver variable. It then runs options, collects the exclusion
		 * expressions, and for each regular bin constrains the shared model and enumerates the
		 * narrowed domains. The inner finally restores every saved value, including values the
		 * bins overwrote while enumerating.
		 */
		private void evaluateOptionsAndBins(Scenario scenario, InstancesContainer currentInstanceScope, RfField rfCovercross, FieldInstance coverpointInstance, CoverageModel covergeModel) {
			try {
				if (!covergeModel.startCoverpoint(rfCovercross, coverpointInstance)) {
					return;
				}

				// One GeneratedVar per cross item in declaration order; bins enumerate value
				// tuples in this order.
				List<GeneratedVar> crossItemDomains = new ArrayList<>(crossItems.size());
				// Keyed by object identity, holding the value each instance had before setup.
				Map<InstancesContainer, Value> restoreValues = new IdentityHashMap<>(crossItems.size());
				try {
					// The model uses the solver monitor's cancel check. The same variableSolverMap
					// is later passed to toConstraint, which is how the bin expressions reach the
					// variables created in this loop.
					Model model = new Model(scenario.solver.getMonitor()::isCanceled, scenario.stringVariableMapping);
					Map<String, GeneratedVar> variableSolverMap = new LinkedHashMap<>();
					for (AST crossItem : crossItems) {
						RfField rfField = SemanticUtils.getTransientResult(RfField.class, crossItem);
						//	get instancepath
						Hid hid = new Hid(Collections.singletonList(new Id(rfField)), line, parserPath);
						List<InstancePath> varInstancePaths = hid.getVarInstancePaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE, true);
						// Each cross item must resolve to exactly one instance path; none or
						// several throw EvaluationException.
						if (varInstancePaths == null || varInstancePaths.size() != 1) {
							throw new EvaluationException(Utils.append("Fail to evaluate variable '", rfField.getElabName(), "'"), line, parserPath);
						}
						InstancesContainer instance = varInstancePaths.get(0).getInstance();
						restoreValues.put(instance, instance.getVariableValue());
						instance.setVariableValue(null);

						//	generate iterator for values
						IntVariable variable = instance.getVariable(model, null, varInstancePaths.get(0), variableSolverMap, true);
						crossItemDomains.add(new GeneratedVar(instance, variable, null));
					}

					Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap = new HashMap<>();
					List<Expression> expressions = bodyExpr.getExpressions();

					// execute options
					for (Expression expression : expressions) {
						if (expression instanceof CoverageOption) {
							expression.evaluate(scenario, currentInstanceScope);
						}
					}

					// get valid domains
					List<Expression> excludeBinDomainExprs = new ArrayList<>();
					List<Expression> illegalBinDomainExprs = new ArrayList<>();
					for (Expression expression : expressions) {
						if (expression instanceof CovercrossBin
								&& ((CovercrossBin) expression).getBinKind() != BinKind.BIN) {
							excludeBinDomainExprs.add(((CovercrossBin) expression).binExpr);
							if (((CovercrossBin) expression).getBinKind() == BinKind.ILLEGAL) {
								illegalBinDomainExprs.add(((CovercrossBin) expression).binExpr);
							}
						}
					}

					//	create bins
					boolean hasAutoBins = true;
					// For each regular bin: presolve, add the bin expression and NOT each
					// exclusion as constraints, then evaluate domains. A false result means no
					// tuple can satisfy them, which is reported as an always-false expression. A
					// bin with no expression adds no constraints, so exclusions do not apply to it
					// either.
					for (Expression expression : expressions) {
						if (expression instanceof CovercrossBin
								&& ((CovercrossBin) expression).getBinKind() == BinKind.BIN) {
							// add constraints for variables
							model.getSolver().internalPreSolve();
							if (expression instanceof CovercrossBin
									&& ((CovercrossBin) expression).binExpr != null) {
								toConstraint(scenario, model, ((CovercrossBin) expression).binExpr, variableSolverMap, cspToReadableTextMap, null, currentInstanceScope, false, false, Integer.MAX_VALUE);
								for (Expression excludeBinDomainExpr : excludeBinDomainExprs) {
									toConstraint(scenario, model, not(excludeBinDomainExpr), variableSolverMap, cspToReadableTextMap, null, currentInstanceScope, false, false, Integer.MAX_VALUE);
								}
								if (!model.getSolver().evaluateDomains()) {
									throw new EvaluationException(Utils.append("Expression '", ((CovercrossBin) expression).binExpr.toString(false), "' is always false"), expression.line, expression.parserPath);
								}
							}

							// execute bin
							((CovercrossBin) expression).setBinDomains(crossItemDomains);
							// The bin enumerates the variables' domains as evaluateDomains left
							// them, so only values the constraints allow are visited.
							expression.evaluate(scenario, currentInstanceScope);

							// Constraints are cleared and the solver reset after each bin, so one
							// bin's constraints do not carry into the next.
							model.getConstraints().clear();
							model.getSolver().reset();

							hasAutoBins = false;
						}
					}

					// With no regular bins declared, one synthetic bin named after the cross
					// covers the full Cartesian product of the item domains.
					if (hasAutoBins) {
						//	add auto bins
						Expression expression = new CovercrossBin(BinKind.BIN, id, null, null, line, parserPath);
						((CovercrossBin) expression).setBinDomains(crossItemDomains);
						expression.evaluate(scenario, currentInstanceScope);
					}
				} finally {
					for (Entry<InstancesContainer, Value> restoreValueEntry : restoreValues.entrySet()) {
						restoreValueEntry.getKey().setVariableValue(restoreValueEntry.getValue());
					}
				}
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError(Utils.append("Cannot evaluate cross '", rfCovercross.getElabName(), "' options and bins"), true, line, parserPath);
			} finally {
				covergeModel.endCoverpoint(rfCovercross, coverpointInstance);
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Unlike Coverpoint, a new container instance of a struct named "[cross container]" is
			// created and added under the cross name on every call. After bin setup and the iff
			// check, each item's current value is read and attached as a child field instance of
			// that container.
			RfField rfCoverpoint = SemanticUtils.getTransientResult(RfField.class, id);
			CoverageModel covergeModel = scenario.getSolver().getCovergeModel();
			try {
				FieldInstance coverpointInstance = FieldInstance.create(rfCoverpoint, new RfStruct("[cross container]"), true, -1, -1, currentInstanceScope.runtimeId, scenario);
				currentInstanceScope.addChildFieldInstance(id.getText(), coverpointInstance, false);

				evaluateOptionsAndBins(scenario, currentInstanceScope, rfCoverpoint, coverpointInstance, covergeModel);

				if (iffExpr != null) {
					List<ExprAndDep<Value>> iffExprValue = iffExpr.evaluate(scenario, currentInstanceScope);
					// Only an integer result equal to zero suppresses the sample.
					if (Value.isInteger(iffExprValue.get(0).expr)) {
						if (iffExprValue.get(0).expr.getIntValue().compareTo(BigInteger.ZERO) == 0) {
							return null;
						}
					}
				}

				// The insertion order matches crossItems, which is also the order in which bins
				// enumerate tuples. Two items that resolve to the same field collapse into one
				// entry.
				LinkedHashMap<RfField, Value> crossItemValues = new LinkedHashMap<>();
				for (AST crossItem : crossItems) {
					Hid hid = new Hid(Collections.singletonList(new Id(SemanticUtils.getTransientResult(RfField.class, crossItem))), line, parserPath);
					List<ExprAndDep<Value>> crossItemValue = hid.evaluate(scenario, currentInstanceScope);
					crossItemValues.put(hid.getLastField(), crossItemValue.get(0).expr);
				}

				for (Entry<RfField, Value> crossItemValueEntry : crossItemValues.entrySet()) {
					RfField rfItemField = crossItemValueEntry.getKey();
					FieldInstance itemFieldInstance = FieldInstance.create(rfItemField, null, true, -1, -1, currentInstanceScope.runtimeId, scenario);
					coverpointInstance.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfItemField), itemFieldInstance, false);
					itemFieldInstance.setVariableValue(crossItemValueEntry.getValue());
				}
				// The model receives the container holding per-item children plus the ordered
				// field-to-value map.
				covergeModel.addCovercrossSample(rfCoverpoint, coverpointInstance, crossItemValues);
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError(Utils.append("Cannot evaluate cross '", rfCoverpoint.getElabName(), "' sample"), true, line, parserPath);
			}
			return null;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				sb.append(id.getText()).append(": cross ");
				for (int i = 0; i < crossItems.size(); i++) {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append(crossItems.get(i).getText());
				}
				if (iffExpr != null) {
					sb.append(" iff ").append(iffExpr.toString(true));
				}
				if (bodyExpr != null && !bodyExpr.isEmpty()) {
					sb.append(" ").append(bodyExpr.toString(false));
				}
				return sb.toString();
			});
		}
	}

	/**
	 * Ordered tuple of values, one per cross item. Equality and hashing follow the list contents,
	 * so equal tuples compare equal in hash-based collections.
	 */
	public static class CrossDomain {

		private List<Value> values;

		public CrossDomain() {
			this.values = new ArrayList<>();
		}

		/**
		 * Copies the list so a tuple prefix can be extended for one branch without changing it for
		 * the others.
		 */
		public CrossDomain(CrossDomain domain) {
			this.values = new ArrayList<>(domain.values);
		}

		@Override
		public String toString() {
			return values.toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((values == null) ? 0 : values.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CrossDomain other = (CrossDomain) obj;
			if (values == null) {
				if (other.values != null)
					return false;
			} else if (!values.equals(other.values))
				return false;
			return true;
		}

		public List<Value> getValues() {
			return values;
		}

		/**
		 * Converts each Value to its integer form, in the same order, for the model's
		 * IntCrossDomain.
		 */
		public IntCrossDomain getDomain() {
			List<BigInteger> bigIntegerValues = new ArrayList<>(values.size());
			for (Value value : values) {
				bigIntegerValues.add(value.getIntValue());
			}
			return new IntCrossDomain(bigIntegerValues);
		}
	}

	/**
	 * One bins declaration of a cross. Every value tuple in the Cartesian product of the item
	 * domains that passes binExpr becomes its own bin, named id1[n].
	 */
	public static class CovercrossBin extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private BinKind binKind;
		private AST id1;
		private AST id2;
		private Expression binExpr;

		/**
		 * Set by the owning Covercross before evaluate; it holds the variables whose domains may
		 * already be narrowed by that bin's constraints.
		 */
		transient List<GeneratedVar> crossItemVariables;

		public CovercrossBin(BinKind binKind, AST id1, AST id2, Expression binExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.binKind = binKind;
			this.id1 = id1;
			this.id2 = id2;
			this.binExpr = binExpr;
		}

		public BinKind getBinKind() {
			return binKind;
		}

		public void setBinDomains(List<GeneratedVar> crossItemVariables) {
			this.crossItemVariables = crossItemVariables;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			CoverageModel covergeModel = solver.getCovergeModel();
			try {
				//	fetch number of bins
				BigInteger nofBins = BigInteger.ONE;
				for (GeneratedVar crossItemDomain : crossItemVariables) {
					nofBins = nofBins.multiply(crossItemDomain.getIntVariable().getDomain().size());
				}

				// Enumeration starts at item 0 with no prefix. The AtomicInteger is a counter
				// shared across all recursion levels for naming bins.
				crossItemsIterator(scenario, currentInstanceScope, 0, covergeModel, null, new AtomicInteger(0));
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				ScenarioUtils.printError("Cannot evaluate coverpoint bins specification", true, line, parserPath);
			}
			return null;
		}

		/**
		 * Depth-first walk. At each level, every domain value is written into that item's instance
		 * and appended to a copy of the prefix; at the leaf, binExpr is evaluated against those
		 * instance values. Example: a in {0,1} and b in {0,1,2} with no expression gives 6 bins,
		 * id1[0]=[0,0] through id1[5]=[1,2].
		 */
		private void crossItemsIterator(Scenario scenario, InstancesContainer currentInstanceScope, int index, CoverageModel covergeModel, CrossDomain currentDomain, AtomicInteger binCount) {
			if (index >= crossItemVariables.size()) {
				// evaluate bin expr
				if (binExpr != null) {
					BigInteger value = binExpr.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue();
					// A zero result drops the tuple without consuming a bin index, so bin names
					// stay contiguous.
					if (value.equals(BigInteger.ZERO)) {
						return;
					}
				}
				// placeholder expression describing this cross bin
				Expression expr = new CoverageExpression(-1, null) {

					private static final long serialVersionUID = 1L;

					@Override
					public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
						throw new UnsupportedOperationException();
					}

					@Override
					public LazyString toString(boolean enclosed) {
						return CovercrossBin.this.binExpr != null ? CovercrossBin.this.binExpr.toString(enclosed) : LazyString.create(() -> "");
					}
				};
				covergeModel.addCovercrossBin(binKind, expr, Utils.append(id1.getText(), "[", binCount.get(), "]"), currentDomain, line, parserPath);
				binCount.incrementAndGet();
				return;
			}

			GeneratedVar variable = crossItemVariables.get(index);
			IntDomain domain = (IntDomain) variable.getIntVariable().getDomain();
			Iterator<BigInteger> domainIterator = domain.iterator();
			Solver solver = scenario.getSolver();
			while (domainIterator.hasNext()) {
				// Checked once per value, since the product of the domains can be large.
				solver.checkInterrupted();
				CrossDomain crossDomain = index == 0 ? new CrossDomain() : new CrossDomain(currentDomain);
				BigInteger intValue = domainIterator.next();
				Value value = Value.from(intValue, variable.instance.nofBits(), variable.instance.hasSign());
				variable.instance.setVariableValue(value);
				crossDomain.values.add(value);
				crossItemsIterator(scenario, currentInstanceScope, index + 1, covergeModel, crossDomain, binCount);
			}
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				sb.append(binKind.name().toLowerCase()).append(" ");
				sb.append(id1.getText()).append(" ");
				sb.append(id2.getText());
				sb.append(" = ").append(binExpr.toString(false));
				return sb.toString();
			});
		}
	}

	/**
	 * Marker for a default bin range; CoverpointBin only tests for it with instanceof.
	 */
	public static class BinDefault extends CoverageExpression {

		private static final long serialVersionUID = 1L;

		public BinDefault(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "default";
			});
		}
	}

	/**
	 * Marker for a bin count that means one bin per domain value; it renders as empty text, so
	 * "b[]" prints back as written.
	 */
	public static class BinDomainSize extends CoverageExpression {

		private static final long serialVersionUID = 1L;

		public BinDomainSize(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "";
			});
		}
	}

	/**
	 * Range list of a bins declaration, where either end may be open. It is only read through
	 * toIntDomain, and its evaluate throws.
	 */
	public static class BinRange extends InRange {

		private static final long serialVersionUID = 1L;

		/**
		 * One range. A null end is open on that side, and both ends null is treated as an internal
		 * error that interrupts the evaluation.
		 */
		static class Range implements Serializable {
			private static final long serialVersionUID = 1L;
			private Expression left;
			private Expression right;

			public Range(Expression left, Expression right) {
				this.left = left;
				this.right = right;
			}

			@Override
			public String toString() {
				if (left == null && right == null) {
					ScenarioUtils.print("*** Error: Internal error BIN_1");
					throw new InterruptException();
				}
				if (left == null) {
					return Utils.append("..", right.toString(false));
				}
				if (right == null) {
					return Utils.append(left.toString(false), "..");
				}
				return Utils.append(left.toString(false), "..", right.toString(false));
			}
		}

		private List<Range> ranges = new ArrayList<>();

		public BinRange(int line, ParserPath parserPath) {
			super(null, line, parserPath);
		}

		@Override
		public void addInRange(Expression left, Expression right) {
			// Each added range is collected in declaration order for toIntDomain.
			ranges.add(new Range(left, right));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		/**
		 * An open end takes the variable domain's bound, and reversed ends are swapped. Example:
		 * with a variable domain of 0..255, [10..3] becomes 3..10 and [..5] becomes 0..5.
		 * Subdomains are sorted and the bounds recomputed once, after every range has been added
		 * in declaration order.
		 */
		public IntDomain toIntDomain(Scenario scenario, InstancesContainer currentInstanceScope, IntDomain variableDomain) {

			IntDomain newDomain = new IntDomain();
			for (Range range : ranges) {
				BigInteger left = range.left == null ? variableDomain.getLowerBound() : range.left.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue();
				BigInteger right = range.right == null ? variableDomain.getUpperBound() : range.right.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue();
				BigInteger lowerBound = left.min(right);
				BigInteger upperBound = left.max(right);
				newDomain.addSubdomain(lowerBound, upperBound);
			}
			newDomain.subDomainsSort();
			newDomain.updateBounds();
			return newDomain;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return ranges.toString();
			});
		}
	}

	/**
	 * Pairs a range with a with-filter; CoverpointBin reads both fields directly, and this
	 * evaluate throws.
	 */
	public static class BinWith extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private Expression expr;
		private Expression withExpr;

		public BinWith(Expression expr, Expression withExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.expr = expr;
			this.withExpr = withExpr;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return Utils.append(expr.toString(false), " with ", withExpr.toString(false));
			});
		}
	}

	/**
	 * One option assignment. The value is evaluated in the current scope and passed to the model
	 * by option name. Exceptions other than EvaluationException are only logged and show the user
	 * no message.
	 */
	public static class CoverageOption extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private AST id;
		private Expression expr;
		private boolean isTypeOption;

		public CoverageOption(AST id, Expression expr, boolean isTypeOption, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.id = id;
			this.expr = expr;
			this.isTypeOption = isTypeOption;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				CoverageModel covergeModel = scenario.getSolver().getCovergeModel();
				List<ExprAndDep<Value>> optionValue = expr.evaluate(scenario, currentInstanceScope);
				covergeModel.setOption(id.getText(), optionValue.get(0).expr);
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return null;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return Utils.append("option.", id.getText(), " = ", expr.toString(false));
			});
		}
	}

	/**
	 * Covergroup declared inline. Its body is evaluated in a nested block context of the current
	 * scope between startCovergroup, with the flag set to true, and endCovergroup in finally.
	 */
	public static class InlineCovergroup extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private String instanceName;
		private RfCovergroup rfCovergroup;
		private ListExpression bodyExpr;

		public InlineCovergroup(RfCovergroup rfCovergroup, String instanceName, ListExpression bodyExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.instanceName = instanceName;
			this.rfCovergroup = rfCovergroup;
			this.bodyExpr = bodyExpr;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			CoverageModel covergeModel = scenario.getSolver().getCovergeModel();
			try {
				covergeModel.startCovergroup(rfCovergroup, instanceName, currentInstanceScope, true);

				NestedBlockContext covergroupCallContext = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario);
				bodyExpr.evaluate(scenario, covergroupCallContext);
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				covergeModel.endCovergroup(rfCovergroup, currentInstanceScope);
			}
			// Returns a 32-bit signed zero carrying this text, so the covergroup can stand where a
			// value is expected.
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				sb.append("covergroup ").append(rfCovergroup.getElabName()).append(bodyExpr.toString(false));
				return sb.toString();
			});
		}
	}

	/**
	 * Covergroup instantiated with arguments. The instance options are evaluated in the caller's
	 * scope, and the body runs in a CovergroupCallContext built from the arguments. The model
	 * brackets all of this with startCovergroup, with the flag set to false, and endCovergroup in
	 * finally.
	 */
	public static class InstanceCovergroup extends CoverageExpression {

		private static final long serialVersionUID = 1L;
		private String instanceName;
		private RfCovergroup rfCovergroup;
		private Map<RfNamedElement, Expression> arguments;
		private ListExpression bodyExpr;
		private ListExpression options;

		public InstanceCovergroup(RfCovergroup rfCovergroup, String instanceName, Map<RfNamedElement, Expression> arguments, ListExpression bodyExpr, ListExpression options, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.instanceName = instanceName;
			this.rfCovergroup = rfCovergroup;
			this.arguments = arguments;
			this.bodyExpr = bodyExpr;
			this.options = options;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			CoverageModel covergeModel = scenario.getSolver().getCovergeModel();
			try {
				covergeModel.startCovergroup(rfCovergroup, instanceName, currentInstanceScope, false);

				if (options != null) {
					options.evaluate(scenario, currentInstanceScope);
				}

				// build context for covergroup call
				CovergroupCallContext covergroupCallContext = CovergroupCallContext.create(
						scenario.getSolver(), currentInstanceScope, rfCovergroup, arguments);

				// execute body
				bodyExpr.evaluate(scenario, covergroupCallContext);
			} catch (EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				covergeModel.endCovergroup(rfCovergroup, currentInstanceScope);
			}
			// Returns the same placeholder zero as InlineCovergroup, carrying this instance's
			// text.
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder sb = new StringBuilder();
				sb.append("covergroup ").append(ScenarioUtils.getDeduplicateName(rfCovergroup)).append("(");
				boolean isFirst = true;
				for (Entry<RfNamedElement, Expression> argument : arguments.entrySet()) {
					if (!isFirst) {
						sb.append(", ");
					}
					sb.append(".").append(argument.getKey().getElabName()).append("(").append(argument.getValue().toString(false)).append(")");
					isFirst = false;
				}
				sb.append(") ").append(bodyExpr.toString(false));
				if (options != null) {
					sb.append(" with ").append(options.toString(false));
				}
				return sb.toString();
			});
		}
	}

	protected CoverageExpression(int line, ParserPath parserPath) {
		super(line, parserPath);
	}

	/**
	 * Coverage constructs cannot become solver variables or constraints.
	 */
	@Override
	public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
		throw new UnsupportedOperationException();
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
	public boolean isConstant() {
		return false;
	}

	@Override
	public List<ExpressionError> getErrors() {
		// No errors are tracked: this returns null rather than an empty list, and cleanErrors does
		// nothing.
		return null;
	}

	@Override
	public void cleanErrors() {
	}
}
