package ro.evvono.dvt.externaltools;

import org.eclipse.swt.graphics.Color;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Colours of the tool consoles: warnings and errors are printed in the same colours as in the other
 * consoles of the program (orange and red).
 */
public class ExternalToolsColorManager {

	/**
	 * Created once, when the class loads, and shared by every tool console.
	 */
	public static final Color PREDEFINED_WARNING_COLOR = DVTColorUtil.INSTANCE.getColor(255, 150, 0);

	public static final Color PREDEFINED_ERROR_COLOR = DVTColorUtil.INSTANCE.getColor(255, 0, 0);
}
