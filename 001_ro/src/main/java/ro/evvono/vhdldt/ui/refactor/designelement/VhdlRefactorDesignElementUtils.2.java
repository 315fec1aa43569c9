package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.ui.refactor.connect.AssociatedElements;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;

public class VhdlRefactorDesignElementUtils extends DVTRefactorDesignElementUtils {
	/**
	 * Gets all instances from all architectures of a project.
	 */
	public static List<RfInstance> getAllInstances(RfProject projectElement) {
		List<RfInstance> instances = new ArrayList<RfInstance>();
		
		List<RfArchitecture> all_arch = projectElement.getAllArchitectures();
		
		//get the instances from every architecture and store them together
		for(RfNamedElement element : all_arch) {
			// Architectures without local instances may return null, which is skipped.
			Collection<RfInstance> hid_candidates = element.getLocalMembers(RfInstance.class);
			if(hid_candidates != null) {
				instances.addAll(hid_candidates);
			}
		}
		
		return instances;
	}

	/**
	 * Checks whether the element is an instance, an architecture or an entity.
	 * 
	 * @param elem
	 * @return true if the element is supported
	 */
	public static boolean isSupportedElement(Object elem) {
		return (elem instanceof RfInstance) || (elem instanceof RfArchitecture) || (elem instanceof RfEntity); 
	}

	
	/**
	 * Returns the entity behind an architecture or an instance, or null when it cannot be
	 * determined. For an instance, a given instanceType takes precedence over the instance's own
	 * generic design.
	 */
	public static RfEntity resolveEntity(RfNamedElement element, IRfNamedElement instanceType) {
		
		if   (element instanceof RfArchitecture) {
			  return (((RfArchitecture)element).getEntity());
		} else if (element instanceof RfInstance) {
			if   (instanceType != null) {
				  if   (instanceType instanceof RfArchitecture) {
					  RfArchitecture arch = (RfArchitecture)instanceType;
					  return(arch.getEntity());
				  } else if (instanceType instanceof RfEntity) {
					  return((RfEntity)instanceType);
				  } else {
					  return(null);
				  }
				
			} else {	
	         IRfNamedElement design = ((RfInstance)element).getGenericDesign(null);

			 if   (design == null) {
				   return(null);
			 } else {
				    if   (design instanceof RfEntity) {
				    	  return((RfEntity)design);
				    } else if (design instanceof RfComponent) {
				    	// A component counts only when it resolves to an entity; any other
				    	// resolution yields null.
				    	IRfDesignElement resolved = ((RfComponent)design).getResolvedElement();
				    	if   (resolved instanceof RfEntity) {
				    		  return((RfEntity)resolved);
				    	} else {
				    		  return(null); 
				    	}	
				    } else {
				    	return(null); 
				    }
			 } // else not null
	      }	// instanceType is null  
		
		} else {
			  return(null); 
		}
	}


	/**
	 * Keeps only the instances whose design (or the entity of its architecture) is the given element.
	 */
	public static List<RfInstance> filterInstances(List<RfInstance> target_instances,
			                                       IRfNamedElement source_obj) {
		List<RfInstance> filtered = new ArrayList<RfInstance>();
		IRfDesignElement design;
		
		for(RfInstance candidate : target_instances) {
			// An instance whose design cannot be resolved is left out rather than treated as
			// matching.
			design = DesignUtils.getDesign(DesignRequest.of(candidate, true));
			
			if(design == null) {
				// cannot be sure, skip
				continue;
			}
			
			// Architectures are replaced by their entity so that an entity passed as source_obj
			// matches instances bound to any of its architectures.
			if(DesignUtils.getDesignKind(design) == ElementKind.VHDL_ARCHITECTURE) {
				//make the comparison possible
				design = ((RfArchitecture)design).getEntity();
			}
			if(!design.equals(source_obj)) {
				continue;
			}
			
			filtered.add(candidate);
		}
		
		return filtered;
	}
	
	
	
	/**
	 * Finds the instances in all architectures of the project whose design (or the entity of
	 * its architecture) is the given element.
	 */
	public static List<RfInstance> findInstances(RfProject project, IRfNamedElement source_obj) {
		// This repeats the getAllInstances plus filterInstances sequence in a single pass over the
		// architectures.
		List<RfInstance> target_instances = new ArrayList<RfInstance>();
		
		Collection<RfInstance>      tmp_list;
		IRfDesignElement            design;
		
		for(RfNamedElement architecture : project.getAllArchitectures()) {
			tmp_list = architecture.getLocalMembers(RfInstance.class);
			if(tmp_list == null || tmp_list.isEmpty()) {
				continue;
			}
			
			//do the check now
			for(RfInstance candidate : tmp_list) {
				design = DesignUtils.getDesign(DesignRequest.of(candidate, true));
				
				if(design == null) {
					// cannot be sure, skip
					continue;
				}
				
				if(DesignUtils.getDesignKind(design) == ElementKind.VHDL_ARCHITECTURE) {
					//make the comparison possible
					design = ((RfArchitecture)design).getEntity();
				}
				if(!design.equals(source_obj)) {
					continue;
				}
				
				target_instances.add(candidate);
			}
		}
		
		return target_instances;
	}


	/**
	 * Checks that no two supported elements on the hierarchy path between the source
	 * and the target (through their closest common parent) resolve to the same entity.
	 *
	 * @param _src
	 * @param _trg
	 * @return null if the connection is allowed, otherwise the error message
	 */
	public static String checkSelfConnection(DVTNode _src, DVTNode _trg) {
		
		String               verdict = null;
		ArrayList<DVTNode>  traversal = new ArrayList<DVTNode>();
		DVTNode             tmp;
		DVTNode             parent;
		
		RfEntity               architecture;
		RfEntity               architecture_trg; 
		
		
		if (_src == _trg) {	
			verdict = "Can not connect to self";
		} else {
			// Both paths are walked up to this node; the walks rely on it being an ancestor of
			// both, otherwise they run past the root.
			parent = findCommonParent(_src, _trg);
			
			// here we have the closest common parent
			
			tmp = _src;
						
			while(tmp != parent) {
				traversal.add(tmp); // we add all the parents  towards the common ancestor
				tmp = tmp.parent;
			}
			// The common parent is added once, between the source chain and the target chain. For
			// example, src A.B.C and trg A.D give [C, B, A, D].
			traversal.add(parent);
			tmp = _trg;
			while(tmp != parent) {
				traversal.add(tmp); // we add the other parents  from bottom to top
				tmp = tmp.parent;
			}
		
			//for every couple of elements from the list check if they have the same Entity
			for(int i = 0; i < traversal.size()-1; ++i) {
				tmp = traversal.get(i);
				
				if(!isSupportedElement(tmp.rfElement)) {
					continue;
				}
				
				architecture = resolveEntity((RfNamedElement)tmp.rfElement, tmp.instanceType);
				
				for(int j = i+1; j < traversal.size(); ++j) {
					parent = traversal.get(j);
					if(!isSupportedElement(parent.rfElement)) {
						continue;
					}
					
					architecture_trg = resolveEntity((RfNamedElement)parent.rfElement, parent.instanceType);
					
					if(architecture == null || architecture_trg == null) {
						// no entity to compare, continue
					} else {
						// Entities are compared by name, so two distinct entities that share a
						// name are also reported.
						if(architecture.getName().equals(architecture_trg.getName())) {
							  verdict = "There is a reference to self for Entity " + architecture.getName();
							  return(verdict);
						}
					}
				}
			}
		}
		
		
		return(verdict);		
	}
	
	
	/**
	 * The same is checkSelfConnection, except that this is working on the saved pathNames.
	 * 
	 * @param srcPathName
	 * @param trgPathName
	 * @return null if the connection is allowed, otherwise the error message
	 */
	public static String checkSelfConnection(String[] srcPathName, String[] trgPathName, IProject project) {
		String               verdict = null;
		ArrayList<String[]>  traversal = new ArrayList<String[]>();
		String[]             tmp;
		String[]             parent;
		
		IRfNamedElement          elementSrc;
		IRfNamedElement          elementTrg;
		IRfNamedElement          associatedSrc;
		IRfNamedElement          associatedTrg;
		RfEntity               architecture;
		RfEntity               architecture_trg; 
		
				
		// Paths are compared element by element, so equal arrays from different sources still
		// count as self.
		if (Arrays.equals(srcPathName, trgPathName)) {	
			verdict = "Can not connect to self";
		} else {
			
			try {
				parent = findCommonParent(srcPathName, trgPathName);
		
			} catch(RuntimeException e) {
				// A failure to find a common parent is reported as the error message instead of
				// being thrown.
				return(e.getMessage());				
			}
			// here we have the closest common parent
			
			tmp = srcPathName;
						
			while(!Arrays.equals(tmp, parent)) {
				traversal.add(tmp); // we add all the parents  towards the common ancestor
				tmp = getParentPath(tmp);
			}
			traversal.add(parent);
			tmp = trgPathName;
			while(!Arrays.equals(tmp, parent)) {
				traversal.add(tmp); // we add all the parents from bottom to top
				tmp = getParentPath(tmp);
			}
		
		
			//for every couple of elements from the list check if they have the same Entity
			for(int i = 0; i < traversal.size()-1; ++i) {
				tmp = traversal.get(i);
				
				// Elements are looked up again from their path names; a path with no supported
				// element is skipped.
				elementSrc = getElementForPath(tmp, project);
				if(!isSupportedElement(elementSrc)) {
					continue;
				}
				
				associatedSrc = elementSrc;
				// For instances, the associated type plays the role that instanceType has in the
				// node based check.
				if(elementSrc instanceof IRfInstanceElement) {
					associatedSrc = ((IRfInstanceElement)elementSrc).getAssociatedType();
				}
				
				architecture = resolveEntity((RfNamedElement)elementSrc, associatedSrc);
				
				for(int j = i+1; j < traversal.size(); ++j) {
					parent = traversal.get(j);
					
					elementTrg = getElementForPath(parent, project);
					if(!isSupportedElement(elementTrg)) {
						continue;
					}
					
					associatedTrg = elementTrg;
					if(elementTrg instanceof IRfInstanceElement) {
						associatedTrg = ((IRfInstanceElement)elementTrg).getAssociatedType();
					}
					
					architecture_trg = resolveEntity((RfNamedElement)elementTrg, associatedTrg);
					
					if(architecture == null || architecture_trg == null) {
						// no entity to compare, ignore it
					} else {
						if(architecture.getName().equals(architecture_trg.getName())) {
							  verdict = "There is a reference to self for Entity " + architecture.getName();
							  return(verdict);
						}
					}
				}
			}
		}
		
		
		return(verdict);		
		
	}
	

	
	/**
	 * @param connections
	 * @return null on success otherwise a String with error message
	 */
	  public static String checkComponentUsage(Set<RefactorInputWrapper> connections) {
		
		String verdict = null;
		HashMap<RfComponent, ArrayList<AssociatedElements>> all_associations;
		ArrayList<AssociatedElements> temp;
		ArrayList<RefactorInputWrapper> components;
		
		all_associations = new HashMap<RfComponent, ArrayList<AssociatedElements>>();
		temp = null;
		// Set to empty only so that it can prefix the message; success is still reported as null.
		verdict = "";
		
		//divide association into lists related to all components
		
		for(AssociatedElements association : DVTDesignHierarchyHook.associations.values()) { 
			temp = all_associations.get(association.connectComponent);
			if(temp == null) {
				temp = new ArrayList<AssociatedElements>();
				// The cast requires every connectComponent to be an RfComponent; another type
				// raises a ClassCastException.
				all_associations.put((RfComponent)association.connectComponent, temp);
			}
			temp.add(association);
		}
		
		components = new ArrayList<RefactorInputWrapper>();
		for(RefactorInputWrapper conn : connections) {
			if(conn.getElement() instanceof RfComponent) {
				components.add(conn);
			}
		}
		
		//check each component the user wants to connect
		for (RefactorInputWrapper conn_component : components) {
			RfComponent component = (RfComponent) conn_component.getElement();
			temp = all_associations.get(component);
			// A component without recorded associations cannot conflict.
			if(temp == null) {
				// means all OK!
				continue;
			}
			
			String where_used = findConflictingNames(temp);
			
			if(where_used != null) {
				// Only the first conflicting component is reported.
				return(verdict + "Component " + component.getName() + " in " + component.getEnclosingScope()+ " is used in both " + 
			               where_used + " design elements");
			}
		}
		
		return(null);
		
	}

	  
	  /**
	   * Returns null when all associations share one element type, otherwise the names of the
	   * first two that differ.
	   */
	  public static String findConflictingNames(ArrayList<AssociatedElements> all_associations) {
			String verdict;
		    AssociatedElements first;
		    AssociatedElements second;
			
		    verdict = "";
			for(int i = 0; i < all_associations.size() - 1; ++i) {
				first = all_associations.get(i);
				for(int j = i+1; j < all_associations.size(); ++j) {
					second = all_associations.get(j);
				
					// Element types are compared by identity, not with equals.
					if(first.elementType != second.elementType) {
						return(verdict + first.elementType.getName() + " and " + second.elementType.getName());
					}
				}
			}

			
			return(null);
		}


}
