/*
 * Models one VHDL instantiation statement and works out what it instantiates, how it is bound and
 * how its port associations map onto the target design's ports. The instantiated design comes from
 * the inherited associated type before elaboration, or from the elaboration manager's memory when
 * an element path is given. Binding first tries configuration rules from the enclosing block and
 * architecture. It then builds an implicit rule from an entity found in the block, in the
 * component's library, or anywhere in the project. Dependency setup records references on the
 * closest enclosing type container. A transient generic map is filled only through its setter and
 * dropped whenever a definition is removed. Several inherited hooks are overridden to do nothing
 * or to return fixed answers.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELCore;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * @see IRfInstanceElement
 */
public class RfInstance extends RfAssociatedType implements IRfInstanceElement {

	private static final long serialVersionUID = 2L;
	
	/**
	 * Not serialized. Only setLocalResolvedGenericMap fills it, and removeDef sets it back to
	 * null.
	 */
	private transient Map<String, IRfNamedElement> localResolvedGenericMap;
	
	public RfInstance(String name, DataType componentType, IRfAssociatedType.AssocTypeKind assocTypeKind) {
		super(name, componentType, assocTypeKind);
	}
	
	/**
	 * @see IRfInstanceElement#getSignature()
	 */
	@Override
	public String getSignature() {
		// For an instance named u1 of adder, this yields "instance u1 of adder".
		return new StringBuilder("instance ").append(getName()). //$NON-NLS-1$
		append(" of ").append(getAssociatedTypeName()).toString(); //$NON-NLS-1$
	}
	
	/**
	 * @see IRfInstanceElement#removeDef(RfDefElement)
	 */
	@Override
	public void removeDef(RfDefElement defElement) {
		super.removeDef(defElement);
		// After this reset, a call to getLocalResolvedGenericMap(true) computes the map again from
		// the superclass instead of returning the stored one.
		this.localResolvedGenericMap = null;
	}
	
	/**
	 * @see IRfInstanceElement#getInstantiatedDesign()
	 */
	@Override
	public IRfDesignElement getInstantiatedDesign() {
		IRfNamedElement associatedType = getAssociatedType();
		// Gives null whenever the associated type is not a design element, for example when it is
		// some other kind of named element.
		return (associatedType instanceof IRfDesignElement) ? (IRfDesignElement)associatedType : null;
	}
	
	/**
	 * @see IRfInstanceElement#getVHDLPreElaborationDesign()
	 */
	@Override
	public IRfDesignElement getVHDLPreElaborationDesign() {
		return this.getInstantiatedDesign();
	}

	/**
	 * Unlike the general version, this implementation does nothing.
	 * @see RfNamedElement#resolveUses(RfProject, boolean, boolean, boolean)
	 */
	@Override
	protected void resolveUses(RfProject rfProject, boolean errorForElementNotFound, boolean errorForUnknown, boolean considerAliases) {
	}
	
	/**
	 * Unlike the general version, this implementation does nothing.
	 */
	@Override
	public void checkPortConnections(List<HidOperatorWrapper> toElems, IRfDesignElement desElem,
			ELWidthCheckContext ctx, boolean report, boolean isRtl, boolean resolveAll, boolean reportErrors,
			BaseConfigInfo origContext) {
	}
	
	/**
	 * @see IRfInstanceElement#getContextType()
	 */
	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}
	
	/**
	 * @see IRfInstanceElement#getLocalResolvedGenericMap(boolean)
	 */
	@Override
	public Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean compute) {
		// A stored map is returned as is. When nothing is stored and compute is false, the result
		// is null.
		if(localResolvedGenericMap==null && compute) {
			Map<String, IRfNamedElement> initMap = super.getLocalResolvedGenericMap(compute);
			// A null or empty superclass map is handed back unchanged, so callers may receive
			// either one.
			if(initMap==null || initMap.isEmpty()) return initMap;
			//Expand the map with the resolved generics of any package instantiation it contains
			Map<String, IRfNamedElement> newMap = new HashMap<String, IRfNamedElement>(initMap.size());
			for(Map.Entry<String, IRfNamedElement> entr : initMap.entrySet()) {
				IRfNamedElement value = entr.getValue();
				// An entry that is a package instantiation is not kept under its own key. Its
				// package's resolved generics are merged in instead. For example, entry "p" whose
				// alias instantiates a package with generics W and D gives entries W and D, and
				// "p" disappears.
				if(value instanceof RfAlias && ((RfAlias)value).isPackageInstatiation()) {
					Map<String, IRfNamedElement> pkgMap = ((RfAlias)value).getResolvedGenericMap(true);
					if(pkgMap!=null && !pkgMap.isEmpty()) {
						newMap.putAll(pkgMap);
					}
				} else {
					newMap.put(entr.getKey(), value);
				}
			}
			// The expanded map is returned but never assigned to the field, so each computing call
			// builds it again.
			return newMap;
		} else {
			return localResolvedGenericMap;
		}
	}
	
	@Override
	public void setLocalResolvedGenericMap(Map<String, IRfNamedElement> uuidBasedMap) {
		this.localResolvedGenericMap = uuidBasedMap;
	}
	
	@Override
	public void setDependencies(IRfNamedElement assocTypeElement, IRfConfigurationRule implicitRule) {
		// The references are recorded on the closest enclosing type container, not on the instance
		// itself. The cast requires that container to be an RfNamedElement.
		RfNamedElement donneur = (RfNamedElement) getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
		// When the associated type is unresolved but an implicit "use" rule with a non-empty list
		// exists, only the rule's first identifier is recorded, and the method returns early.
		if(assocTypeElement==ELConstants.unresolvedTypeElement && implicitRule!=null && implicitRule.getRuleKind()==IRfConfigurationRule.ConfigKind.USE && implicitRule.list()!=null && !implicitRule.list().isEmpty()) {
			//Depend on the first identifier named by the "use" rule
			String dependentName = implicitRule.list().get(0).getName();
			donneur.addReference(dependentName);
			donneur.addReferenceToIdentifierName(dependentName);
			return;
		}
		// When the type is unresolved and no usable "use" rule exists, the instance's data type
		// becomes the dependency, if it has one.
		if(assocTypeElement==ELConstants.unresolvedTypeElement) {
			DataType usedDataType = getDataType();
			if(usedDataType!=null) {
				donneur.addReference(usedDataType);
				donneur.addReferenceToIdentifierName(usedDataType);
			}
		} else if(assocTypeElement!=null) {
			String associatedTypeName = assocTypeElement.getName();
			// For an entity complement that has an entity, the entity's name is recorded in place
			// of the complement's own name.
			if(assocTypeElement instanceof IRfEntityComplement && ((IRfEntityComplement)assocTypeElement).getEntity()!=null) associatedTypeName = ((IRfEntityComplement)assocTypeElement).getEntity().getName();
			donneur.addReference(associatedTypeName);
			donneur.addReferenceToIdentifierName(associatedTypeName);
			String situ = getAssociatedTypeName();
			// The name written at the instance is also recorded when it differs from the resolved
			// name, so both names count as references.
			if(situ!=null && !situ.equals(associatedTypeName)) {
				donneur.addReference(situ);
				donneur.addReferenceToIdentifierName(situ);
			}
		} else {
			//For the unknown associated type case, we still need the reference to the associated type name.
			String situ = getAssociatedTypeName();
			if(situ!=null) {
				donneur.addReference(situ);
				donneur.addReferenceToIdentifierName(situ);
			}
		}
	}
	
	@Override
	public Image getImage() {
		// The icon follows the generic form of the pre-elaboration design, because no element path
		// is passed.
		return DesignUtils.getDesignImage(this.getGenericDesign(null));
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfInstanceElement#getGenericDesign(ro.evvono.dvt.model.reflection.ElementPath)
	 */
	@Override
	public IRfNamedElement getGenericDesign(ElementPath elenPath) {
		// The design is first resolved for the given path, then converted to its generic design
		// element.
		IRfNamedElement localResult = this.getSpecializedDesign(elenPath);
		localResult = DesignUtils.toGenericDesignElement(localResult);
		return localResult;
	}

	/**
	 * @see ro.evvono.dvt.model.reflection.IRfInstanceElement#getSpecializedDesign(ro.evvono.dvt.model.reflection.ElementPath)
	 */
	@Override
	public IRfNamedElement getSpecializedDesign(ElementPath elenPath) {
		RfProject prj = this.getRfProject();
		if(prj==null) return null;
		
		// A non-empty path selects the elaborated instance held in the elaboration manager's
		// memory. A missing manager or instance gives null rather than a fallback to the
		// pre-elaboration design.
		if(elenPath!=null && !elenPath.isEmpty()) {
			ELManager eman = prj.getELManager();
			if(eman==null) return null;
			ELInstance eInst = eman.getMemory().getInstance(elenPath);
			if(eInst!=null) {
				IRfNamedElement localResult = eInst.getNamedElement(false);
				// The unresolved-type sentinel is never returned; it becomes null here and again
				// below.
				return (localResult!=ELConstants.unresolvedTypeElement) ? localResult : null;
			}
			return null;
		}
		IRfDesignElement result = this.getVHDLPreElaborationDesign();
		return (result!=ELConstants.unresolvedTypeElement) ? result : null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfInstanceElement#getInstancesWithPrefix(java.lang.String, int, boolean)
	 */
	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int mask, boolean isCaseSensitive) {
		// A configuration is replaced by its entity before the lookup is delegated. Only entities
		// and architectures can answer, and any other design gives null.
		IRfNamedElement host = this.getSpecializedDesign(null);
		if(host instanceof RfConfiguration) {
			host = ((RfConfiguration)host).getEntity();
		}
		if(host instanceof RfEntity) {
			return ((RfEntity)host).getInstancesWithPrefix(prefix, mask, isCaseSensitive);
		}
		if(host instanceof RfArchitecture) {
			return ((RfArchitecture)host).getInstancesWithPrefix(prefix, mask, isCaseSensitive);
		}
		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfInstanceElement#getInstanceWithPrefix(java.lang.String, int, boolean)
	 */
	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int mask, boolean isCaseSensitive) {
		IRfNamedElement host = this.getSpecializedDesign(null);
		if(host instanceof RfConfiguration) {
			host = ((RfConfiguration)host).getEntity();
		}
		if(host instanceof RfEntity) {
			return ((RfEntity)host).getInstanceWithPrefix(prefix, mask, isCaseSensitive);
		}
		if(host instanceof RfArchitecture) {
			return ((RfArchitecture)host).getInstanceWithPrefix(prefix, mask, isCaseSensitive);
		}
		return null;
	}
	
    /**
     * The component name is simply the associated type name as written.
     */
    public String getComponentName() {
    	return getAssociatedTypeName();
    }

    /**
     * Returns true as soon as one association is positional, whether connected or unconnected. An
     * instance with no associations returns false.
     */
    public boolean hasOrderedConnections() {
		List<IHidOperator> ops = PortConnectionOperatorVisitor.getPortConnections(this, false);
		if(ops==null || ops.isEmpty()) return false;
		for(IHidOperator op : ops) {
			if(PortConnectionUtils.isOrderedConnected(op) || PortConnectionUtils.isOrderedUnconnected(op)) {
				return true;
			}
		}
		return false;
    }

	@Override
    public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement subasociat,
                    Map<String, IRfNamedElement> associated, boolean clear,
                    ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> mainCheckContext) {
		
		RfProject pro = this.getRfProject();
		// A fresh configuration context is built on every call, using the project, the enclosing
		// library and the DVT tool compatibility.
		ConfigInfo context = new ConfigInfo(false, pro, this.getEnclosingLibrary(), true, IBuildConfigParserConstants.ToolCompat.DVT);
		
	    return this.getAndTransformParameterOverrides(subasociat, clear, pro, context);
    }
    
	@Override
	public Collection<? extends String> getTargetInstanceLastSegmentNameSet() {
	    return Collections.emptyList();
	}
	
	@Override
	public IRfDesignElement computeComponentBinding(IRfDesignElement associated) {
	    // Only VHDL components are bound. Entities and other designs give null.
	    if(!DesignUtils.isVHDLComponent(associated)) {
	    	return null;
	    }
	    RfProject pro = this.getRfProject();
	    if(pro==null) return null;
	    Collection<? extends IRfLibraryElement> defaultLibList = pro.getLibraries();
	    if(defaultLibList==null || defaultLibList.isEmpty()) return null;
	    
	    // The library list used for resolution holds every library of the project.
	    ELLiblist liblist = ELLiblist.of(new ArrayList(defaultLibList), false);
	    BindingRuleWrapper result = ELCore.resolveBinding(this, this.getAssociatedTypeName(),
	    		null, liblist, null, this.getEnclosingLibrary(), true);
	    // Gives null unless the resolved binding wraps a design element.
	    return (result!=null && result.design instanceof IRfDesignElement) ? (IRfDesignElement)result.design : null;
	}
	
	/**
	 * Returns <code>false</code> for a null associated element, <code>true</code> for one that is not an
	 * {@link RfNamedElement}, and otherwise checks the type compatibility of an associated type element.
	 * 
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#checkTypeCompatibility(IRfNamedElement)
	 */
	public static boolean internalCheckImplicitConfigurationCompatibility(IRfNamedElement associatedElement, IRfNamedElement candidateElement) {
		if(associatedElement==null) return false;
		if(!(associatedElement instanceof RfNamedElement)) return true;
		// An RfNamedElement that is not an associated type element is rejected without any type
		// check.
		if(!(associatedElement instanceof IRfAssociatedTypeElement)) return false;
		return associatedElement.checkTypeCompatibility(candidateElement);
	}
	
	/**
	 * @see IRfNamedElement#elaborateBinding(String, ElementPath, List, boolean, List, IRfLibraryElement, boolean)
	 */
	@Override
	public BindingRuleWrapper elaborateBinding(String currentSigShort, ElementPath givenElemPath, List<IRfLibraryElement> nativeDefaultLiblist, boolean useMasterLiblist,
			List<IRfLibraryElement> useLiblist, IRfLibraryElement currentLibrary, boolean reportErrors) {
		RfNamedElement encl = this.getEnclosingScope();
		RfBlock enclosingBlock = null;
		if(encl instanceof RfBlock) {
			enclosingBlock = (RfBlock)encl;
		}
		// Binding is computed only for an instance that sits directly in a block scope.
		if(enclosingBlock==null) return null;
		IRfDesignElement componentOrEntity = this.getVHDLPreElaborationDesign();
		RfComponent comp = DesignUtils.isVHDLComponent(componentOrEntity) ? (RfComponent)componentOrEntity : null;
		
		// For a component the search runs in this order, and the first hit wins. First come the
		// enclosing block's local rules, then the architecture's rules matched by the instance's
		// full name, then an entity in the block's scope, then one in the component's own library,
		// and last a design anywhere in the project.
		if(comp!=null) {
			BindingRuleWrapper result = RfInstance.computeAndVerifyBinds2(comp, this, null, enclosingBlock.getLocalRules(), givenElemPath);
			if(result!=null) return result;
			RfArchitecture arch = enclosingBlock.getEnclosingScope(RfArchitecture.class);
			// The architecture rules are searched separately only when the instance sits in a
			// nested block, because otherwise they are the same rules just searched.
			if(arch!=enclosingBlock) {
				//also scour the localRules collected from the architecture:
				Collection localRules = arch.getLocalRules();
				result = RfInstance.computeAndVerifyBinds2(comp, this, this.computeInstanceFullName(), localRules, givenElemPath);
				if(result!=null) return result;
			}
			//Implicit binding: look for an entity with the component's name in the enclosing block
			String targetName = this.getAssociatedTypeName();
			RfEntity recessive = enclosingBlock.getEntityWithPrefix(targetName, 1);
			if(recessive instanceof IRfDesignElement) {
				RfDefElement elementDefinition = this.getDefElement();
				// The implicit rule gets its own definition element with the instance's name and
				// the same file and positions, so it reports at the instance's location.
				elementDefinition = new RfDefElement(elementDefinition.getDefFile(), this.getName(), elementDefinition.getStartInfo(), elementDefinition.getEndInfo(), null);
				RfImplicitConfigurationRule implicitBinding = new RfImplicitConfigurationRule(this.getName(), elementDefinition, comp, recessive);
				// The rule is placed in the instance's enclosing scope, so it resolves as if it
				// were declared there.
				implicitBinding.setEnclosingScope(encl, false);
				return BindingRuleWrapper.fromRule(implicitBinding, givenElemPath);
			}
			//Search original component's library:
			RfLibrary libo = comp.getEnclosingLibrary();
			if(libo!=null && libo!=enclosingBlock.getEnclosingLibrary()) {
				recessive = libo.getEntityWithPrefix(targetName, 1);
				if(recessive instanceof IRfDesignElement) {
					RfDefElement elementDefinition = this.getDefElement();
					elementDefinition = new RfDefElement(elementDefinition.getDefFile(), this.getName(), elementDefinition.getStartInfo(), elementDefinition.getEndInfo(), null);
					RfImplicitConfigurationRule implicitBinding = new RfImplicitConfigurationRule(this.getName(), elementDefinition, comp, recessive);
					implicitBinding.setEnclosingScope(encl, false);
					return BindingRuleWrapper.fromRule(implicitBinding, givenElemPath);
				}
			}
			
			//Search the project:
			RfProject proj = enclosingBlock.getEnclosingScope(RfProject.class);
			// The whole-project lookup goes through the mixed-language project parent, so the
			// design it finds can come from outside this library.
			IRfDesignElement design = proj.getMixedLangProjectParent().getDesignWithPrefix(proj, targetName, 9);
			if(design instanceof IRfDesignElement) {
				RfDefElement elementDefinition = this.getDefElement();
				elementDefinition = new RfDefElement(elementDefinition.getDefFile(), this.getName(), elementDefinition.getStartInfo(), elementDefinition.getEndInfo(), null);
				RfImplicitConfigurationRule implicitBinding = new RfImplicitConfigurationRule(this.getName(), elementDefinition, comp, design);
				implicitBinding.setEnclosingScope(encl, false);
				return BindingRuleWrapper.fromRule(implicitBinding, givenElemPath);
			}
			return null;
		}
		// A direct entity instantiation needs no rule; the design itself is wrapped.
		if(componentOrEntity!=null) {
			return BindingRuleWrapper.fromDesign(componentOrEntity);
		}
		return null;
	}

	@Override
	public boolean hasSpecialization(ELSpecializationWrapper searched, ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> path) {
		// Instances report that they hold no specialization, whatever is searched for.
		return false;
	}
	
	@Override
	public boolean addSpecialization(ELSpecializationWrapper wrap, ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> fieldSpecializations) {
		// Adding a specialization is accepted without storing anything.
		return true;
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.VHDL_INSTANCE;
	}
	
    @Override
    public List<IHidOperator> xGetPortConnections(IRfDesignElement forCurrentType) {
    	// The port list that includes aliases is only used to exit early when it is empty.
    	// Positional matching below uses the list without aliases.
    	List<? extends IRfPortElement> orderedPorts = forCurrentType.getLocalPorts();
    	if(orderedPorts==null || orderedPorts.isEmpty()) {
    		return Collections.emptyList();
    	}
		// Associations arrive in source order. The position counter below advances for every
		// association, named or positional. With ports a, b, c and associations (x, y, b=>z), x
		// maps to a, y maps to b, and the named one resolves to b through its own hid.
		List<HidOperatorWrapper> operatori = HidOperatorVisitorWithPaths.getHidOperators (this, ELConstants.portConnectionQualifiers, true, false);
		if(operatori==null || operatori.isEmpty()) {
			return Collections.emptyList();
		}
		orderedPorts = forCurrentType.getLocalPortsNoAliases();
		if(orderedPorts==null || orderedPorts.isEmpty()) {
			return Collections.emptyList();
		}
		//Index the ports by lower case name, so that connected ports can be removed from the set of left over ports
    	Map<String, IRfPortElement> reversedMap = new LinkedHashMap(OptimizedUtils.initialCapacity(orderedPorts.size()));
    	for(IRfPortElement port : orderedPorts) {port.getName();
    		reversedMap.put(port.getLowerCaseName(), port);
    	}
		int position=-1;
    	// Lower-case names of the ports not yet matched by any association.
    	Set<String> leftOver = new LinkedHashSet(reversedMap.keySet());
    	List<IHidOperator> fake = new ArrayList(operatori.size());
		for(HidOperatorWrapper opWrap : operatori) {
			position++;
			HidOperator op = opWrap.hidObject;
			if(PortConnectionUtils.isOrdered(op)) {
				// Positional associations past the last port are skipped silently.
				if(position>=orderedPorts.size()) continue;
				IRfPortElement th = orderedPorts.get(position);
				String name_target = th.getName();
				if(name_target==null || name_target.isEmpty()) {
					continue;
				}
				leftOver.remove(th.getLowerCaseName());
				// A positional association is transformed against the port at its position, with
				// this instance as the enclosing instance.
				fake.addAll(STransformer.INSTANCE.transformAssociation(op, /*targetPort*/th, /*enclosingInst*/this));
			} else {
				IHid shiny = PortConnectionUtils.getPortHid(op);
				if(shiny==null) continue;
				//Climb up to the hid just below the topmost one
				IHid parentHid;
				// Climbs until the current hid's parent has no parent of its own, leaving the
				// child of the topmost hid. With three chained hids the loop stops at the middle
				// one. A lone hid without a parent stays as it is.
				while((parentHid = shiny.getParentHid())!=null && parentHid.getParentHid()!=null) {
					shiny=parentHid;
				}
				String name_int = shiny.getName();
				if(name_int==null || name_int.isEmpty()) {
					continue;
				}
				// The name is lower-cased so that it matches the keys of reversedMap.
				leftOver.remove(name_int.toLowerCase());
				IRfNamedElement subElem = shiny.getElement();
				// A named association whose formal has no resolved element is dropped, though its
				// name has already been removed from leftOver.
				if(subElem==null) {
					continue;
				}
				fake.addAll(STransformer.INSTANCE.transformAssociation(op, subElem, /*enclosingInst*/this));
			}
		}
		if(operatori.size()>=orderedPorts.size()) {
			leftOver.isEmpty();
		}
		// Only the transformed associations are returned. Ports left unconnected add no entries.
		return fake;
    }
}
