package ro.evvono.dvt.ls;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.HotspotManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateEditorOptionsParams;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.ui.editor.EEditor;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/**
 * Singleton holding the language server's view of open editors, the dirty-file set and the active
 * editor path; every map key and set entry is a normalized path.
 */
public enum LSEditorsManager
{
    INSTANCE;

    /**
     * Map holding all opened editors.
     * The key of the map is the normalized file path.
     */
    private Map<String, DVTEditor> openedEditors = Collections.synchronizedMap(new HashMap<>());

    /**
     * Set containing the normalized paths of all the dirty files.
     */
    private Set<String> dirtyFiles = new HashSet<>();

    /**
     * The normalized path of the current active editor.
     * Will be null if there is no active editor.
     */
    private String activeEditorNormalizedPath;

    /**
     * Adds an editor to the map of opened editors.
     * Ads the path of the file belonging to the editor to {@link HotspotManager}
     *
     * @param editor The editor to be added
     */
    public void addOpenedFile(DVTEditor editor)
    {
        if (editor == null)
            return;

        // The raw path goes to HotspotManager while the map key is the normalized path.
        String filePath = editor.getFilePath();
        HotspotManager.getInstance().recordPath(filePath);
        openedEditors.put(LSUtils.INSTANCE.normalizePath(filePath), editor);
    }

    /**
     * Removes an editor from the map of opened editors.
     * Also removes the file path from the dirty set.
     * If the editor belonging to the given file path was the active editor,
     * sets activeEditorNormalizedPath to null.
     *
     * @param filePath The path of the file
     */
    public void removeOpenedFile(String filePath)
    {
        if (filePath == null)
            return;

        String normalizedPath = LSUtils.INSTANCE.normalizePath(filePath);
        openedEditors.remove(normalizedPath);
        // Passes the raw path; removeDirtyFile normalizes it itself.
        removeDirtyFile(filePath);

        // Compared on normalized paths, so the active path is cleared even when the caller's
        // spelling differs from the stored one.
        if (normalizedPath.equals(activeEditorNormalizedPath))
            activeEditorNormalizedPath = null;
    }

    /**
     * Initializes the list of opened editors from a list of {@link TextDocumentPositionParams}
     * objects. Each such object contains information about a file considered to be opened in the
     * IDE. For each file a corresponding editor is initialized and added to the map of editors.
     * The initialized editors also have {@code updateEnabled} set to true.
     *
     * @param files the list of files considered to be opened.
     */
    public void initOpenedFiles(List<TextDocumentPositionParams> files)
    {
        if (files == null)
        {
            // A null list replaces the map with a fresh empty one instead of clearing the old one,
            // so views already returned by getOpenedEditors or getOpenEditorsFullPaths keep
            // showing the old entries.
            openedEditors = Collections.synchronizedMap(new HashMap<>());
            return;
        }
        for (TextDocumentPositionParams docPos : files)
        {
            String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(docPos.getTextDocument()
                                                                              .getUri());
            // This may already register the editor; the addOpenedFile below registers it again
            // under the same normalized key, which only overwrites the entry.
            DVTEditor editor = getOrInitializeEditor(filePath);
            if (editor == null)
                continue;

            addOpenedFile(editor);
            // Files reported open by the client get updates enabled whether or not the editor
            // existed before.
            editor.setUpdateEnabled(true);

            IDocument document = editor.getDocument();
            int offset = LSUtils.INSTANCE.convertPositionToOffset(document, docPos.getPosition());
            editor.setLastOffset(offset);
        }
    }

    /**
     * Changes the currently active editor path.
     * Nothing happens if the given path is null
     * or if {@code ignoreNextChangeActive} is {@code true}.
     *
     * @param ignoreNextChangeActive boolean value that decides if the currently active
     *                               editor path should be changed or not
     * @param params                 {@link ChangeActiveEditorParams} object containing the
     *                               path for the new active editor
     */
    public void changeActiveEditorNormalizedPath(BooleanSupplier ignoreNextChangeActive,
                                                 ChangeActiveEditorParams params)
    {
        // Both a null path and a set ignore flag leave the active path and the reparse schedule
        // untouched.
        if (!ignoreNextChangeActive.getAsBoolean() && params.getFilePath() != null)
        {
            activeEditorNormalizedPath = LSUtils.INSTANCE.normalizePath(params.getFilePath());

            // Runs after the path is set, so getActiveEditor() resolves the new path; if that path
            // was never registered through addOpenedFile, the editor passed here is null.
            DVTQuickViewersUtil.getInstance()
                    .scheduleReparseIfNonTop(getActiveEditor());
        }
        else
        {
            return;
        }
    }

    /**
     * Gets all opened editors
     *
     * @return all opened editors
     */
    public Collection<DVTEditor> getOpenedEditors()
    {
        // A live view of the synchronized map; callers iterating it must synchronize on the map
        // themselves.
        return openedEditors.values();
    }

    /**
     * Gets the set of paths of all the opened editors
     *
     * @return the set of paths of all the opened editors
     */
    public Set<String> getOpenEditorsFullPaths()
    {
        return openedEditors.keySet();
    }

    /**
     * Returns true if the editor of the given file path is opened.
     * The given file path is not normalized.
     *
     * @param filePath file path
     * @return true if the editor of the given file is opened
     */
    public boolean isEditorOpened(String filePath)
    {
        if (filePath == null)
            return false;

        // Looked up without normalizing, so it matches only when the caller already passes the
        // normalized form used as the key.
        return openedEditors.containsKey(filePath);
    }

    /**
     * Returns the active editor.
     * WARNING: This can be null
     *
     * @return the active editor
     */
    public DVTEditor getActiveEditor()
    {
        // Returns null when there is no active path or when the active file has no registered
        // editor.
        return openedEditors.get(activeEditorNormalizedPath);
    }

    /**
     * Returns the current active editor path.
     * WARNING: This can be null
     *
     * @return the current active editor path
     */
    public String getActiveEditorNormalizedPath()
    {
        return activeEditorNormalizedPath;
    }

    /**
     * Returns an already existing opened editor or the editor provided by the file's
     * IRfSingleLangProject if found, based on the given file path.
     *
     * @param path the file path
     * @return an already existing opened editor or the editor provided by the project
     */
    public DVTEditor getEditor(String path)
    {
        return getEditor(new ParserPath(path));
    }

    /**
     * Returns an already existing opened editor or the editor provided by the file's
     * IRfSingleLangProject if found, based on the given file path.
     * For build configuration files a new BCEditor is created.
     *
     * @param path the file path
     * @return an already existing opened editor or the editor provided by the project
     */
    public DVTEditor getEditor(ParserPath path)
    {
        // Checked with the raw path string, so a hit depends on it matching the normalized key.
        if (openedEditors.containsKey(path.path))
            return openedEditors.get(path.path);

        LanguageKind language = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(path);
        // With no known language, no project is looked up and only the BC branch below can still
        // yield an editor.
        IRfSingleLangProject rfProject =
                language != null ? LSManager.INSTANCE.getIRfProject(language) : null;
        if(rfProject != null)
            return rfProject.getEditor(path);
        else if(LanguageKind.BC.equals(language))
        {
            // each time a new BCEditor is created with a valid document
            IDocument document = null;
            DocumentManager manager = new DocumentManager();
            try {
                // The document is read only while the manager is active; deactivate runs in
                // finally so an exception from getDocument still releases it.
                manager.activate();
                    document = manager.getDocument(
                    path,
                    false,
                    LSManager.INSTANCE.getIProject());
            }finally {
                manager.deactivate();
            }
            // Build configuration editors are never cached here, so each call returns a new
            // instance.
            return new BCEditor(document);
        }

        return null;
    }

    /**
     * Gets or initializes an editor from the given file path.
     * If there is no existing editor for a given file then it
     * creates and adds one to the list of openedEditors.
     *
     * @param filePath the file path
     * @return editor for the given file path
     */
    public DVTEditor getOrInitializeEditor(String filePath)
    {
        return getOrInitializeEditor(filePath, false);
    }

    /**
     * Gets or initializes an editor from the given file path.
     * If there is no existing editor for a given file, then it
     * creates and adds one to the list of openedEditors if
     * {@code skipOpenedRegistration = false}.
     *
     * @param filePath the file path
     * @param skipOpenedRegistration if the new editor should be added to the opened editors
     *                               list
     * @return editor for the given file path
     */
    public DVTEditor getOrInitializeEditor(String filePath, boolean skipOpenedRegistration)
    {
        // In the MCP CLI endpoint the opened-editors cache is bypassed, so an editor is always
        // resolved afresh.
        if (!LSStateManager.INSTANCE.isMCPCLIEndpoint() && openedEditors.containsKey(filePath))
            return openedEditors.get(filePath);

        DVTEditor result = null;

        ParserPath parserPath = new ParserPath(filePath);
        LanguageKind language =
                LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(parserPath);

        // Unlike getEditor(ParserPath), this does not check the language for null before asking
        // for the project.
        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(language);
        if (rfProject != null)
            result = rfProject.getEditor(parserPath);

        if (result != null)
            return result;

        IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
        // May return null when the document is not an LSDocument or no editor fits the language;
        // addOpenedFile then ignores it.
        result = initializeEditor(document, language);

        // In the MCP CLI endpoint new editors are never registered as opened, so the cache stays
        // empty there.
        if (!LSStateManager.INSTANCE.isMCPCLIEndpoint() && !skipOpenedRegistration)
            addOpenedFile(result);

        return result;

    }

    /**
     * Gets or initializes an editor from the given file path
     * considering a default file content.
     * If there is no existing editor for a given file then it
     * creates one.
     *
     * @param filePath the file path
     * @param document the default document for the created editor
     * @return editor for the given file path
     */
    public DVTEditor getOrInitializeEditorWithContent(String filePath, IDocument document)
    {
        if(openedEditors.containsKey(filePath))
            return openedEditors.get(filePath);

        DVTEditor result = null;

        ParserPath parserPath = new ParserPath(filePath);
        LanguageKind language =
                LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(parserPath);

        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(language);
        if (rfProject != null)
            result = rfProject.getEditor(parserPath);

        if (result != null)
        {
            LanguageKind editorLanguage = result.getLanguage();
            // A project editor is reused only when its language matches the one detected for the
            // path; otherwise a new editor is built from the given document.
            if(editorLanguage != null && editorLanguage.equals(language))
            {
                result.setUpdateEnabled(true);
                return result;
            }
        }

        // when a document is not provided it cant be considered that an editor should be created
        if(!(document instanceof LSDocument))
            return null;

        ((LSDocument)document).installProjection();

        // Unlike initializeEditor, the result is neither connected to a project nor registered as
        // opened.
        result = createEditorForKind(language, document);

        if(result == null)
            return null;

        result.setUpdateEnabled(true);
        return result;
    }

    /**
     * Initializes an editor from the given document.
     * If there is already an existing editor created for the given document
     * then this method will override it.
     *
     * @param document the document
     * @param languageKind the document file language
     * @return editor for the given document
     */
    public DVTEditor initializeEditor(IDocument document, LanguageKind languageKind)
    {
        if(!(document instanceof LSDocument))
            return null;

        ((LSDocument)document).installProjection();

        DVTEditor editor = createEditorForKind(languageKind, document);

        if(editor == null)
            return null;

        // In the MCP CLI endpoint the editor is returned without being connected to a project
        // model.
        if (!LSStateManager.INSTANCE.isMCPCLIEndpoint())
        {
            IRfSingleLangProject rfProject =
                    LSManager.INSTANCE.getIRfProject(languageKind);

            if (rfProject == null)
                return editor;

            // e editors are connected by module name through RfProject; every other language is
            // connected by file path.
            if (LanguageKind.E == editor.getLanguage())
                ((RfProject) rfProject).connectModuleToDocument(editor.getModuleName(), 
                                                                editor.getParserPath(), editor, false);
            else
                rfProject.connectFileToDocument(editor.getParserPath(), editor, false);
        }
        return editor;
    }

    /**
     * Instantiates a DVTEditor for the given language kind and document.
     *
     * @param languageKind the language kind of the created editor
     * @param document the document that the created DVTEditor will hold a reference to
     *
     * @return the editor created from the given document, or null if none fits
     */
    private DVTEditor createEditorForKind(LanguageKind languageKind, IDocument document)
    {
        DVTEditor editor = null;
        if (LanguageKind.VLOG.equals(languageKind))
            editor = new VlogEditor(document);
        else if (LanguageKind.VHDL.equals(languageKind))
            editor = new VhdlEditor(document);
        else if (LanguageKind.E.equals(languageKind))
            editor = new EEditor(document);
        else if (document instanceof LSDocument)
        {
            LSDocument lsDoc = (LSDocument) document;
            // Build configuration is detected from the document's file path, not from the language
            // kind, so BC documents reach here with any language other than VLOG, VHDL or E.
            if(lsDoc == (LSDocument) document &&
                    LSUtils.INSTANCE.isBuildConfigFile(lsDoc.getFilePath()))
                return new BCEditor(document);
        }
        return editor;
    }

    /**
     * Sets the last offset (current cursor position) for a given file
     *
     * @param ignoreNextChangeActive boolean value that decides if the currently active
     *                               editor path should be changed or not
     * @param params                 {@link TextDocumentPositionParams} object
     *                               containing information about the offset position
     */
    //TODO maybe add only the current active to the openedFiles
    // there can be multiple opened editors with multiple caret offset
    public void onDidChangeCursorPosition(BooleanSupplier ignoreNextChangeActive,
                                          TextDocumentPositionParams params)
    {
        if (ignoreNextChangeActive.getAsBoolean())
            return;

        TextDocumentIdentifier txtDoc = params.getTextDocument();
        if (txtDoc == null || txtDoc.getUri() == null)
            return;

        String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(txtDoc.getUri());
        if (filePath == null)
            return;

        // getEditor may create a new editor without registering it, so the offset can land on a
        // throwaway instance.
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
        if (editor == null)
            return;

        IDocument document = editor.getDocument();
        Position position = params.getPosition();
        if (position == null)
            return;

        int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
        editor.setLastOffset(offset);
    }

    /**
     * Adds a file to the dirty files list
     *
     * @param path the full pathname of the file
     */
    public void addDirtyFile(String path)
    {
        dirtyFiles.add(LSUtils.INSTANCE.normalizePath(path));
    }

    /**
     * Removes a file from the dirty files list
     *
     * @param path the full pathname of the file
     */
    public void removeDirtyFile(String path)
    {
        dirtyFiles.remove(LSUtils.INSTANCE.normalizePath(path));
    }

    /**
     * Clears the dirty files list
     */
    public void clearDirtyFiles()
    {
        dirtyFiles.clear();
    }

    /**
     * Verifies if a file is dirty
     *
     * @param filePath The full pathname of the file
     * @return {@code true} if the file is already added or {@code false} otherwise
     */
    public boolean isFileDirty(String filePath)
    {
        if (filePath == null)
            return false;
        return dirtyFiles.contains(LSUtils.INSTANCE.normalizePath(filePath));
    }

    /**
     * Updates the DVTPresentationReconciler positions of the given editor
     * 
     * @param editor the editor whose reconciler is updated
     * @param removedPreviousLines the region whose presentation (styles and folding positions) is computed
     */
    public void updatePresentationReconcilerPositions(DVTEditor editor, IRegion removedPreviousLines)
    {
        // Only editors backed by an LSDocument have reconciler positions to update.
        if (editor == null)
            return;
        
        IDocument document = editor.getDocument();
        if (!(document instanceof LSDocument))
            return;

        // Passes a null viewer; this relies on the configuration returning its reconciler without
        // one.
        IPresentationReconciler presentationReconciler = editor.getSourceViewerConfiguration().getPresentationReconciler(null);
        if (presentationReconciler instanceof DVTPresentationReconciler)
        {
            // Problem markers are not kept as document positions here: DiagnosticsManager
            // recomputes and sends them, so only the presentation of the region (its styles and
            // folding positions) and the folding annotations read by FoldingManager are updated.
            ((DVTPresentationReconciler) presentationReconciler).cachePresentation(removedPreviousLines, document);
            ((DVTPresentationReconciler) presentationReconciler).updateFolding(document,
                                                                   ((LSDocument) document).getAnnotationModel());
        }
    }
    
    /**
     * Applies only the options present in params; null fields keep the editor's current setting.
     */
    public void updateEditorOptions(UpdateEditorOptionsParams params)
    {
        if(params == null)
            return;

        final String filePath = params.getFilePath();
        if (filePath == null)
        {
            return;
        }

        final DVTEditor editor = getEditor(filePath);
        if (editor == null)
        {
            return;
        }
        // Tab size
        if (params.getTabSize() != null)
        {
            editor.setTabSize(params.getTabSize());
        }

        // Insert spaces
        if (params.getInsertSpaces() != null)
        {
            editor.setInsertSpaces(params.getInsertSpaces());
        }

        // Line ending (EOL)
        // Other line endings are left unchanged
        if (params.getEol() != null)
        {
            UpdateEditorOptionsParams.EndOfLine eol = UpdateEditorOptionsParams.EndOfLine.fromCode(params.getEol());
            // Codes that map to neither LF nor CRLF fall to the default branch and leave the line
            // ending unchanged.
            switch (eol)
            {
                case LF:
                    editor.setLineDelimiter("\n");
                    break;
                case CRLF:
                    editor.setLineDelimiter("\r\n");
                    break;
                default:
                    break;
            }
        }
    }
}
