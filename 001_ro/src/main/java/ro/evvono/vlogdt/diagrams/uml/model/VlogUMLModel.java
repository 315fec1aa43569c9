/*
 * Builds a UML diagram model for Verilog-language projects on top of the generic UMLModel base,
 * turning reflection elements (classes, typedef aliases of classes, fields, functions, events)
 * into diagram nodes, parent/child links and member labels. Specialized parameterized classes are
 * mapped to their generic class throughout, so keys, scopes and edges for a specialization line up
 * with the generic declaration. Optional UVM filtering has a fixed call order:
 * postProcessSelection looks up the UVM component and register base classes into instance fields
 * and strips uvm_pkg types from the selection, and adjustEdge then reads those fields to drop
 * edges.
 */
package ro.evvono.vlogdt.diagrams.uml.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLInheritanceEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;

/**
 * Member lists and UVM edge filtering read the configuration held by the base class, so a model
 * bound to one configuration is copied with copyWithConfiguration rather than reconfigured.
 */
public class VlogUMLModel extends UMLModel {
	/**
	 * the uvm_component class used to filter for component classes at runtime
	 */
	private RfClass uvmComponentClass;

	/**
	 * Filled by postProcessSelection with whichever of the five uvm_reg base classes the project
	 * defines; it is only added to, never cleared, and starts empty in each new model, including
	 * copies.
	 */
	private Set<RfClass> uvmRegBaseClasses = new LinkedHashSet<>();

	/**
	 * Private so instances come only from createModel or copyWithConfiguration, which set the
	 * project and filter the rest of the code expects.
	 */
	private VlogUMLModel(UMLDiagramConfiguration configuration) {
		super(configuration);
	}

	/**
	 * Returns null instead of a model when either argument is null; otherwise the model starts
	 * with the CHECK_VALID filter, so only named elements that have definitions are preserved.
	 */
	public static VlogUMLModel createModel(UMLDiagramConfiguration configuration, IProject project) {
		if (project == null || configuration == null) {
			return null;
		}

		final VlogUMLModel model = new VlogUMLModel(configuration);
		model.setProject(project);
		model.setFilter(CHECK_VALID);

		return model;
	}

	/**
	 * Keys on the element path of the generic class, so a specialized class and its generic
	 * declaration get the same key; anything that is not a named element gets the empty string.
	 */
	public String getUniqueKey(Object element) {
		if (!(element instanceof IRfNamedElement)) {
			return ""; //$NON-NLS-1$
		}

		final IRfNamedElement namedElement = getGenericClass((IRfNamedElement) element);

		return RfElementPath.path(namedElement).toNiceString();
	}

	/**
	 * Returns null when the monitor is cancelled but an empty list when the project has no
	 * reflection model, so callers can tell a cancel from an empty result.
	 */
	public List<Object> loadElements(IProject project, IProgressMonitor progressMonitor) {
		final RfProject rfProject = RfManager.getInstance().getRfProject(project);
		List<Object> allClasses = new ArrayList<>();
		if (rfProject == null) {
			return allClasses;
		}

		for (RfNamedElement namedElement : rfProject.getAllTypes(false, false)) {
			if (namedElement.isInsideEncrypted()) {
				continue;
			}
			if (progressMonitor.isCanceled()) {
				return null;
			}

			// Forward typedefs are skipped, and an alias is kept (as the alias itself, not its
			// target) only when it translates to a class that is not inside an encrypted region.
			if (namedElement instanceof RfForwardTypedef) {
				continue;
			} else if (namedElement instanceof RfClass) {
				allClasses.add(namedElement);
			} else if (namedElement instanceof RfTypeAlias) {
				IRfNamedElement translatedElement = ((RfTypeAlias) namedElement).getTranslatedType2();
				if (translatedElement instanceof RfClass && !translatedElement.isInsideEncrypted()) {
					allClasses.add(namedElement);
				}
			}
		}

		return allClasses;
	}

	/**
	 * No element is ever excluded by this model.
	 */
	public boolean isExcluded(Object structDef) {
		return false;
	}

	/**
	 * A null argument returns null; any other argument must be an RfNamedElement or the cast
	 * fails.
	 */
	public String getKindName(Object struct) {
		final RfNamedElement namedElement = (RfNamedElement) struct;
		if (namedElement == null) {
			return null;
		}

		return namedElement.getFullName();
	}

	/**
	 * True only when the element has a declaration and that declaration has a defining file; the
	 * cast means the argument must be an RfNamedElement.
	 */
	public static boolean isShowLeftPanelTypeStatic(Object struct) {
		final RfDefElement declaration = ((RfNamedElement) struct).getDeclaration();
		if (declaration == null) {
			return false;
		}

		final RfFileDef file = declaration.getDefFile();
		if (file == null) {
			return false;
		}

		final IPath path = Path.fromOSString(file.getParserPath().path);
		if (path == null) {
			return false;
		}
		return true;
	}

	public Image getIcon(Object struct) {
		final RfNamedElement namedElement = (RfNamedElement) struct;
		if (namedElement == null) {
			return null;
		}

		// Interface classes are tested first because they are also RfClass and would otherwise get
		// the plain class icon; typedef aliases fall to the generic type icon.
		if (namedElement instanceof RfClass && ((RfClass) namedElement).isInterfaceClass()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
		} else if (namedElement instanceof RfClass) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
		}
	}

	/**
	 * Accepts only classes and typedefs that translate directly to a class, and then only when a
	 * defining file is known.
	 */
	public static boolean hasClassDiagram(Object nodeObject) {
		// forward typedef detected : we must not draw it
		if (nodeObject instanceof RfForwardTypedef) {
			return false;
		}
		if (!(nodeObject instanceof RfClass)
				&& !(nodeObject instanceof RfTypeAlias && ((RfTypeAlias) nodeObject)
						.getTranslatedType2() instanceof RfClass)) {
			return false;
		}

		return isShowLeftPanelTypeStatic(nodeObject);
	}

	/**
	 * Never returns null, which lets adjustEdge and postProcessSelection call startsWith on the
	 * result without a null check.
	 */
	public String getQualifiedName(Object struct) {
		if (!(struct instanceof RfNamedElement)) {
			return ""; //$NON-NLS-1$
		}

		final String simpleName = ((RfNamedElement) struct).getFullName();

		if (simpleName != null) {
			return simpleName;
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the short name, or the empty string when the name is null; the argument must be an
	 * RfNamedElement.
	 */
	public String getSimpleName(Object struct) {
		final String simpleName = ((RfNamedElement) struct).getName();
		if (simpleName != null) {
			return simpleName;
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the IRfNamedElement from object, if there is such an element to represent. If not, returns null
	 */
	protected IRfNamedElement getTranslatedType(Object object) {
		// get the actual type of a typedef
		if (!(object instanceof RfTypeAlias)) {
			return null;
		}

		IRfNamedElement node = (IRfNamedElement) object;
		// track visited names so that cyclic typedefs do not loop forever
		Set<String> parsed = new LinkedHashSet<>(4);
		// Unwraps list types and aliases in turn until a non-wrapper is reached. Example: alias T
		// of a list of alias U of class C records "T", then the list name, then "U", and ends on
		// C. A name seen twice stops the loop, which ends cyclic typedefs but also stops when two
		// different wrappers share a name.
		while (node instanceof RfListType || node instanceof RfTypeAlias) {

			if (parsed.contains(node.getName())) {
				break;
			}

			if (node instanceof RfListType) {
				parsed.add(node.getName());
				node = ((RfListType) node).getAssociatedType();
			}
			if (node instanceof RfTypeAlias) {
				parsed.add(node.getName());
				node = ((RfTypeAlias) node).getTranslatedType2();
			}
		}

		// in case we got a specialized class we get it's generic version
		node = getGenericClass(node);

		if (node instanceof RfClass) {
			return node;
		}

		return null;
	}

	/**
	 * Non-class elements get an empty suffix. The pattern is a regex for one backslash, so every
	 * backslash is removed; for example a parameter string holding a backslash before a comma
	 * keeps just the comma.
	 */
	protected String getTypeSuffix(Object struct) {
		String parametersString = ((struct instanceof RfClass) ? ((RfClass) struct).getGenericParameters2() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		// remove the backslashes of escaped characters
		parametersString = parametersString.replaceAll("\\\\", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return parametersString;
	}

	/**
	 * The child element must be either a typedef alias or an RfClass; any other type makes the
	 * cast fail.
	 */
	protected String getInheritanceLabel(UMLInheritanceEdge edge) {
		// typedef : return [typedef]
		if (edge.getChild().getElement() instanceof RfTypeAlias) {
			return "[typedef]";
		}

		return ((RfClass) edge.getChild().getElement()).getReplacedParameters2();
	}

	/**
	 * Returns null rather than an empty list when nothing connects. An alias yields just the node
	 * of the class it resolves to; a class yields its superclass and then each parent interface,
	 * all in generic form and skipping encrypted ones.
	 */
	protected List<UMLNode> findConnectedNodes(UMLNode structNode) {
		if (structNode.getElement() instanceof RfTypeAlias) {
			IRfNamedElement realNode = getTranslatedType(structNode.getElement());
			if (realNode instanceof RfClass && !realNode.isInsideEncrypted()) {
				return Collections.singletonList(findNode(realNode));
			} else {
				return null;
			}
		}

		if (!(structNode.getElement() instanceof RfClass)) {
			return null;
		}

		RfClass cls = (RfClass) structNode.getElement();
		List<UMLNode> parents = new ArrayList<>();
		Object ext = cls.getParent();
		ext = getGenericClass((IRfNamedElement) ext);
		if (ext instanceof RfClass && !((RfClass) ext).isInsideEncrypted()) {
			parents.add(findNode(ext));
		}

		Collection<RfClass> interfL = cls.getParentInterfaces();
		if (interfL != null && !interfL.isEmpty()) {
			for (RfClass inter : interfL) {
				Object interf = getGenericClass(inter);
				if (interf instanceof RfClass && !((RfClass) interf).isInsideEncrypted()) {
					parents.add(findNode(interf));
				}
			}
		}
		return (parents.isEmpty() ? null : parents);
	}

	/**
	 * Keeps only named elements whose hasNoDefs(false) is false; used as the default filter by
	 * createModel and isPreserved.
	 */
	private static final Predicate<Object> CHECK_VALID = (obj) -> {
		if (!(obj instanceof RfNamedElement)) {
			return false;
		}

		return !((RfNamedElement) obj).hasNoDefs(false);
	};

	/**
	 * Factory method create the right class of node for the given element and set appropriate fields
	 */
	public UMLNode findNode(Object element) {
		if (!(element instanceof IRfNamedElement)) {
			return null;
		}

		// the enclosing scope is looked up on the generic version of a specialized class
		final IRfNamedElement namedElement = getGenericClass((IRfNamedElement) element);

		// The second argument is the element's predefined flag, and it is false for anything that
		// is not a class.
		final UMLNode node = super.createNode(element, (element instanceof RfClass)
				? ((RfClass) element).isPredefined() : false);
		if (node == null) {
			return null;
		}

		node.isInterface = (element instanceof RfClass && ((RfClass) element).isInterfaceClass());

		// Scope priority is package, then module, then program, then the global scope. Containers
		// are cached by name in the shared packages map, so every element in a scope with the same
		// name ends up in the same UMLPackage.
		UMLPackage elementsPackage = null;
		final RfPackage namedElementPackage = namedElement
				.getEnclosingScope(RfPackage.class);
		if (namedElementPackage != null) {
			elementsPackage = getPackages().get(namedElementPackage.getName());
			if (elementsPackage == null) {
				elementsPackage = new UMLPackage(namedElementPackage.getName(), GoToInfo
						.sourceOf(namedElementPackage));
				getPackages().put(elementsPackage.getName(), elementsPackage);
			}
		} else {
			final RfModule namedElementModule = namedElement
					.getEnclosingScope(RfModule.class);
			if (namedElementModule != null) {
				elementsPackage = getPackages().get(namedElementModule.getName());
				if (elementsPackage == null) {
					elementsPackage = new UMLPackage(namedElementModule.getName(), GoToInfo
							.sourceOf(namedElementModule));
					getPackages().put(elementsPackage.getName(), elementsPackage);
				}
			} else {
				final RfProgram namedElementProgram = namedElement
						.getEnclosingScope(RfProgram.class);
				if (namedElementProgram != null) {
					elementsPackage = getPackages().get(namedElementProgram.getName());
					if (elementsPackage == null) {
						elementsPackage = new UMLPackage(namedElementProgram.getName(), GoToInfo
								.sourceOf(namedElementProgram));
						getPackages().put(elementsPackage.getName(), elementsPackage);
					}
				}
			}
		}
		if (elementsPackage == null) {
			// default package
			elementsPackage = UMLPackage.getGlobalScope();
		}

		node.setPackage(elementsPackage);
		return node;
	}

	/**
	 * Returns an empty list rather than null, unlike findConnectedNodes; aliases are resolved to
	 * their class first, and encrypted subclasses are left out.
	 */
	public List<UMLNode> findChildNodes(Object struct) {
		RfClass cls = null;
		if (struct instanceof RfClass) {
			cls = (RfClass) struct;
		} else if (struct instanceof RfTypeAlias) {
			IRfNamedElement realNode = getTranslatedType(struct);
			if (realNode instanceof RfClass) {
				cls = (RfClass) realNode;
			}
		}

		if (cls == null) {
			return Collections.emptyList();
		}

		Collection<RfClass> subClassesCol = cls.getChildren();
		if (subClassesCol == null || subClassesCol.isEmpty()) {
			return Collections.emptyList();
		}
		List<UMLNode> subClassList = new ArrayList<>();

		for (RfClass subClass : subClassesCol) {
			if (!subClass.isInsideEncrypted()) {
				subClassList.add(findNode(subClass));
			}
		}
		return subClassList;
	}

	/**
	 * The finally block closes the CharBufferCacher on every exit, the early empty-list returns
	 * included.
	 */
	protected List<UMLNodeMember> listMembers(Object struct, boolean publicOnly) {
		try {
			if (!(struct instanceof RfClass)) {
				return Collections.emptyList();
			}

			final List<RfField> classDataMembers = ((RfClass) struct).getFields();
			if (classDataMembers == null) {
				return Collections.emptyList();
			}

			List<UMLNodeMember> fields = new ArrayList<>();
			for (RfField member : classDataMembers) {
				if (member.isInsideEncrypted()) {
					continue;
				}
				// Drops non-public fields only when publicOnly is set; otherwise every visibility
				// passes this check.
				if (publicOnly ? member.isPublic() == false : false) {
					continue;
				}
				// exclude predef members
				if (member.isPredefined()) {
					continue;
				}

				// exclude filtered members (only for non specador configuration)
				if (configuration.hasSpecador() == false) {
					final DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(
							ViewSet.ViewName.DIAGRAM, member, () -> member.getName());
					if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						continue;
					}
				}

				String fieldName = getFieldName(member);
				// Array fields get "[]" on the name shown in the node, while the label from
				// getLabel carries the unpacked dimensions.
				if (isArray(member)) {
					fieldName += "[]";
				}

				fields.add(new UMLNodeMember(member, fieldName, getLabel(member),
						GoToInfo.sourceOf(member), member.isPublic()));
			}

			return fields;
		} finally {
			CharBufferCacher.getInstance().close();
		}
	}

	/**
	 * Lists the functions returned by getLocalMembers, leaving out constructors, with labels built
	 * by getDescription; the CharBufferCacher is closed in finally, just as in listMembers.
	 */
	protected List<UMLNodeMember> listOwnMembers(Object struct, boolean publicOnly) {
		try {
			if (!(struct instanceof RfClass)) {
				return Collections.emptyList();
			}

			final Collection<RfFunction> classFunctions = ((RfClass) struct).getLocalMembers(RfFunction.class);
			if (classFunctions == null) {
				return Collections.emptyList();
			}

			List<UMLNodeMember> methods = new ArrayList<>();
			for (RfFunction member : classFunctions) {
				if (member.isConstructor()) {
					continue;
				}
				if (member.isInsideEncrypted()) {
					continue;
				}
				if (publicOnly ? member.isPublic() == false : false) {
					continue;
				}
				// exclude predef members
				if (member.isPredefined()) {
					continue;
				}

				// exclude filtered members (only for non specador configuration)
				if (configuration.hasSpecador() == false) {
					final DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(
							ViewSet.ViewName.DIAGRAM, member, () -> member.getName());
					if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						continue;
					}
				}

				methods.add(new UMLNodeMember(member, member.getName(), getDescription(member),
						GoToInfo.sourceOf(member), member.isPublic()));
			}
			return methods;
		} finally {
			CharBufferCacher.getInstance().close();
		}
	}

	/**
	 * Lists the class's events with visibility-only labels from getLocation, using the same
	 * public, predefined, encrypted and GUI-filter checks as the other member lists; it does not
	 * close the CharBufferCacher.
	 */
	protected List<UMLNodeMember> listNestedMembers(Object struct, boolean publicOnly) {
		if (!(struct instanceof RfClass)) {
			return Collections.emptyList();
		}

		final List<RfField> classEvents = ((RfClass) struct).getEvents();
		if (classEvents == null) {
			return Collections.emptyList();
		}

		List<UMLNodeMember> events = new ArrayList<>();
		for (RfField member : classEvents) {
			if (publicOnly ? member.isPublic() == false : false) {
				continue;
			}
			// exclude predef members
			if (member.isPredefined()) {
				continue;
			}
			if (member.isInsideEncrypted()) {
				continue;
			}

			// exclude filtered members (only for non specador configuration)
			if (configuration.hasSpecador() == false) {
				final DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(
						ViewSet.ViewName.DIAGRAM, member, () -> member.getName());
				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					continue;
				}
			}

			events.add(new UMLNodeMember(member, member.getName(), getLocation(member), GoToInfo
					.sourceOf(member), member.isPublic()));
		}
		return events;
	}

	private String getFieldName(RfField field) {
		return field.getName();
	}

	/**
	 * Builds a " #(...)" suffix from the parameters of the field's class type, or returns the
	 * empty string when the field's scope is not a class or its type is an alias or not a class.
	 * Example: for a specialization whose ports WIDTH and T elaborate to 8 and nothing, the result
	 * is " #(8, " plus T's type name plus ")".
	 */
	protected String getOwnerName(Object member) {
		String extrapandage = ""; //$NON-NLS-1$
		final RfField field = (RfField) member;
		try {
			final RfNamedElement scope = field.getEnclosingScope();
			if (scope == null || !(scope instanceof RfClass)) {
				return extrapandage;
			}

			final IRfNamedElement associatedType = field.getAssociatedType(0);
			if (associatedType instanceof RfTypeAlias) {
				return extrapandage;
			} else if (!(associatedType instanceof RfClass)) {
				return extrapandage;
			}

			final List<RfField> associatedParameters = ((RfClass) associatedType)
					.getLocalParameters(256);
			if (associatedParameters == null || associatedParameters.isEmpty()) {
				return extrapandage;
			}

			int nrParams;
			for (nrParams = 0; nrParams < associatedParameters.size(); nrParams++) {
				final RfField parameter = associatedParameters.get(nrParams);
				// skip non parameters
				if (!parameter.isInParameterPortList()) {
					continue;
				}

				// if is specialized replace with the value
				String parameterName;
				IELParamValue paramValue = null;
				if (associatedType instanceof RfSpecializedClass) {
					paramValue = ((RfSpecializedClass) associatedType).getElabConstantValue(parameter.getName());
				}

				// An elaborated value from the specialization wins; without one, the parameter's
				// declared type name is used.
				parameterName = (paramValue == null ? parameter.getAssociatedTypeName() : paramValue.toString());

				// build extrapendage
				if (extrapandage.isEmpty()) {
					extrapandage = " #(" + parameterName; //$NON-NLS-1$
				} else {
					extrapandage += ", " + parameterName; //$NON-NLS-1$
				}
			}
			if (!extrapandage.isEmpty()) {
				extrapandage += ")"; //$NON-NLS-1$
			}

			return extrapandage;
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
		return extrapandage;
	}

	/**
	 * Finds the class a field points to, for association edges. List types are unwrapped with the
	 * resolver; when the result is an alias, its translation is checked for a class, but the alias
	 * itself (in generic form) is what gets returned. Null means no association.
	 */
	protected Object getMemberElement(UMLNodeMember member) {
		final Object fieldType = member.element;
		IRfNamedElement varType = ((RfField) fieldType).getAssociatedTypeForAssociationsInDiagrams();
		if (varType == null)
			return null;
		RfTypesResolver resolver = RfTypesResolver.forProject(varType, varType.getRfProject(), 6);
		while (varType instanceof RfListType)
			varType = ((RfListType) varType).getAssociatedType(resolver);
		IRfNamedElement typeAlias = null;
		if (varType instanceof RfTypeAlias) {
			typeAlias = ((RfTypeAlias) varType).getTranslatedType(resolver);
		}

		varType = getGenericClass(varType);

		if (!(varType instanceof RfClass) && !(typeAlias instanceof RfClass)) {
			return null;
		}

		return varType;
	}

	/**
	 * Returns the field's enclosing scope as it is, which need not be a class.
	 */
	protected Object getEnclosingClassOfField(Object fieldObject) {
		return ((RfField) fieldObject).getEnclosingScope();
	}

	/**
	 * Produces visibility, name, unpacked dimensions, type name and parameter suffix. Example: a
	 * protected field data with dimensions "[4]" of type int gives "# data[4] : int".
	 */
	protected String getLabel(Object nodeMemberObject) {
		final RfField field = (RfField) nodeMemberObject;
		String fieldDimensions = field.getUnpackedDimensionWithMacros();

		final String associatedTypeName = field.getAssociatedTypeName(null, RfTypesResolver.forProject(field, field
				.getRfProject(), 0), 33, true, true, false);

		String text = getFieldName(field) + fieldDimensions + " : " + associatedTypeName + getOwnerName(field); //$NON-NLS-1$

		if (field.isPrivate()) {
			text = "- " + text; //$NON-NLS-1$
		} else if (field.isProtected()) {
			text = "# " + text; //$NON-NLS-1$
		} else {
			text = "+ " + text; //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * Argument types and names are listed only when the configuration asks for full signatures.
	 * Functions get a return type, or ": void" when it is null or empty; tasks get no return part.
	 * Example: public add(int a, int b) returning int gives "+ add(int a, int b): int", or "+
	 * add(): int" without full signatures.
	 */
	protected String getDescription(Object nodeMemberObject) {
		final RfFunction function = (RfFunction) nodeMemberObject;

		final List<RfField> arguments = function.getArgumentsWithPrefix("", 0); //$NON-NLS-1$
		final StringBuilder preArguments = new StringBuilder();

		Iterator<RfField> iter = arguments.iterator();

		if (configuration.isFullMethodSignature()) {
			while (iter.hasNext()) {
				RfField argument = iter.next();
				final IRfNamedElement argumentType = argument.getAssociatedType();

				preArguments.append(argumentType.getNameForDiagram()).append(" ").append(argument.getName());

				if (iter.hasNext()) {
					preArguments.append(", "); //$NON-NLS-1$
				}
			}
		}

		String text = function.getName() + "(" + preArguments.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		if (function.isFunction()) {
			final String methodType = function.getAssociatedTypeName(null, RfTypesResolver.forProject(function, function
					.getRfProject(), 0), true, true);
			if (methodType != null && !("".equals(methodType))) { //$NON-NLS-1$
				text += ": " + methodType; //$NON-NLS-1$
			} else {
				text += ": void"; //$NON-NLS-1$
			}
		}

		if (function.isPrivate()) {
			text = "- " + text; //$NON-NLS-1$
		} else if (function.isProtected()) {
			text = "# " + text; //$NON-NLS-1$
		} else {
			text = "+ " + text; //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * Event labels carry only the visibility marker and the name, for example "# done" for a
	 * protected event.
	 */
	protected String getLocation(Object nodeMemberObject) {
		final RfField event = (RfField) nodeMemberObject;
		String text = event.getName();

		if (event.isPrivate()) {
			text = "- " + text; //$NON-NLS-1$
		} else if (event.isProtected()) {
			text = "# " + text; //$NON-NLS-1$
		} else {
			text = "+ " + text; //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * Typedef alias nodes are the only collapsible ones.
	 */
	protected boolean isCollapsible(UMLNode node) {
		return node.getElement() instanceof RfTypeAlias;
	}

	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	// Used to transform the special verilog specialized class (xClass #(...)) in the generic version of it, or return
	// the initially passed element if not a specialized one.
	private IRfNamedElement getGenericClass(IRfNamedElement object) {
		return (object instanceof IRfSpecializedTypeElement ? ((IRfSpecializedTypeElement) object)
				.getGenericElement() : object);
	}

	/**
	 * Returns the edge to keep it or null to drop it; edges between two selected nodes always
	 * survive, before any preference is read.
	 */
	protected UMLAbstractEdge adjustEdge(UMLAbstractEdge edge, UMLModel.DiagramKind kind) {
		if (edge == null) {
			return null;
		}

		// never filtered selected items
		if (edge.getSource().isSelected() && edge.getTarget().isSelected()) {
			return edge;
		}

		boolean keepSelected = false;
		boolean keepFirstAssociation = false;
		boolean keepRegs = false;
		boolean keepFirstParent = false;
		boolean filterUVM = false;

		boolean onlyComponents = false;

		// The keep and only-components flags are read only when "__UVM" is among the preference
		// filters; without it every edge passes unchanged.
		List<String> filterPrefs = configuration.getPrefFilters();
		if (filterPrefs != null && filterPrefs.contains("__UVM")) {
			filterUVM = true;
			if (filterPrefs.contains("__KEEP_FIRST_PARENT")) {
				keepFirstParent = true;
			}

			if (filterPrefs.contains("__KEEP_FIRST_ASSOCIATION")) {
				keepFirstAssociation = true;
			}

			if (filterPrefs.contains("__KEEP_SELECTED")) {
				keepSelected = true;
			}

			if (filterPrefs.contains("__KEEP_REGS")) {
				keepRegs = true;
			}

			if (filterPrefs.contains("__COLLABORATION_ONLY_COMPONENTS")) {
				onlyComponents = true;
			}
		}

		if (!filterUVM) {
			return edge;
		}

		if (!(edge.getSource().getElement() instanceof IRfNamedElement)
				|| !(edge.getTarget().getElement() instanceof IRfNamedElement)) {
			return edge;
		}

		IRfNamedElement rfSource = (IRfNamedElement) edge.getSource().getElement();
		IRfNamedElement rfDestination = (IRfNamedElement) edge.getTarget().getElement();

		// drop edges involving predefined elements
		if (rfSource.isPredefined() || rfDestination.isPredefined()) {
			return null;
		}

		// UVM membership is decided by the qualified name starting with "uvm_pkg".
		boolean sourceUvm = getQualifiedName(rfSource).startsWith("uvm_pkg");
		boolean destUvm = getQualifiedName(rfDestination).startsWith("uvm_pkg");

		boolean sourceSelected = edge.getSource().isSelected();
		boolean destinationSelected = edge.getTarget().isSelected();

		// Example: in an inheritance diagram, an unselected inheritance edge from a user class to
		// a uvm_pkg class, with no keep flags, is dropped by the second check; with
		// __KEEP_FIRST_PARENT it survives.
		if (kind == DiagramKind.INHERITANCE) {

			if (sourceUvm) {
				if (!(keepSelected && sourceSelected && destinationSelected)) {
					return null;
				}
			}

			if (destUvm && edge.isInheritance() && !keepFirstParent) {
				if (!(keepSelected && destinationSelected)) {
					return null;
				}
			}
		}

		if (edge.isAssociation()) {
			if (!keepFirstAssociation && destUvm) {
				if (!(keepSelected && destinationSelected)) {
					return null;
				}
			}
		}

		// This relies on postProcessSelection having set uvmComponentClass; while it is null, any
		// edge with a class endpoint is dropped in collaboration diagrams.
		if (onlyComponents) {
			if (kind == DiagramKind.COLLABORATION) {
				if ((rfSource instanceof RfClass && !isUVMComponent((RfClass) rfSource))
						|| (rfDestination instanceof RfClass && !isUVMComponent((RfClass) rfDestination))) {
					return null;
				}
			}
		}

		// Unless __KEEP_REGS is set, edges whose two ends both are, or extend, a UVM register
		// class are dropped; the check covers non-inheritance edges in any diagram and inheritance
		// edges only in NA diagrams.
		if (!keepRegs) {
			if ((edge.isInheritance() && kind == DiagramKind.NA) || !edge.isInheritance()) {
				boolean regSource = false;
				if (rfSource instanceof RfClass && isUVMReg((RfClass) rfSource)) {
					regSource = true;
				}

				boolean regDest = false;
				if (rfDestination instanceof RfClass && isUVMReg((RfClass) rfDestination)) {
					regDest = true;
				}

				if (regSource && regDest) {
					return null;
				}
			}
		}

		return edge;
	}

	/**
	 * Must run before adjustEdge, since it fills the UVM fields that the component and register
	 * checks read; when the filter is off it returns at once and leaves both the fields and the
	 * selection unchanged.
	 */
	public void postProcessSelection(Collection<Object> structsSet) {
		List<String> filterPrefs = configuration.getPrefFilters();
		if (filterPrefs == null || !filterPrefs.contains("__UVM")) {
			// skip removing uvm classes if filter is not set
			return;
		}

		RfProject rfProject = RfManager.getInstance().getRfProject(getProject());
		// When the model's project has no reflection model, the project enclosing the first
		// selected element is used instead.
		if (rfProject == null) {
			if (!structsSet.isEmpty()) {
				Object element = structsSet.iterator().next();
				if (element instanceof IRfNamedElement) {
					rfProject = ((IRfNamedElement) element).getEnclosingScope(RfProject.class);
				}
			}
		}
		if (rfProject != null) {
			uvmComponentClass = rfProject.getClass("uvm_pkg::uvm_component", true);
			RfClass uvmRegClass = rfProject.getClass("uvm_pkg::uvm_reg", true);
			if (uvmRegClass != null) {
				uvmRegBaseClasses.add(uvmRegClass);
			}
			uvmRegClass = rfProject.getClass("uvm_pkg::uvm_reg_block", true);
			if (uvmRegClass != null) {
				uvmRegBaseClasses.add(uvmRegClass);
			}
			uvmRegClass = rfProject.getClass("uvm_pkg::uvm_reg_field", true);
			if (uvmRegClass != null) {
				uvmRegBaseClasses.add(uvmRegClass);
			}
			uvmRegClass = rfProject.getClass("uvm_pkg::uvm_reg_map", true);
			if (uvmRegClass != null) {
				uvmRegBaseClasses.add(uvmRegClass);
			}
			uvmRegClass = rfProject.getClass("uvm_pkg::uvm_reg_file", true);
			if (uvmRegClass != null) {
				uvmRegBaseClasses.add(uvmRegClass);
			}
		}

		// Removes uvm_pkg types from the caller's collection in place, through the iterator so
		// that removing while iterating is allowed.
		Iterator<Object> iter = structsSet.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if (getQualifiedName(item).startsWith("uvm_pkg")) {
				iter.remove();
			}
		}
	}

	/**
	 * Returns true if the received class is a UVM component
	 */
	private boolean isUVMComponent(RfClass clazz) {
		if (clazz == null) {
			return false;
		}
		if (uvmComponentClass == null) {
			return false;
		}
		if ((clazz.getFullName() != null && clazz.getFullName().equals(uvmComponentClass.getFullName()))
				|| clazz.isSubClass(uvmComponentClass)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the received class is a UVM Reg
	 */
	private boolean isUVMReg(RfClass clazz) {
		if (clazz == null) {
			return false;
		}
		for (RfClass uvmRegClass : uvmRegBaseClasses) {
			if ((clazz.getFullName() != null && clazz.getFullName().equals(uvmRegClass.getFullName()))
					|| clazz.isSubClass(uvmRegClass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the selection, hidden elements, project, filter, display settings, kind, titles and
	 * nodes; the UVM fields are not copied and start empty in the copy.
	 */
	public UMLModel copyWithConfiguration(UMLDiagramConfiguration conf) {
		final UMLModel newModel = new VlogUMLModel(conf);

		newModel.addSelection(elementsByName.values());
		// The hidden set compares elements by reference, not equals, so two equal but distinct
		// elements stay separate entries.
		final Set<Object> leftTypesSet = Collections.newSetFromMap(new IdentityHashMap<>());
		leftTypesSet.addAll(hiddenElements);
		newModel.setHiddenElements(leftTypesSet);
		newModel.setProject(project);
		newModel.setFilter(filter);

		newModel.setShowSignatures(showSignatures);
		newModel.setKind(getKind());
		newModel.membersOnly = membersOnly;
		newModel.setTitle(getTitle());
		newModel.setSubtitle(getSubtitle());

		newModel.copyNodesFrom(this);

		return newModel;
	}

	protected GoToInfo getNavigationInfo(Object struct) {
		return GoToInfo.sourceOf((IRfNamedElement) struct);
	}

	/**
	 * Installs CHECK_VALID lazily when no filter is set, so the test never runs against a null
	 * filter.
	 */
	public boolean isPreserved(Object element) {
		if (filter == null) {
			setFilter(CHECK_VALID);
		}

		return filter.test(element);
	}

	/**
	 * Returns the element's predefined flag; the argument must be an IRfNamedElement.
	 */
	public boolean isIncludedElement(Object struct) {
		return ((IRfNamedElement) struct).isPredefined();
	}

	/**
	 * A field with no data type counts as not an array.
	 */
	private boolean isArray(RfField field) {
		final DataType dataType = field.getDataType();
		return dataType == null ? false : dataType.isArray();
	}
}
