/*
 * Adapts an RfStruct for the documentation templates: each getter walks the struct's fields,
 * methods, events, expects, layers or parent chain, drops members the language contributor
 * filters, and wraps the rest in FieldWrapper, MethodWrapper, EventWrapper, SubtypeWrapper or
 * CheckWrapper objects. The includeTestDefined flag decides whether getFields, getPorts,
 * getMethods, getTCMs and getEvents keep members declared in test modules, while getSubtypes and
 * the getExtended methods drop those regardless. addLinks reuses getMethods, getTCMs and
 * getEvents. The two diagram methods write an SVG file into a package directory when the model
 * enables them and the struct has something to draw.
 */
package ro.evvono.edt.specador;

import static java.util.stream.Collectors.toList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IUnitWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.core.EPluginConfig;

public class UnitWrapper extends Wrapper implements IUnitWrapper {

	/**
	 * Same object passed to the superclass as element, kept with its RfStruct type so struct
	 * queries need no cast.
	 */
	RfStruct struct;
	/**
	 * Starts as the struct's own offset; createFileReferenceContent overwrites it through
	 * setOffset with the start offset of the module child that declares the struct.
	 */
	private int offset;
	/**
	 * Stays false unless the three-argument constructor sets it; when true, members from
	 * test-defined modules, or with no module, pass the test filter.
	 */
	private boolean includeTestDefined;

	/**
	 * Pieces joined by getStructHierarchy into link text; for package p they give :doc:`p
	 * <../../packages/p/p>`.
	 */
	private static final String NAME_SEPARATOR = " :: ";
	private static final String LINK_CLOSE = ">`";
	private static final String PATH_SEPARATOR = "/";
	private static final String RELATIVE_PATH_PREFIX = " <../../";
	private static final String DOC_LINK_PREFIX = ":doc:`";

	UnitWrapper(SpecadorModel model, RfStruct struct, boolean includeTestDefined) {
		// Runs the two-argument constructor first, so struct and offset are already set when the
		// flag is stored.
		this(model, struct);
		this.includeTestDefined = includeTestDefined;
	}

	UnitWrapper(SpecadorModel model, RfStruct struct) {
		super(model, struct);
		this.struct = struct;
		offset = this.struct.getOffset();
	}

	@Override
	public String getUnitType() {
		if (!struct.isUnit() && !struct.isSequence())
			return "Struct";
		if (struct.isUnit())
			return "Unit";
		if (struct.isSequence())
			return "Sequence";
		return "";
	}

	private String getPackageNameOrEmpty() {
		// Maps a null package name to "" so getChecks can call equals on the result without a null
		// check.
		return struct.getPackageName() == null ? "" : struct.getPackageName();
	}

	@Override
	public List<IFreeMarkerWrapper> getFields() {

		// Filters apply in order: the member's own language contributor must not filter it and it
		// must be an RfField; it must not be a port, either by a type like any_port or by isPort;
		// and unless includeTestDefined is set, its first layer and that layer's module must exist
		// and the module must not be test-defined.
		return struct.getFields().stream()//
				.filter(field -> !LanguageContributor.get(field.getLanguageKind()).shouldFilter(field)
						&& field instanceof RfField)//
				.filter(field -> !((field.getAssociatedType() instanceof RfStruct
						&& ((RfStruct) field.getAssociatedType()).isLike("any_port")) || ((RfField) field).isPort()))//
				.filter(field -> includeTestDefined || (field.getFirstLayer() != null
						&& field.getFirstLayer().getLayerModule() != null
						&& !field.getFirstLayer().getLayerModule().isDefinedInTest()))//
				.map(field -> new FieldWrapper(getModel(), (RfField) field))//
				.collect(toList());

	}

	@Override
	public List<IFreeMarkerWrapper> getPorts() {

		// Only isPort selects a port here, so a field whose type is like any_port but whose isPort
		// is false lands in neither this list nor getFields.
		return struct.getFields().stream()//
				.filter(field -> !LanguageContributor.get(field.getLanguageKind()).shouldFilter(field)
						&& field instanceof RfField)//
				.filter(field -> (((RfField) field).isPort() && (includeTestDefined
						|| (field.getFirstLayer() != null && field.getFirstLayer().getLayerModule() != null
								&& !field.getFirstLayer().getLayerModule().isDefinedInTest()))))//
				.map(field -> new FieldWrapper(getModel(), (RfField) field))//
				.collect(toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getMethods() {
		// Keeps a method only when getMethodInLikeParent(true) resolves to this struct, and drops
		// TCMs and by-event methods that carry nothing; without includeTestDefined a method with a
		// null module is dropped too.
		return struct.getMethods().stream()//
				.filter(method -> !LanguageContributor.get(method.getLanguageKind()).shouldFilter(method)
						&& (includeTestDefined || (method.getModule() != null && !method.getModule().isDefinedInTest())))
				.filter(method -> method instanceof RfMethod && struct.equals(((RfMethod) method).getMethodInLikeParent(true))
						&& !((RfMethod) method).isTCM() && !isEmptyByEventMethod((RfMethod) method))//
				.map(method -> new MethodWrapper(getModel(), (RfMethod) method))//
				.collect(toList());
	}

	private boolean isEmptyByEventMethod(RfMethod method) {
		// allMatch on an empty stream is true, so a by-event method with an empty layer list also
		// counts as empty.
		if (method.isByEvent()
				&& (method.hasNoLayers() || method.getLayers().stream().allMatch(layer -> layer.isEmptyLayer()))) {
			return true;
		}

		return false;

	}

	@Override
	public List<IFreeMarkerWrapper> getTCMs() {
		// Same module and ownership filters as getMethods, but keeps only TCMs and does not check
		// for empty by-event methods.
		return struct.getMethods().stream()//
				.filter(method -> !LanguageContributor.get(method.getLanguageKind()).shouldFilter(method)
						&& (includeTestDefined || (method.getModule() != null && !method.getModule().isDefinedInTest())))
				.filter(method -> method instanceof RfMethod && struct.equals(((RfMethod) method).getMethodInLikeParent(true))
						&& ((RfMethod) method).isTCM())//
				.map(method -> new MethodWrapper(getModel(), (RfMethod) method))//
				.collect(toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getEvents() {
		// An event is kept only when getEventInLikeParent for RfEventLayer resolves to this
		// struct; each wrapper also receives the struct, which getExtendedEvents does not pass.
		return struct.getEvents().stream()//
				.filter(event -> !LanguageContributor.get(event.getLanguageKind()).shouldFilter(event)
						&& (includeTestDefined || (event.getModule() != null && !event.getModule().isDefinedInTest())))
				.filter(event -> struct.equals(((RfEvent) event).getEventInLikeParent(RfEventLayer.class, true)))//
				.map(method -> new EventWrapper(getModel(), (RfEvent) method, struct))//
				.collect(toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getSubtypes() {
		List<RfStructLayer> subTypeLayers = struct.getSubTypeLayers();
		// A null subtype list yields an immutable empty list; otherwise layers whose module is
		// missing or test-defined are dropped and the wrappers are sorted by name.
		if (subTypeLayers == null)
			return Collections.emptyList();
		return subTypeLayers.stream()//
				.filter(layer -> layer.getLayerModule() != null && !layer.getLayerModule().isDefinedInTest())
				.map(layer -> new SubtypeWrapper(getModel(), layer))//
				.sorted(nameComparator)//
				.collect(toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getChecks() {
		// Collects RfExpect members from the struct's expects, then check-that and assert actions
		// from the modules of the struct's layers.
		List<IFreeMarkerWrapper> checks = new LinkedList<>();
		List<RfStructMember> expects = struct.getExpects();
		Set<RfNamedElement> checkSet = new HashSet<>();
		for (RfStructMember member : expects) {
			if (member instanceof RfExpect
					&& !LanguageContributor.get(LanguageKind.E).shouldFilter(member)) {
				checks.add(new CheckWrapper(model, member, struct));
			}
		}

		// With no layers the expects are returned unsorted, because sorting happens only after the
		// layer loop.
		List<RfDefElement> layers = struct.getLayers();
		if (layers == null)
			return checks;
		for (RfDefElement rfDefElement : layers) {
			RfModule module = rfDefElement.getLayerModule();
			if (module != null && !module.isDefinedInTest()) {
				// An action matches when its struct name equals this wrapper's name and its
				// package name equals this struct's package, a null package on this side being
				// compared as ""; the set keeps an action only once when several layers share a
				// module.
				checkSet.addAll(
						module.getCheckThatActions().stream()
								.filter(rfCheckThat -> this.getName().equals(rfCheckThat.getStructName()) && this.getPackageNameOrEmpty().equals(rfCheckThat.getPackageName()))
								.filter(action -> !LanguageContributor.get(LanguageKind.E).shouldFilter(action))//
								.collect(Collectors.toSet()));
				checkSet.addAll(
						module.getAssertActions().stream()
								.filter(rfCheckThat -> this.getName().equals(rfCheckThat.getStructName()) && this.getPackageNameOrEmpty().equals(rfCheckThat.getPackageName()))
								.filter(action -> !LanguageContributor.get(LanguageKind.E).shouldFilter(action))//
								.collect(Collectors.toSet()));
			}
		}

		// HashSet iteration order is arbitrary, so the final order comes only from the sort below.
		checks.addAll(checkSet.stream()//
				.map(action -> new CheckWrapper(model, action, struct))//
				.collect(toList()));
		// The casts hold because both sources above add only CheckWrapper; the list is ordered by
		// expression.
		checks.sort((IFreeMarkerWrapper o1, IFreeMarkerWrapper o2) ->
				((CheckWrapper) o1).getExpression().compareTo(((CheckWrapper) o2).getExpression()));

		return checks;
	}

	@Override
	public List<String> getStructHierarchy(boolean plainText) {
		// An empty list means the struct has no parent; otherwise there is one entry per struct,
		// root first, because each entry is inserted at index 0 while walking upward. For C
		// extending B extending A, structs is [C, B, A] and the result is [A, B, C].
		List<String> hierarchy = new ArrayList<>();

		if (struct.getParentStruct() == null) {
			return hierarchy;
		}
		RfStruct currentStruct = struct;
		List<RfStruct> structs = new ArrayList<>();
		structs.add(currentStruct);
		// Stops at the first repeated ancestor, so a cyclic parent chain lists each struct once.
		while (currentStruct.getParentStruct() != null) {
			currentStruct = currentStruct.getParentStruct();
			if (structs.contains(currentStruct))// avoid inheritance loops
				break;
			structs.add(currentStruct);
		}

		for (RfStruct rfStruct : structs) {

			// A struct counts as test-defined when its first layer's module reports
			// isDefinedInTest; such a struct links under tests/ with its module's package name
			// instead of its own.
			boolean isTestDefined = rfStruct.getFirstLayer() != null
					&& rfStruct.getFirstLayer().getLayerModule() != null
					&& rfStruct.getFirstLayer().getLayerModule().isDefinedInTest();
			String packageName = rfStruct.getPackageName();

			StringBuilder builder = new StringBuilder();
			// Links are built only for packages listed in the model's EDT packages and only when
			// plainText is false. For package p and a plain struct s the entry is :doc:`p
			// <../../packages/p/p>` :: :doc:`s <../../packages/p/s>`.
			if (getModel().getEdtPackages().contains(packageName) && !plainText) {
				builder.append(DOC_LINK_PREFIX).append(packageName);

				builder.append(RELATIVE_PATH_PREFIX).append("packages/").append(packageName)
						.append(PATH_SEPARATOR).append(packageName).append(LINK_CLOSE);

				builder.append(NAME_SEPARATOR);

				// A predefined struct gets its bare name after the package link.
				if (rfStruct.isPredefined() || plainText) {
					builder.append(rfStruct.getName());
				} else {
					builder.append(DOC_LINK_PREFIX).append(rfStruct.getName());
					String resultPackageName = isTestDefined
							? SpecadorELinkResolver.getInstance().getModulePackageName(rfStruct.getModule())
							: rfStruct.getPackageName();

					builder.append(RELATIVE_PATH_PREFIX).append(isTestDefined ? "tests/" : "packages/")
							.append(resultPackageName).append(PATH_SEPARATOR).append(rfStruct.getName()).append(LINK_CLOSE);
				}
			} else {
				// Plain form "p :: s"; a null package name is appended as the text null.
				builder.append(packageName).append(NAME_SEPARATOR).append(rfStruct.getName());
			}

			hierarchy.add(0, builder.toString());
		}

		return hierarchy;
	}

	@Override
	public void addLinks(List<String> htmlChunks, List<String> links, File outputDirectory, IRfFileDef fileDef) {
		// Calls addLinksToAPI for local methods, TCMs and events in that order, with the same
		// chunk and link lists each time.
		addLinksToAPI(htmlChunks, links, getMethods(), outputDirectory, fileDef);
		addLinksToAPI(htmlChunks, links, getTCMs(), outputDirectory, fileDef);
		addLinksToAPI(htmlChunks, links, getEvents(), outputDirectory, fileDef);
	}

	public void setOffset(int offset) {
		// Lets createFileReferenceContent point this wrapper at the declaring child's start
		// offset.
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	@Override
	public boolean generateUMLInheritanceDiagram(File packageSrc, IProgressMonitor monitor) {
		SpecadorModel model = getModel();
		if (!model.isUmlClassInheritanceDiagram())
			return false;
		if ((struct.getChildStructs() != null && !struct.getChildStructs().isEmpty())
				|| (struct.getSubTypeLayers() != null && !struct.getSubTypeLayers().isEmpty())) {

			List<Object> selection = new ArrayList<>();
			selection.add(struct);

			// Diagram configuration comes from createChildrenPublic with the model's orthogonal
			// setting, and membersOnly follows the model's public-only option.
			EUMLModel umlModel = EUMLModel.create(
					UMLDiagramConfiguration
							.createChildrenPublic(model.isOrthogonalClassDiagrams()),
					model.getProject(), EPluginConfig.getInstance());
			umlModel.setKind(UMLModel.DiagramKind.INHERITANCE);
			umlModel.addSelection(selection);
			umlModel.membersOnly = model.isPublicOnly();

			// File name is the diagramFileName message formatted with "uml" and this wrapper's
			// name.
			File umlSVGFile = new File(packageSrc, SpecadorConstants
					.getMessage(SpecadorConstants.diagramFileName, new Object[] { "uml", getName()}));
			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
					new Object[] { SpecadorProgressMonitor.SpecadorLanguageKind.E.getName(),
							umlSVGFile.getName()}));
			String umlContent = SpecadorSVGDiagramFactory.renderUMLDiagram(getName(), umlModel, "",
					true, LanguageKind.E);
			// Creates the package directory before writing so the target folder exists.
			packageSrc.mkdirs();
			return FreeMarkerFileGenerator.writeFileContent(model, umlSVGFile, umlContent, monitor, 0);

		}

		return false;
	}

	@Override
	public boolean generateUMLCollaborationDiagram(File packageSrc, IProgressMonitor monitor) {
		SpecadorModel model = getModel();
		if (!model.isUmlCollaborationDiagram())
			return false;
		List<RfStructMember> fields = struct.getFields();
		if (fields == null || fields.isEmpty()) {
			return false;
		}

		boolean found = false;

		for (RfStructMember rfField : fields)
		{
			RfType type = rfField.getAssociatedType();

			if (rfField.getFullName() != null && rfField.getFullName().getDeterminant() != null
					&& !rfField.getFullName().getDeterminant().equals(struct.getDeterminant())
					|| rfField instanceof RfField && ((RfField) rfField).isPort())
				continue;
			if (type instanceof RfListType) {
				type = ((RfListType) type).getAssociatedType();
			}
			if (!rfField.isPrivate() && type instanceof RfStruct
					&& !(type instanceof RfPredefinedStruct)
					&& !(type.equals(struct))) {

				found = true;
			}
		}

		if (!found)
			return false;

		List<Object> selection = new ArrayList<>();
		// element is the same object as struct, passed through the superclass.
		selection.add(element);

		EUMLModel umlModel = EUMLModel.create(
				UMLDiagramConfiguration
						.createAssociationsPublic(model.isOrthogonalClassDiagrams()),
				model.getProject(), EPluginConfig.getInstance());
		umlModel.setKind(UMLModel.DiagramKind.COLLABORATION);
		umlModel.addSelection(selection);
		umlModel.membersOnly = model.isPublicOnly();

		// Same naming and writing steps as the inheritance diagram, with "collaboration" in place
		// of "uml".
		File umlSVGFile = new File(packageSrc, SpecadorConstants.getMessage(
				SpecadorConstants.diagramFileName, new Object[] { "collaboration", this.getName()}));
		monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				new Object[] { SpecadorProgressMonitor.SpecadorLanguageKind.E.getName(),
						umlSVGFile.getName()}));
		String umlContent = SpecadorSVGDiagramFactory.renderUMLDiagram(getName(), umlModel, "",
				true, LanguageKind.E);
		packageSrc.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(model, umlSVGFile, umlContent, monitor, 0);

	}

	@Override
	public List<IFreeMarkerWrapper> getExtendedMethods() {
		// Walks up the parent chain; for each unfiltered ancestor method it wraps this struct's
		// own local method of the same name, tagged with that ancestor as parent. A name present
		// in several ancestors yields one entry per ancestor.
		List<IFreeMarkerWrapper> methodsInheritedFromParent = new LinkedList<>();
		RfStruct structAccumulator = struct;
		Set<RfStruct> visitedStructs = new HashSet<>(Collections.singletonList(struct));

		// visitedStructs.add returns false on a repeat, so an inheritance loop ends the walk.
		while ((structAccumulator = structAccumulator.getParentStruct()) != null && visitedStructs.add(structAccumulator)) {
			for (RfStructMember member : structAccumulator.getMethods()) {
				if (LanguageContributor.get(LanguageKind.E).shouldFilter(member)) {
					continue;
				}

				RfMethod rfMethod = struct.getLocalMethod(member.getName());
				// A missing local method, a null or test-defined module, a TCM or an empty
				// by-event method is skipped.
				if (rfMethod == null || rfMethod.getModule() == null || rfMethod.getModule().isDefinedInTest()
						|| rfMethod.isTCM() || isEmptyByEventMethod(rfMethod))
					continue;
				MethodWrapper method = new MethodWrapper(getModel(), rfMethod);
				method.setParent(structAccumulator);
				methodsInheritedFromParent.add(method);
			}
		}
		return methodsInheritedFromParent;
	}

	@Override
	public List<IFreeMarkerWrapper> getExtendedTCMs() {
		// Same ancestor walk as getExtendedMethods, but keeps only local methods that are TCMs and
		// does not check for empty by-event methods.
		List<IFreeMarkerWrapper> tcmsInheritedFromParent = new LinkedList<>();
		RfStruct structAccumulator = struct;
		Set<RfStruct> visitedStructs = new HashSet<>(Collections.singletonList(struct));

		while ((structAccumulator = structAccumulator.getParentStruct()) != null && visitedStructs.add(structAccumulator)) {
			for (RfStructMember member : structAccumulator.getMethods()) {
				if (LanguageContributor.get(LanguageKind.E).shouldFilter(member)) {
					continue;
				}

				RfMethod rfMethod = struct.getLocalMethod(member.getName());
				if (rfMethod == null || rfMethod.getModule() == null || rfMethod.getModule().isDefinedInTest()
						|| !rfMethod.isTCM())
					continue;
				MethodWrapper tcm = new MethodWrapper(getModel(), rfMethod);
				tcm.setParent(structAccumulator);
				tcmsInheritedFromParent.add(tcm);
			}
		}
		return tcmsInheritedFromParent;
	}

	@Override
	public List<IFreeMarkerWrapper> getExtendedEvents() {
		// Same ancestor walk, matching ancestor events to this struct's local events by name; each
		// wrapper gets no struct, unlike those from getEvents.
		List<IFreeMarkerWrapper> eventsInheritedFromParent = new LinkedList<>();
		RfStruct structAccumulator = struct;
		Set<RfStruct> visitedStructs = new HashSet<>(Collections.singletonList(struct));

		while ((structAccumulator = structAccumulator.getParentStruct()) != null && visitedStructs.add(structAccumulator)) {
			for (RfStructMember member : structAccumulator.getEvents()) {
				if (LanguageContributor.get(LanguageKind.E).shouldFilter(member)) {
					continue;
				}

				RfEvent rfEvent = struct.getLocalEvent(member.getName());

				if (rfEvent == null || rfEvent.getModule() == null || rfEvent.getModule().isDefinedInTest())
					continue;

				EventWrapper event = new EventWrapper(getModel(), rfEvent);
				event.setParent(structAccumulator);
				eventsInheritedFromParent.add(event);
			}
		}
		return eventsInheritedFromParent;
	}

}
