/*
 * Reports assignments whose target has an unsigned type and whose single right-hand side is a
 * constant expression that evaluates to a negative number. runCheck builds a private elaboration
 * manager, merges in the project's existing elaboration memory, and then passes an inner visitor
 * over the project's operators. The visitor drops pre-waived paths and non-assignment operators.
 * It checks the left side's signedness in one of two ways, depending on whether the assignment is
 * a declaration, then evaluates the right side through the stored manager and adds a hit naming
 * both sides. The manager field is assigned in runCheck before the visit starts, and the visitor
 * reads it during evaluation.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("25.1.7")
@CheckID("R.1379")
@CheckName("R.1379")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT })
@CheckTitle("Do not assign negative values to unsigned variables")
@CheckDescription("This check flags assignments of negative values to unsigned variables.\n"
		+ "Doing so will assign an underflowed value to the variable.\n"
		+ "\nExamples:\n" + "\n" + "int unsigned a;\n" + "a = -1;\t\t\t// not allowed\n" + "\n"
		+ "Check supports pre-waiving.")
/**
 * This check flags assignments of negative values to unsigned variables.
 * Doing so will assign an underflowed value to the variable.
 * 
 * Examples:
 * 
 * int unsigned a;
 * a = -1;			// not allowed
 */
public class Check_R_1379 extends OVMComplianceCheck {

	// MessageFormat pattern: the doubled single quotes print as literal quotes, {0} receives the
	// right-hand text and {1} the left-hand text.
	private static final String ERROR_MESSAGE = "Negative value ''{0}'' assigned to unsigned variable ''{1}''!";

	// An operator counts as an assignment if it has an occurrence of any one of these qualifiers;
	// declaration assignments are later routed to a separate left-hand type check.
	private static final HidOperatorQualifier[] ASSIGNMENT_QUALIFIERS = new HidOperatorQualifier[] { 
			HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
			HidOperatorQualifier.IS_BLOCKING_ASSIGN, 
			HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
			HidOperatorQualifier.IS_DECLARATION_ASSIGN,
			HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN,
			HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN
			};

	public Check_R_1379(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * DVT Elaboration manager
	 */
	private ELManager elManager;

	@Override
	public void runCheck() {
		// Without a reflection project there is nothing to visit, so no hits are added.
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		// The project's own manager may be null, in which case mergeMemory receives null.
		ELManager elabManager = rfProject.getELManager();

		RfMixedLangProject mixedLangProjectParent = rfProject.getMixedLangProjectParent();
		// A fresh manager with standard memory, no build phase, and empty expression-control and
		// debug-zone sets; it is stored in the field because each assignment's evaluator and
		// guardian are created from it.
		this.elManager = new ELManager(mixedLangProjectParent, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class),
						new HashSet<>(), false),
				mixedLangProjectParent.getNonElabConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

		IELMemory elabMem = elabManager != null ? elabManager.getMemory() : null;
		this.elManager.mergeMemory(elabMem);

		// The visitor is given null qualifiers, so assignment filtering happens inside visit
		// against ASSIGNMENT_QUALIFIERS.
		rfProject.visitHidObject(null,new LocalHidOperatorVisitor(null));
	}

	/**
	 * Checks the given {@link ParserPath} for any pre-waivers
	 * 
	 * @param parserPath
	 *            ParserPath currently visited.
	 * @return Output of {@link ProjectWaivers#pathIsPrewaived(ParserPath,
	 *         OVMComplianceCheck)} method.
	 */
	public boolean checkPreWaivers(ParserPath parserPath) {
		// A null path is treated as waived, so operators visited without a path are never
		// reported.
		if (parserPath == null) {
			return true;
		}
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	private final class LocalHidOperatorVisitor extends HidOperatorVisitor {
		public LocalHidOperatorVisitor(HidOperatorQualifier[] qualifiers) {
			super(qualifiers, false);
		}

		@Override
		public boolean visit(HidOperator operator) {
			// parserPath and scope are inherited state of the base visitor; every exit from this
			// method returns true.
			if (checkPreWaivers(parserPath)) {
				return true;
			}

			boolean isAssignment = false;
			for (HidOperatorQualifier qualifier : ASSIGNMENT_QUALIFIERS) {
				if (operator.hasOccurrence(qualifier)) {
					isAssignment = true;
					break;
				}
			}
			if (!isAssignment) {
				return true;
			}

			// The timeout check runs only after the operator is known to be an assignment.
			checkTimeout();

			// The left value is read here even on the declaration branch, because it is also
			// needed for the hit message.
			IHidObject lhValue = operator.getLHValue();

			// LH value must be unsigned
			if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				if (!checkUnsignedDeclarationLHValue(operator)) {
					return true;
				}
			} else {
				if (!checkUnsignedLHValue(lhValue)) {
					return true;
				}
			}

			// Exactly one right-hand value is required; a null list, an empty list, or a list of
			// two or more values returns early.
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			// Single RH value
			if (rhValues == null || rhValues.isEmpty() || rhValues.size() > 1) {
				return true;
			}

			IHidObject rhValue = rhValues.get(0);

			// The context, evaluator and guardian are built only for unsigned targets with a
			// single right-hand value; the evaluator has no parameter values and is bound to the
			// current scope.
			BitVectorContext context = BitVectorContext.forElement(scope, false);
			ELParamValuesHidEvaluator evaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(scope, null, elManager);
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, null, false, elManager);
			// RH value must evaluate to a negative constant
			if (!checkNegativeRHValue(rhValue, evaluator, context, guardian)) {
				return true;
			}

			// The hit is anchored at the operator's occurrence, with both sides rendered through
			// toNiceString.
			addHit(parserPath, operator.getOccurrence(), MessageFormat.format(ERROR_MESSAGE, HidUtils.toNiceString(rhValue),
					HidUtils.toNiceString(lhValue)));

			return true;
		}

		/**
		 * Accepts only a left side that is an RfHid resolving to an RfField whose data type is
		 * non-null and either matches isDefaultUnsigned or has sign value 2; every other shape
		 * returns false.
		 */
		public boolean checkUnsignedLHValue(IHidObject lhValue) {
			if (!(lhValue instanceof RfHid)) {
				return false;
			}
			RfHid lhHid = (RfHid) lhValue;

			IRfNamedElement lhElement = lhHid.getElement();
			if (!(lhElement instanceof RfField)) {
				return false;
			}
			RfField lhField = (RfField) lhElement;

			DataType dataType = lhField.getDataType();
			if (dataType == null) {
				return false;
			}

			// sign value 2 marks an unsigned type
			if (!isDefaultUnsigned(dataType) && dataType.getSign() != 2) {
				return false;
			}

			return true;
		}

		/**
		 * Declaration assignments are judged by the operator's resolved type rather than by the
		 * left value, and only sign value 2 counts; the default-unsigned rule is not applied here.
		 */
		public boolean checkUnsignedDeclarationLHValue(HidOperator operator) {
			ISDataAbstract resolvedType = operator.getOperatorResolvedType();
			if (resolvedType == null) {
				return false;
			}

			ISDataType dataType = SDataUtils.getDataType(resolvedType);
			if (dataType == null) {
				return false;
			}

			if (dataType.getSign() == 2) {
				return true;
			}

			return false;
		}

		/**
		 * Any type name containing "signed", which also matches "unsigned", is rejected, leaving
		 * explicit signedness to the sign check in the caller. For example, a plain "logic" name
		 * with type "logic" returns true, while "logic signed" returns false.
		 */
		public boolean isDefaultUnsigned(DataType dataType) {
			String typeName = dataType.getTypeName(null, null);
			if (typeName == null || typeName.contains("signed")) {
				return false;
			}

			String type = dataType.getType();
			if (type == null) {
				return false;
			}
			switch (type) {
			case "bit":
			case "reg":
			case "logic":
			case "time":
				return true;
			default:
				break;
			}

			return false;
		}

		/**
		 * Flattening must yield an empty, non-null set, so any identifier reference makes the
		 * right side non-constant and it is skipped: "-1" proceeds, but "-x" does not. The result
		 * is unwrapped from a select proxy and must be a numeric value whose int value is below
		 * zero; for example, "-1" evaluates to -1 and is reported, while "0" is not.
		 */
		public boolean checkNegativeRHValue(IHidObject rhValue, ELParamValuesHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			Set<IHid> hids = HidUtils.flattenToHids(rhValue, HidFlatteningOption.IMPLICITS_EXCLUDED);
			if (hids == null || !hids.isEmpty()) {
				return false;
			}

			IELParamValue value = XUtils.getSelectProxy(ELUtils.evaluateHidObject(rhValue, evaluator, context, guardian));
			if (ELUtils.isEmptyParamValue(value)) {
				return false;
			}
			if (!(value instanceof ELParamValues.ParamValueNumber)) {
				return false;
			}

			if (value.getIntValue() >= 0) {
				return false;
			}
			return true;
		}
	}

}
