/*
 * Offers a language-server completion item that, when resolved, inserts WaveDrom text generated
 * from the waveform viewer associated with the project. createCompletionItem only runs cheap
 * checks and stores the cached scope path and the line indent in the item's JSON data, along with
 * an empty edit at the offset. resolveCompletionItem reads that data back, builds the exporter
 * input through createInputFromPath, exports it, indents it and attaches it as an additional edit
 * at the same range. If any resolve step fails, the item is returned unchanged, so accepting it
 * inserts nothing.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertReplaceEdit;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.contentAssist.ContentAssistUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.waveform.viewer.code.factory.WaveformViewerCodeFactoryInputCacheService;

/**
 * Facade class to export to wavedrom format.
 */
public class WaveformViewerExportWaveDromService extends WaveformViewerExportWaveDromServiceCommon {

  /**
   * Used both as the item label and as its markdown documentation.
   */
  private static final String   COMPLETION_LABEL = "Code Factory: Create wavedrom from Waveform Viewer";
  /**
   * This key and the indent key link the data written in createCompletionItem to what
   * resolveCompletionItem and applyIndent read back, so they must stay identical.
   */
  private static final String   INPUT_PATH_KEY = "inputElementPath";
  private static final String   INDENT_KEY = "indent";

  /**
   * Private constructor for the WaveformViewerExportWaveDromService class.
   */
  private WaveformViewerExportWaveDromService() {
  }

  /**
   * Creates a completion item for the given DVTEditor and offset.
   */
  public static CompletionItem createCompletionItem(DVTEditor editor, int offset) {
    if (editor == null) {
      return null;
    }

    IProject project = editor.getProject();
    if (project == null || !project.exists()) {
      return null;
    }

    // Only offer the completion when a waveform viewer editor is associated with the project.
    WaveDiagramEditor waveDiagramEditor = DVTWaveViewIDEFactory.getInstance().getEditor(project);
    if (waveDiagramEditor == null) {
      return null;
    }

    // The path comes from the project's cache rather than from the text at the offset.
    ElementPath inputPath = WaveformViewerCodeFactoryInputCacheService.getCachedPath(project);
    if (inputPath == null || inputPath.isEmpty()) {
      return null;
    }

    IDocument doc = editor.getDocument();
    if (doc == null) {
      return null;
    }

    Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset);
    // Start equals end, so the item's own edit is a zero-width insertion of an empty string; the
    // generated code is added only at resolve time.
    Position endPosition = startPosition;
    Range range = new Range(startPosition, endPosition);
    TextEdit textEdit = new TextEdit(range, "");

    // The indent is captured here because the resolve step has the JSON data to work from, not the
    // document.
    String indent = DVTDocumentUtils.getLineIndent(offset, doc);

    JsonObject data = new JsonObject();
    data.addProperty("resolveCompletionItemOperation", "resolve_create_wave_drom_diagram_from_waveform_viewer_completion_item_operation");
    // Resolve parses this string with ElementPath.from using "." as separator, so the toString
    // form has to stay compatible with that.
    data.addProperty(INPUT_PATH_KEY, inputPath.toString());
    data.addProperty(INDENT_KEY, indent);

    MarkupContent text = new MarkupContent("markdown", COMPLETION_LABEL);
    return ContentAssistUtils.createCompletionItem(COMPLETION_LABEL, null, CompletionItemKind.Snippet, text, textEdit, InsertTextFormat.Snippet, data);
  }

  /**
   * Resolves the completion item with the given JsonObject.
   */
  public static CompletionItem resolveCompletionItem(CompletionItem completionItem, JsonObject jsonObject) {
    // Get the project of the language server
    IProject project = LSManager.INSTANCE.getIProject();
    // Uses the language server's project, not the project of the editor that created the item.
    if (project == null) {
      return completionItem;
    }

    // Load the serialized input path, previously created in createCompletionItem() method
    JsonElement inputPathJson = jsonObject.get(INPUT_PATH_KEY);
    if (inputPathJson == null) {
      return completionItem;
    }

    String inputPathString = inputPathJson.getAsString();
    if (inputPathString == null || inputPathString.isEmpty()) {
      return completionItem;
    }

    ElementPath inputPath = ElementPath.from(inputPathString, ".");
    if (inputPath == null || inputPath.isEmpty()) {
      return completionItem;
    }

    // Create the export input
    WaveDromExporterInput input = null;
    try {
      input = WaveDromExporterInputFactory.createInputFromPath(inputPath, project);
    } catch (Exception e) {
      // Exporter errors, such as a missing viewer or a scope that is not found, are logged and
      // shown by logException; input stays null and the item comes back unchanged.
      logException(e);
    }
    if (input == null) {
      return completionItem;
    }

    // Generate the wavedrom text code
    String code = WaveDromExporter.export(input);
    if (code == null || code.isBlank()) {
      return completionItem;
    }

    String processedCode = applyIndent(code, jsonObject);

    // Insert the generated code as an additional edit at the range of the completion item's text edit
    Either<TextEdit, InsertReplaceEdit> textEditEither = completionItem.getTextEdit();
    if (textEditEither == null) {
      return completionItem;
    }

    // Either.getLeft is null when the item holds an InsertReplaceEdit; only the plain TextEdit
    // form built in createCompletionItem is handled.
    TextEdit textEdit = textEditEither.getLeft();
    if (textEdit == null) {
      return completionItem;
    }

    Range range = textEdit.getRange();
    if (range == null) {
      return completionItem;
    }

    // Reuses the zero-width range, so the code lands at the original offset.
    TextEdit newEdit = new TextEdit(range, processedCode);
    List<TextEdit> edits = List.of(newEdit);
    // Replaces any additional edits already set on the item with this single immutable list.
    completionItem.setAdditionalTextEdits(edits);

    return completionItem;
  }

  /**
   * Returns the code unchanged when no indent was stored or it is empty, as on a line that starts
   * at column zero.
   */
  private static String applyIndent(String code, JsonObject jsonObject) {
    JsonElement indentJson = jsonObject.get(INDENT_KEY);
    if (indentJson == null) {
      return code;
    }

    String indent = indentJson.getAsString();
    if (indent == null || indent.isEmpty()) {
      return code;
    }

    return DVTDocumentUtils.indentLines(code, indent, true);
  }

}
