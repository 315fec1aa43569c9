/*
 * Returns the hierarchical path of the signal at a text position, or of the current diagram
 * selection, for a language-server request. A request without a text position is resolved through
 * the diagram editor found by its diagram ID. Otherwise the document URI is mapped to an open
 * DVTEditor, the position is turned into an offset, and CopyHierarchyPathAction computes the path.
 * getPathToSignal and resolvePath take the same steps and differ only in which
 * DvtPathToSignalCommon joiner they call. Null stands for invalid input, cancellation, a file with
 * no open editor, or a selection that does not come from a top path diagram.
 */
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

public class DvtPathToSignal extends DvtPathToSignalCommon {

	/**
	 * Private constructor, since the class offers only static entry points.
	 */
	private DvtPathToSignal() {
	}

	/**
	 * Checks cancellation twice: before any lookup, and again once the editor is found, before the
	 * offset conversion and the action run.
	 */
	public static String getPathToSignal(BooleanSupplier isCancelled, DvtPathToSignalParams params) {
		if (params == null) {
			// Invalid parameters passed.
			return null;
		}

		// Check for cancel
		if (isCancelled != null && isCancelled.getAsBoolean()) {
			return null;
		}

		TextDocumentPositionParams textDocumentPositionParams = params.getTextDocumentPositionParams();
		if(textDocumentPositionParams == null) {
			// The separator is passed through unchanged; a null or empty one falls back to the
			// default in DvtPathToSignalCommon.
			return getPathFromDiagramEditor(DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getDiagramID()), params.getPathSeparator());
		}
		
		TextDocumentIdentifier textDocument = textDocumentPositionParams.getTextDocument();
		if(textDocument == null) {
			// Invalid parameters passed.
			return null;
		}

		// Get path for file.
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
		if(filePath == null) {
			// Invalid parameters passed.
			return null;
		}

		// Get the open DVTEditor for file
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		// Only files that are open in a DVTEditor can be resolved; any other file gives null.
		if(editor == null) {
			return null;
		}

		// Check for cancel
		if (isCancelled != null && isCancelled.getAsBoolean()) {
			return null;
		}

		// Get position offset.
		int positionOffset = LSUtils.INSTANCE.convertPositionToOffset(editor.getDocument(), textDocumentPositionParams.getPosition());

		// Get the path to the signal.
		String pathToSignal = getPathFromEditor(editor, positionOffset);
		return pathToSignal;
	}
	
	private static String getPathFromEditor(ITextEditor editor, int offset) {
		
		// Returns null for editors that are not DVTEditors or have no document, before the action
		// is built.
		if(!(editor instanceof DVTEditor)) {
			return null;
		}
		
		if(((DVTEditor)editor).getDocument() == null) {
			return null;
		}
		
		// The action runs synchronously here, and its path is read afterwards, so run must come
		// before getPath.
		CopyHierarchyPathAction action = new CopyHierarchyPathAction(editor, offset);
		action.run();

		return action.getPath();
	}
	
	private static String getPathFromDiagramEditor(DDiagramEditor editor, String pathSeparator) {
		if(editor == null) {
			return null;
		}

		// Accepts only a DDiagramEditorSelection whose diagram is a DTopPathDiagram; any other
		// selection yields null.
		if (!(editor.getSelection() instanceof DDiagramEditorSelection selection)) {
			return null;
		}

		if (!(selection.getDiagram() instanceof DTopPathDiagram)) {
			return null;
		}

		return joinSelectedPaths(selection, pathSeparator);
	}

	
	/**
	 * Follows the same checks and order as getPathToSignal, including both cancellation checks.
	 */
	public static String resolvePath(BooleanSupplier supplier, DvtPathToSignalParams params) {
		
		if(params == null) {
			return null;
		}
		
		if (supplier != null && supplier.getAsBoolean()) {
			return null;
		}

		TextDocumentPositionParams textDocumentPositionParams = params.getTextDocumentPositionParams();
		
		if(textDocumentPositionParams == null) {
			return getPathFromDiagram(DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(params.getDiagramID()), params.getPathSeparator());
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
		
		int offset = LSUtils.INSTANCE.convertPositionToOffset(editor.getDocument(), textDocumentPositionParams.getPosition());
		
		return getPathFromEditor(editor, offset);
	}

	/**
	 * Applies the same selection and diagram checks as getPathFromDiagramEditor, then joins the
	 * paths with buildPathString.
	 */
	private static String getPathFromDiagram(DDiagramEditor editor, String join) {
		
		if(editor == null) {
			return null;
		}

		if(!(editor.getSelection() instanceof DDiagramEditorSelection selection)) {
			return null;
		}
		
		if (!(selection.getDiagram() instanceof DTopPathDiagram)) {
			return null;
		}
		
		return buildPathString(selection, join);
	}
}
