/*
 * Supplies an FSMTransitionTable for a given diagram editor, as a lambda-friendly single-method
 * interface.
 */
package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;

@FunctionalInterface
public interface DTransitionTableContributor {
    /**
     * Ignores the editor and builds a new table on every call, so callers never share one.
     */
    DTransitionTableContributor defaultContributor = (ed) -> new FSMTransitionTable();

    FSMTransitionTable getTransitionTable(DDiagramEditor editor);
}
