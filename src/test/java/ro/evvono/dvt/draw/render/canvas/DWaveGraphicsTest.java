/*
 * Records drawing calls with DWaveGraphics and reads them back from the Instructions.Builder it
 * returns. A clip rectangle set before a draw comes out as a setContentBounds instruction ahead of
 * the drawPolyline it applies to. Text drawn in a bold italic font is recorded with font weight
 * bold.
 */
package ro.evvono.dvt.draw.render.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

/**
 * Wave viewer instructions as the viewer reads them from the returned list.
 */
class DWaveGraphicsTest {

	@Test
	void clipAndPlainDrawsLandInTheReturnedListInOrder() {
		DWaveGraphics graphics = new DWaveGraphics(new Rectangle(0, 0, 100, 100));
		graphics.setForeground(new RGB(0, 0, 0));
		// Foreground, line cap and line join add no instruction of their own, so the list holds
		// exactly the two entries checked below.
		graphics.setLineCap(SWT.CAP_FLAT);
		graphics.setLineJoin(SWT.JOIN_MITER);

		graphics.setClipRect(0, 0, 50, 20);
		// Four ints describe one segment, from (0,0) to (10,10).
		graphics.drawPolyline(new int[] { 0, 0, 10, 10 });

		Instructions.Builder instructions = graphics.getInstructions();
		assertEquals(2, instructions.getInstructionCount());
		assertEquals("setContentBounds", instructions.getInstruction(0).getInstruction());
		assertEquals("drawPolyline", instructions.getInstruction(1).getInstruction());
	}

	@Test
	void boldItalicTextIsRecordedBold() {
		DWaveGraphics graphics = new DWaveGraphics(new Rectangle(0, 0, 100, 100));
		graphics.setForeground(new RGB(0, 0, 0));
		graphics.setFont(new FontData("Arial", 10, SWT.BOLD | SWT.ITALIC));

		graphics.drawText("abc", 0, 0, 30, 12);

		assertEquals("bold", graphics.getInstructions().getInstruction(0).getFontWeight());
	}
}
