/*
 * Provides the MSDL helpers behind the editor views, used through one shared instance from
 * getInstance. It queues a background reparse for an open file that is not compiled yet, and keeps
 * each pending job in a static map keyed by file. The job removes its own map entry when it is
 * skipped or finishes. It also finds the outline tree item for an editor line, using the
 * fBestMatch field during the search. Element data is turned into UpdateViewEvent objects, which
 * are sent to the layers, type hierarchy and verification hierarchy views. Two comparators order
 * outline items by kind or by name.
 */
package ro.evvono.msdldt.model.reflection.views;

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
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfScopeUtil;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.msdldt.model.reflection.util.RfUtils;

public class MSDLQuickViewersUtil {

    /**
     * Published through a volatile field with double-checked locking, so a thread that reads a
     * non-null value sees a fully built instance; fSyncInstance is the lock used only while the
     * instance is first created.
     */
    private static volatile MSDLQuickViewersUtil fInstance;
    private static final Object fSyncInstance = new Object();

    public static MSDLQuickViewersUtil getInstance(){

        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two threads that both saw null from each building one.
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new MSDLQuickViewersUtil();
                }
            }
        }
        return fInstance;
    }

    /**
     * A job is queued only when every guard below passes; each guard returns silently, so the
     * caller gets no sign of whether anything was scheduled.
     */
    public void scheduleReparseIfNonTop(ITextEditor iTextEditor) {

        IProject project = getProject(iTextEditor);
        if (project == null)
            return;

        // The build configuration can turn off compiling files that are not top files; in that
        // case nothing is queued.
        if (BuildConfigManager.isNonTopFileCompilationDisabled(project))
            return;

        IFile file = (IFile) iTextEditor.getEditorInput().getAdapter(IFile.class);
        if (file == null) {
            return;
        }

        ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
        if (parserPath == null)
            return;

        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return;
        }
        RfMixedLangProject rfMixedProject = rfProject.getMixedLangProjectParent();
        if (rfMixedProject == null) {
            return;
        }

        // A project already BUILT whose mixed-language parent has not finished its build is
        // skipped, so no reparse starts in the middle of that build.
        if ((RfProjectState.BUILT.equals(rfProject.getProjectState()) && (!rfMixedProject.isBuildDone()))) {
            return;
        }
        // if the project is not built that means that references are obsolete or it hasn't been build
        if (!((RfProjectState.BUILT.equals(rfProject.getProjectState())) || (RfProjectState.RESTORED.equals(rfProject.getProjectState())))) {
            return;
        }

        // A file that the project has already compiled needs no reparse.
        boolean isCompiled = rfProject.isCompiled(parserPath);

        if (isCompiled)
            return;

        RfFileDef fileDef = rfProject.getFile(file);

        // A job is queued only when the project holds no RfFileDef for the file and no job for it
        // is pending. The map entry is put before schedule(), so a second call that arrives while
        // the job waits sees it and does not queue a duplicate.
        if (fileDef == null && isWaitEditorJobScheduled(file) == false) {

            WaitEditorActiveJob fWaitEditorJob = new WaitEditorActiveJob();

            fWaitEditorJob.setFile(file);

            fWaitEditorJobs.put(file, fWaitEditorJob);

            fWaitEditorJob.schedule();
        }
    }

    /**
     * @return true if is scheduled
     * @param file
     */
    private boolean isWaitEditorJobScheduled(IFile file) {
        // A null file counts as not scheduled, because ConcurrentHashMap throws on a null key.
        if (file == null)
            return false;

        return fWaitEditorJobs.containsKey(file);
    }

    /**
     * @param file
     */
    public void removeWaitEditorJob(IFile file) {
        // Only the map entry is dropped; a job already scheduled for the file is not cancelled,
        // and a later scheduleReparseIfNonTop call may queue another one for the same file.
        if (file == null)
            return;

        fWaitEditorJobs.remove(file);

    }

    /**
     * One-shot system job that gets the file's module from the MSDL model and asks it to reparse.
     * It clears its own fWaitEditorJobs entry on every exit path, whether it is skipped or run, so
     * the file can be queued again later.
     */
    static class WaitEditorActiveJob extends Job {

        private IFile fFile;

        public WaitEditorActiveJob() {
            super("Wait Editor"); //$NON-NLS-1$
            // LONG priority lets shorter jobs run first, and a system job is hidden from the usual
            // progress display.
            setPriority(Job.LONG);
            setSystem(true);
        }

        /**
         * @param file
         */
        public void setFile(IFile file) {
            // Must be set before schedule(), since shouldSchedule, shouldRun and run all use this
            // file as the map key.
            this.fFile = file;
        }

        /**
         * @return the file
         */
        public IFile getFile() {
            return fFile;
        }

        /**
         * Matches the private FAMILY_MODULE_REPARSE object by identity only, so Job manager calls
         * given that object, such as find, join or cancel, reach these jobs.
         */
        public boolean belongsTo(Object family) {

            if (family == FAMILY_MODULE_REPARSE)
                return true;

            return false;
        }

        @Override
        public boolean shouldSchedule() {

            // When workspace auto-build is off the job is not scheduled, and its entry is removed
            // so the file is not left marked as pending.
            boolean shouldSchedule = super.shouldSchedule() && ResourcesPlugin.getWorkspace().isAutoBuilding();
            if (!shouldSchedule) {
                fWaitEditorJobs.remove(fFile);
            }
            return shouldSchedule;

        }

        @Override
        public boolean shouldRun() {

            // Checked again just before running, since auto-build may have been turned off while
            // the job waited.
            boolean shouldRun = super.shouldRun() && ResourcesPlugin.getWorkspace().isAutoBuilding();
            if (!shouldRun) {
                fWaitEditorJobs.remove(fFile);
            }
            return shouldRun;

        }

        @Override
        public IStatus run(IProgressMonitor monitor) {

            try {

                // Returns the file's existing module or creates one, so a file with no model entry
                // yet can still be reparsed.
                IMSDLModule pssFile = MSDLModelManager.getInstance().getMSDLModel().getOrCreateMSDLFile(fFile);

                // the file is not compiled and has no reflective structures yet,
                // so a reparse is scheduled
                pssFile.scheduleReparse(false, true,  0L, true);

            } catch (Exception e) {
                // Any failure is logged and the job still returns OK, so the Job framework reports
                // no error.
                DVTLogger.INSTANCE.logError(e);
            } finally {
                // Removal in finally runs even after an exception, which frees the file for a
                // later request.
                fWaitEditorJobs.remove(fFile);
            }

            return Status.OK_STATUS;

        }

    }

    /**
     * Shared by every caller and by the job threads, which remove entries while callers check and
     * add them, hence the concurrent map; each key is a file and its value is that file's pending
     * job.
     */
    private static Map<IFile, WaitEditorActiveJob> fWaitEditorJobs = new ConcurrentHashMap<IFile, WaitEditorActiveJob>();


    /**
     * Identity-only marker returned as the job family by belongsTo.
     */
    private static final Object FAMILY_MODULE_REPARSE = new Object();

    /**
     * Returns null when the editor, its input, or the input's IFile adapter is missing, so callers
     * treat null as no workspace project.
     */
    public static IProject getProject(ITextEditor editor) {

        if (editor == null)
            return null;

        IEditorInput input = editor.getEditorInput();
        if (input == null) {
            return null;
        }
        IFile file = (IFile) input.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }

        return file.getProject();
    }

    /**
     * Resets fBestMatch, then searches depth-first for an item whose element starts exactly on
     * line, and otherwise falls back to the item with the greatest start line below line. Example:
     * top-level items start at 10, 25 and 40, and line is 30. There is no exact match, so 10
     * becomes the best match and 25 then replaces it. 40 is not below 30, so the item starting at
     * 25 is returned.
     */
    public TreeItem getSymbolAtLine(final Tree tree, final int line) {
        fBestMatch = null;
        TreeItem item = getSymbolChildAtLine(tree, line);
        if (item == null)
            item = fBestMatch;
        return item;
    }

    /**
     * Each item's data must be an RfTreeElementWrapper, or the cast throws. An element that is not
     * an RfDefElement ends the scan of its sibling list with null, and the calling level goes on
     * with its next item.
     */
    private TreeItem getSymbolChildAtLine(final Object parentSymbol, final int line) {
        // delimit the search at current class
        TreeItem[] symbolList = null;
        // Accepts either the whole tree or a single item as the parent; anything else yields null.
        if (parentSymbol instanceof Tree)
            symbolList = ((Tree) parentSymbol).getItems();
        else if (parentSymbol instanceof TreeItem)
            symbolList = ((TreeItem) parentSymbol).getItems();

        if (symbolList == null)
            return null;

        for (int i = 0; i < symbolList.length; i++) {
            TreeItem item = symbolList[i];
            // Disposed items and items without data are skipped rather than read.
            if (item.isDisposed())
                continue;
            Object data = item.getData();
            if (data == null)
                continue;

            Object element = ((RfTreeElementWrapper)data).getRfElement();
            if (!(element instanceof RfDefElement)) {
                return null;
            }
            final RfDefElement os = (RfDefElement)element;
            if (line == os.getStartLine()) {
                return item;
            }

            // The current best is replaced when there is none, when it was disposed, when it
            // starts after line, or when it starts before this item. The kept item is therefore
            // the latest start below line.
            if (os.getStartLine() < line) {
                if (fBestMatch == null || fBestMatch.isDisposed() ||
                        ((RfDefElement)((RfTreeElementWrapper)fBestMatch.getData()).getRfElement()).getStartLine() > line ||
                        ((RfDefElement)((RfTreeElementWrapper)fBestMatch.getData()).getRfElement()).getStartLine() < os.getStartLine())
                    fBestMatch = item;
            }

            // Children are searched after the item itself, so an exact match nested deeper is
            // still found and returned up through every level.
            item = getSymbolChildAtLine(item, line);
            if (item != null)
                return item;
        }

        return null;
    }

    /**
     * Search state shared between getSymbolAtLine and its recursion; it lives on the shared
     * instance, so two searches running at once would share it.
     */
    private TreeItem fBestMatch;

    /**
     * update LayersView
     *
     * @param currentscope
     * @param namedElement
     * @param project
     * @param kind
     * @param sourceViewId
     * @param updateHistory
     * @param setFocus
     */
    public void updateLayersView(RfNamedElement currentscope, RfNamedElement namedElement, IProject project,
            DVTViewEvent.EventKind kind, String sourceViewId, boolean updateHistory, boolean setFocus) {

        // The history flag is sent as 1 when true and 0 when false, and the event goes to the
        // layers view together with the project.
        UpdateViewEvent updateViewEvent = createViewUpdateEvent(namedElement, project, updateHistory ? 1
                : 0);
        DVTViewEvent viewEvent = new DVTViewEvent(kind, sourceViewId, new ViewDataContainer(project, updateViewEvent));

        ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.LayersView", // $NON-NLS-1$
                viewEvent, setFocus);
    }

    public static int matchTypeForDesignHierarchyViewer(IRfNamedElement namedElement) {
        int matchType = 0;

        return matchType;
    }

    /**
     * Maps an element to an int code by its class. RfBlock is tested for the CONSTRAINT kind
     * first, so a constraint block gets 4096 and any other block gets 32. Null and unmatched
     * elements give 0.
     */
    public static int getType(RfNamedElement namedElement) {
        if(namedElement instanceof RfPackage) {
            return 512;
        }
        else if (namedElement instanceof RfBlock && (((RfBlock)namedElement).getBlockKind() == BlockKind.CONSTRAINT)) {
            return 4096;
        }
        else if (namedElement instanceof RfBlock) {
          return 32;
        }
        else if (namedElement instanceof RfLibrary) {
            return 1024;
        }
        else if (namedElement instanceof RfStruct) {
            return 64;
        }
        else if (namedElement instanceof RfMethod) {
            return 4;
        }
        else if (namedElement instanceof RfEnumType) {
            return 2048;
        }
        return 0;
    }

    /**
     * @param source
     * @param project
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(RfNamedElement source, IProject project, int updateHistory) {
        // info stays empty for a null source; otherwise it is the signature with every newline
        // removed, so a multi-line signature is sent as a single line.
        String info = "";
        if (source != null) {
            String sig = source.getSignature();
            info = DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, sig, "");
        }
        return createViewUpdateEvent(info, source, project, updateHistory);
    }

    /**
     * @param info
     * @param source
     * @param project
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(String info,  RfNamedElement source, IProject project,
            int updateHistory) {

        // Project name, element name and scope stay null when their inputs are null, and
        // getType(null) returns 0, so a null source still yields an event.
        String projectName = null;
        if (project != null) {
            projectName = project.getName();
        }

        int elementType = getType(source);
        String elementName = null;
        List<RfNameTypeScopeHelper> elementScope = null;
        String typeName = null;
        if (source != null) {
                elementName = source.getName();
                // The scope list comes from the element's enclosing scope, not from the element
                // itself.
                elementScope = RfScopeUtil.getDefOfScopeElement(source.getEnclosingScope());
        }


        return new UpdateViewEvent(info, projectName, elementType, elementName, elementScope, typeName, LanguageKind.MSDL, updateHistory);
    }

    /**
     * @param info
     * @param projectName
     * @param elementName
     * @param elementScope
     * @param elementType
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(String info, String projectName, String elementName, List<RfNameTypeScopeHelper> elementScope,
            int elementType, int updateHistory) {

        // For callers that already hold the names and scope; no element or project lookups happen
        // here.
        return new UpdateViewEvent(info, projectName, elementType, elementName, elementScope, LanguageKind.MSDL, updateHistory);
    }

    /**
     * Creates the UpdateViewEvent and notifies the type hierarchy view.
     *
     * @param namedElement
     * @param project
     * @param kind
     * @param sourceViewId
     * @param updateHistory
     * @param setFocus
     */
    public void updateTypeHierarchyViewer(RfNamedElement namedElement, IProject project, DVTViewEvent.EventKind kind, String sourceViewId, boolean updateHistory,
            boolean setFocus) {

        try {

            // A member whose enclosing scope is a class type is swapped for that class, so a
            // method defined in a class opens that class's hierarchy; anything still not a class
            // type is ignored. A null namedElement throws here, and the catch below logs it.
            if (!(namedElement instanceof IRfClassType) && namedElement.getEnclosingScope() instanceof IRfClassType) {
                namedElement = namedElement.getEnclosingScope();
            }

            if (!(namedElement instanceof IRfClassType))
                return;

            // The history flag becomes 2 when true and 0 when false, where the layers view uses 1.
            UpdateViewEvent updateViewEvent = createViewUpdateEvent(namedElement, project, updateHistory ? 2
                    : 0);
            ViewDataContainer dataContainer = new ViewDataContainer(project, updateViewEvent);

            ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.TypeHierarchyView", // $NON-NLS-1$
                    new DVTViewEvent(kind, sourceViewId, dataContainer), setFocus);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Walks up the enclosing scopes, skipping class types.
     *
     * @param scope
     * @param ignoreFunctions
     * @return the first enclosing element that is not a class type, or null
     */
    public IRfNamedElement getEnclosingFunctionOrClass(RfDefElement scope, boolean ignoreFunctions) {

        // scope must be non-null, because getNamedElement_2 is called on it directly.
        RfNamedElement namedElement = scope.getNamedElement_2();

        while (namedElement != null) {
            if (!(namedElement instanceof IRfClassType)) {
                break;
            }
            namedElement = namedElement.getEnclosingScope();
        }

        return namedElement;
    }

    /**
     * The items in a RfOutlineTreeViewer are sorted according to their type.
     *
     * @param labelProvider
     *            the label provider used by the viewer
     * @return the comparator that sorts RfNamedElements by their kind and then by their name or label
     */
    public static Comparator<IDVTElementWrapper> getSortByTypeComparator(final LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
                Object obj1 = e1.getRfElement();
                Object obj2 = e2.getRfElement();
                // Both wrappers must be RfTreeElementWrapper instances; any other
                // IDVTElementWrapper throws ClassCastException here, and the same holds in the
                // name comparator.
                String treeName1 =((RfTreeElementWrapper) e1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) e2).getTreeName();

                // Two String elements compare lexically.
                if ((obj1 instanceof String) && (obj2 instanceof String)) {
                    return ((String)obj1).compareTo((String)obj2);
                }

                if (!(obj1 instanceof RfNamedElement) && !(obj2 instanceof RfNamedElement)) {
                    return 0;
                }

                // Elements that are not named sort before named ones; two such elements that are
                // not both strings count as equal.
                if (!(obj1 instanceof RfNamedElement)) {
                    return -1;
                }

                if (!(obj2 instanceof RfNamedElement)) {
                    return 1;
                }

                // Order is by descending RfKind ordinal. For kinds with ordinals 3 and 1, the
                // result is 1 - 3 = -2, so the ordinal-3 element comes first. Equal kinds compare
                // by tree name when both names are non-empty, and otherwise by the label
                // provider's text.
                int cat1 = RfKind.of((IRfNamedElement)obj1).ordinal();
                int cat2 = RfKind.of((IRfNamedElement)obj2).ordinal();
                if (cat1 != cat2) {
                    return cat2 - cat1;
                } else {
                    if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                        return treeName1.compareTo(treeName2);
                    return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
                }
            }
        };
    }

    /**
     * @param labelProvider
     * @return the comparator that sorts elements by their name
     */
    public static Comparator<IDVTElementWrapper> getSortByNameComparator(LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
                Object obj1 = o1.getRfElement();
                Object obj2 = o2.getRfElement();
                String treeName1 =((RfTreeElementWrapper) o1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) o2).getTreeName();

                // Tree names decide when both are non-empty. Otherwise named elements compare by
                // getName(), then two strings compare lexically, and any other pair counts as
                // equal.
                if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                    return treeName1.compareTo(treeName2);
                if (obj1 instanceof RfNamedElement && obj2 instanceof RfNamedElement)
                    return ((RfNamedElement)obj1).getName().compareTo(((RfNamedElement)obj2).getName());

                if ((obj1 instanceof String) && (obj2 instanceof String))
                    return ((String)obj1).compareTo((String)obj2);
                return 0;
            }
        };
    }

    public void openVerificationHierarchyForElementAtCursor() {

        // A missing element shows the verification hierarchy dialog, while a missing project
        // returns without one.
        IRfNamedElement namedElement = getElementAtExactCursor();
        if (namedElement == null) {
            VHViewUtils.popDialog(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        IRfSingleLangProject rfProject = namedElement.getRfProject();
        if (rfProject == null) {
            return;
        }

        updateVerificationHierarchyViewer(namedElement, rfProject.getProject(), true);
    }

    /**
     * @param namedElement
     * @param project
     * @param updateHistory
     */
    public void updateVerificationHierarchyViewer(IRfNamedElement namedElement, final IProject project, final boolean updateHistory) {

        // A null element or project returns without showing a dialog.
        if (namedElement == null || project == null) {
            return;
        }

        String componentName =  null;

        if (componentName == null) {
            VHViewUtils.popDialog(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        // A component name that cannot be parsed into a history item shows the same dialog as a
        // missing element.
        HistoryItem vhHistoryItem = VHHistoryItem.parseHistoryItem(project.getName(), componentName, LanguageKind.MSDL);
        if (vhHistoryItem == null) {
            VHViewUtils.popDialog(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        // The view is looked up by its id; if no view is returned, nothing is updated.
        final VerificationHierarchyView view = (VerificationHierarchyView) (Object) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true); //$NON-NLS-1$
        if (view == null)
            return;

        view.setUpAndUpdate(vhHistoryItem, updateHistory);
    }

    /**
     * Resolves the element under the cursor in the active editor and returns null at the first
     * step that finds nothing.
     */
    public IRfNamedElement getElementAtExactCursor() {

        IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
        if (editor == null) {
            return null;
        }

        IEditorInput input = editor.getEditorInput();
        if (input == null) {
            return null;
        }

        IFile file = (IFile) input.getAdapter(IFile.class);
        if (file == null) {
          return null;
        }

        IProject project = file.getProject();
        if (project == null) {
            return null;
        }

        // The active editor must be both an ITextEditor and a DVTEditor; any other editor type
        // throws ClassCastException at these casts.
        IDocument document = Utils.getDocumentFromEditor((ITextEditor)editor);
        if (document == null) {
            return null;
        }

        // Returns null for a project that RfManager has no reflection model for.
        RfProject rfProject = RfManager.getInstance().getRfProject(project);

        if (rfProject == null) {
            return null;
        }

        int offset = ((DVTEditor)editor).getCursor();

        // RfUtils resolves the element from the file, its document and the character offset of the
        // cursor.
        IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(file, document, offset);
        if (namedElementAndScope != null) {
            return namedElementAndScope.getIRfNamedElement();
        }
        return null;
    }
}
