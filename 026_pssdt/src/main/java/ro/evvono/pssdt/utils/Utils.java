package ro.evvono.pssdt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.IPSSModel;
import ro.evvono.pssdt.model.IPSSProject;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.indexer.IdentifierIndexer;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.semantic.RfSemanticError;
import ro.evvono.pssdt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.pssdt.model.reflection.views.PSSQuickViewersUtil;
import ro.evvono.pssdt.parser.PSSFileInstance;
import ro.evvono.pssdt.parser.PSSFileInstancesMap;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.highlight.PSSSemanticHighlighter;

public class Utils {

    /**
     * This and the next file-name helpers forward unchanged to the shared dvt Utils class and add
     * no PSS-specific logic.
     */
    public static String getFileExtension(File file)
    {
        return ro.evvono.dvt.utils.Utils.getFileExtension(file);
    }

    public static String getFileExtension(String fileName) {
        return ro.evvono.dvt.utils.Utils.getFileExtension(fileName);
    }

    public static String getFileNameNoExtension(File file) {
        return ro.evvono.dvt.utils.Utils.getFileNameWithoutExtension(file);
    }

    public static String getFileNameNoExtension(String fileName) {
        return ro.evvono.dvt.utils.Utils.stripFileExtension(fileName);
    }

    public static String getFileName(File file) {
        return ro.evvono.dvt.utils.Utils.getFileName(file);
    }

    public static String getFileName(String pathString) {
        return ro.evvono.dvt.utils.Utils.getFileName(pathString);
    }

    /**
     * Positions travel as Object so callers need no JFace types. The accessors below cast back to
     * Position, so passing any other type throws ClassCastException.
     */
    public static Object createPosition(int offset, int length) {
        return new DVTPosition(offset, length);
    }

    public static boolean positionDeleted(Object position) {
        return ((Position)position).isDeleted;
    }

    public static int positionLength(Object position) {
        return ((Position)position).length;
    }

    public static int positionOffset(Object position) {
        return ((Position)position).offset;
    }

    /**
     * this method is used to call numberOfLines method
     * @param document the Document
     * @return the number of lines in document
     */
    public static int documentNumberOfLines(Object document)
    {
        return ((IDocument)document).getNumberOfLines();
    }

    /**
     * this method is used to call lineOffset method
     * @param document the Document
     * @param line    the number of the line
     * @return the offset in document
     * @throws Exception (BadLocationException – if the line is invalid in this document)
     */
    public static int documentLineOffset(Object document,int line) throws Exception
    {
        return ((IDocument)document).getLineOffset(line);
    }

    /**
     * this method is used to call addPosition method
     * @param document the Document
     * @param cat  the position category
     * @param position the Position
     */
    public static void addDocumentPosition(Object document,String cat, Object position) throws Exception
    {
        // JFace addPosition throws for a category the document does not define, so an unknown
        // category makes this return quietly and the position is never tracked.
        if (!((IDocument)document).containsPositionCategory(cat))
            return;
        ((IDocument)document).addPosition(cat, (Position)position);
    }

    public static int convertPositionToLine(Object document, int offset) {

        try {
            if (document == null)
                return -1;

            if (((IDocument) document).getLength() <= offset) {
                return -1;
            }

            return ((IDocument) document).getLineOfOffset(offset)+1; // line number starts from 1 and the line starts from 0
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return -1;
    }

    /**
     * Resolves the absolute path against the Eclipse project behind the reflection project and
     * returns the matching workspace resource.
     */
    public static IResource getFileAdapter(RfProject rfProject, String fullPath) {

        return DVTFileUtils.getInstance().resolveAbsoluteFile(rfProject.getProject(), fullPath);
    }

    public static String getCrossPlatformPath(String inputPath)
    {
        return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(inputPath);
    }

    // clean ALL semantic markers for ALL files in project
    public static void cleanSemanticMarkers(IProject project)
    {
       SemanticErrorsManager.getInstance().clean(project);
    }

    /**
     * Hands the whole map of semantic errors to the manager as the result of a reparse of this
     * project. toConsole is passed through unchanged.
     */
    public static void triggerSemanticMarkers(RfProject rfProject, Map<String, Collection<RfSemanticError>> semanticErrors, boolean toConsole)
    {
        SemanticErrorsManager.getInstance().reparsed(rfProject.getProject(), semanticErrors, toConsole);
    }

    /**
     * syncExec blocks the caller until the body has run on the UI thread, so any editor connection
     * is finished when this returns. Each missing link in the chain workbench, window, page,
     * editor, file, parser path ends the run quietly, and any exception is logged.
     */
    public static void connectActiveOpenEditor(final RfProject rfProject) {

        // Runs synchronously on the Display thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {

                // check to see if any editor is open and active
                try {
                    // A project without a file-editor registry has nothing to connect the editor
                    // to.
                    if (rfProject.getFileEditors() == null) {
                        return;
                    }

                    IWorkbench wb = PlatformUI.getWorkbench();
                    if (wb == null)
                        return;

                    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                    if (win == null)
                        return;

                    IWorkbenchPage page = win.getActivePage();
                    if (page == null)
                        return;

                    IEditorPart editor = page.getActiveEditor();

                    if (editor == null)
                        return;

                    // Only PSS editors are bound to the PSS model, so editors of other languages
                    // are left alone.
                    if (!(editor instanceof PSSEditor))
                        return ;

                    IFile pssFile = (IFile) editor.getAdapter(IResource.class);
                    if (pssFile == null)
                        return ;

                    ParserPath editorParserPath = rfProject.resource2parser(pssFile);
                    if (editorParserPath == null)
                        return ;

                    // A compiled file gets its document bound to the model, and listeners are told
                    // that parsing ended for just this one path, as they would be after a real
                    // parse.
                    if (rfProject.isCompiled(editorParserPath)) {
                        rfProject.connectFileToDocument(editorParserPath, (DVTEditor) editor, false);
                        rfProject.notifyParsingEndUsingParserPath(new HashSet<ParserPath>(Arrays.asList(editorParserPath)));

                    } else {
                        // the opened file is not compiled
                        PSSQuickViewersUtil.getInstance().scheduleReparseIfNonTop((DVTEditor)editor);
                    }
                }
                catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        });
    }

    public static IIdentifierIndexerExtension getIndexer(IProject pssProject)
    {
        return IdentifierIndexerManager.getInstance().getProjectIndexer(IdentifierIndexer.class, pssProject);
    }

    /**
     * Run given runnable on the UI thread.
     */
    public static void runOnDisplayThread(Runnable r)
    {
        // Unlike connectActiveOpenEditor, this queues the runnable with asyncExec and returns at
        // once. A null runnable is ignored.
        if (r==null)
            return ;

        PlatformUI.getWorkbench().getDisplay().asyncExec(r);
    }

    /**
     * Get end offset for a given position.
     */
    public static int getEndOffset(Object position)
    {
        // A null position gives 0. Example: offset 5 with length 3 gives 8, the first offset after
        // the range.
        if (position != null) {
            return ((Position)position).getOffset() + ((Position)position).getLength();
        }
        else {
            return 0;
        }
    }

    public static int getStartOffset(Object position) {
        if (position != null) {
            return ((Position)position).getOffset();
        }
        else {
            return 0;
        }
    }

    public static int convertLineToOffset(Object document, int line) {

        try {
            if (document == null)
                return -1;

            return ((IDocument) document).getLineOffset(line-1);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    public static void refreshMarkers(RfProject rfProject)
    {
        // Re-runs both decorators by id with this project as the element, so compiled-state and
        // colour labels reflect the project's current model.
        DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", new Object[] { rfProject });
        DVTAbstractDecorator.decorate("ro.evvono.dvt.DifferentColorsDecorator", new Object[] { rfProject });
    }

    public static RfProject getRfProject(IProject project)
    {
        return RfManager.getInstance().getRfProject(project);
    }

    /**
     * Reads the per-file limit on syntactic problems from the project's build configuration.
     */
    public static int maxIssuesKindNumber(IProject project) {
        return BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
    }

    public static IPSSProject getPSSProject(IProject project) {
        IPSSModel pssModel = PSSModelManager.getInstance().getPSSModel();
        return pssModel.getPSSProject(project);
    }

    public static int documentLength(IDocument document) {
        return document.getLength();
    }

    public static IPath getStateLocation() {
        return PSSPlugin.getDefault().getStateLocation();
    }

    /**
     * Does nothing unless both a file model and an editor are given. Each call builds a new
     * semantic highlighter over the editor's current document, and the SEMANTIC_HIGHLIGHT entry in
     * the objection manager is cleared once the start call returns.
     */
    public static void startHighlight(IRfFileDef rfFileDef, DVTEditor editor) {
        if(rfFileDef==null || editor==null)
            return ;
        DVTHlUtils.startHighlight(rfFileDef, editor, new PSSSemanticHighlighter(editor.getDocument()), PSSPlugin.getDefault(), "highlight.semantic");

        ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
    }

    /**
     * Connect range positions for custom pragmas related to the file to the document.
     *
     * @param document
     * @param file
     */
    public static void connectPragmaCodePositions(IDocument document, RfFileDef file, Set<DVTSemanticFoldingPosition> foldingPositions) {

        // The guards come before any category change, so a null argument leaves the document's
        // positions untouched.
        try {
            if (document == null)
                return;

            if(file == null)
                return;

            if (foldingPositions == null)
                return;

            // Remove old custom pragmas positions
            if (document.containsPositionCategory("CUSTOM_PRAGMA")) {
                try {
                    document.removePositionCategory("CUSTOM_PRAGMA");
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            document.addPositionCategory("CUSTOM_PRAGMA");

            if (BuildConfigManager.getCustomPragmas(file.getRfProject().getProject()).isEmpty()) {
                return;
            }

            Collection<CustomPragmaUsage> pragmas = getCustomPragmas(file.getRfProject(), file.getParserPath());
            if (pragmas == null) {
                // project file has been decompiled and the pragmas collection has been deleted
                ro.evvono.dvt.utils.Utils.notifyHighlightPositionsChange(document, "CUSTOM_PRAGMA");
                return;
            }

            ro.evvono.dvt.ui.Utils.addCustomPragmasPositions(pragmas, foldingPositions, document);

            ro.evvono.dvt.utils.Utils.notifyHighlightPositionsChange(document, "CUSTOM_PRAGMA");

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }


    /**
     * Get the custom pragmas for a file, collected from all its file instances.
     *
     * @param project
     * @param parserPath
     *            The parser path
     * @return The list of per file custom pragmas or null if file is not compiled/parsed
     */
    public static List<CustomPragmaUsage> getCustomPragmas(RfProject project, ParserPath parserPath) {
        if ((project == null) || (parserPath == null)) {
            return null;
        }

        PSSFileInstancesMap instances = project.getFileInstancesMap();
        if (instances == null)
            return null;

        List<PSSFileInstance> instancesList = instances.getFileInstances(parserPath);
        if((instancesList == null) || (instancesList.isEmpty())) {
            return null;
        }

        List<CustomPragmaUsage> pragmasList = new ArrayList<CustomPragmaUsage>();
        for(PSSFileInstance fi: instancesList) {
            pragmasList.addAll(fi.getCustomPragmas());
        }
        return pragmasList;
    }

    public static void setCustomPragmas(RfProject project, ParserPath parserPath, List<CustomPragmaUsage> pragmaUsages) {
        if ((project == null) || (parserPath == null)) {
            return;
        }

        PSSFileInstancesMap instances = project.getFileInstancesMap();
        if (instances == null)
            return;

        List<PSSFileInstance> instancesList = instances.getFileInstances(parserPath);
        if((instancesList == null) || (instancesList.isEmpty())) {
            return;
        }

        // Remove all pragmas from file instances models
        for(PSSFileInstance fi: instancesList) {
           fi.cleanCustomPragmas();
        }

        // Set pragmas to file instances only to first file instance model
        instancesList.get(0).setCustomPragmas(pragmaUsages);
    }

    /**
     * Reads the integer preference "editor.numberOfLines" from the PSS plugin store. As with any
     * IPreferenceStore, a key with no value and no default reads as 0.
     */
    public static int getCodeFoldingNofLines() {
        return PSSPlugin.getDefault().getPreferenceStore().getInt("editor.numberOfLines");
    }

    /**
     * Queued on the UI thread. Errors are logged by message only, and a missing active window or
     * page skips the update.
     */
    public static void startUpdateScopeBreadcrumb(final DVTEditor editor) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
                    if (activeWorkbenchWindow == null) return;
                    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
                    if (activePage == null) return;
                    // Breadcrumbs are made writable again even when the editor is hidden. The
                    // scope breadcrumb is rebuilt from the current cursor only when the editor is
                    // visible.
                    Utils.internalSetReadOnlyBreadcrumbs(editor, false);
                    if (activePage.isPartVisible(editor)) {
                        ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration(
                                editor.getBreadcrumb(true), editor.getCursor(), (IFile) editor.getAdapter(IResource.class), true);
                        editor.updateBreadcrumb(ScopeBreadcrumbViewer.class, configuration);
                    }
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e.getMessage());
                }
            }
        });
    }

    /**
     * Used to set all the breadcrumbs to read only to true.
     */
    public static void setReadOnlyBreadcrumbs() {
        // Runs as a system job, so no progress appears to the user. getEditor(false) does not
        // restore editors, so an editor that has not been restored yields null, fails the
        // instanceof check and is skipped.
        Job updateBCJob = new Job("Setting read-only Breadcrumbs...") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (IEditorReference edReference : ro.evvono.dvt.ui.Utils.getEditorReferences()) {
                    IEditorPart editor = edReference.getEditor(false);
                    if (editor instanceof DVTEditor) {
                        internalSetReadOnlyBreadcrumbs((DVTEditor) editor, true);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        updateBCJob.setSystem(true);
        updateBCJob.schedule();
    }

    /**
     * Only thick breadcrumb viewers change, and their model readiness is set to the opposite of
     * isReadOnly. For an editor visible on the active page, changeReadOnlyState is also called on
     * each one. With no active window or page, nothing changes.
     */
    private static void internalSetReadOnlyBreadcrumbs(DVTEditor editor, boolean isReadOnly) {
        IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null)
            return;
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null)
            return;

        boolean forceReadOnly = false;
        if (activePage.isPartVisible(editor)) {
            forceReadOnly = true;
        }
        List<AbstractBreadcrumbViewer> breadcrumbViewers = editor.getBreadcrumbViewers();
        for (AbstractBreadcrumbViewer breadcrumb : breadcrumbViewers) {
            if (!(breadcrumb instanceof ThickBreadcrumbViewer))
                continue;
            ((ThickBreadcrumbViewer) breadcrumb).setModelReady(!isReadOnly);
            if (forceReadOnly) {
                ((ThickBreadcrumbViewer) breadcrumb).changeReadOnlyState();
            }
        }
    }
}
