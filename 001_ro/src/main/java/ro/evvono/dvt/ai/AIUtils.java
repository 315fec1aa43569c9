/*
 * Gives the AI tools their access to the language server and the workbench: converting LSP
 * positions and locations to editor offsets, finding scopes and containers, and turning
 * diagnostics, markers and linter hits into problem records. Documents come from LSDocumentManager
 * or from editors opened through LSEditorsManager, and surrounding code for problems is taken from
 * snippets that AIExpansionUtils grows around the problem range. Console output, popups and
 * requests to open the protect file go to the client through LClient. Reading selections, listing
 * open editors and writing into editors run on the display thread through syncExec, with
 * one-element arrays carrying results out of the lambdas. Callers reach the shared object through
 * getInstance.
 */
package ro.evvono.dvt.ai;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import java.net.URI;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.NullProgressMonitor;
import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;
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
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.ProblemInfo;
import ro.evvono.dvt.ai.ui.statusbarnotifications.AIProtectedFileAccessErrorNotification;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIRequestCancellationException;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageKindDispatcher;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetContainerRangeResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.LogParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.OpenProtectFileAtLineParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WriteToAIConsoleParams;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Implements the AIUtilsCommon hooks against the language server's single project; several
 * overrides ignore their project or name argument.
 */
public class AIUtils extends AIUtilsCommon
{
	private static final Object LOCK = new Object();
	private static AIUtils instance;

	/**
	 * Creates the object lazily under LOCK on the first call; once instance is set, later calls
	 * return that same object without locking.
	 */
	public static AIUtils getInstance()
	{
		if(instance == null)
		{
			synchronized(LOCK)
			{
				instance = new AIUtils();
			}
		}
		return instance;
	}

	/**
	 * Returns null when params, the file path or its document is missing; otherwise the LSP line
	 * and character become a character offset in the document, paired with a file of the language
	 * server's project.
	 */
	public EditorPosition toEditorPosition(TextDocumentPositionParams params)
	{
		if(params == null)
		{
			return null;
		}

		String objectPath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		if(objectPath == null)
		{
			return null;
		}

		// The document must already be known to LSDocumentManager; no editor is opened here.
		IDocument document = LSDocumentManager.INSTANCE.getDocument(objectPath);
		if(document == null)
		{
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());

		File objectFile = new File(objectPath, LSManager.INSTANCE.getIProject());
		return new EditorPosition(objectFile, offset);
	}

	/**
	 * Opens the element's file as an editor, or reuses one, through its parser path; null when the
	 * element or its path is missing.
	 */
	public DVTEditor getEditorForElement(IRfDefElement rfDefElement)
	{
		if(rfDefElement == null)
		{
			return null;
		}
		ParserPath parserPath = rfDefElement.getParserPath();
		if(parserPath == null || parserPath.path == null)
		{
			return null;
		}
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(parserPath.path, true);
	}

	/**
	 * Same conversion as toEditorPosition applied to both ends of the LSP range; location is not
	 * null-checked, so callers must pass one.
	 */
	public EditorRange toEditorRange(Location location)
	{
		String objectPath = LSUtils.INSTANCE.convertFileURIToFilePath(location.getUri());
		if(objectPath == null)
		{
			return null;
		}

		IDocument document = LSDocumentManager.INSTANCE.getDocument(objectPath);
		if(document == null)
		{
			return null;
		}

		int startOffset = LSUtils.INSTANCE.convertPositionToOffset(document, location.getRange().getStart());
		int endOffset = LSUtils.INSTANCE.convertPositionToOffset(document, location.getRange().getEnd());

		File objectFile = new File(objectPath, LSManager.INSTANCE.getIProject());
		return new EditorRange(objectFile, startOffset, endOffset);
	}

	/**
	 * Prefers the document the file definition already holds and only opens an editor for its
	 * parser path when that is null.
	 */
	public IDocument getDocument(IRfFileDef fileDef)
	{
		IDocument document = fileDef.getDocument();
		if(document != null)
		{
			return document;
		}

		ParserPath parserPath = fileDef.getParserPath();
		if(parserPath == null || parserPath.path == null)
		{
			return null;
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(parserPath.path, true);
		if(editor == null)
		{
			return null;
		}

		return editor.getDocument();
	}
	
	/**
	 * The project argument is not used; the editor is looked up by path alone, and a null path
	 * gives null.
	 */
	@Override
	public IDocument getDocumentForPath(IProject project, String filePath)
	{
		if(filePath == null)
			return null;
		
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath, true);
		if(editor == null)
		{
			return null;
		}
		
		return editor.getDocument();
	}

	/**
	 * No document is resolved from an IFile here; callers always get null.
	 */
	@Override
	public IDocument getDocumentForFile(IFile resource)
	{
		return null;
	}

	/**
	 * First asks for the named element and scope at the offset; when that misses, only VHDL files
	 * fall back to the enclosing scope, which is wrapped with no named element. Other languages
	 * get null.
	 */
	@Override
	public IRfNamedElementAndScope resolveScopeAt(EditorPosition editorPosition)
	{
		String path = editorPosition.getFilePath();
		if(path == null)
		{
			return null;
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(path, true);
		if(editor == null)
		{
			return null;
		}
		IDocument document = editor.getDocument();
		if(document == null)
		{
			return null;
		}

		IRfNamedElementAndScope namedElementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, editorPosition.getOffset());
		if(namedElementAndScope != null)
		{
			return namedElementAndScope;
		}

		if(LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(editorPosition.getFilePath()) != LanguageKind.VHDL)
		{
			return null;
		}

		IRfScopeElement scopeElement = LSUtils.INSTANCE.getScopeAtOffset(document, editorPosition.getOffset());
		if(!(scopeElement instanceof IRfScope))
		{
			return null;
		}

		// The wrapper carries only the scope, so callers must not expect a named element from this
		// path.
		return new RfWNamedElementAndScope(null, (IRfScope) scopeElement, null);
	}

	/**
	 * Packs target, severity, tool name and message into LogParams and sends them to the client's
	 * AI console through LClient.
	 */
	@Override
	public void logToTarget(LogTarget target, String toolName, LogSeverity severity, String message)
	{
		LClient.INSTANCE.run(languageClientExtension -> languageClientExtension.writeToAIConsole(
				new WriteToAIConsoleParams(new LogParams(target, severity, toolName, message)))
		);
	}

	@Override
	public void logInfo(String msg)
	{
		LSLogger.INSTANCE.logDebugToAIToolsConsole(msg);
	}

	@Override
	public void logError(String msg, Throwable exception)
	{
		LSLogger.INSTANCE.logErrorToAIToolsConsole(msg, exception);
	}

	/**
	 * Warnings go through the same error channel of the AI tools console as logError.
	 */
	@Override
	public void logWarning(String msg)
	{
		LSLogger.INSTANCE.logErrorToAIToolsConsole(msg);
	}

	@Override
	public IProject getActiveProject()
	{
		return LSManager.INSTANCE.getIProject();
	}

	/**
	 * Returns the language server's project whatever name is passed.
	 */
	@Override
	public IProject getProjectByName(String projectName)
	{
		return LSManager.INSTANCE.getIProject();
	}

	/**
	 * Maps the file to a language kind and returns its nature id, or null when the kind is
	 * unknown.
	 */
	@Override
	protected String detectLanguage(String filePath, IProject project)
	{
		LanguageKind languageKind = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(filePath);
		if(languageKind == null)
		{
			return null;
		}
		return languageKind.NATURE_ID;
	}

	@Override
	public void reportProblemAt(String problem, int line)
	{
		final int fLine = line;
		logToTarget(LogTarget.AI_CONSOLE, problem, LogSeverity.WARNING, line > 0 ? null : problem);

		if(fLine < 0)
		{
			return;
		}

		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, problem, "Edit").thenAcceptAsync(action ->
		{
			if("Edit".equals(action))
			{
				LClient.INSTANCE.run(languageClientExtension ->
						languageClientExtension.openProtectFileAtLine(new OpenProtectFileAtLineParams(fLine))
				);
			}
		});
	}

	/**
	 * Gets the container region of the element at the given cursor position
	 */
	public GetContainerRangeResponse getContainerRange(EditorPosition cursorEditorPosition)
	{
		if(cursorEditorPosition == null)
		{
			return null;
		}

		IRfNamedElementAndScope namedElementAndScope = resolveScopeAt(cursorEditorPosition);
		if(namedElementAndScope == null)
		{
			return null;
		}

		// The language contributor decides which element classes count as a container; with no
		// contributor for the language there is no range.
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if(contributor == null)
		{
			return null;
		}

		// resolveDeclaration looks up, from the scope at the cursor, a declaration of one of the
		// contributor's container classes.
		IRfDefElement container = resolveDeclaration(namedElementAndScope, contributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
		if(container == null)
		{
			return null;
		}

		ParserPath parserPath = container.getParserPath();

		IRfSingleLangProject rfProject = container.getRfProject();
		if(rfProject == null)
		{
			return null;
		}

		IFile cursorPositionFile = cursorEditorPosition.getFile();
		if(cursorPositionFile == null)
		{
			return null;
		}

		// The range is returned only when the container lives in the same file as the cursor,
		// compared with pathsAreEqual using each side's project; otherwise its lines would belong
		// to another file.
		if(parserPath == null || parserPath.path == null || !AIPathUtils.INSTANCE.pathsAreEqual(parserPath.path,
				rfProject.getProject(), cursorEditorPosition.getFilePath(), cursorPositionFile.getProject()))
		{
			return null;
		}

		return new GetContainerRangeResponse(parserPath.path, container.getStartLine(), container.getEndLine());
	}
	
	/**
	 * Returns when the supplier is null or reports false; when it reports true, throws a
	 * cancellation exception whose message names the snippet with an @ prefix.
	 */
	@Override
	public void runWhen(BooleanSupplier cancellation, String snippetName)
	{
		if(cancellation == null)
		{
			return;
		}
		if(cancellation.getAsBoolean())
		{
			String message = String.format(AIExceptionKind.REQUEST_CANCELED.MESSAGE, "Solve snippet '@" + snippetName + "'");
			throw new AIRequestCancellationException(new AIExceptionData(AIExceptionKind.REQUEST_CANCELED.KIND, message, 2));
		}
	}
	
	/**
	 * Same check as runWhen, with the message naming the symbol with a # prefix.
	 */
	@Override
	public void waitUntil(BooleanSupplier cancellation, String symbolName)
	{
		if(cancellation == null)
		{
			return;
		}
		if(cancellation.getAsBoolean())
		{
			String message = String.format(AIExceptionKind.REQUEST_CANCELED.MESSAGE, "Solve symbol '#" + symbolName + "'");
			throw new AIRequestCancellationException(new AIExceptionData(AIExceptionKind.REQUEST_CANCELED.KIND, message, 2));
		}
	}

	/**
	 * The project argument is not used; the current project from VerissimoLSUtils is returned.
	 */
	@Override
	public OVMProject getOvmProject(IProject project)
	{
		return VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
	}
	
	/**
	 * Only cancels a running full build; the argument is not used.
	 */
	@Override
	public void refreshProject(IProject item)
	{
		BuildManager.INSTANCE.cancelFullBuild();
	}

	/**
	 * Returns null, not an empty list, when the document or the diagnostics are missing; an empty
	 * list means every diagnostic was filtered out.
	 */
	@Override
	public List<Problem> getProblems(String filePath, IProject item, boolean warnings, boolean allDiagnostics)
	{
		IDocument document = getDocumentForPath(item, filePath);
		if(document == null)
		{
			return null;
		}

		Set<Diagnostic> diagnostics = DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(filePath, allDiagnostics);
		if(diagnostics == null || diagnostics.isEmpty())
		{
			return null;
		}

		List<Problem> problems = new ArrayList<>();
		for(Diagnostic diagnostic : diagnostics)
		{
			DiagnosticSeverity severity = diagnostic.getSeverity();
			// Errors are always kept, warnings only when warnings is true, and information and
			// hints are always dropped; with warnings false only Error entries remain.
			if(severity != DiagnosticSeverity.Error && (severity != DiagnosticSeverity.Warning || !warnings))
			{
				continue;
			}
			Problem problem = toProblem(diagnostic, filePath, document);
			if(problem != null)
			{
				problems.add(problem);
			}
		}
		return problems;
	}

	/**
	 * Converts one diagnostic; anything that is not an Error is labelled warning, which after the
	 * filter in getProblems only covers warnings.
	 */
	private Problem toProblem(Diagnostic diagnostic, String filePath, IDocument document)
	{
		String severity = diagnostic.getSeverity() == DiagnosticSeverity.Error? "error" : "warning";
		String message = diagnostic.getMessage();
		int line = diagnostic.getRange().getStart().getLine() + 1;
		IProject project = getActiveProject();
		IFile objectFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project, filePath);
		String surroundingCode = DVTFileUtils.getInstance().getLineText(objectFile, line);

		final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, diagnostic.getRange().getStart());
		EditorRange range = new EditorRange(objectFile, offset, offset);
		// The single line text is kept unless the snippet grown around the start offset, with 3
		// passed to increaseEditorRange, yields code.
		CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(range, 3);
		if(codeSnippet != null && codeSnippet.getCode() != null)
		{
			surroundingCode = codeSnippet.getCode();
		}
		return new Problem(filePath, line, message, severity, surroundingCode);
	}

	/**
	 * hit must be non-null and have a status. Severity and line are always set; when the check or
	 * its project is missing the record has no path or message, and when the line lies outside the
	 * document null is returned instead of a record.
	 */
	public VerissimoFailureInfo toVerissimoFailure(OVMComplianceCheckHit hit)
	{
		VerissimoFailureInfo failure = new VerissimoFailureInfo();
		failure.setSeverity(hit.getStatus().toString().toLowerCase());
		failure.setStartLine(hit.getLine());
		failure.setEndLine(hit.getLine());
		OVMComplianceCheck check = hit.getCheck();
		if(check == null)
		{
			return failure;
		}
		IProject project = check.getEclipseProject();
		if(project == null)
		{
			return failure;
		}
		// The project-relative path is stored, and the absolute path is used for the
		// document lookup below.
		String filePath = hit.getPath().getCanonicalPath();
		// The stored path is made relative to the check's project.
		failure.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, project));
		failure.setMessage(hit.getPlainText());
		IFile file = DVTFileUtils.getInstance().resolveRelativeFile(check.getEclipseProject(), hit.getPath().getCanonicalPath());
		if(file == null)
		{
			return failure;
		}
		IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
		if(document == null)
		{
			return failure;
		}

		int startOffset;
		try
		{
			// hit lines are 1-based, document lines are 0-based
			startOffset = document.getLineOffset(hit.getLine() - 1);
			final int stopOffset = startOffset + document.getLineLength(hit.getLine() - 1);

			// The range covers the whole hit line, including its delimiter as counted by
			// getLineLength, before it is grown into a snippet.
			EditorRange range = new EditorRange(new File(filePath, check.getEclipseProject()), startOffset, stopOffset);
			CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(range, 3);
			if(codeSnippet != null)
			{
				failure.setSurroundingCode(codeSnippet.getCode());
			}
		}
		catch(BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
			// A line outside the document discards the record entirely rather than returning it
			// without code.
			return null;
		}

		return failure;
	}

	/**
	 * Runs an incremental build of the given paths and returns its status.
	 */
	@Override
	public IStatus checkStatus(Set<String> objectPaths)
	{
		return LSIncrementalBuildManager.INSTANCE.incrementalBuild(objectPaths, true);
	}

	/**
	 * Logs the message to the target console and shows the popup with one button per action.
	 * The future completes with the name of the pressed button, or with null once timeoutMs
	 * elapses.
	 */
	public CompletableFuture<String> writeToAiConsoleWithActionsAsync(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions, int timeoutMs)
	{
		// The message is passed in the tool-name slot and the console message is null.
		logToTarget(target, message, severity, null);
		// ERROR maps to Error, WARNING to Warning, and any other severity to Info.
		MessageType messageType = severity == LogSeverity.ERROR ? MessageType.Error
				: severity == LogSeverity.WARNING ? MessageType.Warning : MessageType.Info;
		return LClient.INSTANCE.showPopupWithActionsAsync(messageType, popup, actions.toArray(new String[0]))
				.completeOnTimeout(null, timeoutMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Asks the client to open the protect file at the given line.
	 */
	public void openProtectFile(int line)
	{
		LClient.INSTANCE.run(languageClientExtension ->
				languageClientExtension.openProtectFileAtLine(new OpenProtectFileAtLineParams(line))
		);
	}

	/**
	 * Shared by every runTaskWithProgress call.
	 */
	private static final ScheduledExecutorService PROGRESS_INDICATOR_SCHEDULER = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Runs the supplied task and mirrors its outcome into the returned future. If the task is
	 * still running after progressTriggerTimeMillis, a progress indicator is started and shown
	 * while the task keeps running. The indicator is stopped whenever the task completes, normally
	 * or not.
	 */
	public <T> CompletableFuture<T> runTaskWithProgress(Supplier<CompletableFuture<T>> taskSupplier, String message, long progressTriggerTimeMillis)
	{
		// Completed only from the task's callback or the catch below, so its outcome always
		// mirrors the task's.
		CompletableFuture<T> result = new CompletableFuture<>();
		// One-element array so both lambdas share the flag: set when the task completes and read
		// by the scheduled check, so a task that ends before the trigger time never starts the
		// indicator.
		final boolean[] taskFinished = new boolean[1];
		// The supplier runs on the calling thread before the try, so an exception it throws
		// reaches the caller rather than the returned future.
		CompletableFuture<T> task = taskSupplier.get();
		// With 500 ms, a task taking 200 ms finishes first and shows no indicator; one taking 2 s
		// shows the indicator from 500 ms until it ends.
		PROGRESS_INDICATOR_SCHEDULER.schedule(() ->
		{
			if(!taskFinished[0])
			{
				AIProgressIndicatorManager.INSTANCE.startProgressIndicator(message);
			}
		}, progressTriggerTimeMillis, TimeUnit.MILLISECONDS);
		try
		{
			task.whenComplete((taskResult, ex) ->
			{
				taskFinished[0] = true;
				AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
				if(ex != null)
				{
					result.completeExceptionally(ex);
				}
				else
				{
					result.complete(taskResult);
				}
			});
		}
		catch(Exception ex)
		{
			// Covers a failure while registering the callback: the flag is set first so a pending
			// scheduled check does not start the indicator afterwards.
			taskFinished[0] = true;
			AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
			result.completeExceptionally(ex);
		}
		return result;
	}

	/**
	 * Maps Eclipse content type ids to language names; several ids share a name, and Guava's
	 * build() throws if a key were added twice.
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
	 * Maps lower-case file extensions, written with their leading dot, to language names; several
	 * extensions share a name.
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

	/**
	 * Lifetime of the protected-file status bar notification, 10 s.
	 */
	private static final int NOTIFICATION_TIMEOUT_MS = 10000;
	/**
	 * How long writeToAiConsoleWithActions waits for a button, 120 s, before its future yields
	 * null.
	 */
	private static final int NOTIFICATION_WITH_ACTIONS_TIMEOUT_MS = 120000;

	/**
	 * Title prefixes that isPromptExpansionEditor uses to recognise AI prompt and message editors.
	 */
	private static final String PROMPT_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Prompt";
	private static final String MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX = "DVT AI Message";

	/**
	 * Blocks the caller until a button is pressed or 120 s pass, then returns the button name or
	 * null.
	 */
	public String writeToAiConsoleWithActions(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions) throws InterruptedException, ExecutionException
	{
		return writeToAiConsoleWithActionsAsync(target, message, severity, popup, actions, NOTIFICATION_WITH_ACTIONS_TIMEOUT_MS).get();
	}

	/**
	 * Returns only the last 6 hex characters of the MD5 digest: 16 bytes give 32 hex digits and
	 * substring(26) keeps the final 6. Null content gives null, and the bytes use the platform
	 * default charset.
	 */
	public String getMd5Hash(String content)
	{
		try
		{
			if(content == null)
			{
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());
			byte[] digest = md.digest();
			StringBuilder hexString = new StringBuilder();
			for(byte b : digest)
			{
				// %02x keeps leading zeros, so byte 0x0a becomes 0a and the string always has 32
				// characters.
				hexString.append(String.format("%02x", b));
			}

			return hexString.toString().substring(hexString.length() - 6);
		}
		catch(NoSuchAlgorithmException e)
		{
			return null;
		}
	}

	/**
	 * Tries in order a workspace file's location, a URI that maps to a local file, a path input
	 * made absolute, and finally an IPath adapter; each step falls through to the next when it
	 * yields null.
	 */
	private String getFullPathForTextEditor(ITextEditor textEditor)
	{
		IEditorInput input = textEditor.getEditorInput();
		if(input == null)
		{
			return null;
		}
		if(input instanceof IFileEditorInput)
		{
			IFileEditorInput fileEditorInput = (IFileEditorInput) input;
			IPath location = fileEditorInput.getFile().getLocation();
			if(location != null)
			{
				return location.toOSString();
			}
		}
		if(input instanceof IURIEditorInput)
		{
			IURIEditorInput uriEditorInput = (IURIEditorInput) input;
			URI uri = uriEditorInput.getURI();
			if(uri != null)
			{
				java.io.File file = URIUtil.toFile(uri);
				if(file != null)
				{
					return file.getAbsolutePath();
				}
			}
		}
		if(input instanceof IPathEditorInput)
		{
			IPathEditorInput pathEditorInput = (IPathEditorInput) input;
			IPath path = pathEditorInput.getPath();
			if(path != null)
			{
				return path.makeAbsolute().toOSString();
			}
		}
		IPath path = input.getAdapter(IPath.class);
		if(path == null)
		{
			return null;
		}
		return path.toOSString();

	}

	/**
	 * Enum.valueOf throws IllegalArgumentException when the LangId name has no LanguageKind
	 * constant of the same name.
	 */
	public String getSingleLineCommentForLanguageId(LangId langId)
	{
		return getCommentPrefix(Enum.valueOf(LanguageKind.class, langId.name()));
	}

	/**
	 * With root /work and path /work/src/top.sv the result is src/top.sv, the +1 dropping the
	 * separator after the root. If top.sv is the only compiled file of that name, just top.sv is
	 * returned; paths outside the root, or with no root, come back unchanged.
	 */
	public String getPromptInsertionFromFilePath(IProject iProject, String fullPath)
	{
		// the file name alone is enough when no other compiled file has the same name
		if(isOnlyCompiledFileWithName(iProject,fullPath))
		{
			return Paths.get(fullPath).toFile().getName();
		}
		
		java.nio.file.Path activeProjectPath = Utils.getRootDirectory();
		if(activeProjectPath == null)
		{
			return fullPath;
		}
		if(Paths.get(fullPath).startsWith(activeProjectPath))
		{
			return fullPath.substring(activeProjectPath.toString().length() + 1);
		}
		return fullPath;
	}

	/**
	 * True only when fullPath itself is among the compiled files, compared as exact strings, and
	 * exactly one compiled file across all single-language projects has that file name; the same
	 * path listed in two such projects counts twice and gives false.
	 */
	private boolean isOnlyCompiledFileWithName(
			IProject iProject, String fullPath )
			{
		
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		
		if(rfMixedLangProject == null) { //project not found
			return false;
		}
		
		Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
		
		if(singleLangProjects == null)
		{
			return false;
		}
		
		String fileName = Paths.get(fullPath).toFile().getName();
		
		if(fileName == null)
		{
			return false;
		}
		
		boolean isCompiled = false;
		int numberOfCompiledFilesWithName = 0;
		

		for(IRfSingleLangProject project: singleLangProjects)
		{
			Set<ParserPath> compiledFilesSet = project.getCompiledFilesSet();		
			if(compiledFilesSet == null)
			{
				continue;
			}
			for(ParserPath pPath: compiledFilesSet)
			{
				if(fileName.equals(Paths.get(pPath.path).toFile().getName()))
				{
					numberOfCompiledFilesWithName++;
					if(pPath.path.equals(fullPath))
					{
						isCompiled = true;
					}
				}
			}
		}
		
		if(!isCompiled || numberOfCompiledFilesWithName != 1)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Only text editors whose title starts with one of the two prefixes qualify; a null title
	 * gives false.
	 */
	public boolean isPromptExpansionEditor(IEditorPart activeEditor)
	{
		if(!(activeEditor instanceof ITextEditor))
		{
			return false;
		}
		String editorTitle = activeEditor.getTitle();
		if(editorTitle == null || (!editorTitle.startsWith(PROMPT_EXPANSION_EDITOR_TITLE_PREFIX) && !editorTitle.startsWith(MESSAGE_EXPANSION_EDITOR_TITLE_PREFIX)))
		{
			return false;
		}
		return true;
	}

	/**
	 * Names with a space are quoted and inner single quotes escaped: my sym becomes 'my sym', and
	 * a b's becomes 'a b\'s'. Names without a space are returned as they are; symbolName must not
	 * be null.
	 */
	public String sanitizeSymbolName(String symbolName)
	{
		if(!symbolName.contains(" "))
		{
			return symbolName;
		}
		return "'" + symbolName.replace("'", "\\'") + "'";
	}

	/**
	 * Text editors are read on the display thread through syncExec, with the array carrying the
	 * result out of the lambda; other editors fall back to the last selection recorded by the
	 * selection manager. Selections that are not text give null.
	 */
	public ITextSelection getTextSelectionFromActiveEditor(IEditorPart activeEditor)
	{
		if(activeEditor instanceof ITextEditor)
		{
			ISelection[] selection = new ISelection[] {null};
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				selection[0] = ((ITextEditor)activeEditor).getSelectionProvider().getSelection();
			});
			return selection[0] instanceof ITextSelection ? (ITextSelection)selection[0] : null;
		}
		else
		{
			ISelection lastSelection = DVTPlugin.getSelectionManager().getLastSelection();
			return lastSelection instanceof ITextSelection ? (ITextSelection)lastSelection : null;
		}
	}

	/**
	 * Returns the whole document with a cursor marker comment put at the end of the cursor's line.
	 * For text a\nb\nc with the cursor on the first line, textBefore is a and textAfter is b\nc,
	 * giving a, a space, the marker, a newline, then b\nc. On the last line the marker follows all
	 * the content.
	 */
	public String getEditorContentWithCursorPosition(IEditorPart activeEditor, ITextSelection textSelection)
	{
		if(!(activeEditor instanceof ITextEditor) || textSelection == null)
		{
			return null;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) activeEditor);
		if(document == null)
		{
			return null;
		}
		String editorContent = document.get();
		if(editorContent == null || editorContent.isEmpty())
		{
			return null;
		}

		LanguageKind languageKind = null;
		if(activeEditor instanceof DVTEditor)
		{
			languageKind = ((DVTEditor) activeEditor).getLanguageKind();
		}

		// languageKind stays null for editors that are not DVT editors and is passed to
		// getCommentPrefix as null.
		String comment = getCommentPrefix(languageKind) + " " + "[[CURSOR IS HERE]]";

		String textBefore = "";
		String textAfter = "";
		try
		{
			int cursorLine = document.getLineOfOffset(textSelection.getOffset());
			if(cursorLine < document.getNumberOfLines() - 1)
			{
				IRegion cursorLineInfo = document.getLineInformationOfOffset(textSelection.getOffset());
				// textBefore stops before the line delimiter, and the "\n" added in the return
				// takes its place.
				textBefore = document.get(0, cursorLineInfo.getOffset() + cursorLineInfo.getLength());
				int offsetAfter = document.getLineOffset(cursorLine + 1);
				textAfter = document.get(offsetAfter, document.getLength() - offsetAfter);
			}
			else
			{
				textBefore = editorContent;
			}
		}
		catch(Exception e)
		{
			// Any failure of the offset lookups is logged and gives null instead of partial text.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return textBefore + " " + comment + (textAfter.isEmpty() ? "" : "\n" + textAfter);
	}

	/**
	 * One trailing newline is dropped so the marker lands on the last selected line; null or empty
	 * selections come back unchanged.
	 */
	public String addCursorIndicatorToSelection(String selection, IEditorPart activeEditor)
	{
		if(selection == null || selection.isEmpty())
		{
			return selection;
		}

		LanguageKind languageKind = null;
		if(activeEditor instanceof DVTEditor)
		{
			languageKind = ((DVTEditor) activeEditor).getLanguageKind();
		}

		String comment = getCommentPrefix(languageKind) + " " + "[[CURSOR IS HERE]]";
		if(selection.endsWith("\n"))
		{
			selection = selection.substring(0, selection.length() - 1);
		}

		return selection + " " + comment;

	}

	/**
	 * Returns null unless the active editor of the active page is a text editor.
	 */
	public String getActiveEditorFullPath()
	{
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if(!(activeEditor instanceof ITextEditor))
		{
			return null;
		}
		return getFullPathForTextEditor((ITextEditor) activeEditor);
	}

	/**
	 * Runs on the display thread; getEditor(false) does not restore editors that were never
	 * materialised, so those are skipped. Errors are logged and the paths collected so far are
	 * returned.
	 */
	public Set<String> getOpenEditorsFullPaths()
	{
		Set<String> result = new HashSet<>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try
			{
				IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if(activeWorkbenchWindow == null)
				{
					return;
				}
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if(activePage == null)
				{
					return;
				}

				for(IEditorReference editorReference : activePage.getEditorReferences())
				{
					IEditorPart editor = editorReference.getEditor(false);
					if(!(editor instanceof ITextEditor))
					{
						continue;
					}
					String editorFullPath = getFullPathForTextEditor((ITextEditor) editor);
					if(editorFullPath != null)
					{
						result.add(editorFullPath);
					}
				}
			}
			catch(Exception e1)
			{
				DVTLogger.INSTANCE.logError(e1);
			}
		});
		return result;
	}

	/**
	 * Only workspace file inputs give a path, relative to the file's project and in OS form.
	 */
	public String getActiveEditorRelativePath()
	{
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if(activeEditor == null)
		{
			return null;
		}
		IEditorInput editorInput = activeEditor.getEditorInput();
		if(!(editorInput instanceof FileEditorInput))
		{
			return null;
		}
		IFile file = ((FileEditorInput)editorInput).getFile();
		if(file == null)
		{
			return null;
		}
		IPath location = file.getProjectRelativePath();
		return location != null ? location.toOSString() : null;
	}

	/**
	 * Needs both a path and a marker on a resource; a marker with no message also gives null.
	 */
	public ProblemInfo getProblemInfoFromMarker(IMarker marker, String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		if(marker == null)
		{
			return null;
		}
		IResource resource = marker.getResource();
		if(resource == null)
		{
			return null;
		}
		IProject iProject = resource.getProject();
		String message = marker.getAttribute(IMarker.MESSAGE, (String) null);
		if(message == null)
		{
			return null;
		}
		// Built first with lines -1 and no code, so each later failure returns this partial
		// record.
		ProblemInfo result = new ProblemInfo(message, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject), -1, -1, null, markerSeverityToText(marker));
		IDocument document = getDocumentForPath(iProject, filePath);
		if(document == null)
		{
			return result;
		}
		// character offsets of the marker
		int problemStartOffset = marker.getAttribute(IMarker.CHAR_START, -1);
		int problemEndOffset = marker.getAttribute(IMarker.CHAR_END, -1);
		// Without character offsets the 1-based LINE_NUMBER, default 1, selects the whole line; a
		// line outside the document leaves the end offset at -1 and the record is returned as is.
		if(problemStartOffset < 0 || problemEndOffset < 0)
		{
			//try to get line number as a fallback solution. 
			int line = marker.getAttribute(IMarker.LINE_NUMBER, 1);
			try
			{
				problemStartOffset = document.getLineOffset(line - 1);
				problemEndOffset = problemStartOffset + document.getLineLength(line - 1);
			}
			catch(BadLocationException e)
			{
				// ignore
			}
		}
		if(problemStartOffset < 0 || problemEndOffset < 0)
		{
			return result;
		}
		try
		{
			result.setStartLine(document.getLineOfOffset(problemStartOffset) + 1);
			// CHAR_END is exclusive, so the last character sits at end-1, and Math.max keeps an
			// empty range at offset 0 from going negative; offsets 10 to 15 on one line give the
			// same start and end line.
			result.setEndLine(document.getLineOfOffset(Math.max(0, problemEndOffset - 1)) + 1);
		}
		catch(BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return result;
		}
		IFile iFile = DVTFileUtils.getInstance().getFile(iProject, filePath);
		if(iFile == null)
		{
			return result;
		}
		// The code is a snippet grown around the marker range, with 3 passed to
		// increaseEditorRange.
		CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(
				new EditorRange(iFile, problemStartOffset, problemEndOffset), 
				3);
		if(codeSnippet != null)
		{
			result.setSurroundingCode(codeSnippet.getCode());
		}
		return result;
	}

	/**
	 * Returns the linter hit stored under the marker's hit attribute, or null when it is absent or
	 * reading fails.
	 */
	public OVMComplianceCheckHit getVerissimoCheckHitFromMarker(IMarker marker)
	{
		if(marker == null)
		{
			return null;
		}
		try
		{
			OVMComplianceCheckHit hitFromMarker = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
			if(hitFromMarker != null)
			{
				return hitFromMarker;
			}
		}
		catch(CoreException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * A missing or unreadable severity ends up as "problem". A null attribute is never cast to
	 * int.
	 */
	private String markerSeverityToText(IMarker marker)
	{
		// 0 also stands for a missing or non-Integer attribute and falls to the default case.
		int severity = 0;
		try
		{
			Object severityAttribute = marker.getAttribute(IMarker.SEVERITY);
			severity = severityAttribute instanceof Integer ? (Integer) severityAttribute : 0;
		}
		catch(CoreException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		switch(severity)
		{
		case IMarker.SEVERITY_ERROR:
			return "error";
		case IMarker.SEVERITY_WARNING:
			return "warning";
		default:
			return "problem";
		}
	}

	/**
	 * Creates missing ancestor folders first, recursing until the parent is not a folder, such as
	 * the project; existing folders are left alone.
	 */
	public void createIFolderRecursively(IFolder folder) throws CoreException
	{
		IContainer parent = folder.getParent();
		if(parent instanceof IFolder)
		{
			IFolder parentFolder = (IFolder) parent;
			if(!parentFolder.exists())
			{
				createIFolderRecursively(parentFolder);
			}
		}
		if(!folder.exists())
		{
			// Created with force and local set and no progress monitor.
			folder.create(true, true, null);
		}
	}

	/**
	 * Formats the protected-access message with the file name, writes it to the main AI console
	 * and shows a 10 s status bar notification that carries the protect file line.
	 */
	public void showProtectedFileAccessNotification(String fileName, int protectFileLine)
	{
		String errorMessage = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);
		AIConsole.MAIN.logError(errorMessage);
		AIProtectedFileAccessErrorNotification notification = new AIProtectedFileAccessErrorNotification(errorMessage, NOTIFICATION_TIMEOUT_MS, 
				protectFileLine);
		StatusBarNotificationManager.INSTANCE.showNotification(notification);
	}

	/**
	 * Asks for the directory through an input box and wraps the entered value; no response gives
	 * null.
	 */
	public OpenDirectoryPickerResponse openDirectoryPickerTestMode()
	{
		ShowInputBoxResponse showInputBoxResponse = AIHostAPI.INSTANCE.showInputBox(null, new ShowInputBoxParams("Choose Directory", ""));
		if(showInputBoxResponse == null)
		{
			return null;
		}
		return new OpenDirectoryPickerResponse(showInputBoxResponse.value);
	}

	/** Writes the content into the matching open editor and saves it. If no such editor is found and
	 *  fallbackToFS is set, the content is written directly to the file on disk.
	 * @param filePath
	 * @param content
	 * @param fallbackToFS
	 * @return {@code boolean} - true in case of success, false otherwise.
	 */
	public boolean writeContentToFile(String filePath, String content, boolean fallbackToFS)
	{
		if(filePath == null || content == null)
		{
			return false;
		}

		boolean wroteInOpenEditor = writeContentInOpenEditor(filePath, content);
		if(wroteInOpenEditor)
		{
			return true;
		}

		if(!fallbackToFS)
		{
			return false;
		}

		try
		{
			// Without CREATE, TRUNCATE_EXISTING fails with an IOException when the file does not
			// exist, so this fallback only overwrites existing files and reports false otherwise.
			// Bytes use the platform default charset.
			Files.write(Paths.get(filePath), content.getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Searches the active page's open text editors on the display thread for one showing filePath,
	 * replaces its whole document and saves it. Needs the active project and an existing file on
	 * disk; the outcome leaves the lambda through a one-element array, and false means no editor
	 * was written.
	 */
	private boolean writeContentInOpenEditor(String filePath, String content)
	{
		boolean[] success = new boolean[] {false};
		IProject project = getActiveProject();
		if(project == null)
		{
			return false;
		}

		if(!new java.io.File(filePath).exists())
		{
			return false;
		}

		try
		{
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				try
				{
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if(activeWorkbenchWindow == null)
					{
						return;
					}
					IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if(activePage == null)
					{
						return;
					}

					for(IEditorReference editorReference : activePage.getEditorReferences())
					{
						IEditorPart editor = editorReference.getEditor(false);
						if(!(editor instanceof ITextEditor))
						{
							continue;
						}
						String editorFullPath = getFullPathForTextEditor((ITextEditor) editor);
						// Both paths go through normalizePath before they are compared.
						if(editorFullPath == null || !AIPathUtils.INSTANCE.normalizePath(filePath).equals(AIPathUtils.INSTANCE.normalizePath(editorFullPath)))
						{
							// not the same editor
							continue;
						}
						IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) editor);
						if(document == null)
						{
							continue;
						}
						IFile iFile = DVTFileUtils.getInstance().getFile(project, filePath);
						if(iFile == null)
						{
							continue;
						}
						IFile[] filesAboutToChange = new IFile[] {iFile};
						// validateEdit with VALIDATE_PROMPT may ask the user about making the file
						// writable; if the user declines, the search ends without writing and
						// false is returned.
						boolean userDeclinedPermissionsFix = DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(filesAboutToChange, () -> {
							return ResourcesPlugin.getWorkspace()
									.validateEdit(filesAboutToChange, FileModificationValidationContext.VALIDATE_PROMPT);
						}, false, new NullProgressMonitor());
						if(userDeclinedPermissionsFix)
						{
							return;
						}
						// set replaces the full content, and doSave then writes the editor to
						// disk.
						document.set(content);
						editor.doSave(new NullProgressMonitor());
						success[0] = true;
						// Stops at the first matching editor.
						return;
					}
				}
				catch(Exception e1)
				{
					DVTLogger.INSTANCE.logError(e1);
				}
			});
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		return success[0];
	}
	
	/**
	 * Always reports not cancelled, so checks such as runWhen and waitUntil pass straight through.
	 */
	public static class DummyBooleanSupplier implements BooleanSupplier
	{

		@Override
		public boolean getAsBoolean()
		{
			return false;
		}
		
	}

	/**
	 * DVT_USER_DIR wins when set; otherwise .dvt is appended to HOME, so /home/u gives
	 * /home/u/.dvt, and with neither set the result is null.
	 */
	public String getDVTUserDir()
	{
		String dvtUserDir = System.getenv("DVT_USER_DIR");
		if(dvtUserDir == null)
		{
			String home = System.getenv("HOME");
			if(home == null)
			{
				return null;
			}
			dvtUserDir = home + java.io.File.separator + ".dvt";
		}
		return dvtUserDir;
	}
}
