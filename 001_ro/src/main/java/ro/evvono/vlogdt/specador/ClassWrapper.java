/*
 * Adapts one SystemVerilog class from the reflection model into the wrapper that documentation
 * templates read, so that a template can list the class's members, its ancestry and its diagrams.
 * The member getters each fetch one kind of element from the wrapped class and drop elements that
 * the Verilog language contributor filters out. Most of them also drop predefined elements and
 * names produced inside macros, then wrap each survivor in a wrapper bound to the same
 * SpecadorModel. The inherited getters and getClassHierarchy walk the parent chain and stop on
 * encrypted classes or on a class already seen. The generate methods first check a model option,
 * then render SVG text and write it into the given folder.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.editor.actions.DCHFiltersDialogUtils;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IBitFieldWrapper;
import ro.evvono.dvt.specador.templates.IClassWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IStructWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vlogdt.diagrams.chd.VlogCHModel;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;

public class ClassWrapper extends Wrapper implements IClassWrapper {

	
	/**
	 * Holds the same object as wrappedElement, typed as RfClass, so class-only queries need no
	 * cast; the constructor sets both.
	 */
	RfClass rfClass;
	
	protected static final String UVM_TEST_PREFIX = "uvm_test"; //$NON-NLS-1$
	/**
	 * The constants below build reStructuredText :doc: references of the form :doc:`name
	 * <../path>`; REF_PATH_OPEN already adds one "../" before the computed relative prefix.
	 */
	private static final String NAME_SEPARATOR = " :: "; //$NON-NLS-1$
	private static final String REF_CLOSE = ">`"; //$NON-NLS-1$
	private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
	private static final String REF_PATH_OPEN = " <../"; //$NON-NLS-1$
	private static final String PARENT_PATH = "../"; //$NON-NLS-1$
	private static final String DOC_REF_OPEN = ":doc:`"; //$NON-NLS-1$

	ClassWrapper(SpecadorModel model, RfClass wrappedElement) {
		super(model, wrappedElement);
		this.rfClass = wrappedElement;
	}

	@Override
	public boolean isUvmTestClass() {
		return rfClass.isUvmTestClass();
	}

	@Override
	public String getFormatedName() {
		if (rfClass == null) {
			return ""; //$NON-NLS-1$
		}
		return formatSpecialCharacters(rfClass.getFullName());
	}

	/**
	 * Ports, predefined fields, fields from embedded covergroup definitions, names declared inside
	 * a macro and contributor-filtered fields are skipped, in that order. A null field list gives
	 * an immutable empty list, while a non-null list gives a new mutable LinkedList.
	 */
	@Override
	public List<IFreeMarkerWrapper> getVariables() {
		List<IFreeMarkerWrapper> varList = new LinkedList<IFreeMarkerWrapper>();
		List<RfField> vars = rfClass.getFields();

		if (vars == null) {
			return Collections.<IFreeMarkerWrapper>emptyList();
		}

		for (RfField var : vars) {
			if (var instanceof RfPort) {
				continue;
			}
			if (var.isPredefined()) {
				continue;
			}

			if (!var.isFromEmbeddedCovergroupDef() && !var.getDeclaration().hasNameInsideMacro()
					&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(var)) {
				varList.add(new VariableWrapper(getModel(), var));
			}
		}
		return varList;

	}

	@Override
	public List<IFreeMarkerWrapper> getParameters() {
		// Only fields whose isRegularParameter holds are kept; localparams are returned separately
		// by getLocalparams.
		List<RfField> cvarPremList = rfClass.getParametersWithPrefix("", 384, 2, 1);

		if (cvarPremList != null && !cvarPremList.isEmpty()) {
			return cvarPremList.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
					.filter(field -> field.isRegularParameter())
					.map(field -> new ParameterWrapper(getModel(), field))
					.collect(Collectors.toList());
		}
		return Collections.<IFreeMarkerWrapper>emptyList();

	}

	@Override
	public List<IFreeMarkerWrapper> getLocalparams() {
		List<RfField> cvarPremList = rfClass.getLocalParameters();

		if (cvarPremList != null && !cvarPremList.isEmpty()) {
			return cvarPremList.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
					.filter(field -> field.isLocalParameter())
					.map(field -> new ParameterWrapper(getModel(), field))
					.collect(Collectors.toList());
		}
		return Collections.<IFreeMarkerWrapper>emptyList();

	}

	@Override
	public List<IFreeMarkerWrapper> getConstructors() {
		// Private constructors are requested too, so the documentation shows every access level;
		// predefined ones are dropped afterwards.
		List<RfFunction> constructors = rfClass
				.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (constructors != null && !constructors.isEmpty()) {
			return constructors.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field) && !field.isPredefined())
					.map(field -> new FunctionWrapper(getModel(), field)).collect(Collectors.toList());
		}
		return Collections.<IFreeMarkerWrapper>emptyList();
	}

	@Override
	public List<IFreeMarkerWrapper> getEvents() {
		Collection<RfField> events = rfClass.getEvents();

		if (events != null && !events.isEmpty()) {
			return events.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field)
							&& !field.isPredefined())
					.map(field -> new MemberWrapper(getModel(), field)).collect(Collectors.toList());
		}
		return Collections.<IFreeMarkerWrapper>emptyList();
	}

	@Override
	public List<IFreeMarkerWrapper> getFunctions() {

		// Unlike getConstructors, this also drops functions whose name comes from a macro
		// expansion.
		List<RfFunction> funcList = rfClass
				.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (funcList != null && !funcList.isEmpty()) {
			return funcList.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG)
							.shouldFilter(field) &&
							!field.isPredefined() && !field.getDeclaration().hasNameInsideMacro())
					.map(func -> new FunctionWrapper(getModel(), func))
					.collect(Collectors.toList());
		}

		return Collections.<IFreeMarkerWrapper>emptyList();
	}

	@Override
	public List<IFreeMarkerWrapper> getTasks() {

		List<RfFunction> taskList = rfClass.getTasksWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (taskList != null && !taskList.isEmpty()) {
			return taskList.stream()
					.filter(field -> !LanguageContributor.get(LanguageKind.VLOG)
							.shouldFilter(field) && !field.isPredefined() &&
							!field.getDeclaration().hasNameInsideMacro())
					.map(tasks -> new FunctionWrapper(getModel(), tasks))
					.collect(Collectors.toList());
		}

		return Collections.<IFreeMarkerWrapper>emptyList();
	}

	@Override
	public List<IFreeMarkerWrapper> getPureTypeAliases() {
		// The three type-alias getters share filterTypeAliases and differ only in the kind
		// requested and the wrapper created: plain aliases become TypedefWrapper, while struct and
		// enum aliases become TypeWrapper.
		return filterTypeAliases(Wrapper.TypedefKinds.TYPEDEF).stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field) &&
						!field.isPredefined() && ! field.getDeclaration().hasNameInsideMacro())
				.map(td -> new TypedefWrapper(getModel(), td))
				.collect(Collectors.toList());
	}

	@Override
	public List<IStructWrapper> getStructTypeAliases() {

		return filterTypeAliases(Wrapper.TypedefKinds.STRUCT).stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field) &&
						!field.isPredefined() && ! field.getDeclaration().hasNameInsideMacro())
				.map(sts -> new TypeWrapper(getModel(), sts))
				.collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getEnumTypeAliases() {
		return filterTypeAliases(Wrapper.TypedefKinds.ENUM).stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field) &&
						!field.isPredefined() && ! field.getDeclaration().hasNameInsideMacro())
				.map(ens -> new TypeWrapper(getModel(), ens))
				.collect(Collectors.toList());
	}

	/**
	 * Returns a new mutable list in every case, empty when the class, the kind or the alias
	 * collection is null. Forward typedefs are excluded, so an alias declared both forward and in
	 * full is listed only once.
	 */
	private List<RfTypeAlias> filterTypeAliases(Wrapper.TypedefKinds type) {
		List<RfTypeAlias> typedefList = new ArrayList<RfTypeAlias>();

		if (rfClass == null || type == null) {
			return new ArrayList<RfTypeAlias>();
		}

		Collection<RfTypeAlias> vars = rfClass.getTypeAliases();
		if (vars == null) {
			return new ArrayList<RfTypeAlias>();
		}

		vars.stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
				.filter(field -> !(field instanceof RfForwardTypedef))
				.filter(field -> type.equals(classifyTypeAlias(field)))
				.forEach(typedef -> typedefList.add(typedef));

		return typedefList;
	}

	/**
	 * The alias is classified by the type it resolves to, not by the alias itself. For example,
	 * typedef struct {...} pkt_t resolves to an RfStruct whose isStruct holds, so it is STRUCT;
	 * typedef int word_t resolves to a non-struct and is TYPEDEF; an RfStruct that is neither an
	 * enum, a struct nor a union also falls back to TYPEDEF.
	 */
	private Wrapper.TypedefKinds classifyTypeAlias(IRfNamedElement typedef) {
		if (typedef instanceof RfTypeAlias) {
			typedef = ((RfTypeAlias) typedef).getTranslatedType();
		}
		if (!(typedef instanceof RfStruct)) {
			return Wrapper.TypedefKinds.TYPEDEF;
		}
		if (((RfStruct) typedef).isEnum()) {
			return Wrapper.TypedefKinds.ENUM;
		}
		if (((RfStruct) typedef).isStruct() || ((RfStruct) typedef).isUnion()) {
			return Wrapper.TypedefKinds.STRUCT;
		}

		return Wrapper.TypedefKinds.TYPEDEF;
	}

	@Override
	public List<IFreeMarkerWrapper> getConstraints() {
		// Constraints, covergroups and inner classes are read from local members only, so
		// inherited ones are not listed, and each result is sorted with nameComparator from
		// Wrapper.
		List<IFreeMarkerWrapper> constraintList = new ArrayList<IFreeMarkerWrapper>();

		if (wrappedElement instanceof RfClass == false) {
			return constraintList;
		}

		List<RfConstraint> cDefs = wrappedElement.getLocalMembers(RfConstraint.class);

		if (cDefs == null || cDefs.isEmpty()) {
			return constraintList;
		}

		cDefs.stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
				.forEach(cstraint -> constraintList.add(new ConstraintWrapper(getModel(), cstraint)));

		constraintList.sort(nameComparator);
		return constraintList;
	}

	@Override
	public List<IFreeMarkerWrapper> getCoverGroups() {

		List<IFreeMarkerWrapper> covergroupList = new ArrayList<IFreeMarkerWrapper>();

		List<RfCovergroup> cDefs = wrappedElement.getLocalMembers(RfCovergroup.class);

		if (cDefs == null || cDefs.isEmpty()) {
			return covergroupList;
		}

		cDefs.stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
				.forEach(covergroups -> covergroupList.add(new CoverGroupWrapper(getModel(), covergroups)));

		covergroupList.sort(nameComparator);

		return covergroupList;
	}

	@Override
	public List<IClassWrapper> getInnerClasses() {

		List<IClassWrapper> innerClassesList = new ArrayList<IClassWrapper>();
		List<RfClass> classDefs = wrappedElement.getLocalMembers(RfClass.class);

		if (classDefs == null || classDefs.isEmpty()) {
			return innerClassesList;
		}

		classDefs.stream()
				.filter(field -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(field))
				.forEach(onsCls -> innerClassesList.add(new ClassWrapper(getModel(), onsCls)));

		innerClassesList.sort(nameComparator);
		return innerClassesList;
	}

	/**
	 * Builds the ancestry as one display string per class, from the topmost reachable ancestor
	 * down to this class. Each string is either plain text or a :doc: link whose path is built
	 * from the prefix sb, so links resolve relative to this class's own page.
	 */
	@Override
	public List<String> getClassHierarchy(boolean omitLinks) {
		List<String> hierarchyList = new ArrayList<String>();
		RfClass rfClassRef;
		// A class with no parent, or whose direct parent is encrypted, gets an empty list rather
		// than a list holding just itself.
		if (this.rfClass.getParent() == null || this.rfClass.getParent().isInsideEncrypted()) {
			return hierarchyList;
		}
		rfClassRef = this.rfClass;

		List<RfClass> supers = new ArrayList<RfClass>();
		supers.add(rfClassRef);

		// Collects this class and then its ancestors; the walk stops at the first encrypted
		// ancestor or at a class already in the list, which prevents an endless loop on a cyclic
		// parent chain.
		while (rfClassRef.getParent() != null) {
			rfClassRef = rfClassRef.getParent();
			if (rfClassRef.isInsideEncrypted() || supers.contains(rfClassRef)) {
				break;
			}
			supers.add(rfClassRef);
		}

		// The relative prefix climbs out of this class's page: "../", then the contributor's path
		// to the uppermost class, then one more "../" unless the class sits directly in a library.
		StringBuilder sb = new StringBuilder();
		sb.append(PARENT_PATH);
		sb.append(LanguageContributor.get(LanguageKind.VLOG).getPathToUpperMostClass(rfClass));
		if ( ! (rfClass.getEnclosingScope() instanceof RfLibrary)) {
			sb.append(PARENT_PATH);
		}

		for (RfClass clsRef : supers) {
			// Classes with no enclosing library are left out of the hierarchy, because their link
			// path needs a library folder name.
			if(clsRef.getEnclosingLibrary()==null)
				continue;
			RfPackage rfPackage = clsRef.getEnclosingPackage();
			RfModule rfModule = clsRef.getEnclosingScope(RfModule.class);
			String libraryName = clsRef.getEnclosingLibrary().getName();
			String libraryFolderName = LanguageContributor.get(LanguageKind.VLOG).getLibraryName(clsRef);

			StringBuilder sb_temp = new StringBuilder();
			// A class inside a module is linked only when the model's module set contains the
			// library name and links are not omitted; otherwise only its name is shown.
			if (rfModule != null) {
				String moduleName = rfModule.getName();
				if (getModel().getVlogModules().contains(libraryName) && !omitLinks) {
					sb_temp.append(DOC_REF_OPEN).append(clsRef.getName());
					sb_temp.append(REF_PATH_OPEN).append(sb).append(libraryFolderName).append(PATH_SEPARATOR)
							.append("modules").append(PATH_SEPARATOR) //$NON-NLS-1$
							.append(moduleName).append(PATH_SEPARATOR)
							.append(LanguageContributor.get(LanguageKind.VLOG).getClassPath(clsRef, true)).append(REF_CLOSE);
				} else {
					sb_temp.append(clsRef.getName());
				}
			} else if (rfPackage != null) {
				// For a packaged class the text is "pkg :: cls". With links on, and the package
				// listed for that library in the model, both halves become links: one to
				// packages/pkg/index and one to the class page under packages/pkg, for example
				// :doc:`pkg <../../lib/packages/pkg/index>` :: :doc:`cls <...>`.
				String packageName = clsRef.getEnclosingPackage().getName();
				if (getModel().getVlogPackagesByLibrary().containsKey(libraryName)
						&& getModel().getVlogPackagesByLibrary().get(libraryName).contains(packageName) && !omitLinks) {
					sb_temp.append(DOC_REF_OPEN).append(packageName);
					sb_temp.append(REF_PATH_OPEN).append(sb).append(libraryFolderName).append(PATH_SEPARATOR)
							.append("packages").append(PATH_SEPARATOR) //$NON-NLS-1$
							.append(packageName).append(PATH_SEPARATOR).append("index") //$NON-NLS-1$
							.append(REF_CLOSE);
					sb_temp.append(NAME_SEPARATOR).append(DOC_REF_OPEN).append(clsRef.getName());
					sb_temp.append(REF_PATH_OPEN).append(sb).append(libraryFolderName).append(PATH_SEPARATOR)
							.append("packages").append(PATH_SEPARATOR) //$NON-NLS-1$
							.append(packageName).append(PATH_SEPARATOR)
							.append(LanguageContributor.get(LanguageKind.VLOG).getClassPath(clsRef, true)).append(REF_CLOSE);
				} else {
					sb_temp.append(packageName).append(NAME_SEPARATOR).append(clsRef.getName());
				}
			} else {
				// A class in neither a module nor a package is always emitted as a link under the
				// library's classes folder.
				sb_temp.append(DOC_REF_OPEN).append(clsRef.getName());
				sb_temp.append(REF_PATH_OPEN).append(sb).append(libraryFolderName).append(PATH_SEPARATOR)
						.append("classes").append(PATH_SEPARATOR) //$NON-NLS-1$
						.append(LanguageContributor.get(LanguageKind.VLOG).getClassPath(clsRef, true)).append(REF_CLOSE);
			}

			// Inserting at the front reverses the child-to-ancestor walk. For class C extends B
			// extends A, supers is [C, B, A] and the result is [A, B, C].
			hierarchyList.add(0, sb_temp.toString());
		}
		return hierarchyList;

	}

	/**
	 * Walks every ancestor and returns the fields this class does not already declare. Names of
	 * all the class's own fields, including ports and predefined ones, seed the name set, so an
	 * inherited field with a shadowed name is never listed. Among ancestors the nearest one wins:
	 * if B and A both declare x, only B's x appears.
	 */
	@Override
	public List<IFreeMarkerWrapper> getInheritedVariables() {
		List<IFreeMarkerWrapper> variables = new ArrayList<IFreeMarkerWrapper>();
		Set<String> varNames = new HashSet<String>();

		RfClass currentClass = rfClass;

		List<RfField> vars = currentClass.getFields();
		if (vars != null) {
			vars.forEach(var -> varNames.add(var.getName()));
		}

		Set<RfClass> visited = new HashSet<RfClass>();
		visited.add(rfClass);
		// visited.add returns false for a class seen before, so a cyclic parent chain ends the
		// loop instead of repeating.
		while ((currentClass = currentClass.getParent()) != null && visited.add(currentClass)) {
			Collection<RfField> inheritedVars = currentClass.getFields();
			if (inheritedVars == null || inheritedVars.isEmpty()) {
				continue;
			}

			for (RfField var : inheritedVars) {
				if (!varNames.contains(var.getName()) && !var.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(var)) {
					varNames.add(var.getName());
					variables.add(new VariableWrapper(getModel(), var));
				}
			}
		}
		return variables;
	}

	@Override
	public List<IFreeMarkerWrapper> getInheritedMisc(String type) {

		List<IFreeMarkerWrapper> miscList = new ArrayList<IFreeMarkerWrapper>();
		Set<String> varNames = new HashSet<String>();
		RfClass currentClass = rfClass;

		Collection<RfFunction> miscs = null;

		if (type.equals("tasks")) {
			miscs = currentClass.getLocalTasks();
		} else if (type.equals("functions")) {
			miscs = currentClass.getLocalFunctions();
		}

		if (miscs != null) {
			miscs.forEach(misc -> varNames.add(misc.getName()));
		}

		Set<RfClass> visited = new HashSet<RfClass>();
		visited.add(rfClass);
		while ((currentClass = currentClass.getParent()) != null && visited.add(currentClass)) {

			if (type.equals("tasks")) {
				miscs = currentClass.getLocalTasks();
			} else if (type.equals("functions")) {
				miscs = currentClass.getLocalFunctions();
			}

			if (miscs == null || miscs.isEmpty()) {
				continue;
			}

			for (RfFunction misc : miscs) {
				if (!varNames.contains(misc.getName()) && !misc.getDeclaration().hasNameInsideMacro()
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(misc)) {
					varNames.add(misc.getName());
					miscList.add(new FunctionWrapper(getModel(), misc));
				}
			}
		}

		return miscList;
	}

	@Override
	public boolean generateComponentDiagram(File parentFolder, IProgressMonitor monitor, int diagramLevels) {

		if (!getModel().isUvmTestDiagram()) {
			return false;
		}

		RfXvmObject xvmObject = getObjectFromFactory(rfClass);
		if (xvmObject == null) {
			return false;
		}

		File svgFile = new File(parentFolder,
				SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "component", getName())); //$NON-NLS-1$

		monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), svgFile.getName()));
		String svgContent = newUVMComponentDiagram(xvmObject, getModel().getProject(), "", true,
				LanguageKind.VLOG, diagramLevels);

		// The folder is created just before writing, so a skipped diagram leaves no empty folder
		// behind; the result is whatever writeFileContent reports.
		parentFolder.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(getModel(), svgFile, svgContent, monitor, 0);
	}

	/**
	 * Returns null when the project has no UVM factory or the factory is empty, which callers
	 * treat as "no diagram".
	 */
	public RfXvmObject getObjectFromFactory(RfClass rfClass) {
		RfXvmFactory factory = RfVHUtils.getXvmFactory(getModel().getProject());

		if (factory == null || factory.isEmpty()) {
			return null;
		}

		return factory.getRegisteredObject(rfClass);
	}

	public String newUVMComponentDiagram(RfXvmObject xvmObject, IProject fromProject,
			String linkPrefix, boolean textEmbedded, LanguageKind language, int diagramLevels) {

		// Depth outside 1..25 is replaced by 25, for example 0 or 30 become 25; PDF output then
		// overrides any value with 2, so a requested 10 becomes 2 when exporting to PDF.
		if (diagramLevels < 1 || diagramLevels > 25) {
			diagramLevels = 25;
		}

		if (getModel().isPdfFormat()) {
			diagramLevels = 2;
		}

		IDVTElementWrapper wrapper = new DVTTreeElementWrapper(xvmObject);

		wrapper.setProject(fromProject);
		// The root tree path as parent marks the object as a root element of the hierarchy
		// diagram.
		wrapper.setParent(new DVTTreeElementWrapper(TreePath.ROOT));

		CHConfig data = new CHConfig(null, LanguageKind.VLOG);

		// Uses the predefined "Driver & Monitor" filter, which reduces ports and colours
		// driver-like and monitor-like instances and types by name pattern.
		CHConfig config = DCHFiltersDialogUtils.INSTANCE.getConfig(data, LanguageKind.VLOG,
				"Driver & Monitor (predefined)", //$NON-NLS-1$
				"reducePorts\n" + //$NON-NLS-1$
						"color instances, types matching .*(driver|drv).* using lightgreen\n" + //$NON-NLS-1$
						"color instances, types matching .*(monitor|mon).* using lightskyblue", //$NON-NLS-1$
				false, false);

		// Export mode is set before the diagram is constructed, since CHDiagram2 receives the
		// config in its constructor.
		config.setExportMode(true);
		CHDiagram2 chDiagram = new CHDiagram2(wrapper, fromProject, VlogCHModel.getInstance(), config, diagramLevels,
				true);

		return SpecadorSVGDiagramFactory.exportDiagramToSvg(chDiagram, linkPrefix, textEmbedded, language);

	}

	@Override
	public boolean generateUMLInheritanceDiagram(File parentFolder, IProgressMonitor monitor) {
		// Don't generate if there are no subclasses
		if (!rfClass.hasChildren()) {
			return false;
		}

		List<Object> classList = new ArrayList<Object>();
		classList.add(wrappedElement);

		SpecadorModel smodel = this.getModel();

		if (!smodel.isUmlClassInheritanceDiagram()) {
			return false;
		}

		VlogUMLModel model = VlogUMLModel.createModel(
				UMLDiagramConfiguration.createChildrenPublic(smodel.isOrthogonalClassDiagrams()),
				smodel.getProject());

		model.setKind(UMLModel.DiagramKind.INHERITANCE);

		if (!classList.isEmpty()) {
			model.addSelection(classList);
			// When the model is public-only, the UML model's membersOnly flag is set so the
			// rendering follows that choice.
			model.membersOnly = smodel.isPublicOnly();

			File svgFile = new File(parentFolder,
					SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "uml", getName())); //$NON-NLS-1$

			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
					SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), svgFile.getName()));

			String svgContent = SpecadorSVGDiagramFactory.renderUMLDiagram(getName(), model, "",
					true, LanguageKind.VLOG);

			parentFolder.mkdirs();
			return FreeMarkerFileGenerator.writeFileContent(smodel, svgFile, svgContent, monitor, 0);
		}

		return false;
	}

	@Override
	public boolean generateUMLCollaborationDiagram(File parentFolder, IProgressMonitor monitor) {
		// Don't generate if there are no fields
		List<RfField> fields = rfClass.getFields();
		if (fields == null || fields.isEmpty()) {
			return false;
		}

		boolean generate = false;

		for (RfField field : fields) {
			IRfNamedElement type = field.getAssociatedType();
			if (!field.isPrivate()
					&& type instanceof RfClass
					&& !((RfClass) type).equals(rfClass)) {
				generate = true;
			}
		}

		if (!generate) {
			return generate;
		}

		List<Object> classList = new ArrayList<Object>();
		classList.add(wrappedElement);

		SpecadorModel smodel = this.getModel();

		// The option check comes after the field scan, so the scan runs even when collaboration
		// diagrams are disabled; both paths return false.
		if (!smodel.isUmlCollaborationDiagram()) {
			return false;
		}

		VlogUMLModel model = VlogUMLModel.createModel(
				UMLDiagramConfiguration.createAssociationsPublic(smodel.isOrthogonalClassDiagrams()),
				smodel.getProject());

		model.setKind(UMLModel.DiagramKind.COLLABORATION);

		if (!classList.isEmpty()) {
			model.addSelection(classList);
			model.membersOnly = smodel.isPublicOnly();

			File svgFile = new File(parentFolder,
					SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "collaboration", getName()));

			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
					SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), svgFile.getName()));

			String svgContent = SpecadorSVGDiagramFactory.renderUMLDiagram(getName(), model, "",
					true, LanguageKind.VLOG);

			parentFolder.mkdirs();
			return FreeMarkerFileGenerator.writeFileContent(smodel, svgFile, svgContent, monitor, 0);
		}

		return false;

	}

	@Override
	public boolean generateBitfieldDiagram(File parentFolder, IProgressMonitor monitor) {
		if (!getModel().isBitfieldDiagram()) {
			return false;
		}

		// Writes bitfield_<name>.svg only when the option is on, a bitfield model exists for this
		// class and the renderer returns non-empty SVG text.
		BitFieldModel model = BitFieldFactory.getModel(rfClass, null);

		if (model == null) {
			return false;
		}

		File svgFile = new File(parentFolder, "bitfield_" + getName() + ".svg"); //$NON-NLS-1$ //$NON-NLS-2$

		monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), svgFile.getName()));

		String svgContent = Wavedrom.getInstance().renderBitfieldAsync(model);

		if (svgContent == null || svgContent.isEmpty())
			return false;

		parentFolder.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(getModel(), svgFile, svgContent, monitor, 0);
	}

	@Override
	public List<IBitFieldWrapper> getBitFields() {
		// Unnamed bitfields are dropped, so padding entries do not show up as rows in the
		// template.
		BitFieldModel model = BitFieldFactory.getModel(wrappedElement, null);

		if (model == null) {
			return new ArrayList<IBitFieldWrapper>();
		}
		return model.getAllFields().stream()
				.filter(field -> !field.getName().isEmpty())
				.map(bitfield -> new BitFieldWrapper(getModel(), bitfield)).collect(Collectors.toList());
	}

	@Override
	public void addLinks(List<String> fileNames, List<String> linkNames, File file) {
		addLinksToAPI(fileNames, linkNames, getFunctions(), file);
		addLinksToAPI(fileNames, linkNames, getTasks(), file);
		addLinksToAPI(fileNames, linkNames, getEvents(), file);
		addLinksToAPI(fileNames, linkNames, getConstructors(), file);
		addLinksToAPI(fileNames, linkNames, getEnumTypeAliases(), file);
		addLinksToAPI(fileNames, linkNames, getCoverGroups(), file);
		addLinksToAPI(fileNames, linkNames, getStructTypeAliases(), file);

		List<IClassWrapper> classes = getInnerClasses();
		addLinksToPage(fileNames, linkNames, classes, file);
		classes.stream().forEach(inner -> inner.addLinks(fileNames, linkNames, file));
	}

	@Override
	public Object getEnclosingPackage() {
		return this.rfClass.getEnclosingPackage();
	}

	/**
	 * Returns true when some class encloses this class's enclosing scope, so a class declared
	 * inside another class counts as inner.
	 */
	@Override
	public boolean isInnerClass() {
		if (this.rfClass.getEnclosingScope().getEnclosingScope(RfClass.class) != null) {
			return true;
		}
		return false;
	}

	@Override
	public int getNumberOfClasses() {
		return LanguageContributor.get(LanguageKind.VLOG).getNumberOfClassesWithInner(rfClass);
	}

	@Override
	public String getFullPath() {
		if (rfClass.getEnclosingPackage() != null) {
			return super.getFullPath() + "packages" + File.separator + rfClass.getEnclosingPackage().getName() + //$NON-NLS-1$
					File.separator + LanguageContributor.get(LanguageKind.VLOG).getClassPath(rfClass, false) + File.separator;
		}

		if (rfClass.getEnclosingScope(RfModule.class) != null) {
			return super.getFullPath() + "modules" + File.separator + rfClass.getEnclosingScope(RfModule.class).getName() + //$NON-NLS-1$
					File.separator + LanguageContributor.get(LanguageKind.VLOG).getClassPath(rfClass, false) + File.separator;
		}

		return super.getFullPath() + "classes" + File.separator + LanguageContributor.get(LanguageKind.VLOG).getClassPath(rfClass, false) + File.separator; //$NON-NLS-1$
	}

	@Override
	public List<IFreeMarkerWrapper> getAssertions() {
		return Arrays.asList(rfClass.getRfProject().getAllAssertExpects()).stream()
				.filter(element -> !element.isInsideEncrypted())
				.filter(element -> element.getEnclosingScope(RfClass.class) == rfClass)
				.map(aex -> new AssertWrapper(getModel(), aex)).collect(Collectors.toList());
	}

}
