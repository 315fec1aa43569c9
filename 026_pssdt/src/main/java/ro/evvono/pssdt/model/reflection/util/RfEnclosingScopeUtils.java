/*
 * Maps a text offset in a parsed file to the nearest enclosing named members container, either as
 * a display label or as that container's declaration. Both methods resolve the project model
 * through RfManager, find the file by its parser path and take the innermost scope at the offset.
 * They then walk outward through the enclosing scopes, passing over anything that is not an
 * RfMembersContainer or is anonymous. Any step that finds nothing yields null.
 */
package ro.evvono.pssdt.model.reflection.util;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;

public class RfEnclosingScopeUtils
{
	/**
	 * 
	 * @param project
	 *            - rfFileDef project
	 * @param parserPath
	 * @param offset
	 * @return <code> [scopeKindName: </code> scopeName<code>]</code>
	 */
	public static String getScopeInfo(IProject project, ParserPath parserPath, int offset)
	{
		if (project == null)
			return null;

		RfProject rfProject = RfManager.getInstance().getRfProject(project);

		RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
		if (fileDef == null)
			return null;

		RfDefElement scope = fileDef.getScope(offset);
		if (scope == null)
			return null;

		RfNamedElement namedScope = scope.getNamedElement_2();

		// skip to the closest named members container
		while (namedScope != null && (!(namedScope instanceof RfMembersContainer) || namedScope.isAnonymous()))
			namedScope = namedScope.getEnclosingScope();

		if (namedScope == null)
			return null;

		String scopeName = namedScope.getName();
		if (scopeName == null)
			return null;
		// The kind name comes from the innermost container, before any qualification below.
		String scopeKindName = namedScope.getKindName();

		// Prefixes the names of enclosing scopes until a component struct or a non-struct is
		// reached. For struct S inside package P this gives "P::S". For struct S inside component
		// C with kind name K, the result is " [K: C::S]".
		while (namedScope instanceof RfStruct && ((RfStruct) namedScope).getStructKind() != StructKind.COMPONENT) {

			namedScope = namedScope.getEnclosingScope();
			scopeName = DVTStringUtil.concat(namedScope.getName(), "::", scopeName);
		}

		// The "kind: " prefix is added only when a kind name exists and is non-empty.
		if (scopeKindName != null && !scopeKindName.isEmpty())
			scopeName = DVTStringUtil.concat(scopeKindName, ": ", scopeName);

		return DVTStringUtil.concat(" [", scopeName, "]");
	}

	/**
	 * 
	 * @param project
	 *            - rfFileDef project
	 * @param parserPath
	 * @param offset
	 * @return the declaration of the closest named members container that contains the offset
	 */
	public static IRfDefElement getScope(IProject project, ParserPath parserPath, int offset)
	{
		if (project == null)
			return null;

		RfProject rfProject = RfManager.getInstance().getRfProject(project);

		RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
		if (fileDef == null)
			return null;

		RfDefElement scope = fileDef.getScope(offset);
		if (scope == null)
			return null;
			
		RfNamedElement namedScope = scope.getNamedElement_2();

		while (namedScope != null && (!(namedScope instanceof RfMembersContainer) || namedScope.isAnonymous()))
			namedScope = namedScope.getEnclosingScope();

		if (namedScope == null)
			return null;
		
		// Returns the declaration of the container, not the scope that was found at the offset.
		return namedScope.getDeclaration();
	}
}
