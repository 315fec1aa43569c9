package ro.evvono.vlogdt.ls.codeActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoFailureExplainArgs;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureAutocorrectArgs;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.codeActions.QuickFixCommmandsPriority;
import ro.evvono.dvt.ls.extendedDataTypes.IsAIModelsAvailableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCheckDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCheckParameter;
import ro.evvono.dvt.ls.verissimo.VerissimoStateMachine;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 * Singleton that builds the Verissimo quick-fix code actions for one compliance-check hit.
 */
public enum VerissimoQuickFixManager {

	INSTANCE;

	/**
	 * The element must be an OVMComplianceCheckHit or the cast fails. Check-wide actions are
	 * deduplicated through addedFixes by title, so when several diagnostics of the same check are
	 * processed they appear once; per-failure actions are always added. The caller's addedFixes
	 * set is modified.
	 */
	public List<QuickFixCommmandsPriority> getVerissimoQuickFixes(Object element, DVTEditor editor, Diagnostic d,
			Set<String> addedFixes) {

		List<QuickFixCommmandsPriority> commands = new ArrayList<QuickFixCommmandsPriority>();
		OVMComplianceCheckHit hit = (OVMComplianceCheckHit) element;

		// Add build open check description
		CodeAction openCheckDescriptionAction = buildOpenCheckAction(d, hit);
		if (openCheckDescriptionAction != null && !addedFixes.contains(openCheckDescriptionAction.getTitle())) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(openCheckDescriptionAction),
					QuickProposalPriorityByType.VERISSIMO_OPEN_CHECK_DESCRIPTION));
			addedFixes.add(openCheckDescriptionAction.getTitle());
		}

		// Add re-run check
		CodeAction rerunCheckAction = buildRerunCheckAction(d, hit);
		// Rerun is offered only while the Verissimo state machine allows it; the title is not
		// recorded otherwise, so a later diagnostic can still add it.
		if (rerunCheckAction != null && !addedFixes.contains(rerunCheckAction.getTitle())
				&& VerissimoStateMachine.INSTANCE.isStateValidForRerunQuickFix()) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(rerunCheckAction),
					QuickProposalPriorityByType.VERISSIMO_REAPPLY_CHECK));
			addedFixes.add(rerunCheckAction.getTitle());

		}

		// Add waive check
		CodeAction waiveCheckAction = buildWaiveCheckAction(d, hit);
		if (waiveCheckAction != null && !addedFixes.contains(waiveCheckAction.getTitle())) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(waiveCheckAction),
					QuickProposalPriorityByType.VERISSIMO_WAIVE_ALL));
			addedFixes.add(waiveCheckAction.getTitle());
		}

		// Every action below that needs a file path returns null when the editor has none.
		String path = editor.getFilePath();

		CodeAction waiveFailureAction = buildWaiveFailureAction(d, hit, path);
		if (waiveFailureAction != null) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(waiveFailureAction),
					QuickProposalPriorityByType.VERISSIMO_WAIVE_HIT));
		}

		CodeAction waiveFailureInlineAction = buildWaiveFailureInlineAction(d, hit, path);
		if (waiveFailureInlineAction != null) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(waiveFailureInlineAction),
					QuickProposalPriorityByType.VERISSIMO_WAIVE_HIT_INLINE));
		}

		// Add auto-correct actions
		CodeAction autoCorrectCheckAction = buildAutoCorrectCheckAction(d, hit);
		if (autoCorrectCheckAction != null && !addedFixes.contains(autoCorrectCheckAction.getTitle())) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(autoCorrectCheckAction),
					QuickProposalPriorityByType.VERISSIMO_AUTOFIX_ALL));
			addedFixes.add(autoCorrectCheckAction.getTitle());
		}
		CodeAction autoCorrectFailureAction = buildAutoCorrectFailureAction(d, hit, path);
		if (autoCorrectFailureAction != null) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(autoCorrectFailureAction),
					QuickProposalPriorityByType.VERISSIMO_AUTOFIX_HIT));
		}

		// AI Autofix
		CodeAction aiAutoCorrectCheckAction = buildAiAutoCorrectCheckAction(d, hit.getCheck(), path);
		// Priority is shared with the per-failure AI fix, so their relative order rests on
		// insertion order.
		if (aiAutoCorrectCheckAction != null && !addedFixes.contains(aiAutoCorrectCheckAction.getTitle())) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(aiAutoCorrectCheckAction),
					QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX_HIT));
			addedFixes.add(aiAutoCorrectCheckAction.getTitle());
		}
		CodeAction aiAutoCorrectFailureAction = buildAiAutoCorrectFailureAction(d, hit, path);
		if (aiAutoCorrectFailureAction != null) {
			commands.add(new QuickFixCommmandsPriority(Either.forRight(aiAutoCorrectFailureAction),
					QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX_HIT));
		}
		// AI Explain
		List<CodeAction> aiExplainFailureActions = buildExplainActions(d, hit, path);
		if (aiExplainFailureActions != null) {
			for (CodeAction aiExplainFailureAction : aiExplainFailureActions)
				commands.add(new QuickFixCommmandsPriority(Either.forRight(aiExplainFailureAction),
						QuickProposalPriorityByType.VERISSIMO_AI_EXPLAIN_HIT));

			return commands;
		}

		return commands;

	}

	private CodeAction buildOpenCheckAction(Diagnostic d, OVMComplianceCheckHit hit) {
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || check.getDescription() == null)
			return null;

		Map<String, String> sourceCodeAtributes = check.getSourceCodeAttributes();
		List<VerissimoCheckParameter> checkParameters = new ArrayList<>();
		// A parameter's current value is its source-code attribute when present, otherwise its
		// default, e.g. default "4" with attribute "8" gives current "8".
		for (Map<String, String> p : check.getParameters()) {
			String name = p.get("name");
			String defaultValue = p.get("defaultValue");
			String description = p.get("description");
			String required = p.get("required");
			String kind = p.get("type");
			String currentValue = defaultValue;
			if (sourceCodeAtributes != null && sourceCodeAtributes.containsKey(name)) {
				currentValue = sourceCodeAtributes.get(name);
			}
			checkParameters.add(new VerissimoCheckParameter(name, description, required, kind, defaultValue,
					currentValue));
		}
		String title = "Open Check '" + check.getName() + "' description";
		VerissimoCheckDataParams checkParams = new VerissimoCheckDataParams(check.getId(), check.getTitle(),
				check.getName(), check.getCategory(), check.getSeverity().getLabel(), checkParameters,
				check.getDetails());
		Command command = new Command(title, "dvt.verissimo.openCheckDescription",
				Collections.singletonList(checkParams));
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private CodeAction buildWaiveCheckAction(Diagnostic d, OVMComplianceCheckHit hit) {
		if (hit == null || hit.getCheck() == null)
			return null;
		String title = "Waive all failures for Check '" + hit.getCheck().getName() + "'";
		Command command = new Command(title, "dvt.verissimo.waiveCheck",
				Collections.singletonList(hit.getCheck().getName()));
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private CodeAction buildAutoCorrectCheckAction(Diagnostic d, OVMComplianceCheckHit hit) {
		// getCheck() is dereferenced before the null check below, so a hit without a check throws
		// here.
		if (!hit.getCheck().isAutofixable())
			return null;
		ParserPath offendingObject = hit.getOffendingObject();
		OVMComplianceCheck check = hit.getCheck();
		if (offendingObject == null || check == null)
			return null;
		Command command = new Command("Fix failures for check", "dvt.verissimo.autoCorrectCheck",
				Collections.singletonList(check.getName()));
		String title = "Fix all failures for Check '" + hit.getCheck().getName() + "'";
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private CodeAction buildAutoCorrectFailureAction(Diagnostic d, OVMComplianceCheckHit hit, String path) {
		// Same ordering as in the check-wide variant: a null check throws here before the later
		// guard.
		if (!hit.getCheck().isAutofixable())
			return null;
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || path == null)
			return null;
		Command command = new Command("Fix failure", "dvt.verissimo.autoCorrectFailure",
				Arrays.asList(path, check.getName(), hit.getLine(), hit.getMessage(), hit.getContext()));
		// The label uses only the text before the first colon, e.g. "Bad name: foo" becomes "Bad
		// name".
		String message = d.getMessage().split(":")[0];
		String title = String.format("Fix '%s' %s", message, d.getSeverity().toString().toLowerCase());
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private CodeAction buildAiAutoCorrectCheckAction(Diagnostic d, OVMComplianceCheck check, String path) {
		if (check == null || path == null)
			return null;

		// isAiAvailable blocks up to ten seconds on the client, so cheap null checks run first.
		if (!isAiAvailable())
			return null;

		String title = check.getAutofixName();
		if (title == null || title.isEmpty())
			title = "Verissimo Auto-correct";

		// A check with no hits offers no AI fix; the first hit also supplies the shared check info
		// below.
		List<OVMComplianceCheckHit> hits = check.getHits();
		if (hits == null || hits.isEmpty())
			return null;

		VACAIParams params = new VACAIParams(
				new AutocorrectVerissimoFailureParams(title, getVerissimoAIAutocorrectArgs(hits)), check.getName());

		Command command = new Command("Fix Check Using AI Assistant", "dvt.ai.verissimo.autoCorrectFailures",
				Arrays.asList(params));
		String fileName = "";
		fileName += "Fix all failures for Check '" + check.getName() + "' using AI Assistant";
		fileName += VerissimoAutofixUtils.getInstance().decorateLabel(title);

		CodeAction action = new CodeAction(fileName);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setEdit(new WorkspaceEdit());
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	/**
	 * Returns null if any hit lacks failure info, or if the first hit lacks check info or
	 * additional information. Failures in protected files are dropped from the returned arguments.
	 */
	public VerissimoFailureAutocorrectArgs getVerissimoAIAutocorrectArgs(List<OVMComplianceCheckHit> hits) {
		List<VerissimoFailureInfo> failures = hits.stream().map(hit -> AIUtils.getInstance().getFailureInfo(hit))
				.collect(Collectors.toList());
		// One hit without failure info cancels the whole batch rather than dropping that hit.
		if (failures == null || failures.contains(null))
			return null;

		VerissimoCheckInfo checkInfo = AIUtils.getInstance().getCheckInfo(hits.get(0));
		if (checkInfo == null)
			return null;

		VerissimoFailureAdditionalInformation additionalInformation = AIUtils.getInstance()
				.getFailureAdditionalInformation(hits.get(0));
		if (additionalInformation == null)
			return null;

		return new VerissimoFailureAutocorrectArgs(filterProtectedFailures(failures), checkInfo, additionalInformation,
				null);
	}

	private List<VerissimoFailureInfo> filterProtectedFailures(List<VerissimoFailureInfo> failures) {
		// Protection is queried one path at a time, reading the single boolean at index 0 of each
		// reply.
		List<VerissimoFailureInfo> filteredFailures = failures.stream()
				.filter(f -> !(boolean) AIProtectManager.INSTANCE
						.areFilesProtected(Collections.singletonList(f.getFilePath()),
								AIUtils.getInstance().getProject())
						.get(0))
				.collect(Collectors.toList());
		return filteredFailures;
	}

	private CodeAction buildAiAutoCorrectFailureAction(Diagnostic d, OVMComplianceCheckHit hit, String path) {
		if (hit == null)
			return null;
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || path == null)
			return null;

		// A protected file gets no AI action, checked before the costlier AI availability query.
		if ((boolean) AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(path), check.getProject())
				.get(0))
			return null;

		if (!isAiAvailable())
			return null;

		String title = check.getAutofixName();
		if (title == null || title.isEmpty())
			title = "Verissimo Auto-correct";

		VACAIParams params = new VACAIParams(
				new AutocorrectVerissimoFailureParams(title, getVerissimoAIAutocorrectArgs(new ArrayList<>(
						Arrays.asList(hit)))), check.getName());
		Command command = new Command("Fix failure Using AI Assistant", "dvt.ai.verissimo.autoCorrectFailures",
				Arrays.asList(params));

		String fileName = "";
		fileName += "Fix '" + check.getName() + "' failure using AI Assistant";
		fileName += VerissimoAutofixUtils.getInstance().decorateLabel(title);

		CodeAction action = new CodeAction(fileName);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setEdit(new WorkspaceEdit());
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private boolean isAiAvailable() {
		// Waits at most ten seconds for the client; a timeout is logged to the AI console and,
		// like any other failure, counts as unavailable.
		IsAIModelsAvailableResponse response = LClient.INSTANCE.runAndGet((LanguageClientExtension extension) -> {
			try {
				return extension.isAIModelsAvailable().get(10, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				AIUtils.getInstance().log(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No model was found!",
						LogSeverity.ERROR, "Problem Auto-correct Error: No model was found!");
				return null;
			} catch (InterruptedException | ExecutionException e) {
				e.getCause();
				return null;
			}

		});
		if (response == null || !response.isAvailable())
			return false;
		return true;
	}

	private CodeAction buildWaiveFailureAction(Diagnostic d, OVMComplianceCheckHit hit, String path) {
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || path == null)
			return null;
		Command command = new Command("Waive failure", "dvt.verissimo.waiveFailure",
				Arrays.asList(path, check.getName(), hit.getLine(), hit.getMessage(), hit.getContext()));
		String message = d.getMessage().split(":")[0];
		String title = String.format("Waive '%s' %s", message, d.getSeverity().toString().toLowerCase());
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	/**
	 * Returns a list holding at most one action, or null when the path is missing, the file is
	 * protected, AI is unavailable, or any piece of failure data cannot be built.
	 */
	private List<CodeAction> buildExplainActions(Diagnostic d, OVMComplianceCheckHit hit, String path) {
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || path == null)
			return null;

		if ((boolean) AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(path), check.getProject())
				.get(0))
			return null;

		if (!isAiAvailable())
			return null;

		List<CodeAction> actions = new ArrayList<>();
		if (d.getMessage() == null)
			return null;

		VerissimoFailureInfo failure = AIUtils.getInstance().getFailureInfo(hit);
		if (failure == null)
			return null;

		VerissimoFailureAdditionalInformation fai = AIUtils.getInstance().getFailureAdditionalInformation(hit);
		if (fai == null)
			return null;

		VerissimoCheckInfo ci = AIUtils.getInstance().getCheckInfo(hit);
		if (ci == null)
			return null;

		Command aiFailureExplainCommand = new Command("Explain Verissimo failure using AI Assistant",
				"dvt.ai.verissimo.explainVerissimoFailure",
				Arrays.asList(new VerissimoFailureExplainParams(new VerissimoFailureExplainArgs(failure, ci, fai))));

		CodeAction action = new CodeAction(
				"Explain '" + hit.getCheck().getName() + "' failure using AI Assistant");

		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(aiFailureExplainCommand);
		action.setEdit(new WorkspaceEdit());
		action.setKind(CodeActionKind.QuickFix);

		actions.add(action);
		return actions;
	}

	private CodeAction buildWaiveFailureInlineAction(Diagnostic d, OVMComplianceCheckHit hit, String path) {
		OVMComplianceCheck check = hit.getCheck();
		if (check == null || path == null)
			return null;
		Command command = new Command("Waive failure inline", "dvt.verissimo.waiveFailureInline",
				Arrays.asList(path, check.getName(), hit.getLine(), hit.getMessage(), hit.getContext()));
		String message = d.getMessage().split(":")[0];
		String title = String.format("Waive '%s' %s inline", message, d.getSeverity().toString().toLowerCase());
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

	private CodeAction buildRerunCheckAction(Diagnostic d, OVMComplianceCheckHit hit) {
		if (hit == null || hit.getCheck() == null)
			return null;
		// The check name serves both as the title text and as the sole command argument.
		String path = hit.getCheck().getName();

		String title = "Reapply Check '" + path + "'";
		Command command = new Command(title, "dvt.verissimo.rerunCheck", Arrays.asList(path));
		CodeAction action = new CodeAction(title);
		action.setDiagnostics(Collections.singletonList(d));
		action.setCommand(command);
		action.setKind(CodeActionKind.QuickFix);
		return action;
	}

}
