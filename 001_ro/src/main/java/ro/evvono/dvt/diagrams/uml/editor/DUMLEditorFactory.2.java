package ro.evvono.dvt.diagrams.uml.editor;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;

/**
 * Factory for UML diagram editor inputs.
 */
public class DUMLEditorFactory extends DUMLEditorFactoryCommon {

	private static DUMLEditorFactory instance;
	private static final Object lock = new Object();
	
	/**
	 * Returns the instance of this Factory
	 */
	public static DUMLEditorFactory getInstance() {
		// Creates the shared factory on first use; later calls return the same instance.
		if (instance == null) {
			synchronized (lock) {
				instance = new DUMLEditorFactory();
			}
		}
		return instance;
	}
	
	public DUMLEditorFactory() {
		// nothing here
	}
	
	/**
	 * Binds this factory to the diagram it will open, so the editor can be reloaded with a changed
	 * model.
	 */
	public DUMLEditorFactory(UMLDiagram diagram) {
		this.diagram = diagram;
	}


	@Override
	public DDiagramEditorInput createInput(DDiagram diagram) {
		// Both contributors are method references on the shared contributors object, so every UML
		// editor input uses the same menu and selection logic.
		DMenuContributor mc = DUMLEditorContributors.getInstance()::getMenuItems;
		
		DSelectionContributor sc = DUMLEditorContributors.getInstance()::getSelectionGroups;
		
		return new DDiagramEditorInput(diagram, mc,  
				sc,
				DTransitionTableContributor.defaultContributor,
			    DFocusContributor.defaultContributor);
	}
		
}
