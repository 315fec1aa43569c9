/*
 * Models one design library and everything compiled into it: packages, primitives, configurations,
 * bind instances kept by name, vunit names, a library-level timescale and a name-indexed set of
 * references. Package, design and member lookups first use the libraries from
 * getPkgSearchLibraries, which is computed lazily from the build configuration and cached. When
 * that set is empty, they search this library and then the other libraries of the project.
 * elaborateConstants runs under a lock and registers empty parameter values with the ELManager for
 * the library and each inner scope before evaluating them, then stores normalized copies. Bind
 * readers synchronize on the binds map and drop instances that have no definitions. A stamp caches
 * the grouping of binds by scope, and copyLibraryContent merges another library's contents into
 * this one.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Model element of a design library: holds all elements compiled in that
 * library, including bind instances (see {@link #binds}) and configurations.
 * The default library is named <i>work</i>.<br>
 * <br>
 * When searching packages, the lookup can be extended to the libraries
 * returned by {@link #getPkgSearchLibraries()}.
 */
public class RfLibrary extends RfInstanceHolder implements IRfLibraryElement {

    private static final long serialVersionUID = 3L;

    /**
     * Passed as the skipped-member set to both resolveHids and resolveHidOperators from
     * elaborateConstants. A LinkedHashSet keeps the insertion order shown below.
     */
    public static final Set<Class<? extends IRfScopeElement>> ELABCONSTANTS_SKIPPED_MEMBERS = new LinkedHashSet<>();
    static {
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfChecker.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfInterface.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfModule.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfProgram.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfGenerateBlock.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfPrimitive.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfPackage.class);
        ELABCONSTANTS_SKIPPED_MEMBERS.add(RfPredefinedPackage.class);
    }

    /**
     * Consulted only by checkAssociatedTypes during incremental builds, through
     * contains(s.getClass()). The match is on the exact runtime class, so a subclass of a listed
     * class is not skipped. It holds the same classes as the set above but is a separate object,
     * so changing one does not change the other.
     */
    public static final Set<Class<? extends IRfScopeElement>> ELAB_SKIPPED_MEMBERS = new LinkedHashSet<>();
    static {
        ELAB_SKIPPED_MEMBERS.add(RfChecker.class);
        ELAB_SKIPPED_MEMBERS.add(RfInterface.class);
        ELAB_SKIPPED_MEMBERS.add(RfModule.class);
        ELAB_SKIPPED_MEMBERS.add(RfProgram.class);
        ELAB_SKIPPED_MEMBERS.add(RfGenerateBlock.class);
        ELAB_SKIPPED_MEMBERS.add(RfPrimitive.class);
        ELAB_SKIPPED_MEMBERS.add(RfPackage.class);
        ELAB_SKIPPED_MEMBERS.add(RfPredefinedPackage.class);
    }

    /**
     * Serializes elaborateConstants, so that checking for existing parameter values and
     * registering new ones happen together. Because the lock is reentrant, a nested call on the
     * same thread gets through the lock and then stops at the registered-values check.
     */
    private final ReentrantLock fElabConstantsLock = new ReentrantLock(false);

    /**
     * Common lower case of the library's name.
     */
    private String lowerCaseName;

    /**
     * All bind instances in this library, by name.
     */
    private Map<String, List<RfInstance>> binds;

    /** Names of usable vunits in this library. */
    private Set<String> vunitNames;

    /** Timescale set at library scope. */
    private HidImplicit[] localTimescale;

    /**
     * References registered in this library, by looked-up name.
     */
    private transient Map<String, Set<IRfNamedElement>> referencesByName;

    /** Stamp of the cached bind instances by scope */
    private transient long bindsStamp;

    /** Bind instances grouped by enclosing scope */
    private transient Map<IRfNamedElement, List<IRfInstanceElement>> bindInstancesByScope;

    /**
     * Libraries with potentially imported dependencies by the current library.
     */
    private transient Set<RfLibrary> pkgSearchLibraries;

    /** Whether this is a vendor library */
    private boolean isVendorLibrary;

    /**
     * The lower-case name is interned once here so getLowerCaseName does no work per call. A null
     * name leaves it null.
     */
    public RfLibrary(String name, boolean target) {
        super(name, target, "wire", null);
        this.lowerCaseName = name != null ? DVTStringUtil.intern(name.toLowerCase()) : null;
    }

    /**
     * Returns true only for the <native> and <std> libraries.
     *
     * @return {@code true} if the library is part of <native> pre-defined
     *         model, either <std> pre-defined model
     */
    @Override
    public boolean isPredefined() {
        // Both comparisons are case-sensitive, so a library named "<STD>" is not predefined.
        return "<native>".equals(getName()) || "<std>".equals(getName());
    }

    @Override
    public String getSignature(RfTypesResolver resolver) {
        // For example, a library named "work" yields "library work". The resolver plays no part in
        // the result.
        return new StringBuilder("library ") //$NON-NLS-1$
        .append(getName()).toString();
    }

    /**
     * A library appends nothing, whatever printHeader is.
     */
    @Override
    public void printScope(StringBuilder sb, boolean printHeader) {
    }

    @Override
    public String getDefaultNetType(IRfNamedElement ctxElem) {
        // Falls back to "wire" when the library has no enclosing scope or when no context element
        // is given. A non-null context alone is not enough to delegate.
        RfNamedElement enclosingScope = getEnclosingScope();
        return enclosingScope != null && ctxElem != null ? enclosingScope.getDefaultNetType(ctxElem) : "wire";
    }

    @Override
    public HidImplicit[] getTimescale(IRfNamedElement ctxElem) {
        // Unlike getEffectiveTimescale, this ignores the library's own localTimescale. It
        // delegates to the enclosing scope, or returns DEFAULT_TIMESCALE itself when there is no
        // scope or no context element.
        RfNamedElement enclosingScope = getEnclosingScope();
        return enclosingScope != null && ctxElem != null ? enclosingScope.getTimescale(ctxElem) : DEFAULT_TIMESCALE;
    }

    /**
     * Exact, case-sensitive name test.
     */
    public boolean isNonTopFilesLibrary() {
        return "non-top-files".equals(getName());
    }

    /**
     * Exact, case-sensitive test against the default library name.
     */
    public boolean isDefaultLibrary() {
        return "work".equals(getName());
    }

    /**
     * Set names of usable vunits in the current library.
     * @param vunitNames a {@code Set} containing names of vunits usable in the current context.
     */
    @Override
    public void setVunitNames(Set<String> vunitNames) {
        // The set is kept as given, not copied, and copyLibraryContent later adds into it with
        // addAll. The caller's set therefore changes along with the library.
        this.vunitNames = vunitNames;
    }

    /** Get names of usable vunits in the current library. */
    @Override
    public Set<String> getVunitNames() {
        return vunitNames;
    }

    /** Set {@code timeunit} for the library. */
    public void setLocalTimeunit(HidImplicit timeunitValue) {
        // Lazily allocates a two-slot array: slot 0 is the timeunit and slot 1 the precision.
        // Setting one slot leaves the other null until its own setter runs.
        if (localTimescale == null) {
            localTimescale = new HidImplicit[2];
        }
        localTimescale[0] = timeunitValue;
    }

    /** Set {@code timeprecision} for the library. */
    public void setLocalTimeprecision(HidImplicit timeprecisionValue) {
        // Shares the same lazy array as setLocalTimeunit. Calling either setter first allocates
        // it.
        if (localTimescale == null) {
            localTimescale = new HidImplicit[2];
        }
        localTimescale[1] = timeprecisionValue;
    }

    /** Get {@code timeunit} for the library. */
    @Override
    public HidImplicit getLocalTimeunit() {
        // explicit check as we want null if it doesn't exist
        return localTimescale != null ? localTimescale[0] : null;
    }

    /** Get {@code timeprecision} for the library. */
    @Override
    public HidImplicit getLocalTimeprecision() {
        // explicit check as we want null if it doesn't exist
        return localTimescale != null ? localTimescale[1] : null;
    }

    @Override
    public HidImplicit[] getEffectiveTimescale() {

        // Each half falls back on its own. If only the timeunit was set, the result is {local
        // unit, DEFAULT_TIMESCALE[1]}.
        HidImplicit timeunit = getLocalTimeunit();
        timeunit = timeunit != null?timeunit:DEFAULT_TIMESCALE[0];
        HidImplicit precision = getLocalTimeprecision();
        precision = precision != null?precision:DEFAULT_TIMESCALE[1];

        // A fresh array is built on every call, so callers cannot change localTimescale or
        // DEFAULT_TIMESCALE through the result.
        return new HidImplicit[]{timeunit, precision};
    }

    @Override
    public void setName(String name, boolean mixedCaseCall) {
        super.setName(name, mixedCaseCall);
        // Recomputed after every rename, so getLowerCaseName never reports the old name.
        this.lowerCaseName = name != null ? DVTStringUtil.intern(name.toLowerCase()) : null;
    }

    @Override
    public String getLowerCaseName() {
        return this.lowerCaseName;
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vlogdt.templates.contextType.member";
    }

    @Override
    public void elaborateImportedPackages(ELManager elMan) {
        // Imported packages are elaborated only at hid evaluation level 3. At any other level the
        // method does nothing.
        if (elMan.getHidEvalLevel() != 3) {
            return;
        }

        // Avoid cyclic and duplicate package elaboration.
        List<ImportInfo> importDeclarations = getAllImportDeclarations();
        if (importDeclarations == null || importDeclarations.isEmpty()) {
            return;
        }

        // An identity-based set, so each package object is elaborated at most once per call even
        // when several import declarations name it. Package equals() is not consulted.
        Set<IRfPackageElement> importedPackages = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ImportInfo importInfo : importDeclarations) {

            IRfPackageElement ipkg = importInfo.getPackage();
            // Declarations whose package did not resolve are skipped rather than failing the loop.
            if (ipkg == null) {
                continue;
            }
            if (!importedPackages.contains(ipkg)) {
                importedPackages.add(ipkg);
                ipkg.elaborateConstants(elMan);
            }
        }
    }

    @Override
    public void elaborateConstants(ELManager elMan) {

        // A missing manager or a manager in post-elaboration leaves the library's values
        // untouched.
        if (elMan == null || elMan.isPostElaboration()) {
            return;
        }

        if (elMan.isParamEvalDisabled()) {
            return;
        }

        // Everything from the already-elaborated check to hid resolution runs under
        // fElabConstantsLock. A second thread waits and then returns at the check below.
        fElabConstantsLock.lock();
        try {
            // Non-null values mean this library was already registered, either by an earlier call
            // or by an outer call on this same thread. Returning here avoids evaluating twice and
            // avoids endless recursion.
            if (elMan.getParamValues(this) != null) {
                return;
            }

            // The registry is sized for every inner scope plus the library itself.
            List<IRfInnerConstantsHolder> scopes = getInnerScopesWithConstants();
            IdentityHashMap<IRfConstantsHolder, ELParamValues> registry = new IdentityHashMap<>(scopes.size() + 1);
            // The empty values are registered with the manager before evaluation starts. A
            // re-entrant elaborateConstants for this library then sees them at the check above and
            // returns.
            registry.put(this, ELParamValues.createEmpty(true));
            elMan.addParamValues(this, registry.get(this));
            evaluateLocalConstants(null, elMan, registry);
            // Each inner scope is registered just before its own evaluation, and the same registry
            // is passed to every evaluation. Scopes evaluated later can therefore reach the
            // entries of scopes evaluated earlier.
            for (IRfInnerConstantsHolder scope : scopes) {
                registry.put(scope, ELParamValues.createEmpty(true));
                elMan.addParamValues(scope, registry.get(scope));
                scope.evaluateLocalConstants(null, elMan, registry);
            }
            // Only after every holder has been evaluated does each registry entry get replaced in
            // the manager with its normalized form.
            for (Map.Entry<IRfConstantsHolder, ELParamValues> entry : registry.entrySet()) {
                elMan.addParamValues(entry.getKey(), ELUtils.normalizeValues(entry.getValue()));
            }

            // Unless the manager is elaborating at level 3, the method stops here with only the
            // constant values registered; no hids are resolved.
            byte hidEvalLevel = elMan.getHidEvalLevel();
            if (!elMan.isElaborating() || hidEvalLevel != 3) {
                return;
            }

            setSemanticEnable(hidEvalLevel);

            elaborateImportedPackages(elMan);

            IRfSingleLangProject vlogProject = elMan.getVlogProject();
            // The width-check context is built from this library's normalized values, which the
            // loop above has just stored.
            ConfigInfo configInfo = new ConfigInfo(false, vlogProject, getEnclosingLibrary(), false,
                    vlogProject.getToolCompat());
            configInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(ELUtils.normalizeValues(elMan.getParamValues(this)), Collections.emptyList(), elMan));
            // Unused tracking follows hid evaluation, and forced rebuild follows operator
            // evaluation in the manager.
            configInfo.setUnusedTracking(elMan.isHidEvaluationEnabled());
            configInfo.setForceRebuild(elMan.isOperatorEvaluationEnabled());
            // The order matters: hids are resolved first, then hid operators, and inner classes
            // are elaborated last. Imported packages were elaborated above so that their constants
            // are available to this step.
            this.resolveHids(configInfo , ELABCONSTANTS_SKIPPED_MEMBERS , hidEvalLevel , true , true , false);
            this.resolveHidOperators(configInfo, true, hidEvalLevel, ELABCONSTANTS_SKIPPED_MEMBERS);
            elaborateInnerClasses(elMan);
        } finally {
            fElabConstantsLock.unlock();
        }
    }

    @Override
    protected void resolveHids(ConfigInfo configInfo,
            Set<Class<? extends IRfScopeElement>> skipedMembers, byte elaborationLevel,
            boolean elaborateInnerPackages, boolean elaborateParameters, boolean evaluateOperators) throws BuildCancelException {
        // Delegates to the unsafe variant with the arguments reordered: the two booleans come
        // before the level and the skipped set. Keep this order if the signature changes.
        super.resolveHidsUnsafe(configInfo, elaborateInnerPackages,
                elaborateParameters, elaborationLevel, skipedMembers);
    }

    @Override
    protected void resolveHidOperators(ConfigInfo configInfo, boolean checkCyclicDependency,
            byte elaborationLevel, Set<Class<? extends IRfScopeElement>> skipedMembers) throws BuildCancelException {
        // Delegates to the unsafe variant with the same arguments, in a different order.
        super.resolveHidOperatorsUnsafe(configInfo, checkCyclicDependency,
                elaborationLevel, skipedMembers);
    }

    /**
     * Adds a package to current library.
     *
     * @param pkg
     *            instance of RfPackage
     */
    protected void addPackage(RfPackage pkg) {
        // Packages are stored as ordinary members. They are later found through getLocalMember and
        // getLocalMembers(RfPackage.class).
        this.addMember(pkg);
    }

    /**
     * Adds a primitive to current library.
     *
     * @param prim
     *            instance of RfPrimitive
     */
    protected void addPrimitive(RfPrimitive prim) {
        this.addMember(prim);
    }

    /**
     * Register a bind instance with its scope.
     */
    protected void addBindInstance(RfInstance inst, RfNamedElement elem) {
        // The map is created on the first bind. A LinkedHashMap keeps names in the order they were
        // first registered.
        if (binds == null) { // lazy creation
            binds = new LinkedHashMap<>();
        }
        // The scope is set before the instance is stored. The bind groupings and scope filters
        // below key on getEnclosingScope, so they see elem.
        inst.setEnclosingScope(elem);
        // One name can map to several instances, for example the same bind target placed in
        // different scopes, so each name holds a small list.
        binds.computeIfAbsent(inst.getName(), k -> new ArrayList<>(2)).add(inst);
    }

    @Override
    public List<RfPackage> getPackagesWithPrefix(String prefix, int elementMatch) {
        NullProtectedList<RfPackage> pkg = new NullProtectedList<>();
        // When the build configuration gives search libraries, only those are searched. This
        // library is included only if it is in that set, and the result is returned even when
        // empty, with no project-wide fallback.
        Collection<RfLibrary> pkgSearchLibraries = getPkgSearchLibraries();

        if (pkgSearchLibraries != null && !pkgSearchLibraries.isEmpty()) {
            for (RfLibrary library : pkgSearchLibraries) {
                library.filterMembersByName(pkg, prefix, elementMatch);
            }
            return pkg;
        }

        filterMembersByName(pkg, prefix, elementMatch);

        // If bit 1 of elementMatch is set and this library already matched, other libraries are
        // not searched. filterMembersByName treats only the exact value 1 as an exact lookup. With
        // elementMatch 3, this test passes but the scan still uses matchesWithFlags.
        if ((elementMatch & 1) != 0 && !pkg.isEmpty()) {
            return pkg;
        }

        RfProject project = getRfProject();
        if (project == null) {
            return null;
        }

        for (RfLibrary library : project.getLibraries()) {
            // the current library was checked above
            if (library == this) {
                continue;
            }

            library.filterMembersByName(pkg, prefix, elementMatch);
        }

        return pkg;
    }

    @Override
    public RfPackage getPackageWithPrefix(String prefix, int elementMatch) {
        return getPackageWithPrefix(prefix, elementMatch, null);
    }

    /**
     * Returns the 1st package having a given name.
     *
     * @param prefix
     *            the name of package - required (not null).
     * @param elementMatch
     *            flags for prefix and matching items used when comparing package
     *            name with the given one.
     * @param elementIndex
     *            index limit, may be null
     * @return an instance of RfPackage or null.
     */
    public RfPackage getPackageWithPrefix(String prefix, int elementMatch, IndexInfo elementIndex) {
        // The first match wins, taken in the iteration order of the search-library set:
        // build-configuration order, with <std> added last. If none matches, null is returned
        // without trying the project's other libraries.
        Collection<RfLibrary> pkgSearchLibraries = getPkgSearchLibraries();

        if (pkgSearchLibraries != null && !pkgSearchLibraries.isEmpty()) {
            for (RfLibrary library : pkgSearchLibraries) {
                RfPackage pkg = library.internalGetPackageWithPrefix(prefix, elementMatch, elementIndex);
                if (pkg != null) {
                    return pkg;
                }
            }
            return null;
        }

        // Without search libraries, this library is tried first and then every other library of
        // the project, in the order getLibraries gives.
        RfPackage pkg = this.internalGetPackageWithPrefix(prefix, elementMatch, elementIndex);
        if (pkg != null) {
            return pkg;
        }

        RfProject project = getRfProject();
        if (project == null) {
            return null;
        }

        for (RfLibrary library : project.getLibraries()) {
            // the current library was checked above
            if (library == this) {
                continue;
            }

            pkg = library.internalGetPackageWithPrefix(prefix, elementMatch, elementIndex);
            if (pkg != null) {
                return pkg;
            }
        }

        return null;
    }

    private void filterMembersByName(Collection<RfPackage> pkgMap, String prefix, int flags) {
        // Only a flags value of exactly 1 uses the direct name lookup. Any other value scans all
        // local packages through matchesWithFlags and adds every match.
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            pkgMap.add(getLocalMember(RfPackage.class, prefix, false));
        } else {
            List<RfPackage> pkg = getLocalMembers(RfPackage.class);
            if (pkg != null) {
                for (RfPackage p : pkg) {
                    if (DVTStringUtil.matchesWithFlags(p.getName(), prefix, flags)) {
                        pkgMap.add(p);
                    }
                }
            }
        }
    }

    protected RfPackage internalGetPackageWithPrefix(String prefix, int flags, IndexInfo scopeIndex) {
        // On an exact hit, the package is returned when there is no index limit or when
        // scopeIndex.isAfter holds for the package's index. A miss returns null at once.
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            RfPackage pkg = getLocalMember(RfPackage.class, prefix, false);
            // If the exact hit fails the index test, control falls through to the scan below. The
            // scan then returns the first same-named package that passes the test.
            if (pkg == null || scopeIndex == null || scopeIndex.isAfter(pkg.getIndexInfo(), false)) {
                return pkg;
            }
        }
        List<RfPackage> pkgs = getLocalMembers(RfPackage.class);
        if (pkgs != null) {
            for (RfPackage pkg : pkgs) {
                if (DVTStringUtil.matchesWithFlags(pkg.getName(), prefix, flags)) {
                    // The index limit filters matches in declaration order. The first package that
                    // matches the name and passes the limit is returned.
                    if (scopeIndex == null || scopeIndex.isAfter(pkg.getIndexInfo(), false)) {
                        return pkg;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<RfPrimitive> getPrimitivesWithPrefix(String prefix, int flags) {
        // Searches only this library, unlike the package lookups, and ignores the search
        // libraries. The exact-versus-scan rule is the same as in filterMembersByName.
        NullProtectedList<RfPrimitive> pkgMap = new NullProtectedList<>();
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            pkgMap.add(getLocalMember(RfPrimitive.class, prefix, false));
        } else {
            List<RfPrimitive> pkgs = getLocalMembers(RfPrimitive.class);
            if (pkgs != null) {
                for (RfPrimitive pkg : pkgs) {
                    if (DVTStringUtil.matchesWithFlags(pkg.getName(), prefix, flags)) {
                        pkgMap.add(pkg);
                    }
                }
            }
        }
        return pkgMap;
    }

    @Override
    public RfPrimitive getPrimitiveWithPrefix(String prefix, int flags) {
        // Exact mode uses the direct lookup. Otherwise the first match in getLocalMembers order is
        // returned.
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            return getLocalMember(RfPrimitive.class, prefix, false);
        } else {
            List<RfPrimitive> pkgs = getLocalMembers(RfPrimitive.class);
            if (pkgs != null) {
                for (RfPrimitive pkg : pkgs) {
                    if (DVTStringUtil.matchesWithFlags(pkg.getName(), prefix, flags)) {
                        return pkg;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public RfConfiguration getConfigurationWithPrefix(String prefix, int flags) {
        // Same pattern for configurations: the direct lookup when flags is exactly 1, otherwise
        // the first name match in this library only.
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            return getLocalMember(RfConfiguration.class, prefix, false);
        } else {
            List<RfConfiguration> confs = getLocalMembers(RfConfiguration.class);
            if (confs != null) {
                for (RfConfiguration conf : confs) {
                    if (DVTStringUtil.matchesWithFlags(conf.getName(), prefix, flags)) {
                        return conf;
                    }
                }
            }
        }
        return null;
    }

    public List<RfConfiguration> getConfigurationsWithPrefix(String prefix, int flags) {
        // Collects every matching configuration of this library. Exact mode adds the single
        // direct-lookup result.
        NullProtectedList<RfConfiguration> list = new NullProtectedList<>();
        boolean exactMatch = flags == 1;
        if (exactMatch) {
            list.add(getLocalMember(RfConfiguration.class, prefix, false));
        } else {
            List<RfConfiguration> pkgs = getLocalMembers(RfConfiguration.class);
            if (pkgs != null) {
                for (RfConfiguration pkg : pkgs) {
                    if (DVTStringUtil.matchesWithFlags(pkg.getName(), prefix, flags)) {
                        list.add(pkg);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns binds map.
     */
    public Map<String, List<RfInstance>> getRawBindsForPersistence() {
        // Returns the live map, not a copy, so changes made through it change the library's binds
        // directly. It may be null when no bind was ever added.
        return binds;
    }

    /**
     * Return binds grouped by Enclosing Scope.
     */
    public Map<IRfNamedElement, List<IRfInstanceElement>> getAllBindInstances(long bindChangeStamp) {
        // The cached grouping is reused only for a positive stamp equal to the stored one. A stamp
        // of 0 or below always rebuilds. Calling twice with stamp 5 rebuilds once, and the second
        // call returns the same map, or null.
        if (bindChangeStamp > 0 && bindChangeStamp == bindsStamp) {
            return bindInstancesByScope;
        }
        bindInstancesByScope = null;
        // The stamp is recorded before the empty checks, so an absent or empty binds map is also
        // cached, as a null result, for that stamp.
        bindsStamp = bindChangeStamp;
        if (binds == null) {
            return null;
        }
        // Locks the binds map, the same monitor the other bind readers use, because the loop below
        // removes entries from the stored lists.
        synchronized (binds) {
            Collection<List<RfInstance>> bindsValues = binds.values();
            if (bindsValues == null || bindsValues.isEmpty()) {
                return null;
            }

            Map<IRfNamedElement, List<IRfInstanceElement>> byScope = null;
            Iterator<List<RfInstance>> iter = bindsValues.iterator();
            while (iter.hasNext()) {
                List<RfInstance> nextInstances = iter.next();
                Iterator<RfInstance> inner = nextInstances.iterator();
                while (inner.hasNext()) {
                    RfInstance next = inner.next();
                    // Instances without definitions are removed from the stored lists permanently,
                    // not just left out of the result.
                    if (next.hasNoDefs(false)) {
                        inner.remove();
                        continue;
                    }
                    if (byScope == null) {
                        // Groups by scope identity. collectAllBindInstances groups by equals
                        // instead, yet both write the same cache fields. A cached result therefore
                        // has the map type of whichever method built it last for that stamp.
                        byScope = new IdentityHashMap<>();
                    }
                    byScope.computeIfAbsent(
                            next.getEnclosingScope(),
                            s -> new ArrayList<>())
                           .add(next);
                }
                // A name whose instances were all pruned is removed from binds altogether.
                if (nextInstances.isEmpty()) {
                    iter.remove();
                }
            }
            bindInstancesByScope = byScope;
            bindsStamp = bindChangeStamp;
            return byScope;
        }
    }

    @Override
    public Map<IRfNamedElement, List<IRfInstanceElement>> collectAllBindInstances(long bindChangeStamp) {
        // Same caching, pruning and stamping as getAllBindInstances. The difference is that scopes
        // are grouped by equals() in a LinkedHashMap, which keeps the order in which each scope
        // first appears.
        if (bindChangeStamp > 0 && bindChangeStamp == bindsStamp) {
            return bindInstancesByScope;
        }
        bindInstancesByScope = null;
        bindsStamp = bindChangeStamp;
        if (binds == null) {
            return null;
        }
        synchronized (binds) {
            Collection<List<RfInstance>> bindsValues = binds.values();
            if (bindsValues == null || bindsValues.isEmpty()) {
                return null;
            }

            Map<IRfNamedElement, List<IRfInstanceElement>> byScope = null;
            Iterator<List<RfInstance>> iter = bindsValues.iterator();
            while (iter.hasNext()) {
                List<RfInstance> nextInstances = iter.next();
                Iterator<RfInstance> inner = nextInstances.iterator();
                while (inner.hasNext()) {
                    RfInstance next = inner.next();
                    if (next.hasNoDefs(false)) {
                        inner.remove();
                        continue;
                    }
                    if (byScope == null) {
                        byScope = new LinkedHashMap<>();
                    }
                    byScope.computeIfAbsent(
                            next.getEnclosingScope(),
                            s -> new ArrayList<>())
                           .add(next);
                }
                if (nextInstances.isEmpty()) {
                    iter.remove();
                }
            }
            bindInstancesByScope = byScope;
            bindsStamp = bindChangeStamp;
            return byScope;
        }
    }

    @Override
    public IRfNamedElement elementPathMember(String name, boolean exactMatch, boolean sizeCall,
            boolean personalizedCall, boolean wrefCall, IRfNamedElement locationCtx,
            Set<Class<? extends IRfNamedElement>> types, IRfNamedElement scopeLimit,
            ParserPath childrenFilter, int scopesIndex) {
        // Bind instances are checked first, and only when the requested types include
        // RfBindInstance or RfInstance. A hit is returned directly without the inherited search.
        if (types != null
                && (types.contains(RfInstance.RfBindInstance.class) || types.contains(RfInstance.class))) {
            RfInstance bindInst = findBindInstance(name, locationCtx);
            if (bindInst != null) {
                return bindInst;
            }
        }
        // The inherited search receives null instead of locationCtx, so the location context only
        // affects the bind lookup above.
        return super.elementPathMember(name, exactMatch, sizeCall, personalizedCall, wrefCall, null, types, scopeLimit,
                childrenFilter, scopesIndex);
    }

    private RfInstance findBindInstance(String elName, IRfNamedElement locationCtx) {

        if (binds == null) {
            return null;
        }

        // Binds are keyed by simple name, but a match also needs the full elName to equal the
        // instance's custom name. The instance's scope must equal locationCtx, or this library
        // when no context is given. Both tests use equals.
        String simpleName = RfInstance.getSimpleName(elName);
        IRfNamedElement targetScope = locationCtx != null ? locationCtx : this;
        synchronized (binds) {
            Collection<RfInstance> instances = binds.get(simpleName);
            if (instances == null) {
                return null;
            }

            Iterator<RfInstance> iter = instances.iterator();
            while (iter.hasNext()) {
                RfInstance inst = iter.next();
                RfNamedElement enclosingScope = inst.getEnclosingScope();
                if (elName.equals(inst.getCustomName()) && targetScope.equals(enclosingScope)) {
                    return inst;
                }
            }
            return null;
        }
    }

    /**
     * Returns true if at least one instance registered under the exact name still has definitions.
     * Unlike the other bind readers, it removes nothing.
     */
    public boolean hasBindInstances(String name) {
        if (binds == null) {
            return false;
        }
        synchronized (binds) {
            Collection<RfInstance> instances = binds.get(name);
            if (instances == null || instances.isEmpty()) {
                return false;
            }

            Iterator<RfInstance> iter = instances.iterator();
            while (iter.hasNext()) {
                RfInstance inst = iter.next();
                if (!inst.hasNoDefs(false)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Drops the named instances that no longer have definitions, and removes the name once its
     * list is empty.
     */
    public void cleanBindInstances(String name) {
        if (binds == null) {
            return;
        }
        synchronized (binds) {
            Collection<RfInstance> instances = binds.get(name);
            if (instances == null || instances.isEmpty()) {
                return;
            }

            Iterator<RfInstance> iter = instances.iterator();
            while (iter.hasNext()) {
                RfInstance inst = iter.next();
                if (inst.hasNoDefs(false)) {
                    iter.remove();
                }
            }

            if (instances.isEmpty()) {
                binds.remove(name);
            }
        }
    }

    /**
     * Returns the bind instances with the given name, limited to the given
     * parent scope when it is not null.
     */
    public List<RfInstance> getBindInstances(String designTarget, RfNamedElement parentScope) {
        // Invalid instances are pruned as a side effect.
        return getBindInstances(designTarget, parentScope, true);
    }

    /**
     * Returns null instead of an empty list when no instance qualifies. For example, with two
     * binds named "b" in scopes A and B, parentScope A gives only A's instance and null gives
     * both. Scopes are compared by identity.
     */
    public List<RfInstance> getBindInstances(String designTarget, RfNamedElement parentScope, boolean cleanInvalid) {
        if (binds == null) {
            return null;
        }

        synchronized (binds) {
            Collection<RfInstance> instances = binds.get(designTarget);
            if (instances == null || instances.isEmpty()) {
                return null;
            }

            List<RfInstance> instanceList = null;

            Iterator<RfInstance> iter = instances.iterator();
            while (iter.hasNext()) {
                RfInstance inst = iter.next();
                // With cleanInvalid set, instances without definitions are removed from the stored
                // list before scope filtering.
                if (cleanInvalid && inst.hasNoDefs(false)) {
                    iter.remove();
                    continue;
                }

                if (parentScope != null && parentScope != inst.getEnclosingScope()) {
                    continue;
                }

                if (instanceList == null) {
                    instanceList = new ArrayList<>();
                }

                instanceList.add(inst);
            }

            // Removes the name when pruning emptied its list, as cleanBindInstances does.
            if (instances.isEmpty()) {
                binds.remove(designTarget);
            }

            return instanceList;
        }
    }

    @Override
    public List<? extends IRfInstanceElement> getBindInstances(IRfNamedElement scope, long bindChangeStamp) {
        // Reads through the stamp cache of getAllBindInstances. With an unchanged positive stamp,
        // the map may be one built by collectAllBindInstances.
        Map<IRfNamedElement, List<IRfInstanceElement>> bindsByScope = this.getAllBindInstances(bindChangeStamp);
        if (bindsByScope == null) {
            return null;
        }

        return bindsByScope.get(scope);
    }

    /**
     * Returns a bind instance for a given name and pointing to a given scope.
     *
     * @param designTarget
     *            name of defined bind
     * @param parentScope
     *            the parent scope where the bind appear
     * @param workingFileHid
     *            the root hid where the point of resolution is developed
     * @return an instance of RfBindInstance
     */
    public IRfInstanceElement getBindInstance(String designTarget, IRfNamedElement parentScope, ElementPath workingFileHid) {
        // Starts from every instance with this name in any scope. The checks below choose among
        // them.
        List<RfInstance> instances = this.getBindInstances(designTarget, null);

        if (instances == null) {
            return null;
        }

        IRfNamedElement design = null;
        // The design to match comes from the parent scope: the associated type for an instance,
        // and the element itself for a design or generate block. Any other scope gives null.
        if (parentScope instanceof RfInstance) {
            // for instances get underlying design
            design = ((RfInstance) parentScope).getAssociatedType();
        } else if (parentScope instanceof IRfDesignElement
                || parentScope instanceof RfGenerateBlock) {
            design = parentScope;
        }

        if (design == null) {
            return null;
        }

        // For each instance in registration order, the working-file hid path is tried first and
        // then the design name. An earlier instance matching only by design name wins over a later
        // one matching by path.
        Iterator<RfInstance> iter = instances.iterator();
        while (iter.hasNext()) {
            RfInstance inst = iter.next();
            if (inst.isTargetInstance(true, null, workingFileHid, null)) {
                return inst;
            }
            if (inst.isTargetInstance(false, design.getName(), null, null)) {
                return inst;
            }
        }

        return null;
    }

    /**
     * Returns the first bind instance with the given name defined in the given
     * scope, searching upwards through the enclosing scopes. If none is found
     * a <i>null</i> value is returned.
     */
    public RfInstance getClosestBindInstance(String designBind, RfNamedElement scope) {
        // scope must not be null. The walk goes up one enclosing scope per recursive call and
        // stops at the first level with a bind of that name, returning its first-registered
        // instance. Each level also prunes invalid instances.
        List<RfInstance> allInstances = this.getBindInstances(designBind, scope);
        if (allInstances != null && !allInstances.isEmpty()) {
            return allInstances.get(0);
        }

        RfNamedElement parent = scope.getEnclosingScope();
        if (parent != null) {
            return getClosestBindInstance(designBind, parent);
        }

        return null;
    }

    /**
     * Returns a list with all packages available as members of the library
     * scope. If parameter is true then a virtual package named "[none]" holding
     * the library's members is added as well, when there are any.
     *
     * @param addDummyElement
     *            -- if true then a virtual package named "[none]" is
     *            added to return list.
     * @return list of packages
     */
    public List<RfPackage> getAllPackages(boolean addDummyElement) {
        // The library's own packages only; the search libraries are not consulted.
        NullProtectedList<RfPackage> pkgs = new NullProtectedList<>();
        pkgs.addAll(getLocalMembers(RfPackage.class));
        if (!addDummyElement) {
            return pkgs;
        }

        // The "[none]" package shares this library's fMembers collection instead of copying it, so
        // changes made through it reach the library. It holds every member, packages included.
        RfPackage anonymousPkg = new RfPackage("[none]", false); //$NON-NLS-1$
        anonymousPkg.fMembers = fMembers;

        // The virtual package is added only when the library has at least one member.
        if (anonymousPkg.fMembers != null && !anonymousPkg.fMembers.isEmpty()) {
            pkgs.add(anonymousPkg);
        }

        return pkgs;
    }

    @Override
    public List<IRfDesignElement> getDesignsWithPrefix(String prefix, int elementMatch) {
        // Results are appended in the order modules, programs, interfaces, checkers. Primitives
        // are not included, unlike getDesignWithPrefix.
        List<IRfDesignElement> designs = new NullProtectedList<>();
        designs.addAll(getModulesWithPrefix(prefix, elementMatch, 1));
        designs.addAll(getProgramsWithPrefix(prefix, elementMatch, 1));
        designs.addAll(getInterfacesWithPrefix(prefix, elementMatch, 1));
        designs.addAll(getCheckersWithPrefix(prefix, elementMatch, 1));
        return designs;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String designName, int elementMatch) {
        // An exact name uses one direct lookup over DVTRfUtils.MEMBERS_DESIGN. Otherwise kinds are
        // tried one at a time until a match: module, interface, program, checker, then primitive.
        // This order differs from getDesignsWithPrefix.
        boolean exactMatch = elementMatch == 1;
        if (exactMatch) {
            return (IRfDesignElement) getLocalMember(DVTRfUtils.MEMBERS_DESIGN, designName, null);
        }

        IRfDesignElement module = getModuleWithPrefix(designName, elementMatch, 1);
        if (module == null) {
            module = getInterfaceWithPrefix(designName, elementMatch, 1);
        }

        if (module == null) {
            module = getProgramWithPrefix(designName, elementMatch, 1);
        }

        if (module == null) {
            module = getCheckerWithPrefix(designName, elementMatch, 1);
        }

        if (module == null) {
            module = getPrimitiveWithPrefix(designName, elementMatch);
        }

        return module;
    }

    @Override
    public <T extends IRfNamedElement> void getMembersWithPrefix(
            Map<String, T> holder, String prefix, boolean first, int elementMatch) {

        // Type aliases are searched first. Later kinds run only while collecting all non-exact
        // matches, or while the holder is still empty. With first=true and elementMatch 0, each
        // step runs only while nothing has been found.
        Set<IRfNamedElement> visitedScopes11 = Collections.newSetFromMap(new IdentityHashMap<>());
        internalGetMembersWithPrefix(visitedScopes11,
                holder, RfTypeAlias.class, 1,
                RfProject.fTypeAliasValidator, first, elementMatch,
                prefix, -1, 1,
                IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);

        // For example, first=false with elementMatch 2 gives (true && true), so every kind is
        // searched and its matches are added.
        boolean continueSearch = (!first && (elementMatch & 1) == 0) || holder.isEmpty();

        if (!continueSearch) {
            return;
        }

        // Each kind gets a fresh visited set, so scopes skipped for one kind are visited again for
        // the next. A recursionCnt of 1 makes the library override stop after its inherited
        // search, so other libraries are not walked here.
        Set<IRfNamedElement> visitedScopes0 = Collections.newSetFromMap(new IdentityHashMap<>());
        internalGetMembersWithPrefix(visitedScopes0,
                holder, RfPackage.class, -1,
                null, first, elementMatch,
                prefix, -1, 1,
                IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);

        // The same continue test guards each further kind in turn: modules, programs, interfaces
        // and then checkers.
        if ((!first && (elementMatch & 1) == 0) || holder.isEmpty()) {
            Set<IRfNamedElement> visitedScopes1 = Collections.newSetFromMap(new IdentityHashMap<>());
            internalGetMembersWithPrefix(visitedScopes1,
                    holder, RfModule.class, -1,
                    null, first, elementMatch,
                    prefix, -1, 1,
                    IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);

            if ((!first && (elementMatch & 1) == 0) || holder.isEmpty()) {
                Set<IRfNamedElement> visitedScopes2 = Collections.newSetFromMap(new IdentityHashMap<>());
                internalGetMembersWithPrefix(visitedScopes2,
                        holder, RfProgram.class, -1,
                        null, first, elementMatch,
                        prefix, -1, 1,
                        IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);

                if ((!first && (elementMatch & 1) == 0) || holder.isEmpty()) {
                    Set<IRfNamedElement> visitedScopes3 = Collections.newSetFromMap(new IdentityHashMap<>());
                    internalGetMembersWithPrefix(visitedScopes3,
                            holder, RfInterface.class, -1,
                            null, first, elementMatch,
                            prefix, -1, 1,
                            IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);

                    if ((!first && (elementMatch & 1) == 0) || holder.isEmpty()) {
                        Set<IRfNamedElement> visitedScopes4 = Collections.newSetFromMap(new IdentityHashMap<>());
                        internalGetMembersWithPrefix(visitedScopes4,
                                holder, RfChecker.class, -1,
                                null, first, elementMatch,
                                prefix, -1, 1,
                                IRfNamedElement.AccessModifier.SHOW_PUBLIC, true);
                    }
                }
            }
        }
    }

    @Override
    public Image getImage() {
        // Uses the shared image cache, so the returned image should not be disposed by callers.
        return DVTImages.imageCache.get(DVTImages.OUTLINE_LIBRARY);
    }

    public void copyLibraryContent(RfLibrary l) {

        // Merge members. If a duplicate is found, adjust the members accordingly.
        Collection<RfNamedElement> members = l.getMembers();
        if (members != null) {
            for (RfNamedElement member : members) {

                if (member instanceof RfDuplicate) {
                    RfDuplicate dupe = (RfDuplicate) member;
                    for (RfNamedElement dup : dupe.getMembers()) {
                        this.addMember(dup);
                    }
                    continue;
                }

                // add only if there is no equal member from the same file
                if (!hasMemberFromSameFile(member)) {
                    this.addMember(member);
                }
            }
        }

        // Copy imports and exports, skipping the std package
        if (l.fImportsExports != null) {
            // The import/export holder is created on demand. Entries for the package named "std"
            // are dropped from all four lists, and the remaining ImportInfo objects are shared
            // with l rather than copied.
            if (internalGetImportsExports() == null) {
                internalSetImportsExports(new ImportsExports());
            }

            if (l.getWildcardImports() != null) {
                if (getWildcardImports() == null) {
                    internalGetImportsExports().setfWildcardImports(new ArrayList<ImportInfo>());
                }
                getWildcardImports().addAll(l.getWildcardImports().stream().filter(i -> !"std".equals(i.getPackageName())).collect(Collectors.toList()));
            }

            if (l.getExplicitImports() != null) {
                if (getExplicitImports() == null) {
                    internalGetImportsExports().setfExplicitImports(new ArrayList<>());
                }
                getExplicitImports().addAll(l.getExplicitImports().stream().filter(i -> !"std".equals(i.getPackageName())).collect(Collectors.toList()));
            }

            if (l.getWildcardExports() != null) {
                if (getWildcardExports() == null) {
                    internalGetImportsExports().setfWildcardExports(new ArrayList<ImportInfo>());
                }
                getWildcardExports().addAll(l.getWildcardExports().stream().filter(i -> !"std".equals(i.getPackageName())).collect(Collectors.toList()));
            }

            if (l.getExplicitExports() != null) {
                if (getExplicitExports() == null) {
                    internalGetImportsExports().setfExplicitExports(new ArrayList<>());
                }
                getExplicitExports().addAll(l.getExplicitExports().stream().filter(i -> !"std".equals(i.getPackageName())).collect(Collectors.toList()));
            }
        }

        // Copy hid objects
        if (l.getHidHolder() != null && l.getHidHolder().getHidObjectsMap() != null) {
            // A missing hid holder is created with l's holder scope and an empty map. putAll lets
            // l's entries replace existing entries with the same keys.
            if (getHidHolder() == null) {
                setHidHolder(new RfHidHolder(l.getHidHolder().getScope()));
                getHidHolder().setHidObjectMap(new OptimizedLinkedHashMap<>());
            }
            getHidHolder().getHidObjectsMap().putAll(l.getHidHolder().getHidObjectsMap());
        }

        // Copy stored binds
        if (l.binds != null) {
            // A HashMap is used when this library had no binds, so name order is not kept. putAll
            // replaces this library's list for a shared name with l's list object instead of
            // merging the two. If both have "b", only l's instances remain.
            if (binds == null) {
                binds = new HashMap<>();
            }
            binds.putAll(l.binds);
        }

        // Once set here, pkgSearchLibraries is non-null, so getPkgSearchLibraries no longer
        // derives it from the build configuration.
        if (l.pkgSearchLibraries != null) {
            if (this.pkgSearchLibraries == null) {
                this.pkgSearchLibraries = new HashSet<>();
            }
            this.pkgSearchLibraries.addAll(l.pkgSearchLibraries);
        }

        // vunit names are merged as a union into this library's set, or into a new HashSet.
        if (l.vunitNames != null) {
            if (this.vunitNames == null) {
                this.vunitNames = new HashSet<>();
            }
            this.vunitNames.addAll(l.vunitNames);
        }

        // With no names cache of its own, this library adopts l's cache object itself, which is
        // then shared by both libraries.
        if (this.internalGetNamesCache() == null) {
            this.internalSetNamesCache(l.internalGetNamesCache());
        } else {
            // Check for duplications on the newly added enum names and add them
            NamesCache namesCache = this.internalGetNamesCache();
            NamesCache libCache = l.internalGetNamesCache();

            if (libCache != null && libCache.getfEnumNames() != null) {

                if (namesCache.getfEnumNames() != null) {

                    Map<String, RfNamedElement> entriesToMerge = libCache.getfEnumNames();

                    for (Map.Entry<String, RfNamedElement> entryToMerge : entriesToMerge.entrySet()) {
                        String key = entryToMerge.getKey();
                        RfNamedElement valueToMerge = entryToMerge.getValue();

                        // A new enum name is taken over unchanged.
                        if (!namesCache.getfEnumNames().containsKey(key)) {
                            // no duplicates
                            namesCache.getfEnumNames().put(key, valueToMerge);
                        } else {

                            RfNamedElement destValue = namesCache.getfEnumNames().get(key);
                            RfNamedElement srcValue = libCache.getfEnumNames().get(key);

                            // An existing RfDuplicate absorbs the source value, or each member of
                            // a source RfDuplicate.
                            if (destValue instanceof RfDuplicate) {
                                // Duplicate already present. Merge the new values as children.
                                if (srcValue instanceof RfDuplicate) {
                                    for (RfNamedElement m : srcValue.getMembers()) {
                                        destValue.addMember(m);
                                    }
                                } else {
                                    destValue.addMember(srcValue);
                                }
                            } else {
                                // This is the first duplicate.
                                RfDuplicate duplicate = new RfDuplicate(key, valueToMerge.isEscaped());
                                duplicate.addMember(destValue);
                                // When the source is itself a duplicate, its members are added.
                                // The new duplicate then replaces the cache entry and, in the
                                // existing value's enclosing scope, stands in for the source
                                // value.
                                if (srcValue instanceof RfDuplicate) {
                                    for (RfNamedElement m : srcValue.getMembers()) {
                                        duplicate.addMember(m);
                                    }

                                    // overwrite anscestor type with RfDuplicate
                                    namesCache.getfEnumNames().put(key, duplicate);

                                    // remove the previous member and add the duplicate instead
                                    destValue.getEnclosingScope().removeMember(valueToMerge);
                                    destValue.getEnclosingScope().addMember(duplicate);
                                } else {
                                    duplicate.addMember(srcValue);
                                }
                            }
                        }
                    }
                } else {
                    // Adopts l's enum map object when this cache has none.
                    namesCache.setfEnumNames(libCache.getfEnumNames());
                }
            }
        }

        // A library stays a vendor library once either side was one.
        this.isVendorLibrary |= l.isVendorLibrary;
    }

    /**
     * Verifies if this (RfLibrary) instance has an equal member from the same file.
     */
    private boolean hasMemberFromSameFile(RfNamedElement member) {
        // Compares by equals together with the same file. A member without a file never counts as
        // present, so it is always added.
        if (member == null) {
            return false;
        }

        Collection<RfNamedElement> members = this.getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }

        for (RfNamedElement iterMember : members) {
            RfFileDef memberFileDef = member.getFile();
            if (memberFileDef != null && iterMember.equals(member) && memberFileDef.equals(iterMember.getFile())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void deepClean() {
        // Each bind instance is cleaned deeply before the map is dropped. Then every cache is
        // cleared and nulled, and so is lowerCaseName, so getLowerCaseName returns null
        // afterwards.
        super.deepClean();

        if (binds != null) {
            Iterator<List<RfInstance>> iter = binds.values().iterator();
            while (iter.hasNext()) {
                List<RfInstance> instances = iter.next();
                for (RfInstance inst : instances) {
                    inst.deepClean();
                }
            }
            binds.clear();
            binds = null;
        }

        if (pkgSearchLibraries != null) {
            pkgSearchLibraries.clear();
        }
        // Nulling rather than emptying makes the next getPkgSearchLibraries recompute the set from
        // the build configuration.
        pkgSearchLibraries = null;

        if (vunitNames != null) {
            vunitNames.clear();
        }
        vunitNames = null;

        if (referencesByName != null) {
            referencesByName.clear();
        }
        referencesByName = null;

        if (bindInstancesByScope != null) {
            bindInstancesByScope.clear();
        }
        bindInstancesByScope = null;

        lowerCaseName = null;
    }

    /**
     * Returns configuration defined in local scope.
     *
     * @param confName
     *            name of configuration element
     * @return an instance of RfConfiguration or null otherwise.
     * @see RfConfiguration
     */
    public RfConfiguration getLocalConfiguration(String confName) {
        // Looks only at this library's own members, with a direct name lookup.
        return getLocalMember(RfConfiguration.class, confName, false);
    }

    /**
     * Registers a configuration element with current library scope.
     *
     * @param config
     *            an instance of RfConfiguration
     * @see RfConfiguration
     */
    public void addConfiguration(RfConfiguration config) {
        this.addMember(config);
    }

    @Override
    public IELParamValue getLocalElabConstantValue(String paramName) {
        // Values exist only after elaborateConstants has registered them for this library. Before
        // that, values is null and so is the result.
        ELManager manager = getRfProject().getELManager();
        if (manager == null) {
            return null;
        }

        ELParamValues values = manager.getParamValues(this);
        if (values != null) {
            return values.getSingle(paramName);
        }

        return null;
    }

    @Override
    public Map<String, IELParamValue> getLocalElabConstantValues() {
        // Returns the manager's name-to-value map for this library, or null before
        // elaborateConstants has run.
        ELParamValues values = getRfProject().getELManager().getParamValues(this);
        return values != null ? values.getValueMap() : null;
    }

    /**
     * Falls back to bound instances when the member is not found locally.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String name, IHid ctxHid,
            ParserPath childrenPath, IRfNamedElement targetScope, Set<IRfNamedElement> visitedRefs,
            List<String> callChain, boolean allowPersonalization, boolean wrefEvaluation, boolean isAttrRead) {

        // Returning null for a library that is already being visited stops a reference cycle from
        // recursing forever.
        if (visitedRefs != null && visitedRefs.contains(this)) {
            return null;
        }

        IRfNamedElement member = super.semanticGetLocalMember(name, ctxHid, childrenPath, targetScope, visitedRefs, callChain, allowPersonalization, wrefEvaluation, isAttrRead);

        // The bind fallback is used only when the normal lookup fails and a context hid is given.
        if (member != null || ctxHid == null) {
            return member;
        }

        IHid callerHid = ctxHid.getParentHid();
        if (callerHid == null) {
            return null;
        }

        // The bound design is found through the caller's hid element. A holder or generate block
        // is used as is, and an instance is replaced by its associated type. Other element kinds
        // give null.
        IRfNamedElement callerHElement = callerHid.getElement();
        if (!(callerHElement instanceof IRfInstanceElement
                || callerHElement instanceof RfInstanceHolder
                || callerHElement instanceof RfGenerateBlock)) {
            return null;
        }

        IRfNamedElement design = callerHElement instanceof RfInstanceHolder
                || callerHElement instanceof RfGenerateBlock
                        ? callerHElement
                        : ((IRfAssociatedTypeElement) callerHElement).getAssociatedType();
        if (design == null) {
            return null;
        }

        return semanticGetBoundInstance(name, ctxHid, callerHid, design, null);
    }

    public IRfNamedElement semanticGetBoundInstance(
            String targetInstName,
            IHid targetInstctxHid,
            IHid callerHid,
            IRfNamedElement targetDesign,
            RfNamedElement locationRef) {

        // Returns null if any of the context hid, the caller hid or the target design is missing.
        if (targetInstctxHid == null || callerHid == null || targetDesign == null) {
            return null;
        }

        List<RfInstance> bindInstances = getBindInstances(targetInstName, null);
        if (bindInstances == null) {
            return null;
        }

        // Each candidate is tried three ways in order: the hierarchical path with the caller name,
        // then the design name, then a non-library locationRef equal to the bind's scope. The
        // first instance that passes any test wins.
        ElementPath hierarchicalName = targetInstctxHid.getHierarchicalName();
        Iterator<RfInstance> iter = bindInstances.iterator();
        while (iter.hasNext()) {
            RfInstance inst = iter.next();
            if (inst.isTargetInstance(true, null, hierarchicalName, callerHid.getName())) {
                return inst;
            }
            if (inst.isTargetInstance(false, targetDesign.getName(), null, null)) {
                return inst;
            }

            if (locationRef != null
                    && !(locationRef instanceof IRfLibraryElement)
                    && locationRef.equals(inst.getBindInstanceScope())) {
                return inst;
            }
        }

        return null;
    }

    /**
     * Also searches the other libraries of the project.
     */
    @Override
    public <T extends IRfNamedElement> void getMembers(Collection<T> members,
            Class<T> elementType, String name,
            List<String> callChain, int searchDepth, int recursionCnt,
            boolean allowPersonalization, AccessModifier accessLevel,
            IRfElementFilter validator) throws MaxSizeReachedException {

        // The inherited search runs first. At recursionCnt 2 or below, the project's libraries are
        // not searched.
        super.getMembers(members, elementType, name, callChain, searchDepth, recursionCnt, allowPersonalization, accessLevel, validator);

        if (recursionCnt <= 2) {
            return;
        }

        // The check is for equality, so the exception fires only when the inherited search left
        // the result exactly full. validator must be non-null here.
        if (validator.resultMaxSize() == members.size()) {
            throw new MaxSizeReachedException();
        }

        // At library level, all libraries of the project are searched as well.
        RfProject project = getEnclosingScope(RfProject.class);
        if (project == null) {
            return;
        }

        Collection<RfLibrary> lib = project.getLibraries();
        if (lib == null) {
            return;
        }

        // Each project library is searched with recursionCnt 1, which stops it from spreading
        // further. The loop does not skip this library.
        for (RfLibrary library : lib) {
            library.getMembers(members, elementType, name, callChain, searchDepth,
                    1, allowPersonalization, accessLevel, validator);
        }
    }

    /**
     * Also searches the other libraries of the project.
     */
    @Override
    protected <T extends RfNamedElement> void internalGetMembersWithPrefix(
            Set<IRfNamedElement> visitedScopes,
            Map<String, T> members,
            Class<T> elementType,
            int searchDepth,
            boolean excludeSpecialized,
            int lookForFirst,
            String prefix,
            int recursionCnt) {

        // Same spreading rule as getMembers: only at recursionCnt above 2, and each library is
        // called with 1. The shared visitedScopes set is passed along to every library.
        super.internalGetMembersWithPrefix(visitedScopes, members, elementType, searchDepth, excludeSpecialized, lookForFirst, prefix, recursionCnt);

        if (recursionCnt <= 2) {
            return;
        }

        // At library level, all libraries of the project are searched as well.
        RfProject project = getEnclosingScope(RfProject.class);
        if (project == null) {
            return;
        }

        Collection<RfLibrary> libs = project.getLibraries();
        if (libs == null) {
            return;
        }

        for (RfLibrary lib : libs) {
            lib.internalGetMembersWithPrefix(visitedScopes,
                    members,
                    elementType,
                    searchDepth,
                    excludeSpecialized,
                    lookForFirst,
                    prefix,
                    1);

            // In this overload, excludeSpecialized also stops the library loop at the first
            // library that adds anything.
            if (excludeSpecialized && !members.isEmpty()) {
                break;
            }

        }
    }

    /**
     * Also searches the other libraries of the project.
     */
    @Override
    protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(
            Set<IRfNamedElement> visitedScopes,
            Map<String, Z> members,
            Class<T> elementType,
            int searchDepth,
            IElementValidator validator,
            boolean exactMatch,
            int exactFlags,
            String prefix,
            int searchDepthInstance,
            int recursionCnt,
            AccessModifier accessLevel,
            boolean allowPersonalization) {

        super.internalGetMembersWithPrefix(visitedScopes, members, elementType, searchDepth, validator, exactMatch, exactFlags, prefix, searchDepthInstance, recursionCnt, accessLevel, allowPersonalization);

        // In this overload the threshold is 1, so recursionCnt 2 already spreads to the other
        // libraries. getMembersWithPrefix passes 1 and so stays within this library.
        if (recursionCnt <= 1) {
            return;
        }

        // At library level, all libraries of the project are searched as well.
        RfProject project = getEnclosingScope(RfProject.class);
        if (project == null) {
            return;
        }

        Collection<RfLibrary> libs = project.getLibraries();
        if (libs == null) {
            return;
        }

        for (RfLibrary lib : libs) {
            lib.internalGetMembersWithPrefix(visitedScopes,
                    members,
                    elementType,
                    searchDepth,
                    validator,
                    exactMatch,
                    exactFlags,
                    prefix,
                    searchDepthInstance,
                    1,
                    accessLevel,
                    allowPersonalization);

            // In exact mode the loop stops at the first library that produced a member.
            if (exactMatch && !members.isEmpty()) {
                break;
            }

        }
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(
            String name,
            Set<Class<? extends IRfNamedElement>> elementType,
            IRfNamedElement location,
            Set<IRfNamedElement> visitedRefs,
            List<String> callChain,
            boolean allowPersonalization,
            boolean evaluateDesignArg,
            boolean filterByTimescale,
            boolean callerAccurate) {

        IRfNamedElement match = super.getVisibleMemberInScope(name, elementType,
                location, visitedRefs, callChain, allowPersonalization,
                evaluateDesignArg, filterByTimescale, callerAccurate);

        // The search-library restriction applies only to non-predefined packages found with
        // personalization allowed, and only when RfPackage is requested. In every other case, a
        // match equal to the location is suppressed.
        if (!allowPersonalization
            || !(match instanceof IRfPackageElement)
            || match instanceof RfPredefinedPackage
            || elementType == null
            || !elementType.contains(RfPackage.class)) {
            return match == null || match == location ? null : match;
        }

        // With no search libraries configured, the inherited match stands.
        Collection<RfLibrary> libs = getPkgSearchLibraries();
        if (libs == null || libs.isEmpty()) {
            return match == null || match == location ? null : match;
        }

        IRfLibraryElement pkgLib = match.getEnclosingLibrary();
        // A package from a library outside the search set is hidden. For example, with search
        // libraries {A, <std>}, a match from library B returns null.
        for (RfLibrary lib : libs) {
            if (pkgLib == lib && match != location) {
                return match;
            }
        }

        return null;
    }

    @Override
    public void visitNamedElements(RfProject pro, IRfNamedElementVisitor visitor) throws Exception {
        // Bind instances are stored apart from the members, so they are visited here after the
        // inherited walk. Instances without definitions are skipped but not removed.
        super.visitNamedElements(pro, visitor);

        if (binds == null || binds.isEmpty()) {
            return;
        }

        Iterator<List<RfInstance>> biterator = binds.values().iterator();
        while (biterator.hasNext()) {
            List<RfInstance> nextInstances = biterator.next();
            for (RfInstance rfInstance : nextInstances) {
                if (rfInstance != null && !rfInstance.hasNoDefs(false)) {
                    rfInstance.visitNamedElements(pro, visitor);
                }
            }
        }
    }

    @Override
    public void addReference(String lookedUpName, IRfNamedElement reference) {
        // Predefined elements are never recorded, nor are null names or null references.
        if (lookedUpName == null || reference == null || reference.isPredefined()) {
            return;
        }

        // Specialized types are recorded under their generic element, so every specialization maps
        // to one entry.
        if (reference instanceof IRfSpecializedTypeElement) {
            // register the generic element of specialized types
            reference = ((IRfSpecializedTypeElement) reference).getGenericElement();
        }

        // synchronized to avoid concurrent list modifications
        synchronized (this) {
            if (referencesByName == null) {
                referencesByName = new HashMap<>();
            }

            Set<IRfNamedElement> twinnedReferences = referencesByName.get(lookedUpName);
            if (twinnedReferences == null) {
                // An identity set, so the same element is stored once per name however often it is
                // registered.
                twinnedReferences = new OptimizedIdentityHashSet<>();
                referencesByName.put(lookedUpName, twinnedReferences);
            }

            twinnedReferences.add(reference);
        }
    }

    @Override
    public void addReferenceInClosestContainer(final String refName, IRfNamedElement refOwner) {
        if (refOwner != null) {
            // The owner is replaced by its closest enclosing scope of the incremental scope kinds,
            // when that scope is a named element. Otherwise the owner itself is recorded.
            IRfScopeElement scope = refOwner.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
            if (scope instanceof IRfNamedElement) {
                refOwner = (IRfNamedElement) scope;
            }
        }
        this.addReference(refName, refOwner);
    }

    public void addReference(DataType dt, IRfNamedElement me) {
        // Each name derived from the data type is recorded twice: on the element itself and in
        // this library's name index.
        if (dt == null || me == null || me.isPredefined()) {
            return;
        }

        // reference to package element
        DataType pkg = dt.getPackageScope();
        if (pkg != null) {
            String pkgName = pkg.getType();
            if (pkgName != null) {
                me.addReferenceToIdentifierName(pkgName);
                this.addReference(pkgName, me);
            }
        }

        // type
        String type = dt.getType();
        if (type != null) {
            // Names starting with "enum/", "struct/" or "union/" are never split. Other names
            // split at the first dot: "pkg.my_t" records "pkg" and "my_t".
            int scopeIndex = type.startsWith("enum/")
                                || type.startsWith("struct/")
                                || type.startsWith("union/")
                                    ? -1
                                    : type.indexOf('.');

            // A trailing dot does not split the name. "a." has scopeIndex 1 and length 2, so "a."
            // is recorded whole.
            if (scopeIndex != -1 && (scopeIndex + 1) < type.length()) {
                String pkgScope = type.substring(0, scopeIndex);
                me.addReferenceToIdentifierName(pkgScope);
                this.addReference(pkgScope, me);

                type = type.substring(scopeIndex + 1);

                me.addReferenceToIdentifierName(type);
                this.addReference(type, me);

            } else {
                // for global elements add also the name
                me.addReferenceToIdentifierName(type);
                this.addReference(type, me);
            }
        }

        // inner class hierarchy
        List<DataType> innerClasses = dt.getInnerClassesInfo();
        // Inner-class and parameter types are recorded under their raw type strings, without the
        // dot split.
        if (innerClasses != null && !innerClasses.isEmpty()) {
            for (DataType i : innerClasses) {
                type = i.getType();
                if (type != null) {
                    me.addReferenceToIdentifierName(type);
                    this.addReference(type, me);
                }
            }
        }

        // parameters
        List<DataType> parameters = dt.getOrderedParamAssignments();
        if (parameters != null && !parameters.isEmpty()) {
            for (DataType i : parameters) {
                type = i.getType();
                if (type != null) {
                    me.addReferenceToIdentifierName(type);
                    this.addReference(type, me);
                }
            }
        }

    }

    @Override
    public Collection<IRfNamedElement> getReferences(String refName) {
        // A cheap unsynchronized exit when nothing was ever recorded.
        if (referencesByName == null) {
            return null;
        }

        synchronized (this) {
            Set<IRfNamedElement> references = referencesByName.get(refName);
            if (references == null || references.isEmpty()) {
                return null;
            }

            // Remove references that no longer have definitions.
            Iterator<IRfNamedElement> iter = references.iterator();
            while (iter.hasNext()) {
                IRfNamedElement element = iter.next();
                // Elements without definitions are pruned on read. Libraries are exempt and always
                // kept.
                if (!(element instanceof RfLibrary)
                        && element.hasNoDefs(false)) {
                    iter.remove();
                }
            }

            /*
             * Create a separated array to avoid concurrent modification
             * exceptions.
             */
            return new ArrayList<>(references);
        }
    }

    /**
     * Get all libraries that should be searched when doing a design package lookup.
     * This is a default implementation that tries to extract this information from
     * the build configuration. This method should be overriden if another way of
     * achieving this information is needed.
     *
     * @return
     *       {@code Set} with all targets to search for existing packages
     */
    @NotNull
    public Set<RfLibrary> getPkgSearchLibraries() {
        // computed lazily
        if (pkgSearchLibraries == null) {

            RfProject project = getRfProject();
            if (project == null) {
                // Without a project, an empty set is returned and nothing is cached, so a later
                // call tries again.
                return Collections.emptySet();
            }

            // The empty placeholder is cached when no dependency resolves. Then this method stops
            // recomputing until deepClean, and the lookups fall back to project-wide search.
            pkgSearchLibraries = Collections.emptySet();

            // Libraries declared for this library in the build configuration
            String libName = getName();
            // Sources are tried in order: invocation libraries for this name, then
            // getLibrariesByKind21. Last comes "worklib" when the library is "work" and the tool
            // compatibility is listed in IUS_TOOLS.
            Collection<String> libDeps = BuildConfigManager.getInvocationLibraries(project.getProject(), libName);
            if (libDeps.isEmpty()) {
                libDeps = BuildConfigManager.getLibrariesByKind21(project.getProject(), libName);
            }

            // If still empty, for the matching tool compatibilities use the "worklib" library for "work"
            if (libDeps.isEmpty() && IBuildConfigParserConstants.IUS_TOOLS.contains(project.getToolCompat()) && "work".equals(libName)) {
                libDeps = BuildConfigManager.getInvocationLibraries(project.getProject(), "worklib"); //$NON-NLS-1$
            }

            // Filter out none existing dependencies
            if (libDeps != null && !libDeps.isEmpty()) {

                // Names are resolved to existing libraries, so names with no model library are
                // dropped.
                Collection<RfLibrary> libraries = project.getLibrariesByNames(libDeps);
                if (libraries != null && !libraries.isEmpty()) {
                    pkgSearchLibraries = new LinkedHashSet<>();
                    pkgSearchLibraries.addAll(libraries);
                }
            }

            // Add default libs
            if (!pkgSearchLibraries.isEmpty()) {
                // <std> is added only when some dependency was found. An empty set still means no
                // restriction for the lookups.
                pkgSearchLibraries.add(project.getLocalLibrary("<std>"));
            }
        }
        return pkgSearchLibraries;
    }

    @Override
    public void cleanElaborationInfoFromDesigns() {
        // Visits every element. Designs are cleaned recursively and packages directly, and
        // returning true lets the visit go on.
        this.accept(getRfProject(), value -> {
            if (value instanceof IRfDesignElement) {
                RfMixedLangProject.recursiveCleanElaborationInfoFromDesign((IRfDesignElement) value);
            } else if (value instanceof IRfPackageElement) {
                RfMixedLangProject.cleanElaborationInfoFromPackages((IRfPackageElement) value);
            }
            return true;
        });
    }

    @Override
    protected final void checkAssociatedTypes(ConfigInfo configInfo, Collection<? extends RfNamedElement> lmembers, boolean allowParamsSetting, boolean allowElabParams)
            throws BuildCancelException {

        if (lmembers == null) {
            return;
        }

        // In an incremental build, changed imports force elaboration parameters on for all
        // members.
        if (configInfo.incremental && hasChangedImports()) {
            allowElabParams = true;
        }

        for (RfNamedElement s : lmembers) {

            // Skipping happens only in incremental builds. Packages are skipped when their raw
            // semantic-enable value is nonzero, and other members when their exact class is in
            // ELAB_SKIPPED_MEMBERS. A full build checks every member.
            if (configInfo.incremental) {
                if (s instanceof RfPackage) {
                    RfPackage pkg = (RfPackage) s;
                    if (pkg.getSemanticEnableRaw() != 0) {
                        continue;
                    }
                } else if (ELAB_SKIPPED_MEMBERS.contains(s.getClass())) {
                    continue;
                }
            }

            checkAssociatedTypeMember(configInfo, allowParamsSetting, allowElabParams, s);
        }
    }

    @Override
    protected void getQualifiedName(StringBuilder sb, RfTypesResolver typesResolver, IRfScopeElement startScope, int options, RfNamedElement other) {
        // no qualified name for the predefined libraries
        if (isPredefined()) {
            // <native> and <std> add no prefix to qualified names.
            return;
        }

        if (other != null) {
            // When qualifying another element, option 2 drops the library name. Option 32 drops it
            // when startScope lies within this library.
            if (IRfNamedElement.QualifiedNameOptions.contains(2, options)) {
                return;
            }
            if (IRfNamedElement.QualifiedNameOptions.contains(32, options)
                    && DVTRfUtils.findScope(startScope, this, false) != null) {
                return;
            }
        }

        // User library
        sb.append(getName());
        // Yields "work" for the library itself and "work." when prefixing another element.
        sb.append(other == null
                ? ""
                : ".");
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.VLOG_LIBRARY;
    }

    @Override
    protected void checkUnused(RfProject project, boolean strict)
            throws BuildCancelException {
        // don't generate unused warnings for library
        project.checkBuildCanceled();
    }

    @Override
    public Collection<? extends IRfNamedElement> xGetLocalMembers() {

        Collection<? extends IRfNamedElement> members = super.xGetLocalMembers();
        // Sized for the inherited members plus the std package added first.
        List<IRfNamedElement> incrLocal = new ArrayList<>(members == null ? 0 : members.size() + 1);

        RfProject rfProject = getRfProject();
        if (rfProject == null) {
            if (members != null) {
                incrLocal.addAll(members);
            }
            return incrLocal;
        }

        // The <std> library and its "std" package must exist; there is no null check on either.
        IRfNamedElement stdPkg = (IRfNamedElement) rfProject.getLibraryWithPrefix("<std>", 1).getLocalMembers(true).get("std");
        incrLocal.add(stdPkg);

        if (members != null) {
            incrLocal.addAll(members);
        }

        String libCustomName = getCustomName();
        RfMixedLangProject multiRfProject = rfProject.getMixedLangProjectParent();
        // Only a mixed-language project adds packages from other languages. They are included when
        // their library's custom name equals this library's, which must not be null.
        if (multiRfProject != null && multiRfProject.isMixed()) {

            /*
             * Get all packages of the other languages and pick only the ones whose
             * library has the same custom name as this library.
             */
            List<IRfPackageElement> otherPkgs = rfProject.getOtherLangPackagesWithPrefix("", 2);
            if (otherPkgs != null && !otherPkgs.isEmpty()) {
                for (IRfPackageElement otherPkg : otherPkgs) {
                    IRfNamedElement otherPkgLib = otherPkg.getEnclosingLibrary();
                    if (otherPkgLib != null && libCustomName.equals(otherPkgLib.getCustomName())) {
                        incrLocal.add(otherPkg);
                    }
                }
            }
        }
        return incrLocal;
    }

    @Override
    public ELParamValues xGetLocalElabConstantValues() {
        // Null until elaborateConstants has registered values for this library.
        return getRfProject().getELManager().getParamValues(this);
    }

    @Override
    public List<? extends IRfPackageElement> getLocalPackages() {
        // Only this library's own packages, unlike getPackagesWithPrefix, which may search other
        // libraries.
        return getLocalMembers(RfPackage.class);
    }

    @Override
    public boolean isVendorLibrary() {
        return isVendorLibrary;
    }

    public void setVendorLibrary(boolean isVendorLibrary) {
        // copyLibraryContent only ever turns this flag on, by OR; this setter can also clear it.
        this.isVendorLibrary = isVendorLibrary;
    }
}
