package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.TimeConsumingStatement;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;
import ro.evvono.vlogdt.utils.CAFieldAndScope;
import ro.evvono.vlogdt.utils.CAMatchingArgumentComparator;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Besides the reflection behavior, the class owns the storage fields for members, names cache,
 * imports/exports and HID holder that the base class reaches through the internalGet/internalSet
 * hooks near the end.
 */
public non-sealed class RfFunction extends RfAssociatedType implements Cloneable, IRfMethodElement, IRfInnerConstantsHolder {

    // Bumping this value makes streams written with the old layout unreadable by readObject.
    private static final long serialVersionUID = 3L;

    // Kind codes stored in fKind; getFunctionKindName, getSignature, getImage and the
    // error-message getters switch on them, and CALLBACK has no case of its own in any of those
    // switches.
    public static final byte FUNCTION = 0;
    public static final byte TASK = 1;
    public static final byte CONSTRUCTOR = 2;
    public static final byte LET = 3;
    public static final byte PRODUCTION = 4;
    public static final byte CALLBACK = 5;

    // Bit flags combined in fDPIKind: DPI_C or DPI names the interface flavor and IMPORT or EXPORT
    // the direction, so an import DPI-C function holds DPI_C | IMPORT = 5 and getImportDPIKind on
    // 5 returns "DPI-C".
    public static final byte NO_DPI = 0;
    public static final byte DPI_C = 1;
    public static final byte DPI = 2;
    public static final byte IMPORT = 4;
    public static final byte EXPORT = 8;

    // printArgument compares an argument's initial value with this marker; on a match the whole
    // argument is printed inside square brackets and no default value is appended.
    public static final String OPTIONAL_ARG_VALUE = "[optional]";
    // Joins a qualified path and a type name in getQualifiedArgumentTypeName.
    public final static String HIERARCHY_SEPARATOR = "::";

    // Filled once by the first static block below; the set is public and mutable, so anything that
    // adds to it changes the lookup for every user.
    public static final Set<String> ASSERT_CONTROL_SYSTEM_TASKS = new HashSet<>();
    public static final Set<String> HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASKS;
    // Names accepted by isDPIAllowedReturnType for the resolved return type of an import or export
    // DPI subroutine; enums are accepted separately, without consulting this set.
    public static final Set<String> DPI_FUNCTION_ALLOWED_RETURN_TYPES;

    // Name of the system function used to wait for the nonblocking-assignment region, kept here as
    // a shared constant.
    public static final String WAIT_FOR_NBA_SYSTEM_FUNCTION_NAME = "$dvt_wait_for_nba";

    static {
        ASSERT_CONTROL_SYSTEM_TASKS.add("$asserton");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertkill");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertpasson");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertfailon");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertnonvacuouson");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertoff");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertcontrol");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertpassoff");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertfailoff");
        ASSERT_CONTROL_SYSTEM_TASKS.add("$assertvacuousoff");
    }

    static {
        HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASKS = new HashSet<>();

        HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASKS.add("$dumpvars");
        HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASKS.add("$dumpports");
        HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASKS.add("$printtimescale");
    }

    static {
        DPI_FUNCTION_ALLOWED_RETURN_TYPES = new HashSet<>();

        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("void");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("byte");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("shortint");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("int");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("longint");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("real");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("shortreal");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("chandle");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("string");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("bit");
        DPI_FUNCTION_ALLOWED_RETURN_TYPES.add("logic");
    }

    /**
     * Optional decoration for method signatures depending on call case
     */
    private MethodSignatureUseCase fSignatureUseCase = MethodSignatureUseCase.DEFAULT;

    /**
     * Container of extra linter specific fields
     */
    private static final class LinterSpecific2 {
        /**
         * Time consuming statements attached to this element.
         */
        private transient List<TimeConsumingStatement> timeConsumingStatements;
        /**
         * Statement No
         */
        private transient int statementNo;
    }

    /**
     * see {@link #FUNCTION},{@link #TASK},{@link #CONSTRUCTOR},{@link #LET}, {@link #PRODUCTION}
     */
    private byte fKind;

    /**
     * <code>NO_DPI</code> when it is not a dpi function, otherwise the kind of dpi: either
     * <code>DPI</code> for DPI-V or <code>DPI_C</code> for DPI-C, combined with
     * <code>IMPORT</code> or <code>EXPORT</code>.
     */
    private byte fDPIKind;
    /**
     * Import/Export import/export values for this function.
     */
    private RfNamedElement.ImportsExports fImportsExports;

    /**
     * DPI-C implementation C method name
     */
    private String fCIdentifier;

    // Transient, so it comes back null after deserialization and the getters fall back to 0 or
    // null.
    private transient LinterSpecific2 linterSpecific;
    /*****************************************
     * CACHED INFO
     *****************************************/
    private transient ListContainer<RfField> localElabConstantsCache;
    // Cleared when a definition is added or removed and on deepClean.
    private List<? extends IRfFieldElement> cachedArguments;

    public MethodSignatureUseCase getSignatureUseCase() {
        return fSignatureUseCase;
    }

    public void setSignatureUseCase(MethodSignatureUseCase signatureUseCase) {
        this.fSignatureUseCase = signatureUseCase;
    }

    // Stores the kind and C identifier before setQualifiers and initResultImplicitVariable run,
    // because the latter reads the kind through isConstructor and isLet to decide whether a result
    // variable is needed.
    public RfFunction(
            String name, boolean isExtern, DataType resultDataType, int kind, int qualifiers, List<TimeConsumingStatement> timeConsumingStatements, String cIdentifier) {
        super(name, isExtern, resultDataType);
        this.fKind = (byte) kind;
        this.fCIdentifier = cIdentifier;
        setQualifiers(qualifiers);
        // create only if it may be used later
        if (timeConsumingStatements != null || cIdentifier != null) {
            linterSpecific = new LinterSpecific2();
            linterSpecific.timeConsumingStatements = timeConsumingStatements;
        }
        // Added last so the name, kind and result data type set above are already in place when
        // the implicit variable is built.
        initResultImplicitVariable();
    }

    // Re-initializes a reused element: the result type and kind are replaced, but a null
    // cIdentifier keeps the old one, and when only cIdentifier is given the stored time-consuming
    // statements are replaced by null.
    public void init(
            DataType resultDataType, int kind, int qualifiers,
            List<TimeConsumingStatement> timeConsumingStatements, String cIdentifier) {
        super.init(resultDataType);
        this.fKind = (byte) kind;
        this.fCIdentifier = cIdentifier != null ? cIdentifier : this.fCIdentifier;
        setQualifiers(qualifiers);
        // Reuses an existing linter record rather than replacing it, so a statement number set
        // earlier survives re-initialization.
        if (timeConsumingStatements != null || cIdentifier != null) {
            if (linterSpecific == null) {
                linterSpecific = new LinterSpecific2();
            }
            linterSpecific.timeConsumingStatements = timeConsumingStatements;
        }
        // Runs again on each init, which is why initResultImplicitVariable first removes any
        // previous result variable.
        initResultImplicitVariable();
    }

    // Keeps exactly one result implicit variable named after the subroutine; it is skipped for
    // unnamed elements, void results, constructors and lets, and an existing one is removed first
    // so repeated calls replace rather than duplicate it.
    protected void initResultImplicitVariable() {
        if (getName() == null || isVoid() || isConstructor() || isLet()) {
            return;
        }

        RfResultImplicitVariable resultImplicitVariable =
                getLocalMember(RfResultImplicitVariable.class, getName(), true);
        if (resultImplicitVariable != null) {
            removeMember(resultImplicitVariable);
        }

        RfResultImplicitVariable rfResultImplicitVariable = new RfResultImplicitVariable(this);

        addMember(rfResultImplicitVariable);
    }

    // Upper bound used by addDeclaration: once six defs are attached, further function defs are
    // not stored.
    @Override
    protected int internalMaxDefSizePerElement() {
        return 6;
    }

    // Synchronized with the base implementation, then passes the same frozen associated type to
    // the result variable, since that member mirrors this element's return type.
    @Override
    public synchronized void internalSetTransientAssociatedType(IRfNamedElement frozenAssociatedType) {
        super.internalSetTransientAssociatedType(frozenAssociatedType);

        RfResultImplicitVariable resultImplicitVariable =
                getLocalMember(RfResultImplicitVariable.class, getName(), true);
        if (resultImplicitVariable != null) {
            //result implicit variable is a member of us so sync it
            resultImplicitVariable.internalSetTransientAssociatedType(frozenAssociatedType);
        }
    }

    // Function defs are handled here: the def list is capped, prototypes are kept at the head, and
    // the DPI bits are merged; other defs go to the base class, but the argument cache is dropped
    // on both paths.
    @Override
    public RfDefElement addDeclaration(RfDefElement def) {
        cachedArguments = null;
        if (!(def instanceof RfFunctionDef f)) {
            return super.addDeclaration(def);
        }
        // When the cap is reached the new def is not attached and not linked back to this element;
        // the first existing def is returned instead, so callers can tell by identity that their
        // def was not stored.
        if (this.fDefs != null && this.fDefs.size() >= internalMaxDefSizePerElement()) {
            return this.fDefs.get(0);
        }
        // Links the def back to this element only once it is certain to be stored.
        def.addNamedElement(this);

        // fDefs holds the first def directly and grows into a list holder through OptimizedUtils
        // as more defs arrive.
        if (this.fDefs == null) {
            this.fDefs = def;
        } else if (f.isPrototype() && !((RfFunctionDef) this.fDefs.get(0)).isPrototype()) {
            this.fDefs = OptimizedUtils.listHolderAddAt(this.fDefs, 0, def);
        } else {
            this.fDefs = OptimizedUtils.listHolderAdd(this.fDefs, def);
        }

        // Once an import bit is present the new def's flags replace the old ones; otherwise they
        // are OR-ed in. Example: 0 then an import DPI-C def (5) gives 5; a later export DPI-C def
        // (9) then replaces it with 9; starting from 9, adding 5 gives 13.
        if ((this.fDPIKind & IMPORT) != 0) {
            this.fDPIKind = f.getDPIKind();
        } else {
            this.fDPIKind |= f.getDPIKind();
        }

        return def;
    }

    /**
     * This method is rewritten because we always need an implicit result variable for non void functions.
     * If user decides not to write any statement, we still add it to the function.
     */
    @Override
    public boolean hasLocalMembers() {
        if (super.hasLocalMembers()) { // user may have written any member
            return true;
        }
        if (!isVoid()) { // user may not have written any member and it is a non void function
            return true;
        }
        return false;
    }

    // After the base removal, a subroutine left with no defs is taken out of its class's pure or
    // virtual name set and, if DPI, unregistered from the project; the DPI test runs before the
    // bits of the removed def are cleared below.
    @Override
    public void removeDef(IncrementalDeltaContainer container, RfDefElement definition) {
        super.removeDef(container, definition);
        if (hasNoDefs(false)) {
            // when clear all declarations, clean these data
            RfNamedElement parent = getEnclosingScope();
            if (parent instanceof RfClass) {
                if (isPure()) {
                    Set<String> pureFuncNames = parent.getPureFuncNames();
                    if (pureFuncNames != null) {
                        pureFuncNames.remove(getName());
                    }
                } else if (hasVirtualQualifier()) {
                    Set<String> virtualFuncNames = parent.getVirtualFuncNames();
                    if (virtualFuncNames != null) {
                        virtualFuncNames.remove(getName());
                    }
                }
            }
            if (isDPI()) {
                getRfProject().removeDPICMethod(this);
            }
        }
        // Both caches depend on the def set, so they are dropped whether or not defs remain.
        cachedArguments = null;
        localElabConstantsCache = null;

        // update import dpi kind if it is the case
        if (definition instanceof RfFunctionDef f) {
            // Clears exactly the bits the removed def carried. Example: 13 (IMPORT | EXPORT |
            // DPI_C) minus an export DPI-C def (9) leaves 4, an import with no flavor bit, for
            // which getImportDPIKind returns null.
            this.fDPIKind &= ~f.getDPIKind();
        }
    }

    // Memoizes the interface's default argument list; the cache is reset by addDeclaration,
    // removeDef and deepClean, so callers see a stale list only between other mutations of the
    // arguments.
    @Override
    public List<? extends IRfFieldElement> getArguments() {
        if(cachedArguments != null) {
            return cachedArguments;
        }
        cachedArguments = IRfMethodElement.super.getArguments();
        return cachedArguments;
    }

    // Keeps the enclosing class's pure and virtual name sets in step with the qualifiers: pure
    // takes precedence over virtual, a subroutine that is neither is removed from both, and each
    // set is created on first use holding just this name.
    @Override
    public void setQualifiers(int qualifiers) {
        super.setQualifiers(qualifiers);

        RfClass parent = getEnclosingScope(RfClass.class);
        // Check if we can add it to the parent. Maybe the function is not declared inside a class.
        if (parent == null){
            return;
        }

        Set<String> pureFuncNames = parent.getPureFuncNames();
        Set<String> virtualFuncNames = parent.getVirtualFuncNames();

        // Because pure is tested first, a pure virtual method is recorded only in the pure set and
        // left out of the virtual set.
        if (isPure()){
            if (pureFuncNames == null){
                parent.setPureFuncNames(new HashSet<>(Arrays.asList(getName())));
            } else {
                if (!pureFuncNames.contains(getName())){
                    pureFuncNames.add(getName());
                }
            }
        } else if (hasVirtualQualifier()){
            if (virtualFuncNames == null){
                parent.setVirtualFuncNames(new HashSet<>(Arrays.asList(getName())));
            } else {
                if (!virtualFuncNames.contains(getName())){
                    virtualFuncNames.add(getName());
                }
            }
        } else {
            if (pureFuncNames != null && pureFuncNames.contains(getName())){
                pureFuncNames.remove(getName());
            }

            if (virtualFuncNames != null && virtualFuncNames.contains(getName())){
                virtualFuncNames.remove(getName());
            }
        }
    }

    @Override
    public RfNamedElement semanticGetActionBlockOrField(String prefix) {
        /*
         * If called on a member of specialized, return result from the generic element,
         * since only the generic element has an implementation.
         */
        RfNamedElement element = this;
        if (isMemberOfSpecializedElement()) {
            RfNamedElement genericElement = getElementInGenericScope();
            if (genericElement instanceof RfFunction) {
                element = genericElement;
            }
        }

        return RfNamedElement.semanticGetActionBlockOrField(element, prefix);
    }

    // Covergroup constructors report the covergroup name and tasks report an empty type; the
    // finally block releases the shared character buffer when asked, including on those early
    // returns.
    @Override
    public String getAssociatedTypeName(IRfScopeElement scope, RfTypesResolver resolver,
            int encloseInParenthesis, boolean getLocalParamsTypes, boolean releaseBuffer, boolean forDisplay) {
        try {
            RfNamedElement enclosingScope = getEnclosingScope();
            if (isConstructor() && enclosingScope instanceof RfCovergroup) {
                return enclosingScope.getName();
            }
            if (isTask()) {
                return "";
            }

            return super.getAssociatedTypeName(scope, resolver, encloseInParenthesis, getLocalParamsTypes,
                    releaseBuffer, forDisplay);
        } finally {
            if (releaseBuffer) {
                CharBufferCacher.getInstance().close();
            }
        }
    }

    // Double-checked lazy build: the lock is taken only while the cache is null, and the builder
    // assigns the cache in its finally block even when it returns early, so the rebuild happens at
    // most once per invalidation.
    @Override
    @NotNull
    public List<RfField> getLocalElabConstants() {
        if (this.localElabConstantsCache == null) {
            synchronized (this) {
                if (this.localElabConstantsCache == null) {
                    getHidObject2();
                }
            }
        }
        return OptimizedUtils.listContainerToUnmodifiableList(this.localElabConstantsCache);
    }

    // Collects elaboration-constant fields among the local members, plus elements of struct
    // members handed to cacheEnumElements, while tracking whether they already arrived in
    // declaration order so that sorting is needed only when an out-of-order pair is seen.
    private void getHidObject2() {
        // The initial capacity is a size hint from the parameter and enum name counts; the list
        // still grows if more constants are found.
        final ArrayList<RfField> fields = new ArrayList<>(this.getParamNames().size() + this.getEnumNames().size());
        boolean isSorted = true;
        try {
            DVTLinkedHashMap<String, RfNamedElement> map = getLocalMembers(true);
            // With no members the finally block below still installs the shared empty container,
            // so the cache is not left null.
            if (map == null) {
                return;
            }
            for (RfNamedElement namedElement : map) {
                RfNamedElement elementLocal = namedElement;
                // A duplicate entry contributes each of its members, while any other entry is
                // treated as a one-element collection, so both cases share the loop below.
                Collection<? extends IRfNamedElement> elementColection = (elementLocal instanceof RfDuplicate duplicate && duplicate == elementLocal) ?
                        duplicate.getMembers() : List.of(namedElement);
                for (IRfNamedElement member : elementColection) {
                    IRfNamedElement memberTypeDecl = member;
                    if (memberTypeDecl instanceof RfField eField && eField == memberTypeDecl
                            && eField.isElabConstant()) {
                        // Compares the new field with the last one added; once one pair is found
                        // out of order, the flag stays false and later pairs are not checked.
                        if (isSorted && !fields.isEmpty()) {
                            //check for declaration order
                            RfNamedElement ddt = fields.get(fields.size() - 1);
                            isSorted = RfUtils.isDeclaredBefore(ddt, eField);
                        }
                        fields.add(eField);
                        continue;
                    }
                    // An alias is replaced by its associated type, so the struct test below also
                    // reaches structs declared through a typedef.
                    if (memberTypeDecl instanceof RfTypeAlias rfTypeAlias && rfTypeAlias == memberTypeDecl) {
                        memberTypeDecl = rfTypeAlias.getAssociatedTypeNoParams2();
                    }
                    if (memberTypeDecl instanceof RfStruct eenumDecl && eenumDecl == memberTypeDecl) {
                        isSorted = cacheEnumElements(fields, eenumDecl);
                    }
                }
            }
        } finally {
            if (!fields.isEmpty()) {
                if (!isSorted) {
                    // Fields compare equal only when identical; otherwise isDeclaredBefore in this
                    // project picks the order.
                    Collections.sort(fields, (field1, field2) -> {
                        return field1 == field2 ? 0 : field1.isDeclaredBefore(this.getRfProject(),field2) ? -1 : 1;
                    });
                }
                // The finally block publishes the list whether or not the loop returned early; an
                // empty result uses the shared empty container rather than a new one.
                this.localElabConstantsCache = OptimizedUtils.listContainerCreate(fields, true);
            } else {
                this.localElabConstantsCache = ListContainer.emptyContainer();
            }
        }
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vlogdt.templates.contextType.action";
    }

    @Override
    public final String getSignature(RfTypesResolver typesResolver) {
        return getSignature(typesResolver, true);
    }

    // Builds a multi-line text: a header with the kind keyword, scope and name, then the argument
    // list in parentheses on its own line, then for functions, tasks and constructors a bracketed
    // qualifier line when details are requested. Example: a private virtual task run in a class
    // gives a last line of "[private, virtual, automatic, automatic storage]".
    public String getSignature(RfTypesResolver typesResolver, boolean isWithDetails) {
        RfNamedElement parent = getEnclosingScope();
        String externQualifier = isExtern() ? "extern " : "";
        String virtualQualifier = isVirtual() ? "virtual" : "non-virtual";
        String visibilityQualifier = isPrivate() ? "private" : (isProtected() ? "protected" : "public");
        String storageQualifier = hasImplicitStorageStatic(this) ? "static storage" : "automatic storage";
        // The default differs by container: inside a class a method is automatic unless marked
        // static, while outside a class it is static unless marked automatic.
        String objectQualifier =
                parent instanceof RfClass ? (hasObjectStaticQualifier() ? "static" : "automatic") :
                hasObjectAutomaticQualifier() ? "automatic" : "static";
        // Arguments are printed with names and defaults and through the current signature use
        // case; no scope is passed, so no field substitution takes place.
        String arguments = printArguments(typesResolver, true, null, false, true, getSignatureUseCase(), false);

        String signature = null;
        String decorationAttributes = null;

        // LET and PRODUCTION set no qualifier suffix, and a kind without a case, such as CALLBACK,
        // leaves the signature null.
        switch (fKind) {
            case FUNCTION:
                decorationAttributes = buildSignatureSuffix(parent, visibilityQualifier, virtualQualifier, objectQualifier, storageQualifier);

                signature = externQualifier + (isVirtual() ? "virtual " : "") + "function " +
                        getAssociatedTypeName(getEnclosingScope(), typesResolver, 0x303, false, false, false) + " " +
                        printScope() + getName() + "\n" +
                        "(" + arguments + ")";
                break;
            case TASK:
                decorationAttributes = buildSignatureSuffix(parent, visibilityQualifier, virtualQualifier, objectQualifier, storageQualifier);

                signature = externQualifier + (isVirtual() ? "virtual " : "") +
                        "task " + printScope() + getName() + "\n" + "(" + arguments + ")";
                break;
            case CONSTRUCTOR:
                decorationAttributes = buildSignatureSuffix(parent, visibilityQualifier, virtualQualifier, objectQualifier, storageQualifier);

                signature = "constructor " + printScope() + getName() + "\n" + "(" + arguments + ")";
                break;
            case LET:
                signature = "let " + printScope() + getName() + "\n" + "(" + arguments + ")";
                break;
            case PRODUCTION:
                signature = "production " + printScope() + getName() + "\n" + "(" + arguments + ")";
                break;
        }

        // The suffix is appended only when details were asked for and both parts exist, so lets
        // and productions never carry it.
        if(isWithDetails && signature!=null && decorationAttributes!=null) {
            signature += decorationAttributes;
        }

        // reset signature modifier ->back to default
        setSignatureUseCase(MethodSignatureUseCase.DEFAULT);
        return signature;
    }

    // Members of a class get four qualifiers (visibility, virtual, object, storage); anything else
    // gets only the storage qualifier, each on a new line inside brackets.
    private String buildSignatureSuffix(RfNamedElement parent, String visibilityQualifier, String virtualQualifier, String objectQualifier, String storageQualifier) {
        StringBuilder signature = new StringBuilder();
        if (parent instanceof RfClass) {
            signature.append("\n").append("[").append(visibilityQualifier).append(", ")
                    .append(virtualQualifier).append(", ")
                    .append(objectQualifier).append(", ")
                    .append(storageQualifier).append("]");
        } else {
            signature.append("\n").append("[").append(storageQualifier).append("]");
        }
        return signature.toString();
    }

    // Constructors are the only kind reported as reachable in a static-like way, e.g. called
    // through the class name rather than an instance.
    @Override
    public boolean isStaticLikeAccessible() {
        if (isConstructor()) {
            return true;
        }
        return false;
    }

    // A method counts as virtual either by its own qualifier or by a same-named virtual method
    // found in a superclass or interface through getParentVirtual.
    @Override
    public boolean isVirtual() {
        if (hasVirtualQualifier()) {
            return true;
        }
        if (isParentVirtual()) {
            return true;
        }
        return false;
    }

    public boolean isParentVirtual() {
        return getParentVirtual(false) != null;
    }

    // Searches in two passes, first the chain of superclasses and then the interfaces of the
    // enclosing class and of each ancestor, matching by name only. With all false the first
    // virtual hit is returned; with all true the search continues and the last hit found is
    // returned. Constructors never have a virtual parent.
    public RfFunction getParentVirtual(boolean all) {
        if (isConstructor()) {
            return null;
        }
        RfFunction virtualParent = null;
        String methodName = getName();

        RfNamedElement parent = getEnclosingScope();

        /***
         *
         * First we check the parent classes of the current class, walking up the hierarchy.
         */
        RfNamedElement e = parent;
        while (e != null && e instanceof RfClass) {
            RfClass rfClass = ((RfClass) e);
            RfNamedElement parentRfClass = rfClass.getParent();

            if (parentRfClass != null) {
                // Looks in the parent of the current level, so the enclosing class itself is not
                // searched in this pass.
                RfFunction fun = parentRfClass.getLocalMember(RfFunction.class, methodName, true);
                if (fun != null && fun.hasVirtualQualifier()) {
                    virtualParent = fun;
                    if (!all) {
                        return virtualParent;
                    }
                }
            }
            // The walk stops when a parent is missing or is not a class, for instance at the top
            // of the hierarchy.
            e = parentRfClass;
        }

        /**
         * Then we check the interfaces of the current class and of its parent classes.
         *
         */
        e = parent;
        // Restarts from the enclosing class so that interfaces of this class and of every ancestor
        // are searched.
        while (e != null && e instanceof RfClass) {
            RfClass rfClass = ((RfClass) e);

            Collection<RfClass> parentInterfaces = rfClass.getParentInterfaces();

            if (parentInterfaces != null) {
                for (RfClass rc : parentInterfaces) {
                    RfFunction fun = rc.getLocalMember(RfFunction.class, methodName, true);

                    if (fun != null && fun.hasVirtualQualifier()) {
                        virtualParent = fun;

                        if (!all) {
                            return virtualParent;
                        }
                    }
                }
            }
            e = rfClass.getParent();
        }

        return virtualParent;
    }

    /**
     * Return the comment for given function in this order:
     * - if the function has a separate implementation it gets the above and inline comments from declaration and implementation
     * - otherwise it gets the comment from the declaration of it
     */
    @Override
    public CommentBlock getCommentBlock() {
        RfDefElement decl = getDeclaration();
        if (decl != null) {
            RfDefElement impl = getImplementation();
            // A separate implementation exists only when it is a different def from the
            // declaration, as happens for extern or exported subroutines.
            if (impl != null && impl != decl) {
                CommentBlock commentBlockOfDeclaration = decl.getCommentBlock();
                CommentBlock commentBlockOfImplementation = impl.getCommentBlock();
                if (commentBlockOfDeclaration == null) {// if null we return only one exists
                    return commentBlockOfImplementation;
                } else if (commentBlockOfImplementation == null) {
                    return commentBlockOfDeclaration;
                } else { // if exists add inline and above comment of both
                    String inlineComment = joinComments(commentBlockOfDeclaration.getInlineComment(),commentBlockOfImplementation.getInlineComment());
                    String aboveComment = joinComments(commentBlockOfDeclaration.getAboveComment(),commentBlockOfImplementation.getAboveComment());
                    // The merged block takes its start line from the declaration and is marked
                    // protected when either source block is.
                    return new CommentBlock(inlineComment,aboveComment,commentBlockOfDeclaration.getAboveCommentStartLine(),commentBlockOfDeclaration.isProtected() | commentBlockOfImplementation.isProtected());
                }
            } else { // if no implementation returns only declaration
                return decl.getCommentBlock();
            }
        }
        return null;
    }

    // Same selection as getCommentBlock, but when both blocks exist their raw untrimmed texts are
    // joined with a blank line instead of being merged into sentences; if only one side exists,
    // that side's block is returned as it is.
    public CommentBlock getRawCommentBlock() {
        RfDefElement decl = getDeclaration();
        if (decl != null) {
            RfDefElement impl = getImplementation();
            if (impl != null && impl != decl) {
                CommentBlock commentBlockOfDeclaration = decl.getCommentBlock();
                CommentBlock commentBlockOfImplementation = impl.getCommentBlock();
                if (commentBlockOfDeclaration == null) {// if null we return only one exists
                    return commentBlockOfImplementation;
                } else if (commentBlockOfImplementation == null) {
                    return commentBlockOfDeclaration;
                } else { // if exists add inline and above comment of both
                    String inlineComment = joinCommentsWithSeparator(commentBlockOfDeclaration.getRawUntrimmedInlineComment(),commentBlockOfImplementation.getRawUntrimmedInlineComment(), "\n\n");
                    String aboveComment = joinCommentsWithSeparator(commentBlockOfDeclaration.getRawUntrimmedAboveComment(),commentBlockOfImplementation.getRawUntrimmedAboveComment(), "\n\n");
                    return new CommentBlock(inlineComment,aboveComment,commentBlockOfDeclaration.getAboveCommentStartLine(),commentBlockOfDeclaration.isProtected() | commentBlockOfImplementation.isProtected());
                }
            } else { // if no implementation returns only declaration
                return decl.getCommentBlock();
            }
        }
        return null;

    }

    /**
     * Return the comment for given function.
     */
    @Override
    public String getComment() {
        // Yields an empty string rather than null when neither declaration nor implementation has
        // a comment.
        CommentBlock commentBlock = getCommentBlock();
        String comment = "";
        if (commentBlock != null){
            comment = commentBlock.toString();
        }
        return comment;
    }

    @Override
    public String getRawUntrimmedComment(String separator) {
        CommentBlock commentBlock = getRawCommentBlock();
        if (commentBlock == null) {
            return "";
        }
        return commentBlock.toRawUntrimmedString(separator);
    }

    /**
     * Concat cO1 and cO2 adding a point and a space between them.
     * cO1 : comment above or inline comment obj1
     * cO2 : comment above or inline comment obj2
     */
    private String joinComments(String cO1, String cO2) {
        if (cO2 == null || cO2.isEmpty()) {
            return cO1;
        }
        if (cO1 == null || cO1.isEmpty()) {
            return Character.toUpperCase(cO2.charAt(0)) + cO2.substring(1);
        }

        return cO1 + (cO1.endsWith(".") ? " " : ". ")
                + Character.toUpperCase(cO2.charAt(0)) + cO2.substring(1);
    }

    // Keeps the raw text: "a" and "b" with "\n\n" give "a\n\nb"; only when the first part is empty
    // is the second part capitalized.
    private String joinCommentsWithSeparator(String cO1, String cO2, String separator) {
        if (cO2 == null || cO2.isEmpty()) {
            return cO1;
        }
        if (cO1 == null || cO1.isEmpty()) {
            return Character.toUpperCase(cO2.charAt(0)) + cO2.substring(1);
        }

        return cO1 + (cO1.isEmpty() ? "" : separator) + cO2;
    }

    /**
     * Return the implementation def for current function or null if does not exists.
     */
    @Override
    public RfDefElement getImplementation() {
        if (!isExtern() && !isExportDPI()) {
            return getDeclaration();
        } else {
            Collection<RfDefElement> declarations = getDeclarations();
            if (declarations != null && declarations.size() >= 2) {
                Iterator<RfDefElement> iterator = declarations.iterator();
                // Skips the first def, which addDeclaration keeps as the prototype when one
                // exists.
                iterator.next();
                return iterator.next();
            }
            return null;
        }
    }

    /*****************************************
     *
     * Linter functionality methods
     *
     *****************************************/
    @Override
    public boolean hasImplementation(){
        if (isExportDPI()) {
            Collection<RfDefElement> declarations = getDeclarations();
            if (declarations != null && declarations.size() > 1) {
                return true;
            }
            return false;
        } else {
            if (getImplementation() != null){
                return true;
            }
        }
        return false;
    }

    // Only extern subroutines have a prototype; the first function def flagged as prototype is
    // returned, or null when there is none.
    public RfDefElement getPrototype() {
        if (isExtern()) {
            Collection<RfDefElement> declarations = getDeclarations();
            if (declarations == null || declarations.isEmpty()) {
                return null;
            }
            for (RfDefElement declaration : declarations) {
                if (declaration instanceof RfFunctionDef &&  ((RfFunctionDef) declaration).isPrototype()) {
                    return declaration;
                }
            }
        }
        return null;
    }

    // For extern subroutines, records a reference from the enclosing library and from this element
    // to the name of each enclosing class, walking outward until a scope is not a class;
    // constructors then skip the base type check.
    @java.lang.Override
    protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType associatedType,
                                       boolean abortOnError, boolean resolveTypes, boolean resolveNames) throws BuildCancelException {
        // register references to the enclosing class names of an extern function
        if (this.isExtern()) {
            RfLibrary rfLib = getEnclosingLibrary();
            if (rfLib == null) {
                return;
            }

            RfNamedElement element = this;
            // The assignment in the condition already moves one level outward, so the continue on
            // an unnamed class does not loop forever.
            while ((element = element.getEnclosingScope()) instanceof RfClass) {
                String typeName = element.getName();
                if (typeName == null) {
                    continue;
                }

                rfLib.addReference(typeName, this);
                this.addReferenceToIdentifierName(typeName);
            }
        }

        // Constructors return early because their associated type is the enclosing class, not a
        // declared result type.
        if (isConstructor()) {
            return;
        }
        super.checkAssociatedType(configInfo, associatedType, abortOnError, resolveTypes, resolveNames);

    }

    // Inside functions only, reports fork/join and fork/join_any blocks, expect assertions and
    // wait statements as illegal time-consuming members, with an error spanning the member's
    // declaration; members without a declaration are not reported.
    @java.lang.Override
    protected void checkAssociatedTypeMember(ConfigInfo configInfo, boolean containsTimenegativ, boolean negativeTime,
    		RfNamedElement member) throws BuildCancelException {
    	//report time consuming statements used inside functions
		if (containsTimenegativ && this.isFunction()) {
			boolean isTimeConsuming = false;
			if(member instanceof RfActionBlock) {
				isTimeConsuming = ((RfActionBlock)member).isForkJoin() || ((RfActionBlock)member).isForkJoinAny();
			}
			else if(member instanceof RfAssertExpect) {
				isTimeConsuming = ((RfAssertExpect)member).isExpect();
			}
			else if(member instanceof RfWait) {
				isTimeConsuming = true;
			}
			RfDefElement decl = member.getDeclaration();
			if(isTimeConsuming && decl != null) {
				RfProject proj = (RfProject)configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");
				proj.addSemanticError(1, "ILLEGAL_FUNCTION_TIME_CONSUMING_ACTION: Time consuming statement cannot "
						+ "be used in functions",
						member.getLibPkgScope(), decl.getStartOffset(), decl.getEndOffset(), null, 
						decl.getStartLine(), decl.getParserPath(), null, null);
			}
		}

    	// Runs for every member and kind, after the function-specific check above.
    	super.checkAssociatedTypeMember(configInfo, containsTimenegativ, negativeTime, member);
    }

    // After the base resolution, runs extra checks only for subroutines with a declaration that is
    // not encrypted and that sits in a file: checker instances, static or non-virtual overrides of
    // virtual methods, DPI return types, and time-consuming operations inside functions.
    @java.lang.Override
    protected void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> scopesForbidden,
            byte checkHidsOperatorsFlag, boolean enableAdvancedSemanticChecker, boolean discardFields,
            boolean checkMultidriver) throws BuildCancelException {
        super.resolveHids(configInfo, scopesForbidden, checkHidsOperatorsFlag, enableAdvancedSemanticChecker, discardFields, checkMultidriver);

        RfDefElement defFunction = getDeclaration();
        if (defFunction == null || defFunction.isInsideEncrypted()) {
            return;
        }
        RfFileDef fileDef = defFunction.getDefFile();
        if(fileDef == null) {
            return;
        }
        ParserPath parserPath = fileDef.getParserPath();

        LibraryPackageScope pkgScope = getLibPkgScope();

        // check for checker instances for functions
        checkCheckerInstances(configInfo, pkgScope, enableAdvancedSemanticChecker);

        RfProject rfProject = (RfProject)configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");

        // Override checks are skipped when this method carries its own virtual qualifier; the
        // error range covers the name, from the start offset to the start offset plus the name
        // length.
        if (enableAdvancedSemanticChecker && !hasVirtualQualifier()) {
            // resolve overriding
            RfFunction f = getParentVirtual(false);

            if (f != null) {
                if (hasObjectStaticQualifier()) {
                    rfProject.addSemanticError(1,
                        "INVALID_STATIC_OVERRIDE: Virtual method ''{0}'' cannot be overridden by static method",
                        pkgScope, getStartOffset(), getStartOffset() + getName().length(), null,
                        defFunction.getStartLine(), parserPath, getName());
                }

                // Flags an implementation of a pure method declared in an interface class when the
                // implementation is not itself pure.
                if (!isPure() && f.isPure() && f.getEnclosingScope() instanceof RfClass) {
                    RfClass rc = (RfClass)f.getEnclosingScope();
                    if (rc.isInterfaceClass()) {
                        rfProject.addSemanticError(1,
                            "OVERRIDE_VIRTUAL_METHOD: Implementation of interface class method ''{0}'' must have ''virtual'' qualifier",
                            pkgScope, getStartOffset(), getStartOffset() + getName().length(), null,
                            defFunction.getStartLine(), parserPath, getName());
                    }
                }
            }
        }

        // The return type is resolved, unwrapped through an alias, and then judged by
        // isDPIAllowedReturnType; an unresolved (null) type is never reported.
        if (enableAdvancedSemanticChecker && (isImportDPI() || isExportDPI())) {
            IRfNamedElement returnType = getResolvedType(true);
            if (returnType instanceof RfTypeAlias typeAlias) {
                returnType = typeAlias.getTranslatedType();
            }

            boolean dpiReturnTypeAllowed = isDPIAllowedReturnType(returnType);

            if (returnType != null && !dpiReturnTypeAllowed) {

                // Type parameters are named by their own name in the message, while other types
                // use the declared associated type name.
                String returnTypeName = (returnType instanceof RfField returnTypeField
                        && returnTypeField.isTypeParameter()) ? returnType.getName() : getAssociatedTypeName();

                rfProject.addSemanticError(2,
                    "DPIC_FUNCTION_RETURN_TYPE: Return type ''{0}'' of DPI-C function ''{1}'' not allowed",
                    pkgScope, getStartOffset(), getStartOffset() + getName().length(), null,
                    defFunction.getStartLine(), parserPath, returnTypeName, getName());
            }
        }

        if (enableAdvancedSemanticChecker && isFunction()) {
            // Walks every HID in the body; forkJoinNoneDepth counts open fork/join_none scopes so
            // that anything visited inside one reports no error.
            visitHidObject(null, new IHidVisitor<>() {

                ParserPath parserPath;
                int forkJoinNoneDepth;

                @Override
                public void setParserPath(ParserPath parserPath) {
                    this.parserPath = parserPath;
                }

                @Override
                public void setScope(IRfNamedElement rfScopeElement) {
                    forkJoinNoneDepth += (rfScopeElement instanceof RfActionBlock scopeBlock
                            && scopeBlock.isForkJoinNone()) ? 1 : 0;
                }

                @Override
                public void endScope(IRfNamedElement rfScopeElement) {
                    // The depth is never decremented below zero, so an unmatched end of scope
                    // cannot make later checks be skipped.
                    forkJoinNoneDepth -= (forkJoinNoneDepth <= 0) ? 0 :
                        (rfScopeElement instanceof RfActionBlock scopeBlock
                                && scopeBlock.isForkJoinNone()) ? 1 : 0;
                }

                @Override
                public boolean visit(IHidObject fHid) {
                    if (forkJoinNoneDepth > 0) {
                        return false;
                    }

                    // Reports delays, cycle delays and event controls unless they belong to a
                    // controlled nonblocking assignment, and reports calls to user tasks;
                    // predefined tasks and names starting with "$" are exempt.
                    if (fHid instanceof RfHidOperator hidOp) {
                        if ((hidOp.isPound() || hidOp.isPoundPound() || hidOp.isVlogEventControl())
                                && !hidOp.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER)) {

                            HidOperatorOccurrence hidOccurrence = hidOp.getOccurrence();
                            if (hidOccurrence != null) {
                                int line = HidUtils.getLine(hidOccurrence);
                                int startOffset = HidUtils.getStartOffset(hidOccurrence);
                                int endOffset = HidUtils.getEndOffset(hidOp, startOffset, hidOccurrence);

                                rfProject.addSemanticError(1,
                                        "ILLEGAL_FUNCTION_TIME_CONSUMING_ACTION: Time consuming statement cannot be used in functions",
                                        RfFunction.this.getLibPkgScope(), startOffset, endOffset, null, line, parserPath, null, null);
                            }
                        }
                    } else if (fHid instanceof RfHidAccessArgs fArgs) {
                        IRfNamedElement namedElement = fArgs.getParentHid().getElement();
                        if (namedElement instanceof RfFunction fnElem && fnElem.isTask() && !fnElem.isPredefined()
                                && !namedElement.getName().startsWith("$")) {

                            HidOccurrence hidOccurrence = fArgs.getOccurrence();
                            if (hidOccurrence != null) {
                                int line = HidUtils.getLine(hidOccurrence);
                                int startOffset = HidUtils.getStartOffset(hidOccurrence);
                                int endOffset = HidUtils.getEndOffset(fArgs, startOffset, hidOccurrence);

                                rfProject.addSemanticError(1,
                                        "ILLEGAL_FUNCTION_TIME_CONSUMING_ACTION: Time consuming statement cannot be used in functions",
                                        RfFunction.this.getLibPkgScope(), startOffset, endOffset, null,
                                        line, parserPath, null, null);
                            }
                        }
                    }

                    return true;
                }

                @Override
                public Class<IHidObject> getType() {
                    return IHidObject.class;
                }
            });
        }
    }

    // While resolving the operators of an XVM field automation function, libraries are skipped;
    // the finally block turns the flag back to false even if resolution throws.
    @java.lang.Override
    protected void resolveHidOperators(ConfigInfo configInfo,
            boolean enableAdvancedSemanticChecker, byte checkHidsOperatorsFlag,
            Set<Class<? extends IRfScopeElement>> scopesForbidden) throws BuildCancelException {
        if (configInfo != null && RfXvmFactory.isXVMFieldAutomationFunction(this)) {
            configInfo.setSkipLibraries(true);
        }
        try {
            super.resolveHidOperators(configInfo, enableAdvancedSemanticChecker, checkHidsOperatorsFlag, scopesForbidden);
        } finally {
            if (configInfo != null) {
                configInfo.setSkipLibraries(false);
            }
        }
    }

    // Enums pass regardless of base type; other types must be predefined scalars whose name is in
    // DPI_FUNCTION_ALLOWED_RETURN_TYPES, and a null type fails the instanceof test and is
    // rejected.
    private boolean isDPIAllowedReturnType(IRfNamedElement returnType) {
        if (returnType instanceof RfStruct rfStruct && rfStruct.isEnum()) {
            // enum return types are accepted
            return true;
        }

        // other than enums, only predefined scalar types are allowed
        if (!(returnType instanceof RfPredefinedScalarType)) {
            return false;
        }

        // Bit-vector scalars are first mapped to their default-sign variant, so a sign-qualified
        // form is looked up under its default-sign name.
        if (returnType instanceof RfBitVectorScalarType) {
            returnType = ((RfBitVectorScalarType)returnType).getScalarWithDefaultSign();
        }

        return DPI_FUNCTION_ALLOWED_RETURN_TYPES.contains(returnType.getName());
    }

    /******************
     * GETTER AND SETTER
     ******************/

    public byte getFunctionKind() {
        return fKind;
    }

    // Changes the kind without rebuilding the result variable, and because equals and hashCode
    // read fKind the element's identity in hash collections changes too.
    public void setFunctionKind(byte kind) {
        this.fKind = kind;
    }

    public boolean isFunction() {
        return fKind == FUNCTION;
    }

    @Override
    public boolean isConstructor() {
        return fKind == CONSTRUCTOR;
    }

    @Override
    public boolean isTask() {
        return fKind == TASK;
    }

    public boolean isLet() {
        return fKind == LET;
    }

    public boolean isProduction() {
        return fKind == PRODUCTION;
    }

    // Tasks and lets have no associated type; a constructor's type is its enclosing scope,
    // resolved through the resolver unless it is a list type, and it is also made the resolver's
    // current element.
    @Override
    public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
        if (isTask() || isLet()) {
            return null;
        } else if (isConstructor()) {
            RfNamedElement enclosingScope = getEnclosingScope();
            RfNamedElement enclosingScopeFrozen = enclosingScope instanceof IRfListType
                    ? enclosingScope : resolver.resolveNamedElement(enclosingScope);
            resolver.setCurrentElement(enclosingScopeFrozen, this, false, false);
            return enclosingScopeFrozen;
        } else {
            return super.getAssociatedType(resolver);
        }
    }

    @Override
    public IWaveViewerComputedMultiDimensionalElement getWaveViewerComputedStructAssociatedType(
            ElementPath travelPath) {
        return null;
    }

    // Tasks have no bit-vector context, lets take one from this element itself, and other kinds
    // use the base computation from their result type.
    @Override
    public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator,
            boolean withError, ElementPath travelPath, ELManager manager) {
        if (isTask()) {
            return null;
        }

        if (isLet()) {
            // we should be able to get a bit vector context for function let.
            return BitVectorContext.forElement(this, true);
        }

        return super.getDataTypeBitVectorContext(evaluator, withError, travelPath, manager);
    }

    // Produces "[direction ][type ]name[dims][ = default]". Example: an explicit input int a with
    // default 5, withType and printDirection true, gives "input int a = 5"; with the default
    // "[optional]" it gives "[input int a]".
    public String printArgument(RfField argument, IRfNamedElement scope,
            RfTypesResolver typesResolver, boolean withType, boolean forTemplate,
            boolean printDirection, boolean collSkipType, boolean includeDimension,
            boolean useParamName) {
        // Defaults are printed only when both the type and the direction are requested, and the
        // direction only when it was written explicitly and this is not a let.
        boolean printDefaultValue = withType && printDirection
                && argument.getInitialValue(false) != null;
        boolean printDirectionFlag = withType && !isLet() && !argument.hasImplicitDirection();
        boolean isOptional = printDefaultValue
                && OPTIONAL_ARG_VALUE.equals(argument.getInitialValue(false));

        final StringBuilder stringBuilder = new StringBuilder();

        String typeName;
        if (useParamName) {
            typeName = getTemplateQuotedName(forTemplate,
                    argument.getDataType().getTypeNameWithParamAssignments(
                            argument.getFile().getParserPath(), true, true));
        } else {
            typeName = getTemplateQuotedName(forTemplate,
                    argument.getAssociatedTypeName(scope, typesResolver,
                            (includeDimension ? 1 : 0) | 0x20,
                            false, collSkipType, false));
        }
        // Index 0 is printed before the name as the type and index 1 after the name, as the
        // unpacked part.
        String[] typeNamePack = RfListType.splitUnpackedDimesnions(typeName);

        if (printDirectionFlag) {
            stringBuilder.append(argument.getDirectionString()).append(' ');
        }

        if (withType && !typeNamePack[0].isEmpty()) {
            // Untyped let arguments print no type word.
            if (!isLet() || !RfPredefinedScalarType.UNTYPED.getName().equals(typeNamePack[0])) {
                String prefix = "";
                // A type-parameter argument printed for another scope is qualified with the
                // enclosing scope's name, so a parameter T of class C prints as C::T.
                if (useParamName) {
                    IRfNamedElement param = argument.getAssociatedType(8);
                    if (param instanceof RfField && ((RfField) param).isTypeParameter()) {
                        if (!getEnclosingScope().equals(scope)) {
                            prefix = getEnclosingScope().getName() + "::";
                        }
                    }
                }
                stringBuilder.append(prefix).append(typeNamePack[0]).append(' ');
            }
        }

        // Template output uses a ${name} placeholder and drops the part after the name.
        if (forTemplate) {
            stringBuilder.append("${" +  getEscName(argument) + "}");
        } else {
            stringBuilder.append(getEscName(argument) + (withType ? typeNamePack[1] : ""));
        }

        // An optional argument is returned in brackets at once, so its marker value is never
        // printed as a default.
        if (isOptional) {
            return "[" + stringBuilder.toString() + "]";
        }

        stringBuilder.append(printDefaultValue ? " = " + argument.getInitialValue(false) : "");

        return stringBuilder.toString();
    }


    // Gathers fields that could fill an argument at a call site: variables of the scope, the
    // scope's arguments when it is a function or action-block def, then private and protected
    // fields of the nearest enclosing scope that is neither a block nor a function. A null scope
    // gives an empty set.
    private Set<CAFieldAndScope> collectCandidateFieldScopes(IRfScope scopeElement,
            int nameType) {
        if (scopeElement == null) {
            return Collections.emptySet();
        }

        Set<CAFieldAndScope> fieldAndScopes = new HashSet<>();

        List<RfField> vars = scopeElement.getVarsWithPrefix(nameType, "", 2);
        if (vars != null && !vars.isEmpty()) {
            for (RfField field : vars) {
                fieldAndScopes.add(new CAFieldAndScope(field, CAFieldAndScope.ScopeKind.VARIABLE));
            }
        }

        RfNamedElement rfNamedScope = null;
        if (scopeElement instanceof RfDefElement) {
            rfNamedScope = ((RfDefElement)scopeElement).getNamedElement();
        }
        if (rfNamedScope instanceof RfFunction || rfNamedScope instanceof RfActionBlock) {

            List<RfField> arguments = scopeElement.getArgumentsWithPrefix("", 2);
            if (arguments != null && !arguments.isEmpty()) {
                for (RfField field : arguments) {
                    fieldAndScopes.add(new CAFieldAndScope(field, CAFieldAndScope.ScopeKind.ARGUMENT));
                }
            }
        }

        // Climbs through nested blocks and functions so that class or module fields are offered
        // rather than those of an inner block.
        IRfScopeElement parentScope = scopeElement.getEnclosingScope();
        while (parentScope instanceof RfActionBlock || parentScope instanceof RfFunction) {
            parentScope = parentScope.getEnclosingScope();
        }

        if (parentScope instanceof RfNamedElement parent) {
            /*************************************************************
             * REGISTER PRIVATE DATA MEMBERS
             * All private fields are put on the candidate list.
             ************************************************************/
            List<RfField> privateDataMembers = parent.getFieldsWithPrefix("",
                    2, 1,
                    IRfNamedElement.AccessModifier.SHOW_PRIVATE);

            if (privateDataMembers != null && !privateDataMembers.isEmpty()) {
                for (RfField field : privateDataMembers) {
                    fieldAndScopes.add(new CAFieldAndScope(field, CAFieldAndScope.ScopeKind.FIELD));
                }
            }
            /*************************************************************
             * REGISTER PROTECTED DATA MEMBERS
             ************************************************************/
            List<RfField> protectedDataMembers = parent.getFieldsWithPrefix("",
                    2, 2,
                    IRfNamedElement.AccessModifier.SHOW_PROTECTED);

            if (protectedDataMembers != null && !protectedDataMembers.isEmpty()) {
                for (RfField field : protectedDataMembers) {
                    CAFieldAndScope cAFieldAndScope = new CAFieldAndScope(field, CAFieldAndScope.ScopeKind.INHERITED_FIELD);
                    // A protected field already present in the set is not added again as an
                    // inherited field.
                    if (fieldAndScopes.contains(cAFieldAndScope)) {
                        continue;
                    }
                    fieldAndScopes.add(cAFieldAndScope);
                }
            }
        }

        return fieldAndScopes;
    }

    // Keeps candidates whose type matches the argument's type; an argument without a declared type
    // matches nothing. When either associated type is unresolved or the argument type is a
    // predefined scalar, data types are compared ignoring direction; otherwise
    // assocTypesCompatible decides.
    private List<CAFieldAndScope> findCompatibleFields(RfField field, Set<CAFieldAndScope> matchingCandidates) {
        // if the name comparison does not give any match
        // then continuing does not have sense
        if (field == null || matchingCandidates == null || matchingCandidates.isEmpty()) {
            return Collections.emptyList();
        }

        DataType argumentDataType = field.getDataType();
        // If the argument type is empty then
        // we cannot compare anything.
        if (argumentDataType == null || argumentDataType.getType() == null ||
                argumentDataType.getType().isEmpty()) {
            return Collections.emptyList();
        }

        RfTypesResolver resolver = RfTypesResolver.forProject(field, field.getRfProject(), 0);
        IRfNamedElement argumentType = field.
                getAssociatedTypeNoLastLevelParams(resolver);

        List<CAFieldAndScope> compatibleCandidates = new ArrayList<>();
        for (CAFieldAndScope fieldAndScope : matchingCandidates) {
            RfField f = fieldAndScope.getField();
            IRfNamedElement associatedTypeNoLastLevelParams1 = f.
                    getAssociatedTypeNoLastLevelParams(RfTypesResolver.forProject(f, f.getRfProject(), 0));
            if(associatedTypeNoLastLevelParams1 == null || argumentType==null || argumentType instanceof RfPredefinedScalarType) {
                DataType candidateDataType = f.getDataType();
                // If the types are scalar then we compare them using DataTypes.
                // If the candidate argument type is empty then
                // we cannot compare anything.
                if (candidateDataType == null || candidateDataType.getType() == null ||
                        candidateDataType.getType().isEmpty()) {
                    continue;
                }

                if (candidateDataType.equalsIgnoringDirection(argumentDataType)) {
                    compatibleCandidates.add(fieldAndScope);
                }
                continue;
            }
            if (assocTypesCompatible(argumentType, associatedTypeNoLastLevelParams1)) {
                compatibleCandidates.add(fieldAndScope);
            }
        }

        return compatibleCandidates;
    }

    // Falls back to the argument itself when there are no candidates or none is type-compatible;
    // otherwise the compatible fields are sorted by a comparator keyed on the argument's name and
    // the first one is used.
    private RfField findBestMatchingField(RfField argumentNotScoped,
            Set<CAFieldAndScope> collectedFieldsAndScopes) {
        // if there isn't any candidate there is no need to go
        // further because we won't be able to find anything anyway.
        if (collectedFieldsAndScopes == null || collectedFieldsAndScopes.isEmpty()) {
            return argumentNotScoped;
        }

        List<CAFieldAndScope> compatibleFields = findCompatibleFields(argumentNotScoped, collectedFieldsAndScopes);
        if (compatibleFields == null || compatibleFields.isEmpty()) {
            return argumentNotScoped;
        }

        Collections.sort(compatibleFields, new CAMatchingArgumentComparator(argumentNotScoped.getName()));
        CAFieldAndScope candidateFieldAndScope = compatibleFields.get(0);
        if (candidateFieldAndScope == null) {
            return argumentNotScoped;
        }

        if (candidateFieldAndScope.getField() != null) {
            return candidateFieldAndScope.getField();
        }

        return argumentNotScoped;
    }

    // Delegates with no type scope and nameType -1; includeArgName is passed as hasDefaultValues,
    // dimensions are off and collSkipType is on.
    public String printArguments(RfTypesResolver typesResolver, boolean includeArgName,
                                 IRfScope scopeElement, boolean forTemplate, boolean printDirection,
                                 MethodSignatureUseCase useCase, boolean scoped) {

        return printArguments(typesResolver, null, -1, includeArgName, scopeElement, forTemplate, printDirection,
                useCase, scoped, false, true);
    }

    // Same as the overload above but with a type scope and caller-chosen dimensions.
    public String printArguments(RfTypesResolver typesResolver, RfNamedElement scope, boolean includeArgName,
                                 IRfScope scopeElement, boolean forTemplate, boolean printDirection,
                                 MethodSignatureUseCase useCase, boolean scoped, boolean includeDimension) {

        return printArguments(typesResolver, scope, -1, includeArgName, scopeElement, forTemplate, printDirection,
                useCase, scoped, includeDimension, true);
    }

    // Here includeDimension is passed on as collSkipType and dimensions are off.
    public String printArguments(RfTypesResolver typesResolver, int nameType, boolean includeArgName,
                                 IRfScope scopeElement, boolean forTemplate, boolean printDirection,
                                 MethodSignatureUseCase useCase, boolean scoped, boolean includeDimension) {

        return printArguments(typesResolver, null, nameType, includeArgName, scopeElement, forTemplate, printDirection,
                useCase, scoped, false, includeDimension);
    }

    // This overload passes its parameters in a different order to the full method: printDirection
    // lands in the forTemplate slot, collSkipType in printDirection, includeDimension in scoped,
    // and forTemplate in collSkipType. Callers pass their flags for this order.
    public String printArguments(RfTypesResolver typesResolver, boolean includeArgName,
                                 IRfScope scopeElement, boolean forTemplate, boolean printDirection,
                                 boolean collSkipType, MethodSignatureUseCase useCase, boolean includeDimension) {
        return printArguments(typesResolver, null, -1, includeArgName, scopeElement, printDirection,
                collSkipType, useCase, includeDimension, false, forTemplate);
    }

    // Prints each argument according to the use case and joins them with ", ". When
    // Utils.isConfigEnabled() is true, a separator follows an argument only if it has no default
    // or collSkipType is set; otherwise one follows every argument except the last.
    public String printArguments(RfTypesResolver typesResolver,RfNamedElement scope, int nameType, boolean hasDefaultValues,
                                 IRfScope scopeElement, boolean forTemplate, boolean printDirection,
                                 MethodSignatureUseCase useCase, boolean scoped, boolean includeDimension, boolean collSkipType) {

        boolean whiteSpaces = Utils.isConfigEnabled();

        final StringBuilder stringBuilder = new StringBuilder();
        // Uses the arguments of a single declaration, so a prototype and an implementation that
        // both list the same argument do not print it twice.
        List<RfField> methodArguments = getOnlyDeclarationArguments();
        if (methodArguments == null || methodArguments.isEmpty()) {
            return stringBuilder.toString();
        }

        // Code generation prints type names with their parameter assignments.
        boolean useParamName = EnumSet.of(MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION,
                MethodSignatureUseCase.EXTERN_METHOD_CODE_GENERATION).contains(useCase);

        // Candidate fields are collected only for scoped output; the unscoped path uses an empty
        // set and prints the arguments as declared.
        Set<CAFieldAndScope> collectedFieldsAndScopes = scoped ?
                collectCandidateFieldScopes(scopeElement, nameType) : new HashSet<>();
        boolean printDefaultValue;
        boolean useScoping;

        try {
            Iterator<RfField> iterator = methodArguments.iterator();
            while (iterator.hasNext()) {
                RfField argument = iterator.next();
                RfField currentArgument = null;

                // Arguments of predefined array methods that are themselves predefined are never
                // swapped for scope fields.
                useScoping = RfListType.ARRAY_PREDEFINED_METHODS.contains(getName())
                        && this instanceof RfPredefinedFunction;

                switch (useCase) {
                    case EXTERN_METHOD_CODE_GENERATION:
                    // Code generation always prints directions and defaults, and prints types
                    // through parameter names.
                    case METHOD_OVERRIDE_CODE_GENERATION:
                        stringBuilder.append(printArgument(argument, scope, typesResolver,
                                true, forTemplate, true, useParamName, includeDimension, true));
                        break;
                    case TOOLTIP_TEXT: {
                        stringBuilder.append(printArgument(argument, scope, typesResolver,
                                true, forTemplate, printDirection, useParamName, includeDimension, false));
                        break;
                    }
                    case DEFAULT: {
                        stringBuilder.append(printArgument(argument, scope, typesResolver,
                                true, forTemplate, false, useParamName, includeDimension, false));
                        break;
                    }
                    // Call text prints names only; arguments that have a default are left out
                    // unless collSkipType is set.
                    case METHOD_CALL: {
                        if (argument.getInitialValue(false) != null && !collSkipType) {
                            break;
                        }

                        currentArgument = !scoped || (useScoping && argument.isPredefined())
                                ? argument : findBestMatchingField(argument, collectedFieldsAndScopes);

                        stringBuilder.append(printArgument(currentArgument, scope, typesResolver,
                                false, forTemplate, false, useParamName, includeDimension, false));
                        break;
                    }
                    // Proposals print types and, when asked, directions and defaults; with
                    // defaults on, defaulted arguments are left out unless collSkipType is set.
                    case CONTENT_ASSIST_PROPOSAL: {
                        printDefaultValue = hasDefaultValues && printDirection &&
                                argument.getInitialValue(false) != null;

                        if (printDefaultValue && !collSkipType) {
                            break;
                        }

                        currentArgument = !scoped || (useScoping && argument.isPredefined())
                                ? argument : findBestMatchingField(argument, collectedFieldsAndScopes);

                        stringBuilder.append(printArgument(currentArgument, scope, typesResolver,
                                true, forTemplate, printDirection, useParamName, includeDimension, false));
                        break;
                    }
                    default:
                        break;
                }

                boolean skipColon = whiteSpaces && (argument.getInitialValue(false) == null || collSkipType);
                if (iterator.hasNext() && (!whiteSpaces || skipColon)) {
                    stringBuilder.append(", ");
                }
            }
        }
        finally {
            // Releases the shared buffer cache after all type names are printed, even if printing
            // throws.
            CharBufferCacher.getInstance().close();
        }

        return stringBuilder.toString();
    }

    /**
     * Return arguments with prefix and scope up and we filter the arguments to return only the arguments
     * from the first declaration which is not an export DPI declaration, if it exists.
     */
    public List<RfField> getOnlyDeclarationArguments() {
        List<RfField> arguments = getArgumentsWithPrefix("", 2);
        Collection<RfDefElement> declarations = getDeclarations();
        if (declarations == null || declarations.isEmpty()) {
            return arguments;
        }

        RfDefElement prototypeOrDPIC = null;
        for (RfDefElement declaration : declarations) {
            if (declaration instanceof RfFunctionDef && ((RfFunctionDef)declaration).isExportDPI()) {
                continue;
            }
            prototypeOrDPIC = declaration;
            break;
        }
        if (prototypeOrDPIC == null) {
            // external function only defined as DPIC. Ignore.
            return arguments;
        }

        List<RfField> finalArguments = new ArrayList<>();
        for (RfField argument : arguments) {
            RfDefElement definitionContainer = argument.getDeclaration();
            if (definitionContainer != null) {
                // Argument defs are cast to field defs, whose parent def identifies the
                // declaration they were written in.
                if (((RfFieldDef)definitionContainer).getParentDef() != prototypeOrDPIC) {
                    continue;
                }
                finalArguments.add(argument);
            } else {
                // arguments attached to the named element directly
                finalArguments.add(argument);
            }
        }

        return finalArguments;
    }


    // Specialized classes are compared through their generic classes; list types match by data
    // type ignoring direction; identical non-null types match; and a child class matches a parent
    // it derives from according to isSubClass.
    public static boolean assocTypesCompatible(IRfNamedElement parentAssocType,
            IRfNamedElement childAssocType) {
        // specialized classes are compared through their generic classes
        if (childAssocType instanceof RfSpecializedClass) {
            childAssocType = ((RfSpecializedClass) childAssocType).getGenericClass();
        }

        if (parentAssocType instanceof RfSpecializedClass) {
            parentAssocType = ((RfSpecializedClass) parentAssocType).getGenericClass();
        }

        if (parentAssocType instanceof RfListType && childAssocType instanceof RfListType) {
            DataType dataTypeParent = ((RfListType) parentAssocType).getDataType();
            DataType dataTypeChild = ((RfListType) childAssocType).getDataType();

            if (dataTypeParent != null && dataTypeParent.equalsIgnoringDirection(dataTypeChild)) {
                return true;
            }
        }

        if (childAssocType == parentAssocType && childAssocType != null) {
            return true;
        }

        if (childAssocType instanceof RfClass && parentAssocType instanceof RfClass) {
            RfClass childClass = (RfClass) childAssocType;
            RfClass parentClass = (RfClass) parentAssocType;

            return childClass.isSubClass(parentClass);
        }

        return false;
    }

    // CALLBACK and unknown codes map to "undefined".
    public static String getFunctionKindName(byte kind) {
        switch (kind) {
            case FUNCTION: {
                return "function";
            }
            case TASK: {
                return "task";
            }
            case CONSTRUCTOR: {
                return "constructor";
            }
            case LET: {
                return "let";
            }
            case PRODUCTION: {
                return "production";
            }
        }
        return "undefined";
    }

    // Prefixes non-scalar argument types with their qualified path and "::"; scalar and unresolved
    // types print as plain names.
    @Deprecated
    private String getQualifiedArgumentTypeName(RfTypesResolver typesResolver, boolean encloseInParanthesis,
            RfNamedElement scope, RfField argument) {
        IRfNamedElement rfType = argument.getAssociatedType(RfTypesResolver.copyOf(typesResolver));
        String argTypeName = argument.getAssociatedTypeName(scope, typesResolver, false, encloseInParanthesis);
        String path = "";

        if (rfType != null && !VlogFunctionSignatureUtils.isScalarType(rfType)) {
            path = RfBatchUtils.buildQualifiedPath(scope, rfType, false);
        }

        if (!(path == null || path.isEmpty())) {
            argTypeName = path + HIERARCHY_SEPARATOR + argTypeName;
        }

        return argTypeName;
    }

    // Scalar only when the base says so and every local field is scalar as well; no fields means
    // scalar.
    @Override
    public boolean typeIsScalar() {
        if (!super.typeIsScalar()) {
            return false;
        }
        
        Collection<RfField> fields = getLocalMembers(RfField.class);
        if (fields == null) {
            return true;
        }
        
        for (RfField f : fields) {
            if (!f.typeIsScalar()) {
                return false;
            }
        }
        
        return true;
    }

    @Override
    public List<RfModule> getModulesWithPrefix(String prefix, int includeMode, int resolveMode) {
        return super.getModulesWithPrefix(prefix, includeMode, resolveMode);
    }

    @Override
    public List<RfProgram> getProgramsWithPrefix(String prefix, int includeMode, int resolveMode) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    /**
     * If this function is defined inside a block we need to scope-up.
     */
    @Override
    public List<RfField> getVarsWithPrefix(int depth, String prefix, int mode) {
        // The list from the base call is extended in place with the variables of the enclosing
        // block, so that list must be modifiable.
        List<RfField> vars = super.getVarsWithPrefix(depth, prefix, mode);
        RfNamedElement parent = getEnclosingScope();
        if(parent instanceof RfAbstractBlock) {
            vars.addAll(((RfAbstractBlock)parent).getVarsWithPrefix(depth, prefix, mode));
        }
        return vars;
    }

    /**
     * If this function is defined inside a block we need to scope-up.
     */
    @Override
    public RfField getVarWithPrefix(int depth, String prefix, int mode) {
        // The function's own variables are preferred; the enclosing block is consulted only when
        // none matches.
        RfField field = super.getVarWithPrefix(depth, prefix, mode);
        if (field != null) {
            return field;
        }
        RfNamedElement parent = getEnclosingScope();
        if(parent instanceof RfAbstractBlock) {
            return parent.getVarWithPrefix(depth, prefix, mode);
        }
        return null;
    }

    // this resolves in the enclosing scope, typically the class, and is null for a subroutine
    // without one.
    @Override
    public RfThisImplicitVariable getThisImplicitVariable(String varName, int semanticFlags) {
        RfNamedElement parent = getEnclosingScope();
        if (parent == null) {
            return null;
        }

        return parent.getThisImplicitVariable(varName, semanticFlags);
    }

    // super likewise resolves in the enclosing scope.
    @Override
    public RfSuperImplicitVariable getSuperImplicitVariable(String varName, int semanticFlags) {
        RfNamedElement parent = getEnclosingScope();
        if (parent == null) {
            return null;
        }
        return parent.getSuperImplicitVariable(varName, semanticFlags);
    }

    // Appends the kind code so a function and a task with the same base name differ, e.g. foo
    // becomes foo0 for a function and foo1 for a task.
    @Override
    public String getCustomName() {
        String customName = super.getCustomName();
        if (customName == null) {
            return null;
        }
        return new StringBuilder(customName).append(fKind).toString();
    }

    public int getStatementNo() {
        if (linterSpecific == null) {
            return 0;
        } else {
            return linterSpecific.statementNo;
        }
    }

    public void setStatementNo(int statementNo) {
        if (linterSpecific == null) {
            linterSpecific = new LinterSpecific2();
        }
        this.linterSpecific.statementNo =  statementNo;
    }

    // Replaces any earlier list; the list object is stored by reference.
    public void addTimeConsumingStatements(List<TimeConsumingStatement> timeConsumingStatements) {
        if (linterSpecific == null) {
            linterSpecific = new LinterSpecific2();
        }
        this.linterSpecific.timeConsumingStatements =  timeConsumingStatements;
    }

    /**
     * Time consuming statements with errors.
     */
    public List<TimeConsumingStatement> getTimeConsumingStatements() {
        if (isMemberOfSpecializedElement()) {
            RfNamedElement fun = getElementInGenericScope();
            if (fun instanceof RfFunction) {
                return ((RfFunction) fun).getTimeConsumingStatements();
            }
        }
        if (linterSpecific == null) {
            return null;
        } else {
            return linterSpecific.timeConsumingStatements;
        }

    }

    // isDirectC also counts as an import, regardless of the bits.
    @Override
    public boolean isImportDPI() {
        return (fDPIKind & IMPORT) != 0 || isDirectC();
    }

    @Override
    public boolean isExportDPI() {
        return (fDPIKind & EXPORT) != 0;
    }

    /**
     * @return DPI kind for import
     */
    @Override
    public String getImportDPIKind() {
        if ((fDPIKind & IMPORT) == 0) {
            return null;
        }
        if ((fDPIKind & DPI_C) != 0) {
            return "DPI-C";
        }
        if ((fDPIKind & DPI) != 0) {
            return "DPI";
        }
        return null;
    }

    /**
     * @return DPI kind for export
     */
    @Override
    public String getExportDPIKind() {
        if ((fDPIKind & EXPORT) == 0) {
            return null;
        }
        if ((fDPIKind & DPI_C) != 0) {
            return "DPI-C";
        }
        if ((fDPIKind & DPI) != 0) {
            return "DPI";
        }
        return null;
    }

    @Override
    public boolean isDPI() {
        return isImportDPI() || isExportDPI();
    }

    public String getCIdentifier() {
        return fCIdentifier;
    }

    @Override
    public String getCMethodName() {
        if (fCIdentifier == null || fCIdentifier.length() == 0) {
            return getName();
        }

        return fCIdentifier;
    }

    // Default serialization: the transient caches, linter data and HID holder come back null and
    // are rebuilt lazily, while cachedArguments is written with the object.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    // MessageFormat patterns: {0} is the name, {1} the line and {2} the file, and doubled single
    // quotes print a single quote. Lets and callbacks use the function text.
    @Override
    public String getSemanticErrorCodeForDuplicate() {
        switch (fKind) {
            case FUNCTION:
                return "DUPLICATE_FUNCTION: Duplicate function ''{0}'', already declared\n    at line {1,number,#######} in {2}";
            case TASK:
                return "DUPLICATE_TASK: Duplicate task ''{0}'', already declared\n    at line {1,number,#######} in {2}";
            case CONSTRUCTOR:
                return "DUPLICATE_CONSTRUCTOR: Duplicate constructor ''{0}'', already declared\n    at line {1,number,#######} in {2}";
            case PRODUCTION:
                return "DUPLICATE_PRODUCTION: Duplicate production ''{0}'', already declared\n    at line {1,number,#######} in {2}";
            default:
                return "DUPLICATE_FUNCTION: Duplicate function ''{0}'', already declared\n    at line {1,number,#######} in {2}";
        }
    }

    public String getSemanticErrorCodeForDuplicateImpl() {
        switch (fKind) {
            case TASK:
                return "DUPLICATE_TASK_IMPL: Duplicate task implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
            default:
                return "DUPLICATE_FUNCTION_IMPL: Duplicate function implementation for ''{0}'', already implemented at line {1,number,#######} file {2}";
        }
    }

    // Productions report duplicates at severity 1 and every other kind at 2.
    @Override
    public int getSemanticErrorSeverityForDuplicate() {
        switch (fKind) {
            case PRODUCTION:
                return 1;
            default:
                return 2;
        }
    }

    public String getSemanticErrorCodeForUnimplemented() {
        switch (fKind) {
            case TASK:
                return "MISSING_TASK_IMPLEMENTATION: ''{0}'' extern task is not implemented";
            default:
                return "MISSING_FUNCTION_IMPLEMENTATION: ''{0}'' extern function is not implemented";
        }
    }

    public String getSemanticErrorCodeForImplementationScope() {
        switch (fKind) {
            case TASK:
                return RfSemanticError.NON_STANDARD_TASK_IMPLEMENTATION_SCOPE;
            default:
                return RfSemanticError.NON_STANDARD_FUNCTION_IMPLEMENTATION_SCOPE;
        }
    }

    public String getSemanticErrorCodeForNotExtern() {
        switch (fKind) {
            case TASK:
                return "EXTERN_TASK_UNDECLARED: Outer class task ''{0}'' was not declared extern inside class ''{1}''";
            default:
                return "EXTERN_FUNCTION_UNDECLARED: Outer class function ''{0}'' was not declared extern inside class ''{1}''";
        }
    }

    public String getSemanticErrorCodeForImplExportDPI() {
        switch (fKind) {
            case TASK:
                return "EXPORT_DPIC_TASK_IMPL: Export DPI-C task ''{0}'' was not implemented";
            default:
                return "EXPORT_DPIC_FUNCTION_IMPL: Export DPI-C function ''{0}'' was not implemented";
        }
    }

    public enum FunctionCallKind {
        NO_MATCH,   // we won't get any match at all
        FULL,       // no other inheritance rule applied except full polymorphism
        OVERRIDDEN, // the other function is declared in a child class of this function's class
        CHILDREN,   // this function is declared in a child class of the other function's class
        STRICT;     // we got a match in the enclosing class
    }

    // Decides how another element relates to this function: names must match, exact equality gives
    // STRICT, and a task and non-task do not match. Both must be virtual, after which the other
    // method's class must lie in the class family and the relation between the two classes picks
    // STRICT, CHILDREN, OVERRIDDEN or FULL; otherwise no match.
    public SearchMatchKindsWrapper computeEquals(RfTypesResolver resolverThis,
                                                 Object obj2, RfTypesResolver resolverOthers,
                                                 LinkedHashSet<RfClass> vlogNamedElementAccessFamily) {

        RfFunction.FunctionCallKind callKind = FunctionCallKind.NO_MATCH;
        RfField.TypeCompatibilityMatchKind matchKind;
        if (obj2 instanceof RfFunction) {
            RfFunction function = (RfFunction)obj2;
            if (!this.getName().equals(function.getName())){
                return SearchMatchKindsWrapper.noMatch();
            }

            // The type match of the enclosing scopes is computed up front so it travels with every
            // result of this branch.
            matchKind = computeTypeCompatibility(resolverThis, function, resolverOthers);

            // Calls the base checkEquals, since this class's checkEquals calls computeEquals and
            // would recurse.
            if (super.checkEquals(obj2)) {
                callKind = FunctionCallKind.STRICT;
                return new SearchMatchKindsWrapper(callKind, matchKind);
            }

            // Returns NO_MATCH with the type match when exactly one side is a task.
            if (function.isTask() && !this.isTask() || !function.isTask() && this.isTask()) {
                return new SearchMatchKindsWrapper(callKind, matchKind);
            }

            if (!function.isVirtual() || !this.isVirtual()) {
                return new SearchMatchKindsWrapper(callKind, matchKind);
            }

            LinkedHashSet<RfClass> classFamily;
            // A caller-supplied family avoids recomputing the hierarchy walk for each candidate.
            if (vlogNamedElementAccessFamily != null && !vlogNamedElementAccessFamily.isEmpty()) {
                classFamily = vlogNamedElementAccessFamily;
            } else {
                classFamily = computeClassFamily();
            }

            // get generic classes as family classes to be able to match children
            RfNamedElement otherFunctionClass = function.getEnclosingScope();
            // Specialized classes are reduced to their generic class because the family holds
            // generic classes.
            if (otherFunctionClass instanceof RfClass) {
                otherFunctionClass = ((RfClass)otherFunctionClass).getGenericClass();
            }
            if (classFamily.contains(otherFunctionClass)) {
                RfNamedElement otherScope = otherFunctionClass;
                RfNamedElement thisScope = this.getEnclosingScope();

                if (otherScope instanceof RfClass && thisScope instanceof RfClass) {
                    RfClass otherCl = (RfClass)otherScope;
                    RfClass thisCl  = (RfClass)thisScope;

                    if (otherCl.equals(thisCl)) {
                        callKind = FunctionCallKind.STRICT;
                        return new SearchMatchKindsWrapper(callKind, matchKind);
                    }
                    if (thisCl.isChildOfClassOrInterface(otherCl)) {
                        callKind = FunctionCallKind.CHILDREN;
                        return new SearchMatchKindsWrapper(callKind, matchKind);
                    }
                    if (otherCl.isChildOfClassOrInterface(thisCl)) {
                        callKind = FunctionCallKind.OVERRIDDEN;
                        return new SearchMatchKindsWrapper(callKind, matchKind);
                    }
                    callKind = FunctionCallKind.FULL;
                    return new SearchMatchKindsWrapper(callKind, matchKind);
                }
                return new SearchMatchKindsWrapper(callKind, matchKind);
            }
        } else if (obj2 instanceof RfResultImplicitVariable) {
            RfResultImplicitVariable resultVar = (RfResultImplicitVariable) obj2;
            if (!this.getName().equals(resultVar.getName())){
                return SearchMatchKindsWrapper.noMatch();
            }

            RfNamedElement resultVarFunc = resultVar.getEnclosingScope();
            if(resultVarFunc == this) {
                callKind = FunctionCallKind.STRICT;
                return new SearchMatchKindsWrapper(callKind);
            }

            if (!resultVarFunc.isVirtual() || !this.isVirtual()) {
                return new SearchMatchKindsWrapper(callKind);
            }

            LinkedHashSet<RfClass> classFamily = computeClassFamily();
            if(!(resultVarFunc instanceof RfFunction) || !classFamily.contains(resultVarFunc.getEnclosingScope())) {
                return SearchMatchKindsWrapper.noMatch();
            }
            RfNamedElement resultVarClass = resultVarFunc.getEnclosingScope();
            RfNamedElement thisClass = this.getEnclosingScope();

            if (resultVarClass instanceof RfClass && thisClass instanceof RfClass) {
                RfClass otherCl = (RfClass)resultVarClass;
                RfClass thisCl  = (RfClass)thisClass;

                if (otherCl.equals(thisCl)) {
                    callKind = FunctionCallKind.STRICT;
                    return new SearchMatchKindsWrapper(callKind);
                }
                if (thisCl.isChildOfClassOrInterface(otherCl)) {
                    callKind = FunctionCallKind.CHILDREN;
                    return new SearchMatchKindsWrapper(callKind);
                }
                if (otherCl.isChildOfClassOrInterface(thisCl)) {
                    callKind = FunctionCallKind.OVERRIDDEN;
                    return new SearchMatchKindsWrapper(callKind);
                }
                callKind = FunctionCallKind.FULL;
                return new SearchMatchKindsWrapper(callKind);
            }
            return new SearchMatchKindsWrapper(callKind);
        }


        return SearchMatchKindsWrapper.noMatch();
    }

    /**
     * Computes the type compatibility between the enclosing scopes of the two functions.
     */
    private RfField.TypeCompatibilityMatchKind computeTypeCompatibility(RfTypesResolver resolverThis, RfFunction otherFunction, RfTypesResolver resolverOthers) {
        RfNamedElement firstType = otherFunction.getEnclosingScope();
        RfNamedElement secondType = this.getEnclosingScope();
        return (VlogRfReferencesUtils.matchKind(firstType, resolverOthers, secondType, resolverThis).getTypeMatchKind());
    }

    // Builds project resolvers for both sides and accepts whatever computeEquals rates as
    // acceptable; non-named elements are never equal.
    @Override
    public boolean checkEquals(Object obj2) {
        if (obj2 instanceof IRfNamedElement) {
            IRfNamedElement secondNamedElement = (IRfNamedElement)obj2;
            RfTypesResolver resolverThis = RfTypesResolver.forProject(getEnclosingScope(),getRfProject(), 8);
            RfTypesResolver resolverOthers = RfTypesResolver.forProject(secondNamedElement,secondNamedElement.getRfProject(), 8);
            
            SearchMatchKindsWrapper grp = computeEquals(resolverThis, obj2, resolverOthers, null);
            return grp.isAcceptable();
        }
        return false;
    }

    /***
     * Compute root of parent tree and build the top-level family, which will be used in
     * computeEquals() to compute class matching
     */
    public LinkedHashSet<RfClass> computeClassFamily() {
        LinkedHashSet<RfClass> family = new LinkedHashSet<>();

        RfNamedElement functionEnc = this.getEnclosingScope();
        if (functionEnc instanceof RfClass) {
            RfClass rfClass = ((RfClass) functionEnc).getGenericClass();
            RfClass higherParentClass = rfClass;

            // search for the "virtual" function which declared this function
            RfClass scopeClassCrawler = rfClass;
            RfFunction overridenFunction;
            // cache information about processed classes
            Set<RfClass> classCache;
            // An identity set stops the climb if the parent chain loops back on itself.
            classCache = Collections.newSetFromMap(new IdentityHashMap<>());

            while ((scopeClassCrawler = scopeClassCrawler.getParent()) != null) {
                RfClass s = scopeClassCrawler.getGenericClass();

                if (classCache.contains(s)) {
                    break;
                }
                classCache.add(s);

                overridenFunction = null;
                if (this.isTask()) {
                   overridenFunction = scopeClassCrawler.getLocalTask(this.getName());
                } else {
                    overridenFunction = scopeClassCrawler.getLocalFunction(this.getName());
                }
                if (overridenFunction != null) {
                    // Keeps climbing after a hit, so the last hit, the highest ancestor, wins.
                    higherParentClass = scopeClassCrawler;
                }
            }
            // Emptied so the collection passes below may visit classes already seen during the
            // climb.
            classCache.clear();
            
            family.add(higherParentClass.getGenericClass());
            collectParentFamily(classCache, family, higherParentClass);
            collectChildFamily(classCache, family, higherParentClass);
        }

        return family;
    }

    // Visits interfaces, then the superclass chain; a class that declares the method joins the
    // family and its own children are explored. The cache shared across the whole walk means each
    // class is handled once.
    private void collectParentFamily(Set<RfClass> classCache, LinkedHashSet<RfClass> family, RfClass rc) {
        Collection<RfClass> interfaces = rc.getParentInterfaces();

        if (interfaces == null || interfaces.isEmpty()) {
            return;
        }

        for (RfClass sp : interfaces) {
            RfClass spSpec = sp.getGenericClass();

            if (classCache.contains(spSpec)) {
                continue;
            }
            classCache.add(spSpec);

            boolean isOverriding = false;
            RfFunction f = null;
            if (this.isTask()) {
                f = spSpec.getLocalTask(getName());
            } else {
                f = spSpec.getLocalFunction(getName());
            }

            if (f != null) {
                family.add(spSpec);
                isOverriding = true;
            }
            collectParentFamily(classCache, family, sp);
            if (isOverriding) {
                collectChildFamily(classCache, family, spSpec);
            }
        }

        // s is not advanced: the second pass finds its generic class cached and returns
        RfClass s = rc.getParent();
        while (s != null) {
            RfClass sSpec = s.getGenericClass();

            if (classCache.contains(sSpec)) {
                return;
            }
            classCache.add(sSpec);

            boolean isOverriding = false;
            RfFunction f = null;
            if (this.isTask()) {
                f = sSpec.getLocalTask(getName());
            } else {
                f = sSpec.getLocalFunction(getName());
            }

            if (f != null) {
                family.add(sSpec);
                isOverriding = true;
            }

            collectParentFamily(classCache, family, sSpec);
            if (isOverriding) {
                collectChildFamily(classCache, family, sSpec);
            }
        }
    }

    // Walks only from generic classes; every child is descended into, but only those declaring the
    // method join the family, and their ancestors are then explored as well.
    private void collectChildFamily(Set<RfClass> classCache, LinkedHashSet<RfClass> family, RfClass rc) {
        if (rc instanceof IRfSpecializedTypeElement)
            return;
        
        Collection<RfClass> children = rc.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }

        for (RfClass sp : children) {
            RfClass spSpec = sp.getGenericClass();

            if (classCache.contains(spSpec)) {
                continue;
            }
            classCache.add(spSpec);

            boolean isOverriding = false;
            RfFunction f = null;
            if (this.isTask()) {
                f = spSpec.getLocalTask(getName());
            } else {
                f = spSpec.getLocalFunction(getName());
            }

            if (f != null) {
                family.add(spSpec);
                isOverriding = true;
            }
            if (isOverriding) {
                collectParentFamily(classCache, family, spSpec);
            }
            collectChildFamily(classCache, family, spSpec);
        }
    }

    // Functions, productions and callbacks share the method icon.
    @Override
    public Image getImage() {
        if (isTask()) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_TASK);
        }
        if (isConstructor()) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRUCTOR);
        }
        if (isLet()) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_LET);
        }

        return DVTImages.imageCache.get(DVTImages.OUTLINE_METHOD);
    }


    /*****************************************
     *
     * Critical sections: cleanup and replication functionality
     *
     *****************************************/
    @Override
    public void deepClean() {
        super.deepClean();
        fDPIKind = 0;
        fCIdentifier = null;
        localElabConstantsCache = null;
        cachedArguments = null;
        if (linterSpecific != null) {
            if (linterSpecific.timeConsumingStatements != null) {
                linterSpecific.timeConsumingStatements.clear();
            }
            linterSpecific.timeConsumingStatements = null;
        }
        linterSpecific = null;
    }

    // Tasks report 4 and every other kind 3.
    @Override
    public int getMemberSelect() {
        if (isTask()) {
            return 4;
        }
        return 3;
    }

    /*****************************************
     *
     * IMPORT/EXPORT IMPLEMENTATION
     *
     *****************************************/
    @Override
    final protected ImportsExports internalGetImportsExports() {
        return fImportsExports;
    }

    @Override
    final public void internalSetImportsExports(ImportsExports importsExports) {
        fImportsExports = importsExports;
    }

    /**
     * ***************************************
     *
     * MEMBERS IMPLEMENTATION
     *
     *****************************************/
    private DVTLinkedHashMap<String, RfNamedElement> fMembers;
    private NamesCache fNamesCache;

    @Override
    protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
        return fMembers;
    }

    @Override
    final protected void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
        fMembers = members;
    }

    @Override
    final protected NamesCache internalGetNamesCache() {
        return fNamesCache;
    }

    @Override
    final protected void internalSetNamesCache(NamesCache namesCache) {
        fNamesCache = namesCache;
    }

    /*****************************************
     * 
     * HID DESIGN IMPLEMENTATION
     * 
     *****************************************/
    private transient RfHidHolder hidHolder;

    @Override
    protected final RfHidHolder internalGetHidHolder() {
        return hidHolder;
    }

    @Override
    final protected void internalSetHidHolder(RfHidHolder hidObj) {
        hidHolder = hidObj;
    }

    // Appends "()" to whatever label the base produces, marking the element as callable.
    @Override
    public String getFullNameLabel(RfTypesResolver typesResolver) {
        return super.getFullNameLabel(typesResolver) + "()";
    }

    // Explicit qualifiers win; otherwise a subroutine is static unless it sits in a list type,
    // class, fragment or struct, for example when declared directly in a module.
    @Override
    public boolean isObjectStatic() {
        if (hasObjectStaticQualifier()) {
            return true;
        }
        if (hasObjectAutomaticQualifier()) {
            return false;
        }
        RfNamedElement parent = getEnclosingScope();
        return !(parent instanceof RfListType || parent instanceof RfClass ||
                parent instanceof RfFragment || parent instanceof RfStruct);
    }

    // Resolves with a fresh configuration carrying the elaboration width-check context, and calls
    // the base resolveHids directly, so the extra checks of this class's override do not run; the
    // advanced checker is off and multidriver checking is on.
    @Override
    public void resolveHidsForElaboration(ELManager elManager, byte checkHidsOperatorsFlag) {
        RfProject rfprj = getRfProject();
        if (rfprj == null) {
            return;
        }
        ConfigInfo configInfo = new ConfigInfo(false, rfprj, getEnclosingLibrary(), false, rfprj.getToolCompat());
        configInfo.setWidthCheckContext(ELWidthCheckContext.ofManager(elManager));
        super.resolveHids(configInfo, null, checkHidsOperatorsFlag, false, false, true);
    }

    // Specialized members visit the HIDs of the generic element, which also makes the
    // time-consumption visitor in resolveHids inspect the generic body.
    @Override
    public boolean visitHidObject(IRfSingleLangProject rfSingleLanguageProject, IHidVisitor<?> visitor) {
        if (isMemberOfSpecializedElement()) {
            RfNamedElement fun = getElementInGenericScope();
            if (fun instanceof RfFunction) {
                return fun.visitHidObject(rfSingleLanguageProject, visitor);
            }
        }
        return super.visitHidObject(rfSingleLanguageProject, visitor);
    }

    /*****************************************
     *
     * EQUALS AND HASHCODE IMPLEMENTATION
     *
     *****************************************/

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        RfNamedElement parent = getEnclosingScope();
        while (parent != null && !(parent instanceof RfProject)) {
            int result = 31 * hashCode + RfElementPath.segmentHashCode(parent.getCustomClass(), parent.getCustomName());
            hashCode = result;
            parent = parent.getEnclosingScope();
        }
        return 31 * hashCode + Objects.hash(fKind, fDPIKind);
    }

    // Beyond base equality, requires the same runtime class, kind and DPI bits, the same fields
    // hashCode reads.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RfFunction other = (RfFunction)obj;

        if (this.fKind != other.fKind) {
            return false;
        }
        return Objects.equals(this.fDPIKind, other.fDPIKind);
    }

    // Adds the subroutine's own name, which is also the result variable's name, for kinds that
    // return a value; void subroutines and constructors are left out.
    @Override
    public void xCollectMemberNames(Set<String> names, boolean collectFullName) {
        super.xCollectMemberNames(names, collectFullName);
        if (isVoid() || isConstructor()) {
            return;
        }

        names.add(DVTStringUtil.intern(getName()));
    }

    // The implementation def stands as the declaration in this view.
    @Override
    public IRfDefElement xGetDeclaration() {
        return getImplementation();
    }

    // True for any extern subroutine with fewer than two defs, whatever its kind; a non-extern one
    // never reports a missing implementation.
    @Override
    public boolean xMissingConstructorImpl() {
        Collection<RfDefElement> declarations = getDeclarations();

        if (isExtern() && (declarations == null || declarations.size() < 2)) {
            return true;
        }

        return false;
    }

}
