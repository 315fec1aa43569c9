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
 * Deletes the selected netlist elements by reopening the diagram with them flagged as deleted.
 */
public class DDeleteMenuAction extends DMenuAction {

	private Set<NLAbstractBase> bases;

	public DDeleteMenuAction(Set<DSelectable> selectables, DDiagram hierDgm) {
		super(hierDgm, labelWithKeyBinding(DMenuActionMessages.deleteTitle, "ro.evvono.dvt.diagrams.design.editor.actions.delete"));
		bases = new HashSet<>();
		// Only schematic and flow diagrams support deletion; on others the set stays empty and the
		// action is disabled.
		if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram))
			return;
		for (DSelectable selectable : selectables) {
			if (selectable instanceof DDesignObject) {
				// a selected label stands for the object it belongs to
				NLAbstractBase base = KLayDrawUtils.getNetlistElement(selectable instanceof DLabel.DSelectableLabel
						? ((DLabel.DSelectableLabel) selectable).getOwner()
						: (DDesignObject) selectable);
				// Container gates are never deleted.
				if ((base instanceof NLGate) && ((NLGate) base).isContainer())
					continue;
				// Elements already flagged as deleted, or read-only, are left out so they are not
				// deleted twice or changed.
				if (base != null && !base.hasFlag(NLParameters.NLParametersFlag.IS_DELETED)
						&& !NLUtils.isReadOnly(base))
					bases.add(base);
			}
		}

	}

	@Override
	public boolean isEnabled() {
		return !bases.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram hierDgm = (DTopPathDiagram) getDiagram();
		NLConfig config = new NLConfig(hierDgm.getConfig());
		config.setParameters(NLUtils.markElements(bases, hierDgm.getConfig(), NLParameters.NLParametersFlag.IS_DELETED).getParameters());
		config.setActionKind(DMenuActionKind.DELETE);
		DDesignEditorFactory editor;
		// Flow diagrams reopen in a flow editor; every other diagram reopens as a schematic at the
		// same level.
		if(hierDgm instanceof DFlowDiagram) {
			editor = DDesignEditorFactory.getInstance().createActionFlowEditor(
					hierDgm.getTitle(), config, hierDgm.getElaborationPath());
		}
		else
			editor = DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(
					wrapDiagram(hierDgm),
					hierDgm.getTitle(), 
					config, 
					hierDgm.getElaborationPath());
		openEditor(editor);
	}
}
