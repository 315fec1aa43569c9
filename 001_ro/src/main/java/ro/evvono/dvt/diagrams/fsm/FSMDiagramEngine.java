/*
 * Turns an FSM into a diagram graph. It converts a state field into an FSMModel when needed and
 * runs the model through the FSMDiagramProcessors steps, each given the configuration. An
 * FSMDiagramImporter then builds the graph, and optional transition table data is filled from the
 * final model. The enum's single constant serves as the shared instance.
 */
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

public enum FSMDiagramEngine implements IDiagramEngine {
	INSTANCE;


    /**
     * Creates a new diagram graph using a given configuration
     */
    public KNode makeNewDiagram(String diagramName,
                                IRfFieldElement stateField,
                                IRfNamedElement contextElem,
                                FSMDiagramConfiguration configuration,
                                FSMTransitionTableData tableData, DProgressMonitor monitor) throws DCanceledException {
        // Clearing before conversion means the table keeps no rows from an earlier diagram, even
        // if conversion or a later check fails.
        if (tableData != null) {
            tableData.clear();
        }
        // build model
        FSMModel model = convertModel(stateField, contextElem, monitor);
        return makeNewDiagram(diagramName, model, configuration, tableData, monitor);
    }

    /**
     * Creates a new diagram graph using a given configuration
     */
    public KNode makeNewDiagram(String diagramName, FSMModel fsmModel,
                                FSMDiagramConfiguration configuration,
                                FSMTransitionTableData tableData, DProgressMonitor monitor) throws DCanceledException {

        // A null model, including a null returned by convertModel, is reported as missing state
        // values; an unlocked model is reported as missing transitions.
        if (fsmModel == null) {
            throw new DMessageException(
                    "Could not determine state values for '"
                            + diagramName + "'!");
        }

        if (!fsmModel.isLocked()) {
            throw new DMessageException(
                    "Could not determine state transitions for '"
                            + diagramName + "'!");
        }
        // Processors run in this fixed order before import. The cast on the next call requires the
        // monitor to also be an IProgressMonitor, or it throws ClassCastException.
        FSMDiagramProcessors.filterCommonExpressions(fsmModel, configuration, monitor);
		FSMDiagramProcessors.mergeParallelTransitions(fsmModel, configuration, (IProgressMonitor) monitor);
        FSMDiagramProcessors.applyNameFilter(fsmModel, configuration, monitor);
		FSMDiagramProcessors.removeLoopbacks(fsmModel, configuration, monitor);
		FSMDiagramProcessors.removeFlaggedStates(fsmModel, configuration, monitor);
        // calling the importer that will take care of the rest of the task
        final FSMDiagramImporter diagramImporter = FSMDiagramImporter.create(configuration);
        KNode diagram = diagramImporter.importDiagram(diagramName, fsmModel, monitor);
		// Indexes are assigned after the graph is built, and the table is loaded only after that,
		// from the processed model.
		FSMDiagramProcessors.assignTransitionIndexes(fsmModel, configuration);
        if (tableData != null) {
        	tableData.loadFromModel(fsmModel);
        }
        return diagram;
    }

    /**
     * Convert the field in an FSM model.
     */
    private FSMModel convertModel(IRfFieldElement fsmVariable, IRfNamedElement contextElement,
    							  DProgressMonitor monitor) {
        // A null result passes through to the null check in makeNewDiagram, while a result of any
        // other type throws ClassCastException at this cast.
        return (FSMModel) FSMConverter.convertField(fsmVariable, contextElement, monitor);
    }

  private FSMModel convertToModel(IRfFieldElement fieldElement, IRfNamedElement namedElement,
      DProgressMonitor monitor) {
    // Same conversion and cast as convertModel.
    return (FSMModel) FSMConverter.convertField(fieldElement, namedElement, monitor);
  }
}
