package ro.evvono.dvt.diagrams.uml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLDeselectTypeMenuAction;
import ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLSelectTypeMenuAction;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.core.EPluginConfig;

/**
 * The UML context menu offers "Select Type" only for a type that is not selected yet and was not
 * made up for the diagram, and "Deselect Type" only for selected types. Toggling a class's methods
 * or fields shows or hides that compartment alone.
 */
class UMLTypeMenuActionsTest
{
	@Test
	void selectTypeOnlyForUnselectedDeclaredTypes()
	{
		UMLDiagramConfiguration config = UMLDiagramConfiguration.parseConfigString("all; all; all; right; all; methods; fields");
		UMLModel model = EUMLModel.create(config, RfMixedLangManager.BATCH_PROJECT, EPluginConfig.getInstance());
		UMLDiagram diagram = new UMLDiagram("UML of packet", "packet", model);
		UMLNode packet = new UMLNode("packet", "packet", true, null);
		List<IUMLViewSelectable> selection = List.of(packet);

		packet.setSelected(true);
		assertFalse(new DUMLSelectTypeMenuAction(selection, diagram, null, "Select Type").isVisible());
		assertTrue(new DUMLDeselectTypeMenuAction(selection, diagram, null, "Deselect Type").isVisible());

		packet.setSelected(false);
		assertTrue(new DUMLSelectTypeMenuAction(selection, diagram, null, "Select Type").isVisible());
		assertFalse(new DUMLDeselectTypeMenuAction(selection, diagram, null, "Deselect Type").isVisible());

		packet.auxiliary = true;
		assertFalse(new DUMLSelectTypeMenuAction(selection, diagram, null, "Select Type").isVisible());
	}

	@Test
	void toggleMethodsAndToggleFieldsEachFlipTheirOwnCompartment()
	{
		UMLNode packet = new UMLNode("packet", "packet", true, null);

		packet.toggleMethods();
		assertTrue(packet.showMethods);
		assertFalse(packet.showFields);

		packet.toggleFields();
		assertTrue(packet.showMethods);
		assertTrue(packet.showFields);
	}
}
