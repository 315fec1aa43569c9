/*
 * Menu action that reopens the current design diagram one level up the breadcrumb hierarchy. It is
 * shown and enabled only while the breadcrumb has more than one segment. run reads the top-path
 * configuration of the current diagram and asks getTopInstanceForGate for the enclosing instance.
 * It then builds a new configuration that carries a breadcrumb made from the returned segments,
 * and opens a flow, schematic or block editor that matches the type of the current diagram.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.List;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Steps out of the current diagram to the level that contains it.
 */
public class DStepOutMenuAction extends DMenuAction {


	/**
	 * The menu title comes from DMenuActionMessages; the diagram is kept by DMenuAction for
	 * getDiagram and the breadcrumb lookups.
	 */
	protected DStepOutMenuAction(DDiagram diag) {
		super(diag, DMenuActionMessages.stepOutTitle);
	}

	/**
	 * A single segment means the diagram is already at the outermost level, so there is nothing to
	 * step out to; a null list also hides the action. For example, segments [top, cpu] give size 2
	 * and the action is visible.
	 */
	@Override
	public boolean isVisible() {
		List<?> segments = getBreadcrumbSegments();
		if (segments != null && segments.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run() {

		DDiagram diag = getDiagram();
		// run expects the diagram to be a DTopPathDiagram, because the step-out target is found
		// from the instance gate held in its NLConfig.
		final NLConfig narrowConfig = ((DTopPathDiagram) diag).getConfig();

		// A null result means no enclosing instance was found for the gate, and the action then
		// does nothing.
		final DMenuActionCommon.TopInstanceResult result = getTopInstanceForGate(narrowConfig.getInstanceGate());
		if (result == null) {
			return;
		}

		// The shorter breadcrumb goes into a new NLConfig built from the current one, so
		// setBreadcrumbInput below acts on newConfig and not on the configuration of the open
		// diagram.
		final NLConfig newConfig = new NLConfig(narrowConfig);
		BreadcrumbInput input = new BreadcrumbInput(diag.getProject2(), result.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSerializer());
		newConfig.setBreadcrumbInput(input);

		DDesignEditorFactory editorFactory = null;

		// The editor kind follows the runtime type of the current diagram; for any other type
		// editorFactory stays null and that null is what addEditor receives.
		if (diag instanceof DFlowDiagram) {
			editorFactory = DDesignEditorFactory.getInstance().createFlowEditor(result.getElement(), newConfig,
					result.getPath());
		} else if (diag instanceof DSchematicDiagram) {
			editorFactory = DDesignEditorFactory.getInstance().createSchematicEditorAtLevel(
					1, result.getElement(), newConfig, result.getPath());
		} else if (diag instanceof DBlockDiagram) {
			editorFactory = DDesignEditorFactory.getInstance().createBlockEditor(result.getElement(), newConfig,
					result.getPath());
		}

		addEditor(editorFactory);
	}

	@Override
	public boolean isEnabled() {
		List<?> selected = getBreadcrumbSegments();
		// Enabled only when the breadcrumb has more than one segment, as for isVisible.
		if (selected != null && selected.size() > 1) {
			return true;
		}
		return false;
	}
}
