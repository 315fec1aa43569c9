package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.UnelaboratedChecksKind;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.test.TestHelper;

/**
 * Single-language project model that tracks the current build scope, file and library while
 * parsing, routes identifiers and operators to hid holders, and drives hid resolution and
 * elaboration of unelaborated libraries, packages and instance holders.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	private static final String NON_TOP_FILES = "non-top-files";

	// performance measures
	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);
	private static transient AtomicInteger sequenceCounter = new AtomicInteger(0);
	private static transient AtomicInteger associatedTypesTimeMs = new AtomicInteger(0);
	private static transient AtomicInteger debugCounter = new AtomicInteger(0);

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient boolean building;

	/** current file being analyzed */
	private transient RfFileDef currentFileDef;

	/** current library name being analyzed */
	private transient String currentLibraryName;

	/** current package name being analyzed */
	private transient String libraryName;

	private transient RfMixedLangProject mixedLangProject;

	/** builder for scopes */
	private transient BuildScope buildScope;

	private transient IncrementalDeltaContainer deltaContainer;

	/** stack of temporary hid holders */
	private transient Deque<IHidHolder> hidHolderStack = new ArrayDeque<>();

	private transient FullChecksAndLibs fullChecksAndLibs;
	private transient boolean checksEnabled;
	private transient boolean extraChecksEnabled;
	private transient boolean strictNonStandardChecks;
	private transient UnelaboratedChecksKind unelaboratedChecks;
	private transient boolean dirty;
	private transient Set<ElaborationExpressionControl> elaborationControls;
	private transient Set<String> elabExpressionOperatorControl;
	private transient boolean crossCheckEnabled;
	private transient IProgressMonitor progressMonitor;
	private transient boolean checksEnabled2;

	@Override
	public boolean isRegisterHid(boolean preadjust, int nodeType, IDVTFileInstance file) {
		// Node type 285 is never registered, whatever the scope or check settings.
		if (nodeType == 285) {
			return false;
		}
		RfNamedElement scope = this.getOrCreateBuildScope(file);
		if (scope instanceof RfFunction || scope instanceof RfModule
				|| scope instanceof RfClass || scope instanceof RfInterface
				|| scope instanceof RfConstraint
				|| scope instanceof RfConfiguration || scope instanceof RfStruct
				|| scope instanceof RfAssertExpect
				|| scope instanceof RfWait
				|| scope instanceof RfActionBlock
				|| scope instanceof RfGenerateBlock
				|| scope instanceof RfClockingBlock || scope instanceof RfModport

				|| scope instanceof RfLibrary || scope instanceof RfPackage
				|| scope instanceof RfProgram || scope instanceof RfChecker
				|| scope instanceof RfPrimitive 
				|| scope instanceof RfPropertySequence
				|| scope instanceof RfCovergroup || scope instanceof RfCoverpoint) {
			// Inside a recognised scope, registration follows the undeclared-identifier check
			// setting; when checks are off only the two named functions below still register their
			// symbols.
			if (!isUndeclaredIdentifierChecks()) {
				RfNamedElement function = null;
				// An action block is resolved to its enclosing function so that statements nested
				// in those functions are treated like the function body itself.
				if (scope instanceof RfActionBlock) {
					function = scope.getEnclosingScope(RfFunction.class);
				} else if (scope instanceof RfFunction) {
					function = scope;
				}
				// always register symbols inside the {@code __m_uvm_field_automation} function
				if (function != null && function.getName().equals("__m_uvm_field_automation"))
					return true;
				// always register symbols inside the {@code start} function
				if (function != null && function.getName().equals("start"))
					return true;
				return false;

			}
			return true;
		}
		// no scope
		return false;
	}

	/**
	 * @return true if current position is inside a method
	 */
	public boolean isInMethodScope() {
		if (buildScope == null)
			return false;
		RfNamedElement current = buildScope.getCurrent();
		// Anonymous blocks are skipped outward so that a block nested in a function still counts
		// as method scope.
		while (current instanceof RfAbstractBlock)
			current = current.getEnclosingScope();
		if (current instanceof RfFunction)
			return true;
		else
			return false;
	}

	/**
	 * Returns the current build scope; when the scope stack is empty, the file def for the
	 * instance is looked up or created first, which is expected to push a scope that is then
	 * returned. Returns null when no build is in progress.
	 */
	public RfNamedElement getOrCreateBuildScope(IDVTFileInstance file) {
		if (buildScope == null)
			return null;
		RfNamedElement currentScope = buildScope.getCurrent();
		if (currentScope != null)
			return currentScope;

		// Get/Create file def
		currentFileDef = getFileDefForInstance(file);
		return buildScope.getCurrent();
	}





	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return null;
		return hidHolder.addOperator(request);
	}



	@Override
	public void updateHolder(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.updateHolder(holder);
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.addIdentifiers(holder);
	}

	@Override
	public void addOperators(IHidHolder holder) {
		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return;
		hidHolder.addOperators(holder);
	}
	
	@Override
	public boolean removeIdentifier(String hidName) {
		if (hidName == null)
			return false;

		IHidHolder hidHolder = getCurrentHidHolder();
		if (hidHolder == null)
			return false;
		return hidHolder.removeIdentifier(hidName);
	}

	public void removeDPICMethod(RfFunction method) {
		Set set = fRfProjectContent.fExportDPICMethodsMap.get(method.getName());
		if (set != null)
			set.remove(method);

		set = fRfProjectContent.fImportDPICMethodsMap.get(method.getName());
		if (set != null)
			set.remove(method);
	}

	public RfNamedElement getSemanticScope() {
		if (buildScope != null)
			return buildScope.getCurrent();
		return null;
	}

	public boolean isInClassScope() {
		if (buildScope != null && buildScope.getCurrent() != null && buildScope.getCurrent().getEnclosingScope(RfClass.class) != null) {
			return true;
		}
		return false;
	}

	/**
	 * The top of the temporary stack wins; with an empty stack, or when the project itself is on
	 * top, identifiers go to the current semantic scope, which may be null and then makes callers
	 * drop the request.
	 */
	private IHidHolder getCurrentHidHolder() {
		IHidHolder hidHolder = hidHolderStack.isEmpty() ? null : hidHolderStack.peek();
		if (hidHolder == null || hidHolder == this) {
			return getSemanticScope();
		}
		return hidHolder;
	}

	/**
	 * The project keeps no hid holder of its own; identifiers always land in a temporary holder or
	 * the current scope.
	 */
	@Override
	public RfHidHolder internalGetHidHolder() {
		return null;
	}

	@Override
	public RfHidHolder getOrCreateHidHolder() {
		return null;
	}

	@Override
	public void setHidHolder(RfHidHolder hidHolder) {
	}

	/**
	 * Decides from the full-checks setting whether the current library and package get
	 * undeclared-identifier checks. FULL and OFF decide alone; LIBS and NOT_LIBS test only the
	 * library key; PKGS and NOT_PKGS also need the library listed and test the package name. Any
	 * null along the way yields false.
	 */
	public boolean isUndeclaredIdentifierChecks() {
		try {

			if (fullChecksAndLibs == null) {
				// no full checks parameter
				return false;
			}
			// Both lookups take checksEnabled2, so the kind and the name map always come from the
			// same setting variant.
			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
			Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
			if (fullChecksKind == FullChecksKind.FULL) {
				// full project checks
				return true;
			} else if (fullChecksKind == FullChecksKind.OFF) {
				// project checks off
				return false;
			}

			if (currentLibraryName == null)
				// is null
				return false;
			if (libAndPkgNames == null) {
				// project level checks
				return false;
			}
			if (fullChecksKind == FullChecksKind.LIBS) {
				return libAndPkgNames.containsKey(currentLibraryName);
			} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
				return !libAndPkgNames.containsKey(currentLibraryName);
			}

			Set<String> pkgNames = libAndPkgNames.get(currentLibraryName);
			if (pkgNames == null)
				// is null
				return false;
			if (libraryName == null)
				return false;
			if (fullChecksKind == FullChecksKind.PKGS) {
				return pkgNames.contains(libraryName);
			} else if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !pkgNames.contains(libraryName);
			} else {
				// fullChecksKind off
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return true;
		}
	}

	protected synchronized boolean isUndeclaredIdentifierChecks(RfLibrary libraries) {
		if (fullChecksAndLibs == null) {
			// no full checks parameter
			return false;
		}
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
		Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
		return isLibraryChecked(fullChecksKind, libAndPkgNames, libraries);
	}

	/**
	 * Library-level variant: PKGS and NOT_PKGS return false here because a library has no single
	 * package name to test.
	 */
	private synchronized boolean isLibraryChecked(FullChecksKind fullChecksKind, Map<String, Set<String>> libAndPkgNames,
			RfLibrary library) {
		if (fullChecksKind == FullChecksKind.FULL) {
			// full project checks
			return true;
		} else if (fullChecksKind == FullChecksKind.OFF) {
			// project checks off
			return false;
		}
		if (library == null)
			// is null
			return false;
		if (libAndPkgNames == null) {
			// project level checks
			return false;
		}
		String libraryName = library.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libAndPkgNames.containsKey(libraryName);
		} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libAndPkgNames.containsKey(libraryName);
		}
		return false;
	}

	protected synchronized boolean isUndeclaredIdentifierChecks(RfPackage pkg) {
		if (fullChecksAndLibs == null) {
			// no full checks parameter
			return false;
		}
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(checksEnabled2);
		Map<String, Set<String>> libAndPkgNames = fullChecksAndLibs.getLibraryAndPackageNames(checksEnabled2);
		return isPackageChecked(fullChecksKind, libAndPkgNames, pkg);
	}

	/**
	 * Package-level variant: the package's enclosing library must be listed for PKGS and NOT_PKGS,
	 * then the package name is looked up in that library's set. Example: with PKGS and map {lib1:
	 * {p1}}, package p1 in lib1 is checked, p2 in lib1 is not, and any package in lib2 is not.
	 */
	private synchronized boolean isPackageChecked(FullChecksKind fullChecksKind, Map<String, Set<String>> libAndPkgNames,
			RfPackage pkg) {
		if (fullChecksKind == FullChecksKind.FULL) {
			// full project checks
			return true;
		} else if (fullChecksKind == FullChecksKind.OFF) {
			// project checks off
			return false;
		}
		if (pkg == null)
			// is null
			return false;
		if (libAndPkgNames == null) {
			// project level checks
			return false;
		}
		RfLibrary library = pkg.getEnclosingLibrary();
		if (library == null)
			// is null
			return false;
		String libraryName = library.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libAndPkgNames.containsKey(libraryName);
		} else if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libAndPkgNames.containsKey(libraryName);
		} else {
			Set<String> pkgNames = libAndPkgNames.get(libraryName);
			if (pkgNames == null)
				// is null
				return false;
			String pkgName = pkg.getName();
			if (fullChecksKind == FullChecksKind.PKGS) {
				return pkgNames.contains(pkgName);
			} else if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !pkgNames.contains(pkgName);
			} else {
				// fullChecksKind off
				return false;
			}
		}
	}

	public void setClockingBlockAsDefault(String clockingBlockName) {
		if (clockingBlockName == null)
			return;
		RfNamedElement scope = getSemanticScope();
		if (scope == null)
			return;
		// Looks up the clocking block by name in the current scope and marks it as the default
		// through qualifier 2; a null name, a missing scope or an unknown block leaves everything
		// unchanged.
		RfClockingBlock cb = scope.getClockingBlockWithPrefix(clockingBlockName, 1, 1);
		if (cb == null)
			return;
		cb.setQualifier((byte) 2);
	}

	@Override
	public boolean isIrunRNMTech() {
		return extraChecksEnabled;
	}

	public boolean isStrictNonStandardChecks() {
		return strictNonStandardChecks;
	}

	public boolean isElabSkipLongExpressions() {
		return dirty;
	}

	public Set<ElaborationExpressionControl> getElabExpressionControl() {
		return elaborationControls;
	}

	public Set<String> getElabExpressionOperatorControl() {
		return elabExpressionOperatorControl;
	}

	public boolean isElabMethodEvalDisabled() {
		return crossCheckEnabled;
	}

	/**
	 * Resolves hids only for elements touched by the incremental delta, in three passes:
	 * first-level elements, elements referenced from changed paths, and scopes in the current
	 * file. Each pass applies the same full-checks library and package filter and the shared
	 * visited set, so an element reached twice is resolved once. Bind instances are always
	 * skipped.
	 */
	protected void resolveHidsIncremental(ConfigInfo config, boolean procedural, FullChecksKind fullChecksKind,
			Map<String, Set<String>> libAndPkgNames, Set<IRfNamedElement> visited) {
		try {
			// In debug mode the counters are reset per run so the printed totals cover this run
			// only; debugCounter is not reset and keeps accumulating.
			if (DVTLogger.INSTANCE.isDebugMode()) {
				instanceCounter.set(0);
				sequenceCounter.set(0);
				associatedTypesTimeMs.set(0);
			}
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection set : deltaContainer.firstLevelElements.values()) {
					if (set == null) {
						continue;
					}
					if (!set.isEmpty()) {
						for (RfNamedElement element : (Collection<RfNamedElement>) set) {
							if (element instanceof RfInstance.RfBindInstance) {
								continue;
							}

							// check full checks settings
							if (libAndPkgNames != null) {
								RfLibrary library = element.getEnclosingLibrary();
								if (library == null) {
									// project level definition
									continue;
								}
								String libraryName = library.getName();
								if (fullChecksKind == FullChecksKind.LIBS
										&& !libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								} else if (fullChecksKind == FullChecksKind.NOT_LIBS
										&& libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								}
								// else check package

								// library is accepted due to previous checks
								Set<String> pkgNames = libAndPkgNames.get(libraryName);
								// For PKGS, elements of a library with no listed packages are
								// dropped; NOT_PKGS filtering is not applied in this pass.
								if (fullChecksKind == FullChecksKind.PKGS) {
									// elements declared outside packages are skipped
									if (pkgNames == null || pkgNames.isEmpty()) {
										// skip this
										continue;
									}
								}
							}

							if (markVisited(visited, element)) {
								continue;
							}
							config.library = element.getEnclosingLibrary();
							element.resolveHids(config, null, (byte) 3, true, false, false);
						}
						// Associated types are checked once per non-empty set, after every element
						// in it is resolved, including sets whose elements were all filtered out.
						checkAssociatedTypes(config, set, procedural, false);
					}
				}
			}
			if (deltaContainer.deltaByPath != null && !deltaContainer.deltaByPath.isEmpty()) {
				// resolve all referenced
				for (Set set : deltaContainer.deltaByPath.values()) {
					if (set == null) {
						continue;
					}
					if (!set.isEmpty()) {
						for (IRfNamedElement element : (Set<IRfNamedElement>) set) {
							if (!(element instanceof RfNamedElement)) {
								continue;
							}
							if (element instanceof RfInstance.RfBindInstance) {
								continue;
							}
							// check full checks settings
							if (libAndPkgNames != null) {
								RfLibrary library = (RfLibrary) element.getEnclosingLibrary();
								if (library == null) {
									// project level definition
									continue;
								}
								String libraryName = library.getName();
								if (fullChecksKind == FullChecksKind.LIBS
										&& !libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								} else if (fullChecksKind == FullChecksKind.NOT_LIBS
										&& libAndPkgNames.containsKey(libraryName)) {
									// skip this
									continue;
								}
								// else check package

								// library is accepted due to previous checks
								Set<String> pkgNames = libAndPkgNames.get(libraryName);
								if (fullChecksKind == FullChecksKind.PKGS) {
									// elements declared outside packages are skipped
									if (pkgNames == null || pkgNames.isEmpty()) {
										// skip this
										continue;
									}
								}
							}

							if (markVisited(visited, element)) {
								continue;
							}
							config.library = ((RfNamedElement)element).getEnclosingLibrary();
							((RfNamedElement) element).resolveHids(config, IncrementalDeltaContainer.scopeElementClasses,
									(byte) 3, procedural, false, false);
						}
					}
				}
			}

			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {
				for (RfNamedElement scopeElement : deltaContainer.currentFileScopes) {
					if (scopeElement == null || scopeElement instanceof RfInstance.RfBindInstance) {
						continue;
					}
					// check full checks settings
					if (libAndPkgNames != null) {
						RfLibrary library = scopeElement.getEnclosingLibrary();
						if (library == null) {
							// project level definition
							continue;
						}
						String libraryName = library.getName();
						if (fullChecksKind == FullChecksKind.LIBS
								&& !libAndPkgNames.containsKey(libraryName)) {
							// skip this
							continue;
						} else if (fullChecksKind == FullChecksKind.NOT_LIBS
								&& libAndPkgNames.containsKey(libraryName)) {
							// skip this
							continue;
						}
						// else check package

						// library is accepted due to previous checks
						Set<String> pkgNames = libAndPkgNames.get(libraryName);
						if (fullChecksKind == FullChecksKind.PKGS) {
							// elements declared outside packages are skipped
							if (pkgNames == null || pkgNames.isEmpty()) {
								// skip this
								continue;
							}
						}
					}
					if (markVisited(visited, scopeElement)) {
						continue;
					}
					config.library = scopeElement.getEnclosingLibrary();
					scopeElement.resolveLocalHids(config, procedural);
				}
			}
		} catch (BuildCancelException e) {
			// do Nothing
		}
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Nof hids checks = " + instanceCounter);
			TestHelper.stdOut.println("Nof associated types = " + sequenceCounter);
			TestHelper.stdOut.println("Compute associated types time = " + associatedTypesTimeMs + " ms");
			TestHelper.stdOut.println("Nof errors reported = " + debugCounter);
		}
	}

	/**
	 * Resolves an unelaborated library once: the visited set stops repeats, and semantic enable 1
	 * afterwards prevents later calls from resolving it again. With unelaborated checks NONE the
	 * library is marked visited but left at 0.
	 */
	private void elaborateLibrary(RfLibrary semanticElement, ConfigInfo config, boolean procedural,
			Set<IRfNamedElement> dependencies) {
		checkBuildCanceled();
		if (0 == semanticElement.getSemanticEnableRaw()) {
			if (markVisited(dependencies, semanticElement)) {
				return;
			}
			if (unelaboratedChecks == UnelaboratedChecksKind.NONE) {
				// no checks
				return;
			}
			semanticElement.resolveHids(config, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, (byte) 3, true, !building,
					false);
			semanticElement.resolveHidOperators(config, true, (byte) 3,
					RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
			semanticElement.setSemanticEnable((byte) 1);
		}
	}

	private void elaboratePackage(IRfPackageElement semanticElement, ConfigInfo config, boolean procedural,
			FullChecksKind fullChecksKind, Set<String> packageNames, Set<IRfNamedElement> dependencies) {
		checkBuildCanceled();
		if (!(semanticElement instanceof RfPackage)) {
			return;
		}

		if (0 == semanticElement.getSemanticEnableRaw()) {
			if (markVisited(dependencies, semanticElement)) {
				return;
			}
			IRfLibraryElement library = semanticElement.getEnclosingLibrary();
			IRfDefElement definition = semanticElement.getDeclaration();
			String pkgName = semanticElement.getName();
			// The unelaborated-package error is raised before the NONE and package-list filters,
			// so it is reported even when no checks run.
			if (!checksEnabled && procedural && definition != null && library != null) {
				// report error, package declaration is not elaborated.
				addSemanticError(2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated",
						semanticElement.getLibPkgScope(), definition.getStartOffset(),
						definition.getStartOffset() + pkgName.length(), null, semanticElement.getLine(),
						definition.getParserPath(), "PACKAGE", "Package", library.getName(),
						pkgName);
			}

			if (unelaboratedChecks == UnelaboratedChecksKind.NONE) {
				// no checks
				return;
			}

			// Package filtering applies only when a package set is given; PKGS keeps listed
			// packages and NOT_PKGS drops them.
			if (packageNames != null) {
				if (fullChecksKind == FullChecksKind.PKGS && !packageNames.contains(pkgName)) {
					// package not in list
					return;
				}
				if (fullChecksKind == FullChecksKind.NOT_PKGS && packageNames.contains(pkgName)) {
					// package in list
					return;
				}
			}

			((RfPackage) semanticElement).resolveHids(config, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, (byte) 3, true,
					!building, false);
			((RfPackage) semanticElement).resolveHidOperators(config, true, (byte) 3,
					RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
			semanticElement.setSemanticEnable((byte) 1);
		}
	}

	/**
	 * Handles an instance holder that elaboration did not reach: it may report it as unelaborated,
	 * elaborate it locally when the check mode allows, then walk its generate blocks. The visited
	 * check runs first, so each holder is handled at most once per call chain.
	 */
	private void elaborateInstanceHolder(RfInstanceHolder semanticElement, ELManagerConfiguration configuration,
			boolean procedural, EnumSet<ElaborationDebugZone> debugZones, Set<IRfNamedElement> dependencies,
			Set<ParserPath> importedFiles) {
		checkBuildCanceled();
		if (semanticElement == null) {
			return;
		}
		if (markVisited(dependencies, semanticElement)) {
			// already processed this instance holder
			return;
		}

		if (0 == semanticElement.getSemanticEnableRaw()) {
			// instance is not elaborated
			RfLibrary library = semanticElement.getEnclosingLibrary();
			if (library == null) {
				// skip definitions at project level
				return;
			}
			RfDefElement definition = semanticElement.getDeclaration();
			if (definition == null) {
				// skip instance without definition
				return;
			}
			if (procedural) {
				// report error, instance holder is not elaborated.
				String kind = DesignUtils.getDesignKindInstanceText(semanticElement);
				String name = semanticElement.getName();
				addSemanticError(2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated",
						semanticElement.getLibPkgScope(), semanticElement.getOffset(),
						semanticElement.getOffset() + name.length(), null, semanticElement.getLine(),
						definition.getParserPath(), kind.toUpperCase(), DVTStringUtil.capitalizeWords(kind),
						library.getName(), name);
			}
			// Outside FULL mode, holders only declared from a library file or shallow compiled are
			// reported but not elaborated.
			if (unelaboratedChecks != UnelaboratedChecksKind.FULL && semanticElement.isMinusYLibfileParsed()) {
				// just declared
				return;
			}
			if (unelaboratedChecks != UnelaboratedChecksKind.FULL && semanticElement.isShallowCompiled()) {
				// shallow compiled
				return;
			}
			// In DISCRETE mode a holder whose definition file may be used before its definition,
			// given the imported files, is skipped.
			if (unelaboratedChecks == UnelaboratedChecksKind.DISCRETE
					&& isDefBeforeUseAllowed(definition.getDefFile(), importedFiles)) {
				return;
			}
			// Only DISCRETE and FULL reach local elaboration; GENERATE_BLOCKS never elaborates the
			// holder itself but still walks its generate blocks below.
			if (unelaboratedChecks != UnelaboratedChecksKind.DISCRETE
					&& unelaboratedChecks != UnelaboratedChecksKind.FULL) {
				return;
			}
			semanticElement.elaborateLocal(ELBuildPhase.ELABORATION_MAIN,
					configuration, mixedLangProject.getNonElabConstantsManager(),
					debugZones, progressMonitor != null ? progressMonitor : new NullProgressMonitor());
		}
		// Generate blocks are visited even when the holder itself was already elaborated, so
		// unelaborated nested blocks are still reached.
		if (unelaboratedChecks == UnelaboratedChecksKind.GENERATE_BLOCKS
				|| unelaboratedChecks == UnelaboratedChecksKind.DISCRETE
				|| unelaboratedChecks == UnelaboratedChecksKind.FULL) {
			// go to generate scope
			Collection generateBlocks = semanticElement.getLocalGenerateBlocks();
			if (generateBlocks == null) {
				return;
			}
			for (IRfBlockElement generateScope : (Collection<IRfBlockElement>) generateBlocks) {
				elaborateGenerateBlock(generateScope, configuration,
						mixedLangProject.getNonElabConstantsManager(), debugZones,
						progressMonitor != null ? progressMonitor : new NullProgressMonitor());
			}
		}
	}

	/**
	 * Recursively elaborates generate blocks whose semantic enable is still 0, then descends into
	 * their nested generate blocks; anything that is not an RfGenerateBlock is ignored along with
	 * its children.
	 */
	private static void elaborateGenerateBlock(IRfBlockElement genBlock,
			ELManagerConfiguration configuration, ELConstantsManager constantsManager,
			EnumSet<ElaborationDebugZone> debugZones, IProgressMonitor monitor) {
		if (!(genBlock instanceof RfGenerateBlock)) {
			return;
		}
		RfGenerateBlock gb = (RfGenerateBlock) genBlock;
		if (0 == gb.getSemanticEnableRaw()) {
			gb.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, configuration, constantsManager,
					debugZones, monitor);
		}
		Collection generateBlocks = gb.getLocalGenerateBlocks();
		if (generateBlocks != null) {
			for (IRfBlockElement genScope : (Collection<IRfBlockElement>) generateBlocks) {
				elaborateGenerateBlock(genScope, configuration, constantsManager, debugZones, monitor);
			}
		}
	}
}
