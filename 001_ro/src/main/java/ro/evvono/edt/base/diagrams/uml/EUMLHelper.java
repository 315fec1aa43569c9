/*
 * Builds UML diagrams for a project and plugin configuration, and opens them in an editor. Each
 * builder creates an EUMLModel, returns null if that fails, turns on signatures, and wraps the
 * model in a UMLDiagram named by the model's long and short titles.
 */
package ro.evvono.edt.base.diagrams.uml;

import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;

public enum EUMLHelper {
	
	INSTANCE;
	
	public UMLDiagram makeStructDiagramFor(Set<Object> elements, IProject project, IEPluginConfig config) {
		//create model
		EUMLModel model = EUMLModel.create(UMLDiagramConfiguration.defaultConfiguration(), project, config);
		// Callers must check for null, because no diagram is built without a model.
		if(model == null){
			return null;
		}
		
		//add selected elements to model 
		model.addSelection(elements);
		// Unlike the architecture diagram, this one sets no title or subtitle on the model.
		model.setShowSignatures(true);

		//make diagram
		return new UMLDiagram(model.buildLongTitle(), model.buildTitle(), model);
	}

	public void openUMLDiagramEditor(UMLDiagram diagram) {
		DUMLEditorFactory.getInstance().createEditorInput(diagram).open();
	}

	public UMLDiagram makeArchitectureDiagramFor(String title, String subtitle, IProject project, UMLModel.DiagramKind kind, IEPluginConfig config) {
		// Starts from the minimal configuration and adds no elements; only the diagram kind and
		// the resolved labels are set.
		EUMLModel model = EUMLModel.create(UMLDiagramConfiguration.createMinimal(), project, config);
		if(model == null){
			return null;
		}
		
		model.setShowSignatures(true);
		model.setKind(kind);
		
		//title and subtitle are preference keys; resolve them to labels
		String label_title = DVTPlugin.getInstance().getLsPreferenceStore().getString(title);
		String label_subtitle = DVTPlugin.getInstance().getLsPreferenceStore().getString(subtitle);
		
		model.setTitle(label_title);
		model.setSubtitle(label_subtitle);

		return new UMLDiagram(model.buildLongTitle(), model.buildTitle(), model);
	}
}
