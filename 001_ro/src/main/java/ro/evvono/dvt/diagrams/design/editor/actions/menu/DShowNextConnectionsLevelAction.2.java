package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

/**
 * Show a schematic containing the sources or the destinations of the selected ports.
 */
public abstract class DShowNextConnectionsLevelAction extends DShowNextConnectionsLevelActionCommon {

	/** Constructor. */
	protected DShowNextConnectionsLevelAction(DDiagram diagram, NLParameters.NLParametersFlag flag) {
		// The title depends only on the flag. SHOW_SOURCES gets the source title, and any other
		// flag gets the destination title.
		super(diagram, flag, titleFor(flag));
	}

	private static String titleFor(NLParameters.NLParametersFlag flag) {
		StringBuilder str = new StringBuilder();
		str.append(flag == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionMessages.showPortSourceTitle
				: DMenuActionMessages.showPortDestinationTitle);
		return str.toString();
	}


	/**
	 * Returns the text of the first breadcrumb segment, or null when there is no input or no
	 * segments.
	 */
	protected String currentSegmentName() {
		BreadcrumbInput currentInput = getInput();
		if (currentInput == null) {
			return null;
		}
		List<?> itemSegments = DiagramBreadcrumbUtils.getInstance().getSegments(currentInput);
		if (itemSegments == null || itemSegments.isEmpty()) {
			return null;
		}
		return ((BreadcrumbSegment) itemSegments.get(0)).toString();
	}
	
	@Override
	protected DMenuActionCommon.TopInstanceResult createTopResult(DTopPathDiagram origDiagram) {
		// This fallback opens at the current diagram's root and elaboration path with no
		// breadcrumb segments. The selected items are copied into a list.
		return new DMenuActionCommon.TopInstanceResult(origDiagram.getElaborationPath(), origDiagram.getRootElement(), null, new ArrayList<>(selectedItems));
	}

}
