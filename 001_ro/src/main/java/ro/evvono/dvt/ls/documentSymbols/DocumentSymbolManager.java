/*
 * Answers a language-server document-symbol request by resolving the request's URI to an open
 * editor, asking the Verilog, VHDL or e helper that matches the editor's language to build an
 * outline tree, and converting that tree into nested DocumentSymbol objects. documentSymbol drives
 * the flow, getDocumentSymbols walks the outline depth first, and convertToDocumentSymbol turns
 * one outline node into a symbol using the label provider chosen for its element. The cancellation
 * supplier is polled at every level, so a canceled request returns the symbols collected so far,
 * possibly none.
 */
package ro.evvono.dvt.ls.documentSymbols;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * 
 * Manager that offers methods for document symbols requests.
 *
 */

public enum DocumentSymbolManager {
	/**
	 * Single shared instance; the enum declares no fields, so nothing is kept between requests.
	 */
	INSTANCE;

	/**
	 * Returns the list of symbols inside the document from "documentSymbolParams".
	 * 
	 * @return the list of symbols inside the document.
	 */
	public List<Either<SymbolInformation, DocumentSymbol>> documentSymbol(BooleanSupplier isCanceled, DocumentSymbolParams documentSymbolParams) {
		// Each early exit returns a fresh empty list rather than null, so this method's result is
		// never null.
		if (isCanceled.getAsBoolean()) {
			return new ArrayList<>(0);
		}
		TextDocumentIdentifier document = documentSymbolParams.getTextDocument();
		if (document == null) {
			return new ArrayList<>(0);
		}

		String documentUri = document.getUri();
		if (documentUri == null || documentUri.isEmpty()) {
			return new ArrayList<>(0);
		}
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(documentUri);
		if (filePath == null || filePath.isEmpty()) {
			return new ArrayList<>(0);
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return new ArrayList<>(0);
		}
		IDocument iDocument = editor.getDocument();
		// Only documents managed by the language server are handled; offsets are later converted
		// to positions against this document.
		if (!(iDocument instanceof LSDocument)) {
			return new ArrayList<>(0);
		}

		IDVTElementWrapper outlineWrapper = null;
		LanguageKind languageKind = editor.getLanguageKind();
		if (LanguageKind.VLOG.equals(languageKind)) {
			// The false argument reaches addChildren as addFiltered, so elements hidden by the GUI
			// filters are left out; a language other than these three leaves outlineWrapper null
			// and yields an empty result.
			outlineWrapper = VlogDocumentSymbolsUtil.getInstance().buildEditorOutline(editor, false, isCanceled);
		} else if (LanguageKind.VHDL.equals(languageKind)) {
			outlineWrapper = VhdlDocumentSymbolsUtil.getInstance().buildEditorOutline(editor, false, isCanceled);
		} else if (LanguageKind.E.equals(languageKind)) {
			outlineWrapper = EDocumentSymbolsUtil.getInstance().buildEditorOutline(editor, false, isCanceled);
		}

		if (outlineWrapper == null) {
			return new ArrayList<>(0);
		}

		// The root wrapper itself never becomes a symbol; only its children become top-level
		// entries.
		List<IDVTElementWrapper> children = outlineWrapper.getChildren();
		if (children == null || children.isEmpty()) {
			return new ArrayList<>(0);
		}

		List<Either<SymbolInformation, DocumentSymbol>> symbolsList = new ArrayList<>();
		for (IDVTElementWrapper child : children) {
			if (isCanceled.getAsBoolean()) {
				return symbolsList;
			}
			getDocumentSymbols(iDocument, child, symbolsList, isCanceled);
		}
		return symbolsList;
	}

	/**
	 * Converts one outline node into a symbol, recursing into its children first, and appends it
	 * to symbolsList. A node that can't be converted is dropped with its whole subtree; a leaf is
	 * added without a children list; a node whose children all fail to convert gets an empty
	 * children list. Cancellation part-way through the children returns without adding the node.
	 */
	public void getDocumentSymbols(IDocument iDocument, IDVTElementWrapper wrapper,
			List<Either<SymbolInformation, DocumentSymbol>> symbolsList, BooleanSupplier isCanceled) {
		if (isCanceled.getAsBoolean()) {
			return;
		}
		DocumentSymbol symbol = convertToDocumentSymbol(iDocument, wrapper, isCanceled);
		if (symbol == null || wrapper == null) {
			return;
		}
		List<IDVTElementWrapper> children = wrapper.getChildren();
		if (children == null || children.isEmpty()) {
			symbolsList.add(Either.forRight(symbol));
			return;
		}
		List<Either<SymbolInformation, DocumentSymbol>> symbolChildrenList = new ArrayList<>();
		for (IDVTElementWrapper child : children) {
			if (isCanceled.getAsBoolean()) {
				return;
			}
			getDocumentSymbols(iDocument, child, symbolChildrenList, isCanceled);
		}
		List<DocumentSymbol> docSymbols = new ArrayList<>();
		for (Either<SymbolInformation, DocumentSymbol> symbolChild : symbolChildrenList) {
			if (isCanceled.getAsBoolean()) {
				return;
			}
			// Every entry was added through Either.forRight with a non-null symbol, so getRight
			// always yields a symbol here.
			docSymbols.add(symbolChild.getRight());
		}
		symbol.setChildren(docSymbols);
		symbolsList.add(Either.forRight(symbol));
	}


	/**
	 * Returns null when the node is not a definition element, has no label provider, its icon is
	 * not an LSImageKind (the source of the symbol kind), it has no name, or its start offset lies
	 * outside the document.
	 */
	public DocumentSymbol convertToDocumentSymbol(IDocument iDocument, IDVTElementWrapper wrapper, BooleanSupplier isCanceled) {
		if (wrapper == null || iDocument == null || isCanceled.getAsBoolean()) {
			return null;
		}

		Object element = wrapper.getRfElement();
		if (!(element instanceof IRfDefElement)) {
			return null;
		}

		DVTBaseLabelProvider labelProvider = DocumentSymbolsUtil.getLabelProvider((IRfDefElement) element);
		if (labelProvider == null) {
			return null;
		}

		Image icon = labelProvider.getImage(wrapper);
		String elementName = labelProvider.getText(wrapper);
		if (!(icon instanceof LSImageKind) || elementName == null) {
			return null;
		}

		int elementStartOffset = ((IRfDefElement) element).getStartOffset();
		// Offsets from 0 up to and including the document length are accepted; the length itself
		// is the end-of-document position.
		if (elementStartOffset > iDocument.getLength() || elementStartOffset < 0) {
			return null;
		}
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(iDocument, elementStartOffset);
		// An end offset outside the document falls back to the start, e.g. start 10 with end -1
		// gives a zero-width range at offset 10.
		Position endPosition = startPosition;
		int elementEndOffset = ((IRfDefElement) element).getEndOffset();
		if (elementEndOffset >= 0 && elementEndOffset <= iDocument.getLength()) {
			endPosition = LSUtils.INSTANCE.convertOffsetToPosition(iDocument, elementEndOffset);
		}

		Range elementRange = new Range(startPosition, endPosition);
		// The same range serves as both the full range and the selection range.
		return new DocumentSymbol(elementName, ((LSImageKind) icon).getSymbolKind(), elementRange, elementRange);
	}
}
