/*
 * Derives finite-state-machine models for design fields from normalized logic forms. convertField
 * normalizes the owner's logic around one field and keeps the direct result of convertForm only
 * when it is locked; otherwise it retries through port bindings gathered across instance scopes.
 * Both routes gather candidate state values by visiting hid operators, move candidates that act as
 * a second next-state variable into the state-variable set, and filter and rewrite the logic form.
 * They then build transitions and add unmatched enum values as states. convertDesign picks fields
 * that are both assigned and compared in action blocks and converts each on a thread pool under a
 * timeout.
 */
package ro.evvono.dvt.fsm.convert;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFElementConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFCloneTransformation;
import ro.evvono.dvt.logic.form.utils.LFFilterTransformation;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Main purpose of this class is to convert logic forms to FSMs.
 */
public final class FSMConverter {

	/**
	 * Holds only static helpers, so the private constructor keeps it from being instantiated.
	 */
	private FSMConverter() {
	}

	/**
	 * Debug-log templates; those with {0} are filled by MessageFormat with the field being
	 * converted.
	 */
	private static final String NULL_NORMALIZED_FORM_MESSAGE = "NULL normalized form for variable: {0}\n";
	private static final String FINAL_STATE_VALUES_MESSAGE = "Final state values are: ";
	private static final String STATE_VARIABLES_MESSAGE = "State variables are: ";
	private static final String STARTING_STATE_VALUES_MESSAGE = "Starting state values are: ";
	private static final String UNDETERMINED_STATE_VALUES_MESSAGE = "Could not determine state values for variable: {0}\n";

	/**
	 * Bitwise union of every simple-assignment qualifier and the alias qualifier, passed to
	 * hasOccurrence so one call covers plain assignments and aliases alike.
	 */
	private static final long SIMPLE_ASSIGN_OR_ALIAS_QUALIFIERS = HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS
			| HidQualifierCache.IS_ALIAS_QUALIFIER;

	/**
	 * Returns null when field is null, or when no owner is given and the field's enclosing scope
	 * is not a named element. The direct result is returned only if it is non-null and locked,
	 * meaning at least one transition joins two distinct states. A null or unlocked result
	 * triggers the bindings-based retry, which also follows connections made through instances.
	 */
	public static IFSMModel convertField(IRfFieldElement field, IRfNamedElement owner, IProgressMonitor monitor) {

		if (field == null) {
			return null;
		}

		if (owner == null) {

			final IRfScopeElement parent = field.getEnclosingScope();
			if (!(parent instanceof IRfNamedElement)) {
				return null;
			}

			owner = (IRfNamedElement) parent;
		}

		LogicForm formula;

		// The StateVariableCheck built from the single field is the predicate handed to the
		// converter, as in convertDesign where it carries the whole candidate list.
		formula = LFConverter.INSTANCE.convertElementAndNormalize(owner, new StateVariableCheck(Collections.singletonList(field)),
				LFConverterOptions.FSM_SET, HidFlatteningOption.NONE_EXCLUDED, monitor);

		IFSMModel model = convertForm(field, owner, formula, monitor);
		if ((model != null) && model.isLocked()) {
			return model;
		} else {
			return convertFieldViaBindings(field, owner, monitor);
		}
	}

	/**
	 * Bindings-based route. Unlike convertForm, it reuses the project's ELManager. It returns
	 * null, after logging, when the project or manager is missing, when the bindings visitor never
	 * closed a scope, or when no start state is found. Start states and next-state pruning run per
	 * bound scope and share one startStateMap, so a state found through one instance is checked
	 * against the logic of every other.
	 */
	private static IFSMModel convertFieldViaBindings(IRfFieldElement field, IRfNamedElement owner, IProgressMonitor monitor) {

		final LanguageKind lang = field.getLanguageKind();
		final IRfSingleLangProject prj = field.getRfProject();

		if (prj == null) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
			return null;
		}

		ELManager manager = prj.getELManager();

		if (manager == null) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
			return null;
		}

		IRfNamedElement fieldType = field.getAssociatedType();

		// An alias is replaced by its translation seen from the field's enclosing scope; a null
		// translation keeps the alias itself, and bound fields get the same treatment so the types
		// can be compared.
		if (fieldType instanceof IRfTypeAliasElement) {
			final IRfTypeAliasElement alias = (IRfTypeAliasElement) fieldType;
			IRfNamedElement translatedType = alias.getTranslatedType(field.getEnclosingScope());
			if (translatedType != null) {
				fieldType = translatedType;
			}
		}

		final FSMBindingsWrapper bindingsWrapper = buildBindings(Collections.singleton(field), owner, monitor);

		// The wrapper is enabled only by the endScope callback of the visitor in buildBindings; if
		// that callback never ran, no bindings are usable.
		if (!bindingsWrapper.isEnabled()) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
			return null;
		}

		// Called before any getLogicForm or getLogicForms lookup on the wrapper below.
		bindingsWrapper.convertAll(monitor);

		// Receives the printed left-hand sides of matched operators from findSourceStates; its
		// first entry later names the source side of every transition.
		Set<String> nextStateNames = new LinkedHashSet<>();

		final Map<IFSMState, IFSMState> startStateMap = collectStartStates(field, bindingsWrapper, lang, manager, fieldType,
				nextStateNames, monitor);

		if (startStateMap.isEmpty()) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
			return null;
		}

		// keySet is a live view, so states that collectNextStateNames removes from startStateMap
		// also disappear from startStates.
		Set<IFSMState> startStates = startStateMap.keySet();

		FSMDebugUtils.logValues(STARTING_STATE_VALUES_MESSAGE, startStates);

		Set<IRfFieldElement> stateVariables = new LinkedHashSet<>();
		stateVariables.add(field);

		// May remove entries from startStateMap, add the removed states' fields to stateVariables,
		// or clear the map when an unsupported operation is found, hence the emptiness check that
		// follows.
		Set<String> stateNames = collectNextStateNames(field, bindingsWrapper, manager, fieldType, startStateMap, stateVariables, monitor);

		if (startStateMap.isEmpty()) {
			return null;
		}

		FSMDebugUtils.logValues(STATE_VARIABLES_MESSAGE, stateVariables);

		FSMDebugUtils.logValues(FINAL_STATE_VALUES_MESSAGE, startStates);

		IFSMModel model = buildModelFromWrapper(bindingsWrapper, lang, manager, fieldType, nextStateNames, startStates, stateVariables,
				stateNames);

		// The raw associated type is passed because enumValuesOf unwraps alias and list types
		// itself, guarding against cycles.
		Collection<? extends IRfNamedElement> enumValues = enumValuesOf(field.getAssociatedType());

		if ((model != null) && (enumValues != null) && !enumValues.isEmpty()) {
			addEnumStates(model, enumValues, stateVariables, lang);
		}

		return model;
	}

	/**
	 * Walks every scope-to-field binding and merges the states each bound field takes inside its
	 * scope. A binding is skipped with a log line when its scope has no logic form, or when the
	 * bound field's type after alias translation differs from fieldType. Because putAll overwrites
	 * values, a state equal to one found in an earlier scope keeps the earlier key but takes the
	 * later instance as value.
	 */
	private static Map<IFSMState, IFSMState> collectStartStates(IRfFieldElement field, FSMBindingsWrapper bindingsWrapper, final LanguageKind lang,
			ELManager manager, IRfNamedElement fieldType, Set<String> nextStateNames, IProgressMonitor monitor) {

		final Map<IFSMState, IFSMState> startStateMap = new LinkedHashMap<>();

		for (Map.Entry<IRfNamedElement, IRfFieldElement> binding : bindingsWrapper.getElementBindings().entrySet()) {

			final IRfFieldElement stateName = binding.getValue();
			final IRfNamedElement scope = binding.getKey();

			final LogicForm normalizedForm = bindingsWrapper.getLogicForm(scope);

			if (normalizedForm == null) {
				FSMDebugUtils.log(MessageFormat.format(NULL_NORMALIZED_FORM_MESSAGE, stateName));
				continue;
			}

			IRfNamedElement stateVarType = stateName.getAssociatedType();
			if (stateVarType instanceof IRfTypeAliasElement) {
				final IRfTypeAliasElement alias = (IRfTypeAliasElement) stateVarType;
				// The alias is translated from the original field's scope, not from the bound
				// field's own scope.
				IRfNamedElement translatedType = alias.getTranslatedType(field.getEnclosingScope());
				if (translatedType != null) {
					stateVarType = translatedType;
				}
			}

			if ((stateVarType == null) || !stateVarType.equals(fieldType)) {
				FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
				continue;
			}

			Map<IFSMState, IFSMState> start = findStateMapWithMapping(stateName, fieldType, scope, nextStateNames, lang, monitor, manager,
					bindingsWrapper.getFieldBindings());

			startStateMap.putAll(start);

			if (startStateMap.isEmpty()) {
				FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, field));
			}
		}
		return startStateMap;
	}

	/**
	 * Runs next-state detection for each bound scope against the shared startStateMap and returns
	 * the labels gathered for the target side. States that any scope reveals as a second variable
	 * are removed only after every scope has been examined, so later scopes still see them as
	 * candidates.
	 */
	private static Set<String> collectNextStateNames(IRfFieldElement field, FSMBindingsWrapper bindingsWrapper, ELManager manager,
			IRfNamedElement fieldType, Map<IFSMState, IFSMState> startStateMap, Set<IRfFieldElement> stateVariables,
			IProgressMonitor monitor) {

		Set<String> stateNames = new LinkedHashSet<>();
		Set<IFSMState> newNextStates = new HashSet<>();

		final Map<IRfFieldElement, IRfFieldElement> fieldBindings = bindingsWrapper.getFieldBindings();

		IRfScopeElement parent = field.getEnclosingScope();

		for (Map.Entry<IRfNamedElement, IRfFieldElement> entry : bindingsWrapper.getElementBindings().entrySet()) {
			final IRfFieldElement stateName = entry.getValue();
			final IRfNamedElement logicScope = entry.getKey();
			final LogicForm logicForm = bindingsWrapper.getLogicForm(logicScope);
			final Set<IFSMState> newStates = findNextStatesWithMapping(logicForm, stateName, fieldType, logicScope, parent, startStateMap,
					stateNames, monitor, manager, fieldBindings);
			newNextStates.addAll(newStates);
		}

		removeStates(startStateMap, stateVariables, newNextStates);
		return stateNames;
	}

	/**
	 * Filters and rewrites each scope's logic form and builds them all into one model. The model
	 * from one scope is passed back in as inProgressModel for the next, so transitions from every
	 * scope accumulate. The result stays null if every call's preconditions fail.
	 */
	private static IFSMModel buildModelFromWrapper(FSMBindingsWrapper bindingsWrapper, final LanguageKind lang, ELManager manager,
			IRfNamedElement fieldType, Set<String> nextStateNames, Set<IFSMState> startStates, Set<IRfFieldElement> stateVariables,
			Set<String> stateNames) {

		IFSMModel model = null;

		final Map<IRfFieldElement, IRfFieldElement> fieldBindings = bindingsWrapper.getFieldBindings();

		for (Map.Entry<IRfNamedElement, LogicForm> entry : bindingsWrapper.getLogicForms().entrySet()) {
			final LogicForm normalizedForm = entry.getValue();
			final IRfNamedElement logicScope = entry.getKey();

			// The clone leaves the wrapper's stored form unchanged. The strict filter keeps
			// programs whose fan-in, after mapping bound ports to outer fields, touches any state
			// variable, implicit fan-ins included.
			final LogicForm logicForm = normalizedForm.apply(LFCloneTransformation.INSTANCE).apply(
					new LFFilterTransformation((rhs) -> referencesSetWithMapping(rhs, stateVariables, true, fieldBindings)));

			filterImplications(logicForm, stateVariables, startStates);

			model = buildTransitionModelInto(startStates, stateVariables, fieldType, logicForm, nextStateNames, stateNames, lang, logicScope,
					manager, model, fieldBindings);
		}

		return model;
	}

	/**
	 * Direct route for one field within scope. It collects candidate states, lets findNextStates
	 * move next-state variables out of the candidates, filters a copy of the form to programs
	 * touching the state variables, rewrites implication consequents, builds the transition model
	 * and finally adds enum values. Returns null when the form or project is missing, when no
	 * candidate is found, or when pruning empties the candidates.
	 */
	private static IFSMModel convertForm(final IRfFieldElement stateName, final IRfNamedElement scope, final LogicForm logicForm,
			IProgressMonitor monitor) {

		if (logicForm == null) {
			FSMDebugUtils.log(MessageFormat.format(NULL_NORMALIZED_FORM_MESSAGE, stateName));
			return null;
		}

		final LanguageKind lang = stateName.getLanguageKind();

		Set<String> nextStateNames = new LinkedHashSet<>();

		final IRfSingleLangProject prj = scope.getRfProject();

		if (prj == null) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, stateName));
			return null;
		}

		// Each call builds its own elaboration manager with no expression controls, no debug zones
		// and a fresh constants manager, so the parallel tasks of convertDesign never share one.
		ELManager manager = new ELManager(prj.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

		IRfNamedElement fieldType = stateName.getAssociatedType();

		if (fieldType instanceof IRfTypeAliasElement) {
			final IRfTypeAliasElement alias = (IRfTypeAliasElement) fieldType;
			IRfNamedElement translatedType = alias.getTranslatedType(stateName.getEnclosingScope());
			if (translatedType != null) {
				fieldType = translatedType;
			}
		}

		final Map<IFSMState, IFSMState> startStateMap = findStateMap(stateName, fieldType, scope, nextStateNames, lang, monitor, manager);

		if (startStateMap.isEmpty()) {
			FSMDebugUtils.log(MessageFormat.format(UNDETERMINED_STATE_VALUES_MESSAGE, stateName));
			return null;
		}

		Set<IFSMState> startStates = startStateMap.keySet();

		FSMDebugUtils.logValues(STARTING_STATE_VALUES_MESSAGE, startStates);

		// The state variable comes first. removeStates appends any next-state variable after it,
		// and buildTransitionModelInto treats the first as the transition source and the second,
		// if present, as the target.
		Set<IRfFieldElement> stateVariables = new LinkedHashSet<>(2);
		stateVariables.add(stateName);

		Set<String> stateNames = new LinkedHashSet<>();

		// findNextStates returns the candidates that proved to be variables; removeStates then
		// drops them from the map, which also shrinks the live startStates view.
		removeStates(startStateMap, stateVariables,
				findNextStates(logicForm, stateName, fieldType, scope, stateName.getEnclosingScope(), startStateMap, stateNames, monitor, manager));

		if (startStateMap.isEmpty()) {
			return null;
		}

		FSMDebugUtils.logValues(STATE_VARIABLES_MESSAGE, stateVariables);

		FSMDebugUtils.logValues(FINAL_STATE_VALUES_MESSAGE, startStates);

		// The filters run on a clone because logicForm is shared by all tasks in convertDesign;
		// the strict filter keeps programs referencing any state variable.
		final LogicForm newLogicForm = logicForm.apply(LFCloneTransformation.INSTANCE)
				.apply(new LFFilterTransformation((rhs) -> referencesSet(rhs, stateVariables, true)));

		filterImplications(newLogicForm, stateVariables, startStates);

		IFSMModel model = buildTransitionModel(startStates, stateVariables, fieldType, newLogicForm, nextStateNames, stateNames, lang, scope,
				manager);

		Collection<? extends IRfNamedElement> enumValues = enumValuesOf(stateName.getAssociatedType());

		if ((model != null) && (enumValues != null) && !enumValues.isEmpty()) {
			addEnumStates(model, enumValues, stateVariables, lang);
		}

		return model;
	}

	/**
	 * Rewrites atomic consequents of implications. When the antecedent pins a state variable to a
	 * start-state value, hids of that variable in the consequent's fan-in are replaced by the
	 * value's hid; with antecedent state == IDLE && go, a read of state in the consequent becomes
	 * IDLE. The callback always returns true and the result of apply is discarded; the rewrite
	 * works through replaceHid on the fan-ins handed to the callback.
	 */
	private static void filterImplications(LogicForm logicForm, final Set<IRfFieldElement> stateVariables, final Set<IFSMState> startStates) {

		if ((logicForm == null) || logicForm.isEmpty()) {
			return;
		}

		logicForm.apply(new LFFilterTransformation((rhs) -> {

			if (!(rhs instanceof LFProgram.LFImplication)) {
				return true;
			}

			final LFProgram.LFImplication formula = (LFProgram.LFImplication) rhs;

			Map<IRfNamedElement, IHid> rhsInfo = new LinkedHashMap<>(2);

			collectEqualityMappings(formula.antecedent, stateVariables, startStates, rhsInfo);

			final LFProgram consequence = formula.consequent;

			if (!(consequence instanceof LFProgram.LFAtomicProgram)) {
				return true;
			}

			final LFFanIn lhValue = ((LFProgram.LFAtomicProgram) consequence).fanIn;

			final List<IHid> hids = lhValue.getHids();

			if (hids == null) {
				return true;
			}

			// Iterates a copy because replaceHid changes the hid list being walked.
			for (IHid hid : new ArrayList<>(hids)) {
				final IHid mappedHid = rhsInfo.get(hid.getElement());

				if (mappedHid == null) {
					continue;
				}

				lhValue.replaceHid(hid, mappedHid);
			}

			return true;
		}));
	}

	/**
	 * Visits the conjuncts of condition and records a mapping for each equality or case-item
	 * comparison between exactly two concrete hids. The key is the state-variable side and the
	 * value is the other side, provided that side's name equals a start state's name. If the left
	 * hid is a state variable, the right one is never checked as one. Later conjuncts overwrite
	 * earlier mappings for the same variable, and the always-true callback makes filterConjuncts a
	 * plain traversal.
	 */
	private static void collectEqualityMappings(LFFormula condition, final Set<IRfFieldElement> stateVariables,
			final Set<IFSMState> startStates, Map<IRfNamedElement, IHid> rhsInfo) {

		LFUtils.filterConjuncts(condition, (conj) -> {

			if (!(conj instanceof LFFormula.LFAtomicFormula)) {
				return true;
			}

			final LFFormula.LFAtomicFormula atomicFormula = (LFFormula.LFAtomicFormula) conj;
			IHidObject hidObject = atomicFormula.getHidObject();

			if (!(hidObject instanceof HidOperator)) {
				return true;
			}

			// An if condition wraps the comparison, so its left-hand value is examined instead.
			if (((HidOperator) hidObject).isIfCondition()) {
				hidObject = ((HidOperator) hidObject).getLHValue();
			}

			if (!(hidObject instanceof HidOperator)) {
				return true;
			}

			final HidOperator operator = (HidOperator) hidObject;

			if (!operator.isEquality() && !operator.isCaseItemCondition()) {
				return true;
			}

			// Only comparisons that flatten to exactly two hids, with implicit hids excluded, are
			// considered.
			List<IHid> hids = new ArrayList<>(HidUtils.flattenToHids(hidObject, HidFlatteningOption.IMPLICITS_EXCLUDED));

			if (hids.size() != 2) {
				return true;
			}

			IHid hid1 = hids.get(0);
			IHid hid2 = hids.get(1);

			if (!(hid1 instanceof Hid) || !(hid2 instanceof Hid)) {
				return true;
			}

			IRfNamedElement element1 = hid1.getElement();

			if (element1 == null) {
				return true;
			}

			IRfNamedElement element2 = hid2.getElement();

			if (element2 == null) {
				return true;
			}

			if (stateVariables.contains(element1)) {

				for (IFSMState startState : startStates) {
					if (startState.getName().equals(element2.getName())) {
						rhsInfo.put(element1, hid2);
						break;
					}
				}

				return true;
			}

			if (stateVariables.contains(element2)) {

				for (IFSMState startState : startStates) {
					if (startState.getName().equals(element1.getName())) {
						rhsInfo.put(element2, hid1);
						break;
					}
				}

				return true;
			}

			return true;
		});
	}

	/**
	 * Uses the model's start state as a template for enum values. That state is taken out of the
	 * model's states and initial states. Each enum value that matches an existing state is removed
	 * from enumValues. A matched state with no outgoing transitions receives a copy of each
	 * transition of the start state, with the same input and target and itself as source. Every
	 * remaining value becomes a new state with the same copies. stateVariables must be non-empty.
	 */
	private static void addEnumStates(IFSMModel model, Collection<? extends IRfNamedElement> enumValues, Set<IRfFieldElement> stateVariables,
			LanguageKind lang) {

		final IFSMState initialState = model.getStartState();

		if (initialState == null) {
			return;
		}

		Iterator<IRfFieldElement> it = stateVariables.iterator();

		// Transition labels: the first state variable names the source side; the second, if any,
		// names the target, otherwise the first is reused.
		String sourceStateVarName = it.next().getName();
		String targetStateVarName = it.hasNext() ? it.next().getName() : sourceStateVarName;

		model.getStates().remove(initialState);
		model.getInitialStates().remove(initialState);

		List<IFSMState> toAddDestStates = new ArrayList<>(4);

		// On the first state that matches an enum value, the value is removed through the
		// iterator, which changes the collection passed in, and the loop moves on to the next
		// value.
		LOOP:
		for (Iterator<? extends IRfNamedElement> enumValIt = enumValues.iterator(); enumValIt.hasNext();) {
			IRfNamedElement enumValue = enumValIt.next();
			for (Iterator<? extends IFSMState> stateIt = model.getStates().iterator(); stateIt.hasNext();) {
				IFSMState state = stateIt.next();
				if (FSMUtils.stateMatchesElement(state, enumValue, lang)) {
					if (state.getTransitions().isEmpty()) {
						toAddDestStates.add(state);
					}
					enumValIt.remove();
					continue LOOP;
				}
			}
		}

		for (IFSMState destinationState : toAddDestStates) {
			for (IFSMTransition initialTransition : initialState.getTransitions()) {
				FSMTransition transition = FSMFactory.createTransition((FSMInput) initialTransition.getInput(), destinationState,
						initialTransition.getTarget(), sourceStateVarName, targetStateVarName);
				for (GoToInfo initialGoToInfo : ((IFSMViewSelectable) initialTransition).getGoToInfos()) {
					transition.addSourceInfo(initialGoToInfo);
				}
			}
		}

		// Only unmatched enum values remain here; each becomes a new state whose source info
		// points at the enum value.
		for (IRfNamedElement enumValue : enumValues) {

			FSMState state = FSMFactory.createStateFromElement(enumValue, lang);

			state.addSourceInfo(GoToInfo.sourceOf(enumValue));

			for (IFSMTransition initialTransition : initialState.getTransitions()) {
				FSMTransition transition = FSMFactory.createTransition((FSMInput) initialTransition.getInput(), state,
						initialTransition.getTarget(), sourceStateVarName, targetStateVarName);
				for (GoToInfo initialGoToInfo : ((IFSMViewSelectable) initialTransition).getGoToInfos()) {
					transition.addSourceInfo(initialGoToInfo);
				}
			}

			model.addState(state);
		}
	}

	/**
	 * Returns the enum values of the type after unwrapping alias and list types, or null when the
	 * unwrapped type is not an enum.
	 */
	private static Collection<? extends IRfNamedElement> enumValuesOf(IRfNamedElement fieldType) {

		fieldType = unwrapTypeAliases(fieldType);

		if (fieldType instanceof IRfEnumElement) {
			IRfEnumElement enumLike = (IRfEnumElement) fieldType;
			return enumLike.getEnumValues(false);
		}

		return null;
	}

	/**
	 * Repeatedly replaces a list type by its element type and an alias by its translation in the
	 * alias's own scope until neither applies. Names already unwrapped are remembered, so a cycle
	 * such as two aliases naming each other stops instead of looping. A null translation also ends
	 * the loop and is returned. One pass may do both steps, as for a list whose element type is an
	 * alias.
	 */
	private static IRfNamedElement unwrapTypeAliases(IRfNamedElement fieldType) {

		Set<String> loopGuard = new LinkedHashSet<>(4);

		while (true) {

			if (!(fieldType instanceof IRfListType) && !(fieldType instanceof IRfTypeAliasElement)) {
				break;
			}

			if (loopGuard.contains(fieldType.getName())) {
				break;
			}

			if (fieldType instanceof IRfListType) {
				loopGuard.add(fieldType.getName());
				fieldType = ((IRfListType) fieldType).getAssociatedType();
			}

			if (fieldType instanceof IRfTypeAliasElement) {
				loopGuard.add(fieldType.getName());
				fieldType = ((IRfTypeAliasElement) fieldType).getTranslatedType(fieldType.getEnclosingScope());
			}
		}

		return fieldType;
	}

	/**
	 * Next-state detection without port bindings, as used by the direct route.
	 */
	private static Set<IFSMState> findNextStates(final LogicForm logicForm, final IRfFieldElement stateName, final IRfNamedElement stateVariableType,
			final IRfNamedElement object, final IRfScopeElement parent, Map<IFSMState, IFSMState> startStateMap, Set<String> nextStateNames,
			IProgressMonitor monitor, ELManager manager) {
		return findNextStatesWithMapping(logicForm, stateName, stateVariableType, object, parent, startStateMap, nextStateNames, monitor, manager,
				Collections.emptyMap());
	}

	/**
	 * Finds start states that are really another variable, such as a field next turned into a
	 * candidate by state <= next. A candidate must be a non-parameter field in the state
	 * variable's scope or parent, share its type after alias translation (or both be list types),
	 * and appear in a non-implicit fan-in of a program that is not sequential. Its values are
	 * queued to replace entries in startStateMap, and it is returned for removal. An unsupported
	 * operation clears startStateMap and returns an empty set.
	 */
	private static Set<IFSMState> findNextStatesWithMapping(final LogicForm logicForm, final IRfFieldElement stateName,
			final IRfNamedElement stateVariableType, final IRfNamedElement object, final IRfScopeElement parent, Map<IFSMState, IFSMState> startStateMap,
			Set<String> nextStateNames, IProgressMonitor monitor, ELManager manager, Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		if ((startStateMap == null) || startStateMap.isEmpty() || (logicForm == null)) {
			return Collections.emptySet();
		}

		Set<IFSMState> removeExistingStates = new LinkedHashSet<>();

		Set<IFSMState> excludedStates = new LinkedHashSet<>();

		IRfScopeElement stateNameScope = stateName.getEnclosingScope();

		OUTER:
		for (IFSMState startState : startStateMap.keySet()) {

			if (!(startState.getNamedElement() instanceof IRfFieldElement)) {
				continue;
			}

			final IRfFieldElement startStateName = (IRfFieldElement) startState.getNamedElement();
			if (startStateName.isParameter() || startStateName.isLocalParameter()) {
				continue;
			}

			IRfScopeElement startStateNameScope = startStateName.getEnclosingScope();

			// A candidate outside the state variable's scope is kept only if it lies in parent;
			// with a null parent no scope is rejected.
			if (!stateNameScope.equals(startStateNameScope) && (parent != null) && !parent.equals(startStateNameScope)) {
				continue;
			}

			IRfNamedElement stateVarType = startStateName.getAssociatedType();

			if (stateVarType instanceof IRfTypeAliasElement) {
				final IRfTypeAliasElement alias = (IRfTypeAliasElement) stateVarType;
				IRfNamedElement translatedType = alias.getTranslatedType(startStateNameScope);
				if (translatedType != null) {
					stateVarType = translatedType;
				}
			}

			if (stateVarType == null) {
				continue;
			}

			if (!stateVarType.equals(stateVariableType) && !((stateVarType instanceof IRfListType) && (stateVariableType instanceof IRfListType))) {
				continue;
			}

			LogicForm copy = logicForm.apply(LFCloneTransformation.INSTANCE)
					.apply(new LFFilterTransformation((rhs) -> referencesSetWithMapping(rhs, Collections.singleton(startStateName), false,
							fieldBindings)));

			// No program references the candidate through a non-implicit fan-in, so it stays a
			// state value.
			if (copy.programs.isEmpty()) {
				continue;
			}

			Stream<LFProgram> stream = copy.programs.stream();

			Stream<LFFormula> filtered = stream.map(LFUtils::getImplicationFormula).filter(DesignUtils::isSequentialFormula);

			Optional<LFFormula> first = filtered.findAny();
			boolean hasSequence = first.isPresent();

			// A candidate appearing in sequential logic is left as a state value.
			if (hasSequence) {
				FSMDebugUtils.log("Candidate for next state '" + startStateName + "' has sequential logic");
				continue;
			}

			// One-element array so the predicate and collectStates can raise the flag and this
			// method can read it after the call.
			final boolean[] unsupportedOps = {false};

			final List<IRfFieldElement> stateVars = Arrays.asList(stateName, startStateName);

			// Flags an assignment operator as unsupported when it involves either variable, e.g.
			// next = state + 1, whose flattened hids include state.
			Predicate<HidOperator> filter = (ho) -> {
				for (IHid hid : HidUtils.flattenToHids(ho, HidFlatteningOption.FSM_ONLY_HIDS)) {
					if (stateVars.contains(hid.getElement())) {
						return true;
					}
				}
				return false;
			};

			Map<IFSMState, IFSMState> editedNextStatesMap = collectStates(Collections.singleton(startStateName), stateVarType, object,
					startStateName.getLanguageKind(), unsupportedOps, filter, nextStateNames, monitor, manager, fieldBindings);

			if (unsupportedOps[0]) {
				FSMDebugUtils.log("Unsupported operations (E.g. counters, bit select) for variables " + stateVars);
				startStateMap.clear();
				return Collections.emptySet();
			}

			// The candidate is marked for removal even when it yields no values of its own.
			removeExistingStates.add(startState);

			if (!editedNextStatesMap.isEmpty()) {

				for (IFSMState newState : editedNextStatesMap.keySet()) {
					// states of the original state variable are not replaced
					if (stateName != newState.getNamedElement()) {
						excludedStates.add(newState);
					}
				}
			}
			continue OUTER;
		}

		// Gives up pairing when at least half the candidates look like variables. With 4 start
		// states and 2 removals, 2*2 >= 4 returns an empty set and nothing changes; with 5 and 2,
		// 4 < 5 proceeds.
		if (2 * removeExistingStates.size() >= startStateMap.size()) {
			return Collections.emptySet();
		}

		Set<IFSMState> keySet = excludedStates;

		// Values of the removed variables join the map through replaceWithState, which keeps an
		// equal state already marked as any-state.
		for (IFSMState excludedState : keySet) {
			replaceWithState(startStateMap, excludedState);
		}

		return removeExistingStates;
	}

	/**
	 * Each state passed in must name a field, as the instanceof check in findNextStatesWithMapping
	 * ensures; its field is appended to stateVariables and the state leaves startStateMap.
	 */
	private static void removeStates(Map<IFSMState, IFSMState> startStateMap, Set<IRfFieldElement> stateVariables, Set<IFSMState> statesToRemove) {
		for (IFSMState stateToRemove : statesToRemove) {
			stateVariables.add((IRfFieldElement) stateToRemove.getNamedElement());
			startStateMap.remove(stateToRemove);
		}
	}

	/**
	 * Builds a fresh model without port bindings.
	 */
	private static IFSMModel buildTransitionModel(Set<IFSMState> startStates, Set<IRfFieldElement> stateVariables, IRfNamedElement fieldType,
			LogicForm logicForm, Set<String> nextStateNames, Set<String> stateNames, LanguageKind lang, IRfNamedElement scope, ELManager manager) {
		return buildTransitionModelInto(startStates, stateVariables, fieldType, logicForm, nextStateNames, stateNames, lang, scope, manager, null,
				Collections.emptyMap());
	}

	/**
	 * Requires non-empty startStates, stateVariables and logicForm; otherwise inProgressModel is
	 * returned unchanged. For each start state it selects the programs assigning that state to a
	 * state variable, finds the source states named in each program's condition, and adds one
	 * transition per source. Programs whose condition names no source state are handled as initial
	 * assignments. Afterwards initial states that lead to another initial state are demoted.
	 */
	private static IFSMModel buildTransitionModelInto(Set<IFSMState> startStates, Set<IRfFieldElement> stateVariables, IRfNamedElement fieldType,
			LogicForm logicForm, Set<String> nextStateNames, Set<String> stateNames, LanguageKind lang, IRfNamedElement scope, ELManager manager,
			IFSMModel inProgressModel, Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		if ((startStates != null) && !startStates.isEmpty() && (stateVariables != null) && !stateVariables.isEmpty() && !logicForm.isEmpty()) {

			Iterator<IRfFieldElement> it = stateVariables.iterator();

			IRfFieldElement sourceStateVar = it.next();
			IRfFieldElement targetStateVar = it.hasNext() ? it.next() : sourceStateVar;

			final String sourceStateName = !nextStateNames.isEmpty() ? nextStateNames.iterator().next() : sourceStateVar.getName();
			final String targetStateName = !stateNames.isEmpty() ? stateNames.iterator().next() : targetStateVar.getName();

			FSMModel model = inProgressModel != null ? (FSMModel) inProgressModel : FSMFactory.createModel(lang);
			model.setFirstField(sourceStateVar);

			if (sourceStateVar != targetStateVar) {
				model.setSecondField(targetStateVar);
			}

			for (IFSMState startState : startStates) {
				model.addState(startState);

				// Programs whose fan-in writes a state variable, after port mapping, with a hid
				// matching startState: the transitions into it.
				List<LFProgram> initialTransition = logicForm.programs.stream()
						.filter(x -> matchesTargetState(x, stateVariables, startState, lang, fieldBindings))
						.collect(Collectors.toList());

				if (initialTransition.isEmpty()) {
					FSMDebugUtils.log("Could not determine transitions to state " + startState.getName());
					continue;
				}

				for (LFProgram logic : initialTransition) {
					LFFormula condition = LFUtils.getImplicationFormula(logic);

					Set<IFSMState> sourceStates = new LinkedHashSet<>();

					// The callback always returns false and the list filterConjuncts returns is
					// unused; it only fills sourceStates. Atomic, non-sequential conjuncts are
					// split into operators and matched with logState false, so an inequality alone
					// names no source state.
					LFUtils.filterConjuncts(condition, (lhs) -> {

						if (!(lhs instanceof LFFormula.LFAtomicFormula)) {
							return false;
						}

						final LFFormula simpleCondition = lhs;

						if (DesignUtils.isSequentialAtomicFormula(simpleCondition)) {
							return false;
						}

						final IHidOperator hidOperator = LFUtils.getHidOperator((LFFormula.LFAtomicFormula) simpleCondition);
						Set<IHidOperator> ors = HidUtils.flattenToOperators(hidOperator);

						if ((ors == null) || ors.isEmpty()) {
							return false;
						}

						for (IHidOperator or : ors) {

							Collection<IFSMState> conditionOrCoverItems = findSourceStates(or, stateVariables, fieldType, null, null, null, false,
									null, lang, true, scope, manager, fieldBindings);

							if ((conditionOrCoverItems == null) || conditionOrCoverItems.isEmpty()) {
								continue;
							}

							// Found states are mapped back to the equal instance already in
							// startStates, so transitions connect the objects the model holds.
							for (IFSMState otherInternal : conditionOrCoverItems) {
								for (IFSMState internal : startStates) {
									if (FSMUtils.statesEqual(internal, otherInternal)) {
										sourceStates.add(internal);
										break;
									}
								}
							}
						}

						return false;
					});

					if (!sourceStates.isEmpty()) {

						String logResult = null;
						FSMDebugUtils.logIf((sourceStates.size() > 1), ("Multiple source states " + sourceStates + " for '" + startState + "'"));

						// The transition input keeps only the conjuncts that do not test a state
						// variable.
						LFFormula substitutedFormula = substituteFormula(condition, stateVariables, fieldBindings);

						if (substitutedFormula == null) {
							logResult = "Input from formula " + condition + " is null";
							FSMDebugUtils.log(logResult);
							continue;
						}

						for (IFSMState sourceState : sourceStates) {

							// A separate input object per source state, each built from the same
							// substituted formula.
							FSMInput input = FSMFactory.createInput(substitutedFormula);
							FSMTransition resultTransition = FSMFactory.createTransition(input, sourceState, startState, sourceStateName,
									targetStateName);

							if (resultTransition == null) {
								logResult = "Could not create trans from " + sourceState + " to " + startState + " for condition " + substitutedFormula;
								FSMDebugUtils.log(logResult);
								continue;
							}

							// The lock is sticky (FSMModel ORs it), so once a transition joins two
							// distinct states a later self-loop does not unlock the model.
							model.setLocked(sourceState != startState);

							// Attaches the GoTo info of the program's fan-ins to the new
							// transition.
							LFUtils.testFanIn(logic, fanIn -> {
								resultTransition.addSourceInfo(fanIn.getGoToInfo());
								return true;
							});
						}
					} else {

						// No source state was found in this program's condition: the state is
						// logged and skipped if the model reports containing it, otherwise it is
						// flagged initial and removed from the model.
						if (model.containsState(startState)) {
							FSMDebugUtils.log("Already added start state '" + startState + "'");
							continue;
						}

						startState.setInitial(true);

						model.removeState(startState);
					}
				}
			}

			// A pseudo start state is an initial state with a transition to a different initial
			// state. Both lose the initial flag: initial A with a transition to initial B demotes
			// A and B, and B is skipped when its own turn comes.
			Set<IFSMState> pseudoStartStates = new LinkedHashSet<>();

			Collection<? extends IFSMState> initialStates = model.getInitialStates();

			for (IFSMState startState : initialStates) {

				if (pseudoStartStates.contains(startState)) {
					continue;
				}

				for (IFSMTransition trans : startState.getTransitions()) {
					IFSMState destinationState = trans.getTarget();

					if (destinationState.isInitial() && (destinationState != startState)) {
						startState.setInitial(false);
						destinationState.setInitial(false);
						pseudoStartStates.add(startState);
						pseudoStartStates.add(destinationState);
					}
				}
			}

			FSMDebugUtils.logIf(!pseudoStartStates.isEmpty(), "Found pseudo start states " + pseudoStartStates);

			initialStates.removeAll(pseudoStartStates);

			return model;
		}

		return inProgressModel;
	}

	/**
	 * True when some fan-in of the program resolves, after mapping bound ports to their outer
	 * fields, to a state variable and carries a hid that FSMUtils matches with startState.
	 */
	private static boolean matchesTargetState(LFProgram logic, Set<IRfFieldElement> stateVariables, IFSMState startState, LanguageKind lang,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {
		return LFUtils.testFanIn(logic, fanIn -> {
			IRfNamedElement el = fanIn.resolveLastSegment();
			if (fieldBindings.containsKey(el)) {
				el = fieldBindings.get(el);
			}
			if (stateVariables.contains(el)) {
				for (IHid hid : fanIn.getHids()) {
					if (FSMUtils.stateMatchesHid(startState, hid, lang)) {
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * Returns the states an operator assigns to or compares a state variable with, or null.
	 * Accepted forms are simple or alias assignment, equality (also inequality when logState is
	 * set), select assignment, case-item guard and inside. When addInputForAssignment and
	 * unsupportedOps are given, a non-ternary operator assigned to the variable sets
	 * unsupportedOps to the predicate's verdict. conditionLabels, if non-null, receives the
	 * printed left-hand side, and skipGoToInfo suppresses source links.
	 */
	private static Collection<IFSMState> findSourceStates(
			final IHidOperator condition, final Set<IRfFieldElement> stateVariables, final IRfNamedElement fieldType,
			final Predicate<HidOperator> addInputForAssignment, final boolean[] unsupportedOps, Set<String> conditionLabels, final boolean logState,
			ParserPath parserPath, LanguageKind lang, boolean skipGoToInfo, final IRfNamedElement picsScope, final ELManager manager,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		final boolean hasAssignment = condition.hasOccurrence(SIMPLE_ASSIGN_OR_ALIAS_QUALIFIERS);
		final boolean hasSelectAssignment = condition.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS);
		final boolean compliesWithConditions = logState ? condition.isEqualityOrInequality() : condition.isEquality();
		final boolean conditionGuardExpr = condition.hasOccurrence(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER);
		final boolean isInSet = condition.isInside();

		if (!hasAssignment && !compliesWithConditions && !hasSelectAssignment && !conditionGuardExpr && !isInSet) {
			return null;
		}

		IHidOperator conditionEffective = condition;
		// A select assignment with a single operator value is analysed through that operator; a
		// single non-operator value ends the search.
		if (hasSelectAssignment) {
			final ListContainer<IHidObject> assignVals = conditionEffective.getRHValues();
			if (assignVals.size() == 1) {
				IHidObject unproxy = assignVals.get(0);
				if (unproxy.getHidKind() != IHidObject.HidKind.OPERATOR) {
					return null;
				}
				conditionEffective = (IHidOperator) unproxy;
			}
		}

		IHidObject lhValue = conditionEffective.getLHValue();

		if (HidUtils.isHidAccess(lhValue)) {

			// a select on a plain field stands for the field itself
			IHid proxiedHid = HidUtils.getHidFrom(lhValue);
			List<IHidObject> selects = ((HidAccess) lhValue).getSelects();
			if (selects != null && !selects.isEmpty() && proxiedHid != null && !proxiedHid.isMethodCall(false)) {
				lhValue = proxiedHid;
			}
		}

		if (HidUtils.isHid(lhValue)) {

			final IRfNamedElement stateName = HidUtils.getResolvedElement(lhValue);
			// A port bound to a state variable counts as that variable.
			final IRfNamedElement aliasName = fieldBindings.containsKey(stateName) ? fieldBindings.get(stateName) : null;

			if (!stateVariables.contains(stateName) && !stateVariables.contains(aliasName)) {
				return null;
			}

			final ListContainer<IHidObject> assignVals = conditionEffective.getRHValues();

			if ((assignVals == null) || (assignVals.size() != 1)) {
				return null;
			}

			if (conditionLabels != null) {
				conditionLabels.add(HidUtils.toNiceString(conditionEffective.getLHValue()));
			}

			IHidObject hidObject = assignVals.get(0);

			if (HidUtils.isOperator(hidObject)) {
				HidOperator unknownOperation = (HidOperator) hidObject;
				if (hasAssignment) {
					// A ternary yields the states of both branches, e.g. state <= go ? RUN : IDLE
					// gives RUN and IDLE.
					if (unknownOperation.isConditionalTernary()) {
						return objectToStates(unknownOperation, stateVariables, conditionEffective.getOccurrence(), parserPath, lang,
								skipGoToInfo, addInputForAssignment, unsupportedOps, fieldBindings);
					} else if ((addInputForAssignment != null) && (unsupportedOps != null)) {
						unsupportedOps[0] = addInputForAssignment.test(unknownOperation);
						return null;
					}
				}
				if ((conditionGuardExpr || isInSet)
						&& unknownOperation.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {

					// variadic right-hand side, e.g. the item list of an inside operator

					if (unknownOperation.hasRHValues()) {
						Set<IFSMState> otherwiseStates = new LinkedHashSet<>();
						HidOperatorOccurrence occurrence = unknownOperation.getOccurrence();
						ListContainer<IHidObject> unknownOperationVals = unknownOperation.getRHValues();
						// Items are visited from last to first, so the returned set lists them in
						// reverse source order; items that are not states are skipped.
						for (int i = unknownOperationVals.size() - 1; i >= 0; i--) {
							IHidObject obj = unknownOperationVals.get(i);
							final IFSMState item = objectToState(obj, stateVariables, occurrence, parserPath, lang, skipGoToInfo, fieldBindings);
							if (item != null) {
								otherwiseStates.add(item);
							}
						}
						if (!otherwiseStates.isEmpty()) {
							return otherwiseStates;
						}
					}
				}
			} else {
				final IFSMState item = objectToState(hidObject, stateVariables, conditionEffective.getOccurrence(), parserPath, lang,
						skipGoToInfo, fieldBindings);

				if (item != null) {
					return Collections.singleton(item);
				}
			}
		} else if (conditionGuardExpr && HidUtils.isHidImplicit(lhValue) && (manager != null)) {

			// one-hot case selector: match the selected bit against the parameter values

			ELParamValuesHidEvaluator evaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(picsScope, null, manager);
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, picsScope, null,
					false, manager);
			BitVectorContext context = BitVectorContext.forElement(picsScope, false);
			IELParamValue lhsValue = ELUtils.evaluateHidObject(lhValue, evaluator, context, guardian).value;

			lhsValue = XUtils.getSelectProxy(lhsValue);

			if (!(lhsValue instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}

			DVTNumber selector = ((ELParamValues.ParamValueNumber) lhsValue).getNumber();

			// A one-bit selector must equal ONE_BIT; wider vectors pass whatever their value.
			if (!(selector instanceof VlogBitVector)
					|| (!selector.equals(VlogBitVector.ONE_BIT) && (selector.width() == 1))) {
				return null;
			}

			ListContainer<IHidObject> assignVals = conditionEffective.getRHValues();

			if ((assignVals == null) || (assignVals.size() != 1)) {
				return null;
			}

			IHidObject hidObject = assignVals.get(0);

			// The case item must be a single bit select, such as x[i].
			if (!HidUtils.isHidAccess(hidObject) || !((HidAccess) hidObject).isSelect()) {
				return null;
			}

			List<IHidObject> selects = ((HidAccess) hidObject).getSelects();

			if ((selects == null) || (selects.size() != 1)) {
				return null;
			}

			if (!(picsScope instanceof IRfConstantsHolderElement)) {
				return null;
			}

			((IRfConstantsHolderElement) picsScope).elaborateConstants(manager);

			ELParamValues paramValues = manager.getParamValues(picsScope);

			if ((paramValues == null) || paramValues.isEmpty()) {
				return null;
			}

			ELParamValuesHidEvaluator newEvaluator = paramValues.createHidEvaluator(picsScope, null, manager);

			IELParamValue index = ELUtils.evaluateHidObject(selects.get(0), newEvaluator, context, guardian).value;

			index = XUtils.getSelectProxy(index);

			if (!(index instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}

			for (Map.Entry<String, IELParamValue> entry : paramValues.getValueMap().entrySet()) {

				IELParamValue evaluatedParamValue = entry.getValue();

				if (!(evaluatedParamValue instanceof ELParamValues.ParamValueNumber)) {
					continue;
				}

				DVTNumber testBitVector = ((ELParamValues.ParamValueNumber) evaluatedParamValue).getNumber();

				if (!(testBitVector instanceof VlogBitVector)) {
					continue;
				}

				// Builds a mask with the parameter's width and one bit set at the evaluated index:
				// for index 2 and a 4-bit parameter the mask is 4'b0100, so a parameter equal to 4
				// names the selected state.
				VlogBitVector maskVol = VlogBitVector.createWithValue(false, testBitVector.width() - 1, 0,
						VlogBitVector.powerOfTwo(index.getIntValue()));

				if (!maskVol.equalsValue((VlogBitVector) testBitVector)) {
					continue;
				}

				String paramValueName = entry.getKey();

				// The parameter is looked up as a member of picsScope; it becomes a state only if
				// it is a field whose type equals fieldType, and the first such parameter in the
				// value map is returned.
				IRfNamedElement entity = picsScope.semanticGetMember(paramValueName, null, null, picsScope, null, true, true, false);

				if (!(entity instanceof IRfFieldElement)) {
					continue;
				}

				IRfFieldElement entry2 = (IRfFieldElement) entity;

				IRfNamedElement type = entry2.getAssociatedType();

				if ((type == null) || !type.equals(fieldType)) {
					continue;
				}

				IFSMState startState = FSMFactory.createStateFromElement(entity, lang);

				if (startState != null) {
					return Collections.singleton(startState);
				}
			}
			return null;
		}

		return null;
	}

	/**
	 * Maps one value to a state. A select on a field that is not a method call maps to the field,
	 * an implicit value maps directly and is marked as an any-state when it is an others item, and
	 * a named hid maps directly. Other kinds yield null.
	 */
	private static IFSMState objectToState(final IHidObject object, final Set<IRfFieldElement> stateVariables, final HidOperatorOccurrence occurrence,
			final ParserPath parserPath, final LanguageKind lang, boolean skipGoToInfo, Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		switch (object.getHidKind()) {

		case ACCESS:

			List<IHidObject> selects = ((HidAccess) object).getSelects();
			if ((selects == null) || selects.isEmpty()) {
				break;
			}

			IHid parentHid = ((HidAccess) object).getParentHid();
			if (parentHid == null || parentHid.isMethodCall(false)) {
				break;
			}

			return hidToState(parentHid, stateVariables, occurrence, parserPath, lang, skipGoToInfo, false, fieldBindings);

		case IMPLICIT:

			final HidImplicit implicit = (HidImplicit) object;
			if (implicit.isOthers()) {
				return hidToState((IHid) object, stateVariables, occurrence, parserPath, lang, skipGoToInfo, true, fieldBindings);
			}
			return hidToState((IHid) object, stateVariables, occurrence, parserPath, lang, skipGoToInfo, false, fieldBindings);

		case HID:

			final IHid stateHid = (IHid) object;
			return hidToState(stateHid, stateVariables, occurrence, parserPath, lang, skipGoToInfo, false, fieldBindings);

		default:
			break;
		}

		return null;
	}

	/**
	 * Like objectToState, but a ternary is expanded recursively into the states of its value
	 * operands, right-hand value index 1 before index 0, so nested ternaries are flattened too. A
	 * non-ternary assignment operator sets unsupportedOps to the filter's verdict.
	 */
	private static Collection<IFSMState> objectToStates(final IHidObject object, final Set<IRfFieldElement> stateVariables,
			final HidOperatorOccurrence occurrence, final ParserPath parserPath, final LanguageKind lang, boolean skipGoToInfo,
			Predicate<HidOperator> filter, boolean[] unsupportedOps, Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		switch (object.getHidKind()) {
		case HID:
		case IMPLICIT:
		case ACCESS:
			final IFSMState result = objectToState(object, stateVariables, occurrence, parserPath, lang, skipGoToInfo, fieldBindings);
			if (result != null) {
				return Collections.singleton(result);
			}
			break;
		case OPERATOR:
			final HidOperator operator = (HidOperator) object;
			if (operator.isConditionalTernary()) {
				final ListContainer<IHidObject> hids = operator.getRHValues();
				Set<IFSMState> results = new LinkedHashSet<>();
				final Collection<IFSMState> firstStates = objectToStates(hids.get(1), stateVariables, occurrence, parserPath, lang, skipGoToInfo,
						filter, unsupportedOps, fieldBindings);
				if (firstStates != null) {
					results.addAll(firstStates);
				}
				final Collection<IFSMState> secondStates = objectToStates(hids.get(0), stateVariables, occurrence, parserPath, lang, skipGoToInfo,
						filter, unsupportedOps, fieldBindings);
				if (secondStates != null) {
					results.addAll(secondStates);
				}
				// An empty set, not null, is returned when neither operand yields a state.
				return results;
			} else if (operator.hasOccurrence(SIMPLE_ASSIGN_OR_ALIAS_QUALIFIERS) && (filter != null) && (unsupportedOps != null)) {
				unsupportedOps[0] = filter.test(operator);
				return null;
			}
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Returns null when the hid names a state variable itself, as in state <= state, since that is
	 * no new value. A port bound to an outer field is replaced by that field before the state is
	 * created.
	 */
	private static IFSMState hidToState(final IHid hid, final Set<IRfFieldElement> stateVariables, final HidOperatorOccurrence occurrence,
			final ParserPath parserPath, final LanguageKind lang, boolean skipGoToInfo, boolean others,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		IRfNamedElement associatedElement = hid.getElement();

		if (stateVariables.contains(associatedElement)) {
			return null;
		}

		if ((fieldBindings != null) && fieldBindings.containsKey(associatedElement)) {
			associatedElement = fieldBindings.get(associatedElement);
		}

		IFSMState state = FSMFactory.createStateFromHid(hid, associatedElement, lang);

		if (state == null) {
			FSMDebugUtils.log("Could not create state for " + hid);
			return null;
		}

		// others marks the state as an any-state, which replaceWithState later refuses to
		// overwrite.
		state.setAnyState(others);

		if (!skipGoToInfo) {
			attachGoToInfo(hid, state, occurrence, parserPath, lang);
		}

		return state;
	}

	/**
	 * Labels the state and attaches where its value comes from. An implicit hid with a reparse
	 * element is labelled with a backquote and the macro name and points at the macro's file and
	 * line, with -1 offsets. Any other implicit uses its printed form and the operator
	 * occurrence's position. A named hid uses its printed form and its element's source, falling
	 * back to the occurrence position when none exists.
	 */
	private static void attachGoToInfo(IHid hid, IFSMState state, final HidOperatorOccurrence occurrence, final ParserPath parserPath,
			final LanguageKind lang) {

		if (state == null) {
			return;
		}

		if (HidUtils.isHidImplicit(hid)) {
			IHidImplicit implicit = (IHidImplicit) hid;
			IReparseElement lastReparseElement = implicit.getLastReparseElement();
			if (lastReparseElement != null) {
				String reparseMacroName = lastReparseElement.getReparseMacroName();
				String label = "`" + reparseMacroName;
				state.setLabel(label);
				ParserPath reparseMacroFile = lastReparseElement.getReparseMacroFile();
				if (reparseMacroFile != null) {
					int reparseMacroLine = lastReparseElement.getReparseMacroLine();
					GoToInfo gotoInfo = GoToInfo.of(reparseMacroFile.path, -1, -1, reparseMacroLine, reparseMacroName, lang);
					state.addSourceInfo(gotoInfo);
				}
			} else {
				String toNiceString = HidUtils.toNiceString(implicit);
				state.setLabel(toNiceString);
				int start = occurrence.getOffset();
				int virtualOffset = occurrence.getVirtualOffset();
				int lineNo = occurrence.getLine();
				GoToInfo gotoInfo = GoToInfo.of(parserPath != null ? parserPath.path : null, start, virtualOffset, lineNo, toNiceString, lang);
				state.addSourceInfo(gotoInfo);
			}
		}

		if (HidUtils.isHid(hid)) {
			IRfNamedElement element = hid.getElement();
			String toNiceString = HidUtils.toNiceString(hid);
			state.setLabel(toNiceString);
			GoToInfo gotoInfo = GoToInfo.sourceOf(element);
			if (gotoInfo == null) {
				FSMDebugUtils.log("No \"GoTo\" info for " + hid);
				int start = occurrence.getOffset();
				int virtualOffset = occurrence.getVirtualOffset();
				int lineNo = occurrence.getLine();
				gotoInfo = GoToInfo.of(parserPath != null ? parserPath.path : null, start, virtualOffset, lineNo, toNiceString, lang);
			}
			state.addSourceInfo(gotoInfo);
		}
	}

	/**
	 * Start-state search without port bindings.
	 */
	@NotNull
	private static Map<IFSMState, IFSMState> findStateMap(IRfFieldElement field, IRfNamedElement fieldType, IRfNamedElement scope,
			Set<String> nextStateNames, LanguageKind lang, IProgressMonitor monitor, ELManager manager) {
		return findStateMapWithMapping(field, fieldType, scope, nextStateNames, lang, monitor, manager, Collections.emptyMap());
	}

	/**
	 * Collects the values a single field takes, with a fresh unsupported flag; the predicate flags
	 * an assignment operator involving the field, so arithmetic on the state variable makes the
	 * result empty.
	 */
	@NotNull
	private static Map<IFSMState, IFSMState> findStateMapWithMapping(IRfFieldElement field, IRfNamedElement fieldType, IRfNamedElement scope,
			Set<String> nextStateNames, LanguageKind lang, IProgressMonitor monitor, ELManager manager,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		final Set<IRfFieldElement> stateVariables = Collections.singleton(field);

		return collectStates(stateVariables, fieldType, scope, lang, new boolean[1], (operator) -> {
			for (IHid hid : HidUtils.flattenToHids(operator, HidFlatteningOption.FSM_ONLY_HIDS)) {
				if (stateVariables.contains(hid.getElement())) {
					return true;
				}
			}
			return false;
		}, nextStateNames, monitor, manager, fieldBindings);
	}

	/**
	 * Visits every hid operator in scope and gathers the states found by findSourceStates into a
	 * map where each state is both key and value, so equal states collapse through
	 * replaceWithState. Labels go to nextStateNames. visit returns false on cancellation or once
	 * unsupportedOps is set, and any raised flag makes the method return an empty map.
	 */
	@NotNull
	private static Map<IFSMState, IFSMState> collectStates(final Set<IRfFieldElement> stateVariables, final IRfNamedElement fieldType,
			final IRfNamedElement scope, final LanguageKind lang, final boolean[] unsupportedOps, final Predicate<HidOperator> filter,
			final Set<String> nextStateNames, final IProgressMonitor monitor, final ELManager manager,
			final Map<IRfFieldElement, IRfFieldElement> fieldBindings) {

		final Map<IFSMState, IFSMState> states = new LinkedHashMap<>();

		scope.visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {

				if (monitor.isCanceled()) {
					return false;
				}

				if (unsupportedOps[0]) {
					return false;
				}

				// case items on a concatenation are expanded before collecting states
				if (operator.hasQualifier(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER)
						&& (operator.getLHValue() instanceof IHidOperator)
						&& ((IHidOperator) operator.getLHValue()).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER)) {

					// A case item on a concatenation is split into per-part equalities; a null
					// expansion makes visit return false.
					List<IHidOperator> expanded = LFElementConverter.makeConcatenationEqualities(operator, new StateVariableCheck(stateVariables),
							scope);

					if (expanded == null) {
						return false;
					}

					for (IHidOperator item : expanded) {
						Collection<IFSMState> found = findSourceStates(item, stateVariables, fieldType, filter, unsupportedOps, nextStateNames, true,
								parserPath, lang, false, scope, manager, fieldBindings);

						// Inside an expansion an unsupported item only skips that item, but the
						// raised flag still empties the final result.
						if (unsupportedOps[0]) {
							FSMDebugUtils.log("Unsupported operations (E.g. counters, bit select) for variables " + stateVariables);
							continue;
						}

						if ((found != null) && !found.isEmpty()) {
							for (IFSMState state : found) {
								replaceWithState(states, state);
							}
						}
					}
					return true;
				}

				Collection<IFSMState> found = findSourceStates(operator, stateVariables, fieldType, filter, unsupportedOps, nextStateNames, true,
						parserPath, lang, false, scope, manager, fieldBindings);

				if (unsupportedOps[0]) {
					FSMDebugUtils.log("Unsupported operations (E.g. counters, bit select) for variables " + stateVariables);
					return false;
				}

				if ((found != null) && !found.isEmpty()) {
					for (IFSMState state : found) {
						replaceWithState(states, state);
					}
				}
				return true;
			}
		});

		return unsupportedOps[0] ? Collections.emptyMap() : states;
	}

	/**
	 * For each operator under an instance scope whose two sides resolve to fields, maps the left
	 * field to the right one. When the right field is a state variable, the instance's type is
	 * bound to the left field, and that instance's pairs are committed when the scope ends. The
	 * scope itself is always bound to the first state variable, so stateVariables must be
	 * non-empty.
	 */
	@NotNull
	private static FSMBindingsWrapper buildBindings(final Set<IRfFieldElement> stateVariables, IRfNamedElement scope,
			final IProgressMonitor monitor) {

		final FSMBindingsWrapper bindingsWrapper = new FSMBindingsWrapper();

		scope.visitHidObject(null, new HidOperatorVisitor(null, false) {

			private boolean found;

			private IRfInstanceElement instance;

			private Map<IRfFieldElement, IRfFieldElement> portBindings = new HashMap<>();

			@Override
			public void setScope(IRfNamedElement scopeElement) {
				// Only instance scopes update the current instance; other scopes leave it as it
				// was.
				if (!(scopeElement instanceof IRfInstanceElement)) {
					return;
				}
				instance = (IRfInstanceElement) scopeElement;
			}

			@Override
			public void endScope(IRfNamedElement scopeElement) {
				// Runs at the end of any scope: commits the pairs if a state variable was
				// connected, enables the wrapper, and resets the per-instance state.
				if (found) {
					bindingsWrapper.addFieldBindings(portBindings);
				}
				bindingsWrapper.setEnabled(true);
				found = false;
				instance = null;
				portBindings.clear();
			}

			@Override
			public boolean visit(HidOperator operator) {

				if (monitor.isCanceled()) {
					return false;
				}

				if (instance == null) {
					return true;
				}

				IHidObject rhValue = operator.getFirstRHValue();

				if (rhValue == null) {
					return true;
				}

				IRfNamedElement rhsElement = HidUtils.getResolvedElement(rhValue);

				if (!(rhsElement instanceof IRfFieldElement)) {
					return true;
				}

				IHidObject lhValue = operator.getLHValue();

				if (lhValue == null) {
					return true;
				}

				IRfNamedElement lhsElement = HidUtils.getResolvedElement(lhValue);

				if (!(lhsElement instanceof IRfFieldElement)) {
					return true;
				}

				// Every field pair of the instance is kept, not only the one carrying the state
				// variable, so its other connections are mapped too.
				portBindings.put((IRfFieldElement) lhsElement, (IRfFieldElement) rhsElement);

				if (!stateVariables.contains(rhsElement)) {
					return true;
				}

				bindingsWrapper.addBinding(instance.getAssociatedType(), (IRfFieldElement) lhsElement);
				found = true;
				return true;
			}
		});

		bindingsWrapper.addBinding(scope, stateVariables.iterator().next());

		return bindingsWrapper;
	}

	/**
	 * Collects action blocks depth-first: those of nested generate blocks first, then the design's
	 * own.
	 */
	public static void collectActionBlocks(IRfDesignElement design, Collection<IRfActionBlockElement> result) {

		if (design == null) {
			return;
		}

		Collection<? extends IRfBlockElement> generateBlocks = design.getLocalGenerateBlocks();

		if (generateBlocks != null) {
			for (IRfBlockElement block : generateBlocks) {
				collectActionBlocks(block, result);
			}
		}

		Collection<? extends IRfActionBlockElement> actionBlocks = design.getLocalActionBlocks();

		if ((actionBlocks == null) || actionBlocks.isEmpty()) {
			return;
		}

		result.addAll(actionBlocks);
	}

	private static boolean referencesSet(LFProgram logicRhs, final Set<IRfFieldElement> stateVariables, boolean strictCheck) {
		return referencesSetWithMapping(logicRhs, stateVariables, strictCheck, Collections.emptyMap());
	}

	/**
	 * Tests whether a program's fan-in, mapped through bound ports, refers to a state variable;
	 * with strictCheck false an implicit fan-in does not count.
	 */
	private static boolean referencesSetWithMapping(LFProgram logicRhs, final Set<IRfFieldElement> stateVariables, boolean strictCheck,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {
		return LFUtils.testFanIn(logicRhs, fanIn -> {
			IRfNamedElement elem = fanIn.resolveLastSegment();
			if (fieldBindings.containsKey(elem)) {
				elem = fieldBindings.get(elem);
			}
			if (stateVariables.contains(elem)) {
				boolean acceptImplicit = strictCheck || !fanIn.isImplicit();
				if (acceptImplicit) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * For example, condition state == IDLE && req yields req, and a conjunct reading a port bound
	 * to a state variable is dropped as well.
	 */
	@NotNull
	private static LFFormula substituteFormula(LFFormula condition, final Set<IRfFieldElement> stateVariables,
			Map<IRfFieldElement, IRfFieldElement> fieldBindings) {
		// drops constant and sequential conjuncts and those that reference a state variable
		List<LFFormula> purged = LFUtils.filterConjuncts(condition, (conj) -> {

			if (LFUtils.isConstantFormula(conj)) {
				return false;
			}

			Set<IHid> referencedHids = new HashSet<IHid>();
			conj.collectHids(referencedHids, HidFlatteningOption.NONE_EXCLUDED);

			for (IHid hid : referencedHids) {
				final IRfNamedElement element = hid.getElement();
				if (stateVariables.contains(element)) {
					return false;
				}
				if (fieldBindings.containsKey(element) && stateVariables.contains(fieldBindings.get(element))) {
					return false;
				}
			}

			return !DesignUtils.isSequentialAtomicFormula(conj);
		});
		// The kept conjuncts are joined again; when none is left the result is the empty formula,
		// an unconditional input.
		return LFUtils.conjoinAll(purged);
	}

	/**
	 * Matches hid objects that mention one of the given fields by identity: a plain hid of the
	 * field, an access whose parent hid is the field, or a concatenation or assignment pattern
	 * containing it. Other operators never match, and an empty collection matches nothing.
	 */
	static class StateVariableCheck implements Predicate<IHidObject> {

		Collection<IRfFieldElement> elements;

		public StateVariableCheck(Collection<IRfFieldElement> elements) {
			this.elements = elements;
		}

		@Override
		public boolean test(IHidObject operatorHidObject) {
			return matches(operatorHidObject);
		}

		public boolean matches(IHidObject operatorHidObject) {
			for (IRfNamedElement element : elements) {

				switch (operatorHidObject.getHidKind()) {
				case HID: {
					if (element == ((Hid) operatorHidObject).getElement()) {
						return true;
					}
					break;
				}

				case ACCESS: {
					Hid baseVal = ((HidAccess) operatorHidObject).getParentHid();
					if ((baseVal != null) && (element == baseVal.getElement())) {
						return true;
					}
					break;
				}

				case OPERATOR: {

					HidOperator expr = (HidOperator) operatorHidObject;

					if (!expr.isConcatOrAssignPatternOperator()) {
						break;
					}

					Set<IHid> items = HidUtils.flattenToHids(operatorHidObject, HidFlatteningOption.NONE_EXCLUDED);

					if (items == null) {
						break;
					}

					for (IHid item : items) {
						if (element == item.getElement()) {
							return true;
						}
					}
					break;
				}

				default:
					break;
				}
			}

			return false;
		}
	}

	/**
	 * Inserts state into a map that uses each state as its own key. If an equal entry exists and
	 * is an any-state, it is kept and false is returned. Otherwise the old entry is removed first,
	 * so the new object rather than the old key is stored and moves to the end of iteration order.
	 * A null state is ignored.
	 */
	private static boolean replaceWithState(final Map<IFSMState, IFSMState> currentStates, final IFSMState state) {
		if (state == null) {
			return false;
		}
		IFSMState existingState = currentStates.get(state);
		if ((existingState != null) && existingState.isAnyState()) {
			return false;
		}
		currentStates.remove(existingState);
		currentStates.put(state, state);
		return true;
	}

	/**
	 * Finds fields that are both assigned in blocks lacking the always_comb/always_latch
	 * qualifiers and compared in any action block of element's design, then converts each on a
	 * work-stealing pool. Returns null when the design, project, action blocks or candidates are
	 * missing, on cancellation, or when no locked model results. Otherwise each field maps to its
	 * model, tagged with an action block where the field was seen.
	 */
	public static Map<IRfFieldElement, IFSMModel> convertDesign(IRfNamedElement element, int maxParallel, long timeout,
			IProgressMonitor monitor) {

		// get design
		final IRfNamedElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(element, false));

		if (!(design instanceof IRfDesignElement)) {
			return null;
		}

		final IRfSingleLangProject project = design.getRfProject();

		if (project == null) {
			return null;
		}

		// get action blocks
		final List<IRfActionBlockElement> actionBlocks = new ArrayList<>();

		collectActionBlocks((IRfDesignElement) design, actionBlocks);

		if (actionBlocks.isEmpty()) {
			return null;
		}

		// Remembers, per field, the last action block in which it was recorded as assigned or
		// compared.
		final Map<IRfFieldElement, IRfActionBlockElement> actionBlockMap = new HashMap<>();

		final Set<IRfFieldElement> assignments = new LinkedHashSet<>();
		final Set<IRfFieldElement> conditions = new LinkedHashSet<>();

		ELManager manager = new ELManager(project.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

		final ELParamValuesHidEvaluator evaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(design, null, manager);
		final IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, design, null,
				false, manager);
		final BitVectorContext context = BitVectorContext.forElement(design, false);

		for (final IRfActionBlockElement actionBlock : actionBlocks) {

			// False for blocks that hasBlockQualifier reports for the combined ALWAYS_COMB and
			// ALWAYS_LATCH mask; assignments there are not recorded, though comparisons are.
			boolean fixedAssignState = !actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value()
					| IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value());

			actionBlock.visitHidObject(null, new HidOperatorVisitor(null, false) {

				@Override
				public boolean visit(HidOperator expr) {

					if (monitor.isCanceled()) {
						return false;
					}

					boolean simpleAssign = expr.hasOccurrence(SIMPLE_ASSIGN_OR_ALIAS_QUALIFIERS);
					boolean selectAssign = expr.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS);
					boolean complianceWithCondition = expr.isEqualityOrInequality();
					boolean conditionalGuardExpr = expr.hasOccurrence(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER);
					IHidOperator effective = expr;

					if (selectAssign) {
						ListContainer<IHidObject> assignVals = expr.getRHValues();
						if (assignVals.size() == 1) {
							IHidObject unproxy = assignVals.get(0);
							if (unproxy.getHidKind() != IHidObject.HidKind.OPERATOR) {
								return true;
							} else {
								effective = (HidOperator) unproxy;
							}
						}
					}

					boolean hasAssignment = simpleAssign | selectAssign;
					boolean validateStates = complianceWithCondition | conditionalGuardExpr;
					if (!hasAssignment && !validateStates) {
						return true;
					}

					IHidObject lValue = effective.getLHValue();

					if (HidUtils.isHidAccess(lValue)) {

						IHid proxiedHid = HidUtils.getHidFrom(lValue);
						List<IHidObject> selects = ((HidAccess) lValue).getSelects();
						if (selects != null && !selects.isEmpty() && proxiedHid != null && !proxiedHid.isMethodCall(false)) {
							lValue = proxiedHid;
						}
					}

					if (HidUtils.isHid(lValue)) {

						IRfNamedElement elem = HidUtils.getResolvedElement(lValue);

						if (!(elem instanceof IRfFieldElement)) {
							return true;
						}

						if (!fixedAssignState && hasAssignment) {
							return true;
						}

						if (hasAssignment) {
							assignments.add((IRfFieldElement) elem);
							actionBlockMap.put((IRfFieldElement) elem, actionBlock);
						}
						if (validateStates) {
							conditions.add((IRfFieldElement) elem);
							actionBlockMap.put((IRfFieldElement) elem, actionBlock);
						}
					} else if (conditionalGuardExpr && HidUtils.isHidImplicit(lValue) && (manager != null)) {

						// A one-hot case on a constant selector records the bit-selected field of
						// the case item as a compared field.
						IELParamValue lhsValue = ELUtils.evaluateHidObject(lValue, evaluator, context, guardian).value;

						lhsValue = XUtils.getSelectProxy(lhsValue);

						if (!(lhsValue instanceof ELParamValues.ParamValueNumber)) {
							return true;
						}

						DVTNumber selector = ((ELParamValues.ParamValueNumber) lhsValue).getNumber();

						if (!(selector instanceof VlogBitVector)
								|| (!selector.equals(VlogBitVector.ONE_BIT) && (selector.width() == 1))) {
							return true;
						}

						ListContainer<IHidObject> assignVals = effective.getRHValues();

						if ((assignVals == null) || (assignVals.size() != 1)) {
							return true;
						}

						IHidObject hidObject = assignVals.get(0);

						if (!HidUtils.isHidAccess(hidObject) || !((HidAccess) hidObject).isSelect()) {
							return true;
						}

						List<IHidObject> selects = ((HidAccess) hidObject).getSelects();

						if ((selects == null) || (selects.size() != 1)) {
							return true;
						}

						IRfNamedElement poss = HidUtils.getResolvedElement(((HidAccess) hidObject).getParentHid());

						if (!(poss instanceof IRfFieldElement)) {
							return true;
						}

						conditions.add((IRfFieldElement) poss);
						actionBlockMap.put((IRfFieldElement) poss, actionBlock);
					}
					return true;
				}
			});
		}

		if (monitor.isCanceled()) {
			return null;
		}

		if (assignments.isEmpty() || conditions.isEmpty()) {
			return null;
		}

		// Keeps only fields that are both assigned and compared, in assignment order.
		assignments.retainAll(conditions);

		final int size = assignments.size();
		// maxParallel must be positive, as newWorkStealingPool rejects other values.
		ExecutorService service = Executors.newWorkStealingPool(maxParallel);

		List<IRfFieldElement> list = new ArrayList<>(assignments);

		// One normalized form for all candidates is built once and read by every task.
		LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(design, new StateVariableCheck(list), LFConverterOptions.FSM_SET,
				HidFlatteningOption.NONE_EXCLUDED, monitor);

		final IFSMModel[] modelContainers = new IFSMModel[size];

		for (int i = 0; i < size; i++) {

			final int fixedIndex = i;

			service.submit(() -> {
				IFSMModel model = convertForm(list.get(fixedIndex), design, logicForm, monitor);
				// Each task writes only its own slot, holding either null or a locked model; an
				// unlocked model is discarded.
				modelContainers[fixedIndex] = (model == null) || model.isLocked() ? model : null;
			});
		}

		service.shutdown();

		try {
			// The boolean result is not checked; slots still null after the wait are skipped
			// below.
			service.awaitTermination(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Interruption cancels the monitor, which the visitors of running tasks check before
			// each operator.
			monitor.setCanceled(true);
		}

		Map<IRfFieldElement, IFSMModel> result = new LinkedHashMap<>(modelContainers.length);
		for (int i = 0; i < size; i++) {
			if (modelContainers[i] != null) {
				// The action block attached is the last one recorded for the field during the
				// scan.
				modelContainers[i].setActionBlock(actionBlockMap.get(list.get(i)));
				result.put(list.get(i), modelContainers[i]);
			}
		}

		return result.isEmpty() ? null : result;
	}
}
