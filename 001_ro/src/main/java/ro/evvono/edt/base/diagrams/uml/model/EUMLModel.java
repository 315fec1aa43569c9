/*
 * Adapts a project's reflection model (structs and their subtype layers) to the generic UML
 * diagram model. loadElements gathers each struct that is not excluded, together with its subtype
 * layers, and the base class then calls the overrides here for keys, names, icons, members,
 * children and connections. Three element kinds pass through those overrides: RfStruct,
 * RfStructLayer and the private ExtendedDeterminant, which getMemberElement creates for a field
 * type whose determinant matches no layer. Member lists come from a struct's fields, methods and
 * events at one determinant, dropping non-standard ones and those hidden by the diagram GUI
 * filter. The constructor is private, so instances come from create or copyWithConfiguration.
 */
package ro.evvono.edt.base.diagrams.uml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStringType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.WrapperType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public class EUMLModel extends UMLModel {
	
	/**
	 * Pairs a determinant with the struct it qualifies. It is used when a field's type determinant
	 * matches no RfStructLayer. Such elements list no members, have no navigation target and are
	 * marked auxiliary in findNode.
	 */
	private static class ExtendedDeterminant {
		private Determinant determinant;
		private RfStruct struct;
		
		public ExtendedDeterminant(Determinant determinant, RfStruct struct) {
			this.determinant = determinant;
			this.struct = struct;
		}
		
		/**
		 * The struct path followed by the determinant text; getUniqueKey also uses this as the
		 * element's key.
		 */
		public String getNiceLabel() {
			return RfElementPath.path(struct).toNiceString() + " " + determinant.toString();
			
		}
		
		/**
		 * Uses the struct's package, not its name, so two structs in one package with equal
		 * determinant text get the same qualified name.
		 */
		public String getQualifiedName() {
			return struct.getPackageName() + "::" + determinant.toString();
		}
	}
	
	/**
	 * Provides the reflection manager used by loadElements and the language kind;
	 * copyWithConfiguration passes the same object to the copy.
	 */
	private IEPluginConfig pluginConfig;
	
	private EUMLModel(UMLDiagramConfiguration diagramConfig, IEPluginConfig pluginConfig) {
		super(diagramConfig);
		this.pluginConfig = pluginConfig;
	}
	
	/**
	 * Returns null instead of a model when the project or the configuration is missing, so callers
	 * must check. The struct filter is installed here, so every model built by create starts with
	 * it.
	 */
	public static EUMLModel create(UMLDiagramConfiguration diagramConfig, IProject project, IEPluginConfig pluginConfig) {
		
		if(project == null || diagramConfig == null) {
			return null;
		}
		
		EUMLModel model = new EUMLModel(diagramConfig, pluginConfig);
		model.setProject(project);	
		model.setFilter(structFilter);
		return model;
	}
	/**
	 * @return relative unique key for the element
	 */
	@Override
	public String getUniqueKey(Object element) {
		// Elements of any other type keep this initial value. A layer's key joins its determinant
		// text and package name with no separator between them.
		String relativePath = "";
		
		if (element instanceof RfStruct) {
			relativePath = RfElementPath.path((RfStruct) element)
						.toNiceString();
		} else if (element instanceof RfStructLayer) {
			relativePath = ((RfStructLayer) element).getDeterminant()
					.toString() + ((RfStructLayer) element).getPackageName();
		} else if (element instanceof ExtendedDeterminant) {
			relativePath = ((ExtendedDeterminant) element).getNiceLabel(); 
		}
						
		
		return relativePath;
	}
	
	@Override
	    public List<Object> loadElements(IProject project,
			    IProgressMonitor progressMonitor) {
		
		// Yields an empty list when the project has no reflection project. It yields null, not a
		// list, when the monitor reports cancellation; this is checked before each struct and
		// before each layer.
		RfProject rfProject = pluginConfig.getRfManager().getRfProject(project);
		List<Object> elements = new ArrayList<>();
		
		if(rfProject != null) {
			Iterator<RfStruct> allStructs = rfProject.getAllStructs().iterator();
			
			while(allStructs.hasNext()) {
				if(progressMonitor.isCanceled()) {
					return null;
				}
				
				RfStruct struct = allStructs.next();
				
				// Skipping an excluded struct also skips all its subtype layers, because layers
				// are reached only through their struct.
				if(isExcluded(struct)) {
					continue;
				}
				
				elements.add(struct);
				
				// A struct's layers are added right after it, so in the returned list each struct
				// precedes its own layers.
				List<RfStructLayer> subTypeLayers = struct.getSubTypeLayers();
				if(subTypeLayers != null) {
					for(Iterator<RfStructLayer> itSubTypes = subTypeLayers.iterator();itSubTypes.hasNext();) {
						
						if(progressMonitor.isCanceled()) {
							return null;
						}
						RfStructLayer aStructLayer = itSubTypes.next();
						elements.add(aStructLayer);
					}
				}
			}
			
		}
		
		return elements;
	}

	@Override
	protected List<UMLNodeMember> listNestedMembers(Object element, boolean useCompactLabels) {
		// Events are read for a struct at its own determinant, or for a layer at the layer's
		// determinant. ExtendedDeterminant elements and other types get an empty list.
		if (element == null || element instanceof ExtendedDeterminant) {
			return Collections.emptyList();
		}
		RfStruct struct = null;
		Determinant layerDeterminant = null;
		if (element instanceof RfStruct) {
			struct = (RfStruct) element;
			layerDeterminant = struct.getDeterminant();
		} else if (element instanceof RfStructLayer) {
			struct = ((RfStructLayer) element).getStruct();
			layerDeterminant = ((RfStructLayer) element).getDeterminant();
		}
		if (struct == null || layerDeterminant == null) {
			return Collections.emptyList();
		}
		
		// Compact labels pass 16 as the last argument and full labels pass 31. A null result is
		// treated as no events.
		List<RfEvent> eventList = struct.getEvents(null, layerDeterminant, false, (useCompactLabels ? 16
				: 31));
		if (eventList == null) {
			return Collections.emptyList();
		}
		List<UMLNodeMember> list = new ArrayList<>();
		for (Iterator<RfEvent> it = eventList.iterator(); it.hasNext();) {
			RfEvent event = it.next();
			
			//remove non-standard event
			if (event.isNonStandard()) {
				continue;
			}
			
			//skip events hidden in diagrams
			if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DIAGRAM, event, () -> {return event.getName();} ) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}
			
			// Here getLocation returns the event name with a visibility prefix, not a source
			// position.
			String label = getLocation(event);
			UMLNodeMember nodeMember = new UMLNodeMember(event, event.getName(), label, 								
								GoToInfo.sourceOf(event), event.isPublic());
			list.add(nodeMember);
		}
		return list;
	}

	@Override
	public boolean isExcluded(Object element) {
		// Layers and ExtendedDeterminant elements are judged by their owning struct, so excluding
		// a struct also excludes its layers. String types, the type named base_struct and
		// non-standard types are excluded.
		Object struct = element;
		if(element instanceof ExtendedDeterminant) {
			struct = ((ExtendedDeterminant)element).struct;
		} else if (element instanceof RfStructLayer) {
			struct = ((RfStructLayer)element).getStruct();
		}
		if(struct instanceof RfStringType) {
			return true;
		}
		if(struct instanceof RfType && "base_struct".equals(((RfType)struct).getName())){
			return true;
		}	
		if(struct instanceof RfType && ((RfType)struct).isNonStandard()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String getKindName(Object element) {
		// Null and element types other than struct or layer give null. For example, a struct
		// packet in package p whose parameter info is " of int" gives "p::packetint".
		String kind = null;

		if (element == null) {
			return kind;
		}

		if (element instanceof RfStruct) {
			RfStruct rfStruct = (RfStruct) element;
			
			kind = rfStruct.getPackageName() + "::" + rfStruct.getName() + getTypeSuffix(rfStruct);
		} else if (element instanceof RfStructLayer) {
			RfStructLayer rfLayer = (RfStructLayer)element; 
			kind = rfLayer.getPackageName() + "::" + rfLayer.getDeterminant().toString();
		}
				
		return kind;
	}

	@Override
	protected String getTypeSuffix(Object element) {
		// Every occurrence of " of " is removed from the parameter info; non-struct elements get
		// an empty suffix.
		return element instanceof RfStruct ? ((RfStruct)element).getParametersInfo(false).replace(" of ", "") : "";
	}

	@Override
	public String getQualifiedName(Object element) {
		// Unlike getKindName, a layer yields only its determinant text with no package prefix. An
		// ExtendedDeterminant yields its package and determinant.
		String qualifiedName = "";
		
		if(element instanceof RfStruct) {
			RfStruct rfStruct = (RfStruct) element;
			
			qualifiedName = rfStruct.getPackageName() + "::" + rfStruct.getName(); 
		} else if(element instanceof RfStructLayer) {
			 RfStructLayer layer = (RfStructLayer)element;
					 
			 qualifiedName = layer.getDeterminant().toString();
		 } else if (element instanceof ExtendedDeterminant) {
			 qualifiedName = ((ExtendedDeterminant)element).getQualifiedName();
		 }
		
		return qualifiedName;
	}

	@Override
	public String getSimpleName(Object element) {
		// Layers and ExtendedDeterminant elements are named by their determinant text; other types
		// give the empty string.
		String simpleName = "";
		
		 if(element instanceof RfStruct) {
			 simpleName = ((RfStruct)element).getName();
		 } else if(element instanceof RfStructLayer) {
			RfStructLayer layer = (RfStructLayer)element;
				
			simpleName = layer.getDeterminant().toString();
		} else if (element instanceof ExtendedDeterminant) {
			simpleName = ((ExtendedDeterminant)element).determinant.toString();
		}
		
		 return simpleName;
	}

	@Override
	protected List<UMLNode> findConnectedNodes(UMLNode source) {
		
		// A struct connects to at most one node, its parent struct. A struct with no parent falls
		// through to the final null.
		Object element = source.getElement();
		
		if(element instanceof RfStruct) {
			RfStruct struct = (RfStruct)element;
			
			RfStruct parent = struct.getParentStruct();
			
			if(parent != null) {
				return Collections.singletonList(findNode(parent));
			}
		} else {
		
		// For layers and extended determinants, candidates are the struct's subtype layers whose
		// determinant is contained in this element's determinant; addLayer decides which of them
		// remain.
		Determinant determinant = null;
		RfStruct struct = null;
		if(element instanceof ExtendedDeterminant) {
			struct = ((ExtendedDeterminant)element).struct;
			determinant = ((ExtendedDeterminant)element).determinant;
		} else if(element instanceof RfStructLayer) {
			struct = ((RfStructLayer)element).getStruct();
			determinant = ((RfStructLayer)element).getDeterminant();
		}
		
			if(struct == null || determinant == null) {
				return null;
			}
			
			// A missing struct or determinant, or a struct with no subtype layers, returns null
			// rather than an empty list.
			List<RfStructLayer> subTypeLayers = struct.getSubTypeLayers();
			if(subTypeLayers == null) {
				return null;
			}
			
			List<UMLNode> targets = new ArrayList<>();
			
			for(RfStructLayer layer : subTypeLayers) {
				if(!determinant.contains(layer.getDeterminant())) {
					continue;
				}
				
				addLayer(layer, targets);
			}
			
			// When no layer qualifies, the element connects to its own struct's node.
			if(targets.isEmpty()) {
				targets.add(findNode(struct));
			}
			
			return targets;
			
		}
		
		return null;
	}
	
	/**
	 * Adds subLayer's node unless the determinant of a current target contains subLayer's
	 * determinant. It first removes each target whose determinant is contained in subLayer's. For
	 * example, with target A present, adding B whose determinant contains A's replaces A with B;
	 * adding C whose determinant A's contains leaves the list unchanged. Every target must wrap an
	 * RfStructLayer or the cast fails. findConnectedNodes keeps this true by adding the struct
	 * node only after all layers.
	 */
	private void addLayer(RfStructLayer subLayer, List<UMLNode> targets) {
		List<UMLNode> parents = new ArrayList<>();
		boolean addType = true;
		for(UMLNode parent : targets) {				
			RfStructLayer parentLayer = (RfStructLayer)parent.getElement();
			if(subLayer.getDeterminant().contains(parentLayer.getDeterminant())) {
				parents.add(parent);
			} else if(parentLayer.getDeterminant().contains(subLayer.getDeterminant())) {
				addType = false;
			}
		}
		
		// Removal happens after the scan because changing the list during the for-each loop would
		// throw ConcurrentModificationException.
		for(UMLNode deterministicIs : parents) {
			targets.remove(deterministicIs);
		}
		
		if(addType) {
			targets.add(findNode(subLayer));
		}
	}
	
	/**
	 * Accepts structs, layers and extended determinants whose struct is present and has
	 * definitions according to hasNoDefs(false). Every other element is rejected.
	 */
	private static final Predicate<Object> structFilter = new Predicate<Object>() {

		@Override
		public boolean test(Object element) {
			RfStruct rfStruct = null;
			if (element instanceof RfStruct) {
				rfStruct = (RfStruct) element;
			} else if (element instanceof RfStructLayer) {
				rfStruct = ((RfStructLayer) element).getStruct();
			} else if (element instanceof ExtendedDeterminant) {
				rfStruct = ((ExtendedDeterminant) element).struct;
			}

			//filter structs which are without defs
			if (rfStruct != null && !rfStruct.hasNoDefs(false)) {
				return true;
			}
	
			return false;
		}
	};

	/**
	 * Create UMLNode from EDT node.
	 * 
	 * Make connection between UML node and EUML package containing it.
	 */
	@Override
	public UMLNode findNode(Object element) {

		// Returns null for elements with no struct, and when the base class creates no node.
		RfStruct rfStruct = null;
		if (element instanceof RfStruct) {
			rfStruct = (RfStruct) element;
		} else if (element instanceof RfStructLayer) {
			rfStruct = ((RfStructLayer) element).getStruct();
		} else if (element instanceof ExtendedDeterminant) {
			rfStruct = ((ExtendedDeterminant) element).struct;
		}

		if (rfStruct == null) {
			return null;
		}

		// The second argument is true only when the element itself is a predefined struct; layers
		// of predefined structs pass false.
		UMLNode node = super.createNode(element, element instanceof RfPredefinedStruct);
		
		if(node == null) {
			return null;
		}
		
		// Only nodes for extended determinants are auxiliary. The package is looked up twice by
		// name. If the model has no package with that name, a new UMLPackage with a null second
		// argument is built on each call.
		node.auxiliary = node.getElement() instanceof ExtendedDeterminant;
		node.setPackage(getPackages()
					.get(rfStruct.getPackageName()) != null ? getPackages()
							.get(rfStruct.getPackageName()) : new UMLPackage(
							rfStruct.getPackageName(), null));
		
		return node;

	}
	
	@Override
	protected Object resolveElement(Object element) {
		// Template instances resolve to their template struct; all other elements are returned as
		// they are.
		if(element instanceof RfTemplateStructInstance) {
			return ((RfTemplateStructInstance)element).getTemplateStruct();
		} else {
			return element;
		}
	}
	
	@Override
	protected boolean isHiddenMember(UMLNodeMember member) {
		// Only port fields are hidden; methods, events and non-port fields are not.
		return member.element instanceof RfField && ((RfField)member.element).isPort();
	}

	/**
	 * For a EUML Struct, children are extends Structs. 
	 * For EUML StructLayer, children are target StructLayers 
	 */
	@Override
	public List<UMLNode> findChildNodes(Object element) {

		// For a struct, the result is the nodes of its child structs followed by the nodes of all
		// its subtype layers. For a layer, it is the struct's subtype layers whose determinant
		// contains this layer's. Other types give an empty list.
		List<UMLNode> umlNodes = new ArrayList<>();
		
		if(element instanceof RfStruct) {
		
			RfStruct rfStruct = (RfStruct) element;
	
			//add child structs
			List<RfStruct> childStructs = rfStruct.getChildStructs();
			if(childStructs != null) {
				for (Iterator<RfStruct> it = childStructs.iterator(); it.hasNext();) {
					RfStruct childStruct = it.next();
	
					umlNodes.add(findNode(childStruct));
				}
			}
	
			//add child layers (structlayers)
			List<RfStructLayer> subTypeLayers = rfStruct.getSubTypeLayers();
			if(subTypeLayers != null) {
				for (Iterator<RfStructLayer> it = subTypeLayers.iterator(); it.hasNext();) {
					RfStructLayer subLayerStruct = it.next();
					
					umlNodes.add(findNode(subLayerStruct));
				}
			}
		} else if (element instanceof RfStructLayer) {
			RfStructLayer layer = (RfStructLayer)element;
			
			List<RfStructLayer> subTypeLayers = layer.getStruct().getSubTypeLayers();
			
			if(subTypeLayers == null) {
				return Collections.emptyList();
			}
			
			for(RfStructLayer subTypeLayer : subTypeLayers) {
				// This containment test is the reverse of the one in findConnectedNodes.
				if(subTypeLayer.getDeterminant().contains(layer.getDeterminant())) {
					umlNodes.add(findNode(subTypeLayer));
				}
			}
			
		}

		return umlNodes;
	}

	@Override
	protected List<UMLNodeMember> listMembers(Object element, boolean useCompactLabels) {
			
		// Lists fields. A template instance is swapped for its template struct before the type
		// checks, so it shows the template's fields.
		if(element == null || element instanceof ExtendedDeterminant) {
			 return Collections.emptyList();
		 }
		 
		// template instances show the members of their template struct
		if(element instanceof RfTemplateStructInstance) {
			element = ((RfTemplateStructInstance)element).getTemplateStruct();
		}
		 
		 RfStruct struct = null;
		 Determinant layerDeterminant = null;
		 if(element instanceof RfStruct) {
			struct = (RfStruct)element;
			layerDeterminant = struct.getDeterminant();
		 } else if(element instanceof RfStructLayer) {
			struct = ((RfStructLayer)element).getStruct();
			layerDeterminant = ((RfStructLayer)element).getDeterminant();
		 }
		 
		if (struct == null || layerDeterminant == null) {
			return Collections.emptyList();
		}
		 
		// Compact labels pass 16 and full labels 31, as for events and methods; a null result
		// means no fields.
		List<RfField> fieldList = struct.getFields(null, layerDeterminant, false, useCompactLabels
				? 16
				: 31);
		if (fieldList == null) {
			return Collections.emptyList();
		}		
		List<UMLNodeMember> list = new ArrayList<>();
		for (Iterator<RfField> it = fieldList.iterator(); it.hasNext();) {
			RfField field = it.next();

			// remove non-standard field
			if (field.isNonStandard()) {
				continue;
			}
			
			//skip hidden fields
			if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DIAGRAM, field, () -> {return field.getName();} ) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}
			
			String fieldName = "";

			// Fields whose type has a list depth above zero get "[]" appended to the displayed
			// name.
			fieldName = getFieldName(field);

			if (isListType(field)) {
				fieldName = fieldName + "[]";
			}

			String label = getLabel(field);
			UMLNodeMember nodeMember = new UMLNodeMember(field, fieldName, label,
					GoToInfo.sourceOf(field), field.isPublic());
			list.add(nodeMember);
		}
		 
        return list;
		 
	}

	@Override
	protected List<UMLNodeMember> listOwnMembers(Object element, boolean useCompactLabels) {
		 // Lists the struct's or layer's methods at its determinant, with labels from
		 // getDescription; filtering works as in listMembers.
		 if(element == null || element instanceof ExtendedDeterminant) {
			 return Collections.emptyList();
		 }
		 
		 RfStruct struct = null;
		 Determinant layerDeterminant = null;
		 if(element instanceof RfStruct) {
			struct = (RfStruct)element;
			layerDeterminant = struct.getDeterminant();
		 } else if(element instanceof RfStructLayer) {
			struct = ((RfStructLayer)element).getStruct();
			layerDeterminant = ((RfStructLayer)element).getDeterminant();
		 }
		 
		if (struct == null || layerDeterminant == null) {
			return Collections.emptyList();
		}
		List<RfMethod> methodList = struct.getMethods(null, layerDeterminant, false, (useCompactLabels ? 16
						: 31));
		if (methodList == null) {
			return Collections.emptyList();
		}
		List<UMLNodeMember> list = new ArrayList<>();
		for (Iterator<RfMethod> it = methodList.iterator(); it.hasNext();) {
			RfMethod field = it.next();

			// remove non-standard method
			if (field.isNonStandard()) {
				continue;
			}
			
			//skip hidden methods
			if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DIAGRAM, field, () -> {return field.getName();} ) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}

			String label = getDescription(field);
			UMLNodeMember nodeMember = new UMLNodeMember(field, field.getName(), label, 								
								GoToInfo.sourceOf(field), field.isPublic());
			list.add(nodeMember);
		}
		 
		return list;
	}
	
	private String getFieldName(RfField field) {
		return field.getName();
	}

	@Override
	protected String getOwnerName(Object element) {
		// The element must be an RfField, since the cast is outside the try. Only a
		// template-instance field type adds text. An exception is logged and the text built so far
		// is returned.
		StringBuilder builder = new StringBuilder();
		
		RfField field = (RfField) element;
		
		try {
			//add template parameters for fields associated to a template struct
			RfType type = field.getAssociatedType();

			if (type instanceof RfTemplateStructInstance) {
				List<IRfAssociatedType> parameters = ((RfTemplateStructInstance) type).getParameters();
				
				if(parameters == null || parameters.isEmpty()) {
					return builder.toString();
				}

				for (IRfAssociatedType parameter : parameters) {
					
						// The first parameter opens the parenthesis and later ones are separated
						// by commas. For example, parameter types int and bit give " (int, bit)".
						if(builder.length() == 0) {
							builder.append(" (").append(parameter.getAssociatedTypeName());
						} else {
							builder.append(", ").append(parameter.getAssociatedTypeName());
						}
						
				}
				builder.append(")");
				
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
			
		return builder.toString();
	}

	@Override
	protected Object getMemberElement(UMLNodeMember field) {
		// Maps a field member to the diagram element its type refers to. Non-struct types give
		// null. A list type whose element type is not a struct also gives null.
		IRfNamedElement element = field.element;
		
		RfType type = ((RfField) element).getAssociatedType();
		
		if(type instanceof RfStruct) {
			boolean resolved = false;
			Determinant typeDeterminant = null;
			RfStruct struct = null;

			if (type instanceof RfListType) {
				RfType associatedType = ((RfListType) type).getAssociatedType();

				if (associatedType instanceof RfStruct) {
					resolved = true;
					typeDeterminant = ((RfField) element).getAssociatedTypeDeterminant();
					struct = (RfStruct) associatedType;
				}
			} else {
				resolved = true;
				typeDeterminant = ((RfField) element).getAssociatedTypeDeterminant();
				struct = (RfStruct) type;
			}

			if (!resolved) {
				return null;
			}

			Object struckElement = struct;

			// A missing determinant or one with exactly one entry keeps the plain struct. A longer
			// one uses the layer with an equal determinant, or else a new ExtendedDeterminant. For
			// example, a two-entry determinant that matches no layer yields an
			// ExtendedDeterminant.
			if (typeDeterminant != null) {
				if (typeDeterminant.toArray().length != 1) {
					RfStructLayer layer = findLayer(typeDeterminant, struct);
					if (layer != null) {
						struckElement = layer;
					}
					 else {
					struckElement = new ExtendedDeterminant(typeDeterminant, struct);
				}
			}
			} else {
				struckElement = struct;
			}

			return struckElement;
		}
		
		return null;
	}
	
	/**
	 * Returns the first layer whose determinant equals the given one; definition elements that are
	 * not layers are skipped.
	 */
	private RfStructLayer findLayer(Determinant typeDeterminant, RfStruct rfStruct) {
			for(RfDefElement rfDefElement : rfStruct.getLayers()) {
				if(rfDefElement instanceof RfStructLayer) {
					if(typeDeterminant.equals(((RfStructLayer)rfDefElement).getDeterminant())) {
						return (RfStructLayer)rfDefElement;
					}
				}
			}
			
			return null;
		}
	
	@Override
	protected String getLabel(Object element) {
		// The prefix is "!" for a non-generated field and "%" for a physical one, and each
		// whitespace-pattern match becomes one space. For example, a public non-generated physical
		// field data of type int gives "+ !%data : int".
		RfField field = (RfField) element;

		String access = "";
		if (!field.isGenerated()) {
			access += "!";
		}
		if (field.isPhysical()) {
			access += "%";
		}
		
		String text = access + getFieldName(field) + " : " + field.getTypeInfo().def;
		String label = DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) text, " ");

		if (field.isPublic()) {
			label = "+ " + label;
		} else if (field.isProtected()) {
			label = "# " + label;
		} else if (field.isPackage()) {
			label = "~ " + label;
		} else {
			label = "- " + label;
		}
		return label;
	}
	@Override
	protected String getDescription(Object element) {
		// The return type is omitted when it is void or null, and arguments appear only with full
		// method signatures enabled. For example, public method f with args "x: int", return type
		// uint and event e gives "+ f(x: int) : uint@e".
		RfMethod method = (RfMethod)element;
		
		String event = method.getEvent();
		String returnType = method.getAssociatedFullTypeName();
		
		if("void".equals(returnType)) {
			returnType = "";
		}
		
		String params = "";
		
		if(configuration.isFullMethodSignature()) {
			params = method.getArgs();
		} 
		
		String text = method.getName() + "(" + params + ")";
		
		if(returnType != null && returnType.length() != 0) {
			text = text + " : " + returnType;
		}
		text = text + (event == null ? "" : "@" + event);
		
		String label = "" ; 
		if (method.isPublic()) {
			label = "+ " + text;
		} else if (method.isProtected()) {
			label = "# " + text;
		} else if (method.isPackage()) {
			label = "~ " + text;
		} else {
			label = "- " + text;
		}
		
		return label;
	}
	
	@Override
	protected String getLocation(Object element) {
		// The element must be an RfEvent. It uses the same visibility prefixes as fields and
		// methods: + public, # protected, ~ package, - otherwise.
		RfEvent event = (RfEvent)element;
		
		String text = event.getName(); 
		String visibility = "" ;
		
		if (event.isPublic()) {
			visibility = "+ " + text;
		} else if (event.isProtected()) {
			visibility = "# " + text;
		} else if (event.isPackage()) {
			visibility = "~ " + text;
		} else {
			visibility = "- " + text;
		}
		
		return visibility;
	}
	
	private boolean isListType(RfField field) {
		// Null type info counts as not a list.
		WrapperType type = field.getTypeInfo();
		
		if (type != null && type.listDepth > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isStructOrLayer(Object element) {
		// ExtendedDeterminant elements answer false.
		if (element instanceof RfStruct || element instanceof RfStructLayer) {
			return true;
		}
		return false;
	}

	@Override
	public LanguageKind getLanguage() {
		return pluginConfig.getLanguageKind();
	}

	@Override
	public Image getIcon(Object element) {
		
		// The unit test comes before the sequence test, so a unit that is also like any_sequence
		// gets the unit icon. Layers get the when variants, and other types get null.
		if(element == null) {
			return null;
		}
		
		if( element instanceof RfStruct) {
			RfStruct struct = (RfStruct)element;
			if(struct.isUnit()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
			} else if(struct.isLike("any_sequence")) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
			}
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
		} else if(element instanceof RfStructLayer) {
			RfStructLayer layer = (RfStructLayer)element;
			
			if(layer.isUnit()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
			}
		}
		return null;
	}
	
	@Override
	public UMLModel copyWithConfiguration(UMLDiagramConfiguration diagramConfig) {
		
		// The copy takes this model's current filter, which need not be the struct filter. Hidden
		// elements go into a new identity-based set, so they are matched by reference and later
		// changes to either set do not affect the other. Nodes are copied after all settings.
		EUMLModel newModel = new EUMLModel(diagramConfig, pluginConfig);
		newModel.addSelection(elementsByName.values());
		Set<Object> newHiddenElements =	 Collections.newSetFromMap(new IdentityHashMap<>());
		newHiddenElements.addAll(hiddenElements);
		newModel.setHiddenElements(newHiddenElements);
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

	@Override
	protected GoToInfo getNavigationInfo(Object element) {
		// Named elements navigate to their source, and ExtendedDeterminant has no target. Anything
		// else is cast to IRfDefElement and fails if it is not one.
		if(element instanceof IRfNamedElement) {
			return GoToInfo.sourceOf((IRfNamedElement) element);
		}else if(element instanceof ExtendedDeterminant) {
			return null;
		}
		
		return GoToInfo.sourceOf((IRfDefElement)element, "");
	}

	@Override
	public boolean isPreserved(Object element) {
		// Installs the struct filter when none is set, so the test below never runs against a null
		// filter.
		if(filter == null) {
			setFilter(structFilter);
		}
		
		return filter.test(element);
	}

	@Override
	public boolean isIncludedElement(Object element) {
		// Only predefined elements are included. Extended determinants follow their struct, and
		// other types are never included.
		if(element instanceof RfStruct) {
			return ((RfStruct)element).isPredefined();
		}else if(element instanceof RfStructLayer) {
			return ((RfStructLayer)element).isPredefined();
		} else if(element instanceof ExtendedDeterminant){
			return ((ExtendedDeterminant)element).struct.isPredefined();
		}
		return false;
	}
}
