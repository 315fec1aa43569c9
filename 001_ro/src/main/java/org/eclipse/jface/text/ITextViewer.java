package org.eclipse.jface.text;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.lsp4j.Range;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * The jface text viewer interface with the whole library API. The language server hands its
 * requests to the editor code through a viewer that only holds a document (a lambda), or the
 * document with the requested range and file path (the quick assist adapter): so every member but
 * getDocument() has a body, the one of a viewer that shows nothing (no widget, no listeners, no
 * selection, no range, no path). The library's viewers implement all members as before.
 */
public interface ITextViewer {
	/**
	 * The only abstract method, so a lambda returning a document is a full viewer; another
	 * abstract method would break those lambdas.
	 */
	IDocument getDocument();

	/**
	 * The range the language server request asked for, null when the viewer has none.
	 */
	default Range getRange()
	{
		// An lsp4j Range, whose lines and characters count from zero.
		return null;
	}

	/**
	 * The path of the file the viewer shows, null when it has none.
	 */
	default String getPath()
	{
		return null;
	}

	/**
	 * No widget: callers must check for null before using it.
	 */
	default StyledText getTextWidget()
	{
		return null;
	}

	default void setUndoManager(IUndoManager undoManager)
	{
	}

	default void setTextDoubleClickStrategy(ITextDoubleClickStrategy strategy, String contentType)
	{
	}

	@SuppressWarnings("deprecation")
	default void setAutoIndentStrategy(IAutoIndentStrategy strategy, String contentType)
	{
	}

	default void setTextHover(ITextHover textViewerHover, String contentType)
	{
	}

	default void activatePlugins()
	{
	}

	default void resetPlugins()
	{
	}

	default void addViewportListener(IViewportListener listener)
	{
	}

	default void removeViewportListener(IViewportListener listener)
	{
	}

	default void addTextListener(ITextListener listener)
	{
	}

	default void removeTextListener(ITextListener listener)
	{
	}

	default void addTextInputListener(ITextInputListener listener)
	{
	}

	default void removeTextInputListener(ITextInputListener listener)
	{
	}

	/**
	 * Ignored: the document is only what getDocument returns.
	 */
	default void setDocument(IDocument document)
	{
	}

	default void setEventConsumer(IEventConsumer consumer)
	{
	}

	default void setEditable(boolean editable)
	{
	}

	default boolean isEditable()
	{
		// Nothing is shown, so the viewer is never editable here.
		return false;
	}

	default void setDocument(IDocument document, int modelRangeOffset, int modelRangeLength)
	{
	}

	default void setVisibleRegion(int offset, int length)
	{
	}

	default void resetVisibleRegion()
	{
	}

	default IRegion getVisibleRegion()
	{
		// Null rather than an empty region, so callers must check it.
		return null;
	}

	default boolean overlapsWithVisibleRegion(int offset, int length)
	{
		return false;
	}

	default void changeTextPresentation(TextPresentation presentation, boolean controlRedraw)
	{
	}

	default void invalidateTextPresentation()
	{
	}

	default void setTextColor(Color color)
	{
	}

	default void setTextColor(Color color, int offset, int length, boolean controlRedraw)
	{
	}

	default ITextOperationTarget getTextOperationTarget()
	{
		return null;
	}

	default IFindReplaceTarget getFindReplaceTarget()
	{
		return null;
	}

	default void setDefaultPrefixes(String[] defaultPrefixes, String contentType)
	{
	}

	default void setIndentPrefixes(String[] indentPrefixes, String contentType)
	{
	}

	default void setSelectedRange(int offset, int length)
	{
	}

	default Point getSelectedRange()
	{
		// Null, not a Point of zero length, when there is no selection.
		return null;
	}

	default ISelectionProvider getSelectionProvider()
	{
		return null;
	}

	default void revealRange(int offset, int length)
	{
	}

	default void setTopIndex(int index)
	{
	}

	default int getTopIndex()
	{
		// Index and offset getters give 0, as for an empty view at the top.
		return 0;
	}

	default int getTopIndexStartOffset()
	{
		return 0;
	}

	default int getBottomIndex()
	{
		return 0;
	}

	default int getBottomIndexEndOffset()
	{
		return 0;
	}

	default int getTopInset()
	{
		return 0;
	}
}
