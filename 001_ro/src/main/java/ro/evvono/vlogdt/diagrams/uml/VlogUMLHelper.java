/*
 * Builds UML diagrams from a project's reflection model and opens them in the diagram editor. Each
 * builder creates a VlogUMLModel for a configuration and project and returns null when none can be
 * created. Otherwise it wraps the model in a UMLDiagram titled by the model. openUMLDiagramEditor
 * shows such a diagram.
 */
package ro.evvono.vlogdt.diagrams.uml;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Single-constant enum used as a stateless singleton.
 */
public enum VlogUMLHelper {

	INSTANCE;

	public UMLDiagram makeStructDiagramFor(Set<Object> selection, IProject project) {
		final VlogUMLModel umlModel = VlogUMLModel.createModel(UMLDiagramConfiguration
				.defaultConfiguration(), project);
		if (umlModel == null) {
			return null;
		}

		// The selection goes through a raw Collection cast, so element types are not checked here.
		umlModel.addSelection((Collection) selection);
		umlModel.setShowSignatures(true);

		return new UMLDiagram(umlModel.buildLongTitle(), umlModel.buildTitle(), umlModel);
	}

	public UMLDiagram makeArchitectureDiagramFor(String preference, String preference2,
			IProject project, UMLModel.DiagramKind kind) {
		final UMLDiagramConfiguration configuration = UMLDiagramConfiguration.createMinimal();

		final VlogUMLModel umlModel = VlogUMLModel.createModel(configuration, project);
		if (umlModel == null) {
			return null;
		}

		umlModel.setShowSignatures(true);
		umlModel.setKind(kind);

		// Both preference arguments are keys in the preference store, and their stored strings
		// become the diagram title and subtitle.
		String nextImportedModule = DVTPlugin.getInstance().getLsPreferenceStore()
				.getString(preference);
		String nextImportedModule2 = DVTPlugin.getInstance().getLsPreferenceStore()
				.getString(preference2);

		umlModel.setTitle(nextImportedModule);
		umlModel.setSubtitle(nextImportedModule2);

		return new UMLDiagram(umlModel.buildLongTitle(),
				umlModel.buildTitle(), umlModel);
	}

	public void openUMLDiagramEditor(UMLDiagram umlDiagram) {
		DUMLEditorFactory.getInstance().createEditorInput(umlDiagram).open();
	}

	public void testMakeDiagramForClasses(String[] classNames, IProject project,
			UMLDiagramConfiguration configuration) {

		final VlogUMLModel umlModel = VlogUMLModel.createModel(configuration, project);

		final RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		RfNamedElement[] rfProjectDefElements = rfProject.getAllTypes(false, false);
		Map<String, RfNamedElement> elementsByQualifiedName = new HashMap<>();
		// Types are indexed by "package::name", skipping forward typedefs. A later element with
		// the same qualified name replaces an earlier one.
		for (RfNamedElement element : rfProjectDefElements) {
			if (element instanceof RfForwardTypedef)
				continue;
			elementsByQualifiedName.put(element.getEnclosingPackage() + "::" + element.getName(),
					element);
		}
		Set<RfNamedElement> selection = new LinkedHashSet<RfNamedElement>();
		for (String qName : classNames) {
			// The LinkedHashSet keeps the order of classNames, and repeated names collapse into
			// one entry.
			selection.add(elementsByQualifiedName.get(qName));
		}
		umlModel.addSelection((Collection) selection);

		DUMLEditorFactory.getInstance().createFactory(umlModel).open();
		// Here the editor is opened from the model factory instead of a UMLDiagram, and
		// DIAGRAM_EDITOR is raised after it opens.
		ObjectionManager.getInstance().raise(Objection.DIAGRAM_EDITOR);
	}
}
