/*
 * Turns a UML model or an existing UML diagram into a DUMLEditorFactory for the diagram editor.
 */
package ro.evvono.dvt.diagrams.uml.editor;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;

public abstract class DUMLEditorFactoryCommon extends DDiagramEditorFactory {
	
	public DUMLEditorFactory createFactory(UMLModel model) {
		// A new UMLDiagram is built each call, titled from the model's long and short titles.
		return new DUMLEditorFactory(new UMLDiagram(model.buildLongTitle(), model.buildTitle(), model));
	}
	
	/**
	 * Wraps the given diagram as is, so no new diagram is built.
	 */
	public DUMLEditorFactory createEditorInput(UMLDiagram diagram) {
		return new DUMLEditorFactory(diagram);	
	}
}
