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
 * Common menu to show the next port level connections.
 * <p>
 * Show a schematic containing the sources or the destinations of the selected ports.
 */
public abstract class DShowNextConnectionsLevelAction extends DShowNextConnectionsLevelActionCommon {


	/**
	 * Class constructor
	 * 
	 * @param diagram
	 * @param type
	 */
	protected DShowNextConnectionsLevelAction(DDiagram diagram, NLParameters.NLParametersFlag type) {
		// The type picks both the title and the flag passed to buildSelection.
		super(diagram, type, titleFor(type));
	}

	/**
	 * Gets menu title
	 * 
	 * @param type
	 * @return the source or destination menu title
	 */
	private static String titleFor(NLParameters.NLParametersFlag type) {
		StringBuilder bld = new StringBuilder();
		// Any flag other than SHOW_SOURCES gets the destination title.
		bld.append(type == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionMessages.showPortSourceTitle
				: DMenuActionMessages.showPortDestinationTitle);
		return bld.toString();
	}

	/**
	 * Gets the first segment of the shortened breadcrumb
	 * 
	 * @return segment name of current diagram or {@code null} if not exists
	 */
	protected String currentSegmentName() {
		BreadcrumbInput input = getBreadcrumbInput();
		if (input == null) {
			return null;
		}
		// The shortened segment list is used, so its first entry names the current diagram rather
		// than the full top path.
		List<?> segments = DiagramBreadcrumbUtils.getInstance().shortenSegments(input);
		if (segments == null || segments.isEmpty()) {
			return null;
		}
		BreadcrumbSegment segment = (BreadcrumbSegment) segments.get(0);
		return segment.toString();
	}

	@Override
	protected DMenuActionCommon.TopInstanceResult createTopInstanceResult(DTopPathDiagram diagram) {
		// Targets are copied into a list so later changes to the set do not affect the result.
		return new DMenuActionCommon.TopInstanceResult(diagram.getElementPath(), diagram.resolveElement(), null,
				new ArrayList<>(targets));
	}
	
	@Override
	protected DMenuActionCommon.TopInstanceResult createTopResult(DTopPathDiagram origDiagram) {
		// This fallback opens at the current diagram's root and elaboration path with no
		// breadcrumb segments. The selected items are copied into a list.
		return new DMenuActionCommon.TopInstanceResult(origDiagram.getElaborationPath(), origDiagram.resolveElement(), null, new ArrayList<>(selectedItems));
	}

}
