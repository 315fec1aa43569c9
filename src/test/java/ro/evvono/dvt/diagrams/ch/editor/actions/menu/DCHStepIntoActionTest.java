package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;

/**
 * The context menu of a component of the hierarchy diagram opened from a component hierarchy file,
 * as the language server answers a right click on it: a component with children below the top
 * can be stepped into.
 */
class DCHStepIntoActionTest {

	@Test
	void aRightClickOnAnInnerComponentOffersToStepIntoIt(@TempDir Path dir) throws Exception {
		// Three levels: uvm_test_top holds env, and env holds agt, so env is the inner component
		// with a child.
		Path chd = Files.writeString(dir.resolve("component_hierarchy_of_my_test.chd"), "<uvm-elaboration-model>\n"
				+ "<component-hierarchy>\n <xvm-component name='uvm_test_top' type='my_test'>\n"
				+ "  <xvm-component name='env' type='my_env'>\n   <xvm-component name='agt' type='my_agent'/>\n"
				+ "  </xvm-component>\n </xvm-component>\n</component-hierarchy>\n</uvm-elaboration-model>\n");
		// The cancel check always answers false; opening the diagram makes its editor the active
		// one.
		DiagramsManager.INSTANCE.showDiagram(() -> false, new ShowDiagramParams(null, DiagramKinds.CH_FILE, null, chd.toString()));
		DDiagramEditor editor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
		// The click addresses the editor by its registration id, looked up by identity; get()
		// fails the test if the editor is not registered.
		int id = DiagramsManager.INSTANCE.getDiagramEditors().entrySet().stream().filter(entry -> entry.getValue() == editor)
				.map(Map.Entry::getKey).findFirst().get();
		Rectangle env = find(editor.getRootObject(), "env").getBounds();

		// The point lies 2 pixels inside env's top-left corner, so it hits env and not the
		// component around it. The JSON passes through Gson just as a client request would.
		ClickInDiagramParams click = new Gson().fromJson("{\"clickKind\":\"RIGHT_CLICK\",\"x\":" + (env.x + 2) + ",\"y\":"
				+ (env.y + 2) + ",\"diagramKind\":\"CH_FILE\",\"id\":" + id + "}", ClickInDiagramParams.class);
		ClickInDiagramResponse response = DiagramsManager.INSTANCE.clickInDiagram(() -> false, click);
		String menu = new Gson().toJson(response);

		assertTrue(menu.contains("Step Into"), menu);
	}

	/**
	 * Depth-first walk that returns the first container whose component has the given name, or
	 * null if none does.
	 */
	private static CHDContainer find(DObject object, String name) {
		if (object instanceof CHDContainer) {
			CHUVMComponent component = CHAdapters.adaptTo((CHDContainer) object, CHUVMComponent.class);
			if (component != null && name.equals(component.getName())) {
				return (CHDContainer) object;
			}
		}
		if (object instanceof DGroup) {
			// Iterating over a copy keeps the walk independent of later changes to the group's
			// child list.
			for (DObject child : new ArrayList<>(((DGroup) object).getChildren())) {
				CHDContainer found = find(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
