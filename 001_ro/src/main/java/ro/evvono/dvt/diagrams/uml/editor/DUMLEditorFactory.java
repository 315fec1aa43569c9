/*
 * Supplies editor inputs for UML diagrams. The menu and selection contributors are the
 * createMenuItems and collectSelection methods of the shared contributors singleton, and the
 * transition-table and focus contributors are the defaults. getInstance hands out one lazily
 * created factory, which the menu actions use to build a factory for a changed model.
 */
package ro.evvono.dvt.diagrams.uml.editor;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;

/**
 * This class creates diagram editor input instances for UML diagrams.
 */
public class DUMLEditorFactory extends DUMLEditorFactoryCommon {

	private static DUMLEditorFactory instance = null;

	private static final Object lock = new Object();

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static DUMLEditorFactory getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new DUMLEditorFactory();
			}
		}
		return instance;
	}

	public DUMLEditorFactory() {

	}

	/**
	 * Stores the diagram in the field inherited from DUMLEditorFactoryCommon.
	 */
	public DUMLEditorFactory(UMLDiagram umlDiagram) {
		this.diagram = umlDiagram;
	}

	@Override
	public DDiagramEditorInput createInput(DDiagram newDiagram) {
		// Set the contributors
		DMenuContributor menuContributor = DUMLEditorContributors.getInstance()::createMenuItems;
		DSelectionContributor selectionContributor = DUMLEditorContributors.getInstance()::collectSelection;
		return new DDiagramEditorInput(newDiagram, menuContributor, selectionContributor, DTransitionTableContributor.defaultContributor,
				DFocusContributor.DEFAULT);
	}

	public void open() {
		openEditor();
	}
}
