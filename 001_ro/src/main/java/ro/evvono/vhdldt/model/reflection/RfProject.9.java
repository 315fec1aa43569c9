package ro.evvono.vhdldt.model.reflection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.test.TestHelper;
import ro.evvono.vhdldt.utils.Utils;

/**
 * This class represents a project reflection.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String nonTopFiles = "non-top-files";

	private transient long changeStamp;

	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	private transient IncrementalDeltaContainer deltaContainer;

	private transient Deque<IHidHolder> hidHolders;

	private transient boolean boolSetting;
	private transient FullChecksAndLibs fullChecksAndLibs;

	/**
	 * The scope stack consists of the currently resolved file, package or entity, when
	 * processing a file while building.
	 *
	 */
	private transient Deque<RfNamedElement> scopeStack;


	/**
	 * For the Mixed-language projects, this attribute references the associated
	 * Mixed-language project information
	 */
	private transient RfMixedLangProject mixedLangProject;

	private transient String currentLibraryName;
	private transient String currentPackageName;

	private transient IProgressMonitor buildProgressMonitor;


	private static transient AtomicInteger debugCounter1 = new AtomicInteger(0);
	private static transient AtomicInteger associatedTypesCount = new AtomicInteger(0);
	private static transient AtomicInteger debugCounter3 = new AtomicInteger(0);
	private static transient AtomicInteger computeAssociatedTypesTime = new AtomicInteger(0);



	public void newTempHidHolder(boolean buildContext, boolean[] ccStarted) {

		if (!buildContext && !isUndeclaredIdentifierChecks()) {
			// no elaboration, nothing to do
			return;
		}

		// The flag tells the matching getTempHidHolder call that a holder was pushed. The caller
		// must pass the same array to both calls so that push and pop stay balanced.
		ccStarted[0] = true;
		hidHolders.push(new RfHidHolder(null));
	}

	public IHidHolder getTempHidHolder(boolean[] ccStarted) {

		if (!ccStarted[0]) {
			// no elaboration, nothing to do
			return null;
		}

		// The flag is cleared before popping, so a second call with the same array returns null
		// and never pops a holder that belongs to an outer caller.
		ccStarted[0] = false;
		return hidHolders.isEmpty() ? null : hidHolders.pop();
	}



	@Override
	public void updateHolder(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.updateHolder(holder);
	}

	@Override
	public void addIdentifiers(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.addIdentifiers(holder);
	}

	@Override
	public void addOperators(IHidHolder holder) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return;
		}

		activeHidHolder.addOperators(holder);
	}

	/**
	 * Returns the current semantic scope, the top of the scope stack.
	 * 
	 * @return the current semantic scope, or null if there is none
	 */
	public RfNamedElement getSemanticScope() {
		return scopeStack != null ? scopeStack.peek() : null;
	}

	private IHidHolder getActiveHidHolder() {
		// Holders pushed by newTempHidHolder take priority over the semantic scope. A holder equal
		// to this project is skipped, which avoids delegating back into this object and recursing
		// without end.
		IHidHolder hidHolder = hidHolders.isEmpty() ? null : hidHolders.peek();
		if (hidHolder != null && hidHolder != this) {
			return hidHolder;
		}
		hidHolder = getSemanticScope();
		return hidHolder;
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return null;
		}

		// When a temporary holder is active, the current semantic scope is recorded as the
		// secondary scope of the identifier. This keeps the enclosing scope reachable once the
		// temporary holder is popped.
		if (!hidHolders.isEmpty()) {
			request.hid.setSecondaryScope(getSemanticScope());
		}

		return activeHidHolder.addIdentifier(request, access);
	}

	@Override
	public boolean removeIdentifier(String name) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return false;
		}

		// The name is not removed. True only reports that an active holder exists.
		return true;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		IHidHolder activeHidHolder = getActiveHidHolder();
		if (activeHidHolder == null) {
			return null;
		}

		return activeHidHolder.addOperator(request);
	}

	@Override
	public RfHidHolder getHidHolder() {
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
	 * Should be called only during build
	 */
	public boolean isUndeclaredIdentifierChecks() {
		// Reads the project's full-checks configuration and the current library and package names.
		// It is meaningful only while those are set for the file being built. Any exception is
		// logged, and the method then falls through to true so the checks stay enabled.
		try {
			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			Map<String, Set<String>> libPkgMap = fullChecksAndLibs.getLibraryAndPackageNames(false);

			if (fullChecksKind == FullChecksKind.FULL) {
				return true;
			}
			if (fullChecksKind == FullChecksKind.OFF) {
				return false;
			}

			if (currentLibraryName == null) {
				return false;
			}
			if (libPkgMap == null) {
				return false;
			}

			if (fullChecksKind == FullChecksKind.LIBS) {
				return libPkgMap.containsKey(currentLibraryName);
			}
			if (fullChecksKind == FullChecksKind.NOT_LIBS) {
				return !libPkgMap.containsKey(currentLibraryName);
			}

			// Only the package-based kinds remain past this point. A library with no entry in the
			// map is never checked, for PKGS and for NOT_PKGS alike.
			Set<String> set = libPkgMap.get(currentLibraryName);
			if (set == null) {
				return false;
			}

			if (currentPackageName == null) {
				return false;
			}

			if (fullChecksKind == FullChecksKind.PKGS) {
				return set.contains(currentPackageName);
			}

			if (fullChecksKind == FullChecksKind.NOT_PKGS) {
				return !set.contains(currentPackageName);
			}

			// Any kind not handled above disables the checks.
			return false;

		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}

		// Reached only when evaluating the settings threw. Failing open keeps the undeclared
		// identifier checks running instead of silently disabling them.
		return true;
	}

	/**
	 * Tells whether the undeclared identifier checks apply to the given library.
	 *
	 * @param referencedLibrary
	 * @return true if the library is checked
	 */
	protected synchronized boolean isUndeclaredIdentifierChecks(RfLibrary referencedLibrary) {
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
		Map<String, Set<String>> libPkgMap = fullChecksAndLibs.getLibraryAndPackageNames(false);

		return isLibraryChecked(fullChecksKind, libPkgMap, referencedLibrary);
	}

	private synchronized boolean isLibraryChecked(Enum<FullChecksKind> fullChecksKind, Map<String, Set<String>> libPkgMap,
			RfLibrary referencedLibrary) {
		if (fullChecksKind == FullChecksKind.FULL) {
			return true;
		}
		if (fullChecksKind == FullChecksKind.OFF) {
			return false;
		}
		if (referencedLibrary == null) {
			return false;
		}
		if (libPkgMap == null) {
			return false;
		}

		String libName = referencedLibrary.getName();

		if (fullChecksKind == FullChecksKind.LIBS) {
			return libPkgMap.containsKey(libName);
		}
		if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libPkgMap.containsKey(libName);
		}

		// Only the library-level kinds are decided here. PKGS and NOT_PKGS always yield false for
		// a library, since no package name is involved.
		return false;

	}

	protected synchronized boolean isUndeclaredIdentifierChecks(RfBlock referencedBlock) {
		FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
		Map<String, Set<String>> libPkgMap = fullChecksAndLibs.getLibraryAndPackageNames(false);

		return isBlockChecked(fullChecksKind, libPkgMap, referencedBlock);
	}

	private synchronized boolean isBlockChecked(Enum<FullChecksKind> fullChecksKind, Map<String, Set<String>> libPkgMap,
			RfBlock referencedBlock) {
		if (fullChecksKind == FullChecksKind.FULL) {
			return true;
		}
		if (fullChecksKind == FullChecksKind.OFF) {
			return false;
		}
		if (referencedBlock == null) {
			return false;
		}
		if (libPkgMap == null) {
			return false;
		}

		RfLibrary enclosingLibrary = referencedBlock.getEnclosingLibrary();
		if (enclosingLibrary == null) {
			return false;
		}

		String libName = enclosingLibrary.getName();
		if (fullChecksKind == FullChecksKind.LIBS) {
			return libPkgMap.containsKey(libName);
		}
		if (fullChecksKind == FullChecksKind.NOT_LIBS) {
			return !libPkgMap.containsKey(libName);
		}

		// For PKGS and NOT_PKGS the block name is matched against the package set of its enclosing
		// library. A library missing from the map disables the check, even under NOT_PKGS.
		Set<String> set = libPkgMap.get(libName);
		if (set == null) {
			return false;
		}

		String blockName = referencedBlock.getName();
		if (fullChecksKind == FullChecksKind.PKGS) {
			return set.contains(blockName);
		}
		if (fullChecksKind == FullChecksKind.NOT_PKGS) {
			return !set.contains(blockName);
		}

		return false;

	}

	/**
	 * Marks the visitation of the <code>element</code> in <code>visited</code>, if
	 * <code>visited</code> is not null.
	 * 
	 * @param visited
	 * @param element
	 * @return true if the element was already visited, false otherwise.
	 */
	private final boolean markVisited(Set<IRfNamedElement> visited, IRfNamedElement element) {
		// A null set turns off tracking, and every element is then processed. Otherwise the first
		// call for an element marks it and returns false, and later calls return true.
		if (visited == null) {
			return false;
		}

		if (visited.contains(element)) {
			return true;
		} else {
			// mark the current element
			visited.add(element);
		}

		return false;
	}

	/**
	 * Resolves incrementally the hids of the elements held by the incremental delta
	 * container.
	 * 
	 * @param configInfo
	 * @param setType
	 * @param libPkgNames
	 * @param processDeclaration
	 * @param processBody
	 * @param visited
	 */
	protected void resolveHidsIncremental(ConfigInfo configInfo, FullChecksKind setType, Map<String, Set<String>> libPkgNames,
			boolean processDeclaration, boolean processBody, Set<IRfNamedElement> visited) {

		// There are three passes: first-level elements, then delta elements, then the local hids
		// of the current file scopes. They share the visited set, so an element is resolved in the
		// first pass that reaches it. A build cancel stops the remaining passes without
		// propagating.
		try {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				debugCounter1.set(0);
				associatedTypesCount.set(0);
				computeAssociatedTypesTime.set(0);
			}

			// Resolve the first level elements
			if (deltaContainer.firstLevelElements != null && !deltaContainer.firstLevelElements.isEmpty()) {
				for (Collection<RfNamedElement> elements : deltaContainer.firstLevelElements.values()) {

					if (elements == null || elements.isEmpty()) {
						continue;
					}

					for (RfNamedElement element : elements) {
						// A null libPkgNames means no library filter applies. Under PKGS, a
						// library whose package set is missing or empty is skipped entirely.
						// NOT_PKGS filtering is not applied at this level.
						if (libPkgNames != null) {
							RfLibrary enclosingLibrary = element.getEnclosingLibrary();
							if (enclosingLibrary == null) {
								continue;
							}
							String libName = enclosingLibrary.getName();

							// Check if the library of the element is excluded
							boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
									|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
							if (libraryExcluded) {
								// The library of the element is not marked for checking
								continue;
							}

							Set<String> pkgs = libPkgNames.get(libName);
							if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
								// The library set of this file does not contain any of
								// the compiled packages
								continue;
							}
						}

						if (markVisited(visited, element)) {
							// the current element was already visited
							continue;
						}

						configInfo.enclosingLibrary = element.getEnclosingLibrary();
						// Declarations of predefined elements are never processed, only their
						// bodies when processBody is set.
						element.resolveHids(configInfo, processDeclaration && !element.isPredefined(), processBody,
								RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
					}
				}
			}

			// Resolve the delta elements
			if (deltaContainer.deltaElements != null && !deltaContainer.deltaElements.isEmpty()) {
				for (Set<IRfNamedElement> elements : deltaContainer.deltaElements.values()) {
					if (elements == null || elements.isEmpty()) {
						continue;
					}
					for (IRfNamedElement element : elements) {
						// Only RfNamedElement instances can be resolved here. Any other element in
						// the delta set is skipped.
						if (!(element instanceof RfNamedElement)) {
							continue;
						}

						if (libPkgNames != null) {
							RfLibrary enclosingLibrary = (RfLibrary) element.getEnclosingLibrary();
							if (enclosingLibrary == null) {
								continue;
							}
							String libName = enclosingLibrary.getName();

							// Check if the library of the element is excluded
							boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
									|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
							if (libraryExcluded) {
								// The library of the element is not marked for checking
								continue;
							}

							Set<String> pkgs = libPkgNames.get(libName);
							if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
								// The library set of this file does not contain any of
								// the compiled packages
								continue;
							}
						}

						if (markVisited(visited, element)) {
							// the current element was already visited
							continue;
						}

						configInfo.enclosingLibrary = ((RfNamedElement) element).getEnclosingLibrary();

						((RfNamedElement) element).resolveHids(configInfo, processDeclaration && !element.isPredefined(), processBody,
								IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

					}
				}
			}

			// Resolve the local hids of the current file scopes
			if (deltaContainer.currentFileScopes != null && !deltaContainer.currentFileScopes.isEmpty()) {

				for (RfNamedElement element : deltaContainer.currentFileScopes) {
					if (element == null) {
						continue;
					}
					if (libPkgNames != null) {
						RfLibrary enclosingLibrary = element.getEnclosingLibrary();
						if (enclosingLibrary == null) {
							continue;
						}
						String libName = enclosingLibrary.getName();

						// Check if the library of the element is excluded
						boolean libraryExcluded = (setType == FullChecksKind.LIBS && !libPkgNames.containsKey(libName))
								|| (setType == FullChecksKind.NOT_LIBS && libPkgNames.containsKey(libName));
						if (libraryExcluded) {
							// The library of the element is not marked for checking
							continue;
						}

						Set<String> pkgs = libPkgNames.get(libName);
						if (setType == FullChecksKind.PKGS && (pkgs == null || pkgs.isEmpty())) {
							// The library set of this file does not contain any of
							// the compiled packages
							continue;
						}
					}

					if (markVisited(visited, element)) {
						// the current element was already visited
						continue;
					}

					configInfo.enclosingLibrary = element.getEnclosingLibrary();
					element.resolveLocalHids(configInfo, processDeclaration && !element.isPredefined(), processBody);
				}
			}
		} catch (BuildCancelException e) {
			// cancellation is ignored here
		}

		// The counters are printed and only debugCounter3 is reset here. The other counters are
		// reset at the start of the next debug-mode call.
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.stdOut.println("Nof hids checks = " + debugCounter1);
			TestHelper.stdOut.println("Nof associated types = " + associatedTypesCount);
			TestHelper.stdOut.println("Nof removed action blocks = " + debugCounter3);
			TestHelper.stdOut.println("Compute associated types time = " + computeAssociatedTypesTime + " ms");
			debugCounter3.set(0);
		}
	}

	/**
	 * Process the custom pragmas in the given parser paths
	 * 
	 * @param allCompiledFiles
	 * @return true if custom pragmas were found
	 */
	private boolean processCustomPragmas(Set<ParserPath> allCompiledFiles) {
		boolean isComputed = false;
		if (allCompiledFiles == null) {
			return isComputed;
		}

		List<?> pragmas = BuildConfigManager.getCustomPragmas(this.getProject());
		Set<?> translatePragmas = BuildConfigManager.getPreprocessTranslatePragmas(this.getProject());

		if ((pragmas == null || pragmas.isEmpty()) && (translatePragmas == null || translatePragmas.isEmpty())) {
			return isComputed;
		}

		long start = System.currentTimeMillis();
		LibraryPackageScope libPkgScope = new LibraryPackageScope("[dummy]", null, RfElementPath.UNKNOWN_ELEMENT_PATH);

		for (ParserPath parserPath : allCompiledFiles) {
			List<CustomPragmaUsage> customPragmaList = Utils.getCustomPragmaUsages(this, parserPath);
			if (customPragmaList != null && !customPragmaList.isEmpty()) {
				isComputed = true;

				Deque<CustomPragmaUsage> stack = new ArrayDeque<CustomPragmaUsage>();
				List<CustomPragmaUsage> list = new ArrayList<CustomPragmaUsage>();

				for (CustomPragmaUsage pragmaUsage : customPragmaList) {
					int severity = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;
					if (pragmaUsage.getKind() == CustomPragmaUsage.Kind.START) {
						// Nesting is limited to 3 open starts. A start beyond that is reported and
						// dropped, and it is not added to the stored list.
						if (stack.size() < 3) {
							stack.push(pragmaUsage);
						} else {
							this.addSemanticError(severity, "CUSTOM_PRAGMA_NESTING_EXCEEDED: More than 3 nested custom pragmas found",
									libPkgScope, -1, -1, null, pragmaUsage.getLine(), parserPath);
						}
						continue;
					}

					// An end with no open start is reported. It is still stored, but it is never
					// marked valid.
					if (stack.isEmpty()) {
						this.addSemanticError(severity, "CUSTOM_PRAGMA_UNEXPECTED_END: No ''{0}'' start found", libPkgScope, -1, -1, null,
								pragmaUsage.getLine(), parserPath, pragmaUsage.getPragma().getStartPragma());

						list.add(pragmaUsage);
						continue;
					}

					// Only the top start may close. For example, start A, start B, end A reports a
					// mismatch and keeps B open. A later end B then closes B, and A remains to be
					// reported as having no end.
					CustomPragmaUsage startPragmaUsage = stack.pop();
					if (!startPragmaUsage.getPragmaName().equals(pragmaUsage.getPragmaName())) {
						this.addSemanticError(severity, "CUSTOM_PRAGMA_MISMATCH: Expecting ''{0}'' found ''{1}''", libPkgScope, -1, -1,
								null, pragmaUsage.getLine(), parserPath, startPragmaUsage.getPragma().getEndPragma(),
								pragmaUsage.getPragma().getEndPragma());

						// Put back the value on the stack and ignore
						stack.push(startPragmaUsage);
						list.add(pragmaUsage);
						continue;
					}

					startPragmaUsage.setValid();
					pragmaUsage.setValid();

					// The start is stored when it is closed, not when it is opened. The stored
					// list is therefore in pairing order rather than source order.
					list.add(startPragmaUsage);
					list.add(pragmaUsage);
				}

				// Detect start pragmas which have no end
				while (!stack.isEmpty()) {

					CustomPragmaUsage pragmaUsage = stack.pop();
					list.add(pragmaUsage);

					int severity = (pragmaUsage.getPragma() instanceof TranslatePragma) ? 1 : 2;

					this.addSemanticError(severity, "CUSTOM_PRAGMA_NO_END: No matching ''{0}'' end pragma found", libPkgScope, -1, -1,
							null, pragmaUsage.getLine(), parserPath, pragmaUsage.getPragma().getEndPragma());
				}

				// Store the processed pragma usages of the file
				Utils.updateCustomPragmaUsages(this, parserPath, list);

			}
		}

		DVTLogger.INSTANCE.logInfo("VHDLDT Custom pragma checks time = " + (System.currentTimeMillis() - start) + " ms");

		return isComputed;
	}

	/**
	 * Elaboration for packages and package bodies
	 * 
	 * @param packageOrBody
	 * @param configInfo
	 * @param processDeclaration
	 * @param setType
	 * @param pkgNames
	 * @param visited
	 */
	private void resolvePackage(IRfPackageElement packageOrBody, ConfigInfo configInfo, boolean processDeclaration, FullChecksKind setType,
			Set<String> pkgNames, Set<IRfNamedElement> visited) {
		// The visited check runs before the semantic-enable check, so even packages that are
		// already elaborated get marked as visited.
		checkBuildCanceled();

		// already visited?
		if (markVisited(visited, packageOrBody)) {
			return;
		}

		if (packageOrBody instanceof RfPackage || packageOrBody instanceof RfPackageBody) {
			// A non-zero value means the package was elaborated or already resolved by an earlier
			// call. It is set to 1 at the end of this method.
			if (packageOrBody.getSemanticEnableRaw() != 0) {
				// already elaborated
				return;
			}

			if (packageOrBody.isPredefined()) {
				return;
			}

			IRfLibraryElement enclosingLibrary = packageOrBody.getEnclosingLibrary();
			IRfDefElement declaration = packageOrBody.getDeclaration();
			String name = packageOrBody.getName();

			// The unelaborated warning is emitted before the package filters, so an excluded
			// package can still be reported. Package bodies are never reported. A set boolSetting
			// suppresses the warning.
			if (packageOrBody instanceof RfPackage && !boolSetting) {
				// Only packages are reported
				if (processDeclaration && !packageOrBody.isPredefined() && declaration != null && enclosingLibrary != null) {
					this.addSemanticError(
							2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated", packageOrBody.getLibPkgScope(),
							declaration.getStartOffset(), declaration.getStartOffset() + name.length(), null,
							packageOrBody.getLine(), declaration.getParserPath(), "PACKAGE", "Package",
							enclosingLibrary.getName(), name);

				}
			}

			// A null pkgNames disables the package filter.
			if (pkgNames != null && setType == FullChecksKind.PKGS && !pkgNames.contains(name)) {
				return;
			}
			if (pkgNames != null && setType == FullChecksKind.NOT_PKGS && pkgNames.contains(name)) {
				return;
			}

			// Call the resolve hids for the package and cascade
			if (packageOrBody instanceof RfPackage) {
				RfPackage pkg = (RfPackage) packageOrBody;
				// Elaborate the package hids
				pkg.resolveHids(configInfo, processDeclaration && !packageOrBody.isPredefined(), false,
						RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

				// Elaborate the package body hids
				RfPackageBody pkgBody = pkg.getPackageBody();
				if (pkgBody != null) {
					pkgBody.resolveHids(configInfo, processDeclaration && !packageOrBody.isPredefined(), false,
							RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
				}
			} else {
				RfPackageBody pkgBody = (RfPackageBody) packageOrBody;

				// Elaborate the package body hids
				pkgBody.resolveHids(configInfo, processDeclaration && !packageOrBody.isPredefined(), false,
						RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

			}

			// mark as resolved
			packageOrBody.setSemanticEnable((byte) 1);
		}
	}

	/**
	 * Procedure to elaborate the entity and its architectures
	 * 
	 * @param configInfo
	 * @param entity
	 * @param elaborationConfig
	 * @param processDeclaration
	 * @param zones
	 * @param visited
	 * @param customPragmaFiles
	 */
	private void elaborateEntity(ConfigInfo configInfo, RfEntity entity, ELManagerConfiguration elaborationConfig,
			boolean processDeclaration, EnumSet<ElaborationDebugZone> zones, Set<IRfNamedElement> visited,
			Set<ParserPath> customPragmaFiles) {
		checkBuildCanceled();

		if (entity == null || entity.isImplicit()) {
			return;
		}

		// already visited?
		if (markVisited(visited, entity)) {
			return;
		}

		RfDefElement declaration = entity.getDeclaration();
		// Values below 3 mean the entity itself was not elaborated. It is reported when
		// processDeclaration is set, and without a library or declaration the method returns
		// before touching its architectures.
		if (entity.getSemanticEnableRaw() < 3) {
			RfLibrary enclosingLibrary = entity.getEnclosingLibrary();
			if (enclosingLibrary == null) {
				return;
			}

			if (declaration == null) {
				return;
			}

			if (processDeclaration) {
				String kindInstanceText = DesignUtils.getDesignKindInstanceText(entity);
				String name = entity.getName();
				this.addSemanticError(
						2, "UNELABORATED_{0}: {1} ''{2}.{3}'' is not elaborated", entity.getLibPkgScope(), entity.getOffset(),
						entity.getOffset() + name.length(), null, entity.getLine(), declaration.getParserPath(),
						kindInstanceText.toUpperCase(), DVTStringUtil.capitalize(kindInstanceText),
						enclosingLibrary.getName(), name);

			}
		}

		// Elaborate the architectures and their generate blocks
		List<RfArchitecture> architectures = entity.getArchitectures();
		if (architectures != null && !architectures.isEmpty()) {
			for (RfArchitecture architecture : architectures) {
				if (markVisited(visited, architecture)) {
					continue;
				}
				// Only architectures with semantic-enable 0 are elaborated. Generate blocks are
				// still walked for architectures that were elaborated earlier.
				if (architecture.getSemanticEnableRaw() == 0) {
					architecture.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, elaborationConfig,
							mixedLangProject.getNonElabConstantsManager(), zones,
							buildProgressMonitor != null ? buildProgressMonitor : new NullProgressMonitor());
				}

				// inspect hierarchically the elaborated generate blocks
				Collection<IRfBlockElement> localGenerateBlocks = architecture.getLocalGenerateBlocks();
				if (localGenerateBlocks == null) {
					continue;
				}
				for (IRfBlockElement blockElement : localGenerateBlocks) {
					elaborateBlockTree(blockElement, elaborationConfig, mixedLangProject.getNonElabConstantsManager(), zones,
							buildProgressMonitor != null ? buildProgressMonitor : new NullProgressMonitor());
				}
			}
		} else {
			// process the hids of the entity in case there is nothing to
			// be elaborated
			entity.resolveHids(configInfo, processDeclaration, false, null);
		}

	}

	/**
	 * Walks the nested generate blocks depth first, elaborating each block whose semantic-enable
	 * is 0. Elements that are not RfBlock are skipped along with their subtrees.
	 */
	private static void elaborateBlockTree(IRfBlockElement element, ELManagerConfiguration elConfig, ELConstantsManager elManager,
			EnumSet<ElaborationDebugZone> elDebugZones, IProgressMonitor monitor) {
		if (!(element instanceof RfBlock)) {
			return;
		}
		RfBlock block = (RfBlock) element;

		if (block.getSemanticEnableRaw() == 0) {
			element.elaborateLocal(ELBuildPhase.ELABORATION_MAIN, elConfig, elManager, elDebugZones, monitor);
		}

		Collection<IRfBlockElement> localGenerateBlocks = block.getLocalGenerateBlocks();
		if (localGenerateBlocks != null) {
			for (IRfBlockElement nestedBlock : localGenerateBlocks) {
				elaborateBlockTree(nestedBlock, elConfig, elManager, elDebugZones, monitor);
			}
		}
	}

}
