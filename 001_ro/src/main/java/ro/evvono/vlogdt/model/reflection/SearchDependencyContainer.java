/*
 * Computes the set of elements that depend on a given element by querying each library's
 * name-indexed references. findDependencies has two modes. In quick mode, a loop variable maps
 * straight to its loop block; otherwise related elements are collected and each library is passed
 * to collectReferences, which filters references with per-kind rules and recurses into package
 * members. In extended mode, references to the name of the element's closest container are
 * gathered from all libraries and may be lifted to top-level elements. The result set is shared
 * through these calls and also serves as the duplicate filter.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;

/**
 * Contains search references functionality.
 *
 */
public class SearchDependencyContainer {

	/**
	 * Find the elements that depend on the given element.
	 */
	public static Set<IRfNamedElement> findDependencies(IRfNamedElement is, IRfSingleLangProject theProject, 
			boolean includeLibrariesFromCurrentProject, boolean getUncompiledDesignUnits, boolean useExtendedSearchRules, boolean findScope) {
		// A HashSet, so a reference reached through several libraries or containers is kept once.
		Set<IRfNamedElement> result = new HashSet<IRfNamedElement>();
		
		// for quick mode, check if this is a for loop var as we can make assumptions on the usage of such
		// variables
	    if(!useExtendedSearchRules) {
	    	if(is instanceof RfField) {
	    		// Only a non-static variable whose direct enclosing scope is a for or foreach
	    		// block takes this shortcut; the block is then the sole result.
	    		if (((RfField)is).isVariable() && !((RfField)is).isStorageStatic()) {
	    			if (is.getEnclosingScope() instanceof RfActionBlock) {
	    				RfActionBlock block = (RfActionBlock) is.getEnclosingScope();
	    				if (block.isForOrForeach()) {
	    					result.add(block);
	    					return result;
	    				}
	    			}
	    		}
	    	}
	    	
	    	// The element together with its related elements; each one becomes a container whose
	    	// name is searched in every library.
	    	List<? extends IRfNamedElement> whereUsed = VlogRfReferencesUtils.collectRelatedElements(is, includeLibrariesFromCurrentProject, getUncompiledDesignUnits);
	    	Collection<? extends IRfLibraryElement> libraries = theProject.getLibraries();
	    	// With no libraries there is nothing to search, and the result is empty.
	    	if (libraries == null || libraries.isEmpty()) {
	    		return result;
	    	}
	        for (IRfLibraryElement lib: libraries) {
	            collectReferences(whereUsed, lib, result, true);
	        }
	        // A modport port also makes the element two scopes up, the one holding the modport, a
	        // dependency; the instanceof checks guard each level.
	        if(is instanceof RfModportPort && is.getEnclosingScope() instanceof RfModport && is.getEnclosingScope().getEnclosingScope() instanceof IRfNamedElement) {
	        	result.add((IRfNamedElement)is.getEnclosingScope().getEnclosingScope());
	        }
	        return result;
	    }
	    
		final List<IRfLibraryElement> resultLibs = new ArrayList<IRfLibraryElement>();
		// The search name is the closest type container's name, then the direct enclosing scope's
		// name, then the element's own name; e.g. a field inside class C is searched as "C".
		IRfScopeElement searched = is.getEnclosingScope(VlogRfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES);
		if(searched == null)
			searched = is.getEnclosingScope();
		String nameToSearchFor = is.getName();
		if(searched != null)
			nameToSearchFor = searched.getName();
		resultLibs.addAll(theProject.getLibraries());
		if (resultLibs.isEmpty())
			return result;
		else
			for (IRfLibraryElement l : resultLibs) {

				// Libraries with no references under that name are skipped.
				Collection<IRfNamedElement> references = l.getReferences(nameToSearchFor);
				if(references == null || references.isEmpty()) {
					continue;
			}
			result.addAll(references);
		}
		// With findScope set and an instantiable element, its enclosing scope is added unless it
		// is a library, and the whole set is replaced by its top-level elements.
		if(findScope && RfSearchUtils.isInstantiable(is)) {
			if(!((is.getEnclosingScope() instanceof RfLibrary))) 
				result.add((IRfNamedElement) is.getEnclosingScope());
			
			result = VlogRfReferencesUtils.toTopLevelElements(result);
			
    	}
		return result;
	}
	
	/**
	 * Collect references corresponding to provided elements from the library.
	 * @param containerElements
	 * @param inLib
	 * @param result
	 * @param resolveInnerLexicalScopeInst
	 */
	private static void collectReferences(Collection<? extends IRfNamedElement> containerElements, IRfLibraryElement inLib,
			Set<IRfNamedElement> result, boolean resolveInnerLexicalScopeInst) {
		// Any exception is logged and swallowed, so the result keeps whatever was added before the
		// failure.
		try {
			// An identity-based set, so each container object is processed once even when it
			// appears more than once in the input or through package recursion.
			Set<IRfNamedElement> visitedContainers = Collections.newSetFromMap(
					new IdentityHashMap<IRfNamedElement, Boolean>());
			for (IRfNamedElement w: containerElements) {
				if (w == null) {
					continue;
				}
				IRfScopeElement scope = w.getEnclosingScope(VlogRfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES);
				
				// Elements without a named container have no name to search for and are skipped.
				if (!(scope instanceof IRfNamedElement)) {
					continue;
				}
				if (visitedContainers.contains(w)) {
					continue;
				}
				visitedContainers.add(w);
				String nameToSearchFor = scope.getName();
				if (inLib == null) {
					continue;
				}
				
				// recurse through all package elements
				if (w instanceof RfPackage) {
					// Package members are searched against the same library and result set before
					// the package's own references are handled.
					Collection<? extends IRfNamedElement> elems = ((RfPackage)w).getMembers(true, false);
					if (elems != null && !elems.isEmpty()) {
						collectReferences(elems, inLib, result, resolveInnerLexicalScopeInst);
					}
				}
				
				Collection<IRfNamedElement> references = inLib.getReferences(nameToSearchFor);
				if (references == null) {
					continue;
				}
				
				// Computed once per container, since it depends only on w and not on each
				// reference.
				boolean isEnumElement = (w instanceof RfField) && ((RfField) w).isEnumRangeElement();
				
				for(IRfNamedElement current : references) {
					if (current == null) {
						continue;
					}
					// References already in the result are not examined again.
					if (result.contains(current)) {
						continue;
					}
					String nameOfAddedElem = w.getName();
					boolean isInstantiationOfLocalModule = (current instanceof RfInstanceHolder) || (current instanceof IRfInstanceElement);
					if(current.hasReferenceToIdentifierName(nameOfAddedElem)) {
						// Check if definition can be found in parent scope
						// We use a shortcut for this: if the module has no assignments it doesn't
						// have any internal definitions
						if (current instanceof RfClass && (current.hasNoDefs(false)) && ! current.isPredefined()) {
							// The replacement is looked up as a class first, then as a fragment,
							// by the same name in the parent; if neither exists, the original
							// reference is kept.
							RfNamedElement parent = (RfNamedElement) current.getEnclosingScope();
							if (parent != null) {
								RfNamedElement declOfCurrent = (RfNamedElement) parent.getLocalMember(RfClass.class,
										current.getName(), true);
								if (declOfCurrent == null) {
									declOfCurrent = (RfNamedElement) parent.getLocalMember(RfFragment.class, current.getName(), true);
								}
								if (declOfCurrent != null) {
									current = declOfCurrent;
								}
							}
						}
						
						result.add(current);
					} else {
						// References that do not mention w's name still count in three cases:
						// configurations always; argument-like fields when the reference mentions
						// the field's enclosing scope; enum range elements only when the reference
						// is an instance holder or instance element.
						if(current instanceof RfConfiguration) {
							result.add(current);
						} else if(w instanceof RfField && IncrementalDeltaContainer.isArgumentLike((RfField) w)) {
							// elements with the same name in different scopes can't be told apart,
							// so references to the enclosing scope are returned as dependencies
							if(current.hasReferenceToIdentifierName(w.getEnclosingScope().getName())) {
								result.add(current);
							}
						} else if (isEnumElement) {
							if (isInstantiationOfLocalModule) {
								result.add(current);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

}
