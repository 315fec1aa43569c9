package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfLibraryElement extends IRfConstantsHolderElement, IRfNamedElement
{
	/**
	 * @param result
	 * @param prefix
	 * @param includeChildren
	 * @param nameKind
	 */
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> result, String prefix, boolean includeChildren, int nameKind);
	
	/**
	 * @param deepScopeContainer
	 * @param testStamp
	 * @return The list of bind instances to be inserted
	 */
	public default List<? extends IRfInstanceElement> getBindInstances(IRfNamedElement deepScopeContainer,long testStamp)
	{
		// Null means there are no bind instances for this library; callers must check for it
		// before iterating.
		return null;
	}
	
	/**
	 * @param testStamp
	 * @return The map containing all the declared bind instances keyed by their parent element
	 */
	public default Map<IRfNamedElement,List<IRfInstanceElement>> collectAllBindInstances(long testStamp)
	{
		// Null means this library declares no bind instances.
		return null;
	}
	
	
	
	/**
	 * 
	 * Retrieves all members
	 * @param <T>
	 * @param result Where the found members will be added
	 * @param clazz The class of the members to search for
	 * @param prefix Optional prefix (in a VHDL library) for the members to be found
	 * @param path 
	 * @param startInstantModificationCount
	 * @param endInstantModificationCount If the values are not -1 then only the members having scope offsets overlapping the two instant modification timestamps are returned
	 * @param onlyAccessible Determines if inaccessible members will be ignored
	 * @param elementFilter Allows users of this method to filter the elements in the EXACT design scope / in the inherited scopes 
	 * @throws MaxSizeReachedException So that it is not required to scan the entire world for results
	 */
	public <T extends IRfNamedElement> void getMembers(Collection<T> result, Class<T> clazz, String prefix, List<String> path,int startInstantModificationCount, int endInstantModificationCount, boolean onlyAccessible, AccessModifier elementAccess,IRfElementFilter elementFilter) throws MaxSizeReachedException;

	/**
	 * Adds a reference for the identifier having the given name
	 * @param identifierName
	 * @param declarationElement
	 */
	public default  void addReference(String identifierName,IRfNamedElement declarationElement)
	{
		
	}
	
	/**
	 * @param identifierName
	 * @param declarationParentElement
	 */
	public default  void addReferenceInClosestContainer(String identifierName,IRfNamedElement declarationParentElement)
	{
		
	}
	
	
	/**
	 * @param name
	 * @return A collection with all the references for the given name or empty in case there are no references
	 */
	public Collection<IRfNamedElement> getReferences(String name);
	
	
	/**
	 * Removes all the references pointing to the code scope designated by this library. Removes instances, etc
	 */
	public default void cleanElaborationInfoFromDesigns()
	{
	}
	
	
	@Override
	public default boolean xIsStaticValueHolder(XValueHolderFactory factory)
    {
	    // Libraries always count as static value holders, whichever factory is passed in.
	    return true;
    }
	
	/**
	 * @return The packages defined within this library
	 */
	public default List<? extends IRfPackageElement> getLocalPackages()
	{
		// Null rather than an empty list when the library has no packages.
		return null;
	}

	public default boolean isVendorLibrary()
	{
		return false;
	}
}
