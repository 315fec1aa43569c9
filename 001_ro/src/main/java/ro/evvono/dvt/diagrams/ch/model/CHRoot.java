/*
 * Holds one diagram root: a top component, a design, the connections between their ports, a
 * language and an index capped by a fixed limit. copy duplicates the two root containers and the
 * scalar state but leaves connections null. copyWithConnections starts from that copy and walks
 * the original trees to add copied ports and children onto it, recording each original port
 * against its copy. It then rebuilds every connection whose two ends were both copied. equals and
 * hashCode compare the same six fields, with index taken raw rather than capped.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class CHRoot {
    private CHUVMComponent component;
    private CHDesign design;
    private List<CHConnection> connections;
    /**
     * Upper bound applied by getIndex; fixed at construction and carried over by copy.
     */
    private final int limit;
    private int index;
    private LanguageKind language;

    /**
     * Shared placeholder with no containers or connections; its limit of -1 makes getIndex return
     * -1 for any index of 0 or more.
     */
    public static final CHRoot EMPTY = new CHRoot(null, null, null, -1);

    /**
     * Language defaults to VLOG here; the five-argument constructor overwrites it after
     * delegating.
     */
    public CHRoot (CHUVMComponent topComp, CHDesign design, List<CHConnection> connections2, int limit) {
        this.component = topComp;
        this.design = design;
        this.connections = connections2;
        this.limit = limit;
        this.language = LanguageKind.VLOG;
    }

    public CHRoot (CHUVMComponent topComp, CHDesign design, List<CHConnection> connections2, int limit, LanguageKind language) {
        this(topComp, design, connections2, limit);
        this.language = language;
    }

    /**
     * Each root container is copied with a null parent through createCopy, so a container of
     * neither handled type becomes null. The raw index field is passed on, not the capped value.
     */
    public CHRoot copy () {
        CHUVMComponent componentCopy = (CHUVMComponent) createCopy(component, null);
        CHDesign designCopy = (CHDesign) createCopy(design, null);
        CHRoot copy = new CHRoot(componentCopy, designCopy, null, limit);
        copy.setIndex(index);
        copy.setLanguage(language);

        return copy;
    }

    public CHUVMComponent getComponent () {
        return component;
    }

    public void setDesign (CHDesign design) {
        this.design = design;
    }

    public CHDesign getDesign () {
        return design;
    }

    public List<CHConnection> getConnections () {
        return connections;
    }

    public void setIndex (int index) {
        this.index = index;
    }

    /**
     * Caps rather than rejects: with limit 5, an index of 8 returns 5 and an index of 3 returns 3.
     * No lower bound is applied.
     */
    public int getIndex () {
        if (index > limit) {
            return limit;
        }
        return index;
    }

    public String getLabel () {
        return "";
    }

    public LanguageKind getLanguage () {
        return language;
    }

    public void setConnections (List<CHConnection> connections) {
        this.connections = connections;
    }

    public void setComponent (CHUVMComponent component) {
        this.component = component;
    }

    public void setLanguage (LanguageKind language) {
        this.language = language;
    }

    public CHRoot copyWithConnections () {
        CHRoot root = copy();
        // Without a top component or a design there are no ports to map, so the plain copy with null
        // connections is returned.
        if (root.getComponent() == null && root.getDesign() == null) {
            return root;
        }

        // Filled by both container walks, so connections can be matched across the component tree
        // and the design tree.
        Map<CHPort, CHPort> map = new HashMap<>();
        this.copyContainer(this.getComponent(), root.getComponent(), map);
        this.copyContainer(this.getDesign(), root.getDesign(), map);
        root.setConnections(this.collectConnections(map));

        return root;
    }

    private void copyContainer (CHContainer container, CHContainer copied, Map<CHPort, CHPort> map) {
        // A null on either side stops the walk, so a root missing from the original or from its
        // copy contributes no ports.
        if (container == null || copied == null) {
            return;
        }

        this.copyPorts(container, copied, map);
        this.copyChildren(container, copied, map);
    }

    private void copyPorts (CHContainer container, CHContainer copied, Map<CHPort, CHPort> map) {
        CHPort copiedPrt;
        for (CHPort port : container.getPorts()) {
            copiedPrt = port.copyInto(copied);
            // Visibility is forced on for each copied port, whatever the original's setting.
            copiedPrt.setVisible(true);
            copied.addPort(copiedPrt);
            map.put(port, copiedPrt);
        }
    }

    /**
     * Children that createCopy cannot handle are skipped together with their whole subtree, and
     * their ports never enter the map.
     */
    private void copyChildren (CHContainer container, CHContainer copied, Map<CHPort, CHPort> map) {
        CHContainer childCopy;

        for (CHContainer child : container.getChildren()) {
            childCopy = this.createCopy(child, copied);
            if (childCopy == null) {
                continue;
            }

            // A child carrying the FILTERED flag is shown again in the copy.
            if (childCopy.hasFlag(CHParameters.CHParametersFlag.FILTERED)) {
                childCopy.setVisible(true);
            }
            copied.addChild(childCopy);
            // Recurses after the child is attached, so descendants are copied under their new
            // parent.
            this.copyContainer(child, childCopy, map);
        }

        CHUtils.resetFlags(copied);
    }

    /**
     * Only the two known container kinds are copied; the parent argument is used for components
     * and ignored for designs.
     */
    private CHContainer createCopy (CHContainer container, CHContainer parent) {
        if (container instanceof CHUVMComponent) {
            return ((CHUVMComponent) container).copyWithParent(parent);
        }

        if (container instanceof CHDesign) {
            return ((CHDesign) container).copy();
        }

        return null;
    }

    /**
     * Looks at every connection on every original port, so a connection is reached once from each
     * mapped end. A connection is copied only when both its source and target were mapped; links
     * leaving the copied trees are dropped. The LinkedHashSet keeps first-seen order and drops
     * copies equal to one already collected.
     */
    private List<CHConnection> collectConnections (Map<CHPort, CHPort> map) {
        Set<CHConnection> conns = new LinkedHashSet<>();
        CHPort copiedSrc;
        CHPort copiedTrg;
        CHConnection copiedConn;
        for (CHPort port : map.keySet()) {
            for (CHConnection connection : port.getConnections()) {
                CHPort orginSrc = connection.getSource();
                CHPort orginTrg = connection.getTarget();
                copiedSrc = map.get(orginSrc);
                copiedTrg = map.get(orginTrg);
                if (copiedSrc == null || copiedTrg == null) {
                    continue;
                }

                copiedConn = connection.copyWith(copiedSrc, copiedTrg);
                conns.add(copiedConn);

                // The new connection is registered on both copied ports so each end can reach it.
                copiedSrc.addConnection(copiedConn);
                copiedTrg.addConnection(copiedConn);
            }
        }

        return new ArrayList<CHConnection>(conns);
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        CHRoot other = (CHRoot) obj;
        if (connections == null) {
            if (other.connections != null) {
                return false;
            }
        } else if (!connections.equals(other.connections)) {
            return false;
        }
        // Compares the raw index field, not the capped getIndex value, so roots that report the
        // same index can still differ.
        if (index != other.index) {
            return false;
        }
        if (design == null) {
            if (other.design != null) {
                return false;
            }
        } else if (!design.equals(other.design)) {
            return false;
        }
        if (language != other.language) {
            return false;
        }
        if (limit != other.limit) {
            return false;
        }
        if (component == null) {
            if (other.component != null) {
                return false;
            }
        } else if (!component.equals(other.component)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        // Combines the same fields that equals compares, so equal roots get equal hash codes.
        result = prime * result + ((connections == null) ? 0 : connections.hashCode());
        result = prime * result + index;
        result = prime * result + ((design == null) ? 0 : design.hashCode());
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        result = prime * result + limit;
        result = prime * result + ((component == null) ? 0 : component.hashCode());

        return result;
    }

}
