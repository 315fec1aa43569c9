package ro.evvono.edt.ui.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.StopComputeVHBCInstacePathsException;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePath;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePathsResult;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.VHLabelProvider;
import ro.evvono.edt.base.ui.editor.AbstractEVHBreadcrumbUtils;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Defines the concrete implementation specific details for the e breadcrumb
 */
public abstract class EVHBreadcrumbUtilsCommon extends AbstractEVHBreadcrumbUtils {
	protected IVHLabelProvider labelProvider;

	/**
	 * Comparator that sorts list of {@link IRfDefElement}s by cursor position.
	 */
	static class CursorComparator implements Comparator {
		private int cursor;

		public CursorComparator(int cursor) {
			this.cursor = cursor;
		}

		/**
		 * Compares two {@link IRfDefElement}s based on the cursor position
		 *
		 * @param elem1
		 * 		the first element to compare to
		 * @param elem2
		 * 		the second element to compare to
		 * @return -1 if the first element contains the cursor; 1 if only the second one does; 0 otherwise
		 */
		public int compareByCursor(RfDefElement elem1,
		                           RfDefElement elem2) {
			if (containsCursor(elem1, cursor)) {
				return -1;
			}
			if (containsCursor(elem2, cursor)) {
				return 1;
			}
			return 0;
		}

		/**
		 * Checks if a given {@link IRfDefElement} contains a position
		 *
		 * @param defElem
		 * 		the {@link IRfDefElement} to check
		 * @param cursor
		 * 		the position to search for
		 * @return true if the element contains the search position
		 */
		private boolean containsCursor(RfDefElement defElem,
		                               int cursor) {
			// Both ends are inclusive, so a cursor placed right after the last character still
			// counts as inside.
			if (defElem.getStartOffset() <= cursor && defElem.getEndOffset() >= cursor) {
				return true;
			}
			return false;
		}

		@Override
		public int compare(Object arg0,
		                   Object arg1) {
			return compareByCursor((RfDefElement) arg0, (RfDefElement) arg1);
		}
	}

	/**
	 * Subtraction is used as the comparison; offsets are non-negative, so it stays within int
	 * range.
	 */
	private static final Comparator<RfDefElement> offsetComparator = (obj1, obj2) -> obj1.getStartOffset() - obj2.getStartOffset();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBreadcrumbSerializer getSerializer() {
		return BreadcrumbSerializerRepo.getSerializer(LanguageKind.E,
				EVHBreadcrumbSerializer.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VHBreadcrumbUtils getVHUtils() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accepts(IRfBreadcrumbElement element) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RfStructLayer getStructLayer(RfNamedElement namedElem) {
		// if this is a field, retrieve the appropriate struct's layer from its type
		if (namedElem instanceof RfField) {
			RfType fieldAssociatedType = ((RfField) namedElem).getAssociatedType();
			Determinant determinant = ((RfField) namedElem).getAssociatedTypeDeterminant();
			// A list field is resolved to its element type, so a list of structs yields a layer of
			// that struct.
			if (fieldAssociatedType instanceof RfListType) {
				fieldAssociatedType = ((RfListType) fieldAssociatedType).getAssociatedType();
			}
			if (((RfField) namedElem).isInstance() && fieldAssociatedType instanceof RfStruct) {
				RfStruct structType = (RfStruct) fieldAssociatedType;
				for (RfDefElement defElem : structType.getLayers()) {
					if (defElem instanceof RfStructLayer) {
						RfStructLayer structLayer = (RfStructLayer) defElem;
						Determinant structLayerDeterminant = structLayer.getDeterminant();
						// The layer whose determinant matches the field's declared subtype wins;
						// with no match, the struct's first layer is the fallback.
						if (determinant.equals(structLayerDeterminant)) {
							return structLayer;
						}
					}
				}
				return (RfStructLayer) structType.getFirstLayer();
			}
			return null;
			// if the element is a struct, find its layer having the struct's determinant
		} else if (namedElem instanceof RfStruct) {
			RfStruct struct = (RfStruct) namedElem;
			Determinant determinant = struct.getDeterminant();
			for (RfDefElement defElem : struct.getLayers()) {
				if (defElem instanceof RfStructLayer) {
					RfStructLayer structLayer = (RfStructLayer) defElem;
					Determinant structLayerDeterminant = structLayer.getDeterminant();
					if (determinant.equals(structLayerDeterminant)) {
						return structLayer;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDVTElementWrapper getElementWrapper(IProject project,
	                                               IRfVHBreadcrumbElement breadcrumbElement) {
		// create new tree element wrapper
		Determinant determinant = null;
		IRfVHBreadcrumbElement elem = null;
		// A struct layer stays as the wrapped element and passes its determinant down, so its
		// children are filtered by that subtype; any other element is replaced by its named
		// element.
		if (!(breadcrumbElement instanceof RfStructLayer)) {
			elem = (IRfVHBreadcrumbElement) breadcrumbElement.getNamedElement();
		} else {
			elem = breadcrumbElement;
			determinant = ((RfStructLayer) elem).getDeterminant();
		}
		RfTreeElementWrapper newElement =
				new RfTreeElementWrapper(elem);

		// add child elements recursively
		addChildWrappers(newElement, determinant);

		return newElement;
	}

	/**
	 * Add the element's children wrappers to the element wrapper
	 *
	 * @param element
	 * 		the element which should get children wrappers
	 * @param currentSubtype
	 * 		the current subtype in case the element is a struct with subtypes in multiple layers
	 */
	private void addChildWrappers(RfTreeElementWrapper element,
	                              Determinant currentSubtype) {
		Object breadCrumbElement = element.getRfElement();
		Iterator childrenMembers = null;

		// get the named element
		if (breadCrumbElement instanceof IRfDefElement) {
			breadCrumbElement = ((RfDefElement) breadCrumbElement).getNamedElement();
		}
		if (!(breadCrumbElement instanceof RfNamedElement)) {
			return;
		}
		RfNamedElement namedElem = (RfNamedElement) breadCrumbElement;

		// used to keep all possible children types
		Set<Determinant> processedTypes = new HashSet<Determinant>();


		// if a current subtype has not been settled, try to get it from the element
		// this mainly applies to top level structs/fields
		Determinant determ = currentSubtype;
		// Without an inherited subtype, a field starts from the subtype in its declared type.
		if (currentSubtype == null && namedElem instanceof RfField) {
			determ = ((RfField) namedElem).getAssociatedTypeDeterminant();
		}

		// get children of the types from the list types, do not create list type nodes
		if (namedElem instanceof RfListType) {
			RfType listType = ((RfListType) namedElem).getAssociatedType();
			if (!(listType instanceof RfStruct)) {
				return;
			}
			namedElem = (RfNamedElement) listType;
		}

		// collect fields from the structlayer's hierarchy
		if (namedElem instanceof RfStruct) {
			childrenMembers = ((RfStruct) namedElem).getRawFieldsIterator(true);
		} else {
			RfStructMember member = (RfStructMember) namedElem;
			RfType memberAssociatedType = member.getAssociatedType();
			if (namedElem instanceof RfField && !((RfField) namedElem).isInstance()) {
				return;
			}
			// Only struct-typed instance members can have children in this view.
			if (!(memberAssociatedType instanceof RfStruct)) {
				return;
			} else if (memberAssociatedType instanceof RfListType) {
				memberAssociatedType = ((RfListType) memberAssociatedType).getAssociatedBaseType();
				if (!(memberAssociatedType instanceof RfStruct)) {
					return;
				}
			}
			namedElem = (RfNamedElement) memberAssociatedType;
			childrenMembers = ((RfStruct) namedElem).getRawFieldsIterator(true);
		}

		// assign the subtype of the secondary struct as a possible type
		if (determ == null && namedElem instanceof RfType) {
			determ = ((RfType) namedElem).getDeterminant();
		}
		processedTypes.add(determ);

		if (childrenMembers != null) {

			// process fields from the list
			for (Iterator it = childrenMembers; it.hasNext(); ) {

				RfStructMember structMember = (RfStructMember) it.next();
				if (structMember == null) {
					continue;
				}

				// only instances that are structs or list of structs can appear in the EVHpanel
				RfType fieldType = structMember.getAssociatedType();
				// The cast assumes every raw field is an RfField; any other struct member would
				// throw here.
				if (!((RfField) structMember).isInstance() || !(fieldType instanceof RfStruct)) {
					continue;
				}

				// if the type is an RfListType, then get it's associated type
				if (fieldType instanceof RfListType) {
					fieldType = ((RfListType) fieldType).getAssociatedBaseType();
					if (!(fieldType instanceof RfStruct)) {
						continue;
					}
				}

				if (structMember instanceof RfField) {
					String typeName = fieldType.getName();
					// skip ports
					if (typeName.equals("any_simple_port")
							|| typeName.equals("any_event_port")
							|| typeName.equals("any_interface_port")
							|| typeName.equals("any_buffer_port")
							|| typeName.equals("any_method_port")
							|| RfSpecman.isTLMPort(typeName)) {
						continue;
					}
				}

				// check if multiple subtypes can be set on the current namedElem
				Map<Determinant, RfStructLayer> possibleSubtypes = new HashMap<Determinant, RfStructLayer>();
				for (RfDefElement defElem : namedElem.getLayers()) {
					RfStructLayer layer = (RfStructLayer) defElem;
					possibleSubtypes.put(layer.getDeterminant(), layer);
				}
				// create the wrapper based on type
				AbstractRfTreeElementWrapper childEvElement = EPluginConfig.getInstance().createRfTreeElementWrapper(structMember);

				// current field is a subtype different from the current one
				Determinant fieldDeterminant = structMember.getFullName().getDeterminant();
				// A field declared under a different known subtype of this struct is shown only if
				// that subtype is a descendant of the current one, and it is labelled with its
				// when-subtype.
				if (possibleSubtypes.containsKey(fieldDeterminant) && !fieldDeterminant.equals(determ)) {

					// check if the field is a descendant of a determinant and not another wrong subtype
					if (determ != null && determ.contains(fieldDeterminant, true)) {
						childEvElement.setAdditionalInfo(IDVTElementWrapper.Attribute.WHEN_SUBTYPE, fieldDeterminant.toString());
						element.addChild(childEvElement);
					}
				}
				// current field is a generic
				else {
					// add generic field if subtype fits structsubtype (this struct's determinant is in the field's type)
					if (determ == null || determ.contains(fieldDeterminant, true) ||
							((RfStruct) namedElem).isLike(structMember.getParentStruct().getName())) {
						element.addChild(childEvElement);
					}

				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected IRfVHBreadcrumbElement findUnitLayer(IProject currentProject,
	                                               IRfNamedElement searchedType) {
		if (!(searchedType instanceof RfStruct)) {
			return null;
		}
		for (RfDefElement defElem : ((RfStruct) searchedType).getDeclarations()) {
			if (defElem instanceof RfStructLayer && ((RfStructLayer) defElem).isUnit()) {
				return (IRfVHBreadcrumbElement) defElem;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement breadcrumbElement) {
		if (breadcrumbElement == null) {
			return null;
		}
		IRfBreadcrumbElement parentElem = null;
		// A field layer's parent is the struct declaration of its (list element) type; any other
		// element uses its enclosing scope.
		if (!(breadcrumbElement instanceof RfFieldLayer)) {
			parentElem = (IRfNamedElement) breadcrumbElement.getEnclosingScope();
		} else {
			// get the struct behind the field
			RfType type = ((RfFieldLayer) breadcrumbElement).getField().getAssociatedType();
			if (type instanceof RfListType) {
				type = ((RfListType) type).getAssociatedType();
			}
			if (type instanceof RfStruct) {
				parentElem = (IRfBreadcrumbElement) ((IRfNamedElement) type).getDeclaration();
			} else {
				return null;
			}
		}
		return parentElem;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getElementName(IRfVHBreadcrumbElement breadcrumbElement) {
		// The name shown is that of the parent element, and it is empty when there is none.
		if (!(breadcrumbElement instanceof IRfDefElement)) {
			return "";
		}
		IRfBreadcrumbElement parent = getParentElement((IRfBreadcrumbElement) breadcrumbElement);
		if (parent == null) {
			return "";
		}
		return parent.getName();
	}

	@Override
	public boolean isVerificationEditor(IDVTBreadcrumbHost editor) {
		if (editor instanceof DVTEditor) {
			// Only availability is needed here, so at most one unit layer is collected and the
			// cursor ordering is skipped.
			List<IRfBreadcrumbElement> layers = collectUnitLayers(editor, 1, false);
			if (layers == null) {
				return false;
			}
			return !layers.isEmpty();
		} else if (editor instanceof DDiagramEditor) {
			DDiagramEditorInput editorInput = ((DDiagramEditor) editor).getDiagramEditorInput();
			if (editorInput == null) {
				return false;
			}
			return editorInput.getDiagram() instanceof CHDiagram2;
		}
		return false;
	}

	protected void attachToRoot(IDVTElementWrapper newElement) {
		// A fresh placeholder root is attached each time, so the wrapper has a parent without
		// joining a shared tree.
		IDVTElementWrapper tempRoot = new RfTreeElementWrapper();
		newElement.setParent(tempRoot);
	}

	public String getLayerKindName() {
		return "unit layers";
	}

	@Override
	public VHBreadcrumbInstancePathsResult computeInstancePaths(IRfBreadcrumbElement source,
	                                                            IRfVHBreadcrumbElement targetLayer, int maxPathNr,
	                                                            IProgressMonitor monitor) {
		VHBreadcrumbInstancePathsResult result = new VHBreadcrumbInstancePathsResult();
		try {
			// Null signals cancellation to the caller, as opposed to the empty result returned for
			// unsupported targets.
			if (monitor.isCanceled()) {
				return null;
			}
			if (!(targetLayer instanceof RfDefElement)) {
				return result;
			}
			RfProject project = ((RfDefElement) targetLayer).getRfProject_2();
			if (project == null) {
				return result;
			}
			// A field layer is replaced by the declaration of its field's base type, so paths are
			// always computed towards a struct layer.
			if (targetLayer instanceof RfFieldLayer) {
				IRfNamedElement namedElem = targetLayer.getNamedElement();
				if (!(namedElem instanceof RfField)) {
					return result;
				}
				RfType baseType = ((RfField) namedElem).getAssociatedBaseType();
				if (baseType == null) {
					return result;
				}
				targetLayer = baseType.getDeclaration();
			}

			if (!(targetLayer instanceof RfStructLayer)) {
				return result;
			}

			// The set compares entries by identity rather than equals, so distinct result objects
			// are never merged even if they compare equal.
			Set<VHBreadcrumbInstancePathsResult> collectedSubpaths =
					Collections.newSetFromMap(new IdentityHashMap<>());
			ArrayDeque<RfFieldLayer> currentPath = new ArrayDeque<>();

			collectInstancePaths(project, (RfStructLayer) targetLayer, currentPath,
					result, maxPathNr, collectedSubpaths, monitor);

		} catch (StopComputeVHBCInstacePathsException e) {
			// thrown once the maximum number of paths has been collected
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Collects the instance paths recursively
	 *
	 * @param project
	 * 		- the project
	 * @param target
	 * 		- the target struct layer
	 * @param currentPath
	 * 		- the current instance path
	 * @param result
	 * 		- the possible paths; will be modified to include the current paths
	 * @param maxPaths
	 * 		- maximum number of paths to collect
	 * @param monitor
	 * 		- the monitor
	 * @throws StopComputeVHBCInstacePathsException
	 * 		- thrown if the maxPaths limit was reached
	 */
	private void collectInstancePaths(RfProject project, RfStructLayer target,
	                                  Deque<RfFieldLayer> currentPath,
	                                  VHBreadcrumbInstancePathsResult result, final int maxPaths,
	                                  Set<VHBreadcrumbInstancePathsResult> subpathsToBeIncluded,
	                                  IProgressMonitor monitor) throws StopComputeVHBCInstacePathsException {
		if (monitor.isCanceled()) {
			return;
		}

		// Get all field layers which refer to the structLayer's struct
		List<RfFieldLayer> referencingRfElements = findReferencingFieldLayers(project, target, maxPaths, monitor);
		if (referencingRfElements == null || referencingRfElements.isEmpty()) {
			// We reached the top
			VHBreadcrumbInstancePath newPath = new VHBreadcrumbInstancePath(new ArrayList<>(currentPath), target);
			List<VHBreadcrumbInstancePath> pathsList = result.paths;
			// The same path can be reached through different branches, so duplicates are dropped
			// by equality before counting against the limit.
			if (!pathsList.contains(newPath)) {
				pathsList.add(newPath);
			}
			// Reaching the limit unwinds the whole recursion by throwing, which
			// computeInstancePaths catches silently, so result keeps the paths gathered so far
			// with limitReached set. With maxPaths of 3, the third distinct top-level path stops
			// the search.
			if (pathsList.size() >= maxPaths) {
				result.truncated = true;
				throw new StopComputeVHBCInstacePathsException();
			}
			return;
		}

		for (RfFieldLayer fieldLayer : referencingRfElements) {
			if (monitor.isCanceled()) {
				return;
			}
			if (!fieldLayer.isInstance()) {
				continue;
			}
			RfStructLayer parentStructLayer = fieldLayer.getStructLayer();
			if (parentStructLayer != null) {

				// Skipping a field already on the stack stops recursion through mutually or
				// self-instantiating structs; without it a struct that contains an instance of
				// itself would recurse until the stack overflows.
				if (!currentPath.contains(fieldLayer)) {
					// Add the field (representing the instance) in the stack and recurse
					currentPath.push(fieldLayer);
					collectInstancePaths(project, parentStructLayer, currentPath, result, maxPaths, subpathsToBeIncluded, monitor);
					currentPath.pop();
				}
			}

		}
	}

	/**
	 * Returns the field layers that refer to a given struct layer
	 *
	 * @param project
	 * 		- the project
	 * @param targetStructLayer
	 * 		- the target struct layer
	 * @param limit
	 * 		- limits the search; stops collecting the struct instances after limit was reached
	 * @param monitor
	 * 		is the monitor against which the progression is checked, if user requested computation abortion
	 * @return the field layers referring to the target struct layer
	 */
	private List<RfFieldLayer> findReferencingFieldLayers(RfProject project, RfStructLayer targetStructLayer,
	                                                      int limit, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		if (targetStructLayer == null) {
			return Collections.emptyList();
		}
		List<RfFieldLayer> referenceFieldLayers = new ArrayList<RfFieldLayer>(0);

		Comparator<IRfBreadcrumbElement> rfElemComparator = (rfElement1, rfElement2) -> {
			if (rfElement1 == null && rfElement2 == null) {
				return 0;
			} else if (rfElement1 == null) {
				return -1;
			} else if (rfElement2 == null) {
				return 1;
			}

			if (rfElement1.getName() == null && rfElement2.getName() == null) {
				return 0;
			} else if (rfElement1.getName() == null) {
				return -1;
			} else if (rfElement2.getName() == null) {
				return 1;
			}

			return rfElement1.getName().compareTo(rfElement2.getName());
		};
		Collection<RfModule> allModules = project.getAllModules();
		if (allModules != null && !allModules.isEmpty()) {
			// This check returns null while the other cancellation checks return an empty list;
			// collectInstancePaths treats both as having no references.
			if (monitor.isCanceled()) {
				return null;
			}
			// Modules, their children and the grandchildren are all visited in name order, with
			// null elements and null names first, so which fields survive the limit is stable
			// across runs.
			for (RfModule module : sortModules(new ArrayList<>(allModules), rfElemComparator)) {
				if (monitor.isCanceled()) {
					return Collections.emptyList();
				}
				List<RfDefElement> moduleChildren = module.getChildren();
				if (moduleChildren != null && !moduleChildren.isEmpty()) {
					List<RfDefElement> moduleChildrenCopy = new ArrayList<>(moduleChildren);
					Collections.sort(moduleChildrenCopy, rfElemComparator);
					for (RfDefElement defElement : moduleChildrenCopy) {
						if (monitor.isCanceled()) {
							return Collections.emptyList();
						}
						List<RfDefElement> defElementChildren = defElement.getChildren();
						if (defElementChildren != null) {
							if (monitor.isCanceled()) {
								return Collections.emptyList();
							}

							List<RfDefElement> namedElemChildrenCopy = new ArrayList<>(defElementChildren);
							Collections.sort(namedElemChildrenCopy, rfElemComparator);

							for (RfDefElement childDefElem : namedElemChildrenCopy) {
								if (monitor.isCanceled()) {
									return Collections.emptyList();
								}
								RfNamedElement childElem = childDefElem.getNamedElement();
								if (!(childElem instanceof RfField) || !((RfField) childElem).isInstance()) {
									continue;
								}

								Determinant instanceDeterminant = targetStructLayer.getDeterminant();
								Determinant fieldDeterminant = ((RfField) childElem).getAssociatedTypeDeterminant();

								if (fieldDeterminant == null) {
									continue;
								}

								// A field references the target when its type determinant equals
								// or contains the target layer's determinant, so a field of a base
								// type also counts as referencing a when-subtype layer.
								if (fieldDeterminant.contains(instanceDeterminant) ||
										fieldDeterminant.equals(instanceDeterminant)) {
									referenceFieldLayers.add((RfFieldLayer) childDefElem);
								}
								// The limit caps the referencing fields of a single level, not the
								// final number of paths; the first limit matches in sorted order
								// are kept and the rest are never visited.
								if (referenceFieldLayers.size() >= limit) {
									return referenceFieldLayers;
								}
							}
						}
					}
				}
			}
		} else {
			return Collections.emptyList();
		}
		return referenceFieldLayers;
	}

	private List<RfModule> sortModules(Collection<RfModule> modules, Comparator<IRfBreadcrumbElement> rfElemComparator) {
		List<RfModule> modulesList = new ArrayList<>(modules);
		Collections.sort(modulesList, rfElemComparator);
		return modulesList;
	}

	public IVHLabelProvider getLabelProvider() {
		// Without an assigned provider a new one is built on every call; it is never cached in the
		// field.
		return labelProvider == null ? new VHLabelProvider(EPluginConfig.getInstance()) : labelProvider;
	}

	public boolean isCursorSensitive() {
		return false;
	}

	public boolean isVirtuallyPositioned(IRfVHBreadcrumbElement breadcrumbElement) {
		// A named element is judged by its declaration's position.
		if (breadcrumbElement instanceof RfNamedElement) {
			// this is usually a struct, not a struct layer
			return isVirtuallyPositioned(((RfNamedElement) breadcrumbElement).getDeclaration());
		} else if (breadcrumbElement instanceof RfDefElement) {
			// A start virtual offset of -1 means the element has no virtual position.
			if (((RfDefElement) breadcrumbElement).getStartVirtualOffset() != -1) {
				return true;
			}
		}

		return false;
	}

	@Override
	public List<IRfBreadcrumbElement> getPathSegmentsForDiagram(CHContainer container, boolean topLevel) {
		if (container == null) {
			return Collections.emptyList();
		}
		CHContainer parentContainer = container.getParent();
		// The outermost container, which has no parent, adds nothing, so the recursion stops below
		// it.
		if (container.getParent() == null) {
			return Collections.emptyList();
		}
		Object rfElement = container.getWrapper().getRfElement();
		if (!(rfElement instanceof IRfBreadcrumbElement)) {
			return Collections.emptyList();
		}
		if (rfElement instanceof IRfNamedElement) {
			rfElement = toBreadcrumbElement((IRfNamedElement) rfElement);
		}
		// the container's element followed by the elements of its parent containers
		List<IRfBreadcrumbElement> elements = new ArrayList<>();
		elements.add((IRfBreadcrumbElement) rfElement);
		elements.addAll(getPathSegmentsForDiagram(parentContainer, false));
		return elements;
	}

	@Override
	public boolean isEnabled(IProject project) {
		return true;
	}

	@Override
	protected List<IRfBreadcrumbElement> getBreadcrumbElements(IDVTBreadcrumbHost editor, int maxSize) {
		return collectUnitLayers(editor, maxSize, true);
	}

	protected List<IRfBreadcrumbElement> collectUnitLayers(IDVTBreadcrumbHost editor, int maxSize, boolean sortByCursor) {
		if (editor == null) {
			return null;
		}

		IProject project = editor.getProject();
		if (project == null) {
			return null;
		}

		IEditorInput input = editor.getEditorInput();
		if (!(input instanceof FileEditorInput)) {
			return null;
		}

		RfProject eProject = RfManager.getInstance().getRfProject(project);
		if (eProject != null) {
			RfModule currentModule = eProject.getModule(((FileEditorInput) input).getFile());
			if (currentModule == null) {
				return null;
			}

			List<RfDefElement> children = currentModule.getChildren();
			if (children == null) {
				return null;
			}

			List<RfDefElement> modules = new ArrayList<>(children);
			// the cursor comparator is not a consistent ordering, so sorting may throw
			if (sortByCursor) {
				int cursor = getCursorOffset(editor);
				try {
					// Elements containing the cursor come first and the rest follow by start
					// offset, so with a maxSize of 1 the unit under the cursor is picked.
					Collections.sort(modules,
							new CursorComparator(cursor).thenComparing(offsetComparator));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			List<IRfBreadcrumbElement> unitLayers = new ArrayList<>();
			for (RfDefElement defElement : modules) {
				if (defElement instanceof RfStructLayer && ((RfStructLayer) defElement).isUnit()) {
					unitLayers.add(defElement);
				}
				// A maxSize of 0 or less never matches here, so every unit layer is collected.
				if (unitLayers.size() == maxSize) {
					break;
				}
			}

			return unitLayers;
		}
		return null;
	}

	/**
	 * Supplies the cursor offset used to order unit layers when sorting by cursor.
	 */
	protected abstract int getCursorOffset(IDVTBreadcrumbHost host);
}
