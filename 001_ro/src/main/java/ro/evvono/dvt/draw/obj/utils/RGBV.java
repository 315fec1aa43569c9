/*
 * Holds an SWT RGB colour and a visibility flag, both set only in the constructor.
 */
package ro.evvono.dvt.draw.obj.utils;

import org.eclipse.swt.graphics.RGB;

public class RGBV {

	private final RGB rgb;
	private final boolean visible;
	
	public RGBV(final RGB rgb, final boolean visible) {
		this.rgb = rgb;
		this.visible = visible;
	}
	
	public RGB getRgb() {
		return rgb;
	}
	
	public boolean getVisible() {
		return visible;
	}
	
}
