package ro.evvono.dvt.ls.diagrams.utils;

import java.util.function.Consumer;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;

/**
 * Shared behaviour for the per-diagram-kind manager utilities.
 */
public interface IDiagramsManagerUtils {

    /**
     * getDiagramContent Gets the D object representation of a DDiagram
     *
     * @param diagram Diagram whose D object is asked
     * @param updateProgress Receives progress messages
     * @return D object representation of diagram
     */
    default DObject getDiagramContent(DDiagram diagram, Consumer<String> updateProgress) {
        // A null diagram yields null instead of an exception.
        if (diagram == null) {
            return null;
        }

        // Progress is reported through the manager's active monitor.
        return (DObject) diagram.getGenerator()
                .generate(DProgressMonitor.create(DiagramsManager.INSTANCE.getActiveMonitor(), updateProgress, DNullDebug::new));
    }
}
