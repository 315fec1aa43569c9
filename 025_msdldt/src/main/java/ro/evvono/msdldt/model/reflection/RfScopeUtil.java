/*
 * Converts between a scope element in the project model and a path of name-and-kind helpers that
 * describes it. getDefOfScopeElement climbs from an element through its enclosing scopes and
 * builds the path outermost first, stopping below the project. getScopeElementOfDef walks the same
 * path down from the project one step at a time. A path that cannot be fully resolved yields the
 * deepest element reached, not null.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.msdldt.model.reflection.util.RfNameTypeScopeHelper;

public class RfScopeUtil {

	/**
	 * Returns the current {@link IRfScopeElement} from the given scope path 
	 * @param elementScope - list of helper objects that contain the scope path to the searched element 
	 * @return {@link IRfScopeElement}
	 */
	public static IRfScopeElement getScopeElementOfDef(RfProject rfProject, List<RfNameTypeScopeHelper> elementScope){
		if (elementScope == null)
			return null; 
		if(rfProject == null)
			return null;
		
		// Starts at the project, and each resolved step replaces this cursor, so it holds the
		// deepest element found so far.
		Object tempElement = rfProject;
		
		for(RfNameTypeScopeHelper nameTypeScopeHelper : elementScope){
			Object nextScopeElement = null;
			// The numeric kind picks which reflection class the local lookup accepts, and kinds
			// 4096 and 32 both look for an RfBlock. A kind that no branch matches leaves
			// nextScopeElement null, which ends the walk.
			int elementKind = nameTypeScopeHelper.getElementKind();
			String elementName = nameTypeScopeHelper.getElementName();
			if (tempElement instanceof RfNamedElement && elementKind == 1024)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfLibrary.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 4096)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfBlock.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 32)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfBlock.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 512)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfPackage.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 64)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfStruct.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 2048)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfEnumType.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 4)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfMethod.class) , elementName, null);
			else if (tempElement instanceof RfNamedElement && elementKind == 2)
				nextScopeElement = ((RfNamedElement)tempElement).getLocalMember(null, Collections.<Class<? extends IRfNamedElement>>singleton(RfField.class) , elementName, null);
			else if (tempElement instanceof RfProject && elementKind == 16384){  
				// A project-level step with a null or empty name is skipped without moving the
				// cursor, so the next step is still resolved against the project.
				if (elementName == null || elementName.isEmpty())
					continue;
				
				nextScopeElement = ((RfProject)tempElement).getMixedLangProjectParent().getLibraryWithPrefix((RfProject)tempElement, elementName, 1);
			}else if (!(tempElement instanceof RfNamedElement) &&  tempElement instanceof IRfLibraryElement && elementKind == 16384){  			
				// Below a library element that is not an RfNamedElement, the same kind is resolved
				// as a design found by prefix instead.
				nextScopeElement = ((IRfLibraryElement)tempElement).getDesignWithPrefix(elementName, 1);
			}
			
			// Example: for a three-step path whose second name is not found, the element from the
			// first step is returned.
			if (nextScopeElement == null)
				return (IRfScopeElement) tempElement;
			
			tempElement = nextScopeElement;
		}
		
		
		return (IRfScopeElement) tempElement;
		
		
	}
	
	/**
	 * Return all the path from root to the given element
	 * @param elementScope
	 * @return List of {@link RfNameTypeScopeHelper} objects
	 */
	public static List<RfNameTypeScopeHelper> getDefOfScopeElement(IRfScopeElement elementScope){
		if (elementScope == null) 
			return null;
		
		// Each entry is inserted at index 0 while climbing, so the list ends up outermost first;
		// an element two levels below the project gives [outer, element].
		List<RfNameTypeScopeHelper> scopeResult = new ArrayList<RfNameTypeScopeHelper>();
	
		IRfScopeElement tempScopeElement = elementScope;
		do{
			// The project itself is never included; reaching it, or any element that is not named,
			// ends the climb with what has been collected so far.
			if (tempScopeElement instanceof RfProject){
				return scopeResult;
			}else if(!(tempScopeElement instanceof IRfNamedElement))
				return scopeResult;
			else 
				scopeResult.add(0, new RfNameTypeScopeHelper((IRfNamedElement) tempScopeElement));
		}while((tempScopeElement = ((IRfNamedElement)tempScopeElement).getEnclosingScope()) != null);
				
		return scopeResult;
	}
	
}
