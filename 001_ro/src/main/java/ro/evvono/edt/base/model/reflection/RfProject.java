package ro.evvono.edt.base.model.reflection;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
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
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

import antlr.RecognitionException;
import antlr.collections.AST;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.FileCompileInfo;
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
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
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
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;
import ro.evvono.edt.base.model.reflection.semantic.SemanticWalker;
import ro.evvono.edt.base.r2lparser.R2LAmbiguousType;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.ReparseElement;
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
	private final Map<String, RfMacro> preprocs = new LinkedHashMap<>();
	private final Map<String, RfTableDefine> tableDefines = new LinkedHashMap<>();
	private final Map<String, RfPredefinedScalar> cachedScalarTypes = new HashMap<>();
	private final Map<String, ClassEncap> asComputedJavaClassMap = new HashMap<>();
	private final List<Object> asComputedStore = new ArrayList<>();
	private final Map<String, Set<String>> asComputedMethodsTranslateDisable = new HashMap<>();
	private final Map<ParserPath, List<RfSemanticError>> semanticErrors = new HashMap<>();
	private final Map<String, List<String[]>> inactiveCode = new HashMap<>();
	private final Map<ParserPath, RfInactiveCodeFileInfo> inactiveCodeInfos = new HashMap<>();
	private final List<AST> identifiers = new ArrayList<>();
	private transient List<EModuleInfo> fullBuildModuleInfos = new ArrayList<>();

	private String currentPackageName = "main";
	private boolean inSLNMode;
	private boolean inSDLMode;
	private boolean enableExtendedSemanticChecks = true;
	private boolean tempDisableSemanticErrorReporting;
	private long lastChangeTimestamp;
	private transient long checkedChangeTimestamp = -1;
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
		init(project, rfManager, true);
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
		asComputedProcessor = new AsComputedProcessor(this);
		specman = new RfSpecman(this);
		typesUtil = new RfTypesUtil(this);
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

	/** The editors of the project's open files, by path: they give the modules their documents */
	private transient Map<ParserPath, DVTEditor> editorsByPath;

	public void addModule(RfModule module)
	{
		modules.put(module.getParserPath(), module);
		lastChangeTimestamp++;
	}

	public RfModule getModule(ParserPath path)
	{
		return path == null ? null : modules.get(path);
	}

	@Override
	public DVTEditor getEditor(ParserPath parserPath)
	{
		return editorsByPath == null ? null : editorsByPath.get(parserPath);
	}

	/**
	 * Records the editor of the module's file and attaches the module to the editor's document: the
	 * reflection positions of its layers and identifiers, and its override indicators. With
	 * connectPositionsAfterEditorFocus the positions are left for later.
	 */
	public void connectModuleToDocument(String moduleName, ParserPath parserPath, DVTEditor editor, boolean connectPositionsAfterEditorFocus)
	{
		try
		{
			if (parserPath == null || editor == null)
			{
				return;
			}
			if (editorsByPath == null)
			{
				editorsByPath = new HashMap<ParserPath, DVTEditor>();
			}
			editorsByPath.put(parserPath, editor);

			RfModule module = getModule(parserPath);
			if (module == null)
			{
				return;
			}

			Map<Annotation, Position> overrideIndicators = new HashMap<Annotation, Position>();
			List<Position> positions = new ArrayList<Position>();
			module.connectPositionToDocument(LanguageKind.E.EDITOR_ID, overrideIndicators, false, positions);

			IDocument document = editor.getDocument();
			if (DVTFileUtils.getInstance().checkLineCount(document, null, getProject()))
			{
				DVTEditor.sendAnnotations(overrideIndicators, editor);
			}
			if (!connectPositionsAfterEditorFocus && document != null)
			{
				DVTDocumentUtils.addPositions(document, "REFLECTION", positions);
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Takes the module's positions off its document, then forgets the editor of its file.
	 */
	public void disconnectModuleFromDocument(ParserPath parserPath)
	{
		RfModule module = getModule(parserPath);
		if (module != null)
		{
			module.disconnectPositionFromDocument();
		}
		if (editorsByPath != null)
		{
			editorsByPath.remove(parserPath);
		}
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
	public IRfFileDef getFileDefUsingParserPath(ParserPath fileToSelectPath)
	{
		return getModule(fileToSelectPath);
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

	/**
	 * The element path of an e element names the file it is declared in; that file's module is the
	 * member found here.
	 */
	@Override
	public IRfNamedElement elementPathMember(String identifier, boolean isFqn, boolean treatSpecialsAsNames,
			boolean searchPackages, boolean extendedSearch, IRfNamedElement errorElement,
			Set<Class<? extends IRfNamedElement>> alreadySearched, IRfNamedElement member, ParserPath parserPath,
			int handleErrors)
	{
		return getModuleUsingLastSegment(identifier);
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
			inactiveCodeInfos.remove(removed.getParserPath());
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
		// the module's layers are made in the module's package
		currentModule.setPackageName(packageName);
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
		// an SLN component is kept as a package and is a type too
		RfStruct component = packages.get(name);
		return component != null && component.isSLNComponent() ? component : null;
	}

	/**
	 * The lookup above, made for a reference in a module: a type named but found nowhere is recorded
	 * against the name, so that defining it later rebuilds the module, and reported at the reference.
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
			if (start != null)
			{
				addSemanticError1(SEVERITY_ERROR, RfSemanticError.NO_TYPE_CALLED_2, start.realOffset, (end != null ? end : start).getEndOffset(name), null, start.line,
						parserPath, name);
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

	/**
	 * The declarations of the types whose name the type pattern matches, in the packages the
	 * namespace pattern matches (a null pattern matches any name); with subtypes, those of their
	 * child structs too. The kinds are not told apart.
	 */
	public List<RfDefElement> getTypes(int kinds, boolean includeSubtypes, Pattern namespacePattern, Pattern typePattern)
	{
		List<RfDefElement> result = new ArrayList<>();
		for (RfType type : getMatchingTypes(includeSubtypes, namespacePattern, typePattern))
		{
			result.addAll(type.getLayers());
		}
		return result;
	}

	/**
	 * The declarations of the struct members whose name the member pattern matches, in the structs
	 * the struct pattern matches; the kinds are a mask: 1 methods, 2 events, 4 fields.
	 */
	public List<RfDefElement> getStructMembers(int kinds, boolean includeSubtypes, Pattern namespacePattern,
			Pattern structPattern, Pattern memberPattern)
	{
		int[] memberTypes = { RfStruct.METHOD_MEMBER, RfStruct.EVENT_MEMBER, RfStruct.FIELD_MEMBER };
		List<RfDefElement> result = new ArrayList<>();
		for (RfType type : getMatchingTypes(includeSubtypes, namespacePattern, structPattern))
		{
			if (!(type instanceof RfStruct))
			{
				continue;
			}
			for (int i = 0; i < memberTypes.length; i++)
			{
				Map<String, ListContainer<RfStructMember>> members = ((RfStruct) type).getAllMembersOfType(memberTypes[i]);
				if ((kinds & (1 << i)) == 0 || members == null)
				{
					continue;
				}
				for (Map.Entry<String, ListContainer<RfStructMember>> entry : members.entrySet())
				{
					if (memberPattern != null && !memberPattern.matcher(entry.getKey()).matches())
					{
						continue;
					}
					for (RfStructMember member : entry.getValue())
					{
						result.addAll(member.getLayers());
					}
				}
			}
		}
		return result;
	}

	private Collection<RfType> getMatchingTypes(boolean includeSubtypes, Pattern namespacePattern, Pattern typePattern)
	{
		Set<RfType> result = new LinkedHashSet<>();
		for (RfStruct pkg : packages.values())
		{
			if (namespacePattern != null && !namespacePattern.matcher(pkg.getName()).matches())
			{
				continue;
			}
			for (RfType type : pkg.getTypes())
			{
				if (typePattern != null && !typePattern.matcher(type.getName()).matches())
				{
					continue;
				}
				result.add(type);
				if (includeSubtypes && type instanceof RfStruct && ((RfStruct) type).getChildStructs() != null)
				{
					result.addAll(((RfStruct) type).getChildStructs());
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

	/**
	 * The types whose name the prefix matches with the match flags (8 ignore case, 4 camel case, 2
	 * prefix), in the named package when it is given explicitly, else in every package. The kinds
	 * are not told apart.
	 */
	public List<RfType> getTypesWithPrefix(String packageName, boolean explicitPackage, int matchFlags, String prefix, int kinds)
	{
		List<RfType> result = new ArrayList<>();
		for (Map.Entry<String, RfStruct> pkg : packages.entrySet())
		{
			if (explicitPackage && packageName != null && !packageName.equals(pkg.getKey()))
			{
				continue;
			}
			for (RfType type : pkg.getValue().getTypes())
			{
				if (prefix == null || prefix.isEmpty() || DVTStringUtil.matchesWithFlags(type.getName(), prefix, matchFlags))
				{
					result.add(type);
				}
			}
		}
		return result;
	}

	/**
	 * The types above, without the one the excluded text names (its last word, after any "::"); a
	 * name declared in more than one package is proposed as an ambiguous type. Module visibility is
	 * not applied, as in getType.
	 */
	public List<RfNamedElement> getTypesWithPrefixConsideringAmbiguities(String packageName, boolean explicitPackage, int matchFlags,
			String prefix, int maxModuleIndex, String exclude)
	{
		String excluded = exclude == null ? "" : exclude.substring(exclude.lastIndexOf(' ') + 1);
		excluded = excluded.substring(excluded.lastIndexOf("::") < 0 ? 0 : excluded.lastIndexOf("::") + 2);
		Set<String> duplicates = getDuplicateNames();
		List<RfNamedElement> result = new ArrayList<>();
		for (RfType type : getTypesWithPrefix(packageName, explicitPackage, matchFlags, prefix, 0))
		{
			if (!type.getName().equals(excluded))
			{
				result.add(duplicates.contains(type.getName()) ? new R2LAmbiguousType(type) : type);
			}
		}
		return result;
	}

	/**
	 * The type names declared in more than one package.
	 */
	public Set<String> getDuplicateNames()
	{
		Set<String> seen = new HashSet<>();
		Set<String> duplicates = new LinkedHashSet<>();
		for (RfStruct pkg : packages.values())
		{
			for (RfType type : pkg.getTypes())
			{
				if (!seen.add(type.getName()))
				{
					duplicates.add(type.getName());
				}
			}
		}
		return duplicates;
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

	public void addPreproc(RfMacro define)
	{
		preprocs.put(define.getName(), define);
	}

	public RfMacro getPreproc(String name)
	{
		return preprocs.get(name);
	}

	public List<RfNamedElement> getAllPreprocessing()
	{
		return new ArrayList<>(preprocs.values());
	}

	/**
	 * The preprocessor defines whose name the prefix matches with the match flags.
	 */
	public List<RfNamedElement> getPreprocesingWithPrefix(int matchFlags, String prefix)
	{
		List<RfNamedElement> result = new ArrayList<>();
		for (RfMacro define : preprocs.values())
		{
			if (prefix == null || prefix.isEmpty() || DVTStringUtil.matchesWithFlags(define.getName(), prefix, matchFlags))
			{
				result.add(define);
			}
		}
		return result;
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
		// The same region by file, as 1-based lines of the module being walked.
		if (currentModule != null && start != null && end != null && start.line >= 0 && end.line >= 0) {
			inactiveCodeInfos.computeIfAbsent(currentModule.getParserPath(), k -> new RfInactiveCodeFileInfo())
					.addLineInfo(new RfInactiveCodeFileInfo.RfInactiveCodeLineInfo(start.line, end.line));
		}
	}

	/**
	 * The regions left out by preprocessing, by file.
	 */
	public Map<ParserPath, RfInactiveCodeFileInfo> getInactiveCodeInfos()
	{
		return inactiveCodeInfos;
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
		semanticErrors.computeIfAbsent(path, k -> new ArrayList<>()).add(new RfSemanticError(severity, text, line, path.path, 1));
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
		inactiveCodeInfos.clear();
		identifiers.clear();
		pseudoStruct = null;
		if (specman != null)
		{
			specman.clear(this);
		}
		lastChangeTimestamp++;
	}

	/**
	 * Builds the model of one module: RfWalker walks the module's syntax tree and fills the project
	 * through the start and end calls. An incremental build first drops the module's earlier problems;
	 * a module of the initial build is kept among the full build's modules.
	 */
	public void build(EModuleInfo moduleInfo, boolean incremental, boolean initBuild)
	{
		AST ast = moduleInfo.getModuleAST();
		if (ast == null)
		{
			return;
		}
		if (incremental)
		{
			RfModule old = getModule(moduleInfo.getParserPath());
			if (old != null)
			{
				old.cleanUpModule(this);
			}
			semanticErrors.remove(moduleInfo.getParserPath());
			inactiveCodeInfos.remove(moduleInfo.getParserPath());
		}
		RfWalker walker = new RfWalker(this, moduleInfo);
		try
		{
			walker.module(ast);
		}
		catch (RecognitionException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		RfModule module = getModule(moduleInfo.getParserPath());
		if (module != null)
		{
			setModuleInfo(module.getModuleReference(), moduleInfo);
		}
		if (initBuild)
		{
			fullBuildModuleInfos.add(moduleInfo);
		}
		lastChangeTimestamp++;
	}

	public void clean(IEModule module)
	{
		RfModule rfModule = getModule(module.getParserPath());
		if (rfModule != null)
		{
			semanticErrors.remove(rfModule.getParserPath());
			inactiveCodeInfos.remove(rfModule.getParserPath());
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
	 * Ends a full build: records its duration and memory. With semanticChecks, every module is checked
	 * (checkModules). A model already checked since its last change is not checked again.
	 */
	public void postFullBuild(boolean semanticChecks, boolean notify)
	{
		lastFullBuildDuration = System.currentTimeMillis() - lastFullBuildStartTime;
		Runtime rt = Runtime.getRuntime();
		lastFullBuildMemoryAllocation = rt.totalMemory() - rt.freeMemory() - lastFullBuildStartMemory;
		projectState = RfProjectState.RESTORED;
		if (!semanticChecks || checkedChangeTimestamp == lastChangeTimestamp)
		{
			return;
		}
		checkedChangeTimestamp = lastChangeTimestamp;
		checkModules(new ArrayList<>(modules.values()), notify, true);
	}

	/**
	 * Each element checks its layers of the given modules (in load order), then SemanticWalker walks
	 * each module's tree; with notify, the semantic errors (of every file after a full build, else of
	 * the modules' files, replacing those published for them) go to the plug-in's semantic errors
	 * manager.
	 */
	private void checkModules(List<RfModule> checked, boolean notify, boolean fullBuild)
	{
		for (RfModule module : checked)
		{
			performSemanticChecks(module.getChildren());
		}
		for (RfModule module : checked)
		{
			typeItems(module.getChildren());
		}
		// the bodies, once every layer's types are resolved
		for (RfModule module : checked)
		{
			EModuleInfo info = getModuleInfo(module.getModuleReference());
			if (info != null && info.getModuleAST() != null && !(module instanceof RfPredefinedModule))
			{
				try
				{
					new SemanticWalker(this, info, module, false).module(info.getModuleAST());
				}
				catch (BuildCancelException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		IEPluginConfig config = getPluginConfig();
		if (notify && project != null && config != null && config.getSemanticErrorsManager() != null)
		{
			Map<String, Collection<RfSemanticError>> errorsByFile = new LinkedHashMap<>();
			if (fullBuild)
			{
				semanticErrors.forEach((path, errors) -> errorsByFile.put(path.path, new ArrayList<>(errors)));
			}
			else
			{
				checked.forEach(module -> errorsByFile.put(module.getParserPath().path, new ArrayList<>(getSemanticErrors(module.getParserPath()))));
			}
			config.getSemanticErrorsManager().reparsed(project, errorsByFile, fullBuild);
		}
	}

	/**
	 * Resolves the type of each field layer (an unknown type is reported where it is written) and local variable, then
	 * runs the element's checks of the layer (and an action block's own), and goes on into the layer's own layers.
	 */
	private void performSemanticChecks(List<RfDefElement> layers)
	{
		for (RfDefElement layer : new ArrayList<>(layers))
		{
			RfNamedElement element = layer.getNamedElement();
			try
			{
				if (layer instanceof RfFieldLayer && element instanceof RfField && !(element instanceof RfFieldTypeConstraint))
				{
					WrapperType type = ((RfField) element).getTypeInfo();
					// a template parameter (baseType 10, <item'type>) names no type
					if (type != null && type.baseName != null && type.line != null && type.baseType != 10)
					{
						String name = type.packageName == null ? type.baseName : type.packageName + "::" + type.baseName;
						RfType found = getType(layer.getPackageName(), null, -1, name, layer.getMaxModuleIndex(), layer.getParserPath(), type.line,
								type.line);
						((RfField) element).setAssociatedType(RfListType.listFromType(this, found, null, type.keyName, type.listDepth));
					}
				}
				else if ((layer instanceof RfVarLayer && element != null && element.getClass() == RfVar.class && layer.getEnclosingScope() instanceof RfActionBlockLayer
						|| layer instanceof RfArgLayer && element != null && element.getClass() == RfArg.class) && ((RfVar) element).getAssociatedBaseType() == null)
				{
					// a local variable's or method argument's declared type, as a field's (an unknown local one is reported by the SemanticWalker)
					RfVar var = (RfVar) element;
					RfType found = getType(layer.getPackageName(), false, -1, var.getTypeName(), layer.getMaxModuleIndex());
					if (found != null)
					{
						var.setAssociatedType(RfListType.listFromType(this, found, null, var.getAssociatedTypeListKey(), var.getAssociatedTypeList()));
					}
				}
				if (element != null)
				{
					element.performAdditionalSemanticChecks(this, layer, layer.getStartInfo(), layer.getParserPath());
				}
				if (layer instanceof RfActionBlockLayer)
				{
					// an action block checks its own local variables (a name declared twice)
					layer.performAdditionalSemanticChecks(this, layer, layer.getStartInfo(), layer.getParserPath());
				}
			}
			catch (BuildCancelException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
			}
			performSemanticChecks(layer.getChildren());
		}
	}

	/**
	 * Gives each variable standing for the items of a list (for each, list pseudo-methods) the type of the list's items, once every
	 * declared type is resolved: the list is a field, variable or argument named alone or reached through fields.
	 */
	private void typeItems(List<RfDefElement> layers)
	{
		for (RfDefElement layer : layers)
		{
			RfNamedElement element = layer.getNamedElement();
			if (layer instanceof RfVarLayer && element instanceof RfVar && ((RfVar) element).getItemOf() != null)
			{
				IRfAssociatedType list = accessed(((RfVar) element).getItemOf(), layer, (RfVar) element);
				if (list instanceof RfNamedElement && list.getAssociatedTypeList() > 0)
				{
					((RfVar) element).setAssociatedTypeFrom(this, (RfNamedElement) list, true);
				}
				// a struct's own method named like a pseudo-method (st.count(it.id)) is called on no list: its "it" is the enclosing one
				else if (list != null && list.getAssociatedBaseType() instanceof RfStruct && ((RfVar) element).getItemOf().getNextSibling() != null
						&& ((RfVar) element).getItemOf().getNextSibling().getType() == RfWalkerTokenTypes.METHOD_INVOCATION_EXPR)
				{
					((RfVar) element).setAssociatedTypeFrom(this, ((RfDefElement) layer.getEnclosingScope()).semanticGetMember(this, layer.getPackageName(),
							"it", EnumSet.of(IRfNamedElement.ElementKind.E_VARIABLE), element.getLineInfo(), layer.getMaxModuleIndex(), layer.getParserPath(), element));
				}
			}
			typeItems(layer.getChildren());
		}
	}

	/** The field, variable or argument a name, or a field of such a struct, stands for in the scope of the variable's layer; else null. */
	private IRfAssociatedType accessed(AST path, RfDefElement layer, RfVar var)
	{
		EnumSet<IRfNamedElement.ElementKind> kinds = EnumSet.of(IRfNamedElement.ElementKind.E_FIELD, IRfNamedElement.ElementKind.E_VARIABLE);
		RfNamedElement found = null;
		if (path.getType() == RfWalkerTokenTypes.ID && layer.getEnclosingScope() instanceof RfDefElement)
		{
			found = ((RfDefElement) layer.getEnclosingScope()).semanticGetMember(this, layer.getPackageName(), path.getText(), kinds,
					var.getLineInfo(), layer.getMaxModuleIndex(), layer.getParserPath(), var);
		}
		else if (path.getType() == RfWalkerTokenTypes.FIELD_ACCESS_EXPR && path.getFirstChild() != null
				&& path.getFirstChild().getNextSibling() != null)
		{
			IRfAssociatedType left = accessed(path.getFirstChild(), layer, var);
			Object type = left == null || left.getAssociatedTypeList() > 0 ? null : left.getAssociatedBaseType();
			found = type instanceof RfStruct ? ((RfStruct) type).semanticGetMember(this, null, layer.getPackageName(), (RfStruct) type,
					path.getFirstChild().getNextSibling().getText(), kinds, 31, layer.getMaxModuleIndex(), layer.getParserPath(), null) : null;
		}
		return found instanceof IRfAssociatedType ? (IRfAssociatedType) found : null;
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
		return new LinkedHashSet<>(modules.keySet());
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

	/**
	 * The kind of an e (or SLN) definition as the outline and the GUI filters name it; null for the
	 * elements they do not show (constraints, action blocks, local variables).
	 */
	@Override
	public ElementType computeElementType(IRfNamedElement element, ElementPath containingScopeElementPath)
	{
		ElementType.ElementTypeName name = element instanceof RfMethodType ? ElementType.ElementTypeName.METHOD_TYPE
				: element instanceof RfStruct ? ElementType.ElementTypeName.STRUCT
				: element instanceof RfType ? ElementType.ElementTypeName.TYPE
				: element instanceof RfField ? ElementType.ElementTypeName.FIELD
				: element instanceof RfMethod ? ElementType.ElementTypeName.METHOD
				: element instanceof RfEvent ? ElementType.ElementTypeName.EVENT
				: element instanceof RfExpect ? ElementType.ElementTypeName.EXPECT
				: element instanceof RfMacro ? ElementType.ElementTypeName.MACRO : null;
		return name == null ? null : new ElementType(name, isSLNModule(element.getParserPath())
				? ElementType.ElementTypeLanguage.SLN : ElementType.ElementTypeLanguage.E);
	}

	/**
	 * Cover groups and "on" layers are event layers named by their event: they are told by the
	 * layer; any other definition by its named element.
	 */
	@Override
	public ElementType computeElementType(IRfDefElement element, IRfNamedElement containingFuncOrTaskDef, ElementPath containingPkgClassInterfacePrgmElementPath)
	{
		IRfNamedElement namedElement = element.getNamedElement();
		ElementType type = computeElementType(namedElement != null ? namedElement : containingFuncOrTaskDef, null);
		if (type != null && (element instanceof RfCoverLayer || element instanceof RfOnEventLayer))
		{
			return new ElementType(element instanceof RfCoverLayer ? ElementType.ElementTypeName.COVER_GROUP
					: ElementType.ElementTypeName.ONEVENT, type.getLanguage());
		}
		return type;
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
	 * The fields of the global struct whose name starts with the prefix, as seen from the given package.
	 */
	public List<RfField> getGlobalFieldsWithPrefix(String contextPackageName, int mdKind, String prefix)
	{
		RfStruct global = specman == null ? null : specman.getGlobalStruct();
		return global == null ? null : global.getFieldsWithPrefix(contextPackageName, null, mdKind, prefix, 0);
	}

	public List<RfMethod> getGlobalMethodsWithPrefix(String contextPackageName, int mdKind, String prefix)
	{
		RfStruct global = specman == null ? null : specman.getGlobalStruct();
		return global == null ? null : global.getMethodsWithPrefix(contextPackageName, null, mdKind, prefix, 0);
	}

	/**
	 * A member declared in a module loaded after the given module index (the referencing module's
	 * max module index) is not seen yet.
	 */
	public RfStructMember filterDeclaredAfter(RfStructMember member, int referencePosition)
	{
		if (member == null || referencePosition < 0)
		{
			return member;
		}
		RfDefElement declaration = member.getDeclaration(false);
		if (declaration != null && declaration.getMaxModuleIndex() > referencePosition)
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

	/**
	 * Ends an incremental build of the mixed-language project: the modules of the files compiled get
	 * the semantic checks a full build runs.
	 */
	public void postMixedLangIncrementalBuild(Set<FileCompileInfo> filesCompiled, Set<String> skippedModules)
	{
		lastChangeTimestamp++;
		List<RfModule> changed = new ArrayList<>();
		if (filesCompiled != null)
		{
			for (FileCompileInfo file : filesCompiled)
			{
				RfModule module = getModule(file.getFile());
				if (module != null)
				{
					changed.add(module);
				}
			}
		}
		checkModules(changed, true, false);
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

	// ---- building: the walker's start*/end* calls

	/** The module being walked. */
	private transient RfModule currentModule;

	/** The scopes the walker is in, innermost first: the module, struct layers, method and action block layers. */
	private transient ArrayDeque<IRfLayersParent> scopeStack = new ArrayDeque<>();

	/** The struct layers the walker is in, innermost first. */
	private transient ArrayDeque<RfStructLayer> structLayerStack = new ArrayDeque<>();

	/** The macros whose definition the walker is in. */
	private transient ArrayDeque<RfMacro> macroStack = new ArrayDeque<>();

	private transient ScopeInfo scopeInfo;
	private transient RfCoverLayer enclosingCoverLayer;
	private transient RfVarLayer perUnitInstVarLayer;
	private transient RfNamedElement currentTypeElement;
	private transient int sdlInlineBlockDepth;

	private ArrayDeque<IRfLayersParent> scopes()
	{
		if (scopeStack == null)
		{
			scopeStack = new ArrayDeque<>();
			structLayerStack = new ArrayDeque<>();
			macroStack = new ArrayDeque<>();
		}
		return scopeStack;
	}

	private IRfLayersParent currentScope()
	{
		IRfLayersParent scope = scopes().peek();
		return scope != null ? scope : currentModule;
	}

	private RfStructLayer currentStructLayer()
	{
		scopes();
		return structLayerStack.peek();
	}

	private RfStruct currentStruct()
	{
		RfStructLayer layer = currentStructLayer();
		return layer == null ? null : layer.getStruct();
	}

	private void pushStructLayer(RfStructLayer layer)
	{
		if (layer != null)
		{
			scopes().push(layer);
			structLayerStack.push(layer);
		}
	}

	private void popStructLayer()
	{
		RfStructLayer layer = structLayerStack.poll();
		if (layer != null)
		{
			scopes().remove(layer);
		}
	}

	/**
	 * Removes the innermost scope when it is of the given kind, so that an end call without its start
	 * leaves the outer scopes alone.
	 */
	private void popScope(Class<?> kind)
	{
		IRfLayersParent top = scopes().peek();
		if (top != null && kind.isInstance(top))
		{
			scopeStack.pop();
		}
	}

	private ElementContainer pushStructContainer(ElementContainer container)
	{
		if (container != null && container.def instanceof RfStructLayer)
		{
			RfStructLayer layer = (RfStructLayer) container.def;
			if (container.element == null)
			{
				container.element = layer.getStruct();
			}
			pushStructLayer(layer);
		}
		return container;
	}

	/**
	 * Opens a module; RfWalker hands on the module's indexes from its EModuleInfo (the maximal module
	 * index and the invocation index come as the last two numbers).
	 */
	public RfModule startModule(ParserPath parserPath, int clusterIndex, int moduleIndex, int maxModuleIndex, int invocationIndex,
			boolean inTop, ParserPath importedByTest, boolean isEncrypted)
	{
		String name = parserPath == null || parserPath.path == null ? "" : parserPath.path;
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		RfModule module = new RfModule(name.substring(sep + 1), clusterIndex, moduleIndex, maxModuleIndex, invocationIndex, parserPath,
				inTop, importedByTest, this, false, isEncrypted, getPluginConfig());
		addModule(module);
		currentModule = module;
		currentPackageName = "main";
		scopes().clear();
		structLayerStack.clear();
		macroStack.clear();
		return module;
	}

	/**
	 * An encrypted module has nothing to walk: it is recorded at once and stays closed.
	 */
	public RfModule encryptedModule(ParserPath parserPath, int clusterIndex, int moduleIndex, int maxModuleIndex, int invocationIndex,
			boolean inTop, ParserPath importedByTest)
	{
		RfModule module = startModule(parserPath, clusterIndex, moduleIndex, maxModuleIndex, invocationIndex, inTop, importedByTest, true);
		endModule();
		return module;
	}

	public void endModule()
	{
		scopes().clear();
		structLayerStack.clear();
		macroStack.clear();
		enclosingCoverLayer = null;
		perUnitInstVarLayer = null;
		currentTypeElement = null;
		currentModule = null;
	}

	public ScopeInfo getScopeInfo()
	{
		return scopeInfo;
	}

	public void setScopeInfo(ScopeInfo scopeInfo)
	{
		this.scopeInfo = scopeInfo;
	}

	public void startImport(String importPath, LineInfo position)
	{
		if (currentModule != null)
		{
			currentModule.addImportFilePath(importPath, position);
		}
	}

	// ---- structs

	public ElementContainer startLikeStruct(WrapperLikeStruct struct)
	{
		return startLikeStructOfKind(struct, RfStruct.KIND.STRUCT);
	}

	public ElementContainer startLikeInterface(WrapperLikeStruct struct)
	{
		return startLikeStructOfKind(struct, RfStruct.KIND.INTERFACE);
	}

	private ElementContainer startLikeStructOfKind(WrapperLikeStruct struct, RfStruct.KIND kind)
	{
		ElementContainer container = struct.isTemplate
				? currentModule.addTemplateStructLayer(true, this, struct.name, true, struct.templateParams, struct.comment, struct.startLine,
						struct.endLine, 0, struct.reparseStack, kind)
				: currentModule.addStructLayerWithKind(true, this, struct.name, false, struct.comment, struct.startLine, struct.endLine, 0,
						struct.reparseStack, kind, false);
		pushStructContainer(container);
		RfStruct rfStruct = container == null || !(container.element instanceof RfStruct) ? null : (RfStruct) container.element;
		if (rfStruct != null)
		{
			if (struct.isUnit)
			{
				rfStruct.setIsUnit(true);
			}
			// a struct of the predefined e files (any_sequence, message_logger ...)
			if (RfPredefinedCodeLoader.isPredefinedFile(currentModule.getName()))
			{
				rfStruct.setPredefined(true);
			}
			if (struct.parentName != null)
			{
				String parentPackage = struct.parentPackageName != null ? struct.parentPackageName : currentPackageName;
				RfType parent = getType(parentPackage, false, -1, struct.parentName, currentModule.getModuleIndex());
				if (parent != null)
				{
					rfStruct.setParentStructFrom(this, new RfDummyField(this, parent));
				}
			}
		}
		return container;
	}

	public void endLikeStruct()
	{
		popStructLayer();
	}

	public ElementContainer startAnotation(String name, LineInfo start, LineInfo end, CommentBlock comment, ReparseElement[] reparseStack)
	{
		return pushStructContainer(currentModule.addStructLayerOfKind(true, this, name, comment, start, end, 0, reparseStack,
				RfStruct.KIND.ANNOTATION, false));
	}

	public ElementContainer startExtendStruct(WrapperExtendStruct struct, boolean templated)
	{
		RfStructLayer layer = currentModule.addStructLayer(templated, true, this, struct.baseName, struct.packageName,
				struct.fullName == null ? "" : struct.fullName, struct.comment, struct.startLine, struct.endLine, struct.reparseStack, false);
		if (layer != null && struct.fullName != null && !struct.fullName.isEmpty())
		{
			// The layer is made with the type's name as its determinant; a when layer is of its subtype ("FAST env").
			layer.setDeterminant(new Determinant(struct.fullName));
		}
		return pushStructContainer(new ElementContainer(layer));
	}

	public void endExtendStruct()
	{
		popStructLayer();
	}

	public RfStructLayer startWhenStruct(WrapperExtendStruct struct)
	{
		ElementContainer container = startExtendStruct(struct, false);
		return container == null ? null : (RfStructLayer) container.def;
	}

	public void endWhenStruct()
	{
		popStructLayer();
	}

	/**
	 * The name of the struct the walker is in.
	 */
	public String getStructName()
	{
		RfStruct struct = currentStruct();
		return struct == null ? null : struct.getName();
	}

	// ---- types

	public ElementContainer startType(WrapperType type, int flags, ReparseElement[] reparseStack)
	{
		RfScalarTypeLayer layer = currentModule.addScalarTypeLayer(true, this, type.name, type.baseName, type.baseName,
				type.enums != null && !type.enums.isEmpty(), type.enums, type.ranges, type.comment, type.line,
				type.endLine != null ? type.endLine : type.line, flags, reparseStack);
		currentTypeElement = layer == null ? null : layer.getNamedElement();
		return new ElementContainer(currentTypeElement, layer);
	}

	public void endType()
	{
		currentTypeElement = null;
	}

	/**
	 * "extend TYPE: [items]": a new layer of the type with the added enum items.
	 */
	public ElementContainer startExtendType(WrapperType type)
	{
		RfType extended = getType(currentPackageName, false, -1, type.baseName, currentModule.getModuleIndex());
		return extendType(extended, type);
	}

	private ElementContainer extendType(RfType extended, WrapperType type)
	{
		if (extended == null)
		{
			return null;
		}
		LineInfo end = type.endLine != null ? type.endLine : type.line;
		RfScalarTypeLayer layer = new RfScalarTypeLayer(currentPackageName, 2, type.line, end, type.comment, currentModule,
				type.reparseStack);
		extended.addLayer(layer);
		layer.addEnumItems(currentModule, type.line, type.enums, extended);
		currentTypeElement = extended;
		return new ElementContainer(extended, layer);
	}

	public void endExtendType()
	{
		currentTypeElement = null;
	}

	public ElementContainer startSLNType(WrapperType type, int flags, ReparseElement[] reparseStack)
	{
		RfStruct struct = currentStruct();
		if (struct == null)
		{
			return startType(type, flags, reparseStack);
		}
		LineInfo end = type.endLine != null ? type.endLine : type.line;
		RfScalarTypeLayer layer = currentModule.addScalarTypeInStructLayer(true, this, struct, type.name, type.baseName, type.baseName,
				type.enums != null && !type.enums.isEmpty(), type.enums, type.ranges, type.comment, type.line, end, flags, reparseStack);
		currentTypeElement = layer == null ? null : layer.getNamedElement();
		return new ElementContainer(currentTypeElement, layer);
	}

	public ElementContainer startSLNExtendType(WrapperType type)
	{
		RfStruct struct = currentStruct();
		// the walker names an extended type by its base name
		String name = type.name != null ? type.name : type.baseName;
		RfType extended = struct == null || name == null ? null : struct.getType(name);
		return extendType(extended != null ? extended : getType(currentPackageName, false, -1, name, currentModule.getModuleIndex()),
				type);
	}

	public ElementContainer startMethodType(WrapperMethod method)
	{
		RfMethodTypeLayer layer = currentModule.addMethodTypeLayer(true, this, method, 0, method.toClean);
		return pushStructContainer(new ElementContainer(layer));
	}

	public void endMethodType()
	{
		popStructLayer();
	}

	// ---- struct members

	public ElementContainer startField(String name, WrapperType type, boolean isInstance, boolean isGenerated, boolean isPhysical,
			int accessModifier, boolean isTcEvent, boolean isSLNTokenField, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfFieldLayer field = layer.getStruct().addFieldLayer(this, currentModule, layer, name, type, isInstance, isGenerated, isPhysical,
				accessModifier, isTcEvent, isSLNTokenField, reparseStack);
		if (field != null && type.baseName == null && type.enums != null && field.getNamedElement() instanceof RfField)
		{
			// name : [A, B]: the enum type the field declares, named after the field in a package named after the struct
			RfScalarTypeLayer enumLayer = currentModule.addEnumTypeInStructLayer(true, this, layer.getStruct(), name, currentPackageName, true,
					type.enums, type.comment, type.line, type.endLine != null ? type.endLine : type.line, reparseStack);
			((RfField) field.getNamedElement()).setAssociatedType(
					RfListType.listFromType(this, (RfType) enumLayer.getNamedElement(), null, type.keyName, type.listDepth));
		}
		return field == null ? null : new ElementContainer(field.getNamedElement(), field);
	}

	public ElementContainer startSLNConstStatement(String name, WrapperType type, ReparseElement[] reparseStack)
	{
		return startField(name, type, false, false, false, 0, false, false, reparseStack);
	}

	public ElementContainer startFieldTypeConstraint(String name, WrapperType type, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		RfFieldLayer field = layer == null ? null
				: layer.getStruct().addFieldTypeConstraintLayer(this, currentModule, layer, name, type, reparseStack);
		return field == null ? null : new ElementContainer(field.getNamedElement(), field);
	}

	public ElementContainer startFieldPropConstraint(String name, String originalField, String constraintName, CommentBlock comment,
			LineInfo position, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		RfFieldLayer field = layer == null ? null
				: layer.getStruct().addFieldPropConstraintLayer(this, currentModule, layer, name, originalField, constraintName, comment,
						position, reparseStack);
		return field == null ? null : new ElementContainer(field.getNamedElement(), field);
	}

	public ElementContainer startMethod(WrapperMethod method)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfMethodLayer methodLayer = layer.getStruct().addMethodLayer(this, currentModule, layer, method, method.flags);
		if (methodLayer == null)
		{
			return null;
		}
		scopes().push(methodLayer);
		return new ElementContainer(methodLayer.getMethod(), methodLayer);
	}

	public void endMethod()
	{
		popScope(RfActionBlockLayer.class);
	}

	/**
	 * A global method goes into a layer of the global struct that this module adds.
	 */
	public ElementContainer startGlobalMethod(WrapperMethod method)
	{
		RfStruct global = globalScope();
		if (global == null)
		{
			return null;
		}
		RfStructLayer layer = new RfStructLayer(global.getName(), currentPackageName, 2, method.startLine, method.endLine, method.comment,
				currentModule, method.toClean);
		global.addLayer(layer);
		RfMethodLayer methodLayer = global.addMethodLayer(this, currentModule, layer, method, method.flags);
		if (methodLayer == null)
		{
			return null;
		}
		scopes().push(methodLayer);
		return new ElementContainer(methodLayer.getMethod(), methodLayer);
	}

	public ElementContainer startArg(String name, WrapperType type)
	{
		IRfLayersParent scope = scopes().peek();
		if (!(scope instanceof RfMethodLayer))
		{
			return null;
		}
		RfArgLayer arg = ((RfMethodLayer) scope).startArgLayer(this, name, type);
		return arg == null ? null : new ElementContainer(arg.getNamedElement(), arg);
	}

	public ElementContainer startGlobalMethodArg(String name, WrapperType type)
	{
		return startArg(name, type);
	}

	/**
	 * A port attribute: a method on the port's type, declared without a body.
	 */
	public void startPortAttribute(WrapperMethod method)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer != null)
		{
			layer.getStruct().addMethodLayer(this, currentModule, layer, method, method.flags);
		}
	}

	public ElementContainer startEvent(WrapperMethod event, ArrayList<RfWalker.Arg> args)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfEventLayer eventLayer = layer.getStruct().addEventLayer(this, currentModule, layer, event.name, event.modifierKind, event.startLine,
				event.comment, event.flags, event.toClean);
		return eventLayer == null ? null : new ElementContainer(eventLayer.getNamedElement(), eventLayer);
	}

	public ElementContainer startOnEvent(String eventName, LineInfo position, LineInfo end, CommentBlock comment, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfMethodLayer onLayer = layer.getStruct().addOnEventLayer(this, currentModule, layer, eventName, position, end, comment, reparseStack);
		return onLayer == null ? null : new ElementContainer(onLayer.getNamedElement(), onLayer);
	}

	public ElementContainer startExpect(boolean isExpect, String name, String body, boolean defaultAction, String errorAction, int kind,
			LineInfo start, LineInfo end, CommentBlock comment, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		// a named expect or assume is the member of its name (is only replaces it); an anonymous one is named by its body
		RfExpectLayer expect = layer.getStruct().addExpectLayer(this, currentModule, layer, name != null ? name : body, !isExpect, name,
				defaultAction, errorAction, kind, start, end, comment, reparseStack);
		return expect == null ? null : new ElementContainer(expect.getNamedElement(), expect);
	}

	public ElementContainer startConstraint(String body, int modifiers, LineInfo start, LineInfo end, CommentBlock comment,
			ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfConstraintLayer constraint = layer.getStruct().addConstraintLayer(this, currentModule, layer, body, modifiers, start, end, comment,
				reparseStack);
		if (constraint == null)
		{
			return null;
		}
		scopes().push(constraint);
		return new ElementContainer(constraint.getNamedElement(), constraint);
	}

	public void endConstraint()
	{
		popScope(RfConstraintLayer.class);
	}

	// ---- coverage

	public ElementContainer startCover(String name, int modifiers, LineInfo start, LineInfo end, CommentBlock comment, String text,
			ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer == null)
		{
			return null;
		}
		RfCoverLayer cover = layer.getStruct().addCoverLayer(this, currentModule, layer, name, modifiers, start, end, comment, reparseStack);
		if (cover == null)
		{
			return null;
		}
		enclosingCoverLayer = cover;
		scopes().push(cover);
		return new ElementContainer(cover.getNamedElement(), cover);
	}

	public void endCover()
	{
		popScope(RfCoverLayer.class);
		enclosingCoverLayer = null;
	}

	public RfCoverLayer getEnclosingCoverLayer()
	{
		return enclosingCoverLayer;
	}

	public ElementContainer startCoverItem(String name, WrapperType type, int index)
	{
		if (enclosingCoverLayer != null && index >= 0)
		{
			enclosingCoverLayer.incItemsNumber();
		}
		return startVar(name, type);
	}

	public ElementContainer startCoverItem(String name, LineInfo position, CommentBlock comment, int index)
	{
		if (enclosingCoverLayer != null && index >= 0)
		{
			enclosingCoverLayer.incItemsNumber();
		}
		return startVar(name, position, comment);
	}

	public void startCoverCross(String name, ArrayList<String> items, LineInfo position, CommentBlock comment, String text)
	{
		if (enclosingCoverLayer != null)
		{
			enclosingCoverLayer.incCrossesNumber();
		}
		startVar(name, position, comment);
	}

	public void startCoverTrans(String name, String item, LineInfo position, CommentBlock comment, String text)
	{
		if (enclosingCoverLayer != null)
		{
			enclosingCoverLayer.incTransitionsNumber();
		}
		startVar(name, position, comment);
	}

	// ---- variables

	public ElementContainer startVar(String name, WrapperType type)
	{
		return startItVar(name, type, VariableKind.DEFAULT);
	}

	public ElementContainer startItVar(String name, WrapperType type, VariableKind kind)
	{
		// in an action block the layer enters the block's layers (its local variables), not only its children
		IRfLayersParent scope = currentScope();
		RfVarLayer layer = scope instanceof RfActionBlockLayer ? ((RfActionBlockLayer) scope).startVarLayer(this, name, type, currentStruct(), false, kind)
				: new RfVarLayer(this, name, type, currentModule, scope, currentStruct(), false, kind);
		return new ElementContainer(layer.getVariable(), layer);
	}

	public ElementContainer startVar(String name, LineInfo position, AST value, boolean isSetter, CommentBlock comment, VariableKind kind)
	{
		if (value != null)
		{
			addIdentifier(value);
		}
		IRfLayersParent scope = currentScope();
		RfVarLayer layer = scope instanceof RfActionBlockLayer ? ((RfActionBlockLayer) scope).startVarLayer(this, name, position, comment, kind)
				: new RfVarLayer(this, name, currentModule, scope, position, comment, kind);
		return new ElementContainer(layer.getVariable(), layer);
	}

	public ElementContainer startVar(String name, LineInfo position, CommentBlock comment)
	{
		return startVar(name, position, null, false, comment, VariableKind.DEFAULT);
	}

	public ElementContainer startKeepVar(String name, LineInfo position, AST value, boolean isSetter, CommentBlock comment)
	{
		return startVar(name, position, value, isSetter, comment, VariableKind.DEFAULT);
	}

	public ElementContainer startKeepVar(String name, WrapperType type, VariableKind kind)
	{
		return startItVar(name, type, kind);
	}

	/**
	 * The implicit "inst" of a per-unit instance; its type comes with setPerUnitInstanceType.
	 */
	public void startPerUnitInstVar(String name, LineInfo position, CommentBlock comment)
	{
		perUnitInstVarLayer = new RfVarLayer(this, name, currentModule, currentScope(), position, comment, VariableKind.DEFAULT);
	}

	public void setPerUnitInstanceType(WrapperType type)
	{
		if (perUnitInstVarLayer != null && perUnitInstVarLayer.getVariable() != null)
		{
			perUnitInstVarLayer.getVariable().setAssociatedType(currentModule, type);
		}
	}

	// ---- action blocks

	public RfActionBlockLayer startActionBlock(WrapperActionBlock block, boolean createdByIsA)
	{
		RfActionBlockLayer layer = new RfActionBlockLayer(currentModule, currentScope(), block.layer < 0 ? 378 : block.layer, block.startLine,
				block.endLine, block.actionKind, null, null);
		layer.createdByIsA = createdByIsA;
		scopes().push(layer);
		return layer;
	}

	public void endActionBlock()
	{
		popScope(RfActionBlockLayer.class);
	}

	/**
	 * Closes the blocks that "is a" conditions opened (they last to the end of the enclosing block),
	 * then the enclosing block itself.
	 */
	public void endActionBlockIsA(LineInfo end)
	{
		while (scopes().peek() instanceof RfActionBlockLayer && ((RfActionBlockLayer) scopeStack.peek()).isCreatedByIsA())
		{
			scopeStack.pop();
		}
		endActionBlock();
	}

	public RfActionBlockLayer startKeepActionBlock(WrapperActionBlock block, boolean createdByIsA)
	{
		return startActionBlock(block, createdByIsA);
	}

	public void endKeepActionBlock()
	{
		endActionBlock();
	}

	/**
	 * How many action blocks the walker is in.
	 */
	public int getActionLayerStackSize()
	{
		int size = 0;
		for (IRfLayersParent scope : scopes())
		{
			if (scope instanceof RfActionBlockLayer)
			{
				size++;
			}
		}
		return size;
	}

	public void startMessage(boolean isDefaultAction, String format, LineInfo position)
	{
		currentModule.addMessageAction(isDefaultAction, format, position);
	}

	public void startAssert(String expression, boolean isAssert, String failMessage, LineInfo start, LineInfo end, CommentBlock comment)
	{
		currentModule.addAssertAction(getStructName(), currentPackageName, expression, isAssert, failMessage, start, end, comment);
	}

	public void startCheckThat(String name, String expression, boolean isAdded, String failMessage, LineInfo start, LineInfo end,
			CommentBlock comment)
	{
		currentModule.addCheckThatAction(name, getStructName(), currentPackageName, expression, isAdded, failMessage, start, end, comment);
	}

	public void startBindMethodCall(String name, List operands, LineInfo position)
	{
		new RfBindMethodCallLayer(this, name, currentModule, currentScope(), operands, position);
	}

	// ---- macros and defines

	public ElementContainer startMacro(WrapperMacro macro, AST node, boolean hasBody)
	{
		RfMacro rfMacro = getMacro(macro.name);
		if (rfMacro == null)
		{
			rfMacro = new RfMacro(this, macro.name, macro.definition, null, macro.isStatic, false, false, macro.comment);
			addMacro(rfMacro);
		}
		LineInfo end = macro.endLine != null ? macro.endLine : macro.startLine;
		RfMacroLayer layer = new RfMacroLayer(macro.name, macro.definition, currentModule, macro.startLine, end, macro.comment, false, false,
				macro.body, false, macro.isExpandable);
		rfMacro.addLayer(layer);
		if (node != null)
		{
			addIdentifier(node);
		}
		scopes();
		macroStack.push(rfMacro);
		return new ElementContainer(rfMacro, layer);
	}

	public void endMacro(boolean hasBody)
	{
		scopes();
		macroStack.poll();
	}

	/**
	 * A preprocessor directive: #define and #undef change the defines, #ifdef and #ifndef read one.
	 * The wrapper carries the negation in isPublic, the value in source, the condition in
	 * isDeprecated and whether the directive is active in isExpandable.
	 */
	public void startPreproc(WrapperMacro directive)
	{
		boolean undef = directive.isPublic && !directive.isDeprecated;
		boolean conditional = directive.isDeprecated;
		LineInfo end = directive.endLine != null ? directive.endLine : directive.startLine;
		RfMacroLayer layer = new RfMacroLayer(directive.name, directive.source, currentModule, directive.startLine, end, directive.comment, true,
				undef, directive.source, conditional, directive.isExpandable);
		RfMacro define = getPreproc(directive.name);
		if (define == null && !undef && !conditional)
		{
			define = new RfMacro(this, directive.name, directive.source, null, false, true, false, directive.comment);
			addPreproc(define);
		}
		if (define != null)
		{
			define.addLayer(layer);
		}
		if (undef && directive.isExpandable)
		{
			preprocs.remove(directive.name);
		}
	}

	public ElementContainer startTableDefine(WrapperMacro define)
	{
		RfTableDefine table = getTableDefine(define.name);
		if (table == null)
		{
			table = new RfTableDefine(this, define.name, false, define.comment);
			addTableDefine(table);
		}
		LineInfo end = define.endLine != null ? define.endLine : define.startLine;
		RfTableDefineLayer layer = new RfTableDefineLayer(currentModule, define.startLine, end, define.comment, false);
		table.addLayer(layer);
		return new ElementContainer(table, layer);
	}

	// ---- SLN and SDL

	public ElementContainer startSLNToken(WrapperLikeStruct token)
	{
		return pushStructContainer(currentModule.addSlnTokenLayer(true, this, token.name, token.comment, token.startLine, token.endLine, 0,
				token.reparseStack, false));
	}

	public ElementContainer startSLNComponent(WrapperLikeStruct component)
	{
		if (!packages.containsKey(component.name))
		{
			// made as the module makes a component it does not find: getPackage would make a plain package
			RfStruct made = new RfStruct(this, component.name, true);
			made.setKind(RfStruct.KIND.SLN_COMPONENT);
			made.initFromModule(currentModule, currentModule.getPackageName(), true, false, 0);
			addNewDefinedTypeName(made);
			addPackage(made);
		}
		return pushStructContainer(currentModule.addSlnComponentLayer(true, this, component.name, component.parentName, component.name,
				component.comment, component.startLine, component.endLine, 0, component.reparseStack, false));
	}

	public ElementContainer startSDLAgent(WrapperLikeStruct agent)
	{
		return pushStructContainer(currentModule.addSdlAgentLayer(true, this, currentPackageName, agent.parentName, agent.name, agent.comment,
				agent.startLine, agent.endLine, 0, agent.reparseStack, false));
	}

	public ElementContainer startSLNAction(WrapperLikeStruct action)
	{
		RfStruct owner = currentStruct();
		if (owner == null)
		{
			return null;
		}
		return pushStructContainer(currentModule.addSlnActionLayer(true, this, owner, action.name, action.comment, action.startLine,
				action.endLine, 0, action.reparseStack, false));
	}

	public void endSLNAction()
	{
		popStructLayer();
	}

	public ElementContainer startSDLScenario(WrapperLikeStruct scenario, String name, String inlineBlock)
	{
		RfStruct owner = currentStruct();
		if (owner == null)
		{
			return null;
		}
		return pushStructContainer(currentModule.addSdlScenarioLayer(true, this, owner, name != null ? name : scenario.name, scenario.comment,
				scenario.startLine, scenario.endLine, 0, scenario.reparseStack, false));
	}

	public void endSDLScenario()
	{
		popStructLayer();
	}

	public ElementContainer startSDLRoleType(WrapperLikeStruct role)
	{
		return pushStructContainer(currentModule.addSdlRoleLayer(true, this, role.name, role.comment, role.startLine, role.endLine,
				role.reparseStack, false));
	}

	public void startSDLRoleStructMember(String agentName, LineInfo position, ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer != null)
		{
			layer.getStruct().addSDLRoleSMLayer(this, currentModule, layer, position, agentName, reparseStack);
		}
	}

	public void startSDLInlineStructMember(String agentName, String roleName, String inlineName, LineInfo position,
			ReparseElement[] reparseStack)
	{
		RfStructLayer layer = currentStructLayer();
		if (layer != null)
		{
			layer.getStruct().addSDLInlineSMLayer(this, currentModule, layer, agentName, roleName, inlineName, position, reparseStack);
		}
	}

	public ElementContainer startSDLToolDefineStatement(String name, LineInfo position, ReparseElement[] reparseStack)
	{
		WrapperType type = WrapperType.fromName(name);
		type.line = position;
		return startField(name, type, false, false, false, 0, false, false, reparseStack);
	}

	public void startSDLToolEditorPrioritizeCall(String role1, String role2, String invocationKind, LineInfo position)
	{
		new RfSDLToolEditorPrioritizeCallLayer(currentModule, currentScope(), position, role1, role2, invocationKind);
	}

	public void startSDLToolEditorAvoidCall(String role1, String role2, String position, LineInfo start)
	{
		new RfSDLToolEditorAvoidCallLayer(currentModule, currentScope(), start, role1, role2, position);
	}

	/**
	 * The prioritize-call rules of every struct's layers.
	 */
	public List<RfSDLToolEditorPrioritizeCallLayer> collectSDLToolEditorPrioritizeCalls()
	{
		List<RfSDLToolEditorPrioritizeCallLayer> result = new ArrayList<>();
		for (RfStruct struct : getAllStructs())
		{
			struct.collectSDLToolEditorPrioritizeCalls(result);
		}
		return result;
	}

	/**
	 * The avoid-call rules of every struct's layers.
	 */
	public List<RfSDLToolEditorAvoidCallLayer> collectSDLToolEditorAvoidCalls()
	{
		List<RfSDLToolEditorAvoidCallLayer> result = new ArrayList<>();
		for (RfStruct struct : getAllStructs())
		{
			struct.collectSDLToolEditorAvoidCalls(result);
		}
		return result;
	}

	public void startSDLInlineBlockWalk()
	{
		sdlInlineBlockDepth++;
	}

	public void endSDLInlineBlockWalk()
	{
		if (sdlInlineBlockDepth > 0)
		{
			sdlInlineBlockDepth--;
		}
	}

	public boolean isInSDLInlineBlock()
	{
		return sdlInlineBlockDepth > 0;
	}

	public ElementContainer startSequence(WrapperSequence sequence)
	{
		String name = sequence.seqIdAST == null ? "" : sequence.seqIdAST.getText();
		// a sequence declares its kind (an enumerated type of MAIN, RANDOM and SIMPLE), its driver (a unit like its
		// sequence_driver_type) and its struct, like a struct of that name like its sequence_type (any_sequence)
		WrapperType kind = sequence.using == null ? null : sequence.using.get("created_kind");
		if (kind != null && kind.baseName != null)
		{
			WrapperType kindType = new WrapperType();
			kindType.name = kind.baseName;
			kindType.line = sequence.startLine;
			kindType.enums = new ArrayList<>();
			for (String item : new String[] { "MAIN", "RANDOM", "SIMPLE" })
			{
				kindType.enums.add(new RfEnum(this, item, sequence.startLine));
			}
			startType(kindType, 16, sequence.reparseStack);
			endType();
		}
		WrapperType driver = sequence.using == null ? null : sequence.using.get("created_driver");
		WrapperType driverParent = sequence.using == null ? null : sequence.using.get("sequence_driver_type");
		if (driver != null && driver.baseName != null)
		{
			startLikeStructOfKind(new WrapperLikeStruct(driver.baseName, null, driverParent == null ? null : driverParent.baseName,
					driverParent == null ? null : driverParent.packageName, true, false, sequence.startLine, sequence.endLine, sequence.accessType,
					null, sequence.reparseStack), RfStruct.KIND.STRUCT);
			popStructLayer();
		}
		WrapperType parent = sequence.using == null ? null : sequence.using.get("sequence_type");
		return startLikeStructOfKind(new WrapperLikeStruct(name, sequence.templateParams, parent == null ? null : parent.baseName,
				parent == null ? null : parent.packageName, false, sequence.templateParams != null, sequence.startLine, sequence.endLine,
				sequence.accessType, sequence.comment, sequence.reparseStack), RfStruct.KIND.STRUCT);
	}

	public void endSequence()
	{
		popStructLayer();
	}
}
