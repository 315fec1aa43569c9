/*
 * Models a VHDL block or generate construct and expands it during elaboration. The blockQualifiers
 * bit mask decides which generate kind it is. elaborateBlockParameters uses that kind to choose a
 * path: a loop generate is unrolled into one DummyInstance per loop-parameter value,
 * if/elsif/else/case-item branches go to ELUtils.evaluateGenerateBlock, and a plain block yields
 * the single default instance. Transient elaboration state (the semantic enable level and the
 * elaboration flag bits) sits beside the parsed data, and cleanElaborationInfo and deepClean reset
 * it. getCustomName builds and caches a unique name carrying an "@g:" suffix, which getSimpleName
 * strips off again.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

/**
 * A named block
 */
public class RfBlock extends RfRulesContainer implements IRfBlockElement {

    private static final long serialVersionUID = 5L;

    /**
     * Bit mask tested against IRfActionBlockElement.BlockQualifier values (FOR, IF, ELSIF, ELSE,
     * CASE_ITEM); every isXxxGenerate query reads it, and zero means a plain block.
     */
    protected long blockQualifiers;

    /**
     * Held trimmed by setExpression; it feeds the diagram name, the cached custom name and the
     * "others" case detection.
     */
    private String expression;

    /**
     * These three values are folded into getCustomName, so branches of one generate construct that
     * share a label still get distinct names.
     */
    private boolean isOptionalBranch;
    private int generateConstructIndex;
    /**
     * Lazily built by getCustomName; init, deepClean and removeDef set it back to null so that it
     * is rebuilt.
     */
    private String customName;

    private String alternativeLabel;

    /**
     * Only ever raised by setSemanticEnable and reset to zero by cleanElaborationInfo; as a
     * transient field it restarts at zero after deserialization.
     */
    private transient byte semanticEnableLevel;

    /**
     * Bit set of elaboration steps already done on this block; bit 2 marks that the imported
     * packages' constants have been elaborated.
     */
    private transient byte elaborationFlags;

    public RfBlock(String name, DataType type, IRfAssociatedType.AssocTypeKind assocKind, long blockQualifiers, String alternativeLabel,
            boolean isOptionalBranch, int generateConstructIndex) {
        // customName is not assigned here, so it starts as null and is built on first use.
        super(name, type, assocKind);
        this.blockQualifiers = blockQualifiers;
        this.alternativeLabel = alternativeLabel;
        this.isOptionalBranch = isOptionalBranch;
        this.generateConstructIndex = generateConstructIndex;
    }

    /**
     * Re-initializes a reused instance and drops the cached custom name so it is rebuilt from the
     * new values; expression and the transient elaboration state keep their current values.
     */
    public void init(String name, DataType type, IRfAssociatedType.AssocTypeKind assocKind, long blockQualifiers, String alternativeLabel,
            boolean isOptionalBranch, int generateConstructIndex) {
        super.init(name, type, assocKind);
        this.blockQualifiers = blockQualifiers;
        this.alternativeLabel = alternativeLabel;
        this.isOptionalBranch = isOptionalBranch;
        this.generateConstructIndex = generateConstructIndex;
        this.customName = null;
    }

    public void setExpression(String expression) {
        // Trimming matters because isCaseOthersGenerate matches on the text's end and
        // getCustomName embeds the text; null is stored unchanged.
        this.expression = expression != null ? expression.trim() : expression;
    }

    public IHidOperator getForLoopRangeExpression() {
        // Only loop generates have a range expression; other blocks return null without walking
        // their hid objects.
        if (!isLoopGenerate()) {
            return null;
        }
        // A one-element array lets the anonymous visitor hand its result back, because it cannot
        // assign a local variable of the enclosing method.
        final IHidOperator[] retValue = new IHidOperator[1];

        visitHidObject(null, new IHidVisitor() {
            // Returning false stops the walk at the first for-loop operator; other operators
            // return true so the search goes on. If none matches, the method returns null.
            public boolean visitForLoopOperator(RfHidOperator operator) {
                if (!operator.isForLoopExpression()) {
                    return true;
                }
                retValue[0] = operator;
                return false;
            }

            @Override
            public Class<RfHidOperator> getType() {
                return RfHidOperator.class;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                return visitForLoopOperator((RfHidOperator) hidObject);
            }
        });
        return retValue[0];
    }

    @Override
    public String getSignature() {
        return (isGenerate() ? "generate " : "block ") + getName();
    }
    
    public boolean isGenerate() {
        // True when any one generate bit is set; for example, a block qualified only as CASE_ITEM
        // is a generate and shows "generate" in its signature and the condition icon.
        return isConditionalGenerate() || isLoopGenerate() || isCaseItemGenerate();
    }

    @Override
    public void setSemanticEnable(byte enableLevel) {
        // Keeps the highest level requested so far: setting 2 and then 1 leaves 2. Only
        // cleanElaborationInfo lowers it.
        if (enableLevel > semanticEnableLevel) {
            semanticEnableLevel = enableLevel;
        }
    }

    @Override
    public void cleanElaborationInfo() {
        semanticEnableLevel = 0;
        elaborationFlags = 0;
    }

    public boolean getSemanticEnable() {
        return semanticEnableLevel > 0;
    }

    @Override
    public byte getSemanticEnableRaw() {
        return semanticEnableLevel;
    }

    @Override
    public void setElaborationFlag(byte flag) {
        elaborationFlags |= flag;
    }

    @Override
    public boolean hasElaborationFlag(byte flag) {
        // Every bit of flag must be present: with flags 0b010, asking for 0b011 returns false,
        // while asking for 0b010 returns true.
        return (elaborationFlags & flag) == flag;
    }

    /**
     * Lists all direct child blocks first, then appends each child's own descendants recursively;
     * if A holds B and C and B holds D, the result is B, C, D.
     */
    public Collection<RfBlock> getAllLocalBlocks() {
        NullProtectedList<RfBlock> allLocals = new NullProtectedList<>();
        Collection<RfBlock> blocks = getLocalMembers(RfBlock.class);
        if (blocks == null || blocks.isEmpty()) {
            return allLocals;
        }

        allLocals.addAll(blocks);

        for (RfBlock localBlock : blocks) {
            allLocals.addAll(localBlock.getAllLocalBlocks());
        }

        return allLocals;
    }

    /**
     * Collects this block's processes plus the processes of every nested block at any depth, using
     * getAllLocalBlocks for the nesting.
     */
    public Collection<RfProcess> getAllLocalProcesses() {
        NullProtectedList<RfProcess> allLocals = new NullProtectedList<>();
        allLocals.addAll(getLocalMembers(RfProcess.class));

        Collection<RfBlock> blocks = getAllLocalBlocks();
        if (blocks == null || blocks.isEmpty()) {
            return allLocals;
        }

        for (RfBlock localBlock : blocks) {
            allLocals.addAll(localBlock.getLocalMembers(RfProcess.class));
        }

        return allLocals;
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vhdldt.templates.contextType.member";
    }
    @Override
    public Image getImage() {
        // Every generate kind shares the condition icon; only plain blocks use the block icon.
        if (isGenerate())
            return DVTImages.imageCache.get(DVTImages.OUTLINE_CONDITION);
        else
            return DVTImages.imageCache.get(DVTImages.OUTLINE_BLOCK);
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public String getNameForDiagram() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getNameForDiagram());
        if (!isGenerate()) {
            return sb.toString();
        }
        String expr = getExpression();
        if (expr != null) {
            sb.append(" [").append(expr).append("]");
        }
        return sb.toString().toLowerCase();
    }

    @Override
    public boolean isLoopGenerate() {
        return (blockQualifiers & IRfActionBlockElement.BlockQualifier.FOR.value()) != 0;
    }

    public boolean isConditionalGenerate() {
        // Any one of the IF, ELSIF or ELSE bits makes this true; isIfGenerate, isElsIfGenerate and
        // isElseGenerate below test the bits one at a time.
        return (blockQualifiers & (IRfActionBlockElement.BlockQualifier.IF.value() | IRfActionBlockElement.BlockQualifier.ELSIF.value()
                | IRfActionBlockElement.BlockQualifier.ELSE.value())) != 0;
    }

    public boolean isCaseItemGenerate() {
        return (blockQualifiers & (IRfActionBlockElement.BlockQualifier.CASE_ITEM.value())) != 0;
    }

    public boolean isIfGenerate() {
        return (blockQualifiers & IRfActionBlockElement.BlockQualifier.IF.value()) != 0;
    }

    @Override
    public boolean isElseGenerate() {
        return (blockQualifiers & IRfActionBlockElement.BlockQualifier.ELSE.value()) != 0;
    }

    public boolean isElsIfGenerate() {
        return (blockQualifiers & IRfActionBlockElement.BlockQualifier.ELSIF.value()) != 0;
    }

    @Override
    public boolean isCaseOthersGenerate() {
        // Detection works on the expression text, not on the qualifiers: "when OTHERS" gives true
        // after lowercasing, while a bare "others" gives false because the match needs a leading
        // space.
        String expr = getExpression();
        if (expr == null) {
            return false;
        }
        return expr.toLowerCase().endsWith(" others");
    }

    @Override
    public boolean hasInstances() {
        Collection<RfInstance> instances = getLocalMembers(RfInstance.class);
        if (instances != null && !instances.isEmpty()) {
            return true;
        }
        Collection<RfBlock> blocks = getLocalMembers(RfBlock.class);
        if (blocks == null || blocks.isEmpty()) {
            return false;
        }
        for (RfBlock blk : blocks) {
            if (blk.hasInstances()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // MessageFormat pattern in which the doubled single quotes print literal quotes around the
        // name {0}; {1} is formatted as a plain number and {2} names where the earlier declaration
        // was found.
        return "DUPLICATE_NAMED_BLOCK: Duplicate named block ''{0}'', already declared\n    at line {1,number,#######} in {2}";
    }

    @Override
    public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
        // The only action blocks a VHDL block exposes are its directly contained processes.
        return getLocalMembers(RfProcess.class);
    }

    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int mandatoryInstanceTypeFlags) {
        return getInstancesWithPrefix(prefix, mandatoryInstanceTypeFlags, true);
    }

    @Override
    public IRfBlockElement getBlockWithPrefix(String prefix, int mandatoryBlockTypeFlags) {
        return getBlockWithPrefix(prefix, mandatoryBlockTypeFlags, true);
    }

    @Override
    public IRfNamedElement.ElementKind getKind() {
        return IRfNamedElement.ElementKind.VHDL_BLOCK;
    }

    @Override
    public IRfPortElement getPortWithPrefix(String prefix, int mandatoryPortTypeFlags) {
        return null;
    }

    @Override
    public IRfNamedElement getParameterWithPrefix(String prefix, int mandatoryParamTypeFlags) {
        return null;
    }

    public boolean isOptionalBranch() {
        return isOptionalBranch;
    }

    @Override
    public int getGenerateConstructIndex() {
        return generateConstructIndex;
    }

    public String getAlternativeLabel() {
        return alternativeLabel;
    }

    @Override
    public Set<IRfNamedElement> elabGetAllImportedPackages() {
        // Architectures keep the inherited collection; all other blocks gather imports by walking
        // the elements reached through accept.
        if (this instanceof RfArchitecture) {
            return super.elabGetAllImportedPackages();
        }

        // A LinkedHashSet keeps first-seen order and drops a package imported by several nested
        // elements.
        LinkedHashSet<IRfNamedElement> allImports = new LinkedHashSet<IRfNamedElement>();
        IRfNamedElementVisitor pkgVisitor = new IRfNamedElementVisitor() {
            @Override
            public boolean visit(RfNamedElement deepElement) {
                // Duplicate elements are skipped but the walk continues; the visitor returns true
                // in every case, so it never stops early.
                if (deepElement instanceof RfDuplicate) {
                    return true;
                }
                List<ImportInfo> imports = deepElement.getAllImportDeclarations();
                if (imports == null || imports.isEmpty()) {
                    return true;
                }
                for (ImportInfo iInfo : imports) {
                    IRfNamedElement pkg = iInfo.getImportedElement();
                    if (pkg == null) {
                        continue;
                    }
                    allImports.add(pkg);
                }
                return true;
            }
        };
        accept(getRfProject(), pkgVisitor);
        return allImports;
    }

    @Override
    public void elaborateImportedPackages(ELManager manager) {
        // Runs only at hid evaluation level 3; at any other level the imported constants are left
        // unelaborated.
        if (manager.getHidEvalLevel() != 3) {
            return;
        }
        // The unlocked check skips the lock once the work is done, and the check repeated inside
        // the lock stops two threads that both passed the first check from elaborating the
        // packages twice.
        if (hasElaborationFlag((byte) 2)) {
            return;
        }

        synchronized (this) {
            if (hasElaborationFlag((byte) 2)) {
                return;
            }

            Set<IRfNamedElement> allImports = elabGetAllImportedPackages();
            if (allImports == null || allImports.isEmpty()) {
                // The flag is set even when there is nothing to import, so the import walk is not
                // repeated.
                setElaborationFlag((byte) 2);
                return;
            }

            for (IRfNamedElement importPkg : allImports) {
                // Only imports that hold constants are elaborated; other imported elements are
                // ignored.
                if (!(importPkg instanceof IRfConstantsHolderElement)) {
                    continue;
                }
                ((IRfConstantsHolderElement) importPkg).elaborateConstants(manager);
            }
            setElaborationFlag((byte) 2);
        }
    }

    @Override
    public List<IRfInstanceElement> elaborateBlockParameters(ELParamValues scope, ElementPath elemPath, ELManager elabManager) {

        // The FOR bit is checked first, so it wins if it is combined with a conditional bit. A
        // plain block yields a single default instance.
        if (isLoopGenerate()) {
            return elaborateLoopGenerate(scope, elemPath, elabManager);
        } else if (isIfGenerate() || isElsIfGenerate() || isElseGenerate() || isCaseItemGenerate()) {
            return elaborateIfGenerate(scope, elemPath, elabManager);
        } else {
            return Collections.<IRfInstanceElement>singletonList(ELConstants.defaultInstance);
        }
    }

    private List<IRfInstanceElement> elaborateIfGenerate(ELParamValues scope, ElementPath elemPath, ELManager elabManager) {
        // The second argument is true for if and elsif branches and false for else and case-item
        // branches.
        return ELUtils.evaluateGenerateBlock(this, isIfGenerate() || isElsIfGenerate(), scope, elemPath, elabManager);
    }

    /**
     * Resolves the range operator behind an attribute reference used as a loop range, such as
     * x'range or x'range(2). For an access, the first select is evaluated and turned from 1-based
     * to 0-based, so (2) selects flattened range index 1; a plain hid uses index 0. The prefix's
     * declared constraints are searched first, and LEFT/RIGHT are synthesized when there are none.
     * visitedElements stops recursion when constraints refer to each other in a cycle. Any
     * unresolvable step returns null.
     */
    public static IHidOperator getRangeForCondition(IHidObject hidObject, IRfNamedElement lvalElem, IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian, Set<IRfNamedElement> visitedElements) {
        Hid hid = null;
        int select = 0;
        IHidObject origSelect = null;
        if (HidUtils.isHid(hidObject)) {
            hid = (Hid) hidObject;
        } else if (HidUtils.isHidAccess(hidObject)) {
            // Evaluating the select needs both an evaluator and a guardian; without them the range
            // cannot be found.
            if (evaluator == null || guardian == null) {
                // cannot resolve it
                return null;
            }
            hid = ((HidAccess) hidObject).getParentHid();
            List<IHidObject> selectIndexes = ((RfHidAccess) hidObject).getSelects();
            if (selectIndexes != null && !selectIndexes.isEmpty()) {
                origSelect = selectIndexes.get(0);
                IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObject(origSelect, evaluator,
                        BitVectorContext.forElement(lvalElem, false), guardian));
                if (!(value instanceof ELParamValues.ParamValueNumber)) {
                    return null;
                }
                select = value.getNumber().intValue2() - 1;
            }
        } else {
            // unsupported object
            return null;
        }

        // A select that evaluates to 0 or less gives a negative index, and null is returned.
        if (hid == null || select < 0) {
            return null;
        }
        HidAccess parentAccess = hid.getParentAccess();
        // Only an attribute applied to a prefix (the x in x'range) can name a range; any other
        // parent access is rejected.
        if (parentAccess == null || !parentAccess.isAttributeAccess()) {
            // it is not an attribute access
            return null;
        }
        Hid callerHid = parentAccess.getParentHid();
        if (callerHid == null) {
            return null;
        }
        IRfNamedElement element = callerHid.getElement();
        if (!(element instanceof IRfAssociatedType)) {
            return null;
        }
        // A prefix seen before on this resolution path ends the search with null instead of
        // recursing forever.
        if (visitedElements.contains(element)) {
            return null;
        }
        visitedElements.add(element);
        DataType data = ((IRfAssociatedType) element).getDataType();
        if (data == null) {
            return null;
        }
        // List types take their array constraint and other types their element constraint; only
        // the first entry is used below.
        List<IHidObject> ranges = (element instanceof RfListType) ? data.getArrayConstraintHidObjects() : data.getElementConstraintHidObjects();
        if (ranges == null || ranges.isEmpty()) {
            // Without declared constraints, the range is rebuilt as prefix'LEFT and prefix'RIGHT
            // on an upward copy of the prefix, so the original tree is left unchanged.
            Hid rvalueHidCopy = callerHid.upwardsCopy(true);
            RfHid leftHidCopy = STransformer.makeStandInHid("LEFT", null, HidOccurrence.DUMMY_OCCURRENCE, 0L);
            RfHidAccess leftCopy = STransformer.makeStandInAccess(rvalueHidCopy, leftHidCopy, 5, null);
            // The original dimension select is attached only when it points past the first
            // dimension (select > 0); for the first dimension the plain attributes suffice.
            if (select > 0 && origSelect != null) {
                STransformer.makeStandInAccess(leftHidCopy, null, Integer.MIN_VALUE, Collections.singletonList(origSelect));
            }
            RfHid rightHidCopy = STransformer.makeStandInHid("RIGHT", null, HidOccurrence.DUMMY_OCCURRENCE, 0L);
            RfHidAccess rightCopy = STransformer.makeStandInAccess(rvalueHidCopy, rightHidCopy, 5, null);
            if (select > 0 && origSelect != null) {
                STransformer.makeStandInAccess(rightHidCopy, null, Integer.MIN_VALUE, Collections.singletonList(origSelect));
            }
            BitVectorContext cxt = BitVectorContext.forElement(element, false);
            ELParamValueScope scopeLeftCopy = ELUtils.evaluateHidObject(leftCopy, evaluator, cxt, guardian);
            ELParamValueScope scopeRightCopy = ELUtils.evaluateHidObject(rightCopy, evaluator, cxt, guardian);
            // The direction comes from comparing getSize of the evaluated LEFT and RIGHT scopes;
            // when either scope is empty, "to" is chosen.
            if (ELUtils.isEmptyScope(scopeLeftCopy) || ELUtils.isEmptyScope(scopeRightCopy)) {
                // cannot evaluate range
                return STransformer.makeStandInOperator(leftHidCopy, Collections.singletonList(rightHidCopy), 145,
                        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "to",
                        HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
            } else if (scopeLeftCopy.getSize() >= scopeRightCopy.getSize()) {
                // VHDL_DOWNTO case
                return STransformer.makeStandInOperator(leftHidCopy, Collections.singletonList(rightHidCopy), 38,
                        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "downto",
                        HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
            } else {
                return STransformer.makeStandInOperator(leftHidCopy, Collections.singletonList(rightHidCopy), 145,
                        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "to",
                        HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
            }
        }
        IHidObject firstRange = ranges.get(0);
        // A constraint that is itself a name is resolved recursively through the same method,
        // sharing visitedElements.
        if (firstRange instanceof RfHid) {
            // the constraint refers to another range, resolve it first
            firstRange = getRangeForCondition(firstRange, lvalElem, evaluator, guardian, visitedElements);
        }
        if (firstRange == null) {
            return null;
        }
        List<IHidObject> flattenedRanges = HidUtils.flattenSelect(firstRange);
        // The select must fall inside the flattened constraint list, and the chosen entry must be
        // an operator; otherwise null is returned.
        if (flattenedRanges.size() <= select) {
            return null;
        }
        IHidObject target = flattenedRanges.get(select);
        if (!HidUtils.isOperator(target)) {
            return null;
        }
        return (IHidOperator) target;
    }

    /**
     * Unrolls a for-generate. It finds the range operator and the loop parameter, builds "param +
     * 1 / param <= right" or "param - 1 / param >= left-bound" operators from the direction, and
     * then emits one DummyInstance per value until the condition fails or the collect limit is
     * used up. For "0 to 3" and a large limit, this yields label(0) through label(3). Setup
     * failures log an error and return a single undefined instance.
     */
    private List<IRfInstanceElement> elaborateLoopGenerate(ELParamValues scope, ElementPath elemPath, ELManager elabManager) {
        elabManager.checkCancelled();

        String blockName = getName();

        RfHidHolder forHolder = getHidHolder();
        if (forHolder == null || forHolder.isHidObjectsEmpty()) {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        final ELConstants.LoopGenerateIdentity forIdentity = new ELConstants.LoopGenerateIdentity();

        // Works on a copy so that binding the loop parameter does not leak into the caller's
        // scope; the evaluator is built on this copy, so each put2 below is seen by later
        // evaluations.
        ELParamValues testScope = scope.copy();
        final ELParamValuesHidEvaluator evaluator = testScope.createHidEvaluator(this, elemPath, elabManager);
        final IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.GENERATE_BLOCK, this, elemPath,
                false, elabManager);

        final BitVectorContext blockContext = BitVectorContext.forElement(this, false);

        forHolder.visitHidObject(null, new IHidVisitor() {
            // Every for-condition layer overwrites innerOperator, so when there are several, the
            // last one visited wins. A direct operator such as "0 to 3" is used as is; a name or
            // access such as x'range is resolved through getRangeForCondition.
            public boolean visitLayer(IRfHidOperatorLayer layer) {
                if (layer.isForCondition()) {
                    guardian.markEvaluated(layer);

                    IHidObject lhValue = layer.getLHValue();
                    if (HidUtils.isOperator(lhValue)) {
                        forIdentity.innerOperator = (IHidOperator) lhValue;
                    } else if (HidUtils.isHid(lhValue) || HidUtils.isHidAccess(lhValue)) {
                        forIdentity.innerOperator = getRangeForCondition(lhValue, RfBlock.this, evaluator, guardian, new HashSet<>());
                    }
                }
                return true;
            }

            @Override
            public Class<IRfHidOperatorLayer> getType() {
                return IRfHidOperatorLayer.class;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                return visitLayer((IRfHidOperatorLayer) hidObject);
            }

        });

        if (forIdentity.innerOperator == null) {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        List<RfVariable> locals = getLocalMembers(RfVariable.class);
        if (locals == null) {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        String paramName = null;
        RfVariable confParam = null;
        for (RfVariable param : locals) {
            // the loop parameter of the generate
            if (param.getFieldKind() != 524288) {
                continue;
            }
            confParam = param;
            paramName = confParam.getName();
            break;
        }
        if (confParam == null) {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNINITIALIZED_LOOP_GENERATE: Cannot initialize loop generate ''{0}''", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        HidOperator conditionOperator = null;

        // constant 1 used as the loop step
        HidOperator incrementOperator = null;
        final HidImplicit nbOp = STransformer.BUILDERS.buildImplicit("1", 243);

        IELParamValue paramValue = null;
        // The cast assumes the found operator is also a layer; a direction that is neither "to"
        // nor "downto" is logged as an unresolved condition.
        if (((IRfHidOperatorLayer) forIdentity.innerOperator).isDirectionTo()) {
            guardian.updateElement(confParam);
            BitVectorContext newParamCxt = ELUtils.resolveBitVectorContext(evaluator, confParam, elemPath, elabManager);

            // The starting value is the range's left side, evaluated in the parameter's own
            // bit-vector context; it must be a number.
            paramValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(forIdentity.innerOperator.getLHValue(), evaluator, newParamCxt, guardian));
            if (!(paramValue instanceof ELParamValues.ParamValueNumber)) {
                elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                        "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, elemPath, blockName);
                return Collections.singletonList(ELConstants.undefinedInstance);
            }

            // The same parameter hid is shared by the step and condition operators; the evaluator
            // reads its current value from testScope by name.
            Hid paramHid = STransformer.BUILDERS.buildHid(paramName, confParam, HidOccurrence.DUMMY_OCCURRENCE, 0L);

            incrementOperator = STransformer.BUILDERS.buildOperator(paramHid, Collections.singletonList(nbOp), 225,
                    IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "+",
                    HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);

            conditionOperator = STransformer.BUILDERS.buildOperator(paramHid, Collections.singletonList(forIdentity.innerOperator.getFirstRHValue()),
                    190, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "<=",
                    HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
        } else if (((IRfHidOperatorLayer) forIdentity.innerOperator).isDirectionDownto()) {
            guardian.updateElement(confParam);
            BitVectorContext newParamCxt = ELUtils.resolveBitVectorContext(evaluator, confParam, elemPath, elabManager);

            paramValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(forIdentity.innerOperator.getLHValue(), evaluator, newParamCxt, guardian));
            if (!(paramValue instanceof ELParamValues.ParamValueNumber)) {
                elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                        "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, elemPath, blockName);
                return Collections.singletonList(ELConstants.undefinedInstance);
            }

            Hid paramHid = STransformer.BUILDERS.buildHid(paramName, confParam, HidOccurrence.DUMMY_OCCURRENCE, 0L);

            incrementOperator = STransformer.BUILDERS.buildOperator(paramHid, Collections.singletonList(nbOp), 226,
                    IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "-",
                    HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
            conditionOperator = STransformer.BUILDERS.buildOperator(paramHid, Collections.singletonList(forIdentity.innerOperator.getFirstRHValue()),
                    191, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                    ">=", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
        } else {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        // The start value must be bound before the condition is first evaluated.
        testScope.put2(paramName, paramValue);

        // Switches the guardian back from the loop parameter to the block before the block-level
        // evaluations.
        guardian.updateElement(this);

        if (conditionOperator != null) {
            // we have a condition - it is the first time, set value
            IELParamValue conditionValue = XUtils
                    .getScopeValue(ELUtils.evaluateHidObject(conditionOperator, evaluator, blockContext, guardian));
            if (!(conditionValue instanceof ELParamValues.ParamValueNumber)) {
                elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                        "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, elemPath, blockName);
                return Collections.singletonList(ELConstants.undefinedInstance);
            }
            // A failed first test (for example, "3 to 0" gives 3 <= 0) returns null rather than an
            // empty list: the block is not expanded at all.
            if (ELUtils.isUnknownParamValue(conditionValue)) {
                // if condition is not satisfied, don't expand block
                return null;
            }
        } else {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "UNRESTRICTED_LOOP_GENERATE: Loop generate ''{0}'' does not end", this, elemPath, blockName);
            return Collections.singletonList(ELConstants.undefinedInstance);
        }

        List<IRfInstanceElement> clones = new ArrayList<IRfInstanceElement>();

        // The loop runs at most getCollectLimit times, or exactly once when each generate block is
        // elaborated only once.
        int maxCount = elabManager.getCollectLimit();
        int instancesCount = maxCount;
        final boolean onlyOnce = elabManager.isEachGenerateBlockOnce();
        if (onlyOnce) {
            // replace max count with 1
            instancesCount = 1;
        }

        while (instancesCount-- > 0) {
            elabManager.checkCancelled();

            String instanceValue = paramValue.toDisplayString(null, 10, false, false);
            String newName = blockName + "(" + instanceValue + ")";

            // Each clone gets a fresh scope holding only its own parameter value, so later
            // increments of testScope do not change clones already made.
            ELParamValues subScope = ELParamValues.createEmpty(false);
            subScope.put2(paramName, paramValue);

            DummyInstance instanceClone = DummyInstance.of(newName, this, confParam, subScope);
            clones.add(instanceClone);

            // The step is evaluated against testScope, which still holds the value just emitted,
            // so the next value is the current one plus or minus one.
            paramValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(incrementOperator, evaluator, blockContext, guardian));
            if (!(paramValue instanceof ELParamValues.ParamValueNumber)) {
                elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                        "UNRESOLVED_LOOP_GENERATE_STEP: Cannot resolve loop generate ''{0}'' step assignment", this, elemPath, blockName);
                return Collections.singletonList(ELConstants.undefinedInstance);
            }

            testScope.put2(paramName, paramValue);

            IELParamValue newCondition = XUtils
                    .getScopeValue(ELUtils.evaluateHidObject(conditionOperator, evaluator, blockContext, guardian));
            if (!(newCondition instanceof ELParamValues.ParamValueNumber)) {
                elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                        "UNRESOLVED_LOOP_GENERATE_CONDITION: Cannot resolve loop generate ''{0}'' condition", this, elemPath, blockName);
                return Collections.singletonList(ELConstants.undefinedInstance);
            }
            // The normal exit: the clone for the last in-range value has already been added, so
            // all clones are returned.
            if (ELUtils.isUnknownParamValue(newCondition)) {
                return clones;
            }
        }

        // Reached only when the limit ran out before the condition failed; clones made so far are
        // still returned. With a limit of 2 and "0 to 3", the result is label(0) and label(1) plus
        // this error; in once-only mode no error is logged.
        if (!onlyOnce) {
            elabManager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
                    "MAX_COUNT_LOOP_GENERATE: Max count ''{0}'' exceeded for loop generate ''{1}'' (increase limit with directive +dvt_elaboration_loop_block_cutoff)",
                    this, elemPath, Integer.valueOf(maxCount), blockName);
        }

        return clones;
    }

    private IHidObject toStandInObject(String literal) {
        // The literal must be non-empty, since charAt(0) is read. A leading minus becomes a unary
        // minus operator over the remaining text, so "-5" turns into -(5).
        if (literal.charAt(0) != '-') {
            return STransformer.makeStandInImplicit(literal, 243);
        }
        // put a fake unary minus in front
        return STransformer.makeStandInOperator(STransformer.makeStandInImplicit(literal.substring(1), 243),
                Collections.<IHidObject>emptyList(), 226,
                IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "-",
                HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L);
    }

    @Override
    public Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean caseSensitiveMode, boolean markForElabFalt,
            ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> cache) {
        return collectDefaultValueAssigns(this, caseSensitiveMode, markForElabFalt, cache);
    }

    protected static Map<String, HidOperatorWrapper> collectDefaultValueAssigns(IRfDesignElement element, final boolean caseSensitiveMode,
            final boolean markForElabFalg, final ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> cache) {
        // Results are cached per element through computeIfAbsent, so the scan runs once per
        // element for a given cache; later calls get the cached map whatever flags they pass.
        Map<String, HidOperatorWrapper> res = cache.computeIfAbsent(element, (forElem) -> {
            List<HidOperatorWrapper> sortedAssigns = new ArrayList<HidOperatorWrapper>();
            // entity assignments first, then the local ones
            if (forElem instanceof IRfEntityComplement) {
                List<HidOperatorWrapper> entityAssigns = HidOperatorVisitorWithPaths.getSortedHidOperators(
                        ((IRfEntityComplement) forElem).getEntity(), ELConstants.declarationQualifiers, true, false);
                if (entityAssigns != null) {
                    sortedAssigns.addAll(entityAssigns);
                }
            }
            List<HidOperatorWrapper> localOperators = ((RfNamedElement) forElem).getSortedAssignsToComputeConstants();
            if (localOperators != null) {
                sortedAssigns.addAll(localOperators);
            }

            if (sortedAssigns.isEmpty()) {
                return Collections.emptyMap();
            }

            // Entity assignments are inserted first, so a later local assignment to the same name
            // replaces the value while keeping the entity's original key position.
            Map<String, HidOperatorWrapper> assignMap = new LinkedHashMap<String, HidOperatorWrapper>(sortedAssigns.size());

            for (HidOperatorWrapper operatorWrapper : sortedAssigns) {
                HidOperator currentOp = operatorWrapper.hidObject;
                IHidObject lhValue = currentOp.getLHValue();
                if (!(lhValue instanceof IHid)) {
                    continue;
                }
                // Marking happens before the name checks, so assignments skipped later for
                // unresolved enums are still marked; operators whose left side is not a hid are
                // not marked.
                if (markForElabFalg) {
                    currentOp.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
                }

                String varName = ((IHid) lhValue).getName();
                if (currentOp.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
                    // this is an assignment for an enum value

                    ISDataAbstract targetData = currentOp.getOperatorResolvedType();
                    if (targetData == null) {
                        // unresolved name
                        continue;
                    }
                    IRfNamedElement targetType = SDataUtils.getDataType(targetData).getType();
                    if (!(targetType instanceof RfScalarType) || !((RfScalarType) targetType).isEnumType()) {
                        // not an enum type
                        continue;
                    }
                    RfEnum foundEnum = ((RfScalarType) targetType).getEnclosingScope().getLocalEnum(varName, targetType.getName(), false);
                    if (foundEnum == null) {
                        // unresolved enum value
                        continue;
                    }
                    // Hidden assignments are keyed by the enum literal's elaboration name found in
                    // the enum type's enclosing scope, not by the raw variable name.
                    assignMap.put(foundEnum.getElabName(caseSensitiveMode), operatorWrapper);
                } else {
                    if (varName == null) {
                        continue;
                    }
                    // Without case sensitivity, keys are lowercased: "Width" is stored as "width".
                    assignMap.put(caseSensitiveMode ? varName : varName.toLowerCase(), operatorWrapper);
                }
            }

            // An empty result gives the shared immutable empty map, which is cached like any other
            // result.
            return assignMap.isEmpty() ? Collections.emptyMap() : assignMap;
        });

        return res;
    }

    @Override
    public void deepClean() {
        super.deepClean();
        // Resets every parsed field and, through cleanElaborationInfo, the transient elaboration
        // state as well.
        blockQualifiers = 0;
        expression = null;
        isOptionalBranch = false;
        generateConstructIndex = 0;
        customName = null;
        alternativeLabel = null;
        cleanElaborationInfo();
    }

    @Override
    public void removeDef(RfDefElement def) {
        super.removeDef(def);
        // The cached name and the alternative label depend on the definition, so both are dropped
        // when a definition is removed.
        customName = null;
        alternativeLabel = null;
    }

    /**
     * Strips the generate suffix appended by {@link #getCustomName()}, if present.
     */
    public static String getSimpleName(String name) {
        // Only a suffix after at least one character counts: "gen@g:0falsetruefalse" gives "gen",
        // while a name that starts with "@g:" is returned whole.
        int idx = name.indexOf("@g:");
        if (idx > 0) {
            return name.substring(0, idx);
        } else {
            return name;
        }
    }

    @Override
    public String elementPathName() {
        // Element paths use the custom name, so the branches of one generate construct get
        // separate paths.
        return getCustomName();
    }

    @Override
    public String getCustomName() {
        if (customName == null) {
            // Example: inherited name "g", index 2, not implicit, a loop, not optional, and
            // expression "i in 0 to 3" give "g@g:2falsetruefalsei_in_0_to_3".
            customName = super.getCustomName() + "@g:" + generateConstructIndex + isImplicit() + isLoopGenerate()
                    + isOptionalBranch() + (expression != null ? expression.replace(' ', '_') : "");
        }
        return customName;
    }

    @Override
    public List<IRfActionBlockElement> xGetExecBlocks(HidOperator previousOperator, HidOperator nextOperator, boolean addInactiveBranches,
            XInstValueHolder parentInstValue, IHidEvaluationGuardian guard) {
        // Requests that include inactive branches get null, as does a block with no processes;
        // otherwise the result is a new list of the local processes.
        if (addInactiveBranches) {
            return null;
        }
        Collection<? extends IRfActionBlockElement> actBlocks = getLocalActionBlocks();
        if (actBlocks == null || actBlocks.isEmpty()) {
            return null;
        }
        List<IRfActionBlockElement> retList = new ArrayList<IRfActionBlockElement>();
        for (IRfActionBlockElement act : actBlocks) {
            retList.add(act);
        }
        return retList;
    }
}
