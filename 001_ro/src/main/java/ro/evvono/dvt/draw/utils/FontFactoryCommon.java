package ro.evvono.dvt.draw.utils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Extracts bundled fonts to a temp directory, registers TTFs with AWT, indexes CSS files by the
 * name in their first-line comment, and measures text with an offscreen graphics context. Caches
 * are unsynchronized HashMaps.
 */
public abstract class FontFactoryCommon
{
	/**
	 * SWT sizes are in points; at 96 dpi one point is 4/3 px, so 12 pt becomes 16 px.
	 */
	private static final float PT_TO_PX = 4 / 3f;

	private final HashMap<FontData, FontData> fontDataCache = new HashMap<>();
	private final HashMap<String, String> cssPaths = new HashMap<>();
	private final HashMap<FontData, Font> fontCache = new HashMap<>();
	private final HashMap<FontData, Font> derivedFontCache = new HashMap<>();
	/**
	 * A 1x1 image only supplies a Graphics2D for font metrics; it is shared, so measurements set
	 * its font before reading.
	 */
	private final Graphics2D graphics = (Graphics2D) new BufferedImage(1, 1,
			BufferedImage.TYPE_INT_ARGB).getGraphics();

	protected FontFactoryCommon()
	{
		// These hints change measured string bounds, so they must stay consistent with how text is
		// drawn.
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	protected void loadFonts()
	{
		final Path tempDir = extractFontsToTempDir();

		if (tempDir != null)
		{
			// Runs before registration and indexing so subclasses can work on the extracted files
			// first.
			onFontsDirReady(tempDir);
			registerTtfFonts(tempDir);
			indexCssFiles(tempDir);
		}
	}

	/**
	 * Create a temporary directory and populate it with the "fonts" folder of
	 * this plugin
	 * 
	 * @return the path of the temporary directory or null if no directory could
	 *         be created
	 */
	private Path extractFontsToTempDir()
	{
		try
		{
			Path tempDir = Files.createTempDirectory("dvt.fonts.");
			// The directory is removed at exit; fonts and CSS paths point into it only while the
			// program runs.
			DVTDeleteOnExit.INSTANCE.registerPath(tempDir);
			JarUtils.extractResources("/resources/fonts", FontFactory.class, true,
					tempDir.toAbsolutePath().toString(), true);
			return tempDir;
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Called when the temp directory of fonts is ready, before the fonts are
	 * registered and the CSS files are indexed. Does nothing by default.
	 */
	protected void onFontsDirReady(Path fontsDir)
	{
	}

	/**
	 * Register all TTF fonts with Java AWT.
	 * 
	 * @param tempDir
	 *            a temp folder containing the fonts extracted from the plugin
	 */
	private void registerTtfFonts(Path tempDir)
	{
		try (Stream<Path> files = Files.walk(tempDir))
		{
			files.map(path -> path.toAbsolutePath().toString())
					.filter(filePath -> filePath.endsWith(".ttf")).forEach(ttfPath ->
					{
						try
						{
							Font font = Font.createFont(Font.TRUETYPE_FONT,
									new File(ttfPath));
							GraphicsEnvironment env = GraphicsEnvironment
									.getLocalGraphicsEnvironment();
							env.registerFont(font);
						}
						catch (Exception e1)
						{
							DVTLogger.INSTANCE.logError(e1);
						}
					});
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Index all CSS files, along with their CSS names as defined in the comment
	 * at the beginning of the file
	 * 
	 * @param tempDir
	 *            a temp folder containing the fonts extracted from the plugin
	 */
	private void indexCssFiles(Path tempDir)
	{
		try (Stream<Path> files = Files.walk(tempDir))
		{
			final Pattern cssNameCommentPattern = Pattern
					.compile("/\\*\\s*(.*)\\s*\\*/");
			files.map(path -> path.toAbsolutePath().toString())
					.filter(filePath -> filePath.endsWith(".css"))
					.forEach(cssPath -> {
						String cssName = readCssName(cssPath, cssNameCommentPattern);
						
						if (cssName == null)
						{
							return;
						}
						
						cssPaths.put(cssName, cssPath);
					});
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private String readCssName(String cssPath, Pattern cssNameCommentPattern)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(cssPath)))
		{
			String firstLine = br.readLine();
			
			if (firstLine == null)
			{
				return null;
			}
			
			Matcher matcher = cssNameCommentPattern.matcher(firstLine);
			
			if (matcher.matches())
			{
				return matcher.group(1).trim();
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	private String readCssContent(String cssName)
	{
		String cssPath = cssPaths.get(cssName);
		// Unknown names or read errors add an empty string, so concatenation silently omits them.
		String cssContent = "";
			
		if (cssPath != null)
		{
			try
			{
				cssContent = new String(Files.readAllBytes(Paths.get(cssPath)));
			}
			catch (IOException e)
			{
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		return cssContent;
	}

	public FontData getFontData(String name, int height, int style)
	{
		// Looked up by equality so equal FontData always return one shared instance, which keeps
		// the Font caches keyed consistently.
		FontData fontData = new FontData(name, height, style);
		FontData cachedFontData = fontDataCache.get(fontData);

		if (cachedFontData == null)
		{
			cachedFontData = fontData;
			fontDataCache.put(cachedFontData, cachedFontData);
		}

		return cachedFontData;
	}

	public FontData deriveFontData(FontData fontData, int factor,
			int sizeDiff)
	{
		return getFontData(fontData.getName(),
				fontData.getHeight() * (factor - sizeDiff - 1),
				fontData.getStyle());
	}

	public String concatCssContents(Collection<String> cssNames)
	{
		StringBuilder concatCssContent = new StringBuilder();
			
		for (String cssName : cssNames)
		{
			concatCssContent.append(readCssContent(cssName));
		}
		
		return concatCssContent.toString();
	}

	public Font getFont(FontData fontData)
	{
		Font font = fontCache.get(fontData);

		if (font == null)
		{
			font = AWTUtils.toAwtFont(fontData);
			fontCache.put(fontData, font);
		}

		return font;
	}

	/**
	 * Get AWT font scaled to 1.33 to behave like SWT pt-based sizing
	 */
	private Font getScaledFont(FontData fontData)
	{
		Font DRAWConfigFont = derivedFontCache.get(fontData);

		if (DRAWConfigFont == null)
		{
			Font fontTemp = getFont(fontData);
			DRAWConfigFont = fontTemp
					.deriveFont(fontData.getHeight() * PT_TO_PX);
			derivedFontCache.put(fontData, DRAWConfigFont);
		}

		return DRAWConfigFont;
	}

	public Point measureString(String content, FontData fd)
	{
		// Estimates width as half the pixel size per character, e.g. 5 chars at 12 pt give 16 px
		// size, 40 px wide.
		if (TestHelper.isPluginPathSet())
		{
			// in tests, estimate the size from the font height and the
			// number of characters instead of measuring the rendered text
			float fontSize = fd.getHeight() * PT_TO_PX;
			return new Point(Math.round(content.length() * fontSize / 2),
					Math.round(fontSize));
		}

		graphics.setFont(getScaledFont(fd));

		Rectangle2D bounds = graphics.getFontMetrics()
				.getStringBounds(content, graphics);

		return new Point(Math.round((float) bounds.getWidth()),
				Math.round((float) bounds.getHeight()));
	}

	public int getAscent(FontData fontData)
	{
		if (isTestMode())
		{
			// Estimates ascent as 5/6 of the pixel size, e.g. 12 pt gives 13 px.
			return Math.round(0.83333333f * fontData.getHeight() * PT_TO_PX);
		}

		graphics.setFont(getScaledFont(fontData));
		return graphics.getFontMetrics().getAscent();
	}

	/**
	 * Compute the line size as the size of the "M" character in the given font
	 * 
	 * @param fontData
	 *            the font data
	 * @return the dimension of the line in pixels
	 */
	public Point measureLineSize(FontData fontData)
	{
		return measureString("M", fontData);
	}

	protected abstract boolean isTestMode();

	public String getCssPath(String name)
	{
		return cssPaths.get(name);
	}
}
