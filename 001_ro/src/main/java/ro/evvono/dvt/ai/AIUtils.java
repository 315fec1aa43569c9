package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.List;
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
 * Language-server side of the AI utilities: documents and editors come from the LS managers, and
 * messages go to the client.
 */
public class AIUtils extends AIUtilsCommon
{
	private static final Object LOCK = new Object();
	private static AIUtils instance;

	public static AIUtils getInstance()
	{
		// The lock is entered only after the null check, so two threads can each create an
		// instance; callers cannot rely on getting the same object.
		if(instance == null)
		{
			synchronized(LOCK)
			{
				instance = new AIUtils();
			}
		}
		return instance;
	}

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

		IDocument document = LSDocumentManager.INSTANCE.getDocument(objectPath);
		if(document == null)
		{
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());

		// The file handle is built against the language server's single project, not a project
		// taken from the URI.
		File objectFile = new File(objectPath, LSManager.INSTANCE.getIProject());
		return new EditorPosition(objectFile, offset);
	}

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
	 * The parsed file's own document is preferred; an editor is opened only as a fallback.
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

	@Override
	public IDocument getDocumentForFile(IFile resource)
	{
		// Always null here, so callers need a path-based lookup instead.
		return null;
	}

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

		// The scope fallback below is tried only for VHDL files; other languages stop at the
		// named-element lookup.
		if(LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(editorPosition.getFilePath()) != LanguageKind.VHDL)
		{
			return null;
		}

		IRfScopeElement scopeElement = LSUtils.INSTANCE.getScopeAtOffset(document, editorPosition.getOffset());
		if(!(scopeElement instanceof IRfScope))
		{
			return null;
		}

		// Only the scope is known here, so the named element and the last argument are left null.
		return new RfWNamedElementAndScope(null, (IRfScope) scopeElement, null);
	}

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

	@Override
	public void logWarning(String msg)
	{
		// Warnings are written through the error console method.
		LSLogger.INSTANCE.logErrorToAIToolsConsole(msg);
	}

	@Override
	public IProject getActiveProject()
	{
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public IProject getProjectByName(String projectName)
	{
		// The name is ignored; the language server has a single project.
		return LSManager.INSTANCE.getIProject();
	}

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
		// Positive lines send no console text because the popup below shows the problem.
		logToTarget(LogTarget.AI_CONSOLE, problem, LogSeverity.WARNING, line > 0 ? null : problem);

		// Line 0 still shows the popup; only negative lines skip it. fLine is the final copy
		// captured by the lambda.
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

		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if(contributor == null)
		{
			return null;
		}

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

		// The container is returned only when it lies in the same file as the cursor.
		if(parserPath == null || parserPath.path == null || !AIPathUtils.INSTANCE.pathsAreEqual(parserPath.path,
				rfProject.getProject(), cursorEditorPosition.getFilePath(), cursorPositionFile.getProject()))
		{
			return null;
		}

		// Lines come from the container element, not from the cursor.
		return new GetContainerRangeResponse(parserPath.path, container.getStartLine(), container.getEndLine());
	}
	
	@Override
	public void runWhen(BooleanSupplier cancellation, String snippetName)
	{
		if(cancellation == null)
		{
			return;
		}
		// Throws instead of returning, so the caller's snippet solving stops at once.
		if(cancellation.getAsBoolean())
		{
			String message = String.format(AIExceptionKind.REQUEST_CANCELED.MESSAGE, "Solve snippet '@" + snippetName + "'");
			throw new AIRequestCancellationException(new AIExceptionData(AIExceptionKind.REQUEST_CANCELED.KIND, message, 2));
		}
	}
	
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

	@Override
	public OVMProject getOvmProject(IProject project)
	{
		return VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
	}
	
	@Override
	public void refreshProject(IProject item)
	{
		// This only cancels a running full build; it starts no rebuild.
		BuildManager.INSTANCE.cancelFullBuild();
	}

	@Override
	public List<Problem> getProblems(String filePath, IProject item, boolean warnings, boolean allDiagnostics)
	{
		IDocument document = getDocumentForPath(item, filePath);
		if(document == null)
		{
			return null;
		}

		Set<Diagnostic> diagnostics = DiagnosticsManager.INSTANCE.getDVTDiagnosticsForFile(filePath, allDiagnostics);
		// Null, not an empty list, means the document could not be opened or there are no
		// diagnostics.
		if(diagnostics == null || diagnostics.isEmpty())
		{
			return null;
		}

		List<Problem> problems = new ArrayList<>();
		for(Diagnostic diagnostic : diagnostics)
		{
			DiagnosticSeverity severity = diagnostic.getSeverity();
			// Errors are always kept; warnings only when warnings is true; all other severities
			// are dropped.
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

	private Problem toProblem(Diagnostic diagnostic, String filePath, IDocument document)
	{
		String severity = diagnostic.getSeverity() == DiagnosticSeverity.Error? "error" : "warning";
		String message = diagnostic.getMessage();
		// LSP lines are 0-based and Problem lines 1-based; a start line of 4 is reported as 5.
		int line = diagnostic.getRange().getStart().getLine() + 1;
		IProject project = getActiveProject();
		IFile objectFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project, filePath);
		// The plain line text is kept unless a 3-line expansion around the offset returns code.
		String surroundingCode = DVTFileUtils.getInstance().getLineText(objectFile, line);

		final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, diagnostic.getRange().getStart());
		EditorRange range = new EditorRange(objectFile, offset, offset);
		CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(range, 3);
		if(codeSnippet != null && codeSnippet.getCode() != null)
		{
			surroundingCode = codeSnippet.getCode();
		}
		return new Problem(filePath, line, message, severity, surroundingCode);
	}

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
		// The project-relative path is stored, and that relative path is also used for the
		// document lookup below.
		String filePath = hit.getPath().getCanonicalPath();
		failure.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, project));
		failure.setMessage(hit.getPlainText());
		IFile file = DVTFileUtils.getInstance().resolveRelativeFile(check.getEclipseProject(), hit.getPath().getCanonicalPath());
		if(file == null)
		{
			return failure;
		}
		IDocument document = LSDocumentManager.INSTANCE.getDocument(failure.getFilePath());
		if(document == null)
		{
			return failure;
		}

		int startOffset;
		try
		{
			// hit lines are 1-based, document lines are 0-based
			startOffset = document.getLineOffset(hit.getLine() - 1);
			// The end offset covers the whole hit line, including its line delimiter.
			final int stopOffset = startOffset + document.getLineLength(hit.getLine() - 1);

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
			// A hit line outside the document gives null rather than a partly filled failure.
			return null;
		}

		return failure;
	}

	@Override
	public IStatus checkStatus(Set<String> objectPaths)
	{
		// The boolean flag is passed straight to the incremental build.
		return LSIncrementalBuildManager.INSTANCE.incrementalBuild(objectPaths, true);
	}

	/**
	 * Logs the message to the target console and shows the popup with one button per action.
	 * The future completes with the name of the pressed button, or with null once timeoutMs
	 * elapses.
	 */
	public CompletableFuture<String> writeToAiConsoleWithActionsAsync(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions, int timeoutMs)
	{
		logToTarget(target, message, severity, null);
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
	 * still running after progressTriggerTimeMillis, a progress indicator is started and the task
	 * is cancelled with cancel(true), so the returned future then completes exceptionally with a
	 * CancellationException. The indicator is stopped whenever the task completes, normally or
	 * not.
	 */
	public <T> CompletableFuture<T> runTaskWithProgress(Supplier<CompletableFuture<T>> taskSupplier, String message, long progressTriggerTimeMillis)
	{
		CompletableFuture<T> result = new CompletableFuture<>();
		final boolean[] taskFinished = new boolean[1];
		CompletableFuture<T> task = taskSupplier.get();
		PROGRESS_INDICATOR_SCHEDULER.schedule(() ->
		{
			if(!taskFinished[0])
			{
				AIProgressIndicatorManager.INSTANCE.startProgressIndicator(message);
				if(!task.isDone())
				{
					task.cancel(true);
				}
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
			taskFinished[0] = true;
			AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
			result.completeExceptionally(ex);
		}
		return result;
	}
}
