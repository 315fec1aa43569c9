package ro.evvono.vlogdt.model.reflection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>,
        IRfScope {

    private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<>();

    protected IRfNamedElement semanticGetMember(String name,
                                                IHid hid,
                                                ParserPath path,
                                                IRfNamedElement elementToResolve,
                                                IRfNamedElement afterMember,
                                                Set<IRfNamedElement> processedScopes,
                                                List<String> nameList,
                                                boolean constraintMode,
                                                boolean cdeclCoverCrossExpr,
                                                boolean newExpr) {
        // Scopes already searched in this lookup are skipped, which stops import and parent-scope
        // cycles from recursing forever; semanticGetLocalMember records each scope it has searched
        // in this same set.
        if (processedScopes.contains(this)) {
            return null;
        }
        IRfNamedElement localElement = semanticGetLocalMember(name,
                hid,
                path,
                afterMember,
                processedScopes,
                nameList,
                constraintMode,
                cdeclCoverCrossExpr,
                newExpr);
        // A list type never falls back to imports, modport handling or enclosing scopes; its
        // lookup ends at its own members, and null is returned if nothing matched there.
        if (localElement != null || this instanceof RfListType) {
            return localElement;
        }

        // Wildcard imports are searched by asking each imported scope for its local members only.
        // A scope that is not an RfNamedElement yields null, so it adds nothing to the search.
        IMembersProvider membersProvider = (scope) -> scope instanceof RfNamedElement ?
                (IRfNamedElement) ((RfNamedElement) scope).semanticGetLocalMember(name,
                        hid,
                        path,
                        afterMember,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        newExpr)
                : null;

        // scan explicit imports for exported elements
        if (!constraintMode) {
            List<ExplicitImportInfo> explicitExports = getExplicitExports();
            if (explicitExports != null && !explicitExports.isEmpty()) {
                for (ExplicitImportInfo explicitImport : explicitExports) {
                    IRfNamedElement element = explicitImport.getElement();
                    if (element != null && name.equals(element.getName())) {
                        return element;
                    }
                }
            }
        }

        // scan wildcard imports for exported elements
        if (!constraintMode) {
            // When exportAllImports() is true, every import declaration is re-exported, not just
            // the wildcard exports, so elements brought in by explicit imports are also reachable
            // through the wildcard search.
            List<ImportInfo> wildcardExports = exportAllImports() == true ? getAllImportDeclarations() : getWildcardExports();
            if (wildcardExports != null && !wildcardExports.isEmpty()) {
                IRfNamedElement wildcardElement = findImportedElement(processedScopes, wildcardExports, name, null, membersProvider, elementToResolve, null).element;
                if (wildcardElement != null) {
                    return wildcardElement;
                }
            }
        }

        // modport references the elements inside the interface
        if (!constraintMode && this instanceof RfModport) {
            // the modport may reference parameters of the enclosing scope
            RfNamedElement parentScope = (RfNamedElement) getEnclosingScope();
            // A modport only sees parameters and type parameters of its enclosing scope. Any other
            // kind of element found there is dropped, and the search stops at the modport with
            // null.
            if (parentScope != null) {
                // This scope is passed as afterMember and newExpr is forced to true for the parent
                // lookup, whatever value the caller passed.
                IRfNamedElement element = parentScope.semanticGetLocalMember(name,
                        hid,
                        path,
                        this,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        true);
                if (element instanceof RfField &&
                        (((RfField) element).isParameter() || ((RfField) element).isTypeParameter())) {
                    return element;
                }
            }
            return null;
        }

        if (constraintMode) {
            // scan explicit imports for imported elements
            List<ExplicitImportInfo> importInfos = getExplicitImports();
            if (importInfos != null && !importInfos.isEmpty()) {
                IRfNamedElement importedElement = null;
                ExplicitImportInfo importInfo = null;
                for (ExplicitImportInfo explicitImport : importInfos) {
                    IRfNamedElement element = explicitImport.getElement();
                    // Reflection elements of this model are matched case-sensitively. Imported
                    // elements of other kinds are matched ignoring case.
                    if (element != null && !element.hasNoDefs(false) && (element instanceof RfNamedElement && name.equals(element.getName()) || !(element instanceof RfNamedElement) && name.equalsIgnoreCase(element.getName()))) {
                        // With no hid there is no usage position, so every import counts. Bind
                        // instances also ignore declaration order.
                        if (hid == null || elementToResolve instanceof RfInstance.RfBindInstance || isDeclaredBeforeUsage(explicitImport, new IndexInfo(hid))) {
                            // Two different elements imported under one name are ambiguous. The
                            // exception is when the second is nested inside the first; then the
                            // outer element wins.
                            if (importedElement != null && importedElement != element) {
                                if (element.getEnclosingScope(importedElement.getClass()) == importedElement) {
                                    return importedElement;
                                }
                                // Ambiguity is reported as a marker object that holds both
                                // candidates and both import declarations, not as null.
                                return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, element, importInfo, explicitImport);
                            }
                            importedElement = element;
                            importInfo = explicitImport;
                        }
                    }
                }
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // scan wildcard imports for imported elements
            List<ImportInfo> wildcardInfos = getWildcardImports();
            if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(processedScopes,
                        wildcardInfos,
                        name,
                        null,
                        membersProvider,
                        elementToResolve,
                        hid != null ? new IndexInfo(hid) : null).element;
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // the scope itself may be referenced by its own name from within it
            // (e.g. C::CH_VALUE inside class C)
            if (name.equals(getName()) && namedElementClasses.contains(getCustomClass())) {
                return this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() : this;
            }

            // The parent lookup passes this scope as afterMember, which marks the point the search
            // came from in the enclosing scope.
            RfNamedElement parentScope = (RfNamedElement) getEnclosingScope();
            if (parentScope != null) {
                IRfNamedElement element = parentScope.semanticGetMember(name,
                        hid,
                        path,
                        elementToResolve,
                        this,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        newExpr);
                if (element != null) {
                    // interface elements are returned as they are
                    if (element instanceof RfInterface) {
                        return element;
                    }
                    // non-global element inside package is resolved as UnresolvedTypeInfo
                    if ((this instanceof RfPackage && !(this instanceof RfCuname)) && !(element instanceof RfPackage) &&
                            !element.isPredefined() && !(element instanceof RfElement && ((RfElement) element).isDirectC()) &&
                            (RfPackage) element.getEnclosingScope(RfPackage.class) == null) {
                        return RfAssociatedType.RfUnresolvedTypeInfo.of(element, false, false);
                    }
                    return element;
                }
            }
        }

        // resolve instances bound into this design element
        if (!constraintMode && elementToResolve != null && this instanceof IRfDesignElement) {
            // Bind-instance resolution is tried only outside constraint mode, and only once
            // imports and the modport path have found nothing.
            IRfNamedElement member = resolveBindInstanceMember(name, elementToResolve, hid);
            if (member != null) {
                return member;
            }
        }

        // coverpoints may be referenced from within covercrosses or potential coverpoint expressions
        if (constraintMode && (elementToResolve instanceof RfCovercross || (hid != null && hid.hasOccurrence(HidQualifier.HID_IS_POTENTIAL_COVERPOINT)))) {
            // In constraint mode, a covercross or a potential-coverpoint expression falls back to
            // this scope's coverpoints after every other search has failed.
            return getLocalMember(RfCoverpoint.class, name, false);
        }

        return null;
    }

    /**
     * Resolves a name as an instance bound into the scope of the parent hid. The parent hid must
     * be an instance, an instance holder, a generate block, or a virtual-interface variable; any
     * other kind yields null.
     */
    private IRfNamedElement resolveBindInstanceMember(String name, IRfNamedElement origin, IHid hid) {
        // without a hid no bind instance resolution is done
        if (hid == null) {
            return null;
        }
        IHid parentHid = hid.getParentHid();
        if (parentHid == null) {
            return null;
        }
        IRfNamedElement parentIfc = (IRfNamedElement) parentHid.getElement();
        boolean isVirtualInterfaceVar = parentIfc instanceof RfAssociatedType && ((RfAssociatedType) parentIfc).getDataType() != null && ((RfAssociatedType) parentIfc).getDataType().isVirtualInterface();
        if (!(parentIfc instanceof IRfInstanceElement) &&
                !(parentIfc instanceof RfInstanceHolder) && !(parentIfc instanceof RfGenerateBlock) &&
                (!(parentIfc instanceof RfAssociatedType) || !isVirtualInterfaceVar)) {
            return null;
        }

        // Instance holders and generate blocks are searched directly. Instances and
        // virtual-interface variables are searched through their associated type.
        IRfNamedElement associatedType = (parentIfc instanceof RfInstanceHolder ||
                parentIfc instanceof RfGenerateBlock) ? parentIfc : ((IRfAssociatedTypeElement) parentIfc).getAssociatedType();
        if (associatedType == null) {
            return null;
        }

        //-- first look in the library of the origin element
        RfLibrary elemLibrary = null;
        // The library of the origin element is searched first. When that library is not an
        // RfLibrary, it is looked up by name in the enclosing project.
        IRfLibraryElement e = (IRfLibraryElement) origin.getEnclosingLibrary();
        if (e instanceof RfLibrary) {
            elemLibrary = (RfLibrary) e;
        } else if (e != null) {
            // This lookup assumes an enclosing RfProject always exists. The cast and the
            // getLocalLibrary call would throw if the project were missing.
            RfProject prj = (RfProject) getEnclosingScope(RfProject.class);
            elemLibrary = prj.getLocalLibrary(e.getName());
        }

        if (elemLibrary != null && elemLibrary.hasBindInstances(name)) {
            // search in this verilog/library
            IRfNamedElement member = elemLibrary.semanticGetBoundInstance(name, hid, parentHid, associatedType, this);
            if (member != null) {
                return member;
            }
        }

        //-- search in the other libraries of the project
        Collection<RfLibrary> projectLibraries = ((RfProject) getEnclosingScope(RfProject.class)).getLibraries();
        if (projectLibraries != null) {
            for (RfLibrary library : projectLibraries) {
                if (library == elemLibrary) {
                    continue;
                }
                if (library.hasBindInstances(name)) {
                    // search in this verilog/library
                    IRfNamedElement member = library.semanticGetBoundInstance(name, hid, parentHid, associatedType, this);
                    if (member != null) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the given import is declared before the given index.
     *
     * @param importInfo the import declaration
     * @param index the usage index; when null the import is considered visible
     * @return true if the import is visible at index
     */
    protected final boolean isDeclaredBeforeUsage(ImportInfo importInfo, IndexInfo index) {
        // A null index means no position is known, so every import is treated as visible.
        if (index == null) {
            return true;
        }
        if (importInfo instanceof ExplicitImportInfo) {
            IRfNamedElement importedElement = ((ExplicitImportInfo) importInfo).getElement();
            // imported functions are always visible
            if (importedElement instanceof RfFunction) {
                return true;
            }
        }
        // Whether the position comparison treats library scope differently is decided by
        // IndexInfo.isAfter; this method only passes whether this scope is an RfLibrary.
        return index.isAfter(importInfo.getIndexInfo(), this instanceof RfLibrary);
    }

    /**
     * Searches this scope alone, without imports or parent scopes. The scope is added to
     * processedScopes at the end even when nothing is found, so each scope is searched at most
     * once per lookup.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String name,
                                                  IHid hid,
                                                  ParserPath path,
                                                  IRfNamedElement elementToResolve,
                                                  Set<IRfNamedElement> processedScopes,
                                                  List<String> nameList,
                                                  boolean constraintMode,
                                                  boolean cdeclCoverCrossExpr,
                                                  boolean newExpr) {
        if (processedScopes != null && processedScopes.contains(this)) {
            return null;
        }
        IRfNamedElement member = null;
        boolean isCoverpoint = (this instanceof RfCoverpoint);

        // search for a coverbin declaration inside this coverpoint
        if (!constraintMode && isCoverpoint) {
            member = getLocalMember(RfCoverbin.class, name, false);
        }

        // search the predefined functions of an enum
        if (!constraintMode && this instanceof RfStruct && ((RfStruct) this).isEnum()) {
            // For an enum, a match among predefined functions is overwritten if the coverbin step
            // before it found something; both steps require that constraint mode is off.
            member = getLocalMember(RfPredefinedFunction.class, name, false);
        }

        // search inside declarations
        boolean hasRealMembers = hasLocalMembers();
        boolean isCovergroup = (this instanceof RfCovergroup);
        // Coverpoints are searched in two cases. Outside constraint mode they are searched
        // whenever the scope has real members. In a covergroup they are searched when the hid is a
        // potential coverpoint; inside a covercross expression, the covercross qualifier bit is
        // ORed into that occurrence mask.
        if (member == null && (
                (!constraintMode && hasRealMembers) || (
                        isCovergroup && hid != null && hid.hasOccurrence(HidQualifierCache.POTENTIAL_COVERPOINT_QUALIFIER |
                                (cdeclCoverCrossExpr ? HidQualifierCache.IS_IN_COVERCROSS_EXPRESSION : 0)))
        )) {
            member = getLocalMember(RfCoverpoint.class, name, false);
        }
        if (member == null && hasRealMembers) {
            // resolve event type members (triggered function)
            if (this instanceof RfPredefinedEventType && "triggered".equals(name) && hid != null &&
                    hid.hasOccurrence(HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER)) {
                member = getLocalMember(RfFunction.class, name, false);
            }

            // resolve using fields from current scope
            if (member == null) {
                member = getLocalMember(RfField.class, name, false);
            }

            // coverpoints are not resolved as fields
            if (member instanceof RfCoverpoint) {
                // Coverpoints are also fields, but they are resolved only through the coverpoint
                // lookup, never as plain fields.
                member = null;
            }

            // outside constraint mode, arguments and variables are not resolved here
            if (member instanceof RfField && !constraintMode && (((RfField) member).isArgument() || ((RfField) member).isVariable())) {
                member = null;
            }
        }

        // search in covergroup's sample function
        if (member == null && constraintMode && isCovergroup) {
            // search fields declared inside sample function
            RfFunction sampleFunction = getLocalFunction("sample");
            if (sampleFunction != null && sampleFunction.internalGetMembers() != null) {
                member = sampleFunction.getLocalMember(RfField.class, name, false);
            }
        }

        if (member == null && hasRealMembers) {
            // search the visible members of the current scope; the hid may lie inside this class's definition
            boolean isDeclarationFromRfQualifiedMember = false;
            // Only an RfHid can tell whether the usage lies inside this class's definition. Any
            // other hid leaves the flag false.
            if (constraintMode && hid instanceof RfHid) {
                RfHid rfHid = (RfHid) hid;
                isDeclarationFromRfQualifiedMember = rfHid.isInClassDefinition(this, path);
            }
            member = getVisibleMemberInScope(name, DVTRfUtils.MEMBERS_OTHERS, null, processedScopes, nameList,
                    constraintMode, cdeclCoverCrossExpr, false, isDeclarationFromRfQualifiedMember);
        }

        if (processedScopes != null) {
            processedScopes.add(this);
        }

        return member;
    }

    public void setEnclosingScopeOfChildrenForRestore() {
        Collection<? extends RfNamedElement> members = getMembers(true, false);
        if (members == null) {
            return;
        }
        for (RfNamedElement member : members) {
            member.setEnclosingScope(this);
        }
    }

    /**
     * Finds the element with this name and kind inside the generic counterpart of a specialized
     * enclosing scope. It recurses through nested specialized scopes, and returns null when no
     * specialized scope encloses this element.
     */
    public RfNamedElement getElementInGenericScope() {
        RfNamedElement enclosingScope = (RfNamedElement) getEnclosingScope();
        RfNamedElement genericMember = null;
        if (enclosingScope instanceof IRfSpecializedType) {
            genericMember = (RfNamedElement) ((IRfSpecializedType) enclosingScope).getGenericElement();
        } else {
            if (getEnclosingScope(DVTRfUtils.MEMBERS_SPECIALIZED) != null) {
                genericMember = (RfNamedElement) enclosingScope.getElementInGenericScope();
            }
        }
        if (genericMember instanceof RfGeneratesContainer) {
            // For a generates container, the generic match is looked for in its first member.
            genericMember = (RfNamedElement) ((RfGeneratesContainer) genericMember).getFirstMember();
        }
        return genericMember == null ? null : (RfNamedElement) genericMember.getLocalMember(this.getCustomClass(),
                getName(),
                false);
    }

    @Override
    public IRfNamedElement getMember(String name,
                                     Set<Class<? extends IRfNamedElement>> validKinds,
                                     IRfNamedElement originatorElement,
                                     boolean constraintMode,
                                     boolean allowProtectedMembers,
                                     boolean validateWithNamedList,
                                     boolean cdeclCoverCrossExpr,
                                     boolean allowInvalidJoinNone) {
        // When validateWithNamedList is true, a one-element name list containing just the name is
        // passed along, which turns on the enum-name search in getVisibleMemberInScope.
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMember(name,
                validKinds,
                originatorElement,
                Collections.newSetFromMap(new IdentityHashMap<>()),
                null,
                listContext,
                constraintMode,
                allowProtectedMembers,
                cdeclCoverCrossExpr,
                allowInvalidJoinNone,
                null);
    }

    @Override
    public IRfNamedElement getMember(String name,
                                     Set<Class<? extends IRfNamedElement>> validKinds,
                                     IRfNamedElement originatorElement,
                                     boolean constraintMode,
                                     boolean allowProtectedMembers,
                                     boolean validateWithNamedList,
                                     boolean cdeclCoverCrossExpr,
                                     boolean allowInvalidJoinNone,
                                     IndexInfo index) {
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMember(name,
                validKinds,
                originatorElement,
                Collections.newSetFromMap(new IdentityHashMap<>()),
                null,
                listContext,
                constraintMode,
                allowProtectedMembers,
                cdeclCoverCrossExpr,
                allowInvalidJoinNone,
                index);
    }

    /**
     * Performs a full lookup in this order. First the predefined global scope (constraint mode
     * only). Then local visible members, then imports. Then, in constraint mode, the scope's own
     * name and its parents; otherwise the exports. The origin element itself is never returned as
     * the result.
     */
    protected IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> validKinds,
                                        IRfNamedElement origin, Set<IRfNamedElement> visitedScopes,
                                        IRfNamedElement caller, List<String> nameList, boolean constraintMode,
                                        boolean allowProtectedMembers, boolean cdeclCoverCrossExpr,
                                        boolean allowInvalidJoinNone, IndexInfo index) {

        if (visitedScopes.contains(this)) {
            return null;
        }

        //Get members from globalnamespace, except functions
        if (constraintMode && !visitedScopes.contains(RfVerilog.DUMMY_VISIT)) {
            visitedScopes.add(RfVerilog.DUMMY_VISIT);
            final RfNamedElement globalMember = RfProject.PREDEFINED_GLOBAL.getLocalMember(name, validKinds,
                    constraintMode, allowProtectedMembers);
            if (globalMember != null && !(globalMember instanceof RfFunction) && globalMember != origin) {
                return globalMember;
            }
        }

        IMembersProvider membersLookup = (member) -> {
            IRfNamedElement element = member.getVisibleMemberInScope(name, validKinds, origin, visitedScopes,
                    nameList, constraintMode, allowProtectedMembers, cdeclCoverCrossExpr, allowInvalidJoinNone);
            // A covercross caller may reference coverpoints. Any other caller in constraint mode
            // gets a coverpoint only if it is the origin itself.
            if (constraintMode && element instanceof RfCoverpoint && (caller instanceof RfCovercross)) {
                return element;
            }
            if (constraintMode && element instanceof RfCoverpoint && !(element instanceof RfCovercross) &&
                    element != origin) {
                element = null;
            }
            return element;
        };

        IRfNamedElement member = membersLookup.getLocalMember(this);
        if (member != null && member != origin) {
            return member;
        }

        // The scope is marked as visited only after the local search, because
        // getVisibleMemberInScope also adds it and returns null for a scope already in the set.
        visitedScopes.add(this);

        if (constraintMode) {
            // scan explicit imports for imported elements
            List<ExplicitImportInfo> importInfos = getExplicitImports();
            if (importInfos != null && !importInfos.isEmpty()) {
                IRfNamedElement importedElement = null;
                ExplicitImportInfo importInfo = null;
                for (ExplicitImportInfo explImport : importInfos) {
                    IRfNamedElement explicitImportElement = explImport.getElement();
                    if (explicitImportElement == origin ||
                            explicitImportElement == null ||
                            explicitImportElement.hasNoDefs(false) ||
                            validKinds != null && !validKinds.contains(explicitImportElement.getClass())) {
                        continue;
                    }

                    if (!isDeclaredBeforeUsage(explImport, index)) {
                        continue;
                    }

                    if (explicitImportElement instanceof RfNamedElement &&
                            name.equals(explicitImportElement.getName()) ||
                            !(explicitImportElement instanceof RfNamedElement) &&
                                    name.equalsIgnoreCase(explicitImportElement.getName())) {
                        if (importedElement != null && importedElement != explicitImportElement) {
                            if (explicitImportElement.getEnclosingScope(importedElement.getClass()) == importedElement) {
                                return importedElement;
                            }
                            return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, explicitImportElement, importInfo, explImport);
                        }
                        importedElement = explicitImportElement;
                        importInfo = explImport;
                    }
                }
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // scan wildcard imports for imported elements
            List<ImportInfo> wildcardInfos = getWildcardImports();
            if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(visitedScopes,
                        wildcardInfos,
                        name,
                        validKinds,
                        membersLookup,
                        null,
                        index).element;
                if (importedElement != null && importedElement != origin) {
                    return importedElement;
                }
            }
            if (name.equals(getName()) &&
                    (validKinds == null || validKinds.contains(getCustomClass())) &&
                    namedElementClasses.contains(getCustomClass())) {
                return this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() :
                        this;
            }

            // not found -> look in parent scope
            RfNamedElement parentScope = (RfNamedElement) getEnclosingScope();
            // The parent is skipped if it has already been visited, which happens when the search
            // arrived from that parent.
            if (parentScope != null && !visitedScopes.contains(parentScope)) {
                member = parentScope.getMember(name,
                        validKinds,
                        origin,
                        visitedScopes,
                        this,
                        nameList,
                        constraintMode,
                        allowProtectedMembers,
                        cdeclCoverCrossExpr,
                        allowInvalidJoinNone,
                        index);
                if (member != null && member != origin) {
                    // interface elements are returned as they are
                    if (member instanceof RfInterface) {
                        return member;
                    }
                    // non-global element inside package is resolved as UnresolvedTypeInfo
                    if ((this instanceof RfPackage && !(this instanceof RfCuname)) && !(member instanceof RfPackage) &&
                            !member.isPredefined() && !(member instanceof RfElement && ((RfElement) member).isDirectC()) &&
                            (RfPackage) member.getEnclosingScope(RfPackage.class) == null) {
                        return RfAssociatedType.RfUnresolvedTypeInfo.of(member, false, false);
                    }
                    return member;
                }
            }
        } else {
            List<ExplicitImportInfo> explicitExportList = getExplicitExports();
            if (explicitExportList != null && !explicitExportList.isEmpty()) {
                for (ExplicitImportInfo explicitImport : explicitExportList) {
                    IRfNamedElement explicitElement = explicitImport.getElement();
                    if (explicitElement == origin ||
                            explicitElement == null ||
                            validKinds != null && !validKinds.contains(explicitElement.getClass())) {
                        continue;
                    }
                    if (explicitElement instanceof RfNamedElement && name.equals(explicitElement.getName())) {
                        return explicitElement;
                    }
                }
            }

            List<ImportInfo> wildcardExportList = exportAllImports() ? getAllImportDeclarations() : getWildcardExports();
            if (wildcardExportList != null && !wildcardExportList.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(visitedScopes,
                        wildcardExportList,
                        name,
                        validKinds,
                        membersLookup,
                        null,
                        null).element;
                if (importedElement != null && importedElement != origin) {
                    return importedElement;
                }
            }
        }


        // coverpoints may be referenced from within coverpoint => return them
        if (constraintMode) {
            IRfNamedElement localElement = getLocalMember(RfCoverpoint.class, name, false);
            // The check returns null when there is no coverpoint, or when the only match is the
            // origin.
            if (localElement != origin) {
                return localElement;
            }
        }

        return null;
    }

    public IRfNamedElement getMemberFromImports(String name, boolean validateWithNamedList,
                                                Set<Class<? extends IRfNamedElement>> validKinds, IRfNamedElement origin, IndexInfo index) {
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMemberFromImports(Collections.newSetFromMap(new IdentityHashMap<>()), name, listContext,
                validKinds, origin, index);
    }

    public IRfNamedElement getMemberFromImports(Set<IRfNamedElement> visitedScopes,
                                                String name,
                                                List<String> nameList,
                                                Set<Class<? extends IRfNamedElement>> validKinds,
                                                IRfNamedElement origin,
                                                IndexInfo index) {
        // add() returns false for a scope already in the set, which both guards against cycles and
        // marks this scope as visited.
        if (!visitedScopes.add(this)) {
            return null;
        }

        // scan explicit imports for imported elements
        List<ExplicitImportInfo> importInfos = getExplicitImports();
        if (importInfos != null && !importInfos.isEmpty()) {
            IRfNamedElement importedElement = null;
            ExplicitImportInfo importInfo = null;
            for (ExplicitImportInfo explImport : importInfos) {
                IRfNamedElement explicitImportElement = explImport.getElement();
                if (explicitImportElement == origin ||
                        explicitImportElement == null ||
                        explicitImportElement.hasNoDefs(false) ||
                        validKinds != null && !validKinds.contains(explicitImportElement.getClass())) {
                    continue;
                }

                if(!isDeclaredBeforeUsage(explImport, index)) {
                    continue;
                }

                if (explicitImportElement instanceof RfNamedElement &&
                        name.equals(explicitImportElement.getName()) ||
                        !(explicitImportElement instanceof RfNamedElement) &&
                                name.equalsIgnoreCase(explicitImportElement.getName())) {
                    if (importedElement != null && importedElement != explicitImportElement) {
                        if (explicitImportElement.getEnclosingScope(importedElement.getClass()) == importedElement) {
                            return importedElement;
                        }
                        return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, explicitImportElement, importInfo, explImport);
                    }
                    importedElement = explicitImportElement;
                    importInfo = explImport;
                }
            }
            if (importedElement != null) {
                return importedElement;
            }
        }

        // Wildcard imports here always use constraint mode, allow protected members, and accept
        // only type parameters among fields.
        IMembersProvider membersLookup = (member) -> member.getVisibleMemberInScope(
                name, validKinds, origin, visitedScopes, nameList, true, true, true, false);
        // scan wildcard imports for imported elements
        List<ImportInfo> wildcardInfos = getWildcardImports();
        if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
            IRfNamedElement importedElement = findImportedElement(visitedScopes,
                    wildcardInfos,
                    name,
                    validKinds,
                    membersLookup,
                    null,
                    index).element;
            if (importedElement != null && importedElement != origin) {
                return importedElement;
            }
        }
        return null;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name,
                                                   Set<Class<? extends IRfNamedElement>> validKinds,
                                                   IRfNamedElement origin,
                                                   Set<IRfNamedElement> visitedScopes,
                                                   List<String> nameList,
                                                   boolean constraintMode,
                                                   boolean allowProtectedMembers,
                                                   boolean typeParametersOnly,
                                                   boolean inClassDefinition) {
        // A scope already visited yields null. The same set is shared with callers, so each scope
        // is searched only once per lookup.
        if (!visitedScopes.add(this)) {
            return null;
        }
        RfNamedElement localMember = getLocalMember(validKinds, name, origin);
        // only type parameters are accepted among fields
        if (typeParametersOnly && localMember instanceof RfField && !((RfField) localMember).isTypeParameter()) {
            localMember = null;
        }
        // predefined functions of covergroups and coverpoints are not visible in constraint mode
        if (constraintMode && localMember instanceof RfPredefinedFunction
                && (this instanceof RfCovergroup || this instanceof RfCoverpoint)) {
            localMember = null;
        }
        if (localMember != null) {
            return localMember;
        }

        // search enum elements declared in this scope
        if (nameList != null && (validKinds == null || validKinds.contains(RfField.class))) {
            // Enum literals are looked up by name only when a name list is given. When a name is
            // defined more than once, the first field wins.
            RfNamedElement enumElement = getEnumNames().get(name);
            if (enumElement instanceof RfDuplicate) {
                enumElement = ((RfDuplicate) enumElement).getFirstMember(RfField.class);
            }
            if (enumElement != origin) {
                if (enumElement instanceof RfField && ((RfField) enumElement).isEnumElement()) {
                    return enumElement;
                }
            }
        }
        return null;
    }

}
