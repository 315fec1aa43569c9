package ro.evvono.dvt.diagrams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDContainer;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMMenuActionFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLMenuActionFactory;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The context menus of the FSM and class diagrams, for a drawn state and a drawn class, read their
 * labels from the diagrams' message bundles.
 */
class DiagramMenuLabelsTest
{
	@Test
	void theFsmAndClassDiagramMenusReadAsText()
	{
		// The empty braces make an anonymous subclass of FSMState, so a single state can be built
		// without a parsed model.
		FSMState idle = new FSMState("IDLE", "IDLE", null, 0) {};
		// The state is given a source location in top.sv, so its menu is expected to hold exactly
		// one entry, "Go to Source".
		idle.addSourceInfo(new GoToInfo("top.sv", 0, 0, 5, 5, "IDLE", LanguageKind.VLOG));
		FSMDContainer state = new FSMDContainer();
		// A drawn object reaches its model element through a KNode under its element property, not
		// through the element itself.
		state.setProperty(FSMDObject.kElementKey, wrap(idle));
		FSMDiagramBatch fsm = new FSMDiagramBatch(new RfModule("top", false, null, null), "fsm", new FSMModel(LanguageKind.VLOG), null,
				FSMDiagramConfiguration.createDefault());

		assertEquals(List.of("Go to Source"), labels(DFSMMenuActionFactory.createMenuItems(Set.of(state), fsm)));

		// The seven fields are parents, children, associations, direction, members, then the
		// methods and fields to show.
		UMLDiagramConfiguration config = UMLDiagramConfiguration.parseConfigString("all; all; all; right; all; methods; fields");
		UMLDiagram uml = new UMLDiagram("UML of packet", "packet",
				EUMLModel.create(config, RfMixedLangManager.BATCH_PROJECT, EPluginConfig.getInstance()));
		DUMLContainer packet = new DUMLContainer();
		packet.setProperty(DUMLObject.ELEMENT, wrap(new UMLNode("packet", "packet", true, null)));

		// Labels are compared as an ordered list, so a change in menu order fails here as well as
		// a change in text.
		assertEquals(List.of("Select Type", "Update Members"), labels(DUMLMenuActionFactory.createMenuItems(Set.of(packet), uml, null)));
	}

	/**
	 * Wraps an element the way the drawn objects expect to find it: inside the data of an
	 * initialized KIML node.
	 */
	private static KNode wrap(Object element)
	{
		KNode node = KimlUtil.createInitializedNode();
		node.getData().add(KLayWrapper.wrap(element));
		return node;
	}

	private static List<String> labels(List<DMenuItem> items)
	{
		// Every item must be a cascade or an action; any other DMenuItem fails the cast and the
		// test.
		return items.stream().map(item -> item instanceof DMenuCascade cascade ? cascade.getText() : ((DMenuAction) item).getText())
				.toList();
	}
}
