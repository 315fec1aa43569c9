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
	 * Constructor.
	 */
	protected DStepOutMenuAction(DDiagram diagram) {
		super(diagram, DMenuActionMessages.stepOutTitle);
	}

	@Override
	public boolean isEnabled() {
		List<?> selected = getSelectedElements();
		// Enabled only when more than one element is selected.
		if (selected != null && selected.size() > 1) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		DDiagram origDiagram = getDiagram();
		NLConfig origConfig = ((DTopPathDiagram) origDiagram).getConfig();

		// Resolves the containing level from the current path. If nothing is found, no editor is
		// opened.
		DMenuActionCommon.TopInstanceResult ret = findTopResult(origConfig.getPath());
		if (ret == null) {
			return;
		}

		NLConfig config = new NLConfig(origConfig);

		BreadcrumbInput input = new BreadcrumbInput(origDiagram.getProject2(), ret.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSegmentFactory());
		config.setBreadcrumb(input);

		DDesignEditorFactory factory = null;

		// The new editor has the same diagram kind as the current one. For any other kind, factory
		// stays null when passed to openEditor.
		if (origDiagram instanceof DFlowDiagram) {
			factory = DDesignEditorFactory.getInstance().createFlowEditor(
					ret.getElement(), config, ret.getPath());
		} else if (origDiagram instanceof DSchematicDiagram) {
			factory = DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(1,
					ret.getElement(), config, ret.getPath());
		} else if (origDiagram instanceof DBlockDiagram) {
			factory = DDesignEditorFactory.getInstance().createBlockEditor(
					ret.getElement(), config, ret.getPath());
		}

		openEditor(factory);
	}
}
