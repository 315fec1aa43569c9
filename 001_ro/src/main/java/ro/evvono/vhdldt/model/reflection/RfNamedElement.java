/*
 * Models a named VHDL element as a node in a scope tree. Each node keeps its declarations, its
 * members keyed by name without regard to case (members sharing a key are wrapped in an
 * RfDuplicate), its use and library clauses, and a link to its enclosing scope. Name lookups
 * search local members first, then the use clauses, then the enclosing scopes, and bit flags
 * select prefix, exact or first-match behaviour. Build passes such as resolveUses, resolveTypes
 * and resolveHids recurse through the members, and incremental rebuilds first mark dirty imports
 * and elements and then remove them. Several lists are derived lazily from the members and dropped
 * when a declaration is removed, and custom writeObject and readObject persist a chosen set of
 * fields in a fixed order.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.core.resources.IResource;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.utils.OptimizedUtils;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import java.util.IdentityHashMap;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import org.eclipse.core.runtime.Assert;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;

/**
 * A basic element which has a name (e.g. Package with its name, and Class with its
 * corresponding name)
 * Each element has its reference name and the range.
 * <p>
 * Base of the VHDL reflection model. A named element owns its members in a case-insensitive map,
 * records use and library clauses, and links to its enclosing scope. Fields marked transient are
 * either rebuilt after restore or recomputed on demand.
 */
public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
    /**
     * Fixed serial version. The custom writeObject never calls default serialization, so only the
     * fields it writes explicitly are saved.
     */
    private static final long serialVersionUID = 1L;
    public static final String ANONYMOUS_NAME = "[anonymous]";
    // the "others" member classes plus the function classes
    private static final Set<Class<? extends IRfNamedElement>> memberClasses;
    /**
     * The declared name as written, interned by the constructor. Extended identifiers keep their
     * backslashes, which isEscaped and getKey test for.
     */
    private String fName;
    /**
     * Lower-case copy of fName, used for comparisons that ignore case and as the member key of
     * ordinary identifiers. It is null when the name is null.
     */
    private String fLowerCaseName;
    /**
     * Declarations of this element; the first one is the primary declaration returned by
     * getDeclaration. Although marked transient, writeObject saves it explicitly and readObject
     * relinks each def. A null or empty list makes the element dirty.
     */
    private transient ListContainer<RfDefElement> defs;
    /**
     * Parent node in the scope tree. writeObject does not save it, so after a restore it must be
     * set again, for example through setEnclosingScopeOfChildrenForRestore.
     */
    private transient RfNamedElement enclosingScope;
    /**
     * Members keyed by getKey(). Members that share a key are held together in one RfDuplicate
     * entry. The map stays null until the first member is added.
     */
    protected InsensitiveLinkedMap<RfNamedElement> fMembers;
    /**
     * Cache filled by getResolvedGenericMap only when that method is asked to cache.
     * clearAssociatedTypes and deepClean clear it.
     */
    protected transient Map<String, IRfNamedElement> fTransientResolvedGenericMap;
    /**
     * Wildcard use clauses such as use ieee.std_logic_1164.all. resolveUses binds them and then
     * sorts them so that predefined targets come last.
     */
    protected List<ImportInfo> fWildcardUses;
    /**
     * Use clauses that name a single item, including references to contexts. They are bound by
     * resolveUses and searched before wildcard uses by getMemberInUseClauses.
     */
    protected List<ImportInfo> fExplicitUses;
    /**
     * Library clauses. resolveUses reports an error for an unknown library and a warning for an
     * explicit STD or WORK clause.
     */
    protected List<ImportInfo> fLibraryClauses;
    /**
     * Holder of this element's HIDs and HID operators. It is created on first need by the add
     * methods or getOrCreateHidHolder, and writeObject never saves it.
     */
    protected transient RfHidHolder fHidHolder;
    /**
     * Enum literals grouped by literal key and filled by addEnumElement; one key may list literals
     * of several enum types. writeObject saves it even though it is marked transient.
     */
    private transient Map<String, List<RfEnum>> enumsByName;
    /**
     * Record types registered through addUsedRecordType, keyed by type name and searched by
     * semanticGetUsedRecordElement. resolveTypes resets it on the pass that does not resolve
     * constraints.
     */
    protected transient Map<String, RfType> fTransientUsedRecordTypes;
    /**
     * Interned lower-case identifier names referenced from this element. Reads and writes of the
     * contents happen under this object's lock.
     */
    protected transient Set<String> fReferencedIdentifierNames;
    /**
     * Keys of the configuration members, kept in insertion order when internalAddMember creates
     * the set. It is persisted and consulted when dirty configurations are removed.
     */
    private Set<String> fConfigNames;

	/**
	 * Lazily-evaluated list of the local parameters, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedMembers;

	/**
	 * Lazily-evaluated list of the port list parameters, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedLocalMembers;

	/**
	 * Lazily-evaluated list of the local elaboration constants, filled by populateCachedLists().
	 */
	private transient List<RfNamedElement> cachedAllMembers;

	/**
	 * Argument variables, filled together with the other cached lists by populateCachedLists and
	 * reset by removeDef.
	 */
	private transient List<RfVariable> arguments;

	/**
	 * Record element variables returned by getRecordElements, filled by populateCachedLists.
	 */
	private transient List<RfVariable> cachedSignals;
    /**
     * Cached base type of the element.
     */
    private transient IRfNamedElement associatedType;
    /**
     * Compile information. Its compile index orders declarations in isDeclaredBefore, and
     * getDeclarationIndex reports -1 when it is absent.
     */
    private VhdlCompileInfo compileInfo;
    /**
     * Options that reduce each side of a generic-value operator to its plain HIDs, skipping
     * implicits, selects, objects inside selects, method calls, and concatenation and assign
     * patterns.
     */
    private static final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
            HidFlatteningOption.IGNORE_SELECTS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_METHOD_CALLS,
            HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);
    /**
     * Sort order for import lists: imports whose target is predefined move after the others, and
     * other pairs, including unresolved (null) targets, compare as 0. Example:
     * [ieee.std_logic_1164.all (predefined), work.pkg.all] sorts to [work.pkg.all,
     * ieee.std_logic_1164.all].
     */
    private static final Comparator<ImportInfo> importOrder = (a, b) -> {
        IRfNamedElement elementA = a.getElement();
        IRfNamedElement elementB = b.getElement();
        if (elementA == null || elementB == null) {
            return 0;
        }
        if (elementA.isPredefined()) {
            return elementB.isPredefined() ? 0 : 1;
        }
        if (elementB.isPredefined()) {
            return elementA.isPredefined() ? 0 : -1;
        }
        return 0;
    };
    /**
     * Project cached by getCachedRfProject from the first element that has one. writeObject does
     * not save it.
     */
    private RfProject fRfProject;

    static {
        // Registers the VHDL element classes in the shared DVTRfUtils kind sets when this class is
        // first loaded, so that any lookup filtering by those sets recognises VHDL classes from
        // then on.
        DVTRfUtils.MEMBERS_DESIGN.add(RfEntity.class);
        DVTRfUtils.MEMBERS_DESIGN.add(RfComponent.class);
        DVTRfUtils.MEMBERS_METHOD.add(RfFunction.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfRecordType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfListType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfAnyListType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfScalarType.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfEntity.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfComponent.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfConfiguration.class);
        DVTRfUtils.MEMBERS_TYPES.add(RfAlias.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPackage.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfType.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfRecordType.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfListType.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfAnyListType.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfScalarType.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfEntity.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfComponent.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfConfiguration.class);
        DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfAlias.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfVariable.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfAttribute.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfPort.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfLibrary.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfType.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfRecordType.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfScalarType.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfListType.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfAnyListType.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfEntity.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfComponent.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfConfiguration.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfArchitecture.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfAlias.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfProcess.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfInstance.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfBlock.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfEnum.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfPropertySequence.class);
        DVTRfUtils.MEMBERS_OTHERS.add(RfVUnit.class);
        DVTRfUtils.MEMBERS_CONFIG.add(RfConfiguration.class);
        // Copies MEMBERS_OTHERS as it stands at this moment and adds the function classes.
        // internalComputeAssociatedType uses the result when an attribute such as 'subtype or
        // 'element must also find objects and functions.
        memberClasses = new HashSet<>(DVTRfUtils.MEMBERS_OTHERS);
        memberClasses.add(RfFunction.class);
        memberClasses.add(RfFunctionsHolder.class);
        // Adds the closest-type-container classes, plus components, to the container classes used
        // for references.
        RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.addAll(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
        RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.add(RfComponent.class);
    }

	/**
	 * Interns both the name and its lower-case form so that equal names share one String instance.
	 * A null name leaves the lower-case name null.
	 */
	public RfNamedElement(String name) {
        super();
        fName = DVTStringUtil.intern(name);
        fLowerCaseName = name != null ? DVTStringUtil.intern(name.toLowerCase()) : null;
    }

    /**
     * Returns false here: a named element holds HIDs (see getHidKind) rather than being registered
     * as one.
     */
    @Override
    public boolean isRegisterHid(boolean showVerboseMessages, int level, IDVTFileInstance instance) {
        return false;
    }

    @Override
    public IHidObject.HidKind getHidKind() {
        return IHidObject.HidKind.HOLDER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Hid> getHids(HidQualifier[] qualifier, boolean findInHidHolder) {
        // Visits either the separate HID holder or this element, whose visitHidObject also
        // descends into all members, through a qualifier filter. It returns null when the holder
        // is requested but was never created.
        HidVisitor visitor = new HidVisitor(qualifier);
        IHidHolder visitable = findInHidHolder ? getHidHolder() : this;
        if (visitable == null) {
            return null;
        }
        visitable.visitHidObject(null, visitor);
        return visitor.getObjects();
    }

    /**
     * Default implementation for {@link IHidHolder#getHidOperators(HidOperatorQualifier[], boolean, boolean)}.
     */
    @Override
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifier, boolean findInDerivedTypes, boolean findInHidHolder) {
        // Forwards to the variant below with no paths to remove, keeping findInHidHolder.
        return getHidOperators(qualifier, null, findInHidHolder);
    }

    /**
     * Collects the hid operators of this element, or of its hid holder when <code>findInHidHolder</code> is set.
     */
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifier, Set<ParserPath> pathToRemove, boolean findInHidHolder) {
        // Chooses the target as getHids does. pathToRemove is handed to the visitor, and null is
        // returned when no holder exists.
        IHidHolder visitable = findInHidHolder ? getHidHolder() : this;
        if (visitable == null) {
            return null;
        }
        HidOperatorVisitor visitor = new HidOperatorVisitor(qualifier, pathToRemove, false);
        visitable.visitHidObject(null, visitor);
        return visitor.getObjects();
    }

    /**
     * Adds the provided operator to the hid holder of this class.
     */
    @Override
    public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
        // Creates the holder lazily, so elements without HIDs never carry one.
        if (fHidHolder == null) {
            fHidHolder = new RfHidHolder(this);
        }
        return fHidHolder.addOperator(operatorRequest);
    }

    /**
     * Adds the provided identifier to the hid holder of this class.
     */
    @Override
    public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess access) {
        if (fHidHolder == null) {
            fHidHolder = new RfHidHolder(this);
        }
        return fHidHolder.addIdentifier(hidRequest, access);
    }

    @Override
    public boolean removeIdentifier(String name) {
        // Without a holder there is nothing to remove, so the result is false.
        if (fHidHolder != null) {
            return fHidHolder.removeIdentifier(name);
        }
        return false;
    }

    public IRfLibraryElement getLibraryAndWork(String name) {
        // WORK, in any letter case, names the library enclosing this element. Any other name is
        // looked up with flags 9, meaning an exact match ignoring case (8) that stops at the first
        // hit (1); the lookup is delegated up the enclosing scopes.
        if ("work".equalsIgnoreCase(name)) {
            return getEnclosingLibrary();
        }
        return getLibraryWithPrefix(name, 9);
    }

    /**
     * Function used to resolve all HIDs from scope element and from all its children elements
     * @param incremental
     *            True if incremental parsing is performed.
     */
    @SuppressWarnings("unchecked")
    protected void resolveHids(ConfigInfo configInfo, boolean incremental, boolean isLocalBuild,
            Set<Class<? extends IRfScopeElement>> cl) throws BuildCancelException {
        RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");
        // Cancellation is checked before any work and again before each member, so a cancelled
        // build stops between elements.
        project.checkBuildCanceled();

        try {
            // A copy of the config is used so that setting closestTypeContainer does not change
            // the caller's value. Members receive this copy and copy it again.
            ConfigInfo evalConfig = new ConfigInfo(configInfo);
            evalConfig.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

            // This element's own HIDs are resolved first. Instances and configuration rules then
            // resolve their port and generic maps; other elements run the semantic evaluator, but
            // only outside local builds.
            if (hasHidObjects()) {
                getHidHolder().resolveHids(evalConfig, this, incremental);
            }

            if (this instanceof RfInstance || this instanceof RfConfigurationRule) {
                resolvePortAndGenericMaps(evalConfig, isLocalBuild, incremental);
            } else if (!(isLocalBuild)) {
                SEvaluator.INSTANCE.calculate(evalConfig, incremental, getHidHolder());
            }

            Collection members = getMembers();
            if (members == null) {
                return;
            }
            for (RfNamedElement member : (Collection<RfNamedElement>) members) {
                project.checkBuildCanceled();
                // Skips null members, members whose exact class is in cl, packages and package
                // bodies that sit directly in a library, and, in incremental mode, architectures.
                if (member == null || (cl != null && cl.contains(member.getClass()))) {
                    continue;
                }
                if (((member instanceof RfPackage) || (member instanceof RfPackageBody))
                        && (member.getEnclosingScope() instanceof RfLibrary)) {
                    continue;
                }
                if (evalConfig.incremental && member instanceof RfArchitecture) {
                    continue;
                }
                // Each member repeats this whole procedure, so the subtree is processed depth
                // first.
                member.resolveHids(evalConfig, incremental, isLocalBuild, cl);
            }
        } catch (BuildCancelException cme) {
            // Cancellation propagates and stops the build. Any other exception is logged, which
            // also ends the loop over this element's remaining members.
            throw cme;
        } catch (Exception e) {
            // any error inside resolveHids
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Called by subclasses in order to resolve HIDS from port and generic maps.
     *
     * @param configInfo
     * @param incremental
     * @param isLocalBuild
     */
    protected void resolvePortAndGenericMaps(ConfigInfo configInfo, boolean incremental, boolean isLocalBuild) {

    }

    protected void resolveLocalHids(ConfigInfo configInfo, boolean incremental, boolean isLocalBuild)
            throws BuildCancelException {
        // Same steps as resolveHids, but for this element alone: there is no port or generic map
        // step and no recursion into members.
        RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");
        project.checkBuildCanceled();

        try {
            ConfigInfo evalConfig = new ConfigInfo(configInfo);
            evalConfig.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

            if (hasHidObjects()) {
                getHidHolder().resolveHids(evalConfig, this, incremental);
            }

            if (!isLocalBuild) {
                SEvaluator.INSTANCE.calculate(evalConfig, incremental, getHidHolder());
            }
        } catch (BuildCancelException cme) {
            throw cme;
        } catch (Exception e) {
            // any error inside resolveHids
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public IHidBuilders getHidBuilders() {
        // HID builders come from STransformer's shared set of builders.
        return STransformer.BUILDERS;
    }

    /**
     * Checks for unused elements defined in current scope (but not in sub-scopes).
     *
     * @param isCheckingWarnings
     * @param isCheckingInfos
     * @param unusedFullUses
     */
    protected void checkUnused(RfProject project, boolean isCheckingWarnings, boolean isCheckingInfos, Set<ParserPath> unusedFullUses)
                                                                          throws BuildCancelException {
        // The base implementation only checks for cancellation, which lets a long unused-element
        // scan in a subclass be interrupted.
        project.checkBuildCanceled();
    }

	@SuppressWarnings("unchecked")
	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
        try {
            // The visitor learns the current scope before anything is visited. endScope in the
            // finally block always pairs with this call, even when visiting stops early or throws.
            visitor.setScope(this);
            if (hasHidObjects()) {
                // A false result from the holder stops this visit and is returned. The results of
                // member visits are ignored, so one member cannot stop its siblings.
                if (!getHidHolder().visitHidObject(project, visitor)) {
                    return false;
                }
            }
            Collection members = getMembers();
            if (members == null) {
                return true;
            }
            for (RfNamedElement member : (Collection<RfNamedElement>) members) {
                member.visitHidObject(project, visitor);
            }
        } catch (final OperationCanceledException operationCanceledException) {
            // Cancellation is rethrown. Other exceptions are logged, and the method still returns
            // true.
            throw operationCanceledException;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            visitor.endScope(this);
        }
        return true;
	}

	@Override
	public boolean isHidObjectsEmpty() {
		// Reports this object itself as empty. The HIDs live in fHidHolder, which hasHidObjects
		// checks instead.
		return true;
	}

	@Override
	public void updateHolder(IHidHolder updatingHolder) {
        // A null source returns before a holder is created, so no empty holder is allocated.
        if (updatingHolder == null) {
            return;
        }
        if (fHidHolder == null) {
            fHidHolder = new RfHidHolder(this);
        }
        fHidHolder.updateHolder(updatingHolder);
	}

	@Override
	public void addIdentifiers(IHidHolder holderSource) {
        // Same guard as updateHolder: a null source creates no holder.
        if (holderSource == null) {
            return;
        }
        if (fHidHolder == null) {
            fHidHolder = new RfHidHolder(this);
        }
        fHidHolder.addIdentifiers(holderSource);
	}

	@Override
	public void addOperators(IHidHolder holderSource) {
        // Same guard: a null source creates no holder.
        if (holderSource == null) {
            return;
        }
        if (fHidHolder == null) {
            fHidHolder = new RfHidHolder(this);
        }
        fHidHolder.addOperators(holderSource);
	}

    @Override
    public boolean isEscaped() {
        // VHDL extended identifiers begin with a backslash and are case-sensitive, which is why
        // getKey leaves such names unchanged.
        if (fName != null && '\\' == fName.charAt(0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the scope of this element: the names of the enclosing scopes up to (not including) the library,
     * outermost first, each followed by ".". Anonymous scopes, action blocks and function holders are skipped.
     *
     * @return scope name
     */
    @Override
    public String printScope() {
        // Each step prepends the parent's name, so the outermost scope comes first. Example: a
        // signal in process p of architecture rtl inside a library yields "rtl.p.". The walk stops
        // at a library or project.
        RfNamedElement parent = this;
        String scope = "";
        while ((parent != null) && ((parent = parent.getEnclosingScope()) != null)) {
            if (parent instanceof RfLibrary || parent instanceof RfProject) {
                break;
            }
            String parentName = parent.getName();
            if (parent.isAnonymous() || parent instanceof RfActionBlock || parent instanceof RfFunctionsHolder) {
                continue;
            }
            scope = DVTStringUtil.concat(new Object[]{parentName, ".", scope});
        }
        return scope;
    }

    @Override
    public RfDefElement getDefElement() {
        return getDeclaration();
    }

    @Override
    public RfNamedElement getNamedElement() {
        return this;
    }

    /**
     * @return the enclosingScope
     */
    @Override
    public RfNamedElement getEnclosingScope() {
        // Returns the parent set by setEnclosingScope or addMember, or null for a root or detached
        // element.
        return enclosingScope;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> r) {
        // Starts at this element and compares exact classes, so a subclass of r does not match.
        // Returns null when no element on the chain has that class.
        RfNamedElement current = this;
        while (current != null) {
            if (current.getClass() == r) {
                return (T) current;
            }
            current = current.getEnclosingScope();
        }
        return null;
    }

    @Override
    public IRfNamedElement getEnclosingScope(Set<?> r) {
        // A null or empty set matches nothing. Otherwise the result is the first element, starting
        // with this one and moving upward, whose exact class is in the set.
        if (r == null || r.isEmpty()) {
            return null;
        }
        RfNamedElement current = this;
        while (current != null) {
            if (r.contains(current.getClass())) {
                return current;
            }
            current = current.getEnclosingScope();
        }
        return null;
    }

    /**
     * Setter for enclosing scope.
     *
     * @param enclosingScope
     *            the enclosingScope to set
     */
    @Override
    public void setEnclosingScope(IRfNamedElement enclosingScope, boolean resetDeclaration) {
        // The cast requires the new scope to be an RfNamedElement.
        this.enclosingScope = (RfNamedElement) enclosingScope;
    }

    @Override
    public RfLibrary getEnclosingLibrary() {
        // Returns this element itself when it is a library, and null when no library encloses it.
        RfNamedElement current = this;
        while (current != null) {
            if (current instanceof RfLibrary) {
                return (RfLibrary) current;
            }
            current = current.getEnclosingScope();
        }
        return null;
    }

    /**
     * Returns the name of the enclosing package or package body.
     */
    public String getEnclosingPackageName() {
        // Stops at the nearest package or package body, this element included, and returns null
        // when neither encloses it.
        RfNamedElement current = this;
        while (current != null) {
            if (current instanceof RfPackage || current instanceof RfPackageBody) {
                return current.getName();
            }
            current = current.getEnclosingScope();
        }
        return null;
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        // The package name comes from the nearest element whose class is exactly RfPackage, and
        // the library from the first element that is exactly an RfLibrary, using its custom name.
        // The path points at the closest type container.
        String libraryName = null;
        String packageName = null;
        RfElementPath path = RfElementPath.path(getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER));

        for (IRfScopeElement scopeElement = this; scopeElement != null; scopeElement = scopeElement.getEnclosingScope()) {
            if (packageName == null && scopeElement.getClass() == RfPackage.class) {
                packageName = scopeElement.getName();
            }
            if (scopeElement.getClass() == RfLibrary.class) {
                libraryName = ((RfLibrary) scopeElement).getCustomName();
                return new LibraryPackageScope(libraryName, packageName, path);
            }
        }

        // Without an enclosing library the scope falls back to library "work", no package, and the
        // unknown element path.
        return new LibraryPackageScope("work", null, RfElementPath.UNKNOWN_ELEMENT_PATH);
    }

    public RfFileDef getFile() {
        // Returns the file of the primary declaration, or null when there is none.
        RfDefElement defElement = this.getDeclaration();
        if (defElement != null) {
            return defElement.getDefFile();
        }
        return null;
    }

    /**
     * The element is dirty if it does not have defs
     */
    @Override
    public boolean isDirtyElement() {
        // An element is dirty when it has no declarations left, for example after removeDef took
        // out its last def during an incremental rebuild. removeDirtyElements then drops it.
        if (defs != null && !defs.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Marks as dirty the imports coming from the given file.
     *
     * @param filePath
     */
    public void setImportsDirty(ParserPath filePath) {
        // Only marks clauses; removeDirtyImports deletes the marked ones later. filePath must not
        // be null, because equals is called on it.
        if (fWildcardUses != null) {
            for (ImportInfo info : fWildcardUses) {
                if (filePath.equals(info.getParserPath())) {
                    info.setDirty(true);
                }
            }
        }
        if (fExplicitUses != null) {
            for (ImportInfo info : fExplicitUses) {
                if (filePath.equals(info.getParserPath())) {
                    info.setDirty(true);
                }
            }
        }
        if (fLibraryClauses != null) {
            for (ImportInfo info : fLibraryClauses) {
                if (filePath.equals(info.getParserPath())) {
                    info.setDirty(true);
                }
            }
        }
    }


	protected void internalSetHidHolder(RfHidHolder holder) {
		// Accepts only null; any holder passed here throws a RuntimeException.
		if (holder != null) {
			throw new RuntimeException("internalSetHidHolder");
		}
	}

	protected void internalSetMembers(InsensitiveLinkedMap<RfNamedElement> newMembers) {
		// Accepts only null; any map passed here throws a RuntimeException.
		if (newMembers != null) {
			throw new RuntimeException("internalSetMembers");
		}
	}

	/**
	 * @param deep
	 *            passed on to the duplicates' members
	 * @param expandDuplicates
	 *            if {@code true}, the members of each RfDuplicate are returned in its place
	 */
	@Override
	public Collection<RfNamedElement> getMembers(boolean deep, boolean expandDuplicates) {
		// Returns null when there are no members. Without expansion the map's values are returned
		// directly. With expansion a new list replaces each RfDuplicate by its members (expanded
		// in turn), so callers see every declared element.
		if (fMembers == null) {
			return null;
		}
		if (!expandDuplicates) {
			return this.fMembers.values();
		}
		Collection<RfNamedElement> values = this.fMembers.values();

		ArrayList<RfNamedElement> allElts = new ArrayList<RfNamedElement>(values.size());
		for (RfNamedElement val : values) {
			if (val instanceof RfDuplicate) {
				Collection<? extends RfNamedElement> dupMembers = ((RfDuplicate) val).getMembers(deep, true);
				if (dupMembers != null) {
					allElts.addAll(dupMembers);
				}
				continue;
			}
			allElts.add(val);
		}
		return allElts;
	}

	public Collection<RfNamedElement> getMembers() {
		// Shorthand without expansion, so each RfDuplicate appears as a single entry. The removal
		// loops in this class call iterator.remove() on this collection.
		return getMembers(false, false);
	}

	@Override
	public boolean hasLocalMembers() {
		// True only when the member map exists and has at least one entry.
		return !(fMembers == null || fMembers.isEmpty());
	}

	protected void removeDirtyElements(ParserPath parserPath, RfProject project) {
		// Members are cleaned before imports. If any import is removed, cached associated types
		// are cleared, because types resolved through that import may now differ.
		Collection<RfNamedElement> members = getMembers();
		if (members != null) {
			removeDirtyElements(members.iterator(), parserPath, project);
		}
		boolean changed = false;
		if (fWildcardUses != null) {
			changed = removeDirtyImports(project, fWildcardUses.iterator());
		}
		if (fExplicitUses != null) {
			changed |= removeDirtyImports(project, fExplicitUses.iterator());
		}
		if (fLibraryClauses != null) {
			changed |= removeDirtyImports(project, fLibraryClauses.iterator());
		}
		if (changed) {
			clearAssociatedTypes();
		}
	}

	protected boolean removeDirtyImports(RfProject rfProject, Iterator<? extends ImportInfo> iterator) {
		// Each removed clause is reported to the project by its explicit name so incremental
		// resolution knows the import set changed. Returns whether anything was removed.
		boolean changed = false;
		while (iterator.hasNext()) {
			ImportInfo importInfo = iterator.next();
			if (importInfo.isDirty()) {
				iterator.remove();
				rfProject.setIncrementalChangedImports(true, importInfo.getExplicitName(), this);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * this is to reset any associate type already resolved when incremental
	 */
	protected void clearAssociatedTypes() {
		// Recurses into variables and function holders so their resolved types are computed again.
		// An element with no members returns here, before its own generic map and cached base type
		// are reset.
		Collection<RfNamedElement> localMembers = getMembers();
		if (localMembers == null || localMembers.isEmpty()) {
			return;
		}
		for (RfNamedElement member : localMembers) {
			if (member instanceof RfVariable || member instanceof RfFunctionsHolder) {
				member.clearAssociatedTypes();
			}
		}
		fTransientResolvedGenericMap = null;
		associatedType = null;
	}

	/**
	 * Iterate via the elements in a collection, looking for elements that might have been dirtied at a rebuild file. Then,
	 * remove the elements from their container (elements) collection. For the RfDuplicate, try to remove one of the elements, if
	 * any.
	 * 
	 * @param iterator
	 */
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> iterator, ParserPath parserPath, RfProject project) {

		// Members are removed through the given iterator, so the caller's collection changes in
		// place.
		while (iterator.hasNext()) {
			RfNamedElement elt = iterator.next();
			// Predefined elements are not rebuilt, so they are kept untouched.
			if (elt.isPredefined()) {
				continue;
			}

			// Libraries act as containers, so only their contents are cleaned.
			if (elt instanceof RfLibrary) {
				// delegate to library
				elt.removeDirtyElements(parserPath, project);
				continue;
			}

			// A duplicate is cleaned like a scope, and once none of its members remain the
			// duplicate itself is removed.
			if (elt instanceof RfDuplicate) {
				// for rfDuplicate we delegate to it
				elt.removeDirtyElements(parserPath, project);
				Collection<? extends RfNamedElement> rfDupMembers = elt.getMembers();
				if (rfDupMembers == null || rfDupMembers.isEmpty()) {
					// if not left elements, remove also the RfDuplicate
					iterator.remove();
				}
				continue;
			}

			// normal elements 
			if (elt.isDirtyElement()) {
				// check configs :
				if (getConfigNames() != null && elt instanceof RfConfiguration) {
					// A dirty configuration loses its key from this scope's config names and from
					// the library's, unless this scope is a duplicate that still holds another
					// configuration. The configuration is then removed.
					Set<String> configNames = getConfigNames();

					boolean removeConfigName = true;
					if (this instanceof RfDuplicate) {
						for (RfNamedElement memb : getMembers()) {
							if (memb == elt) {
								continue;
							}
							if (memb instanceof RfConfiguration) {
								removeConfigName = false;
							}
						}
					}
					if (removeConfigName) {
						// remove config as default
						configNames.remove(elt.getKey());
						RfLibrary enclLibrary = getEnclosingLibrary();
						Set<String> libConfigs = enclLibrary != null ? enclLibrary.getConfigNames() : null;
						if (libConfigs != null && !libConfigs.isEmpty()) {
							libConfigs.remove(elt.getKey());
						}
					}
					iterator.remove();
					continue;
				}

				// A dirty entity that still has an architecture or configuration declaration is
				// kept: an implicit def built from that declaration makes it non-dirty again, and
				// its members are then cleaned. Without such a declaration the entity is removed.
				if (elt instanceof RfEntity) {
					RfDefElement configOrArch = elt.getArchitectureOrConfigurationDeclaration();
					if (configOrArch == null) {
						iterator.remove();
						continue;
					}
					// add an implicit def so we can continue..
					elt.addDeclaration(new RfImplicitDef(configOrArch.getDefFile(), getName(), configOrArch.getStartInfo()));
					elt.removeDirtyElements(parserPath, project);
				}
				else {
					// Any other dirty element is removed outright.
					iterator.remove();
				}
				continue;
			}

			// delegate 
			elt.removeDirtyElements(parserPath, project);
		}
	}

	protected RfDefElement getArchitectureOrConfigurationDeclaration() {
		// only for RfEntity
		return null;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getLowerCaseName() {
		return fLowerCaseName;
	}

	@Override
	public String getQualifiedName(IRfScopeElement enclosingScope, ElementPath parsingElementPath, int caller) {
		return fName;
	}

	@Override
	public String getNameForDiagram() {
		// Lower-case qualified name for diagrams, or null when there is none.
		final String qualifiedName = getQualifiedName();
		return qualifiedName != null ? qualifiedName.toLowerCase() : null;
	}

	@Override
	public String getKey() {
		// Example: "Clk" and "CLK" both have key "clk", so adding both creates an RfDuplicate. An
		// extended identifier such as \Clk\ keeps its exact text as key and stays distinct from
		// \clk\.
		return isEscaped() ? fName : fLowerCaseName;
	}

	/**
	 * @return the max number of definitions per element. In some cases we want just 1 def, in others we don't care much about
	 *         duplicates.
	 */
	protected int internalMaxDefSizePerElement() {
		// Base limit of four stored declarations; once it is reached, addDeclaration stops storing
		// further defs.
		return 4;
	}

	/**
	 * @param def
	 *            (the def file from which we create this element)
	 * @return RfDefElement the added definition, or the first one if the maximum number of definitions was already reached.
	 */
	public RfDefElement addDeclaration(final RfDefElement def) {
		// The def is linked back to this element before the limit check, so even a def that is not
		// stored knows its element.
		def.addNamedElement(this);

		// A lone implicit def, such as the one removeDirtyElements gives a surviving entity, acts
		// as a placeholder: the first real def replaces it instead of being appended.
		if (defs != null && defs.size() == 1) {
			// a lone implicit def is replaced by the new one
			Object defObj = defs.get(0);
			if (defObj instanceof RfImplicitDef) {
				defs = OptimizedUtils.listHolderAdd(null, def);
				return def;
			}
		}

		// Example: with four defs stored, a fifth call stores nothing and returns the first def.
		if (defs != null && defs.size() >= internalMaxDefSizePerElement()) {
			return defs.get(0);
		}
		defs = OptimizedUtils.listHolderAdd(defs, def);
		return def;
	}

	@Override
	public RfDefElement getDeclaration() {
		// The primary declaration is the first def; null when there is none.
		if (getAllDefsSize() == 0) {
			return null;
		}
		return defs.get(0);
	}

	@Override
	public Collection<? extends RfDefElement> getDeclarations() {
		// An element without defs gives an immutable empty list.
		if (defs == null) {
			return Collections.emptyList();
		}
		return OptimizedUtils.listContainerToList(defs, false);
	}

	public int getAllDefsSize() {
		if (defs == null) {
			return 0;
		}
		return defs.size();
	}

	@Override
	public boolean hasNoDefs(boolean ignoreImplicit) {
		// A single implicit def counts as no definitions, just like an empty list.
		int defSize = getAllDefsSize();
		return (defSize == 0 || (defSize == 1 && defs.get(0) instanceof RfImplicitDef));
	}

	@Override
	public IResource getFileAdapter() {
		// Delegates to the primary declaration; null without one.
		final RfDefElement decl = getDeclaration();
		if (decl != null) {
			return decl.getFileAdapter();
		}
		return null;
	}

	/**
	 * @param localOnly
	 * @return the generics whose values resolve to a type, keyed by the generic name
	 */
	public Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean localOnly) {
		// Builds a map from generic name to type. An operator contributes only when its right side
		// flattens to exactly one HID that resolves as a type and its left side flattens to
		// exactly one HID. Example: a generic map entry T => std_logic adds T mapped to the
		// std_logic type.
		Map<String, IRfNamedElement> generics = new HashMap<String, IRfNamedElement>();
		List<IHidOperator> operators = getHidOperators(ELConstants.genericValueQualifiers, false, false);
		if (operators == null || operators.isEmpty()) {
			// Without operators the result is an immutable empty map; otherwise it is a new map,
			// which may still end up empty.
			return Collections.emptyMap();
		}
		for (IHidOperator operator : operators) {
			Set<? extends IHidObject> resolvedRHs = HidUtils.flattenToHids(
					OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions);
			if (resolvedRHs.size() != 1) {
				continue;
			}
			IHidObject firstRHObject = resolvedRHs.iterator().next();
			if (firstRHObject.getHidKind() != IHidObject.HidKind.HID) {
				continue;
			}
			// The HID name is split into chunks, for example ieee.std_logic_1164.std_logic gives
			// three, and the chunks are then resolved as a type name.
			List<DataTypeChunk> rhHid = ((Hid) firstRHObject).getHidNameAsStringList();
			// because hid might have function selection we first get its parts.
			if (rhHid == null) {
				continue;
			}
			IRfNamedElement resolvedType = internalComputeAssociatedType(new DataType(rhHid),
					IRfAssociatedType.AssocTypeKind.ASSOC_TYPE, true);
			if (resolvedType == null) {
				continue;
			}
			Set<? extends IHidObject> lhValues = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
			if (lhValues.size() != 1) {
				continue;
			}
			IHidObject lhValue = lhValues.iterator().next();
			if (!HidUtils.isHid(lhValue)) {
				continue;
			}
			generics.put(HidUtils.toString(lhValue, false, false), resolvedType);
		}
		return generics;
	}

	/**
	 * @param type
	 * @param assocTypeKind
	 * @param localCompute
	 * @return
	 */
	protected IRfNamedElement internalComputeAssociatedType(final DataType type, IRfAssociatedType.AssocTypeKind assocTypeKind,
			boolean localCompute) {
		// Resolution starts from the enclosing scope, with this element as the source and its
		// project for library and design lookups.
		return internalComputeAssociatedType(type, assocTypeKind, this.getEnclosingScope(), this, this.getRfProject());
	}

	/**
	 * @param type
	 * @param assocTypeKind
	 * @param scope
	 * @param sourceElement
	 * @param rfProject
	 * @return
	 */
	protected static IRfNamedElement internalComputeAssociatedType(final DataType type,
			IRfAssociatedType.AssocTypeKind assocTypeKind, RfNamedElement scope, RfNamedElement sourceElement,
			RfProject rfProject) {
		// Resolves a dotted type name chunk by chunk. A first pass walks from the scope through
		// members, libraries and designs. If it ends without an element, a second pass retries
		// from the scope through libraries, packages, other-language members, types, designs and
		// configurations. Any exception is logged and gives null.
		try {
			if (type == null) {
				return null;
			}

			IRfNamedElement enclScope = scope;

			// An implicit entity is only a placeholder, so names are looked up from the source
			// element instead.
			if (enclScope instanceof RfEntity && ((RfEntity) enclScope).isImplicit()) {
				// for an implicit entity resolve from the source element
				enclScope = sourceElement;
			}

			List<DataTypeChunk> typeList = type.getTypeName();
			if (typeList == null || typeList.isEmpty()) {
				return null;
			}
			// we will shrink the ones defined by AssocTypeKind:
			final int size = typeList.size();
			IRfNamedElement elt = enclScope;

			IRfNamedElement possibleEltInstance = null;
			RfAssociatedType.RfUnresolvedInfo unresolvedTypeInfo = null;

			// Copy of the type member classes, narrowed by the requested kind. A kind other than
			// ASSOC_UNKNOWN keeps RfComponent, RfEntity, RfConfiguration or RfType only when it
			// matches that kind. Example: ASSOC_TYPE removes RfComponent, RfEntity and
			// RfConfiguration but keeps RfType and the other type classes.
			Set<Class<? extends IRfNamedElement>> memberClasses = new HashSet<Class<? extends IRfNamedElement>>(
					DVTRfUtils.MEMBERS_TYPES);
			if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_COMPONENT) {
					memberClasses.remove(RfComponent.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY) {
					memberClasses.remove(RfEntity.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION) {
					memberClasses.remove(RfConfiguration.class);
				}
				if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {
					memberClasses.remove(RfType.class);
				}
			}

			// A trailing 'subtype or 'element chunk, which needs at least two chunks, switches to
			// a lookup that also finds objects. For example, sig'subtype asks for the subtype of
			// the object sig.
			boolean includeSubtype = false;
			boolean includeElement = false;
			if (size >= 2) {
				DataTypeChunk lastOne = typeList.get(size - 1);
				if ("'subtype".equalsIgnoreCase(lastOne.name)) {
					includeSubtype = true;
				}
				includeElement = "'element".equalsIgnoreCase(lastOne.name);
			}

			// In the first pass each chunk is looked up in the element the previous chunk resolved
			// to, and the loop ends as soon as a chunk fails.
			for (int i = 0; i < size && elt != null; i++) {
				possibleEltInstance = null;
				DataTypeChunk nameChunk = typeList.get(i);
				String name = nameChunk.name;
				IRfNamedElement foundInRfProject = null;
				// For a qualified name the first chunk is tried as a library: first WORK or a
				// library visible from the scope, then any library of the mixed-language project.
				if (i == 0 && size > 1) {
					foundInRfProject = scope.getLibraryAndWork(name);
					if (foundInRfProject == null) {
						foundInRfProject = rfProject.getMixedLangProjectParent().getLibraryWithPrefix(rfProject, name, 9);
					}
				}
				if (foundInRfProject == null) {
					// The fourth argument (i == 0) opens use clauses and enclosing scopes to the
					// search, so only the first chunk looks beyond local members. The true in
					// seventh position excludes subprogram-instantiation aliases. With 'subtype or
					// 'element the static memberClasses set is used so objects such as signals can
					// match.
					foundInRfProject = elt
							.getMember(name, includeSubtype || includeElement ? RfNamedElement.memberClasses : memberClasses, null, i == 0,
									(i == size - 1), false, true, false);
				}

				possibleEltInstance = foundInRfProject;

				if (includeSubtype) {
					// A function holder with a single overload stands for that function, so that
					// its return type can be used.
					if (possibleEltInstance instanceof RfFunctionsHolder && !((RfFunctionsHolder) possibleEltInstance).hasMultipleFunctions()) {
						possibleEltInstance = ((RfFunctionsHolder) possibleEltInstance).getLastDefinedFunction();
					}
					// 'subtype applies to objects, so a type, or an alias of a type, found here is
					// dropped.
					if (possibleEltInstance instanceof RfType || (possibleEltInstance instanceof RfAlias && ((RfAlias) possibleEltInstance).getTranslatedType() instanceof RfType)) {
						possibleEltInstance = null;
					}
					else if (possibleEltInstance instanceof RfAssociatedType) {
						// An object or function is replaced by its resolved type, with aliases
						// translated, and each select then peels array levels. Example: for s of
						// an array-of-arrays type, s(0)'subtype steps once from the outer array to
						// its element array type. For a function that has arguments, the first
						// select holds the call arguments and is skipped.
						List<IHidObject> selectsAndArgs = typeList.get(i).getSelectsAndArgs();
						IRfNamedElement eltInstance = possibleEltInstance instanceof IRfFieldElement || possibleEltInstance instanceof RfFunction
								? ((IRfAssociatedTypeElement) possibleEltInstance).getResolvedType(true) : possibleEltInstance;
						if (eltInstance instanceof IRfTypeAliasElement) {
							eltInstance = ((IRfTypeAliasElement) eltInstance).getTranslatedType();
						}
						if (selectsAndArgs != null) {
							List<RfVariable> args = possibleEltInstance instanceof RfFunction ? ((RfFunction) possibleEltInstance)
									.getArguments() : null;
							// the first select holds the call arguments when the function has any
							for (int j = args != null ? (args.isEmpty() ? 0 : 1) : 0; j < selectsAndArgs.size(); j++) {
								IHidObject hidObj = selectsAndArgs.get(j);
								List<IHidObject> flattenedSelectOrCmpd = HidUtils.flattenSelect(hidObj);
								int toClear = flattenedSelectOrCmpd.get(0) == null ? 0 : flattenedSelectOrCmpd.size();
								while (eltInstance instanceof RfListType && toClear > 0) {
									eltInstance = ((RfListType) eltInstance).getResolvedType(true);
									if (eltInstance instanceof IRfTypeAliasElement) {
										eltInstance = ((IRfTypeAliasElement) eltInstance).getTranslatedType();
									}
									toClear--;
								}
							}
						}
						possibleEltInstance = eltInstance;
					}
				}

				// Implicit entities and libraries are placeholders and do not count as found.
				if (possibleEltInstance instanceof RfNamedElement && ((RfNamedElement) possibleEltInstance).isImplicit()) {
					possibleEltInstance = null;
				}

				if (possibleEltInstance instanceof RfFunctionsHolder) {
					// A function holder is replaced by a function of that name taken from the
					// holder's enclosing scope, looked up with flags 9.
					possibleEltInstance = ((RfFunctionsHolder) possibleEltInstance).getEnclosingScope().getFunctionWithPrefix(name,
							9, true);
				}

				// Fallbacks when nothing matched: for entity or unknown kinds, designs from the
				// whole mixed-language project; then, for configuration or unknown kinds, designs
				// and configurations visible from the current element, using flag 1 (first exact
				// match).
				if (possibleEltInstance == null) {
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
						possibleEltInstance = rfProject.getMixedLangProjectParent().getDesignWithPrefix(rfProject, name, 9);
					}
				}
				if (possibleEltInstance == null) {
					// if not type entity, try config
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN) {
						possibleEltInstance = elt.getDesignWithPrefix(name, 1);
						if (possibleEltInstance == null) {
							possibleEltInstance = elt.getConfigurationWithPrefix(name, 1);
						}
					}
				}

				// now try to translate to a RfType if needed:
				if (possibleEltInstance instanceof RfAlias && ((RfAlias) possibleEltInstance).isPackageInstatiation() && i < size - 1) {
					possibleEltInstance = ((RfAlias) possibleEltInstance).getTranslatedType();
				}
				// The failing chunk is recorded (name, index, offset, search element) and returned
				// at the end if the second pass also fails. A chunk with a negative offset records
				// nothing.
				if (possibleEltInstance == null) {
					// we could not resolve entity or config or package
					int off = nameChunk.offset;
					if (off >= 0) {
						unresolvedTypeInfo = new RfAssociatedType.RfUnresolvedInfo(name, i, off, elt);
					}
				}
				elt = possibleEltInstance;

				// With 'element the last chunk is the attribute: the element type of the array type
				// (or of the type of the object) named before it
				if (includeElement && i == size - 2) {
					IRfNamedElement arrayType = elt instanceof RfAssociatedType && !(elt instanceof RfType)
							? ((RfAssociatedType) elt).getResolvedType(true) : elt;
					if (arrayType instanceof IRfTypeAliasElement) {
						arrayType = ((IRfTypeAliasElement) arrayType).getTranslatedType();
					}
					while (arrayType instanceof RfType && !(arrayType instanceof RfListType) && ((RfType) arrayType).isSubtype()) {
						arrayType = ((RfType) arrayType).getAssociatedType();
					}
					return arrayType instanceof RfListType ? ((RfListType) arrayType).getAssociatedElementType() : null;
				}
				// For 'subtype, the chunk before the attribute ends resolution: an object yields
				// its resolved type, anything else yields itself, and unresolved info becomes
				// null.
				if (includeSubtype && i == size - 2) {
					// exit here. if resolved get the resolved type, otherwise exit
					if (elt instanceof RfAssociatedType) {
						IRfNamedElement resolvedEltInstance = ((RfAssociatedType) elt).getResolvedType(true);
						return resolvedEltInstance instanceof RfAssociatedType.RfUnresolvedInfo ? null : resolvedEltInstance;
					}
					else {
						return elt instanceof RfAssociatedType.RfUnresolvedInfo ? null : elt;
					}
				}
			}

			// For an entity with a single constraint HID, as in work.top(rtl), the constraint
			// names an architecture. The HID is marked as a formal part and linked to the
			// architecture found; if none is found, an unresolved result with index -5 points at
			// it.
			if (elt instanceof RfEntity) {
				// check if we have formal part
				List<IHidObject> constraints = type.getElementConstraintHidObjects();
				if (constraints != null && constraints.size() == 1) {
					IHidObject constraintObject = constraints.get(0);
					Hid formalPart = HidUtils.isHid(constraintObject) ? (Hid) constraintObject : null;
					if (formalPart != null) {
						formalPart.addQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER);
						String formalPartName = formalPart.getName();
						if (formalPartName != null) {
							// get a possible arch and return it
							IRfNamedElement possibleArch = elt.getMember(formalPartName, Collections.singleton(RfArchitecture.class),
									null, true, true, false, true, false);
							if (possibleArch == null) {
								return new RfAssociatedType.RfUnresolvedInfo(formalPartName, -5,
										formalPart.getOccurrence().getOffset(), elt);
							}
							else {
								formalPart.setElement(possibleArch);
								return possibleArch;
							}
						}
					}
				}
			}

			// The first pass reached an element, so it is returned.
			if (elt != null) {
				return elt;
			}

			// now next try all other sources
			elt = scope;
			for (int i = 0; i < typeList.size() && elt != null; i++) {
				possibleEltInstance = null;
				String name = typeList.get(i).name;
				if (i == 0 && size > 1) {
					possibleEltInstance = rfProject.getMixedLangProjectParent().getLibraryWithPrefix(rfProject, name, 9);
				}
				if (i == 1 && possibleEltInstance == null && size > 2) {
					// 1 or 2 prefixes
					possibleEltInstance = elt.getPackageWithPrefix(name, 9);
				}

				if (possibleEltInstance == null) {
					if (assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN
							|| assocTypeKind == IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {

						// try to find the first part in other langs, as this might be a type
						if (i == 0) {
							possibleEltInstance = sourceElement.getOtherLangMemberWithPrefix(name, 9);
						}
						else {
							// second or more
							possibleEltInstance = elt.getTypeWithPrefix(name, 9);
						}
						if (possibleEltInstance == null) {
							if (assocTypeKind != IRfAssociatedType.AssocTypeKind.ASSOC_TYPE) {
								// non type
								// try entity or config
								possibleEltInstance = elt.getDesignWithPrefix(name, 9);
								if (possibleEltInstance == null) {
									possibleEltInstance = elt.getConfigurationWithPrefix(name, 9);
								}
							}
						}
					}
				}
				elt = possibleEltInstance;
			}

			if (elt == null && unresolvedTypeInfo != null) {
				return unresolvedTypeInfo;
			}

			return elt;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath parser, Hid hid, boolean lowerCaseTypes) {
		// The base tooltip is the element's signature.
		return getSignature();
	}


	protected void addMember(RfNamedElement member) {
		// Stores the member under its key, then makes this element its enclosing scope.
		internalAddMember(member);
		member.setEnclosingScope(this, false);
	}

	protected void internalAddMember(RfNamedElement member) {
		// Configurations are also recorded by key in this element's config names and in the
		// enclosing library's, with each set created on first use.
		RfNamedElement m = null;
		String key = member.getKey();

		if (fMembers == null) {
			fMembers = new InsensitiveLinkedMap<RfNamedElement>();
		}
		else {
			m = fMembers.get(key);
		}

		if (member instanceof RfConfiguration) {
			Set<String> configs = getConfigNames();
			if (configs == null) {
				configs = new LinkedHashSet<String>();
			}
			configs.add(key);
			setConfigNames(configs);

			RfLibrary library = getEnclosingLibrary();
			if (library != null) {
				configs = library.getConfigNames();
				if (configs == null) {
					configs = new LinkedHashSet<String>();
				}
				configs.add(key);
				library.setConfigNames(configs);
			}
		}

		// An existing RfDuplicate takes the newcomer. A single member with an equal key is
		// wrapped, together with the newcomer, in a new RfDuplicate that inherits this element's
		// config names and replaces the map entry. Otherwise the member is stored directly.
		// Example: signal a, then constant A, become one duplicate under key a.
		if (m instanceof RfDuplicate) {
			m.addMember(member);
		}
		else if (hasSameKey(m, member)) {
			RfDuplicate duplicate = new RfDuplicate(key);
			duplicate.setConfigNames(getConfigNames());
			duplicate.setEnclosingScope(this, false);
			duplicate.addMember(m);
			duplicate.addMember(member);
			fMembers.put(key, duplicate);
		}
		else {
			fMembers.put(key, member);
		}
	}


	private boolean hasSameKey(RfNamedElement mi, RfNamedElement member) {
		// Returns false when no member exists; keys are compared with equals, so case matters
		// here.
		if (mi != null && mi.getKey().equals(member.getKey())) {
			return true;
		}
		else {
			return false;
		}
	}


	public void setConfigNames(Set<String> configs) {
		fConfigNames = configs;
	}


	public Set<String> getConfigNames() {
		return fConfigNames;
	}


	/**
	 * The structure used to store locally defined members of the current element. For a finer control of what is to be
	 * returned you can see {@link #getLocalMember(Class, String)} method.
	 * 
	 * @see #getLocalMember(Class, String)
	 */
	protected DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean returnFirst) {
		// Returns the member map itself, or null, with RfDuplicate entries left unexpanded.
		return fMembers;
	}


	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> c) {
		// Delegates to the two-argument form, which returns null when nothing matches.
		return getLocalMembers(false, c);
	}

	/**
	 * Collects the local members of the requested class, including the matching members of stored duplicates.
	 * Entities are not returned as components, and ports and enums are not returned as variables.
	 * 
	 * @param isSecondIteration
	 *        - passed on to the duplicates
	 * @param c
	 *        The class of the requested elements.
	 * @return - a list of the local requested elements, or null if there are none
	 */
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> List<T> getLocalMembers(boolean isSecondIteration, Class<T> c) {
		// Exclusions keep kinds apart: asking for components skips entities, and asking for
		// variables skips ports and enum literals. Duplicates add their own matching members. An
		// empty result is returned as null, not as an empty list.
		if (fMembers == null)
			return null;
		List<T> results = new ArrayList<T>();

		for (RfNamedElement e : fMembers.values()) {
			if ((c == RfComponent.class && e instanceof RfEntity) || (c == RfVariable.class && e instanceof RfPort)
					|| (c == RfVariable.class && e instanceof RfEnum)) {
				continue;
			}

			if (c.isInstance(e)) {
				results.add((T) e);
			}
			else if (e instanceof RfDuplicate) {
				((RfDuplicate) e).getLocalMembers(isSecondIteration, results, c);
			}
		}
		if (results.isEmpty()) {
			return null;
		}
		return results;
	}


	/**
	 * Finds an {@link RfEnum} declaration among the local members, restricted to the specified typeName string, if
	 * specified.
	 * 
	 * @param identifierName
	 *        - the searched name
	 * @param typeName
	 *        - the type name we are searching for
	 * @param firstMember
	 *        - whether the first element of the search is to be returned
	 * @return {@link RfEnum} reference found on the local member names
	 */
	public RfEnum getLocalEnum(String identifierName, String typeName, boolean firstMember) {
		if (fMembers == null)
			return null;
		// A single enum is returned when no type name is given or its parent type name matches,
		// ignoring case. For a duplicate without a type name, firstMember chooses the first or
		// last enum; with a type name, the first enum of that type among the duplicate's members
		// is returned.
		RfNamedElement el = fMembers.get(identifierName);
		if (el instanceof RfEnum && (typeName == null || typeName.equalsIgnoreCase(((RfEnum) el).getParentEnumTypeName()))) {
			return (RfEnum) el;
		}
		else if (el instanceof RfDuplicate) {
			// if typeName is not set, return first if firstMember true
			if (typeName == null) {
				// will get first from RfDuplicate if firstMember true
				if (firstMember)
					return ((RfDuplicate) el).getFirstMember(RfEnum.class, true);
				else
					return ((RfDuplicate) el).getLastMember(RfEnum.class);
			}
			else {
				for (Object member : el.getMembers()) {
					if (member instanceof RfEnum
							&& (typeName == null || typeName.equalsIgnoreCase(((RfEnum) member).getParentEnumTypeName()))) {
						return (RfEnum) member;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * This method will get the first/lastmember in the stored RfDuplicate, can be forced to return the first member of
	 * the Duplicate list (but not recursively)
	 * 
	 * @param <T>
	 * @param c
	 *        - the class of the searched element
	 * @param key
	 *        - the key to search for
	 * @return - the local searches element (null by default)
	 */
	public <T extends IRfNamedElement> T getLocalMember(Class<T> c, String key) {
		return getLocalMember(c, key, false);
	}

	/**
	 * This method will get the first/lastmember in the stored RfDuplicate, can be forced to return the first member of
	 * the Duplicate list (but not recursively)
	 * 
	 * @param <T>
	 * @param c
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> T getLocalMember(Class<T> c, String key, boolean returnFirst) {
		if (fMembers == null) {
			return null;
		}

		// Enum keys may carry their type: "red@color" looks up literal red of type color. A
		// leading '@' (position 0) is not split, because anonymous names start with it.
		if (c == RfEnum.class) {
			String typeName = null;

			// an enum key may carry its type name after '@'
			int pos = key.indexOf('@');
			if (pos > 0) {
				typeName = key.substring(pos + 1);
				key = key.substring(0, pos);
			}
			return (T) getLocalEnum(key, typeName, returnFirst);
		}
		RfNamedElement m = fMembers.get(key);

		// Same exclusions as the list version: a component lookup does not return an entity, and a
		// variable lookup does not return a port or an enum literal.
		if ((c == RfComponent.class && m instanceof RfEntity) || (c == RfVariable.class && m instanceof RfPort)
				|| (c == RfVariable.class && m instanceof RfEnum)) {
			return null;
		}
		// For a duplicate: if the duplicate itself has the requested class it is returned. The
		// package named "standard" yields the first package. Otherwise the first or last member of
		// the class is returned, as returnFirst asks.
		if (m instanceof RfDuplicate) {
			// for the "standard" package return the first member
			if (c.isInstance(m)) {
				return (T) m;
			}
			else if (c == RfPackage.class && "standard".equals(key)) { // $NON-NLS-1$
				return ((RfDuplicate) m).getFirstMember(c, false);
			}
			else {
				if (returnFirst) {
					return ((RfDuplicate) m).getFirstMember(c, true);
				}
				return ((RfDuplicate) m).getLastMember(c);
			}

		}

		else if (m != null && c.isInstance(m)) {
			return (T) m;
		}
		return null;
	}

	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String key, IRfNamedElement caller) {
		// Classes are tested by exact class, so a subclass missing from the set does not match,
		// while null classes accept any member. Duplicates give their last matching member.
		if (fMembers == null) {
			return null;
		}
		RfNamedElement m = fMembers.get(key);
		if (m instanceof RfDuplicate) {
			return ((RfDuplicate) m).getLastMember(classes);
		}
		else if (m != null && (classes == null || classes.contains(m.getClass()))) {
			return m;
		}
		return null;


	}

	/**
	 * swap out an element out of this scope, to make sure we will not be returned by default
	 * 
	 * @param member
	 */
	public void swapElement(RfNamedElement member) {
		// Delegates to the member map's swap for this member's key; the member map must already
		// exist.
		fMembers.swap(member.getKey());
	}


	public void addWildcardUse(ImportInfo use) {
		// The list is created lazily with a small capacity, since a scope usually has few use
		// clauses.
		if (fWildcardUses == null) {
			fWildcardUses = new ArrayList<ImportInfo>(4);
		}
		fWildcardUses.add(use);
	}

	@Override
	public Set<IRfNamedElement> elabGetAllImportedPackages() {
		// Collects the elements imported by non-dirty use clauses across this element's subtree.
		// The visitor returns false for a block element other than an architecture, and because
		// visitNamedElements passes false up through every parent, this ends the whole walk at
		// that point. Duplicates pass through so their members are visited.
		final Set<IRfNamedElement> allImports = new LinkedHashSet<IRfNamedElement>();
		IRfNamedElementVisitor v = element -> {
			if (element instanceof IRfBlockElement && !(element instanceof RfArchitecture)) {
				return false;
			}
			if (element instanceof RfDuplicate) {
				return true;
			}
			List<ImportInfo> allImportsDeclarations = element.getAllImportDeclarations();
			if (allImportsDeclarations == null || allImportsDeclarations.isEmpty()) {
				return true;
			}
			for (ImportInfo imp : allImportsDeclarations) {
				IRfNamedElement impElem = imp.getImportedElement();
				if (impElem == null) {
					continue;
				}
				allImports.add(impElem);
			}
			return true;
		};
		accept(getRfProject(), v);
		return allImports;
	}

	/**
	 * Get the wildcard and explicit import declarations of this scope that are not dirty. The duplicates are not
	 * handled here!
	 */
	public NullProtectedList<ImportInfo> getAllImportDeclarations() {
		// Library clauses are not included, and dirty clauses, marked by setImportsDirty but not
		// yet removed, are left out.
		NullProtectedList<ImportInfo> declarations = new NullProtectedList<ImportInfo>();
		List<ImportInfo> wildcardUse = getWildcardUse();
		if (wildcardUse != null && !wildcardUse.isEmpty()) {
			for (ImportInfo impDecl : wildcardUse) {
				if (impDecl != null && !impDecl.isDirty()) {
					declarations.add(impDecl);
				}
			}
		}
		List<ImportInfo> explicitUse = getExplicitUse();
		if (explicitUse != null && !explicitUse.isEmpty()) {
			for (ImportInfo impDecl : explicitUse) {
				if (impDecl != null && !impDecl.isDirty()) {
					declarations.add(impDecl);
				}
			}

		}
		return declarations;
	}


	public List<ImportInfo> getWildcardUse() {
		return fWildcardUses;
	}

	public void addLibraryClause(ImportInfo use) {
		if (fLibraryClauses == null) {
			fLibraryClauses = new ArrayList<ImportInfo>(4);
		}
		fLibraryClauses.add(use);
	}

	public List<ImportInfo> getLibraryClause() {
		return fLibraryClauses;
	}

	public void addExplicitUse(ImportInfo use) {
		if (fExplicitUses == null) {
			fExplicitUses = new ArrayList<ImportInfo>(4);
		}
		fExplicitUses.add(use);
	}

	public List<ImportInfo> getExplicitUse() {
		return fExplicitUses;
	}

	protected List<RfPackage> getPackageUses() {
		// Wildcard uses contribute the imported package. Explicit uses contribute the package
		// holding the imported item, or every package a context uses. Unresolved or other targets
		// add nothing, and a package may appear more than once.
		List<RfPackage> uses = new ArrayList<RfPackage>(4);

		if (fWildcardUses != null) {
			for (ImportInfo u : fWildcardUses) {
				IRfNamedElement element = u.getElement();
				if (element instanceof RfPackage) {
					uses.add((RfPackage) element);
				}
			}
		}
		if (fExplicitUses != null) {
			for (ImportInfo u : fExplicitUses) {
				IRfNamedElement element = u.getElement();
				if (element instanceof RfNamedElement && element.getEnclosingScope() instanceof RfPackage) {
					uses.add((RfPackage) element.getEnclosingScope());
				}
				else if (element instanceof RfContext) {
					uses.addAll(((RfContext) element).getPackageUses());
				}
			}
		}
		return uses;
	}


	/**
	 * Method used to get the list of import declaration that have the specified parameter as reference in the content.
	 * 
	 * @param element
	 *        is the element we are looking for
	 * @return the list of import declaration
	 */
	public List<ImportInfo> getReferencesUses(IRfNamedElement element) {
		// A clause refers to the element when its imported item is the element, has it as
		// enclosing scope, or has it as library. Explicit contexts are searched recursively and
		// library clauses are matched directly. Example: asking for library ieee returns every
		// clause that imports from ieee.
		List<ImportInfo> uses = new ArrayList<ImportInfo>();
		if (element == null) {
			return uses;
		}
		if (fWildcardUses != null) {
			for (ImportInfo u : fWildcardUses) {
				IRfNamedElement importedElem = u.getElement();
				if (importedElem == null)
					continue;
				if (element.checkEquals(importedElem)) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElem.getEnclosingScope())) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElem.getEnclosingLibrary())) {
					uses.add(u);
				}
			}
		}
		if (fExplicitUses != null) {
			for (ImportInfo u : fExplicitUses) {
				IRfNamedElement importedElement = u.getElement();
				if (importedElement == null)
					continue;
				if (element.checkEquals(importedElement)) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElement.getEnclosingScope())) {
					uses.add(u);
				}
				else if (element.checkEquals(importedElement.getEnclosingLibrary())) {
					uses.add(u);
				}
				else if (importedElement instanceof RfContext) {
					uses.addAll(((RfContext) importedElement).getReferencesUses(element));
				}
			}
		}
		if (fLibraryClauses != null) {
			for (ImportInfo u : fLibraryClauses) {
				if (element.checkEquals(u.getElement())) {
					uses.add(u);
				}
			}
		}
		return uses;
	}

	@Override
	public List<RfArchitecture> getArchitecturesWithPrefix(String prefix, int max) {
		// Single and list lookups share internalGetMembersWithPrefix. List forms collect into an
		// insertion-ordered map (local members first, then use clauses and enclosing scopes) and
		// wrap its values. Single forms mostly pass stopAtFirst true and return the first value
		// found, or null.
		Map<String, RfArchitecture> result = new LinkedHashMap<String, RfArchitecture>();
		internalGetMembersWithPrefix(result, RfArchitecture.class, prefix, null, false, max, false);
		return new NullProtectedList<RfArchitecture>(result.values());
	}

	@Override
	public RfArchitecture getArchitectureWithPrefix(String prefix, int max) {

		Map<String, RfArchitecture> result = new HashMap<String, RfArchitecture>();
		internalGetMembersWithPrefix(result, RfArchitecture.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public RfConfiguration getConfigurationWithPrefix(String prefix, int max) {
		Map<String, RfConfiguration> result = new HashMap<String, RfConfiguration>();
		internalGetMembersWithPrefix(result, RfConfiguration.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfConfiguration> getConfigurationsWithPrefix(String prefix, int max) {
		Map<String, RfConfiguration> result = new LinkedHashMap<String, RfConfiguration>();
		internalGetMembersWithPrefix(result, RfConfiguration.class, prefix, null, false, max, false);
		return new NullProtectedList<RfConfiguration>(result.values());
	}

	@Override
	public List<RfBlock> getBlocksWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfBlock> result = new LinkedHashMap<String, RfBlock>();
		// The returnFirst argument is passed on as useClausesOnly, so true limits the search to
		// this element's local members.
		internalGetMembersWithPrefix(result, RfBlock.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfBlock>(result.values());
	}

	@Override
	public RfBlock getBlockWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfBlock> result = new HashMap<String, RfBlock>();
		internalGetMembersWithPrefix(result, RfBlock.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfComponent> getComponentsWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfComponent> result = new LinkedHashMap<String, RfComponent>();
		// As for blocks, returnFirst is passed as useClausesOnly and, when true, limits the search
		// to local components.
		internalGetMembersWithPrefix(result, RfComponent.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfComponent>(result.values());
	}

	@Override
	public RfComponent getComponentWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfComponent> result = new HashMap<String, RfComponent>();
		internalGetMembersWithPrefix(result, RfComponent.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfInstance> result = new LinkedHashMap<String, RfInstance>();
		// returnFirst is passed as useClausesOnly, so true searches only local instances.
		internalGetMembersWithPrefix(result, RfInstance.class, prefix, null, false, max, returnFirst);
		return new NullProtectedList<RfInstance>(result.values());
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int max, boolean returnFirst) {
		Map<String, RfInstance> result = new HashMap<String, RfInstance>();
		internalGetMembersWithPrefix(result, RfInstance.class, prefix, null, true, max, returnFirst);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfProcess> getProcessesWithPrefix(String prefix, int max) {
		Map<String, RfProcess> result = new LinkedHashMap<String, RfProcess>();
		internalGetMembersWithPrefix(result, RfProcess.class, prefix, null, false, max, false);
		return new NullProtectedList<RfProcess>(result.values());
	}

	@Override
	public RfProcess getProcessWithPrefix(String prefix, int max) {
		Map<String, RfProcess> result = new HashMap<String, RfProcess>();
		internalGetMembersWithPrefix(result, RfProcess.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int max) {
		// Library lookup is left to the enclosing scopes; an element without an enclosing scope
		// returns null.
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getLibrariesWithPrefix(prefix, max);
	}

	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int max) {
		if (getEnclosingScope() == null) {
			return null;
		}
		return getEnclosingScope().getLibraryWithPrefix(prefix, max);
	}

	@Override
	public List<RfEntity> getEntitiesWithPrefix(String prefix, int max) {
		Map<String, RfEntity> result = new LinkedHashMap<String, RfEntity>();
		internalGetMembersWithPrefix(result, RfEntity.class, prefix, null, false, max, false);
		return new NullProtectedList<RfEntity>(result.values());
	}

	@Override
	public RfEntity getEntityWithPrefix(String prefix, int max) {
		Map<String, RfEntity> result = new HashMap<String, RfEntity>();
		internalGetMembersWithPrefix(result, RfEntity.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfFunction> getFunctionsWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		// Collects the holders that match the prefix and flattens their overloads. The set drops a
		// function reached through two holders, and searchRcInsensitive is passed on as
		// useClausesOnly.
		Set<RfFunction> result = new LinkedHashSet<RfFunction>();
		List<RfFunctionsHolder> functionsHolder = getFunctionHoldersWithPrefix(prefix, max, searchRcInsensitive);
		if (functionsHolder == null || functionsHolder.isEmpty()) {
			return Collections.emptyList();
		}
		for (RfFunctionsHolder holder : functionsHolder) {
			Collection<RfFunction> members = holder.getLocalMembers(RfFunction.class);
			if (members == null || members.isEmpty()) {
				continue;
			}
			result.addAll(members);
		}
		return new NullProtectedList<RfFunction>(result);
	}

	@Override
	public RfFunction getFunctionWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		// Returns the first overload of the holder found, or null.
		RfFunctionsHolder functionsHolder = getFunctionHolderWithPrefix(prefix, max, searchRcInsensitive);
		if (functionsHolder == null) {
			return null;
		}
		Collection<RfFunction> members = functionsHolder.getLocalMembers(RfFunction.class);
		if (members == null || members.isEmpty()) {
			return null;
		}
		return members.iterator().next();
	}

	@Override
	public List<RfFunctionsHolder> getFunctionHoldersWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		Map<String, RfFunctionsHolder> result = new LinkedHashMap<String, RfFunctionsHolder>();
		// searchRcInsensitive is passed as useClausesOnly: true restricts the search to local
		// holders, plus the use clauses for the names deallocate and to_string.
		internalGetMembersWithPrefix(result, RfFunctionsHolder.class, prefix, null, false, max, searchRcInsensitive);
		return new NullProtectedList<RfFunctionsHolder>(result.values());

	}

	@Override
	public RfFunctionsHolder getFunctionHolderWithPrefix(String prefix, int max, boolean searchRcInsensitive) {
		Map<String, RfFunctionsHolder> result = new HashMap<String, RfFunctionsHolder>();
		// stopAtFirst is false here, so all matching holders are gathered and one value of the
		// hash map is returned.
		internalGetMembersWithPrefix(result, RfFunctionsHolder.class, prefix, null, false, max, searchRcInsensitive);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfContext> getContextsWithPrefix(String prefix, int max) {
		Map<String, RfContext> result = new LinkedHashMap<String, RfContext>();
		internalGetMembersWithPrefix(result, RfContext.class, prefix, null, false, max, false);
		return new NullProtectedList<RfContext>(result.values());
	}

	@Override
	public RfContext getContextWithPrefix(String prefix, int max) {
		Map<String, RfContext> result = new HashMap<String, RfContext>();
		internalGetMembersWithPrefix(result, RfContext.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int max) {
		Map<String, RfPackage> result = new LinkedHashMap<String, RfPackage>();
		internalGetMembersWithPrefix(result, RfPackage.class, prefix, null, false, max, false);
		return new NullProtectedList<RfPackage>(result.values());
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int max) {
		Map<String, RfPackage> result = new HashMap<String, RfPackage>();
		internalGetMembersWithPrefix(result, RfPackage.class, prefix, null, true, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfPackageBody> getPackageBodiesWithPrefix(String prefix, int max) {
		Map<String, RfPackageBody> result = new LinkedHashMap<String, RfPackageBody>();
		internalGetMembersWithPrefix(result, RfPackageBody.class, prefix, null, false, max, false);
		return new NullProtectedList<RfPackageBody>(result.values());
	}

	@Override
	public RfPackageBody getPackageBodyWithPrefix(String prefix, int max) {
		Map<String, RfPackageBody> result = new HashMap<String, RfPackageBody>();
		internalGetMembersWithPrefix(result, RfPackageBody.class, prefix, null, false, max, false);
		return result.isEmpty() ? null : result.values().iterator().next();
	}

	@Override
	public List<RfTypeBody> getTypeBodiesWithPrefix(String prefix, int max) {
		Map<String, RfTypeBody> result = new LinkedHashMap<String, RfTypeBody>();
		internalGetMembersWithPrefix(result, RfTypeBody.class, prefix, null, false, max, false);
		return new NullProtectedList<RfTypeBody>(result.values());
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String pPrefix, int pFlags) {
		// Variables are searched everywhere they are visible, while ports are searched only among
		// local members because useClausesOnly is true.
		RfVariable lResult = getVariableWithPrefix(pPrefix, pFlags, false);
		if (lResult != null) {
			return lResult;
		} else {
			return getPortWithPrefix(pPrefix, pFlags, true);
		}
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String pPrefix, int pFlags) {
		List<IRfNamedElement> lResult = new NullProtectedList<IRfNamedElement>();

		lResult.addAll(getVariablesWithPrefix(pPrefix, pFlags, false));
		// ports are also searched unless only the first match is wanted and one was already found
		if ((pFlags & 1) == 0 || lResult.isEmpty()) {
			lResult.addAll(getPortsWithPrefix(pPrefix, pFlags, true));
		}

		return lResult;
	}

	/**
	 * Returns all the variables visible from this scope
	 * 
	 * @return collection containing all the variables
	 */
	public Collection<? extends IRfNamedElement> getAllSignals() {
		// An empty prefix matches every name; flags 2 are passed on unchanged.
		return getVariablesWithPrefix("", 2, false);
	}

	@Override
	public RfTypeBody getTypeBodyWithPrefix(String pPrefix, int pFlags) {

		Map<String, RfTypeBody> lResult = new HashMap<String, RfTypeBody>();
		internalGetMembersWithPrefix(lResult, RfTypeBody.class, pPrefix, null, false, pFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		Map<String, RfPort> lResult = new LinkedHashMap<String, RfPort>();

		// pSearchAllProject is passed as useClausesOnly, so true restricts the search to local
		// ports.
		internalGetMembersWithPrefix(lResult, RfPort.class, pPrefix, null, false, pFlags, pSearchAllProject);
		return new NullProtectedList<RfPort>(lResult.values());
	}

	@Override
	public RfPort getPortWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		Map<String, RfPort> lResult = new HashMap<String, RfPort>();
		internalGetMembersWithPrefix(lResult, RfPort.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfVariable> getVariablesWithPrefix(String pPrefix, int pFlags, boolean useClausesOnly) {
		Map<String, RfVariable> lResult = new LinkedHashMap<String, RfVariable>();
		// useClausesOnly true keeps the search to local variables; false continues into use
		// clauses and enclosing scopes.
		internalGetMembersWithPrefix(lResult, RfVariable.class, pPrefix, null, false, pFlags, useClausesOnly);
		return new NullProtectedList<RfVariable>(lResult.values());
	}

	@Override
	public RfVariable getVariableWithPrefix(String pPrefix, int pFlags, boolean useClausesOnly) {
		Map<String, RfVariable> lResult = new HashMap<String, RfVariable>();
		internalGetMembersWithPrefix(lResult, RfVariable.class, pPrefix, null, true, pFlags, useClausesOnly);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RfVUnit> getVUnitsWithPrefix(String pPrefix, int iFlags) {

		Map<String, RfVUnit> lResult = new LinkedHashMap<String, RfVUnit>();
		internalGetMembersWithPrefix(lResult, RfVUnit.class, pPrefix, null, false, iFlags, false);

		return new NullProtectedList<RfVUnit>(lResult.values());
	}

	@Override
	public RfVUnit getVUnitWithPrefix(String pPrefix, int iFlags) {

		Map<String, RfVUnit> lResult = new HashMap<String, RfVUnit>();
		internalGetMembersWithPrefix(lResult, RfVUnit.class, pPrefix, null, true, iFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String pPrefix, int pFlags,
			boolean pSearchAllProject) {
		Map<String, RfPropertySequence> lResult = new LinkedHashMap<String, RfPropertySequence>();
		internalGetMembersWithPrefix(lResult, RfPropertySequence.class, pPrefix, null, false, pFlags,
				pSearchAllProject);

		return new NullProtectedList<RfPropertySequence>(lResult.values());
	}

	@Override
	public RfPropertySequence getPropertySequenceWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {

		Map<String, RfPropertySequence> lResult = new LinkedHashMap<String, RfPropertySequence>();
		internalGetMembersWithPrefix(lResult, RfPropertySequence.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	/**
	 * Method used to return a map of the local ports (key: port_name, value: port object)
	 * 
	 * @return map of local ports
	 */
	@SuppressWarnings("unchecked")
	public Map<String, RfPort> mapAllPorts() {

		// Keys are lower-case names, so a later port with the same lower-case name replaces an
		// earlier one. With no ports the result is an immutable empty map.
		final List<RfPort> ports = getLocalMembers(RfPort.class);

		if ((ports == null) || ports.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, RfPort> lResult = new LinkedHashMap<String, RfPort>(ports.size());

		for (RfPort lPort : ports) {
			lResult.put(lPort.getLowerCaseName(), lPort);
		}
		return lResult;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String pPrefix, int pFlags) {
		return getInstanceWithPrefix(pPrefix, pFlags, true);
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfEnum> lResult = new LinkedHashMap<String, RfEnum>();
		internalGetMembersWithPrefix(lResult, RfEnum.class, pPrefix, null, false, pFlags, false);

		return new NullProtectedList<RfEnum>(lResult.values());
	}

	@Override
	public RfEnum getEnumWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfEnum> lResult = new HashMap<String, RfEnum>();
		internalGetMembersWithPrefix(lResult, RfEnum.class, pPrefix, null, true, pFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfType> getTypesWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {
		Map<String, RfType> lResult = new LinkedHashMap<String, RfType>();
		internalGetMembersWithPrefix(lResult, RfType.class, pPrefix, null, false, pFlags, pSearchAllProject);

		return new NullProtectedList<RfType>(lResult.values());
	}

	@Override
	public RfType getTypeWithPrefix(String pPrefix, int pFlags, boolean pSearchAllProject) {
		Map<String, RfType> lResult = new HashMap<String, RfType>();
		internalGetMembersWithPrefix(lResult, RfType.class, pPrefix, null, true, pFlags, pSearchAllProject);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<RfActionBlock> getSequentialStatementsWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfActionBlock> lResult = new LinkedHashMap<String, RfActionBlock>();
		internalGetMembersWithPrefix(lResult, RfActionBlock.class, pPrefix, null, false, pFlags, false);

		return new NullProtectedList<RfActionBlock>(lResult.values());
	}

	@Override
	public RfActionBlock getSequentialStatementWithPrefix(String pPrefix, int pFlags) {
		Map<String, RfActionBlock> lResult = new HashMap<String, RfActionBlock>();
		internalGetMembersWithPrefix(lResult, RfActionBlock.class, pPrefix, null, true, pFlags, false);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String pPrefix, int pFlags) {
		Map<String, IRfNamedElement> lResult = new LinkedHashMap<String, IRfNamedElement>(1);
		// Only elements of other languages, reached through use clauses here and in the enclosing
		// scopes, are collected.
		internalMXGetMembersWithPrefix(lResult, pPrefix, false, pFlags);

		return new NullProtectedList<IRfNamedElement>(lResult.values());
	}

	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String pPrefix, int pFlags) {
		Map<String, IRfNamedElement> lResult = new HashMap<String, IRfNamedElement>(1);
		internalMXGetMembersWithPrefix(lResult, pPrefix, true, pFlags);

		return lResult.isEmpty() ? null : lResult.values().iterator().next();
	}

	@SuppressWarnings("unchecked")
	/**
	 * Adds to pResultMap elements that are external and have pPrefix as prefix
	 * @param pResultMap
	 * @param pPrefix
	 * @param stopAtFirst
	 * @param pFlags
	 */
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(Map<String, T> pResultMap, String pPrefix,
			boolean stopAtFirst, int pFlags) {
		// Gathers other-language elements reachable through this element's use clauses, then
		// repeats the search in each enclosing scope. Each clause list gets its own identity set,
		// so an imported element is expanded once per list and per scope.
		List<ImportInfo> lWildUses = getWildcardUse();
		if (lWildUses != null) {
			Set<IRfNamedElement> lChecked = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			collectFromImports(lChecked, lWildUses, pResultMap, pPrefix, stopAtFirst, pFlags);
		}

		List<ImportInfo> lExplicitUses = getExplicitUse();
		if (lExplicitUses != null) {
			Set<IRfNamedElement> lChecked = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
			collectFromImports(lChecked, lExplicitUses, pResultMap, pPrefix, stopAtFirst, pFlags);
		}

		if (getEnclosingScope() != null) {
			getEnclosingScope().internalMXGetMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends IRfNamedElement> void collectFromImports(Set<IRfNamedElement> lChecked,
			List<ImportInfo> pWildUses, Map<String, T> pResultMap, String pPrefix, boolean stopAtFirst, int pFlags) {
		if (pWildUses == null) {
			return;
		}
		// Stops early when flag 1 is set or stopAtFirst is requested. A library clause is looked
		// up again by name through the mixed-language project, which may return another language's
		// library of that name.
		boolean lStopAtFirst = (pFlags & 1) != 0;
		for (ImportInfo lImportInfo : pWildUses) {
			IRfNamedElement lElement = lImportInfo.getElement();
			if (lElement instanceof RfLibrary) {
				RfProject lProject = getRfProject();
				lElement = lProject.getMixedLangProjectParent().getLibraryWithPrefix(lProject, lElement.getName(), 9);
			}
			// only elements of other languages are collected here
			if (lElement != null && !(lElement instanceof RfNamedElement) && !lChecked.contains(lElement)) {
				lChecked.add(lElement);
				if (lElement instanceof IRfPackageElement) {
					((IRfPackageElement) lElement).getMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
				} else if (lElement instanceof IRfLibraryElement) {
					((IRfLibraryElement) lElement).getMembersWithPrefix(pResultMap, pPrefix, stopAtFirst, pFlags);
				} else {
					// only possible if IRFNamedElement directly
					if (!pResultMap.containsKey(lElement.getName())
							&& DVTStringUtil.matchesWithFlags(lElement.getName(), pPrefix, pFlags | 8)) {
						// Names match ignoring case because flag 8 is added, and an existing key
						// is never overwritten.
						pResultMap.put(lElement.getName(), (T) lElement);
						if (lStopAtFirst || stopAtFirst) {
							return;
						}
					}
				}
			}
		}
		return;
	}

	@SuppressWarnings("unchecked")
	/**
	 * Similar to {@link #internalGetMembersWithPrefix}, except that only the members declared directly in this
	 * element are searched
	 * @param pResultMap
	 * @param pType
	 * @param pPrefix
	 * @param pEnumTypeName
	 * @param stopAtFirst
	 * @param pFlags
	 */
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetLocalMembersWithPrefix(
			Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName, boolean stopAtFirst,
			int pFlags) {

		// Flag bits: 1 stops at the first match, 8 ignores case. Example: flags 9 with prefix
		// "CLK" lower-cases it to "clk" and makes one keyed lookup, while flags 8 scan the local
		// members and test each name with matchesWithFlags.
		boolean lMatchModeFirst = ((pFlags & 1) != 0);

		// exact name lookup: flags are exactly 1, or 9 when the case is ignored (8)
		boolean lMatchExact = pFlags == 1;
		boolean lIgnoredCase = (pFlags & 8) != 0;
		if (lIgnoredCase) {
			pPrefix = pPrefix.toLowerCase();
			lMatchExact = pFlags == 9;
		}

		T lExactMatch = null;

		if (lMatchExact) {
			lExactMatch = getLocalMember(pType, pPrefix);
			// An implicit placeholder does not count as an exact match, and an enum literal whose
			// parent type differs from pEnumTypeName ends the lookup.
			if (lExactMatch != null && !((RfNamedElement) lExactMatch).isImplicit()) {

				if (pEnumTypeName != null && lExactMatch instanceof RfEnum
						&& !((RfEnum) lExactMatch).getParentEnumTypeName().equals(pEnumTypeName)) {
					return;
				}

				if (lExactMatch instanceof RfFunctionsHolder) {
					// Overloaded function holders share a name, so the map size is appended to
					// form a unique key, such as "f0" and then "f1". Other matches use the plain
					// name.
					pResultMap.put(pPrefix + pResultMap.size(), (Z) lExactMatch);
				} else {
					pResultMap.put(pPrefix, (Z) lExactMatch);
				}

			}
		} else {

			List<? extends IRfNamedElement> lCachedListToIterate;
			lCachedListToIterate = getLocalMembers(pType);
			if (lCachedListToIterate == null) {
				return;
			}

			String lLowerCaseName;
			for (IRfNamedElement was : lCachedListToIterate) {
				// Anonymous and implicit members are never offered as matches.
				if (((RfNamedElement) was).isAnonymous() || ((RfNamedElement) was).isImplicit()) {
					continue;
				}

				lLowerCaseName = was.getLowerCaseName();

				if (DVTStringUtil.matchesWithFlags(lLowerCaseName, pPrefix, pFlags | 8)) {
					// overloaded functions share a name, so the key is made unique
					if (was instanceof RfFunctionsHolder) {
						lLowerCaseName += pResultMap.size();
						pResultMap.put(lLowerCaseName, (Z) was);
					} else if (pEnumTypeName == null || (was instanceof RfEnum &&
							((RfEnum) was).getParentEnumTypeName().equals(pEnumTypeName))) {
						pResultMap.put(lLowerCaseName, (Z) was);
					}
					// Without a first-match request the scan continues; otherwise it ends at the
					// first name match.
					if (!stopAtFirst && !lMatchModeFirst) {
						continue;
					}
					return;
				}
			}
		}

		return;

	}

	/**
	 * Internal method. Fills the supplied resultMap with elements that have the supplied prefix (in the specified mode)
	 * 
	 * @param <Z>
	 *            The type of the result elements
	 * @param <T>
	 *            The type of the elements to be retrieved
	 * @param pResultMap
	 *            (out) map to be filled
	 * @param pType
	 *            the type of the elements to be retrieved
	 * @param pPrefix
	 *            the prefix of the elements to be retrieved
	 * @param stopAtFirst
	 * @param pFlags
	 *            - the match mode to be used
	 */
	@SuppressWarnings("unchecked")
	protected <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMembersWithPrefix(
			Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName, boolean stopAtFirst,
			int pFlags, boolean useClausesOnly) {

		// Search order: local members, then use clauses, then entities of the enclosing library,
		// then the enclosing scopes. After a stage the search stops once a first-match request has
		// a result or flag 0x20 has collected 100 entries. Function holders skip these checks so
		// overloads from every scope are gathered.
		internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags);

		boolean lCheckForFirstFound = (pFlags & 1) != 0;
		boolean lCheckForMoreThanOneFound = (pFlags & 0x20) != 0;
		int lMapSize = pResultMap.size();

		if (pType != RfFunctionsHolder.class
				&& (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) || (lCheckForMoreThanOneFound && lMapSize >= 100))) {
			return;
		}

		// In use-clause-only mode, function holders named deallocate or to_string are also looked
		// up in the use clauses. Every use-clause-only search ends after that, without the
		// enclosing scopes.
		if (useClausesOnly && pType == RfFunctionsHolder.class) {
			if ("deallocate".equals(pPrefix) || "to_string".equals(pPrefix)) {
				internalGetMemberWithPrefixInUseClauses(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags,
						useClausesOnly);
				lMapSize = pResultMap.size();
				if (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0)
						|| (lCheckForMoreThanOneFound && lMapSize >= 100)) {
					return;
				}
			}
		}

		if (useClausesOnly) {
			return;
		}

		if (this instanceof RfLibrary) {
			// A library may translate the requested name before its use clauses are searched.
			pPrefix = ((RfLibrary) this).translateLibraryName(pPrefix);
		}

		internalGetMemberWithPrefixInUseClauses(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst, pFlags,
				useClausesOnly);

		/*
		 * Entities from the enclosing library
		 */
		if (pType == RfEntity.class) {
			// Adds the library's own entities, which are visible without a use clause.
			RfLibrary lParentLibrary = getEnclosingLibrary();
			if (lParentLibrary != null) {
				lParentLibrary.internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix,
						/* no Package_Name involved */null, stopAtFirst, pFlags);
				lMapSize = pResultMap.size();
				if (((lCheckForFirstFound || stopAtFirst) && lMapSize > 0)
						|| (lCheckForMoreThanOneFound && lMapSize >= 100)) {
					return;
				}
			}
		}

		// A context forwards only its own members and clauses, not those of its enclosing scope.
		if ((this instanceof RfContext)) {
			return;
		}

		RfNamedElement lEnclosingScope = getEnclosingScope();
		if (lEnclosingScope != null) {
			lEnclosingScope.internalGetMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName, stopAtFirst,
					pFlags, useClausesOnly);
		}

		return;
	}

	@SuppressWarnings("unchecked")
	public <Z extends IRfNamedElement, T extends IRfNamedElement> void internalGetMemberWithPrefixInUseClauses(
			final Map<String, Z> pResultMap, Class<T> pType, String pPrefix, String pEnumTypeName,
			boolean stopAtFirst, final int pFlags, boolean useClausesOnly) {

		// Wildcard targets that are packages or libraries add their local members. For explicit
		// uses, a context is searched fully, and any other item is added when it has the requested
		// class and its name matches. The same stop rules as internalGetMembersWithPrefix apply
		// after each clause.
		boolean lCheckForFirstFound = (pFlags & 1) != 0;
		boolean lCheckForMoreThanOneFound = (pFlags & 0x20) != 0;
		int lMapSize = pResultMap.size();

		List<ImportInfo> lImports = getWildcardUse();
		if (lImports != null) {
			for (ImportInfo lImportInfo : lImports) {
				IRfNamedElement lImportedTarget = lImportInfo.getElement();

				if (lImportedTarget instanceof RfPackage) {
					((RfPackage) lImportedTarget).internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, null,
							stopAtFirst, pFlags);

				} else if (lImportedTarget instanceof RfLibrary) {
					((RfLibrary) lImportedTarget).internalGetLocalMembersWithPrefix(pResultMap, pType, pPrefix, null,
							stopAtFirst, pFlags);

				} else if (lImportedTarget instanceof IRfLibraryElement) {
					if (pType == RfEntity.class) {
						((IRfLibraryElement) lImportedTarget).getDesignWithPrefix(pPrefix, pFlags);
					}
				}

				lMapSize = pResultMap.size();
				if (pType == RfFunctionsHolder.class
						|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
					continue;
				} else {
					return;
				}
			}
		}

		List<ImportInfo> lExplicitUse = getExplicitUse();

		if (lExplicitUse != null) {
			for (ImportInfo lImportedTarget : lExplicitUse) {
				IRfNamedElement lImportInfo = lImportedTarget.getElement();

				if (lImportInfo instanceof RfContext) {
					RfContext lHijackedContext = (RfContext) lImportInfo;
					lHijackedContext.internalGetMembersWithPrefix(pResultMap, pType, pPrefix, pEnumTypeName,
							stopAtFirst, pFlags, useClausesOnly);
					lMapSize = pResultMap.size();
					if (pType == RfFunctionsHolder.class
							|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
						continue;
					} else {
						return;
					}
				} else if (lImportInfo != null) {
					String lLowerCaseName = lImportInfo.getName();
					if (pType.isInstance(lImportInfo) && lImportInfo instanceof RfNamedElement && !pResultMap.containsKey(lLowerCaseName)
							&& DVTStringUtil.matchesWithFlags(lLowerCaseName, pPrefix, pFlags | 8)) {
						pResultMap.put(lLowerCaseName, (Z) lImportInfo);
						lMapSize = pResultMap.size();
						if (pType == RfFunctionsHolder.class
								|| (!((lCheckForFirstFound || stopAtFirst) && lMapSize > 0) && (!lCheckForMoreThanOneFound || lMapSize < 100))) {
							continue;
						} else {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public int getLine() {
		// Line of the primary declaration, or 0 when there is none.
		RfDefElement lDef = getDeclaration();
		if (lDef != null) {
			return lDef.getStartLine();
		}
		return 0;
	}

	public int getStartOffset() {
		RfDefElement lDef = getDeclaration();
		if (lDef != null) {
			return lDef.getStartOffset();
		}
		return 0;
	}

	@Override
	public String getComment() {
		// Returns empty text without a declaration; predefined elements get a "PREDEFINED: "
		// prefix.
		RfDefElement lDef = getDeclaration();
		if (lDef == null) {
			return "";
		}
		if (isPredefined()) {
			return "PREDEFINED: " + lDef.getDefComment();
		}
		return lDef.getDefComment();
	}

	public String getRawComment() {
		RfDefElement lDef = getDeclaration();
		if (lDef == null) {
			return "";
		}
		if (isPredefined()) {
			return "PREDEFINED: " + lDef.getRawDefComment();
		}
		return lDef.getRawDefComment();
	}

	@Override
	public String getRawUntrimmedComment(String pCommentPrefix) {
		// The untrimmed comment comes from the declaration's comment block, with the same
		// predefined prefix.
		CommentBlock lCommentBlock = getCommentBlock();
		if (lCommentBlock == null) {
			return "";
		}
		if (isPredefined()) {
			return "PREDEFINED: " + lCommentBlock.toRawUntrimmedString(pCommentPrefix);
		}
		return lCommentBlock.toRawUntrimmedString(pCommentPrefix);
	}

	public CommentBlock getCommentBlock() {
		RfDefElement lDef = getDeclaration();
		return lDef != null ? lDef.getCommentBlock() : null;
	}

	@SuppressWarnings("unchecked")
	public void removeDef(RfDefElement pDef) {
		// Removing a def invalidates everything derived from it: resolved types, all lazily cached
		// member lists, the enum map and the cached base type. Imports from the def's file are
		// marked dirty for removeDirtyImports, and the holder drops the HIDs of that file.
		if (defs != null) {
			defs = OptimizedUtils.listContainerRemove(defs, pDef);
			clearAssociatedTypes();
		}

		arguments = null;

		cachedSignals = null;
		cachedMembers = null;
		cachedLocalMembers = null;
		cachedAllMembers = null;

		enumsByName = null;

		associatedType = null;

		RfFileDef lFileDef = pDef.getDefFile();
		if (lFileDef != null) {
			ParserPath lParserPath = lFileDef.getParserPath();
			setImportsDirty(lParserPath);
			if (fHidHolder != null && lParserPath != null) {
				fHidHolder.invalidate(lParserPath);
			}
		}
	}

	/**
	 * Removes the given element from the members of this element
	 * @param pElement
	 */
	public void removeElement(RfNamedElement pElement) {
		// Removes by identity through the iterator of getMembers(). An element held inside an
		// RfDuplicate is not matched here, because only the map entries are compared.
		Collection members = getMembers();
		if (members != null) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				Object was = iterator.next();
				if (was == pElement) {
					iterator.remove();
				}

			}
		}
	}

	@Override
	public boolean checkEquals(Object pObject) {
		// Identity comparison, unlike equals, which compares name paths.
		if (pObject == this) {
			return true;
		}
		return false;
	}


	/**
	 * Resolves the use and library clauses of this element and of its members.
	 */
	protected void resolveUses(RfProject project, boolean showErrors, boolean fixDefBeforeUseErrors, boolean forceEntireResolve) {
		// Binds every use and library clause of this element to its target and reports semantic
		// errors: missing items, deprecated IEEE packages, non-standard packages, explicit STD or
		// WORK library clauses, and uses before declaration. It also records referenced names and
		// tells the project about changed imports, then recurses into members.
		LibraryPackageScope libPkgScope = getLibPkgScope();
		
		if (fWildcardUses != null && !fWildcardUses.isEmpty()) {
			for(ImportInfo use : fWildcardUses){
				if (use instanceof ImportInfo.StdImportInfo) {
					// the implicit standard import needs no resolution
					continue;
				}
				IRfNamedElement previousElement = use.getElement();
				
				// When fixing def-before-use errors, a clause that is already bound is not
				// resolved again. Only its declaration order is checked, and an error is reported
				// if the target comes after the clause.
				if (fixDefBeforeUseErrors && previousElement != null && !(previousElement instanceof ImportInfo.ErrorPackage)){
					 if (!previousElement.isPredefined()) {
							List<?> chunks = use.getUseClauseList();
							if (previousElement instanceof RfNamedElement &&
									!((RfNamedElement)previousElement).isDeclaredBefore(use)) {
								boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
										(this, previousElement, project);
								if (enableDefBeforeUse && showErrors && chunks != null) {
									DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
									int startOffset = ch.offset;
									int endOffset = startOffset + ch.name.length();
									
									IRfDefElement defBeforeUse = 
										RfProject.getUsageBeforeDeclaration(previousElement);
									if (defBeforeUse != null) {
										project.addSemanticError(
												1, 
												"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
												"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
												libPkgScope, startOffset, endOffset, null,
												use.getLine(), use.getParserPath(), 
												RfKind.of(previousElement).getCapitalizedName(),
												previousElement.getName(),
												defBeforeUse.getStartLine(),
												defBeforeUse.getParserPath());
									}
								}
							}
					 }
					continue;
				}

				
				// An ErrorPackage result names the missing part, and the error spans that part's
				// text, located through its chunk index.
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getExplicitOffset(((ImportInfo.ErrorPackage) element).getIndex());
					int length = name.length();
					int endOffset = offset + length;
					
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(), 
							libPkgScope, offset, endOffset, null,
							use.getLine(), use.getParserPath(), name);
				}
				// Library names other than WORK, and package names, are recorded upper-cased as
				// references in the enclosing library and as identifiers referenced by this
				// element.
				List<?> chunks = use.getUseClauseList();
				if (chunks != null && chunks.size() >= 2) {
					DataTypeChunk chunk0 = (DataTypeChunk) chunks.get(0);
					DataTypeChunk chunk1 = (DataTypeChunk) chunks.get(1);
					String libName = chunk0.name.toUpperCase();
					String pkgName = chunk1.name.toUpperCase();
					if (!libName.equals("WORK")) { //$NON-NLS-1$
						addReference(libName);
						addReferenceToIdentifierName(libName);
					}
					addReference(pkgName);
					addReferenceToIdentifierName(pkgName);
					// Names are upper-cased above, so a clause like "use ieee.std_logic_arith.all"
					// in any letter case reaches these checks.
					// the synopsys packages of the predefined ieee library use each other
					if (libName.equals("IEEE") && !RfProject.isPredefined(use.getParserPath()) && (pkgName.equals("STD_LOGIC_SIGNED")  //$NON-NLS-1$ //$NON-NLS-2$
							|| pkgName.equals("STD_LOGIC_UNSIGNED") //$NON-NLS-1$
							|| pkgName.equals("STD_LOGIC_ARITH"))) { //$NON-NLS-1$
						// The warning spans the package chunk. Example: the chunk at offset 120
						// with STD_LOGIC_ARITH covers offsets 120 to 135, with quick-fix kind 6
						// attached.
						int startOffset = chunk1.offset;
						int endOffset = startOffset + pkgName.length();
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", chunk1.name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 6); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								"DEPRECATED_PACKAGE: Package ''{0}.{1}'' is deprecated, use ''IEEE.NUMERIC_STD'' standard package", //$NON-NLS-1$
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunk0, chunk1);
					}else if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_MISC"))) { //$NON-NLS-1$ //$NON-NLS-2$
						// STD_LOGIC_MISC gets quick-fix kind 7, and this branch has no check that
						// the file is predefined.
						int startOffset = chunk1.offset;
						int endOffset = startOffset + pkgName.length();
						
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", chunk1.name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 7); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								RfSemanticError.NON_STANDARD_USE_CLAUSE_PACKAGE, 
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunk0, chunk1);
					}
				}
				
				// A resolved target that is not predefined and is declared after this clause (by
				// compile order, then line and offset) yields a USAGE_BEFORE_DECLARATION error
				// when the project enables that check.
				if (element != null) {
					String elementName = element.getName();
					addReference(elementName);
					addReferenceToIdentifierName(elementName);
					if (!element.isPredefined()) {
						if (element instanceof RfNamedElement &&
							!((RfNamedElement)element).isDeclaredBefore(use)) {
							boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
								(this, element, project);
							if (enableDefBeforeUse && showErrors && chunks != null) {
								DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
								int startOffset = ch.offset;
								int endOffset = startOffset + ch.name.length();
								
								IRfDefElement defBeforeUse = 
									RfProject.getUsageBeforeDeclaration(element);
								if (defBeforeUse != null) {
									project.addSemanticError(
											1, 
											"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
											"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
											libPkgScope, startOffset, endOffset, null,
											use.getLine(), use.getParserPath(), 
											RfKind.of(element).getCapitalizedName(),
											element.getName(),
											defBeforeUse.getStartLine(),
											defBeforeUse.getParserPath());
								}
							}
						}
					}
				}
				
					
				
				// A resolved package, and the package enclosing any target whose binding changed,
				// are reported to the project as changed imports for incremental rebuilds.
				if (element instanceof RfPackage) {
					project.setIncrementalChangedImports(
							true, element.getName(), this);
				}	
				if (element != null && element != use.getElement()) {
					RfPackage pkg = element.getEnclosingScope(RfPackage.class);
					if (pkg != null) {
						project.setIncrementalChangedImports(
								true, pkg.getName(), this);
					}
				}				
				use.setElement(element);
			}
			// Sorting moves clauses with predefined targets behind the project's own clauses.
			if (fWildcardUses.size() > 1) {
				fWildcardUses.sort(importOrder);
			}
		}
		
		
		if (fExplicitUses != null && !fExplicitUses.isEmpty()) {
			for (ImportInfo use : fExplicitUses) {
				IRfNamedElement previousElement = use.getElement();
				
				// se face verificarea sa vedem ca nu s-a rezolvat deja...
				// ca altfel se ia ce a fost rezolvat...
				if (fixDefBeforeUseErrors && use.getElement() != null && !(use.getElement() instanceof ImportInfo.ErrorPackage)) {
					// In this mode explicit uses that are already bound are skipped entirely,
					// without the order check applied to wildcard uses.
					continue;
				}
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				// keep the previous error package when it reports the same missing item
				if (element instanceof ImportInfo.ErrorPackage && previousElement instanceof ImportInfo.ErrorPackage) {
					// Keeping the earlier ErrorPackage object makes element equal to
					// use.getElement(), so an unchanged error is not reported as a changed import.
					if (((ImportInfo.ErrorPackage)previousElement).getNameOfMissingItem().equals(use.getExplicitName())) {
						element = previousElement;
					}
				}
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getExplicitOffset(((ImportInfo.ErrorPackage) element).getIndex());
					int length = name.length();
					int endOffset = offset + length;
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(), 
							libPkgScope, offset, endOffset, null,
							use.getLine(), use.getParserPath(), name);
				}

				List<?> chunks = use.getUseClauseList();
				if (chunks != null && chunks.size() >= 2) {
					String libName = ((DataTypeChunk) chunks.get(0)).name.toUpperCase();
					String pkgName = ((DataTypeChunk) chunks.get(1)).name.toUpperCase();
					if (!libName.equals("WORK")) { //$NON-NLS-1$
						addReference(libName);
						addReferenceToIdentifierName(libName);
					}
					addReference(pkgName);
					addReferenceToIdentifierName(pkgName);
					if (libName.equals("IEEE") && !RfProject.isPredefined(use.getParserPath()) && (pkgName.equals("STD_LOGIC_SIGNED") || pkgName.equals("STD_LOGIC_UNSIGNED") || pkgName.equals("STD_LOGIC_ARITH"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						// The offset assumes the package name follows "ieee." directly. Example:
						// chunk 0 at offset 100 gives a warning from 105 to 120 for
						// STD_LOGIC_ARITH.
						int startOffset = use.getUseClauseList().get(0).offset + "ieee.".length(); //$NON-NLS-1$
						int endOffset = startOffset + pkgName.length();

						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", ((DataTypeChunk) chunks.get(1)).name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 6); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								"DEPRECATED_PACKAGE: Package ''{0}.{1}'' is deprecated, use ''IEEE.NUMERIC_STD'' standard package", //$NON-NLS-1$
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunks.get(0), chunks.get(1));
					}else if (libName.equals("IEEE") && (pkgName.equals("STD_LOGIC_MISC"))) { //$NON-NLS-1$ //$NON-NLS-2$
						// Same offset rule as for the deprecated packages, with quick-fix kind 7.
						int startOffset = use.getUseClauseList().get(0).offset + "ieee.".length(); //$NON-NLS-1$
						int endOffset = startOffset + pkgName.length();
						
						Map<String, Object> data = new HashMap<String, Object>(4);
						data.put("QUICKFIX_ELEMENT_NAME", ((DataTypeChunk) chunks.get(1)).name); //$NON-NLS-1$
						data.put("QUICKFIX_KIND", 7); //$NON-NLS-1$
						
						project.addSemanticError(
								2, 
								RfSemanticError.NON_STANDARD_USE_CLAUSE_PACKAGE, 
								libPkgScope,
								startOffset, endOffset,
								data,
								use.getLine(), use.getParserPath(), chunks.get(0), chunks.get(1));
					}
				}
				if (element != null) {
					String elementName = element.getName();
					
					addReference(elementName);
					addReferenceToIdentifierName(elementName);
					if (!element.isPredefined()) {
						if (element instanceof RfNamedElement &&
								!((RfNamedElement)element).isDeclaredBefore(use)) {
								boolean enableDefBeforeUse = RfProject.isEnableDefBeforeUseCheck
									(this, element, project);
								if (enableDefBeforeUse && showErrors && chunks != null) {
									DataTypeChunk ch = (DataTypeChunk)chunks.get(chunks.size() - 1);
									int startOffset = ch.offset;
									int endOffset = startOffset + ch.name.length();
									
									IRfDefElement defBeforeUse = 
										RfProject.getUsageBeforeDeclaration(element);
									if (defBeforeUse != null) {
										project.addSemanticError(
												1, 
												"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n" + //$NON-NLS-1$
												"    at line {2,number,#######} in {3}",  //$NON-NLS-1$
												libPkgScope, startOffset, endOffset, null,
												use.getLine(), use.getParserPath(), 
												RfKind.of(element).getCapitalizedName(),
												element.getName(),
												defBeforeUse.getStartLine(),
												defBeforeUse.getParserPath());
									}
								}
							}
						}

				}
				if (element != null && element != use.getElement()) {
					RfPackage pkg = element.getEnclosingScope(RfPackage.class);
					if (pkg != null) {
						project.setIncrementalChangedImports(
								true, pkg.getName(), this);
					}
				}				
				use.setElement(element);
			}
			if (fExplicitUses.size() > 1) {
				fExplicitUses.sort(importOrder);
			}
		}
		
		// An unknown library gets quick-fix kind 13. A resolved STD or WORK clause gets a warning
		// with quick-fix kind 8, since VHDL makes both libraries visible without a clause.
		if (fLibraryClauses != null && !fLibraryClauses.isEmpty()) {
			for (ImportInfo use:fLibraryClauses) {
				if (fixDefBeforeUseErrors && use.getElement() != null && !(use.getElement() instanceof ImportInfo.ErrorPackage)){
					continue;
				}
				IRfNamedElement element = use.resolve(project, this, forceEntireResolve);
				if (element instanceof ImportInfo.ErrorPackage && showErrors && use.getParserPath() != null) {
					String name = ((ImportInfo.ErrorPackage) element).getNameOfMissingItem();
					int offset = use.getOffset();
					int length = name.length();
					int endOffset = offset + length;
					Map<String, Object> data = new HashMap<String, Object>(4);
					data.put("QUICKFIX_ELEMENT_NAME", name); //$NON-NLS-1$
					data.put("QUICKFIX_KIND", 13); //$NON-NLS-1$
					project.addSemanticError(
							1, 
							((ImportInfo.ErrorPackage) element).getErrorMessage(),
							libPkgScope, offset, endOffset, data,
							use.getLine(), use.getParserPath(), name);
				} else if (element instanceof RfLibrary) {
					List<?> chunks = use.getUseClauseList();
					if (chunks != null && !chunks.isEmpty()) {
						String libName = ((DataTypeChunk)chunks.get(0)).name.toUpperCase();
						if (!libName.equals("WORK")) { //$NON-NLS-1$
							addReference(libName);
							addReferenceToIdentifierName(libName);
						}
						//Explicit WORK or STD. Warning semantic error will be generated
						//if present.
						if ((libName.equals("STD") || libName.equals("WORK"))) { //$NON-NLS-1$ //$NON-NLS-2$
							int offset = use.getOffset();
							int length = libName.length();
							int endOffset = offset + length;
							Map<String, Object> data = new HashMap<String, Object>(4);
							data.put("QUICKFIX_ELEMENT_NAME", libName); //$NON-NLS-1$
							data.put("QUICKFIX_KIND", 8); //$NON-NLS-1$
							project.addSemanticError(
									2, 
									"IMPLICIT_LIBRARY_ACCESS: Access to ''{0}'' library is implicit; the library clause can be removed", //$NON-NLS-1$
									libPkgScope, offset, endOffset, data,
									use.getLine(), use.getParserPath(), chunks.get(0));
						}
					}
				}
				
				use.setElement(element);
			}
		}
		
		// Members repeat the whole procedure, so every nested scope binds its own clauses.
		Collection members = getMembers();
		if (members != null) {
			resolveUses(members.iterator(), project, showErrors, fixDefBeforeUseErrors, forceEntireResolve);
		}		
	}

	/**
	 * Resolves the use clauses of each of the given members.
	 */
	protected void resolveUses(Iterator<? extends RfNamedElement> members, RfProject project, boolean showErrors, boolean fixDefBeforeUseErrors, boolean forceEntireResolve) {
		while (members.hasNext()) {
			RfNamedElement member = members.next();
			member.resolveUses(project, showErrors, fixDefBeforeUseErrors, forceEntireResolve);
		}
	}

	/**
	 * Resolves the types of the members of this element.
	 */
	protected void resolveTypes(ConfigInfo info, RfProject project, boolean showErrors, boolean resolveConstraints, boolean forceEntireResolve, Set<Class<? extends IRfScopeElement>> typesToRetain) {
		// Record types used by this scope are gathered anew on the pass that does not resolve
		// constraints. info is shared rather than copied, and each element sets its own closest
		// type container before resolving its members.
		if (!resolveConstraints) {
			fTransientUsedRecordTypes = null;
		}
		info.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		
		// Duplicates are expanded so that each element behind a shared key has its types resolved.
		Collection members = getMembers(false, true);
		if (members != null) {
			resolveTypes(info, members.iterator(), project, showErrors, resolveConstraints, forceEntireResolve, typesToRetain);
		}		
	}

	/**
	 * Resolves the types of each of the given members, skipping the retained classes.
	 */
	protected void resolveTypes(ConfigInfo info, Iterator<? extends RfNamedElement> members, RfProject project, boolean showErrors, boolean resolveConstraints, boolean forceEntireResolve, Set<Class<? extends IRfScopeElement>> typesToRetain) {
		while (members.hasNext()) {
			RfNamedElement member = members.next();
			// Classes in typesToRetain are skipped by exact class.
			if (typesToRetain != null && typesToRetain.contains(member.getClass())) {
				continue;
			}
			if (info.incremental && (member instanceof RfArchitecture || member instanceof RfConfiguration)) {
				// architectures and configurations are skipped during incremental resolution
				continue;
			}
			member.resolveTypes(info, project, showErrors, resolveConstraints, forceEntireResolve, typesToRetain);
		}
	}

	
	/**
	 * Element is predefined when its declaration is predefined.
	 */
	@Override
	public boolean isPredefined() {
		// Predefined status follows the primary declaration; an element without a declaration is
		// not predefined.
		RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return false;
		}
		return declaration.isPredefined();
	}

	@Override
	public boolean isAnonymous() {
		// Anonymous names start with '@', as produced by getUniqueNameForAnonymous; a null or
		// empty name is not anonymous.
		if (fName == null || fName.length() <= 0 || fName.charAt(0) != '@') {
			return false;
		}
		return true;
	}

	
	public static String getUniqueNameForAnonymous(ParserPath file, LineInfo li) {
		return "@" + file + '@' + li.line; //$NON-NLS-1$
	}

	public String getSemanticErrorCodeForDuplicate() {
		// Message pattern for duplicate names: {0} is the name, {1} the line and {2} the file of
		// the earlier declaration.
		return "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n" + //$NON-NLS-1$
        "    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public RfProject getRfProject() {
		// Walks up from the enclosing scope and returns null when this element is not attached
		// under a project.
		RfNamedElement element = getEnclosingScope();
		while (element != null && !(element instanceof RfProject)) {
			element = element.getEnclosingScope();
		}
		return (RfProject)element;
	}

	@Override
	public Image getImage() {
		return null;
	}
	
	@Override
	public Image testGetImage(String name) {
		// Reads the DVTImages static field with the given name by reflection and fetches its image
		// from the cache. Any failure, such as an unknown field name, yields null.
		Image result = null;
		try {
			ImageDescriptor rImage = (ImageDescriptor)DVTImages.class.getDeclaredField(name).get(null);
			result = DVTImages.imageCache.getImage(rImage);
		} catch (Exception ex) {
			return null;
		}
		return result;
	}
	
	/**
	 * Finds the configuration rule that binds the given component instance, descending
	 * through the block rules along the given path.
	 */
	public static BindingRuleWrapper computeAndVerifyBinds2(RfComponent component, RfInstance instance, ElementPath path, Collection<? extends IRfConfigurationRule> parentRules, ElementPath previousRulePath)
	{
		// Finds the configuration rule that binds a component instance. While more than one path
		// segment remains, the first segment must match a block rule, whose local rules are then
		// searched with the rest of the path. At the last level the component rules decide.
		if(parentRules == null || parentRules.isEmpty())
		{
			return null;
		}
		if(path == null || path.length() <= 1)
		{
			// Instances named by earlier LIST rules are collected so a later ALL rule does not
			// claim them. Example: with rules "for u1 : comp" then "for all : comp", u1 binds to
			// the first rule and u2 to the second.
			ArrayList<IRfNamedElement> processedInstances = new ArrayList<IRfNamedElement>();
			for (IRfConfigurationRule configurationRule : parentRules) {
				if(!(configurationRule instanceof RfConfigurationRule))
				{
					continue;
				}
				RfConfigurationRule ruleElement = (RfConfigurationRule)configurationRule;
				IRfNamedElement blockOrComponent = ruleElement.getComponentElement();
				// Block rules and rules for other components are skipped.
				if(ruleElement.isBlockRule() || !component.equals(blockOrComponent))
				{
					continue;
				}
				
				switch (ruleElement.getRuleCoverage()) {
					case LIST: {
						// A LIST rule binds only the instances it names, and needs a non-null
						// instance.
						if(instance == null) continue;
						List<RfInstance> instances = ruleElement.getSpecificationInstances();
						if(instances == null)
						{
							continue;
						}
						
						for (RfInstance rfInstance : instances) {
							if(instance.equals(rfInstance))
							{
								return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
							}
							processedInstances.add(rfInstance);
						}
						break;
					}
					case ALL: if(instance == null) continue;
						if( ! processedInstances.contains(instance))
						{
							return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
						}
						break;
					// OTHERS binds whatever reaches it, even when no instance is given.
					case OTHERS: return BindingRuleWrapper.fromRule(ruleElement, previousRulePath);
					default:
						break;
				}
			}
			return null;
		}
		
		// The rules are copied before the loop, and the first segment must equal a block rule's
		// block name.
		parentRules = new ArrayList<IRfConfigurationRule>(parentRules);
		String firstSegment = path.getSegments()[0];
		if(firstSegment == null)
		{
			return null;
		}
		for (IRfConfigurationRule configurationRuleParam : parentRules) {
			RfConfigurationRule configurationRule = (RfConfigurationRule) configurationRuleParam;
			if(!configurationRule.isBlockRule())
			{
				continue;//we need block rules to process deeper in hierarchy (no need for component rule)
			}
			
			IRfBlockElement blockElement = configurationRule.getBlockElement();
			if(blockElement != null)
			{
				if(firstSegment.equals(blockElement.getName()))
				{
					path = path.removeFirstSegment();
					BindingRuleWrapper result = computeAndVerifyBinds2(component, instance, path, configurationRule.getLocalRules(), previousRulePath);
					if(result != null)
					{
						return result;
					}
				}
			}
		}
		
		return null;
	}


    @Override
    public void deepClean(){
	// Drops references so the subtree can be garbage collected; a project keeps its name. Import
	// lists are emptied in place rather than set to null.
	if (! (this instanceof RfProject)) {
	    fName = null;
	}
	
	if (defs != null) {
	    OptimizedUtils.deepCleanContainer(defs);
	}
	defs = null;
	
	compileInfo = null;
	
	if (fHidHolder != null) {
	    fHidHolder.deepClean();
	}
	fHidHolder = null;
	
	enclosingScope = null;
	
	if (fMembers != null) {
	    fMembers.deepClean();
	}
	fMembers = null;
	
	setConfigNames(null);
	
	if (fWildcardUses != null) {
	    fWildcardUses.clear();
	}
	if (fExplicitUses != null) {
	    fExplicitUses.clear();
	}
	if (fLibraryClauses != null) {
	    fLibraryClauses.clear();
	}
	
	arguments = null;
	cachedSignals = null;
	cachedMembers = null;
	cachedLocalMembers = null;
	cachedAllMembers = null;
	fConfigNames = null;
	
	// transient
	fTransientResolvedGenericMap = null;
	enumsByName = null;
	associatedType = null;
    }


    @SuppressWarnings("unchecked")
    @Override
    public IRfNamedElement semanticGetMember(String memberName, IHid personalTracker, ParserPath path, IRfNamedElement fileElement, IRfNamedElement returnIfNotFound,
	    boolean ignoreImplicitlyUsed, boolean reportNoMemberError, boolean isJsonRequest) {
	
	// An identity-based visited set stops endless loops through use clauses or contexts that reach
	// one another.
	Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
	return semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed,
		reportNoMemberError, personalTracker);
    }

    
    @SuppressWarnings("unchecked")
    protected IRfNamedElement semanticGetMember(Set<IRfNamedElement> visited, boolean isJsonRequest, String memberName,
	    boolean ignoreImplicitlyUsed, boolean reportNoMemberError, IHid personalTracker) {
	
	// Search order: local members, then use clauses, then the enclosing scope. A context does not
	// look beyond its own clauses.
	if(visited.contains(this)) {
	    return null;
	}
	
	IRfNamedElement member = semanticGetLocalMember(memberName, personalTracker, null, null, visited, null,
		ignoreImplicitlyUsed, reportNoMemberError, isJsonRequest);
	if (member != null) {
	    return member;
	}
	
	// check use clauses
	member = semanticGetMemberInUseClauses(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
	
	if (member != null) {
	    return member;
	}
	
	if(this instanceof RfContext) {
	    return member;
	}
	
	
	// search enclosing scope
	RfNamedElement enclosingScope = this.getEnclosingScope();
	// A top configuration rule searches its library and then
	// semanticGetMemberInSTDStandardUseClause instead of its enclosing scope. Both this branch and
	// the enclosing-scope search run only when ignoreImplicitlyUsed is set.
	if(this instanceof RfConfigurationRule && !(enclosingScope instanceof RfConfigurationRule) && !(enclosingScope instanceof RfConfiguration)) {
	    // a top rule of a configuration is searched in its library, not in the enclosing scope
	    RfLibrary library = this.getEnclosingLibrary();
	    if(library != null && ignoreImplicitlyUsed) {
		member =  library.semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
		
		if(member == null) {
		    member =  library.semanticGetMemberInSTDStandardUseClause(memberName);
		}
	    }
	} else  if (ignoreImplicitlyUsed && enclosingScope != null) {
	    member = enclosingScope.semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
	}
	
	return member;
    }


    @SuppressWarnings("unchecked")
    @Override
    public IRfNamedElement semanticGetLocalMember(String memberName, IHid personalTracker, ParserPath path, IRfNamedElement fileElement, Set<IRfNamedElement> visited,
	    List<String> typeHierarchyNames, boolean ignoreImplicitlyUsed, boolean reportNoMemberError, boolean isJsonRequest) {
	
	// Marks this scope as visited. A tracker with a COMPONENT_TYPE occurrence restricts the lookup
	// to components; otherwise the MEMBERS_OTHERS classes apply, compared by exact class.
	if (visited != null) {
	    if(visited.contains(this)) {
		return null;
	    }
	    visited.add(this);
	}
	
	Set<Class<? extends IRfNamedElement>> kinds = (personalTracker != null && personalTracker.hasOccurrence(HidQualifierCache.COMPONENT_TYPE)) ?
		Collections.<Class<? extends IRfNamedElement>>singleton(RfComponent.class) : 
		    DVTRfUtils.MEMBERS_OTHERS;
		
		
		return getLocalMember(kinds, memberName, null);
    }
    
    

    public IRfNamedElement semanticGetMemberInUseClauses(Set<IRfNamedElement> visited, boolean isJsonRequest, String memberName, boolean ignoreImplicitlyUsed,
	    boolean reportNoMemberError, IHid personalTracker) {
	
	// Wildcard targets are searched first: named elements through their local members of the
	// MEMBERS_OTHERS classes, and other-language libraries by design name ignoring case. The first
	// hit wins.
	IRfNamedElement member = null;
	
	// use all use and library packages from wildcards
	List<ImportInfo> wildcardUses = getWildcardUse();
	if (wildcardUses != null) {
	    for (ImportInfo wildcardUse : wildcardUses) {
		IRfNamedElement element = wildcardUse.getElement();
		    
		if(element instanceof RfNamedElement) {
		    
		    RfNamedElement local = ((RfNamedElement) element).getLocalMember(DVTRfUtils.MEMBERS_OTHERS, memberName, null);
		    
		    if(local != null) {
			member = local;
			break;
		    }
		}else if(element instanceof IRfLibraryElement) {
		    IRfDesignElement design = ((IRfLibraryElement) element).getDesignWithPrefix(memberName, 9);
		    
		    if(design != null) {
			member = design;
			break;
		    }
		}
	    }
	    
	    if(member != null) {
		return member;
	    }
	}
	    
	// search explicitly used packages
	List<ImportInfo> explicitUses = getExplicitUse();
	if (explicitUses != null) {
	    for (ImportInfo explicitUse : explicitUses) {
		IRfNamedElement element = explicitUse.getElement();

		// For explicit uses, a context is searched as a scope. An item matches when its name
		// equals memberName ignoring case and its class is in MEMBERS_OTHERS. An imported type
		// also exposes its enum literals: use work.pkg.color makes red visible when color is an
		// enumeration with that literal.
		if( element instanceof RfContext) {
		    member = ((RfContext) element).semanticGetMember(visited, isJsonRequest, memberName, ignoreImplicitlyUsed, reportNoMemberError, personalTracker);
		    
		    if(member != null) {
			break;
		    }
		}else if(element instanceof RfNamedElement){
		    
		    // check if the imported element is the searched one
		    if(DVTStringUtil.matchesWithFlags(element.getName(), memberName, 9)
			    && DVTRfUtils.MEMBERS_OTHERS.contains(element.getClass())){
			
			member = element;
			break;
		    }
		    
		    if(element instanceof RfType) {
		        // if type, search for its enum literals
		        RfNamedElement typeEnclosingScope = ((RfType) element).getEnclosingScope();
		        
			member = typeEnclosingScope.getVisibleMemberInScope(memberName, Collections.singleton(RfEnum.class), null, visited, Collections.singletonList(element.getName()), ignoreImplicitlyUsed, reportNoMemberError, true, false);
			
			if(member != null) {
			    break;
			}
		    }
		}
	    }
	}
	
	return member;
    }


    
    public List<RfConfiguration> getLocalConfigurations(){
	// Configurations follow the order of the config name set, and names whose member is gone are
	// skipped.
	Set<String> configNames = getConfigNames();
	
	if (configNames == null || configNames.isEmpty()) {
	    return Collections.emptyList();
	}
	
	List<RfConfiguration> result = new ArrayList<RfConfiguration>(configNames.size());
	
	for (String configName : configNames) {
	    RfConfiguration configuration = getLocalMember(RfConfiguration.class, configName);
	    
	    if (configuration != null) {
		result.add(configuration);
	    }
	}
	return result;
    }
    
    @Override
    public String toString() {
	// Returns the name, which may be null after deepClean.
	return getName();
    }


    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int mode) {
	// Design lookup is left to the enclosing scopes; null without an enclosing scope.
	RfNamedElement scope = getEnclosingScope();
	
	if (scope == null) {
	    return null;
	}
	
	return scope.getDesignsWithPrefix(prefix, mode);
    }


    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int mode) {
	RfNamedElement scope = getEnclosingScope();
	
	if (scope == null) {
	    return null;
	}
	
	return scope.getDesignWithPrefix(prefix, mode);
    }


    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int mode) {
	// Passes true as the last argument, which becomes useClausesOnly, so only local types are
	// searched.
	return getTypesWithPrefix(prefix, mode, true);
    }


    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int mode) {
	return getTypeWithPrefix(prefix, mode, true);
    }
    
    
    public boolean hasHidObjects() {
        // False both without a holder and with an empty one, so callers can skip the holder
        // entirely.
        if(fHidHolder == null || fHidHolder.isHidObjectsEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * will return null if no HID has been attached to the object!
     */
    @Override
    public RfHidHolder getHidHolder() {
	    return fHidHolder;
    }
    
    /**
     * Creates the HID holder on first use and returns it.
     */
    public RfHidHolder getOrCreateHidHolder(){
	if(fHidHolder == null) {
	    // Creates the holder on first use so that callers can always add to it.
	    fHidHolder = new RfHidHolder(this);
	}
	
	return fHidHolder;
    }
    
    public void setHidHolder(RfHidHolder hidHolder){
	this.fHidHolder = hidHolder;
    }

    public void clearOnlyHidOperators() {
	// Does nothing when no holder exists.
	if(fHidHolder != null){
	    fHidHolder.clearOnlyHidOperators();
	}
    }
    
    @Override
    public List<IRfInstanceElement> getBindInstances(long deconUpperBound) {
        // The base element binds no instances.
        return null;
    }

    
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	// Persists only through a PersistenceOutputStream; any other stream writes nothing. Fields go
	// out in a fixed order that readObject reads back one by one, so a new field must be added to
	// both at the same position. Transient marks do not decide what is saved: defs and enumsByName
	// are written, while the holder, the scope link and the caches are not.
	if (!(out instanceof PersistenceOutputStream)) {
	    // do nothing if we are not using persistence
	    return;
	}
	PersistenceBase persistence = ((PersistenceOutputStream) out).getPersistence();

	// A cancelled save aborts with PersistenceCancelException.
	if (persistence.isSaveCancelled()) {
	    throw new PersistenceCancelException();
	}

	out.writeObject(fName);
	out.writeObject(fLowerCaseName);

	out.writeObject(fWildcardUses);

	out.writeObject(fExplicitUses);

	out.writeObject(fLibraryClauses);

	out.writeObject(fMembers);

	out.writeObject(enumsByName);
	
	out.writeObject(getConfigNames());
	
	out.writeObject(compileInfo);
	
	out.writeObject(defs);
    }

    @SuppressWarnings({ "unchecked" })
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	// Mirrors writeObject field by field. Any other stream reads nothing, and the fields keep
	// their defaults.
	if (!(in instanceof PersistenceInputStream)) {
	    // do nothing if we are not using persistence
	    return;
	}
	PersistenceBase persistence = ((PersistenceInputStream) in).getPersistence();
	// The restore of each element is timed between the benchmark's start and stop.
	persistence.getBenchmark(((PersistenceInputStream) in).getModeWrapper()).start(this);

	if (persistence.isRestoreCancelled()) {
	    throw new PersistenceCancelException();
	}

	fName = (String) in.readObject();

	fLowerCaseName = (String) in.readObject();

	fWildcardUses = (List<ImportInfo>) in.readObject();

	fExplicitUses = (List<ImportInfo>) in.readObject();
	
	fLibraryClauses = (List<ImportInfo>) in.readObject();

	fMembers = (InsensitiveLinkedMap<RfNamedElement>) in.readObject();

	enumsByName = (HashMap<String,List<RfEnum>>) in.readObject();
	
	setConfigNames((Set<String>) in.readObject());
	
	compileInfo = (VhdlCompileInfo) in.readObject();

	defs = (ListContainer<RfDefElement>) in.readObject();
	
	// make the reverse connection from defs to me
	if (defs != null) {
	    // Null entries are logged and skipped so that a single damaged def does not stop the
	    // restore.
	    for (RfDefElement def : defs) {
		
		if (def == null) {
		    // just in case, do not throw exceptions
		    DVTLogger.INSTANCE.logInfo("[RESTORE] NULL def in " + RfElementPath.path(this).toNiceString());
		} else {
		    def.addNamedElement(this);
		}
	    }
	}
	
	persistence.getBenchmark(((PersistenceInputStream) in).getModeWrapper()).stop(this);
    }
    

    public boolean isImplicit(){
    	// Only entities and libraries can be implicit, namely when their primary declaration is an
    	// RfImplicitDef, such as the one removeDirtyElements gives a surviving entity.
    	return ( ((this instanceof RfEntity) || (this instanceof RfLibrary)) && getDeclaration() instanceof RfImplicitDef);
    }
    
    public int getMemberSelect() {
	// The base element selects no member and returns -1.
	return -1;
    }

    
    public Map<String, IRfNamedElement> getResolvedGenericMap(boolean cache) {

	// A cached map is returned whatever cache says. Otherwise a new map is built from the package
	// instances imported here and in every enclosing scope, and it is kept only when cache is
	// true.
	if (fTransientResolvedGenericMap != null) {
	    return fTransientResolvedGenericMap;
	}
	Map<String, IRfNamedElement> map = new OptimizedLinkedHashMap<>();

	internalGetResolvedGenericMap(map);

	if (cache) {
	    fTransientResolvedGenericMap = map;
	}
	return map;
    }

    protected void internalGetResolvedGenericMap(Map<String, IRfNamedElement> map) {
        // Wildcard and then explicit imports of package instances add their generic mappings, and
        // the enclosing scope then adds its own.
        List<ImportInfo> wildcardUses = getWildcardUse();
        if (wildcardUses != null) {
            for (ImportInfo wildcardUse : wildcardUses) {
                RfAlias pkgInstance = wildcardUse.getPackageInstance();
                if (pkgInstance != null) {
                    pkgInstance.internalGetLocalResolvedGenericMap(map);
                }
            }
        }

        // search explicitly used packages
        List<ImportInfo> explicitUses = getExplicitUse();
        if (explicitUses != null) {
            for (ImportInfo explicitUse : explicitUses) {
                RfAlias pkgInstance = explicitUse.getPackageInstance();
                if (pkgInstance != null) {
                    pkgInstance.internalGetLocalResolvedGenericMap(map);
                }
            }
        }
        
        // continue in the enclosing scope
        RfNamedElement myEnclosingScope = getEnclosingScope();
        if(myEnclosingScope != null) {
            myEnclosingScope.internalGetResolvedGenericMap(map);
	}
    }


    public static  Map<String, IRfNamedElement> updateGenericMap(IRfNamedElement pkg, Map<String, IRfNamedElement> currentMap, boolean cache) {
	
	// Keeps a single generic map: a non-empty currentMap is returned unchanged, otherwise the
	// package's map is used. A package that is not an RfNamedElement leaves currentMap as it is.
	// Example: a first call yields {T -> integer}, and a second package's map is then ignored.
	if(!(pkg instanceof RfNamedElement)){
	    // no need to update
	    return currentMap;
	}
	
	Map<String, IRfNamedElement> myGenericMap = ((RfNamedElement)pkg).getResolvedGenericMap(cache);

	Map<String, IRfNamedElement> result;
	
	if(currentMap == null || currentMap.isEmpty()) {
	    result = myGenericMap;
	}else {
	    return currentMap; // we only get ONE genericMap
	}

	return result;
    }
    

    public boolean visitNamedElements(RfProject project, IRfNamedElementVisitor visitor) {

	// Order per element: preVisit (for IRfNamedElementVisitor2), visit, members, then postVisit. A
	// false anywhere ends the whole walk, since it is returned through every parent. Exceptions
	// from visitor calls are wrapped in RfNamedElementVisitorException.
	try {
	    if (visitor instanceof IRfNamedElementVisitor2) {
		if (!((IRfNamedElementVisitor2) visitor).preVisit(this)) {
		    return false;
		}
	    }

	    if (!visitor.visit(this)) {
		return false;
	    }
	} catch (Exception e) {
	    throw new RfNamedElementVisitorException(e);
	}

	Collection<? extends RfNamedElement> myMembers = getMembers();

	if (myMembers != null && !visitNamedElement(project, visitor, myMembers)) {
	    return false;
	}

	try {
	    if (visitor instanceof IRfNamedElementVisitor2) {
		if (!((IRfNamedElementVisitor2) visitor).postVisit(this)) {
		    return false;
		}
	    }
	} catch (Exception e) {
	    throw new RfNamedElementVisitorException(e);
	}

	return true;
    }

    public void accept(RfProject project, IRfNamedElementVisitor visitor) {
	// Runs the walk and discards whether it finished.
	visitNamedElements(project, visitor);
    }

    
    protected boolean visitNamedElement(RfProject project,  IRfNamedElementVisitor visitor, Collection<? extends RfNamedElement> elements) {
	// Visits the elements in order and stops at the first false, which then propagates to the
	// caller.
	if (elements == null || elements.isEmpty()) {
	    return true;
	}
	for (RfNamedElement elem : elements) {
	    if (!elem.visitNamedElements(project, visitor)) {
		return false;
	    }
	}

	return true;
    }
    
    protected boolean visitNamedElement(RfProject project, IRfNamedElementVisitor visitor,
	    DVTArrayList<? extends RfNamedElement> elements) {
	
	// Same as the collection variant, iterating the list's values.
	if (elements == null || elements.isEmpty()) {
	    return true;
	}
	
	for (RfNamedElement elem : elements.values()) {
	    if (!elem.visitNamedElements(project, visitor)) {
		return false;
	    }
	}

	return true;
    }
    
    
    public void setEnclosingScopeOfChildrenForRestore(IRfNamedElement newEnclosingScope) {
	// Sets the scope link, which persistence does not save, on direct members only; RfDuplicate
	// entries are set like any other member.
	Collection<? extends RfNamedElement> members = getMembers();
	
	if (members == null) {
	    return;
	}
	
	for (RfNamedElement member : members) {
	    member.setEnclosingScope(newEnclosingScope, true);
	}
    }
    
    
    @Override
    public IRfNamedElement getVisibleMemberInScope(String memberName, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember, Set<IRfNamedElement> searchedScopes,
	    			List<String> path, boolean searchInAllTree, boolean strictArch, boolean strictConf, boolean lookForCaseInsensitiveMember) {
	
	// Looks only at this element's members. A path with one entry names the enum type, so a
	// literal of another type is rejected, and duplicates pick their last member of an allowed
	// class for that type.
	if(fMembers == null) {
	    return null;
	}
	
	String enumType = null;
        if (path!= null && path.size() == 1) {
            enumType = path.get(0);
        }
	
	RfNamedElement member = fMembers.get(memberName);
	
	
	if(member instanceof RfDuplicate) {
	    
	    return ((RfDuplicate) member).getLastMember(rfClasses, enumType);
	    
	}else if(member != null && (rfClasses == null || rfClasses.contains(member.getClass())) &&
		(enumType == null || !(member instanceof RfEnum) || ((RfEnum)member).getParentEnumTypeName().equals(enumType)) ) {
	    return member;
	}
	
	return null;
    }
    
    @Override
    public Class<? extends RfNamedElement> getCustomClass() {
        return (Class<? extends RfNamedElement>) getClass();
    }
    
    
    @Override
    public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember,
	    boolean searchInEnclosingScopes, boolean searchInAllTree, boolean searchInAllUses, boolean strictArch, boolean strictConf) {
	
	// Maps the public flags onto the protected search: searchInEnclosingScopes opens use clauses
	// and enclosing scopes, and searchInAllTree and strictArch are passed on. A fresh identity set
	// guards this one lookup.
	Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
	
	return getMember(visited, memberName, null, searchInEnclosingScopes, searchInAllTree, strictArch, rfClasses, expectedMember);
    }

    protected IRfNamedElement getMemberInUseClauses(Set<IRfNamedElement> visited, String memberName, List<String> path, boolean searchInEnclosingScopes, boolean searchInAllTree,
	    boolean searchInAllUses, Set<Class<? extends IRfNamedElement>> rfClasses, IRfNamedElement expectedMember) {
	
	// Explicit uses are checked before wildcard uses here. An explicit context is searched as a
	// scope; otherwise the import itself is returned when its class is allowed and its name
	// matches ignoring case, and an imported type exposes its enum literals. expectedMember itself
	// is skipped.
	IRfNamedElement member = null;
	
	// search explicitly used packages
	List<ImportInfo> explicitUses = getExplicitUse();
	if (explicitUses != null) {
	    for (ImportInfo explicitUse : explicitUses) {
		IRfNamedElement element = explicitUse.getElement();
		
		if( element instanceof RfContext) {
		    member = ((RfContext) element).getMember(visited, memberName, path, searchInEnclosingScopes, searchInAllTree, searchInAllUses, rfClasses, expectedMember);
		    if(member != null) {
			return member;
		    }
		}
		
		if(element == expectedMember) {
		    continue;
		}
		
		if(element != null && (rfClasses == null || rfClasses.contains(element.getClass()))) {
		    
		    // check if the imported element is the searched one
		    if(element instanceof RfNamedElement && memberName.equalsIgnoreCase(element.getName())){
			return element;
		    }
		    
		    if(element instanceof RfType) {
		        // if type, search for its enum literals
		        RfNamedElement typeEnclosingScope = ((RfType) element).getEnclosingScope();
		        
			member = typeEnclosingScope.getVisibleMemberInScope(memberName, Collections.singleton(RfEnum.class), null, visited, Collections.singletonList(element.getName()), searchInEnclosingScopes, searchInAllTree, true, false);
			
			if(member != null) {
			    return member;
			}
		    }
		} 
	    }
	}
	
	List<ImportInfo> wildcardUses = getWildcardUse();

	// use all use and library packages from wildcards
	if (wildcardUses != null) {
	    // Each wildcard target searches its own members, and the loop stops at the first result
	    // that is not expectedMember.
	    for (ImportInfo wildcardUse : wildcardUses) {
		IRfNamedElement element = wildcardUse.getElement();
		
		if(element != null) {
		    member = element.getVisibleMemberInScope(memberName, rfClasses, expectedMember, visited, path, searchInEnclosingScopes, searchInAllTree, searchInAllUses, false);
		}
		
		if(member != null && member != expectedMember) {
		    break;
		}
	    }
	    
	}
	
	return member;
    }

	protected IRfNamedElement getLocalMember(final Set<IRfNamedElement> checked, final String name, final List<String> nameParts, final boolean forAssignment, final boolean searchInWork, final boolean elaborationOnly,  final Set<Class<? extends IRfNamedElement>> memberElementClasses, final IRfNamedElement lookupElement)
	{
		// A scope is searched at most once per lookup, tracked in checked. The lambda asks
		// getVisibleMemberInScope and clears a hit that is the lookup element itself or, with
		// elaborationOnly, a subprogram-instantiation alias. IMembersProvider.getLocalMember
		// applies it to this element, and its result gets the alias check again.
		if(checked.contains(this))
			return null;
		checked.add(this);
		IRfNamedElement member = ((IMembersProvider)pRfEle -> {
			IRfNamedElement member2 = pRfEle.getVisibleMemberInScope(name, memberElementClasses, lookupElement, checked, nameParts, forAssignment, searchInWork, elaborationOnly, false);
			if(member2 == lookupElement)
				member2 = null;
			if(elaborationOnly && member2 instanceof RfAlias && ((RfAlias)member2).isSubprogramInstantiation())
				member2 = null;
			return member2;
		}).getLocalMember(this);

		if(elaborationOnly && member instanceof RfAlias && ((RfAlias)member).isSubprogramInstantiation())
		{
			return null;
		} else {
			return member;
		}
	}

	protected IRfNamedElement getMember(final Set<IRfNamedElement> checked, final String name, final List<String> nameParts, final boolean forAssignment, final boolean searchInWork, final boolean elaborationOnly,  final Set<Class<? extends IRfNamedElement>> memberElementClasses, final IRfNamedElement lookupElement)
	{
		// Only the forAssignment flag opens the search beyond local members, first to use clauses
		// and then to an enclosing scope not yet checked. The lookup element itself is never
		// returned.
		IRfNamedElement member = null;

		member = getLocalMember(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);

		if (member != null && member != lookupElement)
		{
			return member;
		}

		if (forAssignment)
		{
			member = getMemberInUseClauses(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);

			// The enclosing scope is reached when the use clauses give no result or resolve to
			// lookupElement itself.
			if (member != null && member != lookupElement)
			{
				return member;
			}

			final RfNamedElement enclosingScope = getEnclosingScope();
			if (enclosingScope != null && !checked.contains(enclosingScope))
			{
				member = enclosingScope.getMember(checked, name, nameParts, forAssignment, searchInWork, elaborationOnly, memberElementClasses, lookupElement);
				if (member != null && member != lookupElement)
				{
					return member;
				}
			}
		}

		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(final Collection<T> elements, final Class<T> elementClass, final
		String prefix, final List<String> nameParts, final int searchOption, final boolean sortResults, IRfNamedElement.AccessModifier checkAccessModifiers,
		final IRfElementFilter elementFilter) throws MaxSizeReachedException {

		// Appends members of the given class (any class when null) that pass the filter, are not
		// anonymous and match the prefix under searchOption; duplicates add their members the same
		// way. Reaching the filter's maximum size throws MaxSizeReachedException, and that size
		// counts items added by earlier calls too. elementFilter must not be null.
		final Collection<RfNamedElement> allMembers = getMembers();
		if(allMembers == null)
			return;

		for (final RfNamedElement element : allMembers) {
			if (element instanceof RfDuplicate) {
				// A recursive call that adds RfDuplicate members too
				element.getLocalMembers(elements, elementClass, prefix, nameParts, searchOption,
						sortResults, checkAccessModifiers, elementFilter);
				continue;
			}

			// Check for instance of class
			if (element != null && (elementClass == null || elementClass.isInstance(element))
					&& !element.isAnonymous() && elementFilter.validElement(element)) {
				if (prefix != null && !DVTStringUtil.matchesWithFlags(element.getName(), prefix, searchOption)) {
					continue;
				}

				((Collection) elements).add(element);

				if (elementFilter.resultMaxSize() == elements.size()) {
					throw new MaxSizeReachedException();
				}
			}
		}
	}

	public <T extends IRfNamedElement> void getMembers(final Collection<T> elements, final Class<T> elementClass, final
	String prefix, final List<String> nameParts, final int searchOption, int lookupType, final boolean sortResults,
		IRfNamedElement.AccessModifier checkAccessModifiers, final IRfElementFilter elementFilter) throws MaxSizeReachedException
	{
		// Order: local members, members of wildcard-imported packages and libraries, explicitly
		// imported items, entities of the enclosing library when any class or RfEntity is
		// requested, then the enclosing scopes in the same way. Lookup types 1 and 2 stop after
		// the local members.
		Assert.isNotNull(elementFilter);

		final Set<IRfNamedElement> loopCheck = new HashSet<IRfNamedElement>();

		getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
		loopCheck.add(this);

		// Lookup types 1 and 2 search neither the use clauses nor the enclosing library and scopes
		if (lookupType != 1 && lookupType != 2)
		{
			final List<ImportInfo> wildcardImports = getWildcardUse();
			if (wildcardImports != null)
			{
				for (final ImportInfo rfImport : wildcardImports)
				{
					final IRfNamedElement member = rfImport.getElement();
					if (member instanceof RfPackage)
					{
						((RfPackage) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					}
					else if (member instanceof RfLibrary)
					{
						((RfLibrary) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					} else if (member instanceof IRfLibraryElement) {
						((IRfLibraryElement) member).getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
					}
				}
			}

			final List<ImportInfo> explicitImports = getExplicitUse();
			if (explicitImports != null)
			{
				for (final ImportInfo imppkg : explicitImports)
				{
					final IRfNamedElement toAdd = imppkg.getElement();
					if (toAdd != null && (elementClass == null || elementClass.isInstance(toAdd))
							&& elementFilter.validElement(toAdd))
					{
						// Check Prefix
						if (prefix != null && !DVTStringUtil.matchesWithFlags(toAdd.getName(), prefix, searchOption))
						{
							continue;
						}
						((Collection) elements).add(toAdd);

						if (elementFilter.resultMaxSize() == elements.size())
						{
							throw new MaxSizeReachedException();
						}
					}
				}
			}

			if (elementClass == null || elementClass == RfEntity.class)
			{
				final RfLibrary enclosingLibrary = getEnclosingLibrary();
				if (enclosingLibrary != null)
				{
					enclosingLibrary.getLocalMembers(elements, elementClass, prefix, nameParts, searchOption, sortResults, checkAccessModifiers, elementFilter);
				}
			}

			final RfNamedElement scope = getEnclosingScope();
			if (scope != null && !loopCheck.contains(scope))
			{
				scope.getMembers(elements, elementClass, prefix, nameParts, searchOption, lookupType, sortResults, checkAccessModifiers, elementFilter);
			}
		}
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, final int options, int lookupType, boolean sort,
		IRfNamedElement.AccessModifier checkAccessModifier, IRfElementFilter elementFilter) {
		try {
			// Adds flag 8 so names match ignoring case. Reaching the filter's maximum size simply
			// ends the collection.
			getMembers(elements, null, prefix, null, options | 8, lookupType, sort, checkAccessModifier, elementFilter);
		}
		catch(MaxSizeReachedException e) {
			// the result limit was reached
		}
	}

	@Override
	public String getNameForNoDuplicateList() {
		return getName();
	}

	@Override
	public String getElabName(boolean verilogStyle) {
		// The elaboration name is the lower-case name.
		return getLowerCaseName();
	}

	public IRfNamedElement semanticGetUsedRecordElement(final Set<IRfNamedElement> checked, final String fieldName) {

		IRfNamedElement use = null;
		// Finds a record field named fieldName among record types visible from this scope: its
		// registered used record types, then wildcard imports, then explicitly imported types.
		// checked prevents a scope from being searched twice.
		if(checked.contains(this))
			return null;

		checked.add(this);

		// No use clauses can be declared in methods
		// so we search further up until we reach
		// a class
		if (this instanceof RfProcess || this instanceof RfFunction || this instanceof RfFunctionsHolder
				|| this instanceof RfActionBlock) {
			final RfNamedElement parent = getEnclosingScope();
			return parent.semanticGetUsedRecordElement(checked, fieldName);
		}

		boolean foundChecked = false;

		if (fTransientUsedRecordTypes != null && !fTransientUsedRecordTypes.isEmpty()) {
			foundChecked = true;
		}

		if (getExplicitUse() == null && getWildcardUse() == null && !foundChecked) {
			// No import clauses in current container and no record types
			// so we search in the parent
			final RfNamedElement parent = getEnclosingScope();

			if (parent == null || parent instanceof RfProject) {
				return null;
			} else {
				return parent.semanticGetUsedRecordElement(checked, fieldName);
			}
		}

		if (foundChecked) {
			// Array and access types are unwound to the type they hold until a record is reached.
			// passedTypes stops a cycle, and a non-type target moves on to the next used type.
			// Example: an access to an array of rec leads to rec, whose field is then looked up.
			usedTypes:
			for (RfType type : fTransientUsedRecordTypes.values()) {
				Set<RfType> passedTypes = new HashSet<>();
				while (type instanceof RfListType || type.isAccess()) {
					if (passedTypes.contains(type)) {
						break;
					}
					passedTypes.add(type);
					IRfNamedElement assoc = type.getAssociatedType();
					if (assoc instanceof RfType) {
						type = (RfType) assoc;
					} else {
						continue usedTypes;
					}
				}
				if (type.isRecord()) {
					IRfNamedElement var = type.getLocalMember(RfVariable.class, fieldName);
					if (var != null) {
						return var;
					}

					if (type == this) {
						continue; // Prevents stackoverflow exception
					}

					use = type.semanticGetUsedRecordElement(checked, fieldName);
					if (use != null) {
						return use;
					}
				}
			}
		}

		// Blocks other than packages, package bodies, architectures and type bodies defer to their
		// enclosing scope.
		if (this instanceof RfBlock && !(this instanceof RfPackage || this instanceof RfPackageBody || this instanceof RfArchitecture || this instanceof RfTypeBody)) {
			return (getEnclosingScope()).semanticGetUsedRecordElement(checked, fieldName);
		}

		List<ImportInfo> uses = getWildcardUse();

		if(uses != null) {
			for (final ImportInfo usedName : uses) {
				IRfNamedElement elem = usedName.getElement();
				// A wildcard-imported package or library is searched recursively, and any other
				// imported named element is returned as it is.
				if (elem instanceof RfPackage) {
					elem = ((RfPackage)elem).semanticGetUsedRecordElement(checked, fieldName);
				} else if(elem instanceof RfLibrary) {
					elem = ((RfLibrary)elem).semanticGetUsedRecordElement(checked, fieldName);
				} else if(!(elem instanceof RfNamedElement)) {
					elem = null;
				}

				if (elem != null) {
					return elem;
				}
			}
		}

		uses = getExplicitUse();
		if (uses != null) {
			explicitUses:
			for (final ImportInfo useName : uses) {
				IRfNamedElement elem = useName.getElement();
				if (elem != null) {
					// An explicitly imported type is unwound like the used types, its field is
					// looked up, and then it is searched recursively as a scope.
					if(elem instanceof RfType) {
						RfType type = (RfType) elem;
						Set<RfType> passedTypes = new HashSet<>();
						while (type instanceof RfListType || type.isAccess()) {
							if (passedTypes.contains(type)) {
								break;
							}
							passedTypes.add(type);
							IRfNamedElement assoc = type.getAssociatedType();
							if (assoc instanceof RfType) {
								type = (RfType) assoc;
							} else {
								continue explicitUses;
							}
						}

						IRfNamedElement var = type.getLocalMember(RfVariable.class, fieldName);
						if (var != null) {
							return var;
						}
						if (type == this) {
							continue; // Prevents stackoverflow exception
						}
						use = type.semanticGetUsedRecordElement(checked, fieldName);
						if (use != null) {
							return use;
						}

						if(!type.isRecord()) {
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Adds a new VHDL type to the used records list.
	 *
	 * @param type
	 *            the type to add
	 */
	public void addUsedRecordType(final RfType type)
	{
		// A null type is ignored.
		if (type == null)
		{
			return;
		}

		// No use clauses can be declared in methods
		// so we add the type to the containing class
		if (this instanceof RfProcess || this instanceof RfFunction || this instanceof RfFunctionsHolder
				|| this instanceof RfActionBlock)
		{
			// Processes, functions and action blocks pass the type up to their enclosing scope,
			// which keeps it keyed by name; a later type with the same name replaces the earlier
			// one.
			final RfNamedElement parent = getEnclosingScope();
			parent.addUsedRecordType(type);
			return;
		}

		if (fTransientUsedRecordTypes == null) {
			fTransientUsedRecordTypes = new HashMap<String, RfType>();
		}
		fTransientUsedRecordTypes.put(type.getName(), type);
	}

	public int getSemanticErrorSeverityForDuplicate() {
		return 1;
	}

	@Override
	public void addReferenceToIdentifierName(final String name)
	{
		// Predefined elements record nothing. Names are lower-cased and interned, so
		// hasReferenceToIdentifierName matches them in any letter case.
		if (name != null && !isPredefined())
		{
			synchronized (this)
			{
				fReferencedIdentifierNames = OptimizedUtils.setAdd(fReferencedIdentifierNames, DVTStringUtil.intern(name.toLowerCase()));
			}
		}
	}

	@Override
	public void addReferenceToIdentifierNameInClosestContainer(final String name)
	{
		// Records the name in the nearest closest-type container, if there is one.
		IRfNamedElement closestContainer = this.getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		if (closestContainer != null) {
			closestContainer.addReferenceToIdentifierName(name);
		}
	}

	public void addReferenceToIdentifierName(final DataType dataType)
	{
		// Records each chunk of a dotted type name; ieee.numeric_std.unsigned records ieee,
		// numeric_std and unsigned.
		if (dataType == null)
		{
			return;
		}

		List<DataTypeChunk> chunks = dataType.getTypeName();
		if (chunks == null || chunks.isEmpty()) {
			return;
		}

		for (int i = 0; i < chunks.size(); i++)
		{
			addReferenceToIdentifierName(chunks.get(i).name);
		}
	}

	@Override
	public boolean hasReferenceToIdentifierName(final String name)
	{
		// name must not be null; it is lower-cased to match the stored form.
		if(fReferencedIdentifierNames == null)
		{
			return false;
		}

		synchronized (this)
		{
			return fReferencedIdentifierNames.contains(DVTStringUtil.intern(name.toLowerCase()));
		}
	}


	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public String getKindName() {
		return RfKind.of(this).getName();
	}

	public RfNamedElement getClosestTypeContainer() {
		// Walks up from this element to the first package, package body, entity, architecture,
		// type, type body, component, library or configuration. An element reached without an
		// enclosing scope is returned even if it is none of these.
		RfNamedElement scope = this;
		while (scope.getEnclosingScope() != null) {
			if (scope instanceof RfPackage ||
					scope instanceof RfPackageBody ||
					scope instanceof RfEntity ||
					scope instanceof RfArchitecture ||
					scope instanceof RfType ||
					scope instanceof RfTypeBody ||
					scope instanceof RfComponent ||
					scope instanceof RfLibrary ||
					scope instanceof RfConfiguration) {
				return scope;
			}
			scope = scope.getEnclosingScope();
		}
		return scope;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	public IRfNamedElement getAssociatedBaseType() {
		// The base element has no associated base type.
		return null;
	}

	@Override
	public String elementPathName() {
		return getName();
	}
	@Override
	public IRfNamedElement elementPathMember(String s, final boolean isSeparator, final boolean forAssignment, final boolean searchInWork, final boolean optimized, IRfNamedElement resolvingElement, Set<Class<? extends IRfNamedElement>> memberElementClasses, IRfNamedElement lFromElement, ParserPath path, int dotIndex) {
		// Resolves one segment of an element path. For function lookups, the holder with the
		// simple name is found first and then searched for s; for blocks, the block's simple name
		// is looked up here. isSeparator is the flag that opens use clauses and enclosing scopes
		// to the search.
		IRfNamedElement preResolvedScope = this;

		if(memberElementClasses != null && memberElementClasses.contains(RfFunction.class)) {
			IRfNamedElement resolved = getMember(RfFunctionsHolder.getSimpleName(s), Collections.<Class<? extends IRfNamedElement>>singleton(RfFunctionsHolder.class), lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
			if(resolved != null) {
				preResolvedScope = resolved;
			}
		}
		if (memberElementClasses != null && memberElementClasses.contains(RfBlock.class)) {
			return getMember(RfBlock.getSimpleName(s), memberElementClasses, lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
		}
		return preResolvedScope.getMember(s, memberElementClasses, lFromElement, isSeparator, forAssignment, searchInWork, optimized, false);
	}

	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// These local accessors return null, not an empty list, when no member of the kind exists.
		return getLocalMembers(RfInstance.class);
	}
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return getLocalMembers(RfBlock.class);
	}
	public List<? extends IRfPortElement> getLocalPorts() {
		return getLocalMembers(RfPort.class);
	}
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return getLocalMembers(RfVariable.class);
	}

	@Override
	public List<? extends RfNamedElement> getLocalParameters() {
		// Reads the cache without locking. On a miss, populateCachedLists fills all five cached
		// lists under this object's lock, after checking the field again, so they are built once.
		// This list holds parameters, constants and generic types and functions.
		if (cachedMembers != null)
		{
			return cachedMembers;
		}
		synchronized (this)
		{
			if (cachedMembers == null)
			{
				populateCachedLists();
			}
		}
		return cachedMembers;
	}

	@Override
	public List<? extends RfNamedElement> getPortListParameters() {
		// Holds parameters and generic types and functions, without constants.
		if (cachedLocalMembers != null)
		{
			return cachedLocalMembers;
		}

		synchronized (this)
		{
			if (cachedLocalMembers == null)
			{
				populateCachedLists();
			}
		}
		return cachedLocalMembers;
	}

	@Override
	public List<? extends RfNamedElement> getLocalElabConstants() {

		// Holds enum literals, parameters, constants and generics, in declaration order.
		if(cachedAllMembers != null) {
			return cachedAllMembers;
		}

		synchronized (this)
		{
			if(cachedAllMembers == null) {
				populateCachedLists();
			}
		}
		return cachedAllMembers;
	}

	public List<RfVariable> getArguments() {
		// Shares the lazy build with the other cached lists.
		if (arguments != null) {
			return arguments;
		}
		synchronized (this)
		{
			if (arguments == null)
			{
				populateCachedLists();
			}
		}
		return arguments;
	}

	public List<RfVariable> getRecordElements() {
		// Shares the lazy build with the other cached lists.
		if (cachedSignals != null)
		{
			return cachedSignals;
		}
		synchronized (this)
		{
			if (cachedSignals == null)
			{
				populateCachedLists();
			}
		}
		return cachedSignals;
	}

	private final void populateCachedLists() {

		// Sorts the members into five lists in one pass. The lists are stored in the finally
		// block, so even with no members or a failure every cached field is set, to empty lists
		// when nothing matched, and the getters do not rebuild on every call.
		final List<RfVariable> arguments = new ArrayList<RfVariable>();
		final List<RfVariable> signals = new ArrayList<RfVariable>();
		final List<RfNamedElement> ranked = new ArrayList<RfNamedElement>();
		final List<RfNamedElement> unranked = new ArrayList<RfNamedElement>();
		final List<RfNamedElement> unsorted = new ArrayList<RfNamedElement>();
		final boolean unrankedReporter[] = new boolean[] { true };
		try
		{
			// An architecture starts its lists with its entity's value members (parameters,
			// constants, generics), so the entity's generics appear in the architecture's lists.
			if (this instanceof RfArchitecture) {
				RfEntity entity = ((RfArchitecture)this).getEntity();
				if(entity != null) {
					List<? extends RfNamedElement> entityParams = entity.getLocalParameters();
					ranked.addAll(entityParams);
					unranked.addAll(entityParams);
					unsorted.addAll(ranked);
				}
			}

			DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);
			if(members == null)
				return;
			// Elements held by a duplicate or a function holder are cached as well, since generic
			// functions and same-named parameters sit inside them.
			for (final RfNamedElement member : (Iterable<RfNamedElement>) members) {
				cacheElement(member, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
				if (member instanceof RfDuplicate) {
					Collection<RfNamedElement> membs = member.getMembers();
					if(membs != null)
						for (RfNamedElement element : membs) {
							cacheElement(element, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
						}
				} else if(member instanceof RfFunctionsHolder) {
					Collection<RfNamedElement> membs2 = member.getMembers();
					if (membs2 != null)
						for (RfNamedElement element : membs2)
						{
							cacheElement(element, arguments, signals, ranked, unranked, unsorted, unrankedReporter);
						}
				}
			}
		}
		finally
		{
			this.arguments = arguments.isEmpty() ? Collections.<RfVariable>emptyList(): arguments;
			this.cachedSignals = signals.isEmpty() ? Collections.<RfVariable>emptyList(): signals;
			this.cachedMembers = ranked.isEmpty() ? Collections.<RfNamedElement>emptyList() : ranked;
			// With no constants the two lists have the same size and share one list object;
			// otherwise the list without constants is kept separately.
			cachedLocalMembers = unranked.size() == ranked.size() ? cachedMembers : unranked.isEmpty() ? Collections.<RfNamedElement>emptyList(): unranked;
			if(!unsorted.isEmpty())
			{
				// If any entry was out of declaration order, the list is sorted with entity-scoped
				// elements first and then by declaration position. Example: entity generic g and
				// architecture constant c sit in different files, so the order flag clears and the
				// sort puts g before c.
				if(!unrankedReporter[0]) {
					Collections.sort(unsorted, new Comparator() {

						public int compareElements(
								RfNamedElement o1,
								RfNamedElement o2) {
							if(o1 == o2) return 0;
							RfNamedElement o1scope = o1.getEnclosingScope();
							RfNamedElement o2scope = o2.getEnclosingScope();
							if(DesignUtils.isVHDLEntity(o1scope) && !DesignUtils.isVHDLEntity(o2scope)) {
								return -1;
							} else if(!DesignUtils.isVHDLEntity(o1scope) && DesignUtils.isVHDLEntity(o2scope)) {
								return 1;
							} else

							if(o2.getDeclaration() == null)
							{
								return 1;
							}
							return o1.isDeclaredBefore(null, o2) ? -1 : 1;
						}

						@Override
						public int compare(Object o1, Object o2) {
							return compareElements((RfNamedElement)o1, (RfNamedElement)o2);
						}
					});
					cachedAllMembers = unsorted;

				} else {
					// Already in order: the list is shared with cachedMembers when the sizes
					// match, which means no enum literals were added.
					cachedAllMembers = unsorted.size() == cachedMembers.size() ? cachedMembers : unsorted;
				}
			} else {
				cachedAllMembers = Collections.emptyList();
			}
		}
	}

	/**
	 * This method will cache the member into one of the lists.
	 * While doing this we also determine whether in the orderedMembers list elements are ordered (by offset)
	 */
	static final void cacheElement(
			RfNamedElement el, 
			List<RfVariable> args, 
			List<RfVariable> recElems, 
			List<RfNamedElement> valueMembers, 
			List<RfNamedElement> parameterMembers, 
			List<RfNamedElement> orderedMembers, 
			boolean[] orderedElements) {
		// Arguments and record elements go only to their own lists. Enum literals go only to the
		// ordered list, parameters and generic types or functions to all three, and constants to
		// the value and ordered lists.
		if(el instanceof RfVariable) {
			RfVariable var = (RfVariable)el;
			if(var.isArgument()) {
				args.add(var);
			} else if(var.isRecordElement()) {
				recElems.add(var);
			} else {
				// isParameter, isConstant, isEnumName - set ordered members and value members
				
				if(var.isEnumElement()) {
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				} else if(var.isParameter()) {
					valueMembers.add(var);
					parameterMembers.add(var);
					
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				} else if(var.isConstant()) {
					valueMembers.add(var);
					
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				}
			}
		} else {
			if((el instanceof RfType && ((RfType)el).isGeneric()) || (el instanceof RfFunction && ((RfFunction)el).isGeneric())) {
				valueMembers.add(el);
				parameterMembers.add(el);
				
				// check to see that ordered elements keeps their order true
				
				if(orderedElements[0] && !orderedMembers.isEmpty()) {
					orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
				}
				
				orderedMembers.add(el);
			}
		}
	}
	
	/**
	 * @param bef
	 * @param next
	 * @return true if next is still ordered according to the "bef" position
	 */
	private static boolean isDeclaredBefore2(RfNamedElement bef, RfNamedElement next) {
		// In order only when both declarations exist, are in the same file and next starts later;
		// any other case, including different files, counts as out of order.
		final RfDefElement fdef = bef.getDeclaration();
		final RfDefElement sdef = next.getDeclaration();

		if (fdef != null 
				&& sdef != null
				&& fdef.getParserPath() != null
				&& fdef.getParserPath().equals(sdef.getParserPath())
				&& fdef.getStartOffset() < sdef.getStartOffset()) {
			return true;
		}
		return false;
	}
	
	public IRfPortElement getPortWithPrefix(String prefix, int port_index){
		// The int is used as the flag bits, and only local ports are searched because
		// useClausesOnly is true.
		return getPortWithPrefix(prefix, port_index, true);
	}

	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int port_index){
		return getPortsWithPrefix(prefix, port_index, true);
	}
	
	/**
	 * @return a collection of signal elements that could potentially represent interface ports.
	 */
	public Collection<? extends IRfPortElement> getLocalInterfacePorts() {
		// The base element has no interface ports.
		return null;
	}
	
	public void addEnumElement(RfEnum aListToProcess){
		// Groups literals by key, so the literal '0' of bit and the literal '0' of std_ulogic end
		// up in one list.
		if(enumsByName == null){
			enumsByName = new LinkedHashMap<String, List<RfEnum>>();
		}
		String name = aListToProcess.getKey();
		List<RfEnum> names = enumsByName.get(name);
		if(names == null){
			names = new ArrayList<RfEnum>();
			enumsByName.put(name, names);
		}
		names.add(aListToProcess);
	}
	
	/**
	 * Locate (recursively) a list of possible enum candidates (visible from this scope)
	 * <p>
	 * If stopOnFirst is true, then this method will stop as soon as an enum candidate is found.
	 *
	 * @see RfContext#internalGetEnumTypeCandidates(String, List, boolean, boolean)
	 */
	@NotNull
	public Collection<IRfNamedElement> getEnumTypeCandidates(String name, boolean stopOnFirst) {
		// Character literals such as 'A' keep their case, since 'A' and 'a' are different
		// literals; identifiers are lower-cased to match the map keys.
		List<IRfNamedElement> vec = new ArrayList<IRfNamedElement>();
		
		// literals are kept as they are, names are lowercased
		if(!name.startsWith("\'")){
			// a name
			name = name.toLowerCase();
		} 
		
		internalGetEnumTypeCandidates(name, vec, true, stopOnFirst);
		
		return vec;
	}
	
	/**
	 * Recursively locate a list of possible enum candidates.
	 * <p>
	 * If <code>stopOnFirst</code> is true, the search stops as soon as a matching item is found
	 * (after the local scope, or after the imports), so other candidates from enclosing scopes stay hidden.
	 * 
	 * @param name an enum type name that locates all it's elements
	 * @param vec
	 * @param searchEnclosing
	 * @see RfContext#internalGetEnumTypeCandidates(String, List, boolean, boolean)
	 */
	protected void internalGetEnumTypeCandidates(String name, List<IRfNamedElement> vec, boolean searchEnclosing, boolean stopOnFirst) {
		// Order: local literals, literals of wildcard-imported elements, explicit imports, then
		// the enclosing scopes when searchEnclosing is set.
		internalGetLocalEnumCandidates(name, vec);
		
		if(stopOnFirst && !vec.isEmpty()) {
			return;
		}
		
		List<ImportInfo> imports = getWildcardUse();
		if (imports != null) {
			for (ImportInfo importInfo : imports) {
				IRfNamedElement element = importInfo.getElement();
				if (element instanceof RfNamedElement) {
					((RfNamedElement)element).internalGetLocalEnumCandidates(name, vec);
				}
			}
		}	
		
		imports = getExplicitUse();
		if (imports != null) {
			Set<RfNamedElement> contextList = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

			// An explicitly imported enumeration or physical type brings in all the literals of
			// its enclosing scope, and the identity set searches each such scope once.
			for (ImportInfo importInfo : imports) {
				IRfNamedElement element = importInfo.getElement();
				if ((element instanceof RfScalarType && (((RfScalarType) element).isEnumType() || ((RfScalarType) element).hasPhysicalUnits()))) {
					contextList.add((RfNamedElement)element.getEnclosingScope());// add the entire enclosing context
				} else if (element instanceof RfContext) {
					//recurse - this is a context and it may import other elements...
					((RfContext)element).internalGetEnumTypeCandidates(name, vec, searchEnclosing, stopOnFirst);
				} else if (element instanceof RfNamedElement) {
					contextList.add((RfNamedElement)element);
				}
			}
			
			for (RfNamedElement rfContext : contextList) {
				rfContext.internalGetLocalEnumCandidates(name, vec);
			}
		}
		
		if(stopOnFirst && !vec.isEmpty()) {
			return;
		}
		
		if(searchEnclosing) {
			final RfNamedElement enclosingScope = getEnclosingScope();
			if (enclosingScope != null) {
				enclosingScope.internalGetEnumTypeCandidates(name, vec, searchEnclosing, stopOnFirst);
			}
		}
	}

	/**
	 * Locate the enum candidates declared in this scope
	 * 
	 * @param mixedCaseName
	 * @param vec
	 */
	protected void internalGetLocalEnumCandidates(String mixedCaseName, List<IRfNamedElement> vec) {
		// locate the enum candidates by name
		if (enumsByName != null && enumsByName.containsKey(mixedCaseName)) {
			// Exact key lookup; the caller has already lower-cased identifiers.
			vec.addAll(enumsByName.get(mixedCaseName));
		}
	}

	
	/**
	 * Get the candidates by type (in this order) from the local members of this scope.
	 * 
	 * @param scalarType
	 * @return map from enum element name to enum element ***(note: name is original, no lowercase)***
	 */
	@ro.evvono.dvt.model.reflection.NotNull
	public Map<String, RfEnum> getLocalEnumCandidatesByType(RfScalarType scalarType) {
		// Keeps the literals whose parent type equals scalarType, in member order. A null type
		// gives an immutable empty map.
		if(scalarType == null) {
			return Collections.emptyMap();
		}
		
		final Map<String, RfEnum> enumMap = new LinkedHashMap<String, RfEnum>();
		
		final List<RfEnum> localEnums = getLocalMembers(RfEnum.class);
		if (localEnums == null) {
			return enumMap;
		}
		for (RfEnum ree : localEnums) {
			if(scalarType.equals(ree.getParentEnumType())) {
				enumMap.put(ree.getName() /*key*/,  ree);
			}
		}
		return enumMap;
	}

	protected RfProject getCachedRfProject(IRfNamedElement first, IRfNamedElement second) {
		
		// Once found, the project is stored and returned for every later call, whatever the
		// arguments; a null result is not cached.
		if(fRfProject != null) {
			return fRfProject;
		}
		
		RfProject pp = null;
		pp = first instanceof RfNamedElement ? ((RfNamedElement)first).getRfProject() : null;
		
		if(pp == null) {
			pp = (second instanceof RfNamedElement && ((RfNamedElement)second).getRfProject() != null) ? 
					((RfNamedElement)second).getRfProject() : null;
		}
		
		if(pp == null) {
			return null;
		}
		
		fRfProject = pp;
		
		return fRfProject;
	}
	
	/**
	 * Compute constants from the scope data.
	 * <p> 
	 * The semantic membership should be computed in parent invocation
	 */
	protected void computeConstants(ELManager manager, ELParamValues paramValues) {
		// Evaluates the default values of constants declared in this scope, in operator order, and
		// stores each value in paramValues under the lower-case elaboration name.
		final ELParamValuesHidEvaluator evaluator = paramValues.createHidEvaluator(this, null, manager);
		final IHidEvaluationGuardian guard = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM /* this is a default value */, this, 
				null, 
				false, manager);

		final List<HidOperatorWrapper> sortedAssigns = getSortedAssignsToComputeConstants();
		
		if(sortedAssigns == null || sortedAssigns.isEmpty()) {
			return;
		}
		

		final boolean isHiddenResolutionDisableOnEntry = manager.isHidResolutionDisabled();
		
		for (HidOperatorWrapper ww : sortedAssigns) {
			final HidOperator op = ww.hidObject;
			// If HID resolution was disabled on entry, each operator is marked so that it is
			// resolved anyway.
			if(isHiddenResolutionDisableOnEntry) {
				/* will force resolution for this operator */
				op.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
			}
			final IHidObject opi = op.getLHValue();
			if(!(opi instanceof IHid)) {
				// should not be expected to reach this point
				continue;
			}
			final IHid hid = (IHid)opi;
			final String name = hid.getName();
			
			IRfNamedElement field = null;
			/* if there is an operator hidden type on this op */
			if(op.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
				final ISDataAbstract opResolvedType = op.getOperatorResolvedType();
				if(opResolvedType != null) {
					/* locate the enum parent in it's rfproject context */
					final IRfNamedElement elemT = SDataUtils.getDataType(opResolvedType).getType();
					if(elemT instanceof RfScalarType && ((RfScalarType)elemT).isEnumType()) {
						/* do a fast location in the enclosing scope of the enum type */
						field = ((RfScalarType)elemT).getEnclosingScope().getLocalEnum(name, elemT.getName(), false);
					}
				}
			} else {
				/* we have to locate the field in this context */
				field = semanticGetMember(name, null, null, this, this, true, true, false);
			}
			
			if(!(field instanceof IRfFieldElement)) {
				continue;
			}
			
			final IRfFieldElement fe = (IRfFieldElement)field;
			
			// Only constant field kinds are stored. A key that is already present is logged and
			// kept, so the first value wins.
			if(ELUtils.isConstantFieldKind(fe)) {
				final String key = fe.getElabName(false); // DO NOT ADD INDEX this is not an array element
				if(paramValues.containsKey(key)){
					manager.logger.logError(ElaborationDebugZone.EVAL, "Found existing constant:", field.getNameAndEnclosing());
					continue;
				}

				final IHidObject rightHand = op.getFirstRHValue();
				
				if(rightHand == null) {
					continue;
				}
				
				final IELParamValue pv;
				
				// Fields with interface kind 2 are stored as UNDEFINED without evaluating the
				// right-hand side.
				if(fe.getInterfaceKind() == 2) {
					pv = IELParamValue.UNDEFINED;
				} else {
					final ELParamValueScope elabed = ELUtils.evaluateHidObject(rightHand, evaluator,
							ELUtils.resolveBitVectorContext(evaluator, fe, null, manager), guard);
					
					pv = XUtils.getSelectProxy(elabed);
					
					// A value that cannot be evaluated is still stored as null after the error is
					// logged (not for a constant of the predefined files, such as math_real's
					// TWO_AT_MINUS), so the key counts as present later and is not computed again.
					if(pv == null) {
						IRfDefElement defd = fe.getDeclaration();
						
						if(defd != null && !RfProject.isPredefined(defd.getParserPath())) {
							String msg = ELUtils.isFieldKindEight(fe) ? "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}" : 
								"UNRESOLVED_CONSTANT_VALUE: Cannot determine {0} value of constant ''{1}'' from expression: {2}";
							
							final int startOff = defd.getStartOffset();
							final int endOff = startOff + name.length();
							final int startLine = defd.getStartLine();
							
							manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true, msg, fe, 
									defd, startOff, endOff, startLine, null, 
									null, "default", name, HidUtils.toNiceStringVHDL(rightHand));
						}
					}
				}
			
				paramValues.put2(key, pv);
			}
		}
	}


	/**
	 * Gets the sorted list of operators that compute the constant values.
	 */
	protected List<HidOperatorWrapper> getSortedAssignsToComputeConstants() {

		// collect the assigns to evaluate
		final HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(ELConstants.declarationQualifiers,
				false);
		// Collects declaration operators from this scope's holder and from its alias and
		// enumeration-type members, and sorts them by holder position unless the visitor already
		// returned them in order. Returns null when there are none.
		this.visitHidObjectsLocalAndEnums(visitor);

		final List<HidOperatorWrapper> ops = visitor.getObjectsWithPaths();

		if (ops == null || ops.isEmpty()) {
			return null;
		}

		// sort the operators by the position within the hid-holder:
		{
			if (!visitor.hasSortedResults()) {
				Collections.sort(ops, HidOperatorVisitorWithPaths.OPERATOR_WRAPPER_COMPARATOR);
			}
		}

		return ops;
	}

	
	protected final boolean visitHidObjectsLocalAndEnums(IHidVisitor<?> visitor) {
		// Visits this element's own holder first and returns false if that visit stops, then each
		// alias and enumeration-type member. Cancellation is rethrown and other errors are logged.
		try {
			if(this.hasHidObjects()){
				if(!this.getHidHolder().visitHidObject(null, visitor)) {
					return false;
				}
			}

			Collection<?> members = getMembers();
			// finally - scan the aliases and enum types among the members
			if(members != null) {
				for (RfNamedElement rfNamedElement : (Collection<RfNamedElement>)members) {
					if(rfNamedElement instanceof RfAlias || (rfNamedElement instanceof RfScalarType && ((RfScalarType)rfNamedElement).isEnumType())) {
						rfNamedElement.visitHidObject(null, visitor);
					}
				}
			}
		} catch (BuildCancelException | OperationCanceledException e){
			// do not swallow exceptions
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

    @Override
    public boolean checkTypeCompatibility(IRfNamedElement other) {

        // Compares base types through an ordered list of rules, and the first rule that applies
        // decides. Without a project the answer is true.
        RfProject rfProject = getCachedRfProject(this, other);
        if (rfProject == null) {
            return true;
        }

        IRfNamedElement thisBaseType = STransformer.INSTANCE.getBaseType(this, false);
        IRfNamedElement otherBaseType = STransformer.INSTANCE.getBaseType(other, false);

        // Unresolved base types are treated as incompatible
        if (thisBaseType == null || otherBaseType == null) {
            return false;
        }

        // Equal base types are compatible.
        if (thisBaseType.equals(otherBaseType)) {
            return true;
        }

        // The OPEN, NULL and NEW placeholders match any type.
        if (thisBaseType == SDataAbstracts.OPEN_DUMMY || otherBaseType == SDataAbstracts.OPEN_DUMMY) {
            return true;
        }

        if (thisBaseType == SDataAbstracts.NULL_IMPLICIT || otherBaseType == SDataAbstracts.NULL_IMPLICIT) {
            return true;
        }

        if (thisBaseType == SDataAbstracts.NEW_IMPLICIT || otherBaseType == SDataAbstracts.NEW_IMPLICIT) {
            return true;
        }

        if (thisBaseType instanceof RfType && ((RfType) thisBaseType).isGeneric()) {
            // Generic type is compatible with anything at this point
            return true;
        }

        if (otherBaseType instanceof RfType && ((RfType) otherBaseType).isGeneric()) {
            // Generic type is compatible with anything at this point
            return true;
        }

        // The access wildcard matches only access types, while the type wildcard matches anything.
        IRfNamedElement anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_ACCESS);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType instanceof RfType && ((RfType) otherBaseType).isAccess() ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType instanceof RfType && ((RfType) thisBaseType).isAccess() ? true : false;
        }

        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_TYPE);
        if (thisBaseType.equals(anyStdType) || otherBaseType.equals(anyStdType)) {
            // The actual type is not known here, so it is assumed compatible
            return true;
        }

        if (thisBaseType instanceof RfAssociatedType.RfUnresolvedInfo
                || otherBaseType instanceof RfAssociatedType.RfUnresolvedInfo) {
            // Compare only the base types
            return thisBaseType.equals(otherBaseType);
        }

        // The file wildcard matches only file types.
        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_FILE);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType instanceof RfType && ((RfType) otherBaseType).isFile() ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType instanceof RfType && ((RfType) thisBaseType).isFile() ? true : false;
        }

        // The scalar-or-array wildcard matches scalar types, list types and the aggregate
        // placeholder.
        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_SCALAR_OR_ARRAY);
        if (thisBaseType.equals(anyStdType)) {
            return (otherBaseType instanceof RfScalarType) || (otherBaseType instanceof RfListType)
                    || otherBaseType == SDataAbstracts.ANY_AGGREGATE ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return (thisBaseType instanceof RfScalarType) || (thisBaseType instanceof RfListType)
                    || thisBaseType == SDataAbstracts.ANY_AGGREGATE ? true : false;
        }

        // The character wildcard matches CHARACTER or any enumeration type.
        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_CHARACTER);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType.equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER))
                    || (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isEnumType()) ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType.equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER))
                    || (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isEnumType()) ? true : false;
        }

        // The aggregate placeholder matches record and list types.
        if (thisBaseType == SDataAbstracts.ANY_AGGREGATE) {
            return (otherBaseType instanceof RfRecordType || otherBaseType instanceof RfListType) ? true : false;
        } else if (otherBaseType == SDataAbstracts.ANY_AGGREGATE) {
            return (thisBaseType instanceof RfRecordType || thisBaseType instanceof RfListType) ? true : false;
        }

        // A list type against an any-list type needs the same dimensionality and compatible
        // element types. anyStdType still holds the ANY_CHARACTER type from above, so an
        // any-character element type is checked against the scalar element of the other side
        // through checkWithContext.
        if ((thisBaseType instanceof RfListType && otherBaseType instanceof RfAnyListType) ||
                (otherBaseType instanceof RfListType && thisBaseType instanceof RfAnyListType)) {
            RfListType thisListType = (RfListType) thisBaseType;
            RfListType otherListType = (RfListType) otherBaseType;
            if (thisListType.isOneDimensional() ^ otherListType.isOneDimensional()) {
                return false;
            }

            IRfNamedElement thisInnerType = thisListType.getAssociatedType();
            IRfNamedElement otherInnerType = otherListType.getAssociatedType();

            // Check to see if the array definitions are compatible
            boolean typesCompatible = (thisInnerType != null && thisInnerType.checkTypeCompatibility(otherInnerType)) ||
                    (otherInnerType != null && otherInnerType.equals(thisInnerType));

            // Check that an any-character element type can be replaced by the scalar on the other side
            boolean anyListCompatible = true;
            if (anyStdType.equals(thisInnerType) && otherInnerType instanceof RfScalarType) {
                anyListCompatible = ((RfAnyListType) thisBaseType).checkWithContext((RfScalarType) otherInnerType);
            } else if (anyStdType.equals(otherInnerType) && thisInnerType instanceof RfScalarType) {
                anyListCompatible = ((RfAnyListType) otherBaseType).checkWithContext((RfScalarType) thisInnerType);
            }

            return typesCompatible && anyListCompatible ? true : false;
        }

        IRfNamedElement integerStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.INTEGER);
        IRfNamedElement realStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.REAL);
        IRfNamedElement anyPhysicalStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_PHYSICAL);

        // Numeric rules: INTEGER matches numeric types without floating range or physical units,
        // REAL matches numeric types with a floating range, and ANY_PHYSICAL matches physical
        // types. Example: INTEGER against type byte_t is range 0 to 255 gives true, and against
        // REAL gives false.
        if (thisBaseType instanceof RfScalarType) {
            RfScalarType thisScalar = (RfScalarType) thisBaseType;
            if (thisScalar.equals(integerStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isNumericType()) {
                    if (((RfScalarType) otherBaseType).hasFloatingRange() || ((RfScalarType) otherBaseType).hasPhysicalUnits()) {
                        return false;
                    }

                    return true;
                }
            } else if (thisScalar.equals(realStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isNumericType()) {
                    if (((RfScalarType) otherBaseType).hasFloatingRange()) {
                        return true;
                    }

                    return false;
                }
            } else if (thisScalar.equals(anyPhysicalStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).hasPhysicalUnits()) {
                    return true;
                }

                return false;
            }
        }

        // The same numeric rules with the two sides swapped.
        if (otherBaseType instanceof RfScalarType) {
            RfScalarType otherScalar = (RfScalarType) otherBaseType;
            if (otherScalar.equals(integerStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isNumericType()) {
                    if (((RfScalarType) thisBaseType).hasFloatingRange() || ((RfScalarType) thisBaseType).hasPhysicalUnits()) {
                        return false;
                    }

                    return true;
                }
            } else if (otherScalar.equals(realStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isNumericType()) {
                    if (((RfScalarType) thisBaseType).hasFloatingRange()) {
                        return true;
                    }

                    return false;
                }
            } else if (otherScalar.equals(anyPhysicalStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).hasPhysicalUnits()) {
                    return true;
                }

                return false;
            }
        }

        // Anything else is incompatible.
        return false;
    }

    public void init(final String aName) {
        // Renames the element; unlike the constructor it does not intern the names, and a null
        // name is ignored.
        if (aName != null) {
            this.fName = aName;
            this.fLowerCaseName = aName.toLowerCase();
        }
    }

    public void setCachedBaseType(IRfNamedElement associatedType) {
        this.associatedType = associatedType;
    }

    public IRfNamedElement getCachedBaseType() {
        // A cached type without real declarations (none, or only an implicit one) is dropped, so a
        // type whose file was removed is not returned.
        if (associatedType != null && associatedType.hasNoDefs(false)) {
            associatedType = null;
        }
        return associatedType;
    }

    public void addReference(String id) {
        // References are kept by the enclosing library; without one the reference is dropped.
        final RfLibrary rfLibrary = getEnclosingLibrary();
        if (rfLibrary == null) {
            return;
        }
        rfLibrary.addReference(id, this);
    }

    public void addReference(DataType id) {
        final RfLibrary rfLibrary = getEnclosingLibrary();
        if (rfLibrary == null) {
            return;
        }
        rfLibrary.addReference(id, this);
    }

    @Override
    public int hashCode() {
        // Hashes only the class and name of this element, which equal elements share, so it stays
        // consistent with equals.
        return RfElementPath.segmentHashCode(getCustomClass(), getCustomName());
    }

    /**
     * The functional equivalent by name path of two {@link RfNamedElement}s
     *
     * @return true if this and another {@link RfNamedElement} have the same name path
     */
    @Override
    public boolean equals(Object o) {
        // Elements are equal when their chains of classes and names match up to the project.
        // Elements in different trees or projects with the same path therefore compare equal, for
        // example signal clk in architecture rtl and another clk in another rtl with the same
        // chain.
        if (this == o) {
            return true;
        }
        if (!(o instanceof RfNamedElement)) {
            return false;
        }

        return sameNamePath(this, (RfNamedElement) o);
    }

    /**
     * The functional equivalent by name path of two {@link RfNamedElement}s
     *
     * @param rn1 the first {@link RfNamedElement}
     * @param rn2 then second {@link RfNamedElement}
     * @return
     *     <ul>
     *     <li><code>true</code> if the given {@link RfNamedElement}s have the same name path</li>
     *     <li><code>false</code> otherwise</li>
     *     </ul>
     */
    private static boolean sameNamePath(RfNamedElement rn1, RfNamedElement rn2) {
        // Compares segment by segment upward, with names compared case-sensitively. Both chains
        // must end together, at a project or with no parent, and a null name fails the match.
        if (rn1 == rn2) {
            return true;
        }
        while (rn1 != null && rn2 != null && !(rn1 instanceof RfProject) && !(rn2 instanceof RfProject)) {
            if (rn1.getCustomClass() != rn2.getCustomClass()) {
                return false;
            }
            final String name1 = rn1.getCustomName();
            if (name1 == null || !name1.equals(rn2.getCustomName())) {
                return false;
            }
            rn1 = rn1.getEnclosingScope();
            rn2 = rn2.getEnclosingScope();
        }
        if (rn1 instanceof RfProject && rn2 instanceof RfProject) {
            return true;
        }
        if (rn1 == null && rn2 == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getCustomName() {
        return getName();
    }

    @Override
    public RfNamedElement internalThis() {
        return this;
    }

    @Override
    public String getFullNameLabel() {
        // Example: clk in process p of architecture rtl in library work gives "work.rtl.p.clk".
        // Without a library, or with an empty library name, the library part is left out.
        final IRfLibraryElement lib = getEnclosingLibrary();
        if (lib == null) {
            return printScope() + getName();
        } else {
            String libName = lib.getName();
            return libName != null && !libName.isEmpty() ? libName + "." + printScope() + getName() : printScope() + getName();
        }
    }

    /**
     * Sets the compile information of this element's definition.
     *
     * @param compileInfo the information about the definition's compile information
     */
    public void setCompileInfo(VhdlCompileInfo compileInfo) {
        // The compile index set here orders this element in isDeclaredBefore.
        this.compileInfo = compileInfo;
    }

    public VhdlCompileInfo getCompileInfo() {
        return compileInfo;
    }

    @Override
    public int getDeclarationIndex() {
        // Returns -1 without compile information; isDeclaredBefore treats that as before
        // everything.
        return compileInfo == null ? -1 : compileInfo.getCompileIndex();
    }

    @Override
    public int getInvocNumber() {
        return compileInfo == null ? -1 : compileInfo.getInvocNumber();
    }

    public boolean isDeclaredBefore(ImportInfo info) {
        // A null import counts as after everything. Otherwise the import's compile index, line and
        // offset are compared.
        if (info == null) {
            return true;
        }

        VhdlCompileInfo importInfo = info.getCompileInfo();
        return isDeclaredBefore((importInfo != null) ? importInfo.getCompileIndex() : -1, info.getLine(), info.getOffset());
    }

    @Override
    public boolean isDeclaredBefore(IRfSingleLangProject project, IRfNamedElement other) {
        // Variable declarations are compared at their declaration end offset rather than their
        // start. other must be an RfNamedElement.
        if (other == null) {
            return true;
        }

        RfDefElement otherDef = ((RfNamedElement) other).getDeclaration();
        if (otherDef == null) {
            return true;
        }

        int otherLine = otherDef.getStartLine();
        int otherOffset = (otherDef instanceof RfVariableDef) ? ((RfVariableDef) otherDef).getDeclEndOffset()
                : otherDef.getStartOffset();

        return this.isDeclaredBefore(other.getDeclarationIndex(), otherLine, otherOffset);
    }

    /**
     * This method can be used to determine if this {@link RfNamedElement} is declared before the definition with the
     * given compile index, line and offset.
     *
     * @param otherCompileIdx the compile index of the definition for which position we are comparing
     * @param otherLine the line of the definition for which position we are comparing
     * @param otherOffset the offset of the definition for which position we are comparing
     * @return true, this is declared before the definition (physical declaration)
     */
    public boolean isDeclaredBefore(int otherCompileIdx, int otherLine, int otherOffset) {
        int invocIdx = getDeclarationIndex();
        if (invocIdx < 0 || otherCompileIdx < 0) {
            return true;
        } else if (invocIdx != otherCompileIdx) {
            return invocIdx < otherCompileIdx ? true : false;
        } else {
            RfDefElement thisDecl = getDeclaration();
            if (thisDecl == null) {
                return true;
            }

            int thisLine = thisDecl.getStartLine();
            int thisOffset = (thisDecl instanceof RfVariableDef) ? ((RfVariableDef) thisDecl).getDeclEndOffset() : thisDecl.getStartOffset();
            if (otherLine < 0 || otherOffset < 0) {
                return true;
            } else if (thisLine == otherLine) {
                return thisOffset < otherOffset;
            } else {
                return thisLine < otherLine;
            }
        }
    }

    @Override
    public int getInducedParametricDependencyValue() {
        // The base element contributes a dependency value of 1.
        return 1;
    }

    @Override
    public IRfNamedElement xGetMember(String name) {
        // Looks for any local member first, then asks the parents through xGetParent.
        RfNamedElement result = getLocalMember(null, name, null);
        if (result != null) {
            return result;
        }
        IRfNamedElement parent = xGetParent();
        if (parent == null) {
            return null;
        }
        return parent.xGetMember(name);
    }

    @Override
    public IRfMethodElement xGetLocalMethod(String name) {
        // Exact name ignoring case (flags 9). Because useClausesOnly is true the search stays with
        // local holders, apart from the deallocate and to_string cases, and the first overload is
        // returned.
        final RfFunctionsHolder functionsHolder = getFunctionHolderWithPrefix(name, 9, true);
        if (functionsHolder == null) {
            return null;
        }
        Collection<?> functions = functionsHolder.getLocalMembers(RfFunction.class);
        if (functions == null || functions.isEmpty()) {
            return null;
        }
        return (IRfMethodElement) functions.iterator().next();
    }

    @Override
    public Collection<? extends IRfNamedElement> xGetLocalMembers() {
        final DVTLinkedHashMap m = getLocalMembers(true);
        return m == null || m.isEmpty() ? null : m.values();
    }

    @Override
    public void xCollectMemberNames(Set<String> dst, boolean nCase) {
        // Names are lower-cased and interned, and anonymous members are skipped. A duplicate
        // contributes the name of its RfDuplicate entry.
        final DVTLinkedHashMap m = getLocalMembers(true);
        if (m == null || m.isEmpty()) {
            return;
        }
        for (final RfNamedElement n : (Collection<RfNamedElement>) m.values()) {
            if (n.isAnonymous()) {
                continue;
            }
            final String s = n.getName().toLowerCase();
            dst.add(DVTStringUtil.intern(s));
        }
    }

    @Override
    public IRfNamedElement xGetLocalParameter(String name) {
        // The variable lookup excludes ports and enum literals, so only other variables are
        // returned.
        final RfVariable rfParam = getLocalMember(RfVariable.class, name);
        if (rfParam != null) {
            return rfParam;
        }
        return null;
    }
}
