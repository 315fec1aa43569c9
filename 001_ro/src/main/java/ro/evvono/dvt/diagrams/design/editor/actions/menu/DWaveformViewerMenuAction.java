/*
 * Base for menu actions that act on selected diagram objects through a waveform viewer. It keeps
 * the selection and offers helpers that turn a netlist port or instance gate into a hierarchical
 * ElementPath, and that find the named element behind a port. A gate path is resolved directly for
 * an NLTCInstanceGate; otherwise the path of the current diagram, built from its breadcrumb, is
 * joined with the instance names from the gate up to the top level. The trio pathForPort,
 * pathForGate and findNamedElement follows the same steps as getPortPath, getGatePath and
 * getPortElement.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLTCInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

public abstract class DWaveformViewerMenuAction extends DMenuAction {

	/**
	 * The selected drawn objects the action applies to; subclasses read it to decide visibility.
	 */
	protected Set<DSelectable>	selectables;

	protected DWaveformViewerMenuAction(Set<DSelectable> selectables, DDiagram diag, String title) {
		super(diag, title);
		this.selectables = selectables;
	}

	/**
	 * The path of the diagram currently shown, or null when the action has no breadcrumb input;
	 * every non-TC gate path is built on top of it.
	 */
	protected ElementPath currentPath() {
		BreadcrumbInput breadcrumbInput = getBreadcrumbInput();
		if (breadcrumbInput == null) {
			return null;
		}
		return breadcrumbInput.buildElementPath(true);
	}

	/**
	 * Only ports that sit on an instance gate can be placed in the hierarchy; any other port
	 * yields null.
	 */
	protected ElementPath pathForPort(NLPort port) {
		NLGate gate = port.getGate();
		if (!(gate instanceof NLInstanceGate)) {
			return null;
		}

		return pathForGate((NLInstanceGate) gate);
	}

	/**
	 * A LOGIC gate is replaced by its parent, so the path names the instance that contains the
	 * logic. Example: a LOGIC gate inside u_alu, inside u_core, inside the top gate gives [u_core,
	 * u_alu] joined onto currentPath().
	 */
	protected ElementPath pathForGate(NLInstanceGate gate) {
		if (gate == null) {
			return null;
		} else if (gate.getKind2() == NLGateKind.LOGIC) {
			gate = gate.getParentGate();
		}

		if (gate == null) {
			return null;
		} else if (gate instanceof NLTCInstanceGate) {
			return NLUtils.getInstancePath(gate);
		}

		ElementPath fromRoot = currentPath();
		if (fromRoot == null) {
			return null;
		}

		// addFirst while walking up the parents leaves the names in root-to-leaf order, and the
		// walk stops before the top-level gate, whose name is not added.
		Deque<String> instPath = new ArrayDeque<>();
		NLInstanceGate current = gate;
		while (current != null && !current.isTopLevel()) {
			instPath.addFirst(current.getName());
			current = current.getParentGate();
		}

		return ElementPath.join(fromRoot, new ArrayList<>(instPath));
	}

	/**
	 * Only the first GoToInfo of the port is looked at; the result is null unless it carries a
	 * breadcrumb element that is also a named element.
	 */
	protected IRfNamedElement findNamedElement(NLPort port) {
		Collection<GoToInfo> infos = port.getGoToInfos();
		if (infos == null || infos.isEmpty()) {
			return null;
		}

		GoToInfo info = infos.iterator().next();
		if (!(info instanceof GoToInfoWithBreadcrumbElement)) {
			return null;
		}

		IRfBreadcrumbElement elem = ((GoToInfoWithBreadcrumbElement) info).element;
		if (!(elem instanceof IRfNamedElement)) {
			return null;
		}

		return (IRfNamedElement) elem;
	}

	/**
	 * Returns null for ports whose gate is not an instance gate, as pathForPort does.
	 */
	protected ElementPath getPortPath(NLPort port) {
		NLGate gate = port.getGate();
		if (!(gate instanceof NLInstanceGate))
			return null;
		return getGatePath((NLInstanceGate) gate);
	}

	/**
	 * A LOGIC gate stands for its parent, a TC instance gate gives its own instance path, and any
	 * other gate is appended, name by name, to the current breadcrumb path.
	 */
	protected ElementPath getGatePath(NLInstanceGate g) {
		if (g == null)
			return null;
		if (g.getKind2() == NLGateKind.LOGIC)
			g = g.getParentGate();
		if (g == null)
			return null;
		if (g instanceof NLTCInstanceGate)
			return NLUtils.getInstancePath(g);
		ElementPath path = currentPath();
		if (path == null)
			return null;
		Deque<String> additionalPath = new ArrayDeque<>();
		while (g != null && !g.isTopLevel()) {
			additionalPath.addFirst(g.getName());
			g = g.getParentGate();
		}
		return ElementPath.join(path, new ArrayList<>(additionalPath));
	}

	/**
	 * Uses the first go-to entry only; null when there is none or it does not lead to a named
	 * element.
	 */
	protected IRfNamedElement getPortElement(NLPort port) {
		Collection<GoToInfo> goToInfos = port.getGoToInfos();
		if (goToInfos == null || goToInfos.isEmpty())
			return null;
		GoToInfo goToInfo = goToInfos.iterator().next();
		if (!(goToInfo instanceof GoToInfoWithBreadcrumbElement))
			return null;
		IRfBreadcrumbElement breadcrumbElem = ((GoToInfoWithBreadcrumbElement) goToInfo).element;
		if (!(breadcrumbElem instanceof IRfNamedElement))
			return null;
		return (IRfNamedElement) breadcrumbElem;
	}

}
