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
 * A {@link DExporter}, using
 * {@link DSVGGraphics} to write contents of a {@link DObject} to SVG
 */
public enum DSVGExporter implements DExporter.DExporterImplementation, DRenderer {

	INSTANCE;

	/**
	 * When set, to a value different than null, fonts used in exported SVG files
	 * will be placed inside a file specified by the {@link File} object
	 */
	public static final DProperties.Key<File> FONTS_FILE = new DProperties.Key<File>("DSVGExporter.FONTS_FILE");

	/**
	 * Setting this key inside a DProperties object to true, in addition to other values, will
	 * force export to start from <svg .. > tag - otherwise an xml tag will be included in the string
	 * and could lead to not embeddable result
	 */
	public static final DProperties.Key<Boolean> EMBEDDABLE = new DProperties.Key<Boolean>("DSVGExporter.EMBEDDABLE");

	@Override
	public void export(File f, DObject drawable, double scale, DProperties properties) throws IOException {
		// Both keys are cleared so a file export always inlines its fonts and keeps the XML
		// prolog. This mutates the caller's properties object.
		properties.remove(FONTS_FILE);
		properties.remove(EMBEDDABLE);
		Files.write(f.toPath(), export(drawable, scale, properties).getBytes());
	}

	@Override
	public String export(DObject dObject, double scale, DProperties properties) {
		// Stays null if building the graphics fails, so the finally block only resets a context
		// that was actually created.
		DContext gc = null;
		try {
			File fontFamiles = properties.get(FONTS_FILE);
			// Fonts are inlined only when FONTS_FILE is absent. Element ids are emitted only for
			// UML and design scenes.
			DSVGGraphics svgGraphics = new DSVGGraphics(dObject.getBounds(), fontFamiles == null,
					dObject instanceof DUMLScene || dObject instanceof DDesignScene);
			gc = new DContext(svgGraphics, 1.0);
			render(dObject, gc);
			String[] output = svgGraphics.getOutput();
			String ret = output[0];
			// When FONTS_FILE is set, output has two elements and element 1 holds the font CSS.
			if (fontFamiles != null) {
				writeFile(fontFamiles, output[1]);
			}
			if (Boolean.TRUE.equals(properties.get(EMBEDDABLE))) {
				// Drops everything before the root tag, such as the XML declaration, so the string
				// can be embedded in another document. If no "<svg " is found, the text is
				// returned unchanged.
				int indexOf = ret.indexOf("<svg ");
				if (indexOf > -1) {
					ret = ret.substring(indexOf);
				}
			}
			return ret;
		} finally {
			if (gc != null) {
				gc.reset();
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
