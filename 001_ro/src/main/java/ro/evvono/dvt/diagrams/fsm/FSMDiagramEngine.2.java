package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.utils.FSMDiagramProcessors;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Single-instance engine that turns an FSM model into a layout graph.
 */
public enum FSMDiagramEngine implements IDiagramEngine {
  INSTANCE;

  public KNode makeNewDiagram(String name, IRfFieldElement fieldElement,
      IRfNamedElement namedElement, FSMDiagramConfiguration configuration,
      FSMTransitionTableData transitionTableData, DProgressMonitor monitor)
          throws DCanceledException {
    // Clears stale table data before conversion, so it stays empty if conversion or a later check
    // fails.
    if (transitionTableData != null) {
      transitionTableData.clear();
    }
    FSMModel model = convertToModel(fieldElement, namedElement, monitor);
    return makeNewDiagram(name, model, configuration, transitionTableData, monitor);
  }

  public KNode makeNewDiagram (String name, FSMModel model,
      FSMDiagramConfiguration configuration, FSMTransitionTableData transitionTableData,
      DProgressMonitor monitor) throws DCanceledException {
    // A null model means conversion found no states; an unmodified model means no transitions were
    // found. Both abort with a message.
    if (model == null) {
      throw new DMessageException("Could not determine state values for '" + name + "'!");
    }
    if (!model.isModified()) {
      throw new DMessageException("Could not determine state transitions for '" + name + "'!");
    }

    // The processors run in a fixed order and change the model in place: prepare, process, filter,
    // reduce, finish. The graph is imported only after all of them.
    FSMDiagramProcessors.prepareModel(model, configuration, monitor);
    FSMDiagramProcessors.processModel(model, configuration, (IProgressMonitor) monitor);

    FSMDiagramProcessors.filterModel(model, configuration, monitor);

    FSMDiagramProcessors.reduceModel(model, configuration, monitor);

    FSMDiagramProcessors.finishModel(model, configuration, monitor);

    FSMDiagramImporter builder = FSMDiagramImporter.create(configuration);

    KNode root = builder.importDiagram(name, model, monitor);

    // Runs after import because it may depend on the graph nodes and edges that were attached to
    // states and transitions during import.
    FSMDiagramProcessors.afterImport(model, configuration);
    if (transitionTableData != null) {
      transitionTableData.loadFromModel(model);
    }
    return root;
  }

  private FSMModel convertToModel(IRfFieldElement fieldElement, IRfNamedElement namedElement,
      DProgressMonitor monitor) {
    return (FSMModel) FSMConverter.convert(fieldElement, namedElement, monitor);
  }
}
