package ro.evvono.dvt.ai.tools.utils;

/**
 * Hierarchy entry describing one verification-component ancestor.
 */
public class VerificationComponentInfo extends IHierarchyComponentInfo {
    /**
     * Creates a new VerificationComponentInfo with the given name and type.
     *
     * @param name the component name (may be null)
     * @param type the component type
     */
    public VerificationComponentInfo(String name, String type) {
        super(name, type);
    }

    @Override
    public String getLabel() {
        // Heading text used by HierarchyComponentUtils when this entry is the leaf.
        return "Component name";
    }

    @Override
    public String getTypeLabel() {
        return "Component type";
    }
}
