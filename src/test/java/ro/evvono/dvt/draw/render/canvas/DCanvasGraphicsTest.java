/*
 * Checks that DCanvasGraphics records text drawn in a bold italic font as a JSON instruction whose
 * fontWeight is bold. The foreground is set before drawing, and the drawText call produces the
 * first instruction in the list read back.
 */
package ro.evvono.dvt.draw.render.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

/**
 * Diagram canvas instructions as the client reads them.
 */
class DCanvasGraphicsTest {

	@Test
	void boldItalicTextIsRecordedBold() {
		DCanvasGraphics graphics = new DCanvasGraphics(new Rectangle(0, 0, 100, 100));
		graphics.setForeground(new RGB(0, 0, 0));
		graphics.setFont(new FontData("Arial", 10, SWT.BOLD | SWT.ITALIC));

		graphics.drawText("abc", 0, 0, 30, 12);

		assertEquals("bold", graphics.getInstructions().get(0).getAsJsonObject().get("fontWeight").getAsString());
	}
}
