package ro.evvono.dvt.draw.utils;

import java.util.HashMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.test.TestHelper;

/**
 * Singleton font factory. Extracts the bundled fonts and CSS files to a
 * temporary directory and registers all TTF fonts with Java AWT. Provides font
 * data creation methods similar to SWT's FontDescriptor.
 */
public class FontFactory extends FontFactoryCommon
{
	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully constructed
	 * factory.
	 */
	private static volatile FontFactory instance;

	public static FontFactory getInstance()
	{
		if (instance == null)
		{
			synchronized (FontFactory.class)
			{
				if (instance == null)
				{
					instance = new FontFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * The factory, whose first creation extracts the bundled fonts to a temporary directory.
	 */
	public static FontFactory extractFontsToTempDir()
	{
		return getInstance();
	}

	/**
	 * SWT fonts made by getSWTFont, one per font data; they live as long as the display.
	 */
	private final HashMap<FontData, Font> swtFonts = new HashMap<>();

	/**
	 * The SWT font for the given font data on the default display, made once and then reused.
	 */
	public synchronized Font getSWTFont(FontData fontData)
	{
		return swtFonts.computeIfAbsent(fontData, data -> new Font(Display.getDefault(), data));
	}

	protected FontFactory()
	{
		// Fonts are extracted and registered once here, so creating the singleton does file I/O.
		loadFonts();
	}

	/**
	 * Tests are detected by a set plugin path and use estimated metrics instead of real ones.
	 */
	@Override
	protected boolean isTestMode()
	{
		return TestHelper.isPluginPathSet();
	}
}
