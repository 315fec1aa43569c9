/*
 * Abstract base pairing a component's instance name with its type name. Either name may be null.
 * Subclasses supply the labels for the two columns.
 */
package ro.evvono.dvt.ai.tools.utils;

public abstract class IHierarchyComponentInfo {
	
	protected final String instanceName;
    protected final String typeName;
    
    protected IHierarchyComponentInfo(String instanceName, String className) {
        this.instanceName = instanceName;
        this.typeName = className;
    }
    
    public String getInstanceName() {
		return instanceName;
	}

    public String getTypeName() {
		return typeName;
	}
	
	public abstract String getInstanceDisplayName();

	public abstract String getTypeDisplayName();
	
}
