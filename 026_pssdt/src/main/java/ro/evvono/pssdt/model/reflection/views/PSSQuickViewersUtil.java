/*
 * Enum singleton that gathers PSS editor and view helpers: it schedules a background reparse for
 * an open file the project build does not compile, finds the outline tree item for an editor line,
 * builds UpdateViewEvent objects and sends them to the layers and type hierarchy views, supplies
 * sort comparators for tree wrappers, and opens the verification hierarchy for the component under
 * the cursor. Shared state lives in two places. The static job map ties scheduleReparseIfNonTop,
 * which adds entries, to the job callbacks, which remove them. The fBestMatch field is reset by
 * getSymbolAtLine before its recursive search fills it. The createViewUpdateEvent overloads chain
 * from an element to its signature text and then to the overload that derives type, name and
 * scope.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewMessages;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.IPSSModel;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfKind;
import ro.evvono.pssdt.model.reflection.RfLibrary;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeUtil;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.pssdt.model.reflection.util.RfUtils;

public enum PSSQuickViewersUtil {
    INSTANCE;

    public static PSSQuickViewersUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Pending reparse job per file, used to stop a second job being scheduled for the same file.
     * An entry lives from scheduling until the job declines to schedule, declines to run, or
     * finishes run. The map is concurrent because entries are added by callers of
     * scheduleReparseIfNonTop and removed from job callbacks, which the Eclipse job manager can
     * invoke on other threads.
     */
    private static Map<IFile, WaitEditorActiveJob> fWaitEditorJobs = new ConcurrentHashMap<IFile, WaitEditorActiveJob>();

    /**
     * Identity token for the reparse job family. belongsTo matches only this exact object, so
     * job-manager family queries with it select only these jobs.
     */
    private static final Object FAMILY_MODULE_REPARSE = new Object();

    /**
     * Each guard returns silently. A job is scheduled only when the editor file maps to a parser
     * path, the project has both a reflection project and a mixed-language parent, and the project
     * is restored, or built with the parent build done. The file must also not be compiled by the
     * project, have no file definition yet, and have no pending job.
     */
    public void scheduleReparseIfNonTop(ITextEditor editor) {

        final IProject project = getProject(editor);
        if (project == null) {
            return;
        }
        if (BuildConfigManager.isNonTopFileCompilationDisabled(project)){
            //if non-top file compilation is disabled do return
            return;
        }
        IFile resource = editor.getEditorInput().getAdapter(
                IFile.class);
        if (resource == null) {
            return;
        }
        ParserPath parserPath = DVTFileUtils.getInstance()
                .toParserPath(resource);
        if (parserPath == null) {
            return;
        }

        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return;
        }

        RfMixedLangProject rfMixedProject = rfProject.getMixedLangProjectParent();
        if (rfMixedProject == null) {
            return;
        }
        //wait until project is built
        if (RfProjectState.BUILT.equals(rfProject.getProjectState())
                && !rfMixedProject.isBuildDone()) {
            return;
        }

        //only proceed for built or restored projects
        if (!RfProjectState.BUILT.equals(rfProject.getProjectState())
                && !RfProjectState.RESTORED.equals(rfProject.getProjectState())) {
            return;
        }

        // Files compiled as part of the project are already parsed by the build, so no separate
        // reparse is needed.
        boolean isCompiled = rfProject.isCompiled(parserPath);
        if (isCompiled) {
            return;
        }

        RfFileDef fileDef = rfProject.getFile(resource);
        // A null file definition means the project model holds no entry for this file yet, which
        // is the only case a reparse job is created for.
        if (null == fileDef && !isWaitEditorJobScheduled(resource)) {
            //schedule the job only if there is no other one scheduled
            // for this file
            PSSQuickViewersUtil.WaitEditorActiveJob fWaitEditorJob =
                    new PSSQuickViewersUtil.WaitEditorActiveJob();
            fWaitEditorJob.setFile(resource);
            // The entry is added before scheduling so that a repeated call while this job is
            // pending finds it and does not schedule a duplicate.
            fWaitEditorJobs.put(resource, fWaitEditorJob);
            //job is scheduled with no delay
            fWaitEditorJob.schedule(0);
        }
    }

    /**
     * Check if there is already another job scheduled for this file.
     *
     * @return true, if this file already has a scheduled reparsing job, false
     *         otherwise
     */
    private boolean isWaitEditorJobScheduled(IFile file) {
        if (file == null) {
            return false;
        }
        return fWaitEditorJobs.containsKey(file);
    }

    /**
     * Drops the pending marker so a later scheduleReparseIfNonTop call can schedule again. Null is
     * ignored because ConcurrentHashMap throws NullPointerException on a null key.
     */
    public void removeWaitEditorJob(IFile file){
        if (file == null){
            return ;
        }
        fWaitEditorJobs.remove(file);
    }

    /**
     * Schedules a reparse of the file while the workspace is auto building.
     */
    private static class WaitEditorActiveJob extends Job {

        /**
         * Must be set before schedule, because shouldSchedule, shouldRun and run all use it as the
         * map key.
         */
        private IFile fFile;
        public WaitEditorActiveJob() {
            super("Wait Editor");
            // DECORATE is the lowest job priority, and a system job is kept out of the normal
            // progress display.
            setPriority(DECORATE);
            setSystem(true);
        }

        public void setFile(IFile file) {
            fFile = file;
        }

        public IFile getFile() {
            return fFile;
        }

        @Override
        public boolean belongsTo(Object family) {
            if (family == FAMILY_MODULE_REPARSE) {
                return true;
            }
            return false;
        }

        /**
         * Check if the platform should schedule the job.
         */
        @Override
        public boolean shouldSchedule() {
            // With auto-build off, the job is dropped and its map entry cleared, so the file is
            // not blocked from a later scheduling attempt.
            boolean shouldSchedule = super.shouldSchedule()
                    && ResourcesPlugin.getWorkspace().isAutoBuilding();
            if (!shouldSchedule) {
                fWaitEditorJobs.remove(fFile);
            }
            return shouldSchedule;
        }

        /**
         * Checks if the job should run right before to be started.
         */
        @Override
        public boolean shouldRun() {
            // Auto-build is checked again just before running, because it may have been switched
            // off while the job waited.
            boolean shouldRun = super.shouldRun() &&
                    ResourcesPlugin.getWorkspace().isAutoBuilding();
            if (!shouldRun) {
                fWaitEditorJobs.remove(fFile);
            }
            return shouldRun;
        }

        public IStatus run(IProgressMonitor monitor) {
            try {
                IPSSModel model = PSSModelManager.getInstance().getPSSModel();
                // Creates the model entry for the file if it is absent, so a file with no
                // definition can still be reparsed.
                IPSSModule pssFile = model.getOrCreatePSSFile(fFile);

                pssFile.reparseTimed(
                        false,
                        true,
                        0L, true);
            } catch (Exception e) {
                // Failures are only logged, and the job still returns OK_STATUS.
                DVTLogger.INSTANCE.logError(e);
            } finally {
                // The finally block removes the entry even after an exception, so the file can be
                // rescheduled later.
                fWaitEditorJobs.remove(fFile);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Returns null if the editor is null, its input is null, or the input does not adapt to a
     * workspace IFile; otherwise it returns the file's project.
     */
    public static IProject getProject(ITextEditor editor) {
        if (editor == null) {
            return null;
        }
        final IEditorInput editorInput = editor.getEditorInput();
        if (editorInput == null) {
            return null;
        }
        final IFile file = editorInput.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }
        return file.getProject();
    }

    /**
     * Searches for the symbols to be highlighted. If no symbol is found on the
     * specified line, it will return the symbol that is closest to the line.
     */
    public TreeItem getSymbolAtLine(Tree tree, int line) {
        // fBestMatch is instance state on the shared singleton, so it must be cleared here.
        // Otherwise an item from an earlier search, possibly in another tree, could be returned.
        fBestMatch = null;
        TreeItem item = getSymbolChildAtLine(tree, line);
        if (item == null) {
            item = fBestMatch;
        }
        return item;
    }

    /**
     * Depth-first search: the first item whose definition starts exactly on the line wins, and
     * each item's children are searched after the item itself and before its next sibling. Items
     * with null data are skipped. It assumes every non-null data value is an RfTreeElementWrapper,
     * because the cast otherwise throws.
     */
    private TreeItem getSymbolChildAtLine(Object parent, int line) {
        TreeItem[] items = null;
        if (parent instanceof Tree) {
            items = ((Tree) parent).getItems();
        } else if (parent instanceof TreeItem) {
            items = ((TreeItem) parent).getItems();
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if (!item.isDisposed()) {
                    Object data = item.getData();
                    if (data == null) {
                        continue;
                    }
                    Object element = ((RfTreeElementWrapper) data).getRfElement();
                    // A wrapped element that is not a definition ends the scan of this level. The
                    // null goes back to the parent, which continues with its own next sibling.
                    if (!(element instanceof RfDefElement)) {
                        return null;
                    }
                    RfDefElement defElement = (RfDefElement) element;
                    if (line == defElement.getStartLine()) {
                        return item;
                    }
                    // best match should be the last element that ends before
                    // line, but we don't have a way to check the end line
                    // we just check the start line and check if this is the
                    // best match
                    if (defElement.getStartLine() < line &&
                            (fBestMatch == null ||
                                    fBestMatch.isDisposed() || 
                                    ((RfDefElement) ((RfTreeElementWrapper) fBestMatch
                                    .getData()).getRfElement()).getStartLine() > line || 
                            ((RfDefElement) ((RfTreeElementWrapper) fBestMatch
                                    .getData()).getRfElement()).getStartLine() < (defElement.getStartLine()))) {
                        fBestMatch = item;
                    }
                    // Reusing item for the recursive result is harmless because the loop reads the
                    // next item from the array. A null result moves on to the next sibling.
                    item = getSymbolChildAtLine(item, line);
                    if (item != null) {
                        return item;
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Updates the layers view ("ro.evvono.dvt.ui.views.LayersView") for
     * the specified rf element.
     */
    public void updateLayersView(
            RfNamedElement currentscope,
            RfNamedElement namedElement,
            IProject project,
            DVTViewEvent.EventKind eventKind,
            String sourceId,
            boolean updateHistory,
            boolean forceVisible) {
        final UpdateViewEvent updateEvent = createViewUpdateEvent(
                namedElement,
                project,
                updateHistory ? 1 : 0);
        final DVTViewEvent viewEvent = new DVTViewEvent(
                eventKind,
                sourceId,
                new ViewDataContainer(project, updateEvent));
        ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.LayersView", viewEvent, forceVisible);
    }

    /**
     * Returns the design hierarchy element type for a PSS element; always 0.
     *
     * @param element: The element
     * @return The corresponding type
     */
    public static int matchTypeForDesignHierarchyViewer(final IRfNamedElement element)
    {
        return 0;
    }

    /**
     * Maps element classes to fixed type codes in a fixed order. A constraint RfBlock must be
     * tested before the general RfBlock case, or it would get the plain block code. Null or
     * unmatched elements fall through to 0, because instanceof is false for null.
     */
    public static int getType(RfNamedElement namedElement) {

        if (namedElement instanceof RfPackage) {
            return 512;
        } else if (namedElement instanceof RfBlock &&
                ((RfBlock) namedElement).isConstraint()) {
            return 4096;
        } else if (namedElement instanceof RfBlock) {
            return 32;
        } else if (namedElement instanceof RfLibrary) {
            return 1024;
        } else if (namedElement instanceof RfStruct) {
            return 64;
        } else if (namedElement instanceof RfMethod) {
            return 4;
        } else if (namedElement instanceof RfEnumType) {
            return 2048;
        }
        return 0;
    }

    /**
     * Creates an UpdateViewEvent using the signature of the element
     *
     * @param source
     * @param project
     * @param updateHistory
     * @return an UpdateViewEvent which should be used when updating views
     */
    public static UpdateViewEvent createViewUpdateEvent(RfNamedElement source, IProject project, int updateHistory) {
        String info = "";
        if (source != null) {
            String sig = source.getSignature();
            info = DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, sig, "");
        }
        return createViewUpdateEvent(info, source, project, updateHistory);
    }

    /*-**********************************************************************************************
     *
     *
     * creates UpdateViewEvent
     *
     */
    public static UpdateViewEvent createViewUpdateEvent(String text,
                                                        RfNamedElement source, IProject project,
                                                        int updateHistory) {
        // Each part tolerates null input: a null project gives a null project name, and a null
        // source gives type 0 with null name and scope. entityName is always null here.
        String projectName = null;
        if (project != null) {
            projectName = project.getName();
        }

        int elementType = getType(source);

        String elementName = null;
        List<RfNameTypeScopeHelper> elementScope = null;
        String entityName = null;
        if (source != null) {
            elementName = source.getName();
            // The scope list is taken from the element's enclosing scope, not from the element
            // itself.
            elementScope = RfScopeUtil.getDefOfScopeElement(source.getEnclosingScope());
        }
        return new UpdateViewEvent(text,
                projectName, elementType, elementName, elementScope,
                entityName, LanguageKind.PSS, updateHistory);
    }

    /*-**********************************************************************************************
    *
    *
    * creates the UpdateViewEvent
    *
    */
    public static UpdateViewEvent createViewUpdateEvent(String text, String projectName,
                                                        String elementName,
                                                        List<RfNameTypeScopeHelper> elementScope,
                                                        int elementType, int updateHistory) {

        return new UpdateViewEvent(
                text, // text,
                projectName, // projectName,
                elementType, // type,
                elementName, // elementName,
                elementScope, // elementScope
                LanguageKind.PSS,
                updateHistory);
    }

    /**
     * An element that is not a class type is replaced by its enclosing scope when that scope is a
     * class type. Anything still not a class type is ignored. The history flag is 2 when
     * pushToHistory is set. Any exception, including one raised by a null element, is logged and
     * not rethrown.
     */
    public void updateTypeHierarchyViewer(RfNamedElement namedElement,
                                          IProject project, DVTViewEvent.EventKind kind, String sourceId, boolean pushToHistory, boolean forceVisible) {

        try {
            if (!(namedElement instanceof IRfClassType)) {
                if (namedElement.getEnclosingScope() instanceof IRfClassType) {
                    namedElement = namedElement.getEnclosingScope();
                }
            }
            if (!(namedElement instanceof IRfClassType)) {
                return;
            }

            UpdateViewEvent viewEvent = createViewUpdateEvent(namedElement,
                    project,
                    pushToHistory ? 2 : 0);

            ViewDataContainer dataContainer = new ViewDataContainer(project, viewEvent);


            ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.TypeHierarchyView",
                    new DVTViewEvent(
                            kind,
                            sourceId,
                            dataContainer),
                    forceVisible);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Returns the first element, starting from the named element of the given
     * scope and walking up the enclosing scopes, that is not a class type.
     *
     * @param initialScope
     * @return
     */
    public IRfNamedElement getEnclosingFunctionOrClass(RfDefElement initialScope, boolean ignoreFunctions) {
        RfNamedElement scope = initialScope.getNamedElement_2();
        while (scope != null && (scope instanceof IRfClassType)) {
            scope = scope.getEnclosingScope();
        }
        return scope;
    }

    /**
     * Scratch result for getSymbolAtLine, meaningful only during and just after a call.
     */
    private TreeItem fBestMatch;

    /**
     * Both wrappers must be RfTreeElementWrapper, since the tree-name casts otherwise throw.
     * Order: two strings by natural order; non-named elements before named ones; then a higher
     * RfKind ordinal first. For ordinals 3 and 1, cat2 - cat1 = -2, so the kind-3 element sorts
     * first. Within the same kind, tree names are compared when both are non-empty, and label text
     * otherwise.
     */
    public static Comparator<IDVTElementWrapper> getSortByTypeComparator(final LabelProvider labelProvider) {

        return new Comparator<IDVTElementWrapper>() {
            public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {

                Object obj1 = e1.getRfElement();
                Object obj2 = e2.getRfElement();

                String treeName1 = ((RfTreeElementWrapper) e1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) e2).getTreeName();

                // The string pair is tested before the named-element checks; otherwise two strings
                // would compare as equal through the non-named branch.
                if (obj1 instanceof String && obj2 instanceof String) {
                    return ((String) obj1).compareTo((String) obj2);
                }

                //non named elements are placed before named elements
                if (!(obj1 instanceof RfNamedElement) && !(obj2 instanceof RfNamedElement)) {
                    return 0;
                }
                if (!(obj1 instanceof RfNamedElement)) {
                    return -1;
                }
                if (!(obj2 instanceof RfNamedElement)) {
                    return 1;
                }

                int cat1 = RfKind.of((IRfNamedElement) obj1).ordinal();
                int cat2 = RfKind.of((IRfNamedElement) obj2).ordinal();
                if (cat1 != cat2) {
                    return cat2 - cat1;
                }

                if (treeName1 != null && !treeName1.isEmpty() &&
                        treeName2 != null && !treeName2.isEmpty()) {
                    // always sort the files by name.
                    return treeName1.compareTo(treeName2);
                }

                return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
            }
        };
    }

    /**
     * Tree names take priority when both are non-empty, then element names, then plain strings.
     * Any mixed pair, such as a named element against a string, compares as equal, so its order is
     * left to the sort.
     */
    public static Comparator<IDVTElementWrapper> getSortByNameComparator(final LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {

            public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
                Object obj1 = o1.getRfElement();
                Object obj2 = o2.getRfElement();

                String treeName1 = ((RfTreeElementWrapper) o1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) o2).getTreeName();

                if (treeName1 != null && !treeName1.isEmpty() &&
                        treeName2 != null && !treeName2.isEmpty()) {
                    // always sort the files by name.
                    return treeName1.compareTo(treeName2);
                }

                if (obj1 instanceof RfNamedElement &&
                        obj2 instanceof RfNamedElement) {
                    return ((RfNamedElement) obj1).getName().compareTo(
                            ((RfNamedElement) obj2).getName());
                } else if (obj1 instanceof String && obj2 instanceof String) {
                    return ((String) obj1).compareTo((String) obj2);
                } else {
                    return 0;
                }
            }
        };
    }

    //open verification hierarchy for element at cursor
    public void openVerificationHierarchyForElementAtCursor() {
        IRfNamedElement element = getElementAtExactCursor();
        if (element == null) {
            VHViewUtils.showStatus(
                    2, VHViewMessages.fVHPopUpDialogTextPSS);
            return;
        }
        IRfSingleLangProject project = element.getRfProject();
        if (project == null) {
            return;
        }

        updateVerificationHierarchyViewer(element, project.getProject(), true);
    }

    /**
     * Retrieve the element on which the cursor in the current editor is placed.
     *
     * @return The element on which the cursor is placed. Null, if it is not
     *         available.
     */
    public IRfNamedElement getElementAtExactCursor(){
        IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();

        if (editor == null) {
            return null;
        }
        IEditorInput editorInput = editor.getEditorInput();
        if (editorInput == null) {
            return null;
        }
        final IFile file = editorInput.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }
        IProject project = file.getProject();
        if (project == null) {
            return null;
        }

        IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) editor);
        if (document == null) {
            return null;
        }
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return null;
        }
        int offset = ((DVTEditor) editor).getCursor();
        IRfNamedElementAndScope elementAndScope =
                RfUtils.getRfElement(file, document, offset);

        if (elementAndScope != null) {
            return elementAndScope.getIRfNamedElement();
        }
        return null;
    }


    /**
     * Updates the verification hierarchy viewer for the specified rf element and
     * history item.
     *
     * @param element The rf element to be updated with.
     * @param project The project the element belongs to.
     * @param saveAsHistoryItem Should the pushed hierarchy history item be saved as the current history item?
     */
    public void updateVerificationHierarchyViewer(
            IRfNamedElement element,
            IProject project,
            boolean saveAsHistoryItem){
        if (element == null || project == null) {
            return;
        }

        String componentType = null;

        //When the element is a component, use the element name
        if (element instanceof RfStruct) {
            RfStruct struct = (RfStruct) element;
            StructKind structKind = struct.getStructKind();
            if (structKind == StructKind.COMPONENT) {
                componentType = element.getName();
            }
        }
        if (componentType == null){
            VHViewUtils.showStatus(
                    2, VHViewMessages.fVHPopUpDialogTextPSS);
            return;
        }

        //try to resolve the component name
        HistoryItem historyItem = VHHistoryItem.parseHistoryItem(
                project.getName(), componentType, LanguageKind.PSS);

        if (historyItem == null){
            //popup only when no history item is built because of the resolve name
            VHViewUtils.showStatus(
                    2, VHViewMessages.fVHPopUpDialogTextPSS);
            return;
        }

        VerificationHierarchyView verificationHierarchyView =
                (VerificationHierarchyView)ViewsUtils.getViewById(
                        "ro.evvono.dvt.ui.views.VerificationHierarchyView", true);

        if (verificationHierarchyView == null){
            return;
        }

        verificationHierarchyView.setHistoryItem(historyItem, saveAsHistoryItem);
    }
}
