package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.utils.SearchedElementWrapper;

/**
 * Holds only static methods. Apart from constants, all state lives in the maps, lists and rename
 * info that callers pass in.
 */
public class RfSearchUtils {
    
    @SuppressWarnings("unused")
    private static final String GENERATING_PREVIEW_MESSAGE = "Generating preview diagram..."; //$NON-NLS-1$
    @SuppressWarnings("unused")
    private static final String PREVIEW_DIAGRAM_TITLE = "Preview diagram"; //$NON-NLS-1$
    /**
     * Appended to the end of each rename-across-hierarchy message built below, after the list of
     * affected names.
     */
    private static final String PREVIEW_RECOMMENDATION_MESSAGE = "It is recommended to use the diagram preview."; //$NON-NLS-1$
    
    /**
     * Display names for languages. transformProjectNature and transformInverseProjectNature map
     * between these and project nature ids, and getNamedElementFromString expects one of them as
     * its language argument.
     */
    public static final String VLOG = "SystemVerilog"; //$NON-NLS-1$
    public static final String VHDL = "VHDL"; //$NON-NLS-1$
    
    public static final String RENAME_ACROSS_HIERARCHY_TITLE = "Rename Port Across the Design Hierarchy"; //$NON-NLS-1$
    
    /**
     * Longest design path, in characters, that getDesignPath returns untrimmed. Longer paths keep
     * only their tail, behind an ellipsis prefix.
     */
    private static final int MAX_DESIGN_PATH_LENGTH = 100;
    
    // ------------------------------------------------------------------------
    
    protected static List<ISearchContributor> getEnabledSearchContributors2(IProject eProject) {
        // Every contributor lookup in this class goes through this list, and its order decides
        // which contributor answers in the first-match methods below.
        return RfMixedLangManager.getInstance().getEnabledSearchContributors(eProject);
    }

    private static List<ISearchContributor> getAllSearchContributors2() {
        return RfMixedLangManager.getInstance().getAllSearchContributors();
    }
    
    // ------------------------------------------------------------------------
    
    public static IRfNamedElement getNamedElementFromString(IProject eProject, String elementPath, String language) {
        // language is a display name such as VLOG or VHDL and is converted to a nature id on each
        // iteration. Any other value becomes null, which no contributor's nature string can equal,
        // so the method then returns null. Among contributors of the matching nature, the first
        // non-null element wins.
        for (ISearchContributor contributor : getEnabledSearchContributors2(eProject)) {
            if (contributor.getNature().equals(transformInverseProjectNature(language))) {
                IRfNamedElement candidate = contributor.getElementFromString(eProject, elementPath);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public static String transformProjectNature(String nature) {
        // Only the two natures below have display names. Every other nature, including null,
        // yields null, since the literal is the receiver of equals.
        if ("ro.evvono.vlogdt.VlogNature".equals(nature)) {
            return VLOG;
        } else if ("ro.evvono.vhdldt.VhdlNature".equals(nature)) {
            return VHDL;
        } else {
            return null;
        }
    }

    public static String transformInverseProjectNature(String nature) {
        // Inverse of transformProjectNature: the two display constants round-trip to their nature
        // ids, and anything else gives null.
        if (VLOG.equals(nature)) {
            return "ro.evvono.vlogdt.VlogNature";
        } else if (VHDL.equals(nature)) {
            return "ro.evvono.vhdldt.VhdlNature";
        } else {
            return null;
        }
    }

    public static boolean isInstantiable(IRfNamedElement element) {
        // Null elements and elements outside any single-language project are never instantiable.
        // Otherwise any enabled contributor of the element's own project may answer yes.
        if (element == null) {
            return false;
        }
        IRfSingleLangProject singleLangProject = element.getRfProject();
        if (singleLangProject == null) {
            return false;
        }
        for (ISearchContributor contributor : getEnabledSearchContributors2(singleLangProject.getProject())) {
            if (contributor.isInstantiable(element)) {
                return true;
            }
        }
        return false;
    }

    // --------------------------------------------------------------------------
    
    public static void computeReferences(IReportHitsListener<SearchHit> collector, IProject eProject, IRfNamedElement ref,
            IHidEvaluator hidPredicate, String onlySrcFilesWithText, IProgressMonitor monitor, Map<IProject, Set<ParserPath>> scope, 
            FileSynchedAndAvailableManager manager, boolean includeDefinitions, boolean includeDecls, boolean includeNested,
            Map<Integer, List<SearchedElementWrapper>> searchedChildren, RenameAcrossHierarchyInfo renameInfo,
            SearchedElementWrapper parentWrapper, boolean isSearchFile, boolean collectLocalization) {
        // A null result means there is no mixed-language model for the project, and nothing is
        // reported to the collector.
        RfMixedLangProject project = RfMixedLangManager.getInstance().getRfMixedLangProject(eProject, false);
        if (project == null) {
            return;
        }

        // Each enabled contributor searches only its own language's subproject, so a contributor
        // whose nature has no subproject here is skipped. All contributors report into the same
        // collector and receive the same scope, manager and searchedChildren objects in turn.
        for (ISearchContributor contributor : getEnabledSearchContributors2(eProject)) {
            IRfSingleLangProject singleLangProjectFound = project.getSingleLangProject(contributor.getNature());
            if (singleLangProjectFound == null) {
                continue;
            }
            contributor.reportReferenceMatches(collector, monitor, singleLangProjectFound, ref,
                    hidPredicate, onlySrcFilesWithText, scope, manager, includeDefinitions, includeDecls, includeNested,
                    searchedChildren, renameInfo, parentWrapper, isSearchFile, collectLocalization);
        }
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean validContentType(IProject eProject, IDocument document, int offset) {
        // True as soon as any enabled contributor accepts the content type at offset. False when
        // none does or none is enabled.
        for (ISearchContributor contributor : getEnabledSearchContributors2(eProject)) {
            if (contributor.validContentType(document, offset)) {
                return true;
            }
        }
        
        return false;
    }

    public static void computeReferences(IReportHitsListener<SearchHit> collector, IProject eProject, IRfNamedElement ref,
            IHidEvaluator hidPredicate, String onlySrcFilesWithText, IProgressMonitor monitor, Map<IProject, Set<ParserPath>> scope, 
            FileSynchedAndAvailableManager manager, boolean includeDefinitions, boolean includeDecls, boolean includeNested, 
            boolean isSearchFile, boolean collectLocalization) {
        // A fresh map plus a null rename info and null parent make this a plain reference search
        // rather than a rename across the hierarchy. The map is discarded after the call.
        Map<Integer, List<SearchedElementWrapper>> searchedChildren = new HashMap<Integer, List<SearchedElementWrapper>>();
        RenameAcrossHierarchyInfo renameAcrossHierarchyState = null;
        SearchedElementWrapper parentWrapper = null;
        
        RfSearchUtils.computeReferences(collector, eProject, ref, hidPredicate, onlySrcFilesWithText, monitor, 
                scope, manager, includeDefinitions, includeDecls, includeNested, searchedChildren, renameAcrossHierarchyState, 
                parentWrapper, isSearchFile, collectLocalization);
    }
    
    // ------------------------------------------------------------------------

    public static void installPartitionerForFile(IProject eProject, IDocument document, ParserPath path) {
        // Without a project no contributor list can be fetched, so the document is left as it is.
        if (eProject == null) {
            return;
        }

        // A partitioner that any contributor already recognizes is kept, so repeated calls for the
        // same document return here without change.
        if (hasValidPartitioner(eProject, document)) {
            return;
        }

        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);

        // Get language for this file
        String language = null;
        // The file's language is chosen by checking six natures in this fixed order. The first
        // nature the path is compiled as wins, so a file compiled under several languages gets the
        // earliest one listed here.
        if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.vhdldt.VhdlNature")) {
            language = "ro.evvono.vhdldt.VhdlNature";
        } else if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.vlogdt.VlogNature")) {
            language = "ro.evvono.vlogdt.VlogNature";
        } else if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.edt.enature")) {
            language = "ro.evvono.edt.enature";
        } else if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.slndt.slnnature")) {
            language = "ro.evvono.slndt.slnnature";
        } else if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.msdldt.msdlnature")) {
            language = "ro.evvono.msdldt.msdlnature";
        } else if (RfMixedLangManager.getInstance().isCompiledAs(eProject, path, "ro.evvono.pssdt.pssnature")) {
            language = "ro.evvono.pssdt.pssnature";
        }
        
        // Only the first enabled contributor with that nature installs its partitioner. If the
        // file matches none of the six natures, or no enabled contributor has its nature, the
        // document gets no partitioner.
        if (language != null) {
            for (ISearchContributor contributor : contributors) {
                if(language.equals(contributor.getNature())) {
                    contributor.installPartitionerForFile(document);
                    return;
                }
            }
        }
    }

    public static boolean hasValidPartitioner(IProject eProject, IDocument document) {
        // One enabled contributor recognizing the document's partitioner is enough.
        for (ISearchContributor contributor : getEnabledSearchContributors2(eProject)) {
            if (contributor.hasValidPartitioner(document)) {
                return true;
            }
        }
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    private static String getFirstScopeInfo(IProject eProject, ParserPath file, int offset, int size) {
        // Contributors are asked in list order, and the first non-null answer is returned
        // unchanged. The result is null if none answers.
        for (ISearchContributor contributor : getEnabledSearchContributors2(eProject)) {
            String res = contributor.getScopeInfo(eProject, file, offset, size);
            if (res != null) {
                return res;
            }
        }
        return null;
    }
    
    /**
     * Returns the scope info of the first search contributor that provides one.
     * 
     * @param actualOrResolved - when set, a bracketed element name in the scope info is turned into
     *                           a "Not resolved in context" message
     */
    public static String getScopeInfo(IProject eProject, ParserPath file, int offset, int size, boolean actualOrResolved) {
        // Without actualOrResolved, the first contributor's text is returned as it is.
        String firstInfo = getFirstScopeInfo(eProject, file, offset, size);
        
        if (firstInfo == null || !actualOrResolved) {
            return firstInfo;
        }
        
        // Only the first '[' and the first ']' are used. For "top.u1 [mod_a]" the indexes are 7
        // and 13, the name taken is "mod_a", and the whole text is replaced by " [Not resolved in
        // context - mod_a]". Missing or reversed brackets leave the text unchanged.
        int indexStartBracket = firstInfo.indexOf("[");
        int indexEndBracket = firstInfo.indexOf("]");
        
        if (indexStartBracket == -1 || indexEndBracket == -1 || indexStartBracket >= indexEndBracket) {
            return firstInfo;
        }
        
        String actualNamedElement = firstInfo.substring(indexStartBracket + 1, indexEndBracket);
        
        return new StringBuilder(" [Not resolved in context")
        .append(" - ").append(actualNamedElement).append("]").toString();
        
    }

    public static IRfDefElement getScope(IProject eProject, ParserPath file, int offset, int size) {
        // Returns the first non-null scope definition from the enabled contributors. An empty or
        // null contributor list gives null without any loop.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return null;
        }
            
        for (ISearchContributor contributor : contributors) {
            IRfDefElement scope = contributor.getScope(eProject, file, offset, size);
            if(scope != null) {
                return scope;
            }
        }
        return null;
    }
    
    // ------------------------------------------------------------------------

    public static DVTFileStatusContext getFileStatusContext(IProject eProject, LanguageKind language) {
        // A null language matches no contributor, so the result is null. Otherwise contributors of
        // that nature are tried in order until one returns a non-null context.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return null;
        }

        for (ISearchContributor contributor : contributors) {
            if(language != null && language.NATURE_ID.equals(contributor.getNature())) {
                DVTFileStatusContext context = contributor.getFileStatusContext();
                if(context != null) {
                    return context;
                }
            }
        }

        return null;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean isTypeElement(IRfNamedElement namedElement, IProject eProject) {
        // A null element or null project short-circuits to false before any contributor is asked.
        if (namedElement == null || eProject == null) {
            return false;
        }
        
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        for (ISearchContributor contributor : contributors) {
            if (contributor.isTypeElement(namedElement)) {
                return true;
            }
        }
        
        return false;
    }

    // ------------------------------------------------------------------------

    public static PortSignalEnum getPortOrSignalEnum(IRfNamedElement namedElement, IProject eProject) {
        // The first contributor result whose matches() is true is returned. NO_MATCH means no
        // contributor classified the element, and callers such as shouldCollectRightElement test
        // matches() on the result.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        for (ISearchContributor contributor : contributors) {
            PortSignalEnum eRes = contributor.getPortOrSignalEnum(namedElement) ;
            if (eRes.matches()) {
                return eRes;
            }
        }
        return PortSignalEnum.NO_MATCH;
    }
    
    // ------------------------------------------------------------------------
        
    public static IDVTFile getIDVTFile(IFile file, IProject eProject) {
        // Contributors are tried in order until one maps the workspace file to its model file. The
        // result is null if none does.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return null;
        }

        for (ISearchContributor contributor : contributors) {
            IDVTFile res = contributor.getIDVTFile(file);
            if(res != null) {
                return res;
            }
        }
        
        return null;
    }

    // ------------------------------------------------------------------------
    
    public static boolean hasPortConnections(IRfNamedElement namedElement, IProject eProject) {
        // True if any enabled contributor reports port connections for the element. The loop stops
        // at the first true.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return false;
        }

        for (ISearchContributor contributor : contributors) {
            boolean result = contributor.hasPortConnections(namedElement, eProject);
            if(result) {
                return result;
            }
        }
        
        return false;
    }

    // ------------------------------------------------------------------------
    
    public static DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo renameInfo) {
        // The contributor list comes from the rename info's project, and the first contributor
        // offering a delegate handles the rename.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(renameInfo.getProject());
        if(contributors == null || contributors.isEmpty()) {
            return null;
        }

        for (ISearchContributor contributor : contributors) {
            DVTRenameDelegate delegate = contributor.getRenameAcrossHierarchyDelegate(renameInfo);
            if(delegate != null) {
                return delegate;
            }
        }

        return null;
    }
    
    // ------------------------------------------------------------------------
    
    private static boolean hasOverlappingScopes(IProject eProject, IRfScopeElement rightScope, IRfScopeElement leftScope) {
        // Two scopes overlap if any enabled contributor says so.
        // isAlreadyRenamedElementInSameEnclosingScope uses this to find two elements that would
        // share a scope.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return false;
        }

        for (ISearchContributor contributor : contributors) {
            boolean result = contributor.overlappingScopes(rightScope, leftScope);
            if(result) {
                return result;
            }
        }

        return false;
    }
    
    // ------------------------------------------------------------------------

    public static boolean allowOrderedConnections(IRfNamedElement element) {
        // Ports always allow ordered connections. Other fields qualify only inside a design
        // element and only for field kind 128 or 256 or interface kind 2. Every other element,
        // including null, gets false.
        if (element instanceof IRfPortElement) {
            return true;
        }
        
        if (!(element instanceof IRfFieldElement)) {
            return false;
        }

        if (!(element.getEnclosingScope() instanceof IRfDesignElement)) {
            return false;
        } else {
            IRfFieldElement field = (IRfFieldElement) element;
            if (field.getFieldKind() == 128
                    || field.getFieldKind() == 256
                    || field.getInterfaceKind() == 2) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean isAlreadyRenamedElementInSameEnclosingScope(RenameAcrossHierarchyInfo renameInfo, IProject eProject,
            Map<Integer, List<SearchedElementWrapper>> searchedChildren, IRfNamedElement renamableElementFound,
            IRfInstanceElement lastInstance) {
        // There is nothing to compare against when the map is empty, and an element with no
        // enclosing scope cannot overlap anything.
        if (renamableElementFound == null || searchedChildren == null || searchedChildren.isEmpty()) {
            return false;
        }
        
        IRfScopeElement renamableElementFoundEnclosingScope = renamableElementFound.getEnclosingScope();
        if (renamableElementFoundEnclosingScope == null) {
            return false;
        }
                 
        boolean wasFound = false;
        
        // Every level is scanned and every overlap is recorded, so the loop does not stop at the
        // first match. The element itself is skipped through equals.
        for (List<SearchedElementWrapper> lastLevelElements : searchedChildren.values()) {
            if (lastLevelElements == null || lastLevelElements.isEmpty()) {
                continue;
            }
            
            for (SearchedElementWrapper wrapper : lastLevelElements) {
                IRfNamedElement element = wrapper.getElement();
                if (element == null || element.equals(renamableElementFound)) {
                    continue;
                }
                
                if (hasOverlappingScopes(eProject, renamableElementFoundEnclosingScope, element.getEnclosingScope())) {
                    // When the other wrapper's flag is clear, usages for both scopes are recorded,
                    // together with cross conflicts against that wrapper's owner. When the flag is
                    // set, only the found element's usage and the two conflicts against
                    // lastInstance are added.
                    if (!wrapper.isFlag()) {
                        renameInfo.addScopeUsage(renamableElementFoundEnclosingScope, renamableElementFound);
                        renameInfo.addScopeUsage(element.getEnclosingScope(), element);
                        
                        renameInfo.addConflict(lastInstance, renamableElementFound, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                        renameInfo.addConflictWithFlags(lastInstance, element, true, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                        
                        renameInfo.addConflictWithFlags(wrapper.getOwner(), renamableElementFound, true, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                        renameInfo.addConflict(wrapper.getOwner(), element, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                    } else {
                        renameInfo.addScopeUsage(renamableElementFoundEnclosingScope, renamableElementFound);
                        renameInfo.addConflict(lastInstance, renamableElementFound, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                        renameInfo.addConflictWithFlags(lastInstance, element, true, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
                    }      
                    
                    wasFound = true;
                }
            }
            
        }
        
        return wasFound;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean shouldCollectRightElement(IRfNamedElement namedElement, RenameAcrossHierarchyInfo renameInfo, IProject eProject) {
        // Right-hand elements are collected only when code references are included in the rename
        // and a contributor classifies the element as a port or signal.
        if (renameInfo.getIncludeCode() && getPortOrSignalEnum(namedElement, eProject).matches()) {
            // whether the current element should be collected
            return true;
        }
        
        return false;
    }
    
    public static boolean shouldCollectLeftElement(IRfNamedElement namedElement, RenameAcrossHierarchyInfo renameInfo, IProject eProject) {
        // Left-hand elements pass the same port-or-signal test but depend on the rename info's
        // include-strings setting instead.
        if (renameInfo.getIncludeStrings() && getPortOrSignalEnum(namedElement, eProject).matches()) {
            return true;
        }
        
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean scopeInsideDesignPath(RenameAcrossHierarchyInfo renameInfo, IRfNamedElement namedElement) {
        // No rename info or no item list means no design path, so nothing counts as inside it.
        if (renameInfo == null || renameInfo.getItems() == null) {
            return false;
        }
        
        // An empty item list places no restriction, so every element counts as inside. Otherwise
        // the element must be one of the items, compared with contains.
        if (renameInfo.getItems().isEmpty() || renameInfo.getItems().contains(namedElement)) {
            return true;
        }
        
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean isRenameAcrossHierarchyEnabled(RenameAcrossHierarchyInfo renameInfo) {
        // Rename across the hierarchy is on exactly when rename info is present. The plain
        // computeReferences overload passes null.
        if (renameInfo != null) {
            return true;
        }
        
        return false;
    }

    // ------------------------------------------------------------------------
    
    public static void searchAcrossDesignHierarchy(IRfNamedElement initialRenamableElement, RenameAcrossHierarchyInfo renameInfo,
            IReportHitsListener<SearchHit> resultCollector, IProject eProject, IProgressMonitor monitor, boolean isSearchFile, 
            boolean isSpareDefinition, boolean isSpareDecl) {     
        // No rename info means no hierarchy rename was requested.
        if (renameInfo == null) {
            return;
        }
        
        // Level-keyed map of the elements to search: key 0 holds the start element and other keys
        // are instance levels. A LinkedHashMap keeps keys in insertion order, and the index-based
        // loop below relies on that.
        Map<Integer, List<SearchedElementWrapper>> searchedChildren =
                new LinkedHashMap<Integer, List<SearchedElementWrapper>>();
        List<SearchedElementWrapper> wrapperList = new ArrayList<SearchedElementWrapper>();
        
        // First scope to search in
        List<IRfNamedElement> breadcrumbList = renameInfo.getItems();
        // The last breadcrumb item becomes the owner of the start wrapper, so an empty breadcrumb
        // leaves no owner and the search is abandoned.
        if (breadcrumbList == null || breadcrumbList.isEmpty()) {
            return;
        }
        
        // Add the initial element as the first element to be searched
        wrapperList.add(new SearchedElementWrapper(
                // initial renamable element
                initialRenamableElement,
                0, 
                // already_renamed
                true,
                // last connected left instance scope
                breadcrumbList.get(breadcrumbList.size() - 1)));
        
        int maxReferences = 0;
        
        // Add it to the map of searched children
        searchedChildren.put(0, wrapperList);
        
        // maxReferences comes from the rename mode and bounds how far from level 0 the search
        // goes.
        maxReferences = renameInfo.getMode();
        
        // For the keys
        Set<Integer> keys = searchedChildren.keySet();
        
        // Snapshot of the keys, refreshed after each level. Keys added during a level's searches
        // land at the end and are visited later. Keys already passed are never revisited, even if
        // their lists grow.
        List<Integer> keysList = new ArrayList<Integer>(keys);
        
        // One scope map and one file manager are shared by every reference search made during this
        // rename.
        Map<IProject, Set<ParserPath>> scope = new HashMap<IProject, Set<ParserPath>>();
        // Getting the scope obtained after a search
        FileSynchedAndAvailableManager manager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(scope), monitor);
        
        for (int i = 0; i < keysList.size(); i++) {
            Integer key = keysList.get(i);
            
            // Math.abs applies the limit to negative and positive levels alike. With mode 2, keys
            // 0, 1 and -1 are searched while 2 and -2 are skipped. Zero or a negative mode means
            // no limit.
            if (maxReferences > 0 && Math.abs(key) >= maxReferences) {
                continue;
            }
            
            // wrapperList is reused for the current level's list, so the start list is only the
            // value of the first level.
            wrapperList = searchedChildren.get(key);
            
            if (wrapperList == null || wrapperList.isEmpty()) {
                continue;
            }
            
            // filter the new wrapperList to eliminate conflicts
            wrapperList = removeAmbiguousWrappers(wrapperList, renameInfo);
            
            for (SearchedElementWrapper wrapper : wrapperList) {
                // Wrappers with a cleared flag are skipped, including those cleared by
                // removeAmbiguousWrappers.
                if (!wrapper.isFlag()) {
                    continue;
                }
                
                IRfNamedElement wrapperNamedElement = wrapper.getElement();
                if (wrapperNamedElement == null) {
                    continue;
                }
                
                // Check for duplicates
                IStatus status = RfSearchUtils.getConflictingStatus(
                        renameInfo.getDiagramInfo().getTitle(), eProject, wrapperNamedElement, wrapperNamedElement.getEnclosingScope());
                // The new name passed in is the diagram info title. A NameConflictStatus lists
                // fields that already use that name in the element's scope. When the element
                // itself is not among them, usages and a DUPLICATE_CONFLICT are recorded, marked
                // first-level when the key is 0, and the wrapper is unflagged and not searched.
                if (status instanceof NameConflictStatus) {
                    List<IRfFieldElement> conflictingElements = ((NameConflictStatus)status).getConflicts();
                    
                    if (conflictingElements != null && !conflictingElements.contains(wrapperNamedElement)) {
                        renameInfo.addFieldUsages(wrapperNamedElement, conflictingElements);
                        
                        wrapper.setFlag(false);
                        
                        // add it to the failed elements
                        renameInfo.addConflict(wrapper.getOwner(), wrapperNamedElement, false, RenameConflictType.DUPLICATE_CONFLICT, key == 0, null);
        
                        continue;
                    }  
                }
                
                // Search for its references
                RfSearchUtils.computeReferences(resultCollector, eProject, wrapperNamedElement, null, wrapperNamedElement.getName(), 
                        monitor, scope, manager, isSearchFile, isSpareDefinition, isSpareDecl, searchedChildren, renameInfo, wrapper, false, false);
            }
            // update the keys list
            keysList = new ArrayList<Integer>(searchedChildren.keySet());
        }
    }

    // ------------------------------------------------------------------------
    
    private static List<SearchedElementWrapper> removeAmbiguousWrappers(List<SearchedElementWrapper> wrappers,
            RenameAcrossHierarchyInfo renameInfo) {
        
        // Wrappers grouped by enclosing scope, in first-seen order. A scope stays here only while
        // all its wrappers refer to one element.
        Map<IRfScopeElement, List<SearchedElementWrapper>> finalWrappers = new LinkedHashMap<IRfScopeElement, List<SearchedElementWrapper>>();
        // Scopes found to hold two different elements. Any later wrapper in such a scope is
        // rejected at once.
        Set<IRfScopeElement> toBeDeleted = new HashSet<IRfScopeElement>();

        for (SearchedElementWrapper wrapper : wrappers) {
            
            IRfNamedElement namedElementFound = wrapper.getElement();
            
            IRfScopeElement enclosingScope = namedElementFound.getEnclosingScope();
            
            // A scope already known to be ambiguous rejects the wrapper: its flag is cleared and
            // an ambiguity conflict against its owner is recorded.
            if (toBeDeleted.contains(enclosingScope)) {
                wrapper.setFlag(false);
                renameInfo.addScopeUsage(enclosingScope, namedElementFound);
                renameInfo.addConflict(wrapper.getOwner(), wrapper.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT, wrapper.getDepth() == 0, null);
                
                continue;
            }
    
            List<SearchedElementWrapper> currentWrappers = finalWrappers.get(enclosingScope);
            
            // The first wrapper of a scope is kept. A later wrapper for the same element is never
            // added, so each element appears once per scope.
            if (currentWrappers == null) {
                currentWrappers = new ArrayList<SearchedElementWrapper>();
                finalWrappers.put(enclosingScope, currentWrappers);
                currentWrappers.add(wrapper);
            } else {
                for (SearchedElementWrapper duplicate : currentWrappers) {
                    IRfNamedElement namedElement = duplicate.getElement();
                    // A different element in the same scope makes the scope ambiguous. The scope
                    // is dropped from the result and blocked, and both elements get usages,
                    // conflicts with their own owners and cross conflicts with the other's owner.
                    // Both flags are cleared, and every record takes its first-level marker from
                    // the current wrapper's depth.
                    if (namedElement != null && !namedElement.equals(wrapper.getElement())) {
                        // two ports are connected on the upper hierarchy
                        // element found in the same scope
                        finalWrappers.remove(enclosingScope);
                        
                        toBeDeleted.add(enclosingScope);
                        
                        // add the current bad element in the UI
                        IRfScopeElement enclosingScopeOnly = namedElement.getEnclosingScope();
                        renameInfo.addScopeUsage(enclosingScopeOnly, namedElement);
                        renameInfo.addScopeUsage(enclosingScopeOnly, wrapper.getElement());

                        // add the bad elements in the rename failed and
                        // confilct resolver
                        renameInfo.addConflict(duplicate.getOwner(), duplicate.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT, wrapper.getDepth() == 0, null);
                        renameInfo.addConflict(wrapper.getOwner(), wrapper.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT, wrapper.getDepth() == 0, null);
                        
                        // check for conflict resolver if possible
                        renameInfo.addConflictWithFlags(duplicate.getOwner(), wrapper.getElement(), true, false, RenameConflictType.AMBIGUITY_CONFLICT, wrapper.getDepth() == 0, null);
                        renameInfo.addConflictWithFlags(wrapper.getOwner(), duplicate.getElement(), true, false, RenameConflictType.AMBIGUITY_CONFLICT, wrapper.getDepth() == 0, null);
                        
                        wrapper.setFlag(false);
                        duplicate.setFlag(false);
                    }
                }
            }
        }
        
        // This list collects the surviving wrappers, one per element for each scope that stayed
        // unambiguous, in first-seen scope order. An empty result means every scope was ambiguous
        // or the input was empty.
        List<SearchedElementWrapper> wrappersToRemove = new ArrayList<SearchedElementWrapper>();
        
        Collection<List<SearchedElementWrapper>> finalWrappersCollection = finalWrappers.values();
        if (finalWrappersCollection == null || finalWrappersCollection.isEmpty()) {
            return wrappersToRemove;
        }
        
        for (List<SearchedElementWrapper> finalWrappersValues : finalWrappersCollection) {
            wrappersToRemove.addAll(finalWrappersValues);
        }
        
        return wrappersToRemove;
    }

    // ------------------------------------------------------------------------
    
    public static String getPath(List<IRfNamedElement> designBreadcrumb) {
        // Each non-null element's name is followed by a dot, so [top, u1] gives "top.u1." with a
        // trailing dot. Null or empty input gives an empty string.
        StringBuilder designPath = new StringBuilder();
        if (designBreadcrumb == null || designBreadcrumb.isEmpty()) {
            return designPath.toString();
        }
        
        for (IRfNamedElement element : designBreadcrumb) {
            if (element == null) {
                continue;
            }
            designPath.append(element.getName() + ".");
        }
        
        return designPath.toString();
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean containsSearchedElement(Map<Integer, List<SearchedElementWrapper>> searchedChildren,
            SearchedElementWrapper wrapper) {
        // True if any level's list contains the wrapper, using the wrapper's equals through
        // List.contains.
        if (searchedChildren == null || searchedChildren.isEmpty()) {
            return false;
        }
        
        for (List<SearchedElementWrapper> wrapperList : searchedChildren.values()) {
            if (wrapperList == null || wrapperList.isEmpty() || !wrapperList.contains(wrapper)) {
                continue;
            }
            
            return true;
        }
        
        return false;
    }

    // ------------------------------------------------------------------------
 
    public static void addMatchesForRename(Map<IFile, List<BaseFileMatch>> allMatchesForOpenFiles, 
            BaseFileMatch newMatch, IFile file) {
        // The per-file list is created on first use and stored in the caller's map. A match that
        // isSameMatch finds equal to one already listed is dropped, so each file's list holds no
        // such duplicates.
        List<BaseFileMatch> matches = allMatchesForOpenFiles.get(file);
        
        if (matches == null) {
            matches = new ArrayList<BaseFileMatch>();
            allMatchesForOpenFiles.put(file, matches);
        }
        
        for (BaseFileMatch actualMatch : matches) {
            if (actualMatch.isSameMatch(newMatch)) {
                return;
            }
        }
        
        matches.add(newMatch);
    }
    
    // ------------------------------------------------------------------------
    
    public static void collectNewSearchedElement(Map<Integer, List<SearchedElementWrapper>> searchedChildren,
            int instanceLevel, SearchedElementWrapper searchedElement) {
        // Appends to the list for instanceLevel and creates it on first use. In the LinkedHashMap
        // built by searchAcrossDesignHierarchy, a new level goes after the existing keys and is
        // therefore visited after them.
        List<SearchedElementWrapper> wrapperList = searchedChildren.get(instanceLevel);
        if (wrapperList == null) {
            wrapperList = new ArrayList<SearchedElementWrapper>();
            searchedChildren.put(instanceLevel, wrapperList);
        }
        
        wrapperList.add(searchedElement);
    }
    
    // ------------------------------------------------------------------------
    
    public static String getRenameAcrossHierarchyAmbiguityMessage(IProject eProject, IRfNamedElement namedElement,
            Set<IRfNamedElement> conflictingElements) {
        // Null or empty sets produce no message.
        if (conflictingElements == null || conflictingElements.isEmpty()) {
            return null;
        }
        
        int size = conflictingElements.size();
        
        // With several elements, the kind word comes from the first element's port-or-signal
        // classification. All names are listed in the set's iteration order, separated by commas,
        // so names a and b give the tail " ('a', 'b'). " followed by the recommendation.
        if (size > 1) {            
            IRfNamedElement sampleElement = conflictingElements.iterator().next();
            String message = new StringBuilder(
                    "Multiple ").append(getPortOrSignalEnum(sampleElement, eProject)).append("s of ").append(namedElement.getKindName()).append(" '").append(
                    namedElement.getFullNameLabel()).append("' are connected to the renamed signal").toString();
            
            StringBuilder buff = new StringBuilder();
            // i counts the names already written, so no separator follows the last one.
            int i = 0;
            for (IRfNamedElement conflictingElement : conflictingElements) {
                buff.append("'").append(conflictingElement.getName()).append("'");
                
                if (i != size - 1) {
                    buff.append(", ");
                }
                
                i++;
            }
            
            message += " (" + buff.toString() + "). " + PREVIEW_RECOMMENDATION_MESSAGE;
            
            return message;
        } else {
            // A single element gets a message saying that it keeps its name while another port of
            // the same named element is renamed.
            IRfNamedElement sampleElement = conflictingElements.iterator().next();
            
            String preMessage = new StringBuilder("The ").append(getPortOrSignalEnum(sampleElement, eProject)).append(" ").append(
                    sampleElement.getName()).append(" of ").append(namedElement.getKindName()).append(" '").append(
                    namedElement.getFullNameLabel()).append("' will not be renamed").toString();
            String postMessage = new StringBuilder(" (another port of this ").append(namedElement.getKindName()).append(
                    " will be renamed). ").toString();
            
            return preMessage + postMessage + PREVIEW_RECOMMENDATION_MESSAGE;
        }
    }
    
    // ------------------------------------------------------------------------
    
    public static void addPreviewInfo(IRfNamedElement left, IRfNamedElement right, SearchedElementWrapper wrapper,
            RenameAcrossHierarchyInfo renameInfo, LeftRightHandSideOfOperatorEnum lrhsooe, boolean writeAccess, RenameConflictType conflictType, 
            boolean firstLevelConnection, HidOperator hidOperator) {
        // The flag passed on comes from the wrapper, and a missing wrapper counts as flagged.
        // Left, right, conflict type, first-level marker and operator go to the rename info
        // unchanged.
        renameInfo.addConflict(left, right, (wrapper == null ? true : wrapper.isFlag()), conflictType, firstLevelConnection, hidOperator);
    }
    
    // ------------------------------------------------------------------------
    
    public static List<IRfNamedElement> computeBreadcrumbPath(boolean rightHandSideOfOperator, 
            List<IRfNamedElement> breadcrumbList, IRfInstanceElement lastInstance) {
        // Works on a copy, so the caller's breadcrumb is untouched. A right-hand side removes the
        // first occurrence of lastInstance and a left-hand side appends it, so [top, u1] with
        // instance u2 gives [top, u1, u2] on the left-hand side.
        List<IRfNamedElement> resList = new ArrayList<IRfNamedElement>(breadcrumbList);
        
        if (rightHandSideOfOperator) {
            resList.remove(lastInstance);
        } else {
            resList.add(lastInstance);
        }
        
        return resList;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean shouldContinueWithRefactoring(boolean rightHandSideOfOperator, SearchedElementWrapper element) {
        if (element.getDepth() == 0) {
            // the current element is the starting element
            return true;
        }
        
        // A right-hand side continues only into positive depths and a left-hand side only into
        // negative ones. A wrapper at depth -1 continues on the left-hand side and stops on the
        // right.
        if ((rightHandSideOfOperator && element.getDepth() > 0) || (!rightHandSideOfOperator && element.getDepth() < 0)) {
            return true;
        }
        
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    public static String getDuplicateElementsMessage(IRfNamedElement leftElement, IProject eProject, 
            List<IRfFieldElement> duplicateElements) {
        // Returns null when the element is null, when its scope is not a named element, or when
        // there are no duplicates. The duplicates are checked only after the first sentence is
        // built.
        if (leftElement == null) {
            return null;
        }
        
        IRfNamedElement leftEnclosingNamedElement;
        if (!(leftElement.getEnclosingScope() instanceof IRfNamedElement)) {
            return null;
        }
        
        leftEnclosingNamedElement = (IRfNamedElement)leftElement.getEnclosingScope();
        
        String message = new StringBuilder("The ").append(getPortOrSignalEnum(leftElement, eProject)).append(" '").append(
                leftElement.getName()).append("' of ").append(leftEnclosingNamedElement.getKindName()).append(" '").append(
                leftEnclosingNamedElement.getFullNameLabel()).append("' will not be renamed ").toString();
        
        if (duplicateElements == null || duplicateElements.isEmpty()) {
            return null;
        }

        int i = 0;
        StringBuilder buff = new StringBuilder();
        for (IRfFieldElement duplicateElement : duplicateElements) {

            // Each duplicate is written as its port-or-signal kind followed by its quoted name, so
            // two duplicates read "<kind> 'a', <kind> 'b'".
            buff.append(new StringBuilder().append(getPortOrSignalEnum(duplicateElement, eProject)).append(" '").append(
                    duplicateElement.getName()).append("'").toString());
            

            if (i != duplicateElements.size() - 1) {
                buff.append(", ");
            }

            i++;
        }

        // The list follows the trailing space of the first sentence, inside parentheses, and the
        // recommendation ends the message.
        message += "(" + buff.toString() + " already exists). " + PREVIEW_RECOMMENDATION_MESSAGE;

        return message;
    }
    
    // ------------------------------------------------------------------------
       
    public static IStatus getConflictingStatus(String newName, IProject eProject, IRfNamedElement namedElement, IRfScopeElement parentElement) {
        // With no contributors the result is null, which searchAcrossDesignHierarchy handles like
        // no conflict because null is not a NameConflictStatus.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return null;
        }

        for (ISearchContributor contributor : contributors) {
            IStatus status = contributor.getConflictingStatus(newName, eProject, namedElement, parentElement);
            // Statuses are compared by reference with Status.OK_STATUS, so only that shared
            // instance counts as no conflict. The first other status is returned.
            if(status != Status.OK_STATUS) {
                return status;
            }
        }

        return Status.OK_STATUS;
    }
    
    // ------------------------------------------------------------------------
    
    public static String getDesignPath(List<IRfNamedElement> path) {
        // getPath output of up to MAX_DESIGN_PATH_LENGTH characters is returned whole.
        String designPath = getPath(path);
        
        if (designPath.length() <= MAX_DESIGN_PATH_LENGTH) {
            // this will not be overflowed
            return designPath;
        }
        
        // Longer paths keep their last 100 characters. For a 130-character path the tail is
        // characters 30 to 129, and if its first dot is at index 4 the result is "..." plus the 95
        // characters after that dot.
        String lastMaxLengthCharacters = designPath.substring(designPath.length() - MAX_DESIGN_PATH_LENGTH);
        
        int periodIndex = lastMaxLengthCharacters.indexOf('.');
        // The dot must come before the tail's last character. Because getPath ends with a dot, a
        // tail whose only dot is that trailing one is kept whole rather than cut to nothing.
        if (periodIndex != -1 && periodIndex < (lastMaxLengthCharacters.length() - 1)) {
            lastMaxLengthCharacters = lastMaxLengthCharacters.substring(periodIndex + 1);
        }
        
        return "..." + lastMaxLengthCharacters;
    }
    
    // ------------------------------------------------------------------------
    
    public static RWKind computePortArgumentConnectionWriteAccess(IRfNamedElement leftElement,
            IRfNamedElement rightElement, boolean writeAccess, RWKind rwKind) {
        
        // Both sides must be fields of a readable or writable kind. Otherwise no access is
        // reported.
        boolean isPortConnectionBound = canBeReadOrWritten(leftElement) && canBeReadOrWritten(rightElement);
        
        
        if (!isPortConnectionBound) {
            return RWKind.NONE;
        }
        
        // When writeAccess is false, the caller's rwKind passes through unchanged.
        if (!writeAccess) {
            return rwKind;
        }
         
        // The cast holds because canBeReadOrWritten accepted leftElement only as an
        // IRfFieldElement. Direction then comes from the left field: inout or ref gives
        // READ_WRITE, output gives WRITE, and anything else gives READ.
        IRfFieldElement portField = ((IRfFieldElement)leftElement);
        if (portField.isInout() || portField.isRef()) {
            return RWKind.READ_WRITE;
        } else {
            if (portField.isOutput()) {
                return RWKind.WRITE;
            } else {
                return RWKind.READ;
            }
        }
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean canBeReadOrWritten(IRfNamedElement namedElement) {
        // Non-fields, including null, are never readable or writable. Event fields always are.
        if (!(namedElement instanceof IRfFieldElement)) {
            return false;
        }
        
        if (((IRfFieldElement)namedElement).isEvent()) {
            return true;
        }
        
        // Other fields qualify only when their kind equals one of the fifteen single-bit values
        // listed. Since this is an equality switch, a kind that combines several of these bits
        // matches none of them.
        switch (((IRfFieldElement) namedElement).getFieldKind()) {
            case 1:
            case 2:
            case 4:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
            case 32768:
            case 65536:
            case 131072:
            case 262144:
            case 524288:
            case 1048576:
            case 2097152:
                return true;
            default:
                return false;
        }
    }
    
    // ----------------------------------------------------------------
    
    public static boolean isPredefinedElement(IRfNamedElement namedElement, IProject eProject) {
        // True if any enabled contributor reports the element as predefined.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return false;
        }

        for (ISearchContributor contributor : contributors) {
            boolean res = contributor.isPredefinedElement(namedElement);
            if(res) {
                return res;
            }
        }

        return false;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean isPrecompiledElement(IRfNamedElement namedElement, IProject eProject) {
        // The answer comes from each contributor's isSearchable check, and the first true ends the
        // loop.
        List<ISearchContributor> contributors = getEnabledSearchContributors2(eProject);
        if(contributors == null || contributors.isEmpty()) {
            return false;
        }

        for (ISearchContributor contributor : contributors) {
            boolean res = contributor.isSearchable(namedElement);
            if(res) {
                return res;
            }
        }

        return false;
    }
    
    // ------------------------------------------------------------------------

    public static boolean isInvalidElement(IRfNamedElement namedElement) {
        // Null and IR2LDummyElement instances count as invalid. Nothing else is checked.
        if (namedElement == null || namedElement instanceof IR2LDummyElement) {
            return true;
        }
        
        return false;
    }
    
    // ------------------------------------------------------------------------
    
    public static boolean isPortOrParameterElement(IRfNamedElement namedElement) {
            // Ports are accepted by type. Everything else goes through the parameter test.
            if (namedElement instanceof IRfPortElement) {
                return true;
            }
            
            return RfSearchUtils.isParameterElement(namedElement);
    }
    
    public static boolean isParameterElement(IRfNamedElement namedElement) {
        if(!(namedElement instanceof IRfFieldElement)) {
            return false;
        }
        IRfFieldElement field = (IRfFieldElement)namedElement;
        // A field counts as a parameter when it says so or when its interface kind is 2, the same
        // value allowOrderedConnections accepts.
        if (field.isParameter() || field.getInterfaceKind() == 2) {
            return true;
        }
    
        return false;
    }
    
    // ------------------------------------------------------------------------

    public static boolean isDesignElementOrPortParameterElement(IRfNamedElement namedElement) {
        // Ports and parameters are accepted by type alone. Only other elements reach
        // isInstantiable, which asks the enabled contributors of the element's project.
        if (namedElement instanceof IRfPortElement) {
            return true;
        } else if (RfSearchUtils.isParameterElement(namedElement)) {
            return true;
        } else if (RfSearchUtils.isInstantiable(namedElement)) {
            return true;
        }
        
        return false;
    }
    
    
    // ------------------------------------------------------------------------

    /**
     * Returns the element to search with for a port, a parameter or a design element
     * seen from an instance, substituting it with the element of the configured design
     * when the elaboration resolves one. Otherwise the given element is returned.
     */
    public static IRfNamedElement getElementToSearch(IRfNamedElement namedElement, IRfScopeElement scopeElement, DVTEditor editor, int offset) {
        if (namedElement instanceof IRfConfiguration) {
            // never attempt to search for a configuration from an instance
            return namedElement;
        }
        
        // Only ports, parameters and design elements can have a configured counterpart. Anything
        // else is searched as given.
        if (!(namedElement instanceof IRfPortElement) && !isParameterElement(namedElement) && !(namedElement instanceof IRfDesignElement)) {
            return namedElement;
        }
        
        if (scopeElement instanceof IRfDefElement) {
            // we need the named element from definition
            scopeElement = ((IRfDefElement)scopeElement).getNamedElement();
        }
        
        // Substitution needs an instance scope. A definition scope was unwrapped above to its
        // named element before this test.
        if (!(scopeElement instanceof IRfInstanceElement)) {
            return namedElement;
        }
        
        if (((IRfInstanceElement) scopeElement).isInstanceToBind()) {
            // can't expand instance to bind inline
            return namedElement;
        }
        // If any part of the elaboration model is missing, from project through manager to memory,
        // the attempt ends and the original element is returned.
        IRfSingleLangProject singleLangProject = namedElement.getRfProject();
        if (singleLangProject == null) {
            return namedElement;
        }
        ELManager elManager = singleLangProject.getELManager();
        if (elManager == null) {
            return namedElement;
        }
        IELMemory elMemory = elManager.getMemory();
        if (elMemory == null) {
            return namedElement;
        }
        
        // The design path at the editor offset locates the elaborated instance. NO_PATH is
        // compared by reference, just like null.
        ElementPath path = DesignPathManager.getInstance().findElementPathAt(editor, offset, namedElement, scopeElement, false, false, false);
        if (path == null || path == DesignPathManager.NO_PATH) {
            return namedElement;
        }
        ELInstance instance = elMemory.getInstance(path);
        if (instance == null) {
            return namedElement;
        }
        
        IRfConfiguration configurationElement = instance.getConfiguration();
        IRfConfigurationRule configurationRule = instance.getRule();
        // A dummy configuration without a rule counts as no configuration.
        if ((configurationElement == null || configurationElement.isDummyConfig()) && configurationRule == null) {
            // there is no configuration, forget it
            return namedElement;
        }
        
        IRfNamedElement instanceElement = instance.getNamedElement(true);
        // Substitution continues only when the instance resolves to a real design element. A
        // non-design result or an ErrorDesignElement keeps the original element.
        if (!(instanceElement instanceof IRfDesignElement) || instanceElement instanceof ErrorDesignElement) {
            // line up failed, better throw this search for performance
            return namedElement;
        }
        
        if (namedElement instanceof IRfDesignElement) {
            // target instance design
            return instanceElement;
        }
        
        // expand port or parameter if possible
        // we can't do this if the design has pending overrides
        if (configurationRule != null) {
            // With a configuration rule, ports are substituted only when the rule has no port
            // connections, and parameters only when it has no parameter overrides.
            if (namedElement instanceof IRfPortElement) {
                List<?> currentOverrides = configurationRule.getPortConnections(false, false, false);
                if (currentOverrides == null || currentOverrides.isEmpty()) {
                    // we can analyze only designs without override for now
                } else {
                    return namedElement;
                }
            } else if (isParameterElement(namedElement)) {
                Map<?, ?> currentOverrides = configurationRule.getParameterOverrides(false, false);
                if (currentOverrides == null || currentOverrides.isEmpty()) {
                    // we can analyze only designs without override for now
                } else {
                    return namedElement;
                }
            }
        }
        
        // attempt to substitute the port
        int languageKind = ELUtils.isVhdlElement((IRfScopeElement)instance.getElement()) || ELUtils.isVhdlElement((IRfScopeElement)instanceElement) ? 
                9 : 
                    1;
        // languageKind is 9 when either the instance's own element or the configured design is
        // VHDL, and 1 otherwise. It is passed to the prefix lookups below.
        IRfDesignElement designElement = (IRfDesignElement) instanceElement;
        if (namedElement instanceof IRfPortElement) {
            // The lookup uses the original element's name. When the configured design has no port
            // or parameter of that name, the original element is kept.
            IRfPortElement designPort = designElement.getPortWithPrefix(namedElement.getName(), languageKind);
            if (designPort != null) {
                return designPort;
            }
        } else if (isParameterElement(namedElement)) {
            IRfNamedElement designPort = designElement.getParameterWithPrefix(namedElement.getName(), languageKind);
            if (designPort != null) {
                return designPort;
            }
        }
        
        return namedElement;
    }

    // -------------------------------------------------------------------------
    
    public static boolean isOutputPortInImplicitNamedConnection(IRfNamedElement namedElement, IRfScopeElement scopeElement, HidOperator operator) {
        // All four conditions must hold: an output or inout port, seen from an instance scope,
        // through a connection that PortConnectionUtils treats as implicitly named.
        if (namedElement instanceof IRfPortElement && 
            (((IRfPortElement)namedElement).isOutput() || ((IRfPortElement)namedElement).isInout()) &&
            scopeElement instanceof IRfInstanceElement &&
            PortConnectionUtils.isImplicitNamedConnected(operator)) {
            return true;
        }
        
        return false;
    }
    
    // -------------------------------------------------------------------------
    
    public static boolean isInputPortInImplicitNamedConnection(IRfNamedElement namedElement, IRfScopeElement scopeElement, HidOperator operator) {
        // Same test as isOutputPortInImplicitNamedConnection but for input or inout ports, so an
        // inout port satisfies both.
        if (namedElement instanceof IRfPortElement && 
                (((IRfPortElement)namedElement).isInput() || ((IRfPortElement)namedElement).isInout()) &&
                scopeElement instanceof IRfInstanceElement &&
                PortConnectionUtils.isImplicitNamedConnected(operator)) {
                return true;
            }
            
            return false;
    }
    
    // -------------------------------------------------------------------------
    
    public static IRfNamedElement getImplicitNamedElement(IRfNamedElement namedElement, IRfInstanceElement instanceElement) {
        IRfNamedElement currentScopeElement;
        // Signals are resolved in the scope the instance is connected in. That is the bind scope
        // for an instance to bind, and otherwise the enclosing scope when it is a named element.
        if (instanceElement.isInstanceToBind()) {
            currentScopeElement = instanceElement.getBindInstanceScope();
        } else {
            if (instanceElement.getEnclosingScope() instanceof IRfNamedElement) {
                currentScopeElement = (IRfNamedElement) instanceElement.getEnclosingScope();
            } else {
                currentScopeElement = null;
            }
        }
        
        // Without such a scope there is nothing to resolve against, so the element is returned
        // unchanged.
        if (currentScopeElement == null) {
           return namedElement; 
        }
        
        // The same operators map is passed to mapInstancePortConnections and then to every
        // resolveSignal call below.
        Map<IRfInstanceElement, Set<DummyPort>> operators = new HashMap<IRfInstanceElement, Set<DummyPort>>();
        Map<IRfPortElement, Set<TCConnSignal>> instancePortConnections = DesignUtils.mapInstancePortConnections(DesignUtils.DesignRequest.of(instanceElement), operators, HidFlatteningOption.ALL_EXCLUDED);

        if (instancePortConnections == null || instancePortConnections.isEmpty()) {
            return namedElement;
        }
        
        for (Map.Entry<IRfPortElement, Set<TCConnSignal>> connections : instancePortConnections.entrySet()) {
            Set<TCConnSignal> value = connections.getValue();
            if (value == null || value.isEmpty()) {
                continue;
            }
            
            for (TCConnSignal signal : value) {
                // Only connections whose statement carries an operator are considered.
                if (signal.statement.operator == null) {
                    continue;
                }
                
                // Each signal is resolved in the instance's connecting scope. The first resolved
                // field whose name equals the element's name, in the connection map's iteration
                // order, replaces the element. If there is none, the element itself is returned.
                IRfNamedElement namedElementSignal = DesignUtils.resolveSignal(signal.subject, DesignUtils.DesignRequest.of(currentScopeElement), null, operators);
                if (namedElementSignal instanceof IRfFieldElement) {
                    if (namedElementSignal.getName().equals(namedElement.getName())) {
                        return namedElementSignal;
                    }
                }
            }
        }
        
        return namedElement;
    }
}
