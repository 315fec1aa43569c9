/*
 * Implements, for the Eclipse workbench, the AI assistant helpers that AIUtilsCommon declares, and
 * adds more of its own. It resolves workspace files into IDocuments, preferring the buffer of an
 * open editor. It routes log messages to the AI consoles and status-bar popups, and reads or
 * replaces editor content on the UI thread through Display.syncExec. It turns Eclipse markers and
 * linter hits into problem descriptions that carry line numbers and surrounding code. It runs
 * asynchronous tasks under a delayed progress indicator. All callers share one lazily created
 * instance from getInstance and one static progress scheduler, which a JVM shutdown hook stops.
 */
package ro.evvono.dvt.ai;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.ProblemInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIRequestCancellationException;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import ro.evvono.dvt.ai.ui.statusbarnotifications.AIInvalidEnvVarsInProtectFileWarningNotification;
import ro.evvono.dvt.ai.ui.statusbarnotifications.AIProtectedFileAccessErrorNotification;
import ro.evvono.dvt.ai.ui.statusbarnotifications.StatusBarErrorNotificationWithActions;
import ro.evvono.dvt.ai.ui.statusbarnotifications.StatusBarInfoNotificationWithActions;
import ro.evvono.dvt.ai.ui.statusbarnotifications.StatusBarWarningNotificationWithActions;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.OVMComplianceBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;

public class AIUtils extends AIUtilsCommon {

	private static final int NOTIFICATION_TIMEOUT_MS = 10000;
	private static final int NOTIFICATION_WITH_ACTIONS_TIMEOUT_MS = 120000;

	private static final Object LOCK = new Object();

	/**
	 * Declared volatile so that the double-checked locking in getInstance never hands another
	 * thread a reference to an instance that is only partly built.
	 */
	private static volatile AIUtils INSTANCE;

	/**
	 * The first null check skips the lock on the common path. The second check, made under LOCK,
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static AIUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				if (INSTANCE == null) {
					INSTANCE = new AIUtils();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Maps Eclipse content-type IDs to display language names. Two IDs can share a name, as both
	 * XML types do. ImmutableMap.Builder throws at build() on a duplicate key, so adding an ID
	 * twice fails class initialization.
	 */
	static final Map<String, String> CONTENT_TYPE_ID_TO_LANGUAGE = new ImmutableMap.Builder<String, String>()
			.put("org.eclipse.core.runtime.xml", "XML")

			.put("org.eclipse.wst.xml.core.xmlsource", "XML")

			.put("org.eclipse.jdt.core.javaSource", "Java")

			.put("org.eclipse.cdt.core.cSource", "C")

			.put("org.eclipse.cdt.core.cppSource", "C++")

			.put("org.eclipse.cdt.core.cHeader", "C")

			.put("org.eclipse.cdt.core.cppHeader", "C++")

			.put("org.eclipse.wst.jsdt.core.jsSource", "JavaScript")

			.put("org.eclipse.wst.html.core.htmlsource", "HTML")

			.put("org.eclipse.wst.json.core.jsonsource", "JSON")

			.put("org.python.pydev.core.PythonNature", "Python")

			.build();

	/**
	 * Keys include the leading dot, so a lookup must pass ".py", not "py". Several extensions
	 * share a name, for example .ucf, .xdc and .sdc, which all map to "Constraint File". A
	 * repeated key would make build() throw when the class loads.
	 */
	static final Map<String, String> EXTENSION_TO_LANGUAGE = new ImmutableMap.Builder<String, String>()
			.put(".c", "C")
			.put(".cc", "C++")
			.put(".cpp", "C++")
			.put(".h", "C")
			.put(".go", "Go")
			.put(".html", "HTML")
			.put(".java", "Java")
			.put(".js", "JavaScript")
			.put(".json", "JSON")
			.put(".ngc", "Netlist File")
			.put(".pl", "Perl")
			.put(".py", "Python")
			.put(".rs", "Rust")
			.put(".sdc", "Constraint File")
			.put(".sh", "Bash Shell Script")
			.put(".csh", "Bash Shell Script")
			.put(".tcl", "Tool Command Language")
			.put(".ts", "TypeScript")
			.put(".ucf", "Constraint File")
			.put(".xdc", "Constraint File")
			.put(".xml", "XML")
			.build();


	private static final String PROMPT_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Prompt";
	private static final String MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Message";
	
	private static final String AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE = "AI Assistant protect file was not found!";

	static {
		// The hook lambda reads PROGRESS_INDICATOR_SCHEDULER only when the JVM shuts down. By then
		// the field, which is declared further down the class, has been initialized. Any failure
		// is only logged, so it cannot disturb the other shutdown hooks.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				AIUtils.PROGRESS_INDICATOR_SCHEDULER.shutdown();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}));
	}
	
	/**
	 * Uses a throwaway FileDocumentProvider: it connects, takes the document and disconnects at
	 * once, so nothing stays registered. Returns null when either argument is null, when the path
	 * cannot be resolved to an IFile in the project, or when connecting throws a CoreException,
	 * which is logged.
	 */
	@Override
	public IDocument getDocumentFromPath(IProject iProject, String fullPath) {
		if (fullPath == null) {
			return null;
		}
		if (iProject == null) {
			return null;
		}
		
		IDocument document = null;
		try {
			FileDocumentProvider provider = new FileDocumentProvider();
			IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(iProject, fullPath);
			if (file == null) {
				return null;
			}
			FileEditorInput input = new FileEditorInput(file);
			provider.connect(input);
			document = provider.getDocument(input);  
			provider.disconnect(input);	
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return document;
	}

	/**
	 * Tries the document of an already open editor first, so that unsaved edits are seen.
	 * Otherwise it loads the file through a temporary FileDocumentProvider in the same way as
	 * getDocumentFromPath.
	 */
	@Override
	public IDocument getDocumentFromFile(IFile file) {
		if (file == null) {
			return null;
		}
		
		IDocument document = DVTFileUtils.getInstance().getOpenDocument(file);
		if (document != null) {
			return document;
		}
		
		try {
			FileDocumentProvider provider = new FileDocumentProvider();
			FileEditorInput input = new FileEditorInput(file);
			provider.connect(input);
			document = provider.getDocument(input);  
			provider.disconnect(input);
			return document;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Finds the reflection element at the position's offset. If no editor has the file open, it
	 * borrows a text file buffer. It connects only when no buffer exists yet (shouldDisconnect).
	 * The finally block then disconnects only the connection this call made, which keeps the
	 * reference counts of buffers other code already holds balanced.
	 */
	@Override
	public IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition editorPosition) {
		ITextFileBufferManager bufferManager = null;
		LocationKind locationKind = null;
		IPath path = null;
		boolean shouldDisconnect = false;
		try {
			IFile file = editorPosition.getFile();
			if (file == null) {
				return null;
			}

			IDocument document = DVTFileUtils.getInstance().getOpenDocument(file);

			if (document == null) {
				bufferManager = FileBuffers.getTextFileBufferManager();
				
				TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				path = textFileBufferInfo.getPath();
				locationKind = textFileBufferInfo.getLocationKind();
				
				ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				if (textFileBuffer == null) {
					shouldDisconnect = true;
					bufferManager.connect(path, locationKind, null);
				}
				// Fetched again because the lookup before the connect may have returned null.
				textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				document = textFileBuffer.getDocument();
			}

			if (document == null) {
				return null;
			}

			// An offset equal to the length is allowed: it is the position just after the last
			// character. Only offsets beyond the end are rejected.
			if (editorPosition.getOffset() > document.getLength()) {
				return null; //trying to access out-of-bounds position
			}
			
			
			return (RfMixedLangManager.getInstance().getRfElement(file, document, editorPosition.getOffset(), false));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (bufferManager != null && shouldDisconnect) {
				try {
					bufferManager.disconnect(path, locationKind, null);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		return null;
	}

	/**
	 * A plain log line, with no action buttons and no callback. The popup, if any, disappears
	 * after NOTIFICATION_TIMEOUT_MS (10 s).
	 */
	@Override
	public void writeToAiConsole(LogTarget target, String message, LogSeverity severity, String popup) {
		writeToAiConsoleInternal(target, message, severity, popup, null, null, NOTIFICATION_TIMEOUT_MS);
	}

	/**
	 * Blocks the calling thread until a button is pressed or the 120 s timeout passes. Returns the
	 * button name, or null on timeout.
	 */
	public String writeToAiConsoleWithActions(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions) throws InterruptedException, ExecutionException {
		return writeToAiConsoleWithActionsAsync(target, message, severity, popup, actions, NOTIFICATION_WITH_ACTIONS_TIMEOUT_MS).get();
	}

	/**
	 * Two paths can complete the returned future: the notifier, with the pressed button name, or
	 * the timeout task, with null. Whichever runs first wins, because both check isDone. If popup
	 * is null or empty, no notification is shown, so only the timeout can complete the future.
	 */
	public CompletableFuture<String> writeToAiConsoleWithActionsAsync(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions, int timeoutMs) {

		CompletableFuture<String> buttonPressedFuture = new CompletableFuture<>();

		// completes with null when no action was chosen before the timeout
		ScheduledExecutorService timeoutScheduler = Executors.newSingleThreadScheduledExecutor();
		timeoutScheduler.schedule(() -> {
			if (!buttonPressedFuture.isDone()) {
				buttonPressedFuture.complete(null);
			}
		}, timeoutMs, TimeUnit.MILLISECONDS);
		// shutdown() does not drop the task scheduled just above: under the default
		// ScheduledThreadPoolExecutor policy, delayed tasks still run after shutdown. The single
		// thread then ends once that task has run, so no executor is left behind per call.
		timeoutScheduler.shutdown();

		Consumer<String> notifier = (String buttonName) -> {
			if (!buttonPressedFuture.isDone()) {
				buttonPressedFuture.complete(buttonName);
			}
		};

		writeToAiConsoleInternal(target, message, severity, popup, actions, notifier, timeoutMs);

		return buttonPressedFuture;
	}

	/**
	 * Returns without logging when severity or target is null, or when the target is neither AI
	 * console. The full message always goes to the console. A status-bar notification is added
	 * only when popup is non-empty, so callers pass null or "" for console-only output.
	 */
	private void writeToAiConsoleInternal(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions, Consumer<String> notifier, int timeoutMs) {
		if (severity == null || target == null) {
			return;
		}

		AIConsole targetConsole = null;
		switch (target) {
		case AI_CONSOLE:
			targetConsole = AIConsole.MAIN;
			break;
		case AI_MESSAGES_CONSOLE:
			targetConsole = AIConsole.MESSAGES;
			break;
		default:
			break;
		}
		if (targetConsole == null) {
			return;
		}

		AbstractStatusBarNotification notification = null;
		// TRACE, DEBUG and INFO all use the info notification style. Only WARNING and ERROR get
		// their own styles.
		switch (severity) {
		case TRACE:
			targetConsole.logTrace(message);
			if (popup != null && !popup.isEmpty()) {
				notification = new StatusBarInfoNotificationWithActions(popup, timeoutMs, actions, notifier);
			}
			break;
		case DEBUG:
			targetConsole.logDebug(message);
			if (popup != null && !popup.isEmpty()) {
				notification = new StatusBarInfoNotificationWithActions(popup, timeoutMs, actions, notifier);
			}
			break;
		case INFO:
			targetConsole.logInfo(message);
			if (popup != null && !popup.isEmpty()) {
				notification = new StatusBarInfoNotificationWithActions(popup, timeoutMs, actions, notifier);
			}
			break;
		case WARNING:
			targetConsole.logWarning(message);
			if (popup != null && !popup.isEmpty()) {
				notification = new StatusBarWarningNotificationWithActions(popup, timeoutMs, actions, notifier);
			}
			break;
		case ERROR:
			targetConsole.logError(message);
			if (popup != null && !popup.isEmpty()) {
				notification = new StatusBarErrorNotificationWithActions(popup, timeoutMs, actions, notifier);
			}
			break;
		default:
			break;
		}

		if (notification == null) {
			return;
		}

		StatusBarNotificationManager.INSTANCE.showNotification(notification);
	}

	@Override
	public void writeDebugToAIToolsConsole(String message) {
		AIConsole.AI_TOOLS.logDebug(message);
	}

	/**
	 * The stack trace is appended on a new line after the message, so both reach the AI tools
	 * console as one error entry.
	 */
	@Override
	public void writeErrorToAIToolsConsole(String message, Throwable e) {
		AIConsole.AI_TOOLS.logError(message + "\n"
				+ DVTUtilsCommon.INSTANCE.getStackTrace(e));
	}

	@Override
	public void writeErrorToAIToolsConsole(String message) {
		AIConsole.AI_TOOLS.logError(message);
	}

	@Override
	public IProject getSelectedProject() {
		return DVTFileUtils.getInstance().getSelectedProject();
	}

	/**
	 * Resolves a file-system location, not a workspace path, to a container. It returns a project
	 * only when the location is exactly a project root; a folder inside a project gives null.
	 */
	@Override
	public IProject getProjectByPath(String projectPath) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath path = new Path(projectPath);
		IContainer container = root.getContainerForLocation(path);
		if (!(container instanceof IProject)) {
			return null;
		}
		return (IProject) container;
	}
	
	/**
	 * Returns only the last six hex characters of the MD5 digest, not the whole hash. The 16
	 * digest bytes become 32 hex characters with "%02x", and substring(26) keeps the tail.
	 * getBytes() uses the platform default charset, so the same text can hash differently under a
	 * different default encoding.
	 */
	public String getMd5Hash(String content) {
		try {
			if (content == null) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());
			byte[] digest = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : digest) {
				hexString.append(String.format("%02x", b));
			}

			return hexString.toString().substring(hexString.length() - 6);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Looks for the protect file at AI_PROTECT_FILE_PATH under the active project's path. If there
	 * is no active project, or that path is not a regular file, it logs the error and shows it as
	 * a popup instead of opening anything.
	 */
	public void openProtectFile(int line) {
		java.nio.file.Path projectPath = Utils.getActiveProjectPath();
		if (projectPath == null) {
			writeToAiConsole(LogTarget.AI_CONSOLE, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, LogSeverity.ERROR, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
			return;
		}
		java.nio.file.Path protectFilePath = Paths.get(projectPath.toString(), AIUtilsCommon.AI_PROTECT_FILE_PATH);
		if (protectFilePath == null) {
			writeToAiConsole(LogTarget.AI_CONSOLE, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, LogSeverity.ERROR, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
			return;
		}
		File protectFile = protectFilePath.toFile();
		if (protectFile == null || !protectFile.isFile()) {
			writeToAiConsole(LogTarget.AI_CONSOLE, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE, LogSeverity.ERROR, AI_PROTECT_FILE_NOT_FOUND_ERROR_MESSAGE);
			return;
		}

		internalOpenProtectFile(line, protectFile);
	}

	/**
	 * Three cases. If the file resolves to an IFile in the last selected project, it opens that
	 * resource at the line, with values of 0 or less turned into 0. If not, and the line is
	 * positive, it opens the external file at that line. Otherwise it just opens the external
	 * file.
	 */
	private void internalOpenProtectFile(int line, File protectFile) {
		IFile iFile = DVTFileUtils.getInstance().resolveAbsoluteFile(
				DVTPlugin.getSelectionManager().getLastSelectedProject(),
				protectFile.getAbsolutePath());
		if (iFile != null) {
			DVTFileUtils.getInstance().openEditor(iFile, (line > 0) ? line : 0, null);
		} else if (line > 0) {
			// Fall-back when the file is not part of the project.
			DVTFileUtils.getInstance().openEditor(protectFile, line);
		} else {
			DVTFileUtils.getInstance().openFile(protectFile);
		}
	}
	
	/** Writes the content into the matching open editor and saves it. If no such editor is found and
	 *  fallbackToFS is set, the content is written directly to the file on disk.
	 * @param filePath
	 * @param content
	 * @param fallbackToFS
	 * @return {@code boolean} - true in case of success, false otherwise.
	 */
	public boolean writeContentToFile(String filePath, String content, boolean fallbackToFS) {
		if (filePath == null || content == null) {
			return false;
		}

		boolean wroteInOpenEditor = writeContentInOpenEditor(filePath, content);
		if (wroteInOpenEditor) {
			return true;
		}

		if (!fallbackToFS) {
			return false;
		}

		try {
			// TRUNCATE_EXISTING without CREATE needs the file to exist already. A missing file
			// raises NoSuchFileException, an IOException, so the method returns false. The bytes
			// use the platform default charset.
			Files.write(Paths.get(filePath), content.getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the UI thread through syncExec, which blocks until the lambda ends. The one-element
	 * array carries the result out of the lambda. It returns false early when there is no selected
	 * project or the path does not exist on disk. Only the first open text editor whose normalized
	 * path matches is changed.
	 */
	private boolean writeContentInOpenEditor(String filePath, String content) {
		boolean[] success = new boolean[] {false};
		IProject project = getSelectedProject();
		if (project == null) {
			return false;
		}

		if (!new File(filePath).exists()) {
			return false;
		}

		try {

			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				try {
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (activeWorkbenchWindow == null) {
						return;
					}
					IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage == null) {
						return;
					}

					for (IEditorReference editorReference : activePage.getEditorReferences()) {
						// getEditor(false) does not restore editors that have not been built yet,
						// so those return null and are skipped. A file open only in such a tab is
						// therefore not matched.
						IEditorPart editor = editorReference.getEditor(false);
						if (!(editor instanceof ITextEditor)) {
							continue;
						}
						String editorFullPath = getInstance().getFullPathForTextEditor((ITextEditor) editor);
						if (editorFullPath == null || !AIPathUtils.INSTANCE.normalizePath(filePath).equals(AIPathUtils.INSTANCE.normalizePath(editorFullPath))) {
							// not the same editor
							continue;
						}
						IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) editor);
						if (document == null) {
							continue;
						}
						// The IFile is resolved against the selected project. An editor on a file
						// outside that project is skipped, even when its path matches.
						IFile iFile = DVTFileUtils.getInstance().getFile(project, filePath);
						if (iFile == null) {
							continue;
						}
						IFile[] filesAboutToChange = new IFile[] {iFile};
						// A true result means the user declined to make the file writable. The
						// loop then stops without editing, and success stays false.
						boolean userDeclinedPermissionsFix = DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(filesAboutToChange, () -> {
							return ResourcesPlugin.getWorkspace()
									.validateEdit(filesAboutToChange, FileModificationValidationContext.VALIDATE_PROMPT);
						}, false, new NullProgressMonitor());
						if (userDeclinedPermissionsFix) {
							return;
						}
						// Replaces the whole document text, then saves through the editor. Editor
						// state and the file on disk stay in step, and the edit can be undone in
						// the editor.
						document.set(content);
						editor.doSave(new NullProgressMonitor());
						success[0] = true;
						return;
					}
				}
				catch (Exception e1) {
					DVTLogger.INSTANCE.logError(e1);
				}
			});
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return success[0];
	}

	/**
	 * Tries the editor input kinds in a fixed order: workspace file location, then URI (only when
	 * it maps to a local file), then IPathEditorInput, then an IPath adapter. The first non-null
	 * result wins, and null means none applied. Only the IPathEditorInput path is made absolute
	 * first.
	 */
	private String getFullPathForTextEditor(ITextEditor textEditor) {
		IEditorInput input = textEditor.getEditorInput();
		if (input == null) {
			return null;
		}
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileEditorInput = (IFileEditorInput) input;
			IPath location = fileEditorInput.getFile().getLocation();
			if (location != null) {
				return location.toOSString();
			}
		}
		if (input instanceof IURIEditorInput) {
			IURIEditorInput uriEditorInput = (IURIEditorInput) input;
			URI uri = uriEditorInput.getURI();
			if (uri != null) {
				File file = URIUtil.toFile(uri);
				if (file != null) {
					return file.getAbsolutePath();
				}
			}
		}
		if (input instanceof IPathEditorInput) {
			IPathEditorInput pathEditorInput = (IPathEditorInput) input;
			IPath path = pathEditorInput.getPath();
			if (path != null) {
				return path.makeAbsolute().toOSString();
			}
		}
		IPath path = (IPath) input.getAdapter(IPath.class);
		if (path == null) {
			return null;
		}
		return path.toOSString();

	}


	/**
	 * Chains file to editor ID to LanguageKind to that kind's NATURE_ID. If any link is missing it
	 * returns null.
	 */
	@Override
	protected String getNatureForFilePath(String filePath, IProject iProject) {
		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, filePath);
		if (iFile == null) {
			return null;
		}
		String editorID = DVTFileUtils.getInstance().getEditorIDForFile(iFile);
		if (editorID == null) {
			return null;
		}
		LanguageKind languageKind = LanguageKind.fromEditorID(editorID);
		if (languageKind == null) {
			return null;
		}
		return languageKind.NATURE_ID;
	}


	/**
	 * A negative protectFileLine means there is no protect-file line to point at. The warning then
	 * goes through the generic path as a console line plus a popup. Otherwise it is logged and
	 * shown in a notification that carries the line.
	 */
	@Override
	public void showInvalidEnvironmentVariablesWarning(String warningMessage, int protectFileLine) {
		if (protectFileLine < 0) {
			writeToAiConsole(LogTarget.AI_CONSOLE, warningMessage, LogSeverity.WARNING, warningMessage);	
			return;
		}
		AIConsole.MAIN.logWarning(warningMessage);
		AIInvalidEnvVarsInProtectFileWarningNotification notification = new AIInvalidEnvVarsInProtectFileWarningNotification(
				warningMessage, NOTIFICATION_TIMEOUT_MS, protectFileLine);
		StatusBarNotificationManager.INSTANCE.showNotification(notification);
	}

	/**
	 * Converts by constant name, so every LangId constant needs a LanguageKind constant of exactly
	 * the same name. Enum.valueOf throws IllegalArgumentException for a name with no match.
	 */
	public String getSingleLineCommentForLanguageId(LangId langId) {
		return getSingleLineCommentForLanguageKind(Enum.valueOf(LanguageKind.class, langId.name()));
	}

	/**
	 * Creates missing ancestor folders first, then the folder itself. Unlike
	 * createIFolderRecursively, it does not first check whether the folder itself exists.
	 */
	void createFolderRecursively(IFolder folder) throws CoreException{
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder && !parent.exists()) {
			createFolderRecursively((IFolder)parent);
		}
		folder.create(true, true, null); //create folder at the end
	}

	/**
	 * Example with active project /w/p. If /w/p/src/top.sv is the only compiled file named top.sv,
	 * it returns "top.sv". If another top.sv is compiled, it returns "src/top.sv", where the +1
	 * drops the separator after the project path. A path outside /w/p is returned unchanged.
	 */
	public String getPromptInsertionFromFilePath(IProject iProject, String fullPath) {
		// the file name alone is enough when no other compiled file has the same name
		if(isOnlyCompiledFileWithName(iProject,fullPath)) {
			return Paths.get(fullPath).toFile().getName();
		}
		
		java.nio.file.Path activeProjectPath = Utils.getActiveProjectPath();
		if (activeProjectPath == null) {
			return fullPath;
		}
		if (Paths.get(fullPath).startsWith(activeProjectPath)) {
			return fullPath.substring(activeProjectPath.toString().length() + 1);
		}
		return fullPath;
	}

	/**
	 * Counts the compiled files, across all single-language projects, whose file name equals
	 * fullPath's. It returns true only when the count is exactly one and that one path equals
	 * fullPath as a string. A name shared by two files gives false, as does a file that is not
	 * compiled at all. A path listed in two sub-projects counts twice, which also gives false.
	 */
	private boolean isOnlyCompiledFileWithName(
			IProject iProject, String fullPath ) {
		
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		
		if (rfMixedLangProject == null) { //project not found
			return false;
		}
		
		Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
		
		if (singleLangProjects == null) {
			return false;
		}
		
		String fileName = Paths.get(fullPath).toFile().getName();
		
		if(fileName == null) {
			return false;
		}
		
		boolean isCompiled = false;
		int numberOfCompiledFilesWithName = 0;
		

		for(IRfSingleLangProject project: singleLangProjects) {
			Set<ParserPath> compiledFilesSet = project.getCompiledFilesSet();		
			if (compiledFilesSet == null) {
				continue;
			}
			for(ParserPath pPath: compiledFilesSet) {
				if(fileName.equals(Paths.get(pPath.path).toFile().getName())) {
					numberOfCompiledFilesWithName++;
					if(pPath.path.equals(fullPath)) {
						isCompiled = true;
					}
				}
			}
		}
		
		if(!isCompiled || numberOfCompiledFilesWithName != 1) {
			return false;
		}
		
		return true;
	}

	/**
	 * Only the title prefix is checked, so any text editor whose title starts with either prefix
	 * counts as an expansion editor.
	 */
	public boolean isPromptExpansionEditor(IEditorPart activeEditor) {
		if (!(activeEditor instanceof ITextEditor)) {
			return false;
		}
		String editorTitle = activeEditor.getTitle();
		if (editorTitle == null || (!editorTitle.startsWith(PROMPT_EXPANSION_EDITOR_TITLE_PREFIX) && !editorTitle.startsWith(MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX))) {
			return false;
		}
		return true;
	}

	/**
	 * Names without a space come back unchanged. Otherwise the name is wrapped in single quotes,
	 * with inner quotes escaped: my sym becomes 'my sym', and o'k x becomes 'o\'k x'. A null name
	 * throws NullPointerException at contains.
	 */
	public String sanitizeSymbolName(String symbolName) {
		if (!symbolName.contains(" ")) {
			return symbolName;
		}
		return "'" + symbolName.replace("'", "\\'") + "'";
	}

	/**
	 * For text editors, the selection is read on the UI thread. For any other editor, the
	 * selection manager's last recorded selection is used. Either way, anything that is not a text
	 * selection gives null.
	 */
	public ITextSelection getTextSelectionFromActiveEditor(IEditorPart activeEditor) {
		if (activeEditor instanceof ITextEditor) {
			ISelection[] selection = new ISelection[] {null};
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				selection[0] = ((ITextEditor)activeEditor).getSelectionProvider().getSelection();
			});
			return selection[0] instanceof ITextSelection ? (ITextSelection)selection[0] : null;
		} else {
			ISelection lastSelection = DVTPlugin.getSelectionManager().getLastSelection();
			return lastSelection instanceof ITextSelection ? (ITextSelection)lastSelection : null;
		}
	}

	/**
	 * Puts a comment-style "[[CURSOR IS HERE]]" marker at the end of the cursor's line. With lines
	 * a, b, c and the cursor on b, the result is "a\nb <comment> [[CURSOR IS HERE]]\nc". If the
	 * cursor is on the last line, the marker follows the whole content. Returns null for an empty
	 * document or a BadLocationException.
	 */
	public String getEditorContentWithCursorPosition(IEditorPart activeEditor, ITextSelection textSelection) {
		if (!(activeEditor instanceof ITextEditor) || textSelection == null) {
			return null;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) activeEditor);
		if (document == null) {
			return null;
		}
		String editorContent = document.get();
		if (editorContent == null || editorContent.isEmpty()) {
			return null;
		}

		// Only DVT editors report a language kind. Other editors pass null to
		// getSingleLineCommentForLanguageKind.
		LanguageKind languageKind = null;
		if (activeEditor instanceof DVTEditor) {
			languageKind = ((DVTEditor) activeEditor).getLanguageKind();
		}

		String comment = getSingleLineCommentForLanguageKind(languageKind) + " " + "[[CURSOR IS HERE]]";

		String textBefore = "";
		String textAfter = "";
		try {
			int cursorLine = document.getLineOfOffset(textSelection.getOffset());
			// Line numbers start at 0, so this test is false only on the last line, where there is
			// no following line to split off.
			if (cursorLine < document.getNumberOfLines() - 1) {
				IRegion cursorLineInfo = document.getLineInformationOfOffset(textSelection.getOffset());
				// Takes the text up to the end of the cursor line, without its line delimiter. The
				// delimiter is dropped and later replaced by a single "\n" before textAfter.
				textBefore = document.get(0, cursorLineInfo.getOffset() + cursorLineInfo.getLength());
				int offsetAfter = document.getLineOffset(cursorLine + 1);
				textAfter = document.get(offsetAfter, document.getLength() - offsetAfter);
			} else {
				textBefore = editorContent;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return textBefore + " " + comment + (textAfter.isEmpty() ? "" : "\n" + textAfter);
	}

	/**
	 * Adds the marker after the selected text. One trailing "\n" is removed first, so the marker
	 * lands on the last selected line and not on a new line. Null or empty selections are returned
	 * as they are.
	 */
	public String addCursorIndicatorToSelection(String selection, IEditorPart activeEditor) {
		if (selection == null || selection.isEmpty()) {
			return selection;
		}

		LanguageKind languageKind = null;
		if (activeEditor instanceof DVTEditor) {
			languageKind = ((DVTEditor) activeEditor).getLanguageKind();
		}

		String comment = getSingleLineCommentForLanguageKind(languageKind) + " " + "[[CURSOR IS HERE]]";
		if (selection.endsWith("\n")) {
			selection = selection.substring(0, selection.length() - 1);
		}

		return selection + " " + comment;

	}

	@Override
	public void checkSnippetSolvingCancellation(BooleanSupplier isCanceled, String snippetName) {
		if (isCanceled == null) {
			return;
		}
		if (isCanceled.getAsBoolean()) {
			String message = String.format(AIExceptionKind.REQUEST_CANCELED.MESSAGE, "Solve snippet '@" + snippetName + "'");
			AIConsole.MAIN.logInfo(message);
			throw new AIRequestCancellationException(new AIExceptionData(AIExceptionKind.REQUEST_CANCELED.KIND, message, 2));
		}
	}

	@Override
	public void checkSymbolSolvingCancellation(BooleanSupplier isCanceled, String query) {
		if (isCanceled == null) {
			return;
		}
		if (isCanceled.getAsBoolean()) {
			String message = String.format(AIExceptionKind.REQUEST_CANCELED.MESSAGE, "Solve symbol '#" + query + "'");
			AIConsole.MAIN.logInfo(message);
			throw new AIRequestCancellationException(new AIExceptionData(AIExceptionKind.REQUEST_CANCELED.KIND, message, 2));
		}
	}

	/**
	 * Covers the whole document, offsets 0 to its length, with Integer.MAX_VALUE passed as the
	 * solver's int argument. Returns null when either the document or the IFile cannot be resolved
	 * in the project.
	 */
	@Override
	public List<Problem> getProblemsForFile(String filePath, IProject project, boolean includeWarnings,
			boolean includeLintingProblems) {
		IDocument document = getDocumentFromPath(project, filePath);
		IFile file = DVTFileUtils.getInstance().getFile(project, filePath);
		if (file == null || document == null) {
			return null;
		}
		return AISnippetSolver.getInstance().getProblemsForFileRange(file, filePath, 0, document.getLength(), true,
				includeWarnings, includeLintingProblems, Integer.MAX_VALUE, document, null);
	}

	public String getActiveEditorFullPath() {
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if (!(activeEditor instanceof ITextEditor)) {
			return null;
		}
		return getFullPathForTextEditor((ITextEditor) activeEditor);
	}

	/**
	 * Collects on the UI thread the paths of every instantiated text editor on the active page.
	 * Editors not yet restored, and inputs with no resolvable path, are left out. If there is no
	 * window or page, the set is empty.
	 */
	public Set<String> getOpenEditorsFullPaths(){
		Set<String> result = new HashSet<>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (activeWorkbenchWindow == null) {
					return;
				}
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage == null) {
					return;
				}

				for (IEditorReference editorReference : activePage.getEditorReferences()) {
					IEditorPart editor = editorReference.getEditor(false);
					if (!(editor instanceof ITextEditor)) {
						continue;
					}
					String editorFullPath = getFullPathForTextEditor((ITextEditor) editor);
					if (editorFullPath != null) {
						result.add(editorFullPath);
					}
				}
			}
			catch (Exception e1) {
				DVTLogger.INSTANCE.logError(e1);
			}
		});
		return result;
	}

	/**
	 * Only FileEditorInput editors, which hold workspace files, give a path. The result is
	 * relative to the file's project, not to the workspace.
	 */
	public String getActiveEditorRelativePath() {
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if (activeEditor == null) {
			return null;
		}
		IEditorInput editorInput = activeEditor.getEditorInput();
		if (!(editorInput instanceof FileEditorInput)) {
			return null;
		}
		IFile file = ((FileEditorInput)editorInput).getFile();
		if (file == null) {
			return null;
		}
		IPath location = file.getProjectRelativePath();
		return location != null ? location.toOSString() : null;
	}

	/**
	 * Returns null when there is no path, marker, resource or message. Otherwise the result starts
	 * with line numbers of -1 and is filled in step by step, so each later failure still returns
	 * the partial info.
	 */
	public ProblemInfo getProblemInfoFromMarker(IMarker marker, String filePath) {
		if (filePath == null) {
			return null;
		}
		if (marker == null) {
			return null;
		}
		IResource resource = marker.getResource();
		if (resource == null) {
			return null;
		}
		IProject iProject = resource.getProject();
		String message = marker.getAttribute(IMarker.MESSAGE, (String) null);
		if (message == null) {
			return null;
		}
		ProblemInfo result = new ProblemInfo(message, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject), -1, -1, null, markerSeverityToText(marker));
		IDocument document = getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return result;
		}
		// character offsets of the marker
		int problemStartOffset = marker.getAttribute(IMarker.CHAR_START, -1);
		int problemEndOffset = marker.getAttribute(IMarker.CHAR_END, -1);
		// When the character range is missing, the marker's line is used, with 1 as the default.
		// For LINE_NUMBER 5, the range is line index 4, from its offset to the offset plus its
		// length, delimiter included.
		if (problemStartOffset < 0 || problemEndOffset < 0) {
			//try to get line number as a fallback solution. 
			int line = marker.getAttribute(IMarker.LINE_NUMBER, 1);
			try {
				problemStartOffset = document.getLineOffset(line - 1);
				problemEndOffset = problemStartOffset + document.getLineLength(line - 1);
			} catch (BadLocationException e) {
				// ignore
			}
		}
		if (problemStartOffset < 0 || problemEndOffset < 0) {
			return result;
		}
		try {
			result.setStartLine(document.getLineOfOffset(problemStartOffset) + 1);
			// CHAR_END is exclusive, so the end line is the line of the last included character.
			// For start 10 and end 15, it is the line of offset 14. Math.max keeps an end of 0
			// from becoming -1.
			result.setEndLine(document.getLineOfOffset(Math.max(0, problemEndOffset - 1)) + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}
		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, filePath);
		if (iFile == null) {
			return result;
		}
		// Widens the marker range with increaseEditorRange(…, 3) to attach nearby code. If no
		// snippet comes back, the info simply has no surrounding code.
		CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(
				new EditorRange(iFile, problemStartOffset, problemEndOffset), 
				3);
		if (codeSnippet != null) {
			result.setSurroundingCode(codeSnippet.getCode());
		}
		return result;
	}

	/**
	 * Reads the hit object stored on the marker under the linter's attribute key. Returns null
	 * when the marker is null, has no such attribute, or reading it throws CoreException.
	 */
	public OVMComplianceCheckHit getVerissimoCheckHitFromMarker(IMarker marker) {
		if (marker == null) {
			return null;
		}
		try {
			OVMComplianceCheckHit hitFromMarker = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
			if (hitFromMarker != null) {
				return hitFromMarker;
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Returns null when the hit has no check or the check has no project. After that, the info is
	 * always returned, possibly partial. Severity is the lower-case name of the hit's severity
	 * constant.
	 */
	public VerissimoFailureInfo getVerissimoFailureInfoFromCheckHit(OVMComplianceCheckHit hit) {
		if (hit == null) {
			return null;
		}
		VerissimoFailureInfo hitInfo = new VerissimoFailureInfo();
		OVMComplianceCheck ovmComplianceCheck = hit.getCheck();
		if (ovmComplianceCheck == null) {
			return null;
		}
		IProject iProject = ovmComplianceCheck.getIProject();
		if (iProject == null) {
			return null;
		}
		hitInfo.setMessage(hit.getDetails());
		String filePath = hit.getParserPath().getCanonicalPath();
		hitInfo.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject));
		hitInfo.setSeverity(hit.getSeverity().name().toLowerCase());

		if (hit.getLine() == 0) {
			hitInfo.setSurroundingCode(""); // no line information available
			return hitInfo;
		} else {
			hitInfo.setStartLine(hit.getLine());
			hitInfo.setEndLine(hit.getLine());	
		}
		
		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, filePath);
		if (iFile == null) {
			return hitInfo;
		}
		IDocument document = getInstance().getDocumentFromFile(iFile);

		if (document == null) {
			return hitInfo;//still return the partial info
		}
		try {
			// Hit lines start at 1 and document lines at 0, hence the -1. The end drops the line's
			// last character: for a line at offset 100 with length 21 (20 characters plus "\n"),
			// the range is 100 to 120.
			int startOffset = document.getLineOffset(hit.getLine()-1);
			int endOffset = startOffset + document.getLineLength(hit.getLine()-1) - 1;
			CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(
					new EditorRange(iFile, startOffset, endOffset),
					3);

			if (codeSnippet != null) {
				hitInfo.setSurroundingCode(codeSnippet.getCode());
			}
		}
		catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return hitInfo;
	}

	/**
	 * A missing SEVERITY attribute raises a CoreException that is logged, leaving 0. That is
	 * IMarker.SEVERITY_INFO, so the result is "problem", as for any value other than error or
	 * warning.
	 */
	private String markerSeverityToText(IMarker marker) {
		int severity = 0;
		try {
			severity = (int) marker.getAttribute(IMarker.SEVERITY);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		switch (severity) {
		case IMarker.SEVERITY_ERROR:
			return "error";
		case IMarker.SEVERITY_WARNING:
			return "warning";
		default:
			return "problem";
		}
	}

	/**
	 * Can be called again safely: existing ancestors and an existing target are left alone, and
	 * only missing folders are created, from the top down.
	 */
	public void createIFolderRecursively(IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			IFolder parentFolder = (IFolder) parent;
			if (!parentFolder.exists()) {
				createIFolderRecursively(parentFolder);
			}
		}
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
	}

	/**
	 * The file name is formatted into the PROTECTED_FILE_ACCESS message, which is logged to the
	 * main console. It is then shown in a notification that carries the protect-file line.
	 */
	public void showProtectedFileAccessNotification(String fileName, int protectFileLine) {
		String errorMessage = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);
		AIConsole.MAIN.logError(errorMessage);
		AIProtectedFileAccessErrorNotification notification = new AIProtectedFileAccessErrorNotification(errorMessage, NOTIFICATION_TIMEOUT_MS, 
				protectFileLine);
		StatusBarNotificationManager.INSTANCE.showNotification(notification);
	}
	
	/**
	 * Asks for the directory in a text input box instead of a folder dialog, and passes the typed
	 * value through unchecked. Returns null when the box gives no response.
	 */
	public OpenDirectoryPickerResponse openDirectoryPickerTestMode() {
		ShowInputBoxResponse showInputBoxResponse = AIHostAPI.INSTANCE.showInputBox(null, new ShowInputBoxParams("Choose Directory", ""));
		if (showInputBoxResponse == null) {
			return null;
		}
		return new OpenDirectoryPickerResponse(showInputBoxResponse.value);
	}
	
	/**
	 * A cancellation supplier that always reports false. Passed to the check*Cancellation methods,
	 * it means a request is never treated as cancelled.
	 */
	public static class DummyBooleanSupplier implements BooleanSupplier {

		@Override
		public boolean getAsBoolean() {
			return false;
		}
		
	}
	
	/**
	 * One scheduler thread shared by all runTaskWithProgress calls, so delayed progress checks run
	 * one after another. The shutdown hook in the static block stops it.
	 */
	private static final ScheduledExecutorService PROGRESS_INDICATOR_SCHEDULER = Executors.newSingleThreadScheduledExecutor();
	public static final long PROGRESS_INDICATOR_TRIGGER_TIME_MILLIS = 2500;
	
	/**
	 * The task starts at once through taskSupplier. If it has not completed after
	 * progressTriggerTimeMillis (for example 2500 ms), the scheduled check starts the progress
	 * indicator and cancels the task if it is still pending. Completion, normal or exceptional,
	 * including the CancellationException that cancelling causes, sets taskFinished, stops the
	 * indicator and is passed on to the returned future.
	 */
	public <T> CompletableFuture<T> runTaskWithProgress(Supplier<CompletableFuture<T>> taskSupplier, String message, long progressTriggerTimeMillis) {
		CompletableFuture<T> result = new CompletableFuture<>();
		final boolean[] taskFinished = new boolean[1];
		CompletableFuture<T> task = taskSupplier.get();
		PROGRESS_INDICATOR_SCHEDULER.schedule(() -> {
			if (!taskFinished[0]) {
				AIProgressIndicatorManager.INSTANCE.startProgressIndicator(message);
				if (!task.isDone()) {
					task.cancel(true);
				}
			}
		}, progressTriggerTimeMillis, TimeUnit.MILLISECONDS);
		try {
			task.whenComplete((taskResult, ex) -> {
				taskFinished[0] = true;
				AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
				if (ex != null) {
					result.completeExceptionally(ex);
				} else {
					result.complete(taskResult);
				}
			});
		} catch (Exception ex) {
			taskFinished[0] = true;
			AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
			result.completeExceptionally(ex);
		}
		return result;
	}
	
	@Override
	public OVMProject getOVMProject(IProject iProject) {
		return OVMComplianceBuilder.getInstance().getOVMProject(iProject);
	}
	
	/**
	 * DVT_USER_DIR wins when set. Otherwise the directory is HOME plus ".dvt", for example
	 * /home/u/.dvt on Unix. If neither variable is set, it returns null.
	 */
	public String getDVTUserDir() {
		String dvtUserDir = System.getenv("DVT_USER_DIR");
		if (dvtUserDir == null) {
			String home = System.getenv("HOME");
			if (home == null) {
				return null;
			}
			dvtUserDir = home + File.separator + ".dvt";
		}
		return dvtUserDir;
	}

	/**
	 * For each path, resolves the document and the IFile in the selected project and runs an
	 * incremental build of that file with its current document content. Paths that cannot be
	 * resolved are skipped. The returned status is always null.
	 */
	@Override
	public IStatus forceIncremental(Set<String> filePaths) {
		for(String filePath : filePaths){
			IDocument document = getDocumentFromPath(getSelectedProject(), filePath);
			if (document == null) {
				continue;
			}
			IFile iFile = DVTFileUtils.getInstance().getFile(getSelectedProject(), filePath);
			if (iFile == null) {
				continue;
			}
			RfMixedLangManager.getInstance().cbIncrementalBuild(new NullProgressMonitor(), new FileCompileInfo(iFile), document, getSelectedProject());
		}
		return null;
	}

	/**
	 * Only sets the cancel flag on the project's build progress monitor. It does nothing when the
	 * project has no model or no monitor.
	 */
	@Override
	public void cancelProjectBuild(IProject iProject) {
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null) {
			return;
		}

		IProgressMonitor monitor = rfMixedLangProject.getBuildProgressMonitor();
		if (monitor == null) {
			return;
		}
		
		monitor.setCanceled(true);
	}
}
