/*
 * Turns a text description of netlist filters into categorised filter lists and answers which
 * filter applies to a given gate, port or connection. parse resets a set and reads a name line,
 * optional flag lines and show/hide/color rule lines. It builds NLExcludeFilter or NLColorFilter
 * objects, which addFilter sorts into gate, port, signal or invalid lists by their kinds. The
 * three find methods build a slash-separated path for the element, pick a language kind (the
 * instance gate's own, otherwise VLOG) and return an accepting filter or null. The reduce/hide
 * flags read from the text are what NLConfig's *Effective getters return when this set is
 * attached.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;
import ro.evvono.dvt.diagrams.filters.IDiagramFilterSet;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter.NLFilterKind;
import ro.evvono.dvt.model.reflection.ElementPath;

public class NLFilterSet implements IDiagramFilterSet {
	/**
	 * Name of the set: the trimmed first line of the parsed text. equals and hashCode include it.
	 */
	private String filterText;

	/**
	 * Each of the four lists stays null until addFilter first needs it. The finders treat null as
	 * having no filters of that group.
	 */
	private List<INLFilter> gateFilters;
	private List<INLFilter> connectionFilters;
	private List<INLFilter> portFilters;
	private List<INLFilter> otherFilters;

	/**
	 * Set only from the flag lines in parse, or through the setters. parse resets all three to
	 * false before reading.
	 */
	private boolean reduceGates;
	private boolean reducePorts;
	private boolean hidePlainAssigns;

	/**
	 * The text must not be null, since trim() would throw NullPointerException.
	 */
	public NLFilterSet(final String filterText) {
		this.filterText = filterText.trim();
	}

	public List<INLFilter> getOtherFilters() {
		// When no filter was added, returns the immutable empty list. Callers never see null, but
		// they must not add to the result in that case.
		if (otherFilters == null) {
			return Collections.emptyList();
		} else {
			return otherFilters;
		}
	}

	@Override
	public String getName() {
		return filterText;
	}

	public boolean isReduceGates() {
		return reduceGates;
	}

	public void setReduceGates(final boolean reduceGates) {
		this.reduceGates = reduceGates;
	}

	public boolean isReducePorts() {
		return reducePorts;
	}

	public void setReducePorts(final boolean reducePorts) {
		this.reducePorts = reducePorts;
	}

	public boolean isHidePlainAssigns() {
		return hidePlainAssigns;
	}

	public void setHidePlainAssigns(final boolean hidePlainAssigns) {
		this.hidePlainAssigns = hidePlainAssigns;
	}

	/**
	 * Returns null for a null connection or when no signal filter was added. Connections whose
	 * gate is not an instance gate are matched with the VLOG language kind.
	 */
	public INLFilter findConnectionFilter(final NLConnection connection) {
		if (connection == null || connectionFilters == null) {
			return null;
		}

		final NLGate gate = connection.getGate();
		LanguageKind gateLanguageKind = null;
		if (gate instanceof NLInstanceGate) {
			gateLanguageKind = ((NLInstanceGate) gate).getLanguageKind2();
		} else {
			gateLanguageKind = LanguageKind.VLOG;
		}
		final String gatePath = NLUtils.getGateDisplayPath(gate).toString("/");

		INLFilter result = null;
		// For an edge, each child connection is tested against every filter. The first accepting
		// filter fixes the colour and is the result. Any later accepting filter with a different
		// colour makes the match ambiguous, so null is returned.
		if (connection.isEdge()) {
			RGB colorCandidate = null;
			for (final NLConnection child : connection.getConnections()) {
				for (final INLFilter filter : connectionFilters) {
					if (filter.isAccepted(gatePath + "/" + child.getViewLabel(), gateLanguageKind,
							false)) {
						if (colorCandidate == null) {
							colorCandidate = filter.getColor();
							result = filter;
						} else {
							if (!filter.getColor().equals(colorCandidate)) {
								return null;
							}
						}
					}
				}
			}
		} else {
			// For a plain connection, the last accepting filter in list order wins. Example: a
			// gate path rendered as top/u1, label data and a port width [7:0] give the candidate
			// path top/u1/data[7:0].
			for (final INLFilter filter : connectionFilters) {
				final StringBuilder connectionPath = new StringBuilder(gatePath + "/"
						+ connection.getViewLabel());
				appendPortNames(connection, connectionPath);
				if (filter.isAccepted(connectionPath.toString(), gateLanguageKind, false)) {
					result = filter;
				}
			}
		}
		return result;
	}

	/**
	 * Appends each port's width text directly, with no separator, and skips ports whose width text
	 * is null. A null port collection adds nothing.
	 */
	private void appendPortNames(final NLConnection connection, final StringBuilder connectionPath) {
		final Collection<NLPort> ports = connection.getPorts();

		if (ports == null) {
			return;
		}
		for (final NLPort port : ports) {
			if (port.getWidthText() != null) {
				connectionPath.append(port.getWidthText());
			}
		}
	}

	/**
	 * Edge ports never get a filter. The path is the gate path, a slash, the port label and its
	 * width text, and the last accepting filter wins.
	 */
	public INLFilter findPortFilter(final NLPort port) {
		if (port == null || port.isEdge() || portFilters == null) {
			return null;
		}

		final NLGate gate = port.getGate();
		LanguageKind gateLanguageKind = null;
		if (gate instanceof NLInstanceGate) {
			gateLanguageKind = ((NLInstanceGate) gate).getLanguageKind2();
		} else {
			gateLanguageKind = LanguageKind.VLOG;
		}
		final String portPath = NLUtils.getGateDisplayPath(gate).toString("/") + "/"
				+ port.getViewLabel() + (port.getWidthText() != null ? port.getWidthText() : "");

		INLFilter result = null;
		for (final INLFilter filter : portFilters) {
			// Direction kinds narrow a filter. INPUT_PORT needs an in or inout port, OUTPUT_PORT
			// an out or inout port, and INOUT_PORT an inout port; a filter carrying only PORT
			// applies to any direction. Example: an out port skips an INPUT_PORT filter but is
			// still tested against an OUTPUT_PORT one.
			if ((filter.getKinds().contains(NLFilterKind.INPUT_PORT) && port.getDirection() != NLPortDirection.DIR_IN && port
					.getDirection() != NLPortDirection.DIR_INOUT)
					|| (filter.getKinds().contains(NLFilterKind.OUTPUT_PORT) && port.getDirection() != NLPortDirection.DIR_OUT && port
							.getDirection() != NLPortDirection.DIR_INOUT)
					|| (filter.getKinds().contains(NLFilterKind.INOUT_PORT) && port.getDirection() != NLPortDirection.DIR_INOUT)) {
				continue;
			}

			if (filter.isAccepted(portPath, gateLanguageKind, false)) {
				result = filter;
			}
		}
		return result;
	}

	/**
	 * Top-level gates and gates of LOGIC kind are never filtered.
	 */
	public INLFilter findGateFilter(final NLGate gate) {
		if (gate == null || gate.isTopLevel() || gate.getKind2() == NLGateKind.LOGIC
				|| gateFilters == null) {
			return null;
		}
		INLFilter result = null;
		LanguageKind gateLanguageKind = null;
		if (gate instanceof NLInstanceGate) {
			gateLanguageKind = ((NLInstanceGate) gate).getLanguageKind2();
		} else {
			gateLanguageKind = LanguageKind.VLOG;
		}

		//Build the instance path.
		final ElementPath displayPath = NLUtils.getGateDisplayPath(gate);
		final String instancePath = displayPath.toString("/");
		String blockName = "";
		final String viewLabel = gate.getViewLabel();
		// A label spanning several lines carries the block name in parentheses at its end. The
		// text from after the first "(" up to the last character is taken, so the label u1,
		// newline, (adder) gives adder.
		if (viewLabel != null && viewLabel.contains("\n")) {
			blockName = viewLabel.substring(viewLabel.indexOf("(") + 1, viewLabel.length() - 1);
		}
		//Build the block path with parent scope            
		final ElementPath blockPathParent = displayPath.removeLastSegment();
		// TYPE filters match this path, the parent scope plus the block name, not the instance
		// path. Example: instance path top/core/u1 with block adder gives top/core/adder.
		final String blockPath = blockPathParent.toString("/") + "/" + blockName;

		for (final INLFilter filter : gateFilters) {
			// INSTANCE and TYPE kinds apply only to instance gates that are neither logic gates
			// nor bundle gates.
			if ((gate instanceof NLInstanceGate && !(gate instanceof NLLogicGate) && !(gate instanceof NLBundleGate))
			    && 
			   ((filter.getKinds().contains(NLFilterKind.INSTANCE)
					        && filter.isAccepted(instancePath, gateLanguageKind, false)) 
					    || (filter.getKinds().contains(NLFilterKind.TYPE) 
					        && filter.isAccepted(blockPath, gateLanguageKind, false)))){
				result = filter;
			} 
			// A GATE filter whose pattern is exactly .* also matches a gate with an empty instance
			// path, without calling isAccepted. Other GATE filters need a non-empty view label and
			// an accepted instance path. Each match overwrites the earlier one, so the last
			// accepting filter wins.
			if(filter.getKinds().contains(NLFilterKind.GATE) && filter.getPattern().equals(".*")){
				if(instancePath.isEmpty() || filter.isAccepted(instancePath, gateLanguageKind, false)){
					result = filter;
				}
			}else if (filter.getKinds().contains(NLFilterKind.GATE) && viewLabel != null && !viewLabel.isEmpty()
					&& filter.isAccepted(instancePath, gateLanguageKind, false)) {
				result = filter;
			}
		}
		return result;
	}

	/**
	 * Filters that are not INLFilter are ignored. Invalid ones go only to otherFilters, which none
	 * of the finders consult.
	 */
	public void addFilter(final IDiagramFilter objFilter) {
		if (!(objFilter instanceof INLFilter)) {
			return;
		}
		final INLFilter filter = (INLFilter) objFilter;
		if (!filter.isValid()) {
			if (otherFilters == null) {
				otherFilters = new ArrayList<INLFilter>();
			}
			otherFilters.add(filter);
			return;

		}
		// A valid filter is added once per kind it carries, so one with both GATE and INSTANCE
		// sits twice in gateFilters. The copies are adjacent, which leaves each finder's
		// last-match result unchanged. A filter with an empty kind set is stored nowhere.
		for (final NLFilterKind kind : filter.getKinds()) {
			switch (kind) {
			case GATE:
			case INSTANCE:
			case TYPE:
				if (gateFilters == null) {
					gateFilters = new ArrayList<INLFilter>();
				}
				gateFilters.add(filter);
				break;
			case PORT:
			case INPUT_PORT:
			case OUTPUT_PORT:
			case INOUT_PORT:
				if (portFilters == null) {
					portFilters = new ArrayList<INLFilter>();
				}
				portFilters.add(filter);
				break;
			case SIGNAL:
				if (connectionFilters == null) {
					connectionFilters = new ArrayList<INLFilter>();
				}
				connectionFilters.add(filter);
				break;
			}
		}

	}

	/**
	 * Returns null for null or empty text. If currentSet is given, that object is reset and
	 * refilled in place and keeps its own name; otherwise the trimmed first line names a new set.
	 */
	public static NLFilterSet parse(final String text, final NLFilterSet currentSet) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		final String[] lines = text.split("\n");
		final NLFilterSet filterSet = currentSet != null ? currentSet : new NLFilterSet(
				lines[0].trim());

		// The lists are cleared rather than set to null. A re-parsed set therefore holds empty
		// lists, and equals tells these apart from the null lists of a set that never had filters.
		if (filterSet.otherFilters != null) {
			filterSet.otherFilters.clear();
		}
		if (filterSet.gateFilters != null) {
			filterSet.gateFilters.clear();
		}
		if (filterSet.portFilters != null) {
			filterSet.portFilters.clear();
		}
		if (filterSet.connectionFilters != null) {
			filterSet.connectionFilters.clear();
		}
		filterSet.reduceGates = false;
		filterSet.reducePorts = false;
		filterSet.hidePlainAssigns = false;
		if (lines.length == 1) {
			return filterSet;
		}

		// Flag lines are optional, but they must follow the name in this fixed order and match
		// exactly, without trimming. A flag line out of order falls through to the rule loop and
		// is dropped there because it lacks matching.
		int line = 1;
		if ("reducePorts".equals(lines[line])) {
			filterSet.reducePorts = true;
			line++;
		}
		if (lines.length > line && "reduceGates".equals(lines[line])) {
			filterSet.reduceGates = true;
			line++;
		}
		if (lines.length > line && "hidePlainAssigns".equals(lines[line])) {
			filterSet.hidePlainAssigns = true;
			line++;
		}
		for (int i = line; i < lines.length; i++) {
			if (lines[i].trim().startsWith("#")) {
				continue;
			}
			String elements = "";
			String pathFilter = "";
			boolean showOnly = false;
			int colorized = 0;
			RGB color = null;
			// Rule lines read show, hide or color, then the elements, then matching, then the
			// path, with keywords in any case. Elements are lower-cased while the path keeps its
			// case. Lines that start with another word are skipped.
			if (lines[i].toLowerCase().contains("matching")) {
				final String trim = lines[i].trim();
				String lowerLine = trim.toLowerCase();
				if (lowerLine.startsWith("show")) {
					showOnly = true;
					elements = lowerLine.substring(4, lowerLine.indexOf("matching"));
					pathFilter = trim.substring(lowerLine.indexOf("matching") + 8).trim();
				} else if (lowerLine.startsWith("hide")) {
					elements = lowerLine.substring(4, lowerLine.indexOf("matching"));
					pathFilter = trim.substring(lowerLine.indexOf("matching") + 8).trim();
				} else if (lowerLine.startsWith("color")) {
					// For a color line, the path ends before using and the colour is parsed from
					// the text after it. Without using, the colour stays null.
					colorized = 1;
					elements = lowerLine.substring(5, lowerLine.indexOf("matching"));
					pathFilter = trim.substring(lowerLine.indexOf("matching") + 8).trim();

					//Get the color
					if (lowerLine.contains("using")) {
						pathFilter = trim.substring(lowerLine.indexOf("matching") + 8,
								lowerLine.indexOf("using")).trim();
						final String colorText = lowerLine.substring(lowerLine.indexOf("using") + 5)
								.trim();
						color = IDiagramFilterSet.parseColor(colorText, pathFilter);
					}
				} else {
					continue;
				}
				if (elements.trim().isEmpty() || pathFilter.trim().isEmpty()) {
					continue;
				}
				String parentPath = "";
				// The path is split after its last slash, and spaces are later removed from the
				// parent part. Example: hide signals matching top/core/clk gives parent top/core/,
				// pattern clk, kinds {SIGNAL}, and an NLExcludeFilter with showOnly false.
				if (pathFilter.contains("/")) {
					parentPath = pathFilter.substring(0, pathFilter.lastIndexOf("/") + 1);
					pathFilter = pathFilter.substring(parentPath.length()).trim();
				}
				final String[] parts = elements.split(",");
				final Set<NLFilterKind> kinds = EnumSet.noneOf(NLFilterKind.class);
				for (final String part : parts) {
					if (part.trim().isEmpty()) {
						continue;
					}
					// Each comma-separated element is trimmed and mapped to a kind. Singular and
					// plural both work, and unknown words are ignored.
					switch (part.trim()) {
					case "blocks":
					case "block":
						kinds.add(NLFilterKind.GATE);
						break;
					case "instances":
					case "instance":
						kinds.add(NLFilterKind.INSTANCE);
						break;
					case "types":
					case "type":
						kinds.add(NLFilterKind.TYPE);
						break;
					case "signals":
					case "signal":
						kinds.add(NLFilterKind.SIGNAL);
						break;
					case "port":
					case "ports":
						kinds.add(NLFilterKind.PORT);
						break;
					case "input port":
					case "input ports":
						kinds.add(NLFilterKind.INPUT_PORT);
						break;
					case "output port":
					case "output ports":
						kinds.add(NLFilterKind.OUTPUT_PORT);
						break;
					case "inout port":
					case "inout ports":
						kinds.add(NLFilterKind.INOUT_PORT);
						break;
					}
				}

				if (colorized != 0) {
					filterSet.addFilter(new NLColorFilter(pathFilter, parentPath.replaceAll(" ",
							""), kinds, color));
					continue;
				}
				filterSet.addFilter(new NLExcludeFilter(pathFilter,
						parentPath.replaceAll(" ", ""), kinds, showOnly));
			}
		}
		return filterSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash and equality cover the name and the four lists but not the three reduce/hide flags.
		// Two sets differing only in those flags therefore compare equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((otherFilters == null) ? 0 : otherFilters.hashCode());
		result = prime * result + ((gateFilters == null) ? 0 : gateFilters.hashCode());
		result = prime * result + ((filterText == null) ? 0 : filterText.hashCode());
		result = prime * result + ((portFilters == null) ? 0 : portFilters.hashCode());
		result = prime * result
				+ ((connectionFilters == null) ? 0 : connectionFilters.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NLFilterSet other = (NLFilterSet) obj;
		if (filterText == null) {
			if (other.filterText != null)
				return false;
		} else if (!filterText.equals(other.filterText))
			return false;
		if (otherFilters == null) {
			if (other.otherFilters != null)
				return false;
		} else if (!otherFilters.equals(other.otherFilters))
			return false;
		if (gateFilters == null) {
			if (other.gateFilters != null)
				return false;
		} else if (!gateFilters.equals(other.gateFilters))
			return false;
		if (portFilters == null) {
			if (other.portFilters != null)
				return false;
		} else if (!portFilters.equals(other.portFilters))
			return false;
		if (connectionFilters == null) {
			if (other.connectionFilters != null)
				return false;
		} else if (!connectionFilters.equals(other.connectionFilters))
			return false;
		return true;
	}
}
