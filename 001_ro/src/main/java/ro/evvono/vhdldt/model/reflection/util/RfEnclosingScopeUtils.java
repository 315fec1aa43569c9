/*
 * Turns an editor position, given as project, parser path and offset, into the model's scope at
 * that point and then into a short bracketed description of it. getScope resolves the project
 * model, finds the file by parser path and asks the file for the scope containing the offset.
 * getScopeInfo passes that scope to describeScope, adds the element's kind name in front and wraps
 * the result in brackets. Both steps climb past action blocks to the first named enclosing scope,
 * and both return null when the project, file or named scope is missing.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;

/**
 * Utility methods for retrieving the enclosing scope at a given position.
 * 
 */
public class RfEnclosingScopeUtils {

	/**
	 * Composes a human-readable description (like a signature) for the given
	 * scope
	 */
	private static String describeScope(IRfScope scope) {
		// A null scope, for instance when getScope found no file, gives null so the caller shows
		// no context at all.
		if (scope == null) {
			return null;
		}

		IRfScope elem = scope.getNamedElement();
		// Action blocks are not described themselves: climbing to their enclosing scope makes an
		// offset inside a statement describe the process or subprogram around it. A chain with no
		// named parent ends with null and returns below.
		while (elem != null && elem instanceof RfActionBlock) {
			elem = (IRfScope) elem.getEnclosingScope();
		}
		if (elem == null) {
			return null;
		}

		// in case of types, we don't want to include outer types
		String name = elem instanceof RfType ? elem.getName() : elem.getQualifiedName();

		// Remembers that the element has no user name, so the process branch below leaves the
		// placeholder out instead of printing it.
		boolean anonymous = false;
		if (elem instanceof RfNamedElement && ((RfNamedElement) elem).isAnonymous()) {
			anonymous = true;
			name = "[anonymous]";
		}

		// Only processes inside an architecture are renamed here; any other element inside an
		// architecture keeps its qualified name.
		RfArchitecture arch = elem.getEnclosingScope(RfArchitecture.class);
		if (arch != null) {
			if (elem instanceof RfProcess) {
				String additionalArchName = "";
				String additionalInfo = "";
				String additionalName = "";

				Collection<RfArchitecture> ra = arch.getEntity().getArchitectures();
				// Example: process p in architecture rtl of entity e gives "p in rtl of e" when e
				// has two or more architectures, and "p in e" when it has one; an anonymous
				// process gives "in rtl of e".
				if (ra != null && ra.size() > 1) {
					additionalArchName = arch.getName().concat(" of ");
				}
				String archInfo = arch.getEntity().getName();
				if (anonymous == false) {
					additionalName = elem.getName().concat(" ");
				}
				
				name = additionalName.concat("in ").concat(additionalArchName).concat(archInfo);
			}
		}

		// The kind-specific refinements run inside try, so a model exception is logged and the
		// name built so far is still returned.
		try {
			if (elem instanceof RfFunction) {
				String sign = ((RfFunction) elem).getNiceSignatureText();
				// A null signature keeps the name computed above.
				if (sign != null) {
					name = sign;
				}
			} else if (elem instanceof RfConfigurationRule) {
				// Configuration rules always show as "[anonymous]", replacing the qualified name.
				name = "[anonymous]";
			} else if (elem instanceof RfInstance) {
				DataType type = ((RfInstance) elem).getDataType();
				String typeName = DataType.getFullTypeName(type, false);

				// Instances get their full type name appended in parentheses, for example "u1
				// (typename)".
				name += " (" + typeName + ")";
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return name;
	}

	/**
	 * Retrieves the scope at the given position, identified by a parser path
	 * and an offset
	 */
	public static RfDefElement getScope(IProject iProject, ParserPath aPath, int anOffset) {
		if (iProject == null) {
			return null;
		}

		RfProject proj = RfManager.getInstance().getRfProject(iProject);
		RfFileDef file = proj.getFileDefUsingParserPath(aPath);
		if (file == null) {
			return null;
		}

		// The file picks the element whose range holds the offset; a null result is handled by
		// describeScope returning null.
		return file.getScope(anOffset);
	}

	/**
	 * generates a human-readable context string in terms of the given position
	 * (context information)
	 */
	public static String getScopeInfo(IProject iProject, ParserPath aPath, int anOffset) {

		IRfScope scope = getScope(iProject, aPath, anOffset);
		String scopeStr = describeScope(scope);
		if (scopeStr == null) {
			return null;
		}

		// The same action-block climb as in describeScope, so the kind shown belongs to the
		// element that was described; scope is non-null here because scopeStr was not null.
		IRfScope elem = scope.getNamedElement();
		while (elem != null && elem instanceof RfActionBlock) {
			elem = (IRfScope) elem.getEnclosingScope();
		}

		// add the kind (Process, Function etc)
		if (elem != null) {
			String kindName = elem instanceof IRfNamedElement ? ((IRfNamedElement) elem).getKindName() : null;

			// A missing or empty kind name leaves the description unprefixed, for example "p in e"
			// instead of "Process: p in e".
			if (kindName != null && !kindName.isEmpty()) {
				scopeStr = kindName + ": " + scopeStr;
			}
		}

		// The leading space and brackets make the text read as a suffix, for example " [Process: p
		// in e]".
		scopeStr = " [" + scopeStr + "]";

		return scopeStr;
	}

}
