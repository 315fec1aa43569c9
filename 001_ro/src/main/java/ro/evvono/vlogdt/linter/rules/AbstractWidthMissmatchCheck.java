/*
 * Shared base for lint checks that compare bit widths in elaborated Verilog code. It holds the
 * elaboration state, decides whether a declaration's width is set by parameters, and evaluates
 * expressions and dimensions to numbers. runCheck must run first, because it builds the private
 * elaboration manager and loads the elaboration memory and specialization map that collectSpecInfo
 * and the evaluation helpers read. evaluateBounds yields either one evaluated integer or flattened
 * left/right bound pairs, which formatRanges renders as text and spanLength and bitWidth turn into
 * sizes.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class AbstractWidthMissmatchCheck extends OVMComplianceCheck {
    @CheckParameter(
        name = "ignoreIntTypeVariables",
        required = CheckParameterRequired.OPTIONAL,
        description = "When true, comparisons with int type variables are not flagged.",
        defaultValue = "false", type = CheckParameterType.BOOLEAN)
    protected boolean ignoreIntTypeVariables;

    /**
     * Specialization wrappers per element, taken from the mixed-language project in runCheck; null
     * until runCheck has run.
     */
    protected Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> linterElabSpecs;
    /**
     * Elaboration memory of the project, used by collectSpecInfo to map a hierarchy path to its
     * elaborated instance.
     */
    protected IELMemory elMemory;
    /**
     * Built anew by each runCheck call; it backs the evaluation guardians and the evaluators
     * obtained from specialization wrappers.
     */
    protected ELManager elaborationManager;

    protected AbstractWidthMissmatchCheck(OVMProject newProject, OVMComplianceCategory category) {
        super(newProject, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        ELManager elaborationManager2 = rfProject.getELManager();
        RfMixedLangProject mixedLangProjectParent = rfProject.getMixedLangProjectParent();
        // A separate manager with standard memory, no build phase, an expression configuration
        // with every control off and no extra entries, and no debug zones, so its settings are
        // fixed here rather than taken from the project's manager.
        elaborationManager = new ELManager(mixedLangProjectParent, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
            ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), new HashSet<>(), false),
            mixedLangProjectParent.getNonElabConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

        // When the project has no manager, null is passed to mergeMemory; otherwise that manager's
        // memory is merged into the new one.
        IELMemory memory = elaborationManager2 != null ? elaborationManager2.getMemory() : null;

        elaborationManager.mergeMemory(memory);
        elMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());

        linterElabSpecs = mixedLangProjectParent.getLinterElabSpecs();
    }

    /**
     * Returns no extra text by default; it is protected so subclasses can supply their own.
     */
    protected String onElement() {
        return null;
    }

    public abstract boolean isAllowedOperator(RfHidOperator operator);

    /**
     * Peels list and alias layers, each through the variant that drops last-level parameters,
     * until neither remains, so an alias of a list of an alias resolves to the innermost base
     * type; null input or a result that is not an RfNamedElement gives null.
     */
    protected RfNamedElement resolveNamedType(RfAssociatedType assocType) {
        if (assocType == null) {
            return null;
        }

        IRfNamedElement associatedType = assocType.getAssociatedTypeNoLastLevelParams();
        // Both ifs run in each pass, so a list wrapping an alias is undone in one pass; the loop
        // ends only when the type is neither kind.
        while (associatedType instanceof RfListType || associatedType instanceof RfTypeAlias) {
            if (associatedType instanceof RfListType) {
                associatedType = ((RfListType) associatedType).getAssociatedTypeNoLastLevelParams();
            }
            if (associatedType instanceof RfTypeAlias) {
                associatedType = ((RfTypeAlias) associatedType).getAssociatedTypeNoLastLevelParams();
            }
        }

        return associatedType instanceof RfNamedElement ? (RfNamedElement) associatedType : null;
    }

    /**
     * Unlike resolveNamedType, this follows only aliases, through their translated type, and
     * leaves list types as they are.
     */
    protected RfNamedElement resolveAliasedElement(RfAssociatedType assocType) {
        if (assocType == null) {
            return null;
        }

        IRfNamedElement element = assocType.getAssociatedType();
        while (element instanceof RfTypeAlias) {
            element = ((RfTypeAlias) element).getTranslatedType();
        }

        return element instanceof RfNamedElement ? (RfNamedElement) element : null;
    }

    /**
     * Climbs the parent hids and returns the parent of the first hid whose parent refers to an
     * RfInstance, so a hierarchical reference stops at the instance level; with no such parent it
     * returns the root hid, and it returns null only for a null argument.
     */
    protected Hid getTopHid(RfHid newhid) {
        for (Hid hid = newhid; hid != null; hid = hid.getParentHid()) {
            if (hid.getParentHid() != null && hid.getParentHid().getElement() instanceof RfInstance) {
                return hid.getParentHid();
            }
            if (hid.getParentHid() == null) {
                return hid;
            }
        }

        return null;
    }

    /**
     * Picks an evaluator for hid inside element from that element's specialization wrappers, and
     * falls back to ogHidEvaluator when there are no wrappers or none match.
     */
    protected SpecInfo collectSpecInfo(Hid hid, IRfNamedElement element, Map<ELSpecializationWrapper, ELSpecializationWrapper> elSpecWrappers,
        IHidEvaluator ogHidEvaluator, ArrayBlockingQueue<ElementPath> specTracker) {
        SpecInfo info = new SpecInfo();

        if (elSpecWrappers == null || elSpecWrappers.isEmpty()) {
            info.setEvaluator(ogHidEvaluator);
            return info;
        }

        for (ELSpecializationWrapper elSpecWrapper : elSpecWrappers.values()) {
            if (elSpecWrapper.hierarchyPaths == null)
                continue;
            // Only paths whose elaborated head instance is element itself are considered.
            for (ElementPath ePath : elSpecWrapper.hierarchyPaths) {
                ELInstance headInstance = elMemory.getInstance(ePath);
                if (headInstance == null || !headInstance.getElement().equals(element)) {
                    continue;
                }
                boolean skip = false;

                // A path is taken only when some tracked path is a prefix of it and its text
                // contains the hid as rendered by HidUtils; all other paths are passed over.
                for (ElementPath specPath : specTracker) {
                    if (specPath.isPrefixOf(ePath) &&
                        ePath.toString().contains(HidUtils.toStringBuilder(hid, true, true, true, true, true, false).toString())) {
                        skip = true;
                    }
                }

                if (!skip) {
                    continue;
                }

                // Each taken path overwrites the evaluator, so the last match wins, while
                // appendPath joins every taken path.
                info.setEvaluator(elSpecWrapper.getHidEvaluator(elaborationManager));
                info.appendPath(ePath.toString());
            }
        }

        // This fallback keeps the evaluator non-null whenever ogHidEvaluator is non-null.
        if (info.getEvaluator() == null) {
            info.setEvaluator(ogHidEvaluator);
        }
        return info;
    }

    /**
     * Three cases count at once: an int parameter in the port list, any int parameter when the
     * ignoreIntTypeVariables argument (not the field of the same name) is true, and a
     * type-parameter type. Otherwise the packed dimensions of the declaration are inspected.
     */
    public boolean isParamWidthRange(IRfNamedElement hidElement, IRfNamedElement hidElementType, boolean ignoreIntTypeVariables) {

        if (hidElement instanceof RfField) {
            // int ... x;
            // P(int y = 4) int a = x; // this
            if (hidElementType != null && "int".equals(hidElementType.getName())
                && ((RfField) hidElement).isAnyParameter() && ((RfField) hidElement).isInParameterPortList()) {
                return true;
            }

            if (ignoreIntTypeVariables) {
                if (hidElementType != null && "int".equals(hidElementType.getName())
                    && ((RfField) hidElement).isAnyParameter()) {
                    return true;
                }
            }
        }

        // Type parameter field
        // some module #(type T = int)
        // T b; or P b;
        if (hidElementType instanceof RfField && ((RfField) hidElementType).isTypeParameter()) {
            return true;
        }

        // hidElement must be an RfAssociatedType here, since it is cast without a check.
        LintUtils.FullTypeData typeData = LintUtils.fullTypeData((RfAssociatedType) hidElement);

        if (typeData == null) {
            return false;
        }

        DataType dataType = typeData.getType();
        if (dataType == null) {
            return false;
        }

        // Without packed dimensions there is no range that could depend on a parameter.
        List packedRanges = dataType.getPackedDimension();
        if (packedRanges == null || packedRanges.isEmpty()) {
            return false;
        }

        boolean hasParameter = false;
        // Ranges are scanned in order. The first one that is not an operator with exactly one
        // right-hand operand ends the scan with false, and the first one with a side that depends
        // on a parameter returns true.
        for (int i = 0; i < packedRanges.size(); i++) {
            IndexType st = (IndexType) packedRanges.get(i);
            if (!(st.getRangeObject() instanceof RfHidOperator)) {
                return false;
            }
            RfHidOperator expression = (RfHidOperator) st.getRangeObject();

            ListContainer rightHs = expression.getRHValues();

            if (rightHs == null || rightHs.size() != 1) {
                return false;
            }

            hasParameter |= dependsOnParam(expression.getLHValue()) ||
                dependsOnParam((IHidObject) rightHs.get(0));

            if (hasParameter) {
                return hasParameter;
            }
        }
        return false;
    }

    /**
     * Works recursively. A hid to a field in the parameter port list or of parameter kind gives
     * true, an operator is checked on both of its sides, and an access is checked on each select.
     * Anything else, including an operator without exactly one right-hand operand, gives false.
     */
    protected boolean dependsOnParam(IHidObject obj) {

        if (obj instanceof RfHid && ((RfHid) obj).getElement() instanceof RfField &&
            (((RfField) ((RfHid) obj).getElement()).isInParameterPortList() || ELUtils.hasParameterFieldKind(((RfHid) obj).getElement()))) {
            return true;
        } else if (obj instanceof RfHidOperator) {
            RfHidOperator operator = (RfHidOperator) obj;
            ListContainer rightHs = operator.getRHValues();

            if (rightHs == null || rightHs.size() != 1) {
                return false;
            }

            return dependsOnParam(operator.getLHValue()) ||
                dependsOnParam((IHidObject) rightHs.get(0));
        }

        else if (obj instanceof RfHidAccess) {
            boolean hasParameter = false;
            List range = HidUtils.getSelects(obj);

            if (range == null || range.isEmpty()) {
                return false;
            }

            for (IHidObject st : (List<IHidObject>) range) {
                hasParameter |= dependsOnParam(st);
                if (hasParameter) {
                    return hasParameter;
                }
            }
        }

        return false;
    }

    /**
     * Returns one of three results: a one-element array holding an evaluated integer, flattened
     * left/right bound pairs, or null when nothing could be evaluated. Callers must tell these
     * apart by length and null.
     */
    protected int[] evaluateBounds(IHidObject whole, IRfNamedElement selectedPortion, IRfNamedElement selectedPortionType,
        ELParamValuesHidEvaluator hidEvaluator, ELSpecializationWrapper wrapper, IRfNamedElement declaration) {

        // By operator precedence this reads as (selectedPortion is an int-typed parameter field)
        // or (whole is a plain-number implicit); a null integer result falls through to the
        // dimension evaluation below.
        if (selectedPortion instanceof RfField && selectedPortionType != null
            && "int".equals(selectedPortionType.getName()) &&
            ((RfField) selectedPortion).isAnyParameter() || (whole instanceof RfHidImplicit && LintUtils.isPlainNumber((RfHidImplicit) whole))) {
            // When this branch is entered through an integer implicit, selectedPortion may not be
            // an RfField. It is then passed as null, as callers do for implicit operands.
            Integer val = evaluateIntParam(whole, selectedPortion instanceof RfField ? (RfField) selectedPortion : null, hidEvaluator, declaration);
            if (val != null) {
                return new int[] {val};
            }
        }

        // param type P = bit[13:0];
        // param logic a = bit[13:0];
        // bit a = bit[13:0];
        // bit a[13:0];
        return evaluateDimensionBounds(whole, selectedPortion, hidEvaluator, wrapper, declaration);
    }

    /**
     * Given a number, compute how many bits are needed to represent it. For 0, returns 1.
     *
     * @param value the value to compute the bit width for
     * @return the bit width
     */
    protected int bitWidth(int value) {
        if (value == 0) {
            return 1;
        }
        // For example, 5 has 29 leading zeros, giving 3; a negative value has none, giving 32.
        return 32 - Integer.numberOfLeadingZeros(value);
    }

    /**
     * Counts the elements of a range in either direction: bounds 7 and 0, or 0 and 7, both give 8.
     */
    protected int spanLength(int a, int b) {
        return Math.abs(a - b) + 1;
    }

    /**
     * Evaluates whole under a range guardian with no hierarchy path and returns its integer value,
     * or null when the result is empty or not a number.
     */
    private Integer evaluateIntParam(IHidObject whole, RfField selectedPortion, ELParamValuesHidEvaluator hidEvaluator, IRfNamedElement declaration) {
        IHidEvaluationGuardian guard = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, selectedPortion, null, false, elaborationManager);
        IHid hid = HidUtils.getHidFrom(whole);
        // A hierarchical reference (a hid with a parent) sizes bit vectors by the declaration;
        // otherwise it sizes them by the selected element itself.
        BitVectorContext bitVectorContext = BitVectorContext.forElement(hid != null && hid.getParentHid() != null ? declaration : selectedPortion, false);
        IELParamValue retVal = XUtils.getSelectProxy(ELUtils.evaluateHidObject(whole, hidEvaluator, bitVectorContext, guard));
        if (!ELUtils.isEmptyParamValue(retVal) && retVal instanceof ELParamValues.ParamValueNumber) {
            return retVal.getIntValue();
        }
        return null;
    }

    /**
     * Evaluates the size-bearing type of whole and flattens it into bound pairs; returns null when
     * the evaluation is empty.
     */
    protected int[] evaluateDimensionBounds(IHidObject whole, IRfNamedElement selectedPortion, ELParamValuesHidEvaluator hidEvaluator,
        ELSpecializationWrapper wrapper, IRfNamedElement declaration) {

        ElementPath path = null;
        // The head of the wrapper's hierarchy paths gives the guardians their elaboration context;
        // with no wrapper or no paths it stays null.
        if (wrapper != null) {
            path = wrapper.hierarchyPaths != null ? wrapper.hierarchyPaths.peek() : null;
        }

        // The two guardians differ only in the boolean flag: guard2 guards the size evaluation and
        // guard1 guards the element-type unfolding in flattenBounds.
        IHidEvaluationGuardian guard1 = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, selectedPortion, path, false, elaborationManager);
        IHidEvaluationGuardian guard2 = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, selectedPortion, path, true, elaborationManager);
        IHid hid = HidUtils.getHidFrom(whole);
        // Values come from the declaration for hierarchical references or functions, and from the
        // selected element otherwise; the new evaluator keeps the given evaluator's last value
        // container, hierarchy path and manager.
        IRfNamedElement valueContainer = hid != null && (hid.getParentHid() != null || selectedPortion instanceof RfFunction) ? declaration : selectedPortion;
        ELParamValuesHidEvaluator newHidEvaluator = new ELParamValuesHidEvaluator(valueContainer,
            hidEvaluator.getLastValueContainer(), hidEvaluator.getHierarchyPath(), hidEvaluator.getManager());
        IELParamValue rawElementType = XUtils.getSelectProxy(ELUtils.evaluateHidObjectForSize(whole, newHidEvaluator, selectedPortion, guard2));

        if (ELUtils.isEmptyParamValue(rawElementType)) {
            return null;
        }

        return flattenBounds(rawElementType, newHidEvaluator, guard1);
    }

    /**
     * Walks nested unpacked arrays from the outermost level, adding each level's left and right
     * bound, then the final bit vector's bounds; any other number kind gives null. For an unpacked
     * array with bounds 3 and 0 whose elements are vectors with bounds 7 and 0, the result is {3,
     * 0, 7, 0}.
     */
    private int[] flattenBounds(IELParamValue rawElementType, IHidEvaluator hidEvaluator,
        IHidEvaluationGuardian guard1) {

        DVTNumber dvtObj = rawElementType.getNumber();

        List<Integer> bounds = new ArrayList<>();

        while (!(dvtObj instanceof VlogBitVector)) {
            if (dvtObj instanceof DVTUnpackedArray) {
                bounds.add(((DVTUnpackedArray) dvtObj).getLeft());
                bounds.add(((DVTUnpackedArray) dvtObj).getRight());
                dvtObj = ((DVTUnpackedArray) dvtObj).getElementType(hidEvaluator, guard1);
            } else {
                return null;
            }
        }

        bounds.add(((VlogBitVector) dvtObj).getLeft());
        bounds.add(((VlogBitVector) dvtObj).getRight());

        return bounds.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Renders each pair with the smaller bound first, so {3, 0, 7, 0} becomes "[0:3][0:7]". bounds
     * must be non-null and of even length, because bounds[i + 1] is read for each pair.
     */
    protected String formatRanges(int[] bounds) {
        StringBuilder bd = new StringBuilder();

        for (int i = 0; i < bounds.length; i += 2) {
            bd.append("[");
            if (bounds[i] < bounds[i + 1]) {
                bd.append(bounds[i]);
            } else {
                bd.append(bounds[i + 1]);
            }
            bd.append(":");

            if (bounds[i] < bounds[i + 1]) {
                bd.append(bounds[i + 1]);
            } else {
                bd.append(bounds[i]);
            }
            bd.append("]");
        }

        return bd.toString();
    }

    /**
     * Result of collectSpecInfo: the evaluator to use and the comma-separated hierarchy paths it
     * came from, which stays null when no path matched.
     */
    static class SpecInfo {
        protected IHidEvaluator evaluator;
        protected String path;

        public void setEvaluator(IHidEvaluator evaluator) {
            this.evaluator = evaluator;
        }

        /**
         * Joins with a comma and a space: appending "a" and then "b" yields "a, b".
         */
        public void appendPath(String path) {
            if (this.path == null) {
                this.path = path;
                return;
            }

            this.path = this.path + ", " + path;
        }

        public IHidEvaluator getEvaluator() {
            return this.evaluator;
        }

        public String getPath() {
            return this.path;
        }
    }

    /**
     * True when the project's waivers cover the given path for this check.
     */
    public boolean isExcludedPath(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
