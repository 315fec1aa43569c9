/*
 * Turns editor cursor moves, WaveDrom file changes and view or diagram selections into inspect
 * view content. Each schedule method only hands its trigger to the single LSInspectViewThread, and
 * computeInspectView routes a kind and its trigger information to the matching compute method.
 * Editor comments that parse as WaveDrom or Mermaid diagrams are rendered directly. Otherwise the
 * code looks for a bit field model at the offset, and without one it hands an editor selection to
 * InspectViewSelectionListener. The last parameters sent to the language client are kept so that
 * initializeInspectContent can send them again.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.script.ScriptException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InspectViewEditorContent;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateInspectViewContentParams;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;

public enum InspectViewManager {
	INSTANCE;

	/**
	 * One thread serves every request kind; start launches it.
	 */
	private LSInspectViewThread lsInspectViewThread = new LSInspectViewThread();
	/**
	 * Written only by updateInspectContent and read by initializeInspectContent; until the first
	 * update it stays null and initialization does nothing.
	 */
	private UpdateInspectViewContentParams lastUpdateInspect;

	public void start() {
		lsInspectViewThread.start();
	}

	/**
	 * Walks the parameters down to an open DVTEditor and stops silently at any null link or stop
	 * request; the position inside the parameters is never read.
	 */
	public void onDidChangeCursorPosition(BooleanSupplier shouldStop, TextDocumentPositionParams textDocumentPositionParams) {
		if (shouldStop.getAsBoolean()) {
			return;
		}
		if (textDocumentPositionParams == null) {
			return;
		}

		TextDocumentIdentifier textDocument = textDocumentPositionParams.getTextDocument();
		if (textDocument == null) {
			return;
		}

		String uri = textDocument.getUri();
		if (uri == null) {
			return;
		}

		// Editors are looked up by file path, so the language server URI is converted first.
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (filePath == null) {
			return;
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return;
		}

		scheduleUpdateFromEditor(editor);
	}

	/**
	 * A kind whose trigger information is not the matching subclass is ignored, as is a null kind.
	 */
	public void computeInspectView(BooleanSupplier shouldStop, LSInspectViewThread.InspectKind inspectKind, LSInspectViewThread.TriggerInformation triggerInformation) {
		if (inspectKind == null) {
			return;
		}
		
		switch (inspectKind) {
		case WAVEDROM_FILE:
			if(triggerInformation instanceof LSInspectViewThread.WavedromTriggerInformation) {
				LSInspectViewThread.WavedromTriggerInformation wavedromTriggerInformation = (LSInspectViewThread.WavedromTriggerInformation) triggerInformation;
				INSTANCE.computeContentFromWaveDromFile(shouldStop, wavedromTriggerInformation.getSource());
			}
			break;
		case DVT_EDITOR:
			if(triggerInformation instanceof LSInspectViewThread.EditorTriggerInformation) {
				LSInspectViewThread.EditorTriggerInformation editorTriggerInformation = (LSInspectViewThread.EditorTriggerInformation) triggerInformation;
				INSTANCE.computeContentFromEditor(shouldStop, editorTriggerInformation.getEditor(), editorTriggerInformation.getOffset());
			}
			break;
		case VIEW_OR_DIAGRAM_SELECTION:
			if(triggerInformation instanceof LSInspectViewThread.ViewOrDiagramTriggerInformation) {
				LSInspectViewThread.ViewOrDiagramTriggerInformation viewOrDiagramTriggerInformation = (LSInspectViewThread.ViewOrDiagramTriggerInformation) triggerInformation;
				INSTANCE.computeContentFromViewOrDiagram(shouldStop, viewOrDiagramTriggerInformation.getEvent());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the editor's cursor as the offset handed to the inspect thread, not the position
	 * carried by the cursor event.
	 */
	public void scheduleUpdateFromEditor(DVTEditor editor) {
		lsInspectViewThread.requestEditorInspect(editor, editor.getCursor());
	}
	
	/**
	 * Checks shouldStop between the costly steps so that a stop request drops the work before
	 * anything is dispatched. Outcomes: a diagram comment is rendered, a bit field model is
	 * dispatched, or an editor-selection job is scheduled.
	 */
	public void computeContentFromEditor(BooleanSupplier shouldStop, DVTEditor editor, int offset) {
		if (shouldStop.getAsBoolean()) {
			return;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}

		String editorFilePath = editor.getFilePath();
		if (editorFilePath == null) {
			return;
		}

		String openedFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(editorFilePath);
		if (openedFileURI == null) {
			return;
		}

		if (shouldStop.getAsBoolean()) {
			return;
		}

		String editorKind = editor.getEditorKind();
		String contentType = null;
		try {
			// The editor kind is used as the partitioning name. On failure contentType stays null,
			// the comment branch is skipped and the bit field lookup runs instead.
			contentType = ((IDocumentExtension3) document).getContentType(editorKind, offset, false);
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (shouldStop.getAsBoolean()) {
			return;
		}

		if ((contentType != null) && LSUtils.INSTANCE.isCommentPartition(contentType)) {
			JavascriptDiagramCommentParser.ParserResult parserResult = JavascriptDiagramCommentParser.parse(document,
					LSManager.INSTANCE.getIProject().getFile(editorFilePath), offset, editorKind, contentType, JavascriptDiagramCommentParser.JavascriptDiagramTrigger.INSPECT);

			if (shouldStop.getAsBoolean()) {
				return;
			}

			// A parse error passes a null source to the WaveDrom renderer and returns, so no bit
			// field lookup happens for this offset.
			if (parserResult.getError() != null) {
				updateInspectViewWithWavedrom(offset, openedFileURI, null);
				return;
			}

			JavascriptDiagramPayload payload = parserResult.getPayload();
			if (payload instanceof WavedromPayload) {
				WavedromPayload wavedromPayload = (WavedromPayload) payload;
				updateInspectViewWithWavedrom(offset, openedFileURI, wavedromPayload.getContent());
				return;
			}

			// A payload that is neither WaveDrom nor Mermaid leaves this branch and falls through
			// to the bit field lookup below.
			JavascriptDiagramPayload otherPayload = parserResult.getPayload();
			if (otherPayload instanceof MermaidPayload) {
				MermaidPayload mermaidPayload = (MermaidPayload) otherPayload;
				updateInspectViewWithMermaid(offset, openedFileURI, mermaidPayload.getContent());
				return;
			}
		}

		// otherwise try a bit field model for the element at the offset
		BitFieldModel model = BitFieldUtils.getModelForEditor(editor, LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset), offset);

		if (shouldStop.getAsBoolean()) {
			return;
		}

		if (model != null) {
			InspectView.getInstance().dispatchEvent(new InspectViewUpdateEvent(model, openedFileURI, offset));
		} else {
			if (shouldStop.getAsBoolean()) {
				return;
			}

			// The zero-length selection is not empty, so the job accepts it. The job builds its
			// item from the editor cursor at run time, not from this offset.
			TextSelection selection = new TextSelection(document, offset, 0);
			InspectViewSelectionListener.getInstance().selectionInEditor(selection, shouldStop);
		}
	}

	/**
	 * shouldStop is not passed on; the thread receives only the source path.
	 */
	public void scheduleUpdateFromWaveDromFile(BooleanSupplier shouldStop, String waveDromSource) {
		lsInspectViewThread.requestWavedromInspect(waveDromSource);
	}

	/**
	 * An unusable inspect view is marked filtered and nothing is rendered; a usable one is
	 * unfiltered before the document is read.
	 */
	public void computeContentFromWaveDromFile(BooleanSupplier shouldStop, String currentSource) {
		if (currentSource == null) {
			return;
		}

		ViewPart viewById = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.InspectView");
		if (!(viewById instanceof IDVTView)) {
			return;
		}

		IDVTView inspectView = (IDVTView) viewById;

		if (!ViewsUtils.isViewUsable(inspectView)) {
			inspectView.setFiltered(true);
			return;
		}

		inspectView.setFiltered(false);
		if (shouldStop.getAsBoolean()) {
			return;
		}

		LSDocument document = WaveDromManager.getInstance().getDocument(currentSource);
		if (document == null) {
			return;
		}

		String text;
		try {
			// Reads at most the preference size from the start of the document. For example, with
			// a preference of 1000, a 250-character file yields all 250 characters and a
			// 5000-character file yields the first 1000.
			text = document.get(0, Math.min(PrefConst.getWaveformWaveDromSize(), document.getLength()));
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		if (shouldStop.getAsBoolean()) {
			return;
		}

		// Offset 0 because the whole file is the source, not a comment inside an editor.
		INSTANCE.updateInspectViewWithWavedrom(0, LSUtils.INSTANCE.convertFilePathToFileURI(currentSource), text);
	}

	public void scheduleUpdateFromViewOrDiagram(SelectionChangedEvent event) {
		lsInspectViewThread.requestSelectionInspect(event);
	}
	
	/**
	 * Diagram editor providers schedule SELECTION_IN_DIAGRAM, and DVTSelectionChangedEvents from
	 * users schedule SELECTION_IN_VIEW. Any other event, and any non-user DVT event, schedules
	 * nothing.
	 */
	public void computeContentFromViewOrDiagram(BooleanSupplier shouldStop, SelectionChangedEvent event) {
		if (shouldStop.getAsBoolean()) {
			return;
		}

		if (event.getSelectionProvider() instanceof DDiagramEditor) {
			InspectViewSelectionListener.getInstance().scheduleUpdate(InspectViewSelectionListenerCommon.Trigger.SELECTION_IN_DIAGRAM, event, shouldStop);
		} else if (event instanceof DVTSelectionChangedEvent) {
			if (!((DVTSelectionChangedEvent) event).isUserEvent()) {
				return;
			}

			InspectViewSelectionListener.getInstance().scheduleUpdate(InspectViewSelectionListenerCommon.Trigger.SELECTION_IN_VIEW, event, shouldStop);
		}

	}

	/**
	 * If rendering throws, an error message goes to the language client and the payload stays
	 * null, so nothing is dispatched. A rendered payload that is not valid is also dropped without
	 * a message.
	 */
	public void updateInspectViewWithWavedrom(int offset, String openedFileURI, String wavedromSource) {
		WavedromPayload wavedromPayload = null;
		try {
			wavedromPayload = new WavedromPayload(Wavedrom.getInstance().render(wavedromSource));
		} catch (NoSuchMethodException | ScriptException e) {
			updateInspectContent(new UpdateInspectViewContentParams(
					new InspectViewEditorContent(false, "Invalid WaveDorm description!", null, null, null, null),
					new ArrayList<>()));
		}
		if ((wavedromPayload != null) && wavedromPayload.isValid()) {
			InspectView.getInstance().dispatchEvent(new InspectViewUpdateEvent(wavedromPayload, openedFileURI, offset));
		}
	}

	/**
	 * Null or empty content dispatches nothing.
	 */
	public void updateInspectViewWithMermaid(int offset, String openedFileURI, String content) {
		if ((content != null) && !content.isEmpty()) {
			InspectViewUpdateEvent event = new InspectViewUpdateEvent(new MermaidPayload(content), openedFileURI, offset);
			InspectView.getInstance().dispatchEvent(event);
		}
	}

	/**
	 * Sends the stored parameters again, for example to a language client that connects after the
	 * last update.
	 */
	public void initializeInspectContent() {
		if (lastUpdateInspect == null) {
			return;
		}

		LClient.INSTANCE.run(languageClientExtension -> {
			languageClientExtension.updateInspectViewContent(lastUpdateInspect);
		});
	}

	public void updateInspectContent(UpdateInspectViewContentParams updateInspectParams) {
		// Stored before sending, so a replay through initializeInspectContent sees these
		// parameters even if the send fails.
		lastUpdateInspect = updateInspectParams;

		LClient.INSTANCE.run(languageClientExtension -> {
			languageClientExtension.updateInspectViewContent(updateInspectParams);
		});
	}

}
