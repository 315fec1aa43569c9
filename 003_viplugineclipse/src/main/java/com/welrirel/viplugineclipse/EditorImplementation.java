/*
 * Wraps one Eclipse text editor and its viewer so vi commands can move the caret, select,
 * highlight, copy and run editor actions against it. Callers pass document offsets, while the
 * StyledText works in widget offsets, which differ when regions are folded. The folding extension
 * converts between the two and decides where the caret may land. The constructor registers the
 * keystroke actions on the editor and listens for mouse clicks, which push the caret's new
 * position into the current vi layer. The search highlight regions and the block selection end
 * point are the only mutable state kept between calls.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.CycleEditorsAction;
import com.welrirel.viplugineclipse.actions.DecrementNumberAction;
import com.welrirel.viplugineclipse.actions.EraseBackOneWord;
import com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation;
import com.welrirel.viplugineclipse.actions.HalfPageUpAction;
import com.welrirel.viplugineclipse.actions.IncrementNumberAction;
import com.welrirel.viplugineclipse.actions.PageDownAction;
import com.welrirel.viplugineclipse.actions.PageUpAction;
import com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode;
import com.welrirel.viplugineclipse.actions.ScrollLineDownAction;
import com.welrirel.viplugineclipse.actions.ScrollLineUpAction;
import com.welrirel.viplugineclipse.actions.SwitchToCommandMode;
import com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode;
import com.welrirel.viplugineclipse.foldingextension.FoldingExtensionFactory;
import com.welrirel.viplugineclipse.foldingextension.IFoldingExtension;
import com.welrirel.viplugineclipse.preferences.PreferenceHelper;
import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class EditorImplementation implements MouseListener {
    private final ITextEditor editor;
    private final ITextViewer viewer;
    private final IFoldingExtension foldingExtension;
    private final StyledText styledText;

    /**
     * Regions painted by the last highlightSearchRegions call, in document offsets;
     * resetHighlighting only repaints when this is non-empty.
     */
    private Vector<Region> lastSearchHighlightingRegions = new Vector<Region>();

    // remembers the end point of the visual block selection
    private int blockSelectionEndpoint = 0;

    /**
     * The viewer's text widget is captured once here and the mouse listener is attached to it, so
     * the widget must already exist. Each setAction binds a vi action under the given id on this
     * editor.
     */
    public EditorImplementation(final ITextEditor editor, final ITextViewer viewer) {
        this.editor = editor;
        this.viewer = viewer;
        this.styledText = viewer.getTextWidget();
        this.foldingExtension = FoldingExtensionFactory.getFoldingExtension(editor, viewer);

        editor.setAction("com.welrirel.viplugineclipse.actions.SwitchToCommandMode", new SwitchToCommandMode());
        editor.setAction("com.welrirel.viplugineclipse.actions.EraseBackOneWord", new EraseBackOneWord());
        editor.setAction("com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation", new EraseOneLevelOfIndentation());
        editor.setAction("com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation", new AddOneLevelOfIndentation());
        editor.setAction("com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode", new PasteBufferInInsertMode());
        editor.setAction("com.welrirel.viplugineclipse.actions.HalfPageUp", new HalfPageUpAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.PageUp", new PageUpAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.PageDown", new PageDownAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.ScrollLineUp", new ScrollLineUpAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.ScrollLineDown", new ScrollLineDownAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.CycleEditors", new CycleEditorsAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode", new SwitchToVisualBlockMode());
        
        editor.setAction("com.welrirel.viplugineclipse.actions.IncrementNumber", new IncrementNumberAction());
        editor.setAction("com.welrirel.viplugineclipse.actions.DecrementNumber", new DecrementNumberAction());

        // Only mouseDown does work, so a click updates the in-line cursor position stored by the
        // active layer.
        styledText.addMouseListener(this);
    }

    /**
     * Takes a document offset. The direction of movement is passed to the folding extension so it
     * can choose a valid widget offset when the target is hidden in a fold; moving from 10 to 50,
     * for example, gives forward=true. When pos equals the current position nothing happens and no
     * scrolling occurs.
     */
    public void setCaretPosition(int pos) {
        int currentPos = getCaretPosition();

        if (pos != currentPos) {
            boolean forward = currentPos < pos;
            int validPos = foldingExtension.getValidCaretPosition(pos, forward);
            styledText.setCaretOffset(validPos);
            // Scrolls the widget so the new caret position is visible.
            styledText.showSelection();
        }
    }

    /**
     * Unlike setCaretPosition, this first expands any fold covering the single character at pos,
     * so the target is no longer hidden before the caret moves.
     */
    public void setCaretPositionAndOpenFoldIfNecessary(int pos) {
        int currentPos = getCaretPosition();

        if (pos != currentPos) {
            foldingExtension.exposeModelRegion(pos, 1);
            setCaretPosition(pos);
        }
    }

    public int getCaretPosition() {
        // Converts the widget caret offset back to a document offset, using the raw widget offset
        // if the conversion yields -1.
        return widgetToDocumentOffset(styledText.getCaretOffset());
    }

    /**
     * With forceClose false and unsaved changes, only an information dialog is shown and the
     * editor stays open. Otherwise the editor closes without a save prompt. Any exception is
     * logged rather than propagated.
     */
    public void quit(boolean forceClose) {
        try {
            if (!forceClose && editor.isSaveOnCloseNeeded()) {
                MessageDialog.openInformation(editor.getSite().getWorkbenchWindow().getShell(),
                        "Can't close buffer", "There are unsaved changes. To override use :q!");
            } else {
                editor.close(false);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void save() {
        // Runs through callAction, so nothing happens while the save action is disabled.
        callAction("SAVE");
    }

    public int getTopIndex() {
        return viewer.getTopIndex();
    }
    
    public int getBottomIndex() {
        return viewer.getBottomIndex();
    }

    /**
     * Copies the document text of region, in document offsets, to the system clipboard as plain
     * text. A region outside the document is logged, and an SWT clipboard error is ignored so that
     * dispose still runs.
     */
    public void copySelectionToClipboard(Region region) {
        try {
            Clipboard cb = new Clipboard(Display.getDefault());

            String contents = viewer.getDocument().get(region.getOffset(), region.getLength());

            try {
                cb.setContents(new Object[]{contents}, new Transfer[]{TextTransfer.getInstance()});
            } catch (SWTError e) {
                // clipboard errors are ignored
            }

            // The Clipboard holds native resources and is disposed after each use.
            cb.dispose();
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Takes document offsets and converts both ends to widget offsets before selecting. In block
     * mode the document end offset is also remembered for getBlockSelectionEndPoint.
     */
    public void setVisualSelection(int start, int end) {
        int widgetOffsetStart = foldingExtension.documentOffset2CursorOffset(start);
        int widgetOffsetEnd = foldingExtension.documentOffset2CursorOffset(end);

        if (styledText.getBlockSelection()) {
            this.blockSelectionEndpoint = end;
        }

        styledText.setSelection(widgetOffsetStart, widgetOffsetEnd);
    }

    /**
     * Reads the selection from the editor's selection provider, so the region is in document
     * coordinates rather than widget coordinates.
     */
    public Region getVisualSelection() {
        ITextSelection sel = ((ITextSelection) editor.getSelectionProvider().getSelection());
        return new Region(sel.getOffset(), sel.getLength());
    }

    /**
     * StyledText returns a flat array of offset and length pairs in widget coordinates. For
     * example, [10,3,40,3] for a two-row block becomes regions (10,3) and (40,3). The offsets are
     * not converted to document offsets here.
     */
    public Vector<Region> getBlockSelections() {
        Vector<Region> regions = new Vector<Region>();

        int[] selectionRanges = styledText.getSelectionRanges();

        for (int i = 0; i < selectionRanges.length; i += 2) {
            regions.add(new Region(selectionRanges[i], selectionRanges[i + 1]));
        }

        return regions;
    }

    public void revertToSaved() {
        editor.doRevertToSaved();
    }
    
    public void scrollToLine(final int line) {
        viewer.setTopIndex(line);
    }

    /**
     * Each region is first expanded out of any fold and then mapped to widget coordinates; a
     * region with no view counterpart (null) is skipped. The style ranges are set directly on the
     * widget and last until the viewer's presentation is invalidated, which is how both reset
     * methods remove them.
     */
    public void highlightSearchRegions(Vector<Region> regions) {
        lastSearchHighlightingRegions = regions;

        for (int i = 0; i < regions.size(); i++) {
            Region region = regions.get(i);
            foldingExtension.exposeModelRegion(region.getOffset(), 1);
            region = foldingExtension.model2viewRegion(region);

            if (region != null) {
                StyleRange style = new StyleRange(region.getOffset(),
                        region.getLength(), PreferenceHelper.getColor("foreground_highlighting"),
                        PreferenceHelper.getColor("background_highlighting"));

                styledText.setStyleRange(style);
            }
        }
    }

    /**
     * Only rebuilds the presentation when something was highlighted, whereas clearHighlighting
     * always rebuilds it.
     */
    public void resetHighlighting() {
        if (lastSearchHighlightingRegions.size() != 0) {
            lastSearchHighlightingRegions = new Vector<Region>();
            viewer.invalidateTextPresentation();
        }
    }

    public void clearHighlighting() {
        lastSearchHighlightingRegions = new Vector<Region>();
        viewer.invalidateTextPresentation();
    }

    /**
     * Maps vi action names to editor actions or command ids. Names bound to a command run it at
     * once and return true. Names bound to an editor action run it only if enabled, but return
     * true either way. Any other string is run as a command id and false is returned.
     */
    public boolean callAction(String actionId) {
    	Activator.getDefault().debug("callAction = " + actionId);

        IAction action = null;
        
        if ("NEW_LINE_BELOW".equals(actionId)) {
            action = editor.getAction("SmartEnter");
        } else if (actionId.equals("NEW_LINE_ABOVE")) {
            action = editor.getAction("SmartEnterInverse");
        } else if (actionId.equals("OPEN_DECLARATION")) {
			ActionUtils
					.callHandlerAction("org.eclipse.jdt.ui.edit.text.java.open.editor");
            return true;
        } else if ("INDENT_LINE".equals(actionId)) {
            action = editor.getAction("Indent");
        } else if ("UNDO".equals(actionId)) {
            action = editor.getAction(ActionFactory.UNDO.getId());
        } else if ("REDO".equals(actionId)) {
            action = editor.getAction(ActionFactory.REDO.getId());
        } else if ("SAVE".equals(actionId)) {
            action = editor.getAction(ActionFactory.SAVE.getId());
        } else if ("FOLD_OPEN".equals(actionId)) {
			ActionUtils
					.callHandlerAction("org.eclipse.ui.edit.text.folding.expand");
            return true;
        } else if ("FOLD_CLOSE".equals(actionId)) {
			ActionUtils
					.callHandlerAction("org.eclipse.ui.edit.text.folding.collapse");
            return true;
        } else if ("FORMAT_TEXT".equals(actionId)) {
			ActionUtils
					.callHandlerAction("org.eclipse.jdt.ui.edit.text.java.format");

            return true;
        } else if ("FOLD_OPEN_ALL".equals(actionId)) {
			// Expands every fold by exposing the range from 0 to the document length.
			foldingExtension.exposeModelRegion(0, editor.getDocumentProvider()
					.getDocument(editor.getEditorInput()).getLength());
            return true;
        }

        if (action != null) {
            if (action.isEnabled()) {
                action.run();
            }

            return true;
        }else{		
    		// otherwise the id is treated as a command id
			ActionUtils.callHandlerAction(actionId);	
    		Activator.getDefault().debug("Action NOT found!");	
    		return false;
    	}	
	
    }

	/**
	 * Returns the clipboard's plain-text content, or null when it holds no text, and disposes the
	 * native clipboard before returning.
	 */
	public String getClipboardContent() {
		Clipboard cp = new Clipboard(Display.getDefault());
		TextTransfer textTransfer = TextTransfer.getInstance();
		String content = (String) cp.getContents(textTransfer);
		cp.dispose();
		return content;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * A click moves the caret outside vi commands, so the current layer stores the caret's new
	 * in-line position. Clicks in an editor with no current layer are ignored.
	 */
	public void mouseDown(MouseEvent e) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) return;
		layer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Returns the workspace file behind the editor, or null for any input that is not a file
	 * editor input.
	 */
	public IFile getFilePath() {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;
			return fileInput.getFile();
		}
		return null;
	}

	/**
	 * Uses the widget's own line navigation. In visual mode the SELECT variant extends the
	 * selection instead of moving a bare caret.
	 */
	public void moveUp(boolean inVisualMode) {
		if (inVisualMode) {
			styledText.invokeAction(ST.SELECT_LINE_UP);
		} else {
			styledText.invokeAction(ST.LINE_UP);
		}
	}

	public void moveDown(boolean inVisualMode) {
		if (inVisualMode) {
			styledText.invokeAction(ST.SELECT_LINE_DOWN);
		} else {
			styledText.invokeAction(ST.LINE_DOWN);
		}
	}

	/**
	 * Applied only when VersionUtils reports 3.5.0 or higher and the widget is not disposed;
	 * otherwise the call is silently ignored.
	 */
	public void setBlockSelection(boolean blockSelection) {
		if (VersionUtils.isVersionHigherOrEqual("3.5.0") &&
				!styledText.isDisposed()) {
			styledText.setBlockSelection(blockSelection);
		}
	}

	/**
	 * Collapses a block selection to its left edge by selecting from the first row's start to the
	 * last row's start. Rows (10,3) and (40,3), for example, give widget offsets 10 and 40 before
	 * conversion to document offsets. Needs a non-empty block selection, because firstElement
	 * throws on an empty Vector.
	 */
	public void reduceBlockSelectionToLeft() {
		Vector<Region> blockSelections = getBlockSelections();

		int start = widgetToDocumentOffset(blockSelections.firstElement().getOffset());
		int end = widgetToDocumentOffset(blockSelections.get(blockSelections.size() - 1).getOffset());

		setVisualSelection(start, end);
	}

	/**
	 * Same as reduceBlockSelectionToLeft, but uses the first and last rows' getOffsetEnd values to
	 * keep the right edge.
	 */
	public void reduceBlockSelectionToRight() {
		Vector<Region> blockSelections = getBlockSelections();

		int start = widgetToDocumentOffset(blockSelections.firstElement().getOffsetEnd());
		int end = widgetToDocumentOffset(blockSelections.get(blockSelections.size() - 1).getOffsetEnd());

		setVisualSelection(start, end);
	}

	private int widgetToDocumentOffset(int widgetOffset) {
		// The folding extension returns -1 when it cannot map the offset, and the widget offset is
		// then returned unchanged.
		int pos = foldingExtension.cursorOffset2DocumentOffset(widgetOffset);
		return pos == -1 ? widgetOffset : pos;
	}

	/**
	 * Cut, copy and paste act on the widget's current selection, including block selections,
	 * through the widget's own clipboard handling.
	 */
	public void cutBlock() {
		styledText.cut();
	}

	public void copyBlock() {
		styledText.copy();
	}

	public void pasteBlock() {
		styledText.paste();
	}

	public int getNumerOfLinesInWidget() {
		return styledText.getLineCount();
	}

	public int getTabWidth() {
		return styledText.getTabs();
	}

	public void notifyModification() {
		// Replacing an empty range at offset 0 with empty text leaves the content unchanged but
		// passes through the widget's modification handling.
		styledText.replaceTextRange(0, 0, "");
	}

	public boolean isCursorOutOfView() {
		// Compares the caret's document offset with the start offset of the first visible line and
		// the end offset of the last visible line.
		int caretOffset = getCaretPosition();
		if (caretOffset >= viewer.getTopIndexStartOffset() &&
				caretOffset <= viewer.getBottomIndexEndOffset()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Document offset recorded by the last setVisualSelection made while block selection was on; 0
	 * until then.
	 */
	public int getBlockSelectionEndPoint() {
		return blockSelectionEndpoint;
	}

}
