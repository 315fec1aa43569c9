/*
 * Hierarchy entry for a design instance, supplying the column labels used when its instance and
 * type pair is printed.
 */
package ro.evvono.dvt.ai.tools.utils;

public class DesignInstanceInfo extends IHierarchyComponentInfo {
	
    public DesignInstanceInfo(String instanceName, String instanceTypeName) {
        super(instanceName, instanceTypeName);
    }

    @Override
    public String getInstanceDisplayName() {
        return "Instance name";
    }

    @Override
    public String getTypeDisplayName() {
        return 	"Instance type";
    }
}
