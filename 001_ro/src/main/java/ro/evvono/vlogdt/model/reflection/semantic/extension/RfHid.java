/*
 * Resolves a Verilog identifier occurrence (a Hid) to the element it names and reports the
 * semantic errors found on the way. The entry resolve decides whether the reference is
 * hierarchical and hands off to the long resolve. That method first tries a cached result from the
 * shared visitedHids map. Failing that, it searches the declaration scope, a secondary scope,
 * enclosing scopes and mixed-language projects, then runs order, visibility, static-access and
 * constant checks before calling resolveAccesses. resolveAccesses resolves each downward access
 * with the found element and runs the argument, with-clause and return-value checks. The
 * evaluation overrides redo resolution or specialize incomplete types in an elaboration context,
 * some of them while holding the ancestor Hid's lock.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.commons.lang.ArrayUtils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAmbiguous;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfEncryptedCodeAutoManager;
import ro.evvono.vlogdt.model.reflection.RfErrorImplicitField;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamespaceElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedCoverpoint;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * <h3>Purpose</h3> {@link Hid} extension for Verilog.
 *
 * <h3>Description</h3> Implementation of the {@link Hid} extension for Verilog. Behaviour specific to Verilog is implemented here.
 */
public class RfHid extends Hid {

    private static final long serialVersionUID = 11L;

    /**
     * Name given to the SYSTEM_TASK_UNRESOLVED_HID placeholder function.
     */
    public static final String UNRESOLVED_HID = "[Unresolved Hid]";
    /**
     * Single shared placeholder assigned to an unescaped $-prefixed name that the project does not
     * declare as a method member. resolve later recognizes it by identity (==) and reports
     * UNDECLARED_SYSTEM_METHOD, except for $typeof, then stops resolving that Hid. Every such
     * occurrence shares this one static instance.
     */
    public static final RfNamedElement SYSTEM_TASK_UNRESOLVED_HID = new RfPredefinedFunction(
            UNRESOLVED_HID,
            RfProject.getSimpleDataType("void"),
            Arrays.asList(
                new ArgInfo("dummy_arg", RfProject.getSimpleDataType("int"), null)
            ),
            0,
            null
    );

    /**
     * Design scopes taken into account by the definition before use check.
     */
    public final static Set<Class<? extends IRfNamedElement>> DEF_BEFORE_USE_CHECK_DESIGN_SCOPES = new HashSet<>(Arrays.<Class<? extends IRfNamedElement>>asList(
            RfModule.class, RfInterface.class, RfProgram.class, RfChecker.class));

    /**
     * Wider set than the design scopes, adding classes, packages and libraries. isDefinedBeforeUse
     * starts its scope walk at the element's nearest enclosing scope of one of these kinds.
     */
    public final static Set<Class<? extends IRfNamedElement>> DEF_BEFORE_USE_CHECK_SCOPES = new HashSet<>(Arrays.<Class<? extends IRfNamedElement>>asList(
            RfClass.class, RfModule.class, RfInterface.class, RfProgram.class, RfChecker.class, RfPackage.class, RfLibrary.class));

    /**
     * Holds {@link VlogMacroZone} this identifier occurrence is located in.
     */
    private VlogMacroZone macroZone;

    /**
     * Value determining how the Hid behaves when instantiated from a parameterized class instantiation or design instantiation.
     */
    private int parametricDependencyValue;

    /**
     * Static factory that dispatches the instantiation to the correct class depending on which specificity fields are not empty.
     */
    public static RfHid create(String name, IRfNamedElement secondaryScope, IRfNamedElement element, HidOccurrence occurrence,
                               VlogMacroZone macroZone) {
        // Four variants cover the combinations of virtual offset (-1 or not) and reparse info
        // (identical to default_RI or not). For example, virtual offset 40 with default_RI gives
        // RfHid_VO___, and -1 with another reparse info gives RfHid____RI. The base constructor
        // stores neither value, so only the subclasses for non-default values carry the extra
        // fields.
        RfHid hid;
        if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI) {
            hid = new RfHid(name, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
                    occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else if (occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI) {
            hid = new RfHid_VO___(name, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
                    occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI) {
            hid = new RfHid____RI(name, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else {
            hid = new RfHid_VO_RI(name, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        }
        // The element is set directly, without resolution. Unlike the other factory, this one does
        // not normalize the name and never adds the ESCAPED qualifier.
        hid.element = element;
        return hid;
    }

    /**
     * Static factory that finds out whether the name of the occurrence is escaped or not.
     */
    public static RfHid create(String name, IRfNamedElement secondaryScope, HidOccurrence occurrence, VlogMacroZone macroZone) {
        // The normalized name is what the Hid stores and looks up. The original is kept only so
        // the length comparison below can detect escaping.
        String nameNormalized = DVTStringUtil.stripMarker(name, false);
        RfHid hid;
        if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() == default_RI) {
            hid = new RfHid(nameNormalized, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else if (occurrence.getVirtualOffset() != -1 && occurrence.getReparseInfo() == default_RI) {
            hid = new RfHid_VO___(nameNormalized, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else if (occurrence.getVirtualOffset() == -1 && occurrence.getReparseInfo() != default_RI) {
            hid = new RfHid____RI(nameNormalized, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        } else {
            hid = new RfHid_VO_RI(nameNormalized, secondaryScope, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);
        }
        // Escaping is inferred purely from length. If stripping shortened the name (e.g. a
        // 6-character input became 5 characters), the Hid gets ESCAPED. isEscaped reads that
        // qualifier, and resolve uses it to keep an escaped $ name out of system-task handling.
        if (name != null && nameNormalized.length() < name.length()) {
            hid.addQualifier(HidQualifierCache.ESCAPED);
        }
        return hid;
    }

    /**
     * Variant for occurrences with both a non-default virtual offset and a non-default reparse
     * info. It inherits the virtual offset field and adds its own reparse info field.
     */
    private static class RfHid_VO_RI extends RfHid_VO___ {

        private static final long serialVersionUID = 1L;
        private IReparseInfo reparseInfo;

        public RfHid_VO_RI(String name, IRfNamedElement secondaryScope, int index, int virtualOffset, int line, long qualifiers,
                           IReparseInfo reparseInfo, VlogMacroZone macroZone) {
            super(name, secondaryScope, index, virtualOffset, line, qualifiers, reparseInfo, macroZone);
            this.reparseInfo = reparseInfo;
        }

        @Override
        public IReparseInfo getReparseInfo() {
            return reparseInfo;
        }
    }

    /**
     * Variant for a virtual offset other than -1 with the default reparse info. getVirtualOffset
     * returns the stored value.
     */
    private static class RfHid_VO___ extends RfHid {

        private static final long serialVersionUID = 1L;
        private int virtualOffset;

        public RfHid_VO___(String name, IRfNamedElement secondaryScope, int index, int virtualOffset, int line, long qualifiers,
                           IReparseInfo reparseInfo, VlogMacroZone macroZone) {
            super(name, secondaryScope, index, virtualOffset, line, qualifiers, reparseInfo, macroZone);
            this.virtualOffset = virtualOffset;
        }

        @Override
        public int getVirtualOffset() {
            return virtualOffset;
        }
    }

    /**
     * Variant for virtual offset -1 with a reparse info other than default_RI. Only the reparse
     * info is stored.
     */
    private static class RfHid____RI extends RfHid {

        private static final long serialVersionUID = 1L;
        private IReparseInfo reparseInfo;

        public RfHid____RI(String name, IRfNamedElement secondaryScope, int index, int virtualOffset, int line, long qualifiers,
                           IReparseInfo reparseInfo, VlogMacroZone macroZone) {
            super(name, secondaryScope, index, virtualOffset, line, qualifiers, reparseInfo, macroZone);
            this.reparseInfo = reparseInfo;
        }

        @Override
        public IReparseInfo getReparseInfo() {
            return reparseInfo;
        }
    }


    /**
     * Attaches the elaboration path description under ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE. The
     * input is returned unchanged, possibly null, when there is no config, no width-check context
     * or an empty description. A map is created only when there is something to add and the input
     * was null.
     */
    private static Map<String, Object> addElementPathAttribute(Map<String, Object> errorMap, ConfigInfo info) {
        if (info == null) {
            return errorMap;
        }
        ELWidthCheckContext ctx = info.getWidthCheckContext();
        if (ctx == null) {
            return errorMap;
        }
        String paths = ctx.describePaths();
        if (paths.isEmpty()) {
            return errorMap;
        }
        if (errorMap == null) {
            errorMap = new HashMap<>();
        }
        errorMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", paths);
        return errorMap;
    }

    /**
     * Constructs an {@link RfHid} object.
     * <p>
     * Always prefer {@link #create(String, IRfNamedElement, IRfNamedElement, HidOccurrence, VlogMacroZone)} instead of the
     * constructor, so that the subclass matching the occurrence data is instantiated.
     *
     * @param name
     *            Hid name.
     * @param secondaryScope
     *            Secondary resolution scope of the Hid.
     * @param index
     *            Offset of the Hid.
     * @param line
     *            Line of the Hid.
     * @param qualifiers
     *            Qualifier bitmap.
     * @param macroZone
     *            {@link VlogMacroZone} the identifier belongs to, if any.
     */
    private RfHid(String name, IRfNamedElement secondaryScope, int index, int virtualOffset, int line, long qualifiers,
                  IReparseInfo reparseInfo, VlogMacroZone macroZone) {
        // virtualOffset and reparseInfo are accepted but not stored here. Only the variant
        // subclasses keep them.
        super(name, secondaryScope, index, line, qualifiers);
        this.macroZone = macroZone;
    }

    /**
     * Entry point that chooses the hierarchical flag before delegating. A Hid is hierarchical when
     * its parent Hid resolved to a design element that is not a type, or to an instance. Otherwise
     * it is hierarchical only when its own first access has access kind 0. The flag is passed on
     * to reportErrors and to access resolution.
     */
    public final boolean resolve(ConfigInfo config, Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> visitedHids,
                                 IRfNamedElement nameScope, IRfNamedElement declarationScope, ParserPath path,
                                 RfTypesResolver resolver, IHidObject previousHid, byte depth, boolean noUndef,
                                 boolean autoDefine) throws BuildCancelException {
        // The parent Hid is checked first, so a segment below a design or instance counts as
        // hierarchical even when it has no accesses of its own.
        Hid parentHid = getParentHid();
        if (parentHid != null) {
            IRfNamedElement elem = parentHid.getElement();
            if (elem instanceof IRfDesignElement && !(elem instanceof IRfTypeElement)
                    || parentHid.getElement() instanceof IRfInstanceElement) {
                return resolve(config, visitedHids, nameScope, declarationScope, path, resolver, previousHid, depth, noUndef,
                        autoDefine, true);
            }
        }
        boolean hierarchical = accessesContainer != null && !accessesContainer.isEmpty()
                && accessesContainer.get(0).getAccessKind() == 0;
        return resolve(config, visitedHids, nameScope, declarationScope, path, resolver, previousHid, depth, noUndef,
                autoDefine, hierarchical);
    }

    /**
     * Resolves this {@link RfHid} and the downward references associated to it, if any.
     *
     * @param config
     *            Configuration of the resolution.
     * @param visitedHids
     *            Already resolved Hids mapped to their context information. Correctly resolved Hids are added to it.
     * @param nameScope
     *            Element in which the Hid occurs.
     * @param declarationScope
     *            Scope in which the name is searched.
     * @param path
     *            Path of the file in which the Hid occurs.
     * @param resolver
     *            Types resolver used during the resolution.
     * @param previousHid
     *            Hid whose accesses are not resolved again.
     * @param depth
     *            Resolution depth.
     * @param noUndef
     *            True if errors shall not be reported at the Hid occurrence.
     * @param autoDefine
     *            True if semantic checks shall be performed.
     * @param hierarchical
     *            True if the Hid is part of a hierarchical reference.
     * @return False if the accesses could not be resolved and no error was reported, true otherwise.
     * @throws BuildCancelException
     *             If the build was canceled.
     */
    protected final boolean resolve(ConfigInfo config, Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> visitedHids,
                                    IRfNamedElement nameScope, IRfNamedElement declarationScope, ParserPath path,
                                    RfTypesResolver resolver, IHidObject previousHid, byte depth, boolean noUndef,
                                    boolean autoDefine, boolean hierarchical) throws BuildCancelException {
        // Without the Verilog project nothing is resolved and false is returned. Per the contract
        // above, false means unresolved with no error reported.
        RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");
        boolean failed = false;
        if (project == null) {
            return false;
        }
        // Cancellation is checked before any work, so a canceled build stops at the next Hid.
        // BuildCancelException propagates to the caller.
        project.checkBuildCanceled();
        RfProject.debugDelay();
        // add the current name into the list of used identifiers
        config.addIdentifierReference(name);
        // With the other flag set, an already resolved Hid is kept as is. Without this check the
        // element would be cleared below and looked up again.
        if (config.isOtherFlag() && element != null) {
            //already resolved, nothing to do
            return true;
        }
        // The following early returns leave the element untouched and report nothing. They cover
        // pattern keys without accesses or under an access of kind 4, analog built-in functions,
        // non-bind targets in verbose mode, bind targets in quiet mode, and names looked up inside
        // an unresolved type.
        if (hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)
                && (parentAccess == null && accessesContainer == null
                        || parentAccess != null && parentAccess.getAccessKind() == 4)) {
            return true;
        }
        if (hasQualifier(HidQualifierCache.ANALOG_BUILT_IN_FUNCTION)) {
            return true;
        }
        if (config.isVerbose() && !hasQualifier(HidQualifierCache.BIND_TARGET_QUALIFIER)) {
            return true;
        }
        if (config.isQuiet() && hasQualifier(HidQualifierCache.BIND_TARGET_QUALIFIER)) {
            return true;
        }
        if (declarationScope instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
            return true;
        }
        // Only incremental builds reset the dependency. Otherwise a value from an earlier
        // resolution is kept, because computeParametricDependency recomputes only while the field
        // is 0.
        if (config.incremental) {
            //initialize parametric dependency at each element resolution
            parametricDependencyValue = 0;
        }
        // From here on the element is recomputed, so a failed lookup leaves it null rather than
        // stale.
        element = null;
        //get the context information of a previous resolution of the same Hid
        RfHidHolder.HidContextInfo vhiInfo = visitedHids.get(this);
        //obtain the parent Hid
        Hid parentHid = parentAccess == null ? null : parentAccess.getParentHid();
        //obtain the element associated to the parent Hid
        IRfNamedElement parentElement = parentHid == null ? null : parentHid.getElement();
        //create new context info node
        RfHidHolder.HidContextInfo contextInfo = new RfHidHolder.HidContextInfo(this);
        // Unescaped $ names are treated as system tasks or functions. They are looked up among the
        // project's method members instead of in scopes, and fall back to
        // SYSTEM_TASK_UNRESOLVED_HID.
        boolean skipError = name.startsWith("$") && !isEscaped(); //system task or function name
        boolean isNatureAttr = hasQualifier(HidQualifierCache.NATURE_ATTR_QUALIFIER);
        boolean isPotentialNatureAttr = hasQualifier(HidQualifierCache.POTENTIAL_NATURE_ATTR_QUALIFIER);
        boolean isLast = hasQualifier(HidQualifierCache.LAST_QUALIFIER);
        // Cached reuse is skipped for 'triggered' on a predefined event type, whose resolution
        // depends on context. For every other name or scope the condition holds.
        if (!"triggered".equals(this.getName()) || !(declarationScope instanceof RfPredefinedEventType)) { //avoid caching for triggered which has dynamic resolution
            if (vhiInfo != null) {
                // A cached result is reused only when this Hid and the cached one agree on
                // IS_IN_COVERCROSS_EXPRESSION. The covercross branch of the full lookup maps names
                // differently.
                if (hasSameQualifier(vhiInfo.hid, HidQualifierCache.IS_IN_COVERCROSS_EXPRESSION)) { //reuse only a resolution done in the same covercross context
                    element = vhiInfo.hid.element;
                    // Elab constants are re-checked for order rather than trusted from the cache.
                    // When no enclosing element was recorded and the occurrence is not after the
                    // declaration end plus the initial value length (e.g. end offset 100 and a
                    // 5-character value give 105), the cached element is dropped and a full lookup
                    // runs.
                    boolean elabConstant = element instanceof RfField && ((RfField) element).isElabConstant();
                    if (elabConstant && vhiInfo.enclosingElement == null) {
                        //elab constants must be checked for definition before use
                        String value = ((RfField) element).getInitialValue(false);
                        if (isDeclaredBeforeOccurrence(new int[1], project, declarationScope, element, path, getOccurrence(), false,
                                                       false, value != null ? value.length() : 0)) {
                            element = null;
                        }
                    } else {
                        // Copying the secondary scope, the dependency value and
                        // SECONDARY_SCOPE_QUALIFIER makes this Hid look as if it had been resolved
                        // the same way as the cached one.
                        secondaryScope = vhiInfo.hid.secondaryScope;
                        parametricDependencyValue = vhiInfo.hid.parametricDependencyValue;
                        if (vhiInfo.hid.hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)) {
                            addQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER);
                        }
                        if (!elabConstant) {
                            // A use before definition recorded with the cache is reported again at
                            // this occurrence, using the enclosing element stored in the cache.
                            checkDefBeforeUse(autoDefine, config, project, vhiInfo.enclosingElement, element, null, path);
                        }
                        // Mirrors the autoDefine narrowing of the full lookup, so cached and fresh
                        // resolutions disable checks in the same cases. At depth below 3 this
                        // covers actual parts, first accesses of kind 0 that hit nothing, a design
                        // or an instance, and argument accesses without a with clause.
                        boolean isClassField = secondaryScope != null || parentAccess == null
                                || (parentElement != null && "local".equals(parentElement.getName()));
                        if (depth < 3 && !skipError) {
                            //actual parts and references to designs or instances are not checked at this depth
                            if (hasQualifier(HidQualifierCache.ACTUAL_PART_QUALIFIER)) {
                                autoDefine = false;
                            } else if (hasAccesses() && isClassField) {
                                HidAccess access = accessesContainer.get(0);
                                if (access.getAccessKind() == 0
                                        && (element == null || element instanceof IRfDesignElement
                                                || element instanceof IRfInstanceElement)
                                        || (access instanceof RfHidAccessArgs && !((RfHidAccessArgs) access).hasWithClause())) {
                                    autoDefine = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Full lookup. It runs when there was no usable cache entry or the cached element was
        // discarded.
        if (element == null) {
            //debugging counter
            RfProject.debugIncrement1();
            //local:: is resolved to a dummy element enclosed by the with clause call or by the parent element
            if ("local".equals(name) && hasAccesses()
                    && getFirstAccess().getAccessKind() == 2) {
                RfFunctionCall functionCall = (secondaryScope instanceof RfNamedElement)
                        ? secondaryScope.getEnclosingScope(RfFunctionCall.class) : null;
                if (functionCall != null && functionCall.hasWith()) { //is the function call in a with clause?
                    element = new RfDummyElement("local");
                    ((RfDummyElement) element).setEnclosingScope(functionCall);
                } else if (parentElement instanceof RfNamedElement) {
                    element = new RfDummyElement("local");
                    ((RfDummyElement) element).setEnclosingScope((RfNamedElement) parentElement);
                }
            }
            // With no declaration scope, the name is looked up as an action block or field of the
            // parent element. Property/sequence parents are excluded and take the generic path.
            if (element == null && declarationScope == null && parentElement instanceof RfNamedElement
                    && !(parentElement instanceof RfPropertySequence)) {
                //find the element that matches the hid inside its parent element
                element = ((RfNamedElement) parentElement).semanticGetActionBlockOrField(name);
            } else if (element == null && parentAccess != null && declarationScope instanceof RfFunction) {
                if (!(parentAccess instanceof RfHidAccessArgs)) {
                    element = ((RfFunction) declarationScope).semanticGetActionBlockOrField(name);
                    if (element == null) {
                        element = ((RfFunction) declarationScope).semanticGetAssertExpectInActionBlocks(name);
                    }
                } else if (parentAccess.getAccessKind() == 4 && parentElement != null) {
                    //argument names of a function call
                    element = ((RfFunction) parentElement).getLocalMember(RfField.class, name, true);
                }
            } else if (element == null) {
                // this and super drop the secondary scope unless they follow a predefined package,
                // so only the declaration scope is searched for them.
                if (("this".equals(name) || "super".equals(name))
                        && (parentHid == null || !(parentHid.getElement() instanceof RfPredefinedPackage))) {
                    secondaryScope = null;
                }
                // Nature attributes try discipline access functions first. When an explicit nature
                // attribute finds none, the lookup falls back to the name scope instead of the
                // declaration scope.
                if (isPotentialNatureAttr) {
                    element = findDisciplineAccessFunction(nameScope);
                }
                if (isNatureAttr) {
                    if (parentElement instanceof RfAssociatedType) {
                        element = ((RfAssociatedType) parentElement).getDisciplineAccessFunctionName(name);
                    }
                    if (element == null) {
                        declarationScope = nameScope;
                    }
                }
                boolean declaredBeforeUse = false; //set when the element is used before its definition
                boolean bothAssert = false; //in concurrent assertions, both the element and the name scope can be assert/expect. Def before use is ignored in this case
                IRfNamedElement targetScope = null;
                if (element == null) {
                    IRfNamedElement[] scopes;
                    // The secondary scope is tried second, and only when it differs from the
                    // declaration scope and the parent access is not of kind 0 or 2. Under kind 0
                    // or 2, only the declaration scope is searched.
                    if (secondaryScope != null && secondaryScope != declarationScope && !isPlainAccess()) {
                        scopes = new IRfNamedElement[] {declarationScope, secondaryScope};
                    } else {
                        scopes = new IRfNamedElement[] {declarationScope};
                    }

                    // The loop stops at the first scope that yields an element. isClassField is
                    // true for nature attributes, the secondary-scope pass, Hids without a parent
                    // access, and names under 'local'. It is passed to the member lookup and
                    // enables the outer-scope search for definition before use.
                    for (int i = 0; element == null && i < scopes.length; ++i) {
                        boolean isClassField = isNatureAttr || (secondaryScope != null && i != 0) || parentAccess == null
                                || (parentElement != null && "local".equals(parentElement.getName()));
                        targetScope = scopes[i];
                        // $root followed anywhere by an access of kind 2 is searched in its
                        // library rather than in the namespace element.
                        if (targetScope instanceof RfNamespaceElement && "$root".equals(targetScope.getName())
                                && hasSelectAccess()) {
                            targetScope = ((RfNamespaceElement) targetScope).getLibrary();
                        }

                        if (!"$root".equals(name) && !"$unit".equals(name)) {
                            // A system name that is not among the project's method members gets
                            // the shared placeholder, so the error is reported later as an
                            // undeclared system method.
                            if (skipError) {
                                element = project.getLocalMember(DVTRfUtils.MEMBERS_METHOD, name, null);
                                if (element == null) {
                                    element = SYSTEM_TASK_UNRESOLVED_HID;
                                }
                            } else {
                                // rand_mode under a parent access is served by a fresh predefined
                                // function before any scope lookup.
                                element = getPredefinedRandModeFunction(name, targetScope);
                                if (element == null) {
                                    // Type contexts use getMember restricted to type members; a
                                    // typedef prototype passes no IndexInfo. Value contexts use
                                    // semanticGetMember with this Hid as context.
                                    boolean isInTypeContext = isTypeReference();
                                    if (isInTypeContext) {
                                        IndexInfo indexInfo = hasQualifier(HidQualifierCache.TYPEDEF_PROTOTYPE_QUALIFIER)
                                                ? null : new IndexInfo(this);
                                        element = targetScope.getMember(name, DVTRfUtils.MEMBERS_TYPES, null, isClassField,
                                                                        isLast, false, true,
                                                                        isClassField && isInClassDefinition(targetScope, path),
                                                                        indexInfo);
                                        // When a type reached through a parent access is not found
                                        // directly, the imports are searched. A hit is kept but
                                        // flagged as a non-standard import without export, and
                                        // failed is set so the caller knows an error was reported.
                                        if (element == null && targetScope instanceof RfNamedElement && parentAccess != null
                                                && parentAccess.getAssociatedType() != null) {
                                            //try to figure out whether this is an import type without export
                                            element = ((RfNamedElement) targetScope).getMemberFromImports(name, true,
                                                                                DVTRfUtils.MEMBERS_TYPES, null, new IndexInfo(this));
                                            if (element != null) {
                                                HidOccurrence occur = getOccurrence();
                                                String typeName = parentAccess.getAssociatedType().getName();
                                                Map<String, Object> errorMap = new HashMap<>();
                                                errorMap.put("QUICKFIX_ELEMENT_NAME", typeName);
                                                errorMap.put("QUICKFIX_KIND", 50);
                                                errorMap.put("QUICKFIX_HIERARCHICAL_ID", true);
                                                errorMap = addElementPathAttribute(errorMap, config);
                                                project.addSemanticError(RfSemanticError.getNonStandardSeverity(),
                                                        RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
                                                        element.getLibPkgScope(),
                                                        occur.getOffset(), occur.getOffset() + name.length(), errorMap,
                                                        occur.getLine(), path, typeName, name);
                                                failed = true;
                                            }
                                        }
                                    } else {
                                        element = targetScope.semanticGetMember(name, this, path, nameScope, null,
                                                                    isClassField, isLast, false);
                                    }
                                    // Same narrowing as the cached path. At depth below 3,
                                    // non-system names turn checks off for actual parts, for first
                                    // accesses that resolve to designs, instances or nothing, and
                                    // for argument accesses without a with clause.
                                    if (depth < 3 && !skipError) {
                                        //actual parts and references to designs or instances are not checked at this depth
                                        if (hasQualifier(HidQualifierCache.ACTUAL_PART_QUALIFIER)) {
                                            autoDefine = false;
                                        } else if (hasAccesses() && isClassField) {
                                            HidAccess access = accessesContainer.get(0);
                                            if (access.getAccessKind() == 0
                                                    && (element == null || element instanceof IRfDesignElement
                                                            || element instanceof IRfInstanceElement)
                                                    || (access instanceof RfHidAccessArgs && !((RfHidAccessArgs) access).hasWithClause())) {
                                                autoDefine = false;
                                            }
                                        }
                                    }
                                    // An assert/expect referring to another assert/expect forces
                                    // declaredBeforeUse to true. bothAssert then keeps that case
                                    // from being qualified or reported below.
                                    bothAssert = nameScope instanceof RfAssertExpect && element instanceof RfAssertExpect;
                                    declaredBeforeUse = isDefinedBeforeUse(new int[1], project, targetScope, element, targetScope, path)
                                                        || bothAssert;
                                    // A class-field name used before its definition may refer to a
                                    // same-named element of an outer scope declared earlier. This
                                    // loop walks outward, skipping scopes without the name and
                                    // matches that are themselves used too early.
                                    if (isClassField && declaredBeforeUse) {
                                        //search an element with the same name, declared before use, in the enclosing scopes
                                        IRfNamedElement out = null;
                                        // The walk starts at the searched scope's enclosing scope.
                                        // It ends through a break once the scopes run out or a
                                        // usable outer match is found.
                                        IRfNamedElement eScope = (IRfNamedElement) targetScope.getEnclosingScope();
                                        while (true) {
                                            if (eScope != null) {
                                                if (isInTypeContext) {
                                                    out = eScope.getMember(name, DVTRfUtils.MEMBERS_TYPES, null, isClassField,
                                                                           isLast, false, true, false, new IndexInfo(this));
                                                } else {
                                                    out = eScope.semanticGetMember(name, this, path, nameScope, null,
                                                                                   isClassField, isLast, false);
                                                }
                                                if (out == null) {
                                                    eScope = (IRfNamedElement) eScope.getEnclosingScope();
                                                    continue;
                                                }
                                                if (isDefinedBeforeUse(new int[1], project, eScope, out, targetScope, path)
                                                        || nameScope instanceof RfAssertExpect && out instanceof RfAssertExpect) {
                                                    out = null;
                                                    eScope = (IRfNamedElement) eScope.getEnclosingScope();
                                                    continue;
                                                }
                                            }
                                            // An earlier-declared outer element replaces the match
                                            // and clears the use-before-definition flag. Caching
                                            // is turned off because the result depends on where
                                            // the occurrence is.
                                            if (out != null) {
                                                if (out != element) {
                                                    contextInfo = null;
                                                    element = out;
                                                    declaredBeforeUse = false;
                                                }
                                                break;
                                            }
                                            //there is no other accessible element with this name
                                            IRfScopeElement elementScope = element.getEnclosingScope();
                                            if (element instanceof RfField && ((RfField) element).isEnumElement()) {
                                                elementScope = elementScope.getEnclosingScope();
                                            }
                                            // Modport ports found this way are dropped, which
                                            // leaves the name unresolved.
                                            if (element instanceof RfModportPort) {
                                                element = null;
                                            }
                                            //cannot cache when the element is not declared directly in the searched scope
                                            if (elementScope != targetScope) {
                                                contextInfo = null;
                                                declaredBeforeUse = declarationScope instanceof RfInstance.RfBindInstance && config.isQuiet() ? false : true;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // An ambiguous match resolves to its first member, but checks are
                                // turned off and the result is not cached.
                                if (element instanceof RfAmbiguous) {
                                    element = ((RfAmbiguous) element).getFirstMember();
                                    autoDefine = false;
                                    contextInfo = null;
                                }
                                //methodcall(1, 2, 3); case
                                if (element instanceof RfResultImplicitVariable && isPotentialMethodCall()) {
                                    element = (IRfNamedElement) element.getEnclosingScope();
                                }
                                // An instance holder reached with accesses from inside an
                                // interface marks that interface as having outside references.
                                if (element instanceof RfInstanceHolder && hasAccesses() && config.scopeElement != null) {
                                    RfInterface rfInterface = config.scopeElement.getEnclosingScope(RfInterface.class);
                                    if (rfInterface != null) {
                                        rfInterface.setOutsideReferences();
                                    }
                                }
                                // if still unresolved, try mixed project
                                if (element == null && project.getMixedLangProjectParent().isMixed() && !config.isOtherFlag()) {
                                    if (targetScope instanceof RfNamedElement) {
                                        IRfNamedElement otherLangMember = ((RfNamedElement) targetScope).getOtherLangMemberWithPrefix(name, 1);
                                        if (otherLangMember != null) {
                                            element = otherLangMember;
                                        }
                                        if (element == null) {
                                            element = project.getMixedLangProjectParent().getDesignWithPrefix(project, name, 1);
                                        }
                                    } else if (!isClassField && nameScope instanceof RfNamedElement) {
                                        RfLibrary lib = ((RfNamedElement) nameScope).getEnclosingLibrary();
                                        if (lib != null && lib.hasBindInstances(name)) {
                                            element = lib.semanticGetMember(name, this, path, declarationScope, null, isClassField,
                                                                            isLast, false);
                                            checkDefBeforeUse(autoDefine, config, project, lib, element, contextInfo, path);
                                        }
                                    }
                                }
                                // Elements without definitions are treated as unresolved.
                                // Predefined elements, implicit result/this/super variables and
                                // unresolved-type placeholders are exempt.
                                if (element != null && element.hasNoDefs(false) && !element.isPredefined()
                                        && !(element instanceof RfResultImplicitVariable)
                                        && !(element instanceof RfThisImplicitVariable)
                                        && !(element instanceof RfSuperImplicitVariable)
                                        && !(element instanceof RfAssociatedType.RfUnresolvedTypeInfo)) {
                                    element = null;
                                }
                            }
                        } else {
                            //$root/$unit case
                            IRfLibraryElement library = targetScope.getEnclosingLibrary();
                            element = library instanceof RfLibrary ? new RfNamespaceElement(name, (RfLibrary) library) : library;
                        }
                        // A match from the secondary pass gets SECONDARY_SCOPE_QUALIFIER, and
                        // under a parent access of kind 3 the resolver's current element moves to
                        // the name scope. A match from the first pass clears the qualifier. For a
                        // target that is an instance to bind, the loop ends after the first scope.
                        if (!(targetScope instanceof IRfInstanceElement)
                                || !((IRfInstanceElement) targetScope).isInstanceToBind()) {
                            if (i != 0 && element != null) {
                                addQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER);
                                if (getParentAccess() != null
                                        && getParentAccess().getAccessKind() == 3) {
                                    resolver.setCurrentElement(nameScope, null, false, true);
                                }
                            } else {
                                removeQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER);
                            }
                        } else {
                            //break resolution loop immediately for bind instances
                            break;
                        }
                    }
                    // x.reverse() on a predefined scalar type gets a non-standard function built
                    // from the parent's data type. The non-standard API check later reports it.
                    if (element == null && parentElement instanceof RfAssociatedType
                            && "reverse".equals(name) && declarationScope instanceof RfPredefinedScalarType) {
                        //handle x.reverse() function calls
                        DataType dataType = ((RfAssociatedType) parentElement).getDataType();
                        element = new RfNonStandardFunction("reverse", dataType, null, 0,
                                "reverses all the bits of the element");
                    }
                    // In a covercross expression, a bare last segment inside a covergroup maps a
                    // predefined coverpoint to the element of its expression. A plain field
                    // instead registers a predefined coverpoint for that field on the covergroup.
                    if (isLast && parentAccess == null && hasQualifier(HidQualifierCache.IS_IN_COVERCROSS_EXPRESSION)) {
                        //in covercross expressions, lookup coverpoint names of the covergroup
                        if (nameScope instanceof RfCovergroup) {
                            RfCovergroup covergroup = (RfCovergroup) nameScope;
                            if (element instanceof RfPredefinedCoverpoint) {
                                RfPredefinedCoverpoint coverpoint = (RfPredefinedCoverpoint) element;
                                element = coverpoint.getExpression().getElement();
                            } else if (element instanceof RfField) {
                                RfField field = (RfField) element;
                                covergroup.addPredefinedCoverpoint(field);
                            }
                        }
                    }

                }
                // computeParametricDependency caches its result in the field. A value of 15 keeps
                // checks on only where isInDesignScope agrees; for example, at depth 2 it returns
                // false, so autoDefine becomes false.
                int dependency = computeParametricDependency(targetScope, nameScope);
                if (dependency == 15) {
                    autoDefine &= isInDesignScope(nameScope, depth);
                }
                // Instances are never flagged. A report needs checks enabled, a target scope, and
                // project permission for the pair of declarations. The recorded target scope lets
                // a later cached reuse report again.
                if (declaredBeforeUse && !bothAssert && element != null && !(element instanceof RfInstance)) {
                    addQualifier(HidQualifierCache.ELEMENT_USED_BEFORE_DEF);
                    if (autoDefine && config.isEnabled()
                            && targetScope != null && RfProject.isEnableDefBeforeUseCheck(
                                    project, targetScope.getDeclaration(), element.getDeclaration())) {
                        reportUsageBeforeDeclaration(project, element, path, nameScope, config);
                        if (contextInfo != null) {
                            contextInfo.enclosingElement = targetScope;
                        }
                    }
                }
            }
            // An array-method item as parent element gets one more lookup inside the parent
            // itself, with definition before use checked there.
            if (element == null && parentElement instanceof RfField
                    && ((RfField) parentElement).isArrayMethodItem()) {
                element = parentElement.semanticGetMember(name, this, path, declarationScope, null, false, isLast, false);
                checkDefBeforeUse(autoDefine, config, project, parentElement, element, contextInfo, path);
            }
        }
        // The result is cached only under all of these conditions. There was no earlier entry,
        // caching was not disabled above, and the match did not come from the secondary scope. It
        // is not an instance or generate block used as a first-access value, nor a named action
        // block in use, nor a coverpoint naming itself.
        if (vhiInfo == null && contextInfo != null && !hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)
                && !((element instanceof RfInstance
                        || element instanceof RfGenerateBlock) && isFirstAccessValue())
                && !(element instanceof RfNamedActionBlock && isNamedActionBlockUsed())
                && !isCoverpointSelfReference(nameScope)) {
            //cache the element resolution state
            visitedHids.put(this, contextInfo);
        }

        // With encrypted-code auto handling enabled, an element missing its constructor is handed
        // to the manager. The manager returns the new autoDefine value.
        EncryptedCodeAutoFilter cachedAnnotationAutoContainer = config.getEncryptedCodeFilter();
        if (cachedAnnotationAutoContainer != null && cachedAnnotationAutoContainer.hasEnabledEncryptedCodeAuto()
                && RfEncryptedCodeAutoManager.isMissingConstructor(element)) {
            autoDefine = RfEncryptedCodeAutoManager.tryAddHidWrapper(this, cachedAnnotationAutoContainer, autoDefine, nameScope,
                    declarationScope, cachedAnnotationAutoContainer);
        }

        // Inside an argument access of kind 4 on a function, a name that resolves to a local
        // variable rather than an argument is reported as an undeclared argument.
        if (autoDefine && parentElement instanceof RfFunction && parentAccess != null
                && parentAccess.getAccessKind() == 4) {
            //function (...) case
            if (autoDefine && element instanceof RfField && !((RfField) element).isArgument()) {
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 22);
                String message = "UNDECLARED_ARGUMENT: Expected argument, found local variable ''{0}''";
                addErrorForElement(project, 1, message, errorMap, name, null, nameScope, path, noUndef, config);
                failed = true;
            }
        } else if (autoDefine && declarationScope != null && parentAccess == null && !isCoverElement(declarationScope)
                && (element instanceof RfField || (element instanceof RfFunction && !"new".equals(name)))
                && !element.isObjectStatic()) {
            IRfScopeElement aScope = element.getEnclosingScope();
            if (aScope instanceof RfClass) {
                //if the owner class is parameterized, then get the generic one
                RfClass rfClass = ((RfClass) aScope).getGenericClass();
                RfNamedElement typeScope = ((RfNamedElement) declarationScope).getEnclosingScope(DVTRfUtils.MEMBERS_TYPES);
                if (rfClass != typeScope && !isCoverElement(typeScope)) {
                    boolean illegalNonStaticAccess = true;
                    if (typeScope instanceof RfClass) {
                        if (((RfClass) typeScope).hasParent(rfClass)) {
                            illegalNonStaticAccess = false;
                        }
                    }
                    if (illegalNonStaticAccess) {
                        Map<String, Object> errorMap = new HashMap<>(4);
                        errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                        errorMap.put("QUICKFIX_KIND", 19);
                        String message = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed outside its class scope";
                        addErrorForElement(project, 1, message, errorMap,
                                ((RfNamedElement) element.getEnclosingScope()).getName(), name, nameScope, path, noUndef,
                                config);
                        failed = true;
                    }
                }
            }
        }

        // Checks new under a parent element. In the first branch (owner neither class nor
        // covergroup, or no accesses), new on a dynamic array without an access carrying a data
        // type is cleared and reported as not a member. In the second branch, a first access whose
        // data type has unpacked dimensions is reported as an illegal assignment. Both cases
        // return immediately.
        if ("new".equals(name) && element instanceof RfFunction && declarationScope != null && parentElement != null) {
            if (!(element.getEnclosingScope() instanceof RfClass) && !(element.getEnclosingScope() instanceof RfCovergroup)
                    || accessesContainer == null || accessesContainer.isEmpty()) {
                //case for dynamic arrays
                if (RfListType.isDynamicArray(element.getEnclosingScope()) && (accessesContainer == null
                        || accessesContainer.isEmpty() || accessesContainer.get(0).getDataType() == null)) {
                    element = null;
                    HidOccurrence occur = getOccurrence();
                    if (autoDefine) {
                        project.addSemanticError(1, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''",
                                nameScope != null ? nameScope.getLibPkgScope() : null, occur.getOffset(),
                                occur.getOffset() + name.length(), null, occur.getLine(), path, name, parentElement);
                        failed = true;
                    }
                    return failed;
                }
            } else {
                DataType dataType = (DataType) accessesContainer.get(0).getDataType();
                if (dataType != null && dataType.getUnpackedDimension() != null
                        && !dataType.getUnpackedDimension().isEmpty()) {
                    element = null;
                    HidOccurrence occur = getOccurrence();
                    if (autoDefine) {
                        project.addSemanticError(1,
                                "ILLEGAL_ASSIGNMENT: Illegal assignment of dynamic array ''{0}'' to object ''{1}''",
                                declarationScope.getLibPkgScope(), occur.getOffset(),
                                occur.getOffset() + name.length(), null, occur.getLine(), path, name, parentElement);
                        failed = true;
                    }
                    return failed;
                }
            }
        }

        //check rand_mode on here
        if (element instanceof RfFunction && "rand_mode".equals(name)
                && parentElement instanceof RfField
                && !((RfField) parentElement).isRand() && !((RfField) parentElement).isRandc()
                && !(((RfField) parentElement).getAssociatedType() instanceof RfClass)) {
            if (autoDefine) {
                HidOccurrence occurrence = getOccurrence();
                project.addSemanticError(RfSemanticError.getNonStandardSeverity(),
                        RfSemanticError.NON_STANDARD_INVALID_RAND_MODE_CALL, nameScope != null
                                                             ? nameScope.getLibPkgScope() : null,
                        occurrence.getOffset(),
                        occurrence.getOffset() + name.length(), null, occurrence.getLine(), path, parentElement);
                failed = true;
            }
            return failed;
        }
        // Inside an instance to bind whose bind scope is missing, with checks on, an unresolved
        // name or last instance segment stops resolution here. Bind targets get
        // UNDECLARED_BIND_TARGET, or UNDECLARED_MODULE naming the instance's type when a non-array
        // instance was found.
        if (!config.isVerbose()
                && (element == null || element instanceof RfInstance && hasQualifier(HidQualifierCache.LAST_QUALIFIER))
                && nameScope instanceof RfInstance && ((RfInstance) nameScope).isInstanceToBind()) {
            IRfNamedElement bindInstanceScope = ((RfInstance) nameScope).getBindInstanceScope();
            if (autoDefine && bindInstanceScope == null) {
                if (autoDefine && hasQualifier(HidQualifierCache.BIND_TARGET_QUALIFIER)) {
                    Map<String, Object> errorMap = null;
                    if (element == null) {
                        String message = "UNDECLARED_BIND_TARGET: Bind target ''{0}'' is not declared";
                        addErrorForElement(project, 2, message, errorMap, name, null, nameScope, path, noUndef, config);
                        failed = true;
                    } else if (element instanceof RfInstance) {
                        String message;
                        if (((RfInstance) element).isArray()) {
                            message = "UNDECLARED_BIND_TARGET: Bind target ''{0}'' is not declared";
                            addErrorForElement(project, 2, message, errorMap, name, null, nameScope, path, noUndef,
                                    config);
                        } else {
                            message = "UNDECLARED_MODULE: Module ''{0}'' is not declared (instance ''{1}'' cannot be resolved)";
                            addErrorForElement(project, 2, message, errorMap,
                                    ((RfInstance) element).getDataType().getType(), name, nameScope, path, noUndef,
                                    config);
                        }
                        failed = true;
                    }
                }
                return failed;
            }
        }

        // Identity comparison with the shared placeholder. The name is reported (except $typeof)
        // and resolution stops here.
        if (SYSTEM_TASK_UNRESOLVED_HID == element) {
            if (autoDefine && !"$typeof".equals(name)) {
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 47);
                String message = "UNDECLARED_SYSTEM_METHOD: System task or function ''{0}'' is not declared";
                addErrorForElement(project, 2, message, errorMap, name, null, nameScope, path, noUndef, config);
                failed = true;
            }
            return failed;
        }

        if (hasQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE) && element instanceof RfInterface) {
            //mark interfaces referenced by virtual interface declarations
            ((RfInterface) element).setVirtualInterfaceRef();
        }

        //visibility check. checks for private/protected
        if (autoDefine && element instanceof RfNamedElement) {
            RfNamedElement hidElement = (RfNamedElement) element;
            RfNamedElement scope = hidElement.getEnclosingScope();
            if (scope instanceof RfSpecializedClass) { //unwrap specialized class
                scope = ((RfSpecializedClass) scope).getGenericClass();
            }
            boolean isProtected = hidElement.isProtected(), isPrivate = hidElement.isPrivate();
            if (scope instanceof RfClass && (isProtected || isPrivate)
                    && (parentAccess == null || parentAccess.getAccessKind() != 3
                            || !(hidElement instanceof RfThisImplicitVariable) && !(hidElement instanceof RfSuperImplicitVariable))
                    && nameScope != null) {
                RfClass rfClass = (RfClass) scope;
                RfClass currentScope = nameScope.getEnclosingScope(RfClass.class);
                boolean allow = currentScope != null && (rfClass == currentScope || rfClass.equals(currentScope)
                        || currentScope.hasAsEnclosingScope(rfClass)); //allowed when current scope is the same class as the hid scope
                //protected can be seen also in child classes
                boolean allowProtected = allow;
                if (isProtected && !allowProtected && currentScope != null) {
                    allowProtected = currentScope.isChildOfClass(rfClass);
                    if (!allowProtected) {
                        RfClass aux = currentScope;
                        while ((aux = getOuterClass(aux)) != null) {
                            if (aux.isChildOfClass(rfClass)) {
                                allowProtected = true;
                                break;
                            }
                        }
                    }
                }
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 19);
                errorMap.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(element).toString());
                if (!allowProtected && isProtected) {
                    String message = "ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope";
                    addErrorForElement(project, 1, message, errorMap, rfClass.getName(), name,
                            nameScope, path, noUndef, config);
                    failed = true;
                } else if (!allow && isPrivate) {
                    String message = "ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope";
                    addErrorForElement(project, 1, message, errorMap, rfClass.getName(), name,
                            nameScope, path, noUndef, config);
                    failed = true;
                }
            }
        }

        //report conflicting elements from packages
        if (element instanceof RfAssociatedType.RfAmbiguousElementInfo) {
            if (autoDefine) {
                String message = "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)";
                addErrorWithTwoDetails(project, 1, message, null, name,
                        ((RfAssociatedType.RfAmbiguousElementInfo) element).getFirstPackageName(),
                        ((RfAssociatedType.RfAmbiguousElementInfo) element).getSecondPackageName(),
                        nameScope, path, noUndef, config);
                failed = true;
            }
            return failed;
        }

        //report illegal $unit references
        if (element instanceof RfAssociatedType.RfUnresolvedTypeInfo
                && ((RfAssociatedType.RfUnresolvedTypeInfo) element).isIllegalCunitAccess()) {
            if (hasOccurrence(HidQualifierCache.IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK)) {
                //within assert control system tasks the reference is allowed and resolves to the real element
                element = ((RfAssociatedType.RfUnresolvedTypeInfo) element).getSourceElement();
            } else if (autoDefine) {
                String message = "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package";
                addErrorForElement(project, 1, message, null, name, null, nameScope, path, noUndef, config);
                return true;
            }
        }

        //report hierarchical references through type names
        if (autoDefine && element != null && parentAccess != null
                && parentAccess.getAccessKind() == 0 && nameScope != null && parentElement != null) {
            boolean error = false;
            //enum names accessed hierarchically
            if (element instanceof RfField && ((RfField) element).isEnumElement()
                    && (!(parentElement instanceof RfField) || !(declarationScope instanceof RfClass))
                    && !(parentElement instanceof RfInstanceHolder) && !(parentElement instanceof RfGenerateBlock)
                    && !(parentElement instanceof RfInstance)) {
                error = true;
            }
            //access in hierarchical path through types
            error |= !(!(parentElement instanceof RfClass) && !(parentElement instanceof RfCovergroup)
                     && !(parentElement instanceof RfStruct)
                     && (!(parentElement instanceof RfTypeAlias)
                             || parentElement.isPredefined() || !(declarationScope instanceof RfStruct))
                     && (!(parentElement instanceof RfField)
                             || !((RfField) parentElement).isTypeParameter()));
            //functions accessed through enum names
            error |= element instanceof RfFunction && parentElement instanceof RfField
                     && ((RfField) parentElement).isEnumElement();
            if (error) {
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 37);
                String message = "ILLEGAL_HIERARCHICAL_ACCESS: Illegal hierarchical reference detected on ''{0}.{1}'' (illegal hierarchical name containing type name ''{0}'')";
                addErrorForElement(project, 1, message, errorMap, parentElement.getName(), name,
                        nameScope, path, noUndef, config);
                failed = true;
            }
        }

        //enclosing scope of the name scope
        IRfScopeElement scope = nameScope != null ? nameScope.getEnclosingScope() : null;
        //check illegal accesses via the class scope resolution operator
        if (autoDefine && parentAccess != null && parentAccess.getAccessKind() == 2
                && element != null && parentElement != null && nameScope != null) {
            if (parentElement instanceof RfClass && scope instanceof RfClass
                    && !((RfNamedElement) element).hasObjectStaticQualifier()
                    && !((RfNamedElement) element).isStaticLikeAccessible()) {
                //class::member
                if (scope != parentElement && !((RfClass) scope).hasParent((RfClass) parentElement)) {
                    Map<String, Object> errorMap = new HashMap<>(4);
                    errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                    errorMap.put("QUICKFIX_KIND", 19);
                    String message = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed via class scope resolution operator ''::''";
                    addErrorForElement(project, 1, message, errorMap, parentElement.getName(), name,
                            nameScope, path, noUndef, config);
                    failed = true;
                }
            } else if (declarationScope instanceof RfInstanceHolder) {
                //design::member illegal access
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 66);
                String message = "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from design ''{0}''";
                addErrorForElement(project, 1, message, errorMap, parentElement.getName(), name,
                        nameScope, path, noUndef, config);
                failed = true;
            } else if (declarationScope instanceof RfStruct) {
                //aggregate::member illegal access
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                errorMap.put("QUICKFIX_KIND", 66);
                String message = (element instanceof RfField && ((RfField) element).isEnumElement())
                        ? "ILLEGAL_STATIC_ACCESS: Enum name ''{1}'' cannot be accessed statically from enum type ''{0}''"
                        : ((RfStruct) declarationScope).isUnion()
                        ? "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from union type ''{0}''"
                        : "ILLEGAL_STATIC_ACCESS: Element ''{1}'' cannot be accessed statically from struct type ''{0}''";
                addErrorForElement(project, 1, message, errorMap, parentElement.getName(), name,
                        nameScope, path, noUndef, config);
                failed = true;
            }
        }
        //check access to non-static members from static functions
        if (autoDefine && parentAccess == null && element instanceof RfNamedElement) {
            RfFunction function = null;
            if (nameScope instanceof RfNamedElement) {
                function = ((RfNamedElement) nameScope).getEnclosingScopeSkippingBlocks(RfFunction.class);
            }
            IRfScopeElement aScope = element.getEnclosingScope();
            if (function != null && function.hasObjectStaticQualifier()
                    && function.getEnclosingScope() instanceof RfClass
                    && aScope != function) {
                if (aScope instanceof RfClass) {
                    if (!((RfNamedElement) element).hasObjectStaticQualifier()
                            && !((RfNamedElement) element).isStaticLikeAccessible()
                            && !(element instanceof RfFunction && "new".equals(name))) {
                        Map<String, Object> errorMap = new HashMap<>(4);
                        errorMap.put("QUICKFIX_ELEMENT_NAME", name);
                        errorMap.put("QUICKFIX_KIND", 19);
                        String message = "ILLEGAL_NON_STATIC_ACCESS: Non-static member ''{1}'' of class ''{0}'' cannot be accessed from static function/task";
                        addErrorForElement(project, 1, message, errorMap, ((RfClass) aScope).getName(), name, function,
                                path, noUndef, config);
                        failed = true;
                    }
                }
            }
        }

        // Non-standard functions and fields are reported. $psprintf is exempt unless the project
        // enables strict non-standard checks.
        if (autoDefine && (element instanceof RfNonStandardFunction || element instanceof RfNonStandardField)
                && (project.isStrictNonStandardChecks() || !"$psprintf".equals(name))) {
            addErrorForElement(project, RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_API, null, name,
                               null, nameScope, path, noUndef, config);
            failed = true;
        }

        // An implicit signal is reported only at the occurrence that created it, identified by
        // equal offsets, so later uses stay silent. ILLEGAL_IMPLICIT (severity 1) is used for
        // error implicit fields, and IMPLICIT_DECLARATION (severity 2) with the net type
        // otherwise.
        if (autoDefine && element instanceof RfField && ((RfField) element).isImplicitSignal()
                && ((RfField) element).getOffset() == getOffset()) {
            //report implicit signals at their implicit declaration
            HidOccurrence occurrence = getOccurrence();
            if (occurrence != null) {
                int line = occurrence.getLine();
                int offset = occurrence.getOffsetOutsideMacro();
                int eOffset = offset + name.length();
                RfField rfField = (RfField) element;
                Map<String, Object> errorMap = new HashMap<>(4);
                errorMap.put("QUICKFIX_ELEMENT_NAME", rfField.getName());
                errorMap.put("QUICKFIX_KIND", 61);
                if (rfField instanceof RfErrorImplicitField) {
                    project.addSemanticError(1,
                            "ILLEGAL_IMPLICIT: Illegal implicit declaration of ''{0}'' when `default_nettype set to none",
                            rfField.getLibPkgScope(), offset, eOffset, errorMap, line,
                            path,
                            name);
                } else {
                    String nettype = rfField.getDefaultNetType(rfField);
                    project.addSemanticError(2,
                            "IMPLICIT_DECLARATION: Implicit declaration of ''{0}'' using `default_nettype set to {1}",
                            rfField.getLibPkgScope(), offset, eOffset, errorMap, line, path,
                            name, nettype);
                }
                failed = true;
            }
        }
        // new on a virtual class, other than super.new, is reported.
        if (autoDefine && isVirtualClassConstructor(declarationScope)) {
            reportVirtualClassInstantiation(project, parentElement, declarationScope, nameScope, path, config);
        }

        // Outside analog contexts, a genvar may be used only inside a for generate block indexed
        // by it (matched by element or name) or inside an analog block. Both are found by walking
        // the enclosing scopes of the name scope.
        if (autoDefine && !hasQualifier(HidQualifierCache.IS_IN_ANALOG_CONTEXT) && element instanceof RfField
                && ((RfField) element).isGenvar()) {
            boolean allowed = false;
            for (IRfNamedElement foundContext = nameScope; foundContext != null;
                    foundContext = (IRfNamedElement) foundContext.getEnclosingScope()) {
                if (foundContext instanceof RfGenerateBlock && ((RfGenerateBlock) foundContext).isFor()) {
                    //genvar is indexing the generate loop
                    IHid genvarHid = ((RfGenerateBlock) foundContext).getGenvarHid();
                    if (genvarHid != null && (element.equals(genvarHid.getElement()) || name.equals(genvarHid.getName()))) {
                        allowed = true;
                        break;
                    }
                } else if (foundContext instanceof RfAbstractBlock && ((RfAbstractBlock) foundContext).isAnalog()) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed && nameScope != null) {
                String message = "INVALID_GENVAR_SCOPE: Genvar ''{0}'' cannot be used outside the generate loop scope indexed by it";
                addErrorForElement(project, 1, message, null, name, null, nameScope, path, noUndef, config);
                failed = true;
            }
        }

        // Constant-expression checks run whether or not the Hid resolved. For a null element,
        // checkConstantPrimary reports nothing.
        checkConstantPrimary(autoDefine, nameScope, path, noUndef, false, project, config);
        // Unresolved names are recorded as library references. An instance in a library scope
        // whose own name targets itself is accepted silently. Otherwise, with checks on, the name
        // is reported as an undeclared type or identifier depending on isTypeReference.
        if (element == null) {
            config.addLibraryReference(name);
            if (nameScope == declarationScope && !hasAccesses() && nameScope instanceof RfInstance && scope instanceof RfLibrary
                    && ((RfInstance) nameScope).isTargetInstance(true, null, ElementPath.join(null, name), name)) {
                return failed;
            }
            if (autoDefine) {
                UndeclaredKind qtf = isTypeReference() ? UndeclaredKind.UNDECLARED_TYPE_1 : UndeclaredKind.UNDECLARED_IDENTIFIER;
                reportErrors(project, path, nameScope, noUndef, declarationScope, qtf, cachedAnnotationAutoContainer,
                             config, resolver, hierarchical);
                failed = true;
            }
            return failed;
        }
        // Packages reached while the elaboration manager's Hid evaluation level is 3 have their
        // constants elaborated on demand.
        if (element instanceof IRfPackageElement) {
            ELManager elManager = config.getWidthCheckContext() != null ? config.getWidthCheckContext().getManager() : null;
            if (elManager != null && elManager.getHidEvalLevel() == 3) {
                ((IRfPackageElement) element).elaborateConstants(elManager);
            }
        }
        // The nearest scope element of the match is registered as a library reference. Function
        // result variables of non-class functions are skipped, and other non-RfNamedElement
        // matches are registered by name only in verbose mode.
        if (element instanceof RfNamedElement && !isFunctionResultVariable(element)) {
            //register the nearest scope element
            IRfNamedElement scopeElement = ((RfNamedElement) element)
                    .getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
            if (scopeElement != null) {
                config.addLibraryReference(scopeElement.getName());
            }
        } else if (element != null && config.isVerbose()) {
            config.addLibraryReference(element.getName());
            config.addIdentifierReference(element.getName());
        }

        // In verbose mode, the specialized design of an instance is registered too.
        if (element instanceof IRfInstanceElement && config.isVerbose()) {
            IRfNamedElement specializedDesign = ((IRfInstanceElement) element).getSpecializedDesign(null);
            if (specializedDesign != null) {
                config.addLibraryReference(specializedDesign.getName());
                config.addIdentifierReference(specializedDesign.getName());
            }
        }

        //resolve the accesses
        if (!resolveAccesses(config, visitedHids, nameScope, declarationScope, path, resolver, depth, previousHid,
                             noUndef, autoDefine, hierarchical) && !failed) {
            return false;
        }
        return true;
    }

	/**
	 * True when this Hid's offset lies after the start of the class's last declaration and at or
	 * before its end-of-extends/implements offset, in the same file. For example, start 10, end 60
	 * and offset 35 in the same path give true. The result feeds the class-field flag of the type
	 * lookup.
	 */
	public boolean isInClassDefinition(IRfNamedElement targetScope, ParserPath path) {
		IRfDefElement dscope = targetScope.getLastDeclaration();
		if (dscope instanceof RfClassDef) {
			RfClassDef defScope = (RfClassDef) dscope;
			if (offset > defScope.getStartOffset() && offset <= defScope.getEndExtendsImplementsOffset()) {
				// Check if the Hid is ref from the same path
				if (defScope.getParserPath().equals(path)) {
					return true;
				}
			}
		}
		return false;
	}
	
    /**
     * Like isInClassDefinition, but only for right-hand sides of parameter assignments, bounded by
     * the start of extends/implements, with no path check. computeParametricDependency fixes the
     * dependency at 1 when this holds.
     */
    public boolean isInClassParameterListDefinition(IRfNamedElement targetScope) {
        if (hasOccurrence(HidQualifierCache.IS_IN_PARAM_ASSIGNMENT_RH_SIDE)) {
            IRfDefElement dscope = targetScope.getLastDeclaration();
            if (dscope instanceof RfClassDef) {
                RfClassDef defScope = (RfClassDef) dscope;
                if (offset > defScope.getStartOffset() && offset <= defScope.getStartExtendsImplementsOffset()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts only implicit result variables whose enclosing scope is a function not declared in a
     * class. resolve skips scope registration for these.
     */
    private boolean isFunctionResultVariable(IRfNamedElement element) {

        if (element == null) {
            return false;
        }

        if (!(element instanceof RfResultImplicitVariable)) {
            return false;
        }

        // the variable should be declared inside a function
        IRfScopeElement scope = element.getEnclosingScope();

        if (!(scope instanceof RfFunction)) {
            return false;
        }

        // the function should not be a member of a class
        if (scope.getEnclosingScope() instanceof RfClass) {
            return false;
        }

        return true;
    }

    /**
     * Computed only while the field is 0. A parent access inducing 15, or an element inducing 15
     * or being an instance holder, gives 15. Inside a class parameter list it gives 1. Otherwise
     * the resolver derives the level from the element and target scope, told whether the target
     * scope is the name scope. Unresolved-type placeholders are replaced by their source element
     * first.
     */
    private int computeParametricDependency(IRfNamedElement targetScope, IRfNamedElement nameScope) {
        IRfNamedElement unwrappedElement = (element instanceof RfAssociatedType.RfUnresolvedTypeInfo)
                ? ((RfAssociatedType.RfUnresolvedTypeInfo) element).getSourceElement() : element;
        if (parametricDependencyValue == 0) {
            int parentDependency = parentAccess != null ? parentAccess.getInducedParametricDependencyValue() : 0;
            if (parentDependency == 15) {
                parametricDependencyValue = 15;
            } else if (unwrappedElement != null && unwrappedElement.getInducedParametricDependencyValue() == 15
                    || unwrappedElement instanceof RfInstanceHolder) {
                parametricDependencyValue = 15;
            } else if (!isInClassParameterListDefinition(nameScope)) {
                parametricDependencyValue = RfTypesResolver.dependencyLevelOf(unwrappedElement, targetScope,
                        targetScope == nameScope);
            } else {
                parametricDependencyValue = 1;
            }
        }
        return parametricDependencyValue;
    }

    /**
     * Returns false at depth below 3; at depth 3 or more, a resolved Hid returns true. For an
     * unresolved one, it climbs from the name scope to the first design element. The answer is
     * true unless a class with port-list parameters was crossed, in which case it depends on the
     * ancestor Hid resolving to a design or instance. No design scope gives false.
     */
    private boolean isInDesignScope(IRfScopeElement nameScope, byte depth) {
        if (depth < 3) {
            return false;
        }
        if (element != null) {
            return true;
        }
        boolean existsClassParameter = false;
        IRfScopeElement scope = nameScope;
        do {
            if (scope instanceof IRfDesignElement) {
                if (!existsClassParameter) {
                    return true;
                }
                Hid ancestorHid = getAncestorHid();
                if (ancestorHid.getElement() instanceof IRfDesignElement
                        || ancestorHid.getElement() instanceof IRfInstanceElement) {
                    return true;
                }
                return false;
            }
            existsClassParameter |= scope instanceof RfClass && ((RfClass) scope).hasPortListParameters();
            scope = scope.getEnclosingScope();
        } while (scope != null);
        return false;
    }

    @Override
    public int getParametricDependencyValue() {
        return parametricDependencyValue;
    }

    /**
     * An unresolved Hid induces 0, and a Hid whose own value is 15 induces 15. Otherwise the value
     * comes from the parent access, or from the element for a first segment.
     */
    @Override
    public int getInducedParametricDependencyValue() {
        if (element == null) {
            return 0;
        }
        if (parametricDependencyValue == 15) {
            return 15;
        }
        return parentAccess != null ? parentAccess.getInducedParametricDependencyValue()
                : element.getInducedParametricDependencyValue();
    }

    /**
     * Hids flagged as used before definition report no references. Fields whose initial value has
     * hierarchical references report them. Otherwise the answer is true only when the ancestor
     * Hid's dependency is 15 and its element is an instance or design. The element is read under
     * the ancestor's lock, which evaluate and evaluateFunctionCall also hold.
     */
    @Override
    public boolean hasHierarchyPathReferences() {
        if (hasQualifier(HidQualifierCache.ELEMENT_USED_BEFORE_DEF)) {
            return false;
        }
        IRfNamedElement unwrappedElement = (element instanceof RfAssociatedType.RfUnresolvedTypeInfo)
                ? ((RfAssociatedType.RfUnresolvedTypeInfo) element).getSourceElement() : element;
        if (unwrappedElement instanceof RfField && ((RfField) unwrappedElement).hasInitialValueWithHierarchyPathReferences()) {
            return true;
        }
        RfHid ancestorHid = (RfHid) getAncestorHid();
        if (ancestorHid.parametricDependencyValue != 15) {
            return false;
        }
        synchronized (ancestorHid) {
            return ancestorHid.element instanceof IRfInstanceElement
                    || ancestorHid.element instanceof IRfDesignElement;
        }
    }

    /**
     * Reports a non-constant Hid in a context that needs a constant. The single | operators bind
     * tighter than &&: checks on, element resolved, any of constant expression, covergroup
     * expression or multiplier, and isConstantExpression false. Plain constant contexts get
     * severity 1, the other two the non-standard severity. Returns false only when it reported.
     */
    public boolean checkConstantPrimary(boolean autoDefine, IRfNamedElement nameScope, ParserPath parserPath,
                                         boolean noUndef, boolean isMult, RfProject project, ConfigInfo configInfo) {
        boolean isConstantExpr = hasQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION);
        boolean isCoverRange = hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION);
        if (autoDefine && element != null && isConstantExpr | isCoverRange | isMult && !isConstantExpression(isCoverRange)) {
            //covergroup expressions and concatenation multipliers get a non standard severity
            int faultStatus = !isCoverRange && !isMult ? 1 : RfSemanticError.getNonStandardSeverity();
            String message;
            if (isCoverRange) {
                message = RfSemanticError.NON_STANDARD_COVERGROUP_EXPRESSION;
            } else if (isMult) {
                message = RfSemanticError.NON_STANDARD_CONCATENATION_MULTIPLIER;
            } else {
                message = "ILLEGAL_NONCONSTANT_EXPRESSION: Expecting constant expression, but found ''{0}''";
            }
            addErrorForElement(project, faultStatus, message, null, HidUtils.toNiceString(this), (element).getName(),
                               nameScope, parserPath, noUndef, configInfo);
            return false;
        }
        return true;
    }


    /**
     * Accepts, in this order: mixed-language constant fields, functions that are not tasks,
     * implicit fields, fields constant in the given context, and type aliases, classes, interfaces
     * and modports. Otherwise parent Hids are examined for an explicit constant reference.
     */
    public boolean isConstantExpression(boolean isCoverRange) {
        if (element instanceof RfField && isMixedLanguageConstantElement(element)) {
            return true;
        }
        if (element instanceof RfFunction && !((RfFunction) element).isTask()) {
            return true;
        }
        if (element instanceof RfField && ((RfField) element).isImplicit()) {
            return true;
        }
        if (isConstantField(isCoverRange)) {
            return true;
        }
        if (element instanceof RfTypeAlias || element instanceof RfClass || element instanceof RfInterface || element instanceof RfModport) {
            return  true;
        }
        Hid aux = getParentHid();
        while (aux != null && parentAccess.getAccessKind() == 0) {
            if (aux instanceof RfHid) {
                if (((RfHid) aux).isConstantReference(isCoverRange)) {
                    return true;
                }
            }
            aux = aux.getParentHid();
        }
        return false;
    }

    /**
     * Tests the field kind against a fixed set of kind codes. Non-field elements get -1 and return
     * false.
     */
    public static final boolean isMixedLanguageConstantElement(IRfNamedElement element) {

        int fieldKind = element instanceof IRfFieldElement ? ((IRfFieldElement) element).getFieldKind() : -1;
        switch (fieldKind) {
            case 8:
            case 128:
            case 256:
            case 512:
            case 16384:
            case 4194304:
                return true;
        }

        return false;
    }

    /**
     * Fields and ports count as constant when they are property/sequence arguments, let arguments
     * of a function, or checker ports. In cover expressions, const fields and non-ref covergroup
     * arguments also count.
     */
    private boolean isConstantField(boolean isCoverExpr) {
        if (element instanceof RfField || element instanceof RfPort) {
            RfNamedElement pscope = ((RfNamedElement) element).getEnclosingScope();
            if (pscope instanceof RfPropertySequence && element instanceof RfField && ((RfField) element).isArgument()) {
                return true;
            }
            if (pscope instanceof RfFunction && element instanceof RfField && ((RfField) element).isLetArgument()) {
                return true;
            }
            if (pscope instanceof RfChecker && element instanceof RfPort) {
                return true;
            }
            if (isCoverExpr && element instanceof RfField) {
                RfField fele = ((RfField) element);
                // const fields and non-ref covergroup arguments are accepted
                if (fele.isConst()
                        || pscope instanceof RfCovergroup && fele.isArgument() && !fele.isRef()) {
                    return true;
                }
            }
        }
        return false;
    }

    // checks if a hid has an explicit reference to a constant element
    private boolean isConstantReference(boolean isCoverExpr) {
        if (isMixedLanguageConstantElement(this.element) || isConstantField(isCoverExpr)) {
            return true;
        }
        return false;
    }

    /**
     * A coverpoint whose expression names the coverpoint itself is detected by name, so its
     * resolution is not cached.
     */
    private boolean isCoverpointSelfReference(IRfNamedElement nameScope) {
        if (nameScope instanceof RfCoverpoint && this.name.equals((nameScope).getName())) {
            return true;
        }
        return false;
    }

    /**
     * The element passed is the declaration scope, the class in which new was looked up.
     */
    private boolean isVirtualClassConstructor(IRfNamedElement element) {
        if (!"new".equals(this.name)) {
            return false;
        }
        Hid parentHid = getParentHid();
        if (parentHid != null && "super".equals(parentHid.getName())) {
            //super.new() case
            return false;
        }
        if (!(element instanceof RfClass)) {
            return false;
        }
        return ((RfClass) element).isVirtual();
    }

    /**
     * Uses one of two message forms. When the parent element is the class itself (Type::new), the
     * marker starts at the parent Hid and spans to the end of new. Otherwise the object and its
     * virtual class are named. Nothing is reported without a parent element, declaration scope or
     * occurrence.
     */
    private void reportVirtualClassInstantiation(RfProject project, IRfNamedElement parentElement, IRfNamedElement declarationScope,
            IRfNamedElement nameScope, ParserPath path, ConfigInfo config) {
        if (parentElement == null) {
            return;
        }
        if (declarationScope == null) {
            return;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return;
        }
        int line = occurrence.getLine();
        int startOffset = occurrence.getOffsetOutsideMacro();
        int endOffset = occurrence.getOffsetOutsideMacro() + name.length();
        String message;
        Object[] errorArgs;
        if (parentElement == declarationScope) {
            message = "VIRTUAL_CLASS_INSTANTIATION: Illegal call of virtual class typed constructor ''{0}::new''";
            errorArgs = new Object[] {declarationScope.getName()};
            Hid parentHid = getParentHid();
            if (parentHid != null) {
                //correct marker position for type::new
                startOffset = parentHid.getOccurrence().getOffsetOutsideMacro();
            }
        } else {
            message = "VIRTUAL_CLASS_INSTANTIATION: Object ''{0}'' cannot be instantiated because ''{1}'' is a virtual class";
            errorArgs = new Object[] {parentElement.getName(), declarationScope.getName()};
        }
        Map<String, Object> errorMap = addElementPathAttribute(null, config);
        project.addSemanticError(1,
                message, nameScope.getLibPkgScope(), startOffset, endOffset, errorMap, line, path, errorArgs);
    }

    // the parent access is a '.' or a '::' access
    private boolean isPlainAccess() {
        if (parentAccess == null) {
            return false;
        }
        if (parentAccess.getAccessKind() != 0 && parentAccess.getAccessKind() != 2) {
            return false;
        }
        return true;
    }

    // the Hid occurs in a type context
    private boolean isTypeReference() {
        // True for virtual interface types, and for type contexts except parameter assignments.
        if (!hasOccurrence(HidQualifierCache.VIRTUAL_INTERFACE_TYPE)
            && (!hasOccurrence(HidQualifierCache.TYPE_QUALIFIER) ||
                hasOccurrence(HidQualifierCache.PARAM_ASSIGNMENT_QUALIFIER))) {
            return false;
        }
        return true;
    }

    /**
     * Re-checks order against enclosingElement. When it reports, that element is recorded in the
     * context info so a later cached reuse can repeat the check.
     */
    private void checkDefBeforeUse(boolean autoDefine, ConfigInfo config, RfProject project, IRfNamedElement enclosingElement,
            IRfNamedElement element, RfHidHolder.HidContextInfo vhiInfo, ParserPath path) {
        IRfDefElement scopeDeclaration = enclosingElement != null ? enclosingElement.getDeclaration() : null;
        IRfDefElement defDeclaration = element != null ? element.getDeclaration() : null;
        if (autoDefine && config.isEnabled()
                && RfProject.isEnableDefBeforeUseCheck(project, scopeDeclaration, defDeclaration)) {
            if (isDefinedBeforeUse(new int[1], project, enclosingElement, element, enclosingElement, path)) {
                reportUsageBeforeDeclaration(project, element, path, enclosingElement, config);
                if (vhiInfo != null) {
                    vhiInfo.enclosingElement = enclosingElement;
                }
            }
        }
    }

    /**
     * Reports USAGE_BEFORE_DECLARATION at this occurrence, with the declaration's start line and
     * file as message arguments. A missing declaration, parser path or occurrence, or an element
     * in an encrypted-code package, silences it. Occurrences with a positive virtual offset use
     * offset -1.
     */
    private void reportUsageBeforeDeclaration(RfProject project, IRfNamedElement element, ParserPath path,
            IRfNamedElement nameScope, ConfigInfo config) {
        if (element == null) {
            return;
        }
        IRfDefElement defElement = element.getDeclaration();
        if (defElement == null) {
            return;
        }
        ParserPath defPath = defElement.getParserPath();
        if (defPath == null) {
            return;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return;
        }
        if (RfEncryptedCodeAutoManager.isInEncryptedCodePackage(element, project, nameScope)) {
            return;
        }
        int line = defElement.getStartLine();
        int curline = occurrence.getLine();
        int offset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        Map<String, Object> errorMap = addElementPathAttribute(null, config);
        project.addSemanticError(1,
                "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}",
                element.getLibPkgScope(), offset, offset + name.length(), errorMap, curline, path, element.getName(), line,
                defPath);
    }

    /**
     * Returns true when this simple-name occurrence comes before the element's declaration in a
     * way that counts. recursionDepth is one counter shared across the recursion through forward
     * typedefs; at 20 the answer is false. Names under a parent access, bind-instance scopes and
     * non-ANSI port references are never flagged.
     */
    private boolean isDefinedBeforeUse(int[] recursionDepth, RfProject project, IRfNamedElement nameScope,
            IRfNamedElement element, IRfNamedElement ancestorScope, ParserPath path) {
        if (hasQualifier(HidQualifierCache.NON_ANSI_PORT_REFERENCE)) {
            return false;
        }
        if (nameScope instanceof RfInstance.RfBindInstance) {
            // the names of a bind are its target's, wherever the bind stands
            return false;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return false;
        }
        if (getParentAccess() != null) {
            // skip downward references, only simple names are checked
            return false;
        }
        if (recursionDepth[0] == 20) {
            // limit the recursion depth
            return false;
        }
        recursionDepth[0]++;
        // Instances and generate blocks are compared against their declaration start (generate
        // blocks against the label start), and only when not used as a first-access value.
        if (element instanceof RfInstance) {
            if (!isFirstAccessValue() && isDeclaredBeforeOccurrence(recursionDepth, project, null, element, path, occurrence, false, false, 0)) {
                return true;
            }
            return false;
        } else if (element instanceof RfGenerateBlock) {
            if (!isFirstAccessValue() && isDeclaredBeforeOccurrence(recursionDepth, project, null, element, path, occurrence, true, true, 0)) {
                return true;
            }
            return false;
        } else if (element == null || element instanceof RfAssertExpect || element instanceof RfInstance
                || element instanceof RfFunction || element instanceof RfPropertySequence) {
            return false;
        }
        if (element instanceof RfNamedActionBlock && isNamedActionBlockUsed()) {
            return false;
        }
        if (nameScope instanceof RfNamedElement && element instanceof RfNamedElement) {
            // The scope test applies to everything except plain non-argument variables, which go
            // straight to the order comparison.
            if (!(element instanceof RfField) || !((RfField) element).isVariable() || ((RfField) element).isArgument()) {
                if (element instanceof RfModportPort &&
                        (element.getEnclosingScope() instanceof RfClockingBlock
                        || element.getEnclosingScope() instanceof RfModport)) {
                    // modport ports used inside their own modport or clocking block
                    if (element.getEnclosingScope() == nameScope) {
                        return true;
                    }
                }
                // Walks from the element's nearest checked scope. Elab constants are compared only
                // within the same library. For the exact design classes (getClass() membership, so
                // subclasses do not match), a name in the same design with accesses, or in an
                // unrelated design, is not flagged. A name outside any design climbs further.
                IRfScopeElement elementScope = element.getEnclosingScope(DEF_BEFORE_USE_CHECK_SCOPES);
                while (elementScope != null) {
                    if (element instanceof RfField && ((RfField) element).isElabConstant()) {
                        // elab constants are checked only inside the same library
                        if (element.getEnclosingLibrary() == nameScope.getEnclosingLibrary()
                                && isDeclaredBeforeOccurrence(
                                        recursionDepth, project, nameScope, element, path, occurrence, false, false, 0)) {
                            return true;
                        }
                        return false;
                    }
                    if (DEF_BEFORE_USE_CHECK_DESIGN_SCOPES.contains(elementScope.getClass())) {
                        IRfScopeElement nameDesignScope = nameScope.getEnclosingScope(DEF_BEFORE_USE_CHECK_DESIGN_SCOPES);
                        if (nameDesignScope == null) {
                            elementScope = elementScope.getEnclosingScope();
                            continue;
                        } else if (nameDesignScope == elementScope && element instanceof RfField && hasAccesses()
                                && !(ancestorScope instanceof RfCovergroup)) {
                            // field being accessed inside the same enclosing scope, but has accesses
                            return false;
                        } else if (nameDesignScope instanceof RfNamedElement && nameDesignScope != elementScope
                                && !((RfNamedElement) nameDesignScope).hasEnclosingScope((RfNamedElement) elementScope)) {
                            return false;
                        }
                        break;
                    }
                    // For parameter assignments, a name inside the element's kind of scope but not
                    // in its direct scope is not flagged. Otherwise, a name in the same scope, or
                    // in a class derived from the element's class, is not flagged.
                    if (hasQualifier(HidQualifier.HID_IS_PARAM_ASSIGNMENT.value())) {
                        IRfScopeElement tmpScope = nameScope.getEnclosingScope(elementScope.getClass());
                        if (nameScope != element.getEnclosingScope() && tmpScope == elementScope) {
                            return false;
                        }
                        break;
                    } else {
                        IRfScopeElement currentScope = nameScope.getEnclosingScope(elementScope.getClass());
                        if (currentScope == elementScope) {
                            return false;
                        }
                        if (elementScope instanceof RfClass && currentScope instanceof RfClass
                                && ((RfClass) currentScope).hasParent((RfClass) elementScope)) {
                            return false;
                        }
                        break;
                    }
                }
            }
            // Classes and type aliases that have a forward typedef are compared using that
            // typedef's position.
            if (element instanceof RfClass) {
                IRfNamedElement findDeclaration = ((RfClass) element).getTypedefDeclaration();
                if (findDeclaration != null) {
                    element = findDeclaration;
                }
            }
            if (element instanceof RfTypeAlias) {
                IRfNamedElement findDeclaration = ((RfTypeAlias) element).getTypedefDeclaration();
                if (findDeclaration != null) {
                    element = findDeclaration;
                }
            }
            // Elements from another library are not flagged.
            if (element.getEnclosingLibrary() != nameScope.getEnclosingLibrary()) {
                return false;
            }
            // Modport ports are compared against their declaration end, all other elements against
            // their start.
            return isDeclaredBeforeOccurrence(recursionDepth, project, nameScope, element, path, occurrence,
                    element instanceof RfModportPort ? false : true, false, 0);
        }
        return false;
    }

    private boolean isDeclaredBeforeOccurrence(int[] recursionDepth, RfProject project, IRfNamedElement nameScope,
            IRfNamedElement element, ParserPath path, HidOccurrence occurrence,
            boolean declBeginning, boolean endKeyword, int offsetDifference) {
        IRfDefElement defElement = element.getDeclaration();
        if (defElement == null) {
            return false;
        }
        ParserPath defPath = defElement.getParserPath();
        if (defPath == null) {
            return false;
        }
        int currentFileIndex = getUsageIndex();
        if (currentFileIndex < 0) {
            return false;
        }
        int definitionFileIndex = element instanceof RfNamedElement ? ((RfNamedElement) element).getDeclarationIndex() : -1;
        if (definitionFileIndex < 0) {
            return false;
        }
        if (element instanceof RfForwardTypedef && hasOccurrence(HidQualifierCache.TYPEDEF_PROTOTYPE_QUALIFIER)) {
            // the Hid is a forward typedef of the name
            return false;
        }
        // For typedef prototypes, the forward typedef matching the class, interface class, struct,
        // union or enum kind is checked instead, recursing through isDefinedBeforeUse. Without a
        // matching typedef the answer is false.
        if (hasOccurrence(HidQualifierCache.TYPEDEF_PROTOTYPE_QUALIFIER)) {
            IRfNamedElement targetScope = null;
            if (element instanceof RfTypeAlias) {
                IRfNamedElement typedefedElement = ((RfTypeAlias) element).getTranslatedType();
                targetScope = typedefedElement;
            } else if (element instanceof RfClass) {
                targetScope = element;
            }
            // for classes and structs, check the forward typedef declaration instead
            if (targetScope instanceof RfClass) {
                RfClass forwardRfClass = (RfClass) targetScope;
                RfForwardTypedef ftd = forwardRfClass.getTypedefDeclaration();

                if (ftd != null) {
                    if (forwardRfClass.isInterfaceClass() && ftd.isInterfaceTypedef()) {
                        return isDefinedBeforeUse(recursionDepth, project, nameScope, ftd, nameScope, path);
                    } else if (ftd.isClassTypedef()) {
                        return isDefinedBeforeUse(recursionDepth, project, nameScope, ftd, nameScope, path);
                    }
                }
                return false;
            }
            if (targetScope instanceof RfStruct) {
                RfStruct forwardRfStruct = (RfStruct) targetScope;
                RfForwardTypedef ftd = forwardRfStruct.getTypedefDeclaration();

                if (ftd != null) {
                    if (targetScope instanceof RfStruct && ((RfStruct) targetScope).isStruct()
                            && ftd.isStructTypedef()) {
                        return isDefinedBeforeUse(recursionDepth, project, nameScope, ftd, nameScope, path);
                    }
                    if (targetScope instanceof RfStruct && ((RfStruct) targetScope).isUnion()
                            && ftd.isUnionTypedef()) {
                        return isDefinedBeforeUse(recursionDepth, project, nameScope, ftd, nameScope, path);
                    }
                    if (targetScope instanceof RfStruct && ((RfStruct) targetScope).isEnum()
                            && ftd.isEnumTypedef()) {
                        return isDefinedBeforeUse(recursionDepth, project, nameScope, ftd, nameScope, path);
                    }
                }
                return false;
            }
        }
        if (currentFileIndex > definitionFileIndex) {
            // the referenced name was defined earlier
            return false;
        }
        if (currentFileIndex == definitionFileIndex) {
            if (project.getFileIndex(path) < project.getFileIndex(defPath)) {
                return false;
            }
            // declBeginning and endKeyword choose the comparison point: label start, start, or
            // end. For the end, offsetDifference is added to the offset.
            int line = declBeginning ?
                    endKeyword ? defElement.getLabelStartLine() : defElement.getStartLine() : defElement.getEndLine();
            int curline = occurrence.getLine();
            if (curline > line) {
                return false;
            }
            if (curline == line) {
                int offset = declBeginning ?
                        endKeyword ? defElement.getLabelStartOffset() : defElement.getStartOffset() :
                        defElement.getEndOffset() + offsetDifference;
                // A positive virtual offset makes the occurrence offset -1, which counts as after
                // the declaration.
                int currentOffset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
                if (currentOffset == -1 || currentOffset > offset) {
                    return false;
                }
                // At exactly the declaration offset, self references are allowed for implicit
                // signals and foreach loop variables. With CONSTRUCTOR_DECLARATION, any element is
                // allowed.
                boolean isImplicitSignal = true;
                if (!hasOccurrence(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
                    IRfScopeElement elemEScope = element.getEnclosingScope();
                    if (elemEScope instanceof RfActionBlock && ((RfActionBlock) elemEScope).isForEach()) {
                        // elements declared in a foreach loop declaration
                        isImplicitSignal = true;
                    } else {
                        isImplicitSignal = element instanceof RfField && ((RfField) element).isImplicitSignal();
                    }
                }
                if (currentOffset == offset & isImplicitSignal) {
                    return false; // self reference is allowed
                }
            }
        }
        return true;
    }


    /**
     * A named action block counts as used when it has accesses or appears in a disable. Such uses
     * are exempt from order checks and are not cached.
     */
    private boolean isNamedActionBlockUsed() {
        if (hasAccesses() || hasQualifier(HidQualifierCache.DISABLE_QUALIFIER)) {
            return true;
        }
        return false;
    }

    /**
     * True when the first access has kind 0 or the module name is used as a Hid.
     */
    private boolean isFirstAccessValue() {
        if (hasAccesses() && accessesContainer.get(0).getAccessKind() == 0
            || hasQualifier(HidQualifierCache.IS_MODULE_NAME_USED_AS_HID)) {
            return true;
        }
        return false;
    }

    /**
     * Re-resolves this Hid in an evaluation context. Inside an elaboration zone, a resolved Hid
     * without hierarchy-path, interface-port or type-parameter references only has its parent
     * access re-resolved. Otherwise a fresh config and resolver are built from the evaluator, and
     * the parent access is resolved to provide the declaration scope. resolve then runs with
     * checks off, a new visited map, the manager's Hid evaluation level as depth and
     * ownerResolutionMode as noUndef.
     */
    @Override
    public void resolveInContext(IHidEvaluator hidEvaluator, IHidEvaluationGuardian guardian, ParserPath path,
            IHidObject hidObject, boolean ownerResolutionMode) {
        if (guardian.isInElaborationZone() && getElement() != null
                && !hasHierarchyPathReferences() && !hasInterfacePortOrTypeParameterReference()) {
            if (parentAccess != null && hidEvaluator instanceof RfTypesResolver) {
                ((RfTypesResolver) hidEvaluator).resolveAccess((RfHidAccess) parentAccess);
            }
            return;
        }

        ELManager manager = hidEvaluator.getManager();
        IRfSingleLangProject project = manager.getVlogProject();
        if (project == null) {
            return;
        }
        IRfNamedElement nameScope = hidEvaluator.getNamedElement();
        ConfigInfo config = new ConfigInfo(false, project, null, true, null);
        config.scopeElement = (IRfNamedElement) nameScope.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
        config.setWidthCheckContext(ELWidthCheckContext.ofCommon(hidEvaluator.getLastValueContainer(),
                Arrays.asList(hidEvaluator.getHierarchyPath()), manager));
        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 0, false);
        if (parentAccess != null) {
            resolver.resolveAccess((RfHidAccess) parentAccess);
        }
        resolve(config, new Object2ObjectOpenHashMap<>(), nameScope,
                parentAccess != null ? parentAccess.getAssociatedType() : nameScope, path,
                resolver, hidObject, manager.getHidEvalLevel(), ownerResolutionMode, false);
    }

    /**
     * Computes the elaboration path leading to this Hid by resolving its ancestor in the context
     * element and path. A design or instance element adds its own name to the path. A Hid that is
     * its own ancestor yields null.
     */
    @Override
    @NotNull
    public ElementPath getHierarchicalPath(IRfNamedElement contextElement, ElementPath contextPath, ELManager elaborationManager) {
        RfTypesResolver resolver = RfTypesResolver.forPath(contextElement, contextPath, elaborationManager, 0);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, contextElement, contextPath, false, elaborationManager);
        RfHid parentHid = (RfHid) getAncestorHid();
        if (parentHid == this) {
            return null;
        }
        parentHid.resolveInContext(resolver, guardian, contextElement.getParserPath(), this, false);
        ElementPath path = resolver.getHierarchyPath();
        if (getElement() instanceof IRfInstanceElement || getElement() instanceof IRfDesignElement) {
            path = ElementPath.join(path, getName());
        }
        return path;
    }

    /**
     * Checks if the current Hid has any ''::'' access.
     *
     * @return <b>True</b> if any access found, <b>False</b> otherwise.
     */
    private boolean hasSelectAccess() {
        if (!hasAccesses()) {
            return false;
        }
        Iterator iterator = OptimizedUtils.listContainerToList(accessesContainer, true).iterator();
        while (iterator.hasNext()) {
            if (((HidAccess) iterator.next()).getAccessKind() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 without a macro zone, which makes isDeclaredBeforeOccurrence answer false.
     */
    @Override
    public int getUsageIndex() {
        return macroZone == null ? -1 : macroZone.getIndex();
    }

    @Override
    public int getInvocNumber() {
        return macroZone == null ? -1 : macroZone.getInvocNumber();
    }

    /**
     * Returns the nearest class enclosing the given class, directly or through other scopes, or
     * null at top level.
     */
    private RfClass getOuterClass(RfClass prc) {
        if (prc == null) {
            return null;
        }
        RfNamedElement ple = prc.getEnclosingScope();
        if (ple == null) {
            return null;
        }
        if (ple instanceof RfClass) {
            return (RfClass) ple;
        }
        return ple.getEnclosingScope(RfClass.class);
    }

    /**
     * @return True if the name of the Hid was escaped.
     */
    @Override
    public boolean isEscaped() {
        return hasQualifier(HidQualifierCache.ESCAPED);
    }

    /**
     * The first access must carry one or two argument values, the first of them an operator. The
     * first Hid flattened from that operator (ignoring objects in selects) must resolve to an
     * associated type. That type's discipline access function with this name is returned.
     */
    private RfNatureAttr findDisciplineAccessFunction(IRfNamedElement nameScope) {
        HidAccess hidAccess = getFirstAccess();
        if ((hidAccess == null) || (!(hidAccess instanceof RfHidAccessArgs))) {
            return null;
        }
        RfHidAccessArgs hidAccessArgs = (RfHidAccessArgs) hidAccess;
        Collection<? extends IHidObject> argumentValues = hidAccessArgs.getArgumentValues();
        if ((nameScope == null) ||
                ((argumentValues.size() != 1) && (argumentValues.size() != 2))) {
            return null;
        }
        IHidObject firstArgumentValue = argumentValues.iterator().next();
        if (!(firstArgumentValue instanceof RfHidOperator)) {
            return null;
        }
        Set<?> hids = MethodCallUtils.getValueHids(firstArgumentValue, EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
        if ((hids == null) || hids.isEmpty()) {
            return null;
        }

        IHidObject hid = (IHidObject) hids.iterator().next();
        if (hid instanceof RfHid) {
            IRfNamedElement disciplineElement = ((RfHid) hid).getElement();
            if (disciplineElement instanceof RfAssociatedType) {
                return ((RfAssociatedType) disciplineElement).getDisciplineAccessFunctionName(name);
            }
        }
        return null;
    }

    /**
     * Covergroups, covercrosses and coverpoints are exempt from the non-static access and
     * class-scope checks.
     */
    private final boolean isCoverElement(IRfNamedElement element) {
        return element instanceof RfCovergroup || element instanceof RfCovercross || element instanceof RfCoverpoint;
    }

    /**
     * Resolves each downward access with the found element and runs the call checks. It returns
     * true immediately when previousHid is this Hid, so those accesses are not resolved twice.
     */
    private boolean resolveAccesses(ConfigInfo config, Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> visitedHids,
            IRfNamedElement nameScope, IRfNamedElement declarationScope, ParserPath path, RfTypesResolver resolver,
            byte depth, IHidObject previousHid, boolean noUndef, boolean autoDefine, boolean hierarchical) throws BuildCancelException {
        if (this == previousHid) {
            return true;
        }
        RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");
        project.checkBuildCanceled();

        boolean methodCall = isPotentialMethodCall();
        boolean failure = false;
        // Without accesses, the parent access gets a width-check context. A bare function name
        // (not TF_NAME) is checked for unused return value, with clause and missing arguments, and
        // a bare property/sequence is checked with no values. A call on something not callable is
        // reported. The container is then dropped.
        if (!hasAccesses()) {
            if (parentAccess != null) {
                ((RfHidAccess) parentAccess).elabContext = resolver.createWidthCheckContext();
            }
            if (autoDefine && element instanceof RfFunction && !hasQualifier(HidQualifierCache.TF_NAME)) {
                HidOccurrence occurrence = getOccurrence();
                if (occurrence != null) {
                    checkUnusedReturnValue(element, nameScope, occurrence, path, project, config);
                    checkWithClause(null, element, nameScope, occurrence, path, project, resolver, config);
                    checkFunctionArgumentValues(config, nameScope, (RfFunction) element, occurrence, path, null);
                }
            }
            if (autoDefine && element instanceof RfPropertySequence) {
                List<? extends IHidObject> value = Collections.emptyList();
                checkPropertySequenceArguments(config, nameScope, (RfPropertySequence) element, getOccurrence(), path, value);
            }
            if (!methodCall || !(element instanceof RfField && element.getEnclosingScope() instanceof RfPredefinedEventType
                    && "triggered".equals(element.getName()))) {
                // Call syntax on a non-callable is exempt inside properties/sequences, generate
                // blocks and instance holders, but only when there is no parent access.
                if (methodCall && !(element instanceof RfFunction) && !(element instanceof RfResultImplicitVariable)
                        && !(element instanceof RfPropertySequence) &&
                        (!(nameScope instanceof RfPropertySequence) || parentAccess != null)
                        && ((!(nameScope instanceof RfGenerateBlock) && !(nameScope instanceof RfInstanceHolder))
                                || parentAccess != null)) {
                    // method call not to function/task/sequence/property
                    if (autoDefine) {
                        reportErrors(project, path, nameScope, noUndef, declarationScope,
                                UndeclaredKind.UNDECLARED_IDENTIFIER, config.getEncryptedCodeFilter(), config, resolver,
                                hierarchical);
                    }
                }
            }
            accessesContainer = null;
            return true;
        }
        // argument values of functions are checked after the accesses if no argument access was found
        boolean checkFunctionArguments = element instanceof RfFunction && getOccurrence() != null;
        boolean resolved = true;
        // All accesses are visited even after a failure, so each one gets its own report.
        Iterator hidAccessIterator = OptimizedUtils.listContainerToList(accessesContainer, true).iterator();
        while (hidAccessIterator.hasNext()) {
            RfHidAccess hidAccess = (RfHidAccess) hidAccessIterator.next();
            //reset elaboration context in case it was computed before
            hidAccess.elabContext = null;
            // A final access of kind Integer.MIN_VALUE gives the parent access a fresh width-check
            // context.
            if (hidAccess.getAccessKind() == Integer.MIN_VALUE && !hidAccessIterator.hasNext() && parentAccess != null) {
                ((RfHidAccess) parentAccess).elabContext = resolver.createWidthCheckContext();
            }
            if (autoDefine && element == null) {
                reportErrors(project, path, nameScope, noUndef, declarationScope, UndeclaredKind.UNDECLARED_IDENTIFIER,
                        config.getEncryptedCodeFilter(), config, resolver, hierarchical);
                failure = true;
                continue;
            }
            if (methodCall && element instanceof RfField && element.getEnclosingScope() instanceof RfPredefinedEventType
                    && "triggered".equals(element.getName())) {
                continue;
            }
            if (methodCall && !(element instanceof RfFunction) && !(element instanceof RfNatureAttr)
                    && !(element instanceof RfResultImplicitVariable) && !(element instanceof RfPropertySequence) &&
                    (!(nameScope instanceof RfPropertySequence) || parentAccess != null)
                    && ((!(nameScope instanceof RfGenerateBlock) && !(nameScope instanceof RfInstanceHolder))
                            || parentAccess != null)) {
                // method call not to function/task/sequence/property
                if (autoDefine) {
                    reportErrors(project, path, nameScope, noUndef, declarationScope,
                            UndeclaredKind.UNDECLARED_IDENTIFIER, config.getEncryptedCodeFilter(), config, resolver,
                            hierarchical);
                    failure = true;
                }
                continue;
            }
            //resolve the access using the found element
            resolved &= hidAccess.resolve(config, visitedHids, nameScope, element, path,
                    hidAccessIterator.hasNext() ? RfTypesResolver.copyOf(resolver) : resolver, previousHid, depth,
                    noUndef, autoDefine, true, hierarchical);
            // Argument accesses check the with clause and $fatal's first argument. Functions are
            // also checked for unused return value and arguments, and properties/sequences for
            // their arguments.
            if (autoDefine && hidAccess instanceof RfHidAccessArgs) {
                HidOccurrence occurrence = hidAccess.getOccurrence();
                checkWithClause((RfHidAccessArgs) hidAccess, element, nameScope, occurrence, path, project,
                        hidAccessIterator.hasNext() ? RfTypesResolver.copyOf(resolver) : resolver, config);
                checkFatal((RfHidAccessArgs) hidAccess, nameScope, occurrence, path, project);
                if (element instanceof RfFunction) {
                    checkUnusedReturnValue(element, nameScope, occurrence, path, project, config);
                    checkFunctionArgumentValues(config, nameScope, (RfFunction) element, occurrence, path,
                            ((RfHidAccessArgs) hidAccess).getArgumentValues());
                    checkFunctionArguments = false; //no need for any checks from this branch
                }
                if (element instanceof RfPropertySequence) {
                    List<? extends IHidObject> value = ((RfHidAccessArgs) hidAccess).getArgumentValues();
                    checkPropertySequenceArguments(config, nameScope, (RfPropertySequence) element, getOccurrence(),
                            path, value);
                }
            }
        }
        // Functions reached without an argument access are checked here. Missing arguments are
        // checked only when the Hid is written as a call.
        if (autoDefine && checkFunctionArguments) {
            HidOccurrence occurrence = getOccurrence();
            checkUnusedReturnValue(element, nameScope, occurrence, path, project, config);
            checkWithClause(null, element, nameScope, occurrence, path, project, resolver, config);
            if (methodCall) {
                checkFunctionArgumentValues(config, nameScope, (RfFunction) element, occurrence, path, null);
            }
        }
        // True if every access resolved, or if any error was reported.
        return resolved | failure;
    }

    /**
     * Binds the actual values of a property/sequence instance to its formals: ordered values by
     * position, named values by name. Excess ordered values produce one error and return. Unknown
     * and duplicated names are reported one by one. Formals left unbound, or bound empty without a
     * default, are listed as missing.
     */
    private void checkPropertySequenceArguments(ConfigInfo config, IRfNamedElement nameScope, RfPropertySequence sequence,
            HidOccurrence occurrence, ParserPath path, List<? extends IHidObject> dataValues) {
        if (occurrence == null || dataValues == null) {
            return;
        }
        int index = -1; //index of the current value
        int errorCount = 0; //number of reported missing arguments
        boolean excessiveValues = false;
        StringJoiner missingValues = new StringJoiner(", ");
        String hidName = sequence.getName();
        int hidNameLength = hidName.length();
        RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");

        List<? extends IRfFieldElement> arguments = sequence.getArguments();

        Map<String, IRfFieldElement> mappedActuals = new HashMap<>();
        Set<IRfFieldElement> formalsWithoutValues = new HashSet<>();

        // Each formal starts unbound and is counted as a referenced identifier.
        for (IRfFieldElement field : arguments) {
            mappedActuals.put(field.getName(), field); //formal arguments that have not been bound yet
            config.addIdentifierReference(field.getName()); //all formal arguments are used
        }

        for (IHidObject value: dataValues) {
            ++index;
            // An ordered empty value binds the formal at its position, which still needs a default
            // value or else it is missing.
            if (MethodCallUtils.isOrderedUnconnected(value)) {
                if (index >= arguments.size()) {
                    excessiveValues = true;
                    continue;
                }
                IRfFieldElement formal = arguments.get(index);
                mappedActuals.remove(formal.getName());
                if (formal.getInitialValue(false) == null) {
                    formalsWithoutValues.add(formal);
                }
            } else if (MethodCallUtils.isOrderedConnected(value)) {
                if (index >= arguments.size()) {
                    excessiveValues = true;
                    continue;
                }
                IRfFieldElement formal = arguments.get(index);
                mappedActuals.remove(formal.getName());
            } else if (MethodCallUtils.isNamed(value)) {
                // Named values with an empty name are skipped.
                String argName = MethodCallUtils.getMethodArgumentName(value);
                if (argName.isEmpty()) {
                    continue;
                }
                IRfFieldElement formal = sequence.getArgument(argName);
                if (formal == null || !formal.isArgument()) {
                    //non existing formal argument
                    config.addIdentifierReference(argName);
                    int line = MethodCallUtils.getLine(value);
                    int startoffset = MethodCallUtils.getOffset(value);
                    int endoffset = startoffset + argName.length();
                    String message = sequence.isProperty()
                            ? "NON_EXISTING_PROPERTY_ARGUMENT: Non existing formal argument ''{0}'' of property ''{1}''"
                            : "NON_EXISTING_SEQUENCE_ARGUMENT: Non existing formal argument ''{0}'' of sequence ''{1}''";
                    project.addSemanticError(1, message,
                            nameScope.getLibPkgScope(), startoffset, endoffset, null, line, path, argName, hidName);
                } else {
                    // Removing from mappedActuals detects duplicates: a second named value for the
                    // same formal finds it already removed.
                    formal = mappedActuals.remove(argName);
                    if (formal == null) {
                        //argument value specified more than once
                        int line = occurrence.getLine();
                        int startOffset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
                        project.addSemanticError(1, "MULTIPLE_ARGUMENT_VALUES: Multiple values for argument ''{0}''",
                                nameScope.getLibPkgScope(), startOffset, startOffset + hidNameLength, null, line, path, argName);
                    } else if (MethodCallUtils.isNamedUnconnected(value)) {
                        if (formal.getInitialValue(false) == null) {
                            formalsWithoutValues.add(formal);
                        }
                    }
                }
            }
        }
        // Message arguments are the found count, maximum count and name; for example, 3 values for
        // 2 formals give found 3 and maximum 2.
        if (excessiveValues) {
            int line = occurrence.getLine();
            int startOffset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
            String message = sequence.isProperty()
                    ? "PROPERTY_INSTANTIATION_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when instantiating ''{2}'', found ''{0}''"
                    : "SEQUENCE_INSTANTIATION_ARGUMENTS: Expecting maximum ''{1}'' argument{1,choice,0#s|1#|1<s} when instantiating ''{2}'', found ''{0}''";
            project.addSemanticError(1, message, nameScope.getLibPkgScope(),
                    startOffset, startOffset + hidNameLength, null, line, path, dataValues.size(), arguments.size(), hidName);
            return;
        }
        //missing formal arguments
        //list at most four names, then "..."
        int maxItems = 4;
        for (IRfFieldElement field: formalsWithoutValues) {
            if (errorCount > maxItems) {
                break;
            }
            missingValues.add(errorCount++ == maxItems ? "..." : field.getName());
        }
        for (IRfFieldElement field: mappedActuals.values()) {
            if (errorCount > maxItems) {
                break;
            }
            if (field.getInitialValue(false) == null) {
                missingValues.add(errorCount++ == maxItems ? "..." : field.getName());
            }
        }
        if (errorCount == 0) {
            return;
        }
        int line = occurrence.getLine();
        int startOffset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        addPropertySequenceMissingArgumentValueError(1, missingValues, sequence,
                startOffset, startOffset + hidNameLength, line, project, path, nameScope, config);
    }

    /**
     * For $fatal with arguments, the first value's first right-hand operand must be a HidImplicit
     * named 0, 1 or 2. Anything else gets a non-standard warning of severity 2. A first value that
     * is not an operator is not checked.
     */
    public void checkFatal(RfHidAccessArgs args, IRfNamedElement nameScope, HidOccurrence occurrence, ParserPath path,
            RfProject project) {
        Map<String, Object> errorMap = null;
        if (("$fatal".equals(name)) && !args.getArgumentValues().isEmpty()) {
            IHidObject firstArgumentValue = args.getArgumentValues().get(0);
            if (!(firstArgumentValue instanceof RfHidOperator)) {
                return;
            }
            IHidObject hid = ((RfHidOperator) firstArgumentValue).getRHValues().get(0);
            int line = occurrence.getLine();
            int offset = occurrence.getOffsetOutsideMacro();
            int eOffset = offset + name.length();
            if (hid instanceof HidImplicit) {
                //the first argument must be 0, 1 or 2
                String value = ((HidImplicit) hid).getName();
                if (!"0".equals(value) && !"1".equals(value) && !"2".equals(value)) {
                    String message = RfSemanticError.NON_STANDARD_FATAL_SYSTEM_TASK_FIRST_ARGUMENT;
                    project.addSemanticError(2, message, nameScope.getLibPkgScope(), offset, eOffset,
                            errorMap, line, path);
                }
            } else {
                String message = RfSemanticError.NON_STANDARD_FATAL_SYSTEM_TASK_FIRST_ARGUMENT;
                project.addSemanticError(2, message, nameScope.getLibPkgScope(), offset, eOffset, errorMap,
                        line, path);
            }
        }
    }

    /**
     * Reports missing values only for calls passing no values. Required arguments have no default,
     * are not optional and have a data type. They are grouped by direction: 1 input, 3 output, 2
     * inout, 4 ref. Outputs are reported with severity 2, the rest with 1. Each group lists four
     * names, then '...'.
     */
    private void checkFunctionArgumentValues(ConfigInfo config, IRfNamedElement nameScope, RfFunction function,
            HidOccurrence occurrence, ParserPath path, List<? extends IHidObject> dataValues) {
        if (occurrence == null) {
            return;
        }
        if (occurrence.hasQualifier(HidQualifierCache.NATURE_ATTR_QUALIFIER)) {
            return;
        }
        int dataValuesCount = dataValues == null ? 0 : dataValues.size();
        if (dataValuesCount > 0) {
            //check only when zero values were passed
            return;
        }
        String functionName = function.getName();
        if (ignoreArgumentValues(function, isEscaped(), occurrence, dataValuesCount)) {
            return;
        }
        //list at most four names in each item, then "..."
        int maxItems = 4;
        int inputCount = 0;
        int outputCount = 0;
        int inoutCount = 0;
        int refCount = 0;
        StringJoiner inputArgs = new StringJoiner(", ");
        StringJoiner outputArgs = new StringJoiner(", ");
        StringJoiner inoutArgs = new StringJoiner(", ");
        StringJoiner refArgs = new StringJoiner(", ");
        for (RfField field: computeValidArgumentsForValues(function)) {
            if (field.getInitialValue(false) != null || field.isOptionalArgument()) {
                continue;
            }
            DataType dtype = field.getDataType();
            if (dtype == null) {
                continue;
            }
            byte direction = dtype.getDirection();
            if (direction == 1) {
                if (inputCount <= maxItems) {
                    inputArgs.add(inputCount++ == maxItems ? "..." : field.getName());
                }
                continue;
            }
            if (direction == 3) {
                if (outputCount <= maxItems) {
                    outputArgs.add(outputCount++ == maxItems ? "..." : field.getName());
                }
                continue;
            }
            if (direction == 2) {
                if (inoutCount <= maxItems) {
                    inoutArgs.add(inoutCount++ == maxItems ? "..." : field.getName());
                }
                continue;
            }
            if (direction == 4) {
                if (refCount <= maxItems) {
                    refArgs.add(refCount++ == maxItems ? "..." : field.getName());
                }
                continue;
            }
            inputArgs.add(inoutCount++ == maxItems ? "..." : field.getName());
        }
        if (inputCount == 0 && outputCount == 0 && inoutCount == 0 &&  refCount == 0) {
            return;
        }
        RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");
        int line = occurrence.getLine();
        int startOffset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        int endOffset = startOffset + functionName.length();
        addMissingArgumentValueError(1, inputArgs, "input",
                functionName, startOffset, endOffset, line, project, path, nameScope, config);
        addMissingArgumentValueError(2, outputArgs, "output",
                functionName, startOffset, endOffset, line, project, path, nameScope, config);
        addMissingArgumentValueError(1, inoutArgs, "inout",
                functionName, startOffset, endOffset, line, project, path, nameScope, config);
        addMissingArgumentValueError(1, refArgs, "ref",
                functionName, startOffset, endOffset, line, project, path, nameScope, config);
    }

    /**
     * Collects the function's argument fields from its local members. For a duplicated name, the
     * first duplicate accepted by addArgumentIfValid is taken. When a non-export-DPI declaration
     * exists, only arguments belonging to it are kept.
     */
    @NotNull
    static List<RfField> computeValidArgumentsForValues(RfFunction function) {
        DVTLinkedHashMap members = function.getLocalMembers(false);
        if (members == null || members.isEmpty()) {
            return Collections.emptyList();
        }
        RfDefElement parentDef = getValidDefElement(function);
        List<RfField> validArguments = new ArrayList<>(4);
        for (RfNamedElement member: (Collection<RfNamedElement>) members.values()) {
            if (member instanceof RfDuplicate) {
                Collection duplicatedMembers = ((RfDuplicate) member).getMembers(true, false);
                int memberCount = validArguments.size();
                for (RfNamedElement dupMember: (Collection<RfNamedElement>) duplicatedMembers) {
                    if (dupMember instanceof RfField && ((RfField) dupMember).isArgument()) {
                        RfField rArg = (RfField) dupMember;
                        addArgumentIfValid(validArguments, parentDef, rArg);
                        if (validArguments.size() > memberCount) {
                            //one argument found
                            break;
                        }
                    }
                }
            } else if (member instanceof RfField && ((RfField) member).isArgument()) {
                RfField rArg = (RfField) member;
                addArgumentIfValid(validArguments, parentDef, rArg);
            }

        }
        return validArguments;
    }

    /**
     * Calls skipping the missing-argument check: disables, non-standard and user-defined $
     * functions with names longer than two characters, unescaped format functions, and
     * rand_mode/constraint_mode with at most one value. Also skipped are randomize, cover-item
     * coverage getters with zero or two values, and visit on the named UVM visitor class with no
     * values.
     */
    static boolean ignoreArgumentValues(RfFunction function, boolean isEscaped, HidOccurrence occurrence, int argCount) {
        if (occurrence.hasQualifier(HidQualifier.HID_IS_DISABLE)) {
            return true;
        }
        String fname = function.getName();
        IRfScopeElement fscope = function.getEnclosingScope();
        // non standard and user defined system functions
        if (fname.length() > 2 && fname.charAt(0) == '$'
                && (function instanceof RfNonStandardFunction || function instanceof RfUserDefinedSystemFunction)) {
            return true;
        }
        if (!isEscaped && FormatSpecifiersUtils.FORMAT_FUNCTIONS.contains(fname)) {
            return true;
        }
        // rand_mode and constraint_mode with at most one argument
        if (argCount <= 1 && ("rand_mode".equals(fname) || "constraint_mode".equals(fname))) {
            return true;
        }
        if ("randomize".equals(fname)) {
            return true;
        }
        // coverage functions with no arguments or with two arguments
        if (argCount == 0 || argCount == 2) {
            if ((fscope instanceof RfCovergroup || fscope instanceof RfCoverpoint || fscope instanceof RfCovercross) 
                    && ("get_inst_coverage".equals(fname) || "get_coverage".equals(fname))) {
                return true;
            }
        }
        // visit() of the UVM uvm_component_name_check_visitor class without arguments
        if (argCount == 0 && fscope instanceof RfClass) {
            if ("uvm_component_name_check_visitor".equals(fscope.getName()) && "visit".equals(fname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emits nothing when the joiner is empty; a StringJoiner without prefix or suffix has length 0
     * until its first add. Message arguments are the function name, the joined names and the
     * direction, e.g. ''f'' missing a value to input ''a, b''.
     */
    static void addMissingArgumentValueError(int severity, StringJoiner missingArgs, String argKind,
            String functionName, int startOffset, int endOffset, int line, RfProject project, ParserPath path,
            IRfNamedElement nameScope, ConfigInfo config) {
        if (missingArgs.length() == 0) {
            //no missing argument data values
            return;
        }
        String message = "METHOD_CALL_ARGUMENTS: Method call ''{0}'' is missing argument value to {2} ''{1}''";
        Map<String, Object> errorMap = null;
        errorMap = addElementPathAttribute(errorMap, config);
        project.addSemanticError(severity, message,
                nameScope.getLibPkgScope(), startOffset, endOffset, errorMap, line, path, functionName, missingArgs.toString(),
                argKind);
    }

    /**
     * Same emptiness rule as for functions. The message differs between property and sequence
     * instantiations.
     */
    static void addPropertySequenceMissingArgumentValueError(int severity, StringJoiner missingArgs,
            RfPropertySequence sequence, int startOffset, int endOffset, int line, RfProject project, ParserPath path,
            IRfNamedElement nameScope, ConfigInfo config) {
        if (missingArgs.length() == 0) {
            //no missing argument data values
            return;
        }
        String message;
        Map<String, Object> errorMap = null;
        errorMap = addElementPathAttribute(errorMap, config);
        if (sequence.isProperty()) {
            message = "PROPERTY_INSTANTIATION_ARGUMENTS: Property instantiation ''{0}'' is missing argument value to ''{1}''";
        } else {
            message = "SEQUENCE_INSTANTIATION_ARGUMENTS: Sequence instantiation ''{0}'' is missing argument value to ''{1}''";
        }
        project.addSemanticError(severity, message, nameScope.getLibPkgScope(),
                startOffset, endOffset, errorMap, line, path, sequence.getName(), missingArgs.toString());
    }

    /**
     * Warns when a non-void function, not a task or constructor, is called as a statement.
     * Predefined routines that are both task and function are exempt.
     */
    private void checkUnusedReturnValue(IRfNamedElement element, IRfNamedElement nameScope, HidOccurrence occurrence,
            ParserPath path, RfProject project, ConfigInfo config) {
        if (!(element instanceof RfFunction)) {
            return;
        }
        if (element instanceof RfPredefinedFunction
                && RfPredefinedFunction.PREDEFINED_BOTH_TASK_AND_FUNCTION.contains(element.getName())) {
            return;
        }
        //skip non-statement hids, like conditionals, arguments, etc
        if (!occurrence.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER)) {
            return;
        }
        RfFunction function = (RfFunction) element;
        if (function.isTask() || function.isConstructor()) {
            return;
        }
        DataType dtype = function.getDataType();
        if (dtype == null || "void".equals(dtype.getType())) {
            return;
        }
        addMethodCallWarning(nameScope, occurrence, path, project, function.getName(),
                "UNUSED_RETURN_VALUE: The return value of function ''{0}'' is not used", config);
    }

    /**
     * Validates the with clause of a call. randomize accepts only a constraint block, and cover
     * items are ignored. Predefined list methods check associative-array support, mandatory with
     * clauses, numeric element types for reduction methods used without with, and methods allowing
     * no with clause or no constraint block. Any other callee with a with clause is reported.
     */
    private void checkWithClause(RfHidAccessArgs rfHidWithAccess, IRfNamedElement element, IRfNamedElement nameScope,
            HidOccurrence occurrence, ParserPath path, RfProject project, RfTypesResolver resolver, ConfigInfo config) {
        IHidOperator withClause = (rfHidWithAccess != null && rfHidWithAccess.hasWithClause()) ? rfHidWithAccess.getWithClause()
                : null;
        if (element instanceof RfPredefinedFunction && "randomize".equals(name)) {
            if (withClause != null) {
                if (!(withClause.isWithClauseConstraint())) {
                    //randomize expects a constraint block after with
                    String message = "SYSTEM_VERILOG_2012: Expecting ''with'' constraint block after ''randomize'' method call";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                }
                return;
            }
            return;
        }
        if (element instanceof RfCovercross || element instanceof RfCoverpoint) {
            return;
        }
        if (element instanceof RfPredefinedFunction && element.getEnclosingScope() instanceof RfListType) {
            HidAccess parentAccess = getParentAccess();
            if (parentAccess == null) {
                return;
            }
            IRfNamedElement associatedType = parentAccess.getAssociatedType();
            if (RfListType.isAssociativeArray(associatedType)) {
                if (RfListType.ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.contains(name)) {
                    //always unsupported methods
                    String message = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for associative arrays";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                    return;
                }
                if (RfListType.WILDCARD_ASSOCIATIVE_ARRAYS_UNSUPPORTED_METHODS.contains(name)
                        && ((RfListType) associatedType).isAssociativeWildcardArray()) {
                    //unsupported for wildcard index type
                    String message = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for associative arrays with wildcard index type";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                    return;
                }
            }
            if (withClause == null) {
                boolean mandatory = RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(element
                        .getName());
                if (mandatory) {
                    //with clause is missing
                    String message = "MISSING_WITH_CLAUSE: Expecting ''with'' clause after ''{0}'' method call";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                }
                // Reduction methods without with are accepted for unknown element types, scalars
                // other than chandle and string, packed arrays, packed structs, enums and type
                // parameters. Other element types are reported by name.
                if (RfListType.ARRAY_REDUCTION_METHODS.contains(name)) {
                    IRfNamedElement dtype = associatedType instanceof RfListType ?
                            ((RfListType) associatedType).getAssociatedType(resolver) : null;
                    if (dtype instanceof RfTypeAlias) {
                        dtype = ((RfTypeAlias) dtype).getTranslatedType(resolver);
                    }
                    if (dtype == null ||
                        (dtype instanceof RfPredefinedScalarType
                                && !"chandle".equals(dtype.getName()) && !"string".equals(dtype.getName()))
                        || (dtype instanceof RfListType && ((RfListType) dtype).isPacked())
                        || (dtype instanceof RfStruct && (((RfStruct) dtype).isPacked()
                                || ((RfStruct) dtype).isEnum()))
                        || (dtype instanceof RfField && ((RfField) dtype).isTypeParameter())) {
                        return;
                    }
                    //array of non-numeric type
                    String message = "UNSUPPORTED_METHOD: Method ''{0}'' is undefined for arrays of non-numeric type ''{1}'' (use ''with'' clause)";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config, dtype.getName());
                }
            } else {
                boolean optional = RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(name);
                boolean mandatory = RfListType.MANDATORY_WITH_CLAUSE_METHODS.contains(name);
                if (!(optional || mandatory)) {
                    //array method does not support with clause
                    String message = "ILLEGAL_WITH_CLAUSE: Array method ''{0}'' does not support a ''with'' clause";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                } else if (withClause != null && withClause.isWithClauseConstraint()) {
                    //constraint in with clause not permitted
                    String message = "ILLEGAL_WITH_CLAUSE: Expecting ''with'' clause expression after ''{0}'' method call, found constraint block";
                    addWithClauseError(nameScope, occurrence, path, project, name, message, config);
                }
            }
            return;
        }
        if (withClause != null) {
            //with is not allowed in this position
            String message = "ILLEGAL_WITH_CLAUSE: ''{0}'' does not support a ''with'' clause";
            addWithClauseError(nameScope, occurrence, path, project, name, message, config);
        }
    }

    /**
     * Emits a severity-2 warning at the occurrence. A positive virtual offset sets the start to
     * -1.
     */
    private static void addMethodCallWarning(IRfNamedElement nameScope, HidOccurrence occurrence, ParserPath path,
            RfProject project, String functionName, String message, ConfigInfo config) {
        Map<String, Object> errorMap = null;
        errorMap = addElementPathAttribute(errorMap, config);
        int line = occurrence.getLine();
        int offset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        int eOffset = offset + functionName.length();
        project.addSemanticError(2, message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line,
                path, functionName);
    }

    /**
     * Emits a severity-1 error; extra arguments follow the name. For example, name sum with extra
     * my_t fills {0} with sum and {1} with my_t.
     */
    public static void addWithClauseError(IRfNamedElement nameScope, HidOccurrence occurrence, ParserPath path,
            RfProject project, String name, String message, ConfigInfo config, Object... errorArgs) {
        Map<String, Object> errorMap = null;
        errorMap = addElementPathAttribute(errorMap, config);
        int line = occurrence.getLine();
        int offset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
        int eOffset = offset + name.length();
        if (errorArgs.length != 0) {
            project.addSemanticError(1, message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line,
                                     path, ArrayUtils.addAll(new Object[] {name}, errorArgs));
        } else {
            project.addSemanticError(1, message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line,
                    path, name);
        }
    }

    /**
     * Returns the first declaration of a function that is not an exported DPI definition.
     * Non-functions, and functions without such a declaration, give null.
     */
    public static RfDefElement getValidDefElement(IRfNamedElement element) {
        if (!(element instanceof RfFunction)) {
            return null;
        }
        RfDefElement parentDef = null;
        Collection decls = ((RfFunction) element).getDeclarations();
        if (decls != null && !decls.isEmpty()) {
            for (Object decl: decls) {
                RfDefElement dl = (RfDefElement) decl;
                if (dl instanceof RfFunctionDef && ((RfFunctionDef) dl).isExportDPI()) {
                    //ignore exported DPI definitions
                    continue;
                }
                parentDef = dl;
                break;
            }
        }
        return parentDef;
    }

    /**
     * Keeps an argument when no reference declaration is given, when the argument has no
     * declaration, or when its declaration's parent is that reference declaration.
     */
    private static void addArgumentIfValid(List<RfField> validArguments, RfDefElement parentDef, RfField rArg) {
        if (parentDef != null) {
            RfDefElement decl = rArg.getDeclaration();
            if (decl != null && ((RfFieldDef) decl).getParentDef() != parentDef) {
                return;
            }
        }
        validArguments.add(rArg);
    }


    /**
     * Returns the access of kind 3 used by a randomize call, adding it to the parent Hid if it does not exist yet.
     */
    public HidAccess getRandomizeWithParentAccess() {
        // Returns an access of kind 3 for randomize. That is the parent access itself when it has
        // kind 3, an existing kind-3 access of the parent Hid, or a new one copying the parent
        // access's selects and data type.
        if (!"randomize".equals(getName())) {
            //this function is meant only for randomize
            return null;
        }
        if (!(parentAccess instanceof RfHidAccess)) {
            return null;
        }
        if (parentAccess.getAccessKind() == 3) {
            //reuse the access if already in place
            return parentAccess;
        }
        Hid pHid = getParentHid();
        if (pHid == null) {
            return null;
        }
        for (HidAccess access: pHid.getAccesses()) {
            if (access.getAccessKind() == 3) {
                return access;
            }
        }
        return pHid.addAccess(new RfHidAccess(3,
                parentAccess.getSelectsContainer(), ((RfHidAccess) parentAccess).getDataType()));
    }

    /**
     * Shared reporter for Hid errors; noUndef or a missing occurrence suppress it. The marker
     * starts outside any macro and spans errorName2 when given, else errorName. For example, names
     * my_class and data give a 4-character marker.
     */
    private final void addErrorForElement(RfProject project, int faultStatus, String message, Map<String, Object> errorMap,
            String errorName, String errorName2, IRfNamedElement nameScope, ParserPath path, boolean noUndef,
            ConfigInfo config) {
        if (noUndef) {
            return;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return;
        }
        int line = occurrence.getLine();
        int offset = occurrence.getOffsetOutsideMacro();
        int eOffset = offset + (errorName2 == null ? errorName.length() : errorName2.length());

        errorMap = addElementPathAttribute(errorMap, config);
        project.addSemanticError(faultStatus, message,
                nameScope.getLibPkgScope(), offset, eOffset, errorMap, line, path, errorName, errorName2);
    }

    /**
     * Like addErrorForElement, with a third message argument. The marker spans errorName.
     */
    private final void addErrorWithTwoDetails(RfProject project, int faultStatus, String message, Map<String, Object> errorMap,
            String errorName, String errorName2, String errorName3, IRfNamedElement nameScope, ParserPath path,
            boolean noUndef, ConfigInfo config) {
        if (noUndef) {
            return;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return;
        }
        int line = occurrence.getLine();
        int offset = occurrence.getOffsetOutsideMacro();
        int eOffset = offset + errorName.length();

        errorMap = addElementPathAttribute(errorMap, config);
        project.addSemanticError(faultStatus, message, nameScope.getLibPkgScope(),
                offset, eOffset, errorMap, line, path, errorName, errorName2, errorName3);
    }

    /**
     * Report undeclared errors.
     */
    public final void reportErrors(RfProject project, ParserPath path, IRfNamedElement nameScope, boolean noUndef,
            IRfNamedElement declarationScope, UndeclaredKind qtf, EncryptedCodeAutoFilter cautorep,
            ConfigInfo config, RfTypesResolver resolver , boolean hierarchical) {
        // noUndef or a missing occurrence suppress all output. A resolved element is reported here
        // only as a non-callable in call syntax or as an undeclared type.
        if (noUndef) {
            return;
        }
        HidOccurrence occurrence = getOccurrence();
        if (occurrence == null) {
            return;
        }
        int line = occurrence.getLine();
        int offset = occurrence.getOffsetOutsideMacro();
        int eOffset = (offset + name.length());
        boolean potentialMethodCall = isPotentialMethodCall();
        boolean isEventTrigger = hasOccurrence(HidQualifier.HID_IS_EVENT_TRIGGER);
        if (element != null && qtf == UndeclaredKind.UNDECLARED_IDENTIFIER && !potentialMethodCall) {
            return;
        }

        String message;
        IRfNamedElement scopetype = null;
        Map<String, Object> errorMap = new HashMap<>(4);
        errorMap = addElementPathAttribute(errorMap, config);
        if (qtf != UndeclaredKind.UNDECLARED_TYPE_1) {
            errorMap.put("QUICKFIX_ELEMENT_NAME", name);
            errorMap.put("QUICKFIX_KIND", isEventTrigger ? 28 : (potentialMethodCall ? 14 : 1));
        } else {
            errorMap.put("QUICKFIX_ELEMENT_NAME", name);
            errorMap.put("QUICKFIX_KIND", 10);
        }
        // scopetype is the scope the name was expected in: the declaration scope after selects or
        // arguments, otherwise the parent Hid's element. A non-static function parent falls back
        // to the declaration scope. Auto-defined scopes suppress undeclared-identifier reports.
        if (parentAccess != null) {
            if (parentAccess.getSelectsContainer() != null || parentAccess instanceof RfHidAccessArgs) {
                scopetype = declarationScope;
            } else if (parentAccess.getParentHid() != null) {
                scopetype = parentAccess.getParentHid().getElement();
                if (scopetype instanceof RfFunction && !((RfFunction) scopetype).isObjectStatic()) {
                    scopetype = declarationScope;
                }
            }
        }
        if (element == null && qtf == UndeclaredKind.UNDECLARED_IDENTIFIER && scopetype != null && scopetype.isAutoDefined()) {
            //do nothing with auto-defined scopes
            return;
        }
        // With a scope, each case gets its own message. The cases are non-callables in call
        // syntax, undeclared types (naming the undeclared type when the declaration scope reveals
        // it), and generic interface ports (naming the actual interface or interface.modport).
        // Hierarchical names and plain missing members complete the list.
        if (scopetype != null) {
            //identifier is not a member of scopetype
            if (qtf == UndeclaredKind.UNDECLARED_TYPE_1) {
                errorMap.put("QUICKFIX_HIERARCHICAL_ID", true);
            } else {
                //specify scope path for quickfix
                errorMap.put("QUICKFIX_HIERARCHICAL_ID", true);
                errorMap.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(declarationScope).toString());
            }
            if (scopetype instanceof RfNamedElement && ((RfNamedElement) scopetype).isStaticLikeAccessible()
                    && parentAccess.getAccessKind() == 2) {
                errorMap.put("QUICKFIX_STATIC_ID", true);
            }
            if (qtf == UndeclaredKind.UNDECLARED_IDENTIFIER && potentialMethodCall && element != null) {
                message = "UNEXPECTED_IDENTIFIER: Expecting function ''{0}'' but actual target is not a function";
                project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap, line, path, name);
                return;
            } else if (qtf == UndeclaredKind.UNDECLARED_TYPE_1) {
                String type = null;
                if (declarationScope instanceof RfAssociatedType) {
                    type = ((RfAssociatedType) declarationScope).getDataType() == null
                            ? null : ((RfAssociatedType) declarationScope).getDataType().getTypeName(null, null, true);
                } else if (declarationScope instanceof IRfAssociatedTypeElement) {
                    type = ((IRfAssociatedTypeElement) declarationScope).getAssociatedTypeName();
                }
                if (type != null) {
                    message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}'' (type ''{2}'' is undeclared)";
                    project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap, line, path, name, scopetype, type);
                } else {
                    message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
                    project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap, line, path, name, scopetype);
                }
            } else if (scopetype instanceof RfPort && ((RfPort) scopetype).isGenericInterfacePort()) {
                message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of generic interface ''{1}'' (actual interface is ''{2}'')";
                String actualName;
                if (declarationScope instanceof RfModport) {
                    actualName = String.format("%s.%s",
                            ((RfModport) declarationScope).getParentInterface().getName(), declarationScope.getName());
                } else {
                    actualName = declarationScope.getName();
                }
                project.addSemanticError(1,
                    message, nameScope != null ? nameScope.getLibPkgScope() : null,
                    offset, eOffset, errorMap, line, path, name, scopetype, actualName);
            } else if (hierarchical) {
                message = "UNRESOLVED_HIERARCHICAL_NAME: Segment ''{0}'' of hierarchical name ''{1}'' is not resolved";
                HidAccess topaccess = getParentAccess();
                String ps = null;
                if (config.getWidthCheckContext() != null) {
                    ps = config.getWidthCheckContext().describePaths();
                }
                if (ps != null && !ps.isEmpty()) {
                    errorMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", ps);
                }
                // Without a hierarchy path in the resolver, the segment name alone is used as the
                // full hierarchical name.
                String path2 = resolver.getHierarchyPath() == null ? getName()
                        : HidUtils.getElementPathForHid(topaccess, resolver.getHierarchyPath()).toString() + "." + getName();
                project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap.isEmpty() ? null : errorMap, line, path, getName(), path2);
            } else {
                message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
                project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap, line, path, name, scopetype);
            }
        //scopetype is null
        } else {
            // Without a scope, non-callables in call syntax are reported first. Hidden names in
            // modports and clocking blocks are reported against the interface or design. A hidden
            // clocking-block name without a design scope is dropped silently.
            if (qtf == UndeclaredKind.UNDECLARED_IDENTIFIER) {
                if (potentialMethodCall && element != null) {
                    message = "UNEXPECTED_IDENTIFIER: Expecting function ''{0}'' but actual target is not a function";
                    project.addSemanticError(1,
                            message, nameScope != null ? nameScope.getLibPkgScope() : null,
                            offset, eOffset, errorMap, line, path, name);
                    return;
                }
                //report unresolved names inside modports and clocking blocks
                if (nameScope instanceof RfModport && element == null) {
                    if (hasQualifier(HidQualifierCache.HIDDEN)) {
                        message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
                        project.addSemanticError(1,
                                message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line, path, name,
                                ((RfModport) nameScope).getParentInterface());
                    } else {
                        message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
                        project.addSemanticError(1,
                                message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line, path, name);
                    }
                    return;
                } else if (nameScope instanceof RfClockingBlock && element == null) {
                    if (hasQualifier(HidQualifierCache.HIDDEN)) {
                        RfNamedElement designScope = ((RfClockingBlock) nameScope).getEnclosingScope(DEF_BEFORE_USE_CHECK_DESIGN_SCOPES);
                        if (designScope != null) {
                            message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
                            project.addSemanticError(1,
                                    message, nameScope.getLibPkgScope(), offset, eOffset, errorMap, line, path, name, designScope);
                        }
                        return;
                    }
                }
            }
            //super is not declared in non-extended classes
            RfClass cls = declarationScope == null ? null : declarationScope.getEnclosingScope(RfClass.class);
            if ("super".equals(name) && cls != null) {
                String errorName2 = cls.getName();
                project.addSemanticError(1,
                        "ILLEGAL_SUPER_USE: Class ''{0}'' does not have a ''super'' class",
                        nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, null, line, path, errorName2);
            } else {
                //no quickfix for this and super
                if ("this".equals(name) || "super".equals(name)) {
                    errorMap = null;
                }
                if (qtf == UndeclaredKind.UNDECLARED_TYPE_1) {
                    message = "NON_EXISTING_TYPE: Non existing type ''{0}''";
                } else {
                    message = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
                }
                //typedef prototype case
                if (hasQualifier(HidQualifier.HID_IS_TYPEDEF_PROTOTYPE.value())) {
                    if (cautorep == null || cautorep.hasEnabledEncryptedCodeAuto()) {
                        return;
                    }
                    message = "MISSING_TYPE_IMPLEMENTATION: ''{0}'' type is not implemented";
                }
                project.addSemanticError(1,
                        message, nameScope != null ? nameScope.getLibPkgScope() : null,
                        offset, eOffset, errorMap, line, path, name);
            }
        }
    }

    /**
     * Creates a predefined {@code int rand_mode(bit on_off)} function for rand_mode calls with a parent access.
     *
     * @param functionName
     *            Name of the function to resolve.
     * @param startElement
     *            Scope of the function to find.
     * @return The predefined rand_mode function, or null if the name or the context does not match.
     */
    public final RfFunction getPredefinedRandModeFunction(String functionName, IRfNamedElement startElement) {
        // Applies only under a parent access with a named start element. A new function object is
        // created on each call, so results of two calls are never identical.
        if (parentAccess != null && "rand_mode".equals(functionName)
                && startElement instanceof RfNamedElement) {
            return new RfPredefinedFunction(functionName,
                    RfProject.getSimpleDataType("int"),
                    Arrays.asList(
                        new ArgInfo("on_off", RfProject.getSimpleDataType("bit"), null)
                    ), 0, "The rand_mode() method can be used to control whether a random variable "
                            + "is active or inactive. When a random variable is inactive, it is treated the same as if it had "
                            + "not been declared rand or randc. Inactivevariables are not randomized by the randomize() method, "
                            + "and their values are treated as state variables bythe solver. All random variables are initially "
                            + "active.");
        }
        return null;
    }

    /**
     * A Hid counts as a call when it resolved to a method, property/sequence or nature attribute,
     * or is an analog built-in function.
     */
    @Override
    public boolean isMethodCall(boolean guessTask) {
        return (element instanceof IRfMethodElement)
                || (element instanceof RfPropertySequence)
                || (element instanceof RfNatureAttr)
                || hasQualifier(HidQualifierCache.ANALOG_BUILT_IN_FUNCTION);
    }

    /**
     * Rebuilds the Hid through the normalizing factory, so the variant matching the occurrence is
     * created, then copies qualifiers and dependency. Accesses and the parent access are not
     * copied, and the element only when asked.
     */
    @Override
    public RfHid shallowCopy(boolean copyElement) {
        RfHid rf = RfHid.create(name, secondaryScope, getOccurrence(), macroZone);
        rf.qualifierSet = qualifierSet;
        rf.parametricDependencyValue = parametricDependencyValue;
        if (copyElement) {
            rf.element = this.element;
        }
        return rf;
    }

    /**
     * Adds deep copies of each access. The element is not copied.
     */
    @Override
    public RfHid deepCopy() {
        RfHid rh = shallowCopy(false);
        if (hasAccesses()) {
            for (HidAccess acc: getAccesses()) {
                rh.addAccess(acc.deepCopy());
            }
        }
        return rh;
    }

    /**
     * Copies the chain upwards: the parent access is copied recursively and the copy is attached
     * to it as one of its Hids.
     */
    @Override
    public RfHid upwardsCopy(boolean copyElement) {
        RfHid rh = shallowCopy(copyElement);
        if (parentAccess != null) {
            rh.parentAccess = parentAccess.upwardsCopy(copyElement);
            rh.parentAccess.addHid(rh);
        }
        return rh;
    }

    /**
     * Same as upwardsCopy with the element kept, but using hidObjectCopy for the parent access.
     */
    @Override
    public IHidObject hidObjectCopy() {
        //copy also the element in this case
        RfHid rh = shallowCopy(true);
        if (parentAccess != null) {
            rh.parentAccess = (HidAccess) parentAccess.hidObjectCopy();
            rh.parentAccess.addHid(rh);
        }
        return rh;
    }

    @Override
    public IHidBuilders getHidBuilders() {
        return STransformer.BUILDERS;
    }

    /**
     * @return The function or property sequence associated to the current hid, mapped to its arguments, or null.
     */
    @Override
    public Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithArguments() {
        if (element instanceof RfFunction) {
            return Collections.singletonMap(element, ((RfFunction) element).getArguments());
        }
        if (element instanceof RfPropertySequence) {
            return Collections.singletonMap(element, ((RfPropertySequence) element).getArguments());
        }
        return null;
    }

    /**
     * Without a dot access, an unresolved name in a port map under an argument access of kind 4,
     * or used as a formal part, is matched by port name. Otherwise the element is returned if it
     * has an associated type. Through a generic interface or modport port, a copy resolved against
     * the actual port replaces this Hid before walking upwards.
     */
    @Override
    public final IRfNamedElement getDesignSignal(DesignUtils.DesignRequest designRequest, ELInstance elInstance, Map<IRfInstanceElement, Set<DummyPort>> portMap) {
        IRfNamedElement e = getElement();
        HidAccess dothid = getFirstDotHidAccess();

        if (dothid == null) {
            if (e == null && portMap != null && (parentAccess != null && parentAccess.getAccessKind() == 4
                    || hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER))) {
                return DesignUtils.getPortByName(name, designRequest, portMap);
            }
            return e instanceof IRfAssociatedTypeElement ? e : null;
        }
        RfHid subhid = this;
        // resolve dot hid access
        Hid pHid = dothid.getParentHid();
        if (pHid == null) {
            return null;
        }
        IRfNamedElement pe = HidUtils.getResolvedElement(pHid);
        boolean isGenericPort = pe instanceof RfPort && (((RfPort) pe).isGenericInterfacePort()
                || ((RfPort) pe).isGenericModportPort());
        if (isGenericPort) {
            RfHid tempSubhid = resolveGenericPortHid(this, (RfHidAccess) dothid, (RfPort) pe, elInstance);
            if (tempSubhid != null) {
                subhid = tempSubhid;
            }
        }
        return HierarchicalElement.upwardsOf(subhid, pHid, true, 1);
    }

    /**
     * Resolves a copy of the Hid against the actual port bound in the elaboration instance. The
     * copy's parent Hid is pointed at the original parent's resolved element. The dot access is
     * seeded in a fresh visited map with the actual port and resolved at depth 3. Returns the copy
     * only if it is a resolved Hid.
     */
    private static final RfHid resolveGenericPortHid(RfHid hid, RfHidAccess parentAccess, RfPort port,
                                                     ELInstance elabInstance) {
        if (parentAccess != null && parentAccess.getParentHid() != null  && elabInstance != null) {
            RfProject project = port.getRfProject();
            if (project == null) {
                return null;
            }
            ELManager elManager = project.getELManager();
            if (elManager == null) {
                return null;
            }
            ELInterfacePortInstance interfacePortInstance = elabInstance.getPortInstance(port.getName());
            if (interfacePortInstance == null) {
                return null;
            }
            IRfNamedElement ie = interfacePortInstance.getPort();
            if (!(ie instanceof RfNamedElement)) {
                return null;
            }
            RfHid hidClone = hid.upwardsCopy(false);
            RfHidAccess cloneDothid = (RfHidAccess) hidClone.getFirstDotHidAccess();
            Hid pHid = cloneDothid.getParentHid();
            if (pHid == null) {
                return null;
            }
            IRfNamedElement pe = HidUtils.getResolvedElement(parentAccess.getParentHid());
            pHid.setElement(pe);
            try {
                Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> map = new Object2ObjectOpenHashMap<>(4);
                map.put(cloneDothid, new RfHidHolder.HidContextInfo(ie));
                cloneDothid.resolve(new ConfigInfo(true, ((RfNamedElement) ie).getRfProject(), null, true, null), map, pe, pe,
                        null, RfTypesResolver.forPath(pe, elabInstance.getPath(), elManager, 6),
                        null, (byte) 3, false, false, true, pe instanceof IRfDesignElement);

            } catch (Exception exc) {
            } // a failed resolution leaves the copy unresolved

            return HidUtils.isHid(hidClone) && HidUtils.isResolved(hidClone) ? hidClone : null;
        }
        return null;
    }

    /**
     * True when any access carries arguments.
     */
    public boolean hasAccessArg() {
        if (!hasAccesses()) {
            return false;
        }
        for (HidAccess hidAccess : getAccesses()) {
            if (hidAccess instanceof IHidAccessArgs) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the macroZone
     */
    public VlogMacroZone getMacroZone() {
        return macroZone;
    }

    /**
     * Only persistence streams receive the fields. A cancelled save throws
     * PersistenceCancelException before anything is written.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        if (!(s instanceof PersistenceOutputStream)) {
            return;
        }
        PersistenceBase persistence = ((PersistenceOutputStream) s).getPersistence();
        if (persistence != null && persistence.isSaveCancelled()) {
            throw new PersistenceCancelException();
        }
        s.defaultWriteObject();
    }

    /**
     * Only persistence streams are read. When a persistence is attached, its benchmark times the
     * default read.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        if (!(s instanceof PersistenceInputStream)) {
            return;
        }
        PersistenceBase persistence = ((PersistenceInputStream) s).getPersistence();
        if (persistence != null) {
            persistence.getBenchmark(((PersistenceInputStream) s).getModeWrapper()).start(this);
        }
        s.defaultReadObject();
        if (persistence != null) {
            persistence.getBenchmark(((PersistenceInputStream) s).getModeWrapper()).stop(this);
        }
    }

    /**
     * Clears the cached dependency, so computeParametricDependency computes it again.
     */
    @Override
    public void deepClean() {
        parametricDependencyValue = 0;
        super.deepClean();
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    /**
     * Under the ancestor's lock, the inherited value is checked first. A type value of a Hid
     * without accesses, whose element is an incomplete class/covergroup or any interface, modport
     * or clocking block, is specialized in the context element. The parent access is resolved
     * first, and access kind 2 counts as static. All other cases return the inherited value.
     */
    @Override
    public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
        synchronized (getAncestorHid()) {
            ELParamValueScope vs = super.evaluate(hidEvaluator, ctx, guardian);
            if (hasAccesses()) {
                return vs;
            }
            if (!(XUtils.getScopeValue(vs) instanceof ELParamValues.ParamValueType)) {
                return vs;
            }

            // type values of incomplete types are specialized in the context element
            IRfNamedElement element = RfTypesResolver.getContextElement(ctx, guardian, hidEvaluator);
            if (!(element instanceof RfNamedElement)) {
                return vs;
            }
            boolean clazz = this.element instanceof RfClass;
            boolean covergroup = this.element instanceof RfCovergroup;
            boolean iface = this.element instanceof RfInterface;
            boolean modport = this.element instanceof RfModport;
            boolean clocking = this.element instanceof RfClockingBlock;

            if (clazz | covergroup ? ((IRfTypeElement) this.element).isComplete() : !(iface | modport | clocking)) {
                return vs;
            }
            RfTypesResolver resolver = RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 0, true);
            boolean staticAccess = false;
            if (parentAccess != null) {
                resolver.resolveAccess((RfHidAccess) parentAccess);
                staticAccess = parentAccess.getAccessKind() == 2;
            }
            ParametricDependency dependency = new ParametricDependency(1);
            IRfNamedElement resultElement = clazz ? resolver.specializeClass((RfClass) this.element, (RfNamedElement) element, null,
                    dependency, staticAccess, false,
                    isInClassParameterListDefinition(((RfNamedElement) element).getEnclosingScope()))
                    : covergroup ? resolver.resolveCovergroup((RfCovergroup) this.element, dependency)
                            : iface ? resolver.specializeVirtualInterface((RfInterface) this.element, (RfNamedElement) element, null, dependency)
                                    : modport ? resolver.virtualModportOf((RfModport) this.element, (RfNamedElement) element, null, dependency)
                                            : clocking ? resolver.virtualClockingBlockOf((RfClockingBlock) this.element, (RfNamedElement) element,
                                                    null, dependency) : null;
            return ELParamValueScope.of(ELParamValues.ParamValueType.of(resultElement, null));
        }
    }

    /**
     * Outside the interpreter, the Hid is re-resolved in the evaluator's context under the
     * ancestor lock. A non-method result gives EMPTY. Otherwise the resolver moves to the
     * function's scope and replaces the evaluator.
     */
    @Override
    protected ELParamValueScope evaluateFunctionCall(IRfMethodElement element, IHidEvaluator contextEvaluator,
                                               IHidEvaluator optEvaluator, IHidEvaluationGuardian lastGuardian) {
        if (!contextEvaluator.isInterpreter()) {
            // redo the resolution in the evaluation context
            RfTypesResolver resolver = RfTypesResolver.fromEvaluator(contextEvaluator, null, null, 0, true);
            synchronized (getAncestorHid()) {
                resolver.resolveHidInContext(this, lastGuardian, contextEvaluator.getNamedElement() != null
                        ? contextEvaluator.getNamedElement().getParserPath() : null, false);
                IRfNamedElement element2 = getElement();
                if (!(element2 instanceof IRfMethodElement)) {
                    return ELParamValueScope.EMPTY;
                }
                element = (IRfMethodElement) element2;
            }
            IRfNamedElement functionContext = (IRfNamedElement) element.getEnclosingScope();
            resolver.setCurrentElement(functionContext, null, false, true);
            contextEvaluator = resolver;
        }
        return super.evaluateFunctionCall(element, contextEvaluator, optEvaluator, lastGuardian);
    }

    @Override
    public ELParamValueScope evaluateForSize(IHidEvaluator contextEvaluator, IRfNamedElement context,
                                             IHidEvaluationGuardian lastGuardian) {
        if (contextEvaluator.isInterpreter()) {
            return super.evaluateForSize(contextEvaluator, context, lastGuardian);
        }
        // Outside the interpreter, the size is evaluated with port context forced on, then
        // restored. A field of kind 128 with no type name and no packed dimension is read directly
        // by name. Type values are turned into numbers.
        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(contextEvaluator, null, null, 0, false);
        // a size is the size of the element's type: evaluated as a port's type is
        boolean portContext = resolver.isPortContext();
        resolver.setPortContext(true);
        ELParamValueScope vs = resolver.getValue(this, BitVectorContext.forElement(context, true), lastGuardian);
        resolver.setPortContext(portContext);
        if (element instanceof RfField && ((RfField) element).getFieldKind() == 128) {
            DataType dataType = ((RfAssociatedType) element).getDataType();
            if (dataType != null && dataType.getType() == null && !dataType.hasPackedDimension()) {
                if (parentAccess != null) {
                    // When fromEvaluator returned the caller's own evaluator, it is copied first,
                    // so resolving the parent access does not change it.
                    resolver = resolver == contextEvaluator ? RfTypesResolver.copyOf(resolver) : resolver;
                    resolver.resolveAccess((RfHidAccess) parentAccess);
                }
                vs = ELParamValueScope.of(resolver.getValueDirectly(name));
            }
        }
        return XUtils.getScopeValue(vs) instanceof ELParamValues.ParamValueType
                ? ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(XUtils.getScopeValue(vs).getNumber()),
                        XUtils.getScopeEvaluator(vs))
                : vs;
    }

    /**
     * A type cached in the value holder is returned first. Complete classes/covergroups, and
     * elements that are not types needing specialization, are returned as is. Otherwise the type
     * is specialized in the evaluator's element or named element, and the result is cached in the
     * holder.
     */
    @Override
    public IRfNamedElement xRecomputeElementType(IHidEvaluator contextEvaluator) {
        // first try the value associated here, the simplest way to detect type
        if (contextEvaluator instanceof XValueHolder) {
            XValueHolder holder = (XValueHolder) contextEvaluator;
            BitVectorContext ctx = holder.getFactory().getCachedContext(holder.getXElement(), this);
            if (ctx != null && ctx.getContextType() != null) {
                return ctx.getContextType();
            }
        }

        boolean clazz = this.element instanceof RfClass;
        boolean covergroup = this.element instanceof RfCovergroup;
        boolean iface = this.element instanceof RfInterface;
        boolean modport = this.element instanceof RfModport;
        boolean clocking = this.element instanceof RfClockingBlock;
        boolean typeAlias = this.element instanceof RfTypeAlias || this.element instanceof RfField
                && ((RfField) this.element).isTypeParameter();

        if (this.element != null && (clazz | covergroup) ? ((IRfTypeElement) this.element).isComplete()
                : !(iface | modport | clocking | typeAlias)) {
            return this.element;
        }

        RfNamedElement nscope = (RfNamedElement) (contextEvaluator.getElement() instanceof RfNamedElement
                ? contextEvaluator.getElement() : contextEvaluator.getNamedElement());

        // search for the element type
        RfTypesResolver resolver = RfTypesResolver.fromEvaluator(contextEvaluator, null, null, 0, true);
        boolean emptyList = false;
        boolean staticAccess = false;
        if (this.parentAccess != null) {
            resolver.resolveAccess((RfHidAccess) this.parentAccess);
            staticAccess = this.parentAccess.getAccessKind() == 2;
        }
        ParametricDependency dependency = new ParametricDependency(1);
        IRfNamedElement resultElement = clazz
                ? resolver.specializeClass((RfClass) this.element, nscope, null, dependency, staticAccess, emptyList,
                        isInClassParameterListDefinition(nscope))
                : covergroup ? resolver.resolveCovergroup((RfCovergroup) this.element, dependency)
                        : iface ? resolver.specializeVirtualInterface((RfInterface) this.element, nscope, null, dependency)
                                : modport ? resolver.virtualModportOf((RfModport) this.element, nscope, null, dependency)
                                        : clocking ? resolver.virtualClockingBlockOf((RfClockingBlock) this.element, nscope, null, dependency)
                                                : typeAlias
                                                        ? resolver.resolveAssociatedType((RfAssociatedType) this.element, dependency, nscope, null,
                                                                null, false, true, true)
                                                        : this.element;

        if (resultElement != null && contextEvaluator instanceof XValueHolder) {
            // store value in the holder and return the result
            XValueHolder holder = (XValueHolder) contextEvaluator;
            holder.getFactory().cacheContext(holder.getXElement(), this,
                    BitVectorContext.forNumberWithType(null, resultElement, null));
        }
        return resultElement;
    }

    /**
     * Adds the name of this Hid and of its accesses to the referenced identifiers.
     */
    public void addReferenceToIdentifierName(ConfigInfo config) {
        config.addIdentifierReference(this.name);
        if (!hasAccesses()) {
            return;
        }
        // Each access adds its own names in turn.
        for (Iterator iterator = OptimizedUtils.listContainerToList(accessesContainer, true).iterator(); iterator.hasNext();) {
            RfHidAccess access = (RfHidAccess) iterator.next();
            access.addReferenceToIdentifierName(config);
        }
	}

}
