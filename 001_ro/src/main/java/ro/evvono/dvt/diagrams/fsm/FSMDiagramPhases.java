/*
 * Static entry points for the FSM diagram pipeline: makeDiagram or makeBatchDiagram builds a KNode
 * graph through the shared FSMDiagramEngine instance, and convertToScene turns such a graph into a
 * drawable FSMDScene through FSMDrawConverter. Each step names its sub-task on the caller's
 * progress monitor before doing the work.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawConverter;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;

public abstract class FSMDiagramPhases extends DPhases {

  /** Convert a KNode graph instance into a scene ready to be drawn. */
  public static FSMDScene convertToScene(KNode graphRoot, DProgressMonitor monitor) {
    checkNotNull(graphRoot);
    monitor.subTask("Converting to scene");
    FSMDScene scene = FSMDrawConverter.INSTANCE.convert(graphRoot);
    return scene;
  }
  
  /** Generate a new FSM diagram. */
  public static KNode makeDiagram(FSMDiagram diagram, DProgressMonitor monitor)
      throws DCanceledException {
    checkNotNull(diagram);
    monitor.subTask("Collecting information");
    // The interactive path hands the field element and the named element to the engine as separate
    // arguments.
    return FSMDiagramEngine.INSTANCE.makeNewDiagram(diagram.getName(), diagram.getFieldElement(),
        diagram.getNamedElement(), diagram.getConfiguration(), diagram.getTransitionTableData(),
        monitor);
  }

  /** Generate a new FSM diagram for batch processing. */
  public static KNode makeBatchDiagram(FSMDiagramBatch diagram, DProgressMonitor monitor)
      throws DCanceledException {
    checkNotNull(diagram);
    monitor.subTask("Collecting information");
    // A batch diagram supplies one model in place of the field and named elements, so this calls
    // the five-argument overload of makeNewDiagram.
    return FSMDiagramEngine.INSTANCE.makeNewDiagram(diagram.getName(), diagram.getModel(),
        diagram.getConfiguration(), diagram.getTransitionTableData(), monitor);
  }
}
