/*
 * Opens the inner diagram of expandable selected elements. The constructor adapts each selectable
 * to a view selectable, keeps the expandable ones and gathers their step-into wrappers. Both
 * visibility and enablement depend only on that set being non-empty. run builds a breadcrumb for
 * each wrapper by appending the element's instance path to the current breadcrumb. It then opens a
 * flow editor for logic gates and a level-1 schematic editor for other elements.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

/**
 * Opens the inner diagram of each selected element that can be stepped into, one editor per
 * element.
 * <p>
 * Opens an editor for each selected element that can be stepped into, extending
 * the current breadcrumb with the element's instance path.
 */
public class DStepIntoMenuAction extends DMenuAction {


	final private Set<INLViewSelectable2.StepIntoWrapper> wrappers;

	protected DStepIntoMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, DMenuActionMessages.stepIntoTitle);
		// Null adaptations and null wrappers are dropped. Collecting into a set means equal
		// wrappers open only one editor.
		wrappers = selectables.stream().map(KLayDrawUtils::asViewSelectable2)
				.filter(w -> w != null && w.isExpandable()).map(INLViewSelectable2::getStepIntoWrapper)
				.filter(w -> w != null).collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		return !wrappers.isEmpty();
	}

	@Override
	public void run() {
		BreadcrumbInput in = getBreadcrumbInput();
		// This tells addEditorWithFlag whether this run opens more than one editor.
		boolean multiSelection = wrappers.size() > 1;
		for (INLViewSelectable2.StepIntoWrapper wrapper : wrappers) {
			List<BreadcrumbSegment> segs = null;
			// With no current breadcrumb input, segs stays null and the new editor gets a null
			// segment list.
			if (in != null) {
				List<BreadcrumbSegment> inputSegs = in.getSegments2();
				// The copy lets the new segments be built without changing the list returned by
				// the current input.
				List<BreadcrumbSegment> newSegs = inputSegs == null ? new ArrayList<>()
						: new ArrayList<BreadcrumbSegment>(inputSegs);
				List<BreadcrumbSegment> instPathSegments = wrapper.gate.getBreadcrumbSegments();
				// If the gate has no instance path, segs stays null instead of falling back to the
				// current segments.
				if (instPathSegments != null) {
					// instance path is reversed, starting with top and expanding down
					Collections.reverse(instPathSegments);
					// Dropping segments already in the current breadcrumb keeps the shared prefix
					// from appearing twice. For example, current [top, a] with instance path [top,
					// a, b] gives [top, a, b].
					if (!newSegs.isEmpty()) {
						// remove everything before preset bpath that matches instance path
						instPathSegments.removeAll(newSegs);
					}
					newSegs.addAll(instPathSegments);
					segs = newSegs;
				}
			}

			// Elaborated instance gates hold a DiagramInstanceWrapper whose instance element is
			// opened. Other gates hold the named element directly as user data.
			IRfNamedElement elem = wrapper.gate instanceof NLELInstanceGate ? wrapper.gate
					.getUserDataAs(DiagramInstanceWrapper.class).getInstanceElement()
					: wrapper.gate.getUserDataAs(IRfNamedElement.class);
			IProject project = getProject();
			// Without a project no breadcrumb input can be built, so this wrapper is skipped and
			// the remaining ones still open.
			if (project == null) {
				continue;
			}
			// The breadcrumb is set on a new NLConfig, so the source diagram's own configuration
			// keeps its breadcrumb.
			NLConfig config = new NLConfig(((DTopPathDiagram) getDiagram()).getConfig());
			BreadcrumbInput bin = new BreadcrumbInput(project, segs,
					DiagramBreadcrumbUtils.getInstance().getSerializer());
			config.setBreadcrumbInput(bin);
			addEditorWithFlag(wrapper.logicGate
					? DDesignEditorFactory.getInstance().createFlowEditor(elem, config, wrapper.getInstancePath())
					: DDesignEditorFactory.getInstance().createSchematicEditorAtLevel(1, elem, config, wrapper.getInstancePath()),
					multiSelection);
		}
	}

	/**
	 * @return number of wrappers of this action
	 */
	public int wrapperCount() {
		return wrappers.size();
	}

	@Override
	public boolean isEnabled() {
		return !wrappers.isEmpty();
	}

	/**
	 * This returns the same count as wrapperCount.
	 */
	public int getWrapperCount() {
		return wrappers.size();
	}

}
