package com.welrirel.viplugineclipse.foldingextension;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * FoldingExtension.
 * 
 * Used since Eclipse 3.0. In 3.0 the FoldingEmulation was introduced which shows only parts of the document. The
 * characterposition in the document has to be translated to the corresponding position in the visible window.
 */
class FoldingExtension implements IFoldingExtension {

	/**
	 * The extension is the same object as _viewer, cast once in the constructor.
	 */
	private final ITextEditor _editor;
	private final ITextViewer _viewer;
	private ITextViewerExtension5 _extension;
	private final IDocument _document;

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            Current Editor
	 * @param viewer
	 *            Current TextViewer
	 * @throws Exception
	 *             If the viewer is not an instance of ITextViewerExtension5, an Exception is thrown.
	 */
	public FoldingExtension(ITextEditor editor, ITextViewer viewer) throws Exception {
		_editor = editor;
		_viewer = viewer;
		// The document is fetched once here; later length and delimiter lookups use this instance.
		_document = _editor.getDocumentProvider().getDocument(_editor.getEditorInput());
		// Without ITextViewerExtension5 no offsets can be mapped, so construction fails and the
		// factory falls back to NullFoldingExtension.
		if (_viewer != null && _viewer instanceof ITextViewerExtension5) {
			_extension = (ITextViewerExtension5) _viewer;
		} else {
			throw new Exception("No Folding Extension enabled!");
		}
	}

	public int getValidCaretPosition(int pos, boolean forward) {
		// -1 means pos lies inside a collapsed region and has no widget offset.
		int newPos = _extension.modelOffset2WidgetOffset(pos);
		if (newPos != -1) {
			return newPos;
		}
		// Covered ranges of the whole document are the visible model ranges, in offset order.
		IRegion[] reg = _extension.getCoveredModelRanges(new Region(0, _document.getLength()));
		if (forward) {
			for (int i = 0; i < reg.length; i++) {
				// Forward: the first visible range starting after pos, e.g. pos 50 hidden and a
				// range starting at 80 gives the widget offset of 80.
				if (reg[i].getOffset() > pos) {
					return _extension.modelOffset2WidgetOffset(reg[i].getOffset());
				}
			}
		} else {
			for (int i = reg.length - 1; i >= 0; i--) {
				// Backward: the last range starting at or before pos; its end minus one line
				// delimiter puts the caret on that range's last line rather than past its line
				// break.
				if (pos >= reg[i].getOffset()) {
					return _extension.modelOffset2WidgetOffset(reg[i].getOffset() + reg[i].getLength()
							- getDelimiter().length());
				}
			}
		}
		// No visible range in that direction, so -1 is returned.
		return newPos;
	}

	private String getDelimiter() {
		String delim = null;
		try {
			// A document with one line has no delimiter at line 0 and returns null; the first
			// legal delimiter is then used.
			delim = _document.getLineDelimiter(0);
		} catch (BadLocationException e) {
		}
		;
		if (delim == null) {
			delim = _document.getLegalLineDelimiters()[0];
		}
		return delim;
	}

	public int cursorOffset2DocumentOffset(int cursorPosition) {
		return _extension.widgetOffset2ModelOffset(cursorPosition);
	}

	public com.welrirel.viplugineclipse.viimplementation.util.Region model2viewRegion(
			com.welrirel.viplugineclipse.viimplementation.util.Region region) {
		// The model range is mapped as a whole, so start or end inside a collapsed region is
		// clipped to the visible part; a fully hidden range yields null.
		Region modelRange = new Region(region.getOffset(), region.getLength());
		IRegion[] reg = _extension.getCoveredModelRanges(modelRange);
		if (reg != null) {
			IRegion widget = _extension.modelRange2WidgetRange(modelRange);
			if (widget != null) {
				return new com.welrirel.viplugineclipse.viimplementation.util.Region(widget.getOffset(), widget.getLength());
			}
		}
		return null;
	}

	public int documentOffset2CursorOffset(int pos) {
		return _extension.modelOffset2WidgetOffset(pos);
	}

	public void exposeModelRegion(int pos, int length) {
		_extension.exposeModelRange(new Region(pos, length));
	}

}
