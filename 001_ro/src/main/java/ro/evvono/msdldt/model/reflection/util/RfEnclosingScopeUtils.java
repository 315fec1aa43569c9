/*
 * Builds a short label that names the nearest enclosing, non-anonymous members container around an
 * offset in a file. It resolves the file definition from the project and parser path, takes the
 * named owner of the element at the offset, climbs parent scopes, and formats the result; null
 * means no label.
 */
package ro.evvono.msdldt.model.reflection.util;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class RfEnclosingScopeUtils {

	public static String getScopeSuffix(IProject project, ParserPath path, int offset){
		if(project==null)
			return null;
		RfFileDef file		= RfManager.getInstance().getRfProject(project).getFileDefUsingParserPath(path);
		if (file == null) return null;
		// The climb starts at the named owner of the element at the offset and moves to parent
		// scopes until it reaches a non-anonymous RfMembersContainer or runs out.
		RfNamedElement enclosingElement = file.findElementAt(offset).getEnclosingNamedOwner();
		while (enclosingElement!= null && 
				( !(enclosingElement instanceof RfMembersContainer)
						|| enclosingElement.isAnonymous())) 
			enclosingElement = enclosingElement.getParentScope();
		if (enclosingElement != null) {
			String enclosingElementName = enclosingElement.getName();
			if (enclosingElementName == null)					
				return null;
			else {
				String enclosingElementKindName = enclosingElement.getKindName();
				if (enclosingElementKindName != null && !enclosingElementKindName.isEmpty())
				{
					// Example: kind "class" and name "foo" give " [class: foo]"; an empty or null
					// kind gives " [foo]".
					enclosingElementName = enclosingElementKindName + ": " + enclosingElementName;
				}
				return " [" + enclosingElementName + "]";
			}
		}
		return null;
	}

}
