package ro.evvono.dvt.draw;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.canvas.DCanvasExporter;
import ro.evvono.dvt.draw.render.svg.DSVGExporter;

/**
 * The formats a drawn diagram can be exported to: SVG, the canvas instructions of the client and KGX, the laid-out
 * KLay graph a scene was drawn from.
 */
public enum DExporter
{
	/**
	 * Each format hands both the file export and the string export to one shared implementation.
	 */
	SVG(DSVGExporter.INSTANCE),
	CANVAS(DCanvasExporter.INSTANCE),
	KGX(KgxExporter.INSTANCE);

	/**
	 * Writes an object in one format.
	 */
	public interface DExporterImplementation
	{
		/**
		 * Writes to the given file; the other method returns the same output as text.
		 */
		void export(File file, DObject object, double scale, DProperties properties) throws IOException;

		String export(DObject object, double scale, DProperties properties);
	}

	private final DExporterImplementation implementation;

	private DExporter(DExporterImplementation implementation)
	{
		this.implementation = implementation;
	}

	public void export(File file, DObject object, double scale, DProperties properties) throws IOException
	{
		implementation.export(file, object, scale, properties);
	}

	public String export(DObject object, double scale, DProperties properties)
	{
		return implementation.export(object, scale, properties);
	}

	private enum KgxExporter implements DExporterImplementation
	{
		INSTANCE;

		@Override
		public void export(File file, DObject object, double scale, DProperties properties) throws IOException
		{
			// The file holds the same text that the string export returns.
			Files.write(file.toPath(), export(object, scale, properties).getBytes());
		}

		@Override
		public String export(DObject object, double scale, DProperties properties)
		{
			// Scale and properties play no part in KGX; only the KLay graph behind the scene is
			// written.
			return KLayDiagramDebug.serializeNode(rootOf(object));
		}

		/**
		 * Only design, UML and FSM scenes carry a graph; any other object gives null.
		 */
		private static KNode rootOf(DObject object)
		{
			if (object instanceof DDesignScene)
			{
				return ((DDesignScene) object).getRoot();
			}
			if (object instanceof DUMLScene)
			{
				return ((DUMLScene) object).getNode();
			}
			if (object instanceof FSMDScene)
			{
				return ((FSMDScene) object).getNode();
			}
			return null;
		}
	}
}
