package ro.evvono.dvt.ai.tools.utils;

/**
 * DesignInstanceInfo represents information about a design instance in the hierarchy.
 * It contains the instance name and type label.
 */
public class DesignInstanceInfo extends IHierarchyComponentInfo {
    /**
     * Creates a new DesignInstanceInfo with the given name and type.
     *
     * @param name the instance name
     * @param type the instance type
     */
    public DesignInstanceInfo(String name, String type) {
        super(name, type);
    }

    @Override
    public String getLabel() {
        // Heading text used by HierarchyComponentUtils for the name column of the leaf entry.
        return "Instance name";
    }

    @Override
    public String getTypeLabel() {
        return "Instance type";
    }
}
