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
 * Common menu to show the next port level connections.
 * <p>
 * Common class for search ports <code>SHOW_SOURCES</code> and <code>SHOW_DESTINATIONS</code>.
 */
public abstract class DShowNextConnectionsLevelActionCommon extends DMenuAction {


	/**
	 * next level elements
	 */
	protected Set<NLAbstractBase> targets;

	/**
	 * show source or destinations
	 */
	private NLParameters.NLParametersFlag type;

	/**
	 * <code>true</code> if the action requires 1 level up in the breadcrumb
	 */
	boolean needsBreadcrumb;

	/**
	 * Class constructor
	 * 
	 * @param diagram
	 *            connections source diagram
	 * @param type
	 *            {@link NLParameters.NLParametersFlag} when calling
	 *            {@link NLUtils#buildSelection(Set, NLConfig, NLParameters.NLParametersFlag)}
	 */
	public DShowNextConnectionsLevelActionCommon(DDiagram diagram, NLParameters.NLParametersFlag type, String title) {
		super(diagram, title);
		this.type = type;
		targets = new HashSet<NLAbstractBase>();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig config = new NLConfig(diagram.getConfig());
		// The flag passed here marks whether sources or destinations of the targets are shown.
		NLUtils.SelectionNewModel sel = NLUtils.buildSelection(targets, config, type);
		config.setInstanceGate(sel.getGate());

		DMenuActionCommon.TopInstanceResult result = null;
		if (needsBreadcrumb) {
			// open one level up in the breadcrumb
			result = getTopInstanceForGate(config.getInstanceGate());
		}

		if (result == null) {
			result = createTopInstanceResult(diagram);
		}

		// Any flag other than SHOW_SOURCES is recorded as SHOW_DESTINATIONS.
		config.setMenuActionKind(type == NLParameters.NLParametersFlag.SHOW_SOURCES ? DMenuActionKind.SHOW_SOURCES
				: DMenuActionKind.SHOW_DESTINATIONS);
		BreadcrumbInput input = new BreadcrumbInput(diagram.getProject2(), result.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSerializer());
		config.setBreadcrumbInput(input);
		addEditor(DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(getScale(diagram), result.getElement(),
				config, result.getPath(), result.getGates()));

	}

	/**
	 * Creates {@link DMenuActionCommon.TopInstanceResult} element
	 * 
	 * @param diagram
	 * @return result opened on the given diagram with the collected targets
	 */
	protected abstract DMenuActionCommon.TopInstanceResult createTopInstanceResult(DTopPathDiagram diagram);


	/**
	 * The selected items whose sources or destinations are shown.
	 */
	protected Set<NLAbstractBase> selectedItems;
	/**
	 * The flag that selects sources or destinations.
	 */
	private NLParameters.NLParametersFlag flag;

	protected abstract DMenuActionCommon.TopInstanceResult createTopResult(DTopPathDiagram origDiagram);

}
