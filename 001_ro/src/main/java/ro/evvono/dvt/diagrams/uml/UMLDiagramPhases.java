package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawConverter;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;

/**
 * Static steps of the UML diagram pipeline: collectDiagram builds the KGraph, then toScene turns
 * it into a drawable scene.
 */
public class UMLDiagramPhases extends DPhases{
      /**
     * Constructs the scene from the collected KNode graph.
     * @param rootNode KNode root
     * @param progressMonitor DProgressMonitor progress monitor
     * @return DUMLScene the constructed scene
     */
    public static DUMLScene toScene(KNode rootNode, DProgressMonitor progressMonitor) {
        checkNotNull(rootNode);

        progressMonitor.subTask("Converting to scene");

        return UMLDrawConverter.INSTANCE.convert(rootNode);
    }
    
    
    /**
     * Collects the necessary information that will serve as base data for drawing a
     * UML-like diagram and returns it in a root KNode.
     * @param umlDiagram the UMLDiagram holding the root model
     * @param progressMonitor DProgressMonitor progress monitor
     * @return the root KNode 
     * @throws DCanceledException if the operation is canceled
     */
    public static KNode collectDiagram(UMLDiagram umlDiagram, DProgressMonitor progressMonitor) throws DCanceledException {
        // This checks only the diagram. A null model returned by the engine passes through as a
        // null root.
        checkNotNull(umlDiagram);

        progressMonitor.subTask("Collecting information");

        return UMLDiagramEngine.INSTANCE.makeNewDiagram(umlDiagram.getModel(), progressMonitor);
    }
  
    
}
