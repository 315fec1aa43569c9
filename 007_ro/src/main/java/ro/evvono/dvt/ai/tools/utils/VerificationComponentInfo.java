/*
 * Hierarchy entry for a verification component, labelling its columns as component name and
 * component type in printed tables.
 */
package ro.evvono.dvt.ai.tools.utils;

public class VerificationComponentInfo extends IHierarchyComponentInfo {
	
    public VerificationComponentInfo(String instanceName, String className) {
        super(instanceName, className);
    }

    @Override
    public String getInstanceDisplayName() {
        return "Component name";
    }

    @Override
    public String getTypeDisplayName() {
        return 	"Component type";
    }
    
}
