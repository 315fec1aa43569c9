package ro.evvono.dvt.draw.render.svg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * SVG exporter for DVT objects. Also supports generation for embedding in an HTML page.
 * <p>
 * A {@link DExporter}, using
 * {@link DSVGGraphics} to write contents of a {@link DObject} to SVG
 */
public enum DSVGExporter implements DExporter.DExporterImplementation, DRenderer {
	INSTANCE;


	/**
	 * If set, the generated SVG fonts are written to this file, unless the file already exists.
	 */
	public static final DProperties.Key<File> FONTS_FILE = new DProperties.Key<>(DSVGExporter.class.getSimpleName() + ".FONTS_FILE");
	/**
	 * If set to {@code true}, everything before the {@code <svg } element is dropped, so that the result can be placed within HTML.
	 */
	public static final DProperties.Key<Boolean> EMBEDDABLE = new DProperties.Key<>(DSVGExporter.class.getSimpleName() + ".EMBEDDABLE");

	@Override
	public void export(final File file, final DObject object, final double scale, final DProperties properties) throws IOException {
		Files.write(file.toPath(), export(object, scale, properties).getBytes());
	}

	@Override
	public String export(final DObject object, final double scale, final DProperties properties) {
		DContext g = null;
		try {
			final File fontsFile = properties.get(FONTS_FILE);
			// Fonts go inline in the SVG only when no fonts file is set; otherwise they are
			// returned separately in res[1] and written out below.
			final DSVGGraphics graphics = new DSVGGraphics(object.getBounds(), null == fontsFile,
					(object instanceof DUMLScene) || (object instanceof DDesignScene));
			g = new DContext(graphics, 1d);

			render(object, g);
			// res[0] is the SVG document and res[1] the font definitions.
			final String[] res = graphics.getOutput();

			if (fontsFile != null) {
				writeIfFileIsAbsent(fontsFile, res[1]);
			}

			String result = res[0];

			if (Boolean.TRUE.equals(properties.get(EMBEDDABLE))) {
				// Drop anything preceding the svg element
				final int start = result.indexOf("<svg ");
				// If no "<svg " tag is found, the whole result is returned unchanged.
				if (start > -1) {
					result = result.substring(start);
				}
			}

			return result;
		} finally {
			// The context is disposed even when rendering throws; g stays null if creating the
			// graphics failed.
			if (g != null) {
				g.reset();
			}
		}
	}

	private void writeIfFileIsAbsent(final File file, final String data) {
		// An empty path is skipped, and an existing file is never overwritten, so fonts written by
		// an earlier export are reused.
		if (!file.getPath().isEmpty() && !file.exists()) {
			try {
				Files.write(file.toPath(), data.getBytes());
			} catch (final IOException e) {
				// A font write failure is logged, not thrown, so the SVG is still returned.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private void writeFile(File file, String data) {
		// An empty path or an existing file leaves the disk untouched, so an earlier fonts file is
		// never overwritten.
		if (!file.getPath().isEmpty() && !file.exists()) {
			try {
				Files.write(file.toPath(), data.getBytes());
			} catch (IOException e) {
				// A failed font write is only logged; the SVG string is still returned.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

}
