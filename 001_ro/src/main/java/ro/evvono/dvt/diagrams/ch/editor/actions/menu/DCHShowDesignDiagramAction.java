/*
 * Opens a design diagram for the wrapped element. run builds a netlist config from the design
 * factory's default configurations and turns the wrapper's tree path into breadcrumb segments. It
 * then adds an editor for the element and its instance path. The entry is visible whenever a
 * wrapper exists, but it always reports itself as disabled.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DCHShowDesignDiagramAction extends DCHShowDesignDiagramActionCommon {

	
	public DCHShowDesignDiagramAction(DDiagram diagram, IDVTElementWrapper wrapper) {
		super(diagram, wrapper);
	}

	@Override
	public void run() {
		IProject project = getProject();
		// The project is needed for the breadcrumb input, so without one the action stops here.
		if (project == null) {
			return;
		}

		NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().defaultConfigurations());

		List<BreadcrumbSegment> segments = DHBreadcrumbUtilsCommon.buildSegmentsFromTree(
				(TreePath) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH), true);
		// If the tree path yields no breadcrumb segments, no editor is added.
		if (segments == null || segments.isEmpty()) {
			return;
		}

		config.setBreadcrumbInput(new BreadcrumbInput(project, segments, DiagramBreadcrumbUtils.getInstance().getSerializer()));

		// The wrapper's element must be an IRfNamedElement for this cast; the config built above
		// carries the breadcrumb into the new editor.
		addEditor(DDesignEditorFactory.getInstance().createEditorAt(1, (IRfNamedElement) wrapper.getRfElement(), config, wrapper.getInstancePath()));
	}

	@Override
	public boolean isDisabled() {
		return true;
	}
	
	
}
