/*
 * Builds and draws a marker: a vertical line at timeLoc, a label box 14 pixels high centred on the
 * line, and its text. The line and the box outline are cyan on a dark theme and purple otherwise,
 * and the text is white or black.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDMarker {
    private DText label;
    private DRectangle background;
    private DLine line;

    public WDMarker(String text, int timeLoc, int height, int bgWidth, RGB bgColor) {

        line = new DLine(new int[]{timeLoc, 1, timeLoc, height});
        line.setColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.cyanColor : DVTVCDUtils.purpleColor);

        // Integer halving shifts odd widths to the right. For example, bgWidth 41 gives 20, so the
        // box spans timeLoc - 20 to timeLoc + 21 and the text starts 3 pixels inside its left
        // edge.
        int halfWidth = bgWidth / 2;
        background = new DRectangle(timeLoc - halfWidth, 1, bgWidth, 14);
        background.setFillColor(bgColor);
        background.setColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.cyanColor : DVTVCDUtils.purpleColor);

        label = new DText(text, timeLoc - halfWidth + 3, 3, DVTVCDUtils.defaultFont());
        label.setTextColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.whiteColor : DVTVCDUtils.blackColor);
    }

    public void render(DContext context) {
        line.draw(context);
        background.draw(context);
        label.draw(context);
    }
}
