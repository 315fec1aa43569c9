/*
 * Static helpers that walk a netlist gate tree and adjust the visibility of its gates, ports and
 * connections. processGate climbs to the top-level ancestor and prunes the whole tree from there,
 * removing edge ports and connections along the way. applyFilters runs each filter of the
 * configuration's filter set over the tree depth-first, children before their parent. For each
 * gate it applies the port, gate, instance and signal rules in that order. Every step polls the
 * progress monitor, so a cancel unwinds the walk with DCanceledException.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_FOCUSED;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_IN;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_INOUT;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_OUT;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC;

import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLImplicitGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter.NLFilterKind;
import ro.evvono.dvt.model.reflection.ElementPath;

public class NLFiltersProcessors {

	private NLFiltersProcessors() {
		// pragma. no instances are allowed
	}

	/**
	 * Climbs parent links until isTopLevel is true, so pruning always starts at the root however
	 * deep the given gate is. The loop assumes every non-top-level gate has a parent chain that
	 * ends at a top-level gate. A null gate is ignored after the cancel check.
	 */
	public static void processGate(NLGate gate, DProgressMonitor monitor) throws DCanceledException {
		checkCancelled(monitor);
		if (gate == null)
			return;
		NLGate parent = gate;
		while (!parent.isTopLevel())
			parent = parent.getParentGate();
		pruneGateTree(parent, monitor);
	}

	private static final void pruneGateTree(NLGate gate, DProgressMonitor monitor) throws DCanceledException {
		checkCancelled(monitor);
		if (gate == null)
			return;
		// hide internal
		if (gate.isTopLevel()) {
			// The root gate goes to NLUtils.hideGate, while every inner gate only goes to
			// hideBases.
			NLUtils.hideGate(gate);
		} else {
			NLUtils.hideBases(gate);
		}

		// hide external
		Iterator<NLPort> portIter = gate.getPorts().iterator();
		// Ports reported as edges are removed through the iterator itself, which avoids the
		// ConcurrentModificationException that removing inside a for-each loop would raise.
		while (portIter.hasNext()) {
			NLPort port = portIter.next();
			checkCancelled(monitor);
			NLUtils.hideBases(port);
			if (port.isEdge())
				portIter.remove();
		}
		// Only expanded gates have their connections and children visited. The casts below rely on
		// an expanded gate being an NLInstanceGate, otherwise they throw ClassCastException.
		if (!NLUtils.isExpanded(gate))
			return;
		Iterator<NLConnection> connIter = ((NLInstanceGate) gate).getConnections().iterator();
		while (connIter.hasNext()) {
			NLConnection connection = connIter.next();
			checkCancelled(monitor);
			NLUtils.hideBases(connection);
			if (connection.isEdge())
				connIter.remove();
		}
		// hierarchical gates
		for (NLGate gate2 : ((NLInstanceGate) gate).getGates()) {
			checkCancelled(monitor);
			pruneGateTree(gate2, monitor);
		}
	}

	/**
	 * Shows the ports and connections of the gate and hides its sub-gates, recursively.
	 */
	private static void selectGateContents(NLGate gate, boolean showInternals, DProgressMonitor monitor)
			throws DCanceledException {
		checkCancelled(monitor);
		if (gate == null)
			return;
		// show external
		for (NLPort port : gate.getPorts()) {
			checkCancelled(monitor);
			NLUtils.showBases(port);
		}
		// show internals too (by recursion)
		if (!(gate instanceof NLInstanceGate))
			return;
		for (NLConnection connection : ((NLInstanceGate) gate).getConnections()) {
			checkCancelled(monitor);
			NLUtils.showBases(connection);
		}
		for (NLGate subGate : ((NLInstanceGate) gate).getGates()) {
			checkCancelled(monitor);
			// When the parent carries IS_DETAILED_LOGIC_GATE and showInternals is false, every
			// sub-gate is skipped, so its details are neither hidden nor recursed into.
			if (gate.hasFlag(IS_DETAILED_LOGIC_GATE) && !showInternals)
				continue;
			NLUtils.hideGate(subGate);
			if (subGate instanceof NLInstanceGate)
				selectGateContents(subGate, showInternals, monitor);
		}
	}

	/**
	 * Applies every filter of the configuration's filter set to the gate tree.
	 */
	public static void applyFilters(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCancelled(monitor);
		if (!config.hasFilterSet())
			return;
		// Only getOtherFilters is iterated. Filters run one after another over the whole tree, so
		// a later filter can override visibility set by an earlier one.
		for (INLFilter filter : config.getFilterSet().getOtherFilters()) {
			checkCancelled(monitor);
			applyFilterToGate(gate, filter, config, monitor);
		}
	}

	private static void applyFilterToGate(NLGate gate, INLFilter filter, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCancelled(monitor);
		if (gate == null)
			return;
		// Children are processed first (post-order), so by the time a parent is filtered its
		// sub-gates already reflect this filter.
		if (gate instanceof NLInstanceGate)
			for (NLGate subGate : ((NLInstanceGate) gate).getGates())
				// go inside
				applyFilterToGate(subGate, filter, config, monitor);

		ElementPath displayPath = NLUtils.getGateDisplayPath(gate);
		String parentPath = displayPath.toString("/");

		// Gates that are not instances carry no language of their own and are matched as VLOG.
		LanguageKind lang = (gate instanceof NLInstanceGate) ? ((NLInstanceGate) gate).getLanguageKind2()
				: LanguageKind.VLOG;

		applyFilterToPorts(gate, filter, lang, monitor);
		// The DETAILED_ALWAYS_BLOCK_LOGIC entry decides whether internal logic gates are touched
		// by the hide branch of a '.*' gate filter.
		applyGateFilter(gate, filter, lang, displayPath, config.getConfigurations().contains(
				DETAILED_ALWAYS_BLOCK_LOGIC), monitor);
		applyFilterToInstance(gate, filter, lang, displayPath, parentPath, monitor);
		// 5- if no connections then hide
		if (NLUtils.isImplicitGate(gate) && ((NLImplicitGate) gate).hasNoVisibleConnections())
			NLUtils.hideBases(gate);
	}

	private static void applyFilterToPorts(NLGate gate, INLFilter filter, LanguageKind lang, DProgressMonitor monitor)
			throws DCanceledException {
		checkCancelled(monitor);
		// Returns early unless the filter targets ports in some form.
		if (!filter.getKinds().contains(NLFilterKind.PORT)
				&& !filter.getKinds().contains(NLFilterKind.INPUT_PORT)
				&& !filter.getKinds().contains(NLFilterKind.OUTPUT_PORT)
				&& !filter.getKinds().contains(NLFilterKind.INOUT_PORT))
			return;
		for (NLPort port : gate.getPorts()) {
			checkCancelled(monitor);
			// The direction kinds act as exclusions. A port is skipped when the filter asks for
			// inputs and the port is neither IN nor INOUT, and likewise for outputs. INOUT ports
			// pass both of those checks, and plain PORT alone matches every direction.
			if (filter.getKinds().contains(NLFilterKind.INPUT_PORT)
					&& (port.getDirection() != DIR_IN) && (port.getDirection() != DIR_INOUT)
					|| filter.getKinds().contains(NLFilterKind.OUTPUT_PORT)
					&& (port.getDirection() != DIR_OUT) && (port.getDirection() != DIR_INOUT)
					|| filter.getKinds().contains(NLFilterKind.INOUT_PORT)
					&& (port.getDirection() != DIR_INOUT))
				continue;
			// The match string is the gate display path, '/', the port name, the port's label from
			// buildPortPath, then its width text. For example, gate path top/u1, port a, label x
			// and width [3:0] give top/u1/a/x[3:0].
			String path = new StringBuilder(NLUtils.getGateDisplayPath(gate).toString("/")).append("/")
					.append(port.getName()).append(buildPortPath(port))
					.append((port.getWidthText() != null ? port.getWidthText() : "") + "").toString();
			// 1- if visible then show
			if (filter.isAccepted(path, lang, false))
				NLUtils.setVisibility(true, port);
			// 2- if hidden then hide
			if (filter.isAccepted(path, lang, true) && NLProcessors.isActive(port))
				NLUtils.showBases(port);
		}
	}

	private static void applyFilterToInstance(NLGate gate, INLFilter filter, LanguageKind lang,
			ElementPath displayPath, String parentPath, DProgressMonitor monitor) throws DCanceledException {
		checkCancelled(monitor);
		// Only INSTANCE and DESIGN gates are handled here.
		if (!((gate.getKind2() == NLGateKind.INSTANCE) || (gate.getKind2() == NLGateKind.DESIGN)))
			return;

		applySignalFilter(gate, filter, lang, parentPath, monitor);

		if (!gate.isTopLevel()
				&& (filter.getKinds().contains(NLFilterKind.INSTANCE) || filter.getKinds().contains(
						NLFilterKind.TYPE))) {
			boolean isActive = NLProcessors.isActive(gate);
			String instanceName = "";
			// Takes the instance name from a multi-line view label as the text between the first
			// '(' and the last character. For example, "u1\n(cpu)" yields "cpu". Without a newline
			// the name stays empty.
			String viewLabel = gate.getViewLabel() != null ? gate.getViewLabel() : "";
			if (viewLabel.contains("\n"))
				instanceName = viewLabel.substring(viewLabel.indexOf("(") + 1, viewLabel.length() - 1);
			ElementPath _path = displayPath.removeLastSegment();
			// path2 swaps the last display segment for that instance name and is what TYPE filters
			// match, while INSTANCE filters match the full parentPath.
			String path2 = new StringBuilder(_path.toString("/")).append("/").append(instanceName).toString();

			// 3- if visible then show
			if (isActive
					&& (filter.getKinds().contains(NLFilterKind.INSTANCE)
							&& filter.isAccepted(parentPath, lang, false) || filter.getKinds().contains(
							NLFilterKind.TYPE)
							&& filter.isAccepted(path2, lang, false)))
				NLUtils.setVisibility(true, gate);
			// 4- if hidden then hide
			if ((filter.getKinds().contains(NLFilterKind.INSTANCE) && filter.isAccepted(parentPath, lang, true) || filter
					.getKinds().contains(NLFilterKind.TYPE)
					&& filter.isAccepted(path2, lang, true))
					&& NLProcessors.isActive(gate)) {
				NLUtils.hideGate(gate);
				// After hideGate, ancestors below the top level get showBases, and the method
				// returns at the first inactive ancestor.
				NLInstanceGate iterator = gate.getParentGate();
				while (iterator != null && !iterator.isTopLevel()) {
					checkCancelled(monitor);
					// stop at the first inactive parent
					if (!NLProcessors.isActive(iterator))
						return;
					NLUtils.showBases(iterator);
					iterator = iterator.getParentGate();
				}
			}
		}
	}

	private static void applyGateFilter(NLGate gate, INLFilter filter, LanguageKind lang, ElementPath displayPath,
			boolean applyToControlGates, DProgressMonitor monitor) throws DCanceledException {
		checkCancelled(monitor);
		if (gate.isTopLevel())
			return;
		if (!filter.getKinds().contains(NLFilterKind.GATE))
			return;
		boolean isActive = NLProcessors.isActive(gate);
		boolean recompute = false;
		String path = displayPath.toString("/");

		// A '.*' pattern with an empty key applies to every non-top-level gate. With a key, it
		// applies only when the parent path plus a trailing slash passes matchesName, given a VLOG
		// flag from the language.
		if (filter.getPattern().equals(".*")) {
			// special
			if (filter.getKey().isEmpty()) {
				if (filter.isVisible() && isActive) {
					NLUtils.setVisibility(true, gate);
					recompute = true;
				} else if (filter.isHidden() && NLProcessors.isActive(gate)) {
					// Internal logic gates are left untouched by the hide branch unless
					// applyToControlGates is set.
					boolean isMuxI = gate instanceof NLLogicGate.NLInternalLogicGate;
					if (isMuxI && !applyToControlGates)
						return;
					NLUtils.hideGate(gate);
					recompute = true;
				}
			} else {
				ElementPath parent = displayPath.removeLastSegment();
				if (!filter.matchesName(new StringBuilder(parent.toString("/")).append("/").toString(),
						lang == LanguageKind.VLOG))
					return;
				if (filter.isVisible() && isActive) {
					NLUtils.setVisibility(true, gate);
					recompute = true;
				} else if (filter.isHidden() && NLProcessors.isActive(gate)) {
					boolean isMuxI = gate instanceof NLLogicGate.NLInternalLogicGate;
					if (isMuxI && !applyToControlGates)
						return;
					NLUtils.showBases(gate);
					recompute = true;
				}
			}
		} else {
			// Any other pattern only touches INSTANCE and BLOCK gates, matched on the full display
			// path.
			if ((gate.getKind2() == NLGateKind.INSTANCE) || (gate.getKind2() == NLGateKind.BLOCK)) {
				// 3- if visible then show
				if (isActive && filter.isAccepted(path, lang, false)) {
					NLUtils.setVisibility(true, gate);
					recompute = true;
				}
				// 4- if hidden then hide and show others
				if (NLProcessors.isActive(gate) && filter.isAccepted(path, lang, true)) {
					NLUtils.showBases(gate);
					NLInstanceGate iterator = gate.getParentGate();
					// walk up while the parents are active
					while (iterator != null && !iterator.isTopLevel() && NLProcessors.isActive(iterator)) {
						NLUtils.showBases(iterator);
						iterator = iterator.getParentGate();
					}
					recompute = true;
				}
			}
		}

		// When a BLOCK gate changed, its active sub-gates follow. If NLUtils.anyVisible reports
		// true they get showBases, otherwise they are all made visible.
		if (recompute && (gate.getKind2() == NLGateKind.BLOCK)) {
			if (NLUtils.anyVisible(gate)) {
				for (NLGate subGate : ((NLInstanceGate) gate).getGates()) {
					if (NLProcessors.isActive(subGate))
						NLUtils.showBases(subGate);
				}
			} else {
				for (NLGate subGate : ((NLInstanceGate) gate).getGates()) {
					if (NLProcessors.isActive(subGate))
						NLUtils.setVisibility(true, subGate);
				}
			}
		}
	}

	private static void applySignalFilter(NLGate gate, INLFilter filter, LanguageKind lang, String parentPath,
			DProgressMonitor monitor) throws DCanceledException {
		checkCancelled(monitor);
		if (!filter.getKinds().contains(NLFilterKind.SIGNAL))
			return;
		for (NLConnection connection : ((NLInstanceGate) gate).getConnections()) {
			checkCancelled(monitor);
			// The signal match string is parentPath, '/', the connection label, then every
			// non-null port width in port order. For example, top/u1, label clk and widths [0] and
			// [0] give top/u1/clk[0][0].
			StringBuilder path2 = new StringBuilder(new StringBuilder().append(parentPath).append("/")
					.append(connection.getViewLabel()).toString());
			for (NLPort port : connection.getPorts())
				if (port.getWidthText() != null)
					path2.append(port.getWidthText());
			// The visible rule leaves connections flagged IS_FOCUSED as they are, while the hidden
			// rule applies to any active connection.
			if (filter.getKinds().contains(NLFilterKind.SIGNAL))
				// 3- if visible then show
				if (filter.isAccepted(path2.toString(), lang, false) && !connection.hasFlag(IS_FOCUSED))
					NLUtils.setVisibility(true, connection);
			// 4- if hidden then hide
			if (filter.isAccepted(path2.toString(), lang, true) && NLProcessors.isActive(connection))
				NLUtils.showBases(connection);
		}
	}

	/**
	 * Prefers the port's non-empty view label, then the label of its first implicit-signal
	 * connection, each prefixed with '/'. Returns an empty string for a null port or when neither
	 * exists.
	 */
	private static String buildPortPath(NLPort port) {
		if (port == null)
			return "";
		if ((port.getViewLabel() != null) && !port.getViewLabel().isEmpty())
			return new StringBuilder().append("/").append(port.getViewLabel()).toString();
		for (NLConnection conn : port.getConnections())
			if (conn.isImplicitSignal())
				return new StringBuilder().append("/").append(conn.getViewLabel()).toString();
		return "";
	}
	/**
	 * A null monitor disables cancellation. Otherwise checkCanceled throws DCanceledException,
	 * which propagates through every caller and aborts the walk.
	 */
	private static void checkCancelled(DProgressMonitor monitor) throws DCanceledException {
		if (monitor != null)
			monitor.checkCanceled();
	}
}
