/*
 * Builds a delete entry for the diagram context menu. When run, it opens a new editor on a copy of
 * the diagram's configuration, in which the chosen netlist elements carry the deleted flag. The
 * constructor does all the filtering. The collected set then decides both visibility and
 * enablement, and run only reads it.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Filters correctly selected elements and performs the deletion action.
 * <p>
 * Deletes the selected netlist elements by reopening the diagram with them flagged as deleted.
 */
public class DDeleteMenuAction extends DMenuAction {


	/**
	 * Filled only by the constructor. As a hash set, it keeps an element once even when two
	 * selected drawn objects map to it.
	 */
	private Set<NLAbstractBase> basesToDelete = new HashSet<NLAbstractBase>();

	public DDeleteMenuAction(final Set<DSelectable> selectable, final DDiagram diagram) {
		super(diagram, formatText(DMenuActionMessages.deleteTitle, "ro.evvono.dvt.diagrams.design.editor.actions.delete"));

		// Other diagram kinds leave the set empty, which hides and disables the action.
		if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram)) {
			return;
		}

		for (DSelectable select : selectable) {
			if (!(select instanceof DDesignObject))
				continue;

			// A selected label stands for the object that owns it, so choosing a label deletes its
			// owner.
			final DDesignObject selectedObj =
				(select instanceof DLabel.DSelectableLabel) ? ((DLabel.DSelectableLabel) select).getOwner() : (DDesignObject) select;
			final NLAbstractBase base = KLayDrawUtils.getModel(selectedObj);

			if (base instanceof NLGate && ((NLGate) base).isTopLevel()) {
				// Can't delete top-level gate.
				continue;
			}

			// The instanceof test above is false for null, so objects with no model are still
			// caught here. Elements already flagged as deleted and elements with a focused
			// descendant are skipped as well.
			if (base == null || base.hasFlag(NLParameters.NLParametersFlag.IS_DELETED)) {
				continue;
			} else if (NLUtils.hasFocusedDescendant(base)) {
				continue;
			}
			basesToDelete.add(base);
		}
	}

	@Override
	public boolean isVisible() {
		return !basesToDelete.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();

		NLConfig newConfig = new NLConfig(diagram.getConfig());
		// The current config is not changed; the deleted flag is carried into a copy of its gate
		// tree, which the new editor shows.
		newConfig.setInstanceGate(NLUtils.buildSelection(basesToDelete, diagram.getConfig(), NLParameters.NLParametersFlag.IS_DELETED).getGate());
		newConfig.setMenuActionKind(DMenuActionKind.DELETE);

		DDesignEditorFactory factory;
		// Flow diagrams reopen in a flow editor. Any other diagram reopens as a schematic editor
		// at the scale that getScale reports for the current diagram.
		if (diagram instanceof DFlowDiagram) {
			factory = DDesignEditorFactory.getInstance().createFlowEditor((diagram).resolveElement(), newConfig, diagram.getElementPath());
		} else {
			factory =
				DDesignEditorFactory.getInstance().createSchematicEditorAtLevel(getScale(diagram), (diagram).resolveElement(), newConfig,
					diagram.getElementPath());
		}

		addEditor(factory);
	}



	@Override
	public boolean isEnabled() {
		return !basesToDelete.isEmpty();
	}
}
