package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Chooses the objects of a newly drawn diagram that the editor's view centres on.
 * First parameter is the editor drawing the diagram, second the diagram's root object.
 */
@FunctionalInterface
public interface DFocusContributor {

    /**
     * Focuses nothing, so the view shows the diagram from its origin.
     */
    DFocusContributor DEFAULT = (editor, diagram) -> new DObject[0];

    /**
     * DEFAULT returns an empty array, not null, when nothing is focused.
     */
    DObject[] getFocusedObjects(DDiagramEditor editor, DObject diagram);
}
