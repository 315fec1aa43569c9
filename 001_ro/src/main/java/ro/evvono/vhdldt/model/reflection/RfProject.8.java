package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	// File scoped constants
	
	private static final String nonTopFiles = "non-top-files"; //$NON-NLS-1$
	
	// FIELDS
	
	private RfProjectContent fRfProjectContent = new RfProjectContent();
	
	private transient long changeStamp;
	
	private transient IncrementalDeltaContainer deltaContainer;

	/**
	 * If true the use should not be checked for object registration or hidden declaration
	 */
	private transient boolean checksEnabled;

	/**
	 * Linkage to project that contains this element
	 */
	private transient IProject project;
	private transient boolean analysed;
	private transient Deque<RfNamedElement> scopeStack;
	
	private transient String buildConfig;
	private transient RfMixedLangProject mixedLangProject;
	private transient String currentPackageName;

	private transient RfProjectState projectState = RfProjectState.NEW;
	
	protected void resolveTypesIncremental(ConfigInfo configInfo, boolean checkInstances,
			boolean checkSkipped, boolean doBackAnnotate, FullChecksKind fullChecksKind,
			Map<String, Set<String>> handledLibrariesAndPackages, Set<IRfNamedElement> visited) {
		// A build cancel ends the whole incremental resolve quietly; elements already resolved
		// keep their results.
		try {
		if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> el2Szsz : deltaContainer.firstLevelElements.values()) {
				if (el2Szsz != null && !el2Szsz.isEmpty()) {
					RfLibrary eLib = null;
					Set<String> pkgsSet2 = null;
					for (RfNamedElement el2Sz : el2Szsz) {
						if (handledLibrariesAndPackages != null) {
							eLib = el2Sz.getEnclosingLibrary();
							if (eLib == null) {
								continue;
							}
							String name = eLib.getName();
							// With LIBS only handled libraries are processed, with NOT_LIBS only
							// unhandled ones; with PKGS a library needs a non-empty package set.
							if (fullChecksKind == FullChecksKind.LIBS
									&& !handledLibrariesAndPackages.containsKey(name)
									|| fullChecksKind == FullChecksKind.NOT_LIBS
									&& handledLibrariesAndPackages.containsKey(name)) {
								continue;
							}
							pkgsSet2 = handledLibrariesAndPackages.get(name);
							if (fullChecksKind == FullChecksKind.PKGS
									&& (pkgsSet2 == null || pkgsSet2.isEmpty())) {
								continue;
							}
						}
						// markVisited returning true means the element was already resolved in
						// this pass and is skipped.
						if (markVisited(visited, el2Sz)) {
							continue;
						}
						// The enclosing library on the shared ConfigInfo is updated before each
						// element, since one instance is reused for all of them.
						configInfo.enclosingLibrary = el2Sz.getEnclosingLibrary();
						// Instance checks are never run on predefined elements.
						el2Sz.resolveTypes(configInfo, this, checkInstances && !el2Sz.isPredefined(),
								checkSkipped, doBackAnnotate, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}
		}
		if (deltaContainer.deltaElements != null && !deltaContainer.deltaElements.isEmpty()) {
			for (Set<IRfNamedElement> el1 : deltaContainer.deltaElements.values()) {
				if (el1 != null && !el1.isEmpty()) {
					RfLibrary eLib = null;
					Set<String> pkgsSet1 = null;
					for (IRfNamedElement el1El: el1) {
						// Only RfNamedElement instances can be resolved, so other delta entries
						// are skipped.
						if (!(el1El instanceof RfNamedElement)) {
							continue;
						}
						if (handledLibrariesAndPackages != null) {
							eLib = (RfLibrary) el1El.getEnclosingLibrary();
							if (eLib == null) {
								continue;
							}
							String name = eLib.getName();
							if (fullChecksKind == FullChecksKind.LIBS
									&& !handledLibrariesAndPackages.containsKey(name)
									|| fullChecksKind == FullChecksKind.NOT_LIBS
									&& handledLibrariesAndPackages.containsKey(name)) {
								continue;
							}
							pkgsSet1 = handledLibrariesAndPackages.get(name);
							if (fullChecksKind == FullChecksKind.PKGS
									&& (pkgsSet1 == null || pkgsSet1.isEmpty())) {
								continue;
							}
						}
						if (markVisited(visited, el1El)) {
							continue;
						}
						configInfo.enclosingLibrary = ((RfNamedElement) el1El).getEnclosingLibrary();
						((RfNamedElement) el1El).resolveTypes(configInfo, this,
								checkInstances && !el1El.isPredefined(), checkSkipped, doBackAnnotate, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}
		}
		} catch (BuildCancelException ex) {
			// do nothing, just exit;
		}
	}

	/**
	 * Resolves the types of the given libraries
	 */
	private void resolveLibraries(Collection<RfLibrary> libraries,
			boolean doChecks, boolean checkInstances, boolean checkSkipped,
			FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages, boolean isLterm) {
		try {
		if (libraries == null) {
			return;
		}

		// Cancellation or any exception jumps past the shutdown below, so the executor is left
		// running on those paths.
		initExecutorService(true);

		for (RfLibrary library : libraries) {
			checkBuildCanceled();
			Set<String> pkgsSet = null;
			// Predefined libraries bypass the handled-library filter and are always resolved.
			if (handledLibrariesAndPackages != null && !library.isPredefined()) {
				if (fullChecksKind == FullChecksKind.LIBS && !handledLibrariesAndPackages.containsKey(library.getName())
						|| fullChecksKind == FullChecksKind.NOT_LIBS && handledLibrariesAndPackages.containsKey(library.getName())) {
					continue;
				}

				pkgsSet = handledLibrariesAndPackages.get(library.getName());
				if (fullChecksKind == FullChecksKind.PKGS
						&& (pkgsSet == null || pkgsSet.isEmpty())) {
					continue;
				}
			}
			// A new ConfigInfo is built per library so the library set on it never leaks into the
			// next.
			library.resolveTypes2(new ConfigInfo(analysed, this, library, isLterm, getToolCompat()), this, doChecks, checkInstances, checkSkipped, fullChecksKind, pkgsSet);
		}

		shutdownExecutorService();
		} catch (BuildCancelException ex) {
			// just exit;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void resolvePredefinedLibraries2(Collection<RfLibrary> libraries) {
		if (libraries == null) {
			return;
		}

		boolean isLterm = BuildConfigManager.isLterm(project);
		
		for (RfLibrary library : libraries) {
			if (!library.isPredefined()) {
				continue;
			}

			// Each predefined library gets its own executor, shut down in finally even if
			// resolution throws.
			initExecutorService(true);

			try {
				// Predefined libraries are resolved with all checks on and no library or package
				// filter.
				library.resolveTypes2(new ConfigInfo(analysed, this, library, isLterm, getToolCompat()), this, true, true, true, null, null);
			} finally {
				shutdownExecutorService();
			}
		}
	}

	private final void processLibraries(Collection<RfLibrary> libraries, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		// Each pass starts with a fresh identity-based visited set.
		collectLibraryElements(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()),
				libraries, fullChecksKind, handledLibrariesAndPackages);
	}

	private final void processIncremental(IncrementalDeltaContainer iDelta, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		collectDeltaElements(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()),
				iDelta, fullChecksKind, handledLibrariesAndPackages);
	}

	private final void collectLibraryElements(Set<IRfNamedElement> visited, Collection<RfLibrary> libraries, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		if (libraries == null || libraries.isEmpty()) {
			return;
		}

		Set<String> pkgsSet = null;
		for (RfNamedElement el1: libraries) {
			if (handledLibrariesAndPackages != null) {
				String name = el1.getName();
				if (fullChecksKind == FullChecksKind.LIBS
						&& !handledLibrariesAndPackages.containsKey(name)
						|| fullChecksKind == FullChecksKind.NOT_LIBS
						&& handledLibrariesAndPackages.containsKey(name)) {
					continue;
				}

				pkgsSet = handledLibrariesAndPackages.get(name);
				if (fullChecksKind == FullChecksKind.PKGS
						&& (pkgsSet == null || pkgsSet.isEmpty())) {
					continue;
				}
			}

			checkElement(el1, fullChecksKind, pkgsSet, visited, null, true);
		}
	}

	private final void collectDeltaElements(Set<IRfNamedElement> visited, IncrementalDeltaContainer iDelta, FullChecksKind fullChecksKind, Map<String, Set<String>> handledLibrariesAndPackages) {
		if (iDelta.firstLevelElements != null && !iDelta.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> el2Szsz : iDelta.firstLevelElements.values()) {
				if (el2Szsz == null || el2Szsz.isEmpty()) {
					continue;
				}
		
				RfLibrary eLib = null;
				Set<String> pkgsSet2 = null;
				for (RfNamedElement el2Szs : el2Szsz) {
					if (handledLibrariesAndPackages != null) {
						eLib = el2Szs.getEnclosingLibrary();
						if (eLib == null) {
							continue;
						}
		
						String name = eLib.getName();
						if (fullChecksKind == FullChecksKind.LIBS
								&& !handledLibrariesAndPackages.containsKey(name)
								|| fullChecksKind == FullChecksKind.NOT_LIBS
								&& handledLibrariesAndPackages.containsKey(name)) {
							continue;
						}
		
						pkgsSet2 = handledLibrariesAndPackages.get(name);
						if (fullChecksKind == FullChecksKind.PKGS
								&& (pkgsSet2 == null || pkgsSet2.isEmpty())) {
								continue;
						}
		
					}
					// If the scope holds a duplicate entry under this name, that entry is checked
					// instead, so all clashing declarations are compared together.
					RfDuplicate duplicate2 = el2Szs.getEnclosingScope().getLocalMember(RfDuplicate.class, el2Szs.getName(), false);
					if (duplicate2 != null) {
						checkElement(duplicate2, fullChecksKind, pkgsSet2, visited, null, false);
					} else {
						checkElement(el2Szs, fullChecksKind, pkgsSet2, visited, null, false);
					}
				}
			}
		}

		if (iDelta.currentFileScopes != null && !iDelta.currentFileScopes.isEmpty()) {
			Set<ParserPath> changedParserPaths = iDelta.changedParserPaths;
			for (RfNamedElement el0: iDelta.currentFileScopes) {
				Set<String> pkgsSet0 = null;
				if (handledLibrariesAndPackages != null) {
					RfLibrary eLib0 = el0.getEnclosingLibrary();
					if (eLib0 == null) {
						continue;
					}
	
					String name = eLib0.getName();
					if (fullChecksKind == FullChecksKind.LIBS
							&& !handledLibrariesAndPackages.containsKey(name)
							|| fullChecksKind == FullChecksKind.NOT_LIBS
							&& handledLibrariesAndPackages.containsKey(name)) {
						continue;
					}
	
					pkgsSet0 = handledLibrariesAndPackages.get(name);
					if (fullChecksKind == FullChecksKind.PKGS
							&& (pkgsSet0 == null || pkgsSet0.isEmpty())) {
						continue;
					}
				}
	
				// Current file scopes are checked with their members and with the changed parser
				// paths, unlike first-level elements.
				checkElement(el0, fullChecksKind, pkgsSet0, visited, changedParserPaths, true);
			}
		}
	}

	private final void checkElement(RfNamedElement el, FullChecksKind fullChecksKind, Set<String> pkgsSet, Set<IRfNamedElement> visited, Set<ParserPath> changedParserPaths, boolean checkMembers) {
		// Predefined elements without definitions are skipped before being marked visited.
		if (el.isPredefined() && el.hasNoDefs(false)) {
			return;
		}

		// The visited set is identity based, so an element reached through several libraries or
		// delta entries is checked at most once per pass.
		if (visited.contains(el)) {
			return;
		}

		visited.add(el);

		if (pkgsSet != null && el instanceof RfPackage) {
			if (fullChecksKind == FullChecksKind.PKGS
					&& !pkgsSet.contains(el.getName())) {
				return;
			}
			if (fullChecksKind == FullChecksKind.NOT_PKGS
							&& pkgsSet.contains(el.getName())) {
				return;
			}
		}


		// For a library with a package filter only its packages that pass the filter are descended
		// into; the library itself is not visited.
		if (checkMembers && pkgsSet != null && el instanceof RfLibrary) {
			Collection<RfNamedElement> members = el.getMembers();
			if (members != null && !members.isEmpty()) {
				RfNamedElement el0;
				for (IRfNamedElement namedElement : members) {
					el0 = (RfNamedElement) namedElement;
					if (el0 instanceof RfPackage) {
						if (fullChecksKind == FullChecksKind.PKGS
								&& !pkgsSet.contains(el0.getName())) {
							continue;
						}
						if (fullChecksKind == FullChecksKind.NOT_PKGS
										&& pkgsSet.contains(el0.getName())) {
							continue;
						}

						checkElement(el0, fullChecksKind, pkgsSet, visited, changedParserPaths, checkMembers);
					}
				}
			}
			return;
		}

		// Exceptions inside the visit are logged and swallowed, and visit always returns true, so
		// one failing element never stops the traversal.
		el.accept(this, new IRfNamedElementVisitor() {
			
			@Override
			public boolean visit(RfNamedElement element) {
				try {
				if (element instanceof RfDuplicate) {
					Map<Boolean, List<RfNamedElement>> groups = groupByBodyKind(element);
					if (groups == null) {
						return true;
					}
					for (List<RfNamedElement> classifiedList : groups.values()) {
						// A group of one has nothing to clash with, so duplicates are only
						// searched among two or more bodies or two or more non-bodies.
						if (classifiedList.size() == 1) {
							continue;
						}
						RfNamedElement nonBodyDeclaration = null;

						RfDefElement nonBodyDeclarationDecl = null;

						RfNamedElement architecturesDeclaration = null;
						RfDefElement architecturesDefDecl = null;
						RfNamedElement configurationsDeclaration = null;
						RfDefElement configurationsDefDecl = null;
						for (RfNamedElement duplNs : classifiedList) {
							// an alias clashing with the first alias, and anonymous action blocks, are not reported
							if (duplNs instanceof RfAlias && nonBodyDeclaration instanceof RfAlias ) {
								continue;
							}
							if (duplNs instanceof RfActionBlock && ((RfActionBlock) duplNs).isAnonymous()) {
								continue;
							}
							boolean hasBody2 = duplNs instanceof RfArchitecture;
							
							boolean hasBodyt3 = duplNs instanceof RfConfiguration;
							// The first configuration, the first architecture and the first other
							// declaration each become the reference that later members of the same
							// group are compared against; the first of each kind is never reported
							// itself.
							if (configurationsDefDecl == null && hasBodyt3) {
								configurationsDefDecl = duplNs.getDeclaration();
								configurationsDeclaration = duplNs;
								continue;
							}
							if (architecturesDefDecl == null && hasBody2) {
								architecturesDefDecl = duplNs.getDeclaration();
								architecturesDeclaration = duplNs;
								continue;
							}
							if (nonBodyDeclarationDecl == null && !hasBodyt3 && !hasBody2) {
								nonBodyDeclarationDecl = duplNs.getDeclaration();
								nonBodyDeclaration = duplNs;
								continue;
							}

							RfDefElement decl3Sz =  duplNs.getDeclaration();

							// A vunit and an entity sharing a name are not treated as a duplicate,
							// in either order.
							if (duplNs instanceof RfVUnit && nonBodyDeclaration instanceof RfEntity || duplNs instanceof RfEntity && nonBodyDeclaration instanceof RfVUnit) {
								continue;
							}							

							// blocks of the same generate construct are only duplicates when both have the same alternative label
							if (duplNs instanceof RfBlock && nonBodyDeclaration instanceof RfBlock) {
								RfBlock block1 = (RfBlock) nonBodyDeclaration;
								RfBlock newBlock = (RfBlock) duplNs;

								int index1 = block1.getGenerateConstructIndex();
								int index2 = newBlock.getGenerateConstructIndex();

								String alternativeLabel1 = block1.getAlternativeLabel();
								String alternativeLabel2 = newBlock.getAlternativeLabel();

								// Blocks with the same generate construct index are reported only
								// when both carry the same non-null alternative label; a null
								// label on either side, or differing labels, skips the pair.
								if (index1 == index2 && (alternativeLabel1 == null || alternativeLabel2 == null || !alternativeLabel1.equals(alternativeLabel2))) {
									continue;
								}
							}
							
							if (duplNs instanceof RfArchitecture && architecturesDeclaration != null && architecturesDefDecl != null && decl3Sz != null) {
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = architecturesDefDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = architecturesDefDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								// The marker spans the name at the duplicate's label, e.g. offset
								// 120 with name "rtl" gives the range 120 to 123.
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								// Reporting needs a different defining file or a different label
								// offset, so the same declaration reached twice is never reported
								// against itself.
								if (architecturesDefDecl.getDefFile() != decl4.getDefFile() 
										|| architecturesDefDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									// When the two declarations are of different classes, a
									// generic duplicate-name error with severity 1 is raised;
									// same-class clashes use the severity and code the element
									// defines for itself.
									if (!duplNs.getClass().equals(architecturesDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}

							if (duplNs instanceof RfConfiguration && configurationsDeclaration != null && configurationsDefDecl != null && decl3Sz != null) {
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = configurationsDefDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = configurationsDefDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								if (configurationsDefDecl.getDefFile() != decl4.getDefFile() 
										|| configurationsDefDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									if (!duplNs.getClass().equals(configurationsDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}
							
							if (nonBodyDeclaration != null && nonBodyDeclarationDecl != null && decl3Sz != null) {
								boolean isDecl1Alias = nonBodyDeclaration instanceof RfAlias;
								boolean isDecl2Alias = duplNs instanceof RfAlias;
								
								boolean isDecl1Enum = nonBodyDeclaration instanceof RfEnum;
								boolean isDecl2Enum = duplNs instanceof RfEnum;
								
								// An alias or enum only clashes with a declaration of the same
								// kind, and two enums only clash when their parent enum type names
								// match ignoring case.
								if (isDecl1Alias && !isDecl2Alias || !isDecl1Alias && isDecl2Alias
										|| isDecl1Enum && !isDecl2Enum || !isDecl1Enum && isDecl2Enum
										|| isDecl1Enum && isDecl2Enum
												&& !((RfEnum) nonBodyDeclaration).getParentEnumTypeName().equalsIgnoreCase(((RfEnum) duplNs).getParentEnumTypeName())) {
									continue;
								}
								
								// Two functions with the same name are only duplicates when
								// equals(duplNs, true) holds between them; other same-named
								// functions are skipped.
								if (nonBodyDeclaration instanceof RfFunction && duplNs instanceof RfFunction && !((RfFunction) nonBodyDeclaration).equals(duplNs, true)) {
									continue;
								}
								
								LibraryPackageScope libPkgScope = duplNs.getLibPkgScope();
								int startLine2 = nonBodyDeclarationDecl.getStartLabelLine();
								int startLine3 = decl3Sz.getStartLabelLine();
																
								ParserPath parserPath1 = nonBodyDeclarationDecl.getParserPath();
								ParserPath parserPath2 = decl3Sz.getParserPath();
								
								int startOffset = decl3Sz.getStartLabelOffset();
								RfDefElement decl4 = decl3Sz;								
								String elName = duplNs.getName();
								
								int endOffset = decl4.getStartLabelOffset() + elName.length();
								if (nonBodyDeclarationDecl.getDefFile() != decl4.getDefFile() 
										|| nonBodyDeclarationDecl.getStartLabelOffset() != decl4.getStartLabelOffset()) {
									Map<String, Object> data= new HashMap<String, Object>(4);
									data.put("QUICKFIX_ELEMENT_NAME", elName);
									data.put("QUICKFIX_KIND", 11);
									if (!duplNs.getClass().equals(nonBodyDeclaration.getClass())) {
										addSemanticError(1, "DUPLICATE_NAME: Duplicate name ''{0}'' already declared\n    at line {1,number,#######} in {2}", libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									} else {
										addSemanticError(duplNs.getSemanticErrorSeverityForDuplicate(), duplNs.getSemanticErrorCodeForDuplicate(), libPkgScope, startOffset, endOffset - 0, data, startLine3, parserPath2, elName, startLine2, parserPath1);
									}
								}
								continue;
							}
						}
					}
				}
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
				return true;
			}
		});
	}

	/**
	 * Never returns null; a non-duplicate element yields a single group holding just itself.
	 */
	private Map<Boolean, List<RfNamedElement>> groupByBodyKind(RfNamedElement el) {
		Map<Boolean, List<RfNamedElement>> map = new HashMap<Boolean, List<RfNamedElement>>();
		if (el instanceof RfDuplicate) {
			Collection<RfNamedElement> members = el.getMembers();
			if (members != null && !members.isEmpty()) {
				boolean isPBT = false;
				List<RfNamedElement> classifiedList = null;
				for (RfNamedElement member : members) {
					// Members split into two groups, package and type bodies under true and
					// everything else under false, so a body is only compared with other bodies.
					isPBT = member instanceof RfPackageBody || member instanceof RfTypeBody;
					
					classifiedList = map.get(isPBT);
					if (classifiedList == null) {
						classifiedList = new ArrayList<RfNamedElement>();
						map.put(isPBT, classifiedList);
					}
					classifiedList.add(member);
				}
			}
		} else {
			boolean isPBT = el instanceof RfPackageBody || el instanceof RfTypeBody;
			List<RfNamedElement> classifiedList = map.get(isPBT);
			if (classifiedList == null) {
				classifiedList = new ArrayList<RfNamedElement>();
				map.put(isPBT, classifiedList);
			}
			classifiedList.add(el);
		}
		return map;
	}	

	/**
	 * Lookup a file def using the given parser file path.
	 * 
	 * @return the file def, or <code>null</code> if none is known for the path
	 */
	@Override
	public RfFileDef getFileDefUsingParserPath(ParserPath parserFilePath) {
		// A project whose map was never built answers null for every path.
		if (fRfProjectContent.fParserPath2FileDefMap == null) {
			return null;
		}
		return fRfProjectContent.fParserPath2FileDefMap.get(parserFilePath);
	}

	@Override
	public RfMixedLangProject getMixedLangProjectParent() {
		return mixedLangProject;
	}
	
	@Override
	public String getNature() {
		return "ro.evvono.vhdldt.VhdlNature";
	}
	
	@Override
	public String getBuildConfig() {
		return buildConfig;
	}
	
	@Override
	public RfProjectState getProjectState() {
		return projectState;
	}

	@Override
	public void setProjectState(RfProjectState crtState) {
		this.projectState = crtState;
	}


	private Set<ParserPath> toParserPaths(Set<FileCompileInfo> oldFilesInfo) {
		return DVTFileUtils.getInstance().toParserPaths(oldFilesInfo);
	}
	
	/**
	 * When set, {@link #isRegisterHid(boolean, int, IDVTFileInstance)} always returns true.
	 */
	public void setOverrideRegisterHids(boolean overrideRegisterHids) {
		// Setting this makes isRegisterHid return true regardless of the current scope.
		this.checksEnabled = overrideRegisterHids;
	}
	
	/**
	 * @return true if the override is set or the current scope is one in which
	 *         references are registered
	 */
	@Override
	public boolean isRegisterHid(boolean isRfRefElementInAttribute, int currentOffset, IDVTFileInstance fileInstance) {
		if (checksEnabled) {
			return true;
		}
		// The innermost scope decides; an empty stack gives null, which matches none of the kinds
		// and returns false.
		RfNamedElement currentEl = scopeStack.peek();
		if (currentEl instanceof RfFunction || currentEl instanceof RfArchitecture
				|| currentEl instanceof RfEntity || currentEl instanceof RfComponent 
				|| currentEl instanceof RfConfiguration || currentEl instanceof RfLibrary 
				|| currentEl instanceof RfRulesContainer) {
			return true;
		} else if (currentEl instanceof IRfPackageElement
				|| currentEl instanceof IRfVhdlTypeElement || (currentEl instanceof RfType)
				|| currentEl instanceof RfProcess
				|| currentEl instanceof RfInstance
				|| currentEl instanceof RfActionBlock
				|| currentEl instanceof RfVUnit) {
			return true;
		}
		return false;
	}
}
