/*
 * Collects the model elements that depend on a given VHDL element by asking each project library
 * which elements reference a name. getAllDependencies is the entry point. With its flag off it
 * runs the filtered, recursive walk in collectDependencies over every library. With it on, it does
 * a direct name lookup, then adds closely tied units: package bodies, architectures, components
 * and the entities of architectures. All results go into one caller-owned set, and elements
 * already in that set are skipped.
 */
package ro.evvono.vhdldt.model.reflection;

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
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

public class SearchDependencyContainer {

	// iterate deeper if package
	private static void collectDependencies( 	Collection<? extends IRfNamedElement> files,
												IRfLibraryElement lib,
												Set<IRfNamedElement> dependencies,
												boolean includeOnlyOrDumpInstances){
		// Checks each element against one library and recurses into a package's members first. It
		// adds every referencing element that passes the filter to dependencies. Any exception is
		// logged and ends the walk, and whatever was added so far is kept.
		try{
			// Compares by identity and is local to this call, so it only stops the same object
			// from being handled twice within one list; each recursive call starts with an empty
			// set.
			Set<IRfNamedElement> checked = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());

			for (IRfNamedElement f : files) {

				if (f == null)
					continue;
				
				IRfScopeElement elem = f.getEnclosingScope(RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES);
				if (elem instanceof IRfNamedElement) {
					if (checked.contains(f))
						continue;
					checked.add(f);

					// References are looked up by the name of the enclosing container, not by the
					// element's own name.
					String elName = elem.getName();

					// if the file is a package, then find its dependencies recursively

					if (f instanceof RfPackage) {
						Collection<RfNamedElement> pkgFiles = ((RfPackage) f).getMembers(true, false);
						if (pkgFiles != null && !pkgFiles.isEmpty()){
							collectDependencies(pkgFiles, lib, dependencies, includeOnlyOrDumpInstances);
						}
					}

					Collection<IRfNamedElement> deps = 	lib.getReferences(elName);
					
					if (deps == null) {
						continue;
					}
					
					// Looping over a copy lets the loop add architectures and packages to deps
					// without a ConcurrentModificationException, so the second loop also sees
					// those additions.
					Collection<IRfNamedElement> intermeddiateDeps = new ArrayList<IRfNamedElement>(deps);
					
					for (IRfNamedElement d : intermeddiateDeps) {
						
						if (d == null){
							continue;
						}
						
						if (dependencies.contains(d))
							continue;
						
						if (d instanceof RfEntity){
							List<RfArchitecture> architectures = ((RfEntity) d)
									.getArchitectures();
							if (architectures != null)
								deps.addAll(architectures);
						}
						
						if (d instanceof RfPackageBody){
							RfPackage p = ((RfPackageBody) d).getPackage();
							if (p != null)
								deps.add(p);
						}	
						
					}
					
					for (IRfNamedElement d : deps) {
						
						if (d == null){
							continue;
						}
						
						if (dependencies.contains(d))
							continue;
								
						String referenceName = f.getName();						
						boolean skipReferenceConsideration = RfSearchUtils.isPortOrParameterElement(f);
						boolean skipDumping = (d instanceof RfArchitecture) || (d instanceof IRfInstanceElement);

						// With filtering off, every new element is kept. With it on, d is kept
						// only if f is a port or parameter, d mentions f's name, or d is an
						// architecture, instance or configuration.
						if (!includeOnlyOrDumpInstances || skipReferenceConsideration || d.hasReferenceToIdentifierName(referenceName)
								|| skipDumping || d instanceof RfConfiguration){
							dependencies.add(d);
						}
					}
				}
			}
		}catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public static Set<IRfNamedElement> getAllDependencies(IRfNamedElement el, RfProject rfProject, boolean includeOnlyOrDumpInstances) {

		Set<IRfNamedElement> dependencies = new HashSet<IRfNamedElement>();

		
		// The flag is inverted here: the unfiltered request calls collectDependencies with
		// filtering on, once per library, and every call writes into the same set.
		if (!includeOnlyOrDumpInstances){

			List<IRfNamedElement> initialElement = new ArrayList<IRfNamedElement>();
			initialElement.add(el);

			Collection<? extends IRfLibraryElement> libs = rfProject.getLibraries();
			if (libs == null || libs.isEmpty())
				return dependencies;
	
			for (IRfLibraryElement lib : libs){
				collectDependencies(initialElement, lib, dependencies, true);
			}

			return dependencies;
		}
		
		String elementName = el.getName();
		// Assumes el has an enclosing library; that library's name is searched as well.
		String libName = el.getEnclosingLibrary().getName();
		List<IRfLibraryElement> libsToAddTo = new ArrayList<IRfLibraryElement>();

		// Falls back to the plain enclosing scope, and a library scope is never used as the search
		// name.
		IRfScopeElement closestRef = el.getEnclosingScope(RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES);
		if(closestRef == null){
			closestRef = el.getEnclosingScope();
		}
		if(closestRef != null && !(closestRef instanceof IRfLibraryElement)){
			elementName = closestRef.getName();
		}

		Collection<? extends IRfLibraryElement> libs = rfProject.getLibraries();
		if (libs == null){
			return dependencies;
		}

		libsToAddTo.addAll(libs);
		if(libsToAddTo.isEmpty()){
			return dependencies;
		}

		
		for (IRfLibraryElement lib : libsToAddTo){
			Collection<IRfNamedElement> deps =  lib.getReferences(elementName);
			if (deps != null){
				dependencies.addAll(deps);
			}

			Collection<IRfNamedElement> depsLibName =  lib.getReferences(libName);
			if (depsLibName != null){
				dependencies.addAll(depsLibName);
			}
		}

		if (el.getEnclosingScope() instanceof IRfNamedElement) {
			dependencies.add((IRfNamedElement) el.getEnclosingScope());
		}

		if (closestRef instanceof RfPackage){
			RfPackageBody pb = ((RfPackage) closestRef).getPackageBody();
			if (pb != null){
				dependencies.add(pb);
			}
		}
		else if (closestRef instanceof RfEntity){
			List<RfArchitecture> architectures = ((RfEntity) closestRef).getArchitectures();
			if (architectures != null)
				dependencies.addAll(architectures);

			List<RfComponent> involvedComps = ((RfEntity) closestRef).getComponentsWithPrefix( 
					closestRef.getName(), 1, false);
			dependencies.addAll(involvedComps);
		}
		else if (closestRef instanceof RfPackageBody){
			dependencies.add(((RfPackageBody) closestRef).getPackage());
		}

		// Entities go into a separate set because adding to dependencies while looping over it
		// would throw ConcurrentModificationException; an architecture found above brings in its
		// entity here.
		Set<RfEntity> entitiesFromArchitectures = new HashSet<RfEntity>();
		for(IRfNamedElement ref : dependencies)
		{
			if(ref instanceof RfArchitecture)
			{
				entitiesFromArchitectures.add(((RfArchitecture)ref).getEntity());	
			}
		}
		dependencies.addAll(entitiesFromArchitectures);

		return dependencies;
	}

}
