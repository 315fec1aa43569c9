package com.welrirel.viplugineclipse.viimplementation.layer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Caret;

/**
 * Changes the shape of the editor caret for each vi mode and keeps its original size so it can be
 * restored.
 */
public class ViCaret {

    private final StyledText textWidget;
    private final Point originalSize;

    public ViCaret(StyledText styledText) {
        final Caret caret = styledText.getCaret();
        originalSize = caret.getSize(); 
        // Clearing the caret image makes the set size decide how it is drawn.
        caret.setImage(null);
        textWidget = styledText;
    }
    
    private void setCaretWidth(final int width) {
        // Widget and caret may already be disposed when the editor closes; changing them then
        // would throw.
        if (!textWidget.isDisposed()) {
            if (!textWidget.getCaret().isDisposed()) {
                textWidget.getCaret().setSize(width, textWidget.getCaret().getSize().y);
            }
        }
    }

    //sets the caret to insert mode -> caret becomes a thin bar
    public void setInsertMode() {
        setCaretWidth(2);
    }

    //sets the caret to command mode -> caret becomes a block with width of the current font
    public void setCommandMode() {
        if (!textWidget.isDisposed()) {
            if (!textWidget.getCaret().isDisposed()) {
                // The graphics context is only used to measure the font and is disposed right
                // after.
                final GC gc = new GC(textWidget);
                setCaretWidth(gc.getFontMetrics().getAverageCharWidth());
                gc.dispose();
            }
        }
    }
    
    //restores the original caret
    public void restoreOriginalCaret() {
        if (!textWidget.isDisposed()) {
            if (!textWidget.getCaret().isDisposed()) {
                textWidget.getCaret().setSize(originalSize);
            }
        }        
    }

    public void setVisualMode() {
        setCaretWidth(1);
    }

}
