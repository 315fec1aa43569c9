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
 * Opens an editor for each selected element that can be stepped into, extending
 * the current breadcrumb with the element's instance path.
 */
public class DStepIntoMenuAction extends DMenuAction {
	/**
	 * The wrappers for instances.
	 */
	private final Set<INLViewSelectable2.StepIntoWrapper> wrappers;

	/** Constructor. */
	protected DStepIntoMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, DMenuActionMessages.stepIntoTitle);
		// Selectables that cannot be viewed, cannot be stepped into or produce no wrapper are
		// dropped. The set removes duplicate wrappers.
		wrappers = selectables.stream()
				.map(sel -> KLayDrawUtils.asViewSelectable(sel))
				.filter(vs -> vs != null && vs.isSteppable())
				.map(in -> in.toStepIntoWrapper())
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	@Override
	public boolean isEnabled() {
		return !wrappers.isEmpty();
	}

	@Override
	public void run() {
		// opens an editor for every wrapper
		BreadcrumbInput input = this.getInput();
		// Tells openEditor whether several editors are opened in one run.
		boolean multiples = wrappers.size() > 1;
		for (INLViewSelectable2.StepIntoWrapper linkback : wrappers) {
			// extend breadcrumb segments
			ArrayList<BreadcrumbSegment> segments = null;
			if (input != null) {
				List<BreadcrumbSegment> oldSegments = input.getSegments();
				ArrayList<BreadcrumbSegment> newSegments = oldSegments == null ? new ArrayList<>()
						: new ArrayList<>(oldSegments);

				List<BreadcrumbSegment> fromSegments = linkback.target.getInstancePath();
				if (fromSegments != null) {
					// segments already in the current breadcrumb are removed
					Collections.reverse(fromSegments);
					if (!newSegments.isEmpty()) {
						// Segments already in the current breadcrumb are removed so they are not
						// repeated. The remaining ones are appended below.
						fromSegments.removeAll(newSegments);
					}

					// append the new segments after the current ones
					newSegments.addAll(fromSegments);
					segments = newSegments;
				}
			}
			// Elaborated instance gates are resolved through their instance wrapper. Other targets
			// adapt directly to a named element.
			IRfNamedElement flowRoot = linkback.target instanceof NLELInstanceGate
					? linkback.target.getAdapter(DiagramInstanceWrapper.class).getElement()
					: linkback.target.getAdapter(IRfNamedElement.class);
			IProject project = getProject();
			// Without a project no breadcrumb input can be built, so this wrapper is skipped and
			// the loop moves on to the next one.
			if (project == null) {
				continue;
			}
			NLConfig config = new NLConfig(((DTopPathDiagram) getDiagram()).getConfig());
			// When there is no current input or no instance path, segments is null and the
			// breadcrumb gets no segments.
			BreadcrumbInput linkbackInput = new BreadcrumbInput(project, segments,
					DiagramBreadcrumbUtils.getInstance().getSegmentFactory());
			config.setBreadcrumb(linkbackInput);

			DDesignEditorFactory factory = linkback.flow ? DDesignEditorFactory.getInstance()
					.createFlowEditor(flowRoot, config, linkback.getPath())
					: DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(1, flowRoot, config,
							linkback.getPath());
			openEditor(factory, multiples);
		}
	}

	public int getWrapperCount() {
		return wrappers.size();
	}

}
