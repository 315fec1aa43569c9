package ro.evvono.dvt.externaltools;

import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.DvtPathToSignalParams;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;

/**
 * Resolves the hierarchical signal path at a text position or from the current diagram selection.
 */
public class DvtPathToSignal extends DvtPathToSignalCommon {

	private DvtPathToSignal() {}
	
	public static String resolvePath(BooleanSupplier supplier, DvtPathToSignalParams params) {
		
		if(params == null) {
			return null;
		}
		
		// Cancellation is checked once before any lookup and again after the editor is found,
		// right before the offset conversion and path action.
		if (supplier != null && supplier.getAsBoolean()) {
			return null;
		}

		TextDocumentPositionParams textDocumentPositionParams = params.getPositionParams();
		
		// With no text position, the request is taken to come from a diagram, and the diagram
		// editor is looked up by its ID.
		if(textDocumentPositionParams == null) {
			return getPathFromDiagram(DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getDiagramEditorId()), params.getSeparator());
		}
		
		TextDocumentIdentifier textDocument = textDocumentPositionParams.getTextDocument();
		
		if(textDocument == null) {
			return null;
		}
		
		String docPath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
		
		if(docPath == null) {
			return null;
		}
		
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(docPath);
		
		if(editor == null) {
			return null;
		}
		
		if (supplier != null && supplier.getAsBoolean()) {
			return null;
		}
		
		// The LSP line and column are turned into an absolute offset in the editor's document,
		// which is what the copy-path action expects.
		int offset = LSUtils.INSTANCE.convertPositionToOffset(editor.getDocument(), textDocumentPositionParams.getPosition());
		
		return getPathFromEditor(editor, offset);
	}
	
	private static String getPathFromEditor(ITextEditor editor, int offset) {
		
		if(!(editor instanceof DVTEditor)) {
			return null;
		}
		
		if(((DVTEditor)editor).getDocument() == null) {
			return null;
		}
		
		CopyHierarchyPathAction action = new CopyHierarchyPathAction(editor, offset);
		// The action runs synchronously, and its path is read back from it afterwards; it may be
		// null when nothing resolves at the offset.
		action.run();
		return action.getPath();
	}

	private static String getPathFromDiagram(DDiagramEditor editor, String join) {
		
		if(editor == null) {
			return null;
		}

		// Only a diagram selection is accepted, and only a top-path diagram, since other diagram
		// kinds give no hierarchical signal path.
		if(!(editor.getSelection() instanceof DDiagramEditorSelection selection)) {
			return null;
		}
		
		if (!(selection.getDiagram() instanceof DTopPathDiagram)) {
			return null;
		}
		
		return buildPathString(selection, join);
	}
}
