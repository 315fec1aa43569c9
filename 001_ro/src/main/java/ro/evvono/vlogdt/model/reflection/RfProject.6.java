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





	public void setSwitchLibraryListener(IRfSwitchLibraryListener listener) {
		switchLibraryListener = listener;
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



}
