/*
 * Presents one Verilog library to the documentation templates as lists of wrappers: classes,
 * modules, interfaces, packages, typedefs, enums, structs, functions, DPI imports and exports,
 * tasks and events. Each getter queries the library with an empty prefix, drops what the VLOG
 * language contributor says to filter, and wraps the rest with this wrapper's model. The module,
 * interface and package lists are also gated by the SpecadorModel passed in, using this library's
 * name as the key. Nothing is cached, so each call queries the library again.
 */
package ro.evvono.vlogdt.specador;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IClassWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IInterfaceWrapper;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.specador.templates.IModuleWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Model wrapper for extracting library information
 * 
 */
public class LibraryWrapper extends Wrapper implements ILibraryWrapper {

	/***************************************************** Verilog Library metamodel *****************************************************/
	RfLibrary library;

	/***************************************************** Model wrapper constructor *****************************************************/

	LibraryWrapper(SpecadorModel model, RfNamedElement ele) {
		super(model, ele);
		// The cast fails with a ClassCastException if the element given is not an RfLibrary, so
		// callers must pass a library element.
		library = (RfLibrary) ele;
	}

	/***************************************************** Library model *****************************************************/
	/** Return library name */
	public String getFileName() {

		// The name comes from the VLOG language contributor's view of the library, not from the
		// wrapped element's own name.
		return LanguageContributor.get(LanguageKind.VLOG).getLibraryName(library);
	}

	public List<IClassWrapper> getClasses() {
		// The order is whatever getClassesWithPrefix returns; unlike the type, function and event
		// lists, no alphabetic sort is applied.
		return library.getClassesWithPrefix("", 2, 1)
				.stream().filter(rc -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rc))
				.map(rc -> new ClassWrapper(getModel(), rc))
				.collect(Collectors.toList());
	}

	public List<IModuleWrapper> getModules(SpecadorModel model) {
		// Gives an empty list unless the model has the Verilog nature and this library's name is
		// in its module selection; the passed model only gates, and the wrappers are still built
		// with getModel().
		if (!model.hasVlogNature() || !model.getVlogModules().contains(getName())) return Collections.emptyList();

		return library.getModulesWithPrefix("", 2, 1)
				.stream().filter(mod -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(mod))
				.map(mod -> new ModuleWrapper(getModel(), mod)).collect(Collectors.toList());
	}

	public boolean hasModules(boolean expand) {
		// Unlike getModules, this check ignores the model selection and the contributor filter, so
		// it can be true while getModules returns an empty list.
		if (!expand) return false;

		return !library.getModulesWithPrefix("", 2, 1).isEmpty();
	}

	public List<IInterfaceWrapper> getInterfaces(SpecadorModel model) {
		// Same gating as getModules, but against the model's interface selection.
		if (!model.hasVlogNature() || !model.getVlogInterfaces().contains(getName())) return Collections.emptyList();

		return library
				.getInterfacesWithPrefix("", 2, 1)
				.stream().filter(mod -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(mod))
				.map(iface -> new InterfaceWrapper(getModel(), iface)).collect(Collectors.toList());
	}

	public boolean hasInterfaces(boolean expand) {
		if (!expand) return false;

		return !library
				.getInterfacesWithPrefix("", 2, 1).isEmpty();
	}

	public List<IPackageWrapper> getPackages(SpecadorModel docModel) {
		// A package is kept only if its enclosing library has this library's name and the
		// per-library selection map has an entry for this name that lists the package; the
		// containsKey test runs before get, so a library with no entry drops every package instead
		// of failing. Example: a map of lib1 to [pkgA] keeps pkgA for lib1 and drops pkgB.
		if (!docModel.hasVlogNature()) return Collections.emptyList();

		return library.getPackagesWithPrefix("", 2)
				.stream()
				.filter(rp -> rp.getEnclosingLibrary().getName()
						.equals(library.getName()) && docModel.getVlogPackagesByLibrary().containsKey(getName())
						&& docModel.getVlogPackagesByLibrary().get(getName()).contains(rp.getName()) && !LanguageContributor
						.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> new PackageWrapper(getModel(), rp)).collect(Collectors.toList());

	}

	public List<String> getPackageNames(boolean expand) {
		// The names list applies only the library match and the contributor filter, not the
		// model's package selection, so it can name packages that getPackages leaves out.
		if (!expand) return Collections.emptyList();

		return library.getPackagesWithPrefix("", 2)
				.stream()
				.filter(rp -> rp.getEnclosingLibrary().getName().equals(library.getName())
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> rp.getName()).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getTypedefs() {
		List<IFreeMarkerWrapper> typedefs;
		List<RfTypeAlias> typeAliasChilds;
		// getEnums and getStructs run this same alias query and then split the results by
		// signature.
		typeAliasChilds = library.getTypeAliasesWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// An alias goes here only if its associated type signature contains none of the struct,
		// enum, union or class kind names; these are substring tests on the signature text. Enums
		// and structs are wrapped as TypedefWrapper here but as TypeWrapper in their own getters.
		typedefs = typeAliasChilds.stream().filter(ta -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(ta))
				.map(rp -> new TypedefWrapper(getModel(), rp))
				.filter(rp -> !(rp.getAssociatedTypeSignature().contains(RfKind.STRUCT.getName())
						|| rp.getAssociatedTypeSignature().contains(RfKind.ENUM.getName())
						|| rp.getAssociatedTypeSignature().contains(RfKind.UNION.getName()) ||
						rp.getAssociatedTypeSignature().contains(RfKind.CLASS.getName())))
				.collect(Collectors.toList());
		typedefs.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return typedefs;
	}

	public List<IFreeMarkerWrapper> getEnums() {
		List<IFreeMarkerWrapper> enums;
		List<RfTypeAlias> typeAliasChilds;
		typeAliasChilds = library.getTypeAliasesWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// Keeps each alias whose signature contains the enum kind name, wrapped as a TypeWrapper.
		enums = typeAliasChilds.stream().filter(ta -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(ta))
				.map(rp -> new TypeWrapper(getModel(), rp))
				.filter(rp -> rp.getAssociatedTypeSignature().contains(RfKind.ENUM.getName())).collect(Collectors.toList());
		enums.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return enums;
	}

	public List<IFreeMarkerWrapper> getStructs() {
		List<IFreeMarkerWrapper> structs;
		List<RfTypeAlias> typeAliasChilds;
		typeAliasChilds = library.getTypeAliasesWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		structs = typeAliasChilds
				.stream()
				.filter(ta -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(ta))
				.map(rp -> new TypeWrapper(getModel(), rp))
				.filter(rp -> rp.getAssociatedTypeSignature().contains(RfKind.STRUCT.getName())
						|| rp.getAssociatedTypeSignature().contains(RfKind.UNION.getName()))
				.collect(Collectors.toList());
		structs.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return structs;
	}

	public List<IFreeMarkerWrapper> getFunctions() {
		List<IFreeMarkerWrapper> functions;
		List<RfFunction> functionChilds;
		functionChilds = library.getFunctionsWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		// Plain functions only: tasks, every DPI function, predefined functions and those whose
		// declared name sits inside a macro are left out, so DPI functions appear only in
		// getDPIExports and getDPIImports.
		functions = functionChilds
				.stream()
				.filter(rp -> !rp.isTask() && !rp.isDPI() && !rp.isPredefined()
						&& !rp.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> new FunctionWrapper(getModel(), rp))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return functions;
	}

	public List<IFreeMarkerWrapper> getDPIExports() {
		List<IFreeMarkerWrapper> functions;
		List<RfFunction> functionChilds;
		functionChilds = library.getFunctionsWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		functions = functionChilds
				.stream()
				.filter(rp -> rp.isExportDPI() && !rp.isPredefined()
						&& !rp.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> new FunctionWrapper(getModel(), rp))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return functions;
	}

	public List<IFreeMarkerWrapper> getDPIImports() {
		List<IFreeMarkerWrapper> functions;
		List<RfFunction> functionChilds;
		functionChilds = library.getFunctionsWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		functions = functionChilds
				.stream()
				.filter(rp -> rp.isImportDPI() && !rp.isPredefined()
						&& !rp.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> new FunctionWrapper(getModel(), rp))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return functions;
	}

	public List<IFreeMarkerWrapper> getTasks() {
		List<IFreeMarkerWrapper> tasks;
		List<RfFunction> functionChilds;
		// Tasks come from their own query and are wrapped with FunctionWrapper, like functions.
		functionChilds = library.getTasksWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		tasks = functionChilds
				.stream()
				.filter(rp -> !rp.isPredefined() && !rp.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rp))
				.map(rp -> new FunctionWrapper(getModel(), rp))
				.collect(Collectors.toList());
		tasks.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return tasks;
	}

	public List<IFreeMarkerWrapper> getEvents() {
		List<RfField> eventChilds = library.getEvents();
		// The library can give null for its events, which is returned as an empty list.
		if (eventChilds == null) return Collections.emptyList();

		List<IFreeMarkerWrapper> events = eventChilds
				.stream()
				.filter(rf -> rf.getEnclosingPackage() == null
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(rf))
				.map(rp -> new MemberWrapper(getModel(), rp))
				.collect(Collectors.toList());
		events.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);

		return events;
	}

}
