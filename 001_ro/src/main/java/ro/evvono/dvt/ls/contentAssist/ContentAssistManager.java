/*
 * Answers language-server completion requests by running the editor's JFace content-assist
 * processors at the requested offset and turning their proposals into LSP completion items, with
 * setter/getter and override-wizard entries mixed in for the languages that support them. The same
 * proposal engine also serves two cases outside a normal editor: completion inside an
 * additional-arguments text box, and completion of a breakpoint condition, which is spliced into a
 * copy of the file's text. The override flow works in two steps. getOverrideCandidates builds
 * quick-pick items from the override context, and generateOverrideCandidates later matches the
 * chosen signature strings against the same context and sends the resulting edits to the client as
 * a snippet body. Both completion and override generation clear the SnippetsManager cache before
 * they start.
 */
package ro.evvono.dvt.ls.contentAssist;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.ltk.core.refactoring.Change;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.codeFactory.CodeFactoryHelper;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionProposal;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideElementKind;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickItem;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickParams;
import ro.evvono.dvt.ls.extendedDataTypes.OverrideQuickPickResponse;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.contentasisst.IRfContentAssistProcessor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DVTUVMReAdditionalArgsTextBoxProposalComputer;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DVTUVMReAdditionalArgsUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;
import ro.evvono.edt.base.r2lparser.R2LSubtypeElement;
import ro.evvono.edt.base.ui.editor.contentassist.RfLazyCompletionProposal;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;
import ro.evvono.vlogdt.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.override.OverrideConstraintsUtils;
import ro.evvono.vlogdt.ui.editor.override.OverrideMethodsUtils;

/**
 * Enum with a single constant, so INSTANCE is the one shared instance; it holds no mutable fields,
 * only the two string constants.
 */
public enum ContentAssistManager {
  INSTANCE;

  /**
   * Value of the resolve-operation field that routes resolveCompletionItem to the WaveDrom export
   * service; no other value is handled.
   */
  private static final String RESOLVE_CREATE_WAVE_DROM_DIAGRAM_FROM_WAVEFORM_VIEWER_COMPLETION_ITEM_OPERATION = "resolve_create_wave_drom_diagram_from_waveform_viewer_completion_item_operation";
  /**
   * Key read from a completion item's JSON data to choose how the item is resolved.
   */
  private static final String RESOLVE_COMPLETION_ITEM_OPERATION_FIELD_NAME = "resolveCompletionItemOperation";

  /**
   * Every exit returns a CompletionList flagged as incomplete, except the code-factory path, which
   * returns whatever CodeFactoryHelper produces. Missing inputs, an unknown editor, an unmappable
   * position, an ignored trigger character and any exception all yield an empty incomplete list.
   */
  public Either<List<CompletionItem>, CompletionList> completion(final BooleanSupplier isCancelled,
      final CompletionParams params) {
    final String uri = params.getTextDocument().getUri();
    final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
    final Position position = params.getPosition();
    final CompletionContext context = params.getContext();
    // The URI conversion, the position and the completion context may each be absent; any one
    // missing ends the request with an empty list.
    if (filePath == null || position == null || context == null) {
      return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
    }
    final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (editor == null) {
      return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
    }
    final IDocument doc = editor.getDocument();
    if (doc == null) {
      return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
    }

    // A negative offset means the LSP position could not be mapped into the document.
    final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
    if (offset < 0) {
      return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
    }

    // Only character-triggered requests are filtered. The first character of the trigger string is
    // checked to see whether the text around the offset makes the trigger meaningless.
    if (context.getTriggerKind() == CompletionTriggerKind.TriggerCharacter) {
      final char triggerCharacter = context.getTriggerCharacter().charAt(0);
      final boolean ignoreRequest = ContentAssistUtils.INSTANCE
          .ignoreRequestTriggeredByCharacter(doc, offset, triggerCharacter);
      if (ignoreRequest) {
        return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
      }
    }

    try {
      // Cleared at the start of each request, so the snippets computed here come from the current
      // document state.
      SnippetsManager.INSTANCE.clearCache();
      // While smart copy reports it is ordered, code-factory proposals replace normal completion
      // entirely, except in build-config editors.
      if (SmartCopyPrincipal.INSTANCE.isOrdered() && !(editor instanceof BCEditor)) {
        return CodeFactoryHelper.INSTANCE.getProposals(editor, offset);
      }
      String filterPrefix;
      final ICompletionProposal[] editorProposals = computeEditorProposals(isCancelled, editor, offset);
      if (editorProposals == null || editorProposals.length == 0) {
        return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
      }
      // Each item's filterText is set to this prefix, so the client compares the typed word with
      // itself and keeps the server's choice of items.
      filterPrefix = ContentAssistUtils.INSTANCE.computeBaseFilterPrefix(editor, offset);
      final Position currentWordPosition = ContentAssistUtils.INSTANCE.getCurrentWordPosition(editor, offset);
      // Sort texts are decimal strings starting at 1000, so they all have four digits and sort
      // lexicographically in numeric order while the index stays below 10000, for example "1000"
      // before "1001".
      int sortTextIndex = 1000;
      final List<CompletionItem> completionItems = new ArrayList<CompletionItem>();
      for (final ICompletionProposal completionProposal : editorProposals) {
        // On cancellation the items converted so far are returned rather than an empty list.
        if (isCancelled.getAsBoolean()) {
          return Either.forRight(new CompletionList(true, completionItems));
        }
        // For VLOG, a proposal that yields setter/getter items is replaced by those items. The
        // index advances by their count, so a later item with index 1003 follows three such items
        // starting at 1000.
        if (LanguageKind.VLOG.equals(editor.getLanguageKind())) {
          final List<CompletionItem> settersGettersProposals = SettersGettersManager.INSTANCE
              .getSettersGettersProposals(editor, offset, completionProposal, filterPrefix, sortTextIndex);
          if (!settersGettersProposals.isEmpty()) {
            sortTextIndex += settersGettersProposals.size();
            completionItems.addAll(settersGettersProposals);
            continue;
          }

          // Override-wizard items are inserted at the head of the list instead of appended. They
          // still consume one sort index each.
          final CompletionItem overrideMethodProposal = getOverrideWizardProposal(doc, completionProposal, filterPrefix,
              sortTextIndex, OverrideMethodsUtils.INSTANCE);
          if (overrideMethodProposal != null) {
            sortTextIndex++;
            completionItems.add(0, overrideMethodProposal);
            continue;
          }

          // The constraint-override check runs only when the method-override check returned
          // nothing for this proposal.
          final CompletionItem overideConstraintProposal = getOverrideWizardProposal(doc, completionProposal,
              filterPrefix, sortTextIndex, OverrideConstraintsUtils.INSTANCE);
          if (overideConstraintProposal != null) {
            sortTextIndex++;
            completionItems.add(0, overideConstraintProposal);
            continue;
          }
        }

        // E editors get only the method-override wizard, from the E-specific utils class.
        if (LanguageKind.E.equals(editor.getLanguageKind())) {
          final CompletionItem overrideMethodProposal = getOverrideWizardProposal(doc, completionProposal, filterPrefix,
              sortTextIndex, ro.evvono.edt.base.ui.editor.override.OverrideMethodsUtils.INSTANCE);
          if (overrideMethodProposal != null) {
            sortTextIndex++;
            completionItems.add(0, overrideMethodProposal);
            continue;
          }
        }

        // Regular proposals reach this point only when no language-specific branch above consumed
        // them.
        final CompletionItem completionItem = ContentAssistUtils.INSTANCE.convertProposalToCompletionItem(
            completionProposal, doc, currentWordPosition, uri);

        completionItem.setSortText(Integer.toString(sortTextIndex++));
        // When both the label and the prefix start with a backtick, the backtick is dropped from
        // the prefix: "`def" with label "`define" gives "def". The variable is reassigned, so
        // later items in the loop also use the shortened prefix.
        filterPrefix = completionItem.getLabel().startsWith("`") && filterPrefix.startsWith("`")
            ? filterPrefix.substring(1)
            : filterPrefix;

        completionItem.setFilterText(filterPrefix);
        completionItems.add(completionItem);
        // E subtype-element proposals that carry a text edit get their edit rewritten below. The
        // left side of the Either is assumed to be a plain TextEdit.
        if (LanguageKind.E.equals(editor.getLanguageKind()) && completionProposal instanceof RfLazyCompletionProposal
            && ((RfLazyCompletionProposal) completionProposal).getElement() instanceof R2LSubtypeElement
            && completionItem.getTextEdit() != null) {

          // Subtype elements get their text edit adjusted
          final TextEdit te = completionItem.getTextEdit().getLeft();
          final Range range = te.getRange();

          // The range counts as empty when its start and end characters match; lines are not
          // compared. A missing current-word position always takes the shifting branch.
          final boolean rangeIsEmpty = (currentWordPosition != null
              && range.getStart().getCharacter() == range.getEnd().getCharacter());
          // The main edit becomes an insertion of the prefix at the word start, and the original
          // edit is applied alongside it as an additional edit.
          if (rangeIsEmpty) {
            // Insert the prefix at the current word position
            completionItem.setTextEdit(
                Either.forLeft(new TextEdit(new Range(currentWordPosition, currentWordPosition), filterPrefix)));

            // Keep the original edit as an additional edit
            completionItem.setAdditionalTextEdits(Arrays.asList(te));

            // Set the insert text format to plain text in order to avoid going into the snippet edit mode
            completionItem.setInsertTextFormat(InsertTextFormat.PlainText);

          } else {
            // Shift the range back by the prefix length
            range.getStart().setCharacter(range.getStart().getCharacter() - filterPrefix.length());
            // Both ends move left by the prefix length, changing the range object inside the
            // item's text edit. With the range 10–14 and the prefix "ab", the edit becomes 8–12.
            range.getEnd().setCharacter(range.getEnd().getCharacter() - filterPrefix.length());
          }
        }
      }
      return Either.forRight(new CompletionList(true, completionItems));
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return Either.forRight(new CompletionList(true, Collections.EMPTY_LIST));
  }

  /**
   * Picks the content assistant for the offset, resolves the processor for the partition content
   * type at that offset, expands a processor manager into its sub-processors, and runs them in
   * order against a viewer lambda that returns the document. Returns an empty array on
   * cancellation, missing pieces or bad location/partitioning. Other exceptions propagate to the
   * caller.
   */
  private ICompletionProposal[] computeEditorProposals(final BooleanSupplier isCancelled, final DVTEditor editor,
      final int offset) {
    try {
      if (isCancelled.getAsBoolean()) {
        return new ICompletionProposal[0];
      }
      if (editor == null || offset < 0) {
        return new ICompletionProposal[0];
      }

      final IDocument doc = editor.getDocument();
      final SourceViewerConfiguration svc = editor.getViewerConfiguration();

      // Only DVT viewer configurations can supply a per-document assistant, so other
      // configurations produce nothing.
      if (!(svc instanceof DVTSourceViewerConfiguration)) {
        return new ICompletionProposal[0];
      }

      final DVTSourceViewerConfiguration dvtSvc = (DVTSourceViewerConfiguration) svc;
      final IContentAssistant contentAssistant = dvtSvc.getAssistantForDocument(offset, doc);
      if (contentAssistant == null) {
        return new ICompletionProposal[0];
      }

      final String partitioningType = svc.getConfiguredDocumentPartitioning(null);
      // The content type is read under the configuration's partitioning, with open-partition
      // preference turned off. The document is cast to IDocumentExtension3 without a check.
      final String ctype = ((IDocumentExtension3) doc).getContentType(partitioningType, offset, false);
      final IContentAssistProcessor iContentAssistProcessor = contentAssistant.getContentAssistProcessor(ctype);
      if (iContentAssistProcessor == null) {
        return new ICompletionProposal[0];
      }

      final List<IContentAssistProcessor> processors = new ArrayList<IContentAssistProcessor>();
      // A manager is replaced by its list of processors, which run in that list's order. A null
      // list leaves no processors, and so no proposals.
      if (iContentAssistProcessor instanceof IDVTContentAssistProcessorManager) {
        final IDVTContentAssistProcessorManager processorManager = (IDVTContentAssistProcessorManager) iContentAssistProcessor;
        final List<IContentAssistProcessor> managerProcessors = processorManager.getProcessors();
        if (managerProcessors != null) {
          processors.addAll(managerProcessors);
        }
      } else {
        processors.add(iContentAssistProcessor);
      }

      final List<ICompletionProposal> completionProposals = new ArrayList<>();
      final ITextViewer viewer = () -> doc;
      for (final IContentAssistProcessor proc : processors) {
        // Cancellation here discards everything collected so far, unlike the conversion loop in
        // completion, which returns a partial list.
        if (isCancelled.getAsBoolean()) {
          return new ICompletionProposal[0];
        }
        final ICompletionProposal[] iCompletionProposals = proc.computeCompletionProposals(viewer, offset);
        if (iCompletionProposals == null || iCompletionProposals.length == 0) {
          continue;
        }

        // Proposals from processors that are not Rf processors are all kept.
        if (!(proc instanceof IRfContentAssistProcessor)) {
          Collections.addAll(completionProposals, iCompletionProposals);
          continue;
        }

        // From Rf processors, DVT proposals flagged as override are dropped. Proposals that are
        // not DVT proposals are kept.
        completionProposals
            .addAll(Stream.of(iCompletionProposals).filter(
                cp -> ((cp instanceof IDVTCompletionProposal && !((IDVTCompletionProposal) cp).isOverride())
                    || !(cp instanceof IDVTCompletionProposal)))
                .collect(Collectors.toList()));

        if (proc instanceof RfContentAssistProcessor) {
          final RfContentAssistProcessor rfProc = (RfContentAssistProcessor) proc;

          // Stop after the first rf processor that is not in file context
          if (!rfProc.inFileContext) {
            // Processors after the first RfContentAssistProcessor outside file context are
            // skipped. That processor's own proposals have already been added.
            break;
          }
        }
      }

      return completionProposals.toArray(new ICompletionProposal[completionProposals.size()]);
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return new ICompletionProposal[0];
  }

  /**
   * Returns the proposal unchanged unless its data is a JSON object whose resolve-operation field
   * names a known operation. Cancellation also returns it unchanged.
   */
  public CompletionItem resolveCompletionItem(final BooleanSupplier isCancelled, final CompletionItem proposal) {
    if (isCancelled.getAsBoolean()) {
      return proposal;
    }
    final Object dataObj = proposal.getData();
    JsonObject data;

    // The second half of the condition only binds data to the cast object. It compares the value
    // with itself and is always true once the instanceof test passes.
    if (dataObj instanceof JsonObject && (data = (JsonObject) dataObj) == (JsonObject) dataObj) {
      JsonElement resolveCompletionItemOperation = data.get(RESOLVE_COMPLETION_ITEM_OPERATION_FIELD_NAME);
      if (resolveCompletionItemOperation == null) {
        return proposal;
      }
      final String resolveCompletionItemOperationValue = resolveCompletionItemOperation.getAsString();
      if (resolveCompletionItemOperationValue == null || resolveCompletionItemOperationValue.isBlank()) {
        return proposal;
      }
      // Only the WaveDrom diagram operation is recognized; any other non-blank value leaves the
      // item as is.
      switch (resolveCompletionItemOperationValue) {
      case RESOLVE_CREATE_WAVE_DROM_DIAGRAM_FROM_WAVEFORM_VIEWER_COMPLETION_ITEM_OPERATION:
        return WaveformViewerExportWaveDromService.resolveCompletionItem(proposal, data);
      default:
        return proposal;
      }
    } else {
      return proposal;
    }
  }

  /**
   * Runs the additional-arguments proposal computer over the raw text box content and caret
   * offset. Every returned proposal shares one replacement range, computed from the first
   * proposal. Cancellation, null params and no proposals all give an empty list.
   */
  public List<AdditionalArgumentsCompletionProposal> completionForAdditionalArgumentsInSelectVHTop(
      final BooleanSupplier isCancelled, final AdditionalArgumentsCompletionRequestParams params) {
    if (isCancelled.getAsBoolean()) {
      return Collections.EMPTY_LIST;
    }
    if (params == null) {
      return Collections.EMPTY_LIST;
    }
    final DVTUVMReAdditionalArgsTextBoxProposalComputer proposalComputer = new DVTUVMReAdditionalArgsTextBoxProposalComputer();
    final String content = params.getContent();
    final int offset = params.getOffset();
    final IContentProposal[] contentProposals = proposalComputer.computeProposals(content, offset);
    if (contentProposals == null || contentProposals.length == 0) {
      return Collections.EMPTY_LIST;
    }
    int startOffset = DVTUVMReAdditionalArgsUtils.computeReplacementStart(contentProposals[0], content, offset);
    int endOffset = DVTUVMReAdditionalArgsUtils.findTokenEnd(content, offset, startOffset);
    // When the token end differs from the caret, the caret is inside a token, and the replacement
    // collapses to a pure insertion at the caret. For example, a token end of 9 with the caret at
    // 6 sets both offsets to 6.
    if (endOffset != offset) {
      startOffset = offset;
      endOffset = offset;
    }
    final List<AdditionalArgumentsCompletionProposal> additionalArgumentsCompletionProposals = new ArrayList<>();
    for (final IContentProposal proposal : contentProposals) {
      // Each proposal's cursor position is relative to the replacement start, so it is made
      // absolute: a start of 5 and a cursor position of 3 give 8.
      additionalArgumentsCompletionProposals.add(new AdditionalArgumentsCompletionProposal(proposal.getContent(),
          proposal.getLabel(),
          startOffset + proposal.getCursorPosition(), proposal.getDescription(), startOffset, endOffset));
    }
    return additionalArgumentsCompletionProposals;
  }

  /**
   * Builds a temporary VLOG document in which the condition text is inserted at the start of the
   * breakpoint line, then asks the normal proposal pipeline for completions at the caret inside
   * that text. The open editor's document is only read. The result is empty when the file, the
   * line or the editor cannot be found.
   */
  public List<CompletionForConditionInBreakpointPropertiesProposal> completionForConditionInBreakpointProperties(
      final BooleanSupplier isCancelled,
      final CompletionForConditionInBreakpointPropertiesRequestParams params) {

    final List<CompletionForConditionInBreakpointPropertiesProposal> completionProposals = new ArrayList<>();
    final String fileStr = params.getBreakpointFilePath();
    // The breakpoint path is wrapped as a workspace file of the language server's project, and
    // only an existing resource is used.
    final IFile resource = new File(new Path(fileStr), LSManager.INSTANCE.getIProject());
    if (!resource.exists()) {
      return completionProposals;
    }

    // Get the offset of the requested line
    final int lineOffset = DVTFileUtils.getInstance()
        .getLineOffset(resource, params.getBreakpointLine() - 1);

    // The breakpoint line number is 1-based and is converted to 0-based before the lookup. A
    // result of -1 means no such line.
    if (lineOffset == -1) {
      return completionProposals;
    }

    final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(new ParserPath(fileStr));
    if (editor == null) {
      return completionProposals;
    }

    final IDocument doc = editor.getDocument();
    final String docStr = doc.get();

    // compute a document including the condition in the text document
    final StringBuilder content = new StringBuilder(docStr).insert(lineOffset, params.getInputText());
    final int requestedOffset = lineOffset + params.getCaretPosition();

    // create a document for computing the proposals
    final LSDocument vlogDoc = new LSDocument(content.toString(), fileStr);
    // The temporary document gets a VLOG partitioner with the comment, literal, escaped-identifier
    // and default content types, so content-type lookup in computeEditorProposals works on it.
    final IDocumentPartitioner vlogPartitioner = new FastPartitioner(new VlogPartitionScanner(false),
        new String[] { "__vlog_sl_comment", "__vlog_ml_comment",
            "__vlog_literal", "__vlog_escaped_id",
            IDocument.DEFAULT_CONTENT_TYPE });

    vlogDoc.setDocumentPartitioner("__vlog_partitioning", vlogPartitioner);
    vlogPartitioner.connect(vlogDoc);

    // Wrapping the temporary document in a VlogEditor lets computeEditorProposals pick the VLOG
    // content-assist configuration for it.
    final VlogEditor vlogEditor = new VlogEditor(vlogDoc);

    final ICompletionProposal[] editorProposals = computeEditorProposals(isCancelled, vlogEditor, requestedOffset);
    for (final ICompletionProposal completionProposal : editorProposals) {
      // Only VLOG lazy Rf proposals are kept, because only they expose a replacement string and a
      // prefix length.
      if (!(completionProposal instanceof ro.evvono.vlogdt.ui.editor.contentassist.RfLazyCompletionProposal)) {
        continue;
      }
      String retrievedDisplayString = completionProposal.getDisplayString();
      String retrievedReplacementString = ((ro.evvono.vlogdt.ui.editor.contentassist.RfLazyCompletionProposal) completionProposal).getReplacementString();
      // Any proposal whose display string starts with "$display(" is replaced by the bare
      // "$display()".
      if (retrievedDisplayString.startsWith("$display(")) {
        retrievedReplacementString = "$display()";
      }
      final int prefixLength = (((ro.evvono.vlogdt.ui.editor.contentassist.RfLazyCompletionProposal) completionProposal)
          .getPrefixLength());
      final CompletionForConditionInBreakpointPropertiesProposal proposal = new CompletionForConditionInBreakpointPropertiesProposal(
          retrievedDisplayString, retrievedReplacementString, prefixLength);
      completionProposals.add(proposal);
    }
    return completionProposals;
  }

  /**
   * First step of the override flow. It resolves the editor from the document URI and returns the
   * quick-pick items plus the typed prefix. It returns null when any piece is missing, when no
   * utils class matches the kind and language, or when there is nothing to offer.
   */
  public OverrideQuickPickResponse getOverrideCandidates(final BooleanSupplier isCancelled,
      final OverrideQuickPickParams params) {

    // Get the document position of the override completion
    final TextDocumentPositionParams value = params.getTextDocumentPosition();
    if (value == null) {
      return null;
    }

    // Get the document which contains the override proposal
    final TextDocumentIdentifier textDocumentIdentifier = value.getTextDocument();
    if (textDocumentIdentifier == null) {
      return null;
    }

    // Get the full path of that document
    final String fileStr = LSUtils.INSTANCE.convertFileURIToFilePath(textDocumentIdentifier.getUri());
    if (fileStr == null) {
      return null;
    }

    // Get the editor for that path
    final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileStr);
    if (editor == null) {
      return null;
    }

    // Get the override utils from the editor by the requested kind
    final LSOverrideUtils<?, ?> overrideUtils = getUtilsClass(params.getKind(), editor);

    return internalCreateOverrideQuickPick(value, editor, overrideUtils);
  }

  /**
   * Second step of the override flow. It resolves the same editor as getOverrideCandidates and
   * inserts the chosen elements. It returns nothing; the edits go to the client through
   * insertChangeAsSnippet.
   */
  public void generateOverrideCandidates(final InsertOverrideParams params) {

    // Get the document position of the override completion
    final TextDocumentPositionParams value = params.getTextDocumentPosition();
    if (value == null) {
      return;
    }

    // Get the document which contains the override proposal
    final TextDocumentIdentifier textDocumentIdentifier = value.getTextDocument();
    if (textDocumentIdentifier == null) {
      return;
    }

    // Get the full path of that document
    final String fileStr = LSUtils.INSTANCE.convertFileURIToFilePath(textDocumentIdentifier.getUri());
    if (fileStr == null) {
      return;
    }

    // Get the editor for that path
    final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileStr);
    if (editor == null) {
      return;
    }
    SnippetsManager.INSTANCE.clearCache();

    // Get the override utils from the editor by the requested kind
    final LSOverrideUtils<?, ?> overrideUtils = getUtilsClass(params.getKind(), editor);
    internalGenerateOverrideCandidates(params, editor, overrideUtils);

  }

  /**
   * FUNCTION maps to the VLOG or E method utils, depending on the editor language. CONSTRAINT maps
   * to the constraint utils whatever the language. Any other combination yields null.
   */
  public LSOverrideUtils<?, ?> getUtilsClass(final OverrideElementKind kind, final DVTEditor editor) {
    LSOverrideUtils<?, ?> overrideUtils = null;
    if (kind == OverrideElementKind.FUNCTION) {
      final LanguageKind language = editor.getLanguageKind();
      if (language == LanguageKind.VLOG) {
        overrideUtils = OverrideMethodsUtils.INSTANCE;
      } else if (language == LanguageKind.E) {
        overrideUtils = ro.evvono.edt.base.ui.editor.override.OverrideMethodsUtils.INSTANCE;
      }
    }
    if (kind == OverrideElementKind.CONSTRAINT) {
      overrideUtils = OverrideConstraintsUtils.INSTANCE;
    }
    return overrideUtils;
  }

  /**
   * Recomputes the override context at the position and flattens it into candidates. Each
   * candidate becomes an item holding its name, its signature and whether it should be filtered as
   * already implemented. A null context or no candidates shows a popup through the utils and
   * returns null.
   */
  public <T extends IRfNamedElement, U extends IRfScopeElement> OverrideQuickPickResponse internalCreateOverrideQuickPick(
      final TextDocumentPositionParams params, final DVTEditor editor, final LSOverrideUtils<T, U> overrideUtils) {

    // If the utils class can't be found exit
    if (overrideUtils == null) {
      return null;
    }

    // Only LSDocument editor documents are handled
    final IDocument doc = editor.getDocument();
    if (!(doc instanceof LSDocument)) {
      return null;
    }

    // Get the offset from the given position
    final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, params.getPosition());

    // Get the override context from the editor at the given offset
    final Map<U, List<T>> context = overrideUtils.getOverrideContext(editor, offset);

    // If it is pointing not allowed context exit
    if (context == null) {
      overrideUtils.popUpInvalidContext();
      return null;
    }

    // Transform the map into a list
    final List<T> candidates = getCandidatesAsList(context);

    // If the list is empty exit
    if (candidates.isEmpty()) {
      overrideUtils.popUpAllElementsOverriden();
      return null;
    }

    // Transform the list into a list of OverrideQuickPickItem
    final List<OverrideQuickPickItem> pickItems = new ArrayList<OverrideQuickPickItem>();
    for (final T candidate : candidates) {
      final boolean alreadyImplemented = overrideUtils.shouldFilterCandidateOnQuickPickCreation(candidate, context);
      // The signature stored here is the string that internalGenerateOverrideCandidates later
      // compares against the client's missing-candidate list.
      pickItems.add(new OverrideQuickPickItem(candidate.getName(), overrideUtils.getCandidateSignature(candidate),
          alreadyImplemented));
    }

    // Compute the proposal prefix string
    final String filterPrefix = ContentAssistUtils.INSTANCE.computeBaseFilterPrefix(editor, offset);

    return new OverrideQuickPickResponse(pickItems, filterPrefix);
  }

  /**
   * Recomputes the context at the position rather than reusing the quick-pick result. It keeps the
   * elements whose signature appears in the requested list, and sends the computed change as a
   * snippet. A null context yields no elements, but computeChanges is still called.
   */
  public <T extends IRfNamedElement, U extends IRfScopeElement> void internalGenerateOverrideCandidates(
      final InsertOverrideParams params, final DVTEditor editor, final LSOverrideUtils<T, U> overrideUtils) {

    // If the utils class can't be found exit
    if (overrideUtils == null) {
      return;
    }

    // Only LSDocument editor documents are handled
    final IDocument doc = editor.getDocument();
    if (!(doc instanceof LSDocument)) {
      return;
    }

    // Compute the offset from the given position
    final Position position = params.getTextDocumentPosition().getPosition();
    final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);

    // Get the list of requested candidates from the input params
    final List<String> candidates = params.getMissingCandidates();

    // Get the override context from the editor at the given offset
    final Map<U, List<T>> context = overrideUtils.getOverrideContext(editor, offset);

    // Get the list of requested candidates as objects of the expected type
    final List<T> elements = getCandidatesAsList(context);
    final List<T> filteredCandidates = new ArrayList<T>();
    for (final T element : elements) {
      // Matching is by signature string, so every element sharing a requested signature is
      // included.
      if (candidates.contains(overrideUtils.getCandidateSignature(element))) {
        filteredCandidates.add(element);
      }
    }

    // Get the changes
    final Change changes = overrideUtils.computeChanges(params, editor, doc, offset, context, filteredCandidates);

    insertChangeAsSnippet(editor, changes);

  }

  /**
   * Converts the refactoring change into LSP edits and keeps only text-document edits, skipping
   * resource operations. It strips extra indentation from each edit's text, groups the edits by
   * document URI in the order they arrive, and asks the client to insert them as a snippet body.
   * No edits means no client call.
   */
  private void insertChangeAsSnippet(final DVTEditor editor, final Change change) {
    final List<Either<TextDocumentEdit, ResourceOperation>> edits = LSUtils.INSTANCE.convertChangeToEdits(change);
    if (edits == null || edits.isEmpty()) {
      return;
    }
    final Map<String, List<TextEdit>> changes = new HashMap<>();
    for (final Either<TextDocumentEdit, ResourceOperation> element : edits) {
      if (!element.isLeft()) {
        continue;
      }

      final TextDocumentEdit tdEdit = element.getLeft();

      for (final TextEdit textEdit : tdEdit.getEdits()) {
        textEdit.setNewText(SnippetsManager.INSTANCE.removeExtraIndentation(editor, textEdit));
      }

      final String tdEditUri = tdEdit.getTextDocument().getUri();
      // Several edits for the same URI are appended to one list, so edits from different parts of
      // the change to one file travel together.
      changes.putIfAbsent(tdEditUri, new ArrayList<>());
      changes.get(tdEditUri).addAll(tdEdit.getEdits());
    }
    final SnippetInsertBodyParams snippetInsertBodyParams = new SnippetInsertBodyParams(changes);
    LClient.INSTANCE.run(client -> client.insertSnippetBody(snippetInsertBodyParams));
  }

  /**
   * Flattens the per-scope lists in the map's iteration order. A null map gives an empty immutable
   * list.
   */
  public <T extends IRfNamedElement, U extends IRfScopeElement> List<T> getCandidatesAsList(
      final Map<U, List<T>> candidates) {
    if (candidates == null) {
      return Collections.emptyList();
    } else {
      return candidates.values().stream().flatMap(list -> list.stream()).collect(Collectors.toList());
    }
  }

  /**
   * Returns null unless the proposal is a DVT proposal whose element the utils class treats as an
   * override-wizard element and a prefix is known. Otherwise it returns a generic item carrying
   * the utils' command, which the client runs when the item is accepted. A bad location is logged
   * and also returns null.
   */
  public CompletionItem getOverrideWizardProposal(final IDocument doc, final ICompletionProposal completionProposal,
      final String filterPrefix, final int sortTextIndex, final LSOverrideUtils<?, ?> overrideUtils) {
    try {
      if (!(completionProposal instanceof IDVTCompletionProposal)) {
        return null;
      }
      final IDVTCompletionProposal dvtRfProposal = (IDVTCompletionProposal) completionProposal;
      if (!overrideUtils.isOverrideWizardElement(dvtRfProposal.getElement())) {
        return null;
      }
      if (filterPrefix == null) {
        return null;
      }

      final CompletionItem completionItem = computeGenericWizardProposal(doc, filterPrefix, sortTextIndex,
          dvtRfProposal);
      final Command command = overrideUtils.getCommand();
      completionItem.setCommand(command);
      return completionItem;

    } catch (final BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  /**
   * Builds a plain-text item whose edit replaces the proposal's replacement range, with
   * documentation taken as markdown from the additional proposal info.
   */
  public CompletionItem computeGenericWizardProposal(final IDocument doc, final String filterPrefix, final int sortText,
      final IDVTCompletionProposal proposal) throws BadLocationException {
    final CompletionItem completionItem = new CompletionItem();

    completionItem.setFilterText(filterPrefix);

    final String displayString = proposal.getDisplayString();
    completionItem.setLabel(displayString);
    completionItem.setKind(CompletionItemKind.Event);

    final String additionalProposalInfo = proposal.getAdditionalProposalInfo();

    completionItem.setDocumentation(new MarkupContent("markdown", additionalProposalInfo));
    completionItem.setInsertTextFormat(InsertTextFormat.PlainText);
    String replacementString = proposal.getReplacementString();
    int offset = proposal.getReplacementOffset();
    int endOffset = offset + proposal.getReplacementLength();

    final String lineIndent = DVTDocumentUtils.getLineIndent(offset, doc);
    final int absolutePosition = doc.getLineOffset(doc.getLineOfOffset(proposal.getReplacementOffset()))
        + lineIndent.length();

    // When the replacement starts right after the line's indentation, the edit is widened to
    // column 0 and the indentation is prepended to the text. For example, a line at offset 40 with
    // a four-space indent and a replacement at 44 gives an edit starting at 40 that begins with
    // four spaces.
    if (absolutePosition == proposal.getReplacementOffset()) {
      replacementString = lineIndent + replacementString;
      offset -= lineIndent.length();
    }

    final Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset);
    Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(doc, endOffset);

    // The text edit is set only when the replacement string and both positions exist; otherwise
    // the item carries no edit.
    if (replacementString != null && startPosition != null && endPosition != null) {
      if (startPosition.getLine() != endPosition.getLine() && endPosition.getCharacter() == 0) {
        endPosition = new Position(startPosition.getLine(), doc.getLineLength(startPosition.getLine()) - 1);
      }
      completionItem.setTextEdit(
          Either.forLeft(new TextEdit(new Range(startPosition, endPosition), replacementString)));
    }
    completionItem.setSortText(Integer.toString(sortText));
    return completionItem;
  }
}
