package ro.evvono.dvt.ui.trace.connections.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public interface TCViewUtils 
	extends TCViewUtilsCommon
{
	
	public static void refresh(IRfNamedElement design, ElementPath designParent, boolean refreshAll, boolean refreshEmpty, IProject project, TCOperation operations)
	{
		//do nothing
	}
	
	/**
	 * Returns null whatever the argument is.
	 */
	public static  ElementPath emptyPath(boolean isTree)
	{
		return null;
	}
	
	/**
	 * A HierarchicalElement is resolved through its first segment before its scope is read.
	 */
	static public IRfNamedElement getEnclosingDesignElement2(IRfNamedElement element)
	{
		if(element instanceof HierarchicalElement)
			element = ((HierarchicalElement) element).getFirstSegment();
		
		if(element == null)
			return null;
		
		// Only the direct enclosing scope is checked; a scope that is not a valid design kind
		// gives null, not an outer scope.
		Object parent = element.getEnclosingScope(); //hint: can be more than one level, like class in package;
		
		if(!(parent instanceof IRfNamedElement)){
			return null;
		}
		
		IRfNamedElement parentElem = (IRfNamedElement) parent;

		if (!DesignUtils.isValidDesignKind(DesignUtils.getDesignKind(parentElem)))
		{
			return null;
		}
		
		return parentElem;
	}
	
	
	
}
