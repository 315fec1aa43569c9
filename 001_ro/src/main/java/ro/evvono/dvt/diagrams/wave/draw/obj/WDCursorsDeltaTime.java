/*
 * Draws the span between two cursors: a base line from `from` to `to` at height, arrowheads at
 * both ends, an optional time label beside each cursor, and a centred delta label. Parts that do
 * not fit stay null. render draws the base line first, then only the parts that are not null.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DHeadOpenArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WDCursorsDeltaTime {
    private DLine baseLine;
    private DHeadOpenArrow leftArrow;
    private DHeadOpenArrow rightArrow;
    private DText leftLabel;
    private DText rightLabel;
    private DText centerLabel;

    public WDCursorsDeltaTime(int from, int to, int height, int cur0Loc, int cur1Loc, String startTime, String endTime,
            String deltaTime) {
        RGB color = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.whiteColor : DVTVCDUtils.blackColor;

        baseLine = new DLine(new int[]{from, height, to, height});
        baseLine.setColor(color);

        // Arrows and labels need more than 16 pixels between the ends. For example, from 100 and
        // to 116 gives 108 >= 108, so only the base line is kept.
        if (from + 8 >= to - 8) {
            return;
        }

        leftArrow = new DHeadOpenArrow(8, from, height, from + 1, height);
        leftArrow.setColor(color);

        rightArrow = new DHeadOpenArrow(8, to, height, to, height);
        rightArrow.setColor(color);

        FontData font = DVTVCDUtils.defaultFont();

        // Each end gets its label only when that end matches its cursor location exactly.
        if (from == cur0Loc) {
            leftLabel = new DText(startTime, cur0Loc + 4, height - 15, font);
            leftLabel.setTextColor(color);
        }
        if (to == cur1Loc) {
            rightLabel = new DText(endTime, cur1Loc - 16, height - 15, font);
            rightLabel.setTextColor(color);
        }

        // The value is the whole label width at 7 pixels per character, not half of it. A label
        // wider than the span minus 4 is dropped.
        int halfLength = (deltaTime.length() * 7);
        if (halfLength + 4 > to - from) {
            return;
        }
        // For example, from 100, to 300 and a 5-character delta give a width of 35 and x = (400 +
        // 4 - 35) / 2 = 184.
        int labelLoc = ((from + to) + 4 - halfLength) / 2;

        centerLabel = new DText(deltaTime, labelLoc, height - 12, font);
        centerLabel.setTextColor(color);
    }

    public void render(DContext context) {
        baseLine.draw(context);
        if (leftArrow != null) {
            leftArrow.draw(context);
        }
        if (rightArrow != null) {
            rightArrow.draw(context);
        }
        if (leftLabel != null) {
            leftLabel.draw(context);
        }
        if (rightLabel != null) {
            rightLabel.draw(context);
        }
        if (centerLabel != null) {
            centerLabel.draw(context);
        }
    }
}
