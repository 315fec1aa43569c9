/*
 * Reports types of the same kind and name that are defined in more than one library. runCheck
 * first turns the elementKinds parameter into a set of model classes. It then visits the named
 * elements of each library and drops predefined ones, unchecked kinds, waived paths, elements
 * outside the requested global or package scope, and elements in skipped packages. The elements
 * that remain are grouped by library, concrete class and name. Each library is compared only with
 * libraries that come after it in visit order, and a name gets at most one hit, anchored on an
 * element from the earliest library that has it. unregisterCache empties all collected state.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("21.1.51")
@CheckID(value = "R.1114")
@CheckName(value = "R.1114")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.COMPILATION, RuleLabel.SHADOWING }) 
@CheckDescription( 
  "Types must have an unique name across different libraries.\n" + 
  "\n" + 
  "Check supports pre-waiving." )
@CheckTitle( "Do not compile types with the same name in different libraries" )
@CheckReapplyDisable
public class Check_R_1114 extends OVMComplianceCheck {

	// This is parsed as a comma-separated list of keywords. The global_ and package_ keywords
	// select the same model classes as class and typealias, and only narrow the scope later in the
	// visitor.
	@CheckParameter(name = "elementKinds", description = "Comma separated list of element kinds which will be checked: "
			+ "package, class, typealias, global_class, global_typealias, package_class, package_typealias.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "package, class, typealias")
	private HashSet<String> elementKinds;

	@CheckParameter(name = "skipPackages", description = "Comma separated list of packages which will be skipped.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> skipPackages;

	/** elements grouped by library, element kind and name */
	private Map<RfLibrary, Map<Class<? extends IRfNamedElement>, Map<String, Set<RfNamedElement>>>> elementsByLibrary = new LinkedHashMap<>();
	/** libraries already processed, so that no pair of libraries is compared twice */
	private Set<RfLibrary> visitedLibraries = new HashSet<>();

	/** reported names keeps the names which were already processed */
	private Set<String> reportedNames = new HashSet<>();
	/** classes include what element kinds are checked according to parameters of the check */
	private Set<Class<? extends IRfNamedElement>> checkedKinds = new HashSet<>();

	public Check_R_1114( OVMProject parent, OVMComplianceCategory element ) {
		super( parent, element );
	}

	@Override
	public void runCheck() {
		// checkedKinds is filled in again on every run and is emptied only by unregisterCache.
		if ( elementKinds.contains( "package" ) ) {
			checkedKinds.add( RfPackage.class );
		}
		if ( elementKinds.contains( "class" ) || elementKinds.contains( "global_class" ) || elementKinds.contains( "package_class" ) ) {
			checkedKinds.add( RfClass.class );
		}
		if ( elementKinds.contains( "typealias" ) || elementKinds.contains( "global_typealias" ) || elementKinds.contains( "package_typealias" ) ) {
			checkedKinds.add( RfTypeAlias.class );
		}

		Collection<RfLibrary> allLibraries = project.getRfProject().getAllLibraries();
		// With fewer than two libraries there can be no cross-library duplicate, so nothing is
		// visited.
		if ( allLibraries == null || allLibraries.isEmpty() || allLibraries.size() == 1 ) {
			// the workspace includes nothing or just 1 library
			return;
		}

		for ( RfLibrary library : allLibraries ) {
			if ( library == null ) {
				continue;
			}

			try {
				library.visitNamedElements( project.getRfProject(), element -> {
					if ( element.isPredefined() ) {
						// don't count predefined elements in libraries
						return true;
					}

					// The set is matched on the exact runtime class, so an element is collected
					// only when its class is exactly RfPackage, RfClass or RfTypeAlias.
					Class<? extends RfNamedElement> elementClass = element.getClass();
					if ( !checkedKinds.contains( elementClass ) ) {
						// element kind is not checked
						return true;
					}

					RfFileDef file = element.getFile();
					if ( file != null && isExcluded( file.getParserPath() ) ) {
						// ignored path
						return true;
					}

					RfPackage parentPackage = element.getEnclosingPackage();
					// When either global keyword is given, every non-package element inside a
					// package is skipped, whether it is a class or a typealias. For example,
					// "global_class, typealias" also drops typealiases that are declared in
					// packages.
					if ( ( elementKinds.contains( "global_class" ) || elementKinds.contains( "global_typealias" ) ) && parentPackage != null
							&& !( element instanceof RfPackage ) ) {
						// only global types are wanted
						return true;
					}
					if ( ( elementKinds.contains( "package_class" ) || elementKinds.contains( "package_typealias" ) ) && parentPackage == null ) {
						// only package types are wanted
						return true;
					}
					// skipPackages is compared by exact name against the element's enclosing
					// package only.
					if ( parentPackage != null ) {
						String packageName = parentPackage.getName();
						if ( packageName != null && skipPackages.contains( packageName ) ) {
							// package was excluded from being checked
							return true;
						}
					}

					String nameElement = element.getName();
					// The nested maps are created on demand. Because they are LinkedHashMaps,
					// visit order is kept, and that order decides which library counts as earlier
					// and which element is reported.
					if ( !elementsByLibrary.containsKey( library ) ) {
						elementsByLibrary.put( library, new LinkedHashMap<Class<? extends IRfNamedElement>, Map<String, Set<RfNamedElement>>>() );
					}
					if ( !elementsByLibrary.get( library ).containsKey( elementClass ) ) {
						elementsByLibrary.get( library ).put( elementClass, new LinkedHashMap<String, Set<RfNamedElement>>() );
					}
					if ( !elementsByLibrary.get( library ).get( elementClass ).containsKey( nameElement ) ) {
						elementsByLibrary.get( library ).get( elementClass ).put( nameElement, new HashSet<RfNamedElement>() );
					}
					elementsByLibrary.get( library ).get( elementClass ).get( nameElement ).add( element );

					checkTimeout();
					return true;
				} );
			} catch ( Exception e ) {
				DVTLogger.INSTANCE.logError( e );
			}
		}

		Set<RfLibrary> libs = elementsByLibrary.keySet();
		// A library ends up in the map only if at least one of its elements passed the filters, so
		// this count can be smaller than the one checked earlier.
		if ( libs == null || libs.isEmpty() || libs.size() == 1 ) {
			// the visitor found nothing or just 1 library
			return;
		}

		for ( RfLibrary lib : libs ) {
			// Marking the library as visited before the inner loops makes otherLib skip both
			// itself and every earlier library. With libraries A, B and C, A is compared with B
			// and C, B with C, and C with none.
			visitedLibraries.add( lib );
			for ( Class<? extends IRfNamedElement> c : elementsByLibrary.get( lib ).keySet() ) { // for each elementClass
				checkTimeout();
				for ( String nameCheck : elementsByLibrary.get( lib ).get( c ).keySet() ) { // for each name of an element from this library+elementClass
					// The set holds names only, across all kinds. If A and B both define class
					// foo, the hit lands on A's foo, and when B is processed later it skips foo,
					// so B's copy is not reported a second time against C.
					if ( reportedNames.contains( nameCheck ) ) {
						// this "nameCheck" was already reported
						continue;
					}
					HashSet<RfNamedElement> dupList = new HashSet<>();
					for ( RfLibrary otherLib : libs ) {
						// for each library not processed yet
						if ( visitedLibraries.contains( otherLib ) ) {
							// not recheck this library or the current one
							continue;
						}
						if ( !elementsByLibrary.get( otherLib ).containsKey( c ) || !elementsByLibrary.get( otherLib ).get( c ).containsKey( nameCheck ) ) {
							// we need the same class type and name
							continue;
						}
						// This gathers every same-kind, same-name element from all later libraries
						// into one hit, so the message for A's foo lists the copies in both B and
						// C.
						dupList.addAll( elementsByLibrary.get( otherLib ).get( c ).get( nameCheck ) );
					}
					if ( !dupList.isEmpty() ) {
						// The anchor is any one element of this library's set for that name. If
						// the library defines the name more than once, which one is picked depends
						// on HashSet iteration order.
						reportDuplicates( elementsByLibrary.get( lib ).get( c ).get( nameCheck ).iterator().next(), dupList );
						reportedNames.add( nameCheck );
					}
				}
			}
		}
	}

	/**
	 * It will report all "duplicateElements" on "element" as a duplicate, if "duplicateElements" is not null and not empty.
	 */
	private void reportDuplicates( RfNamedElement element, Set<RfNamedElement> duplicateElements ) {
		if ( duplicateElements == null || duplicateElements.isEmpty() ) {
			return;
		}
		String savedErrorMessage = buildDuplicateMessage( element, duplicateElements );
		addHit( element, savedErrorMessage );
	}

	/**
	 * It will compose the error message on "element" as a duplicate from "duplicateElements".
	 */
	private String buildDuplicateMessage( RfNamedElement element, Set<RfNamedElement> duplicateElements ) {
		// The message starts with the anchor element, then adds one entry for each duplicate that
		// has a file. Duplicates without a file are left out of the text but still count toward
		// raising the hit.
		StringBuilder message = new StringBuilder( "Duplicate identifier names from different libraries:\n " );

		StringBuilder location = new StringBuilder();
		location.append( LintUtils.describeElementKind( element ) ).append( " '" ).append( element.getName() );
		location.append( "' from library '" ).append( element.getEnclosingLibrary() ).append( "' - " );
		message.append( appendLocation( element, location.toString() ) );

		for ( RfNamedElement duplicated : duplicateElements ) {
			if ( duplicated.getFile() != null ) {
				location = new StringBuilder();
				location.append( "\n " ).append( LintUtils.describeElementKind( duplicated ) ).append( " '" ).append( duplicated.getName() );
				location.append( "' from library '" ).append( duplicated.getEnclosingLibrary() ).append( "' - " );
				message.append( appendLocation( duplicated, location.toString() ) );
			}
		}
		return message.toString();
	}

	/**
	 * Decide whether a path should be excluded or not.
	 * 
	 * @param path
	 *          Path to be checked.
	 * @return TRUE if this path should not be analyzed, FALSE otherwise.
	 */
	private boolean isExcluded( ParserPath path ) {
		// A null path is never treated as excluded.
		if ( path != null ) {
			if ( project.getProjectWaivers().isPathWaived( path, this ) ) {
				return true;
			}
		}
		return false;
	}

	// Empties every inner set and map before clearing the outer map, skipping null libraries,
	// kinds and names along the way.
	private void onElement() {
		if ( elementsByLibrary == null ) {
			return;
		}

		for ( RfLibrary library : elementsByLibrary.keySet() ) {
			if ( library == null ) {
				continue;
			}

			Map<Class<? extends IRfNamedElement>, Map<String, Set<RfNamedElement>>> classByName = elementsByLibrary.get( library );
			if ( classByName == null || classByName.isEmpty() ) {
				continue;
			}

			for ( Class<? extends IRfNamedElement> elementClass : classByName.keySet() ) {
				if ( elementClass == null ) {
					continue;
				}

				for ( String name : elementsByLibrary.get( library ).get( elementClass ).keySet() ) {
					if ( name == null ) {
						continue;
					}

					elementsByLibrary.get( library ).get( elementClass ).get( name ).clear();
				}
				elementsByLibrary.get( library ).get( elementClass ).clear();
			}
			elementsByLibrary.get( library ).clear();
		}
		elementsByLibrary.clear();
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		onElement();
		visitedLibraries.clear();
		reportedNames.clear();
		checkedKinds.clear();
	}
}
