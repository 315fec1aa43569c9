/*
 * Sets a DModule's shape, layout rectangle and line properties, and its url, before calling
 * layout. It then checks that the first child layout produces is a primitive whose label is that
 * url.
 */
package ro.evvono.dvt.draw.obj.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.draw.obj.base.DPrimitive;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * A module box whose hyperlink is set before the box is laid out.
 */
class DModuleTest {

	@Test
	void urlSetBeforeLayoutBecomesTheBoxLabel() {
		DModule module = new DModule();
		module.setProperty(DModule.rounded, false);
		module.setProperty(DModule.LAYOUT, new Rectangle(0, 0, 40, 20));
		module.setProperty(DModule.LINE_STYLE, 0);
		module.setProperty(DModule.LINE_WIDTH, 1);
		module.setProperty(DModule.LINE_COLOR, new RGBV(new RGB(0, 0, 0), true));
		// The url is set last among the properties but still before layout, which is the case
		// being checked.
		module.setProperty(DModule.url, "top.html");

		module.layout();

		assertEquals("top.html", ((DPrimitive) module.getChildren().get(0)).getLabel());
	}
}
