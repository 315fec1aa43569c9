/*
 * Builds a short text that names the scope enclosing a character offset in a parsed file. getScope
 * finds the file definition for a parser path and asks it for the scope at the offset.
 * getScopeInfo describes that scope, puts its kind name in front and wraps the result in brackets.
 * Both places skip action blocks, so the text names the nearest enclosing element that is not an
 * action block.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfConfigurationRule;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;

public class RfEnclosingScopeUtils {

	private static String describeScope(IRfScope scope) {
		if (scope == null)
			return null;
		IRfScope namedScope = scope.getNamedElement();
		// Climbs past action blocks; a null parent ends the walk, and the method then returns
		// null.
		while (namedScope != null && namedScope instanceof RfActionBlock)
			namedScope = (IRfScope) namedScope.getEnclosingScope();

		if (namedScope == null)
			return null;

		boolean isAnonymous=false;
		// Types use their plain name and other scopes their qualified name; anonymous elements are
		// shown as "[anonymous]" instead.
		String scopeName = (namedScope instanceof RfType)? namedScope.getName(): namedScope.getQualifiedName();
		if(namedScope instanceof RfNamedElement&&((RfNamedElement)namedScope).isAnonymous()){
			scopeName="[anonymous]";
			isAnonymous=true;
		}

		RfArchitecture architecture = namedScope
				.getEnclosingScope(RfArchitecture.class);

		// for process we want to add the architecture name
		if (architecture != null) {
			if (namedScope instanceof RfProcess) {
				String archName="";
				String processName="";
				Collection<RfArchitecture> archs = architecture.getEntity().getArchitectures();
				// The architecture name appears only when the entity has more than one. For
				// process p in architecture rtl of entity top, this gives "p in rtl of top" with
				// two architectures and "p in top" with one; an anonymous process gives "in top".
				if ((archs != null) && (archs.size() > 1)) {
					archName = architecture.getName().concat(" of ");
				}

				String entityName = architecture.getEntity().getName();
				if(!isAnonymous)
					processName=namedScope.getName().concat(" ");
				scopeName = processName.concat("in ").concat(archName).concat(entityName);
			} 

		}
		
		// Errors while building the extra detail are logged, and the name computed so far is
		// returned.
		try{
			if (namedScope instanceof RfFunction) {
				String niceText = ((RfFunction)namedScope).getNiceSignatureText();
				if (niceText != null) {
					scopeName = niceText;
				}
			} else if (namedScope instanceof RfConfigurationRule) {
				scopeName = "[anonymous]";
			} else if (namedScope instanceof RfInstance) {
				RfInstance instance = (RfInstance) namedScope;
				DataType dataType = instance.getDataType();
				// An instance name is followed by its full type name in parentheses.
				scopeName+= " ("+DataType.getFullTypeName(dataType, false) + ")";
			}
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		return scopeName;
	}

	public static RfDefElement getScope(IProject project, ParserPath parserPath, int charOffset)
	{
		if (project == null)
			return null;
		
		RfFileDef fileDef = RfManager.getInstance().getRfProject(project).getFileDefUsingParserPath(parserPath);
		if (fileDef == null)
			return null;
		
		return fileDef.getScope(charOffset);
	}
	
	public static String getScopeInfo(IProject project, ParserPath parserPath, int charOffset)
	{
		RfDefElement scope = getScope(project, parserPath, charOffset);
		
		String scopeInfo = describeScope(scope);
		// A null description also covers a null scope, so scope is non-null from here on.
		if (scopeInfo == null)
			return null;

		RfNamedElement rfScope = scope.getNamedElement();
		while (rfScope instanceof RfActionBlock)
			rfScope = rfScope.getEnclosingScope();
		
		if (rfScope != null) {
			String kindName = rfScope.getKindName();
			if ((kindName != null) && !kindName.isEmpty()) {
				// Example: kind name K and text "p in top" end up as " [K: p in top]"; an empty or
				// null kind name leaves just " [p in top]".
				scopeInfo = kindName + ": " + scopeInfo;
			}
		}

		scopeInfo = " [" + scopeInfo + "]";
		return scopeInfo;
	}
}
