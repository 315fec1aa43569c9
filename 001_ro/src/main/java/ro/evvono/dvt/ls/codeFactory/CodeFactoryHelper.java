/*
 * Builds and caches the completion proposals that autocomplete shows in Code Factory mode.
 * computeProposalsBeforehand keeps the editor and fills the predefined list: a snippet for each
 * smart-copy operation whose template can be prepared, plus two entries that only run the
 * load-template and clear-input commands. loadTemplate reuses that editor and adds one snippet per
 * user template file, keyed by its absolute path, so computeProposalsBeforehand must run first.
 * getProposals moves every cached edit to the caret and sets numeric sort texts, so user templates
 * follow predefined ones and the two command entries come last. clearCache resets all of this
 * state.
 */
package ro.evvono.dvt.ls.codeFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.contentAssist.ContentAssistUtils;
import ro.evvono.dvt.ls.contentAssist.TemplateConverter;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants;
import ro.evvono.dvt.ui.smartcopy.SmartCopyEditorEndAction;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

public enum CodeFactoryHelper {
    INSTANCE;

    /**
     * Only ever appended to by computeProposalsBeforehand; clearCache is what empties it.
     */
    private List<CompletionItem> cachedPredefinedProposals = new ArrayList<>();
    /**
     * Keyed by absolute template path; the LinkedHashMap keeps insertion order, and getProposals
     * uses that as the display order of user templates.
     */
    private Map<String, CompletionItem> cachedUserProposals = new LinkedHashMap<>();
    /**
     * Path of the template loaded most recently; getProposals sets it back to null the first time
     * it preselects that template.
     */
    private String lastLoadedCustomTemplate;
    /**
     * Captured by computeProposalsBeforehand and passed to prepareTemplate when a user template is
     * loaded; null after clearCache.
     */
    private DVTEditor cachedEditor;

    private static final Pattern cursorPattern = Pattern.compile("\\$\\{cursor\\}");
    /**
     * Captures the name inside ${...} when it has no =, !, +, -, *, / or newline, so "${count}"
     * matches but "${a+b}" does not.
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\$\\{([^=!+\\-*/\\n]+)\\}");
    private final static String clearInputMessage = "Autocomplete is currently in Code Factory mode. Clear input to revert to regular autocomplete.";

    public void loadTemplate(String absTemplateFilePath) {
        // A path already cached is not reloaded, so edits to that file show up only after
        // clearCache.
        if (cachedUserProposals.containsKey(absTemplateFilePath)) {
            return;
        }

        CustomTemplate template;
        // The path is recorded before prepareTemplate runs with PASTE_FROM_TEMPLATE, and the
        // resulting template is then read back from the action.
        SmartCopyPrincipal.INSTANCE.setCustomTemplatePath(absTemplateFilePath);

        // Example: "/t/my.tpl" gives the label "Create from 'my'".
        String fileNameWithoutExtension = Path.fromOSString(absTemplateFilePath).removeFileExtension().lastSegment();
        String label = "Create from '" + fileNameWithoutExtension + "'";

        SmartCopyEditorEndAction action = SmartCopyEditorEndAction.getInstance();
        action.prepareTemplate(cachedEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_FROM_TEMPLATE);
        template = action.getCustomTemplate();

        // On failure nothing is cached, lastLoadedCustomTemplate keeps its previous value, and an
        // error popup is shown.
        if (template != null) {
            cachedUserProposals.put(absTemplateFilePath, createTemplateProposal(template, label));
            this.lastLoadedCustomTemplate = absTemplateFilePath;
        } else {
            LClient.INSTANCE.showPopupMessage(MessageType.Error,
                    "Internal error (could not load template '" + fileNameWithoutExtension + "')!");
        }
    }

    public void computeProposalsBeforehand(DVTEditor editor) {
        // keep the editor for later
        this.cachedEditor = editor;

        for (ISmartCopyConstants.SmartCopyOperation operation : ISmartCopyConstants.SmartCopyOperation.values()) {

            // PASTE_FROM_TEMPLATE is not prepared here; it is offered as the Load Template command
            // entry, and its templates are added later through loadTemplate.
            if (operation.equals(ISmartCopyConstants.SmartCopyOperation.PASTE_FROM_TEMPLATE)) {
                cachedPredefinedProposals.add(createLoadTemplateProposal());
            } else {
                CompletionItem proposal = createOperationProposal(editor, operation);
                // Operations whose template cannot be prepared for this editor are skipped.
                if (proposal != null) {
                    cachedPredefinedProposals.add(proposal);
                }
            }
        }

        // getProposals finds this entry by its label and moves it to the end of the list.
        cachedPredefinedProposals.add(createClearInputProposal());
    }

    private CompletionItem createOperationProposal(DVTEditor editor, ISmartCopyConstants.SmartCopyOperation operation) {
        CustomTemplate template;
        SmartCopyEditorEndAction action = SmartCopyEditorEndAction.getInstance();
        action.prepareTemplate(editor, operation);
        template = action.getCustomTemplate();

        if (template != null) {
            // A null label makes createTemplateProposal use the template description.
            return createTemplateProposal(template, null);
        }

        return null;
    }

    private CompletionItem createLoadTemplateProposal() {
        Command command = new Command("Load Template", LSConstants.DVTCommands.CODE_FACTORY_LOAD_TEMPLATE.getId());
        // An empty edit with a placeholder range; getProposals moves it to the caret, so choosing
        // this item inserts nothing and only runs the command.
        Range range = new Range(new Position(0, 0), new Position(0, 0));
        TextEdit textEdit = new TextEdit(range, "");

        MarkupContent markupContent = new MarkupContent(MarkupKind.MARKDOWN,
                CommentUtils.getInstance().toBold("Load Template..."));

        return ContentAssistUtils.createCompletionItem("Code Factory: Load Template...", command,
                CompletionItemKind.Event, markupContent, textEdit, null, null);
    }

    private CompletionItem createClearInputProposal() {
        Command command = new Command("Clear Code Factory Input", LSConstants.DVTCommands.CODE_FACTORY_CLEAR_INPUT.getId());
        Range range = new Range(new Position(0, 0), new Position(0, 0));
        TextEdit textEdit = new TextEdit(range, "");

        MarkupContent markupContent = new MarkupContent(MarkupKind.MARKDOWN,
                CommentUtils.getInstance().toBold(clearInputMessage));

        return ContentAssistUtils.createCompletionItem("Code Factory: Clear input", command, CompletionItemKind.Event,
                markupContent, textEdit, null, null);
    }

    private CompletionItem createTemplateProposal(CustomTemplate template, String labelToDisplay) {

        String proposalLabel = (labelToDisplay == null)
                ? "Code Factory: " + template.getDescription()
                : "Code Factory: " + labelToDisplay;

        // The documentation shows the raw pattern as a code block with its placeholder markers
        // removed, while the inserted text is the pattern converted to snippet syntax.
        String proposalDocumentation = CommentUtils.getInstance().toCodeBlock(template.getPattern(), false);
        MarkupContent markupContent = new MarkupContent(MarkupKind.MARKDOWN, stripPlaceholders(proposalDocumentation));

        Range range = new Range(new Position(0, 0), new Position(0, 0));
        TextEdit textEdit = new TextEdit(range,
                TemplateConverter.INSTANCE.convertTemplate(template.getDescription(), template.getPattern()));

        return ContentAssistUtils.createCompletionItem(proposalLabel, null, CompletionItemKind.Snippet,
                markupContent, textEdit, InsertTextFormat.Snippet, null);
    }

    public Either<List<CompletionItem>, CompletionList> getProposals(DVTEditor editor, int offset) {
        List<CompletionItem> completionItems = new ArrayList<>();
        // Sort texts are decimal strings counting up from 1000, so they all have four digits until
        // 9999 and string order matches the order in which items are added.
        int sortIndex = 1000;

        Position position = LSUtils.INSTANCE.convertOffsetToPosition(editor.getDocument(), offset);
        CompletionItem loadTemplateProposal = null;
        CompletionItem clearInputProposal = null;

        for (CompletionItem proposal : cachedPredefinedProposals) {
            // Cached items are changed in place: each call rewrites the range to an empty range at
            // the current caret, which is where the snippet gets inserted.
            proposal.getTextEdit().getLeft().setRange(new Range(position, position));

            // always show load template and clear input at the bottom of the list
            if ("Code Factory: Clear input".equals(proposal.getLabel())) {
                clearInputProposal = proposal;

            } else if ("Code Factory: Load Template...".equals(proposal.getLabel())) {
                loadTemplateProposal = proposal;

            } else {
                proposal.setSortText(Integer.toString(sortIndex++));
                completionItems.add(proposal);
            }
        }

        // a special proposal from the WaveDrom export service, if any
        CompletionItem exportCacheProposal = WaveformViewerExportWaveDromService.createCompletionItem(editor, offset);
        // The WaveDrom item is not cached; it is requested again on each call and placed after the
        // predefined proposals.
        if (exportCacheProposal != null) {
            exportCacheProposal.setSortText(Integer.toString(sortIndex++));
            completionItems.add(exportCacheProposal);
        }

        for (Map.Entry<String, CompletionItem> userTemplateEntry : cachedUserProposals.entrySet()) {
            CompletionItem proposal = userTemplateEntry.getValue();
            proposal.getTextEdit().getLeft().setRange(new Range(position, position));
            proposal.setSortText(Integer.toString(sortIndex++));

            // the template that was last loaded by the user is automatically pre-selected
            if ((lastLoadedCustomTemplate != null) && lastLoadedCustomTemplate.equals(userTemplateEntry.getKey())) {
                proposal.setPreselect(true);
                lastLoadedCustomTemplate = null; // we only preselect it once

            } else {
                proposal.setPreselect(false);
            }

            completionItems.add(proposal);
        }

        if (loadTemplateProposal != null) {
            loadTemplateProposal.setSortText(String.valueOf(sortIndex++));
            completionItems.add(loadTemplateProposal);
        }

        if (clearInputProposal != null) {
            clearInputProposal.setSortText(String.valueOf(sortIndex++));
            completionItems.add(clearInputProposal);
        }

        // isIncomplete is false, so the client may filter this list itself as the user types,
        // without asking for it again.
        return Either.forRight(new CompletionList(false, completionItems));
    }

    public void clearCache() {
        cachedPredefinedProposals.clear();
        cachedUserProposals.clear();
        cachedEditor = null;
        lastLoadedCustomTemplate = null;
    }

    /**
     * Example: "${cursor}x = ${value}" becomes "x = value".
     */
    private String stripPlaceholders(String doc) {
        doc = DVTStringUtil.replaceAll2(cursorPattern, doc, "");
        return DVTStringUtil.replaceAll2(placeholderPattern, doc, "$1");
    }
}
