/*
 * Parses a multi-line text into diagram filters and sorts them by kind so the find methods can
 * pick the filter for a container, port or connection. parseFilterSet reads the first line as the
 * name when no set is passed in, then the optional reducePorts and reduceBlocks flags, then each
 * "show", "hide" or "color" line with a "matching" pattern, and passes every built filter to
 * addFilter. addFilter creates each list only when the first filter of that kind arrives, so a
 * null list means no such filter was ever added. Each find method scans its list to the end and
 * returns the last match, so later lines override earlier ones. Parsing into an existing set first
 * clears its lists and flags, so lookups must follow the parse.
 */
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
 * A named set of diagram filters, split by filter kind into container, transaction and port lists
 * that stay null until a filter of that kind is added. reduceBlocks and reducePorts are not part
 * of equals or hashCode.
 * <p>
 * Holds parsed filters split by kind; filters looked up by kind go to each list matching their
 * kinds, the others to the general list, and invisible filters also to the global list.
 */
public class CHFilterSet implements IDiagramFilterSet {

    /**
     * Trimmed once in the constructor, which throws NullPointerException for a null name because
     * it calls trim on it.
     */
    private String name;
    /**
     * Receives every filter whose kinds include INSTANCE or TYPE; addFilter adds a filter once per
     * matching kind, so a filter with both kinds sits here twice, which does not change which
     * filter a lookup returns last.
     */
    private List<ICHFilter> containerFilters;
    private List<ICHFilter> transactionFilters;
    private List<ICHFilter> portFilters;
    /**
     * Filters for which isKindFilter() is false; they go only here, plus the global list when
     * invisible.
     */
    private List<ICHFilter> filters;
    private boolean reduceBlocks;
    private boolean reducePorts;

    public CHFilterSet(String name) {
        this.name = name.trim();
    }

    /**
     * Returns the list of filters that are not sorted into the container, transaction or port filter lists.
     */
    public List<ICHFilter> getFilters() {
        // The empty list returned when nothing was added is immutable, so callers must not add to
        // it.
        if (filters == null)
            return Collections.emptyList();
        return filters;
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

    /**
     * Returns null when there is no connection or no transaction filter. The key is the
     * connection's common path with the source port type appended and no separator, so a path P
     * and port type T are matched as the text P+T. A source that is not a CHUVMPort contributes an
     * empty type, and only the path is matched.
     */
    public ICHFilter findConnectionFilter(CHConnection connection) {
        if (connection == null || this.transactionFilters == null)
            return null;
        String connectionPath = CHUtils.getCommonPath(connection);
        CHPort port = connection.getSource();
        String portType = "";
        if (port instanceof CHUVMPort) {
            portType = ((CHUVMPort)port).getPortType();
        }
        ICHFilter result = null;
        // No break: the loop runs to the end so the last matching filter wins.
        for (ICHFilter f : this.transactionFilters) {
            if (f.matchesPath(connectionPath + portType, false)) {
                result = f;
            }
        }
        return result;
    }


    /**
     * Uses the port's package path as prefix: PORT filters test it joined with the port name, and
     * PORT_TYPE filters test it joined with the port's label for the given language.
     */
    public ICHFilter findPortFilter(CHPort port, LanguageKind language) {
        if (port == null || this.portFilters == null)
            return null;
        String path = CHUtils.getPackagePath(port);
        String portType = port.getLabel(language, false);
        ICHFilter result = null;

        // A filter carrying both kinds matches if either test succeeds; as in the other lookups,
        // the last match in list order is returned.
        for (ICHFilter f : this.portFilters) {
            if ( (f.getKinds().contains(CHFilterKind.PORT) && f.matchesPath(path + port.getName(), false))
                    || (f.getKinds().contains(CHFilterKind.PORT_TYPE) && f.matchesPath(path + portType, false))) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Finds if there exists a container filter that matches the given CHContainer, depending on the type of the filter.
     * If the filter has set in its "filter kind" set the value "TYPE", then the container label is checked with the filter
     * If the filter has set in its "filter kind" set the value "INSTANCE", then the container name is checked with the filter
     * The last fulfilled filter will be returned.
     */
    public ICHFilter findContainerFilter(CHContainer container, LanguageKind language) {
        if (container == null || this.containerFilters == null)
            return null;
        // Same scheme as ports: INSTANCE filters test package path plus container name, TYPE
        // filters test package path plus label.
        String path = CHUtils.getPackagePath((CHObject) container);
        String containerType = container.getLabel(language, false);
        ICHFilter result = null;
        for (ICHFilter f : this.containerFilters) {
            if ((f.getKinds().contains(CHFilterKind.INSTANCE) && f.matchesPath(path + container.getName(), false))
                    || (f.getKinds().contains(CHFilterKind.TYPE) && f.matchesPath(path + containerType, false))) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Adds a filter to the list of filters of a filter set depending on the filter kinds of that filter.
     * For example if a filter with FILTER_KIND == TYPE it will be added to the list of containerFilters
     */
    public void addFilter(IDiagramFilter f) {
        // Objects that are not ICHFilter are ignored without any error.
        if (!(f instanceof ICHFilter))
            return;
        ICHFilter filter = (ICHFilter) f;
        // There is no return here, so an invisible filter is also routed into the general or kind
        // lists below.
        if (!filter.isVisible()) {
            if (this.globalFilters == null)
                this.globalFilters = new ArrayList<>();
            this.globalFilters.add(filter);
        }
        // Non-kind filters go only to the general list; the kind switch below is skipped for them.
        if (filter.isKindFilter() == false) {
            if (this.filters == null)
                this.filters = new ArrayList<>();
            this.filters.add(filter);
            return;
        }

        for (CHFilterKind filterKind : filter.getKinds()) {
            // Kinds not named in the switch add the filter to no kind list.
            switch (filterKind) {
                case INSTANCE:
                case TYPE:
                    if (this.containerFilters == null)
                        this.containerFilters = new ArrayList<>();
                    this.containerFilters.add(filter);
                    break;
                case TRANSACTION_TYPE:
                    if (this.transactionFilters == null)
                        this.transactionFilters = new ArrayList<>();
                    this.transactionFilters.add(filter);
                    break;
                case PORT_TYPE:
                case PORT:
                    if (this.portFilters == null)
                        this.portFilters = new ArrayList<>();
                    this.portFilters.add(filter);
                    break;
            }
        }
    }


    /**
     * Returns null for a null or empty text. When filterSet is given it is reused and keeps its
     * own name, and the first line is then ignored. Example: "S\nreducePorts\nhide instances
     * matching top/env/a*" gives name "S", reducePorts true, and one exclude filter with pattern
     * "a*", path "top/env/", kinds {INSTANCE} and show flag false.
     */
    public static CHFilterSet parseFilterSet(String value, CHFilterSet filterSet) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Split on "\n" only; the two flag lines are compared without trimming, so they must be
        // exactly "reducePorts" or "reduceBlocks" with no spaces or other characters.
        String[] lines = value.split("\n");

        CHFilterSet result;

        if (filterSet != null) {
            result = filterSet;
        } else {
            result = new CHFilterSet(lines[0].trim());
        }

        // Lists are cleared in place rather than set to null, so a reparsed set with no filters
        // holds empty lists and is not equal to a new set whose lists are still null.
        if (result.filters != null) {
            result.filters.clear();
        }
        if (result.containerFilters != null) {
            result.containerFilters.clear();
        }
        if (result.portFilters != null) {
            result.portFilters.clear();
        }
        if (result.transactionFilters != null) {
            result.transactionFilters.clear();
        }
        if (result.globalFilters != null) {
            result.globalFilters.clear();
        }

        result.reduceBlocks = false;
        result.reducePorts = false;

        // A text with only a name line yields an empty set with both flags false.
        if (lines.length == 1) {
            return result;
        }

        int startLine = 1;

        // The flags are read only right after the name and only in this order; with reduceBlocks
        // first, the reducePorts line that follows is skipped by the loop because it has no
        // "matching".
        if ("reducePorts".equals(lines[startLine])) {
            result.reducePorts = true;
            startLine++;
        }

        if (lines.length > startLine && "reduceBlocks".equals(lines[startLine])) {
            result.reduceBlocks = true;
            startLine++;
        }

        for (int lineNr = startLine; lineNr < lines.length; lineNr++) {
            // Lines whose trimmed text starts with "#" are comments.
            if (lines[lineNr].trim().startsWith("#")) {
                continue;
            }

            boolean showTransactionFilter = false;
            boolean colorFilter = false;

            RGB color = null;

            // The test is case-insensitive, so "Matching" also counts; lines without the word are
            // dropped.
            if (!lines[lineNr].toLowerCase().contains("matching")) {
                continue;
            }

            String filterLine = lines[lineNr].trim();
            String filterLineLC = filterLine.toLowerCase();

            String kinds;
            String filter;

            if (filterLineLC.startsWith("show")) {
                showTransactionFilter = true;
                // The kinds text is everything between the 4-letter keyword and the first
                // "matching", taken from the lowercased line; the pattern comes from the original
                // line after the 8 letters of "matching", so its case is kept.
                kinds = filterLineLC.substring(4, filterLineLC.indexOf("matching"));
                filter = filterLine.substring(filterLineLC.indexOf("matching") + 8).trim();
            } else if (filterLineLC.startsWith("hide")) {
                kinds = filterLineLC.substring(4, filterLineLC.indexOf("matching"));
                filter = filterLine.substring(filterLineLC.indexOf("matching") + 8).trim();
            } else if (filterLineLC.startsWith("color")) {
                colorFilter = true;
                // "color" is 5 letters long, hence the offset 5 here instead of 4.
                kinds = filterLineLC.substring(5, filterLineLC.indexOf("matching"));
                filter = filterLine.substring(filterLineLC.indexOf("matching") + 8).trim();
                // With "using", the pattern is the text between "matching" and "using", and the
                // color text after "using" is lowercased before it goes to parseColor; without it
                // the color stays null.
                if (filterLineLC.contains("using")) {
                    filter = filterLine.substring(filterLineLC.indexOf("matching") + 8,
                            filterLineLC.indexOf("using")).trim();
                    String colorStr = filterLineLC.substring(filterLineLC.indexOf("using") + 5).trim();
                    color = IDiagramFilterSet.parseColor(colorStr, filter);
                }
            } else {
                continue;
            }

            // A line with no kind words or no pattern produces no filter.
            if (kinds.trim().isEmpty() || filter.trim().isEmpty())
                continue;

            // determine path from filter:
            String path = "";
            // Everything up to and including the last "/" becomes the path and the rest the
            // pattern: "top/env/a*" gives path "top/env/" and pattern "a*"; without a slash the
            // path is empty.
            if (filter.contains("/")) {
                path = filter.substring(0, filter.lastIndexOf("/") + 1);
                filter = filter.substring(path.length()).trim();
            }

            String[] kindList = kinds.split(",");
            // Kind words are comma-separated, case-insensitive and accepted in singular or plural;
            // unknown words are ignored, and only outer spaces are trimmed, so "port  type" with
            // two inner spaces matches nothing.
            Set<CHFilterKind> k = EnumSet.noneOf(CHFilterKind.class);

            for (String kind : kindList) {
                if (kind.trim().isEmpty()) {
                    continue;
                }

                switch (kind.trim()) {
                    case "transaction type":
                    case "transaction types":
                        k.add(CHFilterKind.TRANSACTION_TYPE);
                        break;
                    case "instance":
                    case "instances":
                        k.add(CHFilterKind.INSTANCE);
                        break;
                    case "type":
                    case "types":
                        k.add(CHFilterKind.TYPE);
                        break;
                    case "port":
                    case "ports":
                        k.add(CHFilterKind.PORT);
                        break;
                    case "port type":
                    case "port types":
                        k.add(CHFilterKind.PORT_TYPE);
                        break;
                }
            }

            // Color lines become color filters and show or hide lines exclusion filters carrying
            // the show flag; all spaces are removed from the path first.
            if (colorFilter) {
                result.addFilter(new CHColorFilter(filter, path.replaceAll(" ", ""), k, color));
            } else {
                result.addFilter(new CHExcludeFilter(filter, path.replaceAll(" ", ""), k, showTransactionFilter));
            }
        }
        return result;
    }


    /**
     * Uses the same five fields as equals, so equal sets hash alike; the global list and the two
     * reduce flags are left out of both.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filters == null) ? 0 : filters.hashCode());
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
        if (filters == null) {
            if (other.filters != null)
                return false;
        } else if (!filters.equals(other.filters))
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
	/**
	 * Invisible filters, each also held by the general list or a kind list; parseFilterSet clears
	 * it along with the others, and equals ignores it.
	 */
	private List<ICHFilter> globalFilters;

	/**
	 * Returns an immutable empty list until an invisible filter has been added.
	 */
	public List<ICHFilter> getGlobalFilters() {
		if (globalFilters == null) {
			return Collections.emptyList();
		}
		return globalFilters;
	}

}
