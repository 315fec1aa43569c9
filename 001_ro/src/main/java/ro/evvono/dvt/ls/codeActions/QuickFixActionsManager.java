/*
 * Turns a language-server diagnostic into a prioritized list of quick-fix entries for the client.
 * getQuickFixesForDiagnostic looks up the problem object behind the diagnostic. For a DVTProblem,
 * it gathers editor proposals through getQuickFixCompletionProposals and a per-language manager,
 * wraps each one as a CodeAction, records the proposal in CodeActionsManager, and then appends a
 * waiver action and AI fix and explain actions. OVMComplianceCheckHit problems are handed to
 * VerissimoQuickFixManager. The BooleanSupplier is polled between steps, and once it reports true
 * the work stops and null is returned. The caller's title set is updated as AI actions are made,
 * so titles already present are skipped.
 */
package ro.evvono.dvt.ls.codeActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Marker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ProblemAutocorrectArgs;
import ro.evvono.dvt.ai.model.ProblemExplainArgs;
import ro.evvono.dvt.ai.model.ProblemInfo;
import ro.evvono.dvt.ai.model.params.ProblemAutocorrectParams;
import ro.evvono.dvt.ai.model.params.ProblemExplainParams;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionProposalKind;
import ro.evvono.dvt.ls.extendedDataTypes.GetBlueprintsForProblemParams;
import ro.evvono.dvt.ls.extendedDataTypes.GetBlueprintsForProblemResponse;
import ro.evvono.dvt.ls.extendedDataTypes.IsAIModelsAvailableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AdditionalDataParams;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.quickassist.IQuickCompletion;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;
import ro.evvono.dvt.ui.editor.quickfix.BCQuickFixUtil;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.edt.ls.codeActions.EQuickFixManager;
import ro.evvono.vhdldt.ls.codeActions.VhdlQuickFixManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.ls.codeActions.VerissimoQuickFixManager;
import ro.evvono.vlogdt.ls.codeActions.VlogQuickFixManager;

/**
 * Single-instance enum with no fields, so all calls share nothing but the managers and the title
 * set passed in.
 */
public enum QuickFixActionsManager {
    INSTANCE;

    /**
     * Returns null when aborted, when no problem is registered for the diagnostic, or when the
     * problem has an unhandled type. A DVTProblem always yields a list, possibly empty, ordered as
     * quick fixes, then the waiver, then AI actions.
     */
    public List<QuickFixCommmandsPriority> getQuickFixesForDiagnostic(final BooleanSupplier supplier,
                                                                      final DVTEditor dvtEditor,
                                                                      final Diagnostic diagnostic,
                                                                      final Range range, final Set<String> existingProposalTitles) {
        // A true value from the supplier means the request was cancelled, so nothing is computed.
        if (supplier.getAsBoolean())
            return null;

        final Object problem = DiagnosticsManager.INSTANCE.getProblemForDiagnostic(diagnostic);

        if (problem == null) return null;

        List<QuickFixCommmandsPriority> commands = new ArrayList();
        if (problem instanceof DVTProblem) {
            List<Either<Command, CodeAction>> quickFixes =
                    getQuickFixActionsForProblem(supplier, dvtEditor, range, (DVTProblem) problem, diagnostic);

            // Proposal collection can take a while, so cancellation is checked again before the
            // results are wrapped.
            if (supplier.getAsBoolean())
                return null;

            if (quickFixes != null) {
                for (Either<Command, CodeAction> ca : quickFixes) {
                    commands.add(new QuickFixCommmandsPriority(ca, QuickProposalPriorityByType.QUICK_FIX));
                }
            }

            //add create waiver action
            CodeAction createWaiverAction = createWaiverAction(diagnostic, dvtEditor.getFilePath());
            if (createWaiverAction != null) {
                commands.add(new QuickFixCommmandsPriority(Either.forRight(createWaiverAction),
                        QuickProposalPriorityByType.CREATE_WAIVER));
            }

            //create AI quick fix proposals
            List<CodeAction> aiFixes = getAiFixActions(diagnostic, dvtEditor.getFilePath(), existingProposalTitles);
            // With no AI actions, the quick fixes and the waiver collected so far are still
            // returned.
            if (aiFixes == null || aiFixes.isEmpty())
                return commands;

            for (CodeAction ca : aiFixes) {
                commands.add(new QuickFixCommmandsPriority(Either.forRight(ca),
                        QuickProposalPriorityByType.AI_FIX_AND_EXPLAIN));
            }
            return commands;
        } else if (problem instanceof OVMComplianceCheckHit) {
            List<QuickFixCommmandsPriority> verissimoFixes =
                    VerissimoQuickFixManager.INSTANCE.getVerissimoQuickFixes(problem, dvtEditor, diagnostic, existingProposalTitles);
            return verissimoFixes;
        }

        return null;
    }

    /**
     * Returns an empty list on missing input or on any exception, which is logged. Returns null
     * only on cancellation, including a null result from getQuickFixCompletionProposals, which
     * also happens only on cancellation.
     */
    private List<Either<Command, CodeAction>> getQuickFixActionsForProblem(final BooleanSupplier supplier,
                                                                           final DVTEditor editor,
                                                                           final Range range,
                                                                           final DVTProblem specs,
                                                                           final Diagnostic diag) {
        if (specs == null) return Collections.emptyList();

        try {
            final IDocument document = editor.getDocument();
            if (document == null)
                return Collections.emptyList();

            final DVTProblemKind problemKind = specs.getKind();
            if (problemKind == null)
                return Collections.emptyList();

            List<ICompletionProposal> completionProposals =
                    getQuickFixCompletionProposals(supplier, problemKind.getFullType(), specs.getAttributes(),
                            specs.getLine(), specs.getPath(), editor, range.getStart());

            // A null result here means the abort flag was seen, so it is passed on as null rather
            // than as an empty list.
            if (completionProposals == null) return null;

            List<Either<Command, CodeAction>> codeActions = new ArrayList<>();

            for (ICompletionProposal compProposal : completionProposals) {
                if (supplier.getAsBoolean()) return null;

                // Only AbstractQuickFix proposals are turned into code actions, and any other
                // proposal type is dropped.
                if (!(compProposal instanceof AbstractQuickFix))
                    continue;

                Object additionalData = null;
                // The wizard proposal needs the document before getData, so initDocument runs
                // first.
                if (compProposal instanceof IOpenWizardQuickProposal) {
                    IOpenWizardQuickProposal wizardProposal = (IOpenWizardQuickProposal) compProposal;
                    wizardProposal.initDocument(document);
                    additionalData = wizardProposal.getData();
                }
                // If a proposal implements both interfaces, the snippet data replaces the wizard
                // data.
                if (compProposal instanceof ISnippetQuickProposal) {
                    ISnippetQuickProposal snippetProposal = (ISnippetQuickProposal) compProposal;
                    additionalData = snippetProposal.getAdditionalData();
                }

                ((IQuickCompletion) compProposal).setTriggerDocument(document);

                // The lookup uses the exact runtime class, so a proposal class that is not in the
                // map falls back to the default kind.
                CodeActionProposalKind actionKind = CodeActionsUtils.INSTANCE.proposalToKind.get(compProposal.getClass());
                if (actionKind == null)
                    actionKind = CodeActionProposalKind.DEFAULT_CODE_ACTION;

                // Each action keeps the proposal's display string as its title and is linked to
                // this one diagnostic.
                CodeAction codeAction = new CodeAction(compProposal.getDisplayString());
                codeAction.setKind(CodeActionKind.QuickFix);
                codeAction.setDiagnostics(Collections.singletonList(diag));
                // The additional data must be null or an AdditionalDataParams. Any other type
                // makes the cast throw, and the catch below then logs the error and returns an
                // empty list for the whole problem.
                codeAction.setData(new CodeActionDataParams(actionKind, "", (AdditionalDataParams) additionalData,
                        false));

                /* Store the proposal in CodeActionManager */
                CodeActionsManager.INSTANCE.codeActionToCompletionProposal.put(codeAction, compProposal);

                // The action object itself is the key in CodeActionsManager's map, so the same
                // instance must come back to find the proposal later.
                codeActions.add(Either.forRight(codeAction));
            }

            return codeActions;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return Collections.emptyList();
    }

    /**
     * Reads the quick-fix kind, hierarchical flag and element name from the problem attributes,
     * and returns an empty list if the kind is missing or not implemented, or if the element name
     * is absent. The attributes map is changed in place, because lineNumber is added when absent.
     * Throws BadLocationException when a line number lies outside the document.
     */
    public List<ICompletionProposal> getQuickFixCompletionProposals(final BooleanSupplier checkAbort,
                                                                    final String problemFullType,
                                                                    Map<String, Object> attributes,
                                                                    int problemLine,
                                                                    String problemResource,
                                                                    final DVTEditor dvtEditor,
                                                                    Position pos) throws BadLocationException {
        if (checkAbort.getAsBoolean()) return null;

        // A missing QUICKFIX_KIND becomes -1, which means there is no fix.
        final int quickFix = attributes.get("QUICKFIX_KIND") != null ? (int) attributes.get("QUICKFIX_KIND") : -1;
        if (quickFix == -1)
            return Collections.emptyList();

        if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(quickFix))
            return Collections.emptyList();

        final boolean hierarchicalID = attributes.get("QUICKFIX_HIERARCHICAL_ID") != null ? (boolean) attributes.get("QUICKFIX_HIERARCHICAL_ID") : false;
        // The marker is built on the problem's file in the language server project, and it carries
        // the attributes to the fix collectors.
        Marker marker = new Marker(LSManager.INSTANCE.getIProject().getFile(problemResource));

        //add problem line as attribute
        attributes.putIfAbsent("lineNumber", problemLine);

        marker.setAttributes(attributes);

        final String elementName = attributes.get("QUICKFIX_ELEMENT_NAME") != null ?
                (String) attributes.get("QUICKFIX_ELEMENT_NAME") : null;

        if (elementName == null)
            return Collections.emptyList();

        // Build configuration errors are resolved without the editor document, cursor scope or
        // offsets, which is why those arguments are passed as null or -1.
        if (problemFullType != null && DVTProblemKinds.BUILD_CONFIG_ERROR.getFullType().equals(problemFullType)) {
            return BCQuickFixUtil.getInstance().collectProposals(quickFix,
                    hierarchicalID, marker, null, null, -1, null, elementName,
                    new ArrayList<>());
        } else {

            IDocument document = dvtEditor.getDocument();
            // The scope is taken from the diagnostic range's start. Without an enclosing scope
            // element no fix is offered.
            IRfScopeElement scopeElement = LSUtils.INSTANCE.getScopeFromCursor(document, pos);
            if (scopeElement == null) return Collections.emptyList();

            int charStart = attributes.get("charStart") != null ? (int) attributes.get("charStart") : -1;
            if (charStart == -1) {
                Object ln = attributes.get("lineNumber");
                int lineNumber = ln != null ? ((int) ln) : problemLine;
                if (lineNumber != -1) {
                    charStart = document.getLineOffset(lineNumber - 1);
                } else charStart = 1;
            }

            int charEnd = attributes.get("charEnd") != null ? (int) attributes.get("charEnd") : -1;
            // When charEnd is missing, it is charStart plus the full length of the line, including
            // its delimiter. For example, a line starting at 120 with length 30 gives charEnd 150.
            // If charStart came from the attributes, the length is still added to that value.
            if (charEnd == -1) {
                Object ln = attributes.get("lineNumber");
                int lineNumber = ln != null ? ((int) ln) : problemLine;
                if (lineNumber != -1) {
                    charEnd = charStart + document.getLineLength(lineNumber - 1);
                } else charEnd = 1;
            }

            // DVTPosition takes an offset and a length, so the span is charEnd minus charStart.
            DVTPosition position = new DVTPosition(charStart, charEnd - charStart);
            // Languages other than Verilog, VHDL and e have no manager, and then no proposals are
            // returned.
            ILSQuickFixManager qfManager = getQuickFixManager(dvtEditor.getLanguageKind());
            if (qfManager == null)
                return Collections.emptyList();

            // This last cancellation check comes before the language manager does its work.
            if (checkAbort.getAsBoolean()) return null;

            return qfManager.getProposalsByKind(checkAbort, quickFix, hierarchicalID,
                    marker, null, scopeElement, charStart, position, elementName, new ArrayList<>(), false);
        }
    }

    /**
     * Builds a waiver action whose command opens the waiver wizard with the problem name, document
     * path and full message. The problem name is the text before the first colon. For example,
     * "ID_X: not found" gives "ID_X", and a message with no colon is used whole.
     */
    private CodeAction createWaiverAction(Diagnostic diagnostic, String docPath) {
        String problemName = diagnostic.getMessage().split(":")[0];
        String commandID = "dvt.waivers.showWizard";
        Command command = new Command("Waive problem", commandID, Arrays.asList(problemName, docPath,
                diagnostic.getMessage()));

        // The title ends with the severity name in lower case, for example "Waive 'ID_X' warning".
        String codeActionTitle = String.format("Waive '%s' %s", problemName,
                diagnostic.getSeverity().toString().toLowerCase());
        CodeAction ca = new CodeAction(codeActionTitle);
        ca.setDiagnostics(Collections.singletonList(diagnostic));
        ca.setCommand(command);
        ca.setKind(CodeActionKind.QuickFix);
        return ca;
    }

    /**
     * Returns null when the file is AI-protected, when no model is reported or the check fails, or
     * when the message is null. With no blueprints it returns an empty list, so the explain action
     * is also left out. Otherwise it returns one fix action per blueprint not already titled,
     * followed by one explain action.
     */
    private List<CodeAction> getAiFixActions(Diagnostic diagnostic, String docPath,
                                             Set<String> existingProposalTitles) {
        final List<?> filesProtected = AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(docPath),
                AIUtils.getInstance().getActiveProject());
        // Only one path is checked, so the first element holds its protection flag.
        if ((Boolean) filesProtected.get(0)) return null;

        // Waits up to 10 seconds for the client. A timeout is logged to the AI console, and any
        // other failure yields null, which suppresses every AI action.
        final IsAIModelsAvailableResponse response = LClient.INSTANCE.runAndGet(client -> {
            try {
                return client.isAIModelsAvailable().get(10, TimeUnit.SECONDS);
            } catch (TimeoutException te) {
                AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No model was found!",
                        LogSeverity.ERROR, "Problem Auto-correct Error: No model was found!");
                return null;
            } catch (InterruptedException | ExecutionException e) {
                e.getCause();
                return null;
            }
        });

        if (response == null || !response.getModelsAvailable()) return null;
        List<CodeAction> aiFixActions = new ArrayList<>();

        String message = diagnostic.getMessage();
        if (message == null) return null;

        // One ProblemInfo is built and shared by every fix and explain command made below.
        final ProblemInfo info = buildProblemInfo(diagnostic, docPath);

        // Asks the client which blueprints apply to this message, with the same 10-second limit
        // and error handling as the model check.
        final GetBlueprintsForProblemResponse getBlueprintsForProblemResponse = LClient.INSTANCE.runAndGet(client -> {
            try {
                return client.getBlueprintsForProblem(new GetBlueprintsForProblemParams(message))
                        .get(10, TimeUnit.SECONDS);
            } catch (TimeoutException te) {
                AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No blueprint was found!",
                        LogSeverity.ERROR, "Problem Auto-correct Error: No blueprint was found!");
                return null;
            } catch (InterruptedException | ExecutionException ignored) {
                return null;
            }
        });

        if (getBlueprintsForProblemResponse == null) return aiFixActions;

        List<String> blueprintNames = getBlueprintsForProblemResponse.getBlueprintNames();
        if (blueprintNames == null || blueprintNames.isEmpty()) return aiFixActions;

        for (String blueprintName : blueprintNames) {
            // The title repeats the problem name before the first colon and the lower-case
            // severity.
            String title = "Fix '" + info.getMessage().split(":")[0] + "' " + info.getSeverity() +
                    " using DVT AI Assistant";

            // A suffix is added only when there are several blueprints. For example, [Problem
            // Auto-correct, Refactor] gives one plain title and one ending in "(Refactor)".
            if (blueprintNames.size() > 1 && !blueprintName.equals("Problem Auto-correct")) {
                title += " (" + blueprintName + ")";
            }

            /* Skip the duplicate proposals */
            if (existingProposalTitles.contains(title)) continue;

            // Adding the title to the caller's set makes later diagnostics with the same name and
            // severity skip this proposal.
            existingProposalTitles.add(title);

            Command command = new Command("Auto-correct problem using AI Assistant",
                    "dvt.ai.problems.autocorrectProblem", Arrays.asList(new ProblemAutocorrectParams(
                    blueprintName, new ProblemAutocorrectArgs(info, null))));

            CodeAction ca = new CodeAction(title);
            ca.setDiagnostics(Collections.singletonList(diagnostic));
            ca.setCommand(command);
            // The action carries an empty edit, and its effect comes only from the command and its
            // blueprint arguments.
            ca.setEdit(new WorkspaceEdit());
            ca.setKind(CodeActionKind.QuickFix);

            aiFixActions.add(ca);
        }

        /* Repeat the block above but for explainProblem codeAction */
        String explainTitle = "Explain '" + info.getMessage().split(":")[0] + "' " + info.getSeverity() +
                " using DVT AI Assistant";

        /* Skip the duplicate proposals */
        if (existingProposalTitles.contains(explainTitle)) return aiFixActions;

        existingProposalTitles.add(explainTitle);

        Command command = new Command("Explain problem using AI Assistant",
                "dvt.ai.problems.explainProblem", Arrays.asList(new ProblemExplainParams(
                new ProblemExplainArgs(info))));
        CodeAction ca = new CodeAction(explainTitle);
        ca.setDiagnostics(Collections.singletonList(diagnostic));
        ca.setCommand(command);
        ca.setEdit(new WorkspaceEdit());
        ca.setKind(CodeActionKind.QuickFix);
        aiFixActions.add(ca);

        return aiFixActions;
    }

    /**
     * Fills message, project-relative path and lower-case severity first. Each later step returns
     * early when its input is missing, leaving lines or surrounding code unset.
     */
    private ProblemInfo buildProblemInfo(Diagnostic diagnostic, String docPath) {
        ProblemInfo info = new ProblemInfo();
        info.setMessage(diagnostic.getMessage());
        info.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(
                docPath, AIUtils.getInstance().getActiveProject()));
        info.setSeverity(diagnostic.getSeverity().toString().toLowerCase());


        final Range range = diagnostic.getRange();
        if (range == null) return info;

        info.setStartLine(range.getStart().getLine() + 1);
        info.setEndLine(range.getEnd().getLine() + 1);

        final IProject activeProject = AIUtils.getInstance().getActiveProject();
        if (activeProject == null) return info;

        final IDocument document = LSDocumentManager.INSTANCE.getDocument(docPath);
        if (document == null) return info;

        // Converts the range's LSP positions to document offsets so the snippet expansion can work
        // on character offsets.
        final EditorRange editorRange = new EditorRange(new File(docPath, activeProject),
                LSUtils.INSTANCE.convertPositionToOffset(document, range.getStart()),
                LSUtils.INSTANCE.convertPositionToOffset(document, range.getEnd()));
        // A null snippet just leaves the surrounding code unset.
        final CodeSnippet surroundingCodeSnippet = AIExpansionUtils.INSTANCE.increaseEditorRange(editorRange, 3);

        if (surroundingCodeSnippet != null) {
            info.setSurroundingCode(surroundingCodeSnippet.getCode());
        }

        return info;
    }

    /**
     * Maps the editor's language to its quick-fix manager. Any other language gives null, and the
     * caller then returns an empty list.
     */
    private ILSQuickFixManager getQuickFixManager(final LanguageKind lk) {
        if (LanguageKind.VLOG.equals(lk)) {
            return VlogQuickFixManager.INSTANCE;
        }

        if (LanguageKind.VHDL.equals(lk)) {
            return VhdlQuickFixManager.INSTANCE;
        }

        if (LanguageKind.E.equals(lk)) {
            return EQuickFixManager.INSTANCE;
        }
        return null;
    }

}
