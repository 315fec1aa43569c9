/*
 * Draws a text label over a gradient-filled rounded box on a canvas. The constructor registers
 * paintControl as the paint listener, and setText stores the string and asks for a repaint.
 * computeSize measures the string in the widget's font so layouts reserve room for the text plus
 * margins. The margins are applied twice: once to inset the box from the widget edge, and once
 * more to inset the text inside the box.
 */
package ro.evvono.vlogdt.linter.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class TagWidget extends Canvas {
    private String text = "";

    private int horizontalMargin = 6;

    private int verticalMargin = 3;

    private int arcWidth = 5;

    private int arcHeight = 5;

    public TagWidget(Composite parent, int style) {
        super(parent, style | SWT.NO_REDRAW_RESIZE);
        text = "";

        addPaintListener(e -> paintControl(e));

    }

    void paintControl(PaintEvent e) {
        Point rectangle = getSize();

        Color fillColor = DVTColorUtil.INSTANCE.getColor(0x74, 0xeb, 0xd5);
        Color blue = DVTColorUtil.INSTANCE.getColor(0xac, 0xb6, 0xe5);
        e.gc.setForeground(fillColor);
        e.gc.setBackground(blue);

        // Width and height drop both margins and one more pixel, so the outline drawn next stays
        // inside the widget; a 100x30 widget gives a box at (6,3) sized 87x23.
        e.gc.fillGradientRectangle(horizontalMargin, verticalMargin, rectangle.x - 2 * horizontalMargin - 1,
                rectangle.y - 2 * verticalMargin - 1, false);

        e.gc.drawRoundRectangle(horizontalMargin, verticalMargin, rectangle.x - 2 * horizontalMargin - 1,
                rectangle.y - 2 * verticalMargin - 1, arcWidth, arcHeight);

        e.gc.setFont(getFont());

        Color black = DVTColorUtil.INSTANCE.getColor(0x00, 0x00, 0x00);
        e.gc.setForeground(black);
        // The text starts one margin inside the box at (12,6); the transparent flag keeps the
        // gradient visible behind the glyphs.
        e.gc.drawText(text, 2 * horizontalMargin, 2 * verticalMargin, true);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // A GC made on this control must be disposed after use; it measures in the same font that
        // paintControl draws with.
        GC gc = new GC(this);
        gc.setFont(getFont());
        Point pt = gc.stringExtent(text);
        gc.dispose();
        // The hints are ignored: a text measuring 20x15 yields 44x27, which is four horizontal and
        // four vertical margins around the text.
        return new Point(pt.x + 4 * horizontalMargin, pt.y + 4 * verticalMargin);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Only a repaint is requested, so a parent must lay out again before a longer text gets
        // more room.
        this.text = text;
        redraw();
    }
}
