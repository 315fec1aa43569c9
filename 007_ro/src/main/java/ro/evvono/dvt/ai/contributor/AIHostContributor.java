/*
 * Bridges editor, linter and Specador requests from the host to the AI core. Many methods wait on
 * the future from AIManager.getInstance() and then call the core or host without waiting for a
 * reply; the rest delegate to singletons such as the hotspot, protection, model and MCP managers.
 * Blueprint lookups and Verissimo autocorrect turn asynchronous replies into blocking results with
 * bounded waits. Saving Specador descriptions turns per-line comment messages into FileEdit
 * objects against the declaration's document. Messages that share a start line are merged into one
 * edit, and all edits go out in a single applyFileEdits call.
 */
package ro.evvono.dvt.ai.contributor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.ai.HotspotManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.ai.ICompletionProcessorAndListener;
import ro.evvono.dvt.ai.ModelsManager;
import ro.evvono.dvt.ai.SpecadorLivePreviewArgs;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.ai.inlineCompletion.AICodeCompletionProcessorAndListener;
import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ProblemAutocorrectArgs;
import ro.evvono.dvt.ai.model.ProblemAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.ProblemExplainArgs;
import ro.evvono.dvt.ai.model.ProblemInfo;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoFailureExplainArgs;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamCancelParams;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.GetBlueprintsForProblemParams;
import ro.evvono.dvt.ai.model.params.ProblemAutocorrectParams;
import ro.evvono.dvt.ai.model.params.ProblemExplainParams;
import ro.evvono.dvt.ai.model.params.SendKeyPreferenceChangeParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureAutocorrectArgs;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ai.model.responses.AutocorrectVerissimoFailureResponse;
import ro.evvono.dvt.ai.model.responses.GetBlueprintsForProblemResponse;
import ro.evvono.dvt.ai.model.responses.GetVerissimoBlueprintsForHitResponse;
import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManagerCommon;

/**
 * Implementation of {@link IAIHostContributor} that forwards host requests to the AI manager and its helpers.
 */
public class AIHostContributor implements IAIHostContributor {

	@Override
	public void addEditorHotspot(IFile fCurrentFile, int fCursorOffset) {
		HotspotManager.getInstance().recordPosition(new EditorPosition(fCurrentFile, fCursorOffset));
	}

	@Override
	public void addRecentFile(String osString) {
		HotspotManager.getInstance().recordPath(osString);
	}

	@Override
	public List<Boolean> areFilesProtected(List<String> filePaths, IProject iProject) {
		return AIProtectManager.INSTANCE.areFilesProtected(filePaths, iProject);
	}

	@Override
	public String getChatViewId() {
		return "ro.evvono.dvt.ai.eclipse.AIChat";
	}

	@Override
	public String getNodeRuntimeId() {
		return "AINodeRuntime";
	}

	@Override
	public String getMainConsoleContent() {
		return AIConsole.MAIN.getContent();
	}

	@Override
	public String getAIToolsConsoleContent() {
		return AIConsole.AI_TOOLS.getContent();
	}

	@Override
	public boolean isAICodeCompletionProcessorAndListener(IContentAssistProcessor processor) {
		return processor instanceof AICodeCompletionProcessorAndListener;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(IContentAssistProcessor processor, ITextViewer viewer, int offset) {
        // Casts without checking, so a processor of any other type throws ClassCastException;
        // isAICodeCompletionProcessorAndListener can test this beforehand.
        return ((AICodeCompletionProcessorAndListener) processor).computeCompletionProposalsForAIAssistantPage(viewer, offset);
	}

	@Override
	public ICompletionProcessorAndListener getCodeCompletionProcessorAndListener() {
		return AICodeCompletionProcessorAndListener.INSTANCE;
	}

	@Override
	public void sendKeyPreferenceChange(ChatSendKeyPref newValue) {
		// The method returns before the core receives the change, because the call only runs once
		// the manager future completes.
		SendKeyPreferenceChangeParams params = new SendKeyPreferenceChangeParams(newValue);
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore().sendKeyPreferenceChange(params));
	}
	
	@Override
	public void notifyIncrementalLintDone(IProject project, List<String> changedFiles) {
		AIIncrementalBuildManager.INSTANCE.notifyIncrementalLintDone(project, changedFiles);
	}

	@Override
	public boolean isAIModelsAvailable() {
		return ModelsManager.INSTANCE.isModelsAvailable();
	}

	@Override
	public List<String> getBlueprintsForProblem(String problemMessage) {
		// Bridges two nested asynchronous stages into one future that the inner callback
		// completes. A null response becomes an empty list. If either stage completes
		// exceptionally, nothing completes this future and the wait below runs out.
		CompletableFuture<List<String>> blueprintNames = new CompletableFuture<List<String>>();

		AIManager.getInstance()
			.thenAccept(aiManager -> 
			{
				CompletableFuture<GetBlueprintsForProblemResponse> getBlueprintsFuture = aiManager.getHost().getCore()
					.getBlueprintsForProblem(new GetBlueprintsForProblemParams(problemMessage));
				getBlueprintsFuture.thenAccept(result -> {
					if (result == null) {
						blueprintNames.complete(Collections.emptyList());
					} else {
						blueprintNames.complete(result.blueprintNames);
					}
				});
			});

		try {
			// Blocks the calling thread for at most 10 seconds. A timeout is reported on the AI
			// console and other failures go to the logger; both cases return an empty list.
			return blueprintNames.get(10, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE,
					"Problem Auto-correct Error: No blueprint was found!",
					LogSeverity.ERROR, "Problem Auto-correct Error: No blueprint was found!");
			return Collections.emptyList();
		} catch (InterruptedException | ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<String> getVerissimoBlueprintsForHit() {
		// Uses the same bridging as getBlueprintsForProblem but takes no problem message, and
		// every failure, including a timeout, is only logged before an empty list is returned.
		CompletableFuture<List<String>> blueprintNames = new CompletableFuture<List<String>>();

		AIManager.getInstance()
			.thenAccept(aiManager -> 
			{
				CompletableFuture<GetVerissimoBlueprintsForHitResponse> getBlueprintsFuture = aiManager.getHost().getCore()
					.getVerissimoBlueprintsForHit();
				getBlueprintsFuture.thenAccept(result -> {
					if (result == null) {
						blueprintNames.complete(Collections.emptyList());
					} else {
						blueprintNames.complete(result.blueprintNames);
					}
				});
			});

		try {
			return blueprintNames.get(10, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	@Override
	public void autocorrectProblem(IMarker marker, String filePath, String blueprintName) {
		// When the marker cannot be turned into problem info, nothing is sent to the core.
		ProblemInfo problemInfo = AIUtils.getInstance().getProblemInfoFromMarker(marker, filePath);
		if (problemInfo == null) {
			return;
		}
		
		// Sends the problem with a null second argument, so no previous attempt information goes
		// with it.
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.autocorrectProblem(new ProblemAutocorrectParams(blueprintName,
							new ProblemAutocorrectArgs(problemInfo, null))));
	}

	@Override
	public Object autocorrectVerissimoFailure(List<?> verissimoFailuresInfo, List<?> previousAttemptInfos, BooleanSupplier isCanceled, String blueprintName) {
		// Null or empty input returns null, the same result as every later validation failure and
		// timeout.
		if (verissimoFailuresInfo == null || verissimoFailuresInfo.isEmpty()) {
			return null;
		}
		
		// Every element must be an OVMComplianceCheckHit, or the stream throws ClassCastException.
		List<OVMComplianceCheckHit> listOfHits = verissimoFailuresInfo.stream()
			.map(OVMComplianceCheckHit.class::cast)
			.collect(Collectors.toList());
		List<VerissimoFailureInfo> hitsInfo = new ArrayList<VerissimoFailureInfo>();
		for (OVMComplianceCheckHit hit : listOfHits) {
			// Hits whose canonical path is "none" are skipped, as are hits AIUtils cannot convert,
			// so hitsInfo may end up shorter than the input or empty.
			if ("none".equalsIgnoreCase(hit.getPath().getCanonicalPath())) {
				continue;
			}
			
			VerissimoFailureInfo hitInfo = AIUtils.getInstance().toVerissimoFailure(hit);
			if (hitInfo == null) {
				continue;
			}
			
			hitsInfo.add(hitInfo);
		}
		
		// previousAttemptInfos must be a non-null list of AIAutofixPreviousAttempt; each attempt
		// is reduced to its text and error message.
		List<ProblemAutocorrectPreviousAttemptInfo> listOfPreviousAttemptInfos = previousAttemptInfos.stream()
			.map(VerissimoAutofixManagerCommon.AIAutofixPreviousAttempt.class::cast)
			.map(prevAttempt -> new ProblemAutocorrectPreviousAttemptInfo(prevAttempt.getAttemptText(), prevAttempt.getErrorMessage()))
			.collect(Collectors.toList());
		
		// Check info and additional information come only from the first hit, even if that hit was
		// skipped above. Either being null aborts before any request is made.
		VerissimoCheckInfo checkInfo = AIUtils.getInstance().toVerissimoCheckInfo(listOfHits.get(0));
		if (checkInfo == null) {
			return null;
		}
		
		VerissimoFailureAdditionalInformation additionalInformation = AIUtils.getInstance().toVerissimoFailureInfo(listOfHits.get(0));
		if (additionalInformation == null) {
			return null;
		}
		
		CompletableFuture<AutocorrectVerissimoFailureResponse> autocorrectVerissimoFailureResponseFuture = new CompletableFuture<AutocorrectVerissimoFailureResponse>();
		AIManager.getInstance()
		.thenAccept(aiManager -> {
			// If the manager future is already complete, thenAccept runs this lambda on the
			// calling thread, so the polling loop then blocks this method until the request
			// finishes or is canceled.
			CompletableFuture<AutocorrectVerissimoFailureResponse> autocorrectVerissimoFailureFuture = aiManager.getHost().getCore()
					.autocorrectVerissimoFailure(new AutocorrectVerissimoFailureParams(blueprintName,
							new VerissimoFailureAutocorrectArgs(hitsInfo, checkInfo, additionalInformation, listOfPreviousAttemptInfos)));
			
			// Poll the request until it completes or the caller cancels it
			while (!isCanceled.getAsBoolean()) {
				// Checks the request every 100 ms. When it is done, its result completes the
				// response future and the lambda exits. If get throws, the error is logged and
				// polling continues until isCanceled reports true.
				if (autocorrectVerissimoFailureFuture.isDone()) {
					try {
						autocorrectVerissimoFailureResponseFuture.complete(autocorrectVerissimoFailureFuture.get());
						return;
					} catch (InterruptedException | ExecutionException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				
				try {
					// An interrupted sleep is logged and polling carries on.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			
			// Reached only after cancellation. The core request is canceled and the response
			// future is left incomplete, so the wait below times out.
			autocorrectVerissimoFailureFuture.cancel(true);
		});
		
		try {
			// Waits only 100 ms, so a result arrives in time only when the polling ran
			// synchronously or finished within that window. Edits become AIAutofixEdit objects
			// with line range, code and path. Edit errors become AIAutofixPreviousAttempt objects,
			// the same type this method accepts in previousAttemptInfos.
			AutocorrectVerissimoFailureResponse autocorrectVerissimoFailureResponse = autocorrectVerissimoFailureResponseFuture.get(100, TimeUnit.MILLISECONDS);
			return new VerissimoAutofixManagerCommon.AIAutofixResult(autocorrectVerissimoFailureResponse.getFileEdits()
					.stream()
					.map(edit -> new VerissimoAutofixManagerCommon.AIAutofixEdit(edit.getStartLine(), edit.getEndLine(), edit.getCode(), edit.getFilePath()))
					.collect(Collectors.toList()),
					autocorrectVerissimoFailureResponse.getEditErrors()
					.stream()
					.map(error -> new VerissimoAutofixManagerCommon.AIAutofixPreviousAttempt(error.getAssociatedFailuresIndex(), error.getModelResponse(), error.getErrorMessage()))
					.collect(Collectors.toList()));
			
		} catch (TimeoutException | InterruptedException | ExecutionException e) {
			// Timeout, interruption or a failed response all yield null, the same as invalid
			// input.
			return null;
		}
	}

	@Override
	public void explainProblem(IMarker marker, String filePath) {
		// Like autocorrectProblem, a marker that yields no problem info sends nothing.
		ProblemInfo problemInfo = AIUtils.getInstance().getProblemInfoFromMarker(marker, filePath);
		if (problemInfo == null) {
			return;
		}

		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.explainProblem(new ProblemExplainParams(new ProblemExplainArgs(problemInfo))));
	}

	@Override
	public void explainVerissimoFailure(Object verissimoInfo) {
		// Anything that is not a compliance check hit is ignored silently.
		if (!(verissimoInfo instanceof OVMComplianceCheckHit)) {
			return;
		}
		OVMComplianceCheckHit verissimoFailureInfo = (OVMComplianceCheckHit) verissimoInfo;
		// A hit whose canonical path is "none" is ignored.
		if ("none".equalsIgnoreCase(verissimoFailureInfo.getPath().getCanonicalPath())) {
			return;
		}
		
		// All three conversions must succeed before anything is sent; the first null ends the
		// call.
		VerissimoFailureInfo verissimoFailureInfoFromCheckHit = AIUtils.getInstance().toVerissimoFailure(verissimoFailureInfo);
		if (verissimoFailureInfoFromCheckHit == null) {
			return;
		}
		
		VerissimoFailureAdditionalInformation additionalInformation = AIUtils.getInstance().toVerissimoFailureInfo(verissimoFailureInfo);
		if (additionalInformation == null) {
			return;
		}
		
		VerissimoCheckInfo checkInfo = AIUtils.getInstance().toVerissimoCheckInfo(verissimoFailureInfo);
		if (checkInfo == null) {
			return;
		}
		
		
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.explainVerissimoFailure(new VerissimoFailureExplainParams(new VerissimoFailureExplainArgs(verissimoFailureInfoFromCheckHit, checkInfo, additionalInformation))));
	}

	@Override
	public void generateSpecadorLivePreviewDescription(String elementKind, String elementName, String fileName) {
		// Sends a request and does not wait for it; the generated text comes back through the
		// core, not through this method.
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.generateSpecadorDescription(new SpecadorLivePreviewArgs(elementKind, elementName, fileName)));
	}

	@Override
	public void brushUpSpecadorLivePreviewDescription(String elementKind, String elementName, String fileName, String existingComment) {
		// Carries the existing comment so the core can rework it rather than write a new one.
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.brushUpSpecadorDescription(new SpecadorLivePreviewArgs(elementKind, elementName, fileName, existingComment)));
	}

	@Override
	public void improveSpecadorLivePreviewDescription(IRfNamedElement namedElement, String userPrompt, String userDescription) {
		// Only a null element is rejected here. The element's kind, name and file are read later,
		// inside the callback, once the manager is available.
		if (namedElement == null) {
			return;
		}

		AIManager.getInstance()
				.thenAccept(aiManager -> {
					// Builds the arguments field by field to add the user's prompt and
					// description, and sends them through the same generateSpecadorDescription
					// call as plain generation.
					SpecadorLivePreviewArgs args = new SpecadorLivePreviewArgs();
					args.elementKind = namedElement.getKindName();
					args.elementName = namedElement.getName();
					args.filename = namedElement.getDeclaration().getFileAdapter().getName();
					args.userDescription = userDescription;
					args.userPrompt = userPrompt;

					aiManager.getHost().getCore().generateSpecadorDescription(args);
				});
	}

	@Override
	public void stopSpecadorLivePreviewDescription(long sessionId) {
		// Failures in the manager lookup or in the cancel call reach exceptionally and are logged,
		// not lost.
		AIManager.getInstance()
			.thenAccept(aiManager -> aiManager.getHost().getCore()
					.assistantMessageStreamCancel(new AssistantMessageStreamCancelParams(sessionId)))
			.exceptionally(ex -> {
				DVTLogger.INSTANCE.logError(ex);
				return null;
			});
	}

	@Override
	public File getMcpLogsDir() {
		return McpEndpointLogger.INSTANCE.getLogsDir();
	}

	@Override
	public File getMcpRegistryDir() {
		return McpEndpointLogger.INSTANCE.getRegistryDir();
	}

	@Override
	public void invalidateAIToolsRegistryCache() {
		// Rebuilds the paginated tool list so the next registry read does not use cached entries.
		AIToolsRegistryCommon.initPaginatedTools();
	}
	
	/**
	 * message[1] must be a numeric String, or the exception reaches the caller. An end line that
	 * cannot be parsed, including null, falls back to the start line, so {"text", "12", null}
	 * gives (12, 12).
	 */
	private DVTPair<Integer, Integer> processLines (Object[] message) {
		int startLine = Integer.parseInt((String) message[1]);
		int endLine;
		try {
			endLine = Integer.parseInt((String) message[2]);
		} catch (NumberFormatException e) {
			endLine = startLine;
		}
		return new DVTPair<>(startLine, endLine);
	}
	
	/**
	 * Matches every newline and absorbs one following space. With "//", "a\nb" and "a\n b" both
	 * become "a\n// b".
	 */
	private static final Pattern NEW_LINE = Pattern.compile("\n(?! )|\n ");
	/**
	 * Matches an opening parenthesis not directly followed by a newline, so a list that already
	 * breaks after "(" is left as it is.
	 */
	private static final Pattern PARENTHESIS = Pattern.compile("\\((?!\\n)");
	/**
	 * Matches a comma or semicolon that is not followed by optional spaces and "//", nor directly
	 * by "--", which finds the first separator that does not already carry a comment.
	 */
	private static final Pattern COMMA_OR_SEMICOLON = Pattern.compile("([,;])(?! *\\/\\/|--)");
	
	/**
	 * A blank comment returns "", so an existing comment stripped by the caller is removed. For
	 * comment "Clock", marker "//" and original "input clk," with no existing comment, the result
	 * is " // Clock"; with insertAbove it is "\n // Clock".
	 */
	private String getFinalComment(String newComment, String commentMarker, String original, int existingCommentIndex, boolean insertAbove) {
		if (newComment.isBlank()) {
			return "";
		}
		
		newComment = NEW_LINE.matcher(newComment).replaceAll("\n" + commentMarker + " ");
		
		// Adds the space after the marker only when the comment does not already start with one.
		String finalComment = commentMarker + (newComment.charAt(0) == ' ' ? "" : " ") + newComment;
		
		// The separating space is added only for a single-line comment on code that had no comment
		// and does not already end in a space.
		if (existingCommentIndex == -1 
				&& !newComment.contains("\n")
				&& original.length() > 0 && original.charAt(original.length() - 1) != ' ') {
			finalComment = " " + finalComment;
		}
		
		if (insertAbove) {
			finalComment = "\n" + finalComment;
		}
		
		return finalComment;
	}
	
	private String getOriginalText(IDocument document, int startLine, int endLine) throws BadLocationException {
		if (document == null) {
			return "";
		}
		
		int totalLength = 0;
		for (int line = startLine; line <= endLine; line++) {
			totalLength += document.getLineLength(line - 1);
		}
		// Leave out the final character of the range
		return document.get(document.getLineOffset(startLine - 1), totalLength - 1);
	}
	
	@Override
	public void saveSpecadorLivePreviewDescriptions(IRfNamedElement element, Object[] messages, SpecadorModel model) {
		// Each message is an Object[] of Strings: comment text, start line, end line and the
		// insertAbove flag.
		List<FileEdit> edits = new ArrayList<>();

		if (element == null) {
			return;
		}

		// The FreeMarker wrapper is only checked for presence; a missing wrapper or no messages
		// ends the call.
		IFreeMarkerWrapper wrapper = LanguageContributor.get(element.getLanguageKind()).getWrapper(element);
		if (wrapper == null || messages.length == 0) {
			return;
		}
		
		IRfDefElement declaration = element.getDeclaration();
		if (declaration == null) {
			return;
		}
	
		IDocument document = declaration.getDefFile().getDocument();
		if (document == null) {
			return;
		}
		
		// VLOG declarations use "//" and every other language kind uses "--".
		String commentMarker = declaration.getLanguageKind().equals(LanguageKind.VLOG) ? "//" : "--";

		
		try {
			for (Object messageObject : messages) {
				Object[] message = (Object[]) messageObject;

				String newComment = (String) message[0];
				// A message without a start line is skipped.
				if (message[1] == null) {
					continue;
				}
				DVTPair<Integer, Integer> lines = processLines(message);
				int startLine = lines.getKey(); 
				int endLine = lines.getValue();
				// Any value other than a case-insensitive "true", including null, means the
				// comment goes inline.
				boolean insertAbove = Boolean.parseBoolean((String)message[3]);
				String original = getOriginalText(document, startLine, endLine);
				// An existing comment in the range is cut off so the new one replaces it. With no
				// existing comment and a blank new comment, the message has nothing to do.
				int existingCommentIndex = original.indexOf(commentMarker);
				if (existingCommentIndex > -1) {
					original = original.substring(0, existingCommentIndex);
				} else if (existingCommentIndex == -1 && newComment.isBlank()) {
					continue;
				}
				
				// For an inline comment on the declaration's first line, a newline and two-space
				// indent go after the first "(". For example, "module m(input a," becomes "module
				// m(\n  input a," so the first port gets its own line.
				if (!insertAbove && startLine == declaration.getStartLine()) {
					original = PARENTHESIS.matcher(original).replaceFirst("\\(\n  ");
				}

				// A second message for the same start line is merged into the earlier edit. For
				// "input a, input b // A" plus comment "B", "// A" moves after the first comma to
				// give "input a, // A\n input b // B".
				Optional<FileEdit> editSameLine = edits.stream().filter(edit -> edit.getStartLine() == startLine).findFirst();
				if (editSameLine.isPresent()) {
					FileEdit existingEdit = editSameLine.get();
					String editCode = existingEdit.getCode();
					int previousCommentIndex = editCode.lastIndexOf(commentMarker);
					String previousComment = editCode.substring(previousCommentIndex);
					editCode = editCode.substring(0, previousCommentIndex);
					editCode = COMMA_OR_SEMICOLON.matcher(editCode).replaceFirst("$1 " + previousComment + "\n");
					editCode += getFinalComment(newComment, commentMarker, editCode, existingCommentIndex, insertAbove);
					existingEdit.setCode(editCode);
				} else {
					// Replaces lines startLine to endLine in the declaration's parser path with
					// the stripped original plus the new comment.
					FileEdit fileEdit = new FileEdit(declaration.getParserPath().toString(), startLine, endLine, original +
							getFinalComment(newComment, commentMarker, original, existingCommentIndex, insertAbove));

					edits.add(fileEdit);
				}
			}

			// All edits are sent in one request after the loop, even if the list is empty. Manager
			// or apply failures are logged.
			ApplyFileEditsParams params = new ApplyFileEditsParams(edits, true, null);
			AIManager.getInstance()
					.thenAccept(aiManager -> aiManager.getHost().applyFileEdits(params))
					.exceptionally(ex -> {
						DVTLogger.INSTANCE.logError(ex);
						return null;
					});
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
