/*
 * Drives a diagram or wave model through one of three recording backends and returns or writes
 * what was recorded. export(DObject) walks the tree with the inherited DRenderer.render, so the
 * clip test, visibility check and child recursion all apply, and then returns the DCanvasGraphics
 * JSON array. The two wave-model methods skip that walk and let the model draw itself onto a
 * DWaveGraphics or a DSVGGraphics. Each call builds its own graphics and context, so calls share
 * no state.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.gson.JsonArray;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModel;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.draw.render.svg.DSVGGraphics;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Single-instance exporter that turns a drawable tree into JSON, protobuf or SVG drawing
 * instructions; the file and string export paths write and return nothing.
 * <p>
 * Turns a diagram into drawing instructions by replaying its render pass on a recording graphics
 * object. The single enum constant makes this a stateless singleton.
 */
public enum DCanvasExporter implements DExporter.DExporterImplementation, DRenderer {
	/**
	 * The single constant is the only instance; it has no fields, so concurrent calls touch only
	 * their own graphics and context.
	 */
	INSTANCE;


    @Override
    public void export(File file, DObject object, double zoom, DProperties properties) throws IOException {

    }

    @Override
    public String export(DObject object, double zoom, DProperties properties) {
        return null;
    }

    public JsonArray export(final DObject object) {
        DCanvasGraphics graphics = null;
        DContext context = null;
        try {
            graphics = new DCanvasGraphics(object.getBounds());
            context = new DContext(graphics, 1.0);
            render(object, context);
            return graphics.getInstructions();
        } finally {
            // context is still null if either constructor threw, hence the check before reset,
            // which runs even when rendering fails.
            if (context != null) {
                context.reset();
            }
        }
    }

    public Instructions.Builder exportWaveViewer(final IWDModel model) {
        DWaveGraphics graphics = null;
        DContext context = null;
        try {
            graphics = new DWaveGraphics(model.getBounds().getBounds());
            context = new DContext(graphics, 1.0);
            // The model draws itself directly, so DRenderer's clip test and child walk do not run
            // here; the builder is returned unbuilt.
            model.draw(context);
            return graphics.getInstructions();
        } finally {
            if (context != null) {
                context.reset();
            }
        }
    }

    public void exportAsSVG(final Path rootPath, final IWDModel model) {
        DSVGGraphics graphics = null;
        DContext context = null;
        try {
            graphics = new DSVGGraphics(model.getBounds().getBounds(), true, false);
            context = new DContext(graphics, 1.0);
            model.draw(context);
            final String[] svgString = graphics.getOutput();
            // Only the first output string is written, encoded with the platform default charset;
            // Files.write creates the file or replaces its contents.
            Files.write(rootPath, svgString[0].getBytes());
        } catch (IOException e) {
            // Write failures are logged and not rethrown, so the caller gets no signal that the
            // file is missing.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            if (context != null) {
                context.reset();
            }
        }
    }

}
