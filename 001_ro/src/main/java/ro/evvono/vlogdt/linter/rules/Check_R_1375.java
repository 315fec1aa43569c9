/*
 * Flags arithmetic and bit-wise operators whose two operands have different bit widths. runCheck
 * walks the project's operator HIDs with OperatorVisitor. checkOperator filters each operator by
 * the configured operator set, waived paths, operand shape and operand types. It then evaluates
 * widths once per elaborated specialization of the enclosing module or interface when a width
 * depends on parameters, and otherwise once with empty parameter values. reportMismatch evaluates
 * the bounds of both operands and raises a hit through addHit when a single value cannot fit the
 * other operand or two ranges differ.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.6")
@CheckID("R.1375")
@CheckName("R.1375")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.WIDTH_MISMATCH})
@CheckTitle("Do not use bit-wise logical and arithmetic operators with different widths operands")
@CheckDescription("This check verifies that both arithmetic ('+', '-', '*', '/', '%') and bit-wise logical operations ('&', '|', '^', '~^', '^~') do not use elements of different widths.\n" +
		"\n" +
		"Examples:\n" +
		"\n" +
		"bit [2:0] array;\n" +
		"bit [5:0] my_array;\n" +
		"\n" +
		"return array + my_array; // not allowed\n" +
		"\n" + "Check supports pre-waiving.")
@CheckParameterOverride(name = "ignoreIntTypeVariables", defaultValue = "false", isVisible = false)

public class Check_R_1375 extends AbstractWidthMissmatchCheck {
	// Every operator text the check supports, including compound assignments; initParameters turns
	// any configured entry outside this set into a configuration error.
	private static final Set<String> ALLOWED_OPERATORS = new HashSet<>(Arrays.asList("+", "+=", "-", "-=", "/", "/=",
			"*", "*=", "**", "%", "%=", "&", "~&", "|", "~|", "^", "~^", "^~", "&=", "|=", "^="));

	// Operators that are actually checked, matched by exact text against getOperatorText(); the
	// default enables the whole supported set.
	@CheckParameter(
			type = CheckParameterType.CSL_STRING,
			name = "checkedOperators",
			description = "The operators to look for in an expression. " +
					"Possible values: " + "+, +=, -, -=, /, /=, *, *=, **, %, %=, &, ~&, |, ~|, ^, ~^, ^~, &=, |=, ^=",
				 defaultValue = "+, +=, -, -=, /, /=, *, *=, **, %, %=, &, ~&, |, ~|, ^, ~^, ^~, &=, |=, ^=",
			required = CheckParameterRequired.OPTIONAL)
	private Set<String> checkedOperators;

	public Check_R_1375(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void initParameters() {
		super.initParameters();
		// Every configured entry is tested, so several bad operators each produce their own
		// configuration error.
		for (String operator : checkedOperators) {
			if (!ALLOWED_OPERATORS.contains(operator)) {
				addConfigError("Operator '" + operator + "' specified for `checkedOperators` is not allowed!", true);
			}
		}
	}

	@Override
	public void runCheck() {
		super.runCheck();
		// A new visitor is built on each run, so the parser path and scope it stores do not carry
		// over from an earlier run.
		project.getRfProject().visitHidObject(null, new OperatorVisitor());
	}

	@Override
	public boolean isAllowedOperator(RfHidOperator operator) {
		// Exact string match, so '~^' and '^~' are each checked only if that spelling itself is
		// listed.
		return checkedOperators.contains(operator.getOperatorText());
	}

	@Override
	public String onElement() {
		return "Width mismatch on operation";
	}

	// Compares the evaluated bounds of the two operands for one evaluation context (a
	// specialization with its evaluators, or empty parameter values) and raises at most one hit.
	// The HID objects are the operands as written and are used only for message text; the elements
	// and types drive evaluateBounds. The path strings are appended only when includePaths is
	// true.
	private void reportMismatch(IHidObject lhsObject, IHidObject rhsObject, IRfNamedElement lhsElement, IRfNamedElement rhsElement,
                                IRfNamedElement lhsType, IRfNamedElement rhsType, ELParamValuesHidEvaluator lhsEval, ELParamValuesHidEvaluator rhsEval,
                                ParserPath path, RfHidOperator operator, String lhsPaths, String rhsPaths,
                                 final boolean includePaths, ELSpecializationWrapper wrapper, IRfNamedElement scope) {
		// the entities to analyze are fields or functions
		int[] lhsRange = evaluateBounds(lhsObject, lhsElement, lhsType, lhsEval, wrapper, scope);
		int[] rhsRange = evaluateBounds(rhsObject, rhsElement, rhsType, rhsEval, wrapper, scope);

		// If either side's bounds could not be evaluated, no hit is raised rather than guessing a
		// width.
		if (lhsRange == null || rhsRange == null) {
			return;
		}

		String message = null;
		// A one-element result is a single value, not a bound pair; two single values are never
		// compared against each other.
		if (lhsRange.length == 1 && rhsRange.length == 1) {
			return; // No need to check
		}

		// A single value on the left is compared by the bits it needs against the span of the
		// right range. For example, if bitWidth gives 6 and spanLength gives 4, then 6 > 4 and the
		// message says the right operand cannot represent the left value. An equal or smaller need
		// gives no hit.
		if (lhsRange.length == 1) {
			int lhsLength = bitWidth(lhsRange[0]);
			int rhsLength = spanLength(rhsRange[0], rhsRange[1]);
			if (lhsLength > rhsLength) {
				message = onElement() + " (" + HidUtils.toNiceString(operator) + "): '" +
						describeOperand(rhsObject, rhsRange) + " which can not represent '" +
						lhsElement.getName() + "' value of " + lhsRange[0] + "!" +
						(includePaths ? "\nHierarchy Paths for left operand: " + lhsPaths + "\nHierarchy Paths for right operand: " + rhsPaths : "");
			}
		} else if (rhsRange.length == 1) {
			// Mirror case: a single value on the right is measured against the span of the left
			// range.
			int lhsLength = spanLength(lhsRange[0], lhsRange[1]);
			int rhsLength = bitWidth(rhsRange[0]);
			if (rhsLength > lhsLength) {
				message = onElement() + " (" + HidUtils.toNiceString(operator) + "): '" +
						describeOperand(lhsObject, lhsRange) + " which can not represent '" +
						rhsElement.getName() + "' value of " + rhsRange[0] + "!" +
						(includePaths ? "\nHierarchy Paths for left operand: " + lhsPaths + "\nHierarchy Paths for right operand: " + rhsPaths : "");
			}
		} else {
			// Both sides are bound pairs, so any element-by-element difference between the two
			// bound arrays yields a hit.
			if (!Arrays.equals(lhsRange, rhsRange)) {
				message = onElement() + " " + HidUtils.toNiceString(operator) + ": '" +
						describeOperand(lhsObject, lhsRange) + " while '" +
						describeOperand(rhsObject, rhsRange) + "!" +
						(includePaths ? "\nHierarchy Paths for left operand: " + lhsPaths + "\nHierarchy Paths for right operand: " + rhsPaths : "");
			}
		}

		// The hit is placed at the operator's occurrence within the parser path the visitor last
		// received.
		if (message != null) {
			addHit(path, operator.getOccurrence(), message);
		}
	}

	// Builds "<operand>' has width <ranges>". The quote after the operand closes the one that
	// reportMismatch writes before calling this.
	private String describeOperand(IHidObject hid, int[] range) {
		StringBuilder builder = new StringBuilder();
		builder.append(HidUtils.toNiceString(hid));
		builder.append("' has width ");
		builder.append(formatRanges(range));
		return builder.toString();
	}

	// Visits only RfHidOperator objects, as getType declares. The traversal supplies the parser
	// path and scope through the setters, and checkOperator reads them for exclusion, hit
	// placement and bound evaluation.
	protected class OperatorVisitor implements IHidVisitor {
		private ParserPath parserPath;
		private IRfNamedElement scope;

		@Override
		public void setScope(IRfNamedElement scopeObject) {
			scope = scopeObject;
		}

		/**
		 * Filters one operator and reports any width mismatch it finds. It returns true on every
		 * path, whether or not a hit was raised.
		 */
		public boolean checkOperator(RfHidOperator currentOperator) {
			if (!isAllowedOperator(currentOperator)) {
				return true;
			}
			if (isExcludedPath(parserPath)) {
				return true;
			}
			// The timeout is checked only after the cheap configuration and waiver filters have
			// passed.
			checkTimeout();

			ListContainer operandsContainer = currentOperator.getRHValues();
			// Operators with more than one right-hand value are skipped; otherwise the value at
			// index 0 is taken as the right operand.
			if (operandsContainer == null || operandsContainer.size() > 1) {
				return true;
			}
			IHidObject lhsObj = currentOperator.getLHValue();
			IHidObject rhsObj = (IHidObject) operandsContainer.get(0);
			// An operand that carries a select, such as an array index, is skipped on either side.
			if (lhsObj instanceof RfHidAccessArgs && ((RfHidAccessArgs) lhsObj).getSelects() != null) {// array select
				return true;
			}
			if (rhsObj instanceof RfHidAccessArgs && ((RfHidAccessArgs) rhsObj).getSelects() != null) {
				return true;
			}

			// The operands as written are kept for the hit message; the unwrapped objects below
			// serve only to reach the declared element.
			IHidObject fixPinLhRfHidAccessArgs = lhsObj;
			IHidObject fixPinRhRfHidAccessArgs = rhsObj;

			// An access with arguments is unwrapped first and a plain access after it, each to its
			// parent HID. This lets a nested access reach the HID that names the declared element.
			if (lhsObj instanceof RfHidAccessArgs) {
				lhsObj = ((RfHidAccessArgs) lhsObj).getParentHid();
			}
			if (lhsObj instanceof RfHidAccess) {
				lhsObj = ((RfHidAccess) lhsObj).getParentHid();
			}

			if (rhsObj instanceof RfHidAccessArgs) {
				rhsObj = ((RfHidAccessArgs) rhsObj).getParentHid();
			}
			if (rhsObj instanceof RfHidAccess) {
				rhsObj = ((RfHidAccess) rhsObj).getParentHid();
			}

			// Both operands must resolve to an RfHid whose element is a field or a function;
			// anything else ends the check here.
			if (!(lhsObj instanceof RfHid) || !(rhsObj instanceof RfHid)) {
				return true;
			}
			if (!(((RfHid) lhsObj).getElement() instanceof RfField) &&
					!(((RfHid) lhsObj).getElement() instanceof RfFunction) ||
					!(((RfHid) rhsObj).getElement() instanceof RfField) &&
							!(((RfHid) rhsObj).getElement() instanceof RfFunction)) {
				return true;
			}

			// check if Rf Hids
			RfHid lhsHid = (RfHid) lhsObj;
			RfHid rhsHid = (RfHid) rhsObj;
			IRfNamedElement lhsRfElement = lhsHid.getElement();
			IRfNamedElement rhsRfElement = rhsHid.getElement();

			if (!(lhsRfElement instanceof RfField) && !(lhsRfElement instanceof RfFunction) ||
					!(rhsRfElement instanceof RfField) && !(rhsRfElement instanceof RfFunction)) {
				return true;
			}

			// Genvars on either side skip the operator.
			if (lhsRfElement instanceof RfField && (((RfField) lhsRfElement).isGenvar()) ||
					rhsRfElement instanceof RfField && (((RfField) rhsRfElement).isGenvar())) {
				return true;
			}

			// now resolve them to types if possible
			IRfNamedElement lhsRfTypeOfElement = null;
			IRfNamedElement rhsRfTypeOfElement = null;

			// A parameter declared without a data type keeps a null type, which is passed on
			// unchanged to the later width evaluation.
			if (!(lhsRfElement instanceof RfField) ||
					!((RfField) lhsRfElement).isParameterNoDataType()) {
				lhsRfTypeOfElement = resolveNamedType((RfAssociatedType) lhsRfElement);
				if (lhsRfTypeOfElement == null) {
					return true; // could not evaluate
				}
				// Bit-vector scalars are turned into their default-sign form and enums into their
				// base type before the type name is tested.
				if (lhsRfTypeOfElement instanceof RfBitVectorScalarType) {
					lhsRfTypeOfElement = ((RfBitVectorScalarType) lhsRfTypeOfElement).getScalarWithDefaultSign();
				}
				if (lhsRfTypeOfElement instanceof RfStruct && ((RfStruct) lhsRfTypeOfElement).isEnum()) {
					lhsRfTypeOfElement = ((RfStruct) lhsRfTypeOfElement).getEnumBaseType();
				}
				// String operands are never checked. Int-typed operands are skipped only when
				// ignoreIntTypeVariables is set, a hidden parameter that defaults to false.
				final String nameType = lhsRfTypeOfElement.getName();
				if ("string".equals(nameType)) {
					return true; // skip
				}
				if (ignoreIntTypeVariables && "int".equals(nameType)) {
					return true; // skip
				}
			}
			// The right side follows the same steps, but the enum is unwrapped before the
			// bit-vector step, so an enum whose base is a bit-vector scalar is normalized as well.
			if (!(rhsRfElement instanceof RfField) ||
					!((RfField) rhsRfElement).isParameterNoDataType()) {
				rhsRfTypeOfElement = resolveNamedType((RfAssociatedType) rhsRfElement);
				if (rhsRfTypeOfElement == null) {
					return true;
				}
				if (rhsRfTypeOfElement instanceof RfStruct && ((RfStruct) rhsRfTypeOfElement).isEnum()) {
					rhsRfTypeOfElement = ((RfStruct) rhsRfTypeOfElement).getEnumBaseType();
				}
				if (rhsRfTypeOfElement instanceof RfBitVectorScalarType) {
					rhsRfTypeOfElement = ((RfBitVectorScalarType) rhsRfTypeOfElement).getScalarWithDefaultSign();
				}
				final String nameType = rhsRfTypeOfElement.getName();
				if ("string".equals(nameType)) {
					return true; // skip
				}
				if (ignoreIntTypeVariables && "int".equals(nameType)) {
					return true; // skip
				}
			}
			// the ancestors must also be fields or functions
			if (!(lhsHid.getAncestorHid().getElement() instanceof RfField) &&
					!(lhsHid.getAncestorHid().getElement() instanceof RfFunction) ||
					!(rhsHid.getAncestorHid().getElement() instanceof RfField) &&
							!(rhsHid.getAncestorHid().getElement() instanceof RfFunction)) {
				return true;
			}

			final IRfNamedElement ancestorLHRfElement = lhsHid.getAncestorHid().getElement();
			final IRfNamedElement ancestorRHRfElement = rhsHid.getAncestorHid().getElement();
			if (ancestorLHRfElement != null && ancestorRHRfElement != null) {
				// Both top HIDs must exist and name a field or function; they are the starting
				// point that collectSpecInfo resolves within each specialization.
				final Hid lhsLastInstance = getTopHid(lhsHid);
				final Hid rhsLastInstance = getTopHid(rhsHid);
				if (lhsLastInstance == null || rhsLastInstance == null) {
					return true;
				}
				if (!(lhsLastInstance.getElement() instanceof RfField) &&
						!(lhsLastInstance.getElement() instanceof RfFunction) ||
						!(rhsLastInstance.getElement() instanceof RfField) &&
								!(rhsLastInstance.getElement() instanceof RfFunction)) {
					return true;
				}

				// stop at least at module level (must not go outside the module)
				final IRfNamedElement lhsLastRfElement = lhsLastInstance.getElement();
				final IRfNamedElement rhsLastRfElement = rhsLastInstance.getElement();

				// The enclosing module or interface of each ancestor selects the specialization
				// set to iterate. The operands' own enclosing modules select the value maps that
				// are passed to collectSpecInfo.
				final IRfScopeElement scopeOfLHRfElement = ancestorLHRfElement.getEnclosingScope(
						new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class)));
				final IRfScopeElement scopeOfRHRfElement = ancestorRHRfElement.getEnclosingScope(
						new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class)));
				final IRfNamedElement enclosingModuleLhs = (IRfNamedElement) lhsRfElement
						.getEnclosingScope(new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class)));
				final IRfNamedElement enclosingModuleRHS = (IRfNamedElement) rhsRfElement
						.getEnclosingScope(new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class)));

				// there should be something in the elaborated specializations
				if (scopeOfLHRfElement != null && scopeOfRHRfElement != null && enclosingModuleLhs != null
						&& enclosingModuleRHS != null
						&& linterElabSpecs.get(scopeOfLHRfElement) != null
						&& linterElabSpecs.get(scopeOfRHRfElement) != null
						&& scopeOfLHRfElement.equals(scopeOfRHRfElement)
						&& !linterElabSpecs.get(scopeOfLHRfElement).isEmpty()
						&& (isParamWidthRange(lhsRfElement, lhsRfTypeOfElement, true) ||
						isParamWidthRange(rhsRfElement, rhsRfTypeOfElement, true))) {
					// The per-specialization path runs only when both ancestors share one module
					// or interface that has at least one elaborated specialization, and at least
					// one operand's width range depends on a parameter. These flags record whether
					// each resolved type is itself a type parameter.
					boolean typeIsParamLHS = lhsRfTypeOfElement instanceof RfField
							? ((RfField) lhsRfTypeOfElement).isTypeParameter()
							: false;
				boolean typeIsParamRHS = rhsRfTypeOfElement instanceof RfField
							? ((RfField) rhsRfTypeOfElement).isTypeParameter()
							: false;

					// Each specialization of the shared scope is evaluated separately, so the same
					// operator can raise one hit per specialization, each carrying its own
					// hierarchy paths.
					Iterator it = linterElabSpecs.get(scopeOfLHRfElement).values().iterator();
					while (it.hasNext()) {
						ELSpecializationWrapper specialization = (ELSpecializationWrapper) it.next();
						IHidEvaluator specializationEvaluator = specialization.getHidEvaluator(elaborationManager);
						// A specialization is skipped if it gives no parameter-value evaluator or
						// has no hierarchy paths to report.
						if (!(specializationEvaluator instanceof ELParamValuesHidEvaluator) ||
								specialization.hierarchyPaths == null) {
							continue;
						}
						// LH is analyzed with all the specializations in a particular scope

						// we resolve the first "piece" of HID in the evaluated specialization
						Map mapValuesLHS = linterElabSpecs.get(enclosingModuleLhs);
						// Resolves the top HID within this specialization, giving the evaluator
						// and path that apply to the left operand.
						SpecInfo specializationInfoLHS = collectSpecInfo(lhsLastInstance, lhsLastRfElement,
								mapValuesLHS, specializationEvaluator, specialization.hierarchyPaths);

						IHidEvaluator lhsEvaluator = specializationInfoLHS.getEvaluator();
						if (!(lhsEvaluator instanceof ELParamValuesHidEvaluator)) {
							continue;
						}
						// When ignoreIntTypeVariables is set, a type parameter that this
						// specialization binds to int skips only this specialization, not the
						// operator.
						if (ignoreIntTypeVariables && typeIsParamLHS && lhsRfTypeOfElement != null) {
							IELParamValue valueLHS = specializationInfoLHS.evaluator
									.getValueDirectly(lhsRfTypeOfElement.getName());
							if (valueLHS instanceof ELParamValues.ParamValueType &&
									"int".equals(((ELParamValues.ParamValueType) valueLHS).getNamedElement().getName())) {
								continue;
							}
						}
						// compute now RHS type/width
						Map mapValuesRHS = linterElabSpecs.get(enclosingModuleRHS);
						SpecInfo specializationInfoRHS = collectSpecInfo(rhsLastInstance, rhsLastRfElement,
								mapValuesRHS, specializationEvaluator, specialization.hierarchyPaths);

						IHidEvaluator rhsEvaluator = specializationInfoRHS.getEvaluator();
						if (!(rhsEvaluator instanceof ELParamValuesHidEvaluator)) {
							continue;
						}
						if (ignoreIntTypeVariables && typeIsParamRHS && rhsRfTypeOfElement != null) {
							IELParamValue valueRHS = specializationInfoRHS.evaluator
									.getValueDirectly(rhsRfTypeOfElement.getName());
							if (valueRHS instanceof ELParamValues.ParamValueType &&
									"int".equals(((ELParamValues.ParamValueType) valueRHS).getNamedElement().getName())) {
								continue;
							}
						}

						// The specialization's own path list is used when collectSpecInfo gives no
						// narrower path.
						String evaluatedLHSPaths = specializationInfoLHS.getPath();
						if (evaluatedLHSPaths == null) {
							evaluatedLHSPaths = specialization.pathsToString();
						}
						String evaluatedRHSPaths = specializationInfoRHS.getPath();
						if (evaluatedRHSPaths == null) {
							evaluatedRHSPaths = specialization.pathsToString();
						}

						reportMismatch(fixPinLhRfHidAccessArgs, fixPinRhRfHidAccessArgs,
								lhsRfElement, rhsRfElement, lhsRfTypeOfElement, rhsRfTypeOfElement,
								(ELParamValuesHidEvaluator) lhsEvaluator, (ELParamValuesHidEvaluator) rhsEvaluator,
								parserPath, currentOperator, evaluatedLHSPaths, evaluatedRHSPaths, true, specialization, scope);

						// further specializations are checked only while a width range is parameterized
						if (!isParamWidthRange(lhsRfElement, lhsRfTypeOfElement, false) &&
								!isParamWidthRange(rhsRfElement, rhsRfTypeOfElement, false)) {
							// If neither width range counts as parameterized in this non-strict
							// test, the loop ends after the first specialization it has evaluated.
							return true;
						}
					}
					return true;
				}

				// for some reason this could not be evaluated: not a parametrized one
				// use the variables as they are
				ELParamValuesHidEvaluator lhsEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(
						lhsRfElement, null, elaborationManager);
				// Evaluators over empty parameter values measure widths from declarations alone.
				// Since no wrapper is passed and includePaths is false, the message has no
				// hierarchy section.
				ELParamValuesHidEvaluator rhsEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(
						rhsRfElement, null, elaborationManager);
				reportMismatch(fixPinLhRfHidAccessArgs, fixPinRhRfHidAccessArgs,
						lhsRfElement, rhsRfElement, lhsRfTypeOfElement, rhsRfTypeOfElement,
						lhsEvaluator, rhsEvaluator, parserPath, currentOperator,
						null, null, false, null, scope);
				return true;
			}
			// Reached only when an ancestor element is null; nothing is reported.
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		/**
		 * The cast relies on getType limiting the traversal to RfHidOperator objects.
		 */
		@Override
    	public boolean visit(IHidObject object) {
		    return checkOperator((RfHidOperator) object);
		}
	}
}
