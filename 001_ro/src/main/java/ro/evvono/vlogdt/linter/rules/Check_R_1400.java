/*
 * Reports module fields whose packed bits are not all assigned anywhere in the project. runCheck
 * first sizes one boolean array per field and elaboration hierarchy path, and stores them in
 * bitDriveMap. It then walks every hid operator with AssignmentVisitor. Whole-signal drives,
 * declaration initializers, port connections and selects it cannot evaluate remove a field from
 * bitDriveMap, so it is never reported. Constant bit and range selects instead set flags, either
 * on every array or only on arrays whose path ends with the select's parent access path, which is
 * also recorded in partiallyDrivenPaths. Unset flags left at the end become ranges in the reported
 * message.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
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
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/*
 * Version: 25.2.15
 */
@CheckVersion("25.2.15")
@CheckID("R.1400")
@CheckName("R.1400")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SYNTHESIS, RuleLabel.SELECT })
@CheckTitle("Undriven bits and part selects")
@CheckDescription(""
		+ "This rule checks that all bits of a signal are driven.\n\n"
		+ "Examples:\n\n"
		+ "logic [3:0] sig_a;\t// allowed\n"
		+ "logic [3:0] sig_b;\t// not allowed (first bit is not driven)\n\n"
		+ "sig_a[0] = 1'b0;\n"
		+ "sig_a[1:2] = 2'b10;\n"
		+ "sig_a[3] = 1'b1;\n\n"
		+ "sig_b[1:3] = 3'b101;\n\n"
		+ "Check supports pre-waiving."
		+ "")
public class Check_R_1400 extends OVMComplianceCheck {


	// Per field, one flag array per hierarchy path; flag i is set once index i is seen in a
	// constant select, and array indices are compared directly with evaluated select values.
	public Map<RfField, Map<ElementPath, boolean[]>> bitDriveMap = new HashMap<>();
	// Parent access paths under which a field was selected; a field present here is reported path
	// by path instead of from a single array.
	public Map<RfField, Set<ElementPath>> partiallyDrivenPaths = new HashMap<>();
	private ELManager elManager;
	private ELParamValuesHidEvaluator paramEvaluator;
	// Elaboration specializations keyed by module; only the values are iterated, and each supplies
	// hierarchy paths and a parameter evaluator.
	private Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> elabSpecs;
	// Instances whose port connections were already mapped, so each instance is processed at most
	// once per run.
	private Set<RfInstance> visitedInstances;
	// Passed to every DesignUtils port-mapping call and kept for the whole run.
	Map<IRfInstanceElement, Set<DummyPort>> instancePortMap;
	// IGNORE_IMPLICITS is the only flattening option passed to the port-connection mapping.
	private static final EnumSet<HidFlatteningOption> flatteningOptions =
			EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS);
	// {0} is the field and {1} the formatted ranges, for example "0-2, 5".
	private static final String undrivenBitsMessage =
			"Signal {0} has undriven bits: {1}!";
	// {1} holds one "\n    path: ranges" line per matching hierarchy path.
	private static final String hierarchyUndrivenMessage =
			"Signal {0} has undriven bits for the following hierarchy paths: {1}";

	public Check_R_1400(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Three phases in order: allocate flag arrays, mark or drop fields while visiting, then report
	// what is left; the visitor needs the arrays before it runs, and reporting needs the finished
	// marks.
	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}
		ELManager projectElManager = rfProject.getELManager();
		RfMixedLangProject mixedLangProjectParent = rfProject.getMixedLangProjectParent();

		// A private ELManager with no build phase and empty expression controls; the project
		// manager's memory, or null when there is none, is merged into it so that evaluations can
		// reuse already elaborated values.
		this.elManager = new ELManager(
				mixedLangProjectParent,
				IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false,
						EnumSet.noneOf(ElaborationExpressionControl.class),
						new HashSet<>(), false),
				mixedLangProjectParent.getNonElabConstantsManager(),
				EnumSet.noneOf(ElaborationDebugZone.class));
		IELMemory memory = projectElManager != null ? projectElManager.getMemory() : null;
		elManager.mergeMemory(memory);

		elabSpecs = rfProject.getMixedLangProjectParent().getLinterElabSpecs();

		RfField[] allFields = rfProject.getAllFields();
		visitedInstances = new HashSet<>();
		instancePortMap = new HashMap<>();
		for (RfField field : allFields) {
			// Only fields declared directly in a module are tracked.
			if (field.getEnclosingScope() instanceof RfModule) {
				RfModule module = (RfModule) field.getEnclosingScope();
				// isPathRelevant returns true for a null or waived path, so such fields are
				// skipped, as are fields without a declaration.
				if (field.getDeclaration() == null || isPathRelevant(field.getDeclaration().getParserPath())) {
					continue;
				}
				IRfNamedElement associatedType = field.getAssociatedType();
				// Only computed list types are tracked, and only their last dimension sets the
				// array width.
				if (associatedType instanceof RfComputedListType) {
					RfComputedListType computedType = (RfComputedListType) associatedType;
					RfComputedListType.Dimension lastDimension = computedType.getLastDimension();
					Map<ELSpecializationWrapper, ELSpecializationWrapper> fieldSpecs = elabSpecs.get(module);
					// A module with no recorded specializations gets no arrays, so its fields are
					// never reported.
					if (fieldSpecs == null) {
						continue;
					}

					for (ELSpecializationWrapper specWrapper : fieldSpecs.values()) {
						for (ElementPath hierarchyPath : specWrapper.hierarchyPaths) {
							// The size is evaluated with this specialization's evaluator, so it
							// can differ between specializations; null, when the bounds do not
							// evaluate, skips this path.
							Integer dimensionSize =
									computeDimensionSize(lastDimension, specWrapper, field, module);
							if (dimensionSize == null) {
								continue;
							}

							if (bitDriveMap.get(field) == null) {
								bitDriveMap.put(field, new HashMap<>());
							}
							// Arrays start all false, meaning every bit is undriven until a select
							// marks it.
							bitDriveMap.get(field).put(hierarchyPath, new boolean[dimensionSize]);
						}
					}
				}
			}
		}

		checkTimeout();
		rfProject.visitHidObject(null, new AssignmentVisitor(null));

		for (Map.Entry<RfField, Map<ElementPath, boolean[]>> entry : bitDriveMap.entrySet()) {
			RfField key = entry.getKey();
			Map<ElementPath, boolean[]> bitArrays = entry.getValue();
			// Per-path reporting: only arrays whose path ends with one of the recorded parent
			// paths are listed, and paths with no undriven bits are left out.
			if (this.partiallyDrivenPaths.containsKey(key)) {
				StringBuilder sb = new StringBuilder();
				Set<ElementPath> paths = this.partiallyDrivenPaths.get(key);

				for (Map.Entry<ElementPath, boolean[]> bitArray : bitArrays.entrySet()) {
					ElementPath elementPath = bitArray.getKey();
					if (!matchesAnyPath(elementPath, paths)) {
						continue;
					}

					String undrivenBits = formatUndrivenBits(bitArray.getValue());

					if (undrivenBits.isEmpty()) {
						continue;
					}

					sb.append("\n    " + elementPath + ": " + undrivenBits);
				}

				String undrivenBits = sb.toString();

				// When every listed path is fully driven no hit is raised, and the continue also
				// skips the single-array report below.
				if (undrivenBits.isEmpty()) {
					continue;
				}
				addHit(key, MessageFormat.format(hierarchyUndrivenMessage,
						key, undrivenBits));

				continue;
			}

			// Without recorded parent paths every mark went to every array, so the first array the
			// map's iterator returns stands for the field.
			Collection<boolean[]> bitArrayCollection = bitArrays.values();
			if (bitArrayCollection == null || bitArrayCollection.isEmpty()) {
				continue;
			}
			boolean[] bitArray = bitArrayCollection.iterator().next();
			String undrivenBits = formatUndrivenBits(bitArray);
			if (undrivenBits.isEmpty()) {
				continue;
			}
			addHit(key, MessageFormat.format(undrivenBitsMessage, key, undrivenBits));
		}
	}

	// Returns the width of the last dimension, or null when it cannot be found. A range dimension
	// gives its stored size. An expression dimension must be a range or part-select operator with
	// exactly one right value, and both of its bounds must evaluate to numbers with the
	// specialization's evaluator. For example, [7:0] gives |7-0|+1 = 8, and [0:7] also gives 8.
	// Any other dimension kind returns null.
	private Integer computeDimensionSize(RfComputedListType.Dimension lastDimension, ELSpecializationWrapper specWrapper, RfField field, RfModule module) {

		if (lastDimension instanceof RfComputedListType.RangeDimension) {
			return ((RfComputedListType.RangeDimension) lastDimension).getSize();
		}

		if (lastDimension instanceof RfComputedListType.ExpressionDimension) {

			IHidEvaluationGuardian evaluationGuardian =
					ELUtils.createHidEvaluationGuardian(
							ELConstants.EvalExceptionZone.RANGE, field, null, false,
							elManager);

			BitVectorContext bvContext = BitVectorContext.forElement(module, false);

			IHidObject expression = ((RfComputedListType.ExpressionDimension) lastDimension).expression;

			if (!(expression instanceof RfHidOperator)) {
				return null;
			}

			if (!((RfHidOperator) expression).isRangeOrPartSelect()) {
				return null;
			}
			RfHidOperator expressionHid = (RfHidOperator) expression;

			IHidObject lhs = expressionHid.getLHValue();
			ListContainer<IHidObject> rhValues = expressionHid.getRHValues();
			if (rhValues.size() != 1) {
				return null;
			}

			IHidObject rhs = rhValues.get(0);

			// The guardian is reset to the field before each bound is evaluated, as is also done
			// for the second bound below.
			evaluationGuardian.updateElement(field);

			IELParamValue lhValueExp = ELUtils.evaluateHidObject(
					lhs, specWrapper.getHidEvaluator(elManager), bvContext,
					evaluationGuardian).value;

			// stop if the bound does not evaluate to a number
			IELParamValue lhValue = XUtils.getSelectProxy(lhValueExp);
			if (ELUtils.isEmptyParamValue(lhValue) || !(lhValue instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}

			evaluationGuardian.updateElement(field);

			IELParamValue rhValueExp = ELUtils.evaluateHidObject(
					rhs, specWrapper.getHidEvaluator(elManager), bvContext,
					evaluationGuardian).value;

			// stop if the bound does not evaluate to a number
			IELParamValue rhValue = XUtils.getSelectProxy(rhValueExp);
			if (ELUtils.isEmptyParamValue(rhValue) || !(rhValue instanceof ELParamValues.ParamValueNumber)) {
				return null;
			}

			return Math.abs(lhValue.getIntValue() - rhValue.getIntValue()) + 1;
		}

		return null;
	}

	// Collapses runs of false flags into "a-b" and joins them with ", ". Example: [T,F,F,F,T,F]
	// gives "1" then the inner loop advances i to 3, giving "1-3", then "5", so "1-3, 5". Fully
	// driven or empty arrays give "", which callers treat as nothing to report.
	private String formatUndrivenBits(boolean[] bitArray) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitArray.length; i++) {
			if (!bitArray[i]) {
				int firstIndex = i;
				sb.append(i);
				// Advances i past the run so the outer loop resumes after it.
				while (i + 1 < bitArray.length && !bitArray[i + 1]) {
					i++;
				}
				if (i != firstIndex) {
					sb.append("-" + i);
				}
				sb.append(", ");
			}
		}
		// Drops the trailing ", " left after the last run.
		if (sb.length() > 0) {
			sb.replace(sb.length() - 2, sb.length(), "");
		}
		return sb.toString();
	}

	// Suffix match, so a parent access path matches any full hierarchy path that ends with it; an
	// empty set matches nothing.
	private boolean matchesAnyPath(ElementPath elementPath, Set<ElementPath> paths) {
		for (ElementPath path : paths) {
			if (elementPath.endsWith(path)) {
				return true;
			}
		}
		return false;
	}

	// Visits hid operators in the whole project and updates bitDriveMap and partiallyDrivenPaths;
	// parserPath and scope are inherited visitor fields describing the current operator's
	// location. Every branch of visit returns true.
	private final class AssignmentVisitor extends HidOperatorVisitor {

		public AssignmentVisitor(HidOperatorQualifier[] qualifiers) {
			super(qualifiers, false);
		}

		@Override
		public boolean visit(HidOperator o) {
			// Operators whose parser path is null or waived are ignored.
			if (isPathRelevant(parserPath)) {
				return true;
			}

			if (o.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
					|| o.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)
					|| o.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)
					|| o.hasOccurrence(HidOperatorQualifier.IS_ALIAS)) {

				checkTimeout();

				IHidObject left = o.getLHValue();
				// For an alias every leaf of the operator tree, not just the left side, is treated
				// as a driven target, except RfHidImplicit leaves, which are skipped.
				if (o.hasOccurrence(HidOperatorQualifier.IS_ALIAS)) {
					if (!(o instanceof RfHidOperator)) {
						return true;
					}
					for (IHidObject leaf : collectLeafValues((RfHidOperator) o)) {
						if (!(leaf instanceof RfHidImplicit)) {
							handleHidObject(leaf);
						}
					}
					return true;
				}
				// A declaration initializer is looked up by name among the current scope's local
				// fields, and a match counts as driving every bit, so the field is dropped.
				if (o.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
					if (!(left instanceof RfHidImplicit)) {
						return true;
					}
					String fieldName = ((RfHidImplicit) left).getName();
					if (fieldName == null) {
						return true;
					}
					if (!(scope instanceof RfNamedElement)) {
						return true;
					}
					RfField field = ((RfNamedElement) scope).getLocalMember(RfField.class, fieldName, false);
					if (field == null) {
						return true;
					}
					bitDriveMap.remove(field);
					return true;
				}

				// Port connections are mapped once per instance. Each port that is a field, and
				// each connected signal that resolves to a field, counts as fully driven.
				// Afterwards control still falls through to handleHidObject for the left side.
				if (o.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
					if (!(scope instanceof RfInstance)) {
						return true;
					}
					RfInstance instance = (RfInstance) scope;
					if (visitedInstances.contains(scope)) {
						return true;
					}
					Map<IRfPortElement, Set<TCConnSignal>> portConnections = DesignUtils.mapInstancePortConnections(DesignUtils.DesignRequest.of(scope), instancePortMap, flatteningOptions);
					// Marked visited even when the mapping is empty, so an instance with no
					// connections is not mapped again.
					visitedInstances.add((RfInstance) scope);
					if (portConnections == null || portConnections.isEmpty()) {
						return true;
					}
					for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry : portConnections.entrySet()) {
						IRfPortElement port = entry.getKey();
						if (port instanceof RfField) {
							bitDriveMap.remove((RfField) port);
						}
						Set<TCConnSignal> connections = entry.getValue();
						for (TCConnSignal connection : connections) {
							IHid hid = connection.getHid();
							if (hid instanceof RfHid) {
								IRfNamedElement element = ((RfHid) hid).getElement();
								if (!(element instanceof RfField)) {
									continue;
								}
								bitDriveMap.remove(element);
								continue;
							}

							// A connection without an RfHid is resolved by name in the module
							// enclosing the instance; names that resolve to no field there are
							// skipped.
							String signalName = connection.getName();
							RfNamedElement enclosingScope = instance.getEnclosingScope();
							if (!(enclosingScope instanceof RfModule)) {
								continue;
							}
							RfModule enclosingModule = (RfModule) enclosingScope;
							RfField fieldWithName =
									enclosingModule.getFieldWithPrefix(signalName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
							if (fieldWithName == null) {
								continue;
							}
							bitDriveMap.remove(fieldWithName);
						}
					}
				}

				return handleHidObject(left);
			}
			return true;
		}

		/**
		 * Classifies a driven target. A plain reference drives the whole field. An access with
		 * exactly one select is marked through applyRangeSelect or applyImplicitSelect. An access
		 * with any other number of selects, or whose single select is a reference, is not
		 * evaluated and drops the field. Other select kinds leave the field unchanged.
		 */
		private boolean handleHidObject(IHidObject hidObject) {
			if (hidObject instanceof RfHid) {
				IRfNamedElement element = ((RfHid) hidObject).getElement();
				if (!(element instanceof RfField)) {
					return true;
				}
				bitDriveMap.remove(element);
				return true;
			}
			if (hidObject instanceof RfHidAccess) {
				RfHidAccess access = (RfHidAccess) hidObject;
				Hid parentHid = access.getParentHid();
				if (parentHid == null) {
					return true;
				}
				IRfNamedElement element = parentHid.getElement();
				if (!(element instanceof RfField)) {
					return true;
				}
				RfField field = (RfField) element;
				List<IHidObject> selects = access.getSelects();
				if (selects.size() != 1) {
					bitDriveMap.remove(field);
					return true;
				}
				HidAccess parentAccess = parentHid.getParentAccess();
				ElementPath parentAccessPath = null;
				// The parent access is printed and split on dots, so "a.b" becomes a two-element
				// path used for suffix matching against hierarchy paths.
				if (parentAccess != null) {
					parentAccessPath =
							ElementPath.create(Arrays.asList(
									HidUtils.toString(parentAccess, true, true).split("\\.")));
				}
				IHidObject firstSelect = selects.get(0);
				if (firstSelect instanceof RfHid) {
					bitDriveMap.remove(field);
					return true;
				}
				if (firstSelect instanceof RfHidOperator) {
					applyRangeSelect(field, (RfHidOperator) firstSelect, parentAccessPath);
					return true;
				}
				if (firstSelect instanceof RfHidImplicit) {
					applyImplicitSelect(field, (RfHidImplicit) firstSelect, parentAccessPath);
					return true;
				}
			}
			return true;
		}

		/**
		 * Marks the bits of a range or part select. A field already dropped, or never tracked, is
		 * ignored. A select operator that is not a range drops the field, as do bounds that are
		 * not RfHidImplicit. A right side without exactly one value, or bounds that do not
		 * evaluate to numbers, returns with nothing marked and the field kept. Bounds are
		 * evaluated with an evaluator built from EMPTY_CASE_SENSITIVE for the field's enclosing
		 * scope, not with a specialization's evaluator.
		 */
		private void applyRangeSelect(RfField field, RfHidOperator rangeHid, ElementPath parentAccessPath) {
			Map<ElementPath, boolean[]> bitMap = bitDriveMap.get(field);
			if (bitMap == null) {
				return;
			}
			if (!rangeHid.isRangeOrPartSelect()) {
				bitDriveMap.remove(field);
				return;
			}
			ListContainer<IHidObject> rhValues = rangeHid.getRHValues();
			if (rhValues == null || rhValues.size() != 1) {
				return;
			}

			IHidObject lhs = rangeHid.getLHValue();
			if (!(lhs instanceof RfHidImplicit)) {
				bitDriveMap.remove(field);
				return;
			}
			IHidObject rhs = rhValues.get(0);
			if (!(rhs instanceof RfHidImplicit)) {
				bitDriveMap.remove(field);
				return;
			}

			ELParamValuesHidEvaluator paramEvalHidEvaluator =
					ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(
							field.getEnclosingScope(), null, elManager);

			IHidEvaluationGuardian evaluationGuardian =
					ELUtils.createHidEvaluationGuardian(
							ELConstants.EvalExceptionZone.RANGE, field, null, false, elManager);
			BitVectorContext bvContext = BitVectorContext.forElement(field.getEnclosingScope(), false);

			evaluationGuardian.updateElement(field);

			IELParamValue lhValueExp = ELUtils.evaluateHidObject(
					lhs, paramEvalHidEvaluator, bvContext, evaluationGuardian).value;

			// stop if the bound does not evaluate to a number
			IELParamValue lhValue = XUtils.getSelectProxy(lhValueExp);
			if (ELUtils.isEmptyParamValue(lhValue) || !(lhValue instanceof ELParamValues.ParamValueNumber)) {
				return;
			}

			evaluationGuardian.updateElement(field);

			IELParamValue rhValueExp = ELUtils.evaluateHidObject(
					rhs, paramEvalHidEvaluator, bvContext, evaluationGuardian).value;

			// stop if the bound does not evaluate to a number
			IELParamValue rhValue = XUtils.getSelectProxy(rhValueExp);
			if (ELUtils.isEmptyParamValue(rhValue) || !(rhValue instanceof ELParamValues.ParamValueNumber)) {
				return;
			}

			// Bounds are ordered so [5:2] and [2:5] both mark bits 2 to 5. In an indexed select the
			// right value is a width, so [2+:4] marks bits 2 to 5 and [5-:4] marks bits 2 to 5.
			// Marks are clipped to the array, so out-of-range indices are ignored rather than thrown.
			int lhBound = lhValue.getIntValue();
			int rhBound = rhValue.getIntValue();
			if (rangeHid.isPlusIndexPartSelect()) {
				rhBound = lhBound + rhBound - 1;
			} else if (rangeHid.isMinusIndexPartSelect()) {
				rhBound = lhBound - rhBound + 1;
			}
			int start = Math.min(lhBound, rhBound);
			int end = Math.max(lhBound, rhBound);

			for (Map.Entry<ElementPath, boolean[]> bitArray : bitMap.entrySet()) {
				ElementPath element = bitArray.getKey();
				boolean[] bits = bitArray.getValue();
				if (parentAccessPath == null || element.endsWith(parentAccessPath)) {
					// Example: [0:7] on a 4-bit array gives start 0 and end 7, which is clipped to
					// indices 0 through 3; a negative start begins at 0.
					for (int i = Math.max(start, 0); i <= end && i < bits.length; i++) {
						bits[i] = true;
					}
				}
			}

			// Only selects reached through a parent access switch the field to per-path reporting.
			if (parentAccessPath == null) {
				return;
			}

			if (partiallyDrivenPaths.get(field) == null) {
				partiallyDrivenPaths.put(field, new HashSet<>());
			}
			partiallyDrivenPaths.get(field).add(parentAccessPath);
		}

		/**
		 * Marks one constant bit index, under the same rules as applyRangeSelect. For example,
		 * sig[3] on a 4-bit array sets bits[3], while an index of 4 or below 0 marks nothing but
		 * still records the parent path.
		 */
		private void applyImplicitSelect(RfField field, RfHidImplicit implicit, ElementPath parentAccessPath) {
			Map<ElementPath, boolean[]> bitMap = bitDriveMap.get(field);
			if (bitMap == null) {
				return;
			}

			ELParamValuesHidEvaluator paramEvalHidEvaluator =
					ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(
							field.getEnclosingScope(), null, elManager);

			IHidEvaluationGuardian evaluationGuardian =
					ELUtils.createHidEvaluationGuardian(
							ELConstants.EvalExceptionZone.RANGE, field, null, false,
							elManager);
			BitVectorContext bvContext = BitVectorContext.forElement(field.getEnclosingScope(), false);

			evaluationGuardian.updateElement(field);

			IELParamValue indexValueExp = ELUtils.evaluateHidObject(
					implicit, paramEvalHidEvaluator, bvContext, evaluationGuardian).value;

			IELParamValue indexValue = XUtils.getSelectProxy(indexValueExp);
			if (ELUtils.isEmptyParamValue(indexValue) || !(indexValue instanceof ELParamValues.ParamValueNumber)) {
				return;
			}

			int bitIndex = indexValue.getIntValue();
			for (Map.Entry<ElementPath, boolean[]> bitArray : bitMap.entrySet()) {
				ElementPath element = bitArray.getKey();
				boolean[] bits = bitArray.getValue();
				if ((parentAccessPath == null || element.endsWith(parentAccessPath)) &&
						bitIndex >= 0 && bitIndex < bits.length) {
					bits[bitIndex] = true;
				}
			}

			if (parentAccessPath == null) {
				return;
			}

			if (partiallyDrivenPaths.get(field) == null) {
				partiallyDrivenPaths.put(field, new HashSet<>());
			}
			partiallyDrivenPaths.get(field).add(parentAccessPath);

		}

		/**
		 * Stores the path into the inherited field that visit checks against waivers.
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}
	}

	// Flattens an operator tree depth-first, left value before right values. For example, op(a,
	// op(b, c)) gives [a, b, c]; a null right-value list contributes nothing.
	private Collection<IHidObject> collectLeafValues(RfHidOperator rfHidOperator) {
		Collection<IHidObject> leafValues = new ArrayList<>();
		IHidObject lhValue = rfHidOperator.getLHValue();
		if (lhValue instanceof RfHidOperator) {
			leafValues.addAll(collectLeafValues((RfHidOperator) lhValue));
		} else {
			leafValues.add(lhValue);
		}
		ListContainer<IHidObject> values = rfHidOperator.getRHValues();
		if (values == null) {
			return leafValues;
		}
		for (IHidObject object : values) {
			if (object instanceof RfHidOperator) {
				leafValues.addAll(collectLeafValues((RfHidOperator) object));
			} else {
				leafValues.add(object);
			}
		}
		return leafValues;
	}

	// Returns true when the path is null or waived for this check; callers skip the element or
	// operator in that case.
	public boolean isPathRelevant(ParserPath declaration) {
		if (declaration == null) {
			return true;
		}
		if (project.getProjectWaivers().isPathWaived(declaration, this)) {
			return true;
		}
		return false;
	}

	// Clears both result maps so a later run starts empty; the other run state is reassigned at
	// the start of runCheck.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		this.partiallyDrivenPaths.clear();
		this.bitDriveMap.clear();
	}

}
