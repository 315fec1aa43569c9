package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Base for actions that go to the source of the selected elements.
 * 
 */
public abstract class DGoToSourceMenuActionCommon extends DMenuAction {

	/**
	 * Selected elements that map to a selectable view model, with duplicates and nulls removed.
	 */
	protected final Set<INLViewSelectable> selectables;
	protected GoToInfo goToInfo;

	protected DGoToSourceMenuActionCommon(Set<DSelectable> selectable, GoToInfo info, DDiagram diagram, String name) {
		super(diagram, name);

		this.goToInfo = info;
		
		selectables = selectable.stream()
			.map(KLayDrawUtils::asViewSelectable)
			.filter(n -> n != null && n.isSelectable())
			.collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		// Will return true if the go-to info has valid lines and at least
		// one of the selected elements is a selectable INLViewSelectable.
		if (goToInfo == null || goToInfo.line < 0 || goToInfo.endLine < 0) {
			return false;
		} else {
			return !selectables.isEmpty();
		}
	}

	@Override
	public abstract void run();

}
