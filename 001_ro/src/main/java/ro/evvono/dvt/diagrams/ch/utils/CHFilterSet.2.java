package ro.evvono.dvt.diagrams.ch.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHObject;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter.CHFilterKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;
import ro.evvono.dvt.diagrams.filters.IDiagramFilterSet;

/**
 * Holds parsed filters split by kind; invisible filters go only to the global list, visible ones
 * to each list matching their kinds.
 */
public class CHFilterSet implements IDiagramFilterSet {

	private String name;

	private List<ICHFilter> containerFilters;
	private List<ICHFilter> transactionFilters;
	private List<ICHFilter> portFilters;
	private List<ICHFilter> globalFilters;

	private boolean reduceBlocks;
	private boolean reducePorts;

	public CHFilterSet(String name) {
		// A null name throws here; callers must pass a non-null name.
		this.name = name.trim();
	}

	public List<ICHFilter> getGlobalFilters() {
		if (globalFilters == null) {
			// Returns a shared empty list when no invisible filter was ever added; callers must
			// not add to it.
			return Collections.emptyList();
		}
		return globalFilters;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isReduceBlocks() {
		return reduceBlocks;
	}

	public void setReduceBlocks(boolean reduceBlocks) {
		this.reduceBlocks = reduceBlocks;
	}

	public boolean isReducePorts() {
		return reducePorts;
	}

	public void setReducePorts(boolean reducePorts) {
		this.reducePorts = reducePorts;
	}

	// find the last transaction filter that matches
	public ICHFilter findConnectionFilter(CHConnection connection) {
		// Returns null when no transaction filter was added, so callers must handle "no match".
		if (connection == null || transactionFilters == null) {
			return null;
		}
		String name = CHUtils.getConnectionPath(connection);
		CHPort sourcePort = connection.getSource();
		// Non-UVM source ports contribute nothing, so only the connection path is matched.
		String sourceUVMPortName = "";
		if (sourcePort instanceof CHUVMPort) {
			sourceUVMPortName = ((CHUVMPort) sourcePort).getTransactionType();
		}
		ICHFilter srcConnFilterFound = null;
		for (ICHFilter srcFilter : transactionFilters) {
			// No break: a later matching filter overrides an earlier one, so file order decides
			// precedence.
			if (srcFilter.matchesPath(name + sourceUVMPortName, false)) {
				srcConnFilterFound = srcFilter;
			}
		}
		return srcConnFilterFound;
	}

	// find the last port filter that matches
	public ICHFilter findPortFilter(CHPort port, LanguageKind lang) {
		if (port == null || portFilters == null) {
			return null;
		}

		String path = CHUtils.getParentPath(port);
		String portType = port.getTypeName(lang, false);

		ICHFilter portFilterFound = null;
		for (ICHFilter portFilter : portFilters) {

			// matches the port name
			if (portFilter.getKinds().contains(CHFilterKind.PORT)
					&& portFilter.matchesPath(path + port.getName(), false)) {
				portFilterFound = portFilter;
			}

			// matches the port type
			else if (portFilter.getKinds().contains(CHFilterKind.PORT_TYPE)
					&& portFilter.matchesPath(path + portType, false)) {
				portFilterFound = portFilter;
			}
		}
		return portFilterFound;
	}

	// find the last instance filter that matches
	public ICHFilter findContainerFilter(CHContainer container, LanguageKind lang) {
		if (container == null || containerFilters == null) {
			return null;
		}
		// The cast selects the CHObject overload of getParentPath.
		String path = CHUtils.getParentPath((CHObject) container);
		String typeName = container.getTypeName(lang, false);
		ICHFilter containerFilterFound = null;
		for (ICHFilter containerFilter : containerFilters) {

			// matches the instance name
			if (containerFilter.getKinds().contains(CHFilterKind.INSTANCE)
					&& containerFilter.matchesPath(path + container.getName(), false)) {
				containerFilterFound = containerFilter;
			}
			// matches the type name
			else if (containerFilter.getKinds().contains(CHFilterKind.TYPE)
					&& containerFilter.matchesPath(path + typeName, false)) {
				containerFilterFound = containerFilter;
			}
		}
		return containerFilterFound;
	}

	/**
	 * A filter with several kinds is added to several lists, so the same object may appear more
	 * than once across lists.
	 */
	public void addFilter(IDiagramFilter filter) {
		// accepts only CH filters
		if (!(filter instanceof ICHFilter)) {
			return;
		}
		ICHFilter chFilter = (ICHFilter) filter;
		// Invisible filters are kept only as global filters and never reach the kind lists,
		// whatever their kinds.
		if (!chFilter.isVisible()) {
			if (globalFilters == null) {
				globalFilters = new ArrayList<ICHFilter>();
			}
			globalFilters.add(chFilter);
			return;
		}
		for (CHFilterKind kind : chFilter.getKinds()) {
			switch (kind) {
			case INSTANCE:
			case TYPE:
				if (containerFilters == null) {
					containerFilters = new ArrayList<ICHFilter>();
				}
				containerFilters.add(chFilter);
				break;
			case TRANSACTION_TYPE:
				if (transactionFilters == null) {
					transactionFilters = new ArrayList<ICHFilter>();
				}
				transactionFilters.add(chFilter);
				break;
			case PORT_TYPE:
			case PORT:
				if (portFilters == null) {
					portFilters = new ArrayList<ICHFilter>();
				}
				portFilters.add(chFilter);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Parse a filter set from text
	 * 
	 * @param text
	 *            - parsed text
	 * @param existingFilterSet
	 *            - existing filter set which needs to be updated
	 * @return - the parsed filter set (the existing one when given), or null
	 *         if the text is null or empty
	 */
	public static CHFilterSet parseFilterSet(String text, CHFilterSet existingFilterSet) {

		if (text == null || text.isEmpty()) {
			return null;
		}

		// Line 0 is the set name; an optional "reducePorts" then "reduceBlocks" line follows, in
		// that order only; the rest are filter lines.
		String[] lines = text.split("\n");
		CHFilterSet newFilterSet = existingFilterSet != null ? existingFilterSet
				: new CHFilterSet(lines[0].trim());

		// Lists are cleared rather than replaced, so references already handed out see the new
		// content.
		if (newFilterSet.globalFilters != null) {
			newFilterSet.globalFilters.clear();
		}
		if (newFilterSet.containerFilters != null) {
			newFilterSet.containerFilters.clear();
		}
		if (newFilterSet.portFilters != null) {
			newFilterSet.portFilters.clear();
		}
		if (newFilterSet.transactionFilters != null) {
			newFilterSet.transactionFilters.clear();
		}
		newFilterSet.reduceBlocks = false;
		newFilterSet.reducePorts = false;

		if (lines.length == 1) {
			// no filters
			return newFilterSet;
		}

		int i = 1;
		// The flag lines must match exactly, with no trimming or case folding; "reduceBlocks"
		// before "reducePorts" leaves reducePorts false.
		if ("reducePorts".equals(lines[i])) {
			newFilterSet.reducePorts = true;
			i++;
		}
		if (lines.length > i && "reduceBlocks".equals(lines[i])) {
			newFilterSet.reduceBlocks = true;
			i++;
		}
		for (int j = i; j < lines.length; j++) {
			if (lines[j].trim().startsWith("#")) {
				// comment line
				continue;
			}
			String prefixPath = "";
			String filterName = "";
			boolean show = false;
			boolean isColorFilter = false;
			RGB color = null;

			// Lines without "matching" in any case are skipped silently.
			if (!lines[j].toLowerCase().contains("matching")) {
				continue;
			}

			String line = lines[j].trim();
			String lineLowerCase = line.toLowerCase();

			String filterKindsAsString;
			if (lineLowerCase.startsWith("show")) {
				show = true;
				// Kinds lie between the verb and "matching"; for "show ports matching top/u_*"
				// kinds is " ports " and the name is "top/u_*".
				filterKindsAsString = lineLowerCase.substring(4, lineLowerCase.indexOf("matching"));
				filterName = line.substring(lineLowerCase.indexOf("matching") + 8).trim();

			} else if (lineLowerCase.startsWith("hide")) {
				filterKindsAsString = lineLowerCase.substring(4, lineLowerCase.indexOf("matching"));
				filterName = line.substring(lineLowerCase.indexOf("matching") + 8).trim();

			} else if (lineLowerCase.startsWith("color")) {
				isColorFilter = true;
				filterKindsAsString = lineLowerCase.substring(5, lineLowerCase.indexOf("matching"));
				filterName = line.substring(lineLowerCase.indexOf("matching") + 8).trim();

				// get the color if exists
				if (lineLowerCase.contains("using")) {
					// With "using", the name ends before "using", e.g. "color types matching a/b
					// using red" gives name "a/b" and color text "red". The color text is
					// lowercased.
					filterName = line.substring(lineLowerCase.indexOf("matching") + 8,
							lineLowerCase.indexOf("using")).trim();
					String colorAsString = lineLowerCase.substring(lineLowerCase.indexOf("using") + 5).trim();
					color = IDiagramFilterSet.parseColor(colorAsString, filterName);

				}
			} else {
				// wrong filter syntax
				continue;
			}

			if (filterKindsAsString.trim().isEmpty() || filterName.trim().isEmpty()) {
				// wrong syntax
				continue;
			}
			// Everything up to the last slash becomes the path prefix, so "top/env/agt" gives
			// prefix "top/env/" and name "agt".
			if (filterName.contains("/")) {
				prefixPath = filterName.substring(0, filterName.lastIndexOf("/") + 1);
				filterName = filterName.substring(prefixPath.length()).trim();
			}
			String[] filterKinds = filterKindsAsString.split(",");
			Set<CHFilterKind> kinds = EnumSet.noneOf(CHFilterKind.class);

			for (String kind : filterKinds) {
				if (kind.trim().isEmpty()) {
					continue;
				}

				// Only these lowercase spellings are recognized; unknown words are ignored, so a
				// filter may end up with no kinds and join no kind list.
				switch (kind.trim()) {
				case "instances":
				case "instance":
					kinds.add(CHFilterKind.INSTANCE);
					break;
				case "ports":
				case "port":
					kinds.add(CHFilterKind.PORT);
					break;
				case "port types":
				case "port type":
					kinds.add(CHFilterKind.PORT_TYPE);
					break;
				case "types":
				case "type":
					kinds.add(CHFilterKind.TYPE);
					break;
				case "transaction types":
				case "transaction type":
					kinds.add(CHFilterKind.TRANSACTION_TYPE);
					break;
				default:
				}
			}

			// add the filter
			if (isColorFilter) {
				newFilterSet.addFilter(
						new CHColorFilter(filterName, prefixPath.replaceAll(" ", ""), kinds, color));
			} else {
				newFilterSet.addFilter(
						new CHExcludeFilter(filterName, prefixPath.replaceAll(" ", ""), kinds, show));
			}
		}
		return newFilterSet;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The reduce flags are not part of hashCode or equals.
		result = prime * result + ((globalFilters == null) ? 0 : globalFilters.hashCode());
		result = prime * result + ((containerFilters == null) ? 0 : containerFilters.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((portFilters == null) ? 0 : portFilters.hashCode());
		result = prime * result + ((transactionFilters == null) ? 0 : transactionFilters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHFilterSet other = (CHFilterSet) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (globalFilters == null) {
			if (other.globalFilters != null)
				return false;
		} else if (!globalFilters.equals(other.globalFilters))
			return false;
		if (containerFilters == null) {
			if (other.containerFilters != null)
				return false;
		} else if (!containerFilters.equals(other.containerFilters))
			return false;
		if (portFilters == null) {
			if (other.portFilters != null)
				return false;
		} else if (!portFilters.equals(other.portFilters))
			return false;
		if (transactionFilters == null) {
			if (other.transactionFilters != null)
				return false;
		} else if (!transactionFilters.equals(other.transactionFilters))
			return false;
		return true;
	}

}
