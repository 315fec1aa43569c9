/*
 * Serves language-server rename requests for Verilog, VHDL and e-Language elements, and reacts to
 * files that the client reports as renamed. prepareRename checks that the element under the cursor
 * may be refactored and returns the identifier's range. rename validates the new name and picks a
 * language-specific refactor info and delegate. It turns their matches into text edits per file,
 * may add a file-rename operation with include updates, and returns one WorkspaceEdit. When a file
 * rename is added, the edit first creates a marker file named from renameRequestId.
 * updateIncludesInRenamedFiles, reached through updateFileInstance after the client renames the
 * file, finds that marker and skips include updates that rename already produced.
 */
package ro.evvono.dvt.ls.rename;

import java.io.File;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.CreateFile;
import org.eclipse.lsp4j.CreateFileOptions;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.Either3;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.WithProgressManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataUtils;
import ro.evvono.dvt.ls.extendedDataTypes.FileAttributes;
import ro.evvono.dvt.ls.extendedDataTypes.SaveFilesParams;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceMetadataParams;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.actions.ERenameRefactorActionCommon;
import ro.evvono.edt.base.ui.refactor.rename.ERenameDelegate;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameDelegate;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameRefactorInfo;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileInfo;

/**
 * Singleton holding the marker counter and the temporary directory shared by rename and the
 * file-rename handlers.
 */
public enum RenameManager {
    INSTANCE;

    /**
     * Counter embedded in marker file names. rename increments it before creating a marker, and
     * updateIncludesInRenamedFiles increments it after finding one, so both sides build the same
     * name in between.
     */
    private long renameRequestId;
    /**
     * Directory holding the rename marker files, set once by the static initializer below.
     */
    private String DVT_LS_TMP_DIR;

    static {
        // With DVT_USER_DIR unset and user.home set to H, the directory becomes H/.dvt/ls/tmp on a
        // system whose separator is '/'. It is created here if missing, so marker files can be
        // written later.
        String DVT_USER_DIR = System.getenv("DVT_USER_DIR");
        if (DVT_USER_DIR == null) {
            DVT_USER_DIR = System.getProperty("user.home") + File.separatorChar + ".dvt";
        }
        INSTANCE.DVT_LS_TMP_DIR = DVT_USER_DIR + File.separatorChar + "ls" + File.separatorChar + "tmp";
        File file = new File(INSTANCE.DVT_LS_TMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    
    /**
     * Returns null, which tells the client no rename is possible, on cancellation, when no editor
     * or document exists for the file, or when the element check fails. Otherwise it returns the
     * first Either3 alternative holding the word range.
     */
    public Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior> prepareRename(BooleanSupplier isCancelled,
    		PrepareRenameParams params) {

        if (isCancelled.getAsBoolean()) {
            return null;
        }

        String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        Position position = params.getPosition();
        // Runs before the element lookup, so pending incremental work on delayed files is forced
        // first. Cancellation is checked again afterwards because that step may take time.
        LSIncrementalBuildManager.INSTANCE.forceIncrementalDelayedFiles();

        if (isCancelled.getAsBoolean()) {
            return null;
        }

        DVTEditor activeEditor = LSEditorsManager.INSTANCE.getEditor(fileName);
        if (activeEditor == null) {
            return null;
        }

        IDocument document = activeEditor.getDocument();
        if (document == null) {
            return null;
        }

        int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
        IRfNamedElement namedElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
        LanguageKind lang = activeEditor.getLanguageKind();
        // Both messages depend on the editor language. Any language other than VLOG or VHDL gets
        // the e-Language wording.
        String runtimeMessage = lang == LanguageKind.VLOG 
				  								? "The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location."
				  								: lang == LanguageKind.VHDL 
				  										? "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location."
					  									: "The operation is unavailable on the current selection (the scope could not be determined). Please select another e-Language element name or the same element from another location.";
		String predefinedMessage = lang == LanguageKind.VLOG 
				  										? "The operation is not allowed on the current selection (the selected element is predefined). Please select another Verilog Language element."
				  										: lang == LanguageKind.VHDL 
				  												? "The operation is not allowed on the current selection (the selected element is predefined). Please select another VHDL Language element."
							  											: "The operation is not allowed on the current selection (the selected element is predefined). Please select another e-Language element.";
        // A false result ends the request with null, so the client receives no range.
        boolean checkResult = RenameUtils.INSTANCE.checkElementRefactorable(namedElement,
                LSManager.INSTANCE.getIProject(), true, 
                runtimeMessage, predefinedMessage);
        if (!checkResult) {
            return null;
        }

        // the range of the identifier under the cursor
        IRegion region = activeEditor.getWordFinder().findWord(document, offset);
        // The end position comes from offset plus length. For example, a word found at offset 10
        // with length 5 gives an end at offset 15, just past the last character.
        Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, region.getOffset());
        Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document,
                region.getLength() + region.getOffset());
        return Either3.forFirst(new Range(startPosition, endPosition));
    }

    /**
     * The same title both starts and stops the progress notification, so the two calls must use
     * this field.
     */
    private final String PROGRESS_POPUP_TITLE = "Renaming...";

    /**
     * Returns an empty WorkspaceEdit whenever the rename cannot proceed or is cancelled.
     * Validation messages are shown to the user as popups rather than thrown.
     */
    public WorkspaceEdit rename(BooleanSupplier isCancelled, RenameParams params) {
        String newName = params.getNewName();
        String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        Position position = params.getPosition();

        AtomicBoolean isUserCancel = new AtomicBoolean();
        // The callback runs when the user cancels the progress popup. isUserCancel is then checked
        // between the expensive steps below.
        WithProgressManager.INSTANCE.startProgressNotification(PROGRESS_POPUP_TITLE, true, () -> {
            isUserCancel.set(true);
        });
        ParserPath filePath = new ParserPath(fileName);
        DVTEditor activeEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
        if (activeEditor == null) {
            WithProgressManager.INSTANCE.stopProgressNotification(PROGRESS_POPUP_TITLE);
            return new WorkspaceEdit();
        }

        LanguageKind lang = activeEditor.getLanguageKind();
        // Only Verilog uses the predefined-name check and only VHDL uses the keyword check. For
        // e-Language this condition is always false.
        if (lang == LanguageKind.VLOG ? VlogRfReferencesUtils.isPredefinedName(newName, false)
                : (lang == LanguageKind.VHDL && VhdlWordFinder.getInstance().isKeyword(newName))) {
            String message = MessageFormat.format("New name{0} is a keyword.", " '" + newName + "'");
            LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
            WithProgressManager.INSTANCE.stopProgressNotification(PROGRESS_POPUP_TITLE);

            return new WorkspaceEdit();
        }

        // This early return leaves the progress notification running. That matches the finally
        // block, which also skips stopping it when the user cancelled.
        if (isUserCancel.get()) {
            return new WorkspaceEdit();
        }

        DocumentManager manager = new DocumentManager();

        boolean showRefactorConflictsMessage = false;
        // True only when the conflict-behaviour preference is exactly the string "Preview
        // changes".
        boolean previewChanges = "Preview changes".equals(LSPreferencesManager.INSTANCE
                .getCurrentPreferenceValueAsString("DVT.refactoring.defaultBehaviourForRenameConflicts"));
        String message = null;
        ResourceOperation renameOperation = null;
        IProject iProject = LSManager.INSTANCE.getIProject();
        Map<String, Set<TextEdit>> changesPerFile = new LinkedHashMap<>();
        try {
            // Activated inside try so the finally block deactivates it on every return, including
            // the early empty-edit returns.
            manager.activate();
            IDocument document = activeEditor.getDocument();

            if (document == null) {
                return new WorkspaceEdit();
            }

            if (isUserCancel.get()) {
                return new WorkspaceEdit();
            }

            int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
            IRfNamedElementAndScope namedElementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document,
                    offset);

            if (namedElementAndScope == null) {
                return new WorkspaceEdit();
            }
            final IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();

            if (namedElement == null) {
                return new WorkspaceEdit();
            }

            String oldName = namedElement.getName();
            // Checks run in order: blank after trimming, identical to the old name, then
            // identifier validity. For example, "   " gives the "You must provide a new name."
            // popup.
            if (newName.trim().isEmpty()) {
                LClient.INSTANCE.showPopupMessage(MessageType.Error, "You must provide a new name.");
                return new WorkspaceEdit();
            } else if (newName.equals(oldName)) {
                LClient.INSTANCE.showPopupMessage(MessageType.Error, "New name is the same as old name.");
                return new WorkspaceEdit();
            } else if (!RfReferencesUtils.isValidIndentifierName(newName)) {
                String messageText = MessageFormat.format(
                        "New name{0} is not a valid identifier, prefix with '\\' to escape it.", " '" + newName + "'");
                LClient.INSTANCE.showPopupMessage(MessageType.Error, messageText);
                return new WorkspaceEdit();
            }

            // Verilog and VHDL build their info from the element and scope. e-Language takes it
            // from the editor, offset and the e-Language reflection project.
            DVTRenameRefactorInfo info;
            if (lang == LanguageKind.VLOG) {
                info = new VlogRenameRefactorInfo(iProject, namedElementAndScope, null);
            } else if (lang == LanguageKind.VHDL) {
            	info = new VhdlRenameRefactorInfo(iProject, namedElementAndScope, null);
            } else {
                info = ERenameRefactorActionCommon.innerGetRefactorinfo(activeEditor, document, offset, iProject,
						(RfProject) LSManager.INSTANCE.getIRfProject(lang));
            }

            // The new name reaches the delegate through the info's search text.
            info.setSearchText(newName);

            DVTRenameDelegate delegate;
            if (lang == LanguageKind.VLOG) {
                delegate = new VlogRenameDelegate(info, false);
            } else if (lang == LanguageKind.VHDL) {
                delegate = new VhdlRenameDelegate(info, false);
            } else {
            	delegate = new ERenameDelegate(EPluginConfig.getInstance(), info,false);
			}

            if (isUserCancel.get()) {
                // operation canceled by the client
                return new WorkspaceEdit();
            }

            // The monitor reports cancellation only from the user's progress popup, not from the
            // request's isCancelled supplier.
            delegate.checkConditions(new LSProgressMonitor() {

                @Override
                public boolean isCanceled() {
                    return isUserCancel.get();
                }

            });
            if (isUserCancel.get()) {
                // operation canceled by the client
                return new WorkspaceEdit();
            }

            // check for file rename
            String fileToUpdate = RenameUtils.INSTANCE.getDeclarationFilePath(namedElement);
            // A file rename is planned only for Verilog when the declaring file is named after the
            // element and the updateFileName preference is on. Otherwise renameOperation stays
            // null.
            if (fileToUpdate != null) {
                org.eclipse.core.internal.resources.File f = new org.eclipse.core.internal.resources.File(fileToUpdate,
                        null);
                boolean isFileNamedAfterDeclaredElement = false;
                if (lang == LanguageKind.VLOG) {
                	isFileNamedAfterDeclaredElement = VlogRfReferencesUtils.isFileNamedAfterElement(f, namedElement);
                }
                if( isFileNamedAfterDeclaredElement ) {
                	if (LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                            "DVT.systemVerilog.refactoring.updateFileName")) {
                        renameOperation = RenameUtils.INSTANCE.createFileRenameResourceOperation(fileToUpdate, newName, f);
                    }
                }
            }

            IStatus status = delegate.checkStatus();
            // The status is compared by identity with the shared OK_STATUS instance. When a file
            // rename is planned, this conflict handling is skipped entirely.
            if (status != Status.OK_STATUS && renameOperation == null) {
                showRefactorConflictsMessage = true;
                message = status.getMessage();
                IStatus nameConflictStatus = null;
                if (lang == LanguageKind.VLOG ) {
                	nameConflictStatus = VlogRfReferencesUtils.checkNameConflicts(newName, iProject,
	                        namedElement, (IRfNamedElement) namedElement.getEnclosingScope(), false, true);
                } else if( lang == LanguageKind.VHDL ) {
                		nameConflictStatus = VHDLRfReferencesUtils.checkOtherElements(newName, namedElement,
                		        (IRfNamedElement) namedElement.getEnclosingScope());
                }

                if (nameConflictStatus instanceof NameConflictStatus) {
                    RenameUtils.INSTANCE.insertFixMeForNameConflict(namedElement, nameConflictStatus, changesPerFile,
                            manager);
                }
            }

            // Each later check overwrites message, so the last applicable one wins. For example,
            // potential matches plus macro-call matches give "Found matches inside macro calls."
            if (info.hasPotentialMatches()) {
                showRefactorConflictsMessage = true;
                message = "Found potential matches.";
            }

            if (info.hasPostConfigMatches()) {
                showRefactorConflictsMessage = true;
                message = "Found post-config matches.";
            }

            if (info.hasMacroCallMatches()) {
                showRefactorConflictsMessage = true;
                message = "Found matches inside macro calls.";
            }

            // This check uses the request's isCancelled supplier, unlike the other checks, which
            // use the user's popup cancel.
            if (isCancelled.getAsBoolean()) {
                // operation canceled by the client
                return new WorkspaceEdit();
            }

            // Maps each resource to its matches. A null map ends the request with an empty edit.
            HashMap<IResource, Match[]> elementsToUpdate = delegate.getInfo().getMatches();

            if (elementsToUpdate == null) {
                return new WorkspaceEdit();
            }

            // Collects one file change per resource. Its children are converted into text edits by
            // getTextEditsFromChanges below.
            CompositeChange compositeChange = new CompositeChange("");

            for (Map.Entry<IResource, Match[]> elementToUpdate : elementsToUpdate.entrySet()) {
                if (isUserCancel.get()) {
                    // operation canceled by the client
                    return new WorkspaceEdit();
                }
                IResource file = elementToUpdate.getKey();
                // Resources that are not files are skipped, so only file matches produce edits.
                if (file instanceof IFile) {
                    DVTTextFileChange change = delegate.createFileChange((IFile) file, compositeChange);
                    delegate.addMatches((IFile) file, elementToUpdate.getValue(), compositeChange, change, false);
                }
            }

            RenameUtils.INSTANCE.getTextEditsFromChanges(manager, compositeChange.getChildren(),
                    changesPerFile);

            if (renameOperation != null) {
                // update the include statements to the new file name
                org.eclipse.core.internal.resources.File f = new org.eclipse.core.internal.resources.File(fileToUpdate,
                        null);
                // The renamed file keeps its old extension. For example, renaming to "bar" a file
                // with extension "sv" gives "bar.sv", which the include edits then reference.
                String newFileName = newName + "." + f.getLocation().getFileExtension();
                Map<String, List<TextEdit>> elementRenameIncludes = RenameUtils.INSTANCE
                        .computeRenameChangesInIncludes(newFileName, iProject, fileToUpdate);
                for (Map.Entry<String, List<TextEdit>> entry : elementRenameIncludes.entrySet()) {
                    if (isUserCancel.get()) {
                        // operation canceled by the client
                        return new WorkspaceEdit();
                    }
                    String file = LSUtils.INSTANCE.convertFileURIToFilePath(entry.getKey());
                    List<TextEdit> includeChanges = entry.getValue();

                    Set<TextEdit> edits;
                    // Include edits are merged into any set already created for that path, so
                    // equal edits collapse in the HashSet.
                    if (changesPerFile.containsKey(file)) {
                        edits = changesPerFile.get(file);
                    } else {
                        edits = new HashSet<>();
                        changesPerFile.put(file, edits);
                    }
                    edits.addAll(includeChanges);
                }
            }

            if (isUserCancel.get()) {
                // operation canceled by the client
                return new WorkspaceEdit();
            }
            // The client is asked for user input only when conflicts were found and the preference
            // requests a preview.
            boolean isUserInputRequested = showRefactorConflictsMessage && previewChanges;
            WorkspaceEdit workspaceEdit = RenameUtils.INSTANCE.createWorkspaceEdit(changesPerFile, renameOperation,
                    isUserInputRequested);

            // The id is incremented before the marker is added, so the marker name carries the id
            // that hasRenameMarker will compute next.
            if (renameOperation != null) {
                this.renameRequestId++;
                addCreateRenameMarker(workspaceEdit.getDocumentChanges());
            }

            return workspaceEdit;

        } catch (OperationCanceledException ex) {
            return new WorkspaceEdit();
        } finally {
            manager.deactivate();

            // The warning is shown even when an early return followed the point where the flag was
            // set, such as a cancel after the conflict checks.
            if (showRefactorConflictsMessage) {
                LClient.INSTANCE.showPopupMessage(MessageType.Warning, message);
            }
            if (!isUserCancel.get()) {
                WithProgressManager.INSTANCE.stopProgressNotification(PROGRESS_POPUP_TITLE);
            }
        }
    }

    /**
     * Builds the marker URI as "<lsId>_<id>.rename" inside the temporary directory, for example
     * "<lsId>_3.rename" when the id is 3. It inserts the CreateFile at index 0 so the client
     * creates the marker before applying the other changes. The list passed in must be the edit's
     * mutable documentChanges list.
     */
    private void addCreateRenameMarker(List<Either<TextDocumentEdit, ResourceOperation>> changes) {
        File file = Paths
                .get(INSTANCE.DVT_LS_TMP_DIR,
                        String.format("%s_%d.rename", LSStateManager.INSTANCE.getLSId(), this.renameRequestId))
                .toFile();
        String marker = LSUtils.INSTANCE.convertFilePathToFileURI(file.toString());

        // The options set overwrite to true and ignoreIfExists to false.
        changes.add(0, Either.forRight(new CreateFile(marker, new CreateFileOptions(true, false))));
    }

    /**
     * Computes the same marker name as addCreateRenameMarker from the current id. An existing
     * marker is only scheduled for deletion at JVM exit, not removed now.
     */
    private boolean hasRenameMarker() {
        File file = Paths
                .get(INSTANCE.DVT_LS_TMP_DIR,
                        String.format("%s_%d.rename", LSStateManager.INSTANCE.getLSId(), this.renameRequestId))
                .toFile();
        if (file.exists()) {
            file.deleteOnExit();
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the old URI is not in the current metadata. Otherwise the old entry is
     * removed, and it is re-added under the new URI unless the new path maps to an empty language.
     * The event is flagged as a renamed file.
     */
    public void updateMetadataForRenamedFile(String oldUri, String newUri) {

        Map<String, FileAttributes> projectFiles = WorkspaceMetadataManager.INSTANCE.getCurrentMetadata();
        FileAttributes oldMetadataEntry = projectFiles.get(oldUri);
        if (oldMetadataEntry == null) {
            return;
        }
        List<String> toRemove = Collections.singletonList(oldUri);
        Map<String, FileAttributes> toUpdate;
        if ("".equals(WorkspaceMetadataUtils.INSTANCE.computeAssociatedFileLanguage(
                LSUtils.INSTANCE.convertFileURIToFilePath(newUri)))) {
            // is not of required languages, remove from metadata
            toUpdate = null;
        } else {
            // The new entry reuses the old file's attributes unchanged.
            toUpdate = Collections.singletonMap(newUri, oldMetadataEntry);
        }

        LClient.INSTANCE.run((LanguageClientExtension client) -> {
            WorkspaceMetadataParams event = new WorkspaceMetadataParams(toUpdate, toRemove, null, null);
            event.setRenamedFile(true);
            client.workspaceMetadata(event);
        });
    }

    /**
     * File was renamed, update metadata, update the includes in all files from
     * project, rename file instance in memory and update auto generated properties
     * in compile order if required
     *
     * @param oldUri old file name
     * @param newUri new file name
     */
    public void updateFileInstance(String oldUri, String newUri) {
        // Files absent from the metadata are ignored, so none of the steps below run for them.
        Map<String, FileAttributes> projectFiles = WorkspaceMetadataManager.INSTANCE.getCurrentMetadata();
        FileAttributes oldMetadataEntry = projectFiles.get(oldUri);
        if (oldMetadataEntry == null) {
            // fine, this file is not part of listened languages metadata
            return;
        }

        String oldFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(oldUri);
        String newFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(newUri);
        IProject iProject = LSManager.INSTANCE.getIProject();
        if (iProject == null) {
            return;
        }

        String newFileName = new Path(newFilePath).lastSegment();
        if (newFileName == null) {
            return;
        }

        String oldFileName = new Path(oldFilePath).lastSegment();
        // A move that keeps the same file name returns here before any metadata update.
        if (newFileName.equals(oldFileName)) {
            // only the directory changed, not the file name
            return;
        }

        // the file was actually renamed
        // update metadata
        updateMetadataForRenamedFile(oldUri, newUri);

        // Only files recorded as "systemverilog" go on to include, parser-path and compile-order
        // updates.
        if (!"systemverilog".equals(oldMetadataEntry.getLanguageId())) {
            // file is not of systemverilog language, so will not have modules or includes inside
            return;
        }
        // This map is handed to info as its edits-by-URI store.
        HashMap<String, List<TextEdit>> allFileMatchesFromDocManager = new HashMap<>();
        VlogRenameFileInfo info = new VlogRenameFileInfo(
                new org.eclipse.core.internal.resources.File(oldFilePath, iProject));
        info.setNewName(newFileName);
        info.setEditsByUri(allFileMatchesFromDocManager);
        // Validation runs before the include edits are computed and before parser paths and file
        // instances are read from info below.
        info.runValidation();

        // compute the include statements that reference the renamed file
        WorkspaceEdit includesWorkspace = updateIncludesInRenamedFiles(oldUri, newUri);

        if (includesWorkspace != null) {
            try {
                // Blocks until the client answers the applyEdit request. A failure or interruption
                // is only logged, and the parser and compile-order updates still run.
                LClient.INSTANCE.runAndGet((LanguageClientExtension client) -> {
                    ApplyWorkspaceEditParams editParam = new ApplyWorkspaceEditParams(includesWorkspace);
                    return client.applyEdit(editParam);
                }).get();
                // Without the autoSave preference the edited files stay unsaved. The parser and
                // compile order updates below still run.
                if (LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                        "files.refactoring.autoSave")) {
                    List<String> editedFiles = new ArrayList<>();

                    // The URIs of the edited files are taken from the keys of the edit's changes
                    // map.
                    for (String editedFile : includesWorkspace.getChanges().keySet()) {
                        editedFiles.add(editedFile);
                    }

                    LClient.INSTANCE.run((LanguageClientExtension client) -> {
                        SaveFilesParams saveFilesParams = new SaveFilesParams(editedFiles);
                        client.saveFiles(saveFilesParams);
                    });
                }

            } catch (ExecutionException | InterruptedException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        ParserPath oldParserPath = info.getParserPath();
        ParserPath newParserPath = info.getNewParserPath();
        // Every file instance of the old file gets the new parser path. The project's path mapping
        // is then updated, and the file is disconnected from its document under the new path.
        for (VlogFileInstance file : info.getFileInstances2()) {
            file.setFileName(newParserPath);
        }

        info.getRfProject().updateParserPath(oldParserPath, newParserPath);
        info.getRfProject().disconnectFileFromDocument(newParserPath);

        // refresh the compile order view and carry the property over to the renamed file
        ViewPart compileOrderView = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.CompileOrderView");
        // The view may not exist, in which case no refresh happens.
        if (compileOrderView != null) {
            ((CompileOrderView) compileOrderView).onBuildEvent(BuildEvents.INCREMENTAL_BUILD);
        }

        // The imported-file property of the old file, when present, is copied to the new file as a
        // session property.
        String compileOrder = PropertiesManager.getProperty(info.getFile3(), PropertyTypes.IMPORTED_FILE_KEY);
        if (compileOrder != null) {
            PropertiesManager.setSessionProperty(info.getNewFile(), PropertyTypes.IMPORTED_FILE_KEY, compileOrder);
        }
    }

    /**
     * Returns null when a rename marker is found, when there is no project or file name, or when
     * no include refers to the old file. Otherwise it returns an edit with include changes only,
     * with no resource operation and no user-input request.
     */
    public WorkspaceEdit updateIncludesInRenamedFiles(String oldUri, String newUri) {
        if (hasRenameMarker()) {
            // file was renamed by a rename refactoring, its includes were already updated
            LSLogger.INSTANCE.logInfo("There was a rename operation executed. Skipping updating includes...");
            // The marker file stays on disk until JVM exit, so the id is advanced to stop it from
            // matching again. For example, rename creates "<lsId>_1.rename"; this call finds it
            // and moves the id to 2; a later rename made by the user checks "<lsId>_2.rename",
            // finds nothing, and gets its includes updated.
            INSTANCE.renameRequestId++;
            return null;
        }

        String oldFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(oldUri);
        String newFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(newUri);
        IProject iProject = LSManager.INSTANCE.getIProject();
        if (iProject == null) {
            return null;
        }

        String newFileName = new Path(newFilePath).lastSegment();
        if (newFileName == null) {
            return null;
        }

        Map<String, List<TextEdit>> pathToChangedIncludes = RenameUtils.INSTANCE.computeRenameChangesInIncludes(newFileName, iProject, oldFilePath);
        // An empty result returns null, so updateFileInstance applies nothing.
        if (pathToChangedIncludes.size() == 0) {
            return null;
        }

        Map<String, Set<TextEdit>> changesPerFile = new LinkedHashMap<>();
        for (Map.Entry<String, List<TextEdit>> entry : pathToChangedIncludes.entrySet()) {
            // Keys arrive as URIs and are converted to file paths, the same form rename uses for
            // changesPerFile before calling createWorkspaceEdit.
            String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(entry.getKey());
            List<TextEdit> fileEdits = entry.getValue();

            Set<TextEdit> edits;
            if (changesPerFile.containsKey(filePath)) {
                edits = changesPerFile.get(filePath);
            } else {
                edits = new HashSet<>();
                changesPerFile.put(filePath, edits);
            }
            edits.addAll(fileEdits);
        }
        return RenameUtils.INSTANCE.createWorkspaceEdit(changesPerFile, null, false);
    }

}
