package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Base for named reflection elements that act as lookup scopes; unresolved lookups fall back to
 * the enclosing scope held in fEnclosingScope, and a null enclosing scope ends the chain.
 */
public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder,
        IDVTMapElement<String>, IRfScope {

    private RfNamedElement fEnclosingScope;

    @Override
    public RfField getArgumentWithPrefix(String hid, int matchRule) {
        // Arguments are searched in this scope only, with a depth of 1 and private members
        // visible.
        Map<String, RfField> elements = new HashMap<String, RfField>(1);
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fArgumentValidator, true, matchRule, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfStruct> getStructsUnionsWithPrefix(String hid, int matchRule, int lookupDepth) {
        // A LinkedHashMap keeps results in the order they were collected, so the returned list
        // follows lookup order, nearest scope first.
        Map<String, RfStruct> elements = new LinkedHashMap<String, RfStruct>();
        // With a lookup depth below 2 no visited set is passed, so only this scope is searched;
        // deeper lookups get an identity-based set so each scope is entered at most once even if
        // scopes compare equal.
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                6, false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfStruct>(elements.values());
    }

    @Override
    public RfStruct getStructUnionWithPrefix(String hid, int matchRule, int lookupDepth) {
        // A single-result lookup asks for the first match only, so a capacity of one is enough;
        // the first value in the map is the answer.
        Map<String, RfStruct> elements = new HashMap<String, RfStruct>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                6, true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfStruct> getEnumTypesWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfStruct> elements = new LinkedHashMap<String, RfStruct>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                7, false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfStruct>(elements.values());
    }

    @Override
    public RfStruct getEnumTypeWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfStruct> elements = new HashMap<String, RfStruct>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                7, true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfField> getEnumElementsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfField.class,
                8, RfProject.fEnumElementValidator, false, matchRule, hid, -1, lookupDepth,
                AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfField>(elements.values());
    }

    @Override
    public RfField getEnumElementWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfField.class,
                8, RfProject.fEnumElementValidator, true, matchRule, hid, -1, lookupDepth,
                AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfField> getVarsWithPrefix(int property, String hid, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        // The lookupDepth parameter is passed in the matchRule position here, and the actual depth
        // is fixed at 1, so variables are searched in this scope only.
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fVariableValidator, false, lookupDepth, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfField>(elements.values());
    }

    @Override
    public RfField getVarWithPrefix(int property, String hid, int lookupDepth) {
        Map<String, RfField> elements = new HashMap<String, RfField>(1);
        // As in getVarsWithPrefix, lookupDepth fills the matchRule position and the search stays
        // in this scope.
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fVariableValidator, true, lookupDepth, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPrimitive> getPrimitivesWithPrefix(String hid, int matchRule) {
        // Primitives are not held per scope; the lookup climbs to the outermost enclosing scope,
        // and an element with no enclosing scope returns null rather than an empty list.
        if (fEnclosingScope == null) {
            return null;
        }
        return fEnclosingScope.getPrimitivesWithPrefix(hid, matchRule);
    }

    @Override
    public RfPrimitive getPrimitiveWithPrefix(String hid, int matchRule) {
        if (fEnclosingScope == null) {
            return null;
        }
        return fEnclosingScope.getPrimitiveWithPrefix(hid, matchRule);
    }

    @Override
    public List<RfChecker> getCheckersWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfChecker> elements = new LinkedHashMap<String, RfChecker>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfChecker.class, -1, null,
                false, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfChecker>(elements.values());
    }

    @Override
    public RfChecker getCheckerWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfChecker> elements = new HashMap<String, RfChecker>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfChecker.class, -1, null,
                true, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfCovergroup> getCovergroupsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfCovergroup> elements = new LinkedHashMap<String, RfCovergroup>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfCovergroup.class, -1, null,
                false, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfCovergroup>(elements.values());
    }

    @Override
    public RfCovergroup getCovergroupWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfCovergroup> elements = new HashMap<String, RfCovergroup>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfCovergroup.class, -1, null,
                true, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfInstance> getInstancesWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfInstance> elements = new LinkedHashMap<String, RfInstance>();
        // Without a validator argument this overload runs with no extra filter beyond the
        // requested class.
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfInstance.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfInstance>(elements.values());
    }

    @Override
    public RfInstance getInstanceWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfInstance> elements = new HashMap<String, RfInstance>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfInstance.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPort> getPortsWithPrefix(String hid, int matchRule) {
        NullProtectedList<RfPort> portList = new NullProtectedList<RfPort>();
        DVTLinkedHashMap<String, RfNamedElement> internalMap = this.internalGetMembers();
        if (internalMap == null) {
            return portList;
        }
        // A match rule of exactly 1 is treated as an exact name lookup, so the member map is read
        // directly instead of scanning every port.
        if (matchRule == 1) {
            final RfNamedElement lookupElem = internalMap.get(hid);
            if (lookupElem == null) {
                return portList;
            }
            // When several members share one name they sit in the map as a single RfDuplicate;
            // only its port members are copied out.
            if (lookupElem instanceof RfDuplicate) {
                ((RfDuplicate) lookupElem).getLocalMembers(false, portList, RfPort.class);
            } else if (lookupElem instanceof RfPort) {
                portList.add((RfPort) lookupElem);
            }
            return portList;
        }
        // Any other match rule falls back to a linear scan of the local ports, tested with
        // DVTStringUtil.matchesWithFlags.
        final List<RfPort> localMembers = getLocalMembers(RfPort.class);
        if (localMembers == null) {
            return portList;
        }
        // If bit 1 is set in a flag combination such as 3, the scan stops after the first hit, so
        // the list holds at most one port.
        final boolean returnOnFirst = (matchRule & 1) != 0;
        for (final RfPort el : localMembers) {
            if (DVTStringUtil.matchesWithFlags(el.getName(), hid, matchRule)) {
                portList.add(el);
                if (returnOnFirst) {
                    break;
                }
            }
        }
        return portList;
    }

    @Override
    public RfPort getPortWithPrefix(String hid, int matchRule) {
        DVTLinkedHashMap<String, RfNamedElement> internalMap = this.internalGetMembers();
        if (internalMap == null) {
            return null;
        }
        if (matchRule == 1) {
            final RfNamedElement lookupElem = internalMap.get(hid);
            if (lookupElem == null) {
                return null;
            }
            if (lookupElem instanceof RfDuplicate) {
                // With duplicates, the last port registered under the name wins.
                return ((RfDuplicate) lookupElem).<RfPort> getLastMember(RfPort.class);
            }
            if (lookupElem instanceof RfPort) {
                return (RfPort) lookupElem;
            }
            return null;
        }
        final List<RfPort> localMembers = getLocalMembers(RfPort.class);
        if (localMembers == null) {
            return null;
        }
        // Returns the first port in local-member order whose name matches; ports are never looked
        // up in enclosing scopes.
        for (final RfPort el : localMembers) {
            if (DVTStringUtil.matchesWithFlags(el.getName(), hid, matchRule)) {
                return el;
            }
        }
        return null;
    }

    @Override
    public List<RfActionBlock> getNamedBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfActionBlock> elements = new LinkedHashMap<String, RfActionBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfActionBlock.class, -1,
                false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfActionBlock>(elements.values());
    }

    @Override
    public RfActionBlock getNamedBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfActionBlock> elements = new HashMap<String, RfActionBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfActionBlock.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfGenerateBlock> localBlocks = getLocalMembers(RfGenerateBlock.class);
        NullProtectedList<RfGenerateBlock> result = filterMembersByName(localBlocks, hid, matchRule);
        // Generate blocks are collected from enclosing scopes only when the depth exceeds 2; the
        // same depth is passed up unchanged, so the climb continues until a scope has no parent.
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result.addAll(parentScope.getGenerateBlocksWithPrefix(hid, matchRule, lookupDepth));
        }
        return result;
    }

    @Override
    public RfGenerateBlock getGenerateBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfGenerateBlock> localBlocks = getLocalMembers(RfGenerateBlock.class);
        // The nearest scope wins: a local match returns before any enclosing scope is searched.
        RfGenerateBlock result = findFirstMemberByName(localBlocks, hid, matchRule);
        if (result != null) {
            return result;
        }
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result = parentScope.getGenerateBlockWithPrefix(hid, matchRule, lookupDepth);
        }
        return result;
    }

    @Override
    public List<RfAssertExpect> getAssertsExpectsWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfAssertExpect> localAsserts = getLocalMembers(RfAssertExpect.class);
        final NullProtectedList<RfAssertExpect> result = filterMembersByName(localAsserts, hid, matchRule);
        // Asserts nested in action blocks also belong to this scope; each block is searched with
        // depth 1, so it does not climb back up to its own parents.
        final List<RfActionBlock> lb = getLocalMembers(RfActionBlock.class);
        if (lb != null) {
            for (final RfActionBlock ab : lb) {
                result.addAll(ab.getAssertsExpectsWithPrefix(hid, matchRule, 1));
            }
        }
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result.addAll(parentScope.getAssertsExpectsWithPrefix(hid, matchRule, lookupDepth));
        }
        return result;
    }

    @Override
    public RfAssertExpect getAssertExpectWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfAssertExpect> localAsserts = getLocalMembers(RfAssertExpect.class);
        RfAssertExpect result = findFirstMemberByName(localAsserts, hid, matchRule);
        if (result != null) {
            return result;
        }
        // Action blocks are searched only after direct members fail, in local-member order, and
        // the first hit is returned.
        final List<RfActionBlock> lb = getLocalMembers(RfActionBlock.class);
        if (lb != null) {
            for (final RfActionBlock ab : lb) {
                result = ab.getAssertExpectWithPrefix(hid, matchRule, 1);
                if (result != null) {
                    return result;
                }
            }
        }
        // At depth 2 or less the search stops here and returns null.
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result = parentScope.getAssertExpectWithPrefix(hid, matchRule, lookupDepth);
        }
        return result;
    }

    @Override
    public List<RfModport> getModportsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfModport> elements = new LinkedHashMap<String, RfModport>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfModport.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfModport>(elements.values());
    }

    @Override
    public RfModport getModportWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfModport> elements = new HashMap<String, RfModport>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfModport.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfConstraint> getConstraintsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfConstraint> elements = new LinkedHashMap<String, RfConstraint>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfConstraint.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfConstraint>(elements.values());
    }

    @Override
    public RfConstraint getConstraintWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfConstraint> elements = new LinkedHashMap<String, RfConstraint>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfConstraint.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String hid, int matchRule, int propSeqType,
            int lookupDepth) {
        final Map<String, RfPropertySequence> elements = new LinkedHashMap<String, RfPropertySequence>();
        // For properties and sequences, propSeqType takes the match-rule position and matchRule
        // follows the name, so argument order differs from the other lookups.
        internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements,
                RfPropertySequence.class, -1, RfProject.fParameterValidator, false, propSeqType, hid,
                matchRule, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfPropertySequence>(elements.values());
    }

    @Override
    public RfPropertySequence getPropertySequenceWithPrefix(String hid, int matchRule, int propSeqType,
            int lookupDepth) {
        final Map<String, RfPropertySequence> elements = new LinkedHashMap<String, RfPropertySequence>();
        internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements,
                RfPropertySequence.class, -1, RfProject.fParameterValidator, true, propSeqType, hid,
                matchRule, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfClockingBlock> getClockingBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfClockingBlock> elements = new LinkedHashMap<String, RfClockingBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfClockingBlock.class, -1,
                false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfClockingBlock>(elements.values());
    }

    @Override
    public RfClockingBlock getClockingBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfClockingBlock> elements = new LinkedHashMap<String, RfClockingBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfClockingBlock.class, -1,
                true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @NotNull
    public NullProtectedList<ImportInfo> getAllImportDeclarations() {
        NullProtectedList<ImportInfo> list = new NullProtectedList<ImportInfo>();
        List<ImportInfo> wildcards = getWildcardImports();
        List<ExplicitImportInfo> explicit = getExplicitImports();
        if (wildcards != null && !wildcards.isEmpty()) {
            for (ImportInfo im : wildcards) {
                if (im == null || im.isDirtyElement()) {
                    continue;
                }
                list.add(im);
            }
        }
        // A missing or empty explicit list still returns the wildcard imports collected so far.
        if (explicit == null || explicit.isEmpty()) {
            return list;
        }
        for (ImportInfo im : explicit) {
            if (im == null || im.isDirtyElement()) {
                continue;
            }
            list.add(im);
        }
        return list;
    }

    @Override
    public Set<IRfNamedElement> elabGetAllImportedPackages() {
        final Set<IRfNamedElement> importedPackages = new LinkedHashSet<IRfNamedElement>();
        // The visitor walks scopes from this element through the project; block elements stop the
        // walk down that branch, and RfDuplicate entries are passed through without reading
        // imports.
        IRfNamedElementVisitor nv = new IRfNamedElementVisitor() {
            @Override
            public boolean visit(IRfNamedElement elem) {
                if (elem instanceof IRfBlockElement) {
                    return false;
                }
                if (elem instanceof RfDuplicate) {
                    return true;
                }
                final List<ImportInfo> importAllLnk = elem.getAllImportDeclarations();
                if (importAllLnk == null || importAllLnk.isEmpty()) {
                    return true;
                }
                for (ImportInfo lnk : importAllLnk) {
                    IRfPackageElement impPkg = lnk.getPackage();
                    // Imports whose package did not resolve are left out; the LinkedHashSet drops
                    // repeats and keeps first-seen order.
                    if (impPkg == null) {
                        continue;
                    }
                    importedPackages.add(impPkg);
                }
                return true;
            }
        };
        this.accept(getRfProject(), nv);
        return importedPackages;
    }

    public List<ImportInfo> getWildcardImports() {
        // An element with no import or export record yields null, not an empty list, so callers
        // must check for null.
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fWildcardImports;
    }

    public List<ExplicitImportInfo> getExplicitImports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fExplicitImports;
    }

    protected List<ImportInfo> getWildcardExports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fWildcardExports;
    }

    protected List<ExplicitImportInfo> getExplicitExports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fExplicitExports;
    }

    // A wildcard export of package "*" exports all imports
    protected boolean exportAllImports() {
        List<ImportInfo> expm = getWildcardExports();
        if (expm == null || expm.isEmpty()) {
            return false;
        }
        for (ImportInfo lnk : expm) {
            if ("*".equals(lnk.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void addWildcardImport(ImportInfo newLnk, RfProject prj) {
        // The import/export record is created on first use and stored back after each change, so
        // an element that never imports carries no record.
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fWildcardImports == null) {
            // Lists start small and are created on demand; duplicates are not checked, so adding
            // the same link twice stores it twice.
            importsExports.fWildcardImports = new ArrayList<ImportInfo>(4);
        }
        importsExports.fWildcardImports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addExplicitImport(ExplicitImportInfo newLnk, RfProject prj) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fExplicitImports == null) {
            importsExports.fExplicitImports = new ArrayList<ExplicitImportInfo>(4);
        }
        importsExports.fExplicitImports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addWildcardExport(ImportInfo newLnk) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fWildcardExports == null) {
            importsExports.fWildcardExports = new ArrayList<ImportInfo>(4);
        }
        importsExports.fWildcardExports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addExplicitExport(ExplicitImportInfo newLnk) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fExplicitExports == null) {
            importsExports.fExplicitExports = new ArrayList<ExplicitImportInfo>(4);
        }
        importsExports.fExplicitExports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    @Override
    public RfThisImplicitVariable getThisImplicitVariable(String hid, int matchRule) {
        return null;
    }

    @Override
    public RfSuperImplicitVariable getSuperImplicitVariable(String hid, int matchRule) {
        return null;
    }

    @Override
    public final RfNamedElement getEnclosingScope() {
        return fEnclosingScope;
    }




}
