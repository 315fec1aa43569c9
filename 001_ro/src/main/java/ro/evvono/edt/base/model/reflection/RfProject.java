package ro.evvono.edt.base.model.reflection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

import antlr.collections.AST;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEModule;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedProcessor;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.RfValueHolder;
import ro.evvono.edt.base.model.reflection.ascomputed.base.EList;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.ascomputed.IRfManager;

/**
 * Reflection model of one e project: the modules loaded in it and the packages, types, macros and
 * preprocessor defines their declarations make. The walkers fill it through the start* calls; the
 * semantic checks report through addSemanticError1/2.
 */
public class RfProject extends RfNamedElement implements IRfSingleLangProject, IRfManager, IRfScope
{
	private static final long serialVersionUID = 1L;

	/** Severity of addSemanticError1/2: 1 an error, 2 a warning. */
	public static final int SEVERITY_ERROR = 1;

	/** The parser of the last full build; an inline reparse copies its configuration. */
	public transient EParser fFullBuildEParser;

	private transient IProject project;
	private transient RfMixedLangProject mixedLangProjectParent;
	private transient AbstractRfManager rfManager;
	private transient IProgressMonitor buildProgressMonitor;
	private transient IRfProjectContent rfProjectContent;
	private transient RfCompiledFiles rfCompiledFiles = new RfCompiledFiles();
	private transient RfProjectState projectState = RfProjectState.NEW;
	private transient DVTPFModel pfModel;
	private transient ChangedFilesManager changedFilesManager = new ChangedFilesManager();
	private transient RfSpecman specman;
	private transient RfTypesUtil typesUtil;
	private transient RfStruct pseudoStruct;
	private transient AsComputedProcessor asComputedProcessor;

	private final Map<ParserPath, RfModule> modules = new LinkedHashMap<>();
	private final Map<ModuleReference, EModuleInfo> moduleInfos = new HashMap<>();
	private final Map<String, RfStruct> packages = new LinkedHashMap<>();
	private final Set<String> definedTypeNames = new HashSet<>();
	private final Set<String> definedVarNames = new HashSet<>();
	private final Map<String, Set<ModuleReference>> undeclaredTypeNameReferences = new HashMap<>();
	private final Map<String, Set<ModuleReference>> undeclaredVarNameReferences = new HashMap<>();
	private final Map<ModuleReference, Set<ModuleReference>> dependentModules = new HashMap<>();
	private final Map<String, RfMacro> macros = new LinkedHashMap<>();
	private final Map<String, RfNamedElement> preprocs = new LinkedHashMap<>();
	private final Map<String, RfTableDefine> tableDefines = new LinkedHashMap<>();
	private final Map<String, RfPredefinedScalar> cachedScalarTypes = new HashMap<>();
	private final Map<String, ClassEncap> asComputedJavaClassMap = new HashMap<>();
	private final List<Object> asComputedStore = new ArrayList<>();
	private final Map<String, Set<String>> asComputedMethodsTranslateDisable = new HashMap<>();
	private final Map<ParserPath, List<RfSemanticError>> semanticErrors = new HashMap<>();
	private final Map<String, List<String[]>> inactiveCode = new HashMap<>();
	private final List<AST> identifiers = new ArrayList<>();
	private transient List<EModuleInfo> fullBuildModuleInfos = new ArrayList<>();

	private String currentPackageName = "main";
	private boolean inSLNMode;
	private boolean inSDLMode;
	private boolean enableExtendedSemanticChecks;
	private boolean tempDisableSemanticErrorReporting;
	private long lastChangeTimestamp;
	private long lastFullBuildStartTime;
	private long lastFullBuildDuration;
	private long lastFullBuildStartMemory;
	private long lastFullBuildMemoryAllocation;
	private int anonymousIndex;
	private int inlineIndex;

	public RfProject(IProject project, RfMixedLangProject mixedLangProject, AbstractRfManager rfManager)
	{
		super(null, project == null ? "" : project.getName());
		this.project = project;
		this.mixedLangProjectParent = mixedLangProject;
		this.rfManager = rfManager;
	}

	/**
	 * How a variable declared inside a scope is bound: an implicit "it", an implicit "index", or
	 * an ordinary declared variable.
	 */
	public enum VariableKind
	{
		DEFAULT, IT, INDEX
	}

	/**
	 * Holds the element a start* call opened, so that the walker adds the nested declarations to it.
	 */
	public static class ElementContainer
	{
		/** The element the declaration names (a struct, a field ...), when there is one. */
		public RfNamedElement element;

		/** The layer the declaration adds (a struct layer, a field layer ...), when there is one. */
		public RfDefElement def;

		public ElementContainer(RfNamedElement element)
		{
			this.element = element;
		}

		public ElementContainer(RfDefElement def)
		{
			this.def = def;
		}

		public ElementContainer(RfNamedElement element, RfDefElement def)
		{
			this.element = element;
			this.def = def;
		}
	}

	/**
	 * Points at one loaded module: its path and its load index.
	 */
	public static class ModuleReference
	{
		private final ParserPath path;
		private final int moduleIndex;

		public ModuleReference(ParserPath path, int moduleIndex)
		{
			this.path = path;
			this.moduleIndex = moduleIndex;
		}

		public ParserPath getPath()
		{
			return path;
		}

		public int getModuleIndex()
		{
			return moduleIndex;
		}
	}

	/**
	 * The scopes the walker is inside of while it fills the project.
	 */
	public static class ScopeInfo
	{
	}

	@Override
	public void init(IProject project, IDVTRfManager manager, boolean initMixed)
	{
		this.project = project;
		if (manager instanceof AbstractRfManager)
		{
			this.rfManager = (AbstractRfManager) manager;
		}
		specman = new RfSpecman(this);
		typesUtil = new RfTypesUtil(this);
		asComputedProcessor = new AsComputedProcessor(this);
	}

	/**
	 * The project is its own project.
	 */
	@Override
	public RfProject getRfProject_2()
	{
		return this;
	}

	@Override
	public String getSignature()
	{
		return getName();
	}

	public IEPluginConfig getPluginConfig()
	{
		return rfManager == null ? null : rfManager.getPluginConfig();
	}

	public AbstractEModelManager getModelManager()
	{
		IEPluginConfig config = getPluginConfig();
		return config == null ? null : config.getEModelManager();
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	@Override
	public LanguageKind getLanguageKind()
	{
		return inSLNMode ? LanguageKind.SLN : LanguageKind.E;
	}

	@Override
	public String getNature()
	{
		return getPluginConfig() == null ? null : getPluginConfig().getNatureId();
	}

	@Override
	public String getBuildConfig()
	{
		return null;
	}

	public RfSpecman getSpecman()
	{
		return specman;
	}

	public RfTypesUtil getTypesUtil()
	{
		return typesUtil;
	}

	public AsComputedProcessor getAsComputedProcessor()
	{
		return asComputedProcessor;
	}

	/**
	 * The struct that holds the predefined methods of the scalar types (to_string, as_a ...).
	 */
	public RfStruct getPseudoStruct()
	{
		if (pseudoStruct == null)
		{
			pseudoStruct = new RfStruct(this, "__pseudo_struct", false);
		}
		return pseudoStruct;
	}

	public ChangedFilesManager getChangedFilesManager()
	{
		return changedFilesManager;
	}

	// ---- modes

	public boolean isInSLNMode()
	{
		return inSLNMode;
	}

	public void setInSLNMode(boolean inSLNMode)
	{
		this.inSLNMode = inSLNMode;
	}

	public boolean isInSDLMode()
	{
		return inSDLMode;
	}

	public void setInSDLMode(boolean inSDLMode)
	{
		this.inSDLMode = inSDLMode;
	}

	public boolean isSLNModule(ParserPath path)
	{
		RfModule module = getModule(path);
		return inSLNMode && (module == null || module.getLanguageKind() == LanguageKind.SLN);
	}

	public boolean isEnableExtendedSemanticChecks()
	{
		return enableExtendedSemanticChecks;
	}

	public void setEnableExtendedSemanticChecks(boolean enable)
	{
		this.enableExtendedSemanticChecks = enable;
	}

	public void setTempDisableSemanticErrorReporting(boolean disable)
	{
		this.tempDisableSemanticErrorReporting = disable;
	}

	// ---- modules

	public void addModule(RfModule module)
	{
		modules.put(module.getParserPath(), module);
		lastChangeTimestamp++;
	}

	public RfModule getModule(ParserPath path)
	{
		return path == null ? null : modules.get(path);
	}

	public RfModule getModule(IFile file)
	{
		if (file == null || file.getLocation() == null)
		{
			return null;
		}
		String path = file.getLocation().toOSString();
		for (RfModule module : modules.values())
		{
			if (path.equals(module.getParserPath().path))
			{
				return module;
			}
		}
		return null;
	}

	@Override
	public IRfFileDef getFile(ParserPath elementPath)
	{
		return getModule(elementPath);
	}

	@Override
	public IRfFileDef getFile(IResource resource)
	{
		return resource instanceof IFile ? getModule((IFile) resource) : null;
	}

	public IRfFileDef getFile(IFile file)
	{
		return getModule(file);
	}

	/**
	 * The module whose path ends with the given file name.
	 */
	public RfModule getModuleUsingLastSegment(String fileName)
	{
		for (RfModule module : modules.values())
		{
			String path = module.getParserPath().path;
			if (path.equals(fileName) || path.endsWith("/" + fileName) || path.endsWith("\\" + fileName))
			{
				return module;
			}
		}
		return null;
	}

	public Collection<RfModule> getAllModules()
	{
		return Collections.unmodifiableCollection(modules.values());
	}

	public RfModule[] getImportedModules()
	{
		return modules.values().toArray(new RfModule[0]);
	}

	public void removeModule(IEModule module)
	{
		RfModule removed = modules.remove(module.getParserPath());
		if (removed != null)
		{
			moduleInfos.remove(removed.getModuleReference());
			semanticErrors.remove(removed.getParserPath());
			lastChangeTimestamp++;
		}
	}

	public EModuleInfo getModuleInfo(ModuleReference reference)
	{
		return moduleInfos.get(reference);
	}

	public void setModuleInfo(ModuleReference reference, EModuleInfo info)
	{
		moduleInfos.put(reference, info);
	}

	public List<EModuleInfo> getFullBuildModuleInfos()
	{
		return fullBuildModuleInfos;
	}

	public void setFullBuildModuleInfos(List<EModuleInfo> infos)
	{
		this.fullBuildModuleInfos = infos != null ? infos : new ArrayList<>();
	}

	public void addDependentModuleReference(ModuleReference module, ModuleReference importingModule)
	{
		dependentModules.computeIfAbsent(module, k -> new LinkedHashSet<>()).add(importingModule);
	}

	public void addUndeclaredTypeNameReference(ModuleReference module, String name)
	{
		undeclaredTypeNameReferences.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(module);
	}

	public void addUndeclaredVarNameReference(ModuleReference module, String name)
	{
		undeclaredVarNameReferences.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(module);
	}

	// ---- packages and types

	public void setPackageName(String packageName)
	{
		this.currentPackageName = packageName;
	}

	public String getPackageName()
	{
		return currentPackageName;
	}

	public void addPackage(RfStruct pkg)
	{
		packages.put(pkg.getName(), pkg);
	}

	/**
	 * The package of the given name, made and added when there is none yet.
	 */
	public RfStruct getPackage(String name)
	{
		RfStruct pkg = packages.get(name);
		if (pkg == null)
		{
			pkg = RfStruct.createPackage(this, name);
			packages.put(name, pkg);
		}
		return pkg;
	}

	public Collection<RfStruct> getAllPackages()
	{
		return Collections.unmodifiableCollection(packages.values());
	}

	/**
	 * Finds a type by name as seen from the given package: "pkg::name" names its package, else the
	 * caller's package is looked in first, then every other package.
	 */
	public RfType getType(String callerPackage, boolean create, int kinds, String name, int maxModuleIndex)
	{
		if (name == null)
		{
			return null;
		}
		int sep = name.indexOf("::");
		if (sep > 0)
		{
			RfStruct pkg = packages.get(name.substring(0, sep));
			return pkg == null ? null : pkg.getType(name.substring(sep + 2));
		}
		RfStruct own = callerPackage == null ? null : packages.get(callerPackage);
		RfType type = own == null ? null : own.getType(name);
		if (type != null)
		{
			return type;
		}
		for (RfStruct pkg : packages.values())
		{
			type = pkg.getType(name);
			if (type != null)
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * The lookup above, made for a reference in a module: a type named but found nowhere is recorded
	 * against the name, so that defining it later rebuilds the module.
	 */
	public RfType getType(String callerPackage, Boolean create, int kinds, String name, int maxModuleIndex, ParserPath parserPath,
			LineInfo start, LineInfo end)
	{
		RfType type = getType(callerPackage, create != null && create, kinds, name, maxModuleIndex);
		if (type == null && parserPath != null)
		{
			RfModule module = getModule(parserPath);
			if (module != null)
			{
				addUndeclaredTypeNameReference(module.getModuleReference(), name);
			}
		}
		return type;
	}

	public List<RfStruct> getAllStructs()
	{
		List<RfStruct> result = new ArrayList<>();
		for (RfStruct pkg : packages.values())
		{
			for (RfType type : pkg.getTypes())
			{
				if (type instanceof RfStruct)
				{
					result.add((RfStruct) type);
				}
			}
		}
		return result;
	}

	public List<RfType> getAllTypes(boolean includePredefined, boolean includeTemplates)
	{
		List<RfType> result = new ArrayList<>();
		for (RfStruct pkg : packages.values())
		{
			for (RfType type : pkg.getTypes())
			{
				if ((includePredefined || !type.isPredefined()) && (includeTemplates || !(type instanceof RfTemplateStruct)))
				{
					result.add(type);
				}
			}
		}
		return result;
	}

	public List<RfType> getStructsWithPrefix(int leniency, String prefix)
	{
		List<RfType> result = new ArrayList<>();
		for (RfStruct struct : getAllStructs())
		{
			if (matchesPrefix(struct.getName(), prefix, leniency))
			{
				result.add(struct);
			}
		}
		return result;
	}

	public void addNewDefinedTypeName(RfType type)
	{
		definedTypeNames.add(type.getName());
	}

	public void addNewDefinedVarName(RfNamedElement member)
	{
		definedVarNames.add(member.getName());
	}

	public Set<String> getDefinedTypeNames()
	{
		return Collections.unmodifiableSet(definedTypeNames);
	}

	public Set<String> getDefinedVarNames()
	{
		return Collections.unmodifiableSet(definedVarNames);
	}

	public RfPredefinedScalar getCachedScalarType(String key)
	{
		return cachedScalarTypes.get(key);
	}

	public void setCachedScalarType(String key, RfPredefinedScalar scalar)
	{
		cachedScalarTypes.put(key, scalar);
	}

	// ---- macros and preprocessor

	public void addMacro(RfMacro macro)
	{
		macros.put(macro.getName(), macro);
	}

	public RfMacro getMacro(String name)
	{
		return macros.get(name);
	}

	public Collection<RfMacro> getAllMacros(boolean includeLocal, boolean includeDerived)
	{
		return new ArrayList<>(macros.values());
	}

	public List<RfMacro> getMacros(boolean includePredefined, boolean includeLocal, boolean includeDerived, Pattern pattern)
	{
		List<RfMacro> result = new ArrayList<>();
		for (RfMacro macro : macros.values())
		{
			if (pattern == null || pattern.matcher(macro.getName()).matches())
			{
				result.add(macro);
			}
		}
		return result;
	}

	public void addPreproc(RfNamedElement define)
	{
		preprocs.put(define.getName(), define);
	}

	public RfNamedElement getPreproc(String name)
	{
		return preprocs.get(name);
	}

	public List<RfNamedElement> getAllPreprocessing()
	{
		return new ArrayList<>(preprocs.values());
	}

	public Set<String> getAllPreprocAsString()
	{
		return new LinkedHashSet<>(preprocs.keySet());
	}

	public void addTableDefine(RfTableDefine define)
	{
		tableDefines.put(define.getName(), define);
	}

	public RfTableDefine getTableDefine(String name)
	{
		return tableDefines.get(name);
	}

	/**
	 * Records a region left out by #ifdef/#ifndef, under the line of its #if: its start and end and the condition.
	 */
	public void addInactiveCode(String ifLine, LineInfo start, LineInfo end, String condition)
	{
		inactiveCode.computeIfAbsent(ifLine, k -> new ArrayList<>()).add(new String[] { String.valueOf(start), String.valueOf(end), condition });
	}

	public void addIdentifier(AST identifier)
	{
		identifiers.add(identifier);
	}

	public Map<String, ClassEncap> getAsComputedJavaClassMap()
	{
		return asComputedJavaClassMap;
	}

	public Set<String> getAsComputedMethodsTranslateDisable(String packageName, String structName)
	{
		Set<String> result = asComputedMethodsTranslateDisable.get(packageName + "::" + structName);
		return result != null ? result : Collections.emptySet();
	}

	// ---- counters and timestamps

	public int nextAnonymousIndex()
	{
		return ++anonymousIndex;
	}

	public int getNextInlineIndex()
	{
		return ++inlineIndex;
	}

	public long getLastChangeTimestamp()
	{
		return lastChangeTimestamp;
	}

	/**
	 * Stops the build when its monitor was cancelled.
	 */
	public void checkBuildCanceled()
	{
		if (buildProgressMonitor != null && buildProgressMonitor.isCanceled())
		{
			throw new BuildCancelException();
		}
	}

	// ---- visibility

	public boolean isInSameProject(RfDefElement a, RfDefElement b)
	{
		return a != null && b != null && a.getRfProject() == b.getRfProject();
	}

	/**
	 * A declaration is seen from another one when its module was loaded no later than the other's.
	 */
	public boolean isVisibleFrom(RfDefElement declaration, RfDefElement from)
	{
		if (declaration == null || from == null)
		{
			return true;
		}
		return isVisibleFromPath(from.getParserPath(), declaration);
	}

	public boolean isVisibleFrom(ParserPath path, List<RfDefElement> declarations)
	{
		for (RfDefElement declaration : declarations)
		{
			if (isVisibleFromPath(path, declaration))
			{
				return true;
			}
		}
		return declarations.isEmpty();
	}

	public boolean isVisibleFromPath(ParserPath path, RfDefElement declaration)
	{
		RfModule from = getModule(path);
		RfModule declared = declaration == null ? null : getModule(declaration.getParserPath());
		if (from == null || declared == null)
		{
			return true;
		}
		return declared.getModuleIndex() <= from.getMaxModuleIndex();
	}

	public boolean isLayerVisibleFrom(RfDefElement layer, RfDefElement from)
	{
		return isVisibleFrom(layer, from);
	}

	public boolean isDeclarationVisible(RfDefElement declaration, RfDefElement from)
	{
		return isVisibleFrom(declaration, from);
	}

	// ---- semantic errors

	/**
	 * Reports a semantic error (severity 1) or warning (2) found while building: the message is a
	 * MessageFormat pattern over the arguments, placed at the line of the given module.
	 */
	public boolean addSemanticError1(int severity, String message, int errorId, int featureId, Map<String, String> constants, int line,
			ParserPath path, Object... args)
	{
		if (tempDisableSemanticErrorReporting || path == null)
		{
			return false;
		}
		String text = args == null || args.length == 0 ? message : MessageFormat.format(message, args);
		semanticErrors.computeIfAbsent(path, k -> new ArrayList<>()).add(new RfSemanticError(severity, text, line, path.path, 0));
		return true;
	}

	/**
	 * Reports a semantic error found by the checks run after the build; see addSemanticError1.
	 */
	public boolean addSemanticError2(int severity, String message, int errorId, int featureId, Map<String, String> constants, int line,
			ParserPath path, Object... args)
	{
		return addSemanticError1(severity, message, errorId, featureId, constants, line, path, args);
	}

	@Override
	public boolean addSemanticError(int errorId, String resourcePath, LibraryPackageScope currentScope, int lineNumber, int colNumber,
			Map<String, Object> additionalInfo, int featureId, ParserPath parserPath, Object... errorArgs)
	{
		String message = errorArgs != null && errorArgs.length > 0 && errorArgs[0] instanceof String ? (String) errorArgs[0] : String.valueOf(errorId);
		return addSemanticError1(SEVERITY_ERROR, message, errorId, featureId, null, lineNumber, parserPath);
	}

	public List<RfSemanticError> getSemanticErrors(ParserPath path)
	{
		List<RfSemanticError> result = semanticErrors.get(path);
		return result != null ? result : Collections.emptyList();
	}

	// ---- build

	@Override
	public void clean()
	{
		modules.clear();
		moduleInfos.clear();
		packages.clear();
		definedTypeNames.clear();
		definedVarNames.clear();
		undeclaredTypeNameReferences.clear();
		undeclaredVarNameReferences.clear();
		dependentModules.clear();
		macros.clear();
		preprocs.clear();
		tableDefines.clear();
		cachedScalarTypes.clear();
		semanticErrors.clear();
		inactiveCode.clear();
		identifiers.clear();
		pseudoStruct = null;
		lastChangeTimestamp++;
	}

	public void clean(IEModule module)
	{
		RfModule rfModule = getModule(module.getParserPath());
		if (rfModule != null)
		{
			semanticErrors.remove(rfModule.getParserPath());
		}
	}

	public void cleanIncrementalDeltaContainer()
	{
		changedFilesManager = new ChangedFilesManager();
	}

	public void setLastFullBuildStartTime()
	{
		lastFullBuildStartTime = System.currentTimeMillis();
	}

	public void setLastFullBuildStartMemory()
	{
		Runtime rt = Runtime.getRuntime();
		lastFullBuildStartMemory = rt.totalMemory() - rt.freeMemory();
	}

	/**
	 * Ends a full build: records its duration and memory.
	 */
	public void postFullBuild(boolean semanticChecks, boolean notify)
	{
		lastFullBuildDuration = System.currentTimeMillis() - lastFullBuildStartTime;
		Runtime rt = Runtime.getRuntime();
		lastFullBuildMemoryAllocation = rt.totalMemory() - rt.freeMemory() - lastFullBuildStartMemory;
		projectState = RfProjectState.RESTORED;
	}

	@Override
	public long getLastFullBuildDuration()
	{
		return lastFullBuildDuration;
	}

	@Override
	public long getLastFullBuildMemoryAllocation()
	{
		return lastFullBuildMemoryAllocation;
	}

	@Override
	public boolean isCompiled(ParserPath parserPath)
	{
		return modules.containsKey(parserPath);
	}

	@Override
	public Set<ParserPath> getCompiledFilesSet()
	{
		return rfCompiledFiles == null ? null : rfCompiledFiles.fCompiledFiles;
	}

	@Override
	public Set<IResource> getCompiledFileResourcesSet()
	{
		return new HashSet<>();
	}

	@Override
	public Set<ParserPath> getRawCompiledFilesSet()
	{
		return getCompiledFilesSet();
	}

	@Override
	public boolean hasSomethingToCompile()
	{
		Set<ParserPath> files = getCompiledFilesSet();
		return files != null && !files.isEmpty();
	}

	@Override
	public RfCompiledFiles getRfCompiledFiles()
	{
		return rfCompiledFiles;
	}

	@Override
	public void setRfCompiledFiles(RfCompiledFiles rfCompiledFiles)
	{
		this.rfCompiledFiles = rfCompiledFiles;
	}

	@Override
	public IRfProjectContent getRfProjectContent()
	{
		return rfProjectContent;
	}

	@Override
	public void setRfProjectContent(IRfProjectContent rfProjectContent)
	{
		this.rfProjectContent = rfProjectContent;
	}

	@Override
	public void restoreInvocationsInfo(IRfProjectContent rfProjectContent, RfCompiledFiles rfCompiledFiles, Map<String, BCFileInstance> bcFilesMap)
	{
		if (rfProjectContent != null)
		{
			this.rfProjectContent = rfProjectContent;
		}
		if (rfCompiledFiles != null)
		{
			this.rfCompiledFiles = rfCompiledFiles;
		}
	}

	@Override
	public RfProjectState getProjectState()
	{
		return projectState;
	}

	@Override
	public void setProjectState(RfProjectState state)
	{
		this.projectState = state;
	}

	@Override
	public boolean preRestore()
	{
		projectState = RfProjectState.PRE_RESTORED;
		return true;
	}

	@Override
	public void restore(IProgressMonitor restoreMonitor)
	{
		projectState = RfProjectState.RESTORED;
	}

	@Override
	public void syncCancelSave()
	{
	}

	@Override
	public RfMixedLangProject getMixedLangProjectParent()
	{
		return mixedLangProjectParent;
	}

	@Override
	public void setMixedLangProjectParent(RfMixedLangProject rfMixedLangProject)
	{
		this.mixedLangProjectParent = rfMixedLangProject;
	}

	@Override
	public void removeMixedLangProject()
	{
		mixedLangProjectParent = null;
	}

	@Override
	public void restoreMixedLangProjectPreElab(IProgressMonitor pm)
	{
	}

	@Override
	public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor)
	{
		this.buildProgressMonitor = buildProgressMonitor;
	}

	@Override
	public IProgressMonitor getBuildProgressMonitor()
	{
		return buildProgressMonitor;
	}

	/** e has no libraries. */
	@Override
	public Collection<? extends IRfLibraryElement> getLibraries()
	{
		return Collections.emptyList();
	}

	@Override
	public List<? extends IRfLibraryElement> getLibrariesWithPrefix(String prefix, int options)
	{
		return Collections.emptyList();
	}

	@Override
	public IRfLibraryElement getLibraryWithPrefix(String prefix, int options)
	{
		return null;
	}

	@Override
	public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> matchers)
	{
	}

	/**
	 * The files a macro's expansion was read from: the files of its reparse stack.
	 */
	@Override
	public Set<String> computeFilesInMacroReparseStack(IRfDefElement macro)
	{
		Set<String> result = new LinkedHashSet<>();
		if (macro != null && macro.getParserPath() != null)
		{
			result.add(macro.getParserPath().path);
		}
		return result;
	}

	@Override
	public ElementType computeElementType(IRfNamedElement element, ElementPath containingScopeElementPath)
	{
		return null;
	}

	@Override
	public ElementType computeElementType(IRfDefElement element, IRfNamedElement containingFuncOrTaskDef, ElementPath containingPkgClassInterfacePrgmElementPath)
	{
		return null;
	}

	@Override
	public IIdleListener getIdleListener()
	{
		return null;
	}

	@Override
	public void getSortCandidatesForContentAssist(IRfNamedElement[] elements, String partName)
	{
	}

	@Override
	public boolean isLintingEnabled()
	{
		return false;
	}

	@Override
	public void stopLintTracking()
	{
	}

	@Override
	public DVTPFModel getPFModel()
	{
		return pfModel;
	}

	@Override
	public void setPFModel(DVTPFModel newModel)
	{
		this.pfModel = newModel;
	}

	@Override
	public IHidBuilders getHidBuilders()
	{
		return null;
	}

	// ---- globals and tests

	/**
	 * A field of the global struct (sys and the like) whose name starts with the prefix, as seen from
	 * the given package.
	 */
	public RfField getGlobalFieldWithPrefix(String contextPackageName, int mdKind, String prefix)
	{
		RfStruct global = specman == null ? null : specman.getGlobalStruct();
		return global == null ? null : global.getFieldWithPrefix(contextPackageName, null, mdKind, prefix, 0);
	}

	public RfMethod getGlobalMethodWithPrefix(String contextPackageName, int mdKind, String prefix)
	{
		RfStruct global = specman == null ? null : specman.getGlobalStruct();
		return global == null ? null : global.getMethodWithPrefix(contextPackageName, null, mdKind, prefix, 0);
	}

	/**
	 * A member declared at or after the given position of its module is not seen yet.
	 */
	public RfStructMember filterDeclaredAfter(RfStructMember member, int referencePosition)
	{
		if (member == null || referencePosition < 0)
		{
			return member;
		}
		RfDefElement declaration = member.getDeclaration(false);
		if (declaration != null && declaration.getStartOffset() > referencePosition)
		{
			return null;
		}
		return member;
	}

	/**
	 * The test files that imported the given module.
	 */
	public Set<ParserPath> getTestFilesForModule(ParserPath path)
	{
		Set<ParserPath> result = new LinkedHashSet<>();
		RfModule module = getModule(path);
		if (module != null && module.getImportedByTest() != null)
		{
			result.add(module.getImportedByTest());
		}
		return result;
	}

	/**
	 * Two modules see each other unless both were imported by tests, and by different ones.
	 */
	public boolean importedBySameTest(ParserPath a, ParserPath b)
	{
		RfModule ma = getModule(a);
		RfModule mb = getModule(b);
		if (ma == null || mb == null || ma.getImportedByTest() == null || mb.getImportedByTest() == null)
		{
			return true;
		}
		return ma.getImportedByTest().equals(mb.getImportedByTest());
	}

	public boolean importedBySameTest(RfDefElement a, RfDefElement b)
	{
		return a == null || b == null || importedBySameTest(a.getParserPath(), b.getParserPath());
	}

	/**
	 * Drops the modules loaded by tests; returns how many modules are left.
	 */
	public int cleanTests()
	{
		modules.values().removeIf(RfModule::isDefinedInTest);
		lastChangeTimestamp++;
		return modules.size();
	}

	public List<RfModule> getAllTests()
	{
		List<RfModule> result = new ArrayList<>();
		for (RfModule module : modules.values())
		{
			if (module.isDefinedInTest())
			{
				result.add(module);
			}
		}
		return result;
	}

	/**
	 * Ends a build of the mixed-language project this project is part of.
	 */
	public void postMixedLangFullBuild()
	{
		postFullBuild(true, true);
	}

	public void postMixedLangIncrementalBuild(Set<?> filesCompiled, Set<String> skippedModules)
	{
		lastChangeTimestamp++;
	}

	// ---- the project as the outermost scope: what no module or struct declares is looked up in the global struct

	private RfStruct globalScope()
	{
		return specman == null ? null : specman.getGlobalStruct();
	}

	@Override
	public String getContextType()
	{
		return "ro.evvono.edt.templates.contextType.statement";
	}

	@Override
	public Determinant getDeterminant()
	{
		return null;
	}

	@Override
	public void setTransientDeterminant(Determinant determinant)
	{
	}

	@Override
	public Determinant getTransientDeterminant()
	{
		return getDeterminant();
	}

	@Override
	public IRfScope getEnclosingScope()
	{
		return null;
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		RfStruct global = globalScope();
		return global == null ? null : global.getFieldsWithPrefix(null, rfStruct, mask, prefix, 0);
	}

	@Override
	public RfField getFieldWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		RfStruct global = globalScope();
		return global == null ? null : global.getFieldWithPrefix(null, rfStruct, mask, prefix, 0);
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		RfStruct global = globalScope();
		return global == null ? null : global.getMethodsWithPrefix(null, rfStruct, mask, prefix, 0);
	}

	@Override
	public RfMethod getMethodWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		RfStruct global = globalScope();
		return global == null ? null : global.getMethodWithPrefix(null, rfStruct, mask, prefix, 0);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		return null;
	}

	@Override
	public RfEvent getEventWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		return null;
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		return null;
	}

	@Override
	public RfExpect getExpectWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset)
	{
		return null;
	}

	@Override
	public List<RfVar> getVariablesWithPrefix(int varElementKindMask, int scope, String prefix)
	{
		return null;
	}

	@Override
	public RfVar getVariableWithPrefix(int varElementKindMask, int scope, String prefix)
	{
		return null;
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int scope, String prefix)
	{
		return null;
	}

	@Override
	public RfArg getArgumentWithPrefix(int scope, String prefix)
	{
		return null;
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(int scope, String prefix)
	{
		return null;
	}

	@Override
	public RfEnum getEnumWithPrefix(int scope, String prefix)
	{
		return null;
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int scope, String type)
	{
		return null;
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject rfProject, int scope, String type)
	{
		return null;
	}

	@Override
	public boolean isInGlobal()
	{
		return true;
	}

	// ---- rf_manager, as the as_computed code sees the project

	/**
	 * The struct or type of the given name (get_context_type, rf_manager.get_struct_by_name).
	 */
	public IRfType get_struct_by_name(__etools_string name)
	{
		return name == null ? null : getType(null, false, -1, name.toString(), -1);
	}

	/**
	 * The modules the user loaded (the predefined and internal ones left out).
	 */
	public EList<IRfType> get_user_modules()
	{
		EList<IRfType> result = new EList<>();
		for (RfModule module : modules.values())
		{
			if (!module.isInternalModule())
			{
				result.add(module);
			}
		}
		return result;
	}

	/**
	 * Keeps an object that as_computed code writes out by number, and returns the number.
	 */
	public int asComputedStore(Object value)
	{
		asComputedStore.add(value);
		return asComputedStore.size() - 1;
	}

	/**
	 * The object kept under the given number.
	 */
	public Object asComputedStore(int index)
	{
		return index >= 0 && index < asComputedStore.size() ? asComputedStore.get(index) : null;
	}

	/**
	 * Evaluates an e expression in the project (a define's value, for example).
	 */
	public RfValueHolder eval_exp_string(__etools_string expression)
	{
		return new ExpEvaluator(this, null, null, asComputedProcessor).eval(expression);
	}

	private static boolean matchesPrefix(String name, String prefix, int leniency)
	{
		if (prefix == null || prefix.isEmpty())
		{
			return true;
		}
		return leniency == 0 ? name.equals(prefix) : name.toLowerCase().startsWith(prefix.toLowerCase());
	}
}
