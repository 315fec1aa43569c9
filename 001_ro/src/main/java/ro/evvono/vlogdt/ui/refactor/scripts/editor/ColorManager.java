/*
 * Resolves RGB values to SWT colors through the shared DVTColorUtil instance and keeps no state of
 * its own.
 */
package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class ColorManager {

	public ColorManager() {
	}

	public Color getColor(RGB rgb) {
		return DVTColorUtil.INSTANCE.getColor(rgb);
	}

}
