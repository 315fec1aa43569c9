/*
 * Renders a list of hierarchy entries as one bulleted dotted path and, when at least one entry has
 * both a name and a type, adds a header built from the first entry's labels and one "name : type"
 * line for each such entry.
 */
package ro.evvono.dvt.ai.tools.utils;

import java.util.LinkedList;
import java.util.StringJoiner;

/**
 * Singleton utility used to format hierarchy-component information into a textual representation.
 */
public enum HierarchyComponentUtils {
    INSTANCE;

    /**
     * Converts a sequence of hierarchy components into a compact textual tree-like description.
     */
    public String hierarchyComponentsInfoToString(LinkedList<IHierarchyComponentInfo> hierarchyComponents) {
        StringBuilder sb = new StringBuilder();
        StringJoiner joiner = new StringJoiner(".");
        boolean hierarchyPathFound = false;
        // Each entry adds its name, or its type when the name is null, so entries (name "u0", type
        // "T") and (name null, type "top") give the path "* u0.top".
        for (IHierarchyComponentInfo ihc : hierarchyComponents) {
            joiner.add(ihc.getName() != null ? ihc.getName() : ihc.getType());
            if (ihc.getName() != null && ihc.getType() != null) {
                hierarchyPathFound = true;
            }
        }
        sb.append("* ");
        sb.append(joiner.toString());
        if(!hierarchyPathFound) {
            return sb.toString();
        }

        // The flag was set inside the loop, so the list is non-empty here and getFirst cannot
        // fail; only this first entry supplies the header labels.
        IHierarchyComponentInfo leafComponent = hierarchyComponents.getFirst();
        StringBuilder leafInfoTitle = new StringBuilder();
        if(leafComponent == null ) {
            return sb.toString();
        }
        sb.append(System.lineSeparator().repeat(2)).append(
                leafInfoTitle.append("  ").append(leafComponent.getLabel())
                        .append(" : ").append(leafComponent.getTypeLabel()))
                .append(System.lineSeparator());
        for(IHierarchyComponentInfo hierarchyComponent: hierarchyComponents) {
            if(hierarchyComponent.getName() != null && hierarchyComponent.getType() != null) {
                sb.append("  - ").append(hierarchyComponent.getName()).append(" : ").append(hierarchyComponent.getType()).append(System.lineSeparator());
            }
        }
        return sb.toString().trim();
    }
}
