/*
 * Builds short text labels for the code scope that contains a given line of a file. findDefElement
 * goes from an Eclipse project through the reflection project and its file definition to the
 * definition enclosing the line. Along the way it swaps typedefs, structs and file definitions for
 * a more useful owner. describeScope turns that definition into a name chosen by its type.
 * getScopeLabel chains both, adds the element's kind and returns a bracketed label, or null when
 * any step finds nothing.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfCovercrossDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfCoverpointDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;

/**
 * Provides methods to retrieve enclosing scope labels.
 */

public class RfEnclosingScopeUtils {

	/**
	 * Returns null for any object that matches none of the branches below, including null and
	 * typedef or struct definitions.
	 */
	private static String describeScope(Object enclosingScope) {
		String enclosingScopeName = null;

		// priority ordering is very important

		if (enclosingScope instanceof RfDefElement
				&& ((RfDefElement) enclosingScope).getNamedElement() == null) {
			// A definition with no named element has no scope worth naming, and several branches
			// below dereference it.
			return null;
		}

		// Any exception is logged and swallowed, so the method returns whatever name was assigned
		// before the failure, or null.
		try {
			// This is a standalone check, not part of the chain below, so a generate block keeps
			// this name unless it also matches a later branch.
			if (enclosingScope instanceof RfGenerateBlockDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			}

			if (enclosingScope instanceof RfInterfaceDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfModuleDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfProgramDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfPackageDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			}

			else if (enclosingScope instanceof RfClassDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfPrimitiveDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfCheckerDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			}

			else if (enclosingScope instanceof RfCovergroupDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getName();
			} else if (enclosingScope instanceof RfFieldDef
					&& ((RfFieldDef) enclosingScope).getNamedElement() instanceof RfInstance) {
				// For an instance field, the label is the field name plus its data type, e.g.
				// field u0 with type fifo gives "u0 (fifo)". Without a data type the label is
				// null.
				DataType dataType = ((RfField) ((RfFieldDef) enclosingScope).getNamedElement()).getDataType();
				enclosingScopeName = dataType != null
						? ((RfDefElement) enclosingScope).getName() + " (" + dataType.getType() + ")"
						: null;
			} else if (enclosingScope instanceof RfCoverpointDef) {
				// A coverpoint or covercross is labelled with the name of the scope that encloses
				// its named element, not with its own name.
				enclosingScopeName = ((RfDefElement) enclosingScope).getNamedElement().getEnclosingScope().getName();
			} else if (enclosingScope instanceof RfCovercrossDef) {
				enclosingScopeName = ((RfDefElement) enclosingScope).getNamedElement().getEnclosingScope().getName();
			} else if (enclosingScope instanceof RfFunctionDef) {
				List<?> namedElements = ((RfDefElement) enclosingScope).getNamedElements();
				// Only a single, non-null declaration whose enclosing scope is an RfClass is
				// qualified, e.g. "C::run()". Every other case gives a bare "run()".
				if (namedElements != null && namedElements.size() == 1 && namedElements.get(0) != null
						&& ((RfNamedElement) namedElements.get(0)).getEnclosingScope() instanceof RfClass) {
					enclosingScopeName = DVTStringUtil.concat(
							((RfNamedElement) namedElements.get(0)).getEnclosingScope().getName(), "::",
							((RfDefElement) enclosingScope).getName(), "()");
				} else {
					enclosingScopeName = DVTStringUtil.concat(((RfDefElement) enclosingScope).getName(), "()");
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return enclosingScopeName;
	}

	/**
	 * Returns null when the project is null, has no reflection project, has no file definition for
	 * the path, or has no definition at the line. The fallback flag is passed unchanged to
	 * getScope.
	 */
	public static IRfDefElement findDefElement(IProject mmProject, ParserPath parserPath, int lineNo, boolean fallback) {
		Object enclosingScope = null;
		RfDefElement enclosingScopeDef = null;

		if (mmProject == null) {
			return null;
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(mmProject);
		if (rfProject == null) {
			return null;
		}

		RfFileDef rfFileDef = rfProject.getFileDefUsingParserPath(parserPath);
		if (rfFileDef == null) {
			return null;
		}

		enclosingScope = rfFileDef.getScope(lineNo, false, fallback);
		// The scope may be a definition itself, or a named element whose declaration is used
		// instead.
		if (enclosingScope instanceof RfDefElement) {
			enclosingScopeDef = (RfDefElement) enclosingScope;
		} else if (enclosingScope instanceof RfNamedElement) {
			enclosingScopeDef = ((RfNamedElement) enclosingScope).getDeclaration();
		}

		if (enclosingScopeDef == null) {
			return null;
		}

		// SV classes have typedef inside, we want to get the class
		if ((enclosingScopeDef instanceof RfTypeAliasDef || enclosingScopeDef instanceof RfStructDef)
				&& enclosingScopeDef.getNamedElement().getEnclosingScope() == null
				|| enclosingScopeDef instanceof RfFileDef && enclosingScopeDef.getNamedElement() == null) {
			enclosingScopeDef = null;
		} else {
			if (enclosingScopeDef instanceof RfTypeAliasDef || enclosingScopeDef instanceof RfStructDef) {
				// A typedef or struct is replaced by the declaration of the scope that holds it,
				// e.g. the class declaring the typedef.
				enclosingScopeDef = enclosingScopeDef.getNamedElement().getEnclosingScope().getDeclaration();
			} else if (enclosingScopeDef instanceof RfFileDef) {
				enclosingScopeDef = enclosingScopeDef.getNamedElement().getDeclaration();
			}
		}

		return enclosingScopeDef;
	}

	public static String getScopeLabel(IProject project, ParserPath file, int lineNumber) {

		// Passes fallback as true, so the lookup may use the fallback behaviour of getScope for
		// lines not directly inside a scope.
		IRfDefElement scope = findDefElement(project, file, lineNumber, true);

		String scopeLabel = describeScope(scope);
		if (scopeLabel == null) {
			return null;
		}

		if (scope != null && scope.getNamedElement() != null) {
			String kind = scope.getNamedElement().getKindName();
			if (kind != null && !kind.isEmpty()) {
				// Prefixes the element's kind when there is one, e.g. kind "module" and label
				// "top" give " [module: top]". The result always starts with a space.
				scopeLabel = kind + ": " + scopeLabel;
			}

		}

		return " [" + scopeLabel + "]";
	}

}
