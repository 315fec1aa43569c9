/*
 * Builds a short bracketed label naming the container that encloses a source offset. It resolves
 * the project's reflection model, finds the file definition for the parser path, takes the scope
 * element at the offset and walks outward to the nearest named, non-anonymous members container.
 */
package ro.evvono.msdldt.model.reflection.util;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

public class RfEnclosingScopeUtils {
	/**
	 * Returns " [kind: name]" for the closest non-anonymous members container
	 * enclosing the given offset, or <code>null</code> if there is none.
	 * 
	 * @param project
	 * @param path
	 * @param offset
	 * @return
	 */
	public static String getScopeInfo(IProject project, ParserPath path, int offset) {
		if (project == null)
			return null;

		RfProject rfModel = RfManager.getInstance().getRfProject(project);
		RfFileDef def = rfModel.getFileDefUsingParserPath(path);
		if (def == null)
			return null;

		RfDefElement ref = def.getScope(offset);
		RfNamedElement v = ref.getNamedElement_2();

		// Non-containers and anonymous containers are skipped, and reaching the outermost scope
		// without a match yields null.
		while (v != null && (!(v instanceof RfMembersContainer) || v.isAnonymous()))
			v = v.getEnclosingScope();

		if (v != null) {
			String result = v.getName();
			if (result == null)
				return null;
			String kind = v.getKindName();
			// Example: kind "K" and name "n" give " [K: n]", while a null or empty kind gives "
			// [n]".
			if (kind != null && !kind.isEmpty())
				result = String.format("%s: %s", kind, result);

			return String.format(" [%s]", result); 
		}

		return null;
	}
}
