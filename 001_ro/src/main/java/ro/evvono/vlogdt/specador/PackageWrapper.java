/*
 * Wraps a package so documentation templates get its classes, typedefs, enums, structs,
 * parameters, functions, tasks, DPI imports and exports, events and variables as wrapper lists.
 * Every getter queries pkg afresh, drops elements the VLOG LanguageContributor filters, and wraps
 * the rest. Most getters also sort their result alphabetically. addLinks calls the getters in a
 * fixed order and then recurses into the classes. The page is named "index" inside
 * packages/<name>/.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IClassWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class PackageWrapper extends Wrapper implements IPackageWrapper {

	/**
	 * Also passed to the superclass; kept as RfPackage for package-specific queries.
	 */
	RfPackage pkg;

	/**
	 * Package-private, so only code in this package can create these wrappers.
	 */
	PackageWrapper(SpecadorModel model, RfPackage pkg) {
		super(model, pkg);
		this.pkg = pkg;
	}

	/**
	 * Shared by getClasses and getNumberOfClasses so both see the same filtered classes.
	 */
	private Stream<RfClass> streamClasses() {
		return pkg.getClassesWithPrefix("", 2, 1).stream() //$NON-NLS-1$
				.filter(element -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(element));
	}

	@Override
	public List<IClassWrapper> getClasses() {

		List<IClassWrapper> classWrapperList = streamClasses()
				.map(element -> new ClassWrapper(getModel(), element))
				.collect(Collectors.toList());
		classWrapperList.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return classWrapperList;
	}
	
	@Override
	public List<IFreeMarkerWrapper> getTypedefs() {
		// Kinds are told apart by substring tests on the associated type signature text. Any
		// signature containing the struct, enum, union or class kind name is left out here, so
		// enum, struct and union aliases appear only in their own lists.
		List<IFreeMarkerWrapper> typedefs = pkg
				.getTypeAliasesWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE) //$NON-NLS-1$
				.stream()
				.filter(e -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new TypedefWrapper(getModel(), element))
				.filter(
						t -> !t.getAssociatedTypeSignature().contains(RfKind.STRUCT.getName())
								&& !t.getAssociatedTypeSignature().contains(RfKind.ENUM.getName())
								&& !t.getAssociatedTypeSignature().contains(RfKind.UNION.getName())
								&& !t.getAssociatedTypeSignature().contains(RfKind.CLASS.getName()))
				.collect(Collectors.toList());

		typedefs.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return typedefs;
	}

	@Override
	public List<IFreeMarkerWrapper> getEnums() {
		// Wrapped as TypeWrapper rather than TypedefWrapper and kept when the signature contains
		// the enum kind name.
		List<IFreeMarkerWrapper> enums = pkg
				.getTypeAliasesWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE) //$NON-NLS-1$
				.stream()
				.filter(e -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new TypeWrapper(getModel(), element))
				.filter(t -> (t.getAssociatedTypeSignature().contains(RfKind.ENUM.getName())))
				.collect(Collectors.toList());

		enums.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return enums;
	}

	@Override
	public List<IFreeMarkerWrapper> getParameters() {
		// An empty or null result returns the immutable Collections.emptyList. Otherwise only
		// regular parameters are wrapped, in the order returned.
		List<RfField> parameters = pkg.getParametersWithPrefix("", 384, 2, 1);
		if (parameters == null || parameters.isEmpty()) {
			return Collections.emptyList();
		} else
			return parameters.stream()
					.filter(e -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
					.filter(f -> f.isRegularParameter()).map(param -> new ParameterWrapper(getModel(), param))
					.collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getLocalParameters() {
		// The isLocalParameter test is applied again on top of what pkg.getLocalParameters
		// returns.
		List<RfField> parameters = pkg.getLocalParameters();
		if (parameters == null || parameters.isEmpty()) {
			return Collections.emptyList();
		} else
			return parameters.stream()
					.filter(e -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
					.filter(f -> f.isLocalParameter()).map(param -> new ParameterWrapper(getModel(), param))
					.collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getStructs() {
		// Structs and unions share one list, matched by substring on the signature.
		List<IFreeMarkerWrapper> structs = pkg
				.getTypeAliasesWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE) //$NON-NLS-1$
				.stream()
				.filter(e -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new TypeWrapper(getModel(), element))
				.filter(t -> (t.getAssociatedTypeSignature().contains(RfKind.STRUCT.getName())
						|| t.getAssociatedTypeSignature().contains(RfKind.UNION.getName())))
				.collect(Collectors.toList());

		structs.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return structs;
	}

	@Override
	public List<IFreeMarkerWrapper> getFunctions() {
		// Excludes tasks, DPI functions, predefined functions and any function whose name is
		// inside a macro. This differs from the module alias rule, which keeps predefined aliases
		// named in macros.
		List<IFreeMarkerWrapper> functions = pkg
				.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE) //$NON-NLS-1$
				.stream()
				.filter(e -> !e.isTask() && !e.isDPI() && !e.isPredefined() && !e.getDeclaration().hasNameInsideMacro() 
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new FunctionWrapper(getModel(), element))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return functions;
	}

	@Override
	public List<IFreeMarkerWrapper> getDPIExports() {
		// Same exclusions as getFunctions apart from the DPI test: only DPI exports are kept.
		List<IFreeMarkerWrapper> functions = pkg
				.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE).stream() //$NON-NLS-1$
				.filter(e -> e.isExportDPI() && !e.isPredefined() && !e.getDeclaration().hasNameInsideMacro() 
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new FunctionWrapper(getModel(), element))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return functions;
	}

	@Override
	public List<IFreeMarkerWrapper> getDPIImports() {
		// Mirrors getDPIExports but keeps DPI imports.
		List<IFreeMarkerWrapper> functions = pkg
				.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE).stream() //$NON-NLS-1$
				.filter(e -> e.isImportDPI() && !e.isPredefined() && !e.getDeclaration().hasNameInsideMacro() 
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new FunctionWrapper(getModel(), element))
				.collect(Collectors.toList());
		functions.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return functions;
	}

	@Override
	public List<IFreeMarkerWrapper> getTasks() {
		// Tasks reuse FunctionWrapper, since both go through the same template wrapper.
		List<IFreeMarkerWrapper> tasks = pkg
				.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE) //$NON-NLS-1$
				.stream()
				.filter(e -> !e.isPredefined()
						&& !e.getDeclaration().hasNameInsideMacro() 
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new FunctionWrapper(getModel(), element))
				.collect(Collectors.toList());
		tasks.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return tasks;
	}

	@Override
	public List<IFreeMarkerWrapper> getEvents() {
		// A null list gives an empty result, and events without an enclosing package are skipped.
		List<RfField> events = pkg.getEvents();
		if (events == null) {
			return Collections.emptyList();
		}

		List<IFreeMarkerWrapper> eventWrappers = events.stream()
				.filter(e -> e.getEnclosingPackage() != null  && !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(e))
				.map(element -> new MemberWrapper(getModel(), element))
				.collect(Collectors.toList());

		eventWrappers.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return eventWrappers;
	}

	@Override
	public List<IFreeMarkerWrapper> getVariables() {
		// Variables are not sorted, so they keep the order of pkg.getFields(), and ports are
		// skipped.
		List<IFreeMarkerWrapper> variables = new LinkedList<>();
		List<RfField> fields = pkg.getFields();
		if (fields == null) {
			return Collections.emptyList();
		}
		for (RfField field : fields) {
			if (field instanceof RfPort) {
				continue;
			}
			if (LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field)) {
				continue;
			}
			variables.add(new VariableWrapper(getModel(), field));
		}
		return variables;
	}

	@Override
	public int getNumberOfClasses() {
		// Includes inner classes, so it can be larger than getClasses().size().
		return streamClasses()
				.mapToInt(element -> LanguageContributor.get(LanguageKind.VLOG).getNumberOfClassesWithInner(element))
				.sum();
	}

	@Override
	public String getFullPath() {
		// Each package gets its own folder named after it under "packages".
		return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator; //$NON-NLS-1$
	}

	@Override
	public String getDocumentationName() {
		// The package page is that folder's index file.
		return "index"; //$NON-NLS-1$
	}

	@Override
	public void addLinks(List<String> codeLines, List<String> ids, File baseOutput) {
		// Each getter is recomputed here, and the call order fixes the order in which links are
		// inserted into codeLines and ids.
		addLinksToAPI(codeLines, ids, getFunctions(), baseOutput);
		addLinksToAPI(codeLines, ids, getTasks(), baseOutput);
		addLinksToAPI(codeLines, ids, getEvents(), baseOutput);

		addLinksToAPI(codeLines, ids, getEnums(), baseOutput);
		addLinksToAPI(codeLines, ids, getTypedefs(), baseOutput);
		addLinksToAPI(codeLines, ids, getStructs(), baseOutput);

		addLinksToAPI(codeLines, ids, getDPIExports(), baseOutput);
		addLinksToAPI(codeLines, ids, getDPIImports(), baseOutput);

		List<IClassWrapper> childClasses = getClasses();
		// Classes get page links first; then each class adds links for its own members into the
		// same lists.
		addLinksToPage(codeLines, ids, childClasses, baseOutput);
		childClasses.stream().forEach(c -> c.addLinks(codeLines, ids, baseOutput));
	}

}
