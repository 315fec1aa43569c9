package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	private static final String NON_TOP_FILES = "non-top-files"; //$NON-NLS-1$

	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);

	private static transient AtomicInteger debugCounter = new AtomicInteger(0);

	private transient Set<RfNamedElement> pendingElements;

	private transient EncryptedCodeAutoFilter encryptedCodeFilter;

	private RfProjectContent fRfProjectContent = new RfProjectContent();
	private transient IProject project;
	private transient boolean building;
	private transient RfFileDef currentFileDef;
	private transient VlogMacroZone macroZone;
	private transient String currentLibraryName;
	private transient String libraryName;
	private transient BuildScope buildScope;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient IRfSwitchLibraryListener switchLibraryListener;

	private transient SemanticErrorsTable semanticErrorsTable;

	private transient boolean libraryLocked;



	private void updateProblems(SemanticErrorsCategory[] categories, boolean clearProblems, boolean buildCausedByChange) {

		try {

			// When semantic checks are on, errors and warnings of all given categories are
			// gathered into one list and reported together; otherwise the existing semantic
			// problems are cleared.
			if (isSemanticErrorCheck() || isSemanticWarningCheck()) {
				List allErrors = new ArrayList<>();
				for (SemanticErrorsCategory category : categories) {
					Map<String, SemanticErrorsTable.ErrorsAndWarnings> errorsFromFiles = semanticErrorsTable.getErrorsByFile(category);
					for (SemanticErrorsTable.ErrorsAndWarnings wew : errorsFromFiles.values()) {
						if (wew != null && !wew.isEmpty()) {
							for (Set errors : wew.errorsByPath.values()) {
								if (errors != null && !errors.isEmpty())
									allErrors.addAll(errors);
							}
							for (Set warnings : wew.warningsByPath.values()) {
								if (warnings != null && !warnings.isEmpty())
									allErrors.addAll(warnings);
							}
						}
					}
				}

				Utils.getInstance().reportSemanticErrors(this, allErrors, buildCausedByChange);

			} else {
				DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.SEMANTIC_ERRORS.getId()).clearProblems(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.SEMANTIC_WARNINGS.getId()).clearProblems(project);
			}
			// Build duration and memory are recorded only when problems were cleared, meaning
			// after a full build.
			if (clearProblems) {
				updateLastFullBuildDuration();
				updateLastFullBuildMemory();
			}
		} catch (final Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	private void clearSyntaxErrorMarkers() {
		for (IResource resource : getCompiledFileResourcesSet()) {
			if (!(resource instanceof IFile)) {
				continue;
			}
			// Marks each compiled file with the value 1; resources that are not files are skipped.
			SyntaxErrorsManager.getInstance().markFileErrors((IFile) resource, 1);
		}
	}

	public void activeTestChangedNotification() {
	}

	public void removeFile(final ParserPath parserPath) {
		if (parserPath == null) {
			return;
		}
		// Removes the file without passing a delta container, so no incremental changes are
		// recorded.
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.remove(parserPath.toCanonical());
		if (fileDef == null) {
			return;
		}
		// don't do incremental build for this one
		fileDef.cleanUpFile(null);
	}

	public void cleanFile(ParserPath parserPath, IncrementalDeltaContainer deltaContainer) {
		if (parserPath == null) {
			return;
		}
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		if (fileDef == null) {
			return;
		}

		// In debug mode the debug counter restarts for each cleaned file.
		if (DVTLogger.INSTANCE.isDebugMode()) {
			debugCounter.set(0);
		}
		fileDef.cleanUpFile(deltaContainer);
	}

	public void setIncrementalChangedImports(boolean isExplicitImport, String pkgName, RfNamedElement scope) {
		if (deltaContainer == null) {
			return;
		}
		// Records which scopes saw an import of each package; only explicit imports mark the delta
		// dirty.
		List<RfNamedElement> prevValue = deltaContainer.changedImportElements.computeIfAbsent(pkgName, k -> new ArrayList<>());
		prevValue.add(scope);
		deltaContainer.dirty |= isExplicitImport;
	}

	public boolean isInChangedImportScope(IRfNamedElement element) {
		if (deltaContainer == null) {
			return false;
		}
		if (deltaContainer.changedImportElements.isEmpty()) {
			return false;
		}
		// Unresolved type placeholders and non-reflection elements never count as being in a
		// changed import scope.
		if (element == null || element instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
			return false;
		}
		if (!(element instanceof RfNamedElement)) {
			return false;
		}
		// Specialized classes are checked by their generic class, since only that one sits inside
		// the package.
		if (element instanceof RfSpecializedClass) {
			element = ((RfSpecializedClass) element).getGenericClass();
		}

		RfPackage pkg = element.getEnclosingScope(RfPackage.class);
		if (pkg == null) {
			return false;
		}

		String pkgName = pkg.getName();

		return deltaContainer.changedImportElements.containsKey(pkgName);
	}

	public void startWildcardImport(final String name, final int line, final int offset, final IDVTFileInstance fileInstance, final boolean regularImport, VlogMacroZone macroZone, boolean enabled) {
		this.currentFileDef = getFileDefForInstance(fileInstance);
		this.macroZone = macroZone;
		if (getCountDuplicateScopes() > 0) {
			return;
		}
		RfNamedElement scope = getImportScope();
		boolean undeclaredBlock = false;

		List<ImportInfo> importInfos = regularImport ? scope.getWildcardImports() : scope.getWildcardExports();
		int invocationNumber = ((VlogFileInstance) fileInstance).getInvocNumber();
		if (importInfos != null && !importInfos.isEmpty()) {
			for (ImportInfo importInfo : importInfos) {
				// An import counts as the same one only if invocation, package, file and line all
				// match; the macro zone is compared only outside a full build when a zone is
				// given. A match is refreshed in place instead of being added again.
				if (invocationNumber == importInfo.getInvocNumber() && importInfo.getPackageName().equals(name)
						&& importInfo.getParserPath().equals(fileInstance.getParserPath())
						&& importInfo.getLine() == line
						&& (building || macroZone == null || macroZone.equals(importInfo.getMacroZone()))) {
					undeclaredBlock = true;

					importInfo.setDirtyCleanUpFlag(false);
					importInfo.setOffset(offset);
					importInfo.setLine(line);
					importInfo.setMacroZone(this.macroZone);
					break;
				}
			}
		}
		// Only new imports go into the delta container, which marks the delta dirty so scopes that
		// import this package are reconsidered.
		if (!undeclaredBlock) {
			ImportInfo imp = new ImportInfo(name, line, offset, invocationNumber, fileInstance.getParserPath(), enabled);
			imp.setMacroZone(this.macroZone);
			if (regularImport) {
				scope.addWildcardImport(imp, this);
			} else {
				scope.addWildcardExport(imp);
			}

			if (deltaContainer != null) {
				deltaContainer.addedImportInfos.add(imp);
				setIncrementalChangedImports(true, name, scope);
			}
		}
	}

	public void startExplicitImport(final String name, final String elementName, final int line, final int offset, final IDVTFileInstance fileInstance, boolean regularImport, VlogMacroZone macroZone, boolean isEnabled) {
		this.currentFileDef = getFileDefForInstance(fileInstance);
		this.macroZone = macroZone;
		if (getCountDuplicateScopes() > 0) {
			return;
		}
		RfNamedElement scope = getImportScope();
		boolean undeclaredBlock = false;
		List<ExplicitImportInfo> explicitImports = regularImport ? scope.getExplicitImports() : scope.getExplicitExports();
		int invocationNumber = ((VlogFileInstance) fileInstance).getInvocNumber();
		if (explicitImports != null && !explicitImports.isEmpty()) {
			for (ExplicitImportInfo importInfo : explicitImports) {
				// Same matching rule as for wildcard imports, plus the imported element name must
				// match.
				if (invocationNumber == importInfo.getInvocNumber() && importInfo.getPackageName().equals(name)
						&& importInfo.getElementName().equals(elementName)
						&& importInfo.getParserPath().equals(fileInstance.getParserPath())
						&& importInfo.getLine() == line
						&& (building || macroZone == null || macroZone.equals(importInfo.getMacroZone()))
						) {
					undeclaredBlock = true;
					importInfo.setDirtyCleanUpFlag(false);
					importInfo.setOffset(offset);
					importInfo.setLine(line);
					importInfo.setMacroZone(this.macroZone);
					break;
				}
			}
		}
		if (!undeclaredBlock) {
			ExplicitImportInfo imp = new ExplicitImportInfo(name, elementName, false, line, offset, invocationNumber, fileInstance.getParserPath(), isEnabled);
			imp.setMacroZone(this.macroZone);
			if (regularImport) {
				scope.addExplicitImport(imp, this);
			} else {
				scope.addExplicitExport(imp);
			}

			if (deltaContainer != null) {
				deltaContainer.addedImportInfos.add(imp);
				setIncrementalChangedImports(true, name, scope);
			}
		}
	}

	private RfFileDef getFileDefForInstance(IDVTFileInstance fileInstance) {
		return getOrCreateFileDef((VlogFileInstance) fileInstance, false);
	}

	public void getFileDefinitionNoSemanticScope(final VlogFileInstance fileInstance) {
		ParserPath parserPath = fileInstance.getParserPath();
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		RfNamedElement fileScope = fileInstance.getSemanticScope();
		if (fileDef == null) {
			fileDef = new RfFileDef(fileInstance.getShortFileName(), fileInstance.getIndex(), parserPath,
					fileInstance.getUndeclaredElements() != null, this);
			fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
			startLibrary(resolveLibraryName(fileInstance), false);
			fileScope = buildScope.getCurrent();
			fileInstance.setSemanticScope(fileScope);
		} else {
			if (fileScope == null) {
				startLibrary(resolveLibraryName(fileInstance), false);
				fileScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(fileScope);
			}
		}
	}

	private RfFileDef getOrCreateFileDef(final VlogFileInstance fileInstance, boolean isMacroFile) {
		ParserPath parserPath = fileInstance.getParserPath();
		RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
		RfNamedElement fileScope = fileInstance.getSemanticScope();
		if (fileDef == null) {
			fileDef = new RfFileDef(fileInstance.getShortFileName(), fileInstance.getIndex(), parserPath,
					fileInstance.getUndeclaredElements() != null, this);
			fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
			startLibrary(resolveLibraryName(fileInstance), false);
			RfNamedElement newScope = buildScope.getCurrent();
			fileInstance.setSemanticScope(newScope);
			fileDef.addNamedElement(newScope);
		} else {
			// An existing file def gets a new file scope only when the instance lost its scope,
			// and never for macro files, which are handled below.
			if (!isMacroFile && fileScope == null) {
				startLibrary(resolveLibraryName(fileInstance), false);
				RfNamedElement newScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(newScope);
				fileDef.addNamedElement(newScope);
			}
		}
		// For macro files the build scope is cleared and the library restarted. A file whose scope
		// was the project itself gets a fresh scope, and any other existing scope becomes the
		// current one again.
		if (isMacroFile) {
			buildScope.clear();
			startLibrary(resolveLibraryName(fileInstance), false);
			if (fileScope != null) {
				if (fileScope instanceof RfProject) {
					RfNamedElement newScope = buildScope.getCurrent();
					fileInstance.setSemanticScope(newScope);
					fileDef.addNamedElement(newScope);
				} else {
					buildScope.reset(fileScope);
				}
			} else {
				RfNamedElement newScope = buildScope.getCurrent();
				fileInstance.setSemanticScope(newScope);
				fileDef.addNamedElement(newScope);
			}
		}
		return fileDef;
	}

	public RfLibrary getOrCreateLibrary(String name) {
		if (name == null) {
			return null;
		}
		// first remove the marker (if any)
		String strippedName = DVTStringUtil.stripMarker(name, false);

		// check if trimmed
		boolean trimmed = strippedName != null && name.length() != strippedName.length();

		// create the library if needed
		RfLibrary library = getLocalLibrary(strippedName);
		if (library == null) {
			String canonicalName = toCanonicalLibraryName(strippedName);
			library = new RfLibrary(canonicalName, trimmed);
			library.setEnclosingScope(this);


			// Every new library wildcard-imports the predefined std package, if the std library
			// already exists; the import has no file, so position fields are -1.
			RfLibrary std_library = fRfProjectContent.fLibraries.get("<std>");
			if (std_library!=null) {
				ImportInfo import_std = new ImportInfo("std", -1, -1, -1, null, false);
				import_std.setPackage(std_library.getLocalMember(RfPredefinedPackage.class, "std", true));
				library.addWildcardImport(import_std, this);
			}


			fRfProjectContent.fLibraries.put(canonicalName, library);
		}
		return library;
	}

	public RfLibrary getLocalLibrary(String name) {
		if (fRfProjectContent.fLibraries == null) {
			return null;
		}
		return fRfProjectContent.fLibraries.get(toCanonicalLibraryName(name));
	}

	private String toCanonicalLibraryName(String name) {
		// For tool-compat modes in the listed set, "worklib" maps to "work", so both names share
		// one library.
		return IBuildConfigParserConstants.iusToolCompat.contains(getToolCompat()) && "worklib".equals(name) ? "work" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@SuppressWarnings("unused")
	private String toCanonicalLibraryNameIgnoreCase(String name) {
		return IBuildConfigParserConstants.iusToolCompat.contains(getToolCompat()) && "worklib".equalsIgnoreCase(name) ? "work" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void startLibrary(String name, boolean force) {
		if (name == null) {
			return;
		}
		name = toCanonicalLibraryName(name);
		RfLibrary targetLibrary = buildScope.getLibrary();
		// A locked library can only be replaced by a forced call; switching to the library that is
		// already current does nothing.
		if (targetLibrary != null && ((libraryLocked && !force) || name.equals(targetLibrary.getName()))) {
			return;
		}

		// The lock is sticky: once a forced switch happens, later unforced switches are ignored
		// until the preprocessor resets it.
		libraryLocked |= force;

		RfLibrary newLibrary = getOrCreateLibrary(name);
		buildScope.setLibrary(newLibrary);
		currentLibraryName = name;

		if (switchLibraryListener != null) {
			switchLibraryListener.switchLibrary(newLibrary);
		}

	}

	public void resetLibraryFromPreprocessor(final VlogFileInstance fileInstance) {
		// Unlocks first, otherwise a library forced earlier would block switching back to the
		// file's own library.
		libraryLocked = false;
		startLibrary(resolveLibraryName(fileInstance), false);
	}

	public void setSwitchLibraryListener(IRfSwitchLibraryListener listener) {
		switchLibraryListener = listener;
	}

	public DefNamedElementPair startClass(WrapperInfo nameAndLine, int qualif, boolean parameterized) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfNamedElement namedElement = buildScope.getCurrent();
		String className = nameAndLine.getName();
		boolean trimmed = nameAndLine.isTrimmed();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(className);
		}

		RfClass classNE = namedElement.getLocalMember(RfClass.class, className, false, building);

		// A fresh def is built only to look up an existing one in the file; if found, the existing
		// def replaces it so the same source position is never declared twice.
		RfDefElement cls = new RfClassDef(currentFileDef, nameAndLine);


		RfDefElement def_found = currentFileDef.findDefElement(cls);

		if (def_found != null) {
			cls = def_found;
			// The class is already bound to this def, so the element is re-entered as a duplicate
			// scope; while any duplicate scope is open, import handlers return early and end
			// handlers only restore the file scope.
			if (isNamedElementInDef(classNE, def_found)) {
				pushDuplicateScope(classNE);
				pushScope(cls, classNE);
				return new DefNamedElementPair(cls, classNE);
			}
		}


		// An existing class is reused only when it has no remaining definitions, so a leftover
		// placeholder keeps its identity across rebuilds instead of being replaced.
		RfClass c = classNE != null && classNE.hasNoDefs(false) ? classNE : null;

		Collection<RfNamedElement> cmembers = null;
		// A fragment with this name holds extern declarations made before the class existed; its
		// declarations are detached from the fragment and from their files, and the name is
		// removed from the enclosing scope so the real class can take its place.
		RfFragment elem = namedElement.getFragmentWithPrefix(className, 1, 3);
		if (elem != null) {
			// old implementation candidates
			cmembers = elem.getExternImplementationCandidates();

			// remove old extern declaration
			Collection<RfDefElement> decl = elem.getDeclarations();
			if (decl != null) {
				for (RfDefElement def : decl) {
					elem.removeDef(null, def);
					def.getDefFile().removeChildDef(def);
				}

			}
			RfNamedElement ee = elem.getEnclosingScope();
			if (ee != null) {
				if (ee.internalGetMembers() != null) {
					ee.internalGetMembers().remove(className);
				}
			}
		}
		if (c != null) {
			c.init(qualif, parameterized);
		} else {
			c = new RfClass(className, trimmed, qualif, parameterized);
			namedElement.addMember(c);
		}
		RfDefElement def = c.addDeclaration(cls);
		c.setMacroZone(macroZone);

		// asign the old candidates to the new class
		if (cmembers != null && !cmembers.isEmpty()) {
			for (RfNamedElement ele : cmembers) {
				if (ele.hasNoDefs(true)) {
					continue;
				}
				c.addMember(ele);
			}
		}

		pushScope(def, c);
		return new DefNamedElementPair(def, c);
	}

	public void endClass(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, DataType parent, List<DataType> paramParent, List<IHidObject> ifaces, int label) {
		if (de == null) {
			return;
		}
		final RfClass rc = (RfClass) de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null)
			return;
		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		rc.setParentTypes(parent, paramParent, ifaces, deltaContainer);
		enterFileScope(fileInstance, rc);
		if (fileInstance != null) {
			fileInstance.endDefElement(rcd);
		}
	}
	
	public void startCuname(WrapperInfo nameAndLine) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();
		RfPackage packageElem = library.getLocalMember(RfPackage.class, nameAndLine.getName(), false, building);

		RfDefElement pkg = new RfPackageDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(pkg);
		if (def_found != null) {
			pkg = def_found;
			if (isNamedElementInDef(packageElem, def_found)) {
				pushDuplicateScope(packageElem);
				pushScope(pkg, packageElem);
				return;
			}
		}
		// A new cuname also wildcard-imports its own name into the import scope.
		if (packageElem == null) {
			String name = nameAndLine.getName();
			packageElem = new RfCuname(name);
			library.addPackage(packageElem);
			startWildcardImport(name, nameAndLine.getLine(), nameAndLine.getRealOffset(), nameAndLine.getFileInstance(), true, macroZone, nameAndLine.isEnabled());
		}
		RfDefElement def = packageElem.addDeclaration(pkg);
		pushScope(def, packageElem);
	}

	public void endCuname(final WrapperInfo nameAndLine) {
		RfNamedElement fs = buildScope.getCurrent();
		// Goes back to the file scope only if the current scope is a cuname with the same name.
		if (fs instanceof RfCuname) {
			if (fs.getName().equals(nameAndLine.getName())) {
				enterFileScope(nameAndLine.getFileInstance(), null);
			}
		}
	}

	public DefNamedElementPair startPackage(WrapperInfo nameAndLine, int qualif) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();
		String pkgName = nameAndLine.getName();
		// Holds the package name until the matching endPackage call clears it.
		libraryName = pkgName;

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(pkgName);
		}

		RfPackage packageNE = library.getLocalMember(RfPackage.class, pkgName, false, building);

		RfDefElement def_ = new RfPackageDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(def_);
		if (def_found != null) {
			def_ = def_found;
			if (isNamedElementInDef(packageNE, def_found)) {
				pushDuplicateScope(packageNE);
				pushScope(def_, packageNE);
				return new DefNamedElementPair(def_, packageNE);
			}
		}
		RfPackage pkg = packageNE != null && packageNE.hasNoDefs(false) ? packageNE : null;

		if (pkg == null) {
			pkg = new RfPackage(pkgName, nameAndLine.isTrimmed());
			library.addPackage(pkg);
		}
		pkg.setQualifiers(qualif);
		pkg.setMacroZone(macroZone);
		RfDefElement def = pkg.addDeclaration(def_);
		pushScope(def, pkg);
		return new DefNamedElementPair(def, pkg);
	}

	public void endPackage(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, int label) {
		if (de == null) {
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null) {
			return;
		}
		RfNamedElement rc = de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}
		// Cleared only for a real package end, not while duplicate scopes are open.
		libraryName = null;

		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		enterFileScope(fileInstance, rc);
		if (fileInstance != null) {
			fileInstance.endDefElement(rcd);
		}
	}

	public DefNamedElementPair startPrimitive(WrapperInfo nameAndLine, String timescale, HidImplicit[] timeprecision) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfLibrary library = buildScope.getLibrary();

		RfPrimitive primitiveNE = library.getLocalMember(RfPrimitive.class, nameAndLine.getName(), false, building);

		RfDefElement def_ = new RfPrimitiveDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(def_);
		if (def_found != null) {
			def_ = def_found;
			if (isNamedElementInDef(primitiveNE, def_found)) {
				pushDuplicateScope(primitiveNE);
				pushScope(def_, primitiveNE);
				return new DefNamedElementPair(def_, primitiveNE);
			}
		}
		RfPrimitive primitive = primitiveNE != null && primitiveNE.hasNoDefs(false) ? primitiveNE : null;

		if (primitive == null) {
			primitive = new RfPrimitive(nameAndLine.getName(), nameAndLine.isTrimmed(), timescale, timeprecision);
			library.addPrimitive(primitive);
		} else {
			// A reused primitive receives only the new time precision; the timescale string is
			// used only when the primitive is first created.
			primitive.setTimescale(timeprecision);
		}
		primitive.setMacroZone(macroZone);
		RfDefElement def = primitive.addDeclaration(def_);
		def.setDefComment(nameAndLine.getComment());
		pushScope(def, primitive);
		return new DefNamedElementPair(def, primitive);
	}

	public void endPrimitive(IDVTFileInstance fileInstance, DefNamedElementPair de, LineInfo endInfo, int label) {
		if (de == null) {
			return;
		}
		RfDefElement rcd = de.getDefElement();
		if (rcd == null)
			return;
		RfNamedElement rc = de.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(fileInstance, rc);
			return;
		}

		rcd.setEndOffset(endInfo);
		rcd.setEndLabel(label);
		enterFileScope(fileInstance, rc);
	}

	private final RfNamedElement getImportScope() {
		RfNamedElement scope = buildScope.getCurrent();
		// Imports written inside a cuname belong to its enclosing scope.
		if (scope instanceof RfCuname) {
			scope = scope.getEnclosingScope();
		}
		return scope;
	}

	public DefNamedElementPair startModule(WrapperInfo nameAndLine, int qualif, String timescale, HidImplicit[] timeprecision) {
		currentFileDef = getFileDefForInstance(nameAndLine.getFileInstance());
		macroZone = nameAndLine.getMacroZone();
		RfNamedElement namedElement = getImportScope();
		String moduleName = nameAndLine.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(moduleName);
		}

		RfModule moduleNE = namedElement.getLocalMember(RfModule.class, moduleName, false, building);

		RfDefElement module = new RfModuleDef(currentFileDef, nameAndLine);
		RfDefElement def_found = currentFileDef.findDefElement(module);
		if (def_found != null) {
			module = def_found;
			if (isNamedElementInDef(moduleNE, def_found)) {
				pushDuplicateScope(moduleNE);
				pushScope(module, moduleNE, true);
				return new DefNamedElementPair(module, moduleNE);
			}
		}

		RfModule m = moduleNE != null && moduleNE.hasNoDefs(false) ? moduleNE : null;
		if (m == null) {
			m = new RfModule(moduleName, nameAndLine.isTrimmed(), timescale, timeprecision);
			namedElement.addMember(m);

		} else {
			m.setTimescale(timeprecision);
			// A reused module is checked against the new def for implicitly included generate
			// blocks.
			checkIfExistImplicitIncludedGenerateBlocks(m, module);
		}

		// Starts each declaration as if it has no parameter port list.
		m.setMisingParameterPortList(true);
		m.setQualifiers(qualif);
		m.setMacroZone(macroZone);
		RfDefElement def = m.addDeclaration(module);
		pushScope(def, m, true);
		return new DefNamedElementPair(def, m);
	}

}
