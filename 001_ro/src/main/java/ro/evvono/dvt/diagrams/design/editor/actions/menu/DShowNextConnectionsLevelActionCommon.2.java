package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Common class for search ports <code>SHOW_SOURCES</code> and <code>SHOW_DESTINATIONS</code>.
 */
public abstract class DShowNextConnectionsLevelActionCommon extends DMenuAction {

	/**
	 * The selected items whose sources or destinations are shown.
	 */
	protected Set<NLAbstractBase> selectedItems;
	/**
	 * The flag that selects sources or destinations.
	 */
	private NLParameters.NLParametersFlag flag;
	/**
	 * Whether the result is looked up from the current path, with a breadcrumb.
	 */
	boolean needsBreadcrumb;

	/** Constructor. */
	public DShowNextConnectionsLevelActionCommon(DDiagram diagram, NLParameters.NLParametersFlag flag, String title) {
		super(diagram, title);
		this.flag = flag;
		selectedItems = new HashSet<>();
	}

	@Override
	public void run() {
		DTopPathDiagram origDiagram = (DTopPathDiagram) getDiagram();
		NLConfig origConfig = origDiagram.getConfig();

		NLConfig config = new NLConfig(origConfig);
		NLUtils.SelectionNewModel model = NLUtils.createSelectionModel(selectedItems, config, flag);
		config.setParameters(model.getParameters());
		// look up the result from the current path, if needed
		DMenuActionCommon.TopInstanceResult ret = null;
		// The path lookup is only tried when addPort flagged an expandable gate's port. If it
		// returns null, run falls back to createTopResult.
		if (needsBreadcrumb) {
			ret = findTopResult(config.getPath());
		}
		if (ret == null) {
			// Subclasses supply the fallback. It must not return null, because ret is dereferenced
			// right after.
			ret = createTopResult(origDiagram);
		}
		// create config with breadcrumb input
		config.setActionKind(
				flag == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionKind.SHOW_SOURCES : DMenuActionKind.SHOW_DESTINATIONS);
		BreadcrumbInput input = new BreadcrumbInput(origDiagram.getProject2(), ret.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSegmentFactory());
		config.setBreadcrumb(input);
		// The schematic is always opened at the current diagram's level, unlike the
		// connections-around action, which uses level 1.
		DDesignEditorFactory factory = DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(
				getLevel(origDiagram), ret.getElement(), config, ret.getPath(), ret.getItems());
		openEditor(factory);
	}

	protected abstract DMenuActionCommon.TopInstanceResult createTopResult(DTopPathDiagram origDiagram);

}
