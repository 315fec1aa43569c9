/*
 * Presents a function or task to documentation templates: its qualifier keywords, the name and
 * link target of its return type, wrappers for its arguments, and the location of its generated
 * page. getFullPath adds a folder to the base path chosen by the enclosing scope: module,
 * interface or package, or a class placed under a module, a package or a plain classes folder.
 * getDocumentationLocation formats the full document path, makes it relative to the documentation
 * folder and appends the element id as an anchor. Exceptions raised while resolving return types
 * are logged, and the method then returns "" or null.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

public class FunctionWrapper extends Wrapper {

	RfFunction function;

	FunctionWrapper(SpecadorModel model, RfFunction function) {
		super(model, function);
		this.function = function;
	}

	public String getQualifiers()
	{
		// Keywords are added in a fixed order, each followed by a space; a static virtual function
		// therefore yields "static virtual " with a trailing space.
		StringBuilder qualifiers = new StringBuilder();
		boolean isInsideClass = (function.getEnclosingScope() instanceof RfClass);

		if( function.isExportDPI())
			qualifiers.append("export ");
		if( function.isImportDPI())
			qualifiers.append("import ");
		// Access keywords apply only to members of a class, and private is written in
		// SystemVerilog form as "local".
		if(isInsideClass) {
			if( function.isPrivate()) {
				qualifiers.append("local ");
			}
			if( function.isProtected())
				qualifiers.append("protected ");
		}
		if( function.isConst())
			qualifiers.append("const ");
		if( function.hasObjectStaticQualifier())
			qualifiers.append("static ");
		if( function.hasObjectAutomaticQualifier())
			qualifiers.append("automatic ");
		if( function.isVirtual())
			qualifiers.append("virtual ");

		return qualifiers.toString() == null ? "" : qualifiers.toString();
	}

	public String getReturnTypeName()
	{ try {
		// Constructors and tasks have no return type, so they give "".
		if(function.isConstructor() || function.isTask())
			return "";
		DVTStringBuilder veriType = new DVTStringBuilder (function.getAssociatedTypeName(true));
		// An empty type or one that begins with a packed range gets "logic" put in front with no
		// space; for example "[7:0]" becomes "logic[7:0]".
		if (veriType.toString().isEmpty() || veriType.toString().startsWith("["))
			veriType.prepend("logic");
		return veriType.toString();
	} catch (Exception e) {
		DVTLogger.INSTANCE.logError(e);
	}
	return "";
	}

	public List<VariableWrapper> getFunctionArgumentsList()
	{
		List<VariableWrapper> result = new ArrayList<VariableWrapper>();
		// Each returned argument field is wrapped as a VariableWrapper in the same order; a null
		// or empty list gives an empty result.
		List<RfField> fields = function.getArgumentsWithPrefix("", 2);
		if( fields == null || fields.isEmpty())
			return result;
		fields.stream().forEach( x -> result.add( new VariableWrapper( getModel(), x )));
		return result;
	}

	public IRfNamedElement getReturnType() {
		try {
			if (function.isConstructor()) {
				return null;
			}
			// Modports and type aliases are checked before the IRfAssociatedType branch, so they
			// come back as they are; list types give their element type, and any kind not matched
			// by these checks gives null.
			IRfNamedElement result = function.getAssociatedTypeInGenericScope();
			if (result == null) {
				return null;
			}
			if (result instanceof RfModport) {
				return result;
			}
			if (result instanceof RfListType) {
				return ((RfListType) result).getAssociatedType();
			}
			if (result instanceof RfTypeAlias) {
				return result;
			}
			if (result instanceof IRfAssociatedType) {
				IRfAssociatedType associatedType = (IRfAssociatedType) result;
				return associatedType.getResolvedType(true);
			}
			if (result instanceof RfClass) {
				return result;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public String getLinkToReturnType() {
		return getLinkToElement(getReturnType());
	}

	public String getParentName() {
		// A function with no enclosing scope gives "" rather than failing.
		return function.getEnclosingScope() == null ? "" : function.getEnclosingScope().getName();
	}

	public String getParentPackageName() {
		return function.getEnclosingPackage() == null ? "" : function.getEnclosingPackage().getName();
	}

	public String getLinkToParent() {
		if (function.getEnclosingScope() == null) {
			return "";
		}
		return getLinkToElement(function.getEnclosingScope());
	}

	public String getLinkToPackage() {
		if (function.getEnclosingPackage() == null) {
			return "";
		}

		return getLinkToElement(function.getEnclosingPackage());
	}

	public String getLinkToParentMethod() {
		return getLinkToElement(function);
	}

	@Override
	public String getDocumentationLocation(File docFolder) {

		// The package name is used when the function sits in a package, and the library name
		// otherwise.
		String packageName =
				new StringBuilder(
						function.getEnclosingPackage() != null
						? getPackageName() : getLibraryName()).toString();
		// The full document path is built from the documentationLocation message using the full
		// path and that name, then made relative to docFolder, and "#" plus the id is appended as
		// the anchor.
		String fullDocPath = SpecadorConstants.getMessage(SpecadorConstants.documentationLocation, getFullPath(), packageName);
		StringBuilder docLocation = new StringBuilder(docFolder.toPath().relativize((Paths.get(fullDocPath))).toString());
		docLocation.append("#").append(getID());
		return docLocation.toString();
	}

	@Override
	public String getFullPath() {
		// Functions declared directly in a module go under base path + "modules" + separator.
		if (function.getEnclosingScope() instanceof RfModule) {
			return new StringBuilder()
				.append(super.getFullPath())
				.append("modules")
				.append(File.separator)
				.toString();
		} else if (function.getEnclosingScope() instanceof RfInterface) {
			return new StringBuilder()
				.append(super.getFullPath())
				.append("interfaces")
				.append(File.separator)
				.toString();
		} else if (function.getEnclosingScope() instanceof RfPackage) {
			// Package-scoped functions get a per-package subfolder: base + "packages" + separator
			// + package name + separator.
			return new StringBuilder()
				.append(super.getFullPath())
				.append("packages")
				.append(File.separator)
				.append(getPackageName())
				.append(File.separator)
				.toString();
		} else if (wrappedElement.getEnclosingScope() instanceof RfClass) {
			RfClass rcl = (RfClass)wrappedElement.getEnclosingScope();

			// A separator is added only when the class path is non-empty, so an empty class path
			// adds no stray separator.
			String clsName = LanguageContributor.get(LanguageKind.VLOG).getClassPath(rcl, false);
			if (!clsName.isEmpty()) {
				clsName = new StringBuilder().append(clsName ).append(File.separator).toString();
			}
			// A module that encloses the class is checked before any package, so a class inside a
			// module is filed under "modules" even when a package also encloses it.
			RfModule rmod = rcl.getEnclosingScope(RfModule.class);
			if (rmod != null) {
				return new StringBuilder()
							.append(super.getFullPath())
							.append("modules")
							.append(File.separator)
							.append(clsName)
							.toString();
			}

			RfPackage pkg = rcl.getEnclosingPackage();
			if (pkg != null) {
				return new StringBuilder()
							.append(super.getFullPath())
							.append("packages")
							.append(File.separator)
							.append(getPackageName())
							.append(File.separator)
							.append(clsName)
							.toString();
			}

			// A class in neither a module nor a package goes under base + "classes" + separator +
			// class path.
			return new StringBuilder()
						.append(super.getFullPath())
						.append("classes")
						.append(File.separator)
						.append(clsName)
						.toString();
		}
		// Functions in any other scope, or with no scope, use the base path unchanged.
		return super.getFullPath();
	}

	@Override
	public List<String> getFunctionArguments() {
		// Only the argument names are returned, in the same order as getFunctionArgumentsList.
		return getFunctionArgumentsList().stream().map( x-> x.getName()).collect(Collectors.toList());
	}
}
