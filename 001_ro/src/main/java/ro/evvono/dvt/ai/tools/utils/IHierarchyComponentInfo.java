package ro.evvono.dvt.ai.tools.utils;

/**
 * Common base type for hierarchy path entries that carry an instance name, component type, and user-facing labels.
 */
public abstract class IHierarchyComponentInfo {
    protected final String name;
    protected final String type;

    protected IHierarchyComponentInfo(String name, String type) {
        // Either value may be null; formatting code checks both before listing an entry.
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public abstract String getLabel();

    public abstract String getTypeLabel();
}
