/*
 * Collapses expanded instances in a schematic by opening a new top path editor. The constructor
 * keeps every selection that adapts to a view selectable. isVisible then prunes that set in place,
 * leaving only instance gates of kind INSTANCE that are not collapsed, not invisible and not top
 * level. isVisible must therefore run before run, which casts each remaining entry to
 * NLInstanceGate. run builds a config from the diagram's config, marks the remaining gates
 * TO_COLLAPSE, records COLLAPSE as the menu kind and opens the editor at the diagram's scale.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Collapses selected expanded instances by opening a new top path editor with a config that marks
 * them to collapse.
 * <p>
 * Collapses expanded instance gates by reopening the schematic with those gates marked for
 * collapse.
 */
public class DCollapseMenuAction extends DMenuAction {


	/**
	 * Shared state: isVisible removes entries and run reads what is left.
	 */
	private Set<INLViewSelectable2> selectedGates;

	public DCollapseMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, DMenuActionMessages.collapseTitle);
		// Null results of asViewSelectable2 are dropped, and duplicates merge because the result
		// is a set.
		this.selectedGates = selectables.stream()
		        .map(KLayDrawUtils::asViewSelectable2).filter(obj -> obj != null).collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		// Outside schematic diagrams the action is hidden and the set is left unpruned.
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return false;
		}
		Iterator<INLViewSelectable2> iterator = selectedGates.iterator();
		while (iterator.hasNext()) {
			// View selectables that are not an NLInstanceGate are dropped before the cast.
			INLViewSelectable2 next = iterator.next();
			if (!(next instanceof NLInstanceGate)) {
				iterator.remove();
				continue;
			}
			NLInstanceGate gate = (NLInstanceGate) next;
			if (gate.getKind2() != NLGateKind.INSTANCE) {
				iterator.remove();
				continue;
			}
			// Example: a selection of an expanded INSTANCE gate, a LOGIC gate and a collapsed
			// INSTANCE gate keeps only the first, so the action is visible.
			if (gate.getExpandState() == NLInstanceGateExpandState.COLLAPSED
					|| gate.getExpandState() == NLInstanceGateExpandState.INVISIBLE) {
				iterator.remove();
			} else if (gate.isTopLevel()) {
				iterator.remove();
			}
		}
		// Visible when at least one gate survives pruning.
		return !selectedGates.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		// The collapse config starts from a new NLConfig built from the current diagram's config.
		NLConfig newConfig = new NLConfig(diagram.getConfig());
		Set<NLAbstractBase> selectables = new HashSet<>();
		for (INLViewSelectable2 inls : selectedGates) {
			selectables.add((NLInstanceGate) inls);
		}
		// buildSelection marks the gates TO_COLLAPSE against the current config, and only the
		// resulting gate is stored in the new config.
		newConfig.setInstanceGate(NLUtils.buildSelection(selectables, diagram.getConfig(),
		        NLParameters.NLParametersFlag.TO_COLLAPSE).getGate());
		newConfig.setMenuActionKind(DMenuActionKind.COLLAPSE);
		// The editor opens at getScale(diagram) for the diagram's resolved element and element
		// path.
		addEditor(DDesignEditorFactory.getInstance().createTopPathEditorAt(getScale(diagram), diagram.resolveElement(), newConfig, diagram.getElementPath()));
	}


	/**
	 * Calling this also prunes selectedGates, just as isVisible does.
	 */
	@Override
	public boolean isEnabled() {
		// Enabled for the same expanded, non-top instance gates that keep the action visible.
		return isVisible();
	}
}
