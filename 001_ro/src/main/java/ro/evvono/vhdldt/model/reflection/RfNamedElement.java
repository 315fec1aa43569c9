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

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
    private static final long serialVersionUID = 1L;
    public static final String ANONYMOUS_NAME = "[anonymous]";
    // the "others" member classes plus the function classes
    private static final Set<Class<? extends IRfNamedElement>> memberClasses;
    private String fName;
    private String fLowerCaseName;
    private transient ListContainer<RfDefElement> defs;
    private transient RfNamedElement enclosingScope;
    private transient IRfNamedElement resolvedElement;
    protected InsensitiveLinkedMap<RfNamedElement> fMembers;
    protected transient Map<String, IRfNamedElement> fTransientResolvedGenericMap;
    protected List<ImportInfo> fWildcardUses;
    protected List<ImportInfo> fExplicitUses;
    protected List<ImportInfo> fLibraryClauses;
    protected transient RfHidHolder fHidHolder;
    private transient Map<String, List<RfEnum>> enumsByName;
    protected transient Map<String, RfType> fTransientUsedRecordTypes;
    protected transient Set<String> fReferencedIdentifierNames;
    private Set<String> fConfigNames;
    private transient List<RfNamedElement> memberCache;
    private transient List<RfNamedElement> childCache;
    private transient List<RfNamedElement> scopeCache;
    private transient List<RfVariable> variableCache;
    private transient List<RfVariable> signalCache;
    private VhdlCompileInfo compileInfo;
    private static final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
            HidFlatteningOption.IGNORE_SELECTS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_METHOD_CALLS,
            HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);
    /**
     * Orders imports so that predefined elements sort after user elements. For example, a user
     * package compared with a predefined one gives -1. Pairs with a null element, or where both
     * sides are predefined or both are not, compare equal, so a stable sort keeps their original
     * relative order.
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
    private RfProject fRfProject;

    static {
        // Registration into the shared DVTRfUtils sets happens when this class is first
        // initialized, so lookups that depend on these sets need the class loaded beforehand.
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
        // memberClasses is MEMBERS_OTHERS, copied at this point, plus the function and
        // function-holder classes. Later additions to MEMBERS_OTHERS are not reflected in it.
        memberClasses = new HashSet<>(DVTRfUtils.MEMBERS_OTHERS);
        memberClasses.add(RfFunction.class);
        memberClasses.add(RfFunctionsHolder.class);
        RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.addAll(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
        RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.add(RfComponent.class);
    }

	public RfNamedElement(String name) {
        super();
        // Both the original and the lower-case names are interned. A null name leaves both fields
        // null.
        fName = DVTStringUtil.intern(name);
        fLowerCaseName = name != null ? DVTStringUtil.intern(name.toLowerCase()) : null;
    }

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
        HidVisitor visitor = new HidVisitor(qualifier);
        // A null result means findInHidHolder was set and no hid holder exists yet.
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
        return getHidOperators(qualifier, null, findInHidHolder);
    }

    /**
     * Collects the hid operators of this element, or of its hid holder when <code>findInHidHolder</code> is set.
     */
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifier, Set<ParserPath> pathToRemove, boolean findInHidHolder) {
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
        // The hid holder is created lazily on the first write. The transient field is therefore
        // null again after deserialization until something is added.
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
        if (fHidHolder != null) {
            return fHidHolder.removeIdentifier(name);
        }
        return false;
    }

    public IRfLibraryElement getLibraryAndWork(String name) {
        // "work" is matched case-insensitively and stands for the library that encloses this
        // element.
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
        // Assumes the config holds a project registered under the VHDL nature. Otherwise the cast
        // fails, or a null result fails at the next line, before the try block.
        RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");
        project.checkBuildCanceled();

        try {
            // Works on a copy, so setting closestTypeContainer does not change the caller's
            // configInfo.
            ConfigInfo evalConfig = new ConfigInfo(configInfo);
            evalConfig.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

            if (hasHidObjects()) {
                getHidHolder().resolveHids(evalConfig, this, incremental);
            }

            // Instances and configuration rules resolve their port and generic maps in place of
            // the semantic evaluation. Other elements are evaluated only when this is not a local
            // build.
            if (this instanceof RfInstance || this instanceof RfConfigurationRule) {
                resolvePortAndGenericMaps(evalConfig, isLocalBuild, incremental);
            } else if (!(isLocalBuild)) {
                SEvaluator.INSTANCE.calculate(evalConfig, incremental, getHidHolder());
            }

            Collection members = getMembers();
            if (members == null) {
                return;
            }
            // Recursion into members shares one evalConfig, so the closest type container set here
            // is the one the members start from. Each member then recomputes its own in its own
            // call.
            for (RfNamedElement member : (Collection<RfNamedElement>) members) {
                project.checkBuildCanceled();
                // Member classes listed in cl are skipped, together with their whole subtree,
                // because the recursion never reaches them.
                if (member == null || (cl != null && cl.contains(member.getClass()))) {
                    continue;
                }
                // Packages and package bodies held directly by a library are not resolved through
                // their library's walk here.
                if (((member instanceof RfPackage) || (member instanceof RfPackageBody))
                        && (member.getEnclosingScope() instanceof RfLibrary)) {
                    continue;
                }
                // During an incremental pass, architectures are not descended into from their
                // parent.
                if (evalConfig.incremental && member instanceof RfArchitecture) {
                    continue;
                }
                member.resolveHids(evalConfig, incremental, isLocalBuild, cl);
            }
        } catch (BuildCancelException cme) {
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
        project.checkBuildCanceled();
    }

	@SuppressWarnings("unchecked")
	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
        try {
            // setScope and endScope are paired through the finally block, so the visitor's scope
            // stack stays balanced even when a member throws.
            visitor.setScope(this);
            if (hasHidObjects()) {
                // When the holder's visit returns false, the traversal stops and false is returned
                // before any member is visited.
                if (!getHidHolder().visitHidObject(project, visitor)) {
                    return false;
                }
            }
            Collection members = getMembers();
            if (members == null) {
                return true;
            }
            for (RfNamedElement member : (Collection<RfNamedElement>) members) {
                // The result of each member's visit is ignored, so a member returning false does
                // not stop its siblings.
                member.visitHidObject(project, visitor);
            }
        } catch (final OperationCanceledException operationCanceledException) {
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
		// Always reports empty. Callers check hasHidObjects for actual content.
		return true;
	}

	@Override
	public void updateHolder(IHidHolder updatingHolder) {
        // A null source is ignored, and in that case no holder is created.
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
        RfNamedElement parent = this;
        String scope = "";
        // Walks outward starting from the parent, so this element's own name is never part of the
        // result. The assignment inside the condition moves one level up on each pass.
        while ((parent != null) && ((parent = parent.getEnclosingScope()) != null)) {
            // The walk stops at the library or project, so neither of them, nor anything above
            // them, appears in the scope string.
            if (parent instanceof RfLibrary || parent instanceof RfProject) {
                break;
            }
            String parentName = parent.getName();
            if (parent.isAnonymous() || parent instanceof RfActionBlock || parent instanceof RfFunctionsHolder) {
                continue;
            }
            // Prepends the name, so the outermost scope comes first. For a chain lib > pkg > proc
            // > this, the result is "pkg.proc.".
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
        return enclosingScope;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> r) {
        RfNamedElement current = this;
        while (current != null) {
            // Matches the exact runtime class only, so subclasses of r are not found.
            if (current.getClass() == r) {
                return (T) current;
            }
            current = current.getEnclosingScope();
        }
        return null;
    }

    @Override
    public IRfNamedElement getEnclosingScope(Set<?> r) {
        // A null or empty set finds nothing, and this element itself is not returned.
        if (r == null || r.isEmpty()) {
            return null;
        }
        RfNamedElement current = this;
        while (current != null) {
            // Also matches exact classes only, because it checks membership of getClass() in r.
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
        // The resetDeclaration flag is not used here. The cast requires the argument to be an
        // RfNamedElement or null.
        this.enclosingScope = (RfNamedElement) enclosingScope;
    }

    @Override
    public RfLibrary getEnclosingLibrary() {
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
        String libraryName = null;
        String packageName = null;
        // The path is computed up front from the closest type container, even when the library
        // walk later falls back to the default.
        RfElementPath path = RfElementPath.path(getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER));

        // packageName takes the innermost RfPackage, matched by exact class. The walk returns as
        // soon as it meets a library.
        for (IRfScopeElement scopeElement = this; scopeElement != null; scopeElement = scopeElement.getEnclosingScope()) {
            if (packageName == null && scopeElement.getClass() == RfPackage.class) {
                packageName = scopeElement.getName();
            }
            if (scopeElement.getClass() == RfLibrary.class) {
                libraryName = ((RfLibrary) scopeElement).getCustomName();
                return new LibraryPackageScope(libraryName, packageName, path);
            }
        }

        // Reached when no RfLibrary encloses this element. It falls back to "work", with no
        // package and an unknown path.
        return new LibraryPackageScope("work", null, RfElementPath.UNKNOWN_ELEMENT_PATH);
    }

    public RfFileDef getFile() {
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
        // An element with a null or empty defs list counts as dirty.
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
        // All three import lists are checked. Only entries from the given file are marked dirty;
        // they are not removed.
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

}
