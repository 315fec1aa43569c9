/*
 * Builds and draws a time cursor from three parts: a vertical line at timeLoc, a label box 14
 * pixels high at the top, and text inset 3 pixels into it. The line, outline and text are white on
 * a dark theme and black otherwise.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDCursor {
    private DText label;
    private DRectangle background;
    private DLine line;

    public WDCursor(String text, int timeLoc, int height, int bgWidth, boolean alignRight, RGB bgNormalColor) {
        RGB foreground = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.whiteColor : DVTVCDUtils.blackColor;

        line = new DLine(new int[]{timeLoc, 1, timeLoc, height});
        line.setColor(foreground);

        // With alignRight the box's right edge sits on the line, while the line keeps the original
        // timeLoc. For example, timeLoc 200 and bgWidth 60 put the box at 140 to 200.
        if (alignRight) {
            timeLoc = timeLoc - bgWidth;
        }

        background = new DRectangle(timeLoc, 1, bgWidth, 14);
        background.setColor(foreground);
        background.setFillColor(bgNormalColor);

        label = new DText(text, timeLoc + 3, 3, DVTVCDUtils.defaultFont());
        label.setTextColor(foreground);
    }

    public void render(DContext context) {
        line.draw(context);
        background.draw(context);
        label.draw(context);
    }
}
