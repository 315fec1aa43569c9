/*
 * Builds the quick-fix code actions offered for one Verissimo check failure (an
 * OVMComplianceCheckHit) attached to an LSP diagnostic. getVerissimoQuickFixes calls the private
 * factories in a fixed order. Each factory returns either a CodeAction carrying a client command
 * ID plus arguments, or null when its preconditions fail, and each non-null action is wrapped with
 * a priority constant. Check-level actions are deduplicated through the caller's existingTitles
 * set, which this class also adds to, while per-failure actions are added whenever non-null.
 * AI-backed actions also require an unprotected file and a client that reports AI models as
 * available.
 */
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
import java.util.function.Function;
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
 * Single-constant enum used as a stateless singleton reached through INSTANCE; it holds no fields,
 * so calls share no state apart from the titles set passed in.
 */
public enum VerissimoQuickFixManager {

  INSTANCE;

  /**
   * existingTitles must be mutable because titles of check-level actions are added to it. When a
   * caller reuses one set across several hits of the same check, each check-level action appears
   * only once. The returned list keeps creation order; the priority objects carry the display
   * ranking.
   */
  public List<QuickFixCommmandsPriority> getVerissimoQuickFixes(final Object details, final DVTEditor editor, final Diagnostic diagnostic, final Set<String> existingTitles) {
    final List<QuickFixCommmandsPriority> quickFixProposals = new ArrayList<>();
    CodeAction verissimoQuickFixAction;
    // The cast fixes the contract that details is an OVMComplianceCheckHit; any other type throws
    // ClassCastException here, before any action is built.
    final OVMComplianceCheckHit hitDetails = (OVMComplianceCheckHit)details;
    // trigger open check description
    verissimoQuickFixAction = createOpenCheckDescriptionAction(diagnostic, hitDetails);
    // Dedupe is by exact title text. For example, two hits of check 'X' both produce "Open Check
    // 'X' description", and only the first is kept.
    if (verissimoQuickFixAction != null && !existingTitles.contains(verissimoQuickFixAction.getTitle()) ) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_OPEN_CHECK_DESCRIPTION));
      existingTitles.add(verissimoQuickFixAction.getTitle());
    }

    // trigger re-run check
    verissimoQuickFixAction = createReapplyCheckAction(diagnostic, hitDetails);
    // The state-machine gate is evaluated after the action is built, so the rerun action is
    // created even when the current Verissimo state then causes it to be dropped.
    if (verissimoQuickFixAction != null && !existingTitles.contains(verissimoQuickFixAction.getTitle()) && VerissimoStateMachine.INSTANCE.isStateValidForRerunQuickFix() ) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_REAPPLY_CHECK));
      existingTitles.add(verissimoQuickFixAction.getTitle());
    }

    // trigger waive check
    verissimoQuickFixAction = createWaiveAllAction(diagnostic, hitDetails);
    if (verissimoQuickFixAction != null && !existingTitles.contains(verissimoQuickFixAction.getTitle()) ) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_WAIVE_ALL));
      existingTitles.add(verissimoQuickFixAction.getTitle());
    }

    // The editor's file path is passed to each per-failure factory, and each of them returns null
    // when the path is null.
    String filePath = editor.getFilePath();
    verissimoQuickFixAction = createWaiveFailureAction(diagnostic, hitDetails, filePath);
    // Per-failure actions skip the title check because their titles come from the individual
    // diagnostic message rather than from the check.
    if (verissimoQuickFixAction != null) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_WAIVE_HIT));
    }

    verissimoQuickFixAction = createWaiveFailureInlineAction(diagnostic, hitDetails, filePath);
    if (verissimoQuickFixAction != null) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_WAIVE_HIT_INLINE));
    }

    // fix report-level failures
    verissimoQuickFixAction = createAutocorrectCheckAction(diagnostic, hitDetails);
    if (verissimoQuickFixAction != null && !existingTitles.contains(verissimoQuickFixAction.getTitle())) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_AUTOFIX_ALL));
      existingTitles.add(verissimoQuickFixAction.getTitle());
    }

    // fix failure-level failures
    verissimoQuickFixAction = createAutocorrectFailureAction(diagnostic, hitDetails, filePath);
    if (verissimoQuickFixAction != null) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_AUTOFIX_HIT));
    }

    // Receives the check rather than the hit, so this action covers all visible hits of the check.
    // It shares its priority constant with the single-failure AI action below.
    verissimoQuickFixAction = createAiAutocorrectCheckAction(diagnostic, hitDetails.getCheck(), filePath);
    if (verissimoQuickFixAction != null && !existingTitles.contains(verissimoQuickFixAction.getTitle())) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX_HIT));
      existingTitles.add(verissimoQuickFixAction.getTitle());
    }

    verissimoQuickFixAction = createAiAutocorrectFailureAction(diagnostic, hitDetails, filePath);
    if (verissimoQuickFixAction != null) {
      quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(verissimoQuickFixAction), QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX_HIT));
    }

    // Null when any explain precondition fails; otherwise a list holding exactly one action.
    List<CodeAction> AIExplainOfFailureCodeActions = createExplainFailureAction(diagnostic, hitDetails, filePath);

    if (AIExplainOfFailureCodeActions != null) {
      for (CodeAction codeAction : AIExplainOfFailureCodeActions) {
        quickFixProposals.add(new QuickFixCommmandsPriority(Either.forRight(codeAction), QuickProposalPriorityByType.VERISSIMO_AI_EXPLAIN_HIT));
      }
    }
    return quickFixProposals;
  }

  /**
   * Create a CodeAction for the QuickFix options that opens the check's description rich text area.
   *
   * @param diagnostic
   *          Object representing current problem
   * @param details
   *          Details from report
   * @return CodeAction object to be added as QuickFix
   */
  private CodeAction createOpenCheckDescriptionAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details) {

    // Without a check or a description there is nothing to open, so no action is offered. Category
    // and status are then read without null checks.
    OVMComplianceCheck filteredDetails = details.getCheck();
    // basic checking
    if (filteredDetails == null || filteredDetails.getDescription() == null)
      return null;

    Map<String, String> userDefinedVars = filteredDetails.getRulesetValues();

    List<VerissimoCheckParameter> checkParameters = new ArrayList<>();

    // Each parameter description is a map keyed "name", "defaultValue", "description", "required"
    // and "type". The effective value starts as the default and is replaced by a ruleset value for
    // the same name. For example, a default of "4" with a ruleset entry of "8" gives value "8",
    // while defaultValue stays "4".
    for (Map<String, String> paramEntry : filteredDetails.getParameterDescriptions()) {
      String paramName = paramEntry.get("name");
      String defaultValue = paramEntry.get("defaultValue");
      String description = paramEntry.get("description");
      String mandatory = paramEntry.get("required");
      String typeValue = paramEntry.get("type");
      String value = defaultValue;

      // containsKey is used, so a ruleset entry mapped to null still replaces the default with
      // null.
      if (userDefinedVars != null && userDefinedVars.containsKey(paramName)) {
        value = userDefinedVars.get(paramName);
      }

      VerissimoCheckParameter checkParam = new VerissimoCheckParameter(paramName, description, mandatory, typeValue, defaultValue, value);
      checkParameters.add(checkParam);
    }

    // creating title object
    String title = new StringBuilder("Open Check '").append(filteredDetails.getName()).append("' description").toString();

    // create command argument
    VerissimoCheckDataParams checkParams = new VerissimoCheckDataParams(filteredDetails.getId(), filteredDetails.getTitle(), filteredDetails.getName(),
        filteredDetails.getCategory().getName(), filteredDetails.getStatus().name(), checkParameters, filteredDetails.getDocumentation());

    // creating command object
    Command command = new Command(title, "dvt.verissimo.openCheckDescription", Collections.singletonList(checkParams));

    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    // Linking the diagnostic lets the client show this action for that problem. The command, not
    // an edit, does the work when the action is chosen.
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);

    return quickFixAction;
  }

  /**
   * The waive command receives only the check name, so it applies to every failure of the check
   * rather than to this hit.
   */
  private CodeAction createWaiveAllAction(final Diagnostic diagnostic, final OVMComplianceCheckHit hitDetails) {
    if (hitDetails == null) {
      return null;
    }

    if (hitDetails.getCheck() == null) {
      return null;
    }

    String title = new StringBuilder("Waive all failures for Check '").append(hitDetails.getCheck().getName()).append("'").toString();
    // creating command object
    Command command = new Command(title, "dvt.verissimo.waiveCheck", Collections.singletonList(hitDetails.getCheck().getName()));

    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);

    return quickFixAction;
  }

  /**
   * getCheck() is null-checked before its autofix support flag is read.
   * A hit whose normalized check is null yields no action.
   */
  private CodeAction createAutocorrectCheckAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details) {
    // the check must support auto-correct
    if (details.getCheck() == null || !details.getCheck().supportsAutofix()) {
      return null;
    }

    // The hit's path only gates whether the action is offered; it is not passed to the command,
    // which receives just the check name.
    ParserPath path = details.getPath();

    // smoke test params
    OVMComplianceCheck filteredDetails = details.getCheck();
    // filteredDetails is already known to be non-null from the earlier support check, so in
    // practice only the path matters here.
    if (path == null || filteredDetails == null) {
      return null;
    }

    // creating command object
    Command command = new Command("Fix failures for check", "dvt.verissimo.autoCorrectCheck",
        Collections.singletonList(filteredDetails.getName()));

    // creating title object
    String title = new StringBuilder("Fix all failures for Check '").append(details.getCheck().getName()).append("'").toString();
    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);

    return quickFixAction;
  }

  /**
   * As in the check variant, a null getCheck() yields no action, because it is checked before
   * the support flag is read.
   */
  private CodeAction createAutocorrectFailureAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details, final String path) {
    // the check must support auto-correct
    if (details.getCheck() == null || !details.getCheck().supportsAutofix()) {
      return null;
    }

    // smoke test params
    OVMComplianceCheckHit normalizedDetails = details;
    // The same support flag gates both autofix variants, so a check without autofix gets neither
    // the all-failures nor the single-failure fix.
    OVMComplianceCheck filteredDetails = normalizedDetails.getCheck();
    if (filteredDetails == null || path == null) {
      return null;
    }

    // creating command object
    Command command = new Command("Fix failure", "dvt.verissimo.autoCorrectFailure",
        Arrays.asList(path, filteredDetails.getName(), normalizedDetails.getLine(), normalizedDetails.getPlainText(), normalizedDetails.describe()));

    // The failure label is the text before the first colon. For example, "Unused variable: x" with
    // Warning severity gives the title "Fix 'Unused variable' warning". A message with no colon is
    // used whole.
    String failMessage = diagnostic.getMessage().split(":")[0];
    // creating title object
    String title = String.format("Fix '%s' %s", failMessage, diagnostic.getSeverity().toString().toLowerCase());
    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);

    return quickFixAction;
  }

  /**
   * The cheap null checks run before isAiAvailable, which can block on the client for up to ten
   * seconds.
   */
  private CodeAction createAiAutocorrectCheckAction(final Diagnostic diagnostic, final OVMComplianceCheck check, final String path) {

    if (check == null || path == null) {
      return null;
    }

    // Check if AI actually available
    final boolean isAiAvailable = isAiAvailable();
    if (!isAiAvailable) {
      // return null if AI is not available(Engine failed to give an answer)
      return null;
    }

    // finding blueprint name for header title if exists
    String blueprint = check.getAIBlueprintName();
    // When no AI blueprint name exists, the literal "Verissimo Auto-correct" is used both as the
    // blueprint argument and in the label suffix.
    if (blueprint == null || blueprint.isEmpty()) {
      blueprint = "Verissimo Auto-correct";
    }
    // Only visible hits are sent. An empty or null list yields no action, which also satisfies the
    // non-empty precondition of getVerissimoAIAutocorrectArgs.
    List<OVMComplianceCheckHit> checkFailures = check.getVisibleHits();

    if (checkFailures == null || checkFailures.isEmpty()) {
      return null;
    }

    // Creating command arguments
    AutocorrectVerissimoFailureParams autocorrectVerissimoFailureParams = new AutocorrectVerissimoFailureParams(blueprint,
        getVerissimoAIAutocorrectArgs(checkFailures));

    // Creating command argument
    Command command = new Command("Fix Check Using AI Assistant", "dvt.ai.verissimo.autoCorrectFailures",
        Arrays.asList(new VACAIParams(autocorrectVerissimoFailureParams, check.getName())));

    // building the title
    StringBuilder titleBuilder = new StringBuilder("");
    // Final title is "Fix all failures for Check '<name>' using AI Assistant" followed by whatever
    // suffix formatLabelSuffix builds from the blueprint.
    titleBuilder.append(new StringBuilder("Fix all failures for Check '").append(check.getName()).append("' using AI Assistant")
        .toString());
    titleBuilder.append(VerissimoAutofixUtils.getInstance().formatLabelSuffix(blueprint));

    CodeAction quickFixAction = new CodeAction(titleBuilder.toString());
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    // The edit is an empty WorkspaceEdit, so any change to files comes from running the command
    // rather than from the action itself.
    quickFixAction.setEdit(new WorkspaceEdit());
    quickFixAction.setKind(CodeActionKind.QuickFix);
    return quickFixAction;
  }

  /**
   * Get the parameters for the AI auto-correct of the given failures.
   *
   * @param checkFailures
   *          List of failures for the selected check
   * @return the parameters for the execution
   */
  public VerissimoFailureAutocorrectArgs getVerissimoAIAutocorrectArgs(final List<OVMComplianceCheckHit> checkFailures) {
    // checkFailures must be non-empty, because check info and additional information are taken
    // from element 0 and an empty list throws there. Every element is treated as belonging to the
    // same check as that first hit.
    List<VerissimoFailureInfo> verissimoFailureInfos = checkFailures.stream()
        .map((checkFailure) -> AIUtils.getInstance().toVerissimoFailure(checkFailure))
        .collect(Collectors.toList());

    // A single hit that cannot be converted discards the whole batch, so null is returned instead
    // of a partial argument set.
    if (verissimoFailureInfos == null || verissimoFailureInfos.contains(null)) {
      return null;
    }

    VerissimoCheckInfo checkInfo = AIUtils.getInstance().toVerissimoCheckInfo(checkFailures.get(0));

    if (checkInfo == null) {
      return null;
    }

    VerissimoFailureAdditionalInformation failureAdditionalInformation = AIUtils.getInstance().toVerissimoFailureInfo(checkFailures.get(0));

    if (failureAdditionalInformation == null) {
      return null;
    }

    // Protected files are filtered out only after all conversions succeed, so the failure list may
    // end up empty while check info is still present. The last constructor argument is passed as
    // null.
    return new VerissimoFailureAutocorrectArgs(filterUnprotectedFailures(verissimoFailureInfos), checkInfo,
        failureAdditionalInformation, null);
  }

  /**
   * Queries protection one file at a time against the active project, reading index 0 of the
   * single-element result. The per-failure factories instead query against the check's Eclipse
   * project.
   */
  private List<VerissimoFailureInfo> filterUnprotectedFailures(final List<VerissimoFailureInfo> verissimoFailureInfos) {
    return verissimoFailureInfos.stream()
        .filter(verFailure -> {
          return !AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(verFailure.getFilePath()),
              AIUtils.getInstance().getActiveProject()).get(0);
        })
        .collect(Collectors.toList());
  }

  /**
   * Mirrors the check-level AI action for one hit, but adds a protection test on the editor file
   * before asking the client about AI availability.
   */
  private CodeAction createAiAutocorrectFailureAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details, final String path) {
    if (details == null) {
      return null;
    }

    // smoke test params
    OVMComplianceCheckHit normalizedDetails = details;
    OVMComplianceCheck filteredDetails = normalizedDetails.getCheck();
    if (filteredDetails == null || path == null) {
      return null;
    }

    List<String> normalizedPath = Collections.singletonList(path);
    // areFilesProtected returns one flag per input path in the same order, so index 0 is the
    // status of this file; a protected file gets no AI fix.
    List<Boolean> ovmProtectionStatus = AIProtectManager.INSTANCE.areFilesProtected(normalizedPath, filteredDetails.getEclipseProject());
    if (ovmProtectionStatus.get(0)) {
      return null;
    }

    // Check if AI actually available
    final boolean isAiAvailable = isAiAvailable();
    if (!isAiAvailable) {
      // return null if AI is not available(Engine failed to give an answer)
      return null;
    }

    // finding blueprint name for header title if exists
    String blueprint = filteredDetails.getAIBlueprintName();
    if (blueprint == null || blueprint.isEmpty()) {
      blueprint = "Verissimo Auto-correct";
    }

    // Creating command arguments
    List<OVMComplianceCheckHit> hits = new ArrayList<>(Collections.singletonList(normalizedDetails));
    AutocorrectVerissimoFailureParams autocorrectVerissimoFailureParams = new AutocorrectVerissimoFailureParams(blueprint,
        getVerissimoAIAutocorrectArgs(hits));

    // Creating command argument
    Command command = new Command("Fix failure Using AI Assistant", "dvt.ai.verissimo.autoCorrectFailures",
        Arrays.asList(new VACAIParams(autocorrectVerissimoFailureParams, filteredDetails.getName())));

    // building the title
    StringBuilder titleBuilder = new StringBuilder("");
    titleBuilder.append(new StringBuilder("Fix '").append(filteredDetails.getName()).append("' failure using AI Assistant")
        .toString());
    titleBuilder.append(VerissimoAutofixUtils.getInstance().formatLabelSuffix(blueprint));

    CodeAction quickFixAction = new CodeAction(titleBuilder.toString());
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setEdit(new WorkspaceEdit());
    quickFixAction.setKind(CodeActionKind.QuickFix);
    return quickFixAction;
  }

  private boolean isAiAvailable() {
    // Runs through the language client and waits at most ten seconds for the reply. Up to three
    // factories call this for each getVerissimoQuickFixes call, so the worst case is three such
    // waits.
    IsAIModelsAvailableResponse response = LClient.INSTANCE.runAndGet(new Function<LanguageClientExtension, IsAIModelsAvailableResponse>() {
      @Override
      public IsAIModelsAvailableResponse apply(LanguageClientExtension client) {
        try {
          return client.isAIModelsAvailable().get(10, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
          // Only a timeout is reported, to the AI console at error severity; interruption and
          // execution failures fall through silently. All three cases return null, which counts as
          // unavailable.
          AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No model was found!", LogSeverity.ERROR,
              "Problem Auto-correct Error: No model was found!");
        } catch (InterruptedException | ExecutionException e) {
          e.getCause();
        }
        return null;
      }
    });

    // A null response, from any caught failure, or a response reporting no models both give false.
    if (response != null && response.getModelsAvailable()) {
      return true;
    }
    return false;
  }

  /**
   * Takes the same five positional arguments as the single-failure autofix command: path, check
   * name, line, plain text and the hit's description. The receiving command depends on that order.
   */
  private CodeAction createWaiveFailureAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details, final String path) {
    // smoke test params
    OVMComplianceCheckHit normalizedDetails = details;
    // details must be non-null here, since getCheck() is called before any check.
    OVMComplianceCheck filteredDetails = normalizedDetails.getCheck();
    if (filteredDetails == null || path == null) {
      return null;
    }

    // creating command object
    Command command = new Command("Waive failure", "dvt.verissimo.waiveFailure", Arrays.asList(path, filteredDetails.getName(), normalizedDetails.getLine(),
        normalizedDetails.getPlainText(), normalizedDetails.describe()));

    String failMessage = diagnostic.getMessage().split(":")[0];
    String errorSeverity = diagnostic.getSeverity().toString().toLowerCase();
    // For example, "Unused variable: x" with Error severity gives "Waive 'Unused variable' error".
    String title = String.format("Waive '%s' %s", failMessage, errorSeverity);
    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);
    return quickFixAction;
  }

  /**
   * Checks run cheapest-first after the file test: protection, then AI availability, then the
   * message and the three conversions, and any failure returns null. Success yields a one-element
   * list.
   */
  private List<CodeAction> createExplainFailureAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details, final String path) {
    OVMComplianceCheckHit normalizedDetails = details;
    OVMComplianceCheck filteredDetails = normalizedDetails.getCheck();
    if (filteredDetails == null || path == null) {
      return null;
    }

    List<String> normalizedPath = Collections.singletonList(path);
    List<Boolean> ovmProtectionStatus = AIProtectManager.INSTANCE.areFilesProtected(normalizedPath, filteredDetails.getEclipseProject());
    if (ovmProtectionStatus.get(0)) {
      return null;
    }

    // Check if AI actually available
    final boolean isAiAvailable = isAiAvailable();
    if (!isAiAvailable) {
      // return null if AI is not available(Engine failed to give an answer)
      return null;
    }

    List<CodeAction> result = new ArrayList<>();
    if (diagnostic.getMessage() == null) {
      return null;
    }

    // Creating command arguments
    VerissimoFailureInfo failure = AIUtils.getInstance().toVerissimoFailure(normalizedDetails);
    if (failure == null) {
      return null;
    }
    VerissimoFailureAdditionalInformation failureAdditionalInformation = AIUtils.getInstance().toVerissimoFailureInfo(normalizedDetails);

    if (failureAdditionalInformation == null) {
      return null;
    }

    VerissimoCheckInfo checkInfo = AIUtils.getInstance().toVerissimoCheckInfo(normalizedDetails);

    if (checkInfo == null) {
      return null;
    }

    // explain one verissimo failure
    Command command = new Command("Explain Verissimo failure using AI Assistant", "dvt.ai.verissimo.explainVerissimoFailure",
        Arrays.asList(new VerissimoFailureExplainParams(new VerissimoFailureExplainArgs(failure, checkInfo, failureAdditionalInformation))));

    // building the title
    String title = new StringBuilder("Explain '").append(normalizedDetails.getCheck().getName())
        .append("' failure using AI Assistant")
        .toString();

    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setEdit(new WorkspaceEdit());
    quickFixAction.setKind(CodeActionKind.QuickFix);
    result.add(quickFixAction);

    return result;
  }

  /**
   * Same arguments as the waive-failure command, but a separate command ID, so the client can
   * apply the waiver inline instead.
   */
  private CodeAction createWaiveFailureInlineAction(final Diagnostic diagnostic, final OVMComplianceCheckHit details, final String path) {
    // smoke test params
   OVMComplianceCheckHit normalizedDetails = details;
   OVMComplianceCheck filteredDetails = normalizedDetails.getCheck();
    if (filteredDetails == null || path == null) {
      return null;
    }

    // creating command object
    Command command = new Command("Waive failure inline", "dvt.verissimo.waiveFailureInline", Arrays.asList(path, filteredDetails.getName(),
        normalizedDetails.getLine(),
        normalizedDetails.getPlainText(), normalizedDetails.describe()));

    String failMessage = diagnostic.getMessage().split(":")[0];
    String errorSeverity = diagnostic.getSeverity().toString().toLowerCase();
    // Adds an " inline" suffix, for example "Waive 'Unused variable' warning inline", so the two
    // waive actions have distinct titles.
    String title = String.format("Waive '%s' %s inline", failMessage, errorSeverity);
    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);
    return quickFixAction;
  }

    /**
     * Always builds the action when a check exists. Whether it is shown depends on the Verissimo
     * state gate applied by getVerissimoQuickFixes.
     */
    private CodeAction createReapplyCheckAction(final Diagnostic diagnostic, final OVMComplianceCheckHit hitDetails) {
    if(hitDetails == null  || hitDetails.getCheck() == null) {
      return null;
    }
    String checkName = hitDetails.getCheck().getName();
    String title = new StringBuilder("Reapply Check '").append(checkName).append("'").toString();
    // The command ID asks the client to rerun the named check, and the check name is its only
    // argument.
    Command command = new Command(title, "dvt.verissimo.rerunCheck", Arrays.asList(checkName));
    // creating CodeAction to be added to quickfixes panel
    CodeAction quickFixAction = new CodeAction(title);
    quickFixAction.setDiagnostics(Collections.singletonList(diagnostic));
    quickFixAction.setCommand(command);
    quickFixAction.setKind(CodeActionKind.QuickFix);

    return quickFixAction;
  }
}
