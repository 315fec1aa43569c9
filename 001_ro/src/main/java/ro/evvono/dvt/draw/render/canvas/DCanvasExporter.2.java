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
 * Turns a diagram into drawing instructions by replaying its render pass on a recording graphics
 * object. The single enum constant makes this a stateless singleton.
 */
public enum DCanvasExporter implements DExporter.DExporterImplementation, DRenderer 
{
	INSTANCE;

	/**
	 * Writes nothing to the file; callers use the returned instruction forms instead.
	 */
	@Override
	public void export(File file, DObject diagram, double scale, DProperties properties) throws IOException
	{
	}

	/**
	 * Returns null, so callers of this overload receive no string output.
	 */
	@Override
	public String export(DObject diagram, double scale, DProperties properties)
	{
		return null;
	}

	/**
	 * Renders the whole diagram at scale 1.0 and returns every recorded canvas instruction in draw
	 * order.
	 */
	public JsonArray export(DObject diagram)
	{
		DContext context = null;
		DCanvasGraphics gr = null;

		try
		{
			gr = new DCanvasGraphics(diagram.getBounds());
			context = new DContext(gr, 1.0);
			render(diagram, context);
		}
		finally
		{
			// The context is null when graphics construction throws, so reset runs only once a
			// context exists.
			if (context != null)
			{
				context.reset();
			}
		}

		return gr.getInstructions();
	}

	/**
	 * Same flow as the JSON export, but for the wave model, which renders itself into protobuf
	 * instructions.
	 */
	public Instructions.Builder exportWaveViewer(IWDModel diagram)
	{
		DContext context = null;
		DWaveGraphics gr = null;

		try
		{
			gr = new DWaveGraphics(diagram.getDiagram().getBounds());
			context = new DContext(gr, 1.0);
			diagram.render(context);
		}
		finally
		{
			if (context != null)
			{
				context.reset();
			}
		}

		return gr.getInstructionsBuilder();
	}

	/**
	 * Renders the wave model to SVG and writes it to the given path. Write failures are logged
	 * rather than thrown, so the caller is not told whether the file exists.
	 */
	public void exportAsSVG(Path p_outputPath, IWDModel diagram)
	{
		DContext context = null;
		DSVGGraphics gr = null;

		try
		{
			gr = new DSVGGraphics(diagram.getDiagram().getBounds(), true, false);
			context = new DContext(gr, 1.0);
			diagram.render(context);

			// Only the first element of the SVG output is written, encoded with the platform
			// default charset.
			Files.write(p_outputPath, gr.getOutput()[0].getBytes());
		} 
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		} 
		finally
		{
			if (context != null)
			{
				context.reset();
			}
		}
	}

}
