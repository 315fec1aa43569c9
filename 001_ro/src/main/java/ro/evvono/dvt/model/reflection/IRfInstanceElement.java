package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;

public interface IRfInstanceElement extends IELDescription,IRfAssociatedTypeElement,IRfNamedElement
{
    public ElementKind getKind();

    public IRfNamedElement getGenericDesign(ElementPath fullPath);

    public IRfNamedElement getSpecializedDesign(ElementPath fullPath);

    /**
     * Null means no binding was computed for the given component interface.
     */
    public default IRfDesignElement computeComponentBinding(IRfDesignElement compInterface)
    {
        return null;
    }

    public IRfDesignElement getInstantiatedDesign();
    
    
    
	public default IRfDesignElement getVHDLPreElaborationDesign()
	{
		return null;
	}
	
	public default void setLocalResolvedGenericMap(Map<String, IRfNamedElement> generMap)
	{
	}

	public default Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean withInheritedScopes)
	{
		return null;
	}
	 
	public default ElementPath computeInstanceFullName()
	{
		// The full name is derived from the instance itself through DesignUtils, so it is not
		// cached here.
		return DesignUtils.computeInstanceFullName(this);
	}
	
	
	/**
	 * @return true if this instance is actually the declaration of a bind instance
	 */
	public default boolean isInstanceToBind()
	{
		return false;
	}
	
	/**
	 * @return In case this is a bind instance returns the element where the class/interface instance into which this bind instance is inserted
	 */
	public default IRfNamedElement getBindInstanceScope()
	{
		// Only bind instances have a scope; everything else reports null.
		return null;
	}

	public default void setBindInstanceScope(IRfNamedElement scopeDesignElement)
	{
		// do nothing
	}
	
	public default Collection<? extends String> getTargetInstanceLastSegmentNameSet()
	{
		// Null means there are no target names, which callers must tell apart from an empty
		// collection.
		return null;
	}
	
	public default String getTargetScope()
	{
		return null;
	}
	
    public default boolean isTargetInstance(boolean strictNameCheck,String instName,ElementPath instFullNamePath,String designName)
	{
		return false;
	}
	
	public default boolean isPotentialInstanceHolderBind()
	{
		return false;
	}

	public default IRfPredefinedGate getPredefinedGate()
	{
		return null;
	}
	
	public default boolean isArray()
	{
		return false;
	}
	
	/**
	 * 
	 * @param targetPort
	 * @param reusableList
	 * @param xEvaluator
	 * @return A supplier or the interface arguments or an array of supplier if the instance is array of interfaces or NULL
	 */
	public default ELInterfacePortInstance.InterfacePortInstanceSupplier computeInterfacePortConnection(IRfPortElement targetPort,ListContainer<IHidObject> reusableList,ELParamValuesHidEvaluator xEvaluator)
	{
		// Null means no interface connection exists for the given target port.
		return null;
	}
}
