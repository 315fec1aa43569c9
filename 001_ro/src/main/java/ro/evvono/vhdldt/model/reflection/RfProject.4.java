package ro.evvono.vhdldt.model.reflection;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.UsageBeforeDeclarationScope;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject.SemanticErrorsCategory;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.builders.VhdlBuilderUtils;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.IVhdlProject;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType.AssocTypeKind;
import ro.evvono.vhdldt.model.reflection.ImportInfo.ImportInfoKind;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.OperatorScopeCache;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;
import ro.evvono.vhdldt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	
	private RfProjectContent fRfProjectContent;
	
	private transient RfFileDef currentFileDef;
	
	private transient long changeStamp;
	
	private transient long changeStamp2;
	
	private transient long lastBuildTimestamp;
	
	private transient UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	
	private transient IncrementalDeltaContainer deltaContainer;
	
	private transient Deque<IHidHolder> hidHolders;
	
	private transient IProject project;
	
	private transient boolean analysed;
	
	private transient Deque<RfNamedElement> scopeStack;
	
	private transient RfMixedLangProject mixedLangProject;
	
	private transient RfLibrary currentLibrary;
	
	private transient String currentLibraryName;
	
	private transient boolean buildInProgress;
	
	private transient SemanticErrorsCategory semanticErrorsCategory;
	
	private transient DVTPFModel pfModel;
	
	private transient ChangedFilesManager changedFilesManager;
	
	private transient FileReferenceGraph fileReferenceGraph;
	
	private static String names[];
	
	{
		fRfProjectContent = new RfProjectContent();
	}
	
	/**
	 * Returns null when either argument is null.
	 */
	public Set<IRfNamedElement> getReferences(RfLibrary library, String anmeForTwo) {
		if (anmeForTwo == null || library == null) {
			return null;
		}
		
		return library.getReferences(anmeForTwo);
	}
	
	@Override
	public void clean() {
		clean(true);
	}
	
	@Override
	public void clean(boolean loadedPredefLibs) {
		// The steps keep this order: file definitions are cleaned before the map is cleared, and
		// the scope stack is re-seeded with the project before deepClean. Predefined libraries are
		// reloaded only after the library and file instance maps have been reset.
		buildInProgress = true;
		analysed = false;
		usageBeforeDeclarationScope = null;
		if (fRfProjectContent.fParserPath2FileDefMap != null) {
			for (RfFileDef fileDef : fRfProjectContent.fParserPath2FileDefMap.values()) {
				fileDef.deepClean();
			}
			fRfProjectContent.fParserPath2FileDefMap.clear();
		}
		deltaContainer = null;
		if (changedFilesManager != null) {
			changedFilesManager.clearFiles();
		}
		changedFilesManager = null;
		// fileReferenceGraph, scopeStack, hidHolders and mixedLangProject are used without null
		// checks, so they must already be set before clean runs.
		fileReferenceGraph.setDirty(true);
		scopeStack.clear();
		scopeStack.push(this);
		deepClean();
		hidHolders.clear();
		if (fRfProjectContent.fLibraries == null) {
			fRfProjectContent.fLibraries = new InsensitiveLinkedMap<RfLibrary>();
		} else {
			fRfProjectContent.fLibraries.clear();
		}
		if (fRfProjectContent.fFileInstancesMap == null) {
			fRfProjectContent.fFileInstancesMap = new VhdlFileInstancesMap(this);
		} else {
			fRfProjectContent.fFileInstancesMap.clear();
		}
		fWildcardUses.clear();
		
		fRfProjectContent.fPredefinedTypeHolder = new PredefinedTypeHolder();
		fRfProjectContent.fOperatorScopeCache = new OperatorScopeCache();
		
		if (fLibraryClauses != null) {
			fLibraryClauses.clear();
		}
		clearCaches();
		semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
		resetState();
		
		if (loadedPredefLibs) {
			loadPredefinedLibraries();
		}
		
		if (pfModel != null) {
			pfModel.dispose();
			pfModel = null;
		}
		
		mixedLangProject.cleanElaborationManagers();
		
	}
	
	private synchronized void loadPredefinedLibraries() {
		DVTCodeCommentsPreferences dvtCommentsPrefs = BuildConfigManager
				.getCodeCommentsPreferences(getProject());
		Set<String> prepTranslCommentSet = BuildConfigManager.getPreprocessTranslatePragmas(getProject());
		int maxJobsNo = Utils.getMaxJobsNumber(project);
		final IVhdlProject vhdlProject = Utils.getVhdlProject(project);
		boolean hasVhdlAny = BuildConfigManager.hasVhdlAny(project);
		// the 2008 libraries are loaded unless only the older standards are requested
		boolean hasVhdl2008 = BuildConfigManager.hasVhdl2008(project) || !hasVhdlAny;
		LanguageSyntax globalSyntax;
		boolean reflectionProject = BuildConfigManager.hasVhdlInvocation(project);
		// Reflection projects parse the predefined files with the 2007 syntax, whatever standard
		// is selected.
		if (reflectionProject) {
			globalSyntax = LanguageSyntax.VHDL_1076_1_2007;
		} else {
			globalSyntax = hasVhdl2008 ? LanguageSyntax.VHDL_1076_2008 : LanguageSyntax.VHDL_1076_1993;
		}
		final VhdlAMS vhdlAMS = vhdlProject.getVhdlAMS();
		
		// The four slots are the std 2008, std 1993, ieee 2008 and ieee 1993 files, in that order.
		// A slot stays null when its file is not loaded.
		names = new String[4];
		
		String pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "std_predefined_08.vhd");
		if (hasVhdl2008 && pkgName != null) {
			names[0] = pkgName;
			vhdlAMS.parseFile(pkgName, "std_08", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, null, null,
					dvtCommentsPrefs, null, false, false, null, false);
			
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "std_predefined_93.vhd");
		if (hasVhdlAny && pkgName != null) {
			names[1] = pkgName;
			vhdlAMS.parseFile(pkgName, "std_93", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "ieee_predefined_08.vhd");
		if (hasVhdl2008 && pkgName != null) {
			names[2] = pkgName;
			vhdlAMS.parseFile(pkgName, "ieee_08", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		pkgName = VhdlBuilderUtils.getPredefinedFilePath(project, "ieee_predefined_93.vhd");
		if (hasVhdlAny && pkgName != null) {
			names[3] = pkgName;
			vhdlAMS.parseFile(pkgName, "ieee_93", globalSyntax,
					this, null, false, -1, -1, maxJobsNo, prepTranslCommentSet, null,
					dvtCommentsPrefs, null, false, false, null, false);
		}
		
	}
	
	public boolean isPredefinedLibraryFile(ParserPath fileParserPath) {
		if (fileParserPath == null) {
			return true;
		}
		// Until loadPredefinedLibraries runs, no path is treated as predefined. A null path,
		// however, is always treated as predefined.
		if (names == null) {
			return false;
		}
		String path = fileParserPath.path;
		for (String name : names) {
			if (name != null && name.equals(path)) {
				return true;
			}
		}
		return false;
	}
	
	public void remove(IVhdlModule module) {
		ParserPath fz = module.getParserPath();
		if (fz == null) {
			return;
		}
		removeFile(fz);
		
	}
	
	public void removeFile(ParserPath fz) {
		if (fz == null) {
			return;
		}
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.remove(fz);
		if (fileDef == null) {
			return;
		}
		fileDef.cleanUpFile(null);
	}
	
	public void cleanFile(ParserPath fz, IncrementalDeltaContainer deltaContainer) {
		if (fz == null) {
			return;
		}
		RfFileDef fileDef = fRfProjectContent.fParserPath2FileDefMap.get(fz);
		if (fileDef == null) {
			return;
		}
		fileDef.cleanUpFile(deltaContainer);
		
		for (VhdlFileInstance instance : getFileInstancesMap().getFileInstances(fz)) {
			instance.cleanCustomPragmas();
		}
	}
	
	@Override
	protected void addMember(RfNamedElement member) {
		// Members added while no module has been started are dropped without notice.
		if (currentLibrary == null) {
			return;
		}
		currentLibrary.addMember(member);
	}
	
	public RfLibrary getCurrentLibrary() {
		return currentLibrary;
	}
	
	/**
	 * Any exception is logged and swallowed, which can leave currentLibrary or the scope stack
	 * partly set.
	 */
	public void startModule(String fileName, String libName, LanguageSyntax syntax, boolean isVendorLibrary) {
		try {
			ParserPath fz = new ParserPath(fileName);
			currentFileDef = getFileDefUsingParserPath(fz);
			// The stack is rebuilt with only the library as its base, so any scopes left open by
			// an earlier module are discarded.
			scopeStack.clear();
			
			// After the first analysis, a file that is not compiled is parsed into a shared
			// "non-top-files" library, so its units do not enter the real library namespace.
			boolean nonTopFile = analysed && (!isCompiled(fz));
			if (analysed && nonTopFile) {
				libName = "non-top-files";
			}
			/*
			 * Here we handle the library names for ieee. This library for vhdl08 should be called
			 * ieee_08
			 */
			libName = mapLibraryName("ieee".equals(libName)
					? (syntax == LanguageSyntax.VHDL_1076_2008 ? "ieee_08" : "ieee_93")
					: libName);
			currentLibraryName = libName;
			if (fRfProjectContent.fLibraries.containsKey(libName)) {
				currentLibrary = fRfProjectContent.fLibraries.get(libName);
			} else {
				currentLibrary = new RfLibrary(libName, this);
				currentLibrary.initPredefinedLibraries(syntax);
				currentLibrary.setVendorLibrary(isVendorLibrary);
				fRfProjectContent.fLibraries.put(libName, currentLibrary);
				// The predefined IEEE contexts are added only when a library is first created
				// under 2008 syntax. A library created first under another syntax never gets them.
				if (syntax == LanguageSyntax.VHDL_1076_2008) {
					RfContext ieee_bit_context = new RfContext("ieee_bit_context") {
						
						private static final long serialVersionUID = 1L;
						
						@Override
						public String getComment() {
							return "[PREDEFINED] "
									+ "Context containig the IEEE 'numeric_bit' package";
						}
						
						@Override
						public boolean isPredefined() {
							return true;
						}
					};
					ieee_bit_context.addExplicitUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_bit_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("numeric_bit", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					currentLibrary.addMember(ieee_bit_context);
					
					RfContext ieee_std_context = new RfContext("ieee_std_context") {
						
						private static final long serialVersionUID = 1L;
						
						@Override
						public String getComment() {
							return "[PREDEFINED] "
									+ "Context containing the IEEE 'std_logic_1164' and "
									+ "'numeric_std' packages";
						}
						
						@Override
						public boolean isPredefined() {
							return true;
						}
					};
					ieee_std_context.addExplicitUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_std_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("std_logic_1164", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					ieee_std_context.addWildcardUse(new ImportInfo(
							Arrays.asList(new DataTypeChunk[] {
									new DataTypeChunk("ieee", -1, -1),
									new DataTypeChunk("numeric_std", -1, -1) }),
							null, ImportInfoKind.LIBRARY_CLAUSE, -1, -1, null));
					currentLibrary.addMember(ieee_std_context);
				}
			}
			if (currentFileDef == null) {
				// Non-top files get index -1; otherwise files are numbered from 1 in the order
				// they are first registered, so the first file gets 1 while the map is empty.
				int index = nonTopFile ? -1 : fRfProjectContent.fParserPath2FileDefMap.size() + 1;
				// Predefined files still get a file definition for their elements, but they are
				// kept out of the path map, so removeFile and cleanFile never find them.
				if (!isPredefined(fileName)) {
					currentFileDef = new RfFileDef(Path.fromOSString(fileName).lastSegment(), index, fz,
							currentLibrary, syntax);
					
					fRfProjectContent.fParserPath2FileDefMap.put(fz, currentFileDef);
				} else {
					currentFileDef = new RfFileDef(Path.fromOSString(fileName).lastSegment(), index, fz,
							currentLibrary, syntax);
				}
			}
			scopeStack.push(currentLibrary);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public RfDefElement startEntity(String name, VhdlCompileInfo value, LineInfo lineInfo,
			CommentBlock commentBlock) {
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfEntity entity = stackTop.getLocalMember(RfEntity.class, name, analysed);
			RfDefElement entityDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo,
					commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(entityDef);
			
			if (deltaContainer != null) {
				deltaContainer.changedUnitNames.add(name);
			}
			// A definition already recorded for this file at the same place is reused. If it still
			// points at the same entity, the element is simply pushed again and left untouched.
			if (existing != null) {
				entityDef = existing;
				if (entity != null && entity == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(entityDef, entity);
					return entityDef;
				}
			}
			
			// An existing entity is reused only when it has no remaining definitions. Otherwise a
			// new entity is added beside it, which yields duplicates rather than merging two
			// definitions.
			if (entity == null || !entity.hasNoDefs(true)) {
				entity = null;
			}
			
			if (entity == null) {
				entity = new RfEntity(name);
				stackTop.addMember(entity);
			} else {
				entity.init(name);
			}
			RfDefElement declaration = entity.addDeclaration(entityDef);
			entity.setCompileInfo(value);
			pushScope(declaration, entity);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public void endEntity(RfDefElement entityDef, LineInfo lineInfo) {
		try {
			entityDef.setEndOffset(lineInfo);
			popScope(entityDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public RfDefElement startArchitecture(String name, VhdlCompileInfo value, DataType entityName,
			LineInfo nameLineInfo, CommentBlock commentBlock, LanguageSyntax syntax) {
		try {
			// An architecture or configuration with no entity name, for example after a syntax
			// error, is skipped, and null is returned to the caller.
			if (entityName == null || entityName.getTypeName() == null
					|| entityName.getTypeName().isEmpty()) {
				/*
				 * This can happen for example when syntax error in the code
				 */
				return null;
			}
			RfNamedElement stackTop = scopeStack.peek();
			RfLibrary currentLibrary = stackTop.getEnclosingLibrary();
			RfEntity entity = getOrCreateEntity(currentLibrary, entityName, nameLineInfo, syntax);
			RfArchitecture architecture = entity.getLocalMember(RfArchitecture.class, name,
					analysed);
			if (deltaContainer != null) {
				deltaContainer.changedUnitNames.add(name);
			}
			RfDefElement archDef = new RfDefElementWithLabel(currentFileDef, name, nameLineInfo,
					nameLineInfo, commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(archDef);
			if (existing != null) {
				archDef = existing;
				if (architecture != null && architecture == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(archDef, architecture);
					return archDef;
				}
			}
			
			if (architecture == null || !architecture.hasNoDefs(true)) {
				architecture = null;
			}
			
			if (architecture == null) {
				architecture = new RfArchitecture(name, entityName);
				entity.addMember(architecture);
			} else {
				architecture.init(name, entityName);
			}
			RfDefElement declaration = architecture.addDeclaration(archDef);
			architecture.setCompileInfo(value);
			pushScope(declaration, architecture);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	@NotNull
	private RfEntity getOrCreateEntity(RfLibrary project, DataType entityName, LineInfo nameLineInfo,
			LanguageSyntax syntax) {
		String libName = null;
		String enName = null;
		List<DataTypeChunk> typeName = entityName.getTypeName();
		
		// For a single-part name, the entity is taken from the current library. For "lib.ent", the
		// first two parts are used and any further parts are ignored.
		if (typeName.size() == 1) {
			libName = project.getName();
			enName = typeName.get(0).name;
		} else if (typeName.size() >= 2) {
			libName = typeName.get(0).name;
			enName = typeName.get(1).name;
		}
		
		// The same IEEE name mapping as in startModule, so that "ieee.x" in an architecture header
		// resolves to the library that matches the syntax.
		libName = "ieee".equals(
				libName) ? (syntax == LanguageSyntax.VHDL_1076_2008 ? "ieee_08" : "ieee_93") : libName;
		// "work" always means the enclosing library of the current scope, whatever name that
		// library has.
		RfLibrary library = "work".equalsIgnoreCase(libName) ? project
				: fRfProjectContent.fLibraries.get(mapLibraryName(libName));
		// An unknown library is created on demand with an implicit definition, so the returned
		// entity is never null.
		if (library == null) {
			String mapped = mapLibraryName(libName);
			library = new RfLibrary(mapped, this);
			fRfProjectContent.fLibraries.put(mapped, library);
			library.addDeclaration(new RfImplicitDef(currentFileDef, mapped, nameLineInfo));
		}
		RfEntity entity = null;
		
		/*
		 * 1. if there is a local entity, the returned object from duplicate is an entity in the
		 * same library that is defined in the same file. 2. if there is no local entity, but there
		 * is an accessible one, we use it. 3. if no defined entity found, then we create a new
		 * entity and mark it as is defined.
		 */
		RfDuplicate duplicate = library.getLocalMember(RfDuplicate.class, enName);
		// When the name is duplicated, the entity defined last in the current file is preferred.
		// Otherwise the plain local entity is used.
		if (duplicate == null) {// what happens if a file uses an entity defined in 2
			// different files.
			entity = library.getLocalMember(RfEntity.class, enName);
		} else {
			entity = duplicate.getLastDefMember(RfEntity.class, currentFileDef);
		}
		if (entity == null) {
			entity = library.getLocalMember(RfEntity.class, enName);
		}
		if (entity == null) {
			entity = new RfEntity(enName);
			library.addMember(entity);
			entity.addDeclaration(new RfImplicitDef(currentFileDef, enName, nameLineInfo));
		} else if (entity.getAllDefsSize() == 0) {
			entity.addDeclaration(new RfImplicitDef(currentFileDef, enName, nameLineInfo));
		}
		return entity;
	}
	
	public void endArchitecture(RfDefElement archDef, LineInfo nameEndLineInfo) {
		try {
			archDef.setEndOffset(nameEndLineInfo);
			popScope(archDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public RfDefElement startConfiguration(String name, VhdlCompileInfo value, DataType entityName,
			LineInfo nameLineInfo, CommentBlock commentBlock, LanguageSyntax syntax) {
		try {
			if (entityName == null || entityName.getTypeName() == null
					|| entityName.getTypeName().isEmpty()) {
				/*
				 * This can happen for example when syntax error in the code
				 */
				return null;
			}
			RfNamedElement stackTop = scopeStack.peek();
			RfLibrary currentLibrary = stackTop.getEnclosingLibrary();
			RfEntity entity = getOrCreateEntity(currentLibrary, entityName, nameLineInfo, syntax);
			RfConfiguration configuration = entity.getLocalMember(RfConfiguration.class, name,
					analysed);
			
			if (deltaContainer != null) {
				deltaContainer.changedUnitNames.add(name);
			}
			RfDefElement configurationDef = new RfDefElement(currentFileDef, name, nameLineInfo,
					nameLineInfo, commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(configurationDef);
			if (existing != null) {
				configurationDef = existing;
				if (configuration != null && configuration == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(configurationDef, configuration);
					return configurationDef;
				}
			}
			
			if (configuration == null || !configuration.hasNoDefs(true)) {
				configuration = null;
			}
			
			if (configuration == null) {
				configuration = new RfConfiguration(name, entityName);
				entity.addMember(configuration);
			} else {
				configuration.init(name, entityName);
			}
			RfDefElement declaration = configuration.addDeclaration(configurationDef);
			configuration.setCompileInfo(value);
			pushScope(declaration, configuration);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public void endConfiguration(RfDefElement configurationDef, LineInfo nameEndLineInfo) {
		try {
			configurationDef.setEndOffset(nameEndLineInfo);
			popScope(configurationDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Starts a verification unit.
	 * 
	 * @return the start definition
	 */
	public RfDefElement startVUnit(String name, VhdlCompileInfo value, int targetSyntax,
			List<DataTypeChunk> extension, String uuid, LineInfo nameLineInfo,
			CommentBlock commentBlock) {
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfVUnit unit = stackTop.getLocalMember(RfVUnit.class, name, analysed);
			if (deltaContainer != null) {
				deltaContainer.changedUnitNames.add(name);
			}
			RfDefElement unitDef = new RfDefElement(currentFileDef, name, nameLineInfo, nameLineInfo,
					commentBlock);
			RfDefElement existing = currentFileDef.findDefElement(unitDef);
			if (existing != null) {
				unitDef = existing;
				if (unit != null && unit == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(unitDef, unit);
					return unitDef;
				}
			}
			
			if (unit == null || !unit.hasNoDefs(true)) {
				unit = null;
			}
			
			if (unit == null) {
				unit = new RfVUnit(name, targetSyntax, extension, uuid);
				stackTop.addMember(unit);
			} else {
				unit.init(targetSyntax, extension, uuid, name);
			}
			RfDefElement declaration = unit.addDeclaration(unitDef);
			unit.setCompileInfo(value);
			pushScope(declaration, unit);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public void endVUnit(RfDefElement unitDef, LineInfo nameEndLineInfo) {
		try {
			unitDef.setEndOffset(nameEndLineInfo);
			popScope(unitDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public RfDefElement startBlock(String name, VhdlCompileInfo value, LineInfo nameLineInfo,
			BlockQualifier bQualifier, String expression, boolean fancyCount,
			CommentBlock commentBlock) {
		try {
			RfNamedElement stackTop = scopeStack.peek();
			RfBlock block = stackTop.getLocalMember(RfBlock.class, name, analysed);
			// A generate container stands for its generate branches, so the first branch is used
			// as the block to match.
			if (block instanceof RfGeneratesContainer) {
				block = ((RfGeneratesContainer) block).getFirstMember();
			}
			RfDefElement blockDef = new RfDefElementWithLabel(currentFileDef, name, nameLineInfo,
					nameLineInfo, null);
			RfDefElement existing = currentFileDef.findDefElement(blockDef);
			if (existing != null) {
				blockDef = existing;
				if (block != null && block == existing.getLastNamedElement()) {
					// by pass, as this is previously added member
					pushScope(blockDef, block);
					return blockDef;
				}
			}
			
			if (block == null || !block.hasNoDefs(true)) {
				block = null;
			}
			int blockNumber = countBlocks(stackTop, fancyCount);
			if (block == null) {
				
				block = new RfBlock(name, null, AssocTypeKind.ASSOC_UNKNOWN,
						bQualifier != null ? bQualifier.value() : 0L, expression, fancyCount,
						blockNumber);
				stackTop.addMember(block);
			} else {
				block.init(name, null, AssocTypeKind.ASSOC_UNKNOWN,
						bQualifier != null ? bQualifier.value() : 0L, expression, fancyCount,
						blockNumber);
			}
			RfDefElement declaration = block.addDeclaration(blockDef);
			block.setCompileInfo(value);
			declaration.setDefComment(commentBlock);
			pushScope(declaration, block);
			return declaration;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public void endBlock(RfDefElement blockDef, LineInfo nameEndLineInfo, String expression) {
		try {
			// Only labelled block definitions get an end offset and an expression update. Any
			// other definition is just popped.
			if (blockDef instanceof RfDefElementWithLabel) {
				blockDef.setEndOffset(nameEndLineInfo);
				RfBlock block = (RfBlock) blockDef.getNamedElement();
				// A change in the block's expression is recorded only on incremental rebuilds
				// after the first analysis, so that dependent blocks can be re-elaborated.
				if (analysed && deltaContainer != null && expression != null
						&& !expression.equals(block.getExpression())) {
					deltaContainer.changedBlocks.add(block);
				}
				block.setExpression(expression);
			}
			popScope(blockDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private static int countBlocks(RfNamedElement scope, boolean fancyCount) {
		int index = 0;
		@SuppressWarnings("unchecked")
		List<RfBlock> localBlocks = scope.getLocalMembers(RfBlock.class);
		if (localBlocks != null && !localBlocks.isEmpty()) {
			for (RfBlock block : localBlocks) {
				if (block.getDeclaration() != null && !block.isOptionalBranch()) {
					index++;
				}
			}
		}
		// Numbering is 1-based unless fancyCount is set. For example, two counted blocks give 3
		// without fancyCount and 2 with it. Optional branches and blocks without a declaration are
		// not counted.
		return index + (!fancyCount ? 1 : 0);
	}
}
