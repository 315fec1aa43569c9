package ro.evvono.vlogdt.linter.ui;

import java.util.HashMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Caches fonts by name, size and style. The factory owns every font it creates, and dispose
 * releases them all.
 */
public class FontFactory {
	private HashMap<String, Font> fFonts = new HashMap<String, Font>();
	private Font fDefaultFont;

	public FontFactory(Display display) {
		// try get the current system font
		fDefaultFont = display.getSystemFont();
		// if this is null use a default font
		// this may be platform dependent but we must assume the font can be instantiated
		if (fDefaultFont == null) {
			// Fallback built from default FontData with no device, so it is not owned by the
			// display.
			fDefaultFont = new Font(null, new FontData());
		}
	}

	public Font createFont(String name, int size, int style) {
		// Cache key example: name "Arial", size 10, style 1 gives "Arial 10 1". The name goes into
		// the key only; the created font keeps the system face.
		String internalName = name + " " + Integer.toString(size) + " " + Integer.toString(style);
		Font font = fFonts.get(internalName);
		if (font == null) {
			// try to copy the system font
			FontData fd[] = fDefaultFont.getFontData().clone();

			for (FontData data : fd) {
				// if a size is specified then set it, else assume you use the default system one
				if (size > 0) {
					data.setHeight(size);
				}
				data.setStyle(style);
			}

			// now create the font and cache it
			font = new Font(null, fd);
			fFonts.put(internalName, font);
			return font;
		} else {
			// return the already existing font
			return font;
		}
	}

	public Font createFont(String name, int style) {
		return createFont(name, -1, style);
	}

	// this method must be called when this font factory is no longer required
	public synchronized void dispose() {
		for (Font font : fFonts.values()) {
			font.dispose();
		}
		fFonts.clear();
	}
}
