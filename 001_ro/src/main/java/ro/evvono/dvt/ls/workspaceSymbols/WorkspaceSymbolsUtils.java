/*
 * Helpers that turn design elements into Language Server workspace-symbol data. They pick the
 * language-specific symbol manager for an element and name the element's container. They also
 * convert its document offsets into an LSP range of zero-based line and column, and give the
 * progress text for a symbol kind. The enum has a single constant, so the helpers act as a
 * stateless singleton.
 */
package ro.evvono.dvt.ls.workspaceSymbols;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.edt.base.model.reflection.views.ELanguageElement;
import ro.evvono.vhdldt.model.reflection.views.VhdlLanguageElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.VlogLanguageElement;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public enum WorkspaceSymbolsUtils {
	INSTANCE;

	private static final String typeSearchMessage = "Searching for types...";
	private static final String macroSearchMessage = "Searching for macros...";
	private static final String compiledFileSearchMessage = "Searching for compiled files...";

	protected static final Range EMPTY_RANGE = new Range(new Position(0, 0), new Position(0, 0));

	/**
	 * Checks the Verilog, then VHDL, then base-language element types, each through its own
	 * RfNamedElement class or language-element view class. It returns null for any other object,
	 * so callers must handle null.
	 */
	protected ILSWorkspaceSymbolsManager getILSWorkspaceSymbolsManager(Object parent) {
		if ((parent instanceof RfNamedElement) || (parent instanceof VlogLanguageElement)) {
			return VlogWorkspaceSymbolsManager.INSTANCE;
		} else if ((parent instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement)
				|| (parent instanceof VhdlLanguageElement)) {
			return VhdlWorkspaceSymbolsManager.INSTANCE;
		} else if ((parent instanceof ro.evvono.edt.base.model.reflection.RfNamedElement)
				|| (parent instanceof ELanguageElement)) {
			return EWorkspaceSymbolsManager.INSTANCE;
		}
		return null;
	}

	protected String getContainerName(ILabelProvider labelProvider, IDVTElementWrapper elem) {
		Object rfElem = elem.getRfElement();
		// For a Verilog file instance the container is its semantic scope's name; every other
		// element uses the label of its parent wrapper, and a missing scope or parent gives an
		// empty string.
		if (rfElem instanceof VlogFileInstance) {
			RfNamedElement container = ((VlogFileInstance) rfElem).getSemanticScope();
			if (container == null) {
				return "";
			}
			return container.getName();
		} else {
			IDVTElementWrapper parent = elem.getParent();
			if (parent == null) {
				return "";
			}

			return labelProvider.getText(parent);
		}
	}

	protected Range getRange(Object rfElem, IDocument doc) {
		// basic check of the element
		if (!(rfElem instanceof IDVTElementWrapper) && !(rfElem instanceof IRfNamedElement)) {
			return EMPTY_RANGE;
		}
		Object elem = rfElem;
		if (rfElem instanceof IDVTElementWrapper) {
			elem = ((IDVTElementWrapper) rfElem).getRfElement();
		}
		
		// if the element has no location - compiled file will not have correct offsets
		if(elem instanceof IDVTFileInstance) {
			return EMPTY_RANGE;
		}

		int startRow = 0;
		int startCol = 0;
		int endRow = 0;
		int endCol = 0;
		try {
			int startOffset = 0;
			int endOffset = 0;
			// Macros carry real offsets and a one-based end line, so the end row is that line
			// minus one and the end column is the real end offset less that row's start offset;
			// endOffset is not used on this path.
			if (elem instanceof VlogMacroInfo) {
				startOffset = ((VlogMacroInfo) elem).getRealOffset();
				endRow = ((VlogMacroInfo) elem).getEndLine() - 1;
				endCol = ((VlogMacroInfo) elem).getEndRealOffset() - doc.getLineOffset(endRow);
			} else if (elem instanceof IRfNamedElement) {
				startOffset = ((IRfNamedElement) elem).getOffset();
				endOffset = ((IRfNamedElement) elem).getEndOffset();
				endRow = doc.getLineOfOffset(endOffset);
				endCol = endOffset - doc.getLineOffset(endRow);
			}
			
			// The start is derived the same way for both kinds: offset 25 on row 1, which starts
			// at offset 20, gives Position(1, 5). An unwrapped element that is neither a macro nor
			// a named element keeps offset 0 and maps to (0, 0).
			startRow = doc.getLineOfOffset(startOffset);
			startCol = startOffset - doc.getLineOffset(startRow);			
		} catch (BadLocationException e) {
			// Any offset outside the document resets all four values, so a range never mixes
			// computed and default ends.
			startRow = 0;
			startCol = 0;
			endRow = 0;
			endCol = 0;
		}
		return new Range(new Position(startRow, startCol), new Position(endRow, endCol));
	}

	protected String getProgressMessage(DVTSymbolKind kind) {
		// A null kind, or any kind other than the three listed, yields an empty message.
		if(kind == null) {
			return "";
		}
		
		switch (kind) {
		case TYPE:
			return typeSearchMessage;
		case MACRO:
			return macroSearchMessage;
		case COMPILED_FILE:
			return compiledFileSearchMessage;
		}
		return "";
	}
}
