/*
 * Extends the parent width-mismatch check to also cover assignments and operator-valued arguments
 * of function calls, using two visitors that walk the project's hid objects one after the other.
 * Before each visit, the traversal hands each visitor its scope and parser path through setHolder
 * and setParserPath. Each visitor drops excluded paths and unsupported shapes, then passes the
 * operator to analyzeOperator with an origin tag. analyzeOperator resolves the left-hand target,
 * flattens the right-hand side and fills parallel operand lists through collectWidthOperands. It
 * then calls the subclass's checkSizes either once with unspecialized evaluators or once per
 * usable specialization of the shared ancestor scope.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public abstract class AbstractMultipleOperandsAllAssignmentsWidthMissmatchCheck extends AbstractMultipleOperandsWidthMissmatchCheck {

	/**
	 * Origin tags passed to analyzeOperator and forwarded to checkSizes; ARGUMENT_TYPE also
	 * changes how the left-hand side is resolved.
	 */
	private final String ASSIGNMENT_TYPE = "assignment";
	private final String ARGUMENT_TYPE = "argument";


	protected AbstractMultipleOperandsAllAssignmentsWidthMissmatchCheck(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		// The parent's checks run first, then assignments are visited, then call arguments, each
		// over the whole project.
		super.runCheck();
		project.getRfProject().visitHidObject(null, new AssignmentOperatorVisitor());
		project.getRfProject().visitHidObject(null, new MethodArgumentsVisitor());
	}

	/**
	 * Gate on the first right-hand value; returning false makes analyzeOperator drop the operator
	 * before any operand is collected.
	 */
	protected abstract boolean checkRhSideHid(IHidObject rhHidObject);

	/**
	 * Receives hidEvaluators aligned by index with fieldOrElements; in the unspecialized case
	 * pathsText is empty, paramSpecialized is false and frHead is null.
	 */
	protected abstract void checkSizes(List<RfHidImplicit> implicitsInRightHSide, IHidObject lhHidObject,
			List<IHidObject> nonImplicitsInRightHSide, IHidObject rhHid, List<IHidObject> hidObjects,
			List<IRfNamedElement> fieldOrElements, List<RfNamedElement> fieldOrParameterTypes,
			List<ELParamValuesHidEvaluator> hidEvaluators, ParserPath parserPath, RfHidOperator hidOperator,
			Map<IHidObject, String> pathsText, boolean paramSpecialized, ELSpecializationWrapper frHead, String originType, IRfNamedElement scope);

	/**
	 * Holds per-visit state in scope and parserPath, which visit reads as last set by the
	 * traversal through the setters.
	 */
	protected class AssignmentOperatorVisitor implements IHidVisitor<RfHidOperator> {

		private ParserPath parserPath;
		private RfNamedElement scope;

		@Override
		public boolean visit(RfHidOperator hidObject) {
			RfHidOperator hidOperator = hidObject;
			// *** Pre waivers
			if (isExcludedPath(parserPath))
				return true;

			// Runs after the exclusion test, so excluded paths cost no timeout check.
			checkTimeout();

			// Check if it's operator
			if(!isAllowedOperator(hidOperator)) {
				// Operators rejected by isAllowedOperator are skipped; returning true keeps the
				// traversal going.
				return true;
			}

			analyzeOperator(hidOperator, scope, parserPath, ASSIGNMENT_TYPE);

			// Always true, so this visitor never stops the traversal.
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Assumes the holder is an RfHidHolder whose scope is an RfNamedElement; any other
			// type fails the cast with a ClassCastException.
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
	}

	/**
	 * Looks at every RfHid and keeps only function calls, analyzing each operator-valued argument
	 * as an argument-origin assignment.
	 */
	protected class MethodArgumentsVisitor implements IHidVisitor<RfHid> {

		private ParserPath parserPath;
		private RfNamedElement scope;

		@Override
		public boolean visit(RfHid hidObject) {
			RfHid hid = hidObject;
			// *** Pre waivers
			if (isExcludedPath(parserPath))
				return true;

			checkTimeout();

			// Check if it's function
			if(!hid.isMethodCall(false)) {
				return true;
			}

			// Only calls that resolve to an RfFunction are analyzed; hids resolving to any other
			// element are skipped.
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			// Arguments are read only from the first access, which must be the one carrying the
			// argument list.
			if(!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
				return true;
			}

			List<? extends IHidObject> argumentValues = ((RfHidAccessArgs) hid.getFirstAccess()).getArgumentValues();

			if(argumentValues != null && !argumentValues.isEmpty()) {
				for(IHidObject arg : argumentValues) {
					if(!(arg instanceof RfHidOperator)) {
						// A non-operator argument returns from visit, so later arguments of the
						// same call are not examined; for arguments [op1, plain, op2] only op1 is
						// analyzed.
						return true;
					}

					analyzeOperator((RfHidOperator) arg, scope, parserPath, ARGUMENT_TYPE);
				}
			}

			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Same cast assumption as in AssignmentOperatorVisitor.
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();

		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;

		}

		public Class<RfHid> getType() {
			return RfHid.class;
		}

	}

	/**
	 * Resolves one operator into left and right operands, fills the parallel lists and decides how
	 * many times checkSizes runs and with which evaluators; any shape it cannot resolve returns
	 * silently without reporting.
	 */
	private void analyzeOperator(RfHidOperator hidOperator, RfNamedElement scope, ParserPath parserPath, String originType) {
		// Only the first right-hand value is examined.
		IHidObject rhHidObject = hidOperator.getFirstRHValue();

		if (rhHidObject == null || !checkRhSideHid(rhHidObject)) {
			return;
		}

		// Needed in order to use checkSizes
		List<IHidObject> hidObjects = new ArrayList<>();
		List<RfHid> valueRfHids = new ArrayList<>();
		List<IRfNamedElement> elements = new ArrayList<>();
		List<RfNamedElement> elementTypes = new ArrayList<>();
		List<IRfNamedElement> ancestorElements = new ArrayList<>();
		List<Hid> instanceHids = new ArrayList<>();
		List<IRfNamedElement> instanceFieldOrFunctions = new ArrayList<>();
		List<IRfScopeElement> ancestorElementEnclosingScopes = new ArrayList<>();
		List<IRfScopeElement> elementEnclosingScopes = new ArrayList<>();
		List<Boolean> isElementTypeParameter = new ArrayList<>();


		// Set by exactly one of three branches: return statement, declaration assignment or plain
		// left-hand value.
		IHidObject lhValueHidObject;

		// For a return statement the target is the enclosing function: a hid bound to that
		// function is built at the operator's offset, virtual offset and line, and the operator is
		// skipped if it is not inside a function.
		if (hidOperator.isReturnStatement()) {
			RfFunction enclosingFunc = scope.getEnclosingScope(RfFunction.class);

			if (enclosingFunc == null) {
				return;
			}

			lhValueHidObject = STransformer.makeStandInHid(
					enclosingFunc.getName(), 
					enclosingFunc,
					new HidOccurrence(
							hidOperator.getOccurrence().getOffset(), 
							hidOperator.getOccurrence().getVirtualOffset(),
							hidOperator.getOccurrence().getLine(), 												
							0l, null 
					), 
					0l
			);

		} else if (hidOperator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {

			// For a declaration assignment the target comes from the operator's resolved type,
			// which must be an SDataVariable wrapping an RfField that is neither a parameter nor
			// an enum element.
			ISDataAbstract resolvedType = hidOperator.getOperatorResolvedType();

			if (resolvedType == null) {
				return;
			}

			if (!(resolvedType instanceof SDataVariable)) {
				return;
			}

			IRfNamedElement declarationAssignElement = ((SDataVariable) resolvedType).getVariable();

			if (declarationAssignElement == null) {
				return;
			}

			if (!(declarationAssignElement instanceof RfField)) {
				return;
			}

			RfField declarationAssignmentField = (RfField) declarationAssignElement;
			if (declarationAssignmentField.isParameter() ||
					declarationAssignmentField.isEnumElement()) {
				return;
			}

			lhValueHidObject = STransformer.makeStandInHid(
					declarationAssignmentField.getName(),
					declarationAssignmentField, 
					new HidOccurrence(
							hidOperator.getOccurrence().getOffset(), 
							hidOperator.getOccurrence().getVirtualOffset(),
							hidOperator.getOccurrence().getLine(), 												
							0l, null 
					), 
					0l
			); 

		} else {

			// In the plain case the operator's own left-hand value is used as the target.
			lhValueHidObject = hidOperator.getLHValue();

			// For argument type, see if the value is myElement.field and swap that with make stand-in 
			if(ARGUMENT_TYPE.equals(originType)) {
				// For argument origin the left side must be an RfHid that resolves to an RfField;
				// otherwise the whole operator is skipped.
				if (!(lhValueHidObject instanceof RfHid)) {
					return;
				}

				RfHid lhHid = (RfHid) lhValueHidObject;

				if (!(lhHid.getElement() instanceof RfField)) {
					return;
				}

				RfField lhField = (RfField) lhHid.getElement();

				lhValueHidObject = STransformer.makeStandInHid(
						lhField.getName(),
						lhField, 
						new HidOccurrence(
								hidOperator.getOccurrence().getOffset(), 
								hidOperator.getOccurrence().getVirtualOffset(),
								hidOperator.getOccurrence().getLine(), 												
								0l, null 
						), 
						0l
				); 
			}

		}

		// Get info for accessed fields

		if (!collectWidthOperands(
				lhValueHidObject, 
				hidObjects, 
				valueRfHids, 
				elements, 
				elementTypes, 
				instanceHids,
				ancestorElements,
				instanceFieldOrFunctions, 
				ancestorElementEnclosingScopes, 
				elementEnclosingScopes, 
				isElementTypeParameter)) {
			// The left side is collected before any right-hand operand; if it cannot be collected,
			// nothing is checked.
			return;
		}

		Collection<IHidObject> flattenedRhHids;

		// If the RH value is an operator, flatten its operands; otherwise analyze the single value
		if(rhHidObject instanceof RfHidOperator) {
			RfHidOperator rfHidOperator = (RfHidOperator)rhHidObject;
			// A null result means the operands could not be flattened, so the operator is skipped.
			flattenedRhHids = collectOperands(rfHidOperator, scope);

			if (flattenedRhHids == null) {
				return;
			}
		}
		else {
			// A single right-hand value becomes a one-element list, so the same filtering applies
			// below.
			flattenedRhHids = Arrays.asList(rhHidObject);
		}

		// Implicit hids are passed to checkSizes on their own and never go through
		// collectWidthOperands, so the parallel lists hold only the LHS and non-implicit
		// operands.
		List<RfHidImplicit> implicitsInRightHSide = flattenedRhHids.stream()
				.filter(RfHidImplicit.class::isInstance)
				.map(RfHidImplicit.class::cast)
				.collect(Collectors.toList());

		List<IHidObject> nonImplicitsInRightHSide = flattenedRhHids.stream()
				.filter(hid -> !(hid instanceof RfHidImplicit))
				.collect(Collectors.toList());


		// Collection is all-or-nothing: one failing operand aborts the check, so the parallel
		// lists are never left partly filled.
		for (IHidObject rhHidObjectOperator : nonImplicitsInRightHSide) {
			// Get info for accessed fields

			if (!collectWidthOperands(
					rhHidObjectOperator, 
					hidObjects, 
					valueRfHids, 
					elements, 
					elementTypes, 
					instanceHids,
					ancestorElements,
					instanceFieldOrFunctions, 
					ancestorElementEnclosingScopes, 
					elementEnclosingScopes, 
					isElementTypeParameter)) {
				return;
			}

		}

		// We need to have the same evaluator for each of the fields but we'll 
		// check in the past subsequent instances to match the specialized instances
		// if not matched, use a default one
		List<ELParamValuesHidEvaluator> hidEvaluators = new ArrayList<>();

		Map<IHidObject, String> pathsText = new HashMap<>();

		// A null enclosing scope rules out specialization, so each element gets an evaluator built
		// from ELParamValues.EMPTY_CASE_SENSITIVE and checkSizes runs once without paths.
		if (ancestorElementEnclosingScopes.contains(null) || elementEnclosingScopes.contains(null)) {

			elements.forEach(element -> hidEvaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(element, null, elaborationManager)));

			checkSizes(implicitsInRightHSide, lhValueHidObject, nonImplicitsInRightHSide, rhHidObject, hidObjects, elements, elementTypes, hidEvaluators, parserPath, hidOperator, pathsText, false, null, originType, scope);

			return;
		}


		// Same fallback when any ancestor scope has no entry in linterElabSpecs.
		if (ancestorElementEnclosingScopes.stream()
				.anyMatch(ancestorElement -> linterElabSpecs.get(ancestorElement) == null)
				) {

			elements.forEach(element -> hidEvaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(element, null, elaborationManager)));

			checkSizes(implicitsInRightHSide, lhValueHidObject, nonImplicitsInRightHSide, rhHidObject, hidObjects, elements, elementTypes, hidEvaluators, parserPath, hidOperator, pathsText, false, null, originType, scope);

			return;
		}

		// Same fallback unless exactly one distinct ancestor scope exists; scopes [A, A, B] give a
		// count of 2, and an empty list gives 0.
		if (ancestorElementEnclosingScopes.stream().distinct().count() != 1) {
			elements.forEach(element -> hidEvaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(element, null, elaborationManager)));

			checkSizes(implicitsInRightHSide, lhValueHidObject, nonImplicitsInRightHSide, rhHidObject, hidObjects, elements, elementTypes, hidEvaluators, parserPath, hidOperator, pathsText, false, null, originType, scope);

			return;
		}

		// If no element has a parameter-dependent width range, one unspecialized pass is enough.
		if (IntStream.range(0, elements.size())
				.allMatch(index -> !isParamWidthRange(
						elements.get(index), elementTypes.get(index), true))) {
			elements.forEach(element -> hidEvaluators.add(ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(element, null, elaborationManager)));

			checkSizes(implicitsInRightHSide, lhValueHidObject, nonImplicitsInRightHSide, rhHidObject, hidObjects, elements, elementTypes, hidEvaluators, parserPath, hidOperator, pathsText, false, null, originType, scope);

			return;
		}

		// Safe to index 0: the earlier checks ensure every ancestor scope is the same and has a
		// map in linterElabSpecs.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specializationWrappers = linterElabSpecs
				.get(ancestorElementEnclosingScopes.get(0));

		// One pass per specialization of the shared ancestor scope; evaluators and paths are
		// cleared at the start of each pass, so passes never mix.
		for (ELSpecializationWrapper ancestorFieldWrapper : specializationWrappers.values()) {

			hidEvaluators.clear();
			pathsText.clear();

			IHidEvaluator defaultEvaluator = ancestorFieldWrapper.getHidEvaluator(elaborationManager);

			// Wrappers whose evaluator is not an ELParamValuesHidEvaluator, or that have no
			// hierarchyPaths, are skipped.
			if (!(defaultEvaluator instanceof ELParamValuesHidEvaluator) || ancestorFieldWrapper.hierarchyPaths == null) {
				continue;
			}

			boolean skipWrapper = false;

			// collectSpecInfo receives each field's own wrappers together with the ancestor's
			// default evaluator and hierarchy paths.
			for (int i = 0; i < elementEnclosingScopes.size(); i++) {
				Map<ELSpecializationWrapper, ELSpecializationWrapper> fieldSpecializationWrappers = linterElabSpecs.get(elementEnclosingScopes.get(i));

				// Index i matches across instanceHids, instanceFieldOrFunctions,
				// elementEnclosingScopes and hidObjects because collectWidthOperands fills
				// them together.
				SpecInfo specInfo = collectSpecInfo(instanceHids.get(i), instanceFieldOrFunctions.get(i), fieldSpecializationWrappers, defaultEvaluator, ancestorFieldWrapper.hierarchyPaths);
				
				IHidEvaluator fieldSpecializationEvaluator = specInfo.getEvaluator();

				// One unusable evaluator abandons the whole wrapper, so checkSizes never receives
				// a hidEvaluators list shorter than elements.
				if (!(fieldSpecializationEvaluator instanceof ELParamValuesHidEvaluator)) {
					skipWrapper = true;

					break;
				}

				hidEvaluators.add((ELParamValuesHidEvaluator) fieldSpecializationEvaluator);
				// When no field-specific path is found, the ancestor wrapper's paths label the
				// operand.
				String pathText = specInfo.getPath() == null ? ancestorFieldWrapper.pathsToString() : specInfo.getPath();
				pathsText.put(hidObjects.get(i), pathText);
			}

			if (!skipWrapper) {
				checkSizes(implicitsInRightHSide, lhValueHidObject, nonImplicitsInRightHSide, rhHidObject, hidObjects, elements, elementTypes, hidEvaluators, parserPath, hidOperator, pathsText, true, ancestorFieldWrapper, originType, scope);

				// Repeats the earlier parameter-width test; when it holds after a checked pass,
				// the remaining wrappers are not checked.
				if (IntStream.range(0, elements.size())
						.allMatch(index -> !isParamWidthRange(
								elements.get(index), elementTypes.get(index), true))) {
					return;
				}
			}
		}
	}
}
