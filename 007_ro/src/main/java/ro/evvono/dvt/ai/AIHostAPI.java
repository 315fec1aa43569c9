/*
 * Answers requests from an AI assistant by acting on the Eclipse workspace, open editors,
 * preferences and dialogs, and returns a response object or throws an AIException subtype that
 * carries a kind, a message and a numeric flag. Most public methods take a cancellation supplier
 * and a parameter object, resolve a project (a named one or the active one) and turn file names
 * into absolute paths through AIPathUtils before touching files. UI work runs on the SWT display
 * thread, with syncExec where the answer is needed and asyncExec where it is not. File edits
 * follow one of three strategies chosen in applyFileEdits: a direct refactoring run, a run
 * followed by a compare editor, or a refactoring wizard preview. Most snippet queries delegate to
 * AISnippetSolver and turn null or empty results into expansion-failure exceptions.
 */
package ro.evvono.dvt.ai;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.build.AIBuildUtils;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.ai.model.AIToolInputJsonSchema;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.Tool;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AINoSelectionException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
import ro.evvono.dvt.ai.model.exceptions.AISymbolExpansionFailureException;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ai.model.params.ApplyRefactoringParams;
import ro.evvono.dvt.ai.model.params.AreFilesProtectedParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.ForceIncrementalBuildParams;
import ro.evvono.dvt.ai.model.params.FrontPageChangedParams;
import ro.evvono.dvt.ai.model.params.GetActiveEditorInfoParams;
import ro.evvono.dvt.ai.model.params.GetEnvVarParams;
import ro.evvono.dvt.ai.model.params.GetFullPathParams;
import ro.evvono.dvt.ai.model.params.GetLanguageInfoParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.InsertCommitMessageParams;
import ro.evvono.dvt.ai.model.params.LogAIToolsConsoleParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.params.LogWithActionsParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OpenDirectoryPickerParams;
import ro.evvono.dvt.ai.model.params.OpenFileEditDiffParams;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.ReadFileParams;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSDHVHContextParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSymbolParams;
import ro.evvono.dvt.ai.model.params.SSEditorsHotspotsParams;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.params.SSOutlineOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSymbolFilenameParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineResponse;
import ro.evvono.dvt.ai.model.params.SSSymbolParams;
import ro.evvono.dvt.ai.model.params.SSUsagesOfParams;
import ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams;
import ro.evvono.dvt.ai.model.params.ShowDropdownPickerParams;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.params.ShowModalDialogParams;
import ro.evvono.dvt.ai.model.params.ShowProtectedFileAccessParams;
import ro.evvono.dvt.ai.model.params.ShowQuickPickParams;
import ro.evvono.dvt.ai.model.params.SolveSymbolParams;
import ro.evvono.dvt.ai.model.params.StartProgressIndicatorParams;
import ro.evvono.dvt.ai.model.params.UpdateAcknowledgmentStateParams;
import ro.evvono.dvt.ai.model.params.WaitForIncrementalParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse;
import ro.evvono.dvt.ai.model.responses.ApplyRefactoringResponse;
import ro.evvono.dvt.ai.model.responses.AreFilesProtectedResponse;
import ro.evvono.dvt.ai.model.responses.CopilotModelsResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveProjectPathResponse;
import ro.evvono.dvt.ai.model.responses.GetBashToolWorkerPathResponse;
import ro.evvono.dvt.ai.model.responses.GetDVTMetadataResponse;
import ro.evvono.dvt.ai.model.responses.GetEnvVarResponse;
import ro.evvono.dvt.ai.model.responses.GetFullPathResponse;
import ro.evvono.dvt.ai.model.responses.GetLanguageInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetMCPToolsResponse;
import ro.evvono.dvt.ai.model.responses.GetOpenFilesResponse;
import ro.evvono.dvt.ai.model.responses.GetProjectEnvResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.GetWorkspaceInfoResponse;
import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.model.responses.LogWithActionsResponse;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.ai.model.responses.OpenFileResponse;
import ro.evvono.dvt.ai.model.responses.ReadFileResponse;
import ro.evvono.dvt.ai.model.responses.SSClipboardResponse;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSCursorScopeResponse;
import ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse;
import ro.evvono.dvt.ai.model.responses.SSFilenameOfSelectedFileResonse;
import ro.evvono.dvt.ai.model.responses.SSKindOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSLanguageResponse;
import ro.evvono.dvt.ai.model.responses.SSNameOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.ai.model.responses.SSSymbolFilenameResponse;
import ro.evvono.dvt.ai.model.responses.ShowDropdownPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import ro.evvono.dvt.ai.model.responses.ShowModalDialogResponse;
import ro.evvono.dvt.ai.model.responses.ShowQuickPickResponse;
import ro.evvono.dvt.ai.model.responses.WaitForIncrementalResponse;
import ro.evvono.dvt.ai.model.responses.WriteFileResponse;
import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;
import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.ai.tools.BuildProjectAITool;
import ro.evvono.dvt.ai.tools.GetCursorScopeAITool;
import ro.evvono.dvt.ai.ui.QuickPickDialog;
import ro.evvono.dvt.ai.ui.refactoring.DVTReplaceRefactoringFactory;
import ro.evvono.dvt.ai.ui.refactoring.EditFileToolRRFactory;
import ro.evvono.dvt.ai.ui.refactoring.ProblemAutocorrectRefactoringWizard;
import ro.evvono.dvt.ai.ui.refactoring.SkillsConfigurationRefactoringWizard;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.ICompareInputPart;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;
import ro.evvono.dvt.ui.refactor.universal.UniversalRefactoring;
import ro.evvono.dvt.ui.refactor.universal.changes.FileAddition;
import ro.evvono.dvt.ui.refactor.universal.changes.FileChange;
import ro.evvono.dvt.ui.refactor.universal.changes.FileDeletion;
import ro.evvono.dvt.ui.refactor.universal.changes.FileEdit;
import ro.evvono.dvt.ui.utils.StringEditorUtils;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.dvt.test.TestHelper;

/**
 * Single-constant enum used as a process-wide singleton. It declares no fields, so all shared
 * state lives in the managers and utility singletons it calls, and its methods can be called from
 * any thread that is allowed to block on the display.
 */
public enum AIHostAPI {

    INSTANCE;

    /**
     * System.getenv returns null for an unset variable, and that null is returned inside the
     * response rather than raised as an error. Any exception is rethrown as an internal error
     * whose message names the variable, for example a NullPointerException from a null name or a
     * SecurityException from a security manager.
     */
    public GetEnvVarResponse getEnvVar(BooleanSupplier isCanceled, GetEnvVarParams params) {
        try {
            return new GetEnvVarResponse(System.getenv(params.variable));
        } catch (Exception e) {
            throw new AIInternalErrorException(new AIExceptionData(
                    AIExceptionKind.INTERNAL_ERROR.KIND,
                    "Failed to get '" + params.variable + "' envvar!",
                    0
            ));
        }
    }

    /**
     * Passes target, message, severity and popup flag to AIUtils unchanged. It takes no
     * cancellation supplier and returns nothing, so the caller gets no confirmation that the
     * message was shown.
     */
    public void log(LogParams params) {
        AIUtils.getInstance().logToTarget(params.target, params.message, params.severity, params.popup);
    }

    /**
     * The console call can wait for the user to press one of the given actions and returns that
     * button's label. If the wait is interrupted or fails, the error is only logged and the
     * response carries a null label, so callers must treat null as "no choice made".
     */
    public LogWithActionsResponse logWithActions(BooleanSupplier isCanceled, LogWithActionsParams params) {
        String pressedButton = null;
        try {
            pressedButton = AIUtils.getInstance().writeToAiConsoleWithActions(
                    params.target,
                    params.message,
                    params.severity,
                    params.popup,
                    params.actions
            );
        } catch (InterruptedException | ExecutionException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return new LogWithActionsResponse(pressedButton);
    }

    /**
     * Hands the parameters to CodeActionExecutor unchanged. Nothing is returned, so any outcome of
     * the action is not reported back through this call.
     */
    public void executeCodeAction(ExecuteCodeActionHostParams params) {
        CodeActionExecutor.INSTANCE.executeCodeAction(params);
    }

    /**
     * Maps the page name onto two context flags: "Chat" gives conversation=true and
     * blueprints=false, "Blueprints" gives false and true, and "History" clears both. Any other
     * name leaves both flags as they were. The comparisons are exact and case-sensitive, and a
     * null page name throws NullPointerException.
     */
    public void frontPageChanged(FrontPageChangedParams params) {
        if (params.getToFrontPage().equals("Chat")) {
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(false);
        } else if (params.getToFrontPage().equals("Blueprints")) {
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(true);
        } else if (params.getToFrontPage().equals("History")) {
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(false);
        }
    }

    /**
     * Only shows the notification built from the file name and the protect line. The cancellation
     * supplier is not consulted.
     */
    public void showProtectedFileAccessNotification(BooleanSupplier isCanceled, ShowProtectedFileAccessParams params) {
        AIUtils.getInstance().showProtectedFileAccessNotification(params.fileName, params.protectFileLine);
    }

    public void focusChat() {
        ChatManager.INSTANCE.focusChat();
    }

    /**
     * Returns null, not an empty response, when no root directory is known, so callers must handle
     * a null reply.
     */
    public GetActiveProjectPathResponse getActiveProjectPath(BooleanSupplier isCanceled) {
        Path activeProjectPath = Utils.getRootDirectory();
        if (activeProjectPath == null) {
            return null;
        }
        return new GetActiveProjectPathResponse(activeProjectPath.toString());
    }

    /**
     * Resolves the "resources/ai" directory through JarUtils relative to this class's code source,
     * then appends core/bashToolWorker/bashToolWorker.js. The resulting path is not checked for
     * existence here.
     */
    public GetBashToolWorkerPathResponse getBashToolWorkerPath(BooleanSupplier isCanceled) {
        File resourcesDirectory = JarUtils.getCodeSourceFile("resources" + File.separator + "ai", getClass(), false);
        return new GetBashToolWorkerPathResponse(resourcesDirectory.toPath()
                .resolve("core").resolve("bashToolWorker").resolve("bashToolWorker.js").toString());
    }

    /**
     * Resolves without the second flag that readFile and writeFile set to true, and always against
     * the active project. An unresolved name produces a null reply instead of an exception.
     */
    public GetFullPathResponse getFullPath(BooleanSupplier isCanceled, GetFullPathParams params) {
        String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(params.fileNameOrPath, false,
                AIUtils.getInstance().getActiveProject(), isCanceled);
        return fullPath == null ? null : new GetFullPathResponse(fullPath);
    }

    /**
     * Resolves the file, checks that it exists and returns its whole content together with the
     * absolute path that was used. Every failure reaches the caller as an
     * AIInternalErrorException.
     */
    public ReadFileResponse readFile(BooleanSupplier isCanceled, ReadFileParams params) {
        ReadFileResponse response = new ReadFileResponse();
        try {
            // A null projectPath selects the active project. Otherwise the value is passed to
            // getProjectByName, and the resulting project becomes the base for relative names.
            IProject project = params.projectPath == null
                    ? AIUtils.getInstance().getActiveProject()
                    : AIUtils.getInstance().getProjectByName(params.projectPath);
            String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(params.fileNameOrPath, true,
                    project, isCanceled);
            // A name that cannot be resolved is reported with its own message here, before any
            // file access is attempted.
            if (fullPath == null) {
                throw new AIInternalErrorException(new AIExceptionData(
                        AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to compute absolute path for '" + params.fileNameOrPath + "' file!",
                        0
                ));
            }

            // Checked before reading so a missing file gets the explicit "File does not exist"
            // reason instead of the generic read failure raised by the outer catch.
            File file = new File(fullPath);
            if (!file.exists()) {
                throw new AIInternalErrorException(new AIExceptionData(
                        AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to read '" + params.fileNameOrPath + "' file!" + "\nReason: File does not exist!",
                        0
                ));
            }

            // The whole file is loaded into memory. new String(bytes) decodes it with the platform
            // default charset.
            byte[] bytes = Files.readAllBytes(Paths.get(fullPath));
            response.content = new String(bytes);
            response.fullPath = fullPath;
            return response;
        } catch (AIException e) {
            throw e;
        } catch (Exception e) {
            // The original cause is not attached, so the reply holds only the requested name, kind
            // INTERNAL_ERROR and flag 0.
            throw new AIInternalErrorException(new AIExceptionData(
                    AIExceptionKind.INTERNAL_ERROR.KIND,
                    "Failed to read '" + params.fileNameOrPath + "' file!",
                    0
            ));
        }
    }

    /**
     * Writes content through one of three routes, in order. First it tries the open editor's
     * document when writeInDocument is set. Next it uses the workspace IFile API when the target
     * lies inside the project location. Otherwise it writes with plain java.nio and creates
     * missing parent directories.
     */
    public WriteFileResponse writeFile(BooleanSupplier isCanceled, WriteFileParams params) {
        WriteFileResponse response = new WriteFileResponse();
        // The project is resolved outside the try block, so an exception from this lookup
        // propagates as it is and is not wrapped as an internal error.
        IProject project = params.projectPath == null
                ? AIUtils.getInstance().getActiveProject()
                : AIUtils.getInstance().getProjectByName(params.projectPath);
        try {
            // Null content is rejected before any path work. An empty string is accepted and
            // produces an empty file.
            if (params.content == null) {
                throw new AIInternalErrorException(new AIExceptionData(
                        AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to write '" + params.fileNameOrPath + "' file!",
                        0
                ));
            }

            // Unlike getFullPath, this resolution passes true as the second flag, which matches
            // what readFile passes.
            String fullPathString = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(params.fileNameOrPath, true,
                    project, isCanceled);
            if (fullPathString == null) {
                throw new AIInternalErrorException(new AIExceptionData(
                        AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to compute absolute path for '" + params.fileNameOrPath + "' file!",
                        0
                ));
            }

            // If writeContentToFile reports that it did not write into a document, control falls
            // through to the workspace and disk routes, so the same content is written by one of
            // them instead.
            if (params.writeInDocument) {
                boolean wroteInOpenEditor = AIUtils.getInstance().writeContentToFile(fullPathString, params.content, false);
                if(wroteInOpenEditor) {
                    response.fullPath = fullPathString;
                    return response;
                }
            }

            // For a path under the project's location, the write goes through IFile so that the
            // Eclipse resource tree records the change. This avoids the need for a later refresh.
            // Paths outside the location skip this block.
            if (project != null && AIPathUtils.INSTANCE.isFileInsideDirectory(fullPathString, project.getLocation().toOSString())) {
                // The absolute path is made project-relative because IProject.getFile expects a
                // path relative to the project.
                IFile projectFile = project.getFile(new org.eclipse.core.runtime.Path(AIPathUtils.INSTANCE
                        .makePathRelativeToProject(fullPathString, project)));
                // A new file needs its parent folders first, because IFile.create fails when the
                // parent container does not exist. A parent that is the project itself is not an
                // IFolder and is assumed to exist.
                if (!projectFile.exists()) {
                    IContainer container = projectFile.getParent();
                    if (container instanceof IFolder) {
                        IFolder folder = (IFolder) container;
                        if (!folder.exists()) {
                            AIUtils.getInstance().createIFolderRecursively(folder);
                        }
                    }

                    try (InputStream inputStream = new ByteArrayInputStream(params.content.getBytes())) {
                        // force=true lets the creation proceed even if the workspace is out of
                        // sync with the file system. A null monitor means no progress reporting.
                        projectFile.create(inputStream, true, null);
                    }

                } else {
                    // Existing files first go through workspace edit validation with a user
                    // prompt, for example for read-only or team-managed files. The helper returns
                    // true only when the user declines to fix permissions.
                    IFile[] filesAboutToChange = new IFile[]{projectFile};
                    boolean userDeclinedPermissionsFix = DVTFileUtils.getInstance()
                            .fixFileModificationValidatorPermissions(filesAboutToChange, () ->
                                    ResourcesPlugin.getWorkspace().validateEdit(filesAboutToChange,
                                            FileModificationValidationContext.VALIDATE_PROMPT), false, new NullProgressMonitor());

                    // A declined permission fix stops the write. The file is left untouched and
                    // the reply says the user canceled.
                    if (userDeclinedPermissionsFix) {
                        throw new AIInternalErrorException(new AIExceptionData(
                                AIExceptionKind.INTERNAL_ERROR.KIND,
                                "Failed to write '" + params.fileNameOrPath + "' file! Operation canceled by user.",
                                0
                        ));
                    }

                    try (InputStream inputStream = new ByteArrayInputStream(params.content.getBytes())) {
                        // setContents with force=true and keepHistory=true replaces the content
                        // and keeps the previous version in Eclipse local history.
                        projectFile.setContents(inputStream, true, true, null);
                    }
                }

                response.fullPath = fullPathString;
                return response;
            }

            // Paths outside the project are written directly. createDirectories is a no-op for
            // directories that already exist, and a path with no parent skips it.
            Path fullPath = Paths.get(fullPathString);
            Path parentDir = fullPath.getParent();
            if (parentDir != null) {
                Files.createDirectories(parentDir);
            }

            // Files.write with default options creates the file or truncates an existing one.
            // getBytes encodes with the platform default charset.
            Files.write(fullPath, params.content.getBytes());

            response.fullPath = fullPathString;
            return response;
        } catch (AIException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an I/O error or a CoreException from the workspace calls,
            // is reported with the generic write message. The cause is not attached.
            throw new AIInternalErrorException(new AIExceptionData(
                    AIExceptionKind.INTERNAL_ERROR.KIND,
                    "Failed to write '" + params.fileNameOrPath + "' file!",
                    0
            ));
        }
    }

    /**
     * Performs two independent actions. It can open in-memory content in a string editor, and it
     * can open a file on disk at a line, a line range or an identifier. success reflects whichever
     * action ran, so a reply can be successful even when the file part did nothing.
     */
    public OpenFileResponse openFile(BooleanSupplier isCanceled, OpenFileParams params) {
        OpenFileResponse response = new OpenFileResponse();

        try {
            if (params.content != null && params.titlePrefix != null) {
                // The title ends with the MD5 hash of the content, so the same prefix and content
                // always yield the same title, for example "Result (<hash of content>)". Different
                // content gives a different title.
                String editorTitle = params.titlePrefix + " (" + AIUtils.getInstance().getMd5Hash(params.content) + ")";
                // Opening is queued with asyncExec, so success is set before the editor actually
                // appears, and failures inside the editor opening are not reflected in the reply.
                PlatformUI.getWorkbench().getDisplay().asyncExec(
                        () -> StringEditorUtils.INSTANCE.openString(editorTitle, params.content)
                );

                response.success = true;
            }

            // Without a file path the call ends here, keeping whatever success value the string
            // editor step set.
            if (params.filePath == null) {
                return response;
            }

            IProject project = params.projectPath == null
                    ? AIUtils.getInstance().getActiveProject()
                    : AIUtils.getInstance().getProjectByName(params.projectPath);

            // An unresolvable path, or one that does not exist on disk, ends the call quietly with
            // the success value unchanged. Neither case throws.
            String fullPath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(params.filePath, project);
            if (fullPath == null) {
                return response;
            }

            Path filePath = Paths.get(fullPath);
            if (filePath == null) {
                return response;
            }

            File file = filePath.toFile();
            if (file == null || !file.exists()) {
                return response;
            }

            // A start line of zero or less opens the file at offset 0. Workspace files go through
            // reportProblem on the IFile, and files outside the workspace go through
            // reportFileLine.
            if (params.startLine <= 0) {
                IFile iFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project, fullPath);
                if (iFile != null) {
                    DVTFileUtils.getInstance().reportProblem(iFile, 0, null);
                } else {
                    DVTFileUtils.getInstance().reportFileLine(file, 0);
                }

                response.success = true;
                return response;
            } else {
                // This branch selects by lines. It is used when there is no identifier to search
                // for, or when an end line is given, in which case the range wins over the
                // identifier.
                if (params.selectedIdentifier == null || params.endLine > 0) {
                    int selectionStartOffset = 0;
                    int selectionLength = 0;
                    // Without a document the selection stays at offset 0 with length 0, so the
                    // file opens at its start.
                    IDocument document = AIUtils.getInstance().getDocumentForPath(project, filePath.toString());
                    if (document != null) {
                        try {
                            selectionStartOffset = document.getLineOffset(params.startLine - 1);
                            if (params.endLine > 0) {
                                int endLine = Math.min(params.endLine, document.getNumberOfLines());
                                IRegion endLineInfo = document.getLineInformation(endLine - 1);
                                selectionLength = endLineInfo.getOffset() + endLineInfo.getLength() - selectionStartOffset;
                            }
                        } catch (BadLocationException e) {
                            DVTLogger.INSTANCE.logError(e);
                        }
                    }

                    // Workspace files are revealed through their IFile. Other files open at the
                    // same region in Eclipse's default text editor.
                    IFile iFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project, fullPath);
                    if (iFile != null) {
                        DVTFileUtils.getInstance().reportRegion(iFile, new Region(selectionStartOffset, selectionLength));
                    } else {
                        DVTFileUtils.getInstance().openAt(
                                file,
                                selectionStartOffset,
                                selectionLength,
                                true,
                                "org.eclipse.ui.DefaultTextEditor");
                    }
                } else {
                    // With an identifier and no end line, locating the identifier on startLine is
                    // left to reportFileProblem.
                    DVTFileUtils.getInstance().reportFileProblem(file, params.startLine, params.selectedIdentifier,
                            "org.eclipse.ui.DefaultTextEditor", true);
                }

                response.success = true;
                return response;
            }
        } catch (Exception e) {
            // Any failure is logged and the reply keeps the success value set so far instead of
            // throwing.
            DVTLogger.INSTANCE.logError(e);
        }

        return response;
    }

    /**
     * In test mode a canned reply from AIUtils replaces the dialog, so no UI is shown. Otherwise
     * the reply carries the chosen folder or null.
     */
    public OpenDirectoryPickerResponse openDirectoryPicker(BooleanSupplier isCanceled, OpenDirectoryPickerParams params) {
        if (TestHelper.isTestMode()) {
            return AIUtils.getInstance().openDirectoryPickerTestMode();
        }

        String defaultDirPath = params.defaultDir;
        // With no default directory given, the dialog starts in the root directory, if one is
        // known.
        if (defaultDirPath == null) {
            Path activeProjectPath = Utils.getRootDirectory();
            if (activeProjectPath != null) {
                defaultDirPath = activeProjectPath.toString();
            }
        }

        String filterPath = defaultDirPath;
        // A one-element array lets the UI-thread lambda hand its result back, since a lambda
        // cannot assign a local variable.
        String[] selectedDirectory = new String[1];
        // SWT dialogs must run on the display thread. syncExec blocks this call until the dialog
        // closes.
        Display.getDefault().syncExec(() -> {
            Shell activeShell = DVTUiUtils.getActiveWorkbenchShell();
            if (activeShell == null) {
                return;
            }

            DirectoryDialog dialog = new DirectoryDialog(activeShell);
            dialog.setText("Select folder");
            if (filterPath != null) {
                dialog.setFilterPath(filterPath);
            }

            // DirectoryDialog.open returns null on cancel. Null is also returned when there is no
            // active shell, because the lambda exits before creating the dialog.
            selectedDirectory[0] = dialog.open();
        });

        return new OpenDirectoryPickerResponse(selectedDirectory[0]);
    }

    /**
     * Returns null, not an empty list, when no editors are open. Otherwise it lists every open
     * editor path and marks which one is active.
     */
    public GetOpenFilesResponse getOpenFiles(BooleanSupplier isCanceled) {
        String activeEditorPath = AIUtils.getInstance().getActiveEditorFullPath();
        Set<String> openEditorsPaths = AIUtils.getInstance().getOpenEditorsFullPaths();
        if (openEditorsPaths == null || openEditorsPaths.isEmpty()) {
            return null;
        }

        GetOpenFilesResponse response = new GetOpenFilesResponse();
        response.openFiles = new ArrayList<>();

        // Paths are sorted as strings so the order is stable between calls. The active entry is
        // found by exact string equality, and if the active path is null no entry is marked.
        openEditorsPaths.stream().sorted().forEach(openFilePath -> {
            response.openFiles.add(
                    new GetOpenFilesResponse.UIOpenFile(openFilePath, openFilePath.equals(activeEditorPath))
            );
        });

        return response;
    }

    /**
     * Delegates to the incremental build manager. The Void result is always null.
     */
    public Void startListeningForIncrementals(BooleanSupplier isCanceled) {
        AIIncrementalBuildManager.INSTANCE.startListening();
        return null;
    }

    /**
     * Opens a compare editor with the new side on the left and the old content on the right. The
     * file extension of the path's file name is used as the content type for both text parts.
     */
    public Void openFileEditDiff(BooleanSupplier isCanceled, OpenFileEditDiffParams params) {
        ICompareInputPart[] inputParts = new ICompareInputPart[2];
        String fileName = Utils.getFileName(params.filePath);
        String contentType = BaseUtils.getFileExtension(fileName);

        //when not read-only, the first compare input part is the workspace file (editable) if one
        //exists; otherwise we fall back to a non-editable text compare input part.
        if (!params.readOnly) {
            // The file is looked up in the active project only. If no workspace file is found, the
            // text fallback below is used even when editing was allowed.
            IFile iFile = DVTFileUtils.getInstance().getFile(
                    AIUtils.getInstance().getActiveProject(),
                    params.filePath);

            if (iFile != null) {
                inputParts[0] = new FileCompareInputPart(iFile);
            }
        }

        // When read-only, or when no workspace file matched, the left side is newContent as plain
        // text. With fromToolEditDiffButton its label becomes, for example, "top.txt (after
        // edit)".
        if (inputParts[0] == null) {
            inputParts[0] = new TextCompareInputPart(contentType, params.newContent,
                    fileName + (params.fromToolEditDiffButton ? " (after edit)" : ""));
        }

        // The right side always holds oldContent as text, labelled " (before edit)" under the same
        // flag.
        inputParts[1] = new TextCompareInputPart(contentType, params.oldContent,
                fileName + (params.fromToolEditDiffButton ? " (before edit)" : ""));

        // Compare editors must be opened on the display thread. syncExec means the call returns
        // only after the editor has been requested.
        Display.getDefault().syncExec(() -> {
            CompareInput compareInput = new CompareInput(inputParts[0], inputParts[1], params.diffTitle);
            CompareUI.openCompareEditor(compareInput);
        });

        return null;
    }

    /**
     * Writes the message at debug level to the AI tools console.
     */
    public void logAIToolsConsole(BooleanSupplier isCanceled, LogAIToolsConsoleParams params) {
        AIConsole.AI_TOOLS.logDebug(params.message);
    }

    /**
     * Each name is resolved against the chosen project before asking the protection manager, which
     * receives the full list and the project together.
     */
    public AreFilesProtectedResponse areFilesProtected(BooleanSupplier isCanceled, AreFilesProtectedParams params) {
        IProject iProject = params.projectPath == null
                ? AIUtils.getInstance().getActiveProject()
                : AIUtils.getInstance().getProjectByName(params.projectPath);

        List<String> fullPaths = new ArrayList<>();
        for (String fileNameOrPath : params.fileNamesOrPaths) {
            // Unresolvable names are still added as null, so the list passed on stays
            // index-aligned with fileNamesOrPaths.
            String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath,
                    false, iProject, isCanceled);
            fullPaths.add(fullPath);
        }
        return new AreFilesProtectedResponse(
                AIProtectManager.INSTANCE.areFilesProtected(fullPaths, iProject)
        );
    }

    /**
     * Always answers with a null environment.
     */
    public GetProjectEnvResponse getProjectEnv(BooleanSupplier isCanceled) {
        return new GetProjectEnvResponse(null);
    }

    /**
     * Lists the open projects, except the one named "DVT-Settings", as working projects with a
     * flag for the active one. The platform name is fixed as "Eclipse".
     */
    public GetWorkspaceInfoResponse getWorkspaceInfo(BooleanSupplier isCanceled) {
        String platform = "Eclipse";
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject[] projects = workspace.getRoot().getProjects();
        Path activeProjectPath = Utils.getRootDirectory();

        List<GetWorkspaceInfoResponse.WorkingProject> workingProjects = Arrays.asList(projects).stream()
                .filter(proj -> proj.isOpen() && !"DVT-Settings".equals(proj.getName()))
                .map(proj -> {
                    String projPath = proj.getLocation().toOSString();
                    // A project is active only when its location string exactly equals the root
                    // directory string. With no root directory, no project is marked.
                    boolean isActive = activeProjectPath != null &&
                            activeProjectPath.toString().equals(projPath);
                    return new GetWorkspaceInfoResponse.WorkingProject(projPath, isActive);
                })
                .collect(Collectors.toList());

        return new GetWorkspaceInfoResponse(platform, workingProjects, null);
    }

    /**
     * Reports the plugin version as read from DVTPlugin.
     */
    public GetDVTMetadataResponse getDVTMetadata(BooleanSupplier isCanceled) {
        return new GetDVTMetadataResponse(DVTPlugin.getInstance().getVersion());
    }

    /**
     * Blocks until the incremental build manager returns for the given files, using separate
     * timeouts for the no-lint and with-lint cases and honouring the cancellation supplier.
     */
    public WaitForIncrementalResponse waitForIncremental(BooleanSupplier isCanceled, WaitForIncrementalParams params) {
        return new WaitForIncrementalResponse(AIIncrementalBuildManager.INSTANCE.waitForIncremental(
                params.filePaths, params.projectPath, params.noLintTimeoutMillis, params.withLintTimeoutMillis,
                isCanceled
        ));
    }

    /**
     * Triggers an incremental build for the given files without waiting. The Void result is always
     * null.
     */
    public Void forceIncrementalBuild(BooleanSupplier isCanceled, ForceIncrementalBuildParams params) {
        AIIncrementalBuildManager.INSTANCE.forceIncrementalBuild(params.filePaths);
        return null;
    }

    /**
     * Chooses the edit strategy. Without a preview, edits are applied directly. With a preview, a
     * refactoring that touches a single file is applied and then shown in a compare editor, and
     * anything else opens the refactoring wizard for the user to confirm.
     */
    public ApplyFileEditsResponse applyFileEdits(BooleanSupplier isCanceled, ApplyFileEditsParams params) {
        IProject project = params.projectPath == null
                ? AIUtils.getInstance().getActiveProject()
                : AIUtils.getInstance().getProjectByName(params.projectPath);

        // The no-preview path uses a different factory that works from the edit list alone, and it
        // may end up editing the file on disk rather than through a refactoring.
        if (!params.showPreview) {
            return applyEditsNoPreview(params.edits, project, isCanceled);
        }

        DVTReplaceRefactoringFactory factory = new DVTReplaceRefactoringFactory(params,
                "Problem Auto-correct", "Problem Auto-correct Changes");
        if (factory.refactoringPerformsSingleFileEdits()) {
            return applyEditsEditorSessionStrategy(factory, isCanceled);
        }

        // Multi-file previews go to the wizard, which returns SUCCESS, CANCEL or ERROR depending
        // on how the user closes it.
        return applyEditsRefactorPreviewStrategy(factory.createDVTReplaceRefactoring(), isCanceled);
    }

    /**
     * Builds one refactoring from the requested additions, deletions and edits and shows it in a
     * wizard titled for skills configuration. The reply is SUCCESS, CANCEL or ERROR.
     */
    public ro.evvono.dvt.ai.model.responses.ApplyRefactoringResponse applyRefactoring(
            BooleanSupplier isCanceled, ApplyRefactoringParams params) {

        List<FileChange> toAdd = params.filesToAdd.stream()
                .map(file -> (FileChange) new FileAddition(file.filePath, file.content))
                .collect(Collectors.toList());

        // A deletion whose change object cannot be built is logged and dropped by the nonNull
        // filter, so the remaining changes still reach the wizard.
        List<FileChange> toDel = params.filesToDelete.stream()
                .map(file -> {
                    try {
                        return (FileChange) new FileDeletion(file.filePath, file.maxParentsToRemove);
                    } catch (CoreException | IOException e) {
                        DVTLogger.INSTANCE.logError("Failed to create `File Deletion` change for: " + file.filePath);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<FileChange> toEdit = params.filesToEdit.stream()
                .map(file -> (FileChange) new FileEdit(file.filePath, file.oldContent, file.newContent))
                .collect(Collectors.toList());

        // Changes are listed as additions, then deletions, then edits. This is the order in which
        // they are handed to UniversalRefactoring.
        List<FileChange> changes = new ArrayList<>();
        changes.addAll(toAdd);
        changes.addAll(toDel);
        changes.addAll(toEdit);

        UniversalRefactoring refactoring = new UniversalRefactoring(
                "Configured Skills",
                changes
        );


        SkillsConfigurationRefactoringWizard refactoringWizard =
                new SkillsConfigurationRefactoringWizard(refactoring);
        RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(refactoringWizard);
        // The AtomicReference carries the result out of the UI-thread lambda. It is preset to
        // ERROR, so returning early because there is no active window yields ERROR.
        AtomicReference<ApplyRefactoringResponse.ApplyRefactoringResult> result = new AtomicReference<>();
        result.set(ApplyRefactoringResponse.ApplyRefactoringResult.ERROR);
        IWorkbench workbench = PlatformUI.getWorkbench();
        // The wizard is modal and must run on the display thread. syncExec makes this call wait
        // for the user's decision.
        workbench.getDisplay().syncExec(() -> {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window == null) {
                return;
            }

            try {
                int status = op.run(window.getShell(), "DVT Agent Skills Configuration");
                // Window.OK maps to SUCCESS and Window.CANCEL to CANCEL. Failed initial condition
                // checks, and any other status, map to ERROR.
                switch (status) {
                    case RefactoringWizardOpenOperation.INITIAL_CONDITION_CHECKING_FAILED:
                        result.set(ApplyRefactoringResponse.ApplyRefactoringResult.ERROR);
                        break;
                    case Window.CANCEL:
                        result.set(ApplyRefactoringResponse.ApplyRefactoringResult.CANCEL);
                        break;
                    case Window.OK:
                        result.set(ApplyRefactoringResponse.ApplyRefactoringResult.SUCCESS);
                        break;
                    default:
                        result.set(ApplyRefactoringResponse.ApplyRefactoringResult.ERROR);
                        break;
                }
            } catch (InterruptedException e) {
                // An interruption while the wizard runs is reported as CANCEL, not ERROR.
                result.set(ApplyRefactoringResponse.ApplyRefactoringResult.CANCEL);
            }
        });

        return new ApplyRefactoringResponse(result.get());
    }

    public InsertCommitMessageResponse insertCommitMessage(BooleanSupplier isCanceled, InsertCommitMessageParams params) {
        // Delegates fully to GitManager, which builds the reply itself.
        return GitManager.INSTANCE.insertCommitMessage(isCanceled, params.commitMessage);
    }

    /**
     * The factory either produces a workspace refactoring, which is run without UI, or returns
     * null. In the null case its raw single-file edits are applied to the file on disk.
     */
    private ApplyFileEditsResponse applyEditsNoPreview(List<ro.evvono.dvt.ai.model.FileEdit> edits,
                                                       IProject project,
                                                       BooleanSupplier isCanceled) {

        EditFileToolRRFactory factory = new EditFileToolRRFactory(edits, project);

        DVTReplaceRefactoring refactoring = factory.createDVTReplaceRefactoring();
        return refactoring != null
                ? applyWorkspaceEditNoPreview(refactoring, isCanceled)
                : applyFSEdit(factory.getFileEdits());
    }

    /**
     * Applies line-range replacements to a file read from disk and writes the joined result back
     * through AIUtils. Any unreadable file, bad range or write failure gives ERROR, and the file
     * is only written after all edits succeed.
     */
    private ApplyFileEditsResponse applyFSEdit(SingleFileChangesRaw edits) {
        if (edits == null) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        }

        File file = new File(edits.getFilePath());
        // canRead is false both for a missing file and for a file without read permission, and
        // both cases return ERROR.
        if (!file.canRead()) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        }

        String[] allLines;
        try {
            // readAllLines decodes as UTF-8 and strips line terminators. Bytes that are not valid
            // UTF-8 throw and end in ERROR.
            allLines = Files.readAllLines(file.toPath()).toArray(new String[0]);
            // Each edit replaces lines startLine through endLine, inclusive. For example, lines
            // [a,b,c,d] with start 2, end 3 and text "X\nY" become [a] + [X,Y] + [d] = [a,X,Y,d].
            // Edits run in sequence on the already changed array, so each edit's line numbers
            // refer to the result of the edits before it. An out-of-range start or end makes
            // copyOfRange throw, which ends in ERROR.
            for (ReplaceChangeRaw edit : edits.getFileChanges()) {
                // line numbers are 1-based
                String[] linesBeforeEdit = Arrays.copyOfRange(allLines, 0, edit.getStartLine() - 1);
                // String.split drops trailing empty strings, so "X\n" yields [X]. An empty new
                // text yields [""], which replaces the range with one empty line.
                String[] editLines = edit.getNewText().split("\n");
                String[] linesAfterEdit = Arrays.copyOfRange(allLines, edit.getEndLine(), allLines.length);

                allLines = Stream.of(linesBeforeEdit, editLines, linesAfterEdit)
                        .flatMap(Stream::of).toArray(String[]::new);
            }

            // Lines are joined with "\n" and nothing is added after the last one, so the written
            // text has no final line terminator and uses "\n" even where the file had "\r\n".
            StringJoiner newContent = new StringJoiner("\n");
            for (String line : allLines) {
                newContent.add(line);
            }

            // Passes true as the third argument, where writeFile passes false. SUCCESS is reported
            // only if the write call returns true.
            boolean success = AIUtils.getInstance().writeContentToFile(file.getAbsolutePath(), newContent.toString(), true);
            return new ApplyFileEditsResponse(success ?
                    ApplyFileEditsResponse.ApplyFileEditsResult.SUCCESS : ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);

        } catch (Exception e) {
            // Every exception from reading, slicing or writing maps to ERROR. The cause is not
            // kept.
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        }
    }

    /**
     * Runs the refactoring with all condition checks and no UI. A fatal condition status or a
     * CoreException gives ERROR, and anything else gives SUCCESS.
     */
    private ApplyFileEditsResponse applyWorkspaceEditNoPreview(DVTReplaceRefactoring refactoring,
                                                               BooleanSupplier isCanceled) {

        PerformRefactoringOperation op = new PerformRefactoringOperation(
                refactoring, CheckConditionsOperation.ALL_CONDITIONS);

        // Cancellation is checked once before the run starts. Once op.run begins, the supplier is
        // not consulted again.
        if (isCanceled.getAsBoolean()) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.CANCEL);
        }

        try {
            // A null monitor means the operation runs without progress reporting or in-run
            // cancellation.
            op.run(null);

            RefactoringStatus status = op.getConditionStatus();
            // Only a fatal status counts as failure. Warnings and plain errors in the condition
            // status still yield SUCCESS.
            if ((status != null) && status.hasFatalError()) {
                return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
            }
        } catch (CoreException e) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        }

        return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.SUCCESS);
    }

    private ApplyFileEditsResponse applyEditsEditorSessionStrategy(DVTReplaceRefactoringFactory factory,
                                                                   BooleanSupplier isCanceled) {
        //Similar to `applyWorkspaceEditNoPreview` method, but afterwards a compare editor is opened
        //so the user can browse the changes that were automatically applied.

        DVTReplaceRefactoring refactoring = factory.createDVTReplaceRefactoring();
        PerformRefactoringOperation op = new PerformRefactoringOperation(
                refactoring, CheckConditionsOperation.ALL_CONDITIONS);

        // The target file comes from the refactoring and the active project, and its document is
        // read before the run so the original text can be shown afterwards.
        IFile file = refactoring.getFile(AIUtils.getInstance().getActiveProject(), factory.getSingleFileChanges());
        IDocument document = AIUtils.getInstance().getDocumentForFile(file);
        // This snapshot is the only record of the pre-edit text. It becomes the right side of the
        // compare editor once the change has been applied.
        String initialContent = document.get();

        // Cancellation is honoured only before the change runs. After that, the edit is applied
        // and the compare editor follows.
        if (isCanceled.getAsBoolean()) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.CANCEL);
        }

        try {
            op.run(null);

            RefactoringStatus status = op.getConditionStatus();
            if ((status != null) && status.hasFatalError()) {
                return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
            }
        } catch (CoreException e) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        }

        // open a compare editor against the initial content
        Display.getDefault().asyncExec(() -> {
            // The left side is the live file, which already holds the applied edits, and the right
            // side is the captured original. asyncExec means SUCCESS is returned before the editor
            // opens.
            FileCompareInputPart left = new FileCompareInputPart(file);
            TextCompareInputPart right = new TextCompareInputPart(left.getType(), initialContent);
            CompareInput compareInput = new CompareInput(left, right);
            CompareUI.openCompareEditor(compareInput);
        });

        return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.SUCCESS);
    }

    /**
     * Opens the refactoring wizard so the user can preview and accept the edits. The wizard's
     * close status becomes the reply.
     */
    private ApplyFileEditsResponse applyEditsRefactorPreviewStrategy(Refactoring refactoring,
                                                                     BooleanSupplier isCanceled) {
        ProblemAutocorrectRefactoringWizard wizard = new ProblemAutocorrectRefactoringWizard(refactoring);
        RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);

        // Cancellation is checked only before the wizard opens. Once it is shown, only the user's
        // choice decides the result.
        if (isCanceled.getAsBoolean()) {
            return new ApplyFileEditsResponse(ApplyFileEditsResponse.ApplyFileEditsResult.CANCEL);
        }

        // The reference carries the result out of the UI lambda. It is preset to ERROR for the
        // case where no active window exists.
        AtomicReference<ApplyFileEditsResponse.ApplyFileEditsResult> result = new AtomicReference<>();
        result.set(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().syncExec(() -> {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window == null) {
                return;
            }

            try {
                // The progress indicator is stopped just before the modal wizard opens, since from
                // here the call waits on the user rather than on background work.
                stopProgressIndicator();
                int status = op.run(window.getShell(), "Problem Auto-correct");
                switch (status) {
                    case RefactoringWizardOpenOperation.INITIAL_CONDITION_CHECKING_FAILED:
                        result.set(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
                        break;
                    case Window.CANCEL:
                        result.set(ApplyFileEditsResponse.ApplyFileEditsResult.CANCEL);
                        break;
                    case Window.OK:
                        result.set(ApplyFileEditsResponse.ApplyFileEditsResult.SUCCESS);
                        break;
                    default:
                        result.set(ApplyFileEditsResponse.ApplyFileEditsResult.ERROR);
                        break;
                }
            } catch (InterruptedException e) {
                result.set(ApplyFileEditsResponse.ApplyFileEditsResult.CANCEL);
            }
        });

        return new ApplyFileEditsResponse(result.get());
    }

    /**
     * Converts each enabled tool to its schema form and adds a "project_path" string property to
     * every input schema. The schemas of the converted Tool objects are changed in place before
     * the list is returned.
     */
    public GetMCPToolsResponse getMCPTools(BooleanSupplier isCanceled) {
        List<Tool> tools = AIToolsRegistry.getEnabledTools().stream()
                .map(t -> AIToolsRegistryCommon.toTool(t))
                .collect(Collectors.toList());

        List<Tool> toolsWithProject = tools.stream()
                .map(t -> {
                    Map<String, AIToolInputJsonSchema> properties =
                            t.inputSchema.getProperties();

                    // The same property definition is added to every tool, so each tool call can
                    // name the project it targets.
                    AIToolInputJsonSchema projectPath = new AIToolInputJsonSchema();
                    projectPath.setType("string");
                    projectPath.setDescription("Absolute path of the project you are working on.");

                    properties.put("project_path", projectPath);
                    // Outside test mode, project_path is also added to the required list, which is
                    // created if the schema had none. In test mode it stays optional.
                    if (!TestHelper.isTestMode()) {
                        List<String> required = t.inputSchema.getRequired();
                        if (required == null) {
                            required = new ArrayList<>();
                        }
                        required.add("project_path");
                        t.inputSchema.setRequired(required);
                    }
                    t.inputSchema.setProperties(properties);
                    return t;
                })
                .collect(Collectors.toList());

        return new GetMCPToolsResponse(toolsWithProject);
    }

    /**
     * Finds the first enabled tool with exactly the requested name and returns null if there is
     * none. Apart from the build tool, each call first waits for the target project to be built.
     */
    public InvokeToolResponse invokeTool(BooleanSupplier isCanceled, AIAssistantInvokeToolParams params) {
        AITool tool = AIToolsRegistry.getEnabledTools().stream()
                .filter(t -> t.getName().equals(params.getToolName()))
                .findFirst()
                .orElse(null);

        if (tool == null) {
            return null;
        }

        // The build tool skips the gate, so it can still run when the project has never built or
        // its last build failed.
        if (!(tool instanceof BuildProjectAITool)) {
            IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(params.getInput());
            AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);

            // BUILD_NOT_STARTED triggers a project restore and then waits for the full build.
            // BUILDING only waits. BUILD_FAILED answers with a message instead of calling the
            // tool. Any other state proceeds at once.
            switch (buildState) {
                case BUILD_NOT_STARTED: {
                    AIBuildUtils.INSTANCE.triggerAndWaitForProjectRestore(iProject, isCanceled);
                    AIBuildUtils.INSTANCE.waitFullBuildFinish(iProject, isCanceled);
                    break;
                }
                case BUILDING: {
                    AIBuildUtils.INSTANCE.waitFullBuildFinish(iProject, isCanceled);
                    break;
                }
                case BUILD_FAILED: {
                    // The failure reply is ordinary tool output naming the project location, for
                    // example "Project '/work/p' could not be built! A full build is
                    // recommended.", and not an exception.
                    return new InvokeToolResponse(String.format(
                            "Project '%s' could not be built! A full build is recommended.",
                            iProject.getLocation().toOSString()
                    ));
                }
                default:
                    break;
            }
        }

        // Passes null for both extra arguments of call and wraps whatever the tool returns.
        return new InvokeToolResponse(tool.call(isCanceled, params.getInput(), null, null));
    }

    /**
     * Uses the same exact-name lookup as invokeTool but skips the build gate. Null is returned
     * when the tool is unknown or disabled, and otherwise the tool builds the reply itself.
     */
    public PrepareInvokeToolResponse prepareInvokeTool(BooleanSupplier isCanceled, PrepareInvokeToolParams params) {
        AITool tool = AIToolsRegistry.getEnabledTools().stream()
                .filter(t -> t.getName().equals(params.getToolName()))
                .findFirst()
                .orElse(null);

        if (tool == null) {
            return null;
        }

        return tool.prepareInvoke(isCanceled, params.getInput());
    }

    /**
     * Returns the code picked by selectionType from the active editor. The choices are the raw
     * selection, the whole file, or an enclosing construct expanded by AISnippetSolver.
     */
    public CodeSnippet solveSnippetSelected(BooleanSupplier isCanceled, SSSelectedParams params) {
        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        // Prompt-expansion editors are answered by a separate solver path. They are handled before
        // the workspace-file and protection checks below, so those checks do not apply to them.
        if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
            return AISnippetSolver.getInstance().solveSnippetSelectedInsidePromptExpansionEditor(
                    (ITextEditor) activeEditor, params.selectionType, params.indicateCursorPosition);
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        String filePath = iPath.toOSString();
        // A protect line number above 0 means the file is protected, and throwProtectedFileAccess
        // raises an exception that ends the call before any content is read.
        int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(
                filePath, editorFile.getProject());
        if (protectFileLine > 0) {
            AIUtils.getInstance().throwProtectedFileAccess(iPath.toOSString(), protectFileLine);
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        // A negative selection offset is treated the same as having no selection at all.
        if (textSelection == null || textSelection.getOffset() < 0) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        // The types not listed in the switch fall through to the final return null without
        // throwing.
        switch (params.selectionType) {
            case CODE: {
                String selectedCode = textSelection.getText();
                if (params.indicateCursorPosition) {
                    selectedCode = AIUtils.getInstance().addCursorIndicatorToSelection(selectedCode, activeEditor);
                }

                // The path is made project-relative, and ITextSelection's 0-based lines are
                // shifted to 1-based, so a selection on the first two lines gives start 1 and end
                // 2.
                return new CodeSnippet(
                        selectedCode,
                        AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, editorFile.getProject()),
                        textSelection.getStartLine() + 1,
                        textSelection.getEndLine() + 1
                );
            }
            // Whole-file mode reads the saved file content. When a cursor marker is requested, it
            // uses the editor's content with the marker instead, if that call returns non-null.
            case FILE: {
                String fileContent = DVTFileUtils.getInstance().getFileContent(editorFile);
                if (params.indicateCursorPosition) {
                    String fileContentWithCursorPositionMarked =
                            AIUtils.getInstance().getEditorContentWithCursorPosition(activeEditor, textSelection);
                    if (fileContentWithCursorPositionMarked != null) {
                        fileContent = fileContentWithCursorPositionMarked;
                    }
                }

                // Lines -1/-1 mark the snippet as covering the whole file rather than a line
                // range.
                return new CodeSnippet(
                        fileContent,
                        AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, editorFile.getProject()),
                        -1,
                        -1
                );
            }
            case PACKAGE:
            case INTERFACE:
            case MODULE:
            case CLASS:
            case PORT_LIST:
            case METHOD:
            case ACTION_BLOCK:
            case ELEMENT:
            case CONTAINER:
            case STRUCT:
            case UNIT:
            case CONFIGURATION:
            case ARCHITECTURE:
            case ENTITY: {
                // For structural types only the selection offset matters. The solver expands
                // outward from that position to the enclosing construct of the requested kind.
                EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
                CodeSnippet result = AISnippetSolver.getInstance().getExpandedSnippet(
                        editorPosition,
                        params.selectionType,
                        params.indicateCursorPosition,
                        activeEditor instanceof DVTEditor ? (DVTEditor) activeEditor : null,
                        isCanceled);
                if (result == null) {
                    // Flag 1 is used for expansion failures, while the no-editor and no-selection
                    // errors in this method use 0.
                    throw new AISnippetExpansionFailureException(new AIExceptionData(
                            AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                            String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "selected"),
                            1
                    ));
                }

                return result;
            }
        }

        return null;
    }

    /**
     * Asks the solver for up to maxNumberOfExamples examples of the given type in the active
     * project. A null or empty result becomes an expansion failure.
     */
    public CodeSnippetList solveSnippetExamplesOf(BooleanSupplier isCanceled, SSExamplesOfParams params) {
        CodeSnippetList response;

        List<CodeSnippet> results = AISnippetSolver.getInstance().getExamplesForKey(
                params.getType(), params.getMaxNumberOfExamples(),
                AIUtils.getInstance().getActiveProject(), isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "examples of"),
                    1
            ));
        }

        response = new CodeSnippetList(results);
        return response;
    }

    /**
     * Finds usages either by symbolName or, when that is null or empty, at the cursor of the
     * active DVTEditor.
     */
    public CodeSnippetList solveSnippetUsagesOf(BooleanSupplier isCanceled, SSUsagesOfParams params) {
        CodeSnippetList response;
        EditorPosition editorPosition = null;
        // With a symbol name, editorPosition stays null and no editor is needed. Without one, a
        // non-DVTEditor editor, a missing file or a missing selection each throws.
        if (params.symbolName == null || params.symbolName.isEmpty()) {
            IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
            if (activeEditor instanceof DVTEditor) {
                IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
                if (editorFile == null) {
                    throw new AINoEditorException(new AIExceptionData(
                            AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            0
                    ));
                }

                ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
                if (textSelection == null) {
                    throw new AINoSelectionException(new AIExceptionData(
                            AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                            0
                    ));
                }

                editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
            } else {
                throw new AINoEditorException(new AIExceptionData(
                        AIExceptionKind.NO_EDITOR_FOUND.KIND,
                        AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                        0
                ));
            }
        }

        // maxNumberOfUsages and surroundingLines are passed through unchanged. The search runs in
        // the active project in both modes.
        List<CodeSnippet> results =
                AISnippetSolver.getInstance().getUsageSnippets(
                        params.symbolName, editorPosition,
                        params.maxNumberOfUsages, params.surroundingLines,
                        AIUtils.getInstance().getActiveProject(), isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "usages of"),
                    1
            ));
        }

        response = new CodeSnippetList(results);
        return response;
    }

    /**
     * Returns the outline of the construct of selectedType at the cursor. It needs a DVTEditor
     * with a parser path, a selection and a workspace file, checked in that order.
     */
    public OutlineResult solveSnippetOutlineOfSelected(BooleanSupplier isCanceled, SSOutlineOfSelectedParams params) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof DVTEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        // A null parser path, or one whose path field is null, is reported as no editor rather
        // than as an expansion failure.
        ParserPath parserPath = ((DVTEditor) activeEditor).getParserPath();
        if (parserPath == null || parserPath.path == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
        OutlineResult result = AISnippetSolver.getInstance()
                .getOutline(params.selectedType, editorPosition, isCanceled);
        if (result == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "outline of"),
                    1
            ));
        }

        return result;
    }

    /**
     * Looks up outlines by symbol name in the active project. An empty match list raises an
     * expansion failure instead of returning an empty response.
     */
    public SSSymbolOutlineResponse solveSnippetSymbolOutline(BooleanSupplier isCanceled, SSSymbolOutlineParams params) {
        SSSymbolOutlineResponse response = new SSSymbolOutlineResponse();

        List<OutlineResult> results = AISnippetSolver.getInstance().getOutlinesByName(
                params.symbolName, AIUtils.getInstance().getActiveProject(), isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "outline of"),
                    1
            ));
        }

        response.results = results;
        return response;
    }

    /**
     * Returns the names of the files that match symbolName in the active project. No match raises
     * an expansion failure.
     */
    public SSSymbolFilenameResponse solveSnippetSymbolFilename(BooleanSupplier isCanceled, SSSymbolFilenameParams params) {
        SSSymbolFilenameResponse response = new SSSymbolFilenameResponse();

        List<String> results = AISnippetSolver.getInstance().getFileNamesByName(
                params.symbolName, AIUtils.getInstance().getActiveProject(), isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "filename of"),
                    1
            ));
        }

        response.fileNames = results;
        return response;
    }

    /**
     * Returns only the last path segment of the active editor's file location, for example
     * "/work/src/top.txt" gives "top.txt".
     */
    public SSFilenameOfSelectedFileResonse solveSnippetFilenameOfSelectedFile(BooleanSupplier isCanceled) {
        SSFilenameOfSelectedFileResonse response = new SSFilenameOfSelectedFileResonse();
        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

        if (activeEditor == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        response.fileName = java.nio.file.Paths.get(iPath.toOSString()).getFileName().toString();

        return response;
    }

    /**
     * Prefers the active editor's language as a one-element list. Otherwise it returns the
     * languages the solver finds in the active project, and none at all raises an expansion
     * failure.
     */
    public SSLanguageResponse solveSnippetLanguage(BooleanSupplier isCanceled) {
        SSLanguageResponse response = new SSLanguageResponse();

        String editorLanguage = AISnippetSolver.getInstance().getLanguageFromActiveEditor();
        if (editorLanguage != null) {
            response.languages = new ArrayList<>(Arrays.asList(editorLanguage));
            return response;
        }

        List<String> languages = AISnippetSolver.getInstance().getLanguageNames(
                AIUtils.getInstance().getActiveProject(), isCanceled);
        if (languages == null || languages.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "language"),
                    1
            ));
        }

        response.languages = languages;
        return response;
    }

    /**
     * Builds a tree of roots from the active DVTEditor's hierarchy. dhContext selects which
     * hierarchy is named in the failure message. The top and bottom expand levels are passed
     * through to the solver.
     */
    public MultiRootTree solveSnippetDHVHContext(BooleanSupplier isCanceled, SSDHVHContextParams params) {
        MultiRootTree response = new MultiRootTree();
        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof DVTEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        List<TreeElement> result = AISnippetSolver.getInstance().getHierarchy(
                (DVTEditor) activeEditor, params.dhContext,
                params.topExpandLevels, params.bottomExpandLevels,
                isCanceled);
        // Only a null list fails here. An empty list is accepted and gives a tree with no roots.
        if (result == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE,
                            params.dhContext ? "design hierarchy" : "verification hierarchy"),
                    1
            ));
        }

        response.setRoots(result);
        return response;
    }

    /**
     * Collects up to maxNumberOfHotspots recent snippets, optionally from open editors only and
     * optionally leaving out the active editor's file.
     */
    public CodeSnippetList solveSnippetEditorsHotspots(BooleanSupplier isCanceled, SSEditorsHotspotsParams params) {
        CodeSnippetList response;
        String excludedFilePath = null;
        // The active editor path is excluded only on request. Otherwise null is passed, and the
        // solver then excludes nothing.
        if (params.excludeActiveEditor) {
            excludedFilePath = AIUtils.getInstance().getActiveEditorFullPath();
        }

        List<CodeSnippet> results = AISnippetSolver.getInstance().getRecentSnippets(
                params.maxNumberOfHotspots,
                params.onlyOpenEditors,
                excludedFilePath, // null if not relevant
                isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE,
                            params.onlyOpenEditors ? "recent code sections from open editors" : "recent code sections"),
                    1
            ));
        }

        response = new CodeSnippetList(results);
        return response;
    }

    /**
     * Collects problems around the selection. Any ITextEditor is accepted here, which is a looser
     * requirement than the DVTEditor check used by the outline and dependency queries.
     */
    public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(
            BooleanSupplier isCanceled, SSProblemsFromSelectedParams params) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof ITextEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        SSProblemsFromSelectedResponse result = AISnippetSolver.getInstance().solveSnippetProblemsFromSelected(
                params, (ITextEditor) activeEditor, textSelection, isCanceled);
        if (result == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "problems from selected"),
                    1
            ));
        }

        return result;
    }

    /**
     * Returns code before the selection as computed by the solver from params. Any text editor
     * with a selection qualifies, and a null result is an expansion failure.
     */
    public SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(
            BooleanSupplier isCanceled, SSCodeBeforeAfterSelectionParams params) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof ITextEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        SSCodeBeforeAfterSelectionResponse result = AISnippetSolver.getInstance().solveSnippetCodeBeforeSelection(
                params, (ITextEditor) activeEditor, textSelection);
        if (result == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "code before selection"),
                    1
            ));
        }

        return result;
    }

    /**
     * Reading the clipboard is gated by a preference. When it is off, the call fails with kind
     * CLIPBOARD_NOT_ENABLED, though the exception class is still the snippet expansion one.
     */
    public SSClipboardResponse solveSnippetClipboard(BooleanSupplier isCanceled) {

        if (!PrefConst.isAiClipboardPromptSnippet()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.CLIPBOARD_NOT_ENABLED.KIND,
                    String.format(AIExceptionKind.CLIPBOARD_NOT_ENABLED.MESSAGE, "clipboard"),
                    1
            ));
        }

        String clipboardContent = Utils.pasteFromClipboard();
        return new SSClipboardResponse(clipboardContent);
    }

    /**
     * Mirror of solveSnippetCodeBeforeSelection for the code after the selection, with the same
     * editor and selection checks.
     */
    public SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(
            BooleanSupplier isCanceled, SSCodeBeforeAfterSelectionParams params) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof ITextEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        SSCodeBeforeAfterSelectionResponse result = AISnippetSolver.getInstance().solveSnippetCodeAfterSelection(
                params, (ITextEditor) activeEditor, textSelection);
        if (result == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "code after selection"),
                    1
            ));
        }

        return result;
    }

    /**
     * Asks the solver for up to maxNumberOfSymbols snippets matching symbolQuery in the active
     * project. None found raises an expansion failure.
     */
    public CodeSnippetList solveSnippetSymbol(BooleanSupplier isCanceled, SSSymbolParams params) {
        CodeSnippetList response;

        List<CodeSnippet> results = AISnippetSolver.getInstance().getSymbolSnippets(
                params.symbolQuery,
                params.maxNumberOfSymbols,
                AIUtils.getInstance().getActiveProject(), isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "symbol"),
                    1
            ));
        }

        response = new CodeSnippetList(results);
        return response;
    }

    /**
     * Returns the name of the element enclosing the cursor. Prompt-expansion editors are rejected
     * up front, and a file with no file-system location is treated as no editor.
     */
    public SSNameOfSelectedContainerResponse solveSnippetNameOfSelectedContainer(BooleanSupplier isCanceled) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        // Only the selection offset is used, so the name comes from the element around the caret,
        // whatever the selection's length.
        EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
        String name = AISnippetSolver.getInstance().getElementName(
                editorPosition, isCanceled);
        if (name == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "name of selected container"),
                    1
            ));
        }

        return new SSNameOfSelectedContainerResponse(name);
    }

    /**
     * Same checks as the container-name query, but it returns the element kind's name at the
     * cursor offset.
     */
    public SSKindOfSelectedContainerResponse solveSnippetKindOfSelectedContainer(BooleanSupplier isCanceled) {

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
        String type = AISnippetSolver.getInstance().getElementKindName(
                editorPosition, isCanceled);
        if (type == null) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "kind of selected container"),
                    1
            ));
        }

        return new SSKindOfSelectedContainerResponse(type);
    }

    /**
     * Gathers the dependencies of the selectedType element at the cursor of the active DVTEditor.
     * Checks run in this order: editor type, selection, workspace file.
     */
    public SSDependenciesOfResponse solveSnippetDependenciesOfSelected(
            BooleanSupplier isCanceled, SSDependenciesOfSelectedParams params) {
        SSDependenciesOfResponse response = new SSDependenciesOfResponse();

        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (!(activeEditor instanceof DVTEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
        if (textSelection == null) {
            throw new AINoSelectionException(new AIExceptionData(
                    AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                    AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                    0
            ));
        }

        IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (editorFile == null) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());

        // The expansion strategy and the three character counts, for wrapping, separators and the
        // overall limit, are passed unchanged to the solver, which uses them to shape and cap the
        // returned dependencies.
        List<Dependency> results = AISnippetSolver.getInstance().getDependencies(
                editorPosition,
                params.selectedType,
                params.expansionStrategy,
                params.wrappingCharCount,
                params.separatorCharCount,
                params.charCountLimit, isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "dependencies of"),
                    1
            ));
        }

        response.results = results;
        return response;
    }

    /**
     * Same as the selected variant, but the element is looked up by symbolName in the active
     * project instead of at the cursor.
     */
    public SSDependenciesOfResponse solveSnippetDependenciesOfSymbol(
            BooleanSupplier isCanceled, SSDependenciesOfSymbolParams params) {
        SSDependenciesOfResponse response = new SSDependenciesOfResponse();

        List<Dependency> results = AISnippetSolver.getInstance().getDependenciesByName(
                params.symbolName,
                params.expansionStrategy,
                params.wrappingCharCount,
                params.separatorCharCount,
                params.charCountLimit,
                AIUtils.getInstance().getActiveProject(),
                isCanceled);
        if (results == null || results.isEmpty()) {
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "dependencies of"),
                    1
            ));
        }

        response.results = results;
        return response;
    }

    /**
     * Passes Integer.MAX_VALUE so the solver puts no limit on the number of expansions. A null or
     * empty result raises a symbol expansion failure whose message includes the query.
     */
    public CodeSnippetList solveSymbol(BooleanSupplier isCanceled, SolveSymbolParams params) {
        List<CodeSnippet> symbolExpansions = AISymbolSolver.INSTANCE.solveSymbol(params.symbolQuery,
                Integer.MAX_VALUE, AIUtils.getInstance().getActiveProject(), true, isCanceled);
        if (symbolExpansions == null || symbolExpansions.isEmpty()) {
            throw new AISymbolExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.SYMBOL_EXPANSION_FAILURE.KIND,
                    String.format(AIExceptionKind.SYMBOL_EXPANSION_FAILURE.MESSAGE, params.symbolQuery),
                    1
            ));
        }

        return new CodeSnippetList(symbolExpansions);
    }

    /**
     * Returns whatever list the solver gives back, including null or an empty list. This query
     * never throws for "nothing valid".
     */
    public GetValidSymbolsResponse getValidSymbols(BooleanSupplier isCanceled, GetValidSymbolsParams params) {
        List<String> validSymbols = AISymbolSolver.INSTANCE.getValidSymbols(params.getSymbolsToValidate(),
                AIUtils.getInstance().getActiveProject(), isCanceled);
        return new GetValidSymbolsResponse(validSymbols);
    }

    /**
     * The location may be null when the symbol is not found, and it is wrapped as it is without
     * raising.
     */
    public GetSymbolLocationResponse getSymbolLocation(BooleanSupplier isCanceled, GetSymbolLocationParams params) {
        GetSymbolLocationResponse.SymbolLocation symbolLocation = AISymbolSolver.INSTANCE.getSymbolLocation(
                params.getSimpleQuery(), AIUtils.getInstance().getActiveProject(), isCanceled);
        return new GetSymbolLocationResponse(symbolLocation);
    }

    /**
     * Fills the reply with autocomplete names from the active project and does not check them for
     * null or emptiness.
     */
    public GetSymbolsForAutocompleteResponse getSymbolsForAutocomplete(
            BooleanSupplier isCanceled, GetSymbolsForAutocompleteParams params) {
        GetSymbolsForAutocompleteResponse response = new GetSymbolsForAutocompleteResponse();
        response.symbolNames = AISymbolSolver.INSTANCE.getSymbolsForAutocomplete(
                params.symbolQuery, AIUtils.getInstance().getActiveProject(), isCanceled);
        return response;
    }

    /**
     * Writes one known setting from params.value. IDs that are not listed are silently ignored,
     * and the "DVT.AI.languageModels" case is accepted but changes nothing.
     */
    public Void modifySettingValue(BooleanSupplier isCanceled, ModifySettingValueParams params) {
        try {
            switch (params.settingId) {
                case "DVT.AI.languageModels": {
                    // no preference to update for this setting
                    break;
                }
                case "DVT.AI.clipboardPromptSnippet.enabled": {
                    // Each case casts value to the type its setter needs: Boolean, String or
                    // String[]. A value of another runtime type, such as a List where String[] is
                    // expected, throws ClassCastException and is reported through the catch below.
                    PrefConst.setAiClipboardPromptSnippet((Boolean) params.value);
                    break;
                }
                case "DVT.AI.chat.prompt.sendKey": {
                    // The string is turned into a send-key preference through ChatSendKeyPref.of
                    // before it is stored.
                    PrefConst.setAiSendKey(ChatSendKeyPref.of((String) params.value));
                    break;
                }
                case "DVT.AI.codeCompletion.enabled": {
                    PrefConst.setAiInsertShowCodeCompletionsInDefaultList((Boolean) params.value);
                    break;
                }
                case "DVT.AI.bashToolUnrestrictedCommands": {
                    PrefConst.setAiBashToolUnrestrictedCommands((String[]) params.value);
                    break;
                }
                case "DVT.tooltips.markupLanguage": {
                    PrefConst.setTooltipMarkupLanguage((String) params.value);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a NullPointerException from switching on a null settingId,
            // becomes an UNABLE_TO_CHANGE_SETTING_VALUE error naming the setting. The exception
            // class is still the snippet expansion one.
            throw new AISnippetExpansionFailureException(new AIExceptionData(
                    AIExceptionKind.UNABLE_TO_CHANGE_SETTING_VALUE.KIND,
                    String.format(AIExceptionKind.UNABLE_TO_CHANGE_SETTING_VALUE.MESSAGE, params.getSettingId()),
                    0
            ));
        }

        return null;
    }

    /**
     * Known IDs are answered from PrefConst with typed values.
     * "DVT.MCP.notifyAgentSkillsUpdate.enabled" is readable here although modifySettingValue has
     * no case for it.
     */
    public GetSettingValueResponse getSettingValue(BooleanSupplier isCanceled, GetSettingValueParams params) {
        GetSettingValueResponse response = new GetSettingValueResponse();

        switch (params.settingId) {
            case "DVT.AI.languageModels": {
                // The language-models setting always reads as null.
                response.value = null;
                return response;
            }
            case "DVT.MCP.notifyAgentSkillsUpdate.enabled": {
                response.value = PrefConst.isMcpAgentSkillsEnable();
                return response;
            }
            case "DVT.AI.clipboardPromptSnippet.enabled": {
                response.value = PrefConst.isAiClipboardPromptSnippet();
                return response;
            }
            case "DVT.AI.chat.prompt.sendKey": {
                response.value = PrefConst.getAiSendKey().getValue();
                return response;
            }
            case "DVT.AI.codeCompletion.enabled": {
                response.value = PrefConst.isAiInsertShowCodeCompletionsInDefaultList();
                return response;
            }
            case "DVT.AI.bashToolUnrestrictedCommands": {
                response.value = PrefConst.getAiBashToolUnrestrictedCommands();
                return response;
            }
            case "DVT.tooltips.markupLanguage": {
                response.value = PrefConst.getTooltipMarkupLanguage();
                return response;
            }
        }

        // Any other ID falls through to a plain string preference lookup under the same key, so
        // unknown IDs still get a value instead of an error.
        response.value = PreferenceUtils.INSTANCE.getString(params.settingId);
        return response;
    }

    /**
     * Only the "specador-live-preview" target is routed, and it starts a comment description for
     * the session. Other targets are accepted and ignored.
     */
    public Void assistantMessageStart(BooleanSupplier isCanceled, AssistantMessageStartParams params) {
        switch (params.sessionTarget) {
            case "specador-live-preview": {
                SpecadorPreviewListener.INSTANCE.startCommentDescription(params.sessionId);
                break;
            }
        }

        return null;
    }

    /**
     * Forwards each streamed content chunk with its session ID, so the listener can attach it to
     * the description started earlier for that session.
     */
    public Void assistantMessageStream(BooleanSupplier isCanceled, AssistantMessageStreamParams params) {
        switch (params.sessionTarget) {
            case "specador-live-preview": {
                SpecadorPreviewListener.INSTANCE.streamCommentDescription(params.content, params.sessionId);
                break;
            }
        }

        return null;
    }

    /**
     * Ends the description for the session on the same single target. Start, stream and stop are
     * expected in that order per session ID.
     */
    public Void assistantMessageStop(BooleanSupplier isCanceled, AssistantMessageStopParams params) {
        switch (params.sessionTarget) {
            case "specador-live-preview": {
                SpecadorPreviewListener.INSTANCE.stopCommentDescription(params.sessionId);
                break;
            }
        }

        return null;
    }

    /**
     * Selecting the model touches the UI, so it is queued on the display thread and this call
     * returns at once.
     */
    public void showCurrentModelInformation(ShowCurrentModelInfoParams params) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            ModelsManager.INSTANCE.selectModel(params.modelInfo);
        });
    }

    /**
     * Shows a text input dialog prefilled with params.value. The reply's value stays null when
     * there is no window or shell, or when the user cancels.
     */
    public ShowInputBoxResponse showInputBox(BooleanSupplier isCanceled, ShowInputBoxParams params) {
        ShowInputBoxResponse response = new ShowInputBoxResponse();

        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().syncExec(() -> {
            IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
            if (activeWorkbenchWindow == null) {
                return;
            }

            Shell shell = activeWorkbenchWindow.getShell();
            if (shell == null) {
                return;
            }

            // The dialog has an empty message and no validator, so any text, including an empty
            // string, is accepted on OK.
            InputDialog dialog = new InputDialog(shell, params.title,
                    "", params.value, null);
            ObjectionManager.getInstance().clear(Objection.AI_INPUT_DIALOG);
            // open blocks until the dialog closes, which is safe only because the lambda runs on
            // the display thread through syncExec.
            if (dialog.open() == Window.OK) {
                response.value = dialog.getValue();
            }
        });

        return response;
    }

    /**
     * Offers params.getItems() in a list selection dialog, single or multi-select, and returns the
     * chosen items or an empty list.
     */
    public ShowDropdownPickerResponse showDropdownPicker(BooleanSupplier isCanceled, ShowDropdownPickerParams params) {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
                DVTUiUtils.getActiveWorkbenchShell(),
                new LabelProvider() {

                    // The label provider defers to the default behaviour, which uses each
                    // element's toString as its label.
                    @Override
                    public String getText(Object element) {
                        return super.getText(element);
                    }
                });

        dialog.setElements(params.getItems().toArray());
        dialog.setMultipleSelection(params.canPickMany);
        dialog.setTitle(params.title);
        dialog.setHelpAvailable(false);
        // Only opening the dialog is pushed to the display thread. open blocks there until the
        // user closes it, and only then is the result read.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            dialog.open();
        });

        // getResult is null or empty after cancel, and both map to an empty list rather than null.
        Object[] result = dialog.getResult();
        if (result == null || result.length == 0) {
            return new ShowDropdownPickerResponse(Collections.emptyList());
        }

        // The cast assumes every item is a String. Any other element type would throw
        // ClassCastException here.
        List<String> selectedItems = Arrays.stream(result)
                .map(obj -> (String) obj)
                .collect(Collectors.toList());

        return new ShowDropdownPickerResponse(selectedItems);
    }

    /**
     * Shows the custom quick-pick dialog. Empty items and a missing shell both return an empty
     * selection without showing anything.
     */
    public ShowQuickPickResponse showQuickPick(BooleanSupplier isCanceled, ShowQuickPickParams params) {
        if (params.items == null || params.items.isEmpty()) {
            return new ShowQuickPickResponse(Collections.emptyList());
        }

        Shell shell = DVTUiUtils.getActiveWorkbenchShell();
        if (shell == null) {
            return new ShowQuickPickResponse(Collections.emptyList());
        }

        // Missing options fall back to the title "Quick Pick" and no placeholder.
        String title = (params.options != null && params.options.title != null) ? params.options.title : "Quick Pick";
        String placeholder = params.options != null ? params.options.placeHolder : null;
        // canPickMany is a nullable Boolean, so the null checks make an absent value mean single
        // selection.
        boolean canPickMany = params.options != null && params.options.canPickMany != null && params.options.canPickMany;

        QuickPickDialog dialog = new QuickPickDialog(shell, title, placeholder, params.items, canPickMany);
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> dialog.open());

        // An empty result, as after a cancel, is returned as a fresh empty list rather than the
        // dialog's own list.
        if (dialog.getResult().isEmpty()) {
            return new ShowQuickPickResponse(Collections.emptyList());
        }

        return new ShowQuickPickResponse(dialog.getResult());
    }

    /**
     * Shows an information dialog with the caller's action buttons and returns the label of the
     * button pressed, or an empty string.
     */
    public ShowModalDialogResponse showModalDialog(BooleanSupplier isCanceled, ShowModalDialogParams params) {
        List<String> allActions = new ArrayList<>(params.actions);
        // A Cancel button is always appended as the last button. For example, actions ["Apply"]
        // give the buttons Apply and Cancel, and pressing Cancel returns its label.
        allActions.add(IDialogConstants.CANCEL_LABEL);

        int[] selectedIndex = new int[1];

        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            // The default button is index 0, the first caller action, or Cancel if the actions
            // list is empty.
            MessageDialog dialog = new MessageDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    params.title,
                    null,
                    params.message,
                    MessageDialog.INFORMATION,
                    allActions.toArray(new String[0]),
                    0 // default button: first label
            );

            selectedIndex[0] = dialog.open();
        });

        // An index outside the buttons, such as the negative code returned when the dialog is
        // closed without a button, is answered with an empty string.
        if (selectedIndex[0] < 0 || selectedIndex[0] >= allActions.size()) {
            return new ShowModalDialogResponse("");
        }

        return new ShowModalDialogResponse(allActions.get(selectedIndex[0]));
    }

    public CopilotModelsResponse copilotModels(BooleanSupplier isCanceled) {
        // Always answers with an empty model list.
        CopilotModelsResponse response = new CopilotModelsResponse();
        response.models = Collections.emptyList();
        return response;
    }

    /**
     * For a DVTEditor, the reply carries the comment prefix for its language kind. Any other
     * editor, or none at all, gets two empty strings, and the second field is always empty.
     */
    public GetActiveEditorInfoResponse getActiveEditorInfo(BooleanSupplier isCanceled, GetActiveEditorInfoParams params) {
        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (activeEditor != null && activeEditor instanceof DVTEditor) {
            return new GetActiveEditorInfoResponse(
                    AIUtils.getInstance().getCommentPrefix(((DVTEditor)activeEditor).getLanguageKind()),
                    "");
        }

        return new GetActiveEditorInfoResponse("", "");
    }

    /**
     * Looks up the single-line comment marker for the given language ID.
     */
    public GetLanguageInfoResponse getLanguageInfo(BooleanSupplier isCanceled, GetLanguageInfoParams params) {
        return new GetLanguageInfoResponse(
                AIUtils.getInstance().getSingleLineCommentForLanguageId(params.langId));
    }

    /**
     * Returns the manager's Void result, which the caller receives as the reply.
     */
    public Void startProgressIndicator(BooleanSupplier isCanceled, StartProgressIndicatorParams params) {
        return AIProgressIndicatorManager.INSTANCE.startProgressIndicator(params.message);
    }

    /**
     * Also called by the wizard preview strategy right before the modal dialog opens.
     */
    public void stopProgressIndicator() {
        AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
    }

    /**
     * The AI-enabled flag is true only when the acknowledgment equals ACCEPTED. The states are
     * compared by their string values.
     */
    public Void updateAcknowledgmentState(BooleanSupplier isCanceled, UpdateAcknowledgmentStateParams params) {
        BooleanContextClauses.IS_AI_ENABLED.updateValue(
                params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.ACCEPTED.getValue())
        );

        // Both DECLINED and UNKNOWN show the disable message, so a state that was never answered
        // is treated like a refusal.
        if (params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.DECLINED.getValue()) ||
                params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.UNKNOWN.getValue())) {
            ModelsManager.INSTANCE.showDisableMsg();
        }

        return null;
    }

    /**
     * Describes the scope at the cursor of the active DVTEditor, using a new GetCursorScopeAITool
     * instance each time. Prompt-expansion editors are rejected with a no-editor error.
     */
    public SSCursorScopeResponse solveSnippetCursorScope(BooleanSupplier isCanceled) {
        IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
        if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
            throw new AINoEditorException(new AIExceptionData(
                    AIExceptionKind.NO_EDITOR_FOUND.KIND,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    0
            ));
        }

        if (activeEditor instanceof DVTEditor) {
            GetCursorScopeAITool getCursorScopeAITool = new GetCursorScopeAITool();
            return new SSCursorScopeResponse(getCursorScopeAITool.buildEditorScope((DVTEditor)activeEditor));
        }

        // Other editors, or no editor, get this fixed text as a normal reply instead of an
        // exception.
        return new SSCursorScopeResponse("No scope information available at current cursor position.");
    }
}
