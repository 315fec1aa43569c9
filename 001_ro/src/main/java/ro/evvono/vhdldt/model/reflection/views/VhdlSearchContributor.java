/*
 * Provides the VHDL-language answers to the generic search and rename framework. It tells whether
 * a project or document is VHDL, turns a dotted text path into a model element, and runs a
 * reference search inside a short-lived DocumentManager. It also sorts selected elements into
 * type, instantiable or port/signal kinds, and decides scope overlap and name conflicts for
 * renames. The class keeps no fields, so each method builds what it needs from the project's VHDL
 * reflection model.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.IVhdlModel;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfEnclosingScopeUtils;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlFileStatusContext;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameAcrossDesignHierarchyDelegate;
import ro.evvono.vhdldt.utils.Utils;

/**
 * Implementation of {@link ISearchContributor} interface with methods implemented for VHDL.<br/>
 */

public class VhdlSearchContributor implements ISearchContributor {

    /**
     * Any failure from hasNature, for example on a project that is closed or no longer exists, is
     * treated as "not a VHDL project" rather than passed on.
     */
    @Override
    public boolean isEnabled(IProject project) {
        try {
            return project.hasNature(getNature());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasValidPartitioner(IDocument document) {
        try {
            // A document that does not implement IDocumentExtension3 fails the cast, lands in the
            // empty catch and so also yields false.
            IDocumentPartitioner partitioner = ((IDocumentExtension3) document).getDocumentPartitioner("__vhdl_partitioning");
            if (partitioner == null)
                return false;
            else
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void installPartitionerForFile(IDocument document) {
        // Running the VHDL setup participant on the document is what attaches the VHDL partitioner
        // that the partitioning checks in this class look for.
        new VhdlDocumentSetupParticipant().setup(document);
    }

    @Override
    public IRfNamedElement getElementFromString(IProject activeProject, String elementPathToLocate) {

        // Without a VHDL reflection project for the active project there is nothing to resolve
        // against, so the lookup gives up with null.
        RfProject rfProject = Utils.getRfProject(activeProject);
        if (rfProject == null) {
            return null;
        }
        // Both "." and "::" separators become spaces, so "lib.pkg::item" turns into "lib pkg
        // item"; the split then keeps at most two pieces, the first segment and everything after
        // it.
        elementPathToLocate = elementPathToLocate.replace(".", " ").replace("::", " ");
        String[] splitPath = RfElementPath.SPLIT_PATTERN.split(elementPathToLocate, 2);

        // check if the first part of the element path represents a library
        RfLibrary matchedLibrary = rfProject.getLibraryWithPrefix(splitPath[0], 2);
        // When the first segment matches a library, a path with nothing after it returns the
        // library itself; otherwise the rest is resolved under that library's real name, prefixed
        // with the VHDL nature.
        if (matchedLibrary != null) {
            if (splitPath.length == 1 || splitPath[1].isEmpty()) {
                return matchedLibrary;
            } else {
                RfElementPath elementPath = RfElementPath.fromString(getNature() + " " + matchedLibrary.getName() + " " + splitPath[1]);
                return elementPath.toNamedElement(activeProject);
            }
        }

        // otherwise try to match with each library in the active project
        for (RfLibrary library : rfProject.getLibraries()) {
            // Fallback when the first segment is not a library: the whole path is tried under
            // every library in turn, and the first one that resolves wins, so library order
            // decides ties.
            String libraryPrefix = library.getName() + " ";
            RfElementPath elementPath = RfElementPath.fromString(getNature() + " " + libraryPrefix + elementPathToLocate);
            IRfNamedElement namedElem = elementPath.toNamedElement(activeProject);
            if (namedElem != null) {
                return namedElem;
            }
        }

        // Reached only when no library resolves the path.
        return null;
    }

    @Override
    public String getNature() {
        return "ro.evvono.vhdldt.VhdlNature";
    }

    @Override
    public void reportReferenceMatches(IReportHitsListener<SearchHit> matchReporter, IProgressMonitor monitor,
            IRfSingleLangProject rfSingleLangProject, IRfNamedElement selectedHidElement, IHidEvaluator hidEvaluator,
            String occurenceSearchText, Map<IProject, Set<ParserPath>> soughtPPaths, FileSynchedAndAvailableManager fileAvailabilityManager,
            boolean verticalSearch, boolean searchHierarchyElements, boolean searchInDependencies,
            Map<Integer, List<SearchedElementWrapper>> enclosingElementsWrappers, RenameAcrossHierarchyInfo renameAcrossHierarchyInfo,
            SearchedElementWrapper searchedElementWrapper, boolean considerWildcardImportForFindRef, boolean renameAcrossHierarchy) {

        // Only VHDL reflection projects are searched; any other project type, or one with no
        // Eclipse project behind it, ends the search without hits.
        if (!(rfSingleLangProject instanceof RfProject)) {
            return;
        }
        RfProject rfProject = (RfProject) rfSingleLangProject;
        IProject project = rfProject.getProject();
        if (project == null) {
            return;
        }

        // A fresh manager is made for each search; it is activated before matching and deactivated
        // in finally, so it is released on success, cancellation and error alike.
        DocumentManager documentsManager = new DocumentManager();

        try {
            documentsManager.activate();
            VHDLRfReferencesUtils.computeMatchesForElement(matchReporter, documentsManager, rfProject, project, monitor,
                    fileAvailabilityManager, verticalSearch, selectedHidElement, enclosingElementsWrappers, renameAcrossHierarchyInfo,
                    searchedElementWrapper, considerWildcardImportForFindRef);
        } catch (RfNamedElementVisitorException rfve) {
            // A cancellation wrapped by the visitor is unwrapped and rethrown bare so callers see
            // a cancel, not an error; other causes are logged and the search stops with whatever
            // hits were already reported.
            if (rfve.getCause() instanceof OperationCanceledException)
                throw new OperationCanceledException();
            DVTLogger.INSTANCE.logError(rfve.getCause());
            return;
        } catch (OperationCanceledException e) {
            // Rethrown here so the general Exception handler below cannot swallow a cancellation.
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return;
        } finally {
            documentsManager.deactivate();
        }
    }

    @Override
    public boolean validContentType(IDocument document, int position) {
        IDocumentExtension3 doc3 = (IDocumentExtension3) document;

        // The position is only classified when the document carries the VHDL partitioning; a null
        // or non-matching list of partitionings gives false.
        boolean hasPartitioning = false;
        String[] partitionings;
        try {
            partitionings = doc3.getPartitionings();
            if (partitionings == null)
                return false;
            for (String p : partitionings) {
                if (p.equals("__vhdl_partitioning")) {
                    hasPartitioning = true;
                    break;
                }
            }
            String contentType = "";
            if (hasPartitioning == false) {
                return false;
            } else {
                contentType = doc3.getContentType("__vhdl_partitioning", position, false);
            }
            // Only the default partition and the PSL code partition count as searchable content;
            // any other content type at the position is rejected.
            if (!(contentType.equals(IDocument.DEFAULT_CONTENT_TYPE) || contentType.equals("__vhdl_psl_code")))
                return false;
        } catch (BadLocationException | BadPartitioningException e) {
            // A bad position or partitioning is reported to the caller as
            // IndexOutOfBoundsException, so callers must be ready for that unchecked exception.
            throw new IndexOutOfBoundsException();
        }

        return true;
    }

    @Override
    public boolean isTypeElement(IRfNamedElement element) {
        // the selected element's value based on which the search is done must
        // be
        // one of the type elements: RfPackageBody, RfPackage, RfType, RfEntity,
        // RfComponent, RfArchitecture, RfLibrary or RfConfiguration
        if (element instanceof RfPackageBody || element instanceof RfPackage || element instanceof RfType || element instanceof RfEntity
                || element instanceof RfComponent || element instanceof RfArchitecture || element instanceof RfLibrary
                || element instanceof RfConfiguration) {
            // True for exactly eight element kinds; ports, variables and every other element fall
            // through to false.
            return true;
        }
        return false;
    }

    @Override
    public String getScopeInfo(IProject project, ParserPath pPath, int line, int offset) {
        // The line argument is ignored; the enclosing scope is located from the character offset
        // alone.
        return RfEnclosingScopeUtils.getScopeInfo(project, pPath, offset);
    }

    @Override
    public IRfDefElement getScope(IProject project, ParserPath pPath, int line, int offset) {
        // Same offset-only lookup as getScopeInfo, but returns the scope element itself instead of
        // its description.
        return RfEnclosingScopeUtils.getScope(project, pPath, offset);
    }

    @Override
    public boolean isInstantiable(IRfNamedElement selectedHidElement) {
        // Verilog modules, programs and interfaces count as instantiable here as well as the VHDL
        // architecture, entity, component and configuration kinds.
        switch (DesignUtils.getDesignKind(selectedHidElement)) {
        case VHDL_ARCHITECTURE:
        case VHDL_ENTITY:
        case VHDL_COMPONENT:
        case VHDL_CONFIGURATION:
        case VLOG_MODULE:
        case VLOG_PROGRAM:
        case VLOG_INTERFACE:
            return true;

        default:
            return false;
        }
    }

    /**
     * Intentionally empty for VHDL.
     */
    @Override
    public void getPredefinedProposals() {
        // no predefined proposals for vhdl
    }

    /**
     * Get DVTFile for the given resource.
     */
    @Override
    public IDVTFile getIDVTFile(IFile file) {
        // Null when no VHDL model is loaded; otherwise the model supplies the per-file view.
        IVhdlModel model = VhdlModelManager.getInstance().getModel();
        if (model == null) {
            return null;
        }
        return model.getFileModel(file);
    }

    @Override
    public PortSignalEnum getPortOrSignalEnum(IRfNamedElement selectedHidElement) {
        // direct match for port
        if (selectedHidElement instanceof RfPort) {
            return PortSignalEnum.PORT_MATCH;
        } else if (selectedHidElement instanceof RfVariable && ((RfVariable) selectedHidElement).isSignal()) {
            return PortSignalEnum.SIGNAL_MATCH;
        }
        return PortSignalEnum.NO_MATCH;
    }

    @Override
    public boolean hasPortConnections(IRfNamedElement selectedHidElement, IProject activeProject) {
        RfManager rfm = RfManager.getInstance();
        RfProject rfProject = rfm.getRfProject(activeProject);
        if (rfProject == null) {
            return false;
        }
        // One visitor is shared across all dependencies and accumulates what it finds, so its
        // result reflects every element visited so far.
        PortConnectionsHidOperatorVisitor pMatchErOp = new PortConnectionsHidOperatorVisitor(selectedHidElement);
        Set<IRfNamedElement> allDependencies = VHDLRfReferencesUtils.getAllDependencies(selectedHidElement, rfProject, false);
        // Without dependencies nothing can connect to the element, so the search is skipped.
        if (allDependencies == null || allDependencies.isEmpty()) {
            return false;
        }

        for (IRfNamedElement indep : allDependencies) {
            // The check runs before each visit so the loop stops as soon as an earlier dependency
            // produced a connection; with dependencies A, B and C, a hit in B returns true before
            // C is visited.
            if (pMatchErOp.hasPortConnections()) {
                return true;
            }
            indep.visitHidObject(null, pMatchErOp);
        }

        // Covers a connection found while visiting the last dependency, which the in-loop check
        // never sees.
        if (pMatchErOp.hasPortConnections()) {
            return true;
        }

        return false;
    }

    @Override
    public DVTRenameDelegate getRenameAcrossHierarchyDelegate(DVTRenameRefactorInfo dvtRefactorInfo) {
        return new VhdlRenameAcrossDesignHierarchyDelegate(dvtRefactorInfo);
    }

    @Override
    public boolean overlappingScopes(IRfScopeElement scope1, IRfScopeElement scope2) {
        // Equal scopes always overlap; an architecture and an entity overlap when the architecture
        // belongs to that entity, in either argument order. Two architectures of the same entity
        // do not match either branch and give false.
        if (scope1.equals(scope2)) {
            return true;
        }

        if (scope1 instanceof RfArchitecture && scope2 instanceof RfEntity) {
            return ((RfArchitecture) scope1).getEntity().equals(scope2);
        }
        if (scope1 instanceof RfEntity && scope2 instanceof RfArchitecture) {
            return ((RfArchitecture) scope2).getEntity().equals(scope1);
        }
        return false;
    }

    @Override
    public DVTFileStatusContext getFileStatusContext() {
        return new VhdlFileStatusContext();
    }

    @Override
    public IStatus getConflictingStatus(String name, IProject project, IRfNamedElement element, IRfScopeElement scope) {
        // Conflict checking needs a named scope; any other scope passes with an OK status without
        // looking at other elements.
        IStatus status = Status.OK_STATUS;
        if (!(scope instanceof IRfNamedElement)) {
            return status;
        }
        // The clash check against other elements of the scope is left to VHDLRfReferencesUtils,
        // whose status is returned unchanged.
        status = VHDLRfReferencesUtils.checkOtherElements(name, element, (IRfNamedElement) scope);
        return status;
    }
}
